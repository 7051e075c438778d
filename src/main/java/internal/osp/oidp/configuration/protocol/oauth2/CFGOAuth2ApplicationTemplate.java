package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateIntPeriodValue;
import internal.atlaslite.jcce.xml.TemplateIntValue;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * OAuth 2.0 application template.
 */
public class CFGOAuth2ApplicationTemplate
	extends CFGOAuth2ApplicationBase
	{
	private static final	String	TAG_NAME									= "OAuth2ApplicationTemplate";
	private static final	String	ATTR_DYNAMIC_CLIENT_REGISTRATION			= "dynamicClientRegistration";

	/**
	 * The default is 60 * 60 * 24 * 365 = 31,536,000 seconds, a 365-day year with no leap day.
	 */
	private final	TemplateIntPeriodValue	m_registrationAccessTokenTTL	=
		new TemplateIntPeriodValue("registrationAccessTokenTTL", TimeUnit.SECONDS, 60 * 60 * 24 * 365);
	/**
	 * This is a plain boolean, unlike the template values, so it carries no set or unset state and
	 * takes no part in template merging.
	 */
	private			boolean					m_dynamicClientRegistration;

	private static final XMLBaseFactory<CFGOAuth2ApplicationTemplate>	FACTORY	=
		new CFGFactoryBase<>(TAG_NAME)
		{
		@Override
		public CFGOAuth2ApplicationTemplate newInstance(final Element element)
			{
			return new CFGOAuth2ApplicationTemplate(element);
			}
		};

	/**
	 * Returns the {@link XMLBaseFactory} for {@link CFGOAuth2ApplicationTemplate}s.
	 *
	 * @return The factory.
	 */
	public static XMLBaseFactory<CFGOAuth2ApplicationTemplate> getFactory()
		{
		return FACTORY;
		}

	/**
	 * Constructs a {@link CFGOAuth2ApplicationTemplate} from an XML DOM {@link Element}.
	 *
	 * @param element The {@link Element}.
	 */
	private CFGOAuth2ApplicationTemplate(final Element element)
		{
		super(element);

		// A missing dynamicClientRegistration attribute reads as false.
		setDynamicClientRegistration(
			XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_DYNAMIC_CLIENT_REGISTRATION, false));
		// The TTL is read after the base class has parsed the element.
		getRegistrationAccessTokenTTLValue().set(element);
		}

	/**
	 * Constructs a {@link CFGOAuth2ApplicationTemplate} with a specified name and namespace.
	 *
	 * @param name The name of the application template.
	 * @param uri The namespace URI of the application template.
	 */
	public CFGOAuth2ApplicationTemplate(final String name, final String uri)
		{
		super(name, uri, TAG_NAME);
		}

	/**
	 * Constructs a {@link CFGOAuth2ApplicationTemplate} as a clone of the specified template.
	 *
	 * @param template The application template to clone.
	 */
	public CFGOAuth2ApplicationTemplate(final CFGOAuth2ApplicationTemplate template)
		{
		super(template);
		// The flag is copied through its setter and the TTL through copy(), so the copy keeps the
		// source's set or unset state for the TTL.
		setDynamicClientRegistration(template.isDynamicClientRegistration());
		getRegistrationAccessTokenTTLValue().copy(template.getRegistrationAccessTokenTTLValue());
		}

	/**
	 * Returns the underlying {@link TemplateIntValue} holding the registration access token TTL.
	 *
	 * @return The registration access token TTL.
	 */
	protected TemplateIntValue getRegistrationAccessTokenTTLValue()
		{
		return m_registrationAccessTokenTTL;
		}

	/**
	 * Returns a flag indicating whether dynamic client registration is enabled.
	 *
	 * @return Dynamic client registration flag.
	 */
	public boolean isDynamicClientRegistration()
		{
		return m_dynamicClientRegistration;
		}

	/**
	 * Sets a flag indicating whether dynamic client registration is enabled.
	 *
	 * @param enabled Dynamic client registration flag.
	 */
	public void setDynamicClientRegistration(final boolean enabled)
		{
		m_dynamicClientRegistration = enabled;
		}

	/**
	 * Returns the registration access token TTL.
	 *
	 * @return Registration access token TTL in seconds.
	 */
	public int getRegistrationAccessTokenTTL()
		{
		return getRegistrationAccessTokenTTLValue().get();
		}

	/**
	 * Sets the registration access TTL. Setting this property to 0 or providing a negative value will reset it to the default
	 * of one year.
	 *
	 * @param ttl Registration access token TTL in seconds.
	 */
	public void setRegistrationAccessTokenTTL(final int ttl)
		{
		// Non-positive values are never stored. Both 0 and -5 become 31,536,000, and the value is
		// then reported as set.
		getRegistrationAccessTokenTTLValue().set(ttl > 0 ? ttl : 60 * 60 * 24 * 365);
		}

	/**
	 * Accessor that indicates if the property is set.
	 *
	 * @return True if the property is set, false otherwise.
	 */
	public boolean isRegistrationAccessTokenTTLSet()
		{
		return getRegistrationAccessTokenTTLValue().isSet();
		}

	/**
	 * The lower bound of 1 matches the setter, which never stores a value of 0 or less.
	 */
	private static final	Collection<? extends ValidationItem>	VALIDATION_DEFINITIONS	=
			CollectionUtil.<AttrDefItem>finalCollection(
				new AttrDefBoolean(ATTR_DYNAMIC_CLIENT_REGISTRATION).defaultValue(false),
				new AttrDefInteger("registrationAccessTokenTTL", 1, Integer.MAX_VALUE).
					period(TimeUnit.SECONDS).defaultValue(60 * 60 * 24 * 365));

	@Override
	public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> children)
		{
		final Collection<ValidationItem>	ret	= super.getValidationItems(children);

		if(null != ret)
			{
			ret.addAll(VALIDATION_DEFINITIONS);
			}

		return ret;
		}

	@Override
	public void validate(final ValidationMessages messages)
		{
		// Disabled templates are not validated at all, not even by the base class.
		if(isEnabled())
			{
			try(	final ValidationMessages entityMessages = messages.pushEntityContext(this))
				{
				super.validate(entityMessages);

				// This only adds information and does not make validation fail.
				if(	StringUtil.isDefined(getTlsClientAuth().getSubjectValue()))
					{
					entityMessages.addInformation("The TLS client authentication subject value specified on this template will be ignored.");
					}

				// Runs after super.validate so that base-class errors also count. The cast
				// requires the pushed context to be an AuthValidationMessages, and any other type
				// throws ClassCastException.
				ConfigUtil.disableIfError(this, (AuthValidationMessages) entityMessages,
					AuthValidationMessages::isIgnoreInvalidProtocolEntities);
				}
			}
		}

	@Override
	public void validate(final ReferenceResolver resolver, final ValidationMessages messages)
		{
		if(isEnabled())
			{
			try(	final ValidationMessages entityMessages = messages.pushEntityContext(this))
				{
				super.validate(resolver, entityMessages);
				// Same rule as the non-resolver validate: disabling happens only after reference
				// validation has reported its errors.
				ConfigUtil.disableIfError(this, (AuthValidationMessages) entityMessages,
					AuthValidationMessages::isIgnoreInvalidProtocolEntities);
				}
			}
		}

	@Override
	public Element createElement(final Document document)
		{
		// create the element with super
		final Element element = super.createElement(document);

		// append template values and set attribute
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_DYNAMIC_CLIENT_REGISTRATION, isDynamicClientRegistration(), false);
		getRegistrationAccessTokenTTLValue().append(element);

		// return the element
		return element;
		}

	@Override
	public StringBuilder buildString(final StringBuilder builder, final int level)
		{
		final StringBuilder	ret	= super.buildString(builder, level);

		StringUtil.toString(ret, "Dynamic client registration", isDynamicClientRegistration(), level + 1);
		// The TTL is printed whether or not it is set.
		StringUtil.toString(ret, "Registration access token TTL (seconds)", getRegistrationAccessTokenTTLValue(), level + 1);

		return ret;
		}
	}
