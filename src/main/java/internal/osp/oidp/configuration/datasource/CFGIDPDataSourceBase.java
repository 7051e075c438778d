/*
 * Extends the data-source base with three settings: a reference to a single protocol entity, a
 * forward-assertion window in milliseconds held within 500 ms to 300 s, and an allow-replay flag.
 * Its reference manager accepts only PROTOCOL references. Validation runs in two passes:
 * validate(messages) checks local state and warns when replay is on, while validate(resolver,
 * messages) checks the references against a resolver. When an XML element is written, the
 * references go first, through firstContent, and the window and replay attributes are set after
 * the base element is built.
 */
package internal.osp.oidp.configuration.datasource;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefLong;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract root base-class for data-source configurations associated with an IDP
 */
public abstract class CFGIDPDataSourceBase extends CFGDataSourceBase implements HasReferenceValidation
{
    //--------------------------------------------------------------------------------------------//
    // constants
    //--------------------------------------------------------------------------------------------//

    // xml attribute and node identifiers
    private static final String ATTR_ALLOW_REPLAY = "allowReplay";
    private static final String ATTR_FORWARD_ASSERTION_WINDOW = "forwardAssertionWindow";

    // other
    private static final long DEFAULT_FORWARD_ASSERTION_WINDOW = 10_000L;
    /**
     * The lower bound of the window is 500 ms; the conversion from milliseconds to milliseconds
     * leaves the number unchanged.
     */
    private static final long MIN_ASSERTION_WINDOW = TimeUnit.MILLISECONDS.convert(500, TimeUnit.MILLISECONDS);
    /**
     * The upper bound is 300 seconds, which is 300000 ms. The 10000 ms default lies between the
     * two bounds.
     */
    private static final long MAX_ASSERTION_WINDOW = TimeUnit.MILLISECONDS.convert(300, TimeUnit.SECONDS);

    private static final Collection<? extends ReferenceType> ALLOWABLE_REFERENCE_TYPES =
            CollectionUtil.finalCollection(ReferenceType.PROTOCOL);

    //--------------------------------------------------------------------------------------------//
    // instance data
    //--------------------------------------------------------------------------------------------//

    private final ReferenceManager      m_referenceManager;
    /**
     * The id-based constructor never calls the setter for this field, so an entity built that way
     * keeps the 10000 ms default.
     */
    private long                        m_forwardAssertionWindow = DEFAULT_FORWARD_ASSERTION_WINDOW;
    private boolean                     m_allowReplay;

    //--------------------------------------------------------------------------------------------//
    // construction
    //--------------------------------------------------------------------------------------------//

    /**
     * Constructor
     *
     * @param id            this configuration entity identifier
     * @param name          this configuration entity name
     * @param protocolRefId reference id to protocol used by this data-source
     * @param tagName       XML element tag name
     */
    protected CFGIDPDataSourceBase(String id, String name, String protocolRefId, String tagName)
    {
        super(id, name, tagName);
        // The reference manager must exist before setProtocolRefId runs, because that setter
        // reaches it through getReferenceManager().
        m_referenceManager = new ReferenceManager(this, ALLOWABLE_REFERENCE_TYPES);
        setProtocolRefId(protocolRefId);
    }
    
    protected CFGIDPDataSourceBase(CFGIDPDataSourceBase cfg)
    {
        super(cfg);
        m_referenceManager = new ReferenceManager(this, cfg.getReferenceManager());

        // The copy goes through the setter, so the value is clamped again. A source value is
        // already in range, so it is unchanged.
        setForwardAssertionWindow(cfg.getForwardAssertionWindow());
        setAllowReplay(cfg.isAllowReplay());
    }

