/*
 * Holds the configuration of an OpenID Connect data source and converts it to and from XML. The
 * private element constructor reads attributes and child elements with fixed defaults,
 * createElement writes them back with the same defaults, and validate checks the loaded values.
 * Setters turn null and negative input into defaults, so the getters for client authentication,
 * clock skew and the four client JWT algorithms never return null or a negative number, because
 * all three constructors go through those setters. Request parameters live in a per-instance map
 * that callers see only as a read-only view. buildString prints the same settings as indented
 * text, and VALIDATION_DEFS describes the accepted attributes to the validation framework.
 */
package internal.osp.oidp.configuration.datasource.oauth2.oidc;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.oauth2.client.ClientAuthType;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigNamedValue;
import internal.atlaslite.jcce.xml.w3c.ConfigNamedValues;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.datasource.oauth2.CFGOAuth2DataSourceBase;
import internal.osp.oidp.configuration.protocol.oauth2.jwt.ContentEncryptionAlgorithm;
import internal.osp.oidp.configuration.protocol.oauth2.jwt.KeyManagementAlgorithm;
import internal.osp.oidp.configuration.xml.schema.CFGAnnotatedAttrsFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGRedirectUrl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The superclass part is handled first in every constructor and in getValidationItems, validate,
 * createElement and buildString, with the OpenID settings layered on top.
 */
public class CFGOpenIdDataSource extends CFGOAuth2DataSourceBase<CFGOpenIdDataSource>
{
	private static final String TAG_NAME = "OpenIdDataSource";

	private static final String TAG_REQUEST_PARAMETERS = "RequestParameters";

	/**
	 * Each attribute name is used in three places: the element constructor, createElement and
	 * VALIDATION_DEFS. A rename must keep all three in step, or written XML will no longer be read
	 * back.
	 */
	private static final String ATTR_ISSUER = "issuer";
	private static final String ATTR_USERNAME_CLAIM = "usernameClaim";
	private static final String ATTR_TREAT_ACCESS_TOKEN_AS_OPAQUE = "treatAccessTokenAsOpaque";
	private static final String ATTR_IGNORE_ID_TOKEN = "ignoreIdToken";
	private static final String ATTR_CLIENT_AUTH = "clientAuth";
	private static final String ATTR_USE_BASIC_AUTH_FORM_ENCODING = "useBasicAuthFormEncoding";
	private static final String ATTR_CLIENT_JWT_CE_ALG = "clientJwtContentEncryptionAlgorithm";
	private static final String ATTR_CLIENT_JWT_SYM_KW_ALG = "clientJwtSymmetricKeyWrappingAlgorithm";
	private static final String ATTR_CLIENT_JWT_RSA_KW_ALG = "clientJwtRsaKeyWrappingAlgorithm";
	private static final String ATTR_CLIENT_JWT_EC_KA_ALG = "clientJwtEcKeyAgreementAlgorithm";

	private static final String ATTR_MAX_CLOCK_SKEW = "maxClockSkew";
	private static final String ATTR_AUTO_UPDATE_JWKS = "autoUpdateJwks";
	private static final String ATTR_IGNORE_END_SESSION_ENDPOINT = "ignoreEndSessionEndpoint";
	private static final String ATTR_USE_DPOP = "useDPoP";

	/**
	 * Used whenever maxClockSkew is absent from the XML or set to a negative number. The value is
	 * in milliseconds, matching TimeUnit.MILLISECONDS in the read, write and validation
	 * definitions.
	 */
	private static final int DEFAULT_MAX_CLOCK_SKEW = 500;		// 0.5 seconds

	/**
	 * Returned by getJavaClass as a plain string, so this class has no compile-time reference to
	 * that type.
	 */
	private static final String IMPLEMENTATION_CLASS =
			"internal.osp.oidp.service.source.oauth2.oidc.OpenIdDataSource";

