/*
 * Maps a Security configuration element to and from an object that holds a phishing check mode, a
 * client IP spoofing check mode, a minimum and maximum delay in milliseconds, and a set of custom
 * HTTP header entries keyed by header name. Instances are built by parsing an Element through the
 * factory, from defaults, or by copying another instance, and createElement writes the same
 * attributes and header children back out. Every setter replaces null or negative input with a
 * default, and the two delay setters keep min at or below max, so constructors set the maximum
 * before the minimum.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The type Cfg security.
 */
public class CFGSecurity extends XMLBase
{
	private static final String TAG_NAME							= "Security";
	private static final String ATTR_PHISHING_CHECK					= "phishingCheck";
	private static final String ATTR_CLIENT_IP_SPOOFING_CHECK		= "clientIPSpoofingCheck";
	private static final String ATTR_MIN_DELAY						= "minDelay";
	private static final String ATTR_MAX_DELAY						= "maxDelay";

	/**
	 * Fallback delays in milliseconds, used when a delay attribute is absent or a setter receives
	 * a negative value.
	 */
	private static final int	DEFAULT_MIN_DELAY					= 250;
	private static final int	DEFAULT_MAX_DELAY					= 3000;

	/**
	 * The enum Phishing check mode.
	 */
	public static enum PhishingCheckMode implements XMLEnum<PhishingCheckMode>
	{
		/**
		 * Off phishing check mode.
		 */
		OFF					("off"),
		/**
		 * Standard phishing check mode.
		 */
		STANDARD			("standard"),
		/**
		 * Standard log only phishing check mode.
		 */
		STANDARD_LOG_ONLY	("standardLogOnly"),
		/**
		 * Substring phishing check mode.
		 */
		SUBSTRING			("substring"),
		/**
		 * Substring log only phishing check mode.
		 */
		SUBSTRING_LOG_ONLY	("substringLogOnly");

		/**
		 * Attribute text written to and matched from XML for this constant.
		 */
		private final String m_xmlValue;

		private PhishingCheckMode (String xmlValue)
		{
			m_xmlValue = xmlValue;
		}

		/**
		 * Matches the text against each constant's XML value ignoring case, so "STANDARD" and
		 * "standard" both give STANDARD; when nothing matches, including a null value, the
		 * constant this is called on is returned, making the receiver the fallback.
		 */
		@Override
		public PhishingCheckMode fromXml (String value)
		{
			PhishingCheckMode result = this;
			for (PhishingCheckMode mode : values ())
			{
				if (mode.toXml ().equalsIgnoreCase (value))
				{
					result = mode;
					break;
				}
			}
			return result;
		}

		@Override
		public String toXml ()
		{
			return m_xmlValue;
		}

		@Override
		public PhishingCheckMode [] enumValues ()
		{
			return values ();
		}

	}

	/**
	 * The enum Client spoofing check mode.
	 */
	public static enum ClientSpoofingCheckMode implements XMLEnum<ClientSpoofingCheckMode>
	{
		/**
		 * Off client spoofing check mode.
		 */
		OFF			("off"),
		/**
		 * Logonly client spoofing check mode.
		 */
		LOGONLY		("logonly"),
		/**
		 * Reauth client spoofing check mode.
		 */
		REAUTH		("reauth");

		private final String m_xmlValue;

		private ClientSpoofingCheckMode (String xmlValue)
		{
			m_xmlValue = xmlValue;
		}

		/**
		 * Same lookup as the phishing mode: a case-insensitive match on the XML value, returning
		 * the receiver when no constant matches.
		 */
		@Override
		public ClientSpoofingCheckMode fromXml (String value)
		{
			ClientSpoofingCheckMode result = this;
			for (ClientSpoofingCheckMode mode : values ())
			{
				if (mode.toXml ().equalsIgnoreCase (value))
				{
					result = mode;
					break;
				}
			}
			return result;
		}

		@Override
		public String toXml ()
		{
			return m_xmlValue;
		}

		@Override
		public ClientSpoofingCheckMode [] enumValues ()
		{
			return values ();
		}

	}

	/**
	 * Defaults shared by the null-handling setters, by attribute parsing when the attribute is
	 * missing, and by createElement.
	 */
	private static final PhishingCheckMode PHISHING_CHECK_MODE_DEFAULT								= PhishingCheckMode.OFF;
	private static final ClientSpoofingCheckMode CLIENT_SPOOFING_CHECK_MODE_DEFAULT					= ClientSpoofingCheckMode.REAUTH;

