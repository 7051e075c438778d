/*
 * Holds one optional configuration element with an enabled flag, a threshold limited to 0..100, a
 * reject-new-requests flag and a throttle period in milliseconds capped at ten minutes. Instances
 * are built from explicit values, copied from another instance, or unmarshalled from an XML
 * element through the private factory. Every path stores values through the setters, so the same
 * clamping applies to each source. createElement writes the same attributes the element
 * constructor reads, and getValidationItems publishes attribute definitions whose ranges and
 * defaults match the setter limits.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefLong;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGThrottleByLdapLoad extends CFGXmlBase
    implements HasIsEnabled
{
    private static final String TAG_NAME        = "ThrottleByLdapLoad";
    private static final String ATTR_THRESHOLD_ATTR = "threshold";
    private static final String ATTR_REJECT_NEW_REQUESTS = "rejectNewRequests";
    private static final String ATTR_THROTTLE   = "throttle";

    /**
     * THRESHOLD_NONE is both the lower clamp bound and the default, so a missing or negative
     * threshold ends up as 0.
     */
    public static final int THRESHOLD_NONE       = 0;
    public static final int THRESHOLD_MAXIMUM    = 100;
    public static final int THRESHOLD_DEFAULT    = THRESHOLD_NONE;

    public static final boolean REJECT_NEW_REQUESTS_DEFAULT = true;

    // Ten minutes, in milliseconds.
    public static final long THROTTLE_MAXIMUM    = 600000L;
    // Two seconds, in milliseconds.
    public static final long THROTTLE_DEFAULT    = 2000L;

    /**
     * The factory for {@link CFGThrottleByLdapLoad} instances.
     */
    private static final XMLBaseFactory<CFGThrottleByLdapLoad> FACTORY =
        new CFGFactoryBase<CFGThrottleByLdapLoad>(TAG_NAME)
        {
            @Override
            public CFGThrottleByLdapLoad newInstance(Element element)
            {
                // The element constructor is private, so this factory is the only way outside code
                // can unmarshall an instance from XML.
                return new CFGThrottleByLdapLoad(element);
            }
        };

    /**
     * Factory for creating instances of {@link CFGThrottleByLdapLoad}
     * on demand.
     * <p>
     * The factory is configured for the {@link #TAG_NAME} tag name and can
     * create new instances of {@link CFGThrottleByLdapLoad} on demand.
     *
     * @return The factory for {@link CFGThrottleByLdapLoad} instances;
     *         guaranteed not to be {@code null}.
     */
    public static XMLBaseFactory<CFGThrottleByLdapLoad> getFactory()
    {
        return FACTORY;
    }


    /**
     * Static fields initialise in textual order, so FACTORY must stay declared above this line;
     * moved below it, FACTORY would still be null here and class initialisation would fail.
     */
    public static final ValidationItem ELEMENT_DEF_ZERO_OR_ONE =
        new ElementDefStaticChild(FACTORY.getQName(), Cardinality.ZEROORONE);

    private final XmlHasIsEnabledImpl m_isEnabled;
    /**
     * These initialisers are overwritten by every constructor, which always calls the setters.
     */
    private int m_threshold = THRESHOLD_DEFAULT;
    private boolean m_rejectNewRequests = REJECT_NEW_REQUESTS_DEFAULT;
    private long m_throttle = THROTTLE_DEFAULT;

    /**
     *  Constructor; creates a new instance from the given parameters.
     */
    public CFGThrottleByLdapLoad(int threshold, boolean rejectNewRequests,
        long throttle)
    {
        super(TAG_NAME);
        // A newly built instance starts enabled.
        m_isEnabled = new XmlHasIsEnabledImpl(this, true);
        setThreshold(threshold);
        setRejectNewRequests(rejectNewRequests);
        setThrottle(throttle);
    }

    /**
     * Constructor; creates a new instance from the values of an
     * existing instance.
     *
     * @param source The source instance for initialisation;
     * must not be {@code null}.
     */
    public CFGThrottleByLdapLoad(CFGThrottleByLdapLoad source)
    {
        super(source);
        // The enabled state is taken from the source's helper rather than from the source's
        // element data.
        m_isEnabled = new XmlHasIsEnabledImpl(this, source.getIsEnabledImpl());
        setThreshold(source.getThreshold());
        setRejectNewRequests(source.getRejectNewRequests());
        setThrottle(source.getThrottle());
    }

    /**
     * Constructor; creates a new instance and unmarshals its values from an XML
     * element.
     *
     * @param element The source element for initialisation; must not be
     *                {@code null}.
     */
    private CFGThrottleByLdapLoad(Element element)
    {
        super(element);
        // The enabled attribute is read from the element, with true used when it is absent.
        m_isEnabled = new XmlHasIsEnabledImpl(this, true, element);
        // Out-of-range values read from XML are clamped by setThreshold rather than rejected; for
        // example, 150 is stored as 100.
        setThreshold(XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_THRESHOLD_ATTR,
            THRESHOLD_DEFAULT));
        setRejectNewRequests(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL,
            ATTR_REJECT_NEW_REQUESTS, REJECT_NEW_REQUESTS_DEFAULT));
        // The attribute is parsed as a period in milliseconds with a two-second fallback, and
        // setThrottle then bounds the result.
        setThrottle(XMLUtil.getLongPeriodAttributeNS(element, Namespace.NULL, ATTR_THROTTLE,
            TimeUnit.MILLISECONDS, THROTTLE_DEFAULT));
    }

    protected XmlHasIsEnabledImpl getIsEnabledImpl()
    {
        return m_isEnabled;
    }

    @Override
    public boolean isEnabled()
    {
        return getIsEnabledImpl().isEnabled();
    }

    public void setEnabled(boolean enabled)
    {
        getIsEnabledImpl().setEnabled(enabled);
    }

    public int getThreshold()
    {
        return m_threshold;
    }

    public void setThreshold(int threshold)
    {
        // The value is clamped into 0..100, so -5 becomes 0 and 250 becomes 100.
        if (threshold < THRESHOLD_NONE)
        {
            threshold = THRESHOLD_NONE;
        }
        if (threshold > THRESHOLD_MAXIMUM)
        {
            threshold = THRESHOLD_MAXIMUM;
        }
        m_threshold = threshold;
    }

    public boolean getRejectNewRequests()
    {
        return m_rejectNewRequests;
    }

    public void setRejectNewRequests(boolean rejectNewRequests)
    {
        m_rejectNewRequests = rejectNewRequests;
    }

    public long getThrottle()
    {
        return m_throttle;
    }

    public void setThrottle(long throttle)
    {
        // A negative throttle falls back to the default rather than the lower bound, unlike the
        // threshold. For example, -1 becomes 2000, while 900000 is capped to 600000.
        if (throttle < 0)
        {
            throttle = THROTTLE_DEFAULT;
        }
        if (throttle > THROTTLE_MAXIMUM)
        {
            throttle = THROTTLE_MAXIMUM;
        }
        m_throttle = throttle;
    }

    /**
     * The ranges here match the setter limits: threshold 0..100 and throttle 0..600000 ms, so a
     * value the setters would clamp also falls outside a declared range.
     */
    private static final Collection<? extends ValidationItem>
    VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
        ATTR_DEF_ENABLED_DEFAULT_TRUE,
        new AttrDefInteger(ATTR_THRESHOLD_ATTR, THRESHOLD_NONE,
            THRESHOLD_MAXIMUM).defaultValue(THRESHOLD_DEFAULT),
        new AttrDefBoolean(ATTR_REJECT_NEW_REQUESTS).defaultValue(
            REJECT_NEW_REQUESTS_DEFAULT),
        new AttrDefLong(ATTR_THROTTLE, 0L, THROTTLE_MAXIMUM)
            .period(TimeUnit.MILLISECONDS).defaultValue(THROTTLE_DEFAULT));

    @Override
    public Collection<ValidationItem> getValidationItems(
        Collection<ValidationItem> items)
    {
        items = super.getValidationItems(items);
        // The superclass may return null, in which case nothing is added and null is passed back
        // to the caller.
        if (null != items)
        {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    @Override
    public Element createElement(Document document)
    {
        Element element = super.createElement(document);
        getIsEnabledImpl().append(element);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_THRESHOLD_ATTR, this.getThreshold(),
            THRESHOLD_DEFAULT);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_REJECT_NEW_REQUESTS,
            this.getRejectNewRequests(), REJECT_NEW_REQUESTS_DEFAULT);
        // The throttle is written as a millisecond period, the same unit the element constructor
        // reads, so a value survives a write-then-read cycle unchanged.
        XMLUtil.setPeriodAttributeNS(element, Namespace.NULL, ATTR_THROTTLE, TimeUnit.MILLISECONDS,
            this.getThrottle(), THROTTLE_DEFAULT);

        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent) {
        builder = super.buildString(builder, indent);
        StringUtil.toString(builder, getIsEnabledImpl(), indent + 1);
        StringUtil.toString(builder, "Threshold", getThreshold(), indent + 1);
        StringUtil.toString(builder, "Reject new requests", getRejectNewRequests(),
            indent + 1);
        // The throttle is formatted as a period rather than as a raw millisecond count.
        StringUtil.toStringPeriod(builder, "Throttle", getThrottle(), indent + 1);
        return builder;
    }

}
