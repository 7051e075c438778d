package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.protocol.oauth2.CFGOAuth2Client.ClientType;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The support for a group of OAuth2 Clients. 
 */
public class CFGOAuth2ClientSupplier 
  extends CFGOAuth2ApplicationBase 
{
  ////////////////////////////  
  // Static
  ////////////////////////////
  /////////////////////////
  //  Constants
  /////////////////////////
  private static final String TAG_NAME = "ClientSupplier";

  private static final String ATTR_REDIRECT_URI_ATTR_NAME = "redirectUriAttrName";
  private static final String ATTR_KEY_SET_ATTR_NAME = "keySetAttrName";
  private static final String ATTR_CACHE_TTL = "cacheTTL";
  /**
   * 24 * 60 * 60 = 86400 seconds. This applies when the attribute is absent or a non-positive
   * value is set.
   */
  private static final int DEFAULT_CACHE_TTL = 24 * 60 * 60; // 24 hours
  private static final String ATTR_AUTH_RETRY_INTERVAL = "authRetryInterval";
  private static final int DEFAULT_AUTH_RETRY_INTERVAL = 15;  // 15 seconds   
  public static final String DECORATOR_CLIENT_CREDENTIALS = "client_credentials";
  public static final String ATTR_CLIENT_TYPE = "clientType";
  
  /////////////////////////
  //  Factory
  /////////////////////////
  private static final XMLBaseFactory<CFGOAuth2ClientSupplier> FACTORY = 
    new CFGFactoryBase<CFGOAuth2ClientSupplier>(TAG_NAME) { 

    @Override
    public CFGOAuth2ClientSupplier newInstance(Element element)
    {
      return new CFGOAuth2ClientSupplier(element);
    } };
    
  /**
   * Returns the static factory instance. 
   * @return The static factory instance. 
   */
  public static XMLBaseFactory<CFGOAuth2ClientSupplier> getFactory()
  {
    return FACTORY;
  }
  
  ////////////////////////////  
  // Data Members
  ////////////////////////////
  private String  m_redirectUriAttrName;
  private String  m_keySetAttrName;
  private int     m_cacheTTL;
  private int     m_authRetryInterval;
  private ClientType m_clientType;
    
  ////////////////////////////  
  // Life Cycle
  ////////////////////////////
  /**
   * Creates a new instance. 
   * @param namespace The XML namespace. 
   * @param newId The ID. 
   */
  public CFGOAuth2ClientSupplier(String namespace, String newId)
  {
    super(namespace, newId, TAG_NAME);
    
    // Passing -1 makes each setter fall back to its default: a TTL of 86400, a retry interval of
    // 15 and a CONFIDENTIAL client type. A new instance therefore never holds a non-positive
    // period or a null type.
    setCacheTTL(-1);
    setAuthRetryInterval(-1);
    setClientType(null);
  }
    
  /////////////////////////
  //  XMLCloneable support
  /////////////////////////
  /**
   * Copy constructor. 
   * @param impl The template instance. 
   */
  public CFGOAuth2ClientSupplier(CFGOAuth2ClientSupplier impl)
  {
    super(impl);
    setRedirectUriAttrName(impl.getRedirectUriAttrName());
    setKeySetAttrName(impl.getKeySetAttrName());
    setCacheTTL(impl.getCacheTTL());
    setAuthRetryInterval(impl.getAuthRetryInterval());
    setClientType(impl.getClientType());
  }
  
  /////////////////////////
  //  XML support
  /////////////////////////  
  /**
   * Factory constructor. 
   * @param element The XML element. 
   */
  private CFGOAuth2ClientSupplier(Element element)
  {
    super(element);
    setRedirectUriAttrName(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_REDIRECT_URI_ATTR_NAME));
    setKeySetAttrName(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_KEY_SET_ATTR_NAME));
    setCacheTTL(XMLUtil.getIntegerPeriodAttributeNS(element, Namespace.NULL, ATTR_CACHE_TTL, TimeUnit.SECONDS, DEFAULT_CACHE_TTL));
    setAuthRetryInterval(XMLUtil.getIntegerPeriodAttributeNS(element, Namespace.NULL, ATTR_AUTH_RETRY_INTERVAL, TimeUnit.SECONDS, DEFAULT_AUTH_RETRY_INTERVAL));
    // When clientType is absent, the client type is CONFIDENTIAL. The setter also turns null into
    // CONFIDENTIAL.
    setClientType(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_CLIENT_TYPE, ClientType.CONFIDENTIAL));
  }
  
  ///////////////////////
  //  Properties
  ///////////////////////
  /**
   * Returns the client credentials authentication source reference ID. 
   * @return The ID or {@code null} if none is defined. 
   * @see #setClientCredentialsAuthSourceRefId(String)
   */
  public String getClientCredentialsAuthSourceRefId()
  {
    return getReferences().getSingletonRefId(ReferenceType.AUTHENTICATION_SOURCE, DECORATOR_CLIENT_CREDENTIALS);
  }
  
  /**
   * Sets the client credentials authentication source reference ID. 
   * @param newClientCredentialsAuthSourceRefId The new authentication source reference ID or {@code null}. 
   * @see #getClientCredentialsAuthSourceRefId()
   */
  public void setClientCredentialsAuthSourceRefId(String newClientCredentialsAuthSourceRefId)
  {
    // The old client-credentials reference is removed before the new one is added. This keeps at
    // most one AUTHENTICATION_SOURCE reference with this decorator, which getSingletonRefId and
    // validateSingleton rely on.
    getReferences().removeByDecorator(ReferenceType.AUTHENTICATION_SOURCE, DECORATOR_CLIENT_CREDENTIALS);
    getReferences().addReference(new CFGOReference(newClientCredentialsAuthSourceRefId, ReferenceType.AUTHENTICATION_SOURCE, DECORATOR_CLIENT_CREDENTIALS, getNamespace()));
  }
    
  /**
   * Returns the name of the attribute whose value(s) determines the acceptable redirect URIs for this OAuth 2 client. 
   * @return The name of the attribute whose value(s) determines the acceptable redirect URIs for this OAuth 2 client. 
   * @see #setRedirectUriAttrName(String)
   */
  public String getRedirectUriAttrName()
  {
    return m_redirectUriAttrName;
  }
  
  /**
   * Sets the name of the attribute whose value(s) determines the acceptable redirect URIs for this OAuth 2 client. 
   * @param redirectUriAttrName The name of the attribute whose value(s) determines the acceptable redirect URIs for this OAuth 2 client. 
   * @see #getRedirectUriAttrName()
   */
  public void setRedirectUriAttrName(String redirectUriAttrName)
  {
    m_redirectUriAttrName = StringUtil.notEmpty(redirectUriAttrName);
  }
  
  /**
   * Returns the name of the attribute that contains public key data (i.e. Key Set) for the client. 
   * @return The name of the attribute that contains public key data (i.e. Key Set). 
   * @see #setKeySetAttrName(String)
   */
  public String getKeySetAttrName()
  {
    return m_keySetAttrName;
  }
  
  /**
   * Sets the name of the attribute that contains public key data (i.e. Key Set) for the client. 
   * @param keySetAttrName The name of the attribute that contains public key data (i.e. Key Set). 
   * @see #getKeySetAttrName()
   */
  public void setKeySetAttrName(String keySetAttrName)
  {
    m_keySetAttrName = StringUtil.notEmpty(keySetAttrName);
  }
  
  /**
   * Returns the cache time-to-live period in seconds. 
   * @return The cache time-to-live period. 
   * @see #setCacheTTL(int)
   */
  public int getCacheTTL()
  {
    return m_cacheTTL;
  }
  
  /**
   * Sets the cache time-to-live period in seconds. 
   * @param cacheTTL The cache time-to-live period. 
   * @see #getCacheTTL()
   */
  public void setCacheTTL(int cacheTTL)
  {
    // Any value of 0 or less, including 0, becomes 86400. So 0 cannot mean "no caching", and the
    // getter always returns a positive value.
    m_cacheTTL = (cacheTTL > 0) ? cacheTTL : DEFAULT_CACHE_TTL;
  }
  
  /**
   * Returns the type of client what it should support. 
   * @return The type of client. 
   * @see #setClientType(ClientType)
   */
  public ClientType getClientType()
  {
    return m_clientType;
  }
  
  /**
   * Returns the authentication retry interval in seconds. 
   * @return The authentication retry interval. 
   * @see #setAuthRetryInterval(int)
   */
  public int getAuthRetryInterval()
  {
    return m_authRetryInterval;
  }
  
  /**
   * Sets the authentication retry interval in seconds. 
   * @param authRetryInterval The authentication retry interval. 
   * @see #getAuthRetryInterval()
   */
  public void setAuthRetryInterval(int authRetryInterval)
  {
    // Any value of 0 or less becomes the default, so setAuthRetryInterval(0) gives 15.
    m_authRetryInterval = (authRetryInterval > 0) ? authRetryInterval : DEFAULT_AUTH_RETRY_INTERVAL;
  }
  
  /**
   * Sets the type of client what it should support. 
   * @param newClientType The type of client what it should support; {@code null} for confidential clients. 
   * @see #getClientType()
   */
  public void setClientType(ClientType newClientType)
  {
    // Null is stored as CONFIDENTIAL, so getClientType never returns null. The PUBLIC check in
    // validate can then compare with == directly.
    m_clientType = ((newClientType != null) ? newClientType : ClientType.CONFIDENTIAL); 
  }

  ///////////////////////
  //  ConfigObject Support
  ///////////////////////
  private static final Collection<? extends ValidationItem> VALIDATION_DEFS = 
      CollectionUtil.finalCollection
      (
        new AttrDefItem[] {
        new AttrDefString(ATTR_REDIRECT_URI_ATTR_NAME),
        new AttrDefString(ATTR_KEY_SET_ATTR_NAME),
        new AttrDefInteger(ATTR_CACHE_TTL, 1, Integer.MAX_VALUE).period(TimeUnit.SECONDS).defaultValue(DEFAULT_CACHE_TTL),
        new AttrDefInteger(ATTR_AUTH_RETRY_INTERVAL, 1, Integer.MAX_VALUE).period(TimeUnit.SECONDS).defaultValue(DEFAULT_AUTH_RETRY_INTERVAL),
        new AttrDefEnum(ATTR_CLIENT_TYPE, ClientType.CONFIDENTIAL).defaultValue(ClientType.CONFIDENTIAL)
        }
      );
    
  /**
   * The parent's definitions come first, then this class's attributes are added. The integer
   * ranges start at 1, which matches the setters replacing non-positive values.
   */
  @Override
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> defs)
  {
    defs = super.getValidationItems(defs);
    
    // If the parent returns null, nothing is added and null is passed on.
    if (defs != null)
      defs.addAll(VALIDATION_DEFS);
    
    return defs;
  }
  
  @Override
  public void validate(ValidationMessages messages)
  {
    if (isEnabled())
    {
      try (ValidationMessages subMessages = messages.pushEntityContext(this)) 
      {
        super.validate(subMessages);
        
        // A redirect URI attribute is only required when a grant type that redirects is enabled.
        if (getSupportsAuthorizationCode() || getSupportsImplicit())
          if (!StringUtil.isDefined(getRedirectUriAttrName()))
            subMessages.addError("An attribute from which to obtain redirect URIs is required when the authorization code or the implicit grant type is enabled.");

        // These checks apply only to PUBLIC clients. For a public client, client credentials is
        // always an error. The resource owner password grant is accepted only when a key set
        // attribute name is defined. Confidential clients skip both checks.
        if ((getSupportsClientCredentials() || getSupportsROCredentials()) && (getClientType() == ClientType.PUBLIC))
        {
          if (getSupportsClientCredentials())
            subMessages.addError("The client credentials grant type requires a confidential client.");
          else if (!StringUtil.isDefined(getKeySetAttrName()))
            subMessages.addError("The resource owner password grant type requires either a confidential client or public key data (key set) for the client."); 
        }
        
        // disable if any errors
        ConfigUtil.disableIfError(this, subMessages);
      }
    }
  }
  
  @Override
  public void validate(ReferenceResolver resolver, ValidationMessages messages)
  {
    if (isEnabled())
    {
      try (ValidationMessages subMessages = messages.pushContext(this)) 
      {
        super.validate(resolver, subMessages);
        // There may be at most one client-credentials authentication source, and it must resolve
        // through the resolver.
        getReferences().validateSingleton(resolver, subMessages, ReferenceType.AUTHENTICATION_SOURCE, CFGOAuth2ClientSupplier.DECORATOR_CLIENT_CREDENTIALS);
      }
    }
  }
  
  @Override
  public Element createElement(Document document)
  {
    Element element = super.createElement(document);
    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_REDIRECT_URI_ATTR_NAME, getRedirectUriAttrName());
    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_KEY_SET_ATTR_NAME, getKeySetAttrName());
    XMLUtil.setPeriodAttributeNS(element, Namespace.NULL, ATTR_CACHE_TTL, TimeUnit.SECONDS, getCacheTTL(), DEFAULT_CACHE_TTL);
    XMLUtil.setPeriodAttributeNS(element, Namespace.NULL, ATTR_AUTH_RETRY_INTERVAL, TimeUnit.SECONDS, getAuthRetryInterval(), DEFAULT_AUTH_RETRY_INTERVAL);
    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_CLIENT_TYPE, getClientType(), ClientType.CONFIDENTIAL);
    
    return (element);
  }

  @Override
  public StringBuilder buildString(StringBuilder builder, int level)
  {
    builder = super.buildString(builder, level);
    builder = StringUtil.toString(builder, "Redirect URI attribute name", getRedirectUriAttrName(), level + 1);
    builder = StringUtil.toString(builder, "Key set attribute name", getKeySetAttrName(), level + 1);
    // Seconds are cast to long before multiplying into milliseconds. For example, 86400 becomes
    // 86,400,000. Any value above 2,147,483 seconds would overflow an int after "* 1000".
    builder = StringUtil.toStringPeriod(builder, "Cache TTL", ((long)getCacheTTL()) * 1000L, level + 1);
    builder = StringUtil.toStringPeriod(builder, "Auth retry interval", ((long)getAuthRetryInterval()) * 1000L, level + 1);
    builder = StringUtil.toString(builder, "Client type", getClientType(), level + 1);
    return (builder);
  }
  
}   // end of class
