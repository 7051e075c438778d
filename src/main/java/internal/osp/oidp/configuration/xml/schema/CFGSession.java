/*
 * Holds the session limits read from a Sessions element: inactivity timeout in seconds, attribute
 * cache size, data instance count, data instance TTL in minutes, an assurance level (AAL) and a
 * maximum session age in minutes. A factory builds instances from DOM elements through the private
 * constructor, and createElement writes them back out. Every constructor stores values through the
 * setters, which turn non-positive or null input into defaults, so the fields always hold usable
 * values. validate compares the timeout and age against the AAL limits and adds information
 * messages.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.security.nist.AuthenticatorAssuranceLevel;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefLong;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGSession extends CFGXmlBase implements HasSessionLimits
{
	private static final String TAG_NAME = "Sessions";

	/**
	 * 15 * 60 = 900 seconds, which is 15 minutes; the setter falls back to this for any
	 * non-positive timeout.
	 */
	public static final int DEFAULT_INACTIVITY_TIMEOUT = 15 * 60;   // In seconds

	/**
	 * Same 900 seconds; isEmpty tests against it, and the deprecated defaultTimeout attribute
	 * declares it as its default.
	 */
	public static final int DEFAULT_SESSION_TIMEOUT_DEFAULT = 15 * 60;   // In seconds
	private static final String ATTR_DEFAULT_TIMEOUT = "defaultTimeout";

	private static final String ATTR_MAX_ATTRIBUTE_CACHE_SIZE = "maxAttributeCacheSize";
	/**
	 * Marks no cache limit; the setter stores it for any input of zero or less.
	 */
	public static final long    MAX_ATTRIBUTE_CACHE_SIZE_UNLIMITED = -1;

	private static final String ATTR_MAX_SESSION_DATA_INSTANCES = "maxSessionDataInstances";
	public static final int DEFAULT_MAX_SESSION_DATA_INSTANCES = 50;

	private static final String ATTR_SESSION_DATA_INSTANCE_TTL = "sessionDataInstanceTTL";
	/**
	 * In minutes: the parser reads it with minutes as the unit, and buildString multiplies it by
	 * 60000 to get milliseconds.
	 */
	public static final int DEFAULT_SESSION_DATA_INSTANCE_TTL = 10;

	/**
	 * Lets a parent element accept zero or one Sessions child in the CFGO namespace.
	 */
	public static final ValidationItem ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);

	private static final XMLBaseFactory<CFGSession> FACTORY = new CFGFactoryBase<CFGSession>(TAG_NAME)
	{
		@Override
		public CFGSession newInstance(Element element) { return new CFGSession(element); }
	};

	public static XMLBaseFactory<CFGSession> getFactory() { return FACTORY; }

	private int m_inactivityTimeout;  // session inactivity timeout in seconds
	private long m_maxAttributeCacheSize;
	private int m_maxSessionDataInstances;
	private int m_sessionDataInstanceTTL;
	private AuthenticatorAssuranceLevel m_aal;
	/**
	 * Integer.MAX_VALUE stands for no configured age; the setter stores it for any non-positive
	 * input.
	 */
	private int m_maxSessionAge;  // session max age in minutes

	/**
	 * Passing 0 or null makes each setter store its default: timeout 900, cache -1, instances 50,
	 * TTL 10, AAL NONE and age Integer.MAX_VALUE. isEmpty is therefore true for a new instance.
	 */
	public CFGSession()
	{
		super(TAG_NAME);

		setInactivityTimeout(0);
		setMaxAttributeCacheSize(MAX_ATTRIBUTE_CACHE_SIZE_UNLIMITED);
		setMaxSessionDataInstances(0);
		setSessionDataInstanceTTL(0);
		setAAL(null);
		setMaxSessionAge(0);
	}

	public CFGSession(CFGSession session)
	{
		super(session);

		setInactivityTimeout(session.getInactivityTimeout());
		setMaxAttributeCacheSize(session.getMaxAttributeCacheSize());
		setMaxSessionDataInstances(session.getMaxSessionDataInstances());
		setSessionDataInstanceTTL(session.getSessionDataInstanceTTL());
		setAAL(session.getAAL());
		setMaxSessionAge(session.getMaxSessionAge());
	}

	private CFGSession(Element element)
	{
		super(element);

		// The deprecated defaultTimeout is read only when inactivityTimeout is absent, so when
		// both are set, inactivityTimeout wins.
		if (XMLUtil.hasAttributeNS(element, Namespace.NULL, "inactivityTimeout") == false
		    && XMLUtil.hasAttributeNS(element, Namespace.NULL, ATTR_DEFAULT_TIMEOUT) == true)
		{
			// The legacy value is in seconds, as the inactivity timeout is held.
			setInactivityTimeout(XMLUtil.getIntegerPeriodAttributeNS(element, Namespace.NULL, ATTR_DEFAULT_TIMEOUT, TimeUnit.SECONDS, DEFAULT_INACTIVITY_TIMEOUT));
		} else
		{
			// Going by the deprecation note, an unsuffixed value counts as minutes and is held as
			// seconds, so "20" becomes 1200.
			setInactivityTimeout(XMLUtil.getIntegerPeriodAttributeNS(element, Namespace.NULL, "inactivityTimeout", TimeUnit.SECONDS, TimeUnit.MINUTES, DEFAULT_INACTIVITY_TIMEOUT));
		}

		// A missing attribute gives its default. A non-positive value is still replaced by the
		// setter, so maxAttributeCacheSize="0" ends up as -1.
		setMaxAttributeCacheSize(XMLUtil.getLongAttributeNS(element, Namespace.NULL, ATTR_MAX_ATTRIBUTE_CACHE_SIZE, MAX_ATTRIBUTE_CACHE_SIZE_UNLIMITED));
		setMaxSessionDataInstances(XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_MAX_SESSION_DATA_INSTANCES, DEFAULT_MAX_SESSION_DATA_INSTANCES));
		setSessionDataInstanceTTL(XMLUtil.getIntegerPeriodAttributeNS(element, Namespace.NULL, ATTR_SESSION_DATA_INSTANCE_TTL, TimeUnit.MINUTES, DEFAULT_SESSION_DATA_INSTANCE_TTL));
		setAAL(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, "aal", AuthenticatorAssuranceLevel.NONE));
		// Read in minutes. A missing attribute gives Integer.MAX_VALUE, which counts as no age
		// limit.
		setMaxSessionAge(XMLUtil.getIntegerPeriodAttributeNS(element, Namespace.NULL, "maxSessionAge", TimeUnit.MINUTES, Integer.MAX_VALUE));
	}
	
	/**
	 * True only when each of the six fields equals its default, which is also the state the
	 * no-argument constructor leaves.
	 */
	public boolean isEmpty()
	{
		return (getInactivityTimeout() == DEFAULT_SESSION_TIMEOUT_DEFAULT
			    && getMaxAttributeCacheSize() == MAX_ATTRIBUTE_CACHE_SIZE_UNLIMITED
			    && getMaxSessionDataInstances() == DEFAULT_MAX_SESSION_DATA_INSTANCES
			    && getSessionDataInstanceTTL() == DEFAULT_SESSION_DATA_INSTANCE_TTL
			    && getAAL() == AuthenticatorAssuranceLevel.NONE
			    && getMaxSessionAge() == Integer.MAX_VALUE);
	}

	@Override
	public int getInactivityTimeout()
	{
		return m_inactivityTimeout;
	}

	/**
	 *
	 * @param inactivityTimeout session inactivity timeout in seconds
	 */
	@Override
	public void setInactivityTimeout(int inactivityTimeout)
	{
		// Any value of zero or less becomes 900 seconds, so the stored timeout is always positive.
		this.m_inactivityTimeout = (inactivityTimeout > 0 ? inactivityTimeout : DEFAULT_INACTIVITY_TIMEOUT);
	}

	/**
	 * Alias for the legacy name. It returns the same seconds value as getInactivityTimeout.
	 */
	public int getDefaultSessionTimeout()  { return getInactivityTimeout(); }

	/**
	 * Takes seconds, as the inactivity timeout holds them. A non-positive value gives the default.
	 */
	public void setDefaultSessionTimeout(int defaultSessionTimeout)
	{
		setInactivityTimeout(defaultSessionTimeout);
	}

	@Override
	public AuthenticatorAssuranceLevel getAAL()
	{
		return this.m_aal;
	}

	@Override
	public void setAAL(AuthenticatorAssuranceLevel aal)
	{
		// Null is stored as NONE, so getAAL never returns null and validate can call methods on
		// it.
		this.m_aal = aal != null ? aal : AuthenticatorAssuranceLevel.NONE;
	}

    @Override
    public int getMaxSessionAge()
    {
        return this.m_maxSessionAge;
    }

    @Override
    public void setMaxSessionAge(int maxSessionAge)
    {
        // Non-positive input becomes Integer.MAX_VALUE, the no-limit marker that isEmpty and
        // createElement expect.
        this.m_maxSessionAge = maxSessionAge > 0 ? maxSessionAge : Integer.MAX_VALUE;
    }

	public long getMaxAttributeCacheSize()  { return m_maxAttributeCacheSize; }

	/**
	 * The setter only ever stores -1 or a positive number, so this is true exactly for -1.
	 */
	public boolean isMaxAttributeCacheSizeUnLimited()  { return (m_maxAttributeCacheSize <= 0); }

	public void setMaxAttributeCacheSize(long maxAttributeCacheSize)
	{
		this.m_maxAttributeCacheSize = (maxAttributeCacheSize > 0 ? maxAttributeCacheSize : MAX_ATTRIBUTE_CACHE_SIZE_UNLIMITED);
	}

	public int getMaxSessionDataInstances()
	{
		return (m_maxSessionDataInstances);
	}

	public void setMaxSessionDataInstances(int maxSessionDataInstances)
	{
		m_maxSessionDataInstances = maxSessionDataInstances > 0 ? maxSessionDataInstances : DEFAULT_MAX_SESSION_DATA_INSTANCES;
		return;
	}

	public int getSessionDataInstanceTTL()
	{
		return (m_sessionDataInstanceTTL);
	}

	public void setSessionDataInstanceTTL(int sessionDataInstanceTTL)
	{
		m_sessionDataInstanceTTL = sessionDataInstanceTTL > 0 ? sessionDataInstanceTTL : DEFAULT_SESSION_DATA_INSTANCE_TTL;
		return;
	}

	/**
	 * Both the inactivityTimeout and the deprecated defaultTimeout attributes accept 1 to
	 * Integer.MAX_VALUE. The legacy attribute is read in seconds and the new one defaults to
	 * minutes, matching the constructor.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
		new AttrDefInteger("inactivityTimeout", Required.OPTIONAL, 1, Integer.MAX_VALUE).period(TimeUnit.SECONDS, TimeUnit.MINUTES).defaultValue(DEFAULT_INACTIVITY_TIMEOUT),
		new AttrDefInteger(ATTR_DEFAULT_TIMEOUT, Namespace.NULL, Required.OPTIONAL, Deprecation.DEPRECATED, "Use instead \"inactivityTimeout\" whose unsuffixed value is in minutes", 1, Integer.MAX_VALUE).period(TimeUnit.SECONDS).defaultValue(DEFAULT_SESSION_TIMEOUT_DEFAULT),
		new AttrDefLong(ATTR_MAX_ATTRIBUTE_CACHE_SIZE, Namespace.NULL, Required.OPTIONAL).defaultValue(MAX_ATTRIBUTE_CACHE_SIZE_UNLIMITED),
		new AttrDefInteger(ATTR_MAX_SESSION_DATA_INSTANCES, 1, Integer.MAX_VALUE).defaultValue(DEFAULT_MAX_SESSION_DATA_INSTANCES),
		new AttrDefInteger(ATTR_SESSION_DATA_INSTANCE_TTL, 1, Integer.MAX_VALUE).defaultValue(DEFAULT_SESSION_DATA_INSTANCE_TTL),
		ATTR_DEF_MAX_SESSION_AGE,
		ATTR_DEF_AAL
	);

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> validationInfo)
	{
		// The base definitions are gathered first and these are appended. A null result from the
		// base is returned as it is.
		validationInfo = super.getValidationItems(validationInfo);
		if (validationInfo != null)
			validationInfo.addAll(VALIDATION_DEFINITIONS);
		return validationInfo;
	}

	@Override
	public void validate(ValidationMessages messages)
	{
		// try-with-resources closes the pushed context when the block ends, even if validation
		// throws.
		try (ValidationMessages msgCtx = messages.pushContext(this))
		{
			super.validate(msgCtx);

			// With AAL NONE, no limit comparison is made.
			if (!AuthenticatorAssuranceLevel.NONE.equals(getAAL()))
			{
				// The AAL inactivity limit is multiplied by 60 to compare it with the timeout in
				// seconds, and 60L keeps the product in long arithmetic. For example, a limit of
				// 15 gives 900, so a timeout of 1200 adds the message.
				if (getInactivityTimeout() > (getAAL().getMaxSessionInactivity() * 60L))
				{
					msgCtx.addInformation(
							"The configured session inactivity time out is larger than the maximum allowed by the"
							+ " configured AAL. The AAL value will be used instead.");
				}

				// Both values are in minutes. An age left at its Integer.MAX_VALUE default also
				// triggers the message whenever the AAL limit is lower.
				if (getMaxSessionAge() > getAAL().getMaxSessionAge())
				{
					msgCtx.addInformation(
							"The configured maximum session age is larger than the maximum allowed by the configured"
							+ " AAL. The AAL value will be used instead.");
				}
			}
		}
	}

	@Override
    public Element createElement(Document doc)
    {
    	Element element = super.createElement(doc);

		// Seconds are written with minutes as the unit, mirroring the parse, so a round trip keeps
		// the value. defaultTimeout is never written, so saving moves legacy files onto
		// inactivityTimeout.
		XMLUtil.setPeriodAttributeNS(element, Namespace.NULL, "inactivityTimeout", TimeUnit.SECONDS, TimeUnit.MINUTES, getInactivityTimeout(), DEFAULT_INACTIVITY_TIMEOUT);
    	XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_MAX_ATTRIBUTE_CACHE_SIZE, getMaxAttributeCacheSize(), MAX_ATTRIBUTE_CACHE_SIZE_UNLIMITED);
    	XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_MAX_SESSION_DATA_INSTANCES, getMaxSessionDataInstances(), DEFAULT_MAX_SESSION_DATA_INSTANCES);
    	XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SESSION_DATA_INSTANCE_TTL, getSessionDataInstanceTTL(), DEFAULT_SESSION_DATA_INSTANCE_TTL);
    	XMLUtil.setAttributeNS(element, Namespace.NULL, "aal", getAAL(), AuthenticatorAssuranceLevel.NONE);
    	// The age is written in minutes, with Integer.MAX_VALUE given as its default.
    	XMLUtil.setPeriodAttributeNS(element, Namespace.NULL, "maxSessionAge", TimeUnit.MINUTES, getMaxSessionAge(), Integer.MAX_VALUE);

    	return element;
    }

	@Override
    public StringBuilder buildString(StringBuilder builder, int offset)
    {
		builder = super.buildString(builder, offset);
		StringUtil.toString(builder, "Authenticator Assurance Level (AAL)", getAAL(), AuthenticatorAssuranceLevel.NONE, offset+1);
		// Seconds times 1000L gives milliseconds in long arithmetic, so large timeouts do not
		// overflow int.
		StringUtil.toStringPeriod(builder, "Session inactivity timeout", getInactivityTimeout() * 1000L, offset+1);
		// Minutes times 60000L gives milliseconds. Integer.MAX_VALUE * 60000L is also computed as
		// a long, so the no-limit default compares correctly.
		StringUtil.toStringPeriod(builder, "Max session age", getMaxSessionAge() * 60000L, Integer.MAX_VALUE * 60000L, offset + 1);

		// Only -1 is stored here for "no limit", so this prints Unlimited instead of a size.
		if (getMaxAttributeCacheSize() < 0)
			StringUtil.toString(builder, "Max session attribute cache size", "Unlimited", offset+1);
		else
			StringUtil.toStringSize(builder, "Max session attribute cache size", getMaxAttributeCacheSize(), offset+1);

		StringUtil.toString(builder, "Max session data instances", getMaxSessionDataInstances(), offset+1);
		// The TTL is in minutes, so 10 becomes 600000 milliseconds.
		StringUtil.toStringPeriod(builder, "Session data instance TTL)", getSessionDataInstanceTTL() * 60000L, offset+1);
		return builder;
    }
}
