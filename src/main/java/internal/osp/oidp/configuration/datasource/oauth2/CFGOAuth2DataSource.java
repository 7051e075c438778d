/*
 * Configures a generic OAuth2 data source. On top of the OAuth2 base it stores an optional scope
 * separator, and its validate adds two checks: at least one enabled URL and at least one attribute
 * schema must be configured. The constructors, createElement, buildString and getValidationItems
 * each defer to the superclass first and then handle the separator. Validation ends by passing
 * every collected message to ConfigUtil.disableIfError for this source.
 */
package internal.osp.oidp.configuration.datasource.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.xml.schema.CFGAnnotatedAttrsFactoryBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGOAuth2DataSource extends CFGOAuth2DataSourceBase<CFGOAuth2DataSource>
{
  private static final String TAG_NAME = "OAuth2DataSource";
  private static final String ATTR_SCOPE_SEPARATOR = "scopeSeparator";
  private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.oauth2.OAuth2DataSource";

  public static XMLBaseFactory<CFGOAuth2DataSource> getFactory() { return FACTORY; }

  public CFGOAuth2DataSource(String id, String name)
  {
    super(id, name, "OAuth2DataSource");
  }


  public CFGOAuth2DataSource(CFGOAuth2DataSource clone)
  {
    super(clone);
    // The copy goes through the setter, so the copy gets the same normalisation as any other
    // assignment.
    setScopeSeparator(clone.getScopeSeparator());
  }


  private CFGOAuth2DataSource(Element e)
  {
    super(e);
    setScopeSeparator(XMLUtil.getAttributeNS(e, Namespace.NULL, "scopeSeparator"));
  }


  public String getJavaClass()
  {
    return "internal.osp.oidp.service.source.oauth2.OAuth2DataSource";
  }


  public String getScopeSeparator()
  { return m_scopeSeparator; }


  public void setScopeSeparator(String token) {
    // Anything StringUtil.isDefined rejects is stored as null, so the getter returns either a
    // defined string or null.
    m_scopeSeparator = StringUtil.isDefined(token) ? token : null;
  }


  private String m_scopeSeparator;


  private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(new AttrDefString[] { new AttrDefString("scopeSeparator") });


  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> results)
  {
    Collection<ValidationItem> rslts = super.getValidationItems(results);
    if (null != rslts)
      rslts.addAll(VALIDATION_DEFS);
    return rslts;
  }


  public void validate(ValidationMessages messages) {
    // A disabled source is skipped entirely, so it produces no messages, not even from the
    // superclasses.
    if (!isEnabled())
    {
      return;
    }

    // Try-with-resources closes the pushed entity context when the block ends; the base's validate
    // then pushes its own context inside this one.
    try (ValidationMessages msgs = messages.pushEntityContext(this))
    {
      super.validate(msgs);

      // The URL list comes from the superclass chain; only enabled URLs count toward this rule.
      if (getEnabledURLs().isEmpty()) {
        msgs.addError("At least one URL must be configured.");
      }
      if (getAttributeSchemas().isEmpty()) {
        msgs.addError("At least one attribute schema must be configured.");
      }

      // Runs last, after every check above has added its messages, so it sees all errors from this
      // context.
      ConfigUtil.disableIfError(this, msgs);
    }
  }


  public Element createElement(Document doc)
  {
    Element e = super.createElement(doc);

    // Writes the normalised value, which is either a defined string or null.
    XMLUtil.setAttributeNS(e, Namespace.NULL, "scopeSeparator", getScopeSeparator());

    return e;
  }


  public StringBuilder buildString(StringBuilder sb, int iIndentLevel) {
    StringBuilder rslt = super.buildString(sb, iIndentLevel);
    StringUtil.toString(rslt, "Scope separator", getScopeSeparator(), iIndentLevel + 1);
    return rslt;
  }


  private static final XMLBaseFactory<CFGOAuth2DataSource> FACTORY = new CFGAnnotatedAttrsFactoryBase<CFGOAuth2DataSource>("OAuth2DataSource", CFGOAuth2DataSource.class)
  {
    public CFGOAuth2DataSource newInstance(Element e)
    { return new CFGOAuth2DataSource(e); }
  };
}
