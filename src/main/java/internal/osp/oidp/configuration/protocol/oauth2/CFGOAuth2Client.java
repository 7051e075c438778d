/*
 * Holds the configuration of one OAuth 2.0 client as a mutable object. The object can be built in
 * code, read from an XML Client element, deep-copied, written back to XML and validated. Each
 * scalar setting lives in a Template value that is built from an attribute name and a default, and
 * the code reads its isSet state separately from its value. Each nested section is a child
 * configuration object, and every setter replaces a null argument with an empty default.
 * Validation runs in three passes: structural checks on the client and its children, reference
 * checks through a resolver, and contextual checks against the containing application template,
 * which cover grant types and redirect URIs. The nested CFGTemplateOverride holds per-client
 * values that win over the template only where they were explicitly set.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.crypto.HmacAlgorithm;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.jwk.JWKeySet;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.uri.UriUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.HtmlUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefLong;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateEnumValue;
import internal.atlaslite.jcce.xml.TemplateIntValue;
import internal.atlaslite.jcce.xml.TemplateLongPeriodValue;
import internal.atlaslite.jcce.xml.TemplateLongValue;
import internal.atlaslite.jcce.xml.TemplateStringValue;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.PasswordAttr;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.CFGOKeyStore;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOUrl;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.HasL10NName;
import internal.osp.oidp.configuration.protocol.oauth2.oic.CFGOpenIdConnect;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;
import internal.osp.oidp.configuration.xml.schema.CFGAnnotatedAttrsFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGLoginParameters;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Identity and equality rest only on the client id. The client type is fixed at construction and
 * decides which secret rules apply: a public client may not carry a secret, and a confidential
 * client may need one depending on the application's key set. State is populated by three
 * constructors: the protected main one, the copy constructor and the element constructor. A new
 * setting must be threaded through all three, through createElement and buildString and the
 * validation definitions, and, if it holds children, through validate.
 */
