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
 * Class to support the properties for date validity attrs.
 */
public class CFGDateValidityAuthPlugin
	extends CFGAuthPluginBase
{
	/**
	 * The tag this factory decodes and createElement writes; it is passed to the base so both stay
	 * in step.
	 */
	private static final String TAG_NAME = "DateValidityAuthPlugin";
	private static final String ATTR_LOCAL_NOT_BEFORE_ATTR_NAME =
		"accountNotBeforeLocalAttribute";
	private static final String ATTR_LOCAL_NOT_AFTER_ATTR_NAME =
		"accountNotAfterLocalAttribute";
	private static final String IMPLEMENTATION_CLASS =
		"internal.osp.oidp.service.source.authplugin.DateValidityAuthPlugin";
	/**
	 * The only route to the private element constructor.
	 */
	private static final XMLBaseFactory<CFGDateValidityAuthPlugin> FACTORY =
		new CFGFactoryBase<CFGDateValidityAuthPlugin>(TAG_NAME) {
			@Override
			public CFGDateValidityAuthPlugin newInstance(
				Element							element)
			{
				return new CFGDateValidityAuthPlugin(element);
			}};
	private String							m_notBeforeLocalAttr;
	private String							m_notAfterLocalAttr;

	/**
	 * Gets the factory to decode the element.
	 * @return The factory.
	 */
	public static XMLBaseFactory<CFGDateValidityAuthPlugin> getFactory()
	{
		return FACTORY;
	}

	/**
	 * Constructor.
	 * @param name The name
	 * @param label The label
	 */
	public CFGDateValidityAuthPlugin(
		String 						name,
		String						label)
	{
		super(name, label, TAG_NAME);
	}

	/**
	 * Creates a clone of the object.
	 * @param src The object to be cloned
	 */
	public CFGDateValidityAuthPlugin(
		CFGDateValidityAuthPlugin	src)
	{
		super(src);
		// Goes through the setters so the copy gets the same StringUtil.notEmpty handling as any
		// other value.
		setNotBeforeLocalAttr(src.getNotBeforeLocalAttr());
		setNotAfterLocalAttr(src.getNotAfterLocalAttr());
	}

	/**
	 * Reached only through FACTORY. Attributes are read with no namespace, the same way
	 * createElement writes them, so a written element decodes back to the same values.
	 */
	private CFGDateValidityAuthPlugin(
		Element						element)
	{
		super(element);
		setNotBeforeLocalAttr(
			XMLUtil.getAttributeNS(element, Namespace.NULL,
				ATTR_LOCAL_NOT_BEFORE_ATTR_NAME));
		setNotAfterLocalAttr(
			XMLUtil.getAttributeNS(element, Namespace.NULL,
				ATTR_LOCAL_NOT_AFTER_ATTR_NAME));
	}

	///////////////////////////////////////////////////////////////////////////
	// From CFGAuthPlugin
	///////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CFGAuthPlugin cloneItem()
	{
		return new CFGDateValidityAuthPlugin(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getJavaClass()
	{
		return IMPLEMENTATION_CLASS;
	}

	/**
	 * Gets the local attribute holding the not-before date.
	 * @return The attribute name.
	 */
	public String getNotBeforeLocalAttr()
	{
		return m_notBeforeLocalAttr;
	}

	/**
	 * Sets the local attribute holding the not-before date.
	 * @param localAttr The attribute name.
	 */
	public void setNotBeforeLocalAttr(
		String						localAttr)
	{
		// The getters return what StringUtil.notEmpty gives back, not the raw argument.
		m_notBeforeLocalAttr = StringUtil.notEmpty(localAttr);
	}

	/**
	 * Gets the local attribute holding the not-after date.
	 * @return The attribute name.
	 */
	public String getNotAfterLocalAttr()
	{
		return m_notAfterLocalAttr;
	}

	/**
	 * Sets the local attribute holding the not-after date.
	 * @param localAttr The attribute name.
	 */
	public void setNotAfterLocalAttr(
		String						localAttr)
	{
		m_notAfterLocalAttr = StringUtil.notEmpty(localAttr);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public
	Collection<? extends Operation> getOperations()
	{
		// This plugin checks the account rather than checking a credential, so getHandledFactors
		// lists no factors.
		return CHECK_ACCOUNT_ACTIVE;
	}

	/**
	 * {@inheritDoc}
	 */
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

	private static final Collection<? extends ValidationItem> VALIDATION_ITEMS =
		CollectionUtil.finalCollection(
			new AttrDefString(ATTR_LOCAL_NOT_BEFORE_ATTR_NAME),
			new AttrDefString(ATTR_LOCAL_NOT_AFTER_ATTR_NAME)
		);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(
		Collection<ValidationItem>	items)
	{
		// Super runs first, so the enabled item comes before the two date attribute items.
		items = super.getValidationItems(items);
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
		// Written after the enabled attribute. The names must match those read by the element
		// constructor, or a saved element won't load back.
		XMLUtil.setAttributeNS(element, Namespace.NULL,
			ATTR_LOCAL_NOT_BEFORE_ATTR_NAME, getNotBeforeLocalAttr());
		XMLUtil.setAttributeNS(element, Namespace.NULL,
			ATTR_LOCAL_NOT_AFTER_ATTR_NAME, getNotAfterLocalAttr());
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
		StringUtil.toString(sb, "Not before local attr name",
			getNotBeforeLocalAttr(), level + 1);
		StringUtil.toString(sb, "Not after local attr name",
			getNotAfterLocalAttr(), level + 1);
		return sb;
	}
}
