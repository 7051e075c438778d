/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.StringUtil;

import org.w3c.dom.Element;

/**
 * Keeps the "enabled" attribute of an item: its default, the value read from the element, and
 * writing it back. The item counts as disabled also when it carries a {@link DisableItem} markup
 * (set when its validation found errors); that does not change the attribute written.
 */
public class XmlHasIsEnabledImpl implements HasIsEnabled, CanAppend, HasBuildString {

    private static final String ATTR_ENABLED = "enabled";

    private final XMLBase m_owner;
    private final boolean m_default;
    private boolean m_enabled;

    /**
     * A new setting, at its default.
     *
     * @param owner the item whose setting this is
     * @param defaultValue the value when the attribute is left out
     */
    public XmlHasIsEnabledImpl(XMLBase owner, boolean defaultValue) {
        m_owner = owner;
        m_default = defaultValue;
        m_enabled = defaultValue;
    }

    /**
     * A copy of the setting of another item.
     */
    public XmlHasIsEnabledImpl(XMLBase owner, XmlHasIsEnabledImpl other) {
        m_owner = owner;
        m_default = other.m_default;
        m_enabled = other.m_enabled;
    }

    /**
     * The setting read from the "enabled" attribute of the element, or the default when it is left
     * out.
     */
    public XmlHasIsEnabledImpl(XMLBase owner, boolean defaultValue, Element element) {
        m_owner = owner;
        m_default = defaultValue;
        m_enabled = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_ENABLED, defaultValue);
    }

    /**
     * Enabled by the attribute, and not disabled by markup on the item.
     */
    @Override
    public boolean isEnabled() {
        return m_enabled && (null == m_owner || null == m_owner.getMarkupItem(DisableItem.class));
    }

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    /**
     * Writes the "enabled" attribute to the element, unless it has the default value.
     */
    @Override
    public void append(Element element) {
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ENABLED, m_enabled, m_default);
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        return StringUtil.toString(sb, "Enabled", Boolean.valueOf(m_enabled), depth);
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(m_enabled);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof XmlHasIsEnabledImpl && m_enabled == ((XmlHasIsEnabledImpl) other).m_enabled;
    }

    @Override
    public String toString() {
        return buildString(new StringBuilder(), 0).toString();
    }
}