public class CFGOAuth2Client extends CFGOAuth2ClientReferenceBase
        implements HasClientDefinition, HasId, HasReferenceValidation, HasL10NName, HasIsEnabled,
        HasSuppressNonStandardOutput, HasIssResponseParam {

    /**
     * Maps the two client kinds to their XML attribute values. Wherever the type is not given
     * explicitly, a client with a defined secret becomes CONFIDENTIAL and one without becomes
     * PUBLIC.
     */
    public static enum ClientType implements XMLEnum<ClientType> {
        PUBLIC("public"),
        CONFIDENTIAL("confidential");

        private final String m_xml;

        private ClientType(String string) {
            m_xml = string;
        }

        @Override
        public ClientType fromXml(String string) {
            // Passes this constant along as context and leaves matching the string against the
            // values to XMLEnumImpl.
            return XMLEnumImpl.fromXml(string, this);
        }

        @Override
        public String toXml() {
            // Returns the lower-case string given to the constant, which is what createElement
            // writes and the element constructor parses.
            return m_xml;
        }

        @Override
        public ClientType[] enumValues() {
            return ClientType.values();
        }
    }

    /**
     * Local name of the element this class reads and writes. The factory and the main constructor
     * both use it.
     */
    private static final String TAG_CLIENT = "Client";

    /**
     * ATTR_CLIENT_ID also starts the validation name qualifier. ATTR_SECRET appears in the
     * missing-secret error text built by the grant-type validation.
     */
    private static final String ATTR_CLIENT_ID = "id";
    /**
     * The secret attribute is marked with PasswordAttr. buildString likewise prints the secret
     * through toStringSensitive rather than the plain toString used for other values.
     */
    @PasswordAttr
    private static final String ATTR_SECRET = "secret";

    /**
     * Routes each parsed Client element to the private element constructor. getFactory exposes it
     * so parent configuration can create Client children.
     */
    private static final XMLBaseFactory<CFGOAuth2Client> FACTORY = new CFGAnnotatedAttrsFactoryBase<CFGOAuth2Client>(
            TAG_CLIENT, CFGOAuth2Client.class) {
        @Override
        public CFGOAuth2Client newInstance(Element node) {
            return new CFGOAuth2Client(node);
        }
    };
    /**
     * Enabled by default in the main constructor. Each validate pass in this class returns at once
     * for a disabled client, so such a client collects no messages of its own.
     */
    private final XmlHasIsEnabledImpl m_isEnabledImpl;
    /**
     * Final, and the sole input to equals and hashCode, so a client kept in a hash-based
     * collection keeps its place when other settings change.
     */
    private final String m_clientId;
    /**
     * Not final, because setClientSecret may replace it. The type stays fixed, so a later secret
     * change is checked against the type chosen at construction.
     */
    private String m_clientSecret;
    private final ClientType m_clientType;
    /**
     * nameResourceId and issuerUri are plain strings with no default and may be null.
     */
    private String m_nameResId;
    private String m_issuerUri;
    /**
     * These three sections are final and not null. Each constructor substitutes an empty instance
     * when none is supplied or found in the XML.
     */
    private final CFGRedirectUrlList m_redirectUrlList;
    private final CFGTemplateOverride m_templateOverride;
    private final CFGLoginParameters m_loginParameters;
    /**
     * These sections are swapped by their setters, and each setter replaces null with a new empty
     * instance, so the getters return objects once construction finishes.
     */
    private CFGOpenIdConnect m_openIdConnect;
    private CFGKeySet m_keySet;
    private CFGOAuth2AccessTokenFormat m_accessTokenFormat;

    public static XMLBaseFactory<CFGOAuth2Client> getFactory() {
        return FACTORY;
    }

    /**
     * Each value is built from an XML attribute name and a default. The code consults isSet on
     * these values separately from get, so a caller can tell an explicit choice from the default.
     */
    private final TemplateBooleanValue m_allowNoUserInteraction = new TemplateBooleanValue("allowNoUserInteraction", false);
    /**
     * RFC9101, the issuer response parameter and showing the client name default to true. The logo
     * and links settings default to WHITELIST, and the other flags default to false.
     */
    private final TemplateBooleanValue m_rfc9101 = new TemplateBooleanValue("RFC9101", true);
    private final TemplateBooleanValue m_requireSignedRequestObject = new TemplateBooleanValue("requireSignedRequestObject", false);
    private final TemplateEnumValue<DisplayClientLogo> m_displayClientLogo = new TemplateEnumValue<>("displayClientLogo", DisplayClientLogo.WHITELIST);
    private final TemplateBooleanValue m_displayClientName = new TemplateBooleanValue("displayClientName", true);
    private final TemplateEnumValue<DisplayClientLinks> m_displayClientLinks = new TemplateEnumValue<>("displayClientLinks", DisplayClientLinks.WHITELIST);
    private final TemplateBooleanValue m_suppressNonStandardOutput = new TemplateBooleanValue("suppressNonStandardOutput", false);
    private final TemplateBooleanValue m_useIssResponseParam = new TemplateBooleanValue("useIssuerResponseParameter", true);
    private CFGJwtProfile m_jwtProfile;
    private CFGMayAct m_mayAct;
    private CFGOAuth2TlsClientAuth m_tlsClientAuth;
    private CFGResourceIndicators m_resourceIndicators;
    private CFGClientUserInformation m_clientUserInfo;
    private CFGDPoPClient m_dpop;
    /**
     * Resource URIs live in an aggregator owned by this client, and removeResourceUri(String)
     * shows that entries are looked up by id. It is created near the end of each populating
     * constructor.
     */
    private final ConfigIdAggregator<CFGResourceUri> m_resourceUris;

    /**
     * The convenience constructors funnel into the protected main constructor. Those without a
     * secret choose PUBLIC. Those that take a secret choose CONFIDENTIAL whether or not the secret
     * is defined, except the one that takes an explicit type.
     */
    public CFGOAuth2Client(String identifier) {
        this(identifier, null, ClientType.PUBLIC, new CFGRedirectUrlList(), null);
    }

    public CFGOAuth2Client(String identifier,
                           String secret) {
        this(identifier, secret, ClientType.CONFIDENTIAL, new CFGRedirectUrlList(), null);
    }

    /**
     * The type argument is passed through to the main constructor.
     */
    public CFGOAuth2Client(String identifier,
                           String secret,
                           ClientType type) {
        // A null type is resolved by the main constructor from the secret: a defined secret gives
        // CONFIDENTIAL, anything else PUBLIC.
        this(identifier, secret, type,
             new CFGRedirectUrlList(), null);
    }

    public CFGOAuth2Client(String identifier,
                           String secret,
                           String localContext) {
        // Builds the redirect list from localContext and then goes through the (identifier,
        // secret, list) overload, so the client becomes CONFIDENTIAL.
        this(identifier, secret, new CFGRedirectUrlList(localContext));
    }

    public CFGOAuth2Client(String identifier,
                           Collection<? extends String> redirectUris) {
        this(identifier, null, ClientType.PUBLIC, new CFGRedirectUrlList(redirectUris), null);
    }

    public CFGOAuth2Client(String identifier,
                           String secret,
                           Collection<? extends String> redirectUris) {
        this(identifier, secret, ClientType.CONFIDENTIAL, new CFGRedirectUrlList(redirectUris), null);
    }

    public CFGOAuth2Client(String identifier,
                           CFGRedirectUrlList redirectUrlList) {
        this(identifier, null, ClientType.PUBLIC, redirectUrlList, null);
    }

    public CFGOAuth2Client(String identifier,
                           String secret,
                           CFGRedirectUrlList redirectUrlList) {
        this(identifier, secret, ClientType.CONFIDENTIAL, redirectUrlList, null);
    }

    public CFGOAuth2Client(String identifier,
                           Collection<? extends String> redirectUris,
                           CFGTemplateOverride templateOverride) {
        this(identifier, null, ClientType.PUBLIC, new CFGRedirectUrlList(redirectUris), templateOverride);
    }

    public CFGOAuth2Client(String identifier,
                           String secret,
                           Collection<? extends String> redirectUris,
                           CFGTemplateOverride templateOverride) {
        // Adds a null OpenID Connect section through the five-argument overload, which in turn
        // sets the type to CONFIDENTIAL.
        this(identifier, secret, new CFGRedirectUrlList(redirectUris), templateOverride, null);
    }

    public CFGOAuth2Client(String identifier,
                           String secret,
                           Collection<? extends String> redirectUris,
                           CFGTemplateOverride templateOverride,
                           CFGOpenIdConnect openIdConnect) {
        this(identifier, secret, ClientType.CONFIDENTIAL, new CFGRedirectUrlList(redirectUris),
             templateOverride, openIdConnect, null, null);
    }

    public CFGOAuth2Client(String identifier,
                           CFGRedirectUrlList redirectUrlList,
                           CFGTemplateOverride templateOverride) {
        this(identifier, null, ClientType.PUBLIC, redirectUrlList, templateOverride);
    }

    public CFGOAuth2Client(String identifier,
                           CFGRedirectUrlList redirectUrlList,
                           CFGTemplateOverride templateOverride,
                           CFGOpenIdConnect openIdConnect) {
        this(identifier, null, ClientType.PUBLIC, redirectUrlList, templateOverride,
             openIdConnect, null, null);
    }

    public CFGOAuth2Client(String identifier,
                           String secret,
                           CFGRedirectUrlList redirectUrlList,
                           CFGTemplateOverride templateOverride) {
        this(identifier, secret, redirectUrlList, templateOverride, null);
    }

    public CFGOAuth2Client(String identifier,
                           String secret,
                           CFGRedirectUrlList redirectUrlList,
                           CFGTemplateOverride templateOverride,
                           CFGOpenIdConnect openIdConnect) {
        this(identifier, secret, ClientType.CONFIDENTIAL, redirectUrlList, templateOverride,
             openIdConnect, null, null);
    }

    protected CFGOAuth2Client(String identifier,
                              String secret,
                              ClientType clientType,
                              CFGRedirectUrlList redirectUrlList,
                              CFGTemplateOverride templateOverride) {
        this(identifier, secret, clientType, redirectUrlList, templateOverride, null, null, null);
    }

    /**
     * Populates every field from the arguments and fills absent sections with defaults. Example: a
     * null secret with a null type gives PUBLIC, and a defined secret with PUBLIC throws
     * IllegalArgumentException. Java runs field initializers such as m_rfc9101 after super and
     * before this body, so those values already hold their defaults here.
     */
    protected CFGOAuth2Client(String identifier,
                              String secret,
                              ClientType clientType,
                              CFGRedirectUrlList redirectUrlList,
                              CFGTemplateOverride templateOverride,
                              CFGOpenIdConnect openIdConnect,
                              CFGKeySet keySet,
                              CFGOAuth2AccessTokenFormat accessTokenFormat) {
        super(identifier, identifier, TAG_CLIENT);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
        m_clientId = identifier;

        m_clientSecret = secret;
        // The type is inferred only when the caller passed none.
        if (null == clientType) {
            clientType = StringUtil.isDefined(secret)
                       ? ClientType.CONFIDENTIAL
                       : ClientType.PUBLIC;
        }
        m_clientType = clientType;
        // The check reads the fields through getters, so it must follow the two assignments above.
        // It rejects only a public client with a secret. A confidential client without a secret
        // passes here and is judged later by the grant-type validation.
        if (ClientType.PUBLIC == getClientType() && StringUtil.isDefined(getClientSecret())) {
            throw new IllegalArgumentException("Public clients may not have a secret.");
        }
        m_redirectUrlList = (redirectUrlList != null) ? redirectUrlList : new CFGRedirectUrlList();
        m_templateOverride = (templateOverride != null) ? templateOverride : new CFGTemplateOverride();
        m_loginParameters = new CFGLoginParameters();
        // Passing null through the setters installs empty default sections, so the null test stays
        // in one place for each section.
        setOpenIdConnect(openIdConnect);
        setKeySet(keySet);
        setAccessTokenFormat(accessTokenFormat);
        setJwtProfile(null);
        setMayAct(null);
        setTlsClientAuth(null);
        setResourceIndicators(null);
        setClientUserInfo(null);
        setDPoP(null);
        m_resourceUris = new ConfigIdAggregator<>(this);
    }

    /**
     * Deep copy. Each nested section is rebuilt through its own copy constructor, and each
     * Template value copies from the matching value on the source, so the two clients do not share
     * section objects. The public-with-secret check of the main constructor is not repeated; the
     * source's type and secret are taken as they are.
     */
    public CFGOAuth2Client(CFGOAuth2Client client) {
        super(client);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, client.getIsEnabledImpl());
        m_clientId = client.getClientId();
        m_clientSecret = client.getClientSecret();
        setNameResourceId(client.getNameResourceId());
        m_clientType = client.getClientType();
        getAllowNoUserInteractionValue().copy(client.getAllowNoUserInteractionValue());
        getRFC9101Value().copy(client.getRFC9101Value());
        getRequireSignedRequestObjectValue().copy(client.getRequireSignedRequestObjectValue());
        getDisplayClientLogoValue().copy(client.getDisplayClientLogoValue());
        getDisplayClientNameValue().copy(client.getDisplayClientNameValue());
        getDisplayClientLinksValue().copy(client.getDisplayClientLinksValue());
        getSuppressNonStandardOutputValue().copy(client.getSuppressNonStandardOutputValue());
        getUseIssResponseParamValue().copy(client.getUseIssResponseParamValue());
        // The issuer and the name resource id are plain strings, so they are shared by reference,
        // which is harmless for immutable strings.
        setIssuerUri(client.getIssuerUri());
        m_redirectUrlList = new CFGRedirectUrlList(client.getRedirectUrlList());
        m_templateOverride = new CFGTemplateOverride(client.getTemplateOverride());
        m_loginParameters = new CFGLoginParameters(client.getLoginParameters());
        setOpenIdConnect(new CFGOpenIdConnect(client.getOpenIdConnect()));
        setKeySet(new CFGKeySet(client.getKeySet()));
        setAccessTokenFormat(new CFGOAuth2AccessTokenFormat(client.getAccessTokenFormat()));
        setJwtProfile(new CFGJwtProfile(client.getJwtProfile()));
        setMayAct(new CFGMayAct(client.getMayAct()));
        setTlsClientAuth(new CFGOAuth2TlsClientAuth(client.getTlsClientAuth()));
        setResourceIndicators(new CFGResourceIndicators(client.getResourceIndicators()));
        setClientUserInfo(new CFGClientUserInformation(client.getClientUserInfo()));
        setDPoP(new CFGDPoPClient(client.getDPoP()));
        // The aggregator must exist before addResourceUri is called. Each source URI is copied on
        // its own so the two clients hold separate URI objects.
        m_resourceUris = new ConfigIdAggregator<>(this);
        for (CFGResourceUri uri : client.getResourceUris()) {
            addResourceUri(new CFGResourceUri(uri));
        }
    }

    /**
     * Reads a Client element. newInstance may return null, as the null tests show, so a section
     * missing from the element becomes an empty instance, either through the ternaries or through
     * the setters. No public-with-secret check is made here; the grant-type validation reports
     * that case instead.
     */
    private CFGOAuth2Client(Element element) {
        super(element);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
        m_clientId = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_CLIENT_ID);
        m_clientSecret = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_SECRET);
        setNameResourceId(XMLUtil.getAttributeNS(element, Namespace.NULL, "nameResourceId"));
        // The secret sets the default type, and an explicit type attribute overrides it. Example:
        // a secret with no type gives CONFIDENTIAL. A secret together with type public gives
        // PUBLIC, which this constructor accepts and validation later flags as an error.
        ClientType type = StringUtil.isDefined(getClientSecret())
                        ? ClientType.CONFIDENTIAL
                        : ClientType.PUBLIC;
        if (XMLUtil.hasAttributeNS(element, Namespace.NULL, "type")) {
            type = XMLUtil.getEnumAttributeNS(element, Namespace.NULL, "type", type);
        }
        m_clientType = type;
        // Each call reads its own attribute from the element into a Template value that the field
        // initializers created before this body ran.
        getAllowNoUserInteractionValue().set(element);
        getRFC9101Value().set(element);
        getRequireSignedRequestObjectValue().set(element);
        getDisplayClientLogoValue().set(element);
        getDisplayClientNameValue().set(element);
        getDisplayClientLinksValue().set(element);
        getSuppressNonStandardOutputValue().set(element);
        getUseIssResponseParamValue().set(element);
        setIssuerUri(XMLUtil.getAttributeNS(element, Namespace.NULL, "issuerUri"));
        CFGRedirectUrlList redirectUrlList = newInstance(element, CFGRedirectUrlList.getFactory());
        m_redirectUrlList = (redirectUrlList != null) ? redirectUrlList : new CFGRedirectUrlList();
        CFGTemplateOverride templateOverride = newInstance(element, CFGTemplateOverride.getFactory());
        m_templateOverride = (templateOverride != null) ? templateOverride : new CFGTemplateOverride();
        CFGLoginParameters loginParams = newInstance(element, CFGLoginParameters.getFactory());
        m_loginParameters = (loginParams != null) ? loginParams : new CFGLoginParameters();
        setOpenIdConnect(newInstance(element, CFGOpenIdConnect.getFactory()));
        setKeySet(newInstance(element, CFGKeySet.getFactory()));
        setAccessTokenFormat(newInstance(element, CFGOAuth2AccessTokenFormat.getFactory()));
        setJwtProfile(newInstance(element, CFGJwtProfile.getFactory()));
        setMayAct(newInstance(element, CFGMayAct.getFactory()));
        setTlsClientAuth(newInstance(element, CFGOAuth2TlsClientAuth.getFactory()));
        setResourceIndicators(newInstance(element, CFGResourceIndicators.getFactory()));
        setClientUserInfo(newInstance(element, CFGClientUserInformation.getFactory()));
        setDPoP(newInstance(element, CFGDPoPClient.getFactory()));
        // Collects every resource URI child, since the validation definitions allow zero or more
        // of them.
        m_resourceUris = new ConfigIdAggregator<>(this, newCollection(element, CFGResourceUri.getFactory()));
    }

    /**
     * Protected, so subclasses can reach the helper. The copy constructor seeds the new helper
     * from the source's.
     */
    protected XmlHasIsEnabledImpl getIsEnabledImpl() {
        return m_isEnabledImpl;
    }

    /**
     * These two accessors are package-private. The copy constructor uses them to read the source
     * client's values.
     */
    TemplateBooleanValue getAllowNoUserInteractionValue() {
        return m_allowNoUserInteraction;
    }

    TemplateBooleanValue getRFC9101Value() {
        return m_rfc9101;
    }

    protected TemplateBooleanValue getRequireSignedRequestObjectValue() {
        return m_requireSignedRequestObject;
    }

    protected TemplateEnumValue<DisplayClientLogo> getDisplayClientLogoValue() {
        return m_displayClientLogo;
    }

    protected TemplateBooleanValue getDisplayClientNameValue() {
        return m_displayClientName;
    }

    protected TemplateEnumValue<DisplayClientLinks> getDisplayClientLinksValue() {
        return m_displayClientLinks;
    }

    protected TemplateBooleanValue getSuppressNonStandardOutputValue() {
        return m_suppressNonStandardOutput;
    }

    protected TemplateBooleanValue getUseIssResponseParamValue() {
        return m_useIssResponseParam;
    }

    /**
     * Returns the aggregator itself, which validate, createElement and buildString use.
     * getResourceUris exposes only its values.
     */
    protected ConfigIdAggregator<CFGResourceUri> getResourceUriAggregator() {
        return m_resourceUris;
    }

    /**
     * The HasId identity is the client id, the same key that equals and hashCode use.
     */
    @Override
    public String getId() {
        return getClientId();
    }

    @Override
    public String getClientId() {
        return m_clientId;
    }

    @Override
    public String getClientSecret() {
        return m_clientSecret;
    }

    /**
     * Rejects an undefined secret, such as null, only for CONFIDENTIAL clients; in that case the
     * previous secret stays in place. The value that is stored first goes through
     * StringUtil.notEmpty.
     */
    public void setClientSecret(String secret) {
        if (ClientType.CONFIDENTIAL == getClientType()
                && !StringUtil.isDefined(secret)) {
            throw new IllegalArgumentException("Confidential client must have a secret.");
        }
        m_clientSecret = StringUtil.notEmpty(secret);
    }

    /**
     * Delegates to the shared helper. Every validate pass here checks this flag first.
     */
    @Override
    public boolean isEnabled() {
        return getIsEnabledImpl().isEnabled();
    }

    public void setEnabled(boolean enabled) {
        getIsEnabledImpl().setEnabled(enabled);
    }

    @Override
    public String getNameResourceId() {
        return m_nameResId;
    }

    public void setNameResourceId(String nameResId) {
        m_nameResId = nameResId;
    }

    @Override
    public ClientType getClientType() {
        return m_clientType;
    }

    /**
     * Returns the flag's current value, which defaults to false. The grant-type validation reads
     * this flag only for public clients.
     */
    @Override
    public boolean isAllowNoUserInteraction() {
        return getAllowNoUserInteractionValue().get();
    }

    @Override
    public String getIssuerUri() {
        return m_issuerUri;
    }

    @Override
    public boolean isRFC9101() {
        return getRFC9101Value().get();
    }

    @Override
    public boolean isRequireSignedRequestObject() {
        return getRequireSignedRequestObjectValue().get();
    }

    public void setIssuerUri(String issuer) {
        m_issuerUri = issuer;
    }

    /**
     * Set whether a non-confidential (public) client may be trusted.
     *
     * <p>Default is 'false'
     *
     * @param allow 'true' to allow noninteractive tokens from public clients
     */
    public void setAllowNoUserInteraction(boolean allow) {
        getAllowNoUserInteractionValue().set(allow);
    }

    public void setRFC9101(boolean rfc) {
        getRFC9101Value().set(rfc);
    }

    public void setRequireSignedRequestObject(boolean required) {
        getRequireSignedRequestObjectValue().set(required);
    }

    @Override
    public DisplayClientLogo getDisplayClientLogo() {
        return getDisplayClientLogoValue().get();
    }

    public void setDisplayClientLogo(DisplayClientLogo value) {
        getDisplayClientLogoValue().set(value);
    }

    @Override
    public boolean isDisplayClientName() {
        return getDisplayClientNameValue().get();
    }

    public void setDisplayClientName(boolean value) {
        getDisplayClientNameValue().set(value);
    }

    @Override
    public DisplayClientLinks getDisplayClientLinks() {
        return getDisplayClientLinksValue().get();
    }

    public void setDisplayClientLinks(DisplayClientLinks value) {
        getDisplayClientLinksValue().set(value);
    }

    @Override
    public boolean isSuppressNonStandardOutput() {
        return getSuppressNonStandardOutputValue().get();
    }

    /**
     * Together with isSuppressNonStandardOutputSet, this implements the interface methods that let
     * callers tell an explicit choice from the false default.
     */
    @Override
    public void setSuppressNonStandardOutput(boolean value) {
        getSuppressNonStandardOutputValue().set(value);
    }

    @Override
    public boolean isSuppressNonStandardOutputSet() {
        return getSuppressNonStandardOutputValue().isSet();
    }

    @Override
    public boolean isUseIssuerResponseParam() {
        return getUseIssResponseParamValue().get();
    }

    /**
     * Same pattern as the suppress flag, but the default here is true, so
     * isUseIssuerResponseParamSet is the only way to know whether true was chosen explicitly.
     */
    @Override
    public void setUseIssuerResponseParam(boolean value) {
        getUseIssResponseParamValue().set(value);
    }

    @Override
    public boolean isUseIssuerResponseParamSet() {
        return getUseIssResponseParamValue().isSet();
    }

    /**
     * Not null: every constructor installs an empty list when none is provided.
     */
    @Override
    public CFGRedirectUrlList getRedirectUrlList() {
        return m_redirectUrlList;
    }

    public CFGTemplateOverride getTemplateOverride() {
        return m_templateOverride;
    }

    public CFGLoginParameters getLoginParameters() {
        return m_loginParameters;
    }

    @Override
    public CFGOpenIdConnect getOpenIdConnect() {
        return m_openIdConnect;
    }

    /**
     * Null becomes an empty section. The same rule holds for each section setter below, which
     * keeps validate, createElement and buildString free of null checks.
     */
    public void setOpenIdConnect(CFGOpenIdConnect openIdConnect) {
        m_openIdConnect = (openIdConnect != null) ? openIdConnect : new CFGOpenIdConnect();
    }

    @Override
    public CFGKeySet getKeySet() {
        return m_keySet;
    }

    public void setKeySet(CFGKeySet keySet) {
        m_keySet = (keySet != null) ? keySet : new CFGKeySet();
    }

    public CFGOAuth2AccessTokenFormat getAccessTokenFormat() {
        return m_accessTokenFormat;
    }

    public void setAccessTokenFormat(CFGOAuth2AccessTokenFormat accessTokenFormat) {
        m_accessTokenFormat = (accessTokenFormat != null)
                ? accessTokenFormat
                : new CFGOAuth2AccessTokenFormat();
    }

    @Override
    public CFGJwtProfile getJwtProfile() {
        return m_jwtProfile;
    }

    public void setJwtProfile(CFGJwtProfile jwtProfile) {
        m_jwtProfile = (jwtProfile != null) ? jwtProfile : new CFGJwtProfile();
    }

    public CFGMayAct getMayAct() {
        return m_mayAct;
    }

    public void setMayAct(CFGMayAct mayAct) {
        m_mayAct = (mayAct != null) ? mayAct : new CFGMayAct();
    }

    public CFGOAuth2TlsClientAuth getTlsClientAuth() {
        return m_tlsClientAuth;
    }

    public void setTlsClientAuth(CFGOAuth2TlsClientAuth auth) {
        m_tlsClientAuth = (auth != null) ? auth : new CFGOAuth2TlsClientAuth();
    }

    public CFGResourceIndicators getResourceIndicators() {
        return m_resourceIndicators;
    }

    public void setResourceIndicators(CFGResourceIndicators indicators) {
        m_resourceIndicators = (indicators != null) ? indicators : new CFGResourceIndicators();
    }

    public CFGClientUserInformation getClientUserInfo() {
        return m_clientUserInfo;
    }

    public void setClientUserInfo(CFGClientUserInformation clientUserInfo) {
        m_clientUserInfo = (clientUserInfo != null) ? clientUserInfo : new CFGClientUserInformation();
    }

    public CFGDPoPClient getDPoP() {
        return m_dpop;
    }

    public void setDPoP(CFGDPoPClient dpop) {
        m_dpop = (dpop!= null) ? dpop : new CFGDPoPClient();
    }

    /**
     * Reads through the aggregator that also serializes and validates the URIs.
     */
    public Collection<? extends CFGResourceUri> getResourceUris() {
        return getResourceUriAggregator().getValues();
    }

    public void setResourceUris(Collection<? extends CFGResourceUri> references) {
        getResourceUriAggregator().setValues(references);
    }

    public void addResourceUri(CFGResourceUri resourceUri) {
        getResourceUriAggregator().addValue(resourceUri);
    }

    /**
     * Removes the entry by id and returns whatever the aggregator reports as removed.
     */
    public CFGResourceUri removeResourceUri(String id) {
        return getResourceUriAggregator().removeValue(id);
    }

    /**
     * Builds a short label that names this client in validation messages, for example
     * id=alpha,nameId=appName,uri=<first enabled URL>. The client-info name, passed through
     * HtmlUtil, wins over the name resource id. A missing id prints <undefined>.
     */
    protected String getValidationNameQualifier() {
        StringBuilder sb = new StringBuilder();
        sb.append(ATTR_CLIENT_ID).append("=");
        if (StringUtil.isDefined(getClientId())) {
            sb.append(getClientId());
        } else {
            sb.append("<undefined>");
        }
        if (StringUtil.isDefined(getClientUserInfo().getClientName())) {
            sb
                    .append(",")
                    .append("name")
                    .append("=")
                    .append(HtmlUtil.stringToHTMLString(getClientUserInfo().getClientName()));
        } else if (StringUtil.isDefined(getNameResourceId())) {
            sb
                    .append(",")
                    .append("nameId")
                    .append("=")
                    .append(getNameResourceId());
        }
        // A non-empty list may still have no enabled full URLs. The code then tries the first
        // enabled URL part and prints <undefined> when neither exists. Only the first item is
        // shown, in whatever order the collection yields.
        if (!getRedirectUrlList().isEmpty()) {
            sb.append(",").append("uri").append("=");
            if (!getRedirectUrlList().getEnabledUrls().isEmpty()) {
                sb.append(getRedirectUrlList().getEnabledUrls().iterator().next().getUrl());
            } else if (!getRedirectUrlList().getEnabledUrlParts().isEmpty()) {
                // appendShortString returns the builder to continue with, so sb is reassigned
                // rather than assumed unchanged.
                sb = getRedirectUrlList().getEnabledUrlParts().iterator().next().appendShortString(sb);
            } else {
                sb.append("<undefined>");
            }
        }
        return sb.toString();
    }

    /**
     * Definitions that getValidationItems adds. The client id is required and the secret is
     * optional. Each nested section may appear at most once, while resource URIs may repeat.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new ValidationItem[]{
        new AttrDefString(ATTR_CLIENT_ID, Namespace.NULL, Required.REQUIRED),
        new AttrDefString(ATTR_SECRET, Namespace.NULL, Required.OPTIONAL),
        CFGOAuth2Client.ATTR_DEF_ENABLED_DEFAULT_TRUE,

        HasDisplayName.ATTR_DEF_DISPLAYNAME_OPTIONAL,
        HasL10NName.ATTR_DEF_NAME_RESOURCE_ID,
        CFGOAuth2Client.ATTR_DEF_TYPE,
        CFGOAuth2Client.ATTR_DEF_ALLOW_NO_USER_INTERACTION,
        CFGOAuth2Client.ATTR_DEF_ISSUER_URI,
        HasClientDefinition.ATTR_DEF_RFC9101,
        HasClientDefinition.ATTR_DEF_REQUIRE_SIGNED_REQUEST_OBJECT,
        HasClientDefinition.ATTR_DEF_DISPLAY_CLIENT_LOGO,
        HasClientDefinition.ATTR_DEF_DISPLAY_CLIENT_NAME,
        HasClientDefinition.ATTR_DEF_DISPLAY_CLIENT_LINKS,
        CFGOAuth2Client.ATTR_DEF_SUPPRESS_NON_STANDARD_OUTPUT,

        CFGOAuth2Client.ATTR_DEF_USE_ISSUER_RESPONSE_PARAM,
        CFGRedirectUrlList.ELEMENT_DEF_ZERO_OR_ONE,
        CFGOAuth2Client.CFGTemplateOverride.ELEMENT_DEF_ZERO_OR_ONE,
        CFGLoginParameters.ZERO_OR_ONE,
        CFGOpenIdConnect.ELEMENT_DEF_ZERO_OR_ONE,
        CFGKeySet.ZERO_OR_ONE,
        CFGOAuth2AccessTokenFormat.ZERO_OR_ONE,
        CFGJwtProfile.ZERO_OR_ONE,
        CFGMayAct.ZERO_OR_ONE,
        CFGOAuth2TlsClientAuth.ZERO_OR_ONE,
        CFGResourceIndicators.ZERO_OR_ONE,
        CFGClientUserInformation.ZERO_OR_ONE,
        CFGDPoPClient.ZERO_OR_ONE,
        CFGResourceUri.ZERO_OR_MORE,
    });

    /**
     * Starts from the superclass's items, drops its displayName string definition and appends this
     * class's list, which carries the optional displayName definition instead, so the attribute is
     * defined only once. A null list from the superclass is passed through unchanged.
     */
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> definitions) {
        Collection<ValidationItem> items = super.getValidationItems(definitions);
        if (null != items) {
            //This class defines 'displayName' in terms of the various forms of client name.
            for (Iterator<ValidationItem> it = items.iterator(); it.hasNext();) {
                ValidationItem item = it.next();
                // Only a string definition named displayName is removed. Items of other types, and
                // string definitions with other names, stay.
                if (item instanceof AttrDefString && "displayName".equals(((AttrDefString)item).getName())) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that removing from the collection inside the loop would throw.
                    it.remove();
                }
            }
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    /**
     * Structural pass. Inside one entity context it checks this client's attributes, each nested
     * section, the redirect URI syntax and the resource URIs.
     */
    @Override
    public void validate(ValidationMessages messages) {
        if (!isEnabled()) {
            return;
        }
        try (ValidationMessages msgs = messages.pushEntityContext(this)) {
            super.validate(msgs);
            validate(msgs, getRedirectUrlList());
            validate(msgs, getTemplateOverride());
            validate(msgs, getLoginParameters());
            validate(msgs, getOpenIdConnect());
            validate(msgs, getKeySet());
            validate(msgs, getAccessTokenFormat());
            // Runs with this client as the source of the type, so a private-use scheme is judged
            // against this client's own PUBLIC or CONFIDENTIAL setting.
            validateRedirectUris(msgs, this);
            validate(msgs, getJwtProfile());
            validate(msgs, getMayAct());
            validate(msgs, getTlsClientAuth());
            validate(msgs, getResourceIndicators());
            validate(msgs, getClientUserInfo());
            validate(msgs, getDPoP());
            validate(msgs, getResourceUriAggregator());
            //This should occur last so all of the other checks can be evaluated.
            ConfigUtil.disableIfError(this,
                                      (AuthValidationMessages)msgs,
                                      msgs2 -> msgs2.isIgnoreInvalidProtocolEntities());
        }
    }

    /**
     * Validates the redirect URIs.
     *
     * @param messages the messages
     * @param client the potential client to validate
     */
    static void validateRedirectUris(ValidationMessages messages,
                                     HasClientDefinition client) {
        // Walks only the enabled full URLs and skips any with no text; URL parts are not checked
        // here. Each URL gets its own nested context, so its messages are tied to that entry.
        for (CFGOUrl clientUri : client.getRedirectUrlList().getEnabledUrls()) {
            if (!StringUtil.isDefined(clientUri.getUrl())) {
                continue;
            }
            try (ValidationMessages msgs = messages.pushNestedEntityContext(clientUri)) {
                GenericURI uri = new GenericURI(clientUri.getUrl());
                if (!StringUtil.isDefined(uri.getScheme())) {
                    msgs.addWarning("Redirect URI missing scheme.");
                } else {
                    // Any scheme that UriUtil does not report as registered is treated as a
                    // private-use scheme.
                    if (!UriUtil.isRegisteredScheme(uri.getScheme())) {
                        //RFC 8252 private-use schemes are reversed domain names.
                        // Example: org.example.app
                        if (ClientType.PUBLIC != client.getClientType()) {
                            msgs.addError("Private-use URI scheme requires public client (RFC 8252).");
                        }
                        // Worked cases for the dot test. com.example.app has its first dot at 3
                        // and passes. myapp has none (-1), .app has it at 0 and app. has it at the
                        // last index, so all three fail. Only the first dot is examined.
                        int dot = uri.getScheme().indexOf('.');
                        if ((dot <= 0) || (dot == uri.getScheme().length() - 1)) {
                            msgs.addError("Private-use URI scheme must be a reversed, fully-qualified domain name (RFC 8252).");
                        }
                    } else {
                        //Check required (by RFC) properties of a URI
                        if (("https".equalsIgnoreCase(uri.getScheme())
                                || "http".equalsIgnoreCase(uri.getScheme()))
                                && !StringUtil.isDefined(uri.getHost())) {
                            msgs.addError("Redirect URI missing authority.");
                        }
                    }
                }
                // Each URL is handed to disableIfError with its own context once its checks are
                // done, separately from the client.
                ConfigUtil.disableIfError(clientUri, msgs);
            }
        }
    }

    /**
     * Reference pass. After the superclass's reference checks, it resolves the may-act references
     * and the login parameters' references through the resolver. Disabled clients are skipped.
     */
    @Override
    public void validate(ReferenceResolver resolver, ValidationMessages messages) {
        if (!isEnabled()) {
            return;
        }
        try (ValidationMessages msgs = messages.pushEntityContext(this)) {
            super.validate(resolver, msgs);
            ReferenceUtil.validate(resolver, msgs, getMayAct());
            getLoginParameters().validate(resolver, msgs);
            //This should occur last so all of the other checks can be evaluated.
            ConfigUtil.disableIfError(this,
                                      (AuthValidationMessages)msgs,
                                      msgs2 -> msgs2.isIgnoreInvalidProtocolEntities());
        }
    }

    /**
     * Validates this client against the template that contains the client.
     *
     * @param template the template that contains the client
     * @param messages the messages
     */
    void validate(CFGOAuth2ApplicationTemplate template,
                  ValidationMessages messages) {
        if (!isEnabled()) {
            return;
        }
        try (ValidationMessages msgs = messages.pushContext(this)) {
            validate(this, getSupportedGrantTypes(template), template, msgs);
            validate(this, template, msgs);
        }
    }

    /**
     * Performs a contextual validation of the client entity.
     *
     * @param client the client to validate
     * @param base the template or application that controls this client
     * @param messages the messages
     */
    static void validate(HasClientDefinition client,
                         CFGOAuth2ApplicationBase base,
                         ValidationMessages messages) {
        CFGOpenIdConnect oidc;
        CFGJwtProfile jwt;
        if (client == base) {
            oidc = base.getOpenIdConnect();
            jwt = base.getJwtProfile();
        } else {
            oidc = new CFGOpenIdConnect(client.getOpenIdConnect());
            oidc.applyTemplate(base.getOpenIdConnect());
            jwt = new CFGJwtProfile(client.getJwtProfile());
            jwt.applyTemplate(base.getJwtProfile());
        }
        // Symmetric algorithms are keyed from the client secret, which a public client lacks. With
        // OIDC enabled, a public client therefore gets one error for a symmetric signature
        // algorithm and another for symmetric key management.
        if (oidc.isEnabled() && ClientType.PUBLIC == client.getClientType()) {
            if (oidc.getSignatureAlgorithm().isSymmetric()) {
                messages.addError("Public client may not specify the symmetric HMAC algorithm '"
                                         + oidc.getSignatureAlgorithm().toXml()
                                         + "' because there is no client secret.");
            }
            if (oidc.getKeyManagementAlgorithm().isSymmetric()) {
                messages.addError("Public client may not specify the symmetric key wrapping algorithm '"
                                         + oidc.getKeyManagementAlgorithm().toXml()
                                         + "' because there is no client secret.");
            }
        }
        // Trusted issuers are checked only when the merged JWT profile is enabled.
        if (jwt.isEnabled()) {
            for (CFGJwtProfile.CFGTrustedIssuer trustedIssuer : jwt.getBearerJwt().getTrustedIssuers()) {
                trustedIssuer.validate(messages);
            }
        }

        //Now that both have been merged, only keep the redirect URIs
        // if an authorization is supported by the client.
        CFGRedirectUrlList redirectUrlList = null;
        if (client == base) {
            if (base.getSupportsAuthorizationCode() || base.getSupportsImplicit()) {
                redirectUrlList = base.getRedirectUrlList();
            }
        } else {
            // For authorization code and then implicit, a set override wins over the base flag.
            // Example: the base supports auth code, the override sets it false, and the base
            // supports implicit with no implicit override, so suppliesAuthZ ends true through
            // implicit. When the client is not the base it must be a CFGOAuth2Client, or these
            // casts fail.
            boolean suppliesAuthZ = false;
            if (((CFGOAuth2Client)client).getTemplateOverride().getSupportsAuthCodeValue().isSet()) {
                suppliesAuthZ = ((CFGOAuth2Client)client).getTemplateOverride().isSupportsAuthorizationCode();
            } else {
                suppliesAuthZ = base.getSupportsAuthorizationCode();
            }
            if (!suppliesAuthZ) {
                if (((CFGOAuth2Client)client).getTemplateOverride().getSupportsImplicitValue().isSet()) {
                    suppliesAuthZ = ((CFGOAuth2Client)client).getTemplateOverride().isSupportsImplicit();
                } else {
                    suppliesAuthZ = base.getSupportsImplicit();
                }
            }
            if (suppliesAuthZ) {
                redirectUrlList = client.getRedirectUrlList();
                // A client with no enabled redirect URLs of its own inherits the base's list.
                if (redirectUrlList.isEnabledEmpty()) {
                    redirectUrlList = base.getRedirectUrlList();
                }
            }
        }
        // A null list means no authorization-style grant applies, so no redirect URI is required.
        // A list with no enabled entries is an error even after the fallback.
        if ((null != redirectUrlList) && redirectUrlList.isEnabledEmpty()) {
            messages.addError("No valid redirect URI is defined.");
        }
    }

    /**
     * Validates the client with respect to the available authorization
     * grant types.
     *
     * @param client the potential client to validate
     * @param grantTypes the possible grant types for the client
     * @param base the parent/template
     * @param messages the vailidation messages
     */
    static void validate(HasClientDefinition client,
                         Collection<? extends GrantType> grantTypes,
                         CFGOAuth2ApplicationBase base,
                         ValidationMessages messages) {
        if (!StringUtil.isDefined(client.getClientId())) {
            messages.addError("Missing identifier.");
        }
        if (ClientType.PUBLIC == client.getClientType()) {
            if (StringUtil.isDefined(client.getClientSecret())) {
                messages.addError("Public clients may not have a secret.");
            }
            // Uses isEmpty rather than isEnabledEmpty, so registered URIs count here even when
            // disabled. The merged check in the other validate looks only at enabled entries.
            if ((grantTypes.contains(GrantType.IMPLICIT)
                    || grantTypes.contains(GrantType.AUTHORIZATION_CODE))
                    &&  client.getRedirectUrlList().isEmpty()) {
                messages.addError("A public client that supports the implicit or authorization code grant types must have a registered redirect URI.");
            }
            // Intersects a copy of the client's grant types with the ones that need a secret and
            // leaves the argument unchanged. Each grant type that survives the intersection is
            // named in the warning.
            Set<GrantType> secretGrants = new HashSet<>(grantTypes);
            secretGrants.retainAll(CFGOAuth2ApplicationTemplate.PUBLIC_CLIENT_SECRET_REQUIRED);
            if (!CollectionUtil.isEmpty(secretGrants)) {
                // Joins the names with a comma and a space; for example, grants X and Y give X, Y.
                // HashSet order is unspecified, so the order in the warning may vary from run to
                // run.
                StringBuilder grantTypeStr = new StringBuilder();
                boolean first = true;
                for (GrantType grantType : secretGrants) {
                    if (!first) {
                        grantTypeStr.append(", ");
                    }
                    grantTypeStr.append(grantType.toXml());
                    first = false;
                }
                messages.addWarning("Grant types requiring a client secret are enabled but cannot be used by this public client: " + grantTypeStr.toString());
            }
            // The base is asked, with its OIDC flag, whether any scope can be granted without the
            // owner's permission. If so, a public client without allowNoUserInteraction gets an
            // error, and a client with it set gets a warning instead.
            if (base.doesAnyScopeDefinitionNotRequireOwnerPermission(base.getOpenIdConnect().isEnabled())) {
                if (!client.isAllowNoUserInteraction()) {
                    messages.addError("A public client may not have any non-interactive authorization grants "
                                             + "(implicit or explicit) unless such grants are explicitly allowed by "
                                             + "setting the \"allow no-user-interaction\" flag. "
                                             + "Note that doing so is not recommended by RFC 6819 section 5.2.3.2.");
                } else {
                    messages.addWarning("This public client is set to allow non-user-interactive authorization grants. "
                                               + "This is not recommended by RFC 6819 section 5.2.3.2.");
                }
            }
        } else {
            // A confidential client needs a secret only when the base key set is enabled and
            // offers no other way to verify the client: no enabled signing key store, no usable
            // verification key in the inline JWKS and no JWKS URI. Example: an enabled key set
            // with only a JWKS URI gives no error without a secret. A disabled key set makes no
            // secret demand here.
            boolean isSecretGrantTypesEnabled = false;
            if (base.getKeySet().isEnabled()) {
                CFGOKeyStore signingKeyStore = base.getKeySet().getKeyStore(CFGOKeyStore.KeyStoreUse.SIGNING);
                if ((signingKeyStore == null || !signingKeyStore.isEnabled())
                        && !isJwksForVerification(base.getKeySet().getJWKS())
                        && !StringUtil.isDefined(base.getKeySet().getJWKSUri())) {
                    isSecretGrantTypesEnabled = true;
                }
            }
            if (isSecretGrantTypesEnabled && !StringUtil.isDefined(client.getClientSecret())) {
                messages.addError("Missing " + ATTR_SECRET + ".");
            }
        }
    }

    /**
     * Returns true at the first key that has a public key and is marked for verification, either
     * by a verify key operation or by use sig. An unmarked key also counts if its declared
     * algorithm is an asymmetric signature algorithm or, when no algorithm is given, if its public
     * key type is RSA or EC. Keys without a public key are skipped, and a null set or no match
     * gives false.
     */
    private static boolean isJwksForVerification(JWKeySet jwks) {
        if (jwks != null) {
            for (JWKey key : jwks.getKeys()) {
                if (key.getPublicKey() != null) {
                    if (!key.getKeyOps().contains("verify")
                            && !"sig".equals(key.getUse())) {
                        String alg = key.getAlgorithm();
                        if (StringUtil.isDefined(alg)) {
                            if (JWA.isAsymmetricKeyAlgorithm(alg)
                                    && JWA.isSignatureAlgorithm(alg)) {
                                return true;
                            }
                        } else {
                            //Algorithm is optional.
                            String keyType = JWA.getKeyType(key.getPublicKey());
                            if ("RSA".equals(keyType)
                                    || "EC".equals(keyType)) {
                                return true;
                            }
                        }
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Computes the grant types this client ends up with under the given template. EXTENSION is
     * added when the template lists any extension grant contract, whatever the JWT bearer flag
     * says, or else when JWT bearer ends up supported.
     */
    public Collection<? extends GrantType> getSupportedGrantTypes(CFGOAuth2ApplicationTemplate template) {
        //By default, if a client does not override a flag, the settings from the template apply.
        Collection<GrantType> types = new HashSet<>(CollectionUtil.getHashInitialCapacity(GrantType.values().length));
        if (isSupported(getTemplateOverride().getSupportsAuthCodeValue(), template.getSupportsAuthorizationCode())) {
            types.add(GrantType.AUTHORIZATION_CODE);
        }
        if (isSupported(getTemplateOverride().getSupportsImplicitValue(), template.getSupportsImplicit())) {
            types.add(GrantType.IMPLICIT);
        }
        if (isSupported(getTemplateOverride().getSupportsROValue(), template.getSupportsROCredentials())) {
            types.add(GrantType.RESOURCE_OWNER_PASSWORD_CREDENTIALS);
        }
        if (isSupported(getTemplateOverride().getSupportsCCValue(), template.getSupportsClientCredentials())) {
            types.add(GrantType.CLIENT_CREDENTIALS);
        }
        if (!CollectionUtil.isEmpty(template.getExtGrantContractRefIds())
                || isSupported(getTemplateOverride().getSupportsJwtBearerValue(), template.isSupportsJwtBearer())) {
            types.add(GrantType.EXTENSION);
        }
        return types;
    }

    /**
     * Example: an unset override with a template value of true returns true, while an override set
     * to false returns false even though the template is true. This is why the override's own
     * false default is not used when it was never set.
     */
    protected boolean isSupported(TemplateBooleanValue overrideValue, boolean defaultValue) {
        if (overrideValue.isSet()) {
            return overrideValue.get();
        }
        return defaultValue;
    }

    /**
     * Writes the same attributes and children that the element constructor reads, so a written
     * client can be parsed back. Sections are passed through appendIfNotEmpty, while resource URIs
     * go through the aggregator.
     */
    @Override
    public Element createElement(Document document) {
        Element clientElement = super.createElement(document);
        getIsEnabledImpl().append(clientElement);
        XMLUtil.setAttributeNS(clientElement, Namespace.NULL, ATTR_CLIENT_ID, getClientId());
        XMLUtil.setAttributeNS(clientElement, Namespace.NULL, ATTR_SECRET, getClientSecret());
        XMLUtil.setAttributeNS(clientElement, Namespace.NULL, "nameResourceId", getNameResourceId());
        // Uses the same secret rule as the element constructor for the default type, so the two
        // must stay in step, or a round trip could change a client's type.
        ClientType defaultType = StringUtil.isDefined(getClientSecret())
                               ? ClientType.CONFIDENTIAL
                               : ClientType.PUBLIC;
        XMLUtil.setAttributeNS(clientElement, Namespace.NULL, "type", getClientType(), defaultType);
        getAllowNoUserInteractionValue().append(clientElement);
        getRFC9101Value().append(clientElement);
        getRequireSignedRequestObjectValue().append(clientElement);
        getDisplayClientLogoValue().append(clientElement);
        getDisplayClientNameValue().append(clientElement);
        getDisplayClientLinksValue().append(clientElement);
        getSuppressNonStandardOutputValue().append(clientElement);
        getUseIssResponseParamValue().append(clientElement);
        XMLUtil.setAttributeNS(clientElement, Namespace.NULL, "issuerUri", getIssuerUri());
        appendIfNotEmpty(clientElement, getRedirectUrlList());
        appendIfNotEmpty(clientElement, getTemplateOverride());
        appendIfNotEmpty(clientElement, getLoginParameters());
        appendIfNotEmpty(clientElement, getOpenIdConnect());
        appendIfNotEmpty(clientElement, getKeySet());
        appendIfNotEmpty(clientElement, getAccessTokenFormat());
        appendIfNotEmpty(clientElement, getJwtProfile());
        appendIfNotEmpty(clientElement, getMayAct());
        appendIfNotEmpty(clientElement, getTlsClientAuth());
        appendIfNotEmpty(clientElement, getResourceIndicators());
        appendIfNotEmpty(clientElement, getClientUserInfo());
        appendIfNotEmpty(clientElement, getDPoP());
        append(clientElement, getResourceUriAggregator());
        return clientElement;
    }

    /**
     * Hashes only the client id, matching equals, so equal clients hash alike.
     */
    @Override
    public int hashCode() {
        return HashCodeUtil.hash(0, getClientId());
    }

    /**
     * Two clients are equal when StringUtil.areReferencesEqual matches their ids, whatever their
     * secret, type or other settings. The test uses instanceof, so subclass instances compare the
     * same way.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CFGOAuth2Client) {
            return StringUtil.areReferencesEqual(getClientId(), ((CFGOAuth2Client)obj).getClientId());
        }
        return false;
    }

    /**
     * Builds an indented text dump. The secret goes through toStringSensitive, and the
     * allow-no-user-interaction flag is printed only for public clients. Sections are printed
     * through toStringNotEmpty, apart from the redirect list and the resource URIs, which are
     * printed unconditionally.
     */
    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, "Client identifier", getClientId(), indent + 1);
        StringUtil.toStringSensitive(sb, "Client secret", getClientSecret(), indent + 1);
        StringUtil.toString(sb, getIsEnabledImpl(), indent + 1);
        StringUtil.toString(sb, "App name resource identifier", getNameResourceId(), indent + 1);
        StringUtil.toString(sb, "Type", getClientType(), indent + 1);
        if (ClientType.PUBLIC == getClientType()) {
            StringUtil.toStringNotEmpty(sb, "Allow no user interaction", getAllowNoUserInteractionValue(), indent + 1);
        }
        StringUtil.toString(sb, "Issuer URI", getIssuerUri(), indent + 1);
        StringUtil.toString(sb, "RFC 9101 rules for request objects", getRFC9101Value(), indent + 1);
        StringUtil.toString(sb, "Require signed request object", getRequireSignedRequestObjectValue(), indent + 1);
        StringUtil.toString(sb, "Display client logo", getDisplayClientLogoValue(), indent + 1);
        StringUtil.toString(sb, "Display client name", getDisplayClientNameValue(), indent + 1);
        StringUtil.toString(sb, "Display client-supplied links", getDisplayClientLinksValue(), indent + 1);
        StringUtil.toString(sb, "Suppress non-standard response output", getSuppressNonStandardOutputValue(), indent + 1);
        StringUtil.toString(sb, "Use issuer authorization response parameter", getUseIssResponseParamValue(), indent + 1);
        StringUtil.toString(sb, getRedirectUrlList(), indent + 1);
        StringUtil.toStringNotEmpty(sb, getTemplateOverride(), indent + 1);
        StringUtil.toStringNotEmpty(sb, getLoginParameters(), indent + 1);
        StringUtil.toStringNotEmpty(sb, getOpenIdConnect(), indent+ 1);
        StringUtil.toStringNotEmpty(sb, getKeySet(), indent + 1);
        StringUtil.toStringNotEmpty(sb, getAccessTokenFormat(), indent + 1);
        StringUtil.toStringNotEmpty(sb, getJwtProfile(), indent + 1);
        StringUtil.toStringNotEmpty(sb, getMayAct(), indent + 1);
        StringUtil.toStringNotEmpty(sb, getTlsClientAuth(), indent + 1);
        StringUtil.toStringNotEmpty(sb, getResourceIndicators(), indent + 1);
        StringUtil.toStringNotEmpty(sb, getClientUserInfo(), indent + 1);
        StringUtil.toStringNotEmpty(sb, getDPoP(), indent + 1);
        StringUtil.toString(sb, getResourceUriAggregator(), indent + 1);
        return sb;
    }

    /**
     * The OAuth 2.0 client override for template settings.
     */
    public static class CFGTemplateOverride extends XMLBase {

        /**
         * Child element name. ELEMENT_DEF_ZERO_OR_ONE below allows at most one such child under a
         * Client.
         */
        private static final String TAG_NAME = "TemplateOverride";
        /**
         * Routes parsed TemplateOverride elements to the private element constructor.
         */
        private static final XMLBaseFactory<CFGTemplateOverride> FACTORY = new CFGFactoryBase<CFGTemplateOverride>(
                TAG_NAME) {
            @Override
            public CFGTemplateOverride newInstance(Element node) {
                return new CFGTemplateOverride(node);
            }
        };
        public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_ONE
                = new ElementDefStaticChild(FACTORY.getQName(), Cardinality.ZEROORONE);
        /**
         * Per-client grant and token flags, all defaulting to false. getSupportedGrantTypes and
         * the redirect logic check isSet on the grant flags first, so these defaults take effect
         * only through explicit values.
         */
        private final TemplateBooleanValue m_supportsAuthorizationCode = new TemplateBooleanValue(
                "supportsAuthorizationCode", false);
        private final TemplateBooleanValue m_supportsClientCredentials = new TemplateBooleanValue(
                "supportsClientCredentials", false);
        private final TemplateBooleanValue m_supportsImplicit = new TemplateBooleanValue("supportsImplicit", false);
        private final TemplateBooleanValue m_supportsROCredentials = new TemplateBooleanValue(
                "supportsROCredentials", false);
        private final TemplateBooleanValue m_supportsJwtBearer = new TemplateBooleanValue("supportsJwtBearer", false);
        private final TemplateBooleanValue m_supportsRefreshTokens = new TemplateBooleanValue("supportsRefreshTokens",
                false);
        private final TemplateBooleanValue m_rfc6750Response = new TemplateBooleanValue("RFC6750Response", false);
        /**
         * The TTL defaults are in seconds. Access tokens 3600 (one hour), auth codes 120 (two
         * minutes), refresh tokens 30*24*60*60 = 2,592,000 (thirty days). They are the application
         * defaults, which the validation definitions also use.
         */
        private final TemplateLongPeriodValue m_accessTokenTimeToLive = new TemplateLongPeriodValue("accessTokenTTL",
                TimeUnit.SECONDS, CFGOAuth2ApplicationBase.TOKEN_TTL_DEFAULT);
        private final TemplateLongPeriodValue m_authCodeTimeToLive = new TemplateLongPeriodValue("authCodeTTL",
                TimeUnit.SECONDS, CFGOAuth2ApplicationBase.AUTH_CODE_TTL_DEFAULT);
        private final TemplateLongPeriodValue m_refreshTokenTimeToLive = new TemplateLongPeriodValue("refreshTokenTTL",
                TimeUnit.SECONDS, CFGOAuth2ApplicationBase.REFRESH_TOKEN_TTL_DEFAULT);
        /**
         * The default, NEVER (101), is the top of the range 0 to 101 allowed by the validation
         * definition.
         */
        private final TemplateIntValue m_iRefreshTokenTimeToLivePercentage
                = new TemplateIntValue("refreshTokenTTLPercentage", CFGOAuth2ApplicationBase.REFRESH_TOKEN_TTL_PERCENTAGE_DEFAULT);
        /**
         * The revocation and rotation switches default to false, and the session revocation TTL
         * uses the application default in seconds.
         */
        private final TemplateBooleanValue m_useTokenRevocation = new TemplateBooleanValue("useTokenRevocation", false);
        private final TemplateBooleanValue m_useSessionTokenRevocation = new TemplateBooleanValue("useSessionTokenRevocation", false);
        private final TemplateLongPeriodValue m_sessionRevocationTokenTimeToLive = new TemplateLongPeriodValue("sessionTokenRevocationTTL",
                TimeUnit.SECONDS, CFGOAuth2ApplicationBase.SESSION_REVOCATIONTOKEN_TTL_DEFAULT);
        /**
         * The secondary naming attribute has a null default.
         */
        private final TemplateStringValue m_secondaryNamingAttribute = new TemplateStringValue("secondaryNamingAttr",
                null);
        /**
         * Defaults to the application's HMAC algorithm constant, which the validation definition
         * also uses.
         */
        private final TemplateEnumValue<HmacAlgorithm> m_hmacAlgorithm = new TemplateEnumValue<>("hmacAlgorithm", CFGOAuth2ApplicationBase.HMAC_ALGORITHM_DEFAULT);
        private final TemplateBooleanValue m_rotateRefreshTokens = new TemplateBooleanValue("rotateRefreshTokens", false);
        /**
         * Cleared by validate when the configured origin is invalid. Set back to true by the setter
         * and at the start of each validation of a set origin.
         */
        private boolean m_requestUriOriginValid = true;
        /**
         * No default origin. validate checks it only when it was set explicitly.
         */
        private final TemplateStringValue m_requestUriOrigin = new TemplateStringValue("requestUriOrigin");
        /**
         * Both sections are replaced by their setters with empty defaults when given null, like
         * the client's own sections.
         */
        private CFGPKCE m_pkce;
        private CFGOAuth2TokenSharing m_tokenSharing;

        public static XMLBaseFactory<CFGTemplateOverride> getFactory() {
            return FACTORY;
        }

        /**
         * Creates an empty override in the configuration namespace, with PKCE and token sharing as
         * fresh sections. isEmpty then depends on those two sections reporting empty.
         */
        public CFGTemplateOverride() {
            super(TAG_NAME, CFGOConstants.CFGO_NS);
            setPKCE(null);
            setTokenSharing(null);
        }

        /**
         * Copies every value and both sections from the source. m_requestUriOriginValid is not
         * copied and starts true, so the copy reports its origin until its own validate runs.
         */
        public CFGTemplateOverride(CFGTemplateOverride templateOverride) {
            super(templateOverride);
            getSupportsAuthCodeValue().copy(templateOverride.getSupportsAuthCodeValue());
            getSupportsCCValue().copy(templateOverride.getSupportsCCValue());
            getSupportsImplicitValue().copy(templateOverride.getSupportsImplicitValue());
            getSupportsROValue().copy(templateOverride.getSupportsROValue());
            getSupportsJwtBearerValue().copy(templateOverride.getSupportsJwtBearerValue());
            getSupportsRefreshValue().copy(templateOverride.getSupportsRefreshValue());
            getRFC6750ResponseValue().copy(templateOverride.getRFC6750ResponseValue());
            getAccessTTLValue().copy(templateOverride.getAccessTTLValue());
            getAuthCodeTTLValue().copy(templateOverride.getAuthCodeTTLValue());
            getRefreshTTLValue().copy(templateOverride.getRefreshTTLValue());
            getRefreshTokenTTLPercentageValue().copy(templateOverride.getRefreshTokenTTLPercentageValue());
            getUseTokenRevocationValue().copy(templateOverride.getUseTokenRevocationValue());
            getUseSessionTokenRevocationValue().copy(templateOverride.getUseSessionTokenRevocationValue());
            getSessionRevocationTokenTTLValue().copy(templateOverride.getSessionRevocationTokenTTLValue());
            getSecondaryNamingAttributeValue().copy(templateOverride.getSecondaryNamingAttributeValue());
            getHmacAlgorithmValue().copy(templateOverride.getHmacAlgorithmValue());
            getRotateRefreshTokensValue().copy(templateOverride.getRotateRefreshTokensValue());
            getRequestUriOriginValue().copy(templateOverride.getRequestUriOriginValue());
            setPKCE(new CFGPKCE(templateOverride.getPKCE()));
            setTokenSharing(new CFGOAuth2TokenSharing(templateOverride.getTokenSharing()));
        }

        /**
         * Reads every override attribute and the two sections from a TemplateOverride element.
         * newInstance results pass through setters that turn null into empty sections.
         */
        private CFGTemplateOverride(Element element) {
            super(element);
            getSupportsAuthCodeValue().set(element);
            getSupportsCCValue().set(element);
            getSupportsImplicitValue().set(element);
            getSupportsROValue().set(element);
            getSupportsJwtBearerValue().set(element);
            getSupportsRefreshValue().set(element);
            getRFC6750ResponseValue().set(element);
            getAccessTTLValue().set(element);
            getAuthCodeTTLValue().set(element);
            getRefreshTTLValue().set(element);
            getRefreshTokenTTLPercentageValue().set(element);
            getUseTokenRevocationValue().set(element);
            getUseSessionTokenRevocationValue().set(element);
            getSessionRevocationTokenTTLValue().set(element);
            getSecondaryNamingAttributeValue().set(element);
            getHmacAlgorithmValue().set(element);
            getRotateRefreshTokensValue().set(element);
            getRequestUriOriginValue().set(element);
            setPKCE(newInstance(element, CFGPKCE.getFactory()));
            setTokenSharing(newInstance(element, CFGOAuth2TokenSharing.getFactory()));
        }

        protected TemplateBooleanValue getSupportsAuthCodeValue() {
            return m_supportsAuthorizationCode;
        }

        protected TemplateBooleanValue getSupportsCCValue() {
            return m_supportsClientCredentials;
        }

        protected TemplateBooleanValue getSupportsImplicitValue() {
            return m_supportsImplicit;
        }

        protected TemplateBooleanValue getSupportsROValue() {
            return m_supportsROCredentials;
        }

        protected TemplateBooleanValue getSupportsJwtBearerValue() {
            return m_supportsJwtBearer;
        }

        protected TemplateBooleanValue getSupportsRefreshValue() {
            return m_supportsRefreshTokens;
        }

        protected TemplateBooleanValue getRFC6750ResponseValue() {
            return m_rfc6750Response;
        }

        protected TemplateLongValue getAccessTTLValue() {
            return m_accessTokenTimeToLive;
        }

        protected TemplateLongValue getAuthCodeTTLValue() {
            return m_authCodeTimeToLive;
        }

        protected TemplateLongValue getRefreshTTLValue() {
            return m_refreshTokenTimeToLive;
        }

        protected TemplateIntValue getRefreshTokenTTLPercentageValue() {
            return m_iRefreshTokenTimeToLivePercentage;
        }

        protected TemplateBooleanValue getUseTokenRevocationValue() {
            return m_useTokenRevocation;
        }

        protected TemplateBooleanValue getUseSessionTokenRevocationValue() {
            return m_useSessionTokenRevocation;
        }

        protected TemplateLongValue getSessionRevocationTokenTTLValue() {
            return m_sessionRevocationTokenTimeToLive;
        }

        protected TemplateStringValue getSecondaryNamingAttributeValue() {
            return m_secondaryNamingAttribute;
        }

        protected TemplateEnumValue<HmacAlgorithm> getHmacAlgorithmValue() {
            return m_hmacAlgorithm;
        }

        protected TemplateBooleanValue getRotateRefreshTokensValue() {
            return m_rotateRefreshTokens;
        }

        protected TemplateStringValue getRequestUriOriginValue() {
            return m_requestUriOrigin;
        }

        /**
         * True only when the RO-credentials flag was given explicitly, whatever its value.
         */
        public boolean isSupportsROCredentialsDefined() {
            return getSupportsROValue().isSet();
        }

        /**
         * Empty means no value set and both sections empty. The result decides what
         * appendIfNotEmpty and toStringNotEmpty do with this override. A new setting must be added
         * here too, or an override that holds only that setting would be treated as empty.
         */
        public boolean isEmpty() {
            return !getSupportsAuthCodeValue().isSet()
                    && !getSupportsCCValue().isSet()
                    && !getSupportsImplicitValue().isSet()
                    && !getSupportsRefreshValue().isSet()
                    && !getRFC6750ResponseValue().isSet()
                    && !getSupportsROValue().isSet()
                    && !getSupportsJwtBearerValue().isSet()
                    && !getAccessTTLValue().isSet()
                    && !getAuthCodeTTLValue().isSet()
                    && !getRefreshTTLValue().isSet()
                    && !getRefreshTokenTTLPercentageValue().isSet()
                    && !getUseTokenRevocationValue().isSet()
                    && !getUseSessionTokenRevocationValue().isSet()
                    && !getSessionRevocationTokenTTLValue().isSet()
                    && !getSecondaryNamingAttributeValue().isSet()
                    && !getHmacAlgorithmValue().isSet()
                    && !getRotateRefreshTokensValue().isSet()
                    && !getRequestUriOriginValue().isSet()
                    && getPKCE().isEmpty()
                    && getTokenSharing().isEmpty();
        }

        /**
         * Returns the override's own value, which is false when unset. Callers that merge with a
         * template check the matching isSet first.
         */
        public boolean isSupportsAuthorizationCode() {
            return getSupportsAuthCodeValue().get();
        }

        public void setSupportsAuthorizationCode(boolean supportsAuthorizationCode) {
            getSupportsAuthCodeValue().set(supportsAuthorizationCode);
        }

        public boolean isSupportsClientCredentials() {
            return getSupportsCCValue().get();
        }

        public void setSupportsClientCredentials(boolean supportsClientCredentials) {
            getSupportsCCValue().set(supportsClientCredentials);
        }

        public boolean isSupportsImplicit() {
            return getSupportsImplicitValue().get();
        }

        public void setSupportsImplicit(boolean supportsImplicit) {
            getSupportsImplicitValue().set(supportsImplicit);
        }

        public boolean isSupportsROCredentials() {
            return getSupportsROValue().get();
        }

        public void setSupportsROCredentials(boolean supportsROCredentials) {
            getSupportsROValue().set(supportsROCredentials);
        }

        public boolean isSupportsJwtBearer() {
            return getSupportsJwtBearerValue().get();
        }

        public void setSupportsJwtBearer(boolean supportsJwtBearer) {
            getSupportsJwtBearerValue().set(supportsJwtBearer);
        }

        public boolean isSupportsRefreshTokens() {
            return getSupportsRefreshValue().get();
        }

        public void setSupportsRefreshTokens(boolean supportsRefreshTokens) {
            getSupportsRefreshValue().set(supportsRefreshTokens);
        }

        public boolean isRFC6750Response() {
            return getRFC6750ResponseValue().get();
        }

        public void setRFC6750Response(boolean value) {
            getRFC6750ResponseValue().set(value);
        }

        /**
         * TTL getters return seconds, matching the TimeUnit.SECONDS given to each period value.
         */
        public long getAccessTokenTimeToLive() {
            return getAccessTTLValue().get();
        }

        /**
         * The setter stores any long. The 0 to Long.MAX_VALUE range lives in the validation
         * definitions, not here.
         */
        public void setAccessTokenTimeToLive(long accessTokenTimeToLive) {
            getAccessTTLValue().set(accessTokenTimeToLive);
        }

        public long getAuthCodeTimeToLive() {
            return getAuthCodeTTLValue().get();
        }

        public void setAuthCodeTimeToLive(long authCodeTimeToLive) {
            getAuthCodeTTLValue().set(authCodeTimeToLive);
        }

        public long getRefreshTokenTimeToLive() {
            return getRefreshTTLValue().get();
        }

        public void setRefreshTokenTimeToLive(long refreshTokenTimeToLive) {
            getRefreshTTLValue().set(refreshTokenTimeToLive);
        }

        public int getRefreshTokenTimeToLivePercentage() {
            return getRefreshTokenTTLPercentageValue().get();
        }

        /**
         * Stores any int. Only the range in VALIDATION_DEFINITIONS bounds it.
         */
        public void setRefreshTokenTimeToLivePercentage(int percentage) {
            getRefreshTokenTTLPercentageValue().set(percentage);
        }

        public boolean isUseTokenRevocation() {
            return getUseTokenRevocationValue().get();
        }

        public void setUseTokenRevocation(boolean use) {
            getUseTokenRevocationValue().set(use);
        }

        public boolean isUseSessionTokenRevocation() {
            return getUseSessionTokenRevocationValue().get();
        }

        public void setUseSessionTokenRevocation(boolean use) {
            getUseSessionTokenRevocationValue().set(use);
        }

        public long getSessionRevocationTokenTimeToLive() {
            return getSessionRevocationTokenTTLValue().get();
        }

        public void setSessionRevocationTokenTimeToLive(long ttl) {
            getSessionRevocationTokenTTLValue().set(ttl);
        }

        public String getSecondaryNamingAttr() {
            return getSecondaryNamingAttributeValue().get();
        }

        public void setSecondaryNamingAttr(String name) {
            getSecondaryNamingAttributeValue().set(name);
        }

        public HmacAlgorithm getHmacAlgorithm() {
            return getHmacAlgorithmValue().get();
        }

        public void setHmacAlgorithm(HmacAlgorithm algorithm) {
            getHmacAlgorithmValue().set(algorithm);
        }

        public boolean isRotateRefreshTokens() {
            return getRotateRefreshTokensValue().get();
        }

        public void setRotateRefreshTokens(boolean rotate) {
            getRotateRefreshTokensValue().set(rotate);
        }

        public String getRequestUriOrigin() {
            //No origin once validation has found the configured one invalid.
            return m_requestUriOriginValid
                    ? getRequestUriOriginValue().get()
                    : null;
        }

        /**
         * Resets the validity flag so a new origin is reported at once. The next validate checks
         * it again.
         */
        public void setRequestUriOrigin(String origin) {
            m_requestUriOriginValid = true;
            getRequestUriOriginValue().set(origin);
        }

        public CFGPKCE getPKCE() {
            return m_pkce;
        }

        public void setPKCE(CFGPKCE pkce) {
            m_pkce = (pkce != null) ? pkce : new CFGPKCE();
        }

        public CFGOAuth2TokenSharing getTokenSharing() {
            return m_tokenSharing;
        }

        public void setTokenSharing(CFGOAuth2TokenSharing tokenSharing) {
            m_tokenSharing = (tokenSharing != null) ? tokenSharing : new CFGOAuth2TokenSharing();
        }

        /**
         * Validates the two sections, then, only for an explicitly set origin, requires an http or
         * https scheme with a host. Example: https with a host passes, ftp with a host fails on
         * its scheme and https with no host fails. After a failure, getRequestUriOrigin returns
         * null.
         */
        @Override
        public void validate(ValidationMessages messages) {
            try (ValidationMessages msgs = messages.pushContext(this)) {
                super.validate(msgs);
                validate(msgs, getPKCE());
                validate(msgs, getTokenSharing());
                if (getRequestUriOriginValue().isSet()) {
                    // The flag is reset before the origin is read, because getRequestUriOrigin
                    // returns null while the flag is false. Otherwise a failure from an earlier
                    // run would hide the current value.
                    m_requestUriOriginValid = true;
                    GenericURI uri = new GenericURI(getRequestUriOrigin());
                    // The condition reads as: neither http nor https, or no host.
                    if (!"http".equalsIgnoreCase(uri.getScheme())
                            && !"https".equalsIgnoreCase(uri.getScheme())
                            || !StringUtil.isDefined(uri.getHost())) {
                        m_requestUriOriginValid = false;
                        // When errors are being mitigated, the problem is only a warning, and the
                        // cleared flag keeps the origin from being used. Otherwise it is reported
                        // as an error.
                        if (msgs.isMitigateErrors()) {
                            msgs.addWarning("Invalid request_uri origin"
                                                    + ". " + "Pass-by-reference request objects from "
                                                    + "this client may not function correctly.");
                        } else {
                            msgs.addError("Invalid request_uri origin" + ".");
                        }
                    }
                }
            }
        }

        /**
         * Writes the values in the order the element constructor reads them and hands PKCE and
         * token sharing to appendIfNotEmpty.
         */
        @Override
        public Element createElement(Document document) {
            Element templateOverrideElement = super.createElement(document);
            getSupportsAuthCodeValue().append(templateOverrideElement);
            getSupportsCCValue().append(templateOverrideElement);
            getSupportsImplicitValue().append(templateOverrideElement);
            getSupportsROValue().append(templateOverrideElement);
            getSupportsJwtBearerValue().append(templateOverrideElement);
            getSupportsRefreshValue().append(templateOverrideElement);
            getRFC6750ResponseValue().append(templateOverrideElement);
            getAccessTTLValue().append(templateOverrideElement);
            getAuthCodeTTLValue().append(templateOverrideElement);
            getRefreshTTLValue().append(templateOverrideElement);
            getRefreshTokenTTLPercentageValue().append(templateOverrideElement);
            getUseTokenRevocationValue().append(templateOverrideElement);
            getUseSessionTokenRevocationValue().append(templateOverrideElement);
            getSessionRevocationTokenTTLValue().append(templateOverrideElement);
            getSecondaryNamingAttributeValue().append(templateOverrideElement);
            getHmacAlgorithmValue().append(templateOverrideElement);
            getRotateRefreshTokensValue().append(templateOverrideElement);
            getRequestUriOriginValue().append(templateOverrideElement);
            appendIfNotEmpty(templateOverrideElement, getPKCE());
            appendIfNotEmpty(templateOverrideElement, getTokenSharing());
            return templateOverrideElement;
        }

        /**
         * Definitions for this element's attributes and children. The defaults here repeat the
         * field defaults above, so the two sets must change together.
         */
        private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
                new ValidationItem[]{
            new AttrDefBoolean("supportsAuthorizationCode").defaultValue(false),
            new AttrDefBoolean("supportsClientCredentials").defaultValue(false),
            new AttrDefBoolean("supportsImplicit").defaultValue(false),
            new AttrDefBoolean("supportsROCredentials").defaultValue(false),
            new AttrDefBoolean("supportsJwtBearer").defaultValue(false),
            new AttrDefBoolean("supportsRefreshTokens").defaultValue(false),
            new AttrDefBoolean("RFC6750Response").defaultValue(false),
            new AttrDefBoolean("useTokenRevocation").defaultValue(false),
            new AttrDefBoolean("useSessionTokenRevocation").defaultValue(false),
            new AttrDefLong("accessTokenTTL", 0L, Long.MAX_VALUE).period(TimeUnit.SECONDS)
            .defaultValue(CFGOAuth2ApplicationBase.TOKEN_TTL_DEFAULT), //One hour
            new AttrDefLong("authCodeTTL", 0L, Long.MAX_VALUE).period(TimeUnit.SECONDS)
            .defaultValue(CFGOAuth2ApplicationBase.AUTH_CODE_TTL_DEFAULT), //Two minutes
            new AttrDefLong("refreshTokenTTL", 0L, Long.MAX_VALUE).period(TimeUnit.SECONDS)
            .defaultValue(CFGOAuth2ApplicationBase.REFRESH_TOKEN_TTL_DEFAULT), //Thirty days
            new AttrDefInteger("refreshTokenTTLPercentage", 0, CFGOAuth2ApplicationBase.REFRESH_TOKEN_TTL_PERCENTAGE_NEVER)
            .defaultValue(CFGOAuth2ApplicationBase.REFRESH_TOKEN_TTL_PERCENTAGE_DEFAULT),
            new AttrDefLong("sessionTokenRevocationTTL", 0L, Long.MAX_VALUE).period(TimeUnit.SECONDS)
            .defaultValue(CFGOAuth2ApplicationBase.SESSION_REVOCATIONTOKEN_TTL_DEFAULT), //Two days
            new AttrDefString("secondaryNamingAttr"),
            new AttrDefEnum("hmacAlgorithm", CFGOAuth2ApplicationBase.HMAC_ALGORITHM_DEFAULT)
            .defaultValue(CFGOAuth2ApplicationBase.HMAC_ALGORITHM_DEFAULT),
            new AttrDefBoolean("rotateRefreshTokens").defaultValue(false),
            new AttrDefString("requestUriOrigin"),
            CFGPKCE.ELEMENT_DEF_ZERO_OR_ONE,
            CFGOAuth2TokenSharing.ELEMENT_DEF_ZERO_OR_ONE,
        });

        /**
         * Appends this element's definitions to those of XMLBase and returns a null list as is.
         */
        @Override
        public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> definitions) {
            Collection<ValidationItem> items = super.getValidationItems(definitions);
            if (null != items) {
                items.addAll(VALIDATION_DEFINITIONS);
            }
            return items;
        }

        /**
         * Prints each value and section through toStringNotEmpty, in the same grouping as the
         * fields.
         */
        @Override
        public StringBuilder buildString(StringBuilder sb, int indent) {
            sb = super.buildString(sb, indent);
            StringUtil.toStringNotEmpty(sb, "Supports Authorization Code Grant", getSupportsAuthCodeValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Supports Client Credentials grant", getSupportsCCValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Supports Implicit Grant", getSupportsImplicitValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Supports Resource Owner Password Credentials Grant", getSupportsROValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Supports JWT Bearer", getSupportsJwtBearerValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Supports refresh tokens", getSupportsRefreshValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "RFC-6750-compliant responses", getRFC6750ResponseValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Access token TTL", getAccessTTLValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Auth code TTL", getAuthCodeTTLValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Refresh token TTL", getRefreshTTLValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Refresh token TTL percentage", getRefreshTokenTTLPercentageValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Use token revocation", getUseTokenRevocationValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Use session-based token revocation", getUseSessionTokenRevocationValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Session-based token revocation entry TTL", getSessionRevocationTokenTTLValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Rotate session-based refresh tokens", getRotateRefreshTokensValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Secondary naming attribute", getSecondaryNamingAttributeValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "HMAC algorithm", getHmacAlgorithmValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Origin for request_uri", getRequestUriOriginValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, getPKCE(), indent + 1);
            StringUtil.toStringNotEmpty(sb, getTokenSharing(), indent + 1);
            return sb;
        }
    }
}
