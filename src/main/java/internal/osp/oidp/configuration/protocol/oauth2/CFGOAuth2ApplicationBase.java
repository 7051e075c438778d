/*
 * Holds the configuration of one OAuth2 client application: token lifetimes, supported grant
 * types, request-object and display flags, and nested child settings such as redirect URLs, auth
 * grants, resource URIs, OpenID Connect, key set and access-token format. An instance is built
 * empty with defaults, as a deep copy of another application, or parsed from a DOM element, and
 * createElement writes the same attributes and children back out. Every setter for a nested child
 * replaces null with a fresh empty instance, so once a constructor has run those getters never
 * return null. Scope lookups merge the auth grants (or, when there are none, one implicit
 * definition backed by the application-level attribute mapping) with the OpenID Connect scopes.
 * validate can mark the request_uri origin invalid, after which its getter returns null.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.collections.FilteredIterable;
import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.crypto.HmacAlgorithm;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefLong;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateEnumValue;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.protocol.oauth2.jwt.ContentEncryptionAlgorithm;
import internal.osp.oidp.configuration.protocol.oauth2.jwt.KeyManagementAlgorithm;
import internal.osp.oidp.configuration.protocol.oauth2.jwt.SignatureAlgorithm;
import internal.osp.oidp.configuration.protocol.oauth2.oic.CFGOpenIdConnect;
import internal.osp.oidp.configuration.protocol.oauth2.oic.CFGScope;
import internal.osp.oidp.configuration.xml.schema.AuthCardsContainer;
import internal.osp.oidp.configuration.xml.schema.CFGAuthCard;
import internal.osp.oidp.configuration.xml.schema.CFGAuthCards;
import internal.osp.oidp.configuration.xml.schema.CFGLoginParameters;
import internal.osp.oidp.configuration.xml.schema.HasAuthCards;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The configuration element representing an Application for OAuth2 intents.
 */
