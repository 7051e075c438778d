/*
 * Configures an executable element with a fixed Java class name and one token lifetime in seconds.
 * The lifetime is read from the tokenTTL attribute as a period and stored through setTokenTTL,
 * which replaces zero or negative values with 20. It is written back and printed as a period.
 * Validation adds a rule limiting the attribute to 1 or more with the same default. The static
 * factory builds instances from parsed elements through the private XML constructor.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGInterTenantAuthNotification extends CFGContractExecutableBase
{
	private static final String TAG_NAME			= "InterTenantAuthNotification";
	private static final String	ATTR_TOKEN_TTL		= "tokenTTL";

	/**
	 * Lifetime in seconds, used when the attribute is absent or a non-positive value is set, and
	 * passed as the default when writing XML.
	 */
	private static final int DEFAULT_TOKEN_TTL = 20;

	// ///////////////////////////////////////////
	// Implementation-specific
	// ///////////////////////////////////////////
	private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.authentication.classes.InterTenantAuthNotification";

	private static final XMLBaseFactory<CFGInterTenantAuthNotification> FACTORY = new CFGFactoryBase<CFGInterTenantAuthNotification>(TAG_NAME)
	{
		@Override
		public CFGInterTenantAuthNotification newInstance(Element e)
		{
			return new CFGInterTenantAuthNotification(e);
		}
	};

	public static XMLBaseFactory<CFGInterTenantAuthNotification> getFactory()
	{
		return FACTORY;
	}

	// ///////////////////////////////////////////
	// Instance properties
	// ///////////////////////////////////////////
	private int		m_tokenTTL;

	// ////////////////////////////////////////////////////////////////////////////////
	// Constructors
	// ////////////////////////////////////////////////////////////////////////////////

	/**
	 * Convenience constructor; uses the default token lifetime.
	 * 
	 * @param id
	 *            The ID for this object
	 * @param name
	 *            The name for this object
	 */
	public CFGInterTenantAuthNotification(String id, String name)
	{
		super(id, name, TAG_NAME);

		// The -1 is never stored: setTokenTTL turns it into the 20-second default.
		setTokenTTL(-1);
	}

	/**
	 * Copy constructor
	 * 
	 * @param obj
	 *            The object to copy
	 */
	public CFGInterTenantAuthNotification(CFGInterTenantAuthNotification obj)
	{
		super(obj);

		setTokenTTL(obj.getTokenTTL());
	}

	/**
	 * XML constructor
	 * 
	 * @param e
	 */
	private CFGInterTenantAuthNotification(Element e)
	{
		super(e);

		// A missing attribute falls back to the default, and a parsed value of 0 or less is still
		// replaced by setTokenTTL.
		setTokenTTL(XMLUtil.getIntegerPeriodAttributeNS(e, Namespace.NULL, ATTR_TOKEN_TTL, TimeUnit.SECONDS, DEFAULT_TOKEN_TTL));
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// Getters/Setters
	// ////////////////////////////////////////////////////////////////////////////////

	@Override
	public String getJavaClass()
	{
		// Returns a fixed class name string that no instance property changes.
		return IMPLEMENTATION_CLASS;
	}

	public int getTokenTTL()
	{
		return m_tokenTTL;
	}

	/**
	 * Default to a 20 second timeout
	 * 
	 * @param timeout
	 */
	public void setTokenTTL(int timeout)
	{
		// For example, 0 or -5 become 20 while 45 stays 45, so the stored value is always at least
		// 1.
		m_tokenTTL = timeout > 0 ? timeout : DEFAULT_TOKEN_TTL;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// XmlBase methods
	// ////////////////////////////////////////////////////////////////////////////////

	private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(
																												new AttrDefInteger(ATTR_TOKEN_TTL, 1, Integer.MAX_VALUE)
																																		.period(TimeUnit.SECONDS)
																																		.defaultValue(DEFAULT_TOKEN_TTL));

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> recycledCollection)
	{
		Collection<ValidationItem> collection = super.getValidationItems(recycledCollection);
		// If the superclass returns null, the token lifetime rule is not added.
		if (null != collection)
			collection.addAll(VALIDATION_DEFS);

		return collection;
	}

	@Override
	public Element createElement(Document document)
	{
		Element e = super.createElement(document);

		// Written in seconds, with DEFAULT_TOKEN_TTL passed as the default value.
		XMLUtil.setPeriodAttributeNS(e, Namespace.NULL, ATTR_TOKEN_TTL, TimeUnit.SECONDS, getTokenTTL(), DEFAULT_TOKEN_TTL);

		return e;
	}

	@Override
	public StringBuilder buildString(StringBuilder buf, int pad)
	{
		super.buildString(buf, pad);
		// Appends to buf and returns it, so the lifetime line follows whatever the superclass
		// wrote into that same builder.
		StringUtil.toStringPeriod(buf, "Token lifetime", getTokenTTL(), pad + 1);

		return buf;
	}
}
