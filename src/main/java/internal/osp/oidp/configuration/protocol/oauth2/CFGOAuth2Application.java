package internal.osp.oidp.configuration.protocol.oauth2;

import static internal.atlaslite.jcce.util.StringUtil.isDefined;
import static internal.atlaslite.jcce.util.StringUtil.notEmpty;
import static internal.atlaslite.jcce.util.StringUtil.toUTF8Bytes;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.crypto.HashAlgorithm;
import internal.atlaslite.jcce.crypto.PasswordHolder;
import internal.atlaslite.jcce.encoding.HashDigests;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.uri.UriDeconstructor;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HtmlUtil;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.NetAddressUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.TcpUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.RuleOneAndOnlyOneAttribute;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.PasswordAttr;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.UriMatcher;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.CFGOUrl;
import internal.osp.framework.configuration.schema.base.CFGOUrlParts;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.oidp.configuration.HasL10NName;
import internal.osp.oidp.configuration.protocol.HasProtocolRuntime;
import internal.osp.oidp.configuration.protocol.oauth2.CFGOAuth2Client.CFGTemplateOverride;
import internal.osp.oidp.configuration.protocol.oauth2.CFGOAuth2Client.ClientType;
import internal.osp.oidp.configuration.protocol.oauth2.oic.CFGOpenIdConnect;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;
import internal.osp.oidp.configuration.xml.schema.CFGAnnotatedAttrsFactoryBase;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This entity represents the model of an OAuth2 client application.
 * 
 *
 * @exclude
 */
