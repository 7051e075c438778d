package internal.osp.oidp.configuration.authsource.plugin;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base authentication plugin that has a single local attribute that
 * is the principal name attribute.
 */
public abstract class CFGPrincipalNameAuthPluginBase
	extends CFGAuthPluginBase
{
	/**
	 * Used both to read and to write the attribute, in no namespace.
	 */
	private static final String ATTR_USER_NAME_LOCAL_ATTRIBUTE =
		"userNameLocalAttribute";
	private String							m_userNameLocalAttribute;

	/**
	 * Constructor.
	 * @param name The name
	 * @param label The label
	 * @param tagName The XML tag to use for elements.
	 */
	protected CFGPrincipalNameAuthPluginBase(
		String						name,
		String						label,
		String						tagName)
	{
		super(name, label, tagName);
	}

	/**
	 * Copies the object.
	 * @param src the source object.
	 */
	protected CFGPrincipalNameAuthPluginBase(
		CFGPrincipalNameAuthPluginBase	src)
	{
		super(src);
		// Copied through the setter, so subclasses that override it see copies too.
		setUserNameLocalAttribute(src.getUserNameLocalAttribute());
	}

	/**
	 * Constructor
	 * @param element
	 */
	protected CFGPrincipalNameAuthPluginBase(
		Element					element)
	{
		super(element);
		// Read after super, so the enabled flag is decoded first.
		setUserNameLocalAttribute(XMLUtil.getAttributeNS(element, Namespace.NULL,
			ATTR_USER_NAME_LOCAL_ATTRIBUTE));
	}

	/**
	 * Gets the attribute name that contains the users name.
	 * @return The attribute name.
	 */
	public String getUserNameLocalAttribute()
	{
		return m_userNameLocalAttribute;
	}

	/**
	 * Sets the attribute that contains the users name.
	 * @param userNameLocalAttribute The attribute name.
	 */
	public void setUserNameLocalAttribute(
		String						userNameLocalAttribute)
	{
		// Stored as given, without the StringUtil.notEmpty call the other plugins' setters make.
		m_userNameLocalAttribute = userNameLocalAttribute;
	}

	private static final Collection<? extends ValidationItem> VALIDATION_ITEMS =
		CollectionUtil.finalCollection(
			new AttrDefString(ATTR_USER_NAME_LOCAL_ATTRIBUTE));

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(
		Collection<ValidationItem>	items)
	{
		items = super.getValidationItems(items);
		// A null collection from super is returned unchanged.
		if (items != null)
			items.addAll(VALIDATION_ITEMS);
		return items;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Element createElement(
		Document					document)
	{
		Element element = super.createElement(document);
		// Written after the enabled attribute. Subclasses that call super first put their
		// attributes after this one.
		XMLUtil.setAttributeNS(element, Namespace.NULL,
			ATTR_USER_NAME_LOCAL_ATTRIBUTE, getUserNameLocalAttribute());
		return element;
	}

	@Override
	public StringBuilder buildString(
		StringBuilder				sb,
		int							level)
	{
		sb = super.buildString(sb, level);
		StringUtil.toString(sb, "Username local attribute name",
			getUserNameLocalAttribute(), level + 1);
		return sb;
	}
}
