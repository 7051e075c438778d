package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.identity.IdentityDataClassifier;
import internal.atlaslite.jcce.identity.IdentityDataSubtype;
import internal.atlaslite.jcce.identity.IdentityDataType;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Optional element that captures the {@link IdentityDataClassifier} attributes (type, subtype and priority).
 */
public class CFGIdentityData extends XMLBase
{
    private static final String TAG_NAME = "IdentityData";

    private static final String ATTR_CLASSIFIER = "classifier";
    private static final String ATTR_PRIORITY = "priority";

    private static final XMLBaseFactory<CFGIdentityData> FACTORY = new CFGFactoryBase<CFGIdentityData>(TAG_NAME) {
        @Override
        public CFGIdentityData newInstance(Element e)
        {
            return new CFGIdentityData(e);
        }
    };

    public static XMLBaseFactory<CFGIdentityData> getFactory()
    {
        return FACTORY;
    }

    /**
     * Validation rule allowing 0 or 1 of this child element
     */
    public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);

    // ////////////////////////////////////////////////////////////////////////////////
    // Instance properties
    // ////////////////////////////////////////////////////////////////////////////////
    private IdentityDataType m_type;
    private IdentityDataSubtype m_subtype;
    /**
     * Integer.MAX_VALUE is the default priority; it is shared by the constructors, the parser, the
     * validation default, and the writer, which leaves it out.
     */
    private int m_priority = Integer.MAX_VALUE;

    // ////////////////////////////////////////////////////////////////////////////////
    // Constructors
    // ////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates an object with the provided classifier attributes.
     * 
     * @param type
     *            the identity data type
     * @param subtype
     *            the identity data subtype
     */
    public CFGIdentityData(IdentityDataType type, IdentityDataSubtype subtype)
    {
        this(type, subtype, Integer.MAX_VALUE);
    }

    /**
     * Creates an object from an {@link IdentityDataClassifier}.
     * 
     * @param classifier
     *            the enumerated classifier
     */
    public CFGIdentityData(IdentityDataClassifier classifier)
    {
        // A null classifier throws NullPointerException here, before the null checks in the
        // three-argument constructor are reached.
        this(classifier.getType(), classifier.getSubtype(), classifier.getPriority());
    }

    /**
     * Creates an object with the provided classifier attributes.
     * 
     * @param type
     *            the identity data type
     * @param subtype
     *            the identity data subtype
     * @param priority
     *            the identity data priority
     */
    public CFGIdentityData(final IdentityDataType type, final IdentityDataSubtype subtype, int priority)
    {
        super(TAG_NAME, CFGOConstants.CFGO_NS);

        // Enforce a valid classifier
        if (type == null)
            throw new IllegalArgumentException("Type may not be null");
        // Unlike setType and setSubtype, which turn null into UNKNOWN, this constructor rejects
        // null.
        if (subtype == null)
            throw new IllegalArgumentException("Subtype may not be null");

        // Initialize classifier
        setType(type);
        setSubtype(subtype);
        setPriority(priority);
    }

    /**
     * Copy constructor
     * 
     * @param obj
     *            The object to copy
     */
    public CFGIdentityData(CFGIdentityData obj)
    {
        super(obj);

        setPriority(obj.getPriority());
        setType(obj.getType());
        setSubtype(obj.getSubtype());
    }

    /**
     * XML constructor
     * 
     * @param e
     */
    private CFGIdentityData(Element e)
    {
        super(e);

        // A missing priority attribute gives Integer.MAX_VALUE, the same value createElement
        // leaves out.
        setPriority(XMLUtil.getIntegerAttributeNS(e, Namespace.NULL, ATTR_PRIORITY, Integer.MAX_VALUE));

        // The classifier is written as "type" or "type.subtype"
        IdentityDataType type = null;
        IdentityDataSubtype subtype = null;
        String classifier = XMLUtil.getAttributeNS(e, Namespace.NULL, ATTR_CLASSIFIER);
        if (StringUtil.isDefined(classifier))
        {
            // Splits on a literal dot. "a.b.c" uses only "a" and "b". ".b" gives an empty type
            // part. "a." splits to one element, because Java drops trailing empty strings, so the
            // else branch gets the whole string "a.".
            String[] parsed = classifier.split("\\.");
            if (parsed.length > 1)
            {
                type = IdentityDataType.UNKNOWN.fromXml(parsed[0]);
                subtype = IdentityDataSubtype.UNKNOWN.fromXml(parsed[1]);
            }
            else
            {
                // With no dot, subtype stays null and becomes UNKNOWN in setSubtype.
                type = IdentityDataType.UNKNOWN.fromXml(classifier);
            }
        }

        // Null type or subtype becomes UNKNOWN in the setters, so the getters never return null
        // even when the attribute is missing.
        setType(type);
        setSubtype(subtype);
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // Getters/Setters
    // ////////////////////////////////////////////////////////////////////////////////

    /**
     * @return the classifier's type. Will be non-null.
     */
    public IdentityDataType getType()
    {
        return m_type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(IdentityDataType type)
    {
		// Null becomes UNKNOWN, so hasClassifier and createElement can compare against UNKNOWN
		// without null checks.
		m_type = type != null ? type : IdentityDataType.UNKNOWN;
    }

    /**
     * @return the classifier's subtype. Will be non-null.
     */
    public IdentityDataSubtype getSubtype()
    {
        return m_subtype;
    }

    /**
     * @param subtype
     *            the subtype to set
     */
    public void setSubtype(IdentityDataSubtype subtype)
    {
		m_subtype = subtype != null ? subtype : IdentityDataSubtype.UNKNOWN;
    }

    /**
     * @return the classifier's priority
     */
    public int getPriority()
    {
        return m_priority;
    }

    /**
     * @param priority
     *            the priority to set
     */
    public void setPriority(int priority)
    {
        m_priority = priority;
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // Convenience methods
    // ////////////////////////////////////////////////////////////////////////////////

	/**
	 * @param type
	 *            Identity data type
	 * @return true if the specified {@code type} matches the type of this object
	 */
    public boolean hasClassifier(IdentityDataType type)
    {
        // Compares by reference, so a null argument never matches because getType() is never null.
        return getType() == type;
    }

	/**
	 * @param type
	 *            Identity data type
	 * @param subtype
	 *            Identity data subtype
	 * @return true if the compound classifier specified by {@code type} and {@code subtype} match this object.
	 */
    public boolean hasClassifier(IdentityDataType type, IdentityDataSubtype subtype)
    {
        return getType() == type && getSubtype() == subtype;
    }

	/**
	 * @param classifier
	 *            Identity data classifier
	 * @return true if the {@code classifier} matches the type and subtype of this object
	 */
	public boolean hasClassifier(IdentityDataClassifier classifier)
	{
		// A null classifier returns false rather than throwing.
		if (classifier != null)
			return hasClassifier(classifier.getType(), classifier.getSubtype());

		return false;
	}

	/**
	 * @return the enumerated {@link IdentityDataClassifier} equivalent of this object
	 */
	public IdentityDataClassifier asClassifier()
	{
		// Returns a new object on each call; changes to it do not affect this element.
		return new IdentityDataClassifier(getType(), getSubtype(), getPriority());
	}

    protected String getValidationNameQualifier()
    {
        // The classifier's loggable name is used to label this element in validation output.
        return asClassifier().getLoggableName();
    }

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new AttrDefItem[] {
                                                                                                                     new AttrDefInteger(ATTR_PRIORITY).defaultValue(Integer.MAX_VALUE),
                                                                                                                     new AttrDefString(ATTR_CLASSIFIER) });

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> recycledCollection)
    {
        Collection<ValidationItem> collection = super.getValidationItems(recycledCollection);
        if (null != collection)
            collection.addAll(VALIDATION_DEFINITIONS);

        return collection;
    }

    @Override
    public void validate(ValidationMessages messages)
    {
        try (ValidationMessages nestedMessages = messages.pushContext(this))
        {
            super.validate(nestedMessages);

            // UNKNOWN covers a missing classifier and a null type; in mitigate mode this is
            // reported as a warning and is not an error.
            if (getType() == IdentityDataType.UNKNOWN)
            {
                if (nestedMessages.isMitigateErrors())
                {
                    nestedMessages.addWarning("Missing or invalid type in classifier; operations that depend on identity data may not function properly.");
                }
                else
                {
                    nestedMessages.addError("Missing or invalid type in classifier.");
                }
            }

            // A one-part classifier such as "a" always reaches this branch, because its subtype is
            // UNKNOWN.
            if (getSubtype() == IdentityDataSubtype.UNKNOWN)
            {
                if (nestedMessages.isMitigateErrors())
                {
                    nestedMessages.addWarning("Missing or invalid subtype in classifier; operations that depend on identity data may not function properly.");
                }
                else
                {
                    nestedMessages.addError("Missing or invalid subtype in classifier.");
                }
            }
        }
    }

    @Override
    public Element createElement(Document document)
    {
        Element e = super.createElement(document);

        StringBuilder sb = new StringBuilder();
        // An UNKNOWN type is left out. If only the subtype is known, the output is ".sub", which
        // the parser reads back as type "" and subtype "sub". If both are UNKNOWN, the attribute
        // is an empty string.
        if (getType() != IdentityDataType.UNKNOWN)
            sb.append(getType().toXml());
        if (getSubtype() != IdentityDataSubtype.UNKNOWN)
            sb.append('.').append(getSubtype().toXml());
        XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_CLASSIFIER, sb.toString());

        // Integer.MAX_VALUE is passed as the default, matching the value used when parsing.
        XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_PRIORITY, getPriority(), Integer.MAX_VALUE);
        return e;
    }

    @Override
    public StringBuilder buildString(StringBuilder buf, int pad)
    {
        StringBuilder result = super.buildString(buf, pad);

        // The casts choose the XMLEnum overload of toString.
        StringUtil.toString(result, "Type", (XMLEnum) getType(), pad + 1);
        StringUtil.toString(result, "Subtype", (XMLEnum) getSubtype(), pad + 1);
        StringUtil.toString(result, "Priority", Integer.valueOf(getPriority()), Integer.valueOf(Integer.MAX_VALUE), pad + 1);

        return result;
    }
}