public class CFGOAuth2Application extends CFGOAuth2ApplicationBase
                                  implements HasClientDefinition, HasReferenceValidation, 
                                             HasApplyTemplate<CFGTemplateOverride>, HasL10NName
{
    // *** Nested Classes *************************************************************************************************
    
    private static class StandardRedirectUriMatcher implements UriMatcher
    {
        private StandardRedirectUriMatcher(final CFGOUrl cfgUrl)
        {
            m_redirectUri = cfgUrl.getUrl();
        }
        
        @Override
        public boolean matches(final UriDeconstructor target, final String uri)
        {
            // This is an exact, case-sensitive string comparison of the whole URI, with no
            // normalisation. The parsed form in the first argument is ignored.
            return m_redirectUri.equals(uri);
        }

        // Data Members
        
        private final String m_redirectUri;
    }
    
    /**
     * Implements the matcher interface for use with {@link UriDeconstructor} for loopback redirect URIs, which allow
     * for variation in the port number
     *
     */
    private static class LoopbackRedirectUriMatcher implements UriMatcher
    {
        private LoopbackRedirectUriMatcher(final CFGOUrl cfgUrl)
        {
            m_redirectUri = new GenericURI(cfgUrl.getUrl());
        }
        
        @Override
        public boolean matches(final UriDeconstructor udcon, final String asString)
        {
            // The port is never compared, so a loopback redirect registered with one port accepts
            // the same scheme, host, path and query on any port. Scheme and host must be equal as
            // strings, without case folding.
            return m_redirectUri.getScheme().equals(udcon.getScheme()) && m_redirectUri.getHost().equals(udcon.getHost()) &&
                   StringUtil.areReferencesEqual(m_redirectUri.getRawPath(), udcon.getRawPath()) && 
                   StringUtil.areReferencesEqual(m_redirectUri.getRawQuery(), udcon.getRawQuery());
        }
        
        // Data Members
        
        private final UriDeconstructor m_redirectUri;
    }
    
    /**
     * Implements the URI component-based pattern matcher for a redirect URI.
     *
     */
    private static class UriPartsMatcher implements UriMatcher
    {
        private UriPartsMatcher(final CFGOUrlParts urlParts)
        {
            m_scheme = compile(urlParts.getScheme(), urlParts);
            m_host = compile(urlParts.getHost(), urlParts);
            m_portMode = urlParts.getPortMode();
            m_port = urlParts.getPortValue();
            m_path = compile(urlParts.getPath(), urlParts);
            m_query = compile(urlParts.getQueryString(), urlParts);
        }
        
        private static Pattern compile(final String regex,
                                       final CFGOUrlParts parts)
        {
            // An undefined regex yields null, which test() treats as "no constraint". The
            // case-sensitivity flag of the parts entry applies to all four compiled patterns.
            return isDefined(regex) ? Pattern.compile(regex, parts.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE) : (Pattern)null;
        }
        
        private boolean test(final Pattern pattern,
                             final String target)
        {
            if ( pattern != null )
                return pattern.matcher(target != null ? target : "").matches();
            
            return true;
        }
        
        @Override
        public boolean matches(final UriDeconstructor tested,
                               final String asString)
        {
            // Scheme, host, raw path and raw query must all pass before the port is checked. A
            // component with no pattern always passes, so an empty parts entry with port mode
            // IGNORE accepts every URI.
            final boolean prematched = test(m_scheme, tested.getScheme()) && test(m_host, tested.getHost()) &&
                                       test(m_path, tested.getRawPath()) && test(m_query, tested.getRawQuery());
            
            if ( prematched )
            {   
                if ( m_portMode == CFGOUrlParts.PortMode.IGNORE )
                    return true;
                
                final int port = tested.getPort();
                
                // ABSENT accepts only a URI with no explicit port, where getPort reports zero or
                // less. Any explicit port fails, even one equal to the scheme's usual port.
                if ( m_portMode == CFGOUrlParts.PortMode.ABSENT )
                    return port <= 0;
                
                final int actualPort;
                
                // Under MATCH, the scheme and the tested port go to TcpUtil.getPort and the result
                // must equal the configured port. Under any other mode not handled above, a URI
                // with no explicit port (port <= 0) is accepted without comparison.
                if ( m_portMode == CFGOUrlParts.PortMode.MATCH )
                    actualPort = TcpUtil.getPort(tested.getScheme(), port);
                else if ( port <= 0 )
                    return true;
                else
                    actualPort = TcpUtil.getPort(tested.getScheme(), port);
                
                return m_port == actualPort;
            }
            
            return false;
        }

        // Data Members
        
        private final Pattern m_scheme;
        private final Pattern m_host;
        private final CFGOUrlParts.PortMode m_portMode;
        private final int m_port;
        private final Pattern m_path;
        private final Pattern m_query;
    }
    
    
    // *** Constants ******************************************************************************************************
    
    private static final String TAG_NAME = "OAuth2Application";
    
    // Attribute names
    
    private static final String ATTR_CLIENT_ID = "clientId";
    @PasswordAttr
    private static final String ATTR_CLIENT_SECRET = "clientSecret";
    
    // *** Static Methods *************************************************************************************************
    
    /**
     * Returns the factory that can be called to create instances of this class from their XML representation.
     * 
     * @return XML factory for this class
     */
    public static XMLBaseFactory<CFGOAuth2Application> getFactory()  { return FACTORY; }

    /**
     * MessageFormat treats quoted braces as literal text and {0} as the argument. For example, an
     * ID of "app1" gives "{$auto-rocred-contract-app1}".
     */
    private static final String TEMPLATE_ID_RO_CONTRACT = "'{'$auto-rocred-contract-{0}'}'";
    
    private static final XMLBaseFactory<CFGOAuth2Application> FACTORY =
        new CFGAnnotatedAttrsFactoryBase<CFGOAuth2Application>(TAG_NAME,CFGOAuth2Application.class)
        {
            @Override
            public CFGOAuth2Application newInstance(Element e)
            {
                // Builds instances through the protected XML constructor.
                return new CFGOAuth2Application(e);
            }
        };
    
    private static UriMatcher newMatcher(final CFGOUrl cfgUrl)
    {
        final GenericURI gUri = new GenericURI(cfgUrl.getUrl());
        
        //
        // If this is an HTTP URI using a loopback host, then use a specialized matcher implementation.
        //
        if ( "http".equalsIgnoreCase(gUri.getScheme()) && NetAddressUtil.isLoopbackLiteral(gUri.getHost()) )
            return new LoopbackRedirectUriMatcher(cfgUrl);
        
        return new StandardRedirectUriMatcher(cfgUrl);
    }
    
    private static UriMatcher newMatcher(final CFGOUrlParts urlParts)
    {
        return new UriPartsMatcher(urlParts);
    }
    
    

    // *** Data Members ***************************************************************************************************

    private final LazyAllocator<Collection<? extends UriMatcher>> m_redirectUriMatchers =
        new LazyAllocator<>(
            new LazyAllocator.HasAllocate<Collection<? extends UriMatcher>>() 
            {
                @Override
                public Collection<? extends UriMatcher> allocate()
                {
                    final List<UriMatcher> matchers = new ArrayList<UriMatcher>();
                    
                    // The redirect list is read when allocate runs, not when this field is
                    // initialised, so lists set by the constructor bodies are seen. Static URLs
                    // come before URL-parts entries, and disabled entries are left out.
                    for ( CFGOUrl url : getRedirectUrlList().getEnabledUrls() )
                        matchers.add(newMatcher(url));
                    
                    for ( CFGOUrlParts urlParts : getRedirectUrlList().getEnabledUrlParts() )
                        matchers.add(newMatcher(urlParts));
                    
                    return CollectionUtil.finalize(matchers);
                }
            }
        );
    
    private final String m_clientSecret;
    private final ClientType m_clientType;
    
    private final String m_templateRefId;
    private final CFGClientUserInformation m_clientUserInfo;

    /**
     * The (optional) issuer URI.
     */
    private String m_issuerUri;
    
    private boolean m_dynamicRegistration;
    private String m_registrationAccessTokenId;
    private String m_nameResId;
    
    /** Saved hash of the client secret, used when authenticating the client */
    private byte[] m_clientSecretHash;
    
    // *** Constructors ***************************************************************************************************

    /**
     * Creates a new, partial instance of this class.
     *
     * @param clientId client identifier
     * @param displayName display name
     */
    public CFGOAuth2Application(final String clientId,
                                final String displayName)
    {
        // No secret and an explicit PUBLIC type.
        this(clientId,displayName,null,ClientType.PUBLIC);
    }

    /**
     * Creates a new, partial instance of this class.
     *
     * @param clientId client identifier
     * @param displayName display name
     * @param clientSecret client secret
     */
    public CFGOAuth2Application(final String clientId,
                                final String displayName,
                                final String clientSecret)
    {
        // The type is always CONFIDENTIAL here, even if the secret is null.
        this(clientId,displayName,clientSecret,ClientType.CONFIDENTIAL);
    }

    /**
     * Creates a new, partial instance of this class.
     *
     * @param clientId client identifier
     * @param displayName displayable name
     * @param clientSecret client secret, may be null
     * @param clientType type that is supported by this client
     */
    protected CFGOAuth2Application(final String clientId,
                                   final String displayName,
                                   final String clientSecret,
                                   ClientType clientType)
    {
        super(clientId,displayName,TAG_NAME);
        
        m_templateRefId = null;
        
        m_clientSecret = clientSecret;
        
        // A null type is inferred from the secret: a defined secret gives CONFIDENTIAL, otherwise
        // PUBLIC.
        if ( clientType == null )
            clientType = isDefined(clientSecret) ? ClientType.CONFIDENTIAL : ClientType.PUBLIC;
        
        m_clientType = clientType;
        
        // This check runs after the type is inferred, so only an explicit PUBLIC type combined
        // with a defined secret is rejected. CONFIDENTIAL with no secret is allowed here.
        if ( getClientType() == ClientType.PUBLIC && isDefined(getClientSecret()) )
            throw new IllegalArgumentException("Public clients may not have a secret.");
        
        m_clientUserInfo = new CFGClientUserInformation();
    }
    
    /**
     * Constructor.
     *
     * @param source instance to copy, may not be null
     */
    public CFGOAuth2Application(final CFGOAuth2Application source)
    {
        // The secret hash is not carried over. initClientSecretHash must be called on the copy
        // before a secret can authenticate.
        super(source);
        
        m_templateRefId = source.getTemplateRefId();
        m_clientSecret = source.getClientSecret();
        m_clientType = source.getClientType();
        m_clientUserInfo = new CFGClientUserInformation(source.getClientUserInfo());
        
        // The flag has only a setter that turns it on, so it is copied by calling that setter when
        // the source is dynamic.
        if ( source.isDynamicRegistration() )
            setDynamicRegistration();
        
        setRegistrationAccessTokenId(source.getRegistrationAccessTokenId());
        setIssuerUri(source.getIssuerUri());
        setNameResourceId(source.getNameResourceId());
    }
    

    /**
     * Constructor.
     *
     * @param source instance to copy, may not be null
     */
    public CFGOAuth2Application(final CFGOAuth2Application source,
                                final CFGOAuth2Protocol protocol,
                                final HasProtocolRuntime rts)
    {
        this(source);
        
        // This instance's copied JWT profile is the base, and the protocol profile, after
        // adjustment by the runtime, is applied over it.
        final CFGJwtProfile profile = getJwtProfile().cloneTemplate();
        final CFGJwtProfile protoJwtProfile = protocol.getJwtProfile().cloneTemplate();
        
        protoJwtProfile.applyProtocol(rts);
        
        profile.applyTemplate(protoJwtProfile);
        setJwtProfile(profile);
        
        // A disabled may-act is left as copied from the source. Only an enabled one is replaced,
        // and the protocol's may-act is applied to it only when token exchange and its may-act are
        // both enabled.
        final CFGMayAct mayAct = getMayAct().cloneTemplate();
        
        if ( mayAct.isEnabled() )
        {
            if ( protocol.getTokenExchange().isEnabled() && protocol.getTokenExchange().getMayAct().isEnabled() )
                mayAct.applyTemplate(protocol.getTokenExchange().getMayAct());
            
            setMayAct(mayAct);
        }
        
        getRFC9101Value().applyTemplate(protocol.getRFC9101Value());
        getRequireSignedRequestObjectValue().applyTemplate(protocol.getRequireSignedRequestObjectValue());
        getDisplayClientLogoValue().applyTemplate(protocol.getDisplayClientLogoValue());
        getDisplayClientNameValue().applyTemplate(protocol.getDisplayClientNameValue());
        getDisplayClientLinksValue().applyTemplate(protocol.getDisplayClientLinksValue());
        getSuppressNonStandardOutputValue().applyTemplate(protocol.getSuppressNonStandardOutputValue());
        getUseIssResponseParamValue().applyTemplate(protocol.getUseIssResponseParamValue());
        getTlsClientAuth().applyTemplate(protocol.getTlsClientAuth());
        getDPoP().applyTemplate(protocol.getDPoP());
        getResourceIndicators().applyTemplate(protocol.getResourceIndicators());
    }

    @Override
    protected String getIdAttrSynonym() { return ATTR_CLIENT_ID; }
    
    /**
     * Constructor, restoring this class from the XML representation.
     *
     * @param element an XML element that represents this class
     */
    protected CFGOAuth2Application(final Element element)
    {
        super(element);
        
        m_templateRefId = null;
        
        m_clientSecret = XMLUtil.getAttributeNS(element,Namespace.NULL,ATTR_CLIENT_SECRET);
        
        // The secret decides the default type, and a "type" attribute, if present, overrides it.
        // createElement passes the same secret-based default, so the two must change together.
        ClientType clientType = isDefined(getClientSecret()) ? ClientType.CONFIDENTIAL : ClientType.PUBLIC;
        
        if ( XMLUtil.hasAttributeNS(element,Namespace.NULL,"type") )
            clientType = XMLUtil.getEnumAttributeNS(element,Namespace.NULL,"type",clientType);
        
        m_clientType = clientType;
        
        setIssuerUri(XMLUtil.getAttributeNS(element,Namespace.NULL,"issuerUri"));
        
        final CFGClientUserInformation clientUserInfo = newInstance(element,CFGClientUserInformation.getFactory());
        m_clientUserInfo = ( clientUserInfo != null ) ? clientUserInfo : new CFGClientUserInformation();
        
        setNameResourceId(XMLUtil.getAttributeNS(element,Namespace.NULL,"nameResourceId"));
    }

    /**
     * Constructor.
     *
     * @param client client, for which this instance will be created, may not be null
     * @param template template to extend by this instance, may not be null
     * @param protoConfig protocol-level configuration, may not be null
     * @param rts protocol runtime, may not ne null
     */
    public CFGOAuth2Application(final CFGOAuth2Client client,
                                final CFGOAuth2ApplicationTemplate template,
                                final CFGOAuth2Protocol protoConfig,
                                final HasProtocolRuntime rts)
    {
        // An undefined client display name falls back to the template's display name.
        this(client,template,isDefined(client.getDisplayName()) ? client.getDisplayName() : template.getDisplayName(),protoConfig,rts);
    }

    /**
     * Constructor.
     *
     * @param client client, for which this instance will be created, may not be null
     * @param template template to extend by this instance, may not be null
     * @param displayName name of this application, may not be null
     * @param protoConfig protocol-level configuration, may not be null
     * @param rts protocol runtime, may not ne null
     */
    public CFGOAuth2Application(final CFGOAuth2Client client,
                                final CFGOAuth2ApplicationTemplate template,
                                final String displayName,
                                final CFGOAuth2Protocol protoConfig,
                                final HasProtocolRuntime rts)
    {
        super(client.getClientId(),displayName,TAG_NAME,template);
        
        m_templateRefId = template.getId();
        
        m_clientSecret = client.getClientSecret();
        m_clientType = client.getClientType();
        
        setNameResourceId(client.getNameResourceId());
        
        if ( client.getEncSymmetricKeyRefNId() != 120 )
            setEncSymmetricKeyRefNId(client.getEncSymmetricKeyRefNId());
        
        if ( client.getMacSymmetricKeyRefNId() != 124 )
            setMacSymmetricKeyRefNId(client.getMacSymmetricKeyRefNId());
        
        if ( !client.getAuthenticationSourceReferences().isEmpty() )
            setAuthenticationSourceReferences(client.getAuthenticationSourceReferences());
        
        // Assign the client's RO grant contract
        if ( isDefined(client.getROGrantContractRefId()) )
            setROGrantContractRefId(client.getROGrantContractRefId());
        
        for ( String refId : client.getExtGrantContractRefIds() )
            addExtGrantContractRefId(refId);
        
        //
        // The client's authorized contract references take precedence over the template's. If the client has a
        // default reference, the template's default is cleared.
        //
        if ( CFGOReference.getDefault(client.getAuthorizedContractReferences()) != null )
        {
            final CFGOReference defaultRef = CFGOReference.getDefault(getAuthorizedContractReferences());
            
            if ( defaultRef != null )
                defaultRef.setDefault(false);
        }
        
        // A client reference replaces the template's reference with the same ID. Template
        // references the client does not name are kept.
        for ( final CFGOReference ref : client.getAuthorizedContractReferences() )
        {
            removeAuthorizedContractRefId(ref.getRefId());
            addAuthorizedContractRef(new CFGOReference(ref));
        }
        
        if ( isDefined(client.getAuthPolicyRefId()) )
            setAuthPolicyRefId(client.getAuthPolicyRefId());
        
        // The template's redirect list is kept unless the client has at least one enabled entry.
        // In that case the client's list replaces it as a whole.
        if ( !client.getRedirectUrlList().isEnabledEmpty() )
            setRedirectUrlList(client.getRedirectUrlList());
        
        // The client's overrides are applied after the template-derived values, so any override
        // that is set wins over them.
        applyTemplate(client.getTemplateOverride());
        
        // The client's value is the base and this instance's template-derived value is applied
        // over it, so the client's settings take priority. The same pattern is used for the key
        // set.
        final CFGOpenIdConnect openIdConnect = client.getOpenIdConnect().cloneTemplate();
        openIdConnect.applyTemplate(getOpenIdConnect());
        setOpenIdConnect(openIdConnect);
        
        final CFGKeySet keySet = client.getKeySet().cloneTemplate();
        keySet.applyTemplate(getKeySet());
        setKeySet(keySet);
        
        final CFGOAuth2AccessTokenFormat accessTokenFormat = client.getAccessTokenFormat().cloneTemplate();
        // This takes the template's access token format directly, not this instance's value.
        accessTokenFormat.applyTemplate(template.getAccessTokenFormat());
        setAccessTokenFormat(accessTokenFormat);
        
        getAllowNoUserInteractionValue().applyTemplate(client.getAllowNoUserInteractionValue());
        
        //
        // Copy the client's directives where set, then apply the protocol's directives as a template.
        //
        
        if ( client.getRFC9101Value().isSet() )
            getRFC9101Value().copy(client.getRFC9101Value());
        
        getRFC9101Value().applyTemplate(protoConfig.getRFC9101Value());
        
        if ( client.getRequireSignedRequestObjectValue().isSet() )
            getRequireSignedRequestObjectValue().copy(client.getRequireSignedRequestObjectValue());
        
        getRequireSignedRequestObjectValue().applyTemplate(protoConfig.getRequireSignedRequestObjectValue());
        
        if ( client.getDisplayClientLogoValue().isSet() )
            getDisplayClientLogoValue().copy(client.getDisplayClientLogoValue());
        
        getDisplayClientLogoValue().applyTemplate(protoConfig.getDisplayClientLogoValue());
        
        if ( client.getDisplayClientNameValue().isSet() )
            getDisplayClientNameValue().copy(client.getDisplayClientNameValue());
        
        getDisplayClientNameValue().applyTemplate(protoConfig.getDisplayClientNameValue());
        
        if ( client.getDisplayClientLinksValue().isSet() )
            getDisplayClientLinksValue().copy(client.getDisplayClientLinksValue());
        
        getDisplayClientLinksValue().applyTemplate(protoConfig.getDisplayClientLinksValue());
        
        if ( client.getSuppressNonStandardOutputValue().isSet() )
            getSuppressNonStandardOutputValue().copy(client.getSuppressNonStandardOutputValue());
        
        getSuppressNonStandardOutputValue().applyTemplate(protoConfig.getSuppressNonStandardOutputValue());
        
        if ( client.getUseIssResponseParamValue().isSet() )
            getUseIssResponseParamValue().copy(client.getUseIssResponseParamValue());
        
        getUseIssResponseParamValue().applyTemplate(protoConfig.getUseIssResponseParamValue());
        
        // The issuer comes only from the client. A null here leaves no issuer, and
        // getEffectiveIssuerValue then falls back to the client ID.
        setIssuerUri(client.getIssuerUri());
        
        // Apply the template's and then the client's login parameters.
        //
        getLoginParameters().applyTemplate(template.getLoginParameters());
        getLoginParameters().applyTemplate(client.getLoginParameters());
        
        m_clientUserInfo = new CFGClientUserInformation(client.getClientUserInfo());
        
        // JWT profiles are layered as protocol (first adjusted by the runtime), then template,
        // then client. Each layer is applied as a template to the next, so reordering these steps
        // changes which source wins.
        final CFGJwtProfile protoJwtProfile = protoConfig.getJwtProfile().cloneTemplate();
        
        protoJwtProfile.applyProtocol(rts);
        
        final CFGJwtProfile templateJwtProfile = template.getJwtProfile().cloneTemplate();
        
        templateJwtProfile.applyTemplate(protoJwtProfile);
        
        final CFGJwtProfile clientJwtProfile = client.getJwtProfile().cloneTemplate();
        
        clientJwtProfile.applyTemplate(templateJwtProfile);
        setJwtProfile(clientJwtProfile);
        
        // A disabled client may-act is stored as it is, without protocol or template values. When
        // enabled, the protocol's may-act is applied first, and only if token exchange and its
        // may-act are both enabled, then the template's.
        final CFGMayAct mayAct = client.getMayAct().cloneTemplate();
        
        if ( mayAct.isEnabled() )
        {
            if ( protoConfig.getTokenExchange().isEnabled() && protoConfig.getTokenExchange().getMayAct().isEnabled() )
                mayAct.applyTemplate(protoConfig.getTokenExchange().getMayAct());
            
            mayAct.applyTemplate(template.getMayAct());
        }
        
        setMayAct(mayAct);
        
        //
        // Update the resource URIs of any overrides
        //
        
        for ( final CFGResourceUri clientResourceUri : client.getResourceUris() )
        {
            if ( getResourceUriAggregator().getValue(clientResourceUri.getUri()) != null )
            {
                getResourceUriAggregator().removeValue(clientResourceUri.getUri());
                getResourceUriAggregator().addValue(new CFGResourceUri(clientResourceUri));
            }
        }
        
        final CFGOAuth2TlsClientAuth tlsClientAuth = client.getTlsClientAuth().cloneTemplate();
        
        // An explicit client choice of NONE is kept as is. Otherwise protocol settings are applied
        // before template settings.
        if ( !tlsClientAuth.isTypeSet() || tlsClientAuth.getType() != CFGOAuth2TlsClientAuthBase.TlsClientAuthType.NONE )
        {
            tlsClientAuth.applyTemplate(protoConfig.getTlsClientAuth());
            
            // The protocol's and template's settings apply only when the client has not explicitly chosen NONE.
            //
            tlsClientAuth.applyTemplate(template.getTlsClientAuth());
        }
        
        setTlsClientAuth(tlsClientAuth);
        
        // DPoP starts from this instance's template-derived value, takes the template next and the
        // protocol last. This differs from the order used for resource indicators below.
        getDPoP().applyTemplate(template.getDPoP());
        getDPoP().applyTemplate(protoConfig.getDPoP());
        
        // The client's resource indicators are the base, with protocol and then template applied
        // in that order.
        final CFGResourceIndicators resourceIndicators = client.getResourceIndicators().cloneTemplate();
        resourceIndicators.applyTemplate(protoConfig.getResourceIndicators());
        resourceIndicators.applyTemplate(template.getResourceIndicators());
        setResourceIndicators(resourceIndicators);
    }

    /**
     * Constructor, creating an instance that is suitable for use when a client is supplied dynamically.
     * 
     * @param id application ID
     * @param clientSecret client secret, may be null for none
     * @param supplier client supplier
     */
    public CFGOAuth2Application(final String id,
                                final String clientSecret,
                                final CFGOAuth2ClientSupplier supplier)
    {
        super(id,"Dynamically-supplied client for " + id,TAG_NAME,supplier);
        
        m_templateRefId = null;
        
        // An empty secret is normalised before it is stored. The type is still decided from the
        // raw argument with isDefined.
        m_clientSecret = notEmpty(clientSecret);
        m_clientType = isDefined(clientSecret) ? ClientType.CONFIDENTIAL : ClientType.PUBLIC;
        m_clientUserInfo = new CFGClientUserInformation();
    }
    
    // *** Property Methods ***********************************************************************************************
    
    /**
     * @see internal.osp.oidp.configuration.HasL10NName#getNameResourceId()
     */
    @Override
    public String getNameResourceId() { return m_nameResId; }
    
    /**
     * Sets the identifier that can be used to get a display name in the current locale
     * 
     * @param id resource ID
     * 
     * @categoryApi Properties
     */
    public void setNameResourceId(final String id) { m_nameResId = id; }
    
    /**
     * Is this application derived from a template?
     * 
     * @return true if derived from a template
     */
    public boolean isFromTemplate() { return getTemplateRefId() != null; }
    
    /**
     * Returns the template reference.
     * 
     * @return template reference, null if the application is fully described in the configuration
     */
    public String getTemplateRefId() { return m_templateRefId; }

    // Template Configuration
    
    /**
     * Applies the provided properties to override those of this item, except for
     * object references, which are set by direct access.
     *
     * @param override template-overridden properties
     */
    @Override
    public void applyTemplate(final CFGTemplateOverride override)
    {
        // Only overrides that are set replace the current value. Unset ones leave the
        // template-derived value in place.
        if ( override.getSupportsAuthCodeValue().isSet() )
            setSupportsAuthorizationCode(override.getSupportsAuthCodeValue().get());
        
        if ( override.getSupportsCCValue().isSet() )
            setSupportsClientCredentials(override.getSupportsCCValue().get());
        
        if ( override.getSupportsImplicitValue().isSet() )
            setSupportsImplicit(override.getSupportsImplicitValue().get());
        
        if ( override.getSupportsROValue().isSet() )
            setSupportsROCredentials(override.getSupportsROValue().get());
        
        if ( override.getSupportsJwtBearerValue().isSet() )
            setSupportsJwtBearer(override.getSupportsJwtBearerValue().get());
        
        if ( override.getSupportsRefreshValue().isSet() )
            setSupportsRefreshTokens(override.getSupportsRefreshValue().get());
        
        if ( override.getRFC6750ResponseValue().isSet() )
            setRFC6750Response(override.getRFC6750ResponseValue().get());
        
        if ( override.getAccessTTLValue().isSet() )
            setAccessTokenTimeToLive(override.getAccessTTLValue().get());
        
        if ( override.getAuthCodeTTLValue().isSet() )
            setAuthCodeTimeToLive(override.getAuthCodeTTLValue().get());
        
        if ( override.getRefreshTTLValue().isSet() )
            setRefreshTokenTimeToLive(override.getRefreshTTLValue().get());
        
        if ( override.getRefreshTokenTTLPercentageValue().isSet() )
            setRefreshTokenTimeToLivePercentage(override.getRefreshTokenTTLPercentageValue().get());

        if ( override.getUseTokenRevocationValue().isSet() )
            setUseTokenRevocation(override.getUseTokenRevocationValue().get());        
        
        if ( override.getUseSessionTokenRevocationValue().isSet() )
            setUseSessionTokenRevocation(override.getUseSessionTokenRevocationValue().get());
        
        if ( override.getSessionRevocationTokenTTLValue().isSet() )
            setSessionRevocationTokenTimeToLive(override.getSessionRevocationTokenTTLValue().get());

        if ( override.getSecondaryNamingAttributeValue().isSet() )
            setSecondaryNamingAttr(override.getSecondaryNamingAttributeValue().get());
        
        if ( override.getHmacAlgorithmValue().isSet() )
            setHMacAlgorithm(override.getHmacAlgorithmValue().get());
        
        if ( override.getRotateRefreshTokensValue().isSet() )
            setRotateRefreshTokens(override.getRotateRefreshTokensValue().get());
        
        if ( override.getRequestUriOriginValue().isSet() )
            setRequestUriOrigin(override.getRequestUriOrigin());
        
        // PKCE is always delegated, so its own applyTemplate decides what an empty override
        // changes.
        getPKCE().applyTemplate(override.getPKCE());
        
        // An empty token-sharing override keeps the current value. A non-empty one replaces it
        // with a new instance built from the override.
        if ( !override.getTokenSharing().isEmpty() )
            setTokenSharing(new CFGOAuth2TokenSharing(override.getTokenSharing()));
    }
    
    /**
     * Returns the client's identifier.
     *
     * @return client identifier; this property must have a value
     * 
     * @categoryApi Properties
     */
    @Override
    public String getClientId()
    {
        return getId();
    }
    
    /**
     * Returns the client identifier that will match the same identifier for common applications across
     * different servers.
     * 
     * @return non-null identifier
     */
    public String getCommonClientId() { return isFromTemplate() ? getTemplateRefId() : getClientId(); } 
    
    /**
     * Returns the client's secret.  Except in unusual cases, callers are 
     * expected to use the authenticate and associated methods instead
     * of this method.
     *
     * @return client secret, may be null for public clients
     * 
     * @categoryApi Properties
     */
    public String getClientSecret() { return m_clientSecret; }
    
    /**
     * Returns the type of client.
     * 
     * @return client type, null if not specified
     * 
     * @categoryApi Properties
     */
    public ClientType getClientType() { return m_clientType; }
    
    /**
     * Returns the (optional) issuer URI assigned to this application.  When set, it is used
     * as the issuer value.
     * 
     * @return issuer URI, null if not assigned
     */
    public String getIssuerUri() { return m_issuerUri; }
    
    /**
     * Sets the (optional) issuer URI assigned to this application.  When set, it is used
     * as the issuer value.
     * 
     * @param s URI string
     */
    public void setIssuerUri(final String s) { m_issuerUri = s; }
    
    /**
     * Returns the effective value of the issuer claim when using and application.
     * 
     * @return either the issuer or client identifier when no issuer is set
     */
    public String getEffectiveIssuerValue() { return isDefined(getIssuerUri()) ? getIssuerUri() : getClientId(); }
    
    /**
     * Indicates that this application was dynamically registered.
     * 
     * @return true if registered dynamically, false for a static configuration
     */
    public boolean isDynamicRegistration() { return m_dynamicRegistration; }
    
    /**
     * Indicates that this application was dynamically registered.
     */
    public void setDynamicRegistration() { m_dynamicRegistration = true; }
    
    /**
     * Returns the (possibly absent) registration access token identifier, which in turn refers to a token
     * that can be used to manage the application.
     * 
     * @return null if no access token was assigned
     */
    public String getRegistrationAccessTokenId() { return m_registrationAccessTokenId; }
    
    /**
     * Sets the (possibly absent) registration access token identifier, which in turn refers to a token
     * that can be used to manage the application.
     * 
     * @param id token identifier
     */
    public void setRegistrationAccessTokenId(final String id) { m_registrationAccessTokenId = notEmpty(id); }
    
    /**
     * Returns the reference ID of the auto-assigned contract of this application.
     * 
     * @return non-null reference ID string
     * 
     * @see #getROGrantContractRefId()
     */
    public String getAutoROGrantRefId()
    {
        // Applications from a template share the template's ID, so they get the same contract
        // reference ID as each other.
        final String id = isFromTemplate() ? getTemplateRefId() : getClientId();
        
        return MessageFormat.format(TEMPLATE_ID_RO_CONTRACT,id);
    }
    
    /**
     * Returns a handle to the user information object.
     * 
     * @return user info object
     */
    public CFGClientUserInformation getClientUserInfo() { return m_clientUserInfo; }
    
    /**
     * Returns the UriMatchers that can be used to compare a launch URL to the content of 
     * the redirect URI list, which may include both static URLs and URL parts.
     * 
     * @return iterable collection of matchers, will not be null
     */
    public Iterable<? extends UriMatcher> getUriMatchers()
    {
        return m_redirectUriMatchers.get();
    }
    
    /**
     * Returns true if this client has a client secret.  If no client secret
     * is available, it is considered a public client.  Public clients may
     * exhibit particular behavior.
     *
     * @return true if there is a client secret
     */
    public boolean hasClientSecret()
    {
        return isDefined(getClientSecret());
    }
    
    /**
     * Returns true if the provided object represents the client's
     * secret.
     *
     * @param obj object to match, null matches if no secret hash is set
     *
     * @return true if there is a match
     */
    public boolean authenticate(final PasswordHolder obj)
    {
        // Only initClientSecretHash assigns the hash, and no constructor calls it. Until it is
        // called, a configured secret is never matched and only an absent password authenticates.
        // With a hash set, a null holder or a null password always fails.
        if ( m_clientSecretHash != null )
        {
            if ( obj != null && obj.getPassword() != null )
            {
                // The candidate secret is hashed as UTF-8 bytes with SHA-256, the same way
                // initClientSecretHash hashes the stored secret. Changing either side alone would
                // stop all secrets from matching.
                final byte[] clientValue = toUTF8Bytes(obj.getPassword());
                
                try
                {
                    final byte[] clientHash;
                    
                    try
                    {
                        clientHash = HashDigests.digest(clientValue,HashAlgorithm.SHA_256);
                    }
                    catch ( final NoSuchAlgorithmException e )
                    {
                        throw new IllegalStateException("Unexpected error generating client secret hash for comparison",e);
                    }
                    
                    return Arrays.equals(clientHash,m_clientSecretHash);
                }
                finally
                {
                    // The plain-text bytes are cleared on every path out, including when hashing
                    // throws.
                    ArrayUtil.secureClear(clientValue);
                }
            }
            
            return false;
        }
        
        // Without a secret hash, only an absent secret matches.
        return obj == null || obj.getPassword() == null;
    }
    
    // *** Validation Methods *********************************************************************************************

    /**
     * Validates this and all of its child elements.
     *
     * @param msgs message list for any messages that are generated
     */
    @Override
    public void validate(final ValidationMessages msgs)
    {
        // Disabled applications are not validated at all, including child elements and redirect
        // URIs.
        if ( isEnabled() )
        {
            try (ValidationMessages submsgs = msgs.pushEntityContext(this))
            {
                super.validate(submsgs);
            
                CFGOAuth2Client.validate(
                    this,
                    getSupportedGrantTypes(),
                    this,
                    submsgs);

                CFGOAuth2Client.validate(
                    this,
                    this,
                    submsgs);

                CFGOAuth2Client.validateRedirectUris(submsgs,this);

                validate(submsgs,getClientUserInfo());
                
                // An entity with errors may be disabled here, depending on the ignore-invalid
                // setting. The cast requires pushEntityContext to return AuthValidationMessages,
                // otherwise it throws ClassCastException.
                ConfigUtil.disableIfError(
                    this,
                    (AuthValidationMessages)submsgs,
                    amsgs -> amsgs.isIgnoreInvalidProtocolEntities());
            }
        }
    }

    @Override
    public void validate(ReferenceResolver rslv, ValidationMessages msgs)
    {
        // Reference validation is skipped for disabled applications, in the same way as validate
        // above.
        if ( !isEnabled() )
            return;

        try( ValidationMessages subMsgs = msgs.pushEntityContext(this) )
        {
            super.validate(rslv, subMsgs);
            
            ConfigUtil.disableIfError(
                this,
                (AuthValidationMessages)subMsgs,
                amsgs -> amsgs.isIgnoreInvalidProtocolEntities());
        }
    }
    
    @Override
    protected String getValidationNameQualifier()
    {
        StringBuilder builder = new StringBuilder();
        
        builder.append("id=");
        
        if ( isDefined(getClientId()) )
            builder.append(getClientId());
        else
            builder.append("<undefined>");
        
        if ( isDefined(getClientUserInfo().getClientName()) )
            builder.append(",name=").append(HtmlUtil.stringToHTMLString(getClientUserInfo().getClientName()));
        else if ( isDefined(getNameResourceId()) )
            builder.append(",nameId=").append(getNameResourceId());
        
        if ( !getRedirectUrlList().isEmpty() )
        {
            builder.append(",uri=");
            
            // Only the first enabled entry is shown, and static URLs are preferred over URL parts.
            // A non-empty list with no enabled entries prints "<undefined>".
            if ( getRedirectUrlList().isEnabledUrl() )
                builder.append(getRedirectUrlList().getEnabledUrls().iterator().next().getUrl());
            else if ( getRedirectUrlList().isEnabledUrlPart() )
                builder = getRedirectUrlList().getEnabledUrlParts().iterator().next().appendShortString(builder);
            else
                builder.append("<undefined>");
        }
        
        return builder.toString();
    }

    private static final AttrDefString ATTR_DEF_CLIENTID = new AttrDefString(ATTR_CLIENT_ID);
    
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
        CollectionUtil.finalCollection(
            new AttrDefString(ATTR_CLIENT_SECRET),
            ATTR_DEF_CLIENTID,
            ATTR_DEF_TYPE,
            ATTR_DEF_ALLOW_NO_USER_INTERACTION,
            ATTR_DEF_ISSUER_URI,
            HasId.ATTR_DEF_OVERRIDE_ID_AS_OPTIONAL,
            CFGClientUserInformation.ZERO_OR_ONE,
            new RuleOneAndOnlyOneAttribute(CollectionUtil.finalCollection(ATTR_DEF_CLIENTID,HasId.ATTR_DEF_ID_OPTIONAL))
        );
    
    /**
     * Returns a collection of validation elements that represent semantic
     * validation.
     *
     * @param defs semantic definitions into which the items are gathered, or
     *            null if the result is only the semantic items
     *
     * @return collection, which in general is always returned but may be the
     *         original instance or a new one if the original was unmodifiable
     */
    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> defs)
    {
        final Collection<ValidationItem> vDefs = super.getValidationItems(defs);
        
        // A null result from the superclass is returned as is, without these definitions.
        if ( vDefs != null )
            vDefs.addAll(VALIDATION_DEFINITIONS);
        
        return vDefs;
    }
    
    @Override
    public Element createElement(final Document doc)
    {
        final Element element = super.createElement(doc);
        
        XMLUtil.setAttributeNS(element,Namespace.NULL,ATTR_CLIENT_SECRET,getClientSecret());
        XMLUtil.setAttributeNS(element,Namespace.NULL,"nameResourceId",getNameResourceId());
        
        // This default must stay the same as the one the XML constructor uses when reading "type".
        final ClientType defaultType = isDefined(getClientSecret()) ? ClientType.CONFIDENTIAL : ClientType.PUBLIC;
        
        XMLUtil.setAttributeNS(element,Namespace.NULL,"type",getClientType(),defaultType);
        XMLUtil.setAttributeNS(element,Namespace.NULL,"issuerUri",getIssuerUri());
        
        appendIfNotEmpty(element,getClientUserInfo());
        return element;
    }
    
    @Override
    protected void createJson(final JSONHandler out) throws IOException
    {
        super.createJson(out);
        
        JSONUtils.value(out,ATTR_CLIENT_SECRET,getClientSecret());
        JSONUtils.value(out,"type",getClientType());
        JSONUtils.value(out,"nameResourceId",getNameResourceId());
        JSONUtils.value(out,"allowNoUserInteraction",isAllowNoUserInteraction());
        JSONUtils.value(out,"issuerUri",getIssuerUri());
    }
    
    //
    // RUNTIME CACHING OF CLIENT-SPECIFIC FEATURES
    //
    
    /**
     * Initializes the SHA-256 hash of the client secret, which is kept non-persistently.
     * 
     * @param secret the entered secret to be hashed for retention; may be null
     */
    public void initClientSecretHash(final PasswordHolder secret)
    {
        // The old hash is dropped first. Passing null, or a holder with a null password, leaves no
        // hash, and authenticate then matches only an absent secret.
        m_clientSecretHash = null;
        
        if ( secret != null && secret.getPassword() != null )
        {
            final byte[] clientValue = toUTF8Bytes(secret.getPassword());
            
            try
            {
                m_clientSecretHash = HashDigests.digest(clientValue,HashAlgorithm.SHA_256);
            }
            catch ( final NoSuchAlgorithmException e )
            {
                throw new IllegalStateException("Unexpected error generating client secret hash",e);
            }
            finally
            {
                ArrayUtil.secureClear(clientValue);
            }
        }
    }
    
    /**
     * Returns true of the client secret hash is available
     * 
     * @return true if set
     */
    public boolean hasClientSecretHash() { return m_clientSecretHash != null; }
    
    /**
     * Returns the client secret hash if set
     * 
     * @return possibly null array of bytes
     * 
     * @see #hasClientSecretHash()
     */
    public byte[] getClientSecretHash() { return m_clientSecretHash; }
    
    // *** Builder Methods ************************************************************************************************

    /**
     * Appends to the provided string builder a human-readable representation of
     * this and all subordinate items.
     *
     * @param builder assembly variable, or null for a new object
     * @param level indentation level
     *
     * @return string builder that contains contents
     */
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int level)
    {
        final StringBuilder sb = super.buildString(builder,level);
        
        StringUtil.toString(sb,"Client identifier",getClientId(),level + 1);
        // The secret is written through the sensitive variant, unlike the other fields.
        StringUtil.toStringSensitive(sb,"Client secret",getClientSecret(),level + 1);
        StringUtil.toString(sb,"Type",getClientType(),level + 1);
        StringUtil.toString(sb,"App name resource identifier",getNameResourceId(),level + 1);
        // This shows the effective issuer, which is the client ID when no issuer URI is set.
        StringUtil.toString(sb,"Issuer value",getEffectiveIssuerValue(),level + 1);
        StringUtil.toString(sb,"Dynamically registered",isDynamicRegistration(),level + 1);
        StringUtil.toString(sb,"Registration access token identifier",getRegistrationAccessTokenId(),level + 1);
        
        StringUtil.toString(sb,getClientUserInfo(),level + 1);
        
        return sb;
    }
}