	/**
	 * Builds instances from a parsed element by calling the private element constructor, and it is
	 * the only route to that constructor from outside this class.
	 */
	private static final XMLBaseFactory<CFGOpenIdDataSource> FACTORY =
			new CFGAnnotatedAttrsFactoryBase<CFGOpenIdDataSource>(TAG_NAME, CFGOpenIdDataSource.class)
			{
				@Override
				public CFGOpenIdDataSource newInstance(Element element)
				{
					return new CFGOpenIdDataSource(element);
				}
			};

	public static XMLBaseFactory<CFGOpenIdDataSource> getFactory()
	{
		return FACTORY;
	}

	private String m_issuer;
	private String m_usernameClaim;
	private boolean m_treatAccessTokenAsOpaque;
	private boolean m_ignoreIdToken;
	private ClientAuthType m_clientAuthType;
	private int m_maxClockSkew;
	private boolean m_autoUpdateJwks;

	/**
	 * Keyed by parameter name, so adding the same name twice keeps only the last value. HashMap
	 * has no defined iteration order, so written XML and printed text may list the parameters in
	 * any order.
	 */
	private final Map<String, String> m_requestParameters = new HashMap<>();

	private boolean m_ignoreEndSessionEndpoint;
	/**
	 * Null means no end session endpoint is configured; validate may reset it to null in mitigate
	 * mode.
	 */
	private CFGRedirectUrl m_endSessionEndpoint;

	private ContentEncryptionAlgorithm m_ceAlg;
	private KeyManagementAlgorithm m_symKwAlg;
	private KeyManagementAlgorithm m_rsaKwAlg;
	private KeyManagementAlgorithm m_ecKaAlg;

	private boolean m_useBasicAuthFormEncoding;
	private boolean m_useDPoP;

	/**
	 * Passing null and -1 through the setters yields STRONGEST and 500 ms, the same values the
	 * element constructor gets when those attributes are missing. Issuer, username claim and the
	 * end session endpoint stay null, and the booleans stay false.
	 */
	public CFGOpenIdDataSource(String name, String description)
	{
		super(name, description, TAG_NAME);
		setClientAuthType(null);
		setMaxClockSkew(-1);
		setAutoUpdateJwks(false);

		// A null algorithm becomes DEFAULT, as a missing XML attribute does in the element
		// constructor.
		setClientJwtContentEncryptionAlgorithm(null);
		setClientJwtSymmetricKeyWrappingAlgorithm(null);
		setClientJwtRsaKeyWrappingAlgorithm(null);
		setClientJwtEcKeyAgreementAlgorithm(null);

		setEndSessionEndpoint(null);
	}

	/**
	 * Every setting is copied through its setter, so the copy gets the same normalization. Request
	 * parameters are re-added into this instance's own map, so later changes to either object's
	 * parameters do not affect the other.
	 */
	public CFGOpenIdDataSource(CFGOpenIdDataSource other)
	{
		super(other);
		setIssuer(other.getIssuer());
		setUsernameClaim(other.getUsernameClaim());
		setTreatAccessTokenAsOpaque(other.isTreatAccessTokenAsOpaque());
		setIgnoreIdToken(other.isIgnoreIdToken());
		setClientAuthType(other.getClientAuthType());
		setRequestParameters(other.getRequestParameters());
		setMaxClockSkew(other.getMaxClockSkew());
		setAutoUpdateJwks(other.isAutoUpdateJwks());

		setClientJwtContentEncryptionAlgorithm(other.getClientJwtContentEncryptionAlgorithm());
		setClientJwtSymmetricKeyWrappingAlgorithm(other.getClientJwtSymmetricKeyWrappingAlgorithm());
		setClientJwtRsaKeyWrappingAlgorithm(other.getClientJwtRsaKeyWrappingAlgorithm());
		setClientJwtEcKeyAgreementAlgorithm(other.getClientJwtEcKeyAgreementAlgorithm());

		setIgnoreEndSessionEndpoint(other.isIgnoreEndSessionEndpoint());
		// A new CFGRedirectUrl is built, so the copy does not hold the same endpoint instance as
		// the source. When the source has no endpoint, the field keeps its initial null.
		if (other.getEndSessionEndpoint() != null)
			setEndSessionEndpoint(new CFGRedirectUrl(other.getEndSessionEndpoint()));

		setUseBasicAuthFormEncoding(other.isUseBasicAuthFormEncoding());
		setUseDPoP(other.isUseDPoP());
	}

