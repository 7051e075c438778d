package internal.osp.oidp.configuration.authsource.plugin;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.authsource.AuthFactorDescription;
import internal.osp.oidp.configuration.authsource.CFGAuthPlugin;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class to support the properties for verifying the status of the local
 * account vs what is being allowed to be enabled.
 */
public class CFGStatusAuthPlugin
	extends CFGAuthPluginBase
{
	/**
	 * The tag this factory decodes and createElement writes; it is passed to the base so both
	 * agree.
	 */
	private static final String TAG_NAME = "StatusAuthPlugin";
	private static final String ATTR_LOCAL_STATUS_ATTR_NAME =
		"accountStatusLocalAttribute";
	private static final String IMPLEMENTATION_NAME =
		"internal.osp.oidp.service.source.authplugin.StatusAuthPlugin";
	/**
	 * The only route to the private element constructor.
	 */
	private static final XMLBaseFactory<CFGStatusAuthPlugin> FACTORY =
		new CFGFactoryBase<CFGStatusAuthPlugin>(TAG_NAME) {
			@Override
			public CFGStatusAuthPlugin newInstance(
				Element							element)
			{
				return new CFGStatusAuthPlugin(element);
			}};
	/**
	 * Holds the name of the local attribute carrying account status, not the status itself.
	 */
	private String							m_statusLocalAttr;
	
	/**
	 * Gets the factory to decode from XML.
	 * @return The factory to decode from an XML blob.
	 * */
	public static XMLBaseFactory<CFGStatusAuthPlugin> getFactory()
	{
		return FACTORY;
	}
	
	/**
	 * Constructor. This does not add items to plugin.
	 * @param name The name of the item
	 * @param label The label
	 */
	public CFGStatusAuthPlugin(
			String						name,
			String						label)
	{
		super(name, label, TAG_NAME);
	}

	/**
	 * Constructor for the item
	 * @param src The source object to clone
	 */
	public CFGStatusAuthPlugin(
			CFGStatusAuthPlugin		src)
	{
		super(src);
		// Set through the setter, so the copy gets the same StringUtil.notEmpty handling.
		setStatusLocalAttr(src.getStatusLocalAttr());
	}

	/**
	 * Constructor for creating from a blob
	 * @param element the XML blob
	 */
	private CFGStatusAuthPlugin(
		Element						element)
	{
		super(element);
		// Read with no namespace, the same way createElement writes it, so a written element
		// decodes to the same value.
		setStatusLocalAttr(
			XMLUtil.getAttributeNS(element, Namespace.NULL,
				ATTR_LOCAL_STATUS_ATTR_NAME));
	}

	///////////////////////////////////////////////////////////////////////
	// From CFGAuthPlugin
	///////////////////////////////////////////////////////////////////////
	/**
	 * {@inheritDoc}
	 */
	@Override
	public CFGAuthPlugin cloneItem()
	{
		return new CFGStatusAuthPlugin(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getJavaClass()
	{
		return IMPLEMENTATION_NAME;
	}

	/**
	 * Gets the local attribute holding the account status.
	 * @return The attribute name.
	 */
	public String getStatusLocalAttr()
	{
		return m_statusLocalAttr;
	}

	/**
	 * Sets the local attribute holding the account status.
	 * @param attr The attribute name.
	 */
	public void setStatusLocalAttr(
		String						attr)
	{
		// The getter returns what StringUtil.notEmpty gives back, not the raw argument.
		m_statusLocalAttr = StringUtil.notEmpty(attr);
	}

	@Override
	public
	Collection<? extends Operation> getOperations()
	{
		// An account check, not a credential check, so no handled factors are listed.
		return CHECK_ACCOUNT_ENABLED;
	}

	@Override
	public
	Collection<? extends AuthFactorDescription> getHandledFactors()
	{
		// An immutable empty list; callers can't add to it.
		return Collections.emptyList();
	}

	///////////////////////////////////////////////////////////////////////////
	// Overrides from base class
	///////////////////////////////////////////////////////////////////////////

	private final Collection<? extends ValidationItem> VALIDATION_ITEMS =
		CollectionUtil.finalCollection(
			new AttrDefString(ATTR_LOCAL_STATUS_ATTR_NAME));

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(
		Collection<ValidationItem>	items)
	{
		items = super.getValidationItems(items);
		// A null collection from super is returned unchanged. Otherwise the status item follows
		// the enabled item.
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
		// Written after the enabled attribute. The name must match the one read by the element
		// constructor, or a saved element won't load back.
		XMLUtil.setAttributeNS(element, Namespace.NULL,
			ATTR_LOCAL_STATUS_ATTR_NAME, getStatusLocalAttr());
		return element;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public StringBuilder buildString(
		StringBuilder				sb,
		int							level)
	{
		sb = super.buildString(sb, level);
		// Nested one level below the base's output, like the enabled flag.
		StringUtil.toString(sb, "Status local attr name", getStatusLocalAttr(),
			level + 1);
		return sb;
	}
}
