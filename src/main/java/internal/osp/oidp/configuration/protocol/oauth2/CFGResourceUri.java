/*
 * Holds one OAuth 2.0 resource URI as the text of a ResourceUri element, together with an enabled
 * flag. It can be built from a string, copied from another instance, or read from a DOM element
 * through the static factory. When enabled, validate runs inside a nested message context and
 * checks that the text is defined. A URN must have a namespace and a namespace-specific string and
 * no fragment. Any other URI must have no fragment and no "." or ".." path segment. createElement
 * and buildString write the flag and the URI back out.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.uri.urn.GenericURN;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ContentDefUrl;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A representation of an OAuth 2.0 resource URI, given either as a URN or as an absolute URI.
 *
 * <pre>
 *    {@code
 *    <ResourceUri>urn:test:subject</ResourceUri>
 *    }
 * </pre>
 */
public class CFGResourceUri extends CFGXmlBase implements HasId, HasIsEnabled
{
  private static final String TAG_NAME = "ResourceUri";

  /**
   * This factory is the only caller of the private Element constructor, so parsed instances are
   * created through getFactory().
   */
  private static final XMLBaseFactory<? extends CFGResourceUri> FACTORY = new CFGFactoryBase<CFGResourceUri>(TAG_NAME)
  {
    @Override
    public CFGResourceUri newInstance(Element element)
    {
      return new CFGResourceUri(element);
    }
  };

  public static XMLBaseFactory<? extends CFGResourceUri> getFactory()
  {
    return FACTORY;
  }

  /**
   * This field must stay below FACTORY: static fields initialise in order, and getFactory() would
   * return null here if FACTORY were declared later. It declares that the element may appear any
   * number of times under its parent.
   */
  public static final ValidationItem ZERO_OR_MORE =
    new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE);

  private final XmlHasIsEnabledImpl m_enabled;
  private final String              m_uri;

  /**
   * Starts enabled. The string is stored unchecked, so a null or blank URI is only reported later
   * by validate.
   */
  public CFGResourceUri(String uri)
  {
    super(TAG_NAME);
    m_enabled = new XmlHasIsEnabledImpl(this, true);
    m_uri = uri;
  }

  /**
   * The enabled state is derived from the other instance's helper rather than reset to true.
   */
  public CFGResourceUri(CFGResourceUri uri)
  {
    super(uri);
    m_enabled = new XmlHasIsEnabledImpl(this, uri.getEnabledImpl());
    m_uri = uri.getUri();
  }

  private CFGResourceUri(Element element)
  {
    super(element);
    // The enabled attribute defaults to true when absent, and the URI is the element's text
    // content.
    m_enabled = new XmlHasIsEnabledImpl(this, true, element);
    m_uri = XMLUtil.getText(element);
  }

  protected XmlHasIsEnabledImpl getEnabledImpl()
  { return m_enabled; }

  @Override
  public boolean isEnabled()
  { return getEnabledImpl().isEnabled(); }

  /**
   * The identifier is the URI text itself, so two entries with the same URI report the same id.
   */
  @Override
  public String getId()
  { return getUri(); }

  public String getUri()
  { return m_uri; }

  /**
   * Declares an enabled attribute that defaults to true and required URL content. These are added
   * after whatever the superclass contributes.
   */
  private static final Collection<? extends ValidationItem> VALIDATION_ITEMS =
    CollectionUtil.finalCollection(
      ATTR_DEF_ENABLED_DEFAULT_TRUE,
      new ContentDefUrl(Required.REQUIRED));

  @Override
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> ret)
  {
    ret = super.getValidationItems(ret);
    // If the superclass returns null, nothing is added and null is passed on.
    if (ret != null)
      ret.addAll(VALIDATION_ITEMS);
    return ret;
    }

  @Override
  public void validate(ValidationMessages messages)
  {
    // A disabled entry skips every check and adds no messages.
    if (isEnabled())
    {
      try (ValidationMessages nested = messages.pushNestedEntityContext(this))
      {
        super.validate(nested);

        if (!StringUtil.isDefined(getUri()))
          nested.addError("Missing URI.");
        else
        if (getUri().startsWith("urn:"))
        {
          GenericURN urn = new GenericURN(getUri());
          if (!StringUtil.isDefined(urn.getNID()))
            nested.addError("Missing URN namespace.");
          if (!StringUtil.isDefined(urn.getNSS()))
            nested.addError("Missing URN namespace-specific string.");
          if (StringUtil.isDefined(urn.getFragment()))
            nested.addError("OAuth 2.0 resource URIs must not have a fragment.");
        }
        else
        {
          GenericURI uri = new GenericURI(getUri());
          if (StringUtil.isDefined(uri.getFragment()))
            nested.addError("OAuth 2.0 resource URIs must not have a fragment.");
          // Each dot segment adds its own error, so "/a/./../b" yields the
          // same message twice.
          for (String component : uri.getPathComponents())
            if (component.equals(".") || component.equals(".."))
              nested.addError("OAuth 2.0 resource URIs must be absolute.");
        }

        // This runs last, after every check above, so it sees all errors added to the nested
        // context.
        ConfigUtil.disableIfError(this, nested);
    }
  }
  }

  @Override
  public Element createElement(Document document)
  {
    Element ret = super.createElement(document);
    // The enabled attribute is appended before the text is set, matching the element constructor's
    // read.
    getEnabledImpl().append(ret);
    XMLUtil.setText(ret, getUri());
    return ret;
  }

  @Override
  public StringBuilder buildString(StringBuilder sb, int depth)
  {
    sb = super.buildString(sb, depth);
    StringUtil.toString(sb, getEnabledImpl(), depth + 1);
    StringUtil.toString(sb, "URI", getUri(), depth + 1);
    return sb;
  }

  }
