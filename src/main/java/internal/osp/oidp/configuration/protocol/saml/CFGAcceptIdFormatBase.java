package internal.osp.oidp.configuration.protocol.saml;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ContentDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Shared abstract base for the 'AcceptIdFormat' elements.
 */
public abstract class CFGAcceptIdFormatBase
        extends XMLBase
        implements HasIsEnabled
{
    /**
     * Simple constructor.
     *
     * @param format identifier for the format.
     */
    protected CFGAcceptIdFormatBase(final String format)
    {
        // The element is named by TAG_NAME in the configuration namespace, so each subclass shares
        // one tag and the ZERO_OR_MORE definition.
        super(TAG_NAME, CFGOConstants.CFGO_NS);
        // An entry built from code starts enabled.
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
        m_format = StringUtil.notEmpty(format);
    }

    /**
     * Duplicate constructor.
     *
     * @param impl having values to duplicate.
     */
    protected CFGAcceptIdFormatBase(final CFGAcceptIdFormatBase impl)
    {
        super(impl);
        // A new delegate is built around this instance, taking its state from the source's
        // delegate. The source's delegate object itself is not shared.
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, impl.getIsEnabledImpl());
        m_format = impl.getFormat();
    }

    /**
     * Initializing constructor.
     *
     * @param element having contents.
     */
    protected CFGAcceptIdFormatBase(final Element element)
    {
        super(element);
        // The enabled flag is read from the element, with true as the default. This matches
        // ATTR_DEF_ENABLED_DEFAULT_TRUE.
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
        // The format is the element's text content. createElement writes it back the same way.
        m_format = t_getText(element);
    }

    /**
     * @return set of valid identifiers for the name format.
     */
    protected abstract Collection<? extends String> getValidIdentifiers();

    /**
     * @return delegate 'is enabled' implementation.
     */
    protected XmlHasIsEnabledImpl getIsEnabledImpl()
    {
        return m_isEnabledImpl;
    }

    @Override
    public boolean isEnabled()
    {
        return getIsEnabledImpl().isEnabled();
    }

    public void setEnabled(final boolean enable)
    {
        getIsEnabledImpl().setEnabled(enable);
    }

    /**
     * @return the format identifier (both enabled and disabled formats are returned).
     */
    public String getFormat()
    {
        return m_format;
    }

    /**
     * gets the format having alias lookup
     */
    public String getResolvedFormat()
    {
        // An alias is replaced by the identifier it maps to. A format with no map entry is
        // returned as configured.
        String format = getFormat();
        String resolved = getAliasToIdMap().get(getFormat()); //check for an alias match
        if(resolved != null) format = resolved;
        return format;
    }

    /**
     * Returns a map to resolve the shorthand alias to the format.
     */
    protected abstract Map<? extends String, ? extends String> getAliasToIdMap();

    /**
     * Gives validation messages a label even when the format is undefined.
     */
    protected String getValidationNameQualifier()
    {
        if(StringUtil.isDefined(getFormat()))
            return getFormat();
        else return "mis-configured (empty)";
    }

    //--------------------------------------------------------------------------
    // XML Support
    //--------------------------------------------------------------------------

    private static final Collection<? extends ValidationItem> VALIDATION_ITEMS = CollectionUtil.finalCollection(
            ATTR_DEF_ENABLED_DEFAULT_TRUE,
            new ContentDefString()
    );

    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> callerItems)
    {
        final Collection<ValidationItem> items = super.getValidationItems(callerItems);
        // A null collection from the parent is passed through unchanged.
        if(items != null) items.addAll(VALIDATION_ITEMS);
        return items;
    }

    @Override
    public void validate(final ValidationMessages callerMessages)
    {
        // A disabled entry is never checked, so it gains no errors and stays disabled.
        if(isEnabled()) {

            // Try-with-resources closes the nested context even if validation throws.
            try(final ValidationMessages messages = callerMessages.pushNestedEntityContext(this)) {
                super.validate(messages);

                if(!StringUtil.isDefined(getFormat())){
                    messages.addError("Missing NameID format identifier.");
                }
                else {
                    //resolve if the format is a short-hand alias name defined by the alias map
                    String resolvedFormat = getFormat();
                    // This repeats the lookup in getResolvedFormat; keep the two in step.
                    String resolved = getAliasToIdMap().get(resolvedFormat);
                    if(resolved != null) {
                        resolvedFormat = resolved; //swap it to the identifier format now
                    }
                    if(!getValidIdentifiers().contains(resolvedFormat)) {
                        // The error quotes the text as configured, not the resolved identifier.
                        messages.addError("Invalid NameID format identifier: " + getFormat());

                    }
                }

                // Any error, including one from super.validate, disables this entry. Later
                // validate calls then skip it.
                ConfigUtil.disableIfError(this, messages); //disable if any error
            }
        }
    }

    @Override
    public Element createElement(final Document doc)
    {
        final Element element = super.createElement(doc);
        getIsEnabledImpl().append(element);
        XMLUtil.setText(element, getFormat());
        return element;
    }

    //--------------------------------------------------------------------------
    // Object
    //--------------------------------------------------------------------------

     /**
     * Identity based on equality of the format identifier.
     */
    @Override
    public int hashCode()
    {
        // The hash uses the resolved format, so an alias and its full identifier hash alike,
        // matching equals. The enabled flag plays no part.
        return HashCodeUtil.hash(0, getResolvedFormat()); 
    }

  
     /**
     * @return true if argument represents the same format as this instance.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if(this == obj) return true;
        else if(obj instanceof CFGAcceptIdFormatBase) {
            final CFGAcceptIdFormatBase other = (CFGAcceptIdFormatBase)obj;
            // Entries compare by resolved format only, ignoring the enabled flag. Instances of
            // different subclasses can be equal, each resolved through its own alias map.
            return StringUtil.areReferencesEqual(getResolvedFormat(), other.getResolvedFormat());
        }
        else return false;
    }

    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indentLevel)
    {
        final StringBuilder result = super.buildString(builder, indentLevel);
        StringUtil.toString(result, getIsEnabledImpl(), indentLevel + 1);
        StringUtil.toString(result, "Format", getFormat(), indentLevel + 1);
        return result;
    }

    protected static final String TAG_NAME = "AcceptIdFormat";

    /**
     * Validation definition for zero or more 'AcceptIdFormat' child elements.
     */
    public static final ValidationItem ZERO_OR_MORE =
            new ElementDefStaticChild(new QName(TAG_NAME, CFGOConstants.CFGO_NS), Cardinality.ZEROORMORE);

    private final XmlHasIsEnabledImpl m_isEnabledImpl;
    private final String m_format;
}
