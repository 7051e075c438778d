package internal.osp.framework.configuration.service;

import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigIdBase;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * What every service configuration has: an identifier and display name, whether it is enabled,
 * whether it runs with debugging, and where its configuration was read from (to which the relative
 * paths in it are relative).
 *
 * <pre>
 * &lt;cfgo:AuthenticationService id="auth" displayName="Authentication Service" enabled="true" debug="false"&gt;
 * </pre>
 */
public abstract class CFGOServiceBase extends ConfigIdBase implements HasIsEnabled {

    private static final String ATTR_ENABLED = "enabled";
    private static final String ATTR_DEBUG = "debug";

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new ValidationItem[] {
                ATTR_DEF_ENABLED_DEFAULT_TRUE,
                new AttrDefEnum<TernaryValue>(ATTR_DEBUG, TernaryValue.UNDEFINED).defaultValue(TernaryValue.UNDEFINED)
            });

    private final boolean m_enabled;
    private final TernaryValue m_debug;
    /** Where the configuration was read from; not part of the configuration. */
    private String m_location;

    /**
     * A new, enabled service.
     */
    protected CFGOServiceBase(String id, String displayName, String tagName, Namespace namespace) {
        super(id, displayName, tagName, namespace);
        m_enabled = true;
        m_debug = TernaryValue.UNDEFINED;
    }

    /**
     * Copy constructor.
     */
    protected CFGOServiceBase(CFGOServiceBase other) {
        super(other);
        m_enabled = other.m_enabled;
        m_debug = other.m_debug;
        m_location = other.m_location;
    }

    /**
     * A service read from its root element.
     */
    protected CFGOServiceBase(Element element) {
        super(element);
        m_enabled = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_ENABLED, true);
        final String debug = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_DEBUG);
        m_debug = StringUtil.isDefined(debug) ? TernaryValue.UNDEFINED.fromXml(debug) : TernaryValue.UNDEFINED;
    }

    /**
     * @return false when the configuration disables the item, or validation has disabled it
     */
    @Override
    public boolean isEnabled() {
        return m_enabled && getMarkupItem(DisableItem.class) == null;
    }

    /**
     * @return whether the service runs with debugging: UNDEFINED when the configuration does not
     *         say
     */
    public TernaryValue getDebug() {
        return m_debug;
    }

    /**
     * @return the directory the configuration was read from, or null when it is not known
     */
    public String getLocation() {
        return m_location;
    }

    /**
     * Records where the configuration was read from; the server sets it after reading.
     */
    public void setLocation(String location) {
        m_location = StringUtil.notEmpty(location);
    }

    @Override
    public Element createElement(Document document) {
        final Element element = super.createElement(document);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ENABLED, m_enabled, true);
        if (m_debug != TernaryValue.UNDEFINED) {
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_DEBUG, m_debug.toXml());
        }
        return element;
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        items = super.getValidationItems(items);
        if (items != null) {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, "Enabled", Boolean.valueOf(m_enabled), indent + 1);
        StringUtil.toString(sb, "Debug", m_debug.toXml(), indent + 1);
        StringUtil.toString(sb, "Location", m_location, indent + 1);
        return sb;
    }

    @Override
    public int hashCode() {
        return Objects.hash(Integer.valueOf(super.hashCode()), Boolean.valueOf(m_enabled), m_debug);
    }

    /**
     * The location is not part of the configuration, so it is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final CFGOServiceBase other = (CFGOServiceBase) obj;
        return m_enabled == other.m_enabled && m_debug == other.m_debug;
    }
}
