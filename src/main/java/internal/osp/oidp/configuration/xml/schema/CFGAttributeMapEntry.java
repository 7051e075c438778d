package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.identity.IdentityDataClassifier;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.RuleOneOrMoreAttribute;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One mapping from a local (source) attribute name to a native (target) name, with per-attribute
 * flags. In XML the two names are written either as localName/nativeName or as
 * sourceName/targetName, chosen by useSourceTarget.
 */
public class CFGAttributeMapEntry
extends CFGXmlBase
implements HasLocalAttrName, HasIsEnabled
{
    /**
     * Get a factory for this concrete class.
     *
     * @return  CFGAttributeMapEntry factory
     */
    public static XMLBaseFactory<CFGAttributeMapEntry> getFactory()
    {
        return FACTORY;
    }

    /*--------------------------------------------------------------------------------------------
     * Constructors
    --------------------------------------------------------------------------------------------*/

    /**
     * Create a new instance.
     *
     * @param localName   Local attribute name
     * @param nativeName  Native/target attribute name
     */
    public CFGAttributeMapEntry(
        final String localName,
        final String nativeName)
    {
        // UNDEFINED means a missing "cachable" attribute reads as true. False selects the
        // localName/nativeName pair.
        this(localName, nativeName, TernaryValue.UNDEFINED, false);
    }

    /**
     * Create a new instance
     *
     * @param localName      Local/source attribute name
     * @param nativeName     Native/target attribute name
     * @param cachableDefault  Default attribute cachable
     * @param useSourceTarget  <b>true</b> to use sourceName and targetName, <b>false</b> to use
     *                         localName and nativeName
     */
    CFGAttributeMapEntry(
        final String localName,
        final String nativeName,
        final TernaryValue cachableDefault,
        final boolean useSourceTarget)
    {
        this(localName, nativeName, cachableDefault, useSourceTarget, TAG_NAME);
    }

    /**
     * Create a new instance
     *
     * @param localName      Local/source attribute name
     * @param nativeName     Native/target attribute name
     * @param cachableDefault  Default attribute cachable
     * @param useSourceTarget  <b>true</b> to use sourceName and targetName, <b>false</b> to use
     *                         localName and nativeName
     * @param tagName        Tag name override
     */
    CFGAttributeMapEntry(
        final String localName,
        final String nativeName,
        final TernaryValue cachableDefault,
        final boolean useSourceTarget,
        final String tagName)
    {
        super(tagName);
        // New entries start enabled.
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
        m_localAttrName = localName;
        m_nativeAttrName = nativeName;
        // This constructor always starts cachable as true. cachableDefault only decides which
        // value counts as the default when reading and writing XML.
        m_cachable = true;
        // A null argument becomes UNDEFINED here. The element constructor stores its argument as
        // given, and every use compares against FALSE, so a null there also behaves like
        // UNDEFINED.
        m_cachableDefault = (null != cachableDefault) ? cachableDefault : TernaryValue.UNDEFINED;
        m_useSourceTarget = useSourceTarget;
    }

    /**
     * Create a new instance from another instance.  ("Clone")
     *
     * @param other  Instance to copy from
     */
    public CFGAttributeMapEntry(
        final CFGAttributeMapEntry other)
    {
        super(other);
        // A fresh enabled-state holder bound to this entry, seeded from the other one, so the
        // copies don't share it.
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, other.getIsEnabledImpl());
        m_localAttrName = other.getLocalAttrName();
        m_nativeAttrName = other.getNativeAttrName();
        setDefaultValue(other.getDefaultValue());
        m_cachable = other.isCachable();
        m_cachableDefault = other.getCachableDefault();
        m_useSourceTarget = other.isUseSourceTarget();
        setPrivate(other.isPrivate());
        setRequired(other.isRequired());
        setReadWithSearch(other.isReadWithSearch());
        if (null != other.getIdentityData())
        {
            // A new CFGIdentityData is built from the other entry's, so the two entries never hold
            // the same identity data object.
            setIdentityData(new CFGIdentityData(other.getIdentityData()));
        }
    }

    /**
     * Create a new instance from an XML Element.
     *
     * @param element          XML Element
     * @param cachableDefault  Default attribute cachable
     * @param useSourceTarget  <b>true</b> to use sourceName and targetName, <b>false</b> to use
     *                         localName and nativeName
     */
    private CFGAttributeMapEntry(
        final Element element,
        final TernaryValue cachableDefault,
        final boolean useSourceTarget)
    {
        super(element);
        // Enabled state comes from the element and is true when the element doesn't set it.
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
        m_cachableDefault = cachableDefault;
        // Must be assigned before the getNameValue calls below, which read isUseSourceTarget() to
        // choose the attribute pair.
        m_useSourceTarget = useSourceTarget;
        m_localAttrName = getNameValue(element, ATTR_LOCAL_NAME, ATTR_SOURCE_NAME);
        m_nativeAttrName = getNameValue(element, ATTR_NATIVE_NAME, ATTR_TARGET_NAME);
        setDefaultValue(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_DEFAULT_VALUE));
        // Only FALSE makes a missing "cachable" attribute read as false. Example: with UNDEFINED
        // or null, an element without "cachable" gives isCachable() == true.
        final boolean defaultCachable = (TernaryValue.FALSE != cachableDefault);
        m_cachable = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_CACHABLE, defaultCachable);
        setPrivate(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_PRIVATE, false));
        setRequired(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_REQUIRED, false));
        // A missing readWithSearch reads as true, matching the field initializer and the default
        // used when writing.
        setReadWithSearch(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_READ_WITH_SEARCH, true));
        // Identity data comes from a child element through the CFGIdentityData factory.
        setIdentityData(newInstance(element, CFGIdentityData.getFactory()));
    }

    /*--------------------------------------------------------------------------------------------
     * HasIsEnabled
    --------------------------------------------------------------------------------------------*/

    private final XmlHasIsEnabledImpl m_isEnabledImpl;

    /**
     * Get the implementation of the HasIsEnabled interface.
     *
     * @return  HasIsEnabled implementation
     */
    protected XmlHasIsEnabledImpl getIsEnabledImpl()
    {
        return m_isEnabledImpl;
    }

    /**
     * Get an attribute value from the "name" attributes of the XML element.
     *
     * @param element      XML element containing the attributes
     * @param localName    Local attribute name
     * @param sourceName   Source attribute name
     * @return  Name value
     */
    protected String getNameValue(
        final Element element,
        final String localName,
        final String sourceName)
    {
        // Prefers the attribute of the active naming pair and falls back to the other pair only
        // when the preferred one is not defined. Example: with useSourceTarget false and only
        // sourceName="cn" present, this returns "cn".
        String nameAttr = isUseSourceTarget() ? sourceName : localName;
        String nameValue = XMLUtil.getAttributeNS(element, Namespace.NULL, nameAttr);
        if (!StringUtil.isDefined(nameValue))
        {
            // Fall back to the attribute of the opposite naming context.
            nameAttr = !isUseSourceTarget() ? sourceName : localName;
            nameValue = XMLUtil.getAttributeNS(element, Namespace.NULL, nameAttr);
        }
        return nameValue;
    }

    /**
     * Set an attribute value in the "name" attributes of the XML element.
     *
     * @param element      XML element containing the attributes
     * @param localName    Local attribute name
     * @param sourceName   Source attribute name
     * @param nameValue    Name value to set
     */
    protected void setNameValue(
        final Element element,
        final String localName,
        final String sourceName,
        final String nameValue)
    {
        // Only the active pair is written. An element read through the fallback is therefore
        // written back under the other attribute name: sourceName="cn" comes out as
        // localName="cn".
        final String nameAttr = isUseSourceTarget() ? sourceName : localName;
        XMLUtil.setAttributeNS(element, Namespace.NULL, nameAttr, nameValue);
    }

    private final TernaryValue m_cachableDefault;
    private final boolean m_useSourceTarget;

    /**
     * Get the default value for "cachable" if the attribute is not set.  Any value other than
     * FALSE makes the default <b>true</b>.
     *
     * @return  Cachable default
     */
    protected TernaryValue getCachableDefault()
    {
        return m_cachableDefault;
    }

    /**
     * Get whether to use sourceName and targetName instead of localName and nativeName as
     * attributes.
     *
     * @return  <b>true</b> to use sourceName and targetName, <b>false</b> to use
     *          localName and nativeName
     */
    protected boolean isUseSourceTarget()
    {
        return m_useSourceTarget;
    }

    /**
     * Get whether this entity is enabled.
     *
     * @return  <b>true</b> if enabled; <b>false</b> if disabled
     */
    @Override
    public boolean isEnabled()
    {
        return getIsEnabledImpl().isEnabled();
    }

    /**
     * Set whether this entity is enabled.
     *
     * @param value  <b>true</b> if enabled; <b>false</b> if disabled
     */
    public void setEnabled(final boolean value)
    {
        getIsEnabledImpl().setEnabled(value);
    }

    /*--------------------------------------------------------------------------------------------
     * HasLocalAttrName
    --------------------------------------------------------------------------------------------*/

    private String m_localAttrName;

    /**
     * Get the local/source Attribute name.
     *
     * @return  Local/source attribute name
     */
    @Override
    public String getLocalAttrName()
    {
        return m_localAttrName;
    }

    /**
     * Get the source Attribute name.
     *
     * @return  Source attribute name
     */
    public String getSourceAttrName()
    {
        return getLocalAttrName();
    }

    /*--------------------------------------------------------------------------------------------
     * Native attribute name
    --------------------------------------------------------------------------------------------*/

    private final String m_nativeAttrName;

    /**
     * Get the native/target attribute name.
     *
     * @return  Native/target attribute name
     */
    public String getNativeAttrName()
    {
        return m_nativeAttrName;
    }

    /**
     * Get the target attribute name.
     *
     * @return  Target attribute name
     */
    public String getTargetAttrName()
    {
        return getNativeAttrName();
    }

    /*--------------------------------------------------------------------------------------------
     * Default value
    --------------------------------------------------------------------------------------------*/

    private String m_defaultValue;

    /**
     * Get the default value for this attribute
     *
     * @return Default value
     */
    public String getDefaultValue()
    {
        return m_defaultValue;
    }

    /**
     * Set the default value for this attribute
     *
     * @param value Default value
     */
    public void setDefaultValue(final String value)
    {
        m_defaultValue = value;
    }

    /*--------------------------------------------------------------------------------------------
     * Cachable
    --------------------------------------------------------------------------------------------*/

    private boolean m_cachable;

    /**
     * Get the cachable flag for this attribute
     *
     * @return Cachable flag
     */
    public boolean isCachable()
    {
        return m_cachable;
    }

    /*--------------------------------------------------------------------------------------------
     * Private
    --------------------------------------------------------------------------------------------*/

    private boolean m_private;

    /**
     * Get the private flag for this attribute
     *
     * @return Private flag
     */
    public boolean isPrivate()
    {
        return m_private;
    }

    /**
     * Set the private flag for this attribute
     *
     * @param value  Private flag
     */
    public void setPrivate(final boolean value)
    {
        m_private = value;
    }

    /*--------------------------------------------------------------------------------------------
     * Required
    --------------------------------------------------------------------------------------------*/

    private boolean m_required;

    /**
     * Get the required flag for this attribute.
     *
     * @return  Required flag
     */
    public boolean isRequired()
    {
        return m_required;
    }

    /**
     * Set the required flag for this attribute.
     *
     * @param value  Required flag
     */
    public void setRequired(final boolean value)
    {
        m_required = value;
    }

    /*--------------------------------------------------------------------------------------------
     * Cacheable
    --------------------------------------------------------------------------------------------*/

    /**
     * Set the cachable flag for this attribute
     *
     * @param value Cachable flag
     */
    public void setIsCacheable(final boolean value)
    {
        m_cachable = value;
    }

    /*--------------------------------------------------------------------------------------------
     * Read with search
    --------------------------------------------------------------------------------------------*/

    private boolean m_readWithSearch = true;

    /**
     * Get the read-with-search flag.  The default value is <b>true</b>.
     *
     * @return  Read-with-search flag
     */
    public boolean isReadWithSearch()
    {
        return m_readWithSearch;
    }

    /**
     * Set the read-with-search flag.  The default value is <b>true</b>.
     *
     * @param value  Read-with-search flag
     */
    public void setReadWithSearch(final boolean value)
    {
        m_readWithSearch = value;
    }

    /*--------------------------------------------------------------------------------------------
     * IdentityData
    --------------------------------------------------------------------------------------------*/

    private CFGIdentityData m_identityData;

    /**
     * Get the identity data for this attribute.
     *
     * @return  Identity data
     */
    public CFGIdentityData getIdentityData()
    {
        return m_identityData;
    }

    /**
     * Get the identity classifier for this attribute, built from its identity data.
     *
     * @return  Identity classifier; <b>null</b> if there is no identity data
     */
    public IdentityDataClassifier getIdentityClassifier()
    {
        // A new classifier is built on every call from the identity data's type, subtype and
        // priority.
        IdentityDataClassifier classifier = null;
        if (null != getIdentityData())
        {
            classifier = new IdentityDataClassifier(
                getIdentityData().getType(),
                getIdentityData().getSubtype(),
                getIdentityData().getPriority());
        }
        return classifier;
    }

    /**
     * Set the identity data for this attribute.
     *
     * @param identityData  Identity data
     */
    public void setIdentityData(final CFGIdentityData identityData)
    {
        m_identityData = identityData;
    }

    /**
     * Set the identity classifier for this attribute.
     *
     * @param classifier   Identity classifier; <b>null</b> clears the identity data
     */
    public void setIdentityClassifier(
        final IdentityDataClassifier classifier)
    {
        if (null != classifier)
        {
            // The classifier is wrapped in a new CFGIdentityData. Later reads through
            // getIdentityClassifier return a different object from the one passed in.
            setIdentityData(new CFGIdentityData(classifier));
        }
        else
        {
            setIdentityData(null);
        }
    }

    /*--------------------------------------------------------------------------------------------
     * XML
    --------------------------------------------------------------------------------------------*/

    private static final String TAG_NAME = "AttributeMapEntry";

    private static final String ATTR_LOCAL_NAME = "localName";
    private static final String ATTR_SOURCE_NAME = "sourceName";
    private static final String ATTR_NATIVE_NAME = "nativeName";
    private static final String ATTR_TARGET_NAME = "targetName";
    private static final String ATTR_DEFAULT_VALUE = "defaultValue";
    private static final String ATTR_CACHABLE = "cachable";
    private static final String ATTR_PRIVATE = "private";
    private static final String ATTR_REQUIRED = "required";
    private static final String ATTR_READ_WITH_SEARCH = "readWithSearch";

    /**
     * Shared factory for the plain case: UNDEFINED cachable default and localName/nativeName
     * attributes.
     */
    private static final XMLBaseFactory<CFGAttributeMapEntry> FACTORY =
        new CFGFactoryBase<CFGAttributeMapEntry>(TAG_NAME)
        {
            @Override
            public CFGAttributeMapEntry newInstance(final Element element)
            {
                return new CFGAttributeMapEntry(element, TernaryValue.UNDEFINED, false);
            }
        };

    /**
     * Get a factory for this concrete class.
     *
     * @param cachableDefault  FALSE makes the default value for "cachable" false; any other
     *                         value, including null, makes it true.
     *
     * @param useSourceTarget  If true, use sourceName and targetName in the XML; otherwise,
     *                         use localName and nativeName in the XML.
     *
     * @return  CFGAttributeMapEntry factory
     */
    public static XMLBaseFactory<CFGAttributeMapEntry> getFactory(
        final TernaryValue cachableDefault,
        final boolean useSourceTarget)
    {
        // Each call creates a new factory that captures both arguments for every element it reads.
        return new CFGFactoryBase<CFGAttributeMapEntry>(TAG_NAME)
        {
            @Override
            public CFGAttributeMapEntry newInstance(final Element element)
            {
                return new CFGAttributeMapEntry(element, cachableDefault, useSourceTarget);
            }
        };
    }

    @Override
    public Element createElement(
        final Document document)
    {
        final Element element = super.createElement(document);
        // Enabled state is appended before the name attributes.
        getIsEnabledImpl().append(element);
        setNameValue(element, ATTR_LOCAL_NAME, ATTR_SOURCE_NAME, getLocalAttrName());
        setNameValue(element, ATTR_NATIVE_NAME, ATTR_TARGET_NAME, getNativeAttrName());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_DEFAULT_VALUE, getDefaultValue());
        // The last argument is the default for this flag. It is derived from the cachable default
        // exactly as the element constructor does when reading.
        XMLUtil.setAttributeNS(
            element,
            Namespace.NULL,
            ATTR_CACHABLE,
            isCachable(),
            (TernaryValue.FALSE != getCachableDefault()));
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_PRIVATE, isPrivate(), false);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_REQUIRED, isRequired(), false);
        // These defaults (false, false, true) match the ones the element constructor applies on
        // read.
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_READ_WITH_SEARCH, isReadWithSearch(), true);
        append(element, getIdentityData());
        return element;
    }

    /*--------------------------------------------------------------------------------------------
     * toString
    --------------------------------------------------------------------------------------------*/

    @Override
    public StringBuilder buildString(
        final StringBuilder builder,
        final int indent)
    {
        final StringBuilder result = super.buildString(builder, indent);
        StringUtil.toString(result, "Enabled", isEnabled(), true, indent + 1);
        StringUtil.toString(result, isUseSourceTarget() ? "Source name" : "Local name", getLocalAttrName(), indent + 1);
        StringUtil.toString(result, isUseSourceTarget() ? "Target name" : "Native name", getNativeAttrName(), indent + 1);
        StringUtil.toString(result, "Default value", getDefaultValue(), indent + 1);
        StringUtil.toString(result, "Cachable default", getCachableDefault(), TernaryValue.UNDEFINED, indent + 1);
        StringUtil.toString(result, "Cachable", isCachable(), indent + 1);
        StringUtil.toString(result, "Private", isPrivate(), false, indent + 1);
        StringUtil.toString(result, "Required", isRequired(), false, indent + 1);
        StringUtil.toString(result, "Read with search", isReadWithSearch(), true, indent + 1);
        StringUtil.toString(result, getIdentityData(), indent + 1);
        return result;
    }

    /*--------------------------------------------------------------------------------------------
     * equals
    --------------------------------------------------------------------------------------------*/

    @Override
    public boolean equals(
        final Object that)
    {
        if (this == that)
        {
            return true;
        }
        if (super.equals(that)
            && that instanceof CFGAttributeMapEntry)
        {
            final CFGAttributeMapEntry other = (CFGAttributeMapEntry)that;
            // Enabled state, cachable default and naming pair are not compared, so entries
            // differing only in those are equal.
            return StringUtil.areReferencesEqual(getLocalAttrName(), other.getLocalAttrName())
                && StringUtil.areReferencesEqual(getNativeAttrName(), other.getNativeAttrName())
                && StringUtil.areReferencesEqual(getDefaultValue(), other.getDefaultValue())
                && isCachable() == other.isCachable()
                && isPrivate() == other.isPrivate()
                && isRequired() == other.isRequired()
                && isReadWithSearch() == other.isReadWithSearch()
                && ObjectUtil.areReferencesEqual(getIdentityData(), other.getIdentityData());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Folds in the same fields as equals, in the same order, and leaves out the same ones.
        return HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(
            HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(
            super.hashCode(),
            getLocalAttrName()),
            getNativeAttrName()),
            getDefaultValue()),
            isCachable()),
            isPrivate()),
            isRequired()),
            isReadWithSearch()),
            getIdentityData());
    }

    /*--------------------------------------------------------------------------------------------
     * Validation
    --------------------------------------------------------------------------------------------*/

    /**
     * Qualifier string naming this entry for validation.
     *
     * @return  Qualifier string
     */
    protected String getValidationNameQualifier()
    {
        // Builds "local=native" for messages. Examples: local "cn", no native name, default "x"
        // gives cn="x". No local name, native "sn", default "d" gives <undefined>=sn
        // (default:"d").
        final StringBuilder nameBuilder = new StringBuilder();
        if (StringUtil.isDefined(getLocalAttrName()))
        {
            nameBuilder.append(getLocalAttrName());
        }
        else
        {
            nameBuilder.append("<undefined>");
        }
        nameBuilder.append('=');
        if (StringUtil.isDefined(getNativeAttrName()))
        {
            nameBuilder.append(getNativeAttrName());
            if (StringUtil.isDefined(getDefaultValue()))
            {
                nameBuilder.append(" (default:\"").append(getDefaultValue()).append("\")");
            }
        }
        else if (StringUtil.isDefined(getDefaultValue()))
        {
            nameBuilder.append('"').append(getDefaultValue()).append('"');
        }
        else
        {
            nameBuilder.append("<undefined>");
        }
        return nameBuilder.toString();
    }

    private static final AttrDefString ATTR_DEF_LOCALNAME = new AttrDefString(ATTR_LOCAL_NAME);
    private static final AttrDefString ATTR_DEF_SOURCENAME = new AttrDefString(ATTR_SOURCE_NAME);

    /**
     * "cachable" is absent here because its default depends on the instance; it is added in
     * getValidationItems. The rule requires localName or sourceName, and reuses the same
     * definition objects listed above.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
        CollectionUtil.finalCollection(
            ATTR_DEF_ENABLED_DEFAULT_TRUE,
            ATTR_DEF_LOCALNAME,
            ATTR_DEF_SOURCENAME,
            new AttrDefString(ATTR_NATIVE_NAME),
            new AttrDefString(ATTR_TARGET_NAME),
            new AttrDefString(ATTR_DEFAULT_VALUE),
            new AttrDefBoolean(ATTR_PRIVATE)
                .defaultValue(false),
            new AttrDefBoolean(ATTR_REQUIRED)
                .defaultValue(false),
            new AttrDefBoolean(ATTR_READ_WITH_SEARCH)
                .defaultValue(true),
            new RuleOneOrMoreAttribute(CollectionUtil.finalCollection(
                ATTR_DEF_LOCALNAME,
                ATTR_DEF_SOURCENAME)),
            CFGIdentityData.ZERO_OR_ONE);

    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> items)
    {
        final Collection<ValidationItem> results = super.getValidationItems(items);
        if (null != results)
        {
            results.addAll(VALIDATION_DEFINITIONS);
            // Built per call, so the declared default follows this entry's cachable default.
            results.add(
                new AttrDefBoolean(ATTR_CACHABLE)
                    .defaultValue(getCachableDefault() != TernaryValue.FALSE));
        }
        return results;
    }

    @Override
    public void validate(
        final ValidationMessages messages)
    {
        if (!isEnabled())
        {
            // Disabled entities are not validated
            return;
        }
        // The pushed context is closed when the block ends, after all checks and the disable step.
        try (final ValidationMessages context = messages.pushEntityContext(this, getLoggableName()))
        {
            super.validate(context);
            // A local attribute name is required.
            if (!StringUtil.isDefined(getLocalAttrName()))
            {
                context.addError("Missing local attribute name.");
            }
            // Either a native attribute name or a default value is required.
            if (!(StringUtil.isDefined(getNativeAttrName())
                || StringUtil.isDefined(getDefaultValue())))
            {
                context.addError("Must have native attribute name, default value, or both.");
            }
            // Identity data is validated inside this entry's context, so its errors are attributed
            // to this entry.
            validate(context, getIdentityData());
            // Runs last so it sees every error added above, including those from the superclass
            // and the identity data.
            ConfigUtil.disableIfError(this, context);
        }
    }
}