	/**
	 * Each attribute is read with a fallback for when it is absent. The defaults match
	 * VALIDATION_DEFS and the defaults createElement passes when writing.
	 */
	private CFGOpenIdDataSource(Element element)
	{
		super(element);
		setIssuer(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_ISSUER));
		setUsernameClaim(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_USERNAME_CLAIM));
		setTreatAccessTokenAsOpaque(XMLUtil.getBooleanAttributeNS(
				element, Namespace.NULL, ATTR_TREAT_ACCESS_TOKEN_AS_OPAQUE, false));
		setIgnoreIdToken(XMLUtil.getBooleanAttributeNS(
				element, Namespace.NULL, ATTR_IGNORE_ID_TOKEN, false));
		setClientAuthType(XMLUtil.getEnumAttributeNS(
				element, Namespace.NULL, ATTR_CLIENT_AUTH, ClientAuthType.STRONGEST));
		// Read as a period and converted to milliseconds. An absent attribute gives 500, and a
		// negative result would also become 500 in setMaxClockSkew.
		setMaxClockSkew(XMLUtil.getIntegerPeriodAttributeNS(element, Namespace.NULL, ATTR_MAX_CLOCK_SKEW,
				TimeUnit.MILLISECONDS, DEFAULT_MAX_CLOCK_SKEW));
		setAutoUpdateJwks(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_AUTO_UPDATE_JWKS, false));

		setClientJwtContentEncryptionAlgorithm(
				XMLUtil.getEnumAttributeNS(element, Namespace.NULL,
						ATTR_CLIENT_JWT_CE_ALG, ContentEncryptionAlgorithm.DEFAULT));
		setClientJwtSymmetricKeyWrappingAlgorithm(
				XMLUtil.getEnumAttributeNS(element, Namespace.NULL,
						ATTR_CLIENT_JWT_SYM_KW_ALG, KeyManagementAlgorithm.DEFAULT));
		setClientJwtRsaKeyWrappingAlgorithm(
				XMLUtil.getEnumAttributeNS(element, Namespace.NULL,
						ATTR_CLIENT_JWT_RSA_KW_ALG, KeyManagementAlgorithm.DEFAULT));
		setClientJwtEcKeyAgreementAlgorithm(
				XMLUtil.getEnumAttributeNS(element, Namespace.NULL,
						ATTR_CLIENT_JWT_EC_KA_ALG, KeyManagementAlgorithm.DEFAULT));

		setUseBasicAuthFormEncoding(XMLUtil.getBooleanAttributeNS(
				element, Namespace.NULL, ATTR_USE_BASIC_AUTH_FORM_ENCODING, false));
		setUseDPoP(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_USE_DPOP, false));

		// The optional RequestParameters child contributes only its enabled entries. Names
		// rejected by StringUtil.isDefined are dropped in addRequestParameter, and a repeated name
		// keeps the later value.
		ConfigNamedValues rps =
				newInstance(element, ConfigNamedValues.getFactory(TAG_REQUEST_PARAMETERS, getNamespace()));
		if (rps != null)
		{
			for (ConfigNamedValue p : rps.getEnabledNamedValues())
				addRequestParameter(p.getName(), p.getValue());
		}

		setIgnoreEndSessionEndpoint(XMLUtil.getBooleanAttributeNS(
				element, Namespace.NULL, ATTR_IGNORE_END_SESSION_ENDPOINT, false));
		// The factory result is stored as returned, including null, which validate checks before
		// touching the endpoint.
		setEndSessionEndpoint(newInstance(element, CFGRedirectUrl.getFactory()));
	}

	@Override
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
		m_issuer = StringUtil.notEmpty(issuer);
	}

	public String getUsernameClaim()
	{
		return m_usernameClaim;
	}

	public void setUsernameClaim(String usernameClaim)
	{
		m_usernameClaim = StringUtil.notEmpty(usernameClaim);
	}

	public boolean isTreatAccessTokenAsOpaque()
	{
		return m_treatAccessTokenAsOpaque;
	}

	public void setTreatAccessTokenAsOpaque(boolean treatAccessTokenAsOpaque)
	{
		m_treatAccessTokenAsOpaque = treatAccessTokenAsOpaque;
	}

	public boolean isIgnoreIdToken()
	{
		return m_ignoreIdToken;
	}

	public void setIgnoreIdToken(boolean ignoreIdToken)
	{
		m_ignoreIdToken = ignoreIdToken;
	}

	public ClientAuthType getClientAuthType()
	{
		return m_clientAuthType;
	}

	/**
	 * Null maps to STRONGEST, so callers can clear the setting without ever leaving the field
	 * null.
	 */
	public void setClientAuthType(ClientAuthType type)
	{
		m_clientAuthType = (type != null)? type : ClientAuthType.STRONGEST;
	}

	public ContentEncryptionAlgorithm getClientJwtContentEncryptionAlgorithm()
	{
		return m_ceAlg;
	}

	public void setClientJwtContentEncryptionAlgorithm(ContentEncryptionAlgorithm algorithm)
	{
		m_ceAlg = (algorithm != null)? algorithm : ContentEncryptionAlgorithm.DEFAULT;
	}

	public KeyManagementAlgorithm getClientJwtSymmetricKeyWrappingAlgorithm()
	{
		return m_symKwAlg;
	}

	public void setClientJwtSymmetricKeyWrappingAlgorithm(KeyManagementAlgorithm algorithm)
	{
		// Null maps to DEFAULT. buildString treats any value other than DEFAULT as
		// enabling client JWT encryption.
		m_symKwAlg = (algorithm != null)? algorithm : KeyManagementAlgorithm.DEFAULT;
	}

	public KeyManagementAlgorithm getClientJwtRsaKeyWrappingAlgorithm()
	{
		return m_rsaKwAlg;
	}

	public void setClientJwtRsaKeyWrappingAlgorithm(KeyManagementAlgorithm algorithm)
	{
		m_rsaKwAlg = (algorithm != null)? algorithm : KeyManagementAlgorithm.DEFAULT;
	}

	public KeyManagementAlgorithm getClientJwtEcKeyAgreementAlgorithm()
	{
		return m_ecKaAlg;
	}

	public void setClientJwtEcKeyAgreementAlgorithm(KeyManagementAlgorithm algorithm)
	{
		m_ecKaAlg = (algorithm != null)? algorithm : KeyManagementAlgorithm.DEFAULT;
	}

	public int getMaxClockSkew()
	{
		return m_maxClockSkew;
	}

	/**
	 * Only negative values are replaced. For example, -1 becomes 500, while 0 is kept as 0.
	 */
	public void setMaxClockSkew(int maxClockSkew)
	{
		m_maxClockSkew = (maxClockSkew >= 0)? maxClockSkew : DEFAULT_MAX_CLOCK_SKEW;
	}

	public boolean isAutoUpdateJwks()
	{
		return m_autoUpdateJwks;
	}

	public void setAutoUpdateJwks(boolean autoUpdateJwks)
	{
		m_autoUpdateJwks = autoUpdateJwks;
	}

	/**
	 * Returns a view over the live map's entries, not a snapshot. Later add and remove calls show
	 * through it, and add or remove calls on the view itself fail.
	 */
	public Collection<? extends Map.Entry<? extends String, ? extends String>> getRequestParameters()
	{
		return Collections.unmodifiableCollection(m_requestParameters.entrySet());
	}

	/**
	 * The map is cleared first, so a null or empty argument leaves no parameters. Entries go
	 * through addRequestParameter one by one and follow its name rule.
	 */
	public void setRequestParameters(Collection<? extends Map.Entry<? extends String, ? extends String>> rps)
	{
		m_requestParameters.clear();
		if (!CollectionUtil.isEmpty(rps))
			for (Map.Entry<? extends String, ? extends String> p : rps)
				addRequestParameter(p.getKey(), p.getValue());
	}

	/**
	 * A name rejected by StringUtil.isDefined is ignored without any error. A null value is stored
	 * as is, and buildString then prints the name alone.
	 */
	public void addRequestParameter(String name, String value)
	{
		if (StringUtil.isDefined(name))
			m_requestParameters.put(name, value);
	}

	/**
	 * Returns the removed value, or null when the name is rejected or not present.
	 */
	public String removeRequestParameter(String name)
	{
		return (StringUtil.isDefined(name))? m_requestParameters.remove(name) : null;
	}

	public boolean isIgnoreEndSessionEndpoint()
	{
		return m_ignoreEndSessionEndpoint;
	}

	public void setIgnoreEndSessionEndpoint(boolean ignoreEndSessionEndpoint)
	{
		m_ignoreEndSessionEndpoint = ignoreEndSessionEndpoint;
	}

	public CFGRedirectUrl getEndSessionEndpoint()
	{
		return m_endSessionEndpoint;
	}

	public void setEndSessionEndpoint(CFGRedirectUrl endSessionEndpoint)
	{
		m_endSessionEndpoint = endSessionEndpoint;
	}

	public boolean isUseBasicAuthFormEncoding()
	{
		return m_useBasicAuthFormEncoding;
	}

	public void setUseBasicAuthFormEncoding(boolean useBasicAuthFormEncoding)
	{
		m_useBasicAuthFormEncoding = useBasicAuthFormEncoding;
	}

	public boolean isUseDPoP()
	{
		return m_useDPoP;
	}

	public void setUseDPoP(boolean useDPoP)
	{
		m_useDPoP = useDPoP;
	}

	/**
	 * Declares the accepted attributes and child elements, with their defaults, for the validation
	 * framework. Issuer is REQUIRED, and maxClockSkew is a millisecond period limited to 0 through
	 * Integer.MAX_VALUE. The request parameters child and the redirect URL may each appear at most
	 * once.
	 */
	private final static Collection<? extends ValidationItem> VALIDATION_DEFS =
			CollectionUtil.finalCollection(
					new AttrDefString(ATTR_ISSUER, Required.REQUIRED),
					new AttrDefString(ATTR_USERNAME_CLAIM),
					new AttrDefBoolean(ATTR_TREAT_ACCESS_TOKEN_AS_OPAQUE).defaultValue(false),
					new AttrDefBoolean(ATTR_IGNORE_ID_TOKEN).defaultValue(false),
					new AttrDefEnum<ClientAuthType>(ATTR_CLIENT_AUTH, ClientAuthType.STRONGEST)
							.defaultValue(ClientAuthType.STRONGEST),
					new AttrDefInteger(ATTR_MAX_CLOCK_SKEW, 0, Integer.MAX_VALUE)
							.period(TimeUnit.MILLISECONDS)
							.defaultValue(DEFAULT_MAX_CLOCK_SKEW),
					new AttrDefBoolean(ATTR_AUTO_UPDATE_JWKS).defaultValue(false),
					new AttrDefEnum<ContentEncryptionAlgorithm>(ATTR_CLIENT_JWT_CE_ALG,
							ContentEncryptionAlgorithm.DEFAULT).defaultValue(ContentEncryptionAlgorithm.DEFAULT),
					new AttrDefEnum<KeyManagementAlgorithm>(ATTR_CLIENT_JWT_SYM_KW_ALG,
							KeyManagementAlgorithm.DEFAULT).defaultValue(KeyManagementAlgorithm.DEFAULT),
					new AttrDefEnum<KeyManagementAlgorithm>(ATTR_CLIENT_JWT_RSA_KW_ALG,
							KeyManagementAlgorithm.DEFAULT).defaultValue(KeyManagementAlgorithm.DEFAULT),
					new AttrDefEnum<KeyManagementAlgorithm>(ATTR_CLIENT_JWT_EC_KA_ALG,
							KeyManagementAlgorithm.DEFAULT).defaultValue(KeyManagementAlgorithm.DEFAULT),
					new ElementDefStaticChild(
							ConfigNamedValues.getFactory(TAG_REQUEST_PARAMETERS,
									CFGOConstants.CFGO_NS).getQName(), Cardinality.ZEROORONE),
					CFGRedirectUrl.ZERO_OR_ONE,
					new AttrDefBoolean(ATTR_IGNORE_END_SESSION_ENDPOINT).defaultValue(false),
					new AttrDefBoolean(ATTR_USE_BASIC_AUTH_FORM_ENCODING).defaultValue(false),
					new AttrDefBoolean(ATTR_USE_DPOP).defaultValue(false)
			);

	/**
	 * This class's definitions are added after the superclass ones. If the superclass returns
	 * null, null is passed through and nothing is added.
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> results)
	{
		if ((results = super.getValidationItems(results)) != null)
			results.addAll(VALIDATION_DEFS);
		return results;
	}

	/**
	 * Runs only for enabled data sources, inside a context pushed for this object and closed by
	 * try-with-resources. In mitigate mode an invalid algorithm or endpoint produces a warning and
	 * the value is reset; otherwise it produces an error and the value stays.
	 */
	@Override
	public void validate(ValidationMessages messages)
	{
		if (isEnabled())
			try (ValidationMessages context = messages.pushContext(this))
		{
			super.validate(context);

			// A missing issuer is always an error, even in mitigate mode, because there is no
			// default to fall back on.
			if (!StringUtil.isDefined(getIssuer()))
				context.addError("Missing issuer URI.");

			// DEFAULT skips the check. Any other value is rejected when JWA reports its XML
			// identifier as an asymmetric-key algorithm.
			if ((getClientJwtSymmetricKeyWrappingAlgorithm() != KeyManagementAlgorithm.DEFAULT) &&
					JWA.isAsymmetricKeyAlgorithm(getClientJwtSymmetricKeyWrappingAlgorithm().toXml()))
			{
				if (context.isMitigateErrors())
				{
					context.addWarning("Invalid algorithm identifier for client JWT symmetric key wrapping. Default will be used.");
					setClientJwtSymmetricKeyWrappingAlgorithm(KeyManagementAlgorithm.DEFAULT);
				}
				else
					context.addError("Invalid algorithm identifier for client JWT symmetric key wrapping.");
			}

			// This check is the reverse of the symmetric one: anything JWA does not report as RSA
			// is rejected, so an unrecognized identifier fails too.
			if ((getClientJwtRsaKeyWrappingAlgorithm() != KeyManagementAlgorithm.DEFAULT) &&
					!JWA.isRSAAlgorithm(getClientJwtRsaKeyWrappingAlgorithm().toXml()))
			{
				if (context.isMitigateErrors())
				{
					context.addWarning("Invalid algorithm identifier for client JWT RSA key wrapping. Default will be used.");
					setClientJwtRsaKeyWrappingAlgorithm(KeyManagementAlgorithm.DEFAULT);
				}
				else
					context.addError("Invalid algorithm identifier for client JWT RSA key wrapping.");
			}

			// Same pattern as the RSA check: any non-DEFAULT value that JWA does not report as an
			// EC algorithm is rejected.
			if ((getClientJwtEcKeyAgreementAlgorithm() != KeyManagementAlgorithm.DEFAULT) &&
					!JWA.isECAlgorithm(getClientJwtEcKeyAgreementAlgorithm().toXml()))
			{
				if (context.isMitigateErrors())
				{
					context.addWarning("Invalid algorithm identifier for client JWT EC key agreement. Default will be used.");
					setClientJwtEcKeyAgreementAlgorithm(KeyManagementAlgorithm.DEFAULT);
				}
				else
					context.addError("Invalid algorithm identifier for client JWT EC key agreement.");
			}

			// Both the URL and the return parameter name are checked before anything is changed,
			// so one pass can report both problems. Only in mitigate mode is the endpoint then
			// dropped; in error mode it is kept.
			if (getEndSessionEndpoint() != null)
			{
				boolean error = false;
				if (!StringUtil.isDefined(getEndSessionEndpoint().getUrl()))
				{
					error = true;
					if (context.isMitigateErrors())
						context.addWarning("Missing end session endpoint URL. Ignoring endpoint.");
					else
						context.addError("Missing end session endpoint URL.");
				}
				if (!StringUtil.isDefined(getEndSessionEndpoint().getReturnParamName()))
				{
					error = true;
					if (context.isMitigateErrors())
						context.addWarning("Missing end session endpoint return parameter name. Ignoring endpoint.");
					else
						context.addError("Missing end session endpoint return parameter name.");
				}
				if (error && context.isMitigateErrors())
					setEndSessionEndpoint(null);
			}
		}
	}

	/**
	 * Each attribute write passes the same default that the element constructor uses when reading
	 * that attribute, so write and read stay paired.
	 */
	@Override
	public Element createElement(Document doc)
	{
		Element e = super.createElement(doc);

		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_ISSUER, getIssuer());
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_USERNAME_CLAIM, getUsernameClaim());
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_TREAT_ACCESS_TOKEN_AS_OPAQUE,
				isTreatAccessTokenAsOpaque(), false);
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_IGNORE_ID_TOKEN,
				isIgnoreIdToken(), false);
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_CLIENT_AUTH,
				getClientAuthType(), ClientAuthType.STRONGEST);
		// Written as a period in milliseconds, the same unit the element constructor reads with.
		XMLUtil.setPeriodAttributeNS(e, Namespace.NULL, ATTR_MAX_CLOCK_SKEW,
				TimeUnit.MILLISECONDS, getMaxClockSkew(), DEFAULT_MAX_CLOCK_SKEW);
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_AUTO_UPDATE_JWKS, isAutoUpdateJwks(), false);

		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_CLIENT_JWT_CE_ALG,
				getClientJwtContentEncryptionAlgorithm(), ContentEncryptionAlgorithm.DEFAULT);
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_CLIENT_JWT_SYM_KW_ALG,
				getClientJwtSymmetricKeyWrappingAlgorithm(), KeyManagementAlgorithm.DEFAULT);
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_CLIENT_JWT_RSA_KW_ALG,
				getClientJwtRsaKeyWrappingAlgorithm(), KeyManagementAlgorithm.DEFAULT);
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_CLIENT_JWT_EC_KA_ALG,
				getClientJwtEcKeyAgreementAlgorithm(), KeyManagementAlgorithm.DEFAULT);

		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_IGNORE_END_SESSION_ENDPOINT,
				isIgnoreEndSessionEndpoint(), false);
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_USE_BASIC_AUTH_FORM_ENCODING,
				isUseBasicAuthFormEncoding(), false);
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_USE_DPOP,
				isUseDPoP(), false);

		// The RequestParameters child is created only when parameters exist. It uses
		// getNamespace(), the same namespace the element constructor uses to look it up.
		if (!CollectionUtil.isEmpty(getRequestParameters()))
		{
			ConfigNamedValues rps = new ConfigNamedValues(TAG_REQUEST_PARAMETERS, getNamespace());
			for (Map.Entry<? extends String, ? extends String> p : getRequestParameters())
				rps.add(p.getKey(), p.getValue());
			append(e, rps);
		}

		appendIfNotEmpty(e, getEndSessionEndpoint());

		return e;
	}

	/**
	 * Appends the superclass text first, then one line per setting one indent level deeper. The
	 * encryption algorithms and request parameters sit a further level in, under their labels.
	 */
	@Override
	public StringBuilder buildString(StringBuilder b, int indentLevel)
	{
		b = super.buildString(b, indentLevel);

		StringUtil.toString(b, "Issuer", getIssuer(), indentLevel + 1);
		StringUtil.toString(b, "Username claim", getUsernameClaim(), indentLevel + 1);
		StringUtil.toString(b, "Treat access token as opaque", isTreatAccessTokenAsOpaque(),
				false, indentLevel + 1);
		StringUtil.toString(b, "Ignore ID token", isIgnoreIdToken(),
				false, indentLevel + 1);
		StringUtil.toString(b, "Client authentication type", getClientAuthType(), indentLevel + 1);
		StringUtil.toString(b, "Use form encoding with Basic auth", isUseBasicAuthFormEncoding(), indentLevel + 1);
		StringUtil.toString(b, "Use DPoP in initial token request", isUseDPoP(), indentLevel + 1);

		// The encryption block is printed only when at least one algorithm differs from DEFAULT.
		// NONE counts as different.
		if ((getClientJwtContentEncryptionAlgorithm() != ContentEncryptionAlgorithm.DEFAULT) ||
				(getClientJwtSymmetricKeyWrappingAlgorithm() != KeyManagementAlgorithm.DEFAULT) ||
				(getClientJwtRsaKeyWrappingAlgorithm() != KeyManagementAlgorithm.DEFAULT) ||
				(getClientJwtEcKeyAgreementAlgorithm() != KeyManagementAlgorithm.DEFAULT))
		{
			StringUtil.label(b, "Client JWT encryption is enabled", indentLevel + 1);
			StringUtil.toString(b, "Content encryption algorithm", getClientJwtContentEncryptionAlgorithm(),
					ContentEncryptionAlgorithm.DEFAULT, indentLevel + 2);
			StringUtil.toString(b, "Symmetric key wrapping algorithm", getClientJwtSymmetricKeyWrappingAlgorithm(),
					KeyManagementAlgorithm.DEFAULT, indentLevel + 2);
			StringUtil.toString(b, "RSA key wrapping algorithm", getClientJwtRsaKeyWrappingAlgorithm(),
					KeyManagementAlgorithm.DEFAULT, indentLevel + 2);
			StringUtil.toString(b, "EC key wrapping algorithm", getClientJwtEcKeyAgreementAlgorithm(),
					KeyManagementAlgorithm.DEFAULT, indentLevel + 2);
		}

		// Passes the stored millisecond value, for example 500 when the default is in effect.
		StringUtil.toStringPeriod(b, "Maximum clock skew", getMaxClockSkew(), indentLevel + 1);
		StringUtil.toString(b, "Automatically update provider JWKS", isAutoUpdateJwks(),
				false, indentLevel + 1);

		// Each parameter is printed as a name and value pair. When StringUtil.isDefined rejects
		// the value, only the key is printed, at indent level plus two, on its own line.
		if (!CollectionUtil.isEmpty(getRequestParameters()))
		{
			StringUtil.label(b, "Additional request parameters", indentLevel + 1);
			for (Map.Entry<? extends String, ? extends String> p : getRequestParameters())
			{
				if (StringUtil.isDefined(p.getValue()))
					StringUtil.toString(b, p.getKey(), p.getValue(), indentLevel + 2);
				else
					b.append(StringUtil.getSpaces(indentLevel + 2)).append(p.getKey()).append('\n');
			}
		}

		// Both the ignore flag and the endpoint are printed, so the text shows an endpoint even
		// when the flag is set.
		StringUtil.toString(b, "Ignore end_session_endpoint", isIgnoreEndSessionEndpoint(),
				false, indentLevel + 1);
		StringUtil.toStringLabeled(b, "End session endpoint", getEndSessionEndpoint(), indentLevel + 1);

		return b;
	}
}