	/**
	 * The constant ELEMENT_DEF_ZERO_OR_ONE.
	 */
	public static final ValidationItem ELEMENT_DEF_ZERO_OR_ONE			= new ElementDefStaticChild (TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);
	/**
	 * Builds instances from a parsed Element through the private element constructor.
	 */
	private static final XMLBaseFactory<CFGSecurity> FACTORY			= new CFGFactoryBase<CFGSecurity> (TAG_NAME)
	{
		@Override
		public CFGSecurity newInstance (Element element)
		{
			return new CFGSecurity (element);
		};
	};

	/**
	 * Gets factory.
	 *
	 * @return the factory
	 */
	public static XMLBaseFactory<CFGSecurity> getFactory ()
	{
		return CFGSecurity.FACTORY;
	}

	private PhishingCheckMode m_phishingCheckMode;
	private ClientSpoofingCheckMode m_clientIpSpoofingCheckMode;
	private int m_minDelay;
	private int m_maxDelay;

	/**
	 * Keys are header names compared ignoring case, so "X-Foo" and "x-foo" share one entry and the
	 * later add replaces the earlier; values iterate in key order.
	 */
	private final Map<String, CFGHttpCustomHeader> m_httpCustomHeaders	= new TreeMap<> (StringUtil.CASE_IGNORE_COMPARATOR);

    /**
	 * Instantiates a new Cfg security.
	 */
	public CFGSecurity ()
	{
		// Fields start at 0, so max must be set first: setMaxDelay(3000) gives 3000, then
		// setMinDelay(250) stays 250, whereas setting min first would clamp it to the still-zero
		// max.
		super (TAG_NAME, CFGOConstants.CFGO_NS);
		setPhishingCheckMode (null);
		setClientIpSpoofingCheckMode (null);
		setMaxDelay (DEFAULT_MAX_DELAY);
		setMinDelay (DEFAULT_MIN_DELAY);
	}

	/**
	 * Simple copy constructor.
	 *
	 * @param security
	 */
	public CFGSecurity (CFGSecurity security)
	{
		// Copies the scalar settings in the same max-then-min order, then copies each header entry
		// so the two objects hold separate header instances.
		super (security);
		setPhishingCheckMode (security.getPhishingCheckMode ());
		setClientIpSpoofingCheckMode (security.getClientIpSpoofingCheckMode ());
		setMaxDelay (security.getMaxDelay ());
		setMinDelay (security.getMinDelay ());

		for (CFGHttpCustomHeader httpCustomHeader : security.getHttpCustomHeaders ())
		{
			addHttpCustomHeader (new CFGHttpCustomHeader (httpCustomHeader));
		}
	}

	private CFGSecurity (Element element)
	{
		super (element);
		// Missing attributes fall back to the defaults; with minDelay="5000" and maxDelay="1000",
		// max is read first as 1000 and min is then clamped down to 1000.
		setPhishingCheckMode (XMLUtil.getEnumAttributeNS (element, Namespace.NULL, ATTR_PHISHING_CHECK, PHISHING_CHECK_MODE_DEFAULT));
		setClientIpSpoofingCheckMode (XMLUtil.getEnumAttributeNS (element, Namespace.NULL, ATTR_CLIENT_IP_SPOOFING_CHECK, CLIENT_SPOOFING_CHECK_MODE_DEFAULT));
		setMaxDelay (XMLUtil.getIntegerPeriodAttributeNS (element, Namespace.NULL, ATTR_MAX_DELAY, TimeUnit.MILLISECONDS, DEFAULT_MAX_DELAY));
		setMinDelay (XMLUtil.getIntegerPeriodAttributeNS (element, Namespace.NULL, ATTR_MIN_DELAY, TimeUnit.MILLISECONDS, DEFAULT_MIN_DELAY));
		setHttpCustomHeaders (newCollection (element, CFGHttpCustomHeader.getFactory ()));
	}

	/**
	 * Gets phishing check mode.
	 *
	 * @return the phishing check mode
	 */
	public PhishingCheckMode getPhishingCheckMode ()
	{
		return m_phishingCheckMode;
	}

