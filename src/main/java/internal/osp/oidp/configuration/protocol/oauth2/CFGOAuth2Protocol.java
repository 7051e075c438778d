/*
 * Holds the OAuth 2.0 protocol settings of a configuration and converts them to and from an XML
 * element. An instance comes from one of three places: a parsed element (through FACTORY), a deep
 * copy of another instance, or the no-argument constructor with defaults. Scalar settings live in
 * plain fields or in template value objects that also record whether they were set. Client
 * templates, defined applications, client definitions and client suppliers sit in collections, and
 * single child objects such as the JWT profile are never left null. validate(messages) checks
 * values and duplicate identifiers. validate(resolver, messages) checks references and resolves
 * application templates through this protocol before deferring to the outer resolver.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateEnumValue;
import internal.atlaslite.jcce.xml.TemplateIntPeriodValue;
import internal.atlaslite.jcce.xml.TemplateIntValue;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CookieSameSite;
import internal.osp.framework.configuration.schema.base.DelegatingReferenceResolver;
import internal.osp.framework.configuration.schema.base.HasCookiePath;
import internal.osp.framework.configuration.schema.base.HasCookieSameSite;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.framework.configuration.validation.FlaggedEntity;
import internal.osp.oidp.configuration.CFGUtil;
import internal.osp.oidp.configuration.protocol.CFGProtocolBase;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;
import internal.osp.oidp.configuration.xml.schema.CFGAuthCard;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The ReferenceResolver methods resolve only application template ids, and only by string id. The
 * inner Resolver layers that lookup over an outer resolver during reference validation.
 */
