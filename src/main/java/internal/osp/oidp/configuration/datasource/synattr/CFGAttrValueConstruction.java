package internal.osp.oidp.configuration.datasource.synattr;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ContentDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.RuleOneOrMoreChildElement;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Ordered list of Attribute and Text components under a Construction element. Validation requires
 * at least one component.
 */
public class CFGAttrValueConstruction extends CFGXmlBase
{
    //
    // Class globals.
    //
    // XML tag definitions
    private static final String ELEMENT_CONSTRUCTION = "Construction";

    // Supported configuration element types
    private static final Map<? extends QName, ? extends XMLBaseFactory<? extends ConstructionElement>> ELEMENT_FACTORIES
        = CollectionUtil.finalTreeMap(QName.MATCH_COMPARATOR, CollectionUtil.newEntry(CFGSourceAttribute.getFactory().getQName(), CFGSourceAttribute.getFactory()),
        CollectionUtil.newEntry(CFGText.getFactory().getQName(), CFGText.getFactory()));

    /**
     * Standard element definition for the Construction element.
     */
    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(ELEMENT_CONSTRUCTION, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);

    // Singleton factory instance
    private static final XMLBaseFactory<CFGAttrValueConstruction> FACTORY
        = new CFGFactoryBase<CFGAttrValueConstruction>(ELEMENT_CONSTRUCTION)
    {
        // Parses a Construction element through the private DOM constructor.
        @Override public CFGAttrValueConstruction newInstance(Element element) {
            return new CFGAttrValueConstruction(element); }
    };

    /**
     * Returns a factory to create this type.
     *
     * @return singleton factory instance.
     */
    public static XMLBaseFactory<CFGAttrValueConstruction> getFactory() {
        return FACTORY; }


    //
    // ConstructionElement sub-interface
    //
    /**
     * Common interface for Construction components.
     */
    public interface ConstructionElement extends CanAppend, HasValidation, HasBuildString
    {
        /**
         * Create a duplicate of this element.
         *
         * @return a copy of this element
         */
        public ConstructionElement copyOf();
    }


    //
    // Class members
    //
    private final Collection<ConstructionElement> m_elements = new ArrayList<>();


    //
    // Constructors
    //
    /**
     * Construct an empty Construction component.
     */
    public CFGAttrValueConstruction() {
        super(ELEMENT_CONSTRUCTION); }

    /**
     * Construct a deep copy of the original.
     *
     * @param original the original to copy
     */
    public CFGAttrValueConstruction(CFGAttrValueConstruction original) {
        // Each component is duplicated through copyOf, so changes to the copy's list leave the
        // original's list untouched.
        super(original);
        for (ConstructionElement element : original.getElements())
            addElement(element.copyOf());
    }

    /**
     * Construct from an XML element.
     *
     * @param element the DOM element
     */
    private CFGAttrValueConstruction(Element element) {
        // Components are built after the base class has read the element.
        super(element);
        setElements(newElements(element));
    }

    /**
     * Delegate method to create new construction elements from the DOM element.
     *
     * @param element the parent element of any configuration elements
     * @return new constructing elements.
     */
    @SuppressWarnings("unchecked")
    protected Collection<? extends ConstructionElement> newElements(Element element) {
        // An ArrayList, so components keep their document order.
        Collection<ConstructionElement> elements = new ArrayList<>();
        // Only children whose qualified name matches a registered factory are collected. The raw
        // cast adapts the collection's element type.
        for (Element child : (Collection<Element>) (Collection) XMLUtil.getChildElementsByQName(element, ELEMENT_FACTORIES.keySet())) {
            // The tree map looks names up with QName.MATCH_COMPARATOR, not with QName equality.
            XMLBaseFactory<? extends ConstructionElement> f
                = ELEMENT_FACTORIES.get(XMLUtil.getQName(child));
            // A child with no matching factory is skipped rather than reported.
            if (null != f)
                elements.add(f.newInstance(child));
        }
        return elements;
    }


    //
    // CFGAttrValueConstruction methods
    //
    /**
     * Returns all construction elements.
     *
     * @return zero or more construction elements
     */
    public Collection<? extends ConstructionElement> getElements() {
        // Read-only view in insertion order that reflects later changes.
        return Collections.unmodifiableCollection(m_elements); }

    /**
     * Sets all construction elements.
     *
     * @param values the new construction elements
     */
    public void setElements(Collection<? extends ConstructionElement> values) {
        // Replaces the whole list, keeping the order of values.
        CollectionUtil.copy(m_elements, values); }

