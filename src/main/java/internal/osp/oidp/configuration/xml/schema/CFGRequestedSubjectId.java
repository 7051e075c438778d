package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This data structure represents a requested subject identifier format.
 */
public class CFGRequestedSubjectId extends CFGIdFormatBase
        implements
            HasApplyTemplate<CFGRequestedSubjectId>,
            HasCloneTemplate<CFGRequestedSubjectId>
{
    /**
     * The tag and attribute names below must stay in step with the XML parsing, the element
     * creation and the validation items further down.
     */
    private static final String TAG_NAME = "RequestedSubjectId";
    private static final String ATTR_FORMAT = "format";
    private static final String ATTR_PARSE_USERNAME = "parseUsername";
    private static final String ATTR_CASE_IGNORE_COMPARISON = "caseIgnoreComparison";

    /**
     * Lets a parent declare any number of RequestedSubjectId children in the CFGO namespace,
     * including none.
     */
    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE);

    /**
     * Creates a new requested subject identifier format factory.
     * @return The factory that is created.
     */
    public static XMLBaseFactory<CFGRequestedSubjectId> getFactory()
    {
        // Always returns the single shared static factory, so every call yields the same instance.
        return FACTORY;
    }

    private static final XMLBaseFactory<CFGRequestedSubjectId> FACTORY = new CFGFactoryBase<CFGRequestedSubjectId>(TAG_NAME)
    {
        @Override
        public CFGRequestedSubjectId newInstance(Element element)
        {
            // Routes element parsing through the private constructor, which reads the format and
            // both flags from the element.
            return new CFGRequestedSubjectId(element);
        }
    };

    private final String m_format;
    /**
     * Defaults to false, the same default that ATTR_PARSE_USERNAME is given in the validation
     * items.
     */
    private final TemplateBooleanValue m_parseUsername = new TemplateBooleanValue(ATTR_PARSE_USERNAME, false);
    /**
     * Defaults to true, the same default that ATTR_CASE_IGNORE_COMPARISON is given in the
     * validation items.
     */
    private final TemplateBooleanValue m_caseIgnoreComparison = new TemplateBooleanValue(ATTR_CASE_IGNORE_COMPARISON, true);

    /**
     * Creates an empty requested subject identifier format.
     * @param format The format of the requested subject identifiers as defined by the SAML core specification.
     */
    public CFGRequestedSubjectId(String format)
    {
        super(TAG_NAME);
        // The format is stored exactly as given, with no check, so it may be null until validate
        // runs.
        m_format = format;
    }

    /**
     * Copy constructor.
     * @param rsi The requested subject identifier that is used as a base.
     */
    public CFGRequestedSubjectId(CFGRequestedSubjectId rsi)
    {
        super(rsi);
        m_format = rsi.getFormat();
        // Copies each flag from the source's template value, so the copy carries the same flag
        // values as the source.
        getParseUsernameValue().copy(rsi.getParseUsernameValue());
        getCaseIgnoreComparisonValue().copy(rsi.getCaseIgnoreComparisonValue());
    }

    /**
     * Creates a new requested subject identifier format from an XML element. This is used by the factory.
     * @param rsi The XML element whose format is defined by the signin namespace.
     */
    private CFGRequestedSubjectId(Element rsi)
    {
        super(rsi);
        // The format is a no-namespace attribute, which must match how createElement writes it.
        m_format = XMLUtil.getAttributeNS(rsi, Namespace.NULL, ATTR_FORMAT);
        getParseUsernameValue().set(rsi);
        getCaseIgnoreComparisonValue().set(rsi);
    }

    /**
     * Gets the template value that holds the parseUsername flag.
     * @return The template value of the parseUsername flag.
     */
    protected TemplateBooleanValue getParseUsernameValue()
    {
        return m_parseUsername;
    }

    /**
     * Gets the template value that holds the caseIgnoreComparison flag.
     * @return The template value of the caseIgnoreComparison flag.
     */
    protected TemplateBooleanValue getCaseIgnoreComparisonValue()
    {
        return m_caseIgnoreComparison;
    }

    /**
     * Indicates whether this requested subject id is empty, which implies that the record is practically meaningless.
     * @return true if this requested subject id is empty.
     */
    @Override
    public boolean isEmpty()
    {
        // A record with a format is not empty, even when neither flag is explicitly set.
        return !(StringUtil.isDefined(getFormat()) || getParseUsernameValue().isSet() || getCaseIgnoreComparisonValue().isSet());
    }

    /**
     * Applies a template to this data structure. The template is applied to all values not explicitly overridden.
     * @param rsi The requested subject format that provides the template values.
     */
    @Override
    public void applyTemplate(CFGRequestedSubjectId rsi)
    {
        // Only the two flags are templated; the format keeps its own value whatever the template
        // holds.
        getParseUsernameValue().applyTemplate(rsi.getParseUsernameValue());
        getCaseIgnoreComparisonValue().applyTemplate(rsi.getCaseIgnoreComparisonValue());
    }

    /**
     * Clones this template.
     * @return The clone of this template.
     */
    @Override
    public CFGRequestedSubjectId cloneTemplate()
    {
        return new CFGRequestedSubjectId(this);
    }

    public String getId()
    {
        // The id is the effective format, not the raw attribute value.
        return getEffectiveFormat();
    }

    /**
     * Indicates the requested subject identifier format.
     * @return The requested subject identifier format.
     */
    public String getFormat()
    {
        return m_format;
    }

    /**
     * Indicates the effective format of the requested subject identifier.
     * @return The effective requested subject identifier format.
     */
    public String getEffectiveFormat()
    {
        return getEffectiveFormat(getFormat());
    }

    /**
     * Indicates to parse the username into its prefix and suffix elements, in case the subject is already in the requested format. Some authentication methods may allow a
     * fully qualified username, e.g., any value matching <b>*\*</b> may be assumed to have a prefix, where the part before the backslash is the domain and the rest is
     * the subject.
     * @return true if the username should be parsed.
     */
    public boolean isParseUsername()
    {
        return getParseUsernameValue().get();
    }

    /**
     * Indicates to parse the username into its prefix and suffix elements, in case the subject is already in the requested format. Some authentication methods may allow a
     * fully qualified username, e.g., any value matching <b>*\*</b> may be assumed to have a prefix, where the part before the backslash is the domain and the rest is
     * the subject.
     * @param parseUsername true if the username should be parsed.
     */
    public void setParseUsername(boolean parseUsername)
    {
        getParseUsernameValue().set(parseUsername);
    }

    /**
     * Indicates that string comparisons must ignore case. While this feature is outside the SAML specification, it is convenient in practice.
     * @return true if string comparisons must ignore case.
     */
    public boolean isCaseIgnoreComparison()
    {
        return getCaseIgnoreComparisonValue().get();
    }

    /**
     * Indicates that string comparisons must ignore case. While this feature is outside the SAML specification, it is convenient in practice.
     * @param caseIgnoreComparison true if string comparisons must ignore case.
     */
    public void setCaseIgnoreComparison(boolean caseIgnoreComparison)
    {
        getCaseIgnoreComparisonValue().set(caseIgnoreComparison);
    }

    /**
     * The format is the only required attribute; both boolean defaults must agree with the field
     * initializers.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_ITEMS = CollectionUtil.finalCollection(new AttrDefItem[]{
            new AttrDefString(ATTR_FORMAT, Required.REQUIRED),
            new AttrDefBoolean(ATTR_PARSE_USERNAME).defaultValue(false),
            new AttrDefBoolean(ATTR_CASE_IGNORE_COMPARISON).defaultValue(true)
    });

    /**
     * Indicates the validation items associated with this object.
     * @param sink The collection of validation items that accepts the additions.
     * @return The collection of validation items.
     */
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> sink)
    {
        sink = super.getValidationItems(sink);
        // A null sink from the base class is passed back unchanged.
        if (sink != null) {
            sink.addAll(VALIDATION_ITEMS);
        }
        return sink;
    }

    /**
     * Validates this object.
     * @param context The context that receives the validation messages.
     * @param validator The validator that tests the format attribute.
     */
    public void validate(ValidationMessages context, CFGIdFormat.HasIdFormatValidator validator)
    {
        // A disabled record is not validated at all, so it gets no messages and is never disabled
        // again here.
        if (isEnabled()) {
            try (ValidationMessages m = context.pushNestedEntityContext(this)) {
                super.validate(m);
                // An undefined format never reaches the validator; the validator is only called
                // when enabled with a defined format.
                if (StringUtil.isDefined(getFormat()) && !validator.isValidFormat(getFormat())) {
                    m.addError("Invalid NameID format specifier: " + getFormat());
                }
                // Runs while the nested context is still open, so errors added above can disable
                // this record.
                ConfigUtil.disableIfError(this, m);
            }
        }
    }

    /**
     * Creates the element corresponding to this object.
     * @param document The document from which nodes are created.
     * @return The element embodying this object.
     */
    @Override
    public Element createElement(Document document)
    {
        Element element = super.createElement(document);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_FORMAT, getFormat());
        // Each flag writes its own attribute.
        getParseUsernameValue().append(element);
        getCaseIgnoreComparisonValue().append(element);
        return element;
    }

    /**
     * Gets the summary string for this object.
     * @param context The text to which the summary is appended.
     * @param channel The indentation level.
     * @return The accumulated context.
     */
    @Override
    public StringBuilder buildString(StringBuilder context, int channel)
    {
        context = super.buildString(context, channel);
        // Indenting by channel + 1 nests these fields under the base class summary.
        StringUtil.toString(context, "Format", getFormat(), channel + 1);
        StringUtil.toString(context, "Parse username", getParseUsernameValue(), channel + 1);
        StringUtil.toString(context, "Case-ignore comparison", getCaseIgnoreComparisonValue(), channel + 1);
        return context;
    }
}
