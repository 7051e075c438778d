package internal.osp.oidp.configuration.protocol.saml;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Shared abstract base for SAML provider configurations having the 'rolledKeysInMetadata' attribute.
 */
public abstract class CFGSAMLMeProviderBase
        extends CFGXmlBase
{
     /**
     * Simple constructor.
     *
     * @param name of the ME instance.
     */
    protected CFGSAMLMeProviderBase(final String name)
    {
        super(name);
    }

     /**
     * Duplicate constructor.
     *
     * @param impl having values to duplicate.
     */
    protected CFGSAMLMeProviderBase(final CFGSAMLMeProviderBase impl)
    {
        super(impl);
        // Only the flag is copied here; the rest comes from the parent.
        setRolledKeysInMetadata(impl.isRolledKeysInMetadata());
    }

     /**
     * Initializing constructor.
     *
     * @param element to combine.
     */
    protected CFGSAMLMeProviderBase(final Element element)
    {
        super(element);
        // The attribute has no namespace and reads as false when absent. This matches the
        // validation default and a name-built instance.
        setRolledKeysInMetadata(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL,
                ATTR_ROLLED_KEYS_IN_METADATA, false));
    }

    /**
     * Indicates whether the previous key is reported in the metadata along with the current value.
     */
    public boolean isRolledKeysInMetadata()
    {
        return m_rolledKeysInMetadata;
    }

    /**
     * Sets whether the previous key is reported in the metadata along with the current value
     *
     * @param reported true to include both keys, else only report the current key.
     */
    public void setRolledKeysInMetadata(final boolean reported)
    {
        m_rolledKeysInMetadata = reported;
    }

    //--------------------------------------------------------------------------
    // XML Support
    //--------------------------------------------------------------------------

    private static final String ATTR_ROLLED_KEYS_IN_METADATA = "rolledKeysInMetadata";

    /**
     * The default of false must agree with the parse and write defaults.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(
            new AttrDefBoolean(ATTR_ROLLED_KEYS_IN_METADATA).defaultValue(false)
    );

    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> callerItems)
    {
        final Collection<ValidationItem> items = super.getValidationItems(callerItems);
        // A null collection from the parent is passed through unchanged.
        if(null != items){
            items.addAll(VALIDATION_DEFS);
        }
        return items;
    }

    @Override
    public Element createElement(final Document doc)
    {
        final Element element = super.createElement(doc);
        // The same no-namespace attribute name and false are used as in parsing, so a write and
        // re-read keeps the value.
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ROLLED_KEYS_IN_METADATA, isRolledKeysInMetadata(), false);
        return element;
    }

    @Override
    public StringBuilder buildString(final StringBuilder callerBuilder, final int indentLevel)
    {
        final StringBuilder builder = super.buildString(callerBuilder, indentLevel);
        // The flag is boxed for the object-based toString.
        StringUtil.toString(builder, "Report rolled keys in metadata", Boolean.valueOf(isRolledKeysInMetadata()),
                indentLevel + 1);
        return builder;
    }

    /**
     * Defaults to false for instances built by name.
     */
    private boolean m_rolledKeysInMetadata;
}