    /**
     * Constructor from XML
     *
     * @param element   the XML element
     */
    protected CFGIDPDataSourceBase(Element element)
    {
        super(element);
        m_referenceManager = new ReferenceManager(this, ALLOWABLE_REFERENCE_TYPES, element);
        // Reads the window as a millisecond period, falling back to 10000 when the attribute is
        // absent.
        long window = XMLUtil.getLongPeriodAttributeNS(element, Namespace.NULL, ATTR_FORWARD_ASSERTION_WINDOW, TimeUnit.MILLISECONDS, DEFAULT_FORWARD_ASSERTION_WINDOW);
        // These branches only record construction warnings; the clamping happens in
        // setForwardAssertionWindow below. For example, 200 gives a minimum warning and stores
        // 500, and 600000 gives a maximum warning and stores 300000.
        if (window < MIN_ASSERTION_WINDOW)
        {
            String warning =
                    "Specified forward assertion value of " + window + " milliseconds is less than the minimum allowed value; "
                        + "the minimum value of " +MIN_ASSERTION_WINDOW+ " milliseconds will be used.";
            getConstructionMessages().addConstructionWarning(warning);
        }
        else if (window > MAX_ASSERTION_WINDOW)
        {
            String warning =
                    "Specified forward assertion value of " + window + " milliseconds is more than the maximum allowed value; "
                        + "the maximum value of " +MAX_ASSERTION_WINDOW+ " milliseconds will be used.";
            getConstructionMessages().addConstructionWarning(warning);
        }
        setForwardAssertionWindow(window);
        
        // Replay defaults to false when the attribute is absent.
        setAllowReplay(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_ALLOW_REPLAY, false));
    }

    //--------------------------------------------------------------------------------------------//
    // internal instance methods
    //--------------------------------------------------------------------------------------------//

    /**
     * @return the reference manager
     */
    protected ReferenceManager getReferenceManager() { return m_referenceManager; }

    //--------------------------------------------------------------------------------------------//
    // instance methods
    //--------------------------------------------------------------------------------------------//
    
    public String getProtocolRefId() { return getReferenceManager().getSingletonRefId(ReferenceType.PROTOCOL); }
    public void setProtocolRefId(String value) { getReferenceManager().setSingletonRefId(value, ReferenceType.PROTOCOL); }
    
    /**
     * @return the forward-assertion window (milliseconds)
     */
    public long getForwardAssertionWindow() { return m_forwardAssertionWindow; }

    /**
     * Sets the forward-assertion window (milliseconds)
     *
     * @param value the value to set
     */
    public void setForwardAssertionWindow(long value)
    {
        // Clamps the value into [500, 300000]. For 100: min(100, 300000) is 100, and max(100, 500)
        // is 500. For 400000: min gives 300000, and max keeps 300000.
        m_forwardAssertionWindow = Math.max(Math.min(value, MAX_ASSERTION_WINDOW), MIN_ASSERTION_WINDOW);
    }

    /**
     * @return {@code true} if replay assertions are allowed (for testing purposes only)
     */
    public boolean isAllowReplay() { return m_allowReplay; }

    /**
     * Sets if replay assertions are allowed (for testing purposes only)
     *
     * @param value the value to set
     */
    public void setAllowReplay(boolean value) { m_allowReplay = value; }

    //--------------------------------------------------------------------------------------------//
    // Validation methods
    //--------------------------------------------------------------------------------------------//

    protected String getValidationNameQualifier() { return getProtocolRefId() ; }

    @Override // CFGDataSourceBase
    public void validate(ValidationMessages messages) 
    {
		// A disabled entity adds no messages, matching the check in the base class.
		if (isEnabled()) 
		{
			try (ValidationMessages msgs = messages.pushContext(this))
	        {
			    // The base checks run first, under the base class's own entity context nested
			    // inside this one. The reference checks and the replay warning follow.
			    super.validate(msgs);

			    getReferenceManager().validate(msgs);

			    // Replay is only warned about, not treated as an error, so a configuration with
			    // replay turned on still passes validation.
			    if (isAllowReplay())
			    {
                    String warning = "The \"" + ATTR_ALLOW_REPLAY + "\" testing attribute is set to \"true\". Do not use this in production.";
                    msgs.addWarning(warning);
		        }
	        }
		}
    }

    //--------------------------------------------------------------------------------------------//
    // HasReferenceValidation implementation
    //--------------------------------------------------------------------------------------------//

    /** the element/attribute validation definitions */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(
                    new AttrDefLong(ATTR_FORWARD_ASSERTION_WINDOW).period(TimeUnit.MILLISECONDS).defaultValue(DEFAULT_FORWARD_ASSERTION_WINDOW),
                    new AttrDefBoolean(ATTR_ALLOW_REPLAY).defaultValue(false),
                    CFGOReference.ELEMENT_DEF_ZERO_OR_MORE);

    /**
     * Appends the window, replay and reference definitions after those gathered by
     * CFGDataSourceBase, which already include the enabled flag and both child collections. A null
     * from the superclass is returned unchanged.
     */
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> result)
    {
        result = super.getValidationItems(result);
        if (null != result)
            result.addAll(VALIDATION_DEFINITIONS);
        return result;
    }

    /**
     * Second validation pass, which needs a resolver for the other entities. It first checks every
     * held reference, then checks that the single PROTOCOL reference resolves.
     */
    @Override // HasReferenceValidation
    public void validate(ReferenceResolver resolver, ValidationMessages messages)
    {
		if (isEnabled()) 
		{
	        try (ValidationMessages msgs = messages.pushContext(this))
	        {
	            getReferenceManager().validate(resolver, msgs);
	            getReferenceManager().validateSingleton(resolver, msgs, ReferenceType.PROTOCOL);
	        }
		}
    }

    //--------------------------------------------------------------------------------------------//
    // XMLBase methods
    //--------------------------------------------------------------------------------------------//

    @Override // CFGDataSourceBase
    protected void firstContent(Element element)
    {
        // Appends the references before the content added by the base class, so they come first
        // among this element's contents.
        append(element, getReferenceManager());
        super.firstContent(element);
    }

    @Override // CFGDataSourceBase
    public Element createElement(Document document)
    {
        Element result = super.createElement(document);
        // Writes the window as a millisecond period, passing the 10000 ms default along with the
        // current value.
        XMLUtil.setPeriodAttributeNS(result, Namespace.NULL, ATTR_FORWARD_ASSERTION_WINDOW, TimeUnit.MILLISECONDS, getForwardAssertionWindow(), DEFAULT_FORWARD_ASSERTION_WINDOW);
        XMLUtil.setAttributeNS(result, Namespace.NULL, ATTR_ALLOW_REPLAY, isAllowReplay(), false);
        return result;
    }

    @Override // CFGDataSourceBase
    public StringBuilder buildString(StringBuilder sb, int indent)
    {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, getReferenceManager(), indent + 1);
        // Prints the window as a period rather than as a raw millisecond count.
        StringUtil.toStringPeriod(sb, "Forward assertion window", getForwardAssertionWindow(), indent + 1);
        StringUtil.toString(sb, "Allow replay", isAllowReplay(), indent + 1);
        return sb;
    }
}
