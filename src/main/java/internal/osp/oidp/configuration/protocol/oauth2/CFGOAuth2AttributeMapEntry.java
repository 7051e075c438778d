/*
 * Holds one OAuth2 attribute mapping entry: a local attribute name paired with a client attribute
 * name, plus an access-token inclusion mode, a value limit, an optional attribute transformation
 * and an enabled flag. An entry is built in one of three ways: from two names, by deep copy, or by
 * the factory from a parsed XML element. createElement writes the same attributes back, using the
 * defaults the parser applies. validate reports a missing or placeholder local name and a missing
 * client name, then disables the entry on any error, so the owning mapping later drops it from its
 * enabled entries and lookups.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.attr.transform.CFGAttrTransformation;
import internal.osp.oidp.configuration.attr.transform.HasAttrTransformation;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.HasLocalAttrName;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGOAuth2AttributeMapEntry
    extends XMLBase
    implements HasLocalAttrName, HasAttrTransformation, HasIsEnabled {
    //==================================================================================================================
    //  Types
    //

    public enum AccessTokenInclusion implements XMLEnum<AccessTokenInclusion> {
        /**
         * Each constant carries the literal string read from and written to the accessToken
         * attribute; FALSE is the default used everywhere a value is absent.
         */
        FALSE("false"), TRUE("true"), JWT("jwt"), OPAQUE("opaque");


        private final String m_xml;

        AccessTokenInclusion(final String xml) {
            m_xml = xml;
        }

        @Override
        public AccessTokenInclusion fromXml(final String xml) {
            return XMLEnumImpl.fromXml(xml, this);
        }

        @Override
        public String toXml() {
            return m_xml;
        }

        @Override
        public AccessTokenInclusion[] enumValues() {
            return values();
        }
    }


    //==================================================================================================================
    //  Member Variables
    //

    /**
     * Counter for generating unnamed entries.
     */
    private static final AtomicInteger  UNNAMED_COUNTER  = new AtomicInteger();

    /**
     * Template for unnamed entries.
     */
    private static final String TEMPLATE_UNNAMED = "<unnamed#{0}>";

    /**
     * Pattern to detect unnamed entries.
     */
    private static final Pattern UNNAMED_PATTERN = Pattern.compile("\\<unnamed\\#[0-9]+\\>");

    /**
     * XML tag name
     */
    private static final String TAG_NAME       = "AttributeMapEntry";

    /**
     * XML Attribute Local Name
     */
    private static final String ATTR_LOCAL_NAME = "localName";

    /**
     * XML Attribute Client Name
     */
    private static final String ATTR_CLIENT_NAME = "clientName";


    /**
     * XML Attribute Access Token
     */
    private static final String ATTR_ACCESS_TOKEN = "accessToken";


    /**
     * XML Attribute Max Values
     */
    private static final String ATTR_MAX_VALUES = "maxValues";

    /**
     * Turns a parsed AttributeMapEntry element into an entry through the private element
     * constructor; the mapping uses it to read its children.
     */
    private static final XMLBaseFactory<CFGOAuth2AttributeMapEntry> FACTORY = new CFGFactoryBase<CFGOAuth2AttributeMapEntry>(TAG_NAME) {
        @Override
        public CFGOAuth2AttributeMapEntry newInstance(final Element element) {
            return new CFGOAuth2AttributeMapEntry(element);
        }
    };

    public static XMLBaseFactory<CFGOAuth2AttributeMapEntry> getFactory() {
        return FACTORY;
    }

    /**
     * Allows any number of entry children; CFGOAuth2AttributeMapping lists it among its validation
     * items.
     */
    public static final ValidationItem ZERO_OR_MORE = new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE);


    /**
     * isEnabled impl
     */
    private final XmlHasIsEnabledImpl m_isEnabledImpl;

    /**
     * The local attribute name
     */
    private String  m_localAttrName;
    /**
     * The client attribute name
     */
    private String  m_clientAttrName;

    /**
     * Wherther to include it in the access token.
     */
    private AccessTokenInclusion m_accessTokenInclusion;

    /**
     * The maximum number of values to include
     */
    private int m_maxValues;

    /**
     * The attribute transformation
     */
    private CFGAttrTransformation m_transformation;



    //==================================================================================================================
    //  Class Methods
    //

    public static CFGOAuth2AttributeMapEntry newInstance(final String localAttrName, final String clientAttrName) {
        return new CFGOAuth2AttributeMapEntry(localAttrName, clientAttrName);
    }

    public static CFGOAuth2AttributeMapEntry copy(final CFGOAuth2AttributeMapEntry source) {
        return new CFGOAuth2AttributeMapEntry(source);
    }


    //==================================================================================================================
    //  Constructors
    //

    protected CFGOAuth2AttributeMapEntry(final String localAttrName, final String clientAttrName) {
        super(TAG_NAME, CFGOConstants.CFGO_NS);
        // A new entry starts enabled, and because setMaxValues is not called here, the value limit
        // keeps its field default of 0.
        m_isEnabledImpl     = new XmlHasIsEnabledImpl(this, true);
        setLocalAttrName(localAttrName);
        setClientAttrName(clientAttrName);
        // Passing null stores FALSE, so the getter never returns null.
        setAccessTokenInclusion(null);
        setAttrTransformation(null);
    }

    protected CFGOAuth2AttributeMapEntry(final CFGOAuth2AttributeMapEntry source) {
        super(source);
        m_isEnabledImpl     = new XmlHasIsEnabledImpl(this, source.getIsEnabledImpl());
        // The source name is always non-empty, even when it is a placeholder, so the copy keeps
        // the same text rather than drawing a new counter number.
        setLocalAttrName(source.getLocalAttrName());
        setClientAttrName(source.getClientAttrName());
        setAccessTokenInclusion(source.getAccessTokenInclusion());
        setMaxValues(source.getMaxValues());
        // The transformation is deep-copied so edits to the copy do not reach the source; without
        // one, the field stays null.
        if (source.getAttrTransformation() != null) {
            setAttrTransformation(new CFGAttrTransformation(source.getAttrTransformation()));
        }
    }

    private CFGOAuth2AttributeMapEntry(final Element element) {
        super(element);
        // The enabled flag is read from the element, defaulting to true when absent.
        m_isEnabledImpl     = new XmlHasIsEnabledImpl(this, true, element);
        setLocalAttrName(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_LOCAL_NAME));
        setClientAttrName(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_CLIENT_NAME));
        // A missing accessToken attribute falls back to FALSE, and a missing maxValues falls back
        // to 0, matching the defaults createElement is given.
        setAccessTokenInclusion(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_ACCESS_TOKEN, AccessTokenInclusion.FALSE));
        setMaxValues(XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_MAX_VALUES, 0));
        // The child transformation element, if any, is built through the transformation factory.
        setAttrTransformation(newInstance(element, CFGAttrTransformation.getFactory()));
    }


    protected XmlHasIsEnabledImpl getIsEnabledImpl() {
        return m_isEnabledImpl;
    }


    @Override
    public boolean isEnabled() {
        return getIsEnabledImpl().isEnabled();
    }


    public void setEnabled(final boolean enabled) {
        getIsEnabledImpl().setEnabled(enabled);
    }


    @Override
    public String getLocalAttrName() {
        return m_localAttrName;
    }


    public void setLocalAttrName(final String localAttrName) {
        // A blank name is replaced with a numbered placeholder instead of being kept empty. The
        // number is formatted as a string first because MessageFormat would group digits in a raw
        // number, for example 1234 as "1,234", which UNNAMED_PATTERN would not match.
        m_localAttrName = StringUtil.isDefined(localAttrName) ? localAttrName : MessageFormat.format(TEMPLATE_UNNAMED, Integer.toString(UNNAMED_COUNTER.incrementAndGet()));
    }

    public String getClientAttrName() {
        return m_clientAttrName;
    }

    public void setClientAttrName(final String clientAttrName) {
        m_clientAttrName = StringUtil.notEmpty(clientAttrName);
    }

    public AccessTokenInclusion getAccessTokenInclusion() {
        return m_accessTokenInclusion;
    }

    public void setAccessTokenInclusion(final AccessTokenInclusion accessToken) {
        // Null maps to FALSE, so the getter never returns null.
        m_accessTokenInclusion = accessToken != null ? accessToken : AccessTokenInclusion.FALSE;
    }

    public int getMaxValues() {
        return m_maxValues;
    }


    public void setMaxValues(final int maxValues) {
        // Zero and negatives are both stored as 0, for example -3 becomes 0, which is also the
        // value createElement treats as the default.
        m_maxValues = maxValues > 0 ? maxValues : 0;
    }

    @Override
    public CFGAttrTransformation getAttrTransformation() {
        return m_transformation;
    }

    public void setAttrTransformation(final CFGAttrTransformation transformation) {
        m_transformation = transformation;
    }

    /**
     * Builds a "local=client" label, for example "email=mail", or "email=<undefined>" when there
     * is no client name.
     */
    protected String getValidationNameQualifier() {
        final StringBuilder  builder = new StringBuilder();

        if (StringUtil.isDefined(getLocalAttrName())) {
            builder.append(getLocalAttrName());
        }
        builder.append('=');
        if (StringUtil.isDefined(getClientAttrName())) {
            builder.append(getClientAttrName());
        } else {
            builder.append("<undefined>");
        }

        return builder.toString();
    }

    @Override
    public void validate(final ValidationMessages messages) {
        // Disabled entries are skipped entirely and produce no messages.
        if (isEnabled()) {
            try (ValidationMessages entityMessages = messages.pushEntityContext(this, getLoggableName())) {
                super.validate(entityMessages);
                // A placeholder counts as missing, so an entry created with a blank local name
                // still fails here even though the field itself is non-empty.
                if (StringUtil.isDefined(getLocalAttrName()) == false || UNNAMED_PATTERN.matcher(getLocalAttrName()).matches() == true) {
                    entityMessages.addError("Missing local attribute name.");
                }
                if (StringUtil.isDefined(getClientAttrName()) == false) {
                    entityMessages.addError("Missing client attribute name.");
                }

                // The transformation, if present, is validated under this entry's context.
                validate(entityMessages, getAttrTransformation());

                // Any error disables the entry, which removes it from the mapping's enabled
                // entries and from the lookups the mapping rebuilds.
                ConfigUtil.disableIfError(this, entityMessages);
            }
        }
    }

    /**
     * Schema for this element: localName is required, the other attributes are optional with
     * defaults matching the constructors, and at most one transformation child is allowed.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_ITEMS = CollectionUtil.finalCollection(
            ATTR_DEF_ENABLED_DEFAULT_TRUE,
            new AttrDefString(ATTR_LOCAL_NAME, Required.REQUIRED),
            new AttrDefString(ATTR_CLIENT_NAME),
            new AttrDefInteger(ATTR_MAX_VALUES).defaultValue(0),
            new AttrDefEnum(ATTR_ACCESS_TOKEN, AccessTokenInclusion.FALSE).defaultValue(AccessTokenInclusion.FALSE),
            CFGAttrTransformation.ZERO_OR_ONE
    );

    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> items) {
        final Collection<ValidationItem> defined = super.getValidationItems(items);

        // Items are added only when the base class returned a collection.
        if (defined != null) {
            defined.addAll(VALIDATION_ITEMS);
        }

        return defined;
    }

    @Override
    public int hashCode() {
        HashCodeUtil.hash(super.hashCode(), getLocalAttrName());
        HashCodeUtil.hash(super.hashCode(), getClientAttrName());
        HashCodeUtil.hash(super.hashCode(), getAccessTokenInclusion());
        // The returned hash combines the base hash with the value limit and the transformation.
        return HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), getMaxValues()), getAttrTransformation());
    }

    @Override
    public boolean equals(final Object obj) {
        boolean   equal = this == obj;

        // Field comparison runs only when the base class already considers the objects equal and
        // obj is also an entry.
        if (equal == false && super.equals(obj) == true && obj instanceof CFGOAuth2AttributeMapEntry) {
            equal = StringUtil.areReferencesEqual(getLocalAttrName(), ((CFGOAuth2AttributeMapEntry)obj).getLocalAttrName());
            equal &= StringUtil.areReferencesEqual(getClientAttrName(), ((CFGOAuth2AttributeMapEntry)obj).getClientAttrName());
            equal &= getAccessTokenInclusion() == ((CFGOAuth2AttributeMapEntry)obj).getAccessTokenInclusion();
            equal &= getMaxValues() == ((CFGOAuth2AttributeMapEntry)obj).getMaxValues();
            equal &= ObjectUtil.areReferencesEqual(getAttrTransformation(), ((CFGOAuth2AttributeMapEntry)obj).getAttrTransformation());
        }

        return equal;
    }


    @Override
    public Element createElement(final Document document) {
        final Element element = super.createElement(document);

        // Attributes are written with the same defaults the element constructor reads, so a parsed
        // entry round-trips to equivalent XML.
        getIsEnabledImpl().append(element);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_LOCAL_NAME, getLocalAttrName());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_CLIENT_NAME, getClientAttrName());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ACCESS_TOKEN, getAccessTokenInclusion(), AccessTokenInclusion.FALSE);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_MAX_VALUES, getMaxValues(), 0);
        // Adds the transformation as a child element.
        append(element, getAttrTransformation());

        return element;
    }

    @Override
    public StringBuilder  buildString(final StringBuilder builder, final int indent) {
        final StringBuilder  result = super.buildString(builder, indent);

        // Each line is indented one level deeper than the base output, and a default value is
        // supplied for each optional field.
        StringUtil.toString(result, "Enabled", Boolean.valueOf(isEnabled()), Boolean.valueOf(true), indent + 1);
        StringUtil.toString(result, "Local name", getLocalAttrName(), indent + 1);
        StringUtil.toString(result, "Client name", getClientAttrName(), indent + 1);
        StringUtil.toString(result, "Access token inclusion", getAccessTokenInclusion(), AccessTokenInclusion.FALSE, indent + 1);
        StringUtil.toString(result, "Values limit", Integer.valueOf(getMaxValues()), Integer.valueOf(0), indent + 1);
        StringUtil.toString(result, getAttrTransformation(), indent + 1);

        return result;
    }
}