	/**
	 * Sets phishing check mode.
	 *
	 * @param phishingCheckMode the phishing check mode
	 */
	public void setPhishingCheckMode (PhishingCheckMode phishingCheckMode)
	{
		// Null selects OFF, so the getter never returns null.
		this.m_phishingCheckMode = (phishingCheckMode != null) ? phishingCheckMode : PHISHING_CHECK_MODE_DEFAULT;
	}

	/**
	 * Gets client ip spoofing check mode.
	 *
	 * @return the client ip spoofing check mode
	 */
	public ClientSpoofingCheckMode getClientIpSpoofingCheckMode ()
	{
		return m_clientIpSpoofingCheckMode;
	}

	/**
	 * Sets client ip spoofing check mode.
	 *
	 * @param clientIpSpoofingCheckMode the client ip spoofing check mode
	 */
	public void setClientIpSpoofingCheckMode (ClientSpoofingCheckMode clientIpSpoofingCheckMode)
	{
		// Null selects REAUTH, so the getter never returns null.
		this.m_clientIpSpoofingCheckMode = (clientIpSpoofingCheckMode != null) ? clientIpSpoofingCheckMode : CLIENT_SPOOFING_CHECK_MODE_DEFAULT;
	}

	/**
	 * Gets min delay.
	 *
	 * @return the min delay
	 */
	public int getMinDelay ()
	{
		return m_minDelay;
	}

	/**
	 * Sets min delay.
	 *
	 * @param minDelay the min delay
	 */
	public void setMinDelay (int minDelay)
	{
		// A negative value becomes 250, and the result is capped at the current max; with max
		// 3000, setMinDelay(4000) stores 3000, and with max 100, setMinDelay(-1) stores 100.
		m_minDelay = minDelay < 0 ? DEFAULT_MIN_DELAY : minDelay;
		if (m_minDelay > getMaxDelay ())
		{
			m_minDelay = getMaxDelay ();
		}
	}

	/**
	 * Gets max delay.
	 *
	 * @return the max delay
	 */
	public int getMaxDelay ()
	{
		return m_maxDelay;
	}

	/**
	 * Sets max delay.
	 *
	 * @param maxDelay the max delay
	 */
	public void setMaxDelay (int maxDelay)
	{
		// A negative value becomes 3000, and a value below the current min is raised to it; with
		// min 250, setMaxDelay(100) stores 250, so lowering both needs min lowered first.
		m_maxDelay = maxDelay < 0 ? DEFAULT_MAX_DELAY : maxDelay;
		if (m_maxDelay < getMinDelay ())
		{
			m_maxDelay = getMinDelay ();
		}
	}

	/**
	 * Gets http custom headers.
	 *
	 * @return the http custom headers
	 */
	public Collection<? extends CFGHttpCustomHeader> getHttpCustomHeaders ()
	{
		// Read-only view backed by the map, so it reflects later adds and removes and lists
		// entries in header-name order.
		return Collections.unmodifiableCollection (m_httpCustomHeaders.values ());
	}

	/**
	 * Sets http custom headers.
	 *
	 * @param httpCustomHeaders the http custom headers
	 */
	public void setHttpCustomHeaders (Collection<? extends CFGHttpCustomHeader> httpCustomHeaders)
	{
		// The map is emptied first, so a null or empty argument leaves no headers.
		m_httpCustomHeaders.clear ();
		if (!CollectionUtil.isEmpty (httpCustomHeaders))
		{
			for (CFGHttpCustomHeader httpCustomHeader : httpCustomHeaders)
			{
				addHttpCustomHeader (httpCustomHeader);
			}
		}
	}

	/**
	 * Add http custom header.
	 *
	 * @param httpCustomHeader the http custom header
	 */
	public void addHttpCustomHeader (CFGHttpCustomHeader httpCustomHeader)
	{
		// Entries that are null or lack a defined header name are dropped silently; a name already
		// present, in any letter case, is replaced.
		if ((httpCustomHeader != null) && StringUtil.isDefined (httpCustomHeader.getHeaderName ()))
		{
			m_httpCustomHeaders.put (httpCustomHeader.getHeaderName (), httpCustomHeader);
		}
	}

	/**
	 * Remove http custom header.
	 *
	 * @param headerName the header name
	 * @return the cfg http custom header
	 */
	public CFGHttpCustomHeader removeHttpCustomHeader (String headerName)
	{
		// The lookup ignores case; an undefined name returns null without touching the map.
		return StringUtil.isDefined (headerName) ? m_httpCustomHeaders.remove (headerName) : null;
	}

