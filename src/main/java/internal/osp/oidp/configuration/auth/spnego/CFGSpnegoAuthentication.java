package internal.osp.oidp.configuration.auth.spnego;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.xml.schema.CFGContractExecutableBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Configuration of the SPNEGO authentication step, in which the authentication provider negotiates with the client for a
 * Kerberos token; a fallback authentication contract may be referenced for when that negotiation fails.
 */
public class CFGSpnegoAuthentication
  extends CFGContractExecutableBase
{
  private static final String TAG_NAME = "SpnegoAuthentication";
  private static final String ATTR_ENFORCE_HTTPS = "enforceHttps";
  private static final String ATTR_REDIRECT_PAGE = "redirectPage";
  private static final String ATTR_REDIRECT_DELAY = "redirectDelay";
  private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.authentication.classes.spnego.SpnegoClass";
  private static final int DEFAULT_REDIRECT_DELAY_SECONDS = 5;
  public static final String DEFAULT_REDIRECT_PAGE = "no_kerberos";

  /**
   * Constant reference types that is added to standard executable reference types.
   */
  private static final Collection<? extends ReferenceType> ADDITIONAL_REFERENCE_TYPES = CollectionUtil.<ReferenceType>finalCollection(ReferenceType.AUTH_CONTRACT);

  private static final XMLBaseFactory<CFGSpnegoAuthentication> FACTORY = new CFGFactoryBase<CFGSpnegoAuthentication>(TAG_NAME)
  {
    @Override
    public CFGSpnegoAuthentication newInstance(Element elem)
    {
      return new CFGSpnegoAuthentication(elem);
    }
  };
  /**
   * Accessor to the factory that generates instances of this class.
   * @return the factory
   */
  public static XMLBaseFactory<CFGSpnegoAuthentication> getFactory()
  {
    return FACTORY;
  }

  /**
   * Indicates whether the client must make the GET request over HTTPS.
   */
  private boolean m_enforceHttps = true;

  /**
   * The identifier for the page to which the request should be redirected when SPNEGO authentication fails.
   */
  private String m_redirectPage;

  /**
   * The amount of time, in seconds, that the request should be delayed before being redirected to the redirect page.
   */
  private int m_redirectDelay;

  /**
   * Constructs an instance of this class with the provided parameters.
   * @param id
   * @param name
   */
  public CFGSpnegoAuthentication(
    String id,
    String name)
  {
    super(id, name, ADDITIONAL_REFERENCE_TYPES, TAG_NAME);
    // Passing null and -1 through the setters stores the defaults, giving a redirect page of
    // "no_kerberos" and a delay of 5 seconds.
    setRedirectPage(null);
    setRedirectDelay(-1);
  }

  /**
   * Copy constructor.
   * @param that
   */
  public CFGSpnegoAuthentication(CFGSpnegoAuthentication that)
  {
    super(that);
    // Copying goes through the setters, so the default rules apply to the copied values too.
    setEnforceHttps(that.isEnforceHttps());
    setRedirectPage(that.getRedirectPage());
    setRedirectDelay(that.getRedirectDelay());
  }

  /**
   * Constructs an instance of this class corresponding to the provided configuration element.
   * @param elem
   */
  private CFGSpnegoAuthentication(Element elem)
  {
    super(elem, ADDITIONAL_REFERENCE_TYPES);
    setEnforceHttps(XMLUtil.getBooleanAttributeNS(elem, Namespace.NULL, ATTR_ENFORCE_HTTPS, true));
    setRedirectPage(XMLUtil.getAttributeNS(elem, Namespace.NULL, ATTR_REDIRECT_PAGE, DEFAULT_REDIRECT_PAGE));
    // The delay is read as a period in seconds, and 5 is used when the attribute is absent.
    setRedirectDelay(XMLUtil.getIntegerPeriodAttributeNS(elem, Namespace.NULL, ATTR_REDIRECT_DELAY, TimeUnit.SECONDS, DEFAULT_REDIRECT_DELAY_SECONDS));
  }

  @Override
  public String getJavaClass()
  {
    return IMPLEMENTATION_CLASS;
  }

  /**
   * Indicates whether the client must make the GET request over HTTPS.
   * @return the enforceHttps
   */
  public boolean isEnforceHttps()
  {
    return m_enforceHttps;
  }

  /**
   * Sets whether the client must make the GET request over HTTPS.
   * @param enforceHttps the enforceHttps to set
   */
  public void setEnforceHttps(boolean enforceHttps)
  {
    m_enforceHttps = enforceHttps;
  }

  /**
   * Gets the identifier for the page to which the request should be redirected when SPNEGO authentication fails.
   * @return the redirectPage
   */
  public String getRedirectPage()
  {
    return m_redirectPage;
  }

  /**
   * Sets the identifier for the page to which the request should be redirected when SPNEGO authentication fails.
   * @param redirectPage the redirectPage to set
   */
  public void setRedirectPage(String redirectPage)
  {
    // Null or undefined input falls back to the default page, so after construction the field is
    // never null.
    m_redirectPage = StringUtil.isDefined(redirectPage) ? redirectPage : DEFAULT_REDIRECT_PAGE;
  }

  /**
   * Gets the amount of time, in seconds, that the request should be delayed before being redirected to the redirect page.
   * @return the redirectDelay
   */
  public int getRedirectDelay()
  {
    return m_redirectDelay;
  }

  /**
   * Sets the amount of time, in seconds, that the request should be delayed before being redirected to the redirect page.
   * @param redirectDelay the redirectDelay to set
   */
  public void setRedirectDelay(int redirectDelay)
  {
    // Only negative values are replaced. For example, -1 becomes 5, while 0 and 30 are kept as
    // given.
    m_redirectDelay = redirectDelay < 0
                    ? DEFAULT_REDIRECT_DELAY_SECONDS
                    : redirectDelay;
  }

  /**
   * Gets the safe retrieval of the fallback contract identifier.
   * @return the authentication contract identifier
   */
  public String getFallbackContractId()
  {
    // The fallback contract is held as a singleton reference of type AUTH_CONTRACT in the
    // reference manager.
    return getReferenceManager().getSingletonRefId(ReferenceType.AUTH_CONTRACT);
  }

  /**
   * Safe setting of the authentication contract identifier.
   * @param id the identifier to set
   */
  public void setFallbackContractId(String id)
  {
    getReferenceManager().setSingletonRefId(id, ReferenceType.AUTH_CONTRACT);
  }

  /**
   * Ensures that the inherent contract type is removed from the tracked types.
   */
  public void removeFallbackContractId()
  {
    getReferenceManager().clear(ReferenceType.AUTH_CONTRACT);
  }

  private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
    new AttrDefBoolean(ATTR_ENFORCE_HTTPS).defaultValue(true),
    new AttrDefString(ATTR_REDIRECT_PAGE),
    new AttrDefInteger(ATTR_REDIRECT_DELAY, 0, Integer.MAX_VALUE).period(TimeUnit.SECONDS).defaultValue(DEFAULT_REDIRECT_DELAY_SECONDS)
  );

  @Override
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> existingItems)
  {
    final Collection<ValidationItem> ret = super.getValidationItems(existingItems);
    if (null != ret)
    {
      ret.addAll(VALIDATION_DEFINITIONS);
    }
    return ret;
  }

  @Override
  public void validate(ReferenceResolver resolver,
                       ValidationMessages validations)
  {
    // The context is closed by try-with-resources even if a check throws, and messages from both
    // checks are attributed to this item.
    try (final ValidationMessages messages = validations.pushContext(this))
    {
      super.validate(resolver, messages);
      // The singleton reference check runs after the inherited checks.
      getReferenceManager().validateSingleton(resolver, messages, ReferenceType.AUTH_CONTRACT);
    }
  }

  @Override
  public Element createElement(Document doc)
  {
    Element elem = super.createElement(doc);
    XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_ENFORCE_HTTPS, isEnforceHttps(), true);
    // The same defaults used when reading are passed when writing, so the read and write paths
    // agree.
    XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_REDIRECT_PAGE, getRedirectPage(), DEFAULT_REDIRECT_PAGE);
    // The delay is written as a period in seconds, the same unit used when reading it.
    XMLUtil.setPeriodAttributeNS(elem, Namespace.NULL, ATTR_REDIRECT_DELAY, TimeUnit.SECONDS, getRedirectDelay(), DEFAULT_REDIRECT_DELAY_SECONDS);
    return elem;
  }

  @Override
  public StringBuilder buildString(StringBuilder buffer,
                                  int indent)
  {
    buffer = super.buildString(buffer, indent);
    StringUtil.toString(buffer, "Enforce HTTPS", isEnforceHttps(), indent + 1);
    StringUtil.toString(buffer, "Redirect page", getRedirectPage(), indent + 1);
    StringUtil.toString(buffer, "Redirect delay (seconds)", getRedirectDelay(), indent + 1);
    return buffer;
  }
}