public class CFGOAuth2Protocol
extends CFGProtocolBase
implements ReferenceResolver,
		   HasCookieSameSite,
		   HasCookiePath,
		   HasSuppressNonStandardOutput,
		   HasIssResponseParam
{
	/**
	 * Value returned by getType() to identify this protocol kind.
	 */
	public static final String TYPE_OAUTH2 = "oauth2";

	public static final String ROLE_SET_NAME = "oauth";
	public static final String ROLE_NAME_CLIENT_REGISTRATION = "ClientRegistration";

	private static final String TAG_NAME = "OAuth2Protocol";
	private static final String ATTR_ISSUER = "issuer";
	/**
	 * Package-visible name of the registration access token TTL attribute. It is shared by the TTL
	 * value object and its validation definition.
	 */
	static final String ATTR_REGISTRATION_ACCESS_TOKEN_TTL =
			"registrationAccessTokenTTL";
	private static final String ATTR_REQUIRE_DYNAMIC_REGISTRATION_AUTHORIZATION =
			"requireDynamicRegistrationAuthorization";
	private static final String ATTR_DISABLE_ENCODED_BASIC_AUTH = "disableEncodedBasicAuth";
	protected static final String ATTR_RFC9101 = "RFC9101";
	private static final String ATTR_MAX_COOKIES = "maxCookies";
	/**
	 * Used when the maxCookies attribute is absent, and also by setMaxCookies whenever it is given
	 * a value of zero or less.
	 */
	public static final int DEFAULT_MAX_COOKIES = 4;
	/**
	 * Seconds in 365 days: 365 * 24 * 60 * 60 = 31,536,000. This is the TTL default and the
	 * fallback for non-positive values passed to setRegistrationAccessTokenTTL.
	 */
	static final int DEFAULT_REGISTRATION_ACCESS_TOKEN_TTL = 365 * 24 * 60 * 60;
	private static final String ATTR_LEGACY_COOKIE = "legacyCookie";
	private static final String ATTR_LEGACY_BEARER_AUTH = "legacyBearerAuth";
	private static final String ATTR_ENABLE_JSONP = "enableJSONP";

	/**
	 * Fully qualified class name, kept as a string and returned by getJavaClass().
	 */
	private static final String IMPLEMENTATION_CLASS =
			"internal.osp.oidp.service.oauth2.OAuth2Protocol";

	/**
	 * Extra reference type passed to the base constructors, so the reference manager can hold the
	 * dynamic registration default template as a singleton reference.
	 */
	private static final Collection<? extends ReferenceType> ADDITIONAL_REFERENCE_TYPES =
			CollectionUtil.finalCollection(ReferenceType.OAUTH2_APPLICATION_TEMPLATE);

	/**
	 * Builds instances from parsed elements with this tag through the private element constructor.
	 */
	private static final XMLBaseFactory<CFGOAuth2Protocol> FACTORY =
			new CFGFactoryBase<CFGOAuth2Protocol>(TAG_NAME)
			{
				// Method Implementation

				@Override
				public CFGOAuth2Protocol newInstance(Element element)
				{
					return new CFGOAuth2Protocol(element);
				}
			};

	// Member Variables

	private final Map<String, CFGOAuth2ApplicationTemplate> m_templates =
			new LinkedHashMap<>();
	/**
	 * Every application in insertion order, disabled ones included. createElement writes this
	 * list, so disabled applications survive a round trip.
	 */
	private final Collection<CFGOAuth2Application> m_definedApplications =
			new ArrayList<>();
	/**
	 * Applications keyed by client id, but only those that were enabled when indexed.
	 * setApplications, addApplication and removeApplication keep it in step with
	 * m_definedApplications.
	 */
	private final Map<String, CFGOAuth2Application> m_applications =
			new LinkedHashMap<>();
	private final Collection<CFGOAuth2Clients> m_clientDefs =
			new ArrayList<>();
	private final Collection<CFGOAuth2ClientSupplier> m_clientSuppliers =
			new ArrayList<>();
	/**
	 * TTL in seconds, falling back to DEFAULT_REGISTRATION_ACCESS_TOKEN_TTL.
	 */
	private final TemplateIntPeriodValue m_registrationAccessTokenTTL =
			new TemplateIntPeriodValue(ATTR_REGISTRATION_ACCESS_TOKEN_TTL,
									   TimeUnit.SECONDS,
									   DEFAULT_REGISTRATION_ACCESS_TOKEN_TTL);
	/**
	 * Defaults to true here. Its set state is tracked separately by the value object.
	 */
	private final TemplateBooleanValue m_rfc9101 =
			new TemplateBooleanValue(ATTR_RFC9101, true);
	private final TemplateBooleanValue m_requireSignedRequestObject =
			new TemplateBooleanValue("requireSignedRequestObject",
									 false);
	private final TemplateEnumValue<HasClientDefinition.DisplayClientLogo> m_displayClientLogo =
			new TemplateEnumValue<>("displayClientLogo",
					HasClientDefinition.DisplayClientLogo.WHITELIST);
	private final TemplateBooleanValue m_displayClientName =
			new TemplateBooleanValue("displayClientName", true);
	private final TemplateEnumValue<HasClientDefinition.DisplayClientLinks> m_displayClientLinks =
			new TemplateEnumValue<>("displayClientLinks",
					HasClientDefinition.DisplayClientLinks.WHITELIST);
	private final TemplateBooleanValue m_suppressNonStandardOutput =
			new TemplateBooleanValue("suppressNonStandardOutput", false);
	private final TemplateBooleanValue m_useIssResponseParam =
			new TemplateBooleanValue("useIssuerResponseParameter", true);
	private final TemplateBooleanValue m_legacyCookie =
			new TemplateBooleanValue(ATTR_LEGACY_COOKIE, false);

	/**
	 * This field and the other single-child fields below are filled by setters that swap null for
	 * a new default object, so their getters do not return null after construction.
	 */
	private CFGJwtProfile m_jwtProfile;
	private String m_issuer;
	private CookieSameSite m_cookieSameSite;
	private String m_cookiePath;
	/**
	 * Always greater than zero because setMaxCookies enforces it.
	 */
	private int m_maxCookies;
	/**
	 * Starts as true. This matches the default used when parsing and when writing the attribute.
	 */
	private boolean m_requireDynamicRegistrationAuthorization = true;
	private boolean m_disableEncodedBasicAuth;
	private boolean m_legacyBearerAuth;
	private boolean m_enableJsonP;
	private CFGTokenExchange m_tokenExchange;
	private CFGOAuth2TlsClientAuthDefaults m_tlsClientAuth;
	private CFGDPoPProtocol m_dpop;
	private CFGResourceIndicators m_resourceIndicators;

	/**
	 * Attribute and child element rules added after those of the base class by getValidationItems.
	 * TTL and maxCookies are limited to 1 through Integer.MAX_VALUE, and each single child element
	 * may appear at most once.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
			CollectionUtil.finalCollection(
					new AttrDefString(ATTR_ISSUER),
					new AttrDefInteger(ATTR_REGISTRATION_ACCESS_TOKEN_TTL, 1, Integer.MAX_VALUE)
							.period(TimeUnit.SECONDS)
							.defaultValue(DEFAULT_REGISTRATION_ACCESS_TOKEN_TTL),
					new AttrDefBoolean(ATTR_RFC9101)
							.defaultValue(false),
					HasClientDefinition.ATTR_DEF_REQUIRE_SIGNED_REQUEST_OBJECT,
					HasClientDefinition.ATTR_DEF_DISPLAY_CLIENT_LOGO,
					HasClientDefinition.ATTR_DEF_DISPLAY_CLIENT_NAME,
					HasClientDefinition.ATTR_DEF_DISPLAY_CLIENT_LINKS,
					ATTR_DEF_SUPPRESS_NON_STANDARD_OUTPUT,
					ATTR_DEF_USE_ISSUER_RESPONSE_PARAM,
					ATTR_DEF_COOKIE_SAME_SITE,
					ATTR_DEF_COOKIE_PATH,
					new AttrDefInteger(ATTR_MAX_COOKIES, 1, Integer.MAX_VALUE)
						.defaultValue(DEFAULT_MAX_COOKIES),
					new AttrDefBoolean(ATTR_REQUIRE_DYNAMIC_REGISTRATION_AUTHORIZATION)
						.defaultValue(true),
					new AttrDefBoolean(ATTR_DISABLE_ENCODED_BASIC_AUTH)
						.defaultValue(false),
					new AttrDefBoolean(ATTR_LEGACY_COOKIE)
						.defaultValue(false),
					new AttrDefBoolean(ATTR_LEGACY_BEARER_AUTH)
						.defaultValue(false),
					new AttrDefBoolean(ATTR_ENABLE_JSONP)
						.defaultValue(false),
					new ElementDefStaticChild(
							CFGOAuth2Application.getFactory().getQName(),
							Cardinality.ZEROORMORE),
					new ElementDefStaticChild(
							CFGOAuth2ApplicationTemplate.getFactory().getQName(),
							Cardinality.ZEROORMORE),
					new ElementDefStaticChild(
							CFGOAuth2Clients.getFactory().getQName(),
							Cardinality.ZEROORMORE),
					new ElementDefStaticChild(
							CFGOAuth2ClientSupplier.getFactory().getQName(),
							Cardinality.ZEROORMORE),
					CFGJwtProfile.ZERO_OR_ONE,
					new ElementDefStaticChild(
							CFGTokenExchange.getFactory().getQName(),
							Cardinality.ZEROORONE),
					CFGOAuth2TlsClientAuthDefaults.ZERO_OR_ONE,
					CFGDPoPProtocol.ZERO_OR_ONE,
					CFGResourceIndicators.ZERO_OR_ONE
			);

	// Accessors

	public static XMLBaseFactory<CFGOAuth2Protocol> getFactory()
	{
		return FACTORY;
	}



	// Construction

	public CFGOAuth2Protocol()
	{
		// Display name, tag name and the extra reference type go to the base. The setters below
		// then install default child objects and the default cookie limit.
		super("OAuth 2.0", TAG_NAME, ADDITIONAL_REFERENCE_TYPES);

		// Passing null makes each setter create its default object, so later getters need no null
		// checks.
		setJwtProfile(null);
		setCookieSameSite(null);
		setTokenExchange(null);
		setMaxCookies(DEFAULT_MAX_COOKIES);
		setTlsClientAuth(null);
		setDPoP(null);
		setResourceIndicators(null);
	}


	/**
	 * Deep copy. Each collection member and child object is copied through its own copy
	 * constructor, so changes to the copy do not reach the base's children.
	 */
	public CFGOAuth2Protocol(CFGOAuth2Protocol base)
	{
		super(base);

		setIssuer(base.getIssuer());
		setCookieSameSite(base.getCookieSameSite());
		setCookiePath(base.getCookiePath());
		setMaxCookies(base.getMaxCookies());
		// Template values are copied object to object through copy() rather than through their
		// boolean or enum getters.
		getRegistrationAccessTokenTTLValue().copy(base.getRegistrationAccessTokenTTLValue());
		getRFC9101Value().copy(base.getRFC9101Value());
		getRequireSignedRequestObjectValue().copy(base.getRequireSignedRequestObjectValue());
		getDisplayClientLogoValue().copy(base.getDisplayClientLogoValue());
		getDisplayClientNameValue().copy(base.getDisplayClientNameValue());
		getDisplayClientLinksValue().copy(base.getDisplayClientLinksValue());
		getSuppressNonStandardOutputValue().copy(base.getSuppressNonStandardOutputValue());
		getUseIssResponseParamValue().copy(base.getUseIssResponseParamValue());
		getLegacyCookieValue().copy(base.getLegacyCookieValue());
		setRequireDynamicRegistrationAuthorization(base.isRequireDynamicRegistrationAuthorization());
		setDisableEncodedBasicAuth(base.isDisableEncodedBasicAuth());
		setLegacyBearerAuth(base.isLegacyBearerAuth());
		setEnableJsonP(base.isEnableJsonP());

		// addTemplate replaces a template with the same id without recording an error.
		// setTemplates, by contrast, records a construction error for duplicate ids.
		for (CFGOAuth2ApplicationTemplate tmpl : base.getTemplates())
			addTemplate(new CFGOAuth2ApplicationTemplate(tmpl));

		// addApplication drops any earlier application with the same client id before adding, and
		// indexes the new one only if it is enabled.
		for (CFGOAuth2Application app : base.getDefinedApplications())
			addApplication(new CFGOAuth2Application(app));

		for (CFGOAuth2Clients clients : base.getClientDefinitions())
			addClientDefinition(new CFGOAuth2Clients(clients));

		for (CFGOAuth2ClientSupplier supplier : base.getClientSuppliers())
			addClientSupplier(new CFGOAuth2ClientSupplier(supplier));

		// The base's getters never return null here, since its setters substituted defaults. Each
		// child object is therefore copy-constructed from a real instance.
		setJwtProfile(new CFGJwtProfile(base.getJwtProfile()));
		setTokenExchange(new CFGTokenExchange(base.getTokenExchange()));
		setTlsClientAuth(new CFGOAuth2TlsClientAuthDefaults(base.getTlsClientAuth()));
		setDPoP(new CFGDPoPProtocol(base.getDPoP()));
		setResourceIndicators(new CFGResourceIndicators(base.getResourceIndicators()));
	}


	/**
	 * Reads every attribute and child element of the given element. Defaults from XMLUtil and the
	 * setters cover absent attributes.
	 */
	private CFGOAuth2Protocol(Element e)
	{
		super(e, ADDITIONAL_REFERENCE_TYPES);

		setIssuer(XMLUtil.getAttributeNS(e, Namespace.NULL, ATTR_ISSUER));
		// A missing cookieSameSite attribute yields CookieSameSite.DEFAULT, and the setter maps
		// null to the same value.
		setCookieSameSite(XMLUtil.getEnumAttributeNS(
				e, Namespace.NULL, "cookieSameSite", CookieSameSite.DEFAULT));
		setCookiePath(XMLUtil.getAttributeNS(e, Namespace.NULL, "cookiePath"));
		// Falls back to 4 when the attribute is missing. setMaxCookies also turns a parsed value
		// of 0 or less into 4.
		setMaxCookies(XMLUtil.getIntegerAttributeNS(e, Namespace.NULL, ATTR_MAX_COOKIES, DEFAULT_MAX_COOKIES));
		// Each template value reads its own attribute from the element.
		getRegistrationAccessTokenTTLValue().set(e);
		getRFC9101Value().set(e);
		getRequireSignedRequestObjectValue().set(e);
		getDisplayClientLogoValue().set(e);
		getDisplayClientNameValue().set(e);
		getDisplayClientLinksValue().set(e);
		getSuppressNonStandardOutputValue().set(e);
		getUseIssResponseParamValue().set(e);
		getLegacyCookieValue().set(e);
		// Absent requireDynamicRegistrationAuthorization means true, and absent
		// disableEncodedBasicAuth, legacyBearerAuth and enableJSONP mean false, as in
		// createElement.
		setRequireDynamicRegistrationAuthorization(XMLUtil.getBooleanAttributeNS(
				e, Namespace.NULL, ATTR_REQUIRE_DYNAMIC_REGISTRATION_AUTHORIZATION, true));
		setDisableEncodedBasicAuth(XMLUtil.getBooleanAttributeNS(
				e, Namespace.NULL, ATTR_DISABLE_ENCODED_BASIC_AUTH, false));
		setLegacyBearerAuth(XMLUtil.getBooleanAttributeNS(
				e, Namespace.NULL, ATTR_LEGACY_BEARER_AUTH, false));
		setEnableJsonP(XMLUtil.getBooleanAttributeNS(e, Namespace.NULL, ATTR_ENABLE_JSONP, false));
		// Child elements of each collection type are built by their factories. setTemplates
		// records a construction error for every repeated template id it meets.
		setApplications(newCollection(e, CFGOAuth2Application.getFactory()));
		setTemplates(newCollection(e, CFGOAuth2ApplicationTemplate.getFactory()));
		setClientDefinitions(newCollection(e, CFGOAuth2Clients.getFactory()));
		setClientSuppliers(newCollection(e, CFGOAuth2ClientSupplier.getFactory()));

		// If newInstance yields null for an absent child element, the setter puts a default object
		// in its place.
		setJwtProfile(newInstance(e, CFGJwtProfile.getFactory()));
		setTokenExchange(newInstance(e, CFGTokenExchange.getFactory()));
		setTlsClientAuth(newInstance(e, CFGOAuth2TlsClientAuthDefaults.getFactory()));
		setDPoP(newInstance(e, CFGDPoPProtocol.getFactory()));
		setResourceIndicators(newInstance(e, CFGResourceIndicators.getFactory()));
	}



	// Implementation

	@Override
	public String getType()
	{
		return TYPE_OAUTH2;
	}



	// Accessors

	protected TemplateIntValue getRegistrationAccessTokenTTLValue()
	{
		// Protected accessors for the value objects. Constructors, createElement and buildString
		// all reach the values through them.
		return m_registrationAccessTokenTTL;
	}


	protected TemplateBooleanValue getRFC9101Value()
	{
		return m_rfc9101;
	}


	protected TemplateBooleanValue getRequireSignedRequestObjectValue()
	{
		return m_requireSignedRequestObject;
	}


	protected TemplateEnumValue<HasClientDefinition.DisplayClientLogo> getDisplayClientLogoValue()
	{
		return m_displayClientLogo;
	}


	protected TemplateBooleanValue getDisplayClientNameValue()
	{
		return m_displayClientName;
	}


	protected TemplateEnumValue<HasClientDefinition.DisplayClientLinks> getDisplayClientLinksValue()
	{
		return m_displayClientLinks;
	}


	protected TemplateBooleanValue getSuppressNonStandardOutputValue()
	{
		return m_suppressNonStandardOutput;
	}


	protected TemplateBooleanValue getUseIssResponseParamValue()
	{
		return m_useIssResponseParam;
	}


	protected TemplateBooleanValue getLegacyCookieValue()
	{
		return m_legacyCookie;
	}


	/**
	 * Class name returned as a string, not resolved or loaded here.
	 */
	public String getJavaClass()
	{
		return IMPLEMENTATION_CLASS;
	}


	public String getIssuer()
	{
		return m_issuer;
	}


	public void setIssuer(String issuer)
	{
		// The value passes through StringUtil.notEmpty before being stored. validate may later
		// clear it to null.
		m_issuer = StringUtil.notEmpty(issuer);
	}


	public CookieSameSite getCookieSameSite()
	{
		return m_cookieSameSite;
	}


	public void setCookieSameSite(CookieSameSite sameSite)
	{
		// Null maps to CookieSameSite.DEFAULT, so getCookieSameSite never returns null.
		m_cookieSameSite = sameSite != null ? sameSite : CookieSameSite.DEFAULT;
	}


	public String getCookiePath()
	{
		return m_cookiePath;
	}


	public void setCookiePath(String val)
	{
		// The value passes through StringUtil.notEmpty before being stored.
		m_cookiePath = StringUtil.notEmpty(val);
	}


	public int getMaxCookies()
	{
		return m_maxCookies;
	}


	public void setMaxCookies(int maxCookies)
	{
		// setMaxCookies(7) stores 7, while setMaxCookies(0) and setMaxCookies(-3) both store 4.
		m_maxCookies = maxCookies > 0 ? maxCookies : DEFAULT_MAX_COOKIES;
	}


	public int getRegistrationAccessTokenTTL()
	{
		// Returns the default when the value was never set.
		return getRegistrationAccessTokenTTLValue().get();
	}


	public void setRegistrationAccessTokenTTL(int ttlSeconds)
	{
		// Non-positive input becomes 31,536,000. For example, setRegistrationAccessTokenTTL(0)
		// stores a one-year TTL.
		getRegistrationAccessTokenTTLValue().set(
				ttlSeconds > 0 ? ttlSeconds : DEFAULT_REGISTRATION_ACCESS_TOKEN_TTL);
	}


	public boolean isRegistrationAccessTokenTTLSet()
	{
		// Reports whether a value was given, so callers can tell an explicit setting from the
		// default.
		return getRegistrationAccessTokenTTLValue().isSet();
	}


	public boolean isRFC9101()
	{
		return getRFC9101Value().get();
	}


	public void setRFC9101(boolean val)
	{
		getRFC9101Value().set(val);
	}


	public boolean isRFC9101Set()
	{
		return getRFC9101Value().isSet();
	}


	public boolean isRequireSignedRequestObject()
	{
		return getRequireSignedRequestObjectValue().get();
	}


	public void setRequireSignedRequestObject(boolean val)
	{
		getRequireSignedRequestObjectValue().set(val);
	}


	/**
	 * Reports whether requireSignedRequestObject was given explicitly.
	 */
	public boolean isRequiredSignedRequestObjectSet()
	{
		return getRequireSignedRequestObjectValue().isSet();
	}


	public boolean isRequireDynamicRegistrationAuthorization()
	{
		return m_requireDynamicRegistrationAuthorization;
	}


	public void setRequireDynamicRegistrationAuthorization(boolean required)
	{
		m_requireDynamicRegistrationAuthorization = required;
	}


	public boolean isDisableEncodedBasicAuth()
	{
		return m_disableEncodedBasicAuth;
	}


	public void setDisableEncodedBasicAuth(boolean disable)
	{
		m_disableEncodedBasicAuth = disable;
	}


	public HasClientDefinition.DisplayClientLogo getDisplayClientLogo()
	{
		// Falls back to WHITELIST when the value was not set.
		return getDisplayClientLogoValue().get();
	}


	public void setDisplayClientLogo(HasClientDefinition.DisplayClientLogo logo)
	{
		getDisplayClientLogoValue().set(logo);
	}


	public boolean isDisplayClientLogoSet()
	{
		return getDisplayClientLogoValue().isSet();
	}


	public boolean isDisplayClientName()
	{
		return getDisplayClientNameValue().get();
	}


	public void setDisplayClientName(boolean display)
	{
		getDisplayClientNameValue().set(display);
	}


	public boolean isDisplayClientNameSet()
	{
		return getDisplayClientNameValue().isSet();
	}


	public HasClientDefinition.DisplayClientLinks getDisplayClientLinks()
	{
		// Falls back to WHITELIST when the value was not set.
		return getDisplayClientLinksValue().get();
	}


	public void setDisplayClientLinks(HasClientDefinition.DisplayClientLinks links)
	{
		getDisplayClientLinksValue().set(links);
	}


	public boolean isDisplayClientLinksSet()
	{
		return getDisplayClientLinksValue().isSet();
	}


	@Override
	public boolean isSuppressNonStandardOutput()
	{
		return getSuppressNonStandardOutputValue().get();
	}


	@Override
	public void setSuppressNonStandardOutput(boolean suppress)
	{
		getSuppressNonStandardOutputValue().set(suppress);
	}


	@Override
	public boolean isSuppressNonStandardOutputSet()
	{
		return getSuppressNonStandardOutputValue().isSet();
	}


	@Override
	public boolean isUseIssuerResponseParam()
	{
		return getUseIssResponseParamValue().get();
	}


	@Override
	public void setUseIssuerResponseParam(boolean use)
	{
		getUseIssResponseParamValue().set(use);
	}


	@Override
	public boolean isUseIssuerResponseParamSet()
	{
		return getUseIssResponseParamValue().isSet();
	}


	public boolean isLegacyCookie()
	{
		return getLegacyCookieValue().get();
	}


	public boolean isLegacyCookieSet()
	{
		return getLegacyCookieValue().isSet();
	}


	public void setLegacyCookie(boolean val)
	{
		getLegacyCookieValue().set(val);
	}


	@Deprecated
	public boolean isLegacyBearerAuth()
	{
		// When true, validate adds a deprecation warning, and buildString prints this flag only in
		// that case.
		return m_legacyBearerAuth;
	}


	@Deprecated
	public void setLegacyBearerAuth(boolean enable)
	{
		m_legacyBearerAuth = enable;
	}


	public boolean isEnableJsonP()
	{
		// When true, validate adds a deprecation warning, and buildString prints this flag only in
		// that case.
		return m_enableJsonP;
	}


	public void setEnableJsonP(boolean enable)
	{
		m_enableJsonP = enable;
	}


	public void setTemplates(
			Collection<? extends CFGOAuth2ApplicationTemplate> templates)
	{
		// The map is emptied first, so a null argument leaves no templates.
		m_templates.clear();
		if (templates != null)
		{
			for (CFGOAuth2ApplicationTemplate tmpl : templates)
			{
				// put returns the earlier template with the same id, so the later one wins and an
				// error is recorded. For example, two templates with id x leave one entry and one
				// construction error.
				if (m_templates.put(tmpl.getId(), tmpl) != null)
					getConstructionMessages().addConstructionError(
							"Duplicate OAuth2 application template id.");
			}
		}
	}


	public void setApplications(
			Collection<? extends CFGOAuth2Application> apps)
	{
		// The full list, disabled applications included, is replaced before the enabled index is
		// rebuilt from it.
		CollectionUtil.copy(m_definedApplications, apps);

		m_applications.clear();

		// Only enabled applications are indexed. If two enabled applications share a client id,
		// the later one wins in the index, both stay in the defined list, and validate reports the
		// duplicate.
		for (CFGOAuth2Application app : getDefinedApplications())
		{
			if (app.isEnabled())
				m_applications.put(app.getClientId(), app);
		}
	}


	public void addApplication(CFGOAuth2Application app)
	{
		// Null is ignored.
		if (app != null)
		{
			// Removing first means a new application replaces, rather than sits beside, an earlier
			// one with the same client id in both collections.
			removeApplication(app.getClientId());

			m_definedApplications.add(app);
			if (app.isEnabled())
				m_applications.put(app.getClientId(), app);
		}
	}


	public Collection<? extends CFGOAuth2Application> getDefinedApplications()
	{
		// Read-only view over the live list, so it shows later additions and removals.
		return Collections.unmodifiableCollection(m_definedApplications);
	}


	public void setClientDefinitions(Collection<? extends CFGOAuth2Clients> clients)
	{
		// Replaces the whole list with the given definitions.
		CollectionUtil.copy(m_clientDefs, clients);
	}


	public Collection<? extends CFGOAuth2Application> getApplications()
	{
		// Enabled applications only, as indexed at the time they were added.
		return Collections.unmodifiableCollection(m_applications.values());
	}


	public Collection<? extends CFGOAuth2ApplicationTemplate> getTemplates()
	{
		return Collections.unmodifiableCollection(m_templates.values());
	}


	public Iterable<? extends CFGOAuth2ApplicationTemplate> getEnabledTemplates()
	{
		// Each call to iterator() starts a fresh walk over getTemplates(), skipping disabled
		// templates lazily instead of building a filtered list.
		return
				new Iterable<CFGOAuth2ApplicationTemplate>()
				{
					@Override
					public Iterator<CFGOAuth2ApplicationTemplate> iterator()
					{
						return
								new Iterator<CFGOAuth2ApplicationTemplate>()
								{
									private final Iterator<? extends CFGOAuth2ApplicationTemplate>
													m_baseIt = getTemplates().iterator();
									private CFGOAuth2ApplicationTemplate m_current = null;

									@Override
									public boolean hasNext()
									{
										// Moves forward until an enabled template is cached in
										// m_current. Repeated hasNext calls therefore do not skip
										// elements. For templates [A enabled, B disabled, C
										// enabled], the walk yields A and then C.
										while ((m_current == null) && m_baseIt.hasNext())
										{
											m_current = m_baseIt.next();
											if (!m_current.isEnabled())
												m_current = null;
										}

										return (m_current != null);
									}

									@Override
									public CFGOAuth2ApplicationTemplate next()
									{
										// hasNext loads the next enabled template when none is
										// cached, so next() works without a prior hasNext call.
										if (!hasNext())
											throw new NoSuchElementException();

										CFGOAuth2ApplicationTemplate rv = m_current;
										// Clearing the cache makes the following hasNext move on
										// instead of returning the same template again.
										m_current = null;

										return rv;
									}
								};
					}
				};
	}


	public CFGOAuth2ApplicationTemplate getTemplate(String id)
	{
		// Searches the template values through CollectionUtil.findById and ignores the enabled
		// flag.
		return CollectionUtil.findById(id, getTemplates());
	}


	public CFGOAuth2ApplicationTemplate getEnabledTemplate(String id)
	{
		CFGOAuth2ApplicationTemplate tmpl = getTemplate(id);
		// A template that exists but is disabled is reported as null, just like a missing one.
		return (tmpl != null) && tmpl.isEnabled() ? tmpl : null;
	}


	public CFGOAuth2ApplicationTemplate addTemplate(CFGOAuth2ApplicationTemplate tmpl)
	{
		// Returns the replaced template with the same id, or null. No construction error is
		// recorded here.
		return m_templates.put(tmpl.getId(), tmpl);
	}


	public CFGOAuth2ApplicationTemplate removeTemplate(String id)
	{
		return m_templates.remove(id);
	}


	public Collection<? extends CFGOAuth2Clients> getClientDefinitions()
	{
		return Collections.unmodifiableCollection(m_clientDefs);
	}


	public Map.Entry<? extends CFGOAuth2Client, ? extends CFGOAuth2Clients> getClientDefinition(
			String id)
	{
		// Searches the definitions in list order and skips disabled ones. The first enabled client
		// with the id is returned, paired with the definition that holds it. Null means no match.
		for (CFGOAuth2Clients def : getClientDefinitions())
		{
			if (def.isEnabled())
			{
				CFGOAuth2Client client = def.getClient(id);
				if ((client != null) && client.isEnabled())
					return CollectionUtil.newEntry(client, def);
			}
		}

		return null;
	}


	public CFGOAuth2Clients addClientDefinition(CFGOAuth2Clients clients)
			throws IllegalArgumentException
	{
		// Removes an equal definition, as decided by CFGOAuth2Clients.equals, then appends the new
		// one at the end. The removed one is returned, or null.
		CFGOAuth2Clients previous = removeClientDefinition(clients);
		m_clientDefs.add(clients);

		return previous;
	}


	public CFGOAuth2Clients removeClientDefinition(CFGOAuth2Clients clients)
	{
		// Stops at the first equal definition, so at most one is removed per call.
		Iterator<CFGOAuth2Clients> it = m_clientDefs.iterator();
		while (it.hasNext())
		{
			CFGOAuth2Clients next = it.next();
			if (next.equals(clients))
			{
				it.remove();
				return next;
			}
		}

		return null;
	}


	public CFGOAuth2Application getApplication(String clientId)
	{
		// The enabled flag is checked again because an indexed application may have been disabled
		// after it was added.
		CFGOAuth2Application app = m_applications.get(clientId);
		if ((app != null) && !app.isEnabled())
			app = null;

		return app;
	}


	public CFGOAuth2Application getDefinedApplication(String clientId)
	{
		// This ignores whether the application is enabled.

		return CollectionUtil.findById(clientId, getDefinedApplications());
	}


	public boolean removeApplication(String clientId)
	{
		// The result reflects only the defined list. The enabled index is cleared for the id
		// either way.
		boolean rv = CollectionUtil.removeById(clientId, m_definedApplications) != null;
		m_applications.remove(clientId);

		return rv;
	}


	public Collection<? extends CFGOAuth2ClientSupplier> getClientSuppliers()
	{
		return Collections.unmodifiableCollection(m_clientSuppliers);
	}


	public void setClientSuppliers(
			Collection<? extends CFGOAuth2ClientSupplier> suppliers)
	{
		CollectionUtil.copy(m_clientSuppliers, suppliers);
	}


	public void addClientSupplier(CFGOAuth2ClientSupplier supplier)
	{
		// Null is ignored. A supplier with the same id is removed first, so the new one replaces
		// it at the end of the list.
		if (supplier != null)
		{
			removeClientSupplier(supplier.getId());

			m_clientSuppliers.add(supplier);
		}
	}


	public boolean removeClientSupplier(String id)
	{
		boolean rv = false;

		// An undefined id removes nothing and returns false.
		if (StringUtil.isDefined(id))
		{
			Iterator<CFGOAuth2ClientSupplier> it = m_clientSuppliers.iterator();
			// Unlike removeClientDefinition, the loop keeps going and removes every supplier whose
			// id matches under StringUtil.areReferencesEqual.
			while (it.hasNext())
			{
				CFGOAuth2ClientSupplier supplier = it.next();
				if (StringUtil.areReferencesEqual(id, supplier.getId()))
				{
					rv = true;

					it.remove();
				}
			}
		}

		return rv;
	}


	public boolean removeClientSupplier(CFGOAuth2ClientSupplier supplier)
	{
		// A null supplier removes nothing and returns false.
		if (supplier != null)
			return removeClientSupplier(supplier.getId());

		return false;
	}


	public CFGJwtProfile getJwtProfile()
	{
		return m_jwtProfile;
	}


	public void setJwtProfile(CFGJwtProfile profile)
	{
		// Null installs an empty default profile.
		m_jwtProfile = (profile != null) ? profile : new CFGJwtProfile();
	}


	public String getDynamicClientRegistrationDefaultTemplateId()
	{
		// The id is kept as a singleton reference in the reference manager, not in a field of this
		// class. createElement does not write it here.
		return getReferenceManager().getSingletonRefId(
				ReferenceType.OAUTH2_APPLICATION_TEMPLATE);
	}


	public void setDynamicClientRegistrationDefaultTemplateId(String id)
	{
		getReferenceManager().setSingletonRefId(
				id, ReferenceType.OAUTH2_APPLICATION_TEMPLATE);
	}


	public CFGTokenExchange getTokenExchange()
	{
		return m_tokenExchange;
	}


	public void setTokenExchange(CFGTokenExchange tokenExchange)
	{
		// Null yields a new token exchange that is explicitly disabled, so the feature is off by
		// default.
		if (tokenExchange == null)
		{
			tokenExchange = new CFGTokenExchange();
			tokenExchange.setEnabled(false);
		}

		m_tokenExchange = tokenExchange;
	}


	public CFGOAuth2TlsClientAuthDefaults getTlsClientAuth()
	{
		return m_tlsClientAuth;
	}


	public void setTlsClientAuth(CFGOAuth2TlsClientAuthDefaults defs)
	{
		// Null installs a new default object.
		m_tlsClientAuth = (defs != null ) ? defs : new CFGOAuth2TlsClientAuthDefaults();
	}


	public CFGResourceIndicators getResourceIndicators()
	{
		return m_resourceIndicators;
	}


	public void setResourceIndicators(CFGResourceIndicators indicators)
	{
		// Null installs a new default object.
		m_resourceIndicators = (indicators != null)
				? indicators
				: new CFGResourceIndicators();
	}


	public CFGDPoPProtocol getDPoP()
	{
		return m_dpop;
	}


	public void setDPoP(CFGDPoPProtocol val)
	{
		// Null installs a new default object.
		m_dpop = (val != null) ? val : new CFGDPoPProtocol();
	}



	// Implementation - ReferenceResolver

	@Override
	public TernaryValue isResolvable(String uuid, ReferenceType type)
	{
		// Returns TRUE only when resolve finds an object, and FALSE otherwise. It never returns
		// any other TernaryValue.
		return resolve(uuid, type, Object.class) != null
				? TernaryValue.TRUE
				: TernaryValue.FALSE;
	}


	@Override
	public TernaryValue isResolvable(int iid, ReferenceType type)
	{
		// Integer ids are not resolved by this protocol.
		return TernaryValue.FALSE;
	}


	@Override
	public <T> T resolve(String uuid, ReferenceType type, Class<? extends T> iface)
	{
		T rv = null;
		// A null type or an undefined uuid yields null without a lookup.
		if ((type != null) && StringUtil.isDefined(uuid))
		{
			Object obj = null;
			switch (type)
			{
			// Templates are found by id whether or not they are enabled.
			case OAUTH2_APPLICATION_TEMPLATE:
				obj = getTemplate(uuid);
				break;

			default:
				break;
			}

			// The local match (or null) and the requested interface go to
			// ReferenceUtil.returnOrDelegate with no delegate.
			rv = ReferenceUtil.returnOrDelegate(uuid, type, iface, obj, null);
		}

		return rv;
	}


	@Override
	public <T> T resolve(int iid, ReferenceType type, Class<? extends T> iface)
	{
		// Integer ids are not resolved by this protocol.
		return null;
	}



	// Operations

	public CFGOAuth2ApplicationTemplate getDynamicApplicationTemplateDefault()
	{
		// An explicit default id yields only the enabled template with that id, or null, with no
		// fallback search. Without an explicit id, the first enabled template marked for dynamic
		// registration is chosen. For example, for [A enabled but not dynamic, B enabled and
		// dynamic], the result is B.
		CFGOAuth2ApplicationTemplate rv = null;

		if (StringUtil.isDefined(getDynamicClientRegistrationDefaultTemplateId()))
		{
			// The default is explicitly set

			rv = getEnabledTemplate(getDynamicClientRegistrationDefaultTemplateId());
		}
		else
		{
			// Find the first enabled template that is available for
			// dynamic registration

			for (CFGOAuth2ApplicationTemplate tmpl : getEnabledTemplates())
			{
				if (tmpl.isDynamicClientRegistration())
				{
					rv = tmpl;
					break;
				}
			}
		}

		return rv;
	}


	public CFGOAuth2ApplicationTemplate getDynamicClientRegistrationTemplate(
			String id)
	{
		// Returns null unless the template exists, is enabled and allows dynamic client
		// registration.
		CFGOAuth2ApplicationTemplate rv = getEnabledTemplate(id);
		if ((rv != null) && !rv.isDynamicClientRegistration())
			rv = null;

		return rv;
	}



	// Implementation

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> into)
	{
		// Base items come first. If the base returns null, nothing is added.
		into = super.getValidationItems(into);
		if (into != null)
			into.addAll(VALIDATION_DEFINITIONS);

		return into;
	}


	@Override
	public void validate(ValidationMessages messages)
	{
		// A disabled protocol is not validated at all.
		if (isEnabled())
		{
			// The cast requires the caller to pass AuthValidationMessages. try-with-resources
			// closes the protocol context when validation ends.
			try (ValidationMessages ctxMessages =
					((AuthValidationMessages)messages).pushProtocolContext(this))
			{
				// From here on, every message goes into the protocol context.
				messages = ctxMessages;

				super.validate(messages);

				if (StringUtil.isDefined(getIssuer()))
				{
					GenericURI uri = new GenericURI(getIssuer());
					// The scheme comparison ignores case, so HTTPS is accepted.
					if (!"https".equalsIgnoreCase(uri.getScheme()))
					{
						if (messages.isMitigateErrors())
						{
							messages.addWarning("Issuer URI scheme must be " +
									"https. Ignoring specified issuer value.");
							setIssuer(null);
						}
						else
						{
							messages.addError("Issuer URI scheme must be https.");
						}
					}

					if (!StringUtil.isDefined(uri.getHost()))
					{
						if (messages.isMitigateErrors())
						{
							messages.addWarning("Issuer URI must have a host component. " +
									"Ignoring specified issuer value.");
							setIssuer(null);
						}
						else
						{
							messages.addError("Issuer URI must have a host component.");
						}
					}
				}

				// Templates and client suppliers are validated in full, but only enabled
				// applications from getApplications() are validated here.
				validate(messages, getTemplates());
				validate(messages, getApplications());
				validate(messages, getClientDefinitions());
				validate(messages, getClientSuppliers());
				validateNoDuplicateIds(messages, getTemplates());

				// Client ids are checked across defined applications, disabled ones included, and
				// the raw clients of every definition. Ids from the two sources are compared
				// against each other.
				Collection<HasClientDefinition> definitions = new ArrayList<>();
				definitions.addAll(getDefinedApplications());
				for (CFGOAuth2Clients clients : getClientDefinitions())
					definitions.addAll(clients.getRawClients());

				validateNoDuplicateClientIds(messages, definitions);

				validateNoDuplicateIds(messages, getClientSuppliers());
				validate(messages, getJwtProfile());
				validate(messages, getTokenExchange());
				validate(messages, getTlsClientAuth());
				validate(messages, getDPoP());
				validate(messages, getResourceIndicators());

				// The warning needs the attribute to be set explicitly to true.
				if (isLegacyCookieSet() && isLegacyCookie())
				{
					messages.addWarning("Attribute " + ATTR_LEGACY_COOKIE + ": The legacy " +
							"OAuth 2.0 state format is deprecated and support for it will be " +
							"removed in the future. Please plan your upgrade cycle(s) to " +
							"eliminate using the legacy OAuth 2.0 state cookie format.");
				}

				if (isLegacyBearerAuth())
				{
					messages.addWarning(
							"Legacy bearer authentication behavior with OSP endpoints " +
							"is deprecated and support for it will be " +
							"removed in the future. Please plan your upgrade cycle(s) to " +
							"eliminate using" +
							"refresh tokens or OpenID Connect ID Tokens with bearer " +
							"authentication.");
				}

				if (isEnableJsonP())
				{
					messages.addWarning(
							"JSONP for OSP endpoints is deprecated and support for it will be " +
							"removed in the future. Please plan your upgrade cycle(s) to " +
							"eliminate using JSONP.");
				}
			}
		}
	}


	/**
	 * Duplicates are grouped by CollectionUtil.getDuplicates using getId, and matching entries are
	 * then found by getClientId.
	 */
	protected void validateNoDuplicateClientIds(ValidationMessages messages,
			Collection<? extends HasClientDefinition> clients)
	{
		Map<String, ?> dups =
				CollectionUtil.getDuplicates(clients, c -> c.getId());
		if ((dups != null) && !dups.isEmpty())
		{
			// For each duplicated id, one iterator serves both loops, so the second loop resumes
			// right after the first match.
			for (String id : dups.keySet())
			{
				Iterator<? extends HasClientDefinition> it = clients.iterator();
				while (it.hasNext())
				{
					HasClientDefinition def = it.next();
					// The first entry with the id gets an error and a FlaggedEntity markup item
					// but stays enabled. This relies on each definition also being an XMLBase and
					// a HasLoggableName.
					if (id.equals(def.getClientId()))
					{
						try (ValidationMessages ctx = messages.pushEntityContext(def))
						{
							ctx.addError("Duplicate client identifier.");

							((XMLBase)def).addMarkupItem(new FlaggedEntity((HasLoggableName)def));
						}

						// Stopping here leaves the remaining entries for the loop below.
						break;
					}
				}

				// Each later entry with the id gets an error and goes through
				// ConfigUtil.disableIfError, which is given the rule
				// isIgnoreInvalidProtocolEntities. For three entries with id a, the first is only
				// flagged and the second and third may be disabled.
				while (it.hasNext())
				{
					HasClientDefinition def = it.next();
					if (id.equals(def.getClientId()))
					{
						try (ValidationMessages ctx = messages.pushEntityContext(def))
						{
							ctx.addError("Duplicate client identifier.");

							ConfigUtil.disableIfError((XMLBase)def, (AuthValidationMessages)ctx,
									m -> m.isIgnoreInvalidProtocolEntities());
						}
					}
				}
			}
		}
	}


	@Override
	public void validate(ReferenceResolver resolver, ValidationMessages messages)
	{
		// The reference pass, like the value pass, skips a disabled protocol and runs inside a
		// protocol context.
		if (isEnabled())
		{
			try (
				ValidationMessages ctxMessages =
					((AuthValidationMessages)messages).pushProtocolContext(this);
			)
			{
				messages = ctxMessages;

				// Wrapping the resolver lets template references inside this protocol resolve
				// locally before falling back to the outer resolver.
				resolver = new Resolver(resolver);

				super.validate(resolver, messages);

				ReferenceUtil.validate(resolver, messages, getTemplates());
				ReferenceUtil.validate(resolver, messages, getApplications());
				ReferenceUtil.validate(resolver, messages, getClientDefinitions());
				ReferenceUtil.validate(resolver, messages, getClientSuppliers());

				ReferenceUtil.validate(resolver, messages, getTokenExchange());

				// The reference manager checks the optional dynamic registration default template
				// reference.
				getReferenceManager().validateOptionalSingleton(
						this, messages,
						ReferenceType.OAUTH2_APPLICATION_TEMPLATE);

				// A missing template adds nothing here. A template not marked for dynamic
				// registration adds a warning in mitigate mode and an error otherwise. A marked
				// but disabled template adds only a warning.
				if (StringUtil.isDefined(getDynamicClientRegistrationDefaultTemplateId()))
				{
					CFGOAuth2ApplicationTemplate tmpl =
							getTemplate(getDynamicClientRegistrationDefaultTemplateId());
					if (tmpl != null)
					{
						if (!tmpl.isDynamicClientRegistration())
						{
							if (messages.isMitigateErrors())
								messages.addWarning(
										"Client template \"" +
										getDynamicClientRegistrationDefaultTemplateId() +
										"\" is referenced as the dynamic client registration " +
										"default but is not marked as usable for dynamic client " +
										"registration. Dynamic client registration may not " +
										"function correctly.");
							else
								messages.addError(
										"Client template \"" +
										getDynamicClientRegistrationDefaultTemplateId() +
										"\" is referenced as the dynamic client registration " +
										"default but is not marked as usable for dynamic client " +
										"registration.");
						}
						else if (!tmpl.isEnabled())
						{
							messages.addWarning(
									"Client template \"" +
									getDynamicClientRegistrationDefaultTemplateId() +
									"\" is referenced as the dynamic client registration " +
									"default but is not enabled.");
						}
					}
				}
			}
		}
	}


	@Override
	public Iterable<? extends CFGAuthCard> getAllAuthCards()
	{
		// Auth cards come from enabled applications only.
		return CFGUtil.getAllAuthCards(getApplications());
	}



	// Support

	@Override
	public Element createElement(Document doc)
	{
		// Writes the same attributes and children that the element constructor reads. Each default
		// value is passed next to the attribute value.
		Element rv = super.createElement(doc);

		XMLUtil.setAttributeNS(rv, Namespace.NULL, ATTR_ISSUER, getIssuer());
		XMLUtil.setAttributeNS(rv, Namespace.NULL, "cookieSameSite", getCookieSameSite(), CookieSameSite.DEFAULT);
		XMLUtil.setAttributeNS(rv, Namespace.NULL, "cookiePath", getCookiePath());
		XMLUtil.setAttributeNS(rv, Namespace.NULL, ATTR_MAX_COOKIES, getMaxCookies(), DEFAULT_MAX_COOKIES);
		getRegistrationAccessTokenTTLValue().append(rv);
		getRFC9101Value().append(rv);
		getRequireSignedRequestObjectValue().append(rv);
		getDisplayClientLogoValue().append(rv);
		getDisplayClientNameValue().append(rv);
		getDisplayClientLinksValue().append(rv);
		getSuppressNonStandardOutputValue().append(rv);
		getUseIssResponseParamValue().append(rv);
		// Each template value writes its own attribute.
		getLegacyCookieValue().append(rv);

		XMLUtil.setAttributeNS(rv, Namespace.NULL, ATTR_REQUIRE_DYNAMIC_REGISTRATION_AUTHORIZATION,
				isRequireDynamicRegistrationAuthorization(), true);
		XMLUtil.setAttributeNS(rv, Namespace.NULL, ATTR_DISABLE_ENCODED_BASIC_AUTH,
				isDisableEncodedBasicAuth(), false);
		XMLUtil.setAttributeNS(rv, Namespace.NULL, ATTR_LEGACY_BEARER_AUTH, isLegacyBearerAuth(), false);
		XMLUtil.setAttributeNS(rv, Namespace.NULL, ATTR_ENABLE_JSONP, isEnableJsonP(), false);

		// Children go in a fixed order: templates, all defined applications (disabled ones
		// included), client definitions and suppliers, then each single child object only when it
		// is not empty.
		append(rv, getTemplates());
		append(rv, getDefinedApplications());
		append(rv, getClientDefinitions());
		append(rv, getClientSuppliers());
		appendIfNotEmpty(rv, getJwtProfile());
		appendIfNotEmpty(rv, getTokenExchange());
		appendIfNotEmpty(rv, getTlsClientAuth());
		appendIfNotEmpty(rv, getDPoP());
		appendIfNotEmpty(rv, getResourceIndicators());

		return rv;
	}


	@Override
	public StringBuilder buildString(StringBuilder sb, int level)
	{
		// Each line is indented one level deeper than the base output.
		sb = super.buildString(sb, level);

		StringUtil.toString(sb, "Issuer override", getIssuer(), level + 1);
		StringUtil.toString(sb, "Cookie SameSite", getCookieSameSite(), level + 1);
		StringUtil.toString(sb, "Cookie path", getCookiePath(), level + 1);
		StringUtil.toString(sb, "Maximum number of cookies", getMaxCookies(), level + 1);
		StringUtil.toString(sb, "Authorization required for dynamic client registration",
				 isRequireDynamicRegistrationAuthorization(), level + 1);
		StringUtil.toString(sb, "Registration access token TTL (seconds)",
				 getRegistrationAccessTokenTTLValue(), level + 1);
		// This line passes false as an extra argument, unlike the neighboring boolean lines.
		StringUtil.toString(sb, "Support for www-form-urlencoded Basic auth disabled",
				 isDisableEncodedBasicAuth(), false, level + 1);
		StringUtil.toString(sb, "RFC 9101 rules for request objects", getRFC9101Value(), level + 1);
		StringUtil.toString(sb, "Require signed request object", getRequireSignedRequestObjectValue(), level + 1);
		StringUtil.toString(sb, "Display client logo", getDisplayClientLogoValue(), level + 1);
		StringUtil.toString(sb, "Display client name", getDisplayClientNameValue(), level + 1);
		StringUtil.toString(sb, "Display client-supplied links", getDisplayClientLinksValue(), level + 1);
		StringUtil.toString(sb, "Suppress non-standard response output",
				getSuppressNonStandardOutputValue(), level + 1);
		StringUtil.toString(sb, "Use issuer authorization response parameter",
				getUseIssResponseParamValue(), level + 1);
		StringUtil.toString(sb, "Use legacy cookie format", getLegacyCookieValue(), level + 1);

		// Deprecated flags appear in the output only when enabled.
		if (isLegacyBearerAuth())
		{
			StringUtil.toString(sb, "Enable legacy bearer authentication behavior",
					 isLegacyBearerAuth(), level + 1);
		}

		if (isEnableJsonP())
			StringUtil.toString(sb, "Enable legacy JSONP", isEnableJsonP(), level + 1);

		// Single child objects print only when not empty, and then the collections print in full.
		StringUtil.toStringNotEmpty(sb, getJwtProfile(), level + 1);
		StringUtil.toStringNotEmpty(sb, getTokenExchange(), level + 1);
		StringUtil.toStringNotEmpty(sb, getTlsClientAuth(), level + 1);
		StringUtil.toStringNotEmpty(sb, getDPoP(), level + 1);
		StringUtil.toStringNotEmpty(sb, getResourceIndicators(), level + 1);
		StringUtil.toString(sb, getTemplates(), level + 1);
		StringUtil.toString(sb, getDefinedApplications(), level + 1);
		StringUtil.toString(sb, getClientDefinitions(), level + 1);
		StringUtil.toString(sb, getClientSuppliers(), level + 1);

		return sb;
	}


	// Inner Classes

	private class Resolver
	extends DelegatingReferenceResolver
	{
		// Construction

		Resolver(ReferenceResolver base)
		{
			// The outer resolver becomes the delegate for every lookup this protocol cannot
			// resolve.
			super(base);
		}


		// Implementation - ReferenceResolver

		@Override
		public TernaryValue isResolvable(String uuid, ReferenceType type)
		{
			// Local template lookup comes first. Any answer other than TRUE falls through to the
			// delegate's answer.
			if (TernaryValue.TRUE == CFGOAuth2Protocol.this.isResolvable(uuid, type))
				return TernaryValue.TRUE;

			return super.isResolvable(uuid, type);
		}


		@Override
		public TernaryValue isResolvable(int iid, ReferenceType type)
		{
			// The outer protocol always answers FALSE for integer ids, so this always falls
			// through to the delegate.
			if (TernaryValue.TRUE == CFGOAuth2Protocol.this.isResolvable(iid, type))
				return TernaryValue.TRUE;

			return super.isResolvable(iid, type);
		}


		@Override
		public <T> T resolve(String uuid, ReferenceType type, Class<? extends T> iface)
		{
			// The local lookup comes first. The delegate is asked only when nothing local matches
			// the id, type and interface.
			T rv = CFGOAuth2Protocol.this.resolve(uuid, type, iface);
			if (rv == null)
				rv = getDelegate().resolve(uuid, type, iface);

			return rv;
		}


		@Override
		public <T> T resolve(int iid, ReferenceType type, Class<? extends T> iface)
		{
			// The outer protocol returns null for integer ids, so the delegate always answers.
			T rv = CFGOAuth2Protocol.this.resolve(iid, type, iface);
			if (rv == null)
				rv = getDelegate().resolve(iid, type, iface);

			return rv;
		}
	}
}
