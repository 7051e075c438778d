package internal.osp.oidp.configuration.authsource.oauth2.oidc;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.json.NullJsonHandler;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.authsource.CFGAuthSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGAttributeMapEntry;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.io.StringReader;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGOpenIdAuthenticationSource extends CFGAuthSourceBase
{
	private static final String TAG_NAME = "OpenIdAuthenticationSource";
	private static final String TAG_CLAIMS_PARAMETER = "ClaimsParameter";
	private static final String ATTR_REQUEST_OBJECT_METHOD = "requestObjectMethod";
	private static final String ATTR_REQUEST_OBJECT_SIGNATURE_METHOD = "requestObjectSignatureMethod";
	private static final String ATTR_CACHE_REQUEST_OBJECT = "cacheRequestObject";
	private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.oauth2.oidc.OpenIdAuthenticationSource";

	// Enumerations

	public static enum RequestObjectMethod implements XMLEnum<RequestObjectMethod>
	{
		/**
		 * The string given to each constant is the attribute value used in the XML. URI is written
		 * as "request_uri".
		 */
		NONE("none"),
		REQUEST("request"),
		URI("request_uri");

		private RequestObjectMethod(String xml)
		{
			this.m_xml = xml;
		}

		@Override
		public RequestObjectMethod fromXml(String xml)
		{
			return XMLEnumImpl.fromXml(xml, this);
		}

		@Override
		public String toXml()
		{
			return this.m_xml;
		}

		@Override
		public RequestObjectMethod[] enumValues()
		{
			return RequestObjectMethod.values();
		}

		private final String m_xml;
	}

	public static enum RequestObjectSignatureMethod implements XMLEnum<RequestObjectSignatureMethod>
	{
		/**
		 * The strings are the XML values of requestObjectSignatureMethod, and CLIENT_SECRET is the
		 * default.
		 */
		NONE("none"),
		PRIVATE_KEY("private_key"),
		CLIENT_SECRET("client_secret");

		private RequestObjectSignatureMethod(String xml)
		{
			this.m_xml = xml;
		}

		@Override
		public RequestObjectSignatureMethod fromXml(String xml)
		{
			return XMLEnumImpl.fromXml(xml, this);
		}

		@Override
		public String toXml()
		{
			return this.m_xml;
		}

		@Override
		public RequestObjectSignatureMethod[] enumValues()
		{
			return RequestObjectSignatureMethod.values();
		}

		private final String m_xml;
	}

	// The object factory for this element type
	private static final XMLBaseFactory<CFGOpenIdAuthenticationSource> FACTORY = new CFGFactoryBase<CFGOpenIdAuthenticationSource>(TAG_NAME)
	{
		@Override
		public CFGOpenIdAuthenticationSource newInstance(Element element)
		{
			// The factory is the only path into the private deserialization constructor.
			return new CFGOpenIdAuthenticationSource(element);
		}
	};

	// Accessor for the factory associated with this object.
	public static XMLBaseFactory<CFGOpenIdAuthenticationSource> getFactory()
	{
		return CFGOpenIdAuthenticationSource.FACTORY;
	}

	// The following attributes and elements represent OpenID Authentication Source-specific settings.

	// The principal serialization for this authentication source.
	private CFGPrincipalSerialization m_principalSerialization;

	private String m_claimsParameter;
	private TernaryValue m_claimsParameterValid;
	private RequestObjectMethod m_requestObjectMethod;
	private RequestObjectSignatureMethod m_requestObjectSignatureMethod;
	private boolean m_cacheRequestObject;

	// Constructor with default settings
	public CFGOpenIdAuthenticationSource(String name, String displayName)
	{
		// A new source starts with no claims parameter, request object method NONE, signature
		// method CLIENT_SECRET, caching off and a default principal serialization.
		super(name, displayName, TAG_NAME);
		this.setClaimsParameterValid(null);

		// Initialize with default values.
		this.setPrincipalSerialization(null);
		this.setRequestObjectMethod(null);
		this.setRequestObjectSignatureMethod(null);
	}

	// Copy constructor
	public CFGOpenIdAuthenticationSource(CFGOpenIdAuthenticationSource source)
	{
		super(source);
		// The copy keeps the source's validated state, so a copy of a validated source returns its
		// claims parameter without being revalidated.
		this.setClaimsParameterValid(source.isClaimsParameterValid());

		// This is a deep copy, so changing the copy's token flags leaves the source untouched. The
		// getter never returns null because the setter substitutes a default instance.
		this.setPrincipalSerialization(new CFGPrincipalSerialization(source.getPrincipalSerialization()));
		this.setClaimsParameter(source.getClaimsParameter());
		this.setRequestObjectMethod(source.getRequestObjectMethod());
		this.setCacheRequestObject(source.isCacheRequestObject());
		this.setRequestObjectSignatureMethod(source.getRequestObjectSignatureMethod());
	}

	// Deserialization constructor
	private CFGOpenIdAuthenticationSource(Element element)
	{
		super(element);
		// A freshly read element is always unvalidated, whatever its claims text.
		this.setClaimsParameterValid(null);

		// The defaults here (NONE, and CLIENT_SECRET below) must match VALIDATION_REFS and the
		// defaults passed in createElement, or a read followed by a write would change the
		// configuration.
		this.setRequestObjectMethod(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_REQUEST_OBJECT_METHOD,
			CFGOpenIdAuthenticationSource.RequestObjectMethod.NONE));
		this.setRequestObjectSignatureMethod(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_REQUEST_OBJECT_SIGNATURE_METHOD,
			CFGOpenIdAuthenticationSource.RequestObjectSignatureMethod.CLIENT_SECRET));
		// A missing attribute means false, the same default used in VALIDATION_REFS and
		// createElement.
		this.setCacheRequestObject(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_CACHE_REQUEST_OBJECT, false));

		// Deserialize child objects
		this.setPrincipalSerialization(this.newInstance(element, CFGPrincipalSerialization.getFactory()));
		// The claims parameter is stored as the text of a child element, not as an attribute.
		this.setClaimsParameter(XMLUtil.getNS(element, this.getNamespace(), TAG_CLAIMS_PARAMETER));
	}

	/**
	 * Get the ternary validated state of the claims parameter. This state is set during validation.
	 *
	 * @return The ternary validated state of the claims parameter.
	 */
	protected TernaryValue isClaimsParameterValid()
	{
		return this.m_claimsParameterValid;
	}

	/**
	 * Set the ternary validated state of the claims parameter. This method is called during validation.
	 *
	 * @param valid
	 *            The ternary validated state of the claims parameter.
	 */
	protected void setClaimsParameterValid(TernaryValue valid)
	{
		// Null maps to UNDEFINED, so every constructor that passes null leaves the claims
		// parameter unvalidated until validate() runs.
		this.m_claimsParameterValid = valid != null ? valid : TernaryValue.UNDEFINED;
	}

	@Override
	public String getJavaClass()
	{
		return IMPLEMENTATION_CLASS;
	}

	/**
	 * Get the principal serialization.
	 *
	 * @return The principal serialization.
	 */
	public CFGPrincipalSerialization getPrincipalSerialization()
	{
		return this.m_principalSerialization;
	}

	/**
	 * Set the principal serialization.
	 *
	 * @param principalSerialization
	 *        The principal serialization.
	 */
	public void setPrincipalSerialization(CFGPrincipalSerialization principalSerialization)
	{
		// The getter never returns null. A null argument is replaced by a default instance
		// (refresh token on, all other flags off).
		this.m_principalSerialization = principalSerialization != null ? principalSerialization : new CFGPrincipalSerialization();
	}

	/**
	 * Get the claims request parameter in its raw form.
	 *
	 * @return The claims request parameter in its raw form.
	 */
	public String getClaimsParameter()
	{
		return this.m_claimsParameter;
	}

	/**
	 * Get the claims request parameter if it is valid; otherwise, null.
	 *
	 * @return The claims request parameter if it is valid; otherwise, null.
	 */
	public String getValidatedClaimsParameter()
	{
		// Only TRUE yields the value. UNDEFINED (never validated, or the source was disabled) and
		// FALSE (the JSON failed to parse) both give null.
		return this.isClaimsParameterValid() == TernaryValue.TRUE ? this.getClaimsParameter() : null;
	}

	/**
	 * Set the claims request parameter.
	 *
	 * @param claimsParameter
	 *        The claims request parameter.
	 */
	public void setClaimsParameter(String claimsParameter)
	{
		// Changing the value does not reset the validated state. A TRUE from an earlier validate()
		// would then apply to the new text, so call validate() again after setting it.
		this.m_claimsParameter = StringUtil.notEmpty(claimsParameter);
	}

	/**
	 * Get the method for sending authorization requests.
	 *
	 * @return The method for sending authorization requests.
	 */
	public RequestObjectMethod getRequestObjectMethod()
	{
		return this.m_requestObjectMethod;
	}

	/**
	 * Set the method for sending authorization requests.
	 *
	 * @param requestObjectMethod
	 *        The method for sending authorization requests.
	 */
	public void setRequestObjectMethod(RequestObjectMethod requestObjectMethod)
	{
		// Null becomes NONE, so the getter never returns null.
		this.m_requestObjectMethod = requestObjectMethod != null ? requestObjectMethod : CFGOpenIdAuthenticationSource.RequestObjectMethod.NONE;
	}

	/**
	 * Get the method for signing authorization request objects.
	 *
	 * @return The method for signing authorization request objects.
	 */
	public RequestObjectSignatureMethod getRequestObjectSignatureMethod()
	{
		return this.m_requestObjectSignatureMethod;
	}

	/**
	 * Set the method for signing authorization request objects.
	 *
	 * @param requestObjectSignatureMethod
	 *        The method for signing authorization request objects.
	 */
	public void setRequestObjectSignatureMethod(RequestObjectSignatureMethod requestObjectSignatureMethod)
	{
		// Null becomes CLIENT_SECRET, which is also the default when the attribute is absent on
		// read.
		this.m_requestObjectSignatureMethod = requestObjectSignatureMethod != null ? requestObjectSignatureMethod
			: RequestObjectSignatureMethod.CLIENT_SECRET;
	}

	/**
	 * Get the cache request object parameter.
	 *
	 * @return The cache request object parameter.
	 */
	public boolean isCacheRequestObject()
	{
		return this.m_cacheRequestObject;
	}

	/**
	 * Set the cache request object parameter.
	 *
	 * @param cacheRequestObject
	 *        The cache request object parameter.
	 */
	public void setCacheRequestObject(boolean cacheRequestObject)
	{
		this.m_cacheRequestObject = cacheRequestObject;
	}

	// Validation related variables and methods

	private static final Collection<? extends ValidationItem> VALIDATION_REFS = CollectionUtil.finalCollection(
		//@formatter:off
		new AttrDefEnum(ATTR_REQUEST_OBJECT_METHOD, RequestObjectMethod.NONE)
			.defaultValue(RequestObjectMethod.NONE),
		new AttrDefEnum(ATTR_REQUEST_OBJECT_SIGNATURE_METHOD, RequestObjectSignatureMethod.CLIENT_SECRET)
			.defaultValue(RequestObjectSignatureMethod.CLIENT_SECRET),
		new AttrDefBoolean(ATTR_CACHE_REQUEST_OBJECT)
			.defaultValue(false),
		new ElementDefStaticChild(CFGPrincipalSerialization.getFactory().getQName(), Cardinality.ZEROORONE),
		new ElementDefStaticChild(TAG_CLAIMS_PARAMETER, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE));
		//@formatter:on

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> out)
	{
		Collection<ValidationItem> validationRefs = super.getValidationItems(out);

		// If the superclass returns null, nothing is added and null is passed back to the caller.
		if (validationRefs != null)
		{
			validationRefs.addAll(VALIDATION_REFS);
		}

		return validationRefs;
	}

	@Override
	public void validate(ValidationMessages messages)
	{
		// Disabled sources skip every check below. Their claims state stays as it was, which is
		// UNDEFINED after construction.
		if (this.isEnabled())
		{
			// Messages added inside this block are recorded under this entity's context, and the
			// context is closed on exit.
			try (ValidationMessages validationMessages = messages.pushEntityContext(this))
			{
				super.validate(validationMessages);

				this.validate(validationMessages, this.getPrincipalSerialization());

				// Claims parameter JSON validation
				if (StringUtil.isDefined(this.getClaimsParameter()))
				{
					JSONParser parser = JSONParserFactory.newInstance().newParser(new StringReader(this.getClaimsParameter()));

					// Only whether parse() throws matters here. The handler's events are not kept.
					parser.setHandler(NullJsonHandler.INSTANCE);

					try
					{
						parser.parse();
						// TRUE is set only after the whole string parses without an exception.
						this.setClaimsParameterValid(TernaryValue.TRUE);
					}
					catch (JSONParseException e)
					{
						this.setClaimsParameterValid(TernaryValue.FALSE);

						// In mitigate mode the failure is only a warning and the source stays in
						// use. Because the state is FALSE, getValidatedClaimsParameter returns
						// null and no claims parameter is passed on.
						if (validationMessages.isMitigateErrors())
						{
							validationMessages
								.addWarning("Invalid claims parameter value: " + e.toString() + "; no claims parameter will be sent with authorization requests.");
						}
						else
						{
							validationMessages.addError("Invalid claims parameter value: " + e.toString());
						}
					}
				}

				// This runs last so that errors from the claims check above count too.
				ConfigUtil.disableIfError(this, validationMessages);
			}
		}
	}

	@Override
	public Element createElement(Document document)
	{
		Element element = super.createElement(document);

		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_REQUEST_OBJECT_METHOD, this.getRequestObjectMethod(), RequestObjectMethod.NONE);
		XMLUtil.setAttributeNS(element,
			Namespace.NULL,
			ATTR_REQUEST_OBJECT_SIGNATURE_METHOD,
			this.getRequestObjectSignatureMethod(),
			RequestObjectSignatureMethod.CLIENT_SECRET);
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_CACHE_REQUEST_OBJECT, this.isCacheRequestObject(), false);

		// isEmpty() is true when every flag holds its default, in which case the element is not
		// written. On read, an absent element falls back to those same defaults.
		this.appendIfNotEmpty(element, this.getPrincipalSerialization());
		XMLUtil.setNS(element, this.getNamespace(), TAG_CLAIMS_PARAMETER, this.getClaimsParameter());

		return element;
	}

	@Override
	public StringBuilder buildString(StringBuilder builder, int indent)
	{
		builder = super.buildString(builder, indent);
		StringUtil.toString(builder, "Request object method", this.getRequestObjectMethod(), CFGOpenIdAuthenticationSource.RequestObjectMethod.NONE, indent + 1);

		// The signature method only matters when a request object is sent, so it is listed only
		// for REQUEST and URI.
		if (this.getRequestObjectMethod() != CFGOpenIdAuthenticationSource.RequestObjectMethod.NONE)
		{
			StringUtil.toString(builder, "Signature method", this.getRequestObjectSignatureMethod(), indent + 2);
		}

		// Caching applies only to request_uri, so the flag is listed only for URI.
		if (this.getRequestObjectMethod() == CFGOpenIdAuthenticationSource.RequestObjectMethod.URI)
		{
			StringUtil.toString(builder, "Cache generated objects", this.isCacheRequestObject(), indent + 2);
		}

		StringUtil.toString(builder, this.getPrincipalSerialization(), indent + 1);
		StringUtil.toString(builder, "Claims parameter", this.getClaimsParameter(), indent + 1);

		return builder;
	}

	/**
	 * Represents the OpenID principal serialization source data.
	 *
	 */
	public static class CFGPrincipalSerialization extends XMLBase
	{
		CFGAttributeMapEntry x;

		private static final String TAG_NAME = "PrincipalSerialization";
		private static final String ATTR_ACCESS_TOKEN = "accessToken";
		private static final String ATTR_REFRESH_TOKEN = "refreshToken";
		private static final String ATTR_ID_TOKEN = "idToken";
		private static final String ATTR_CLAIMS = "claims";

		private static final boolean DEFAULT_USE_ACCESS_TOKEN = false;
		/**
		 * Refresh token is the only flag that defaults to true. Changing any DEFAULT_ constant
		 * requires the matching test in isEmpty() to change with it.
		 */
		private static final boolean DEFAULT_USE_REFRESH_TOKEN = true;
		private static final boolean DEFAULT_USE_ID_TOKEN = false;
		private static final boolean DEFAULT_USE_CLAIMS = false;

		// The object factory for this element type
		private static final XMLBaseFactory<CFGPrincipalSerialization> FACTORY = new CFGFactoryBase<CFGPrincipalSerialization>(TAG_NAME)
		{
			@Override
			public CFGPrincipalSerialization newInstance(Element element)
			{
				return new CFGPrincipalSerialization(element);
			}
		};

		// Accessor for the factory associated with this object.
		public static XMLBaseFactory<CFGPrincipalSerialization> getFactory()
		{
			// Used both to read the child element and to supply its qualified name for validation.
			return CFGPrincipalSerialization.FACTORY;
		}

		private boolean m_useAccessToken;
		private boolean m_useRefreshToken;
		private boolean m_useIdToken;
		private boolean m_useClaims;

		// Default constructor
		public CFGPrincipalSerialization()
		{
			// A principal serialization built in code is placed in the CFGO namespace, the same
			// one its validation entry is declared under.
			super(TAG_NAME, CFGOConstants.CFGO_NS);

			this.m_useAccessToken = DEFAULT_USE_ACCESS_TOKEN;
			this.m_useRefreshToken = DEFAULT_USE_REFRESH_TOKEN;
			this.m_useIdToken = DEFAULT_USE_ID_TOKEN;
			this.m_useClaims = DEFAULT_USE_CLAIMS;
		}

		// Copy constructor
		public CFGPrincipalSerialization(CFGPrincipalSerialization source)
		{
			super(source);

			this.setUseAccessToken(source.isUseAccessToken());
			this.setUseRefreshToken(source.isUseRefreshToken());
			this.setUseIdToken(source.isUseIdToken());
			this.setUseClaims(source.isUseClaims());
		}

		// Deserialization constructor
		private CFGPrincipalSerialization(Element element)
		{
			super(element);

			// Each absent attribute takes its DEFAULT_ constant, the same value used by
			// VALIDATION_REFS and createElement.
			this.setUseAccessToken(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_ACCESS_TOKEN, DEFAULT_USE_ACCESS_TOKEN));
			this.setUseRefreshToken(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_REFRESH_TOKEN, DEFAULT_USE_REFRESH_TOKEN));
			this.setUseIdToken(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_ID_TOKEN, DEFAULT_USE_ID_TOKEN));
			this.setUseClaims(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_CLAIMS, DEFAULT_USE_CLAIMS));
		}

		/**
		 * Determine whether this object is functionally empty.
		 *
		 * @return True if this object is functionally empty; otherwise, false.
		 */
		public boolean isEmpty()
		{
			// Empty means every flag still holds its default value.
			return !this.isUseAccessToken() && this.isUseRefreshToken() && !this.isUseIdToken() && !this.isUseClaims();
		}

		/**
		 * Get the use access token flag.
		 *
		 * @return The use access token flag.
		 */
		public boolean isUseAccessToken()
		{
			return this.m_useAccessToken;
		}

		/**
		 * Set the use access token flag.
		 *
		 * @param useAccessToken
		 *        The use access token flag.
		 */
		public void setUseAccessToken(boolean useAccessToken)
		{
			this.m_useAccessToken = useAccessToken;
		}

		/**
		 * Get the use refresh token flag.
		 *
		 * @return The use refresh token flag.
		 */
		public boolean isUseRefreshToken()
		{
			return this.m_useRefreshToken;
		}

		/**
		 * Set the use refresh token flag.
		 *
		 * @param useRefreshToken
		 *        The use refresh token flag.
		 */
		public void setUseRefreshToken(boolean useRefreshToken)
		{
			this.m_useRefreshToken = useRefreshToken;
		}

		/**
		 * Get the use ID token flag.
		 *
		 * @return The use ID token flag.
		 */
		public boolean isUseIdToken()
		{
			return this.m_useIdToken;
		}

		/**
		 * Set the use ID token flag.
		 *
		 * @param useIdToken
		 *        The use ID token flag.
		 */
		public void setUseIdToken(boolean useIdToken)
		{
			this.m_useIdToken = useIdToken;
		}

		/**
		 * Get the use claims flag.
		 *
		 * @return The use claims flag.
		 */
		public boolean isUseClaims()
		{
			return this.m_useClaims;
		}

		/**
		 * Set the use claims flag.
		 *
		 * @param useClaims
		 *        The use claims flag.
		 */
		public void setUseClaims(boolean useClaims)
		{
			this.m_useClaims = useClaims;
		}

		// Validation related variables and methods

		private static final Collection<? extends ValidationItem> VALIDATION_REFS = CollectionUtil.finalCollection(
			//@formatter:off
			new AttrDefBoolean(ATTR_ACCESS_TOKEN)
				.defaultValue(DEFAULT_USE_ACCESS_TOKEN),
			new AttrDefBoolean(ATTR_REFRESH_TOKEN)
				.defaultValue(DEFAULT_USE_REFRESH_TOKEN),
			new AttrDefBoolean(ATTR_ID_TOKEN)
				.defaultValue(DEFAULT_USE_ID_TOKEN),
			new AttrDefBoolean(ATTR_CLAIMS)
				.defaultValue(DEFAULT_USE_CLAIMS));
			//@formatter:on

		@Override
		public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> out)
		{
			Collection<ValidationItem> validationRefs = super.getValidationItems(out);

			if (validationRefs != null)
			{
				validationRefs.addAll(VALIDATION_REFS);
			}

			return validationRefs;
		}

		@Override
		public Element createElement(Document document)
		{
			Element element = super.createElement(document);

			// Each flag is written along with its default, the same constant used when reading, so
			// the round trip keeps the value.
			XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ACCESS_TOKEN, this.isUseAccessToken(), DEFAULT_USE_ACCESS_TOKEN);
			XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_REFRESH_TOKEN, this.isUseRefreshToken(), DEFAULT_USE_REFRESH_TOKEN);
			XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ID_TOKEN, this.isUseIdToken(), DEFAULT_USE_ID_TOKEN);
			XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_CLAIMS, this.isUseClaims(), DEFAULT_USE_CLAIMS);

			return element;
		}

		@Override
		public StringBuilder buildString(StringBuilder builder, int indent)
		{
			builder = super.buildString(builder, indent);

			StringUtil.toString(builder, "Use access token", this.isUseAccessToken(), indent + 1);
			StringUtil.toString(builder, "Use refresh token", this.isUseRefreshToken(), indent + 1);
			StringUtil.toString(builder, "Use ID token", this.isUseIdToken(), indent + 1);
			StringUtil.toString(builder, "Use claims", this.isUseClaims(), indent + 1);

			return builder;
		}
	}
}
