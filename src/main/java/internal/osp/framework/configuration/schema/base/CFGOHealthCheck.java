/*
 * Maps one HealthCheck element to an immutable pair of an enabled flag and an interval in seconds,
 * and back again. Parsed items come from the factory through the private element constructor, and
 * new items from the no-argument constructor. createElement writes the pair back, and
 * getValidationItems hands the static attribute rules to the base validation. Equality and hashing
 * add only the flag and the interval to the base comparison.
 */
package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Whether a service checks its health, and how often:
 *
 * <pre>
 * &lt;cfgo:HealthCheck enabled="true" interval="60"/&gt;
 * </pre>
 *
 * The interval is a period; a bare number is in seconds. An item with the defaults writes no
 * attribute, so it is empty.
 */
public class CFGOHealthCheck extends XMLBase implements HasIsEnabled {

    public static final String TAG_NAME = "HealthCheck";

    private static final String ATTR_ENABLED = "enabled";
    private static final String ATTR_INTERVAL = "interval";

    /** Seconds between checks when none is configured. */
    public static final int DEFAULT_INTERVAL = 60;

    /**
     * The factory turns an element of this tag in the CFGO namespace into an instance through the
     * private constructor below.
     */
    private static final XMLBaseFactory<CFGOHealthCheck> FACTORY =
            new XMLBaseFactoryImpl<CFGOHealthCheck>(CFGOConstants.CFGO_NS, TAG_NAME) {
                @Override
                public CFGOHealthCheck newInstance(Element element) {
                    return new CFGOHealthCheck(element);
                }
            };

    public static XMLBaseFactory<CFGOHealthCheck> getFactory() {
        return FACTORY;
    }

    /**
     * getFactory() is called here during class initialisation, so FACTORY has to stay declared
     * above this field; otherwise it is still null and getQName() throws a NullPointerException.
     */
    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_ONE =
            new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORONE);

    /**
     * Shared by every instance and appended in getValidationItems. The interval rule accepts 1 to
     * Integer.MAX_VALUE, read as a period in seconds, and defaults to 60.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new ValidationItem[] {
                ATTR_DEF_ENABLED_DEFAULT_TRUE,
                new AttrDefInteger(ATTR_INTERVAL, 1, Integer.MAX_VALUE).period(TimeUnit.SECONDS).defaultValue(DEFAULT_INTERVAL)
            });

    private final boolean m_enabled;
    private final int m_interval;

    /**
     * Health checks enabled, at the default interval.
     */
    public CFGOHealthCheck() {
        super(TAG_NAME, CFGOConstants.CFGO_NS);
        m_enabled = true;
        m_interval = DEFAULT_INTERVAL;
    }

    private CFGOHealthCheck(Element element) {
        super(element);
        // An absent enabled attribute means enabled.
        m_enabled = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_ENABLED, true);
        final int interval = XMLUtil.getIntegerPeriodAttributeNS(element, Namespace.NULL, ATTR_INTERVAL, TimeUnit.SECONDS,
                DEFAULT_INTERVAL);
        // A read interval of zero or less is replaced by the default, so m_interval is always
        // positive; for example, interval="0" gives 60.
        m_interval = interval > 0 ? interval : DEFAULT_INTERVAL;
    }

    /**
     * @return false when the configuration disables the item, or validation has disabled it
     */
    @Override
    public boolean isEnabled() {
        return m_enabled && getMarkupItem(DisableItem.class) == null;
    }

    @Override
    public Element createElement(Document document) {
        final Element element = super.createElement(document);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ENABLED, m_enabled, true);
        XMLUtil.setPeriodAttributeNS(element, Namespace.NULL, ATTR_INTERVAL, TimeUnit.SECONDS, m_interval, DEFAULT_INTERVAL);
        return element;
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        items = super.getValidationItems(items);
        if (items != null) {
            // A null list from the base is returned as null, without the rules of this element.
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, "Enabled", Boolean.valueOf(m_enabled), indent + 1);
        // The seconds are turned into milliseconds for the period formatter, so 60 becomes 60000.
        StringUtil.toStringPeriod(sb, "Interval", TimeUnit.SECONDS.toMillis(m_interval), indent + 1);
        return sb;
    }

    @Override
    public int hashCode() {
        // The hash comes from the flag and the interval alone, so objects that equals accepts,
        // which also compares those two fields, share a hash.
        return Objects.hash(Boolean.valueOf(m_enabled), Integer.valueOf(m_interval));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The cast below is reached only when super.equals has returned true for obj.
        if (!super.equals(obj)) {
            return false;
        }
        final CFGOHealthCheck other = (CFGOHealthCheck) obj;
        return m_enabled == other.m_enabled && m_interval == other.m_interval;
    }
}
