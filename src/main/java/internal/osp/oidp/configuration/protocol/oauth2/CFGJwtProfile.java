/*
 * Models a JwtProfile configuration element: an enabled flag plus three child sections for
 * client_secret_jwt, private_key_jwt and bearer JWT. Each section holds a max token lifetime in
 * seconds and a jti requirement, and the bearer section adds four flags and a map of trusted
 * issuers with key sets. Every class can be built empty, copied from a base, or parsed from a DOM
 * Element through its factory, and createElement and buildString write it back out. applyTemplate
 * merges a template into an instance, and applyProtocol fills unset lifetimes from the protocol
 * runtime. validate checks only enabled parts and calls ConfigUtil.disableIfError once messages
 * are recorded.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateIntPeriodValue;
import internal.atlaslite.jcce.xml.TemplateIntValue;
import internal.atlaslite.jcce.xml.TemplateStringValue;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.oidp.configuration.protocol.HasProtocolRuntime;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Root of the JWT profile tree; every constructor routes its children through the setters, so the
 * three child getters never return null.
 */
public class CFGJwtProfile
	extends
		CFGXmlBase
	implements
		HasIsEnabled,
		HasApplyTemplate<CFGJwtProfile>,
		HasCloneTemplate<CFGJwtProfile>
{
	private static final String TAG_NAME = "JwtProfile";

	/**
	 * Parses elements through the private Element constructor; its QName also feeds ZERO_OR_ONE
	 * below.
	 */
	private static final XMLBaseFactory<CFGJwtProfile> FACTORY = new CFGFactoryBase<>(TAG_NAME)
	{
		@Override
		public CFGJwtProfile newInstance(Element element)
		{
			return new CFGJwtProfile(element);
		}
	};

	public static XMLBaseFactory<CFGJwtProfile> getFactory()
	{
		return FACTORY;
	}

	/**
	 * Validation item a parent element can list to allow at most one JwtProfile child.
	 */
	public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild(FACTORY.getQName(), Cardinality.ZEROORONE);

	/**
	 * Backs the enabled attribute, defaulting to true when the attribute is absent.
	 */
	private final XmlHasIsEnabledImpl m_isEnabledImpl;
	private CFGClientSecretJwt m_clientSecretJwt;
	private CFGPrivateKeyJwt m_privateKeyJwt;
	private CFGBearerJwt m_bearerJwt;

	public CFGJwtProfile()
	{
		super(TAG_NAME);
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
		setClientSecretJwt(null);
		setPrivateKeyJwt(null);
		setBearerJwt(null);
	}

	/**
	 * Builds new child objects from the base's children instead of sharing them, so later edits to
	 * this copy leave the base untouched.
	 */
	public CFGJwtProfile(CFGJwtProfile base)
	{
		super(base);
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, base.getIsEnabledImpl());
		setClientSecretJwt(new CFGClientSecretJwt(base.getClientSecretJwt()));
		setPrivateKeyJwt(new CFGPrivateKeyJwt(base.getPrivateKeyJwt()));
		setBearerJwt(new CFGBearerJwt(base.getBearerJwt()));
	}

	/**
	 * Each child parsed from the element goes through its setter, so a result of null is replaced
	 * by an empty default section.
	 */
	private CFGJwtProfile(Element element)
	{
		super(element);
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
		setClientSecretJwt(newInstance(element, CFGClientSecretJwt.getFactory()));
		setPrivateKeyJwt(newInstance(element, CFGPrivateKeyJwt.getFactory()));
		setBearerJwt(newInstance(element, CFGBearerJwt.getFactory()));
	}

	/**
	 * Only lifetimes that were never set are changed; see CFGJwtRequirementsBase.applyProtocol.
	 */
	public void applyProtocol(HasProtocolRuntime protocolRuntime)
	{
		getClientSecretJwt().applyProtocol(protocolRuntime);
		getPrivateKeyJwt().applyProtocol(protocolRuntime);
		getBearerJwt().applyProtocol(protocolRuntime);
	}

	/**
	 * Merges the three child sections only; the enabled flag of the template is not applied here.
	 */
	@Override
	public void applyTemplate(CFGJwtProfile template)
	{
		getClientSecretJwt().applyTemplate(template.getClientSecretJwt());
		getPrivateKeyJwt().applyTemplate(template.getPrivateKeyJwt());
		getBearerJwt().applyTemplate(template.getBearerJwt());
	}

	@Override
	public CFGJwtProfile cloneTemplate()
	{
		// A disabled profile does not carry its settings over: it clones to a fresh default, which
		// is enabled with empty children.
		return isEnabled() ? new CFGJwtProfile(this) : new CFGJwtProfile();
	}

	/**
	 * The isEnabled() term means a disabled profile is never reported empty, even when all three
	 * children are empty.
	 */
	public boolean isEmpty()
	{
		return isEnabled() && getClientSecretJwt().isEmpty() && getPrivateKeyJwt().isEmpty() && getBearerJwt().isEmpty();
	}

	protected XmlHasIsEnabledImpl getIsEnabledImpl()
	{
		return m_isEnabledImpl;
	}

	@Override
	public boolean isEnabled()
	{
		return getIsEnabledImpl().isEnabled();
	}

	public void setEnabled(boolean enabled)
	{
		getIsEnabledImpl().setEnabled(enabled);
	}

	public CFGClientSecretJwt getClientSecretJwt()
	{
		return m_clientSecretJwt;
	}

	public void setClientSecretJwt(CFGClientSecretJwt clientSecretJwt)
	{
		// Null falls back to a new empty section so callers can chain calls on the getter without
		// null checks.
		m_clientSecretJwt = clientSecretJwt != null ? clientSecretJwt : new CFGClientSecretJwt();
	}

	public CFGPrivateKeyJwt getPrivateKeyJwt()
	{
		return m_privateKeyJwt;
	}

	/**
	 * Maps an OAuth client authentication method name to its section; for example
	 * "private_key_jwt" returns getPrivateKeyJwt(). The bearer section is never returned, and an
	 * undefined name or any other method gives null.
	 */
	public HasJwtProfileRestrictions getClientAuthRestrictions(String clientAuthMethod)
	{
		if (StringUtil.isDefined(clientAuthMethod))
		{
			switch (clientAuthMethod)
			{
				case "client_secret_jwt":
					return getClientSecretJwt();
				case "private_key_jwt":
					return getPrivateKeyJwt();
			}
		}
		return null;
	}

	public void setPrivateKeyJwt(CFGPrivateKeyJwt privateKeyJwt)
	{
		m_privateKeyJwt = privateKeyJwt != null ? privateKeyJwt : new CFGPrivateKeyJwt();
	}

	public CFGBearerJwt getBearerJwt()
	{
		return m_bearerJwt;
	}

	public void setBearerJwt(CFGBearerJwt bearerJwt)
	{
		m_bearerJwt = bearerJwt != null ? bearerJwt : new CFGBearerJwt();
	}

	/**
	 * A disabled profile is skipped entirely. Otherwise the children are checked in a nested
	 * message context, and disableIfError runs last so it sees every error recorded for this
	 * profile.
	 */
	@Override
	public void validate(ValidationMessages vmessages)
	{
		if (isEnabled())
		{
			try (ValidationMessages messages = vmessages.pushNestedEntityContext(this))
			{
				super.validate(messages);
				validate(messages, getClientSecretJwt());
				validate(messages, getPrivateKeyJwt());
				validate(messages, getBearerJwt());
				ConfigUtil.disableIfError(this, messages);
			}
		}
	}

	/**
	 * Allows the enabled attribute (default true) and each of the three child elements at most
	 * once.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFS =
		CollectionUtil.finalCollection(
			ATTR_DEF_ENABLED_DEFAULT_TRUE,
			new ElementDefStaticChild(CFGClientSecretJwt.getFactory().getQName(), Cardinality.ZEROORONE),
			new ElementDefStaticChild(CFGPrivateKeyJwt.getFactory().getQName(), Cardinality.ZEROORONE),
			new ElementDefStaticChild(CFGBearerJwt.getFactory().getQName(), Cardinality.ZEROORONE)
		);

	/**
	 * A null aggregator from the superclass is passed back unchanged instead of being filled.
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> aggregator)
	{
		aggregator = super.getValidationItems(aggregator);
		if (aggregator != null)
		{
			aggregator.addAll(VALIDATION_DEFS);
		}
		return aggregator;
	}

	/**
	 * Children that report empty are left out of the written element.
	 */
	@Override
	public Element createElement(Document document)
	{
		Element element = super.createElement(document);
		getIsEnabledImpl().append(element);
		appendIfNotEmpty(element, getClientSecretJwt());
		appendIfNotEmpty(element, getPrivateKeyJwt());
		appendIfNotEmpty(element, getBearerJwt());
		return element;
	}

	@Override
	public StringBuilder buildString(StringBuilder sb, int indent)
	{
		sb = super.buildString(sb, indent);
		StringUtil.toString(sb, getIsEnabledImpl(), indent + 1);
		StringUtil.toStringNotEmpty(sb, getClientSecretJwt(), indent + 1);
		StringUtil.toStringNotEmpty(sb, getPrivateKeyJwt(), indent + 1);
		StringUtil.toStringNotEmpty(sb, getBearerJwt(), indent + 1);
		return sb;
	}

	/**
	 * Shared lifetime and jti settings for each JWT section; the self type T lets applyTemplate
	 * accept only the same subclass.
	 */
	private static abstract class CFGJwtRequirementsBase<T extends CFGJwtRequirementsBase<T>>
		extends
			CFGXmlBase
		implements
			HasApplyTemplate<T>,
			HasJwtProfileRestrictions
	{
		/**
		 * One hour, in seconds.
		 */
		private static final int DEFAULT_MAX_TOKEN_LIFETIME = 3600;

		private static final String ATTR_MAX_TOKEN_LIFETIME = "maxTokenLifetime";
		private static final String ATTR_REQUIRE_JTI = "requireJti";

		/**
		 * Stored in seconds; buildString multiplies by 1000 for display.
		 */
		private final TemplateIntPeriodValue m_maxTokenLifetime = new TemplateIntPeriodValue(ATTR_MAX_TOKEN_LIFETIME, TimeUnit.SECONDS, DEFAULT_MAX_TOKEN_LIFETIME);
		private final TemplateBooleanValue m_requireJti = new TemplateBooleanValue(ATTR_REQUIRE_JTI, false);

		protected CFGJwtRequirementsBase(String tagName)
		{
			super(tagName);
		}

		protected CFGJwtRequirementsBase(CFGJwtRequirementsBase<? extends T> base)
		{
			super(base);
			getMaxTokenLifetimeValue().copy(base.getMaxTokenLifetimeValue());
			getRequireJtiValue().copy(base.getRequireJtiValue());
		}

		protected CFGJwtRequirementsBase(Element element)
		{
			super(element);
			getMaxTokenLifetimeValue().set(element);
			getRequireJtiValue().set(element);
		}

		protected TemplateIntValue getMaxTokenLifetimeValue()
		{
			return m_maxTokenLifetime;
		}

		protected TemplateBooleanValue getRequireJtiValue()
		{
			return m_requireJti;
		}

		/**
		 * An explicitly set lifetime is kept. Otherwise the runtime's millisecond value is
		 * truncated to whole seconds: 300000 ms gives 300, while 500 ms gives 0 and is raised to
		 * 1. The floor keeps the value inside the validated range and past the guard in
		 * setMaxTokenLifetime.
		 */
		protected void applyProtocol(HasProtocolRuntime protocolRuntime)
		{
			if (!getMaxTokenLifetimeValue().isSet())
			{
				// runtime lifetime is in milliseconds, the attribute in seconds
				int maxTokenLifetime = (int)(protocolRuntime.getSingleUseTokenMaxLifetime()/1000L);
				if (maxTokenLifetime <= 0)
				{
					maxTokenLifetime = 1;
				}
				setMaxTokenLifetime(maxTokenLifetime);
			}
		}

		@Override
		public void applyTemplate(T template)
		{
			getMaxTokenLifetimeValue().applyTemplate(template.getMaxTokenLifetimeValue());
			getRequireJtiValue().applyTemplate(template.getRequireJtiValue());
		}

		/**
		 * True only when both lifetime and jti values are empty; parents use this to decide
		 * whether to write the section.
		 */
		public boolean isEmpty()
		{
			return getMaxTokenLifetimeValue().isEmpty() && getRequireJtiValue().isEmpty();
		}

		@Override
		public int getMaxTokenLifetime()
		{
			return getMaxTokenLifetimeValue().get();
		}

		/**
		 * Zero or negative input is ignored and the previous value is kept, matching the
		 * validation minimum of 1.
		 */
		public void setMaxTokenLifetime(int maxTokenLifetime)
		{
			if (maxTokenLifetime > 0)
			{
				getMaxTokenLifetimeValue().set(maxTokenLifetime);
			}
		}

		@Override
		public boolean isRequireJti()
		{
			return getRequireJtiValue().get();
		}

		public void setRequireJti(boolean requireJti)
		{
			getRequireJtiValue().set(requireJti);
		}

		/**
		 * Lifetime must be 1 to Integer.MAX_VALUE seconds, default 3600; requireJti defaults to
		 * false.
		 */
		private static final Collection<? extends ValidationItem> VALIDATION_DEFS =
			CollectionUtil.finalCollection(
				new AttrDefInteger(ATTR_MAX_TOKEN_LIFETIME, 1, Integer.MAX_VALUE).period(TimeUnit.SECONDS).defaultValue(DEFAULT_MAX_TOKEN_LIFETIME),
				new AttrDefBoolean(ATTR_REQUIRE_JTI).defaultValue(false)
			);

		@Override
		public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> aggregator)
		{
			aggregator = super.getValidationItems(aggregator);
			if (aggregator != null)
			{
				aggregator.addAll(VALIDATION_DEFS);
			}
			return aggregator;
		}

		@Override
		public Element createElement(Document document)
		{
			Element element = super.createElement(document);
			append(element, getMaxTokenLifetimeValue());
			append(element, getRequireJtiValue());
			return element;
		}

		@Override
		public StringBuilder buildString(StringBuilder sb, int indent)
		{
			sb = super.buildString(sb, indent);
			// Printed only when set; for example 3600 seconds is passed as 3600000 ms to the
			// period formatter.
			if (getMaxTokenLifetimeValue().isSet())
			{
				StringUtil.toStringPeriod(sb, "Max token lifetime", getMaxTokenLifetime()*1000L, indent + 1);
			}
			StringUtil.toStringNotEmpty(sb, "Require jti claim", getRequireJtiValue(), indent + 1);
			return sb;
		}
	}

	/**
	 * Section for client_secret_jwt; it adds only its tag name and factory to the shared base.
	 */
	public static class CFGClientSecretJwt
		extends
			CFGJwtRequirementsBase<CFGClientSecretJwt>
	{
		private static final String TAG_NAME = "ClientSecretJwt";

		private static final XMLBaseFactory<CFGClientSecretJwt> FACTORY = new CFGFactoryBase<>(TAG_NAME)
		{
			@Override
			public CFGClientSecretJwt newInstance(Element element)
			{
				return new CFGClientSecretJwt(element);
			}
		};

		public static XMLBaseFactory<CFGClientSecretJwt> getFactory()
		{
			return FACTORY;
		}

		public CFGClientSecretJwt()
		{
			super(TAG_NAME);
		}

		public CFGClientSecretJwt(CFGClientSecretJwt base)
		{
			super(base);
		}

		private CFGClientSecretJwt(Element element)
		{
			super(element);
		}
	}

	/**
	 * Section for private_key_jwt; it adds only its tag name and factory to the shared base.
	 */
	public static class CFGPrivateKeyJwt
		extends
			CFGJwtRequirementsBase<CFGPrivateKeyJwt>
	{
		private static final String TAG_NAME = "PrivateKeyJwt";

		private static final XMLBaseFactory<CFGPrivateKeyJwt> FACTORY = new CFGFactoryBase<>(TAG_NAME)
		{
			@Override
			public CFGPrivateKeyJwt newInstance(Element element)
			{
				return new CFGPrivateKeyJwt(element);
			}
		};

		public static XMLBaseFactory<CFGPrivateKeyJwt> getFactory()
		{
			return FACTORY;
		}

		public CFGPrivateKeyJwt()
		{
			super(TAG_NAME);
		}

		public CFGPrivateKeyJwt(CFGPrivateKeyJwt base)
		{
			super(base);
		}

		private CFGPrivateKeyJwt(Element element)
		{
			super(element);
		}
	}

	/**
	 * Section for bearer JWTs: base settings plus four flags that default to false and a set of
	 * trusted issuers.
	 */
	public static class CFGBearerJwt
		extends
			CFGJwtRequirementsBase<CFGBearerJwt>
	{
		private static final String TAG_NAME = "BearerJwt";

		private static final String ATTR_ISSUE_REFRESH_TOKEN = "issueRefreshToken";
		private static final String ATTR_REQUIRE_CLIENT_AUTH = "requireClientAuth";
		private static final String ATTR_ACCESS_TOKEN_EXP_FROM_JWT = "accessTokenExpFromJwt";
		private static final String ATTR_SINGLE_USE_ONLY = "singleUseOnly";

		private static final XMLBaseFactory<CFGBearerJwt> FACTORY = new CFGFactoryBase<>(TAG_NAME)
		{
			@Override
			public CFGBearerJwt newInstance(Element element)
			{
				return new CFGBearerJwt(element);
			}
		};

		public static XMLBaseFactory<CFGBearerJwt> getFactory()
		{
			return FACTORY;
		}

		private final TemplateBooleanValue m_issueRefreshToken = new TemplateBooleanValue(ATTR_ISSUE_REFRESH_TOKEN, false);
		private final TemplateBooleanValue m_requireClientAuth = new TemplateBooleanValue(ATTR_REQUIRE_CLIENT_AUTH, false);
		private final TemplateBooleanValue m_accessTokenExpFromJwt = new TemplateBooleanValue(ATTR_ACCESS_TOKEN_EXP_FROM_JWT, false);
		private final TemplateBooleanValue m_singleUseOnly = new TemplateBooleanValue(ATTR_SINGLE_USE_ONLY, false);

		/**
		 * Keyed by issuer, or by a generated "template-n" key when the issuer is undefined. A
		 * HashMap gives no fixed order, so written elements and strings list issuers in map order.
		 */
		private final Map<String, CFGTrustedIssuer> m_trustedIssuers = new HashMap<>();

		public CFGBearerJwt()
		{
			super(TAG_NAME);
		}

		/**
		 * Each issuer is copied into a new object and re-keyed through addTrustedIssuer.
		 */
		public CFGBearerJwt(CFGBearerJwt base)
		{
			super(base);
			getIssueRefreshTokenValue().copy(base.getIssueRefreshTokenValue());
			getRequireClientAuthValue().copy(base.getRequireClientAuthValue());
			getAccessTokenExpFromJwtValue().copy(base.getAccessTokenExpFromJwtValue());
			getSingleUseOnlyValue().copy(base.getSingleUseOnlyValue());
			for (CFGTrustedIssuer trustedIssuer:base.getTrustedIssuers())
			{
				addTrustedIssuer(new CFGTrustedIssuer(trustedIssuer));
			}
		}

		private CFGBearerJwt(Element element)
		{
			super(element);
			getIssueRefreshTokenValue().set(element);
			getRequireClientAuthValue().set(element);
			getAccessTokenExpFromJwtValue().set(element);
			getSingleUseOnlyValue().set(element);
			// Parsed issuers are stored through setTrustedIssuers, so duplicates of one issuer
			// keep only the last parsed entry.
			setTrustedIssuers(newCollection(element, CFGTrustedIssuer.getFactory()));
		}

		protected TemplateBooleanValue getIssueRefreshTokenValue()
		{
			return m_issueRefreshToken;
		}

		protected TemplateBooleanValue getRequireClientAuthValue()
		{
			return m_requireClientAuth;
		}

		protected TemplateBooleanValue getAccessTokenExpFromJwtValue()
		{
			return m_accessTokenExpFromJwt;
		}

		protected TemplateBooleanValue getSingleUseOnlyValue()
		{
			return m_singleUseOnly;
		}

		/**
		 * First merges the base settings and flags. Each existing issuer is then merged with the
		 * template entry that has the same issuer value. Finally, template issuers whose issuer is
		 * not yet a key are copied in, so template entries without a defined issuer are always
		 * added under a generated key.
		 */
		@Override
		public void applyTemplate(CFGBearerJwt template)
		{
			super.applyTemplate(template);
			getIssueRefreshTokenValue().applyTemplate(template.getIssueRefreshTokenValue());
			getRequireClientAuthValue().applyTemplate(template.getRequireClientAuthValue());
			getAccessTokenExpFromJwtValue().applyTemplate(template.getAccessTokenExpFromJwtValue());
			getSingleUseOnlyValue().applyTemplate(template.getSingleUseOnlyValue());
			for (CFGTrustedIssuer trustedIssuer:getTrustedIssuers())
			{
				CFGTrustedIssuer templateTrustedIssuer = template.getTrustedIssuer(trustedIssuer.getIssuer());
				if (templateTrustedIssuer != null)
				{
					trustedIssuer.applyTemplate(templateTrustedIssuer);
				}
			}
			for (CFGTrustedIssuer trustedIssuer:template.getTrustedIssuers())
			{
				if (!m_trustedIssuers.containsKey(trustedIssuer.getIssuer()))
				{
					addTrustedIssuer(new CFGTrustedIssuer(trustedIssuer));
				}
			}
		}

		/**
		 * Empty needs an empty base, no flag set and every issuer empty. The issuer loop runs only
		 * when the rest is already empty, since any non-empty issuer can only turn the answer to
		 * false.
		 */
		@Override
		public boolean isEmpty()
		{
			boolean empty = super.isEmpty() && !getIssueRefreshTokenValue().isSet() && !getRequireClientAuthValue().isSet() && !getAccessTokenExpFromJwtValue().isSet() && !getSingleUseOnlyValue().isSet();
			if (empty)
			{
				for (CFGTrustedIssuer trustedIssuer:getTrustedIssuers())
				{
					if (!trustedIssuer.isEmpty())
					{
						return false;
					}
				}
			}
			return empty;
		}

		public boolean isIssueRefreshToken()
		{
			return getIssueRefreshTokenValue().get();
		}

		public void setIssueRefreshToken(boolean issueRefreshToken)
		{
			getIssueRefreshTokenValue().set(issueRefreshToken);
		}

		public boolean isRequireClientAuth()
		{
			return getRequireClientAuthValue().get();
		}

		public void setRequireClientAuth(boolean requireClientAuth)
		{
			getRequireClientAuthValue().set(requireClientAuth);
		}

		public boolean isAccessTokenExpFromJwt()
		{
			return getAccessTokenExpFromJwtValue().get();
		}

		public void setAccessTokenExpFromJwt(boolean accessTokenExpFromJwt)
		{
			getAccessTokenExpFromJwtValue().set(accessTokenExpFromJwt);
		}

		public boolean isSingleUseOnly()
		{
			return getSingleUseOnlyValue().get();
		}

		public void setSingleUseOnly(boolean singleUseOnly)
		{
			getSingleUseOnlyValue().set(singleUseOnly);
		}

		/**
		 * Read-only view of the map values; callers must use the add, set and remove methods to
		 * change it.
		 */
		public Collection<? extends CFGTrustedIssuer> getTrustedIssuers()
		{
			return Collections.unmodifiableCollection(m_trustedIssuers.values());
		}

		public Collection<? extends CFGTrustedIssuer> getEnabledTrustedIssuers()
		{
			// Filters out issuers whose isEnabled() is false, including those disabled by
			// validation.
			return ConfigUtil.getEnabledInstances(getTrustedIssuers());
		}

		/**
		 * Clears first, so null or an empty collection leaves no issuers. The given objects are
		 * stored as they are, not copied.
		 */
		public void setTrustedIssuers(Collection<? extends CFGTrustedIssuer> trustedIssuers)
		{
			m_trustedIssuers.clear();
			if (!CollectionUtil.isEmpty(trustedIssuers))
			{
				for (CFGTrustedIssuer trustedIssuer:trustedIssuers)
				{
					addTrustedIssuer(trustedIssuer);
				}
			}
		}

		/**
		 * Null is ignored. A defined issuer replaces any existing entry with the same issuer.
		 * Otherwise the search for a free key starts at the current size: with 2 entries and
		 * "template-2" taken, the key becomes "template-3".
		 */
		public void addTrustedIssuer(CFGTrustedIssuer trustedIssuer)
		{
			if (trustedIssuer != null)
			{
				String issuer = trustedIssuer.getIssuer();
				if (!StringUtil.isDefined(issuer))
				{
					// issuers without an issuer URI get a generated, unused key
					for (int i = m_trustedIssuers.size(); ; i++)
					{
						issuer = "template-"+i;
						if (!m_trustedIssuers.containsKey(issuer))
						{
							break;
						}
					}
				}
				m_trustedIssuers.put(issuer, trustedIssuer);
			}
		}

		public CFGTrustedIssuer getTrustedIssuer(String issuer)
		{
			return m_trustedIssuers.get(issuer);
		}

		/**
		 * Takes the map key, which for an issuer without a defined issuer value is its generated
		 * key; returns the removed entry or null.
		 */
		public CFGTrustedIssuer removeTrustedIssuer(String issuer)
		{
			return m_trustedIssuers.remove(issuer);
		}

		/**
		 * Flags default to false, and any number of TrustedIssuer children is allowed.
		 */
		private static final Collection<? extends ValidationItem> VALIDATION_DEFS =
			CollectionUtil.finalCollection(
				new AttrDefBoolean(ATTR_ISSUE_REFRESH_TOKEN).defaultValue(false),
				new AttrDefBoolean(ATTR_REQUIRE_CLIENT_AUTH).defaultValue(false),
				new AttrDefBoolean(ATTR_ACCESS_TOKEN_EXP_FROM_JWT).defaultValue(false),
				new AttrDefBoolean(ATTR_SINGLE_USE_ONLY).defaultValue(false),
				new ElementDefStaticChild(CFGTrustedIssuer.getFactory().getQName(), Cardinality.ZEROORMORE)
			);

		@Override
		public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> aggregator)
		{
			aggregator = super.getValidationItems(aggregator);
			if (aggregator != null)
			{
				aggregator.addAll(VALIDATION_DEFS);
			}
			return aggregator;
		}

		@Override
		public Element createElement(Document document)
		{
			Element element = super.createElement(document);
			getIssueRefreshTokenValue().append(element);
			getRequireClientAuthValue().append(element);
			getAccessTokenExpFromJwtValue().append(element);
			getSingleUseOnlyValue().append(element);
			for (CFGTrustedIssuer trustedIssuer:getTrustedIssuers())
			{
				appendIfNotEmpty(element, trustedIssuer);
			}
			return element;
		}

		@Override
		public StringBuilder buildString(StringBuilder sb, int indent)
		{
			sb = super.buildString(sb, indent);
			StringUtil.toStringNotEmpty(sb, "Issue refresh token", getIssueRefreshTokenValue(), indent + 1);
			StringUtil.toStringNotEmpty(sb, "Require client authentication", getRequireClientAuthValue(), indent + 1);
			StringUtil.toStringNotEmpty(sb, "Set access token expiration from Bearer JWT expiration", getAccessTokenExpFromJwtValue(), indent + 1);
			StringUtil.toStringNotEmpty(sb, "Allow only single-use Bearer JWT", getSingleUseOnlyValue(), indent + 1);
			for (CFGTrustedIssuer trustedIssuer:getTrustedIssuers())
			{
				StringUtil.toStringNotEmpty(sb, trustedIssuer, indent + 1);
			}
			return sb;
		}
	}

	/**
	 * One trusted issuer: an enabled flag, the issuer string and its key set, which is never null
	 * after construction.
	 */
	public static class CFGTrustedIssuer
		extends
			CFGXmlBase
		implements
			HasIsEnabled,
			HasApplyTemplate<CFGTrustedIssuer>
	{
		private static final String TAG_NAME = "TrustedIssuer";

		private static final String ATTR_ISSUER = "issuer";

		private static final XMLBaseFactory<CFGTrustedIssuer> FACTORY = new CFGFactoryBase<>(TAG_NAME)
		{
			@Override
			public CFGTrustedIssuer newInstance(Element element)
			{
				return new CFGTrustedIssuer(element);
			}
		};

		public static XMLBaseFactory<CFGTrustedIssuer> getFactory()
		{
			return FACTORY;
		}

		/**
		 * Kept as its own template value, default true, so isEmpty can tell whether it was set
		 * explicitly.
		 */
		private final TemplateBooleanValue m_enabled = new TemplateBooleanValue("enabled", true);
		private final TemplateStringValue m_issuer = new TemplateStringValue(ATTR_ISSUER);
		private CFGKeySet m_keySet;

		public CFGTrustedIssuer()
		{
			super(TAG_NAME);
			setKeySet(null);
		}

		public CFGTrustedIssuer(CFGTrustedIssuer base)
		{
			super(base);
			getEnabledValue().copy(base.getEnabledValue());
			getIssuerValue().copy(base.getIssuerValue());
			setKeySet(new CFGKeySet(base.getKeySet()));
		}

		private CFGTrustedIssuer(Element element)
		{
			super(element);
			getEnabledValue().set(element);
			getIssuerValue().set(element);
			setKeySet(newInstance(element, CFGKeySet.getFactory()));
		}

		protected TemplateBooleanValue getEnabledValue()
		{
			return m_enabled;
		}

		protected TemplateStringValue getIssuerValue()
		{
			return m_issuer;
		}

		/**
		 * Merges the flag and issuer values, then hands the key set merge to CFGKeySet.
		 */
		@Override
		public void applyTemplate(CFGTrustedIssuer template)
		{
			getEnabledValue().applyTemplate(template.getEnabledValue());
			getIssuerValue().applyTemplate(template.getIssuerValue());
			getKeySet().applyTemplate(template.getKeySet());
		}

		/**
		 * Empty only when neither the flag nor the issuer is set and the key set is empty.
		 */
		public boolean isEmpty()
		{
			return !getEnabledValue().isSet() && !getIssuerValue().isSet() && getKeySet().isEmpty();
		}

		public void setEnabled(boolean enabled)
		{
			getEnabledValue().set(enabled);
		}

		/**
		 * False when the flag is false or once a DisableItem markup item is attached to this
		 * element.
		 */
		@Override
		public boolean isEnabled()
		{
			return getEnabledValue().get() && getMarkupItem(DisableItem.class) == null;
		}

		public String getIssuer()
		{
			return getIssuerValue().get();
		}

		public void setIssuer(String issuer)
		{
			getIssuerValue().set(issuer);
		}

		public CFGKeySet getKeySet()
		{
			return m_keySet;
		}

		public void setKeySet(CFGKeySet keySet)
		{
			m_keySet = keySet != null ? keySet : new CFGKeySet();
		}

		/**
		 * Runs only for enabled issuers. It reports a missing issuer and a disabled key set, and
		 * validates the key set only when the key set is enabled. Any recorded error then disables
		 * this issuer through disableIfError.
		 */
		@Override
		public void validate(ValidationMessages vmessages)
		{
			if (isEnabled())
			{
				try (ValidationMessages messages = vmessages.pushNestedEntityContext(this))
				{
					super.validate(messages);
					if (!StringUtil.isDefined(getIssuer()))
					{
						messages.addError("Missing issuer URI");
					}
					CFGKeySet keySet = getKeySet();
					if (!keySet.isEnabled())
					{
						messages.addError("Key set must be enabled for an enabled issuer");
					}
					else
					{
						validate(messages, getKeySet());
					}
					ConfigUtil.disableIfError(this, messages);
				}
			}
		}

		/**
		 * The enabled attribute defaults to true, issuer is a plain string attribute, and at most
		 * one key set child is allowed.
		 */
		private static final Collection<? extends ValidationItem> VALIDATION_DEFS =
			CollectionUtil.finalCollection(
				ATTR_DEF_ENABLED_DEFAULT_TRUE,
				new AttrDefString(ATTR_ISSUER),
				CFGKeySet.ZERO_OR_ONE
			);

		@Override
		public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> aggregator)
		{
			aggregator = super.getValidationItems(aggregator);
			if (aggregator != null)
			{
				aggregator.addAll(VALIDATION_DEFS);
			}
			return aggregator;
		}

		@Override
		public Element createElement(Document document)
		{
			Element element = super.createElement(document);
			getEnabledValue().append(element);
			getIssuerValue().append(element);
			appendIfNotEmpty(element, getKeySet());
			return element;
		}

		@Override
		public StringBuilder buildString(StringBuilder sb, int indent)
		{
			sb = super.buildString(sb, indent);
			StringUtil.toStringNotEmpty(sb, "Enabled", getEnabledValue(), indent + 1);
			StringUtil.toStringNotEmpty(sb, "Issuer", getIssuerValue(), indent + 1);
			StringUtil.toStringNotEmpty(sb, getKeySet(), indent + 1);
			return sb;
		}
	}

	/**
	 * Read-only restrictions that getClientAuthRestrictions returns for client authentication
	 * JWTs.
	 */
	public interface HasJwtProfileRestrictions
	{
		public int getMaxTokenLifetime();

		public boolean isRequireJti();
	}
}