	/**
	 * Remove http custom header.
	 *
	 * @param httpCustomHeader the http custom header
	 * @return the cfg http custom header
	 */
	public CFGHttpCustomHeader removeHttpCustomHeader (CFGHttpCustomHeader httpCustomHeader)
	{
		// Removal goes by name, so it removes whatever entry has that name, even a different
		// instance.
		return (httpCustomHeader != null) ? removeHttpCustomHeader (httpCustomHeader.getHeaderName ()) : null;
	}

	/**
	 * Is http custom header enabled boolean.
	 *
	 * @param headerName the header name
	 * @return the boolean
	 */
	public boolean isHttpCustomHeaderEnabled (String headerName)
	{
		// An unknown name yields false, as does a known header whose enabled flag is off.
		CFGHttpCustomHeader cfgHttpCustomHeader = m_httpCustomHeaders.get (headerName);
		return (cfgHttpCustomHeader != null) && cfgHttpCustomHeader.isEnabled ();
	}

	/**
	 * Declares both delays as non-negative millisecond periods, the two mode attributes with their
	 * defaults, and any number of header child elements.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS	= CollectionUtil.finalCollection (
			new AttrDefInteger (ATTR_MAX_DELAY, 0, Integer.MAX_VALUE).period (TimeUnit.MILLISECONDS).defaultValue (DEFAULT_MAX_DELAY),
			new AttrDefInteger (ATTR_MIN_DELAY, 0, Integer.MAX_VALUE).period (TimeUnit.MILLISECONDS).defaultValue (DEFAULT_MIN_DELAY),
			new AttrDefEnum (ATTR_PHISHING_CHECK, PhishingCheckMode.OFF).defaultValue (PHISHING_CHECK_MODE_DEFAULT),
			new AttrDefEnum (ATTR_CLIENT_IP_SPOOFING_CHECK, ClientSpoofingCheckMode.OFF).defaultValue (CLIENT_SPOOFING_CHECK_MODE_DEFAULT),
			CFGHttpCustomHeader.ELEMENT_DEF_ZERO_OR_MORE);

	@Override
	public Collection<ValidationItem> getValidationItems (Collection<ValidationItem> newValidationItems)
	{
		// Adds this element's definitions to the parent's list; a null list from the parent is
		// returned unchanged.
		Collection<ValidationItem> items = super.getValidationItems (newValidationItems);
		if (null != items)
		{
			items.addAll (VALIDATION_DEFINITIONS);
		}
		return items;
	}

	@Override
	public void validate (ValidationMessages messages)
	{
		// The nested context is closed when the try block ends, after both this element and its
		// header children have been validated under it.
		try (ValidationMessages nested = messages.pushContext (this))
		{
			super.validate (nested);
			validate (nested, getHttpCustomHeaders ());
		}
	}

	@Override
	public Element createElement (Document doc)
	{
		// Each attribute is passed with its default next to its value, and header children are
		// appended after the attributes in header-name order.
		Element el = super.createElement (doc);
		XMLUtil.setAttributeNS (el, Namespace.NULL, ATTR_PHISHING_CHECK, getPhishingCheckMode (), PHISHING_CHECK_MODE_DEFAULT);
		XMLUtil.setAttributeNS (el, Namespace.NULL, ATTR_CLIENT_IP_SPOOFING_CHECK, getClientIpSpoofingCheckMode (), CLIENT_SPOOFING_CHECK_MODE_DEFAULT);
		XMLUtil.setPeriodAttributeNS (el, Namespace.NULL, ATTR_MIN_DELAY, TimeUnit.MILLISECONDS, getMinDelay (), DEFAULT_MIN_DELAY);
		XMLUtil.setPeriodAttributeNS (el, Namespace.NULL, ATTR_MAX_DELAY, TimeUnit.MILLISECONDS, getMaxDelay (), DEFAULT_MAX_DELAY);
		append (el, getHttpCustomHeaders ());
		return el;
	}

	@Override
	public StringBuilder buildString (StringBuilder buf, int level)
	{
		// Fields are written one indentation level below the element's own line.
		buf = super.buildString (buf, level);

		StringUtil.toString (buf, "Phishing check", getPhishingCheckMode (), level + 1);
		StringUtil.toString (buf, "Client IP spoofing check", getClientIpSpoofingCheckMode (), level + 1);
		StringUtil.toString (buf, "Minimum delay", getMinDelay (), "milliseconds", level + 1);
		StringUtil.toString (buf, "Maximum delay", getMaxDelay (), "milliseconds", level + 1);
		StringUtil.toString (buf, getHttpCustomHeaders (), level + 1);

		return buf;
	}

	/**
	 * The type CFGHttpCustomHeader
	 */
	public static class CFGHttpCustomHeader extends CFGSingleValue implements HasIsEnabled, HasId
	{
		private static final String TAG_NAME									= "HttpCustomHeader";

