package internal.osp.oidp.configuration.authsource.plugin;

import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.oidp.configuration.authsource.CFGAuthPlugin;
import internal.osp.oidp.configuration.xml.schema.CFGBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for all authentication plugins. Provides the <tt>isEnabled</tt>
 * property that each plugin supports.
 */
public abstract class CFGAuthPluginBase
	extends CFGBase
	implements CFGAuthPlugin
{
	/**
	 * Holds the enabled flag and writes it to XML. Each constructor builds its own instance, so a
	 * copy never shares this helper with its source.
	 */
	private final XmlHasIsEnabledImpl	m_isEnabledImpl;

	/**
	 * Used by all items other than factories to create a new object.
	 * @param name The name of the object
	 * @param label The <tt>label</tt> attribute.
	 * @param tagName The XML tag name.
	 */
	protected CFGAuthPluginBase(
		String						name,
		String						label,
		String						tagName)
	{
		super(name, label, tagName);
		// Built after super so the helper gets a fully built base. New plugins start enabled,
		// which matches the default-true validation item below.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
	}

	/**
	 * Created a duplicate of the source object.
	 * @param src The source object.
	 */
	protected CFGAuthPluginBase(
			CFGAuthPluginBase			src)
	{
		super(src);
		// Takes its state from the source's helper but is a separate helper, so changing the
		// copy's flag leaves the source alone.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, src.getIsEnabledImpl());
	}

	/**
	 * The a factory to use to decode an element to this item.
	 * @param element The XML element.
	 */
	protected CFGAuthPluginBase(
		Element						element)
	{
		super(element);
		// Same default of true as the name/label constructor, plus the element to decode the flag
		// from.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
	}

	/**
	 * Gets the helper that holds the enabled flag.
	 * @return The enabled helper.
	 */
	protected XmlHasIsEnabledImpl getIsEnabledImpl()
	{
		return m_isEnabledImpl;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled()
	{
		return getIsEnabledImpl().isEnabled();
	}

	/**
	 * Sets whether the plugin is enabled.
	 * @param enabled The enabled flag.
	 */
	public void setEnabled(
		boolean						enabled)
	{
		getIsEnabledImpl().setEnabled(enabled);
	}

	/**
	 * A fixed collection shared by every plugin and added to each validation list.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_ITEMS =
		CollectionUtil.finalCollection(
				HasIsEnabled.ATTR_DEF_ENABLED_DEFAULT_TRUE);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(
		Collection<ValidationItem>	items)
	{
		items = super.getValidationItems(items);
		// A null collection from super is passed back unchanged rather than filled.
		if (items != null)
			items.addAll(VALIDATION_ITEMS);
		return items;
	}

	/**
	 * Called at the end to create an element in a document.
	 * @param document The document
	 * @return The base element for the document.
	 */
	@Override
	public Element createElement(
		Document					document)
	{
		Element element = super.createElement(document);
		// Added right after super builds the element, so subclasses that call super first write
		// their own attributes after this one.
		getIsEnabledImpl().append(element);
		return element;
	}

	/**
	 * Called at the end of generating the debug string.
	 * @param sb The string builder.
	 * @param level The current indentation level.
	 * @return The result builder.
	 */
	@Override
	public StringBuilder buildString(
		StringBuilder				sb,
		int							level)
	{
		sb = super.buildString(sb, level);
		StringUtil.toString(sb, getIsEnabledImpl(), level + 1);
		return sb;
	}
}