public abstract class CFGOAuth2ApplicationBase extends CFGOAuth2ClientReferenceBase
        implements HasReferenceValidation, HasAuthCards, HasIsEnabled, HasSuppressNonStandardOutput,
        HasIssResponseParam {

    public static final String ATTR_HMAC_ALGORITHM = "hmacAlgorithm";

    public static final String ATTR_ACCESS_TOKEN_TTL = "accessTokenTTL";

    public static final String ATTR_AUTH_CODE_TTL = "authCodeTTL";

    public static final String ATTR_REFRESH_TOKEN_TTL = "refreshTokenTTL";

    public static final String ATTR_REFRESH_TOKEN_TTL_PERCENTAGE = "refreshTokenTTLPercentage";

    public static final String ATTR_USE_TOKEN_REVOCATION = "useTokenRevocation";

    public static final String ATTR_USE_SESSION_TOKEN_REVOCATION = "useSessionTokenRevocation";

    public static final String ATTR_SESSION_TOKEN_REVOCATION_TTL = "sessionTokenRevocationTTL";

    public static final String ATTR_SUPPORTS_AUTH_CODE = "supportsAuthorizationCode";

    public static final String ATTR_SUPPORTS_IMPLICIT = "supportsImplicit";

    public static final String ATTR_SUPPORTS_RO_CREDENTIALS = "supportsROCredentials";

    public static final String ATTR_SUPPORTS_CLIENT_CREDENTIALS = "supportsClientCredentials";

    public static final String ATTR_SUPPORTS_JWT_BEARER = "supportsJwtBearer";

    public static final String ATTR_SUPPORTS_REFRESH_TOKENS = "supportsRefreshTokens";

    protected static final String ATTR_SECONDARY_NAMING_ATTR = "secondaryNamingAttr";

    protected static final String ATTR_RFC6750_RESPONSE = "RFC6750Response";

    protected static final String ATTR_ROTATE_REFRESH_TOKENS = "rotateRefreshTokens";

    protected static final boolean ROTATE_REFRESH_TOKENS_DEFAULT = false;

    protected static final String ATTR_REQUEST_URI_ORIGIN = "requestUriOrigin";

    public static final String SCRIPTED_MODE_ATTRIBUTE = "scriptedMode";

    private static final boolean SCRIPTED_MODE_DEFAULT = false;

    /**
     * One hour, 3600 seconds. Every TTL in this class is held in seconds; buildString multiplies
     * by 1000 before printing, so 3600 is shown as 3,600,000 milliseconds.
     */
    public static final long TOKEN_TTL_DEFAULT = TimeUnit.HOURS.toSeconds(1);

    /**
     * Two minutes, 120 seconds. setAuthCodeTimeToLive also falls back to this value for any zero
     * or negative input.
     */
    public static final long AUTH_CODE_TTL_DEFAULT = TimeUnit.MINUTES.toSeconds(2);

    /**
     * Thirty days, 2,592,000 seconds. Unlike the auth code TTL, the refresh token TTL setter
     * applies no fallback, so 0 or a negative value is stored as given.
     */
    public static final long REFRESH_TOKEN_TTL_DEFAULT = TimeUnit.DAYS.toSeconds(30);

    /**
     * Forty-eight hours, 172,800 seconds; used as the XML and validation default for the session
     * revocation entry TTL.
     */
    public static final long SESSION_REVOCATIONTOKEN_TTL_DEFAULT = TimeUnit.HOURS.toSeconds(48);

    public static final long SESSION_REVOCATIONTOKEN_TTL_INFINITE = 0;

    public static final boolean USETOKENREVOCATION_DEFAULT = false;

    public static final boolean USESESSIONTOKENREVOCATION_DEFAULT = false;

    public static final boolean SUPPORTSREFRESHTOKENS_DEFAULT = false;

    public static final boolean RFC6750_RESPONSE_DEFAULT = false;

    public static final int REFRESH_TOKEN_TTL_PERCENTAGE_MIN = 0;

    public static final int REFRESH_TOKEN_TTL_PERCENTAGE_MAX = 100;

    /**
     * The percentage scale is 0 to 100. ALWAYS shares the value 0 with the minimum, and NEVER is
     * one past the maximum (101), so the validation range declared below runs from 0 to 101.
     */
    public static final int REFRESH_TOKEN_TTL_PERCENTAGE_ALWAYS = REFRESH_TOKEN_TTL_PERCENTAGE_MIN;

    public static final int REFRESH_TOKEN_TTL_PERCENTAGE_NEVER =
            REFRESH_TOKEN_TTL_PERCENTAGE_MAX + 1;

    /**
     * Package-private default, equal to NEVER (101). The percentage setter maps every out-of-range
     * value to it, and the XML constructor passes it as the fallback when the attribute is
     * missing.
     */
    static final int REFRESH_TOKEN_TTL_PERCENTAGE_DEFAULT = REFRESH_TOKEN_TTL_PERCENTAGE_NEVER;

    /**
     * setHMacAlgorithm falls back to this value for null, NONE or any deprecated algorithm, so the
     * stored algorithm is never one of those.
     */
    public static final HmacAlgorithm HMAC_ALGORITHM_DEFAULT = HmacAlgorithm.HMAC_SHA_256;

    static final Collection<? extends GrantType> PUBLIC_CLIENT_SECRET_REQUIRED =
            Collections.singleton(GrantType.CLIENT_CREDENTIALS);

    /**
     * Holds the auth cards, with this object passed in as owner; getAuthCard and getAllAuthCards
     * delegate to it.
     */
    private final AuthCardsContainer m_authCards;

    /**
     * Carries the enabled flag. The empty and XML constructors start it at true; the copy
     * constructor builds it from the source's implementation. validate and the reference validate
     * do nothing while it reports disabled.
     */
    private final XmlHasIsEnabledImpl m_isEnabledImpl;

    /**
     * Initial values on these fields match the defaults, but each constructor assigns them again
     * through the setters, so the setter rules also apply to copied and parsed values.
     */
    private HmacAlgorithm m_hmacAlgorithm = HMAC_ALGORITHM_DEFAULT;

    private long m_accessTokenTimeToLive = TOKEN_TTL_DEFAULT;

    private long m_authCodeTimeToLive = AUTH_CODE_TTL_DEFAULT;

    private long m_refreshTokenTimeToLive = REFRESH_TOKEN_TTL_DEFAULT;

    /**
     * Starts at NEVER (101); the empty constructor then passes -1 through the setter, which
     * resolves to the same default.
     */
    private int m_refreshTokenTimeToLivePercentage = REFRESH_TOKEN_TTL_PERCENTAGE_NEVER;

    private boolean m_useTokenRevocation = USETOKENREVOCATION_DEFAULT;

    private boolean m_useSessionTokenRevocation = USESESSIONTOKENREVOCATION_DEFAULT;

    private long m_sessionRevocationTokenTimeToLive = SESSION_REVOCATIONTOKEN_TTL_DEFAULT;

    private boolean m_supportsRefreshTokens = SUPPORTSREFRESHTOKENS_DEFAULT;

    /**
     * The five supports flags start false through Java field defaults, which is also what the XML
     * reader and resetGrantTypes use as their defaults.
     */
    private boolean m_supportsAuthorizationCode;

    private boolean m_supportsImplicit;

    private boolean m_supportsROCredentials;

    private boolean m_supportsClientCredentials;

    private boolean m_supportsJwtBearer;

    private boolean m_scriptedMode = SCRIPTED_MODE_DEFAULT;

    private boolean m_rfc6750Response = RFC6750_RESPONSE_DEFAULT;

    private boolean m_rotateRefreshTokens;

    /**
     * Each template value pairs an XML attribute name with a default. The same object reads itself
     * from XML (set), writes itself out (append), takes another's state (copy), and answers get
     * and isSet, so all these paths share one state. Defaults: false here, true for RFC9101,
     * WHITELIST for the logo and links settings, true for the display name, false for suppressing
     * non-standard output, true for the issuer response parameter.
     */
    private final TemplateBooleanValue m_allowNoUserInteraction = new TemplateBooleanValue(
            "allowNoUserInteraction",
            false
    );

    private final TemplateBooleanValue m_rfc9101 = new TemplateBooleanValue(
            "RFC9101", true
    );

    private final TemplateBooleanValue m_requireSignedRequestObject =
            new TemplateBooleanValue(
                    "requireSignedRequestObject",
                    false
            );

    private final TemplateEnumValue<HasClientDefinition.DisplayClientLogo>
            m_displayClientLogo = new TemplateEnumValue<>(
            "displayClientLogo",
            HasClientDefinition.DisplayClientLogo.WHITELIST
    );

    private final TemplateBooleanValue m_displayClientName = new TemplateBooleanValue(
            "displayClientName",
            true
    );

    private final TemplateEnumValue<HasClientDefinition.DisplayClientLinks>
            m_displayClientLinks = new TemplateEnumValue<>(
            "displayClientLinks",
            HasClientDefinition.DisplayClientLinks.WHITELIST
    );

    private final TemplateBooleanValue m_suppressNonStandardOutput = new TemplateBooleanValue(
            "suppressNonStandardOutput",
            false
    );

    private final TemplateBooleanValue m_useIssResponseParam = new TemplateBooleanValue(
            "useIssuerResponseParameter",
            true
    );

    /**
     * Starts true and is written only by validate, which sets it false when the origin fails the
     * scheme and host check. While false, getRequestUriOrigin returns null, and createElement,
     * buildString and the copy constructor all read through that getter.
     */
    private boolean m_requestUriOriginValid = true;

    /**
     * Stored as returned by StringUtil.notEmpty; read only through getRequestUriOrigin, which also
     * consults the validity flag.
     */
    private String m_requestUriOrigin;

    private CFGRedirectUrlList m_redirectUrlList;

    /**
     * Auth grants keyed by name: removeAuthGrant removes by name and getAuthGrant finds by id.
     * When this holds no values, the scope lookups fall back to the implicit definition.
     */
    private final ConfigIdAggregator<CFGAuthGrant> m_authGrants;

    private CFGOAuth2AttributeMapping m_attributeMapping;

    private CFGOpenIdConnect m_openIdConnect;

    private CFGKeySet m_keySet;

    private CFGOAuth2AccessTokenFormat m_accessTokenFormat;

    private String m_secondaryNamingAttr;

    private CFGOAuth2UserInterface m_uiSettings;

    private CFGPKCE m_pkce;

    private CFGOAuth2TokenSharing m_tokenSharing;

    /**
     * Final, so it is assigned directly in each constructor instead of through a setter; every
     * constructor assigns a non-null instance.
     */
    private final CFGLoginParameters m_loginParameters;

    // scope definition used when no auth grants are configured
    private final LazyAllocator<Collection<? extends HasScopeDefinition> > m_implicitGrant =
            new LazyAllocator<>(
                    new LazyAllocator.HasAllocate< Collection<? extends HasScopeDefinition> >()
                    {
                        @Override
                        public
                        Collection<? extends HasScopeDefinition>
                        allocate()
                        {
                            return Collections.singleton( new ImplicitScopeDefinition() );
                        }
                    }
            );

    private CFGJwtProfile m_jwtProfile;

    private CFGMayAct m_mayAct;

    private CFGOAuth2TlsClientAuth m_tlsClientAuth;

    private CFGDPoPClient m_dpop;

    private CFGResourceIndicators m_resourceIndicators;

    /**
     * Resource URI children, kept in a second aggregator owned by this object; they are validated
     * in validate and written after every other child in createElement.
     */
    private final ConfigIdAggregator<CFGResourceUri> m_resourceUris;

    /**
     * Attribute and child-element schema for this element, added after the superclass's items by
     * getValidationItems. Every TTL accepts 0 to Long.MAX_VALUE seconds, and the refresh
     * percentage accepts 0 to 101, so NEVER counts as a valid configured value. The ZERO_OR_ONE
     * and ZERO_OR_MORE entries declare how often each child element may appear.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(
                    new AttrDefLong( ATTR_ACCESS_TOKEN_TTL, 0, Long.MAX_VALUE )
                            .period( TimeUnit.SECONDS )
                            .defaultValue( TOKEN_TTL_DEFAULT ),
                    new AttrDefLong( ATTR_AUTH_CODE_TTL, 0, Long.MAX_VALUE )
                            .period( TimeUnit.SECONDS )
                            .defaultValue( AUTH_CODE_TTL_DEFAULT ),
                    new AttrDefLong( ATTR_REFRESH_TOKEN_TTL, 0, Long.MAX_VALUE )
                            .period( TimeUnit.SECONDS )
                            .defaultValue( REFRESH_TOKEN_TTL_DEFAULT ),
                    new AttrDefInteger( ATTR_REFRESH_TOKEN_TTL_PERCENTAGE,
                            REFRESH_TOKEN_TTL_PERCENTAGE_MIN,
                            REFRESH_TOKEN_TTL_PERCENTAGE_NEVER )
                            .defaultValue( REFRESH_TOKEN_TTL_PERCENTAGE_DEFAULT ),
                    new AttrDefBoolean( ATTR_USE_TOKEN_REVOCATION )
                            .defaultValue( USETOKENREVOCATION_DEFAULT ),
                    new AttrDefBoolean( ATTR_USE_SESSION_TOKEN_REVOCATION )
                            .defaultValue( USESESSIONTOKENREVOCATION_DEFAULT ),
                    new AttrDefLong(
                            ATTR_SESSION_TOKEN_REVOCATION_TTL, 0, Long.MAX_VALUE )
                            .period( TimeUnit.SECONDS )
                            .defaultValue( SESSION_REVOCATIONTOKEN_TTL_DEFAULT ),
                    new AttrDefBoolean( ATTR_SUPPORTS_REFRESH_TOKENS )
                            .defaultValue( SUPPORTSREFRESHTOKENS_DEFAULT ),
                    new AttrDefBoolean( ATTR_SUPPORTS_AUTH_CODE ).defaultValue( false ),
                    new AttrDefBoolean( ATTR_SUPPORTS_IMPLICIT ).defaultValue( false ),
                    new AttrDefBoolean( ATTR_SUPPORTS_RO_CREDENTIALS ).defaultValue( false ),
                    new AttrDefBoolean( ATTR_SUPPORTS_CLIENT_CREDENTIALS ).defaultValue( false ),
                    new AttrDefBoolean( ATTR_SUPPORTS_JWT_BEARER ).defaultValue( false ),
                    new AttrDefBoolean( SCRIPTED_MODE_ATTRIBUTE )
                            .defaultValue( SCRIPTED_MODE_DEFAULT ),
                    new AttrDefBoolean( ATTR_RFC6750_RESPONSE )
                            .defaultValue( RFC6750_RESPONSE_DEFAULT ),
                    new AttrDefEnum( ATTR_HMAC_ALGORITHM, HmacAlgorithm.HMAC_SHA_512 )
                            .defaultValue( HMAC_ALGORITHM_DEFAULT ),
                    new AttrDefString( ATTR_SECONDARY_NAMING_ATTR ),
                    new AttrDefBoolean( ATTR_ROTATE_REFRESH_TOKENS )
                            .defaultValue( ROTATE_REFRESH_TOKENS_DEFAULT ),
                    new AttrDefString( ATTR_REQUEST_URI_ORIGIN ),
                    HasClientDefinition.ATTR_DEF_ALLOW_NO_USER_INTERACTION,
                    HasClientDefinition.ATTR_DEF_RFC9101,
                    HasClientDefinition.ATTR_DEF_REQUIRE_SIGNED_REQUEST_OBJECT,
                    HasClientDefinition.ATTR_DEF_DISPLAY_CLIENT_LOGO,
                    HasClientDefinition.ATTR_DEF_DISPLAY_CLIENT_NAME,
                    HasClientDefinition.ATTR_DEF_DISPLAY_CLIENT_LINKS,
                    ATTR_DEF_SUPPRESS_NON_STANDARD_OUTPUT,
                    ATTR_DEF_USE_ISSUER_RESPONSE_PARAM,
                    CFGAuthCard.ELEMENT_DEF_ZERO_OR_MORE,
                    CFGRedirectUrlList.ELEMENT_DEF_ZERO_OR_ONE,
                    CFGOAuth2AttributeMapping.ZERO_OR_ONE,
                    CFGAuthGrant.ELEMENT_DEF_ZERO_OR_MORE,
                    CFGOpenIdConnect.ELEMENT_DEF_ZERO_OR_ONE,
                    CFGOAuth2UserInterface.ELEMENT_DEF_ZERO_OR_MORE,
                    CFGPKCE.ELEMENT_DEF_ZERO_OR_ONE,
                    CFGOAuth2TokenSharing.ELEMENT_DEF_ZERO_OR_ONE,
                    CFGKeySet.ZERO_OR_ONE,
                    CFGOAuth2AccessTokenFormat.ZERO_OR_ONE,
                    CFGJwtProfile.ZERO_OR_ONE,
                    CFGMayAct.ZERO_OR_ONE,
                    CFGOAuth2TlsClientAuth.ZERO_OR_ONE,
                    CFGDPoPClient.ZERO_OR_ONE,
                    CFGResourceIndicators.ZERO_OR_ONE,
                    CFGLoginParameters.ZERO_OR_ONE,
                    CFGResourceUri.ZERO_OR_MORE
            );

    /**
     * Builds an application with every setting at its default and an empty instance for each
     * nested child.
     */
    protected CFGOAuth2ApplicationBase( String id, String displayName, String localName )
    {
        super( id, displayName, localName );

        // The second argument gives the enabled flag its starting value, so a freshly built
        // application is enabled.
        m_isEnabledImpl = new XmlHasIsEnabledImpl( this, true );
        m_authCards = new AuthCardsContainer( this );
        m_authGrants = new ConfigIdAggregator<>( this );
        m_resourceUris = new ConfigIdAggregator<>( this );

        // Passing null makes each setter create an empty default child, which is what lets the
        // getters and createElement skip null checks.
        setOpenIdConnect( null );
        setKeySet( null );
        setAccessTokenFormat( null );
        setRedirectUrlList( null );
        setUiSettings( null );
        setPKCE( null );
        setTokenSharing( null );
        setClientAttributeMapping( null );
        setRefreshTokenTimeToLivePercentage( -1 ); // absurd, forces it to be default
        setRotateRefreshTokens( ROTATE_REFRESH_TOKENS_DEFAULT );
        setJwtProfile( null );

        // Assigned between setter calls because the field is final and has no setter.
        m_loginParameters = new CFGLoginParameters( );
        setMayAct( null );
        setTlsClientAuth( null );
        setDPoP( null );
        setResourceIndicators( null );
    }

    /**
     * Copies another application and keeps the source's local name, along with its id and display
     * name.
     */
    protected CFGOAuth2ApplicationBase( CFGOAuth2ApplicationBase copy )
    {
        this( copy.getLocalName( ), copy );
    }

    /**
     * Copies the given application, using the specified local name.
     *
     * @param localName the local name to set
     * @param copy the application to copy
     */
    protected CFGOAuth2ApplicationBase(
            String localName, CFGOAuth2ApplicationBase copy )
    {
        // Uses the source's id and display name with the new local name, then runs the full copy
        // constructor below.
        this( copy.getId(), copy.getDisplayName(), localName, copy );
    }

    /**
     * Deep copy: scalar settings go through the setters, and each nested child is rebuilt from the
     * source's child through that child's copy constructor, so this object never holds the
     * source's child instances themselves.
     */
    protected CFGOAuth2ApplicationBase(
            String id, String displayName, String localName, CFGOAuth2ApplicationBase copy )
    {
        super( id, displayName, localName, copy );

        // The enabled state and the auth cards are rebuilt from the source's objects rather than
        // shared with it.
        m_isEnabledImpl = new XmlHasIsEnabledImpl( this, copy.getIsEnabledImpl( ) );
        m_authCards = new AuthCardsContainer( this, copy.getAuthCards( ) );
        // Both aggregators start empty and are filled one item at a time further down.
        m_authGrants = new ConfigIdAggregator<>( this );
        m_resourceUris = new ConfigIdAggregator<>( this );

        m_loginParameters = new CFGLoginParameters( copy.getLoginParameters( ) );

        setAccessTokenTimeToLive( copy.getAccessTokenTimeToLive( ) );
        setAuthCodeTimeToLive( copy.getAuthCodeTimeToLive( ) );
        setRefreshTokenTimeToLive( copy.getRefreshTokenTimeToLive( ) );
        // The source value is already in range, so the setter passes it through unchanged; a value
        // of 101 stays 101.
        setRefreshTokenTimeToLivePercentage( copy.getRefreshTokenTimeToLivePercentage( ) );
        setUseTokenRevocation( copy.getUseTokenRevocation( ) );
        setUseSessionTokenRevocation( copy.getUseSessionTokenRevocation( ) );
        setSessionRevocationTokenTimeToLive( copy.getSessionRevocationTokenTimeToLive( ) );
        setSupportsRefreshTokens( copy.getSupportsRefreshTokens( ) );
        setSupportsAuthorizationCode( copy.getSupportsAuthorizationCode( ) );
        setSupportsImplicit( copy.getSupportsImplicit( ) );
        setSupportsROCredentials( copy.getSupportsROCredentials( ) );
        setSupportsClientCredentials( copy.getSupportsClientCredentials( ) );
        setSupportsJwtBearer( copy.isSupportsJwtBearer( ) );
        setScriptedMode( copy.getScriptedMode( ) );
        setRFC6750Response( copy.isRFC6750Response( ) );
        // The source's algorithm already passed the setter's checks, so it is stored as is.
        setHMacAlgorithm( copy.getHMacAlgorithm( ) );
        setSecondaryNamingAttr( copy.getSecondaryNamingAttr( ) );

        // The redirect list and the attribute mapping are copied before the grants. The mapping
        // goes through CFGOAuth2AttributeMapping.copy instead of a constructor.
        setRedirectUrlList( new CFGRedirectUrlList( copy.getRedirectUrlList( ) ) );
        setClientAttributeMapping( CFGOAuth2AttributeMapping.copy( copy.getClientAttributeMapping( ) ) );

        // Each grant is copied and added individually, in the source's iteration order, so the new
        // aggregator owns its own grant objects.
        for ( CFGAuthGrant grant : copy.getAuthGrants( ) )
        {
            addAuthGrant( new CFGAuthGrant( grant ) );
        }

        // Resource URIs are copied the same way as the grants, into the second aggregator.
        for ( CFGResourceUri uri : copy.getResourceUris( ) )
        {
            addResourceUri( new CFGResourceUri( uri ) );
        }

        setOpenIdConnect( new CFGOpenIdConnect( copy.getOpenIdConnect( ) ) );
        setKeySet( new CFGKeySet( copy.getKeySet( ) ) );
        setAccessTokenFormat( new CFGOAuth2AccessTokenFormat( copy.getAccessTokenFormat( ) ) );

        setUiSettings( new CFGOAuth2UserInterface( copy.getUiSettings( ) ) );
        setPKCE( new CFGPKCE( copy.getPKCE( ) ) );
        setTokenSharing( new CFGOAuth2TokenSharing( copy.getTokenSharing( ) ) );
        setRotateRefreshTokens( copy.isRotateRefreshTokens( ) );

        setJwtProfile( new CFGJwtProfile( copy.getJwtProfile( ) ) );
        // Read through the getter, so if validate had marked the source's origin invalid the copy
        // receives null and its own validity flag stays true.
        setRequestUriOrigin( copy.getRequestUriOrigin( ) );
        // Template values take the source's state with copy, which also carries over the
        // explicit-or-default status that isSet reports.
        getAllowNoUserInteractionValue( ).copy( copy.getAllowNoUserInteractionValue( ) );
        getRFC9101Value( ).copy( copy.getRFC9101Value( ) );
        getRequireSignedRequestObjectValue( ).copy( copy.getRequireSignedRequestObjectValue( ) );
        getDisplayClientLogoValue( ).copy( copy.getDisplayClientLogoValue( ) );
        getDisplayClientNameValue( ).copy( copy.getDisplayClientNameValue( ) );
        getDisplayClientLinksValue( ).copy( copy.getDisplayClientLinksValue( ) );
        getSuppressNonStandardOutputValue( ).copy( copy.getSuppressNonStandardOutputValue( ) );
        getUseIssResponseParamValue( ).copy( copy.getUseIssResponseParamValue( ) );

        setMayAct( new CFGMayAct( copy.getMayAct( ) ) );
        setTlsClientAuth( new CFGOAuth2TlsClientAuth( copy.getTlsClientAuth( ) ) );
        setDPoP( new CFGDPoPClient( copy.getDPoP( ) ) );
        setResourceIndicators( new CFGResourceIndicators( copy.getResourceIndicators( ) ) );
    }

    /**
     * Parses an application from a DOM element. Each attribute is read with its default for when
     * it is absent, then passed through the matching setter, so the setter rules apply to parsed
     * values too.
     */
    protected CFGOAuth2ApplicationBase( Element xml )
    {
        super( xml );

        m_isEnabledImpl = new XmlHasIsEnabledImpl( this, true, xml );
        // Child elements are turned into objects by the factory for each type; an element without
        // auth cards, grants or resource URIs yields containers built from whatever newCollection
        // returns for them.
        m_authCards = new AuthCardsContainer( this, newCollection( xml, CFGAuthCard.getFactory( ) ) );
        m_authGrants = new ConfigIdAggregator<>(
                this, newCollection( xml, CFGAuthGrant.getFactory( ) )
        );
        m_resourceUris = new ConfigIdAggregator<>(
                this, newCollection( xml, CFGResourceUri.getFactory( ) )
        );

        // newInstance can return null when the child element is absent, and the final field then
        // gets an empty instance.
        final CFGLoginParameters loginParams =
                newInstance( xml, CFGLoginParameters.getFactory( ) );
        m_loginParameters = loginParams != null ? loginParams : new CFGLoginParameters( );

        setAccessTokenTimeToLive(
                XMLUtil.getLongPeriodAttributeNS(
                        xml, Namespace.NULL, ATTR_ACCESS_TOKEN_TTL, TimeUnit.SECONDS,
                        TOKEN_TTL_DEFAULT
                )
        );
        // An authCodeTTL of 0 in XML is allowed by the validation range, but the setter turns it
        // into 120 seconds.
        setAuthCodeTimeToLive(
                XMLUtil.getLongPeriodAttributeNS(
                        xml, Namespace.NULL, ATTR_AUTH_CODE_TTL, TimeUnit.SECONDS,
                        AUTH_CODE_TTL_DEFAULT
                )
        );
        setRefreshTokenTimeToLive(
                XMLUtil.getLongPeriodAttributeNS(
                        xml, Namespace.NULL, ATTR_REFRESH_TOKEN_TTL, TimeUnit.SECONDS,
                        REFRESH_TOKEN_TTL_DEFAULT
                )
        );
        // Read as a plain integer. Examples through the setter: 50 stays 50, 0 stays 0 (ALWAYS),
        // 150 becomes 101, and -5 becomes 101.
        setRefreshTokenTimeToLivePercentage(
                XMLUtil.getIntegerAttributeNS(
                        xml, Namespace.NULL, ATTR_REFRESH_TOKEN_TTL_PERCENTAGE,
                        REFRESH_TOKEN_TTL_PERCENTAGE_DEFAULT
                )
        );
        setUseTokenRevocation(
                XMLUtil.getBooleanAttributeNS(
                        xml, Namespace.NULL, ATTR_USE_TOKEN_REVOCATION,
                        USETOKENREVOCATION_DEFAULT
                )
        );
        setUseSessionTokenRevocation(
                XMLUtil.getBooleanAttributeNS(
                        xml, Namespace.NULL, ATTR_USE_SESSION_TOKEN_REVOCATION,
                        USESESSIONTOKENREVOCATION_DEFAULT
                )
        );
        setSessionRevocationTokenTimeToLive(
                XMLUtil.getLongPeriodAttributeNS(
                        xml, Namespace.NULL, ATTR_SESSION_TOKEN_REVOCATION_TTL, TimeUnit.SECONDS,
                        SESSION_REVOCATIONTOKEN_TTL_DEFAULT
                )
        );
        setSupportsRefreshTokens(
                XMLUtil.getBooleanAttributeNS(
                        xml, Namespace.NULL, ATTR_SUPPORTS_REFRESH_TOKENS,
                        SUPPORTSREFRESHTOKENS_DEFAULT
                )
        );
        setSupportsAuthorizationCode(
                XMLUtil.getBooleanAttributeNS( xml, Namespace.NULL, ATTR_SUPPORTS_AUTH_CODE, false )
        );
        setSupportsImplicit(
                XMLUtil.getBooleanAttributeNS( xml, Namespace.NULL, ATTR_SUPPORTS_IMPLICIT, false )
        );
        setSupportsROCredentials(
                XMLUtil.getBooleanAttributeNS( xml, Namespace.NULL, ATTR_SUPPORTS_RO_CREDENTIALS, false )
        );
        setSupportsClientCredentials(
                XMLUtil.getBooleanAttributeNS( xml, Namespace.NULL, ATTR_SUPPORTS_CLIENT_CREDENTIALS, false )
        );
        setSupportsJwtBearer(
                XMLUtil.getBooleanAttributeNS( xml, Namespace.NULL, ATTR_SUPPORTS_JWT_BEARER, false )
        );
        setScriptedMode(
                XMLUtil.getBooleanAttributeNS( xml, Namespace.NULL, SCRIPTED_MODE_ATTRIBUTE, false )
        );
        setRFC6750Response(
                XMLUtil.getBooleanAttributeNS( xml, Namespace.NULL, ATTR_RFC6750_RESPONSE, false )
        );
        // An attribute naming NONE or a deprecated algorithm is replaced by HMAC-SHA-256 in the
        // setter; a missing attribute yields the default directly.
        setHMacAlgorithm(
                XMLUtil.getEnumAttributeNS(
                        xml, Namespace.NULL, ATTR_HMAC_ALGORITHM, HMAC_ALGORITHM_DEFAULT
                )
        );
        // No default is passed, so this can end up null, and createElement writes it back as read.
        setSecondaryNamingAttr(
                XMLUtil.getAttributeNS( xml, Namespace.NULL, ATTR_SECONDARY_NAMING_ATTR )
        );
        setRotateRefreshTokens(
                XMLUtil.getBooleanAttributeNS(
                        xml, Namespace.NULL, ATTR_ROTATE_REFRESH_TOKENS, ROTATE_REFRESH_TOKENS_DEFAULT
                )
        );
        setRequestUriOrigin(
                XMLUtil.getAttributeNS( xml, Namespace.NULL, ATTR_REQUEST_URI_ORIGIN )
        );
        // Each template value reads its own attribute from the element, using the name and default
        // it was built with.
        getAllowNoUserInteractionValue( ).set( xml );
        getRFC9101Value( ).set( xml );
        getRequireSignedRequestObjectValue( ).set( xml );
        getDisplayClientLogoValue( ).set( xml );
        getDisplayClientNameValue( ).set( xml );
        getDisplayClientLinksValue( ).set( xml );
        getSuppressNonStandardOutputValue( ).set( xml );
        getUseIssResponseParamValue( ).set( xml );

        // Each optional child yields null when its element is missing; the setter then substitutes
        // an empty instance, so the result matches the empty constructor.
        setRedirectUrlList(
                newInstance( xml, CFGRedirectUrlList.getFactory( ) )
        );
        setClientAttributeMapping(
                newInstance(
                        xml, CFGOAuth2AttributeMapping.getFactory( ) )
        );
        setOpenIdConnect(
                newInstance( xml, CFGOpenIdConnect.getFactory( ) )
        );
        setUiSettings(
                newInstance( xml, CFGOAuth2UserInterface.getFactory( ) )
        );
        setPKCE(
                newInstance( xml, CFGPKCE.getFactory( ) )
        );
        setTokenSharing(
                newInstance( xml, CFGOAuth2TokenSharing.getFactory( ) )
        );
        setKeySet(
                newInstance( xml, CFGKeySet.getFactory( ) )
        );
        setAccessTokenFormat(
                newInstance(
                        xml, CFGOAuth2AccessTokenFormat.getFactory( )
                )
        );
        setJwtProfile(
                newInstance( xml, CFGJwtProfile.getFactory( ) )
        );
        setMayAct(
                newInstance( xml, CFGMayAct.getFactory( ) )
        );
        setTlsClientAuth(
                newInstance(
                        xml, CFGOAuth2TlsClientAuth.getFactory( )
                )
        );
        setDPoP(
                newInstance( xml, CFGDPoPClient.getFactory( ) )
        );
        // Unlike the other children, the factory result is cast to CFGResourceIndicators before
        // being passed to the setter.
        setResourceIndicators(
                (CFGResourceIndicators) newInstance(
                        xml, CFGResourceIndicators.getFactory( )
                )
        );
    }

    /**
     * Subclasses reach the enabled state and the two aggregators through these accessors rather
     * than the private fields.
     */
    protected XmlHasIsEnabledImpl getIsEnabledImpl( )
    {
        return m_isEnabledImpl;
    }

    protected ConfigIdAggregator<CFGAuthGrant> getAuthGrantAggregator( )
    {
        return m_authGrants;
    }

    protected ConfigIdAggregator<CFGResourceUri> getResourceUriAggregator( )
    {
        return m_resourceUris;
    }

    /**
     * These two accessors are package-private; the other template-value accessors below are
     * protected.
     */
    TemplateBooleanValue getAllowNoUserInteractionValue( )
    {
        return m_allowNoUserInteraction;
    }

    TemplateBooleanValue getRFC9101Value( )
    {
        return m_rfc9101;
    }

    protected TemplateBooleanValue getRequireSignedRequestObjectValue( )
    {
        return m_requireSignedRequestObject;
    }

    protected TemplateEnumValue<HasClientDefinition.DisplayClientLogo> getDisplayClientLogoValue( )
    {
        return m_displayClientLogo;
    }

    protected TemplateBooleanValue getDisplayClientNameValue( )
    {
        return m_displayClientName;
    }

    protected TemplateEnumValue<HasClientDefinition.DisplayClientLinks> getDisplayClientLinksValue( )
    {
        return m_displayClientLinks;
    }

    protected TemplateBooleanValue getSuppressNonStandardOutputValue( )
    {
        return m_suppressNonStandardOutput;
    }

    protected TemplateBooleanValue getUseIssResponseParamValue( )
    {
        return m_useIssResponseParam;
    }

    /**
     * Delegates to the enabled implementation, whose state is created in each constructor.
     */
    @Override
    public boolean isEnabled( )
    {
        return getIsEnabledImpl( ).isEnabled( );
    }

    public void setEnabled( boolean enabled )
    {
        getIsEnabledImpl( ).setEnabled( enabled );
    }

    public CFGRedirectUrlList getRedirectUrlList( )
    {
        return m_redirectUrlList;
    }

    public void setRedirectUrlList( CFGRedirectUrlList redirectUrlList )
    {
        // Null is replaced by a new empty list, so getRedirectUrlList never returns null.
        m_redirectUrlList = redirectUrlList != null ? redirectUrlList : new CFGRedirectUrlList( );
    }

    public HmacAlgorithm getHMacAlgorithm( )
    {
        return m_hmacAlgorithm;
    }

    public void setHMacAlgorithm( HmacAlgorithm algorithm )
    {
        // Example: passing NONE stores HMAC_SHA_256; passing HMAC_SHA_512 stores it unchanged
        // unless isDeprecated reports true for it.
        if ( algorithm == null || algorithm == HmacAlgorithm.NONE || algorithm.isDeprecated( ) )
        {
            algorithm = HMAC_ALGORITHM_DEFAULT;
        }

        m_hmacAlgorithm = algorithm;
    }

    /**
     * The allocator builds the singleton on first use and returns that same collection on later
     * calls, so every caller sees the same ImplicitScopeDefinition instance.
     */
    protected Collection<? extends HasScopeDefinition>
    getImplicitGrant( )
    {
        return m_implicitGrant.get( );
    }

    public CFGAuthGrant getEnabledAuthGrant( String name )
    {
        // Looks the name up as an id among the grants; a grant that exists but is disabled yields
        // null, just like a missing one.
        CFGAuthGrant grant = CollectionUtil.findById( name, getAuthGrantAggregator( ).getValues( ) );
        return grant != null && grant.isEnabled( ) ? grant : null;
    }

    /**
     * Unlike getEnabledAuthGrant, this returns the grant whatever its enabled state.
     */
    public CFGAuthGrant getAuthGrant( String id )
    {
        return CollectionUtil.findById( id, getAuthGrants( ) );
    }

    /**
     * This method removes all auth grants whose names are not in the specified collection.
     * This removal operation is not order dependent.  This method will return a collection of
     * the grants that were removed and when done, will leave in the configuration only those
     * auth grants whose names are found in the specified collection.
     *
     * @param grantNames collection of grant names that are to be retained
     * @return collection containing the removed grants
     */
    public Collection<CFGAuthGrant> retainSpecifiedAuthGrants(
            Collection<? extends String> grantNames )
    {
        // Collects the grants removed across all passes, in the order they were removed.
        final Collection<CFGAuthGrant> removed = new ArrayList<>( );
        boolean again = true;

        // Passes repeat until a whole pass removes nothing. Each pass re-reads the grants from the
        // aggregator, so the final pass checks that every remaining name is in grantNames.
        while( again )
        {
            again = false;

            for ( CFGAuthGrant grant : getAuthGrants( ) )
            {
                if ( !StringUtil.isStringIn( grant.getName( ), grantNames ) )
                {
                    // Removal is by the grant's name, and the value returned by removeAuthGrant is
                    // what gets recorded.
                    removed.add( removeAuthGrant( grant.getName( ) ) );
                    again = true;
                }
            }
        }

        return removed;
    }

    /**
     * Returns the configured grants, or the implicit singleton when there are none, optionally
     * followed by the OpenID Connect scopes. Disabled entries are included; callers filter with
     * getEnabledScopes when they need only enabled ones.
     */
    public Iterable<? extends HasScopeDefinition> getScopeDefinitions( boolean includeOpenId )
    {
        Iterable<? extends HasScopeDefinition> iter;

        if ( !getAuthGrants( ).isEmpty( ) )
        {
            iter = getAuthGrants( );
        }
        else
        {
            iter = getImplicitGrant( );
        }

        // Whether OpenID Connect itself is enabled is not checked here; callers such as
        // validateScopes and getEnabledScopeDefinition pass that state in as includeOpenId.
        if ( includeOpenId && !getOpenIdConnect( ).getScopes( ).isEmpty( ) )
        {
            iter = CollectionUtil.aggregate(
                    iter, getOpenIdConnect( ).getScopes( )
            );
        }

        return iter;
    }

    public HasScopeDefinition getScopeDefinitionByNId( int nid )
    {
        // Linear search over grants and OpenID scopes, returning the first match whatever its
        // enabled state. With no grants configured, an nid of -1 matches the implicit definition.
        for ( HasScopeDefinition scope : getScopeDefinitions( true ) )
        {
            if ( scope.getNId( ) == nid )
            {
                return scope;
            }
        }

        return null;
    }

    public HasScopeDefinition getEnabledScopeDefinitionByNId( int nid )
    {
        // A disabled match yields null rather than falling through to a later scope with the same
        // NId, because only the first match is looked at.
        HasScopeDefinition scope = getScopeDefinitionByNId( nid );
        if ( scope != null && scope.isEnabled( ) )
        {
            return scope;
        }

        return null;
    }

    public Collection<? extends String> getEnabledScopeNamesByNIds( byte[] nids )
    {
        // Null or empty input returns an empty list instead of null.
        if ( ArrayUtil.isEmpty( nids ) )
        {
            return Collections.emptyList( );
        }
        final Collection<String> names = new ArrayList<>( nids.length );

        // Each byte is widened to a signed int, so byte values above 127 arrive as negative NIds.
        // Unknown or disabled NIds are skipped, and duplicates in the input give duplicate names
        // in the output order.
        for ( byte nid : nids )
        {
            final HasScopeDefinition defn = getEnabledScopeDefinitionByNId( nid );
            if ( defn == null )
            {
                continue;
            }

            names.add( defn.getName( ) );
        }

        return names;
    }

    /**
     * This method returns an iterator that wraps the scope definitions for this client
     * and filters out only the scopes that are enabled.
     *
     * @param includeOpenId boolean value where if <code>true</code> the OpenID Connect scopes
     *                      are included in the resultant collection along with authorization
     *                      grant scopes.
     * @return iterable containing the set of enabled scopes.
     */
    public Iterable<? extends HasScopeDefinition> getEnabledScopes( boolean includeOpenId )
    {
        // The filter is lazy: each iteration walks the current scope definitions again, so later
        // configuration changes show up.
        return new FilteredIterable<>( getScopeDefinitions( includeOpenId ),
                ( input ) -> input.isEnabled( )
        );
    }

    public Collection<? extends CFGAuthGrant> getAuthGrants( )
    {
        // Grant list operations all go straight to the aggregator, which owns the grants.
        return getAuthGrantAggregator( ).getValues( );
    }

    public void setAuthGrants( Collection<? extends CFGAuthGrant> authGrants )
    {
        getAuthGrantAggregator( ).setValues( authGrants );
    }

    public void addAuthGrant( CFGAuthGrant addedGrant )
    {
        getAuthGrantAggregator( ).addValue( addedGrant );
    }

    public CFGAuthGrant removeAuthGrant( String name )
    {
        return getAuthGrantAggregator( ).removeValue( name );
    }

    public Collection<? extends CFGResourceUri> getResourceUris( )
    {
        // Resource URI operations mirror the grant operations, on the second aggregator.
        return getResourceUriAggregator( ).getValues( );
    }

    public void setResourceUris( Collection<? extends CFGResourceUri> resourceUris )
    {
        getResourceUriAggregator( ).setValues( resourceUris );
    }

    public void addResourceUri( CFGResourceUri addedResourceUri )
    {
        getResourceUriAggregator( ).addValue( addedResourceUri );
    }

    public CFGResourceUri removeResourceUri( String name )
    {
        return getResourceUriAggregator( ).removeValue( name );
    }

    public boolean getScriptedMode( )
    {
        return m_scriptedMode;
    }

    public void setScriptedMode( boolean scriptedMode )
    {
        m_scriptedMode = scriptedMode;
    }

    /**
     * This method indicates whether RFC-6750-compliant responses should be used.
     *
     * @return boolean value indicating whether RFC-6750-compliant responses should
     * be used.
     */
    public boolean isRFC6750Response( )
    {
        return m_rfc6750Response;
    }

    /**
     * This method sets whether RFC-6750-compliant responses should be used.
     *
     * @param rfc6750Response true if RFC-6750-compliant responses should be used,
     *                        or false otherwise.
     */
    public void setRFC6750Response( boolean rfc6750Response )
    {
        m_rfc6750Response = rfc6750Response;
    }

    public byte[] getEnabledScopeRefIds( boolean includeOpenId )
    {
        // Returns the NIds of the enabled scopes as bytes, in scope order, or an empty array,
        // never null.
        byte[] refIds = null;

        // The pre-check skips building a list when nothing is enabled; OpenID scopes count only
        // when includeOpenId is true.
        if ( isAnyScopeDefinitionEnabled( includeOpenId ) )
        {
            final Collection<Byte> ids = new ArrayList<>( );
            for ( HasScopeDefinition scope : getEnabledScopes( includeOpenId ) )
            {
                // Negative NIds, such as the implicit definition's -1, are left out of the array.
                if ( scope.getNId( ) < 0 )
                {
                    continue;
                }

                // The cast keeps the low eight bits, so the array round-trips through
                // getEnabledScopeNamesByNIds only for NIds from 0 to 127.
                ids.add( (byte)scope.getNId( ) );
            }

            if ( !ids.isEmpty( ) )
            {
                refIds = new byte[ids.size( )];

                int nInd = 0;
                for ( byte id : ids )
                {
                    refIds[ nInd++ ] = id;
                }
            }
        }

        if ( refIds == null )
        {
            refIds = ByteUtil.EMPTY_ARRAY;
        }

        return refIds;
    }

    public HasScopeDefinition getEnabledScopeDefinition( String name )
    {
        // Whether OpenID scopes are searched follows the OpenID Connect enabled flag.
        return getEnabledScopeDefinition( name, getOpenIdConnect( ).isEnabled( ) );
    }

    public HasScopeDefinition getEnabledScopeDefinition( String name, boolean includeOpenId )
    {
        // Enabled auth grants are searched first; OpenID scopes are consulted only when no enabled
        // grant has that name. The implicit definition is never returned here.
        HasScopeDefinition result = getEnabledAuthGrant( name );

        if ( result == null && includeOpenId )
        {
            result = getOpenIdConnect( ).getScope( name );
            if ( result != null && !result.isEnabled( ) )
            {
                // we can't use the scope definition if it isn't enabled...
                result = null;
            }
        }

        return result;
    }

    public boolean isAnyScopeDefinitionEnabled( boolean includeOpenId )
    {
        // Only the configured grants are checked, not the implicit definition, so with no grants
        // and includeOpenId false this is always false.
        boolean result = false;
        for ( CFGAuthGrant grant : getAuthGrants( ) )
        {
            if ( grant.isEnabled( ) )
            {
                result = true;
                break;
            }
        }

        if ( !result && includeOpenId )
        {
            for ( CFGScope grant : getOpenIdConnect( ).getScopes( ) )
            {
                if ( grant.isEnabled( ) )
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public boolean isAnyScopeDefinitionMandatory( boolean includeOpenId )
    {
        // The iterator stops at the first enabled mandatory scope, so only as many scopes are
        // checked as it takes to find one.
        return new FilteredIterable<>(
                getEnabledScopes( includeOpenId ),
                ( input ) -> input.isMandatory( )
        ).iterator( ).hasNext( );
    }

    public boolean doesAnyScopeDefinitionRequireOwnerPermission(
            boolean includeOpenId )
    {
        return new FilteredIterable<>(
                getEnabledScopes( includeOpenId ),
                ( input ) -> input.isRequireOwnerPermission( )
        ).iterator( ).hasNext( );
    }

    public boolean doesAnyScopeDefinitionNotRequireOwnerPermission(
            boolean includeOpenId )
    {
        return new FilteredIterable<>(
                getEnabledScopes( includeOpenId ),
                ( input ) -> !input.isRequireOwnerPermission( )
        ).iterator( ).hasNext( );
    }

    /**
     * The four filters below split the enabled scopes by mandatory versus optional and by whether
     * owner permission is required; each enabled scope lands in exactly one of them.
     */
    public
    Iterable<? extends HasScopeDefinition>
    getMandatoryScopeDefinitionsThatDoNotRequireOwnerPermission( boolean includeOpenId )
    {
        return new FilteredIterable<>(
                getEnabledScopes( includeOpenId ),
                ( input ) -> input.isMandatory( ) && !input.isRequireOwnerPermission( )
        );
    }

    public
    Iterable<? extends HasScopeDefinition>
    getOptionalScopeDefinitionsThatDoNotRequireOwnerPermission( boolean includeOpenId )
    {
        return new FilteredIterable<>(
                getEnabledScopes( includeOpenId ),
                ( input ) -> !input.isMandatory( ) && !input.isRequireOwnerPermission( )
        );
    }

    public
    Iterable<? extends HasScopeDefinition>
    getScopeDefinitionsThatDoNotRequireOwnerPermission( boolean includeOpenId )
    {
        return new FilteredIterable<>(
                getEnabledScopes( includeOpenId ),
                ( input ) -> !input.isRequireOwnerPermission( )
        );
    }

    public
    Iterable<? extends HasScopeDefinition>
    getMandatoryScopeDefinitionsThatRequireOwnerPermission( boolean includeOpenId )
    {
        return new FilteredIterable<>(
                getEnabledScopes( includeOpenId ),
                ( input ) -> input.isMandatory( ) && input.isRequireOwnerPermission( )
        );
    }

    public
    Iterable<? extends HasScopeDefinition>
    getOptionalScopeDefinitionsThatRequireOwnerPermission( boolean includeOpenId )
    {
        return new FilteredIterable<>(
                getEnabledScopes( includeOpenId ),
                ( input ) -> !input.isMandatory( ) && input.isRequireOwnerPermission( )
        );
    }

    public long getAccessTokenTimeToLive( )
    {
        return m_accessTokenTimeToLive;
    }

    public void setAccessTokenTimeToLive( long accessTokenTimeToLive )
    {
        m_accessTokenTimeToLive = accessTokenTimeToLive;
    }

    public long getAuthCodeTimeToLive( )
    {
        return m_authCodeTimeToLive;
    }

    public void setAuthCodeTimeToLive( long authCodeTimeToLive )
    {
        // Examples: 0 and -30 both store 120; 300 stores 300.
        m_authCodeTimeToLive = ( authCodeTimeToLive <= 0 ) ? AUTH_CODE_TTL_DEFAULT : authCodeTimeToLive;
    }

    public long getRefreshTokenTimeToLive( )
    {
        return m_refreshTokenTimeToLive;
    }

    public void setRefreshTokenTimeToLive( long timeToLive )
    {
        // No fallback here, so a value of 0 is stored and written out as 0.
        m_refreshTokenTimeToLive = timeToLive;
    }

    public int getRefreshTokenTimeToLivePercentage( )
    {
        return m_refreshTokenTimeToLivePercentage;
    }

    public void setRefreshTokenTimeToLivePercentage( int refreshTokenTimeToLivePercentage )
    {
        // Both branches use the same default, NEVER (101), so a value of 101 survives unchanged
        // while 102 or -1 also become 101.
        if ( refreshTokenTimeToLivePercentage < REFRESH_TOKEN_TTL_PERCENTAGE_MIN )
        {
            refreshTokenTimeToLivePercentage = REFRESH_TOKEN_TTL_PERCENTAGE_DEFAULT;
        }
        else if ( refreshTokenTimeToLivePercentage > REFRESH_TOKEN_TTL_PERCENTAGE_MAX )
        {
            refreshTokenTimeToLivePercentage = REFRESH_TOKEN_TTL_PERCENTAGE_DEFAULT;
        }

        m_refreshTokenTimeToLivePercentage = refreshTokenTimeToLivePercentage;
    }

    public boolean getUseTokenRevocation( )
    {
        return m_useTokenRevocation;
    }

    public void setUseTokenRevocation( boolean useTokenRevocation )
    {
        m_useTokenRevocation = useTokenRevocation;
    }

    public boolean getUseSessionTokenRevocation( )
    {
        return m_useSessionTokenRevocation;
    }

    public void setUseSessionTokenRevocation( boolean useSessionTokenRevocation )
    {
        m_useSessionTokenRevocation = useSessionTokenRevocation;
    }

    public long getSessionRevocationTokenTimeToLive( )
    {
        return m_sessionRevocationTokenTimeToLive;
    }

    public void setSessionRevocationTokenTimeToLive( long sessionRevocationTokenTimeToLive )
    {
        // Stored without checks; 0 is within the validation range.
        m_sessionRevocationTokenTimeToLive = sessionRevocationTokenTimeToLive;
    }

    public boolean getSupportsAuthorizationCode( )
    {
        return m_supportsAuthorizationCode;
    }

    public void setSupportsAuthorizationCode( boolean supportsAuthorizationCode )
    {
        m_supportsAuthorizationCode = supportsAuthorizationCode;
    }

    public boolean getSupportsImplicit( )
    {
        return m_supportsImplicit;
    }

    public void setSupportsImplicit( boolean supportsImplicit )
    {
        m_supportsImplicit = supportsImplicit;
    }

    public boolean getSupportsROCredentials( )
    {
        return m_supportsROCredentials;
    }

    public void setSupportsROCredentials( boolean supportsROCredentials )
    {
        m_supportsROCredentials = supportsROCredentials;
    }

    public boolean getSupportsClientCredentials( )
    {
        return m_supportsClientCredentials;
    }

    public void setSupportsClientCredentials( boolean supportsClientCredentials )
    {
        m_supportsClientCredentials = supportsClientCredentials;
    }

    public boolean isSupportsJwtBearer( )
    {
        return m_supportsJwtBearer;
    }

    public void setSupportsJwtBearer( boolean supportsJwtBearer )
    {
        m_supportsJwtBearer = supportsJwtBearer;
    }

    public boolean getSupportsRefreshTokens( )
    {
        return m_supportsRefreshTokens;
    }

    public void setSupportsRefreshTokens( boolean supportsRefreshTokens )
    {
        m_supportsRefreshTokens = supportsRefreshTokens;
    }

    /**
     * Reset all of the supported grant types.
     */
    public void resetGrantTypes( )
    {
        // Clears every grant-type flag this class holds, including refresh-token support;
        // extension grant contract references, which also feed getSupportedGrantTypes, are not
        // touched.
        setSupportsRefreshTokens( SUPPORTSREFRESHTOKENS_DEFAULT );
        setSupportsAuthorizationCode( false );
        setSupportsImplicit( false );
        setSupportsROCredentials( false );
        setSupportsClientCredentials( false );
        setSupportsJwtBearer( false );
    }

    public CFGOAuth2AttributeMapping getClientAttributeMapping( )
    {
        return m_attributeMapping;
    }

    public void setClientAttributeMapping( CFGOAuth2AttributeMapping mapping )
    {
        // Null becomes a new empty mapping, so the implicit scope definition and the lookups below
        // can read the mapping without null checks.
        m_attributeMapping = mapping != null ? mapping :
                CFGOAuth2AttributeMapping.newInstance( );
    }

    public boolean isAnyAttrDefined( boolean includeOpenId )
    {
        // Returns true if any enabled scope defines attributes; with no grants configured, the
        // implicit definition takes part only when the application mapping is non-empty, since
        // that is also its enabled test.
        for ( HasScopeDefinition grant : getEnabledScopes( includeOpenId ) )
        {
            if ( !grant.isEnabled( ) )
            {
                continue;
            }

            if ( !grant.isEmpty( ) )
            {
                return true;
            }
        }

        // Reached only when no enabled scope has attributes, so the application-level mapping
        // decides.
        return !getClientAttributeMapping( ).isEmpty( );
    }

    public
    CFGOAuth2AttributeMapEntry
    getClientAttrDefByClientName( String scopeName, boolean includeOpenID )
    {
        // Search order is enabled OpenID scopes, then enabled auth grants, then the application
        // mapping; the first entry found wins, so a claim name defined in several places resolves
        // to the earliest one.
        if ( includeOpenID )
        {
            for ( HasScopeDefinition scope : getOpenIdConnect( ).getScopes( ) )
            {
                if ( !scope.isEnabled( ) )
                {
                    continue;
                }

                final CFGOAuth2AttributeMapEntry entry =
                        scope.getClientAttributes( ).getByClientName( scopeName );
                if ( entry != null )
                {
                    return entry;
                }
            }
        }

        for ( HasScopeDefinition grant : getAuthGrants( ) )
        {
            if ( !grant.isEnabled( ) )
            {
                continue;
            }

            final CFGOAuth2AttributeMapEntry entry =
                    grant.getClientAttributes( ).getByClientName( scopeName );
            if ( entry != null )
            {
                return entry;
            }
        }

        return getClientAttributeMapping( ).getByClientName( scopeName );
    }

    public
    CFGOAuth2AttributeMapEntry
    getClientAttrDefByLocalName( String localAttrName, boolean includeOpenID )
    {
        if ( includeOpenID )
        {
            // Same order as the lookup by client name, keyed on the local attribute name instead.
            for ( HasScopeDefinition scope : getOpenIdConnect( ).getScopes( ) )
            {
                if ( !scope.isEnabled( ) )
                {
                    continue;
                }

                final CFGOAuth2AttributeMapEntry entry =
                        scope.getClientAttributes( ).getByLocalName( localAttrName );
                if ( entry != null )
                {
                    return entry;
                }
            }
        }

        for ( HasScopeDefinition grant : getAuthGrants( ) )
        {
            if ( !grant.isEnabled( ) )
            {
                continue;
            }

            final CFGOAuth2AttributeMapEntry entry =
                    grant.getClientAttributes( ).getByLocalName( localAttrName );
            if ( entry != null )
            {
                return entry;
            }
        }

        return getClientAttributeMapping( ).getByLocalName( localAttrName );
    }

    public CFGAuthCards getAuthCards( )
    {
        return m_authCards;
    }

    public CFGOpenIdConnect getOpenIdConnect( )
    {
        return m_openIdConnect;
    }

    public void setOpenIdConnect( CFGOpenIdConnect openIdConnect )
    {
        // Null becomes an empty OpenID Connect configuration, so the scope, algorithm and
        // validation code can call into it without null checks.
        m_openIdConnect = openIdConnect != null ? openIdConnect : new CFGOpenIdConnect( );
    }

    public CFGKeySet getKeySet( )
    {
        return m_keySet;
    }

    public void setKeySet( CFGKeySet keySet )
    {
        m_keySet = keySet != null ? keySet : new CFGKeySet( );
    }

    public CFGOAuth2AccessTokenFormat getAccessTokenFormat( )
    {
        return m_accessTokenFormat;
    }

    public void setAccessTokenFormat( CFGOAuth2AccessTokenFormat accessTokenFormat )
    {
        m_accessTokenFormat = accessTokenFormat != null ? accessTokenFormat :
                new CFGOAuth2AccessTokenFormat( );
    }

    public String getSecondaryNamingAttr( )
    {
        return m_secondaryNamingAttr;
    }

    public void setSecondaryNamingAttr( String secondaryNamingAttr )
    {
        m_secondaryNamingAttr = secondaryNamingAttr;
    }

    public CFGOAuth2UserInterface getUiSettings( )
    {
        return m_uiSettings;
    }

    public void setUiSettings( CFGOAuth2UserInterface uiSettings )
    {
        m_uiSettings = uiSettings != null ? uiSettings : new CFGOAuth2UserInterface( );
    }

    public CFGPKCE getPKCE( )
    {
        return m_pkce;
    }

    public void setPKCE( CFGPKCE pkce )
    {
        m_pkce = pkce != null ? pkce : new CFGPKCE( );
    }

    public CFGOAuth2TokenSharing getTokenSharing( )
    {
        return m_tokenSharing;
    }

    public void setTokenSharing( CFGOAuth2TokenSharing tokenSharing )
    {
        m_tokenSharing = tokenSharing != null ? tokenSharing : new CFGOAuth2TokenSharing( );
    }

    public Collection<? extends GrantType> getSupportedGrantTypes( )
    {
        // Builds a fresh set on each call, sized for every GrantType value. Refresh-token support
        // is not reported in this set.
        final Collection<GrantType> grantTypes =
                new HashSet<>( CollectionUtil.getHashInitialCapacity( GrantType.values( ).length ) );

        if ( getSupportsAuthorizationCode( ) )
        {
            grantTypes.add( GrantType.AUTHORIZATION_CODE );
        }

        if ( getSupportsImplicit( ) )
        {
            grantTypes.add( GrantType.IMPLICIT );
        }

        if ( getSupportsROCredentials( ) )
        {
            grantTypes.add( GrantType.RESOURCE_OWNER_PASSWORD_CREDENTIALS );
        }

        if ( getSupportsClientCredentials( ) )
        {
            grantTypes.add( GrantType.CLIENT_CREDENTIALS );
        }

        // EXTENSION is added if any extension grant contract reference exists or JWT bearer is
        // supported; the set holds it once even when both hold.
        if ( !CollectionUtil.isEmpty( getExtGrantContractRefIds( ) ) || isSupportsJwtBearer( ) )
        {
            grantTypes.add( GrantType.EXTENSION );
        }

        return grantTypes;
    }

    public boolean isRotateRefreshTokens( )
    {
        return m_rotateRefreshTokens;
    }

    public void setRotateRefreshTokens( boolean rotateRefreshTokens )
    {
        m_rotateRefreshTokens = rotateRefreshTokens;
    }

    public String getRequestUriOrigin( )
    {
        // Returns null once validate has found the stored origin invalid, even though the raw
        // value is still held.
        return m_requestUriOriginValid ? m_requestUriOrigin : null;
    }

    public void setRequestUriOrigin( String requestUriOrigin )
    {
        m_requestUriOrigin = StringUtil.notEmpty( requestUriOrigin );
    }

    public boolean isAllowNoUserInteraction( )
    {
        // Each of these accessors reads or writes the shared template value, so XML parsing,
        // copying, serialization and code calling these methods all see the same state.
        return getAllowNoUserInteractionValue( ).get( );
    }

    public void setAllowNoUserInteraction( boolean allowNoUserInteraction )
    {
        getAllowNoUserInteractionValue( ).set( allowNoUserInteraction );
    }

    public boolean isRFC9101( )
    {
        return getRFC9101Value( ).get( );
    }

    public void setRFC9101( boolean rfc9101 )
    {
        getRFC9101Value( ).set( rfc9101 );
    }

    public boolean isRequireSignedRequestObject( )
    {
        return getRequireSignedRequestObjectValue( ).get( );
    }

    public void setRequireSignedRequestObject( boolean requireSignedRequestObject )
    {
        getRequireSignedRequestObjectValue( ).set( requireSignedRequestObject );
    }

    public boolean isRequireSignedRequestObjectSet( )
    {
        return getRequireSignedRequestObjectValue( ).isSet( );
    }

    public HasClientDefinition.DisplayClientLogo getDisplayClientLogo( )
    {
        return getDisplayClientLogoValue( ).get( );
    }

    public void setDisplayClientLogo( HasClientDefinition.DisplayClientLogo displayClientLogo )
    {
        getDisplayClientLogoValue( ).set( displayClientLogo );
    }

    public boolean isDisplayClientLogoSet( )
    {
        return getDisplayClientLogoValue( ).isSet( );
    }

    public boolean isDisplayClientName( )
    {
        return getDisplayClientNameValue( ).get( );
    }

    public void setDisplayClientName( boolean displayClientName )
    {
        getDisplayClientNameValue( ).set( displayClientName );
    }

    public boolean isDisplayClientNameSet( )
    {
        return getDisplayClientNameValue( ).isSet( );
    }

    public HasClientDefinition.DisplayClientLinks getDisplayClientLinks( )
    {
        return getDisplayClientLinksValue( ).get( );
    }

    public void setDisplayClientLinks( HasClientDefinition.DisplayClientLinks displayClientLinks )
    {
        getDisplayClientLinksValue( ).set( displayClientLinks );
    }

    public boolean isDisplayClientLinksSet( )
    {
        return getDisplayClientLinksValue( ).isSet( );
    }

    @Override
    public boolean isSuppressNonStandardOutput( )
    {
        return getSuppressNonStandardOutputValue( ).get( );
    }

    @Override
    public void setSuppressNonStandardOutput( boolean suppressNonStandardOutput )
    {
        getSuppressNonStandardOutputValue( ).set( suppressNonStandardOutput );
    }

    @Override
    public boolean isSuppressNonStandardOutputSet( )
    {
        return getSuppressNonStandardOutputValue( ).isSet( );
    }

    @Override
    public boolean isUseIssuerResponseParam( )
    {
        return getUseIssResponseParamValue( ).get( );
    }

    @Override
    public void setUseIssuerResponseParam( boolean useIssuerResponseParam )
    {
        getUseIssResponseParamValue( ).set( useIssuerResponseParam );
    }

    @Override
    public boolean isUseIssuerResponseParamSet( )
    {
        return getUseIssResponseParamValue( ).isSet( );
    }

    public CFGJwtProfile getJwtProfile( )
    {
        return m_jwtProfile;
    }

    public void setJwtProfile( CFGJwtProfile jwtProfile )
    {
        m_jwtProfile = jwtProfile != null ? jwtProfile : new CFGJwtProfile( );
    }

    public CFGLoginParameters getLoginParameters( )
    {
        return m_loginParameters;
    }

    public CFGMayAct getMayAct( )
    {
        return m_mayAct;
    }

    public void setMayAct( CFGMayAct mayAct )
    {
        m_mayAct = mayAct != null ? mayAct : new CFGMayAct( );
    }

    public CFGOAuth2TlsClientAuth getTlsClientAuth( )
    {
        return m_tlsClientAuth;
    }

    public void setTlsClientAuth( CFGOAuth2TlsClientAuth tlsClientAuth )
    {
        m_tlsClientAuth = tlsClientAuth != null ? tlsClientAuth : new CFGOAuth2TlsClientAuth( );
    }

    public CFGResourceIndicators getResourceIndicators( )
    {
        return m_resourceIndicators;
    }

    public void setResourceIndicators( CFGResourceIndicators resourceIndicators )
    {
        m_resourceIndicators = resourceIndicators != null ?
                resourceIndicators : new CFGResourceIndicators( );
    }

    public CFGDPoPClient getDPoP( )
    {
        return m_dpop;
    }

    public void setDPoP( CFGDPoPClient dpop )
    {
        m_dpop = dpop != null ? dpop : new CFGDPoPClient( );
    }

    /**
     * Creates the element holding this application's attributes and child elements.
     *
     * @param document the document that will contain the element.
     * @return the created element
     */
    @Override
    public Element createElement( Document document )
    {
        // Writes the attributes in a fixed order, then the template values, then the child
        // elements; the attribute names match the ones the XML constructor reads.
        final Element element = super.createElement( document );

        // The enabled state is written through its own implementation object, not as a plain
        // attribute here.
        getIsEnabledImpl( ).append( element );
        XMLUtil.setAttributeNS( element, Namespace.NULL, "displayName", getDisplayName( ) );
        XMLUtil.setAttributeNS( element, Namespace.NULL, ATTR_HMAC_ALGORITHM, getHMacAlgorithm( ) );
        // TTLs are written as periods in seconds, with each default passed alongside the value.
        XMLUtil.setPeriodAttributeNS(
                element, Namespace.NULL, ATTR_ACCESS_TOKEN_TTL, TimeUnit.SECONDS,
                getAccessTokenTimeToLive( ), TOKEN_TTL_DEFAULT
        );
        XMLUtil.setPeriodAttributeNS(
                element, Namespace.NULL, ATTR_AUTH_CODE_TTL, TimeUnit.SECONDS,
                getAuthCodeTimeToLive( ), AUTH_CODE_TTL_DEFAULT
        );
        XMLUtil.setPeriodAttributeNS(
                element, Namespace.NULL, ATTR_REFRESH_TOKEN_TTL, TimeUnit.SECONDS,
                getRefreshTokenTimeToLive( ), REFRESH_TOKEN_TTL_DEFAULT
        );
        XMLUtil.setAttributeNS(
                element, Namespace.NULL, ATTR_REFRESH_TOKEN_TTL_PERCENTAGE,
                getRefreshTokenTimeToLivePercentage( ), REFRESH_TOKEN_TTL_PERCENTAGE_DEFAULT
        );
        XMLUtil.setAttributeNS(
                element, Namespace.NULL, ATTR_USE_TOKEN_REVOCATION,
                getUseTokenRevocation( ), USETOKENREVOCATION_DEFAULT
        );
        XMLUtil.setAttributeNS(
                element, Namespace.NULL, ATTR_USE_SESSION_TOKEN_REVOCATION,
                getUseSessionTokenRevocation( ), USESESSIONTOKENREVOCATION_DEFAULT
        );
        XMLUtil.setPeriodAttributeNS(
                element, Namespace.NULL, ATTR_SESSION_TOKEN_REVOCATION_TTL, TimeUnit.SECONDS,
                getSessionRevocationTokenTimeToLive( ), SESSION_REVOCATIONTOKEN_TTL_DEFAULT
        );
        XMLUtil.setAttributeNS(
                element, Namespace.NULL, ATTR_SUPPORTS_REFRESH_TOKENS,
                getSupportsRefreshTokens( ), SUPPORTSREFRESHTOKENS_DEFAULT
        );
        XMLUtil.setAttributeNS(
                element, Namespace.NULL, ATTR_SUPPORTS_AUTH_CODE,
                getSupportsAuthorizationCode( ), false
        );
        XMLUtil.setAttributeNS( element, Namespace.NULL, ATTR_SUPPORTS_IMPLICIT, getSupportsImplicit( ), false );
        XMLUtil.setAttributeNS(
                element, Namespace.NULL, ATTR_SUPPORTS_RO_CREDENTIALS,
                getSupportsROCredentials( ), false
        );
        XMLUtil.setAttributeNS(
                element, Namespace.NULL, ATTR_SUPPORTS_CLIENT_CREDENTIALS,
                getSupportsClientCredentials( ), false
        );
        XMLUtil.setAttributeNS(
                element, Namespace.NULL, ATTR_SUPPORTS_JWT_BEARER, isSupportsJwtBearer( ), false
        );
        XMLUtil.setAttributeNS( element, Namespace.NULL, SCRIPTED_MODE_ATTRIBUTE, getScriptedMode( ), false );
        XMLUtil.setAttributeNS( element, Namespace.NULL, ATTR_RFC6750_RESPONSE, isRFC6750Response( ), false );
        XMLUtil.setAttributeNS(
                element, Namespace.NULL, ATTR_SECONDARY_NAMING_ATTR, getSecondaryNamingAttr( )
        );
        XMLUtil.setAttributeNS(
                element, Namespace.NULL, ATTR_ROTATE_REFRESH_TOKENS,
                isRotateRefreshTokens( ), ROTATE_REFRESH_TOKENS_DEFAULT
        );
        // Written through the getter, so an origin already marked invalid by validate is written
        // as null.
        XMLUtil.setAttributeNS(
                element, Namespace.NULL, ATTR_REQUEST_URI_ORIGIN, getRequestUriOrigin( )
        );
        getAllowNoUserInteractionValue( ).append( element );
        getRFC9101Value( ).append( element );
        getRequireSignedRequestObjectValue( ).append( element );
        getDisplayClientLogoValue( ).append( element );
        getDisplayClientNameValue( ).append( element );
        getDisplayClientLinksValue( ).append( element );
        getSuppressNonStandardOutputValue( ).append( element );
        getUseIssResponseParamValue( ).append( element );
        // Redirect list, grants, mapping, auth cards and OpenID Connect are always passed to
        // append; the remaining children go through appendIfNotEmpty; resource URIs come last.
        append( element, getRedirectUrlList( ) );
        append( element, getAuthGrantAggregator( ) );
        append( element, getClientAttributeMapping( ) );
        append( element, getAuthCards( ) );
        // Uses the field directly, which holds the same object getOpenIdConnect returns.
        append( element, m_openIdConnect );
        appendIfNotEmpty( element, getUiSettings( ) );
        appendIfNotEmpty( element, getPKCE( ) );
        appendIfNotEmpty( element, getTokenSharing( ) );
        appendIfNotEmpty( element, getKeySet( ) );
        appendIfNotEmpty( element, getAccessTokenFormat( ) );
        appendIfNotEmpty( element, getJwtProfile( ) );
        appendIfNotEmpty( element, getMayAct( ) );
        appendIfNotEmpty( element, getTlsClientAuth( ) );
        appendIfNotEmpty( element, getDPoP( ) );
        appendIfNotEmpty( element, getResourceIndicators( ) );
        appendIfNotEmpty( element, getLoginParameters( ) );
        append( element, getResourceUriAggregator( ) );

        return element;
    }

    @Override
    public StringBuilder buildString( StringBuilder sb, int depth )
    {
        // Each line is indented one level deeper than the superclass output.
        sb = super.buildString( sb, depth );
        StringUtil.toString( sb, "Identifier", getId( ), depth + 1 );
        StringUtil.toString( sb, getIsEnabledImpl( ), depth + 1 );
        StringUtil.toString( sb, "Display name", getDisplayName( ), depth + 1 );
        StringUtil.toString( sb, "HMAC algorithm", getHMacAlgorithm( ), depth + 1 );
        // Seconds are converted to milliseconds before printing; the default of 3600 seconds is
        // passed as 3,600,000.
        StringUtil.toStringPeriod(
                sb, "Access token TTL", getAccessTokenTimeToLive( ) * 1000, depth + 1
        );
        StringUtil.toStringPeriod( sb, "Auth code TTL", getAuthCodeTimeToLive( ) * 1000, depth + 1 );
        StringUtil.toStringPeriod(
                sb, "Refresh token TTL", getRefreshTokenTimeToLive( ) * 1000, depth + 1
        );
        StringUtil.toString(
                sb, "Refresh token TTL percentage",
                Integer.valueOf( getRefreshTokenTimeToLivePercentage( ) ),
                Integer.valueOf( REFRESH_TOKEN_TTL_PERCENTAGE_DEFAULT ), depth + 1
        );
        StringUtil.toString( sb, "Use token revocation", Boolean.valueOf( getUseTokenRevocation( ) ), depth + 1 );
        StringUtil.toString(
                sb, "Use session-based token revocation", Boolean.valueOf( getUseSessionTokenRevocation( ) ),
                depth + 1
        );
        // This period call, unlike the others, also passes 0L after the value.
        StringUtil.toStringPeriod(
                sb, "Session-based token revocation entry TTL",
                getSessionRevocationTokenTimeToLive( ) * 1000, 0L, depth + 1
        );
        StringUtil.toString(
                sb, "Rotate eligible refresh tokens", Boolean.valueOf( isRotateRefreshTokens( ) ), depth + 1
        );
        StringUtil.toString( sb, "Supports refresh tokens", Boolean.valueOf( getSupportsRefreshTokens( ) ), depth + 1 );
        StringUtil.toString(
                sb, "Supports authorization code", Boolean.valueOf( getSupportsAuthorizationCode( ) ), depth + 1
        );
        StringUtil.toString( sb, "Supports implicit", Boolean.valueOf( getSupportsImplicit( ) ), depth + 1 );
        StringUtil.toString( sb, "Origin for request_uri", getRequestUriOrigin( ), depth + 1 );
        StringUtil.toString(
                sb, "Supports resource owner credentials", Boolean.valueOf( getSupportsROCredentials( ) ),
                depth + 1
        );
        StringUtil.toString(
                sb, "Supports client credentials", Boolean.valueOf( getSupportsClientCredentials( ) ), depth + 1
        );
        StringUtil.toString( sb, "Supports JWT bearer", Boolean.valueOf( isSupportsJwtBearer( ) ), depth + 1 );
        StringUtil.toString(
                sb, "Secondary naming attribute", getSecondaryNamingAttr( ), depth + 1
        );
        // The default is passed alongside the value, as for the refresh percentage.
        StringUtil.toString(
                sb, "Scripted mode (DO NOT set on production systems!)", Boolean.valueOf( getScriptedMode( ) ),
                Boolean.valueOf( SCRIPTED_MODE_DEFAULT ), depth + 1
        );
        StringUtil.toString(
                sb, "RFC-6750-compliant responses", Boolean.valueOf( isRFC6750Response( ) ), depth + 1
        );
        // Only this template value goes through toStringNotEmpty; the other template values use
        // toString.
        StringUtil.toStringNotEmpty( sb, "Allow no user interaction", getAllowNoUserInteractionValue( ), depth + 1 );
        StringUtil.toString( sb, "RFC 9101 rules for request objects", getRFC9101Value( ), depth + 1 );
        StringUtil.toString(
                sb, "Require signed request object", getRequireSignedRequestObjectValue( ),
                depth + 1
        );
        StringUtil.toString( sb, "Display client logo", getDisplayClientLogoValue( ), depth + 1 );
        StringUtil.toString( sb, "Display client name", getDisplayClientNameValue( ), depth + 1 );
        StringUtil.toString(
                sb, "Display client-supplied links", getDisplayClientLinksValue( ), depth + 1
        );
        StringUtil.toString(
                sb, "Suppress non-standard response output",
                getSuppressNonStandardOutputValue( ), depth + 1
        );
        StringUtil.toString(
                sb, "Use issuer authorization response parameter",
                getUseIssResponseParamValue( ), depth + 1
        );
        StringUtil.toString( sb, getRedirectUrlList( ), depth + 1 );
        StringUtil.toString( sb, getAuthGrantAggregator( ), depth + 1 );
        StringUtil.toString( sb, getClientAttributeMapping( ), depth + 1 );
        StringUtil.toString( sb, getAuthCards( ), depth + 1 );
        StringUtil.toStringNotEmpty( sb, getOpenIdConnect( ), depth + 1 );
        StringUtil.toStringNotEmpty( sb, getUiSettings( ), depth + 1 );
        StringUtil.toStringNotEmpty( sb, getPKCE( ), depth + 1 );
        StringUtil.toStringNotEmpty( sb, getTokenSharing( ), depth + 1 );
        StringUtil.toStringNotEmpty( sb, getKeySet( ), depth + 1 );
        StringUtil.toStringNotEmpty( sb, getAccessTokenFormat( ), depth + 1 );
        StringUtil.toStringNotEmpty( sb, getJwtProfile( ), depth + 1 );
        StringUtil.toStringNotEmpty( sb, getMayAct( ), depth + 1 );
        StringUtil.toStringNotEmpty( sb, getTlsClientAuth( ), depth + 1 );
        StringUtil.toStringNotEmpty( sb, getDPoP( ), depth + 1 );
        StringUtil.toStringNotEmpty( sb, getResourceIndicators( ), depth + 1 );
        StringUtil.toStringNotEmpty( sb, getLoginParameters( ), depth + 1 );
        StringUtil.toString( sb, getResourceUriAggregator( ), depth + 1 );
        return sb;
    }

    @Override
    public Collection<ValidationItem> getValidationItems( Collection<ValidationItem> addHere )
    {
        // The superclass may return null, in which case nothing is added and null is returned.
        final Collection<ValidationItem> defs = super.getValidationItems( addHere );
        if ( null != defs )
        {
            defs.addAll( VALIDATION_DEFINITIONS );
        }

        return defs;
    }

    @Override
    public void validate( ValidationMessages messages )
    {
        // A disabled application adds no messages at all, and its request_uri origin is not
        // checked, so its validity flag stays as it was.
        if ( isEnabled( ) )
        {
            // The try-with-resources closes the pushed context, so every message added inside is
            // attributed to this application.
            try ( ValidationMessages nested = messages.pushContext( this ) )
            {
                super.validate( nested );
                // Each child is validated in this order; resource URIs come right after the
                // redirect list.
                validate( nested, getRedirectUrlList( ) );
                validate( nested, getResourceUriAggregator( ) );
                validate( nested, getAuthCards( ) );
                validate( nested, getOpenIdConnect( ) );
                validate( nested, getKeySet( ) );
                validate( nested, getAccessTokenFormat( ) );
                validate( nested, getUiSettings( ) );
                validate( nested, getPKCE( ) );
                validate( nested, getTokenSharing( ) );
                validate( nested, getClientAttributeMapping( ) );
                validate( nested, getJwtProfile( ) );
                validate( nested, getMayAct( ) );
                validate( nested, getTlsClientAuth( ) );
                validate( nested, getDPoP( ) );
                validate( nested, getResourceIndicators( ) );
                validate( nested, getLoginParameters( ) );

                // Warns when rotation is on but both revocation flags are off, since the rotation
                // setting then has no effect.
                if ( isRotateRefreshTokens( ) )
                {
                    if ( !getUseSessionTokenRevocation( ) && !getUseTokenRevocation( ) )
                    {
                        nested.addWarning(
                                "Refresh token rotation is specified but neither session-based nor " +
                                        "non-session-based refresh token revocation is enabled. Refresh " +
                                        "token rotation will not be performed."
                        );
                    }
                }

                // Warns when signed request objects are required but neither the authorization
                // code nor the implicit grant is enabled.
                if ( isRequireSignedRequestObject( ) )
                {
                    if ( !getSupportsAuthorizationCode( ) && !getSupportsImplicit( ) )
                    {
                        nested.addWarning(
                                "Require signed request object for authorization is specified but " +
                                        "neither the Authorization Code Grant type nor the Implicit " +
                                        "Grant type is enabled."
                        );
                    }
                }

                // The origin is checked only when it is defined and not already marked invalid,
                // because the getter returns null after the first failure.
                if ( StringUtil.isDefined( getRequestUriOrigin( ) ) )
                {
                    final GenericURI originUri = new GenericURI( getRequestUriOrigin( ) );
                    // Invalid when the scheme is anything other than http or https (compared
                    // case-insensitively), or when no host is present; an ftp origin fails on the
                    // scheme, and an https origin without a host fails on the host.
                    if ( ( !"http".equalsIgnoreCase( originUri.getScheme( ) ) &&
                            !"https".equalsIgnoreCase( originUri.getScheme( ) ) ) ||
                            !StringUtil.isDefined( originUri.getHost( ) ) )
                    {
                        // Mitigate mode reports a warning that quotes the origin; otherwise an
                        // error without the value is reported. The origin is marked invalid either
                        // way.
                        if ( nested.isMitigateErrors( ) )
                        {
                            nested.addWarning(
                                    "Invalid request_uri origin '" + getRequestUriOrigin( ) +
                                            "'. Pass-by-reference request objects from this client may " +
                                            "not function correctly."
                            );
                        }
                        else
                        {
                            nested.addError(
                                    "Invalid request_uri origin."
                            );
                        }

                        // From here on getRequestUriOrigin returns null, so createElement drops
                        // the origin from the written configuration.
                        m_requestUriOriginValid = false;
                    }
                }
            }
        }
    }

    @Override
    public void validate( ReferenceResolver resolver, ValidationMessages messages )
    {
        // Reference checks also run only while enabled: auth cards and may-act are resolved
        // through the resolver, and the grants and scopes are checked against each other.
        if ( isEnabled( ) )
        {
            try ( ValidationMessages nested = messages.pushContext( this ) )
            {
                super.validate( resolver, messages );
                ReferenceUtil.validate( resolver, nested, getAuthCards( ) );
                validate( nested, getAuthGrantAggregator( ) );
                // Runs the duplicate checks on NIds, names and claim mappings across all enabled
                // scopes.
                validateScopes( nested );
                getLoginParameters( ).validate( resolver, nested );
                ReferenceUtil.validate( resolver, nested, getMayAct( ) );
            }
        }
    }

    /**
     * Finds duplicate NIds, duplicate names, and claims mapped to more than one local attribute
     * among the enabled scopes. In mitigate mode each later duplicate scope is marked disabled and
     * keeps the first; otherwise every duplicate produces an error.
     */
    private void validateScopes( ValidationMessages messages )
    {
        // OpenID scopes take part only when OpenID Connect is enabled, and disabled scopes are
        // filtered out before any counting.
        final Iterable<? extends HasScopeDefinition> iter =
                getEnabledScopes( getOpenIdConnect( ).isEnabled( ) );
        if ( !CollectionUtil.isEmpty( iter ) )
        {
            // Each map groups scopes or local names by the key being checked for duplicates: NId,
            // scope name, and claim name.
            final Map< Integer, Collection<HasScopeDefinition> > uservicesIdRefs = new HashMap<>( );
            final Map< String, Collection<HasScopeDefinition> > nameRefs = new HashMap<>( );
            final Map< String, Collection<String> > clientAttrRefs = new HashMap<>( );

            for ( HasScopeDefinition scope : iter )
            {
                // Negative NIds, such as the implicit definition's -1, are not checked for
                // duplicates.
                if ( scope.getNId( ) >= 0 )
                {
                    Collection<HasScopeDefinition> nidVals =
                            uservicesIdRefs.get( scope.getNId( ) );
                    if ( nidVals == null )
                    {
                        nidVals = new ArrayList<>( );
                        uservicesIdRefs.put( scope.getNId( ), nidVals );
                    }
                    else
                    {
                        // Size 1 means this is the second scope with the NId, so the first one is
                        // reported exactly once. A third scope finds size 2 and only gets its own
                        // message.
                        if ( nidVals.size( ) == 1 )
                        {
                            // issue warning for the first, since only
                            // the first will be used
                            try ( ValidationMessages nested = messages.pushContext(
                                    CollectionUtil.getFirst( nidVals ) ) )
                            {
                                if ( nested.isMitigateErrors( ) )
                                {
                                    nested.addWarning(
                                            "Duplicate external reference " +
                                                    "identifier '" + scope.getNId( ) +
                                                    "'. All but the first scope definition " +
                                                    "with this identifier will be disabled."
                                    );
                                }
                                else
                                {
                                    nested.addError(
                                            "Duplicate external reference " +
                                                    "identifier '" + scope.getNId( ) + "'."
                                    );
                                }
                            }
                        }

                        // Example with three scopes sharing NId 5 in mitigate mode: the first gets
                        // one warning, while the second and third each get a warning and a
                        // DisableItem.
                        try ( ValidationMessages nested = messages.pushContext( scope ) )
                        {
                            if ( nested.isMitigateErrors( ) )
                            {
                                // disable each of the duplicates
                                nested.addWarning(
                                        MessageFormat.format(
                                                "{0} is disabled due to configuration errors.",
                                                scope.getLoggableName( )
                                        )
                                );
                                scope.addMarkupItem( new DisableItem( scope ) );
                            }
                            else
                            {
                                // issue error for all the duplicates
                                nested.addError(
                                        "Duplicate external reference " +
                                                "identifier '" + scope.getNId( ) + "'."
                                );
                            }
                        }
                    }
                    // The scope is added to the group even when it is a duplicate, so the size
                    // grows and the first-scope message is not repeated.
                    nidVals.add( scope );
                }

                // Scope names go through the same first-duplicate and later-duplicate handling as
                // NIds.
                Collection<HasScopeDefinition> nameVals = nameRefs.get( scope.getName( ) );
                if ( nameVals == null )
                {
                    nameVals = new ArrayList<>( );
                    nameRefs.put( scope.getName( ), nameVals );
                }
                else
                {
                    // As with NIds, only the second duplicate name triggers the message on the
                    // first scope.
                    if ( nameVals.size( ) == 1 )
                    {
                        // issue warning for the first, since only the first will be used
                        try ( ValidationMessages nested = messages.pushContext(
                                CollectionUtil.getFirst( nameVals ) ) )
                        {
                            if ( nested.isMitigateErrors( ) )
                            {
                                nested.addWarning(
                                        "Duplicate name '" + scope.getName( ) +
                                                "'. All but the first scope definition with " +
                                                "this name will be disabled."
                                );
                            }
                            else
                            {
                                nested.addError(
                                        "Duplicate name '" + scope.getName( ) + "'."
                                );
                            }
                        }
                    }

                    try ( ValidationMessages nested = messages.pushContext( scope ) )
                    {
                        if ( nested.isMitigateErrors( ) )
                        {
                            // disable the duplicate
                            nested.addWarning(
                                    MessageFormat.format(
                                            "{0} is disabled due to configuration errors.",
                                            scope.getLoggableName( )
                                    )
                            );
                            scope.addMarkupItem( new DisableItem( scope ) );
                        }
                        else
                        {
                            nested.addError(
                                    "Duplicate name '" + scope.getName( ) + "'."
                            );
                        }
                    }
                }
                // Added whatever happened above, so later duplicates compare against the full
                // group.
                nameVals.add( scope );

                // we cannot stop if there is a duplicate nid or name
                // because any duplicate entries in the client attribute
                // mappings are a problem
                for ( CFGOAuth2AttributeMapEntry entry :
                        scope.getClientAttributes( ).getEnabledValues( ) )
                {
                    // Only the enabled entries of each scope's client attributes are checked,
                    // across all scopes together.
                    final String clientAttrName = entry.getClientAttrName( );
                    Collection<String> localAttrs = clientAttrRefs.get( clientAttrName );
                    if ( localAttrs == null )
                    {
                        // The local names for a claim are kept case-insensitively, so mapping a
                        // claim to mail in one scope and to MAIL in another counts as one local
                        // name and reports nothing.
                        localAttrs = new TreeSet<>( StringUtil.CASE_IGNORE_COMPARATOR );
                        clientAttrRefs.put( clientAttrName, localAttrs );
                    }
                    else
                    {
                        // In mitigate mode this fires as soon as a second enabled mapping for the
                        // claim appears with a different local name. That entry is disabled
                        // through ConfigUtil.disableIfError with the error just added. Its local
                        // name is still added to the set below.
                        if ( messages.isMitigateErrors( ) && localAttrs.size( ) == 1 &&
                                !localAttrs.contains( entry.getLocalAttrName( ) ) )
                        {
                            // we know that we are the second enabled
                            // so we can disable this one!
                            try ( ValidationMessages nested =
                                          messages.pushNestedEntityContext( entry ) )
                            {
                                nested.addError(
                                        "Claim name '" + clientAttrName + "' is " +
                                                "mapped to more than one local " +
                                                "attribute name; all but the first " +
                                                "such mapping will be disabled."
                                );
                                ConfigUtil.disableIfError( entry, nested );
                            }
                        }
                    }

                    // Adding a name that is already present leaves the set unchanged, so only
                    // distinct local names grow it.
                    localAttrs.add( entry.getLocalAttrName( ) );
                }
            }

            // Outside mitigate mode, one error per claim is reported after the loop, listing every
            // distinct local name; for example, a claim mapped to mail and to userMail yields a
            // single error naming both.
            if ( !messages.isMitigateErrors( ) )
            {
                for ( Map.Entry<String, Collection<String>> entry :
                        clientAttrRefs.entrySet( ) )
                {
                    if ( entry.getValue( ).size( ) > 1 )
                    {
                        messages.addError(
                                "Claim name '" + entry.getKey( ) + "' is " +
                                        "mapped to more than one local " +
                                        "attribute name: " +
                                        StringUtil.toSingleString( entry.getValue( ) )
                        );
                    }
                }
            }
        }
    }

    @Override
    public CFGAuthCard getAuthCard( String authCardId )
    {
        // Both auth-card lookups delegate to the container built in the constructors.
        return getAuthCards( ).getAuthCard( authCardId );
    }

    @Override
    public Iterable<? extends CFGAuthCard> getAllAuthCards( )
    {
        return getAuthCards( ).getAllAuthCards( );
    }

    public Iterable<? extends SignatureAlgorithm> getSignatureAlgorithms( )
    {
        // With OpenID Connect enabled, the access-token signature algorithm is put ahead of the
        // OpenID algorithms when tokens are JWTs with a non-default algorithm; otherwise only the
        // OpenID list is returned. With OpenID disabled the result is that single algorithm or an
        // empty list.
        if ( getOpenIdConnect( ).isEnabled( ) )
        {
            if ( getAccessTokenFormat( ).getFormat( ) == CFGOAuth2AccessTokenFormat.Format.JWT &&
                    getAccessTokenFormat( ).getSignatureAlgorithm( ) != SignatureAlgorithm.DEFAULT )
            {
                return CollectionUtil.aggregate(
                        Collections.singleton( getAccessTokenFormat( ).getSignatureAlgorithm( ) ),
                        getOpenIdConnect( ).getSignatureAlgorithms( )
                );
            }
            else
            {
                return getOpenIdConnect( ).getSignatureAlgorithms( );
            }
        }
        else
        {
            if ( getAccessTokenFormat( ).getFormat( ) == CFGOAuth2AccessTokenFormat.Format.JWT &&
                    getAccessTokenFormat( ).getSignatureAlgorithm( ) != SignatureAlgorithm.DEFAULT )
            {
                return Collections.singleton( getAccessTokenFormat( ).getSignatureAlgorithm( ) );
            }
            else
            {
                return Collections.emptyList( );
            }
        }
    }

    public Iterable<? extends KeyManagementAlgorithm> getKeyManagementAlgorithms( )
    {
        // Same structure as the signature algorithms, with KeyManagementAlgorithm.NONE playing the
        // role of the default that is left out.
        if ( getOpenIdConnect( ).isEnabled( ) )
        {
            if ( getAccessTokenFormat( ).getFormat( ) == CFGOAuth2AccessTokenFormat.Format.JWT &&
                    getAccessTokenFormat( ).getKeyManagementAlgorithm( ) !=
                            KeyManagementAlgorithm.NONE )
            {
                return CollectionUtil.aggregate(
                        Collections.singleton( getAccessTokenFormat( ).getKeyManagementAlgorithm( ) ),
                        getOpenIdConnect( ).getKeyManagementAlgorithms( )
                );
            }
            else
            {
                return getOpenIdConnect( ).getKeyManagementAlgorithms( );
            }
        }
        else
        {
            if ( getAccessTokenFormat( ).getFormat( ) == CFGOAuth2AccessTokenFormat.Format.JWT &&
                    getAccessTokenFormat( ).getKeyManagementAlgorithm( ) != KeyManagementAlgorithm.NONE )
            {
                return Collections.singleton(  getAccessTokenFormat( ).getKeyManagementAlgorithm( ) );
            }
            else
            {
                return Collections.emptyList( );
            }
        }
    }

    public Iterable<? extends ContentEncryptionAlgorithm> getContentEncryptionAlgorithms( )
    {
        // The access-token content encryption algorithm is included only for JWT tokens whose key
        // management algorithm is not NONE; the content algorithm itself is not compared with
        // anything.
        if ( getOpenIdConnect( ).isEnabled( ) )
        {
            if ( getAccessTokenFormat( ).getFormat( ) == CFGOAuth2AccessTokenFormat.Format.JWT &&
                    getAccessTokenFormat( ).getKeyManagementAlgorithm( ) !=
                            KeyManagementAlgorithm.NONE )
            {
                return CollectionUtil.aggregate(
                        Collections.singleton( getAccessTokenFormat( ).getContentEncryptionAlgorithm( ) ),
                        getOpenIdConnect( ).getContentEncryptionAlgorithms( )
                );
            }
            else
            {
                return getOpenIdConnect( ).getContentEncryptionAlgorithms( );
            }
        }
        else
        {
            if ( getAccessTokenFormat( ).getFormat( ) == CFGOAuth2AccessTokenFormat.Format.JWT &&
                    getAccessTokenFormat( ).getKeyManagementAlgorithm( ) !=
                            KeyManagementAlgorithm.NONE )
            {
                return Collections.singleton(  getAccessTokenFormat( ).getContentEncryptionAlgorithm( ) );
            }
            else
            {
                return Collections.emptyList( );
            }
        }
    }

    /**
     * Scope definition used when no auth grants are configured: it takes its id and client
     * attributes from the enclosing application at each call, so a later setClientAttributeMapping
     * is reflected right away.
     */
    private class ImplicitScopeDefinition extends XMLBase
            implements HasScopeDefinition
    {
        private
        ImplicitScopeDefinition(  )
        {
            super( "ImplicitScopeDefinition", Namespace.NULL );
        }

        public String getId()
        {
            return CFGOAuth2ApplicationBase.this.getId( );
        }

        @Override
        public int getNId( )
        {
            // The negative NId keeps this definition out of getEnabledScopeRefIds and out of the
            // NId duplicate check.
            return -1;
        }

        @Override
        public boolean isEnabled( )
        {
            // Enabled only while the application-level attribute mapping has entries, so an empty
            // mapping drops it from every enabled-scope result.
            return !getClientAttributes( ).isEmpty( );
        }

        @Override
        public Collection<ValidationItem> getValidationItems( Collection<ValidationItem> addHere )
        {
            // Adds no validation items and reports nothing when validated; the mapping it exposes
            // is validated as part of the enclosing application.
            return addHere;
        }

        @Override
        public void validate( ValidationMessages messages )
        {
        }

        @Override
        public String getValidationName()
        {
            return "implicitly-defined auth grant";
        }

        @Override
        public boolean isEmpty( )
        {
            return getClientAttributes( ).isEmpty( );
        }

        @Override
        public String getName( )
        {
            // Fixed name for this definition; it still takes part in the name duplicate check, but
            // only when it is enabled and there are no grants.
            return "{$implicit}";
        }

        @Override
        public boolean isMandatory( )
        {
            // Always mandatory and never requires owner permission, so when enabled it falls into
            // the mandatory, no-owner-permission filter.
            return true;
        }

        @Override
        public boolean isRequireOwnerPermission()
        {
            return false;
        }

        @Override
        public boolean contains( String attrName )
        {
            // Looks up by local attribute name in the application mapping; a null entry means the
            // attribute is not covered.
            return getClientAttributes( ).getByLocalName( attrName ) != null;
        }

        @Override
        public CFGOAuth2AttributeMapping getClientAttributes( )
        {
            return CFGOAuth2ApplicationBase.this.getClientAttributeMapping( );
        }

        @Override
        public String getNameResourceId( )
        {
            // No resource ids for a name or description; callers receive null for both.
            return null;
        }

        @Override
        public String getDescResourceId( )
        {
            return null;
        }
    }
}
