package internal.osp.oidp.configuration.auth.redirect;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGNonRefContractExecutableBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Configuration item specifying authentication via redirection to another service provider.
 */
public class CFGRedirectAuthentication
  extends CFGNonRefContractExecutableBase
{
  private static final String TAG_NAME = "RedirectAuthentication";
  private static final String ATTR_TARGET = "target";
  private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.authentication.classes.system.RedirectAuthenticationClass";

  /**
   * Elements with the RedirectAuthentication tag are turned into instances through the private
   * element constructor.
   */
  private static final XMLBaseFactory<CFGRedirectAuthentication> FACTORY = new CFGFactoryBase<CFGRedirectAuthentication>(TAG_NAME)
  {
    @Override
    public CFGRedirectAuthentication newInstance(Element elem)
    {
      return new CFGRedirectAuthentication(elem);
    }
  };
  /**
   * Accessor to the factory that generates instances of this class.
   * @return the factory
   */
  public static XMLBaseFactory<CFGRedirectAuthentication> getFactory()
  {
    return FACTORY;
  }

  /**
   * URL to which the user's browser should be redirected for authentication.
   */
  private String m_target;

  /**
   * Constructs an instance of this class with the provided parameters.
   * @param id
   * @param name
   */
  public CFGRedirectAuthentication(
    String id,
    String name)
  {
    super(id, name, TAG_NAME);
  }

  /**
   * Copy constructor.
   * @param that
   */
  public CFGRedirectAuthentication(CFGRedirectAuthentication that)
  {
    super(that);
    // The target is copied as stored, with no normalization.
    setTarget(that.getTarget());
  }

  /**
   * Constructs an instance of this class corresponding to the provided configuration element.
   * @param elem
   */
  private CFGRedirectAuthentication(Element elem)
  {
    super(elem);
    // The constructor does not enforce the target attribute. A missing target is reported only
    // through the required rule in the validation items.
    setTarget(XMLUtil.getAttributeNS(elem, Namespace.NULL, ATTR_TARGET));
  }

  @Override
  public String getJavaClass()
  {
    return IMPLEMENTATION_CLASS;
  }

  /**
   * Gets the URL to which the user's browser should be redirected for authentication.
   * @return the target URL
   */
  public String getTarget()
  {
    return m_target;
  }

  /**
   * Sets the URL to which the user's browser should be redirected for authentication.
   * @param target the target to set
   */
  public void setTarget(String target)
  {
    m_target = target;
  }

  @SuppressWarnings("null")
  private static final Collection<? extends ValidationItem> VALIDATION_ITEMS = CollectionUtil.finalCollection(
    new AttrDefString(ATTR_TARGET, Required.REQUIRED)
  );

  @Override
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> existingItems)
  {
    final Collection<ValidationItem> ret = super.getValidationItems(existingItems);
    // The superclass may return null, and then this class's item is not added.
    if (null != ret)
    {
      ret.addAll(VALIDATION_ITEMS);
    }
    return ret;
  }

  @Override
  public Element createElement(Document doc)
  {
    Element elem = super.createElement(doc);
    // The target is written as stored, so parsing and writing round-trip the same value.
    XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_TARGET, getTarget());
    return elem;
  }

  @Override
  public StringBuilder buildString(StringBuilder buffer,
                                  int indent)
  {
    buffer = super.buildString(buffer, indent);
    StringUtil.toString(buffer, "Target", getTarget(), indent + 1);
    return buffer;
  }
}
