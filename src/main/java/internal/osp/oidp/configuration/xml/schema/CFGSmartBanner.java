/*
 * Holds a SmartBanner element with one enabled flag that defaults to true. The flag is read from
 * and written to the enabled attribute, declared for validation, and is the only state used by
 * equals and hashCode.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGSmartBanner extends CFGXmlBase implements HasIsEnabled
{
	private static final String TAG_NAME = "SmartBanner";

	private static final XMLBaseFactory<CFGSmartBanner> FACTORY = new CFGFactoryBase<CFGSmartBanner>(TAG_NAME)
	{
		@Override
		public CFGSmartBanner newInstance(Element element) { return new CFGSmartBanner(element); }
	};

	public static XMLBaseFactory<CFGSmartBanner> getFactory() { return FACTORY; }

	/**
	 * Built from the factory's qualified name, so FACTORY must be declared above this field.
	 * Otherwise getFactory would return null during static initialisation.
	 */
	public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORONE);

	/**
	 * Defaults to true, matching the parse default and the value createElement treats as default.
	 */
	private boolean m_enabled = true;

	public CFGSmartBanner()
	{
		super(TAG_NAME);
	}

	public CFGSmartBanner(CFGSmartBanner smartBanner)
	{
		super(smartBanner);

		setEnabled(smartBanner.isEnabled());
	}

	private CFGSmartBanner(Element element)
	{
		super(element);

		// A missing enabled attribute leaves the banner enabled.
		setEnabled(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, "enabled", true));
	}
	
	public boolean isEmpty()
	{
		// Returns the flag, so an instance counts as empty exactly when it is at the default,
		// enabled.
		return isEnabled();
	}

	@Override
	public boolean isEnabled()
	{
		return m_enabled;
	}

	public void setEnabled(boolean enabled)
	{
		m_enabled = enabled;
	}

	private static final Collection<? extends ValidationItem> VALIDATION_ITEMS = CollectionUtil.finalCollection(
		ATTR_DEF_ENABLED_DEFAULT_TRUE
	);

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> validationInfo)
	{
		validationInfo = super.getValidationItems(validationInfo);
		if (validationInfo != null)
			validationInfo.addAll(VALIDATION_ITEMS);
		return validationInfo;
	}

	@Override
	public int hashCode()
	{
		// Hashes only the flag, in line with equals comparing only the flag.
		return HashCodeUtil.hash(0, isEnabled());
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;

		if (o instanceof CFGSmartBanner)
		{
			CFGSmartBanner csb = (CFGSmartBanner)o;
			// Only the enabled flag is compared; any state held in the base class does not count.
			return (isEnabled() == csb.isEnabled());
		}

		return false;
	}

	@Override
    public Element createElement(Document doc)
    {
		Element element = super.createElement(doc);

		// true is passed as the default value, matching the parse default.
		XMLUtil.setAttributeNS(element, Namespace.NULL, "enabled", isEnabled(), true);

		return element;
	}

	@Override
	public StringBuilder buildString(StringBuilder builder, int offset)
	{
		builder = super.buildString(builder, offset);
		StringUtil.toString(builder, "Enabled", isEnabled(), offset+1);
		return builder;
	}
}