    /**
     * Adds a construction element.
     *
     * @param value the new construction element
     */
    public void addElement(ConstructionElement value) {
        // Null components are ignored.
        if (null != value)
            m_elements.add(value); }

    /**
     * Removes a construction element.
     *
     * @param value the construction element to remove
     * @return true if removed, false otherwise
     */
    public boolean removeElement(ConstructionElement value) {
        // Removal uses equals, so the first component equal to value is removed, which may be a
        // different instance.
        return m_elements.remove(value); }


    //
    // CFGXmlBase methods
    //
    private static final RuleOneOrMoreChildElement RULE_ONE_OR_MORE = new RuleOneOrMoreChildElement(
        CollectionUtil.finalCollection(CFGSourceAttribute.ELEMENT_DEF_ZERO_OR_MORE, CFGText.ELEMENT_DEF_ZERO_OR_MORE));
    /**
     * Each component type alone may be absent, but RULE_ONE_OR_MORE requires at least one of
     * either kind.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
        CFGSourceAttribute.ELEMENT_DEF_ZERO_OR_MORE, CFGText.ELEMENT_DEF_ZERO_OR_MORE, RULE_ONE_OR_MORE);

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> reuse) {
        Collection<ValidationItem> items = super.getValidationItems(reuse);
        if (null != items)
            items.addAll(VALIDATION_DEFINITIONS);
        return items;
    }

    @Override
    public void validate(ValidationMessages messages) {
        // Components are validated before the emptiness check. An empty construction yields an
        // error, not a warning.
        try (ValidationMessages msg = messages.pushContext(this)) {
            // verify base class
            super.validate(msg);

            // validate construction elements
            validate(msg, getElements());

            // check for at least one component defined
            if (getElements().isEmpty())
                msg.addError("At least one construction component must be specified.");
        }
    }

    @Override
    public Element createElement(Document doc) {
        Element element = super.createElement(doc);
        // Components are written in list order.
        append(element, getElements());
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent) {
        builder = super.buildString(builder, indent);
        StringUtil.toString(builder, getElements(), indent + 1);
        return builder;
    }


    //
    // Nested Classes
    //

    //
    // CFGSourceAttribute configuration component
    //
    /**
     * Construction component to get text from a source attribute value.
     */
    public static final class CFGSourceAttribute extends CFGXmlBase implements ConstructionElement
    {
        // XML tag/attribute names
        private static final String TAG_NAME = "Attribute";
        /**
         * Attributes of the Attribute element, all in the null namespace.
         */
        private static final String ATTR_NAME = "name";
        private static final String ATTR_INDEX = "index";
        private static final String ATTR_SELECT = "select";
        private static final String ATTR_SPLITTER = "splitter";

        /**
         * Standard element definition.
         */
        public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE
            = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE);

        // Singleton factory instance
        private static final XMLBaseFactory<CFGSourceAttribute> FACTORY
            = new CFGFactoryBase<CFGSourceAttribute>(TAG_NAME)
        {
            @Override public CFGSourceAttribute newInstance(Element element) {
                return new CFGSourceAttribute(element); }
        };

        /**
         * Returns a factory to create this type.
         *
         * @return singleton factory instance.
         */
        public static XMLBaseFactory<CFGSourceAttribute> getFactory() {
            return FACTORY; }

        //
        // Class members
        //
        private final String m_name;
        /**
         * -1 means all values. setIndex maps any negative input to -1, e.g. setIndex(-5) stores
         * -1.
         */
        private int m_index = -1;
        private String m_select, m_splitter;

        //
        // Constructors
        //
        /**
         * Construct an empty source attribute configuration.
         *
         * @param name the source attribute name
         */
        public CFGSourceAttribute(String name) {
            super(TAG_NAME);
            // The name has no setter and is fixed at construction. Null is accepted here and
            // reported as "Missing name." by validate.
            m_name = name;
        }

        /**
         * Construct a shallow copy of the original.
         *
         * @param original the original to copy
         */
        public CFGSourceAttribute(CFGSourceAttribute original) {
            // The name is copied directly because the final field has no setter. The other fields
            // go through their normalizing setters.
            super(original);
            m_name = original.getName();
            setIndex(original.getIndex());
            setSelect(original.getSelect());
            setSplitter(original.getSplitter());
        }

