/*
 * Shared base for OAuth2 data source configurations, storing a client id, a client secret and an
 * ordered list of attribute schemas on top of the OAuth data source parent. The self-type
 * parameter T is passed up to CFGOAuthDataSourceBase. A new instance can start empty, be copied
 * (schemas are copied one by one through their copy constructor) or be read from an element.
 * createElement, buildString, getValidationItems and validate each run the superclass first and
 * then add this level's data, and subclasses call these in turn before adding their own.
 */
package internal.osp.oidp.configuration.datasource.oauth2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.PasswordAttr;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.datasource.CFGOAuthDataSourceBase;
import internal.osp.oidp.configuration.protocol.oauth2.CFGOAuth2AttributeSchema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGOAuth2DataSourceBase<T extends CFGOAuth2DataSourceBase<T>>
  extends CFGOAuthDataSourceBase<T>
{
  public static final String URL_TYPE_PROFILE = "ProfileUrl";

  public static final String DECORATOR_PROFILE = "Profile";

  protected CFGOAuth2DataSourceBase(String id, String name, String factoryKey)
  {
    super(id, name, factoryKey);
  }


  protected CFGOAuth2DataSourceBase(CFGOAuth2DataSourceBase<?> clone)
  {
    super(clone);

    setClientId(clone.getClientId());
    setClientSecret(clone.getClientSecret());
    // Each schema goes through its copy constructor, so the clone's list holds its own schema
    // objects rather than the original's.
    for (CFGOAuth2AttributeSchema schema : clone.getAttributeSchemas()) {
      addAttributeSchema(new CFGOAuth2AttributeSchema(schema));
    }
  }
  private static final String ATTR_CLIENT_ID = "clientId";

  protected CFGOAuth2DataSourceBase(Element e)
  {
    super(e);

    setClientId(XMLUtil.getAttributeNS(e, Namespace.NULL, "clientId"));
    setClientSecret(XMLUtil.getAttributeNS(e, Namespace.NULL, "clientSecret"));
    // Child schema elements are built through the schema factory and handed to
    // setAttributeSchemas.
    setAttributeSchemas(newCollection(e, CFGOAuth2AttributeSchema.getFactory()));
  }


  public void setClientId(String s)
  { m_clientId = s; }


  public String getClientId()
  { return m_clientId; }


  private String m_clientId;


  /**
   * buildString writes this value through toStringSensitive rather than toString.
   */
  @PasswordAttr
  private static final String ATTR_CLIENT_SECRET = "clientSecret";

  public void setClientSecret(String s)
  { m_clientSecret = s; }


  public String getClientSecret()
  { return m_clientSecret; }


  private String m_clientSecret;

  /**
   * Returns a read-only view over the live list, so later adds and removes show through; changes
   * must go through the add and remove methods.
   */
  public Collection<? extends CFGOAuth2AttributeSchema> getAttributeSchemas()
  { return Collections.unmodifiableCollection(m_attributeSchemas); }


  public void setAttributeSchemas(Collection<? extends CFGOAuth2AttributeSchema> c)
  { CollectionUtil.copy(m_attributeSchemas, c); }


  /**
   * A null schema is ignored, and duplicates are not checked.
   */
  public void addAttributeSchema(CFGOAuth2AttributeSchema schema)
  {
    if (null != schema) {
      m_attributeSchemas.add(schema);
    }
  }

  /**
   * Removes only the first schema whose URL reference id and scope both match, and returns it. It
   * returns null if nothing matches or if either argument is undefined. Example: with (A, s1) and
   * (A, s2) stored, a call with (A, s2) removes only the second.
   */
  public CFGOAuth2AttributeSchema removeAttributeSchemaByUrl(String strUrl, String strScope)
  {
    CFGOAuth2AttributeSchema rslt = null;

    if (StringUtil.isDefined(strUrl) && StringUtil.isDefined(strScope))
    {
      Iterator<CFGOAuth2AttributeSchema> it = m_attributeSchemas.iterator();
      while (it.hasNext()) {
        CFGOAuth2AttributeSchema schema = it.next();
        // The argument is the receiver of equals, so a schema with a null field simply fails to
        // match.
        if ((strUrl.equals(schema.getUrlRefId())) && (strScope.equals(schema.getScope())))
        {
          // Removing through the iterator avoids a ConcurrentModificationException, and the break
          // leaves any later duplicate in place.
          it.remove();
          rslt = schema;
          break;
        }
      }
    }
    return rslt;
  }

  /**
   * Same rules as the URL version, but matches on decorator and scope.
   */
  public CFGOAuth2AttributeSchema removeAttributeSchemaByDecorator(String strDecorator, String strScope)
  {
    CFGOAuth2AttributeSchema rslt = null;

    if (StringUtil.isDefined(strDecorator) && StringUtil.isDefined(strScope))
    {
      Iterator<CFGOAuth2AttributeSchema> it = m_attributeSchemas.iterator();
      while (it.hasNext()) {
        CFGOAuth2AttributeSchema schema = it.next();
        if ((strDecorator.equals(schema.getDecorator())) && (strScope.equals(schema.getScope())))
        {
          it.remove();
          rslt = schema;
          break;
        }
      }
    }
    return rslt;
  }

  /**
   * Final and never replaced; the ArrayList keeps insertion order, which createElement writes out.
   */
  private final Collection<CFGOAuth2AttributeSchema> m_attributeSchemas = new ArrayList<>();

  /**
   * clientId and clientSecret are required attributes, and any number of schema child elements is
   * allowed, including none.
   */
  private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new ValidationItem[] {
    new AttrDefString("clientId", Namespace.NULL, Required.REQUIRED), 
    new AttrDefString("clientSecret", Namespace.NULL, Required.REQUIRED), 
    new ElementDefStaticChild(CFGOAuth2AttributeSchema.getFactory().getQName(), Cardinality.ZEROORMORE) });

  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> results)
  {
    Collection<ValidationItem> rslts = super.getValidationItems(results);
    // If the superclass returns null, nothing is added and null is returned.
    if (null != rslts)
      rslts.addAll(VALIDATION_DEFINITIONS);
    return rslts;
  }


  public void validate(ValidationMessages messages)
  {
    if (!isEnabled())
    {
      return;
    }

    // The context is closed when the block ends, so messages added inside it are grouped under
    // this source.
    try (ValidationMessages msgs = messages.pushContext(this))
    {
      super.validate(msgs);

      // The parent's collection check runs first; then each schema is also validated against one
      // UrlResolver created for this pass.
      validate(msgs, getAttributeSchemas());

      // The resolver is only created when there are schemas to check.
      if (!getAttributeSchemas().isEmpty())
      {
        CFGOAuthDataSourceBase.UrlResolver resolver = new CFGOAuthDataSourceBase.UrlResolver();
        for (CFGOAuth2AttributeSchema schema : getAttributeSchemas()) {
          schema.validate(resolver, msgs);
        }
      }
    }
  }


  public Element createElement(Document doc)
  {
    Element e = super.createElement(doc);

    XMLUtil.setAttributeNS(e, Namespace.NULL, "clientId", getClientId());
    XMLUtil.setAttributeNS(e, Namespace.NULL, "clientSecret", getClientSecret());
    // Schemas are added as child elements after the attributes, in list order.
    append(e, getAttributeSchemas());

    return e;
  }


  public StringBuilder buildString(StringBuilder sb, int iIndentLevel) {
    StringBuilder rsl = super.buildString(sb, iIndentLevel);
    StringUtil.toString(rsl, "Client identifier", getClientId(), iIndentLevel + 1);
    StringUtil.toStringSensitive(rsl, "Client secret", getClientSecret(), iIndentLevel + 1);
    StringUtil.toString(rsl, getAttributeSchemas(), iIndentLevel + 1);
    return rsl;
  }
}
