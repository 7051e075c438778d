/*
 * Holds the XML-backed settings for a Facebook-style data source by adding one optional attribute,
 * a graph API version, to what the OAuth2 base stores. Each of the three constructors fills that
 * field: a new instance from id and name, a copy, or an element read through the private factory.
 * createElement, buildString and getValidationItems each call the superclass first and then add
 * this attribute, so the base's output always comes before it. getEffectiveGraphApiVersion puts a
 * fixed default in place when no version is set.
 */
package internal.osp.oidp.configuration.datasource.oauth2;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.xml.schema.CFGAnnotatedAttrsFactoryBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGFacebookDataSource
  extends CFGOAuth2DataSourceBase<CFGFacebookDataSource>
{
  public static final String GRAPH_API_VERSION_DEFAULT = "v2.6";
  private static final String TAG_NAME = "FacebookDataSource";
  private static final String ATTR_GRAPH_API_VERSION = "graphApiVersion";
  private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.facebook.data.FacebookDataSource";

  /**
   * The factory is the only caller of the private Element constructor, so reading from XML always
   * goes through it.
   */
  public static XMLBaseFactory<CFGFacebookDataSource> getFactory() { return FACTORY; }

  public CFGFacebookDataSource(String id, String name)
  {
    // The third argument is the same tag name the factory is registered under, and it is passed to
    // the base as the factory key.
    super(id, name, "FacebookDataSource");
  }


  public CFGFacebookDataSource(CFGFacebookDataSource clone)
  {
    super(clone);
    // The base copy runs first, then the version string is shared, which is fine because Java
    // strings are immutable.
    setGraphApiVersion(clone.getGraphApiVersion());
  }


  private CFGFacebookDataSource(Element e)
  {
    super(e);
    setGraphApiVersion(XMLUtil.getAttributeNS(e, Namespace.NULL, ATTR_GRAPH_API_VERSION));
  }


  public String getJavaClass()
  {
    return "internal.osp.oidp.service.source.facebook.data.FacebookDataSource";
  }


  public String getGraphApiVersion()
  { return m_graphApiVersion; }


  public String getEffectiveGraphApiVersion() {
    // Example: with nothing stored this returns "v2.6", and with "v3.0" stored it returns "v3.0";
    // the stored field itself is not changed.
    return StringUtil.isDefined(getGraphApiVersion()) ? getGraphApiVersion() : "v2.6";
  }


  public void setGraphApiVersion(String graphApiVersion)
  { m_graphApiVersion = graphApiVersion; }


  private String m_graphApiVersion;


  /**
   * Declares graphApiVersion as a string attribute with no Required flag, unlike clientId and
   * clientSecret in the base.
   */
  private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(new AttrDefString[] { new AttrDefString("graphApiVersion") });


  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> results)
  {
    Collection<ValidationItem> rslts = super.getValidationItems(results);
    // If the superclass returns null, nothing is added and null is passed on to the caller.
    if (null != rslts)
      rslts.addAll(VALIDATION_DEFS);
    return rslts;
  }


  public Element createElement(Document doc)
  {
    Element e = super.createElement(doc);
    // Writes the raw stored value, not the effective one, so an unset version stays unset after a
    // write and re-read.
    XMLUtil.setAttributeNS(e, Namespace.NULL, "graphApiVersion", getGraphApiVersion());
    return e;
  }


  public StringBuilder buildString(StringBuilder sb, int iIndentLevel) {
    StringBuilder rslt = super.buildString(sb, iIndentLevel);
    StringUtil.toString(rslt, "Graph API version", getGraphApiVersion(), iIndentLevel + 1);
    return rslt;
  }


  /**
   * Binds the tag name and class to the private Element constructor.
   */
  private static final XMLBaseFactory<CFGFacebookDataSource> FACTORY = new CFGAnnotatedAttrsFactoryBase<CFGFacebookDataSource>("FacebookDataSource", CFGFacebookDataSource.class)
  {
    public CFGFacebookDataSource newInstance(Element e)
    { return new CFGFacebookDataSource(e); }
  };
}