        /**
         * Construct from an XML element.
         *
         * @param element the DOM element
         */
        private CFGSourceAttribute(Element element) {
            super(element);
            m_name = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_NAME);
            // An absent index attribute reads as -1, meaning all values.
            setIndex(XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_INDEX, -1));
            setSelect(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_SELECT));
            setSplitter(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_SPLITTER));
        }


        //
        // CFGAttrValueConstruction methods
        //
        @Override public ConstructionElement copyOf() {
            return new CFGSourceAttribute(this); }

        /**
         * Returns the source attribute name.
         *
         * @return the source attribute name
         */
        public String getName() {
            return m_name; }

        /**
         * Returns the source attribute value index.
         *
         * @return the source attribute value index (zero-based), or -1 for all values
         */
        public int getIndex() {
            return m_index; }

        /**
         * Sets the source attribute value index.
         *
         * @param index the source attribute value index (zero-based), or -1 for all values
         */
        public void setIndex(int index) {
            m_index = (index >= 0) ? index : -1; }

        /**
         * Returns the value selection pattern, if any.
         *
         * @return the regular expression pattern for selecting a section of the source value, or {@code null}
         */
        public String getSelect() {
            return m_select; }

        /**
         * Sets the value selection pattern.
         *
         * @param pattern the regular expression pattern for selecting a section of the source value, or {@code null}
         */
        public void setSelect(String pattern) {
            // Normalized with notEmpty before storing. Syntax is checked in validate, not here.
            m_select = StringUtil.notEmpty(pattern); }

        /**
         * Returns the splitting pattern.
         *
         * @return the regular expression pattern for splitting a source value into multiple source values
         */
        public String getSplitter() {
            return m_splitter; }

        /**
         * Sets the splitting pattern.
         *
         * @param pattern the regular expression pattern for splitting a source value into multiple source values
         */
        public void setSplitter(String pattern) {
            // Same normalization as select. The pattern is compiled only during validation.
            m_splitter = StringUtil.notEmpty(pattern); }


        //
        // CFGXmlBase methods
        //
        private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new AttrDefString(ATTR_NAME, Required.REQUIRED),
            new AttrDefInteger(ATTR_INDEX, -1, Integer.MAX_VALUE).defaultValue(-1),
            new AttrDefString(ATTR_SELECT), new AttrDefString(ATTR_SPLITTER));

        @Override
        public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> reuse) {
            Collection<ValidationItem> items = super.getValidationItems(reuse);
            if (null != items)
                items.addAll(VALIDATION_DEFINITIONS);
            return items;
        }

        @Override
        public void validate(ValidationMessages messages) {
            try (ValidationMessages msg = messages.pushContext(this)) {
                super.validate(msg);

                // validate name
                if (!StringUtil.isDefined(getName()))
                    msg.addError("Missing name.");

                // validate select pattern
                if (StringUtil.isDefined(getSelect())) {
                    try {
                        // Compiled only to check syntax; the compiled pattern is discarded. A bad
                        // pattern adds an error carrying the exception text.
                        Pattern.compile(getSelect());
                    }
                    catch (PatternSyntaxException ex) {
                        msg.addError("Invalid regular expression for select: " + ex.getMessage());
                    }
                }

                // validate splitter pattern
                if (StringUtil.isDefined(getSplitter())) {
                    try {
                        Pattern.compile(getSplitter());
                    }
                    catch (PatternSyntaxException ex) {
                        msg.addError("Invalid regular expression for splitter: " + ex.getMessage());
                    }
                }
            }
        }

        @Override
        public Element createElement(Document doc) {
            Element element = super.createElement(doc);
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_NAME, getName());
            // Passes -1 as the default, matching the default used when parsing the index.
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_INDEX, getIndex(), -1);
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SELECT, getSelect());
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SPLITTER, getSplitter());
            return element;
        }

        @Override
        public int hashCode() {
            // Combines the same four fields that equals compares, so equal objects hash alike.
            // Keep the two in step.
            return HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), getName()), getIndex()), getSelect()), getSplitter()); }

        @Override
        public boolean equals(Object other) {
            // Besides the base class check, compares name, index, select and splitter.
            return super.equals(other)
                && (other instanceof CFGSourceAttribute)
                && StringUtil.areReferencesEqual(getName(), ((CFGSourceAttribute)other).getName())
                && getIndex() == ((CFGSourceAttribute)other).getIndex()
                && StringUtil.areReferencesEqual(getSelect(), ((CFGSourceAttribute)other).getSelect())
                && StringUtil.areReferencesEqual(getSplitter(), ((CFGSourceAttribute)other).getSplitter());
        }

        @Override
        public StringBuilder buildString(StringBuilder builder, int indent) {
            builder = super.buildString(builder, indent);
            StringUtil.toString(builder, "Name", getName(), indent + 1);
            // -1 is passed as the default value for the index.
            StringUtil.toString(builder, "Index", Integer.valueOf(getIndex()), Integer.valueOf(-1), indent + 1);
            StringUtil.toString(builder, "Select", getSelect(), indent + 1);
            StringUtil.toString(builder, "Splitter", getSplitter(), indent + 1);
            return builder;
        }
    }

    //
    // CFGText configuration component
    //
    /**
     * Construction component to get text.
     */
    public static final class CFGText extends CFGXmlBase implements ConstructionElement
    {
        // XML tag name
        private static final String TAG_NAME = "Text";

        /**
         * Standard element definition.
         */
        public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE
            = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE);

        // Singleton factory instance
        private static final XMLBaseFactory<CFGText> FACTORY
            = new CFGFactoryBase<CFGText>(TAG_NAME)
        {
            @Override public CFGText newInstance(Element element) {
                return new CFGText(element); }
        };

        /**
         * Returns a factory to create this type.
         *
         * @return singleton factory instance.
         */
        public static XMLBaseFactory<CFGText> getFactory() {
            return FACTORY; }

        //
        // Class members
        //
        private String m_text;

        //
        // Constructors
        //
        /**
         * Construct an empty text configuration.
         */
        public CFGText() {
            // The cast picks the String constructor. A bare null would be ambiguous with
            // CFGText(CFGText).
            this((String) null); }

        /**
         * Construct a text configuration.
         *
         * @param value the text value
         */
        public CFGText(String value) {
            super(TAG_NAME);
            setText(value);
        }

        /**
         * Construct a shallow copy of the original.
         *
         * @param original the original to copy
         */
        public CFGText(CFGText original) {
            super(original);
            setText(original.getText());
        }

        /**
         * Construct from an XML element.
         *
         * @param element the DOM element
         */
        private CFGText(Element element) {
            super(element);
            // Takes the element's text content, normalized by setText.
            setText(XMLUtil.getText(element));
        }


        //
        // CFGAttrValueConstruction methods
        //
        @Override public ConstructionElement copyOf() {
            return new CFGText(this); }

        /**
         * Returns the configured text value.
         *
         * @return the text value
         */
        public String getText() {
            return m_text; }

        /**
         * Sets the text value.
         *
         * @param value the text value
         */
        public void setText(String value) {
            // Normalized with notEmpty before storing.
            m_text = StringUtil.notEmpty(value); }


        //
        // CFGXmlBase methods
        //
        private static final ContentDefString CONTENT_DEF_TEXT = new ContentDefString();
        private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(CONTENT_DEF_TEXT);

        @Override
        public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> reuse) {
            Collection<ValidationItem> items = super.getValidationItems(reuse);
            if (null != items)
                items.addAll(VALIDATION_DEFINITIONS);
            return items;
        }

        @Override
        public void validate(ValidationMessages messages) {
            try (ValidationMessages msg = messages.pushContext(this)) {
                super.validate(msg);
                // Missing text is only a warning, so an empty Text component does not fail
                // validation.
                if (!StringUtil.isDefined(getText()))
                    msg.addWarning("No text value.");
            }
        }

        @Override
        public Element createElement(Document doc) {
            Element element = super.createElement(doc);
            // Marks the text with xml:space="preserve" so XML processors that honor it keep its
            // whitespace as written.
            XMLUtil.setAttributeNS(element, XML_NS, "xml:space", "preserve");
            XMLUtil.setText(element, getText());
            return element;
        }

        @Override
        public int hashCode() {
            // Uses the same field as equals, keeping hashing consistent with equality.
            return HashCodeUtil.hash(super.hashCode(), getText()); }

        @Override
        public boolean equals(Object other) {
            return super.equals(other)
                && (other instanceof CFGText)
                && StringUtil.areReferencesEqual(getText(), ((CFGText)other).getText());
        }

        @Override
        public StringBuilder buildString(StringBuilder builder, int indent) {
            builder = super.buildString(builder, indent);
            StringUtil.toString(builder, "Text", getText(), indent + 1);
            return builder;
        }
    }
}