		/**
		 * The constant ELEMENT_DEF_ZERO_OR_MORE.
		 */
		public static final ValidationItem ELEMENT_DEF_ZERO_OR_MORE				= new ElementDefStaticChild (TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE);
		/**
		 * Builds header entries from parsed Elements through the private element constructor.
		 */
		private static final XMLBaseFactory<CFGHttpCustomHeader> FACTORY			= new CFGFactoryBase<CFGHttpCustomHeader> (TAG_NAME)
		{
			@Override
			public CFGHttpCustomHeader newInstance (Element element)
			{
				return new CFGHttpCustomHeader (element);
			};
		};

		/**
		 * Gets factory.
		 *
		 * @return the factory
		 */
		public static XMLBaseFactory<CFGHttpCustomHeader> getFactory ()
		{
			return CFGHttpCustomHeader.FACTORY;
		}

		/**
		 * New entries start enabled unless set otherwise.
		 */
		private boolean m_enabled			= true;

		/**
		 * Instantiates a new CFG HTTP custom header.
		 *
		 * @param headerName the header name
		 */
		public CFGHttpCustomHeader (String headerName)
		{
			super (headerName, TAG_NAME);
		}

		/**
		 * Copy constructor.
		 *
		 * @param httpCustomHeader the http custom header
		 */
		public CFGHttpCustomHeader (CFGHttpCustomHeader httpCustomHeader)
		{
			super (httpCustomHeader);
			setEnabled (httpCustomHeader.isEnabled ());
		}

		private CFGHttpCustomHeader (Element element)
		{
			super (element);
			// A missing enabled attribute reads as true.
			setEnabled (XMLUtil.getBooleanAttributeNS (element, Namespace.NULL, "enabled", true));
		}

		/**
		 * The header name serves as the identifier.
		 */
		public String getId ()
		{
			return getHeaderName ();
		}

		@Override
		public boolean isEnabled ()
		{
			return m_enabled;
		}

		public void setEnabled (boolean enabled)
		{
			m_enabled = enabled;
		}

		/**
		 * Gets header name.
		 *
		 * @return the header name
		 */
		public String getHeaderName ()
		{
			return getValue ();
		}

		private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS	= CollectionUtil.finalCollection (
				HasIsEnabled.ATTR_DEF_ENABLED_DEFAULT_TRUE);

		@Override
		public Collection<ValidationItem> getValidationItems (Collection<ValidationItem> newValidationItems)
		{
			Collection<ValidationItem> items = super.getValidationItems (newValidationItems);
			if (null != items)
			{
				items.addAll (VALIDATION_DEFINITIONS);
			}
			return items;
		}

		@Override
		public Element createElement (Document doc)
		{
			Element el = super.createElement (doc);
			// True is given as the default for the enabled attribute.
			XMLUtil.setAttributeNS (el, Namespace.NULL, "enabled", isEnabled (), true);
			return el;
		}

		@Override
		public int hashCode ()
		{
			// Hash and equality use only the header name, so two entries differing only in their
			// enabled flag are equal.
			return HashCodeUtil.hash (0, getHeaderName ());
		}

		@Override
		public boolean equals (Object object)
		{
			boolean equal = (this == object);
			if (!equal)
			{
				if (object instanceof CFGHttpCustomHeader)
				{
					CFGHttpCustomHeader that = (CFGHttpCustomHeader)object;
					equal = StringUtil.areReferencesEqual (getHeaderName (), that.getHeaderName ());
				}
			}

			return equal;
		}

		@Override
		public StringBuilder buildString (StringBuilder buf, int level)
		{
			buf = super.buildString (buf, level);
			StringUtil.toString (buf, "Enabled", isEnabled (), level + 1);
			return buf;
		}

	}

	}
