/*
 * Adds an enabled flag to ID format elements by delegating to one XmlHasIsEnabledImpl per
 * instance, which each constructor builds from a tag name, a source object or a parsed element.
 * Validation, XML output and string building each run the superclass step first and then add the
 * flag's part. A static helper turns a format alias into its full name format for subclasses.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.oidp.configuration.protocol.saml2.SAML2Constants;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Super class for ID format and mapping elements that can be enabled or disabled.
 */
abstract class CFGIdFormatBase extends CFGXmlBase implements HasId, HasIsEnabled
{
	private final XmlHasIsEnabledImpl		m_isEnabledImpl;

	protected CFGIdFormatBase(String tagName)
	{
		super(tagName);

		// The delegate is bound to this element, so every later read or write of the flag goes
		// through it.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
	}

	protected CFGIdFormatBase(CFGIdFormatBase source)
	{
		super(source);

		// A new delegate is created for the copy, built from the source's delegate, instead of
		// reusing the source's one.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, source.getIsEnabledImpl());
	}

	protected CFGIdFormatBase(Element e)
	{
		super(e);

		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, e);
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

	public void setEnabled(boolean isEnabled)
	{
		getIsEnabledImpl().setEnabled(isEnabled);
	}

	/**
	 * Maps a format alias to its full name format, unless the format is already a valid name format.
	 */
	protected static String getEffectiveFormat(String format)
	{
		// Undefined formats and formats already in the valid set are returned unchanged; a format
		// with no alias entry also comes back as given.
		if (StringUtil.isDefined(format) && !SAML2Constants.VALID_NAME_FORMATS.contains(format))
		{
			String mapped = SAML2Constants.ALIAS_TO_NAME_FORMAT.get(format);
			if (mapped != null)
			{
				format = mapped;
			}
		}
		return format;
	}

	private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(new AttrDefBoolean[] { ATTR_DEF_ENABLED_DEFAULT_TRUE });

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> recycledCollection)
	{
		Collection<ValidationItem> collection = super.getValidationItems(recycledCollection);
		// If the superclass returns null, it is passed through without adding the enabled
		// attribute rule.
		if (null != collection)
			collection.addAll(VALIDATION_DEFS);

		return collection;
	}

	@Override
	public Element createElement(Document document)
	{
		Element e = super.createElement(document);

		// Runs after super.createElement so the enabled attribute lands on the element the
		// superclass built.
		getIsEnabledImpl().append(e);

		return e;
	}

	@Override
	public StringBuilder buildString(StringBuilder buf, int pad)
	{
		StringBuilder result = super.buildString(buf, pad);

		StringUtil.toString(result, getIsEnabledImpl(), pad + 1);
		return result;
	}

}
