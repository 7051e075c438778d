package internal.osp.oidp.configuration.protocol.saml;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGAccessSettings;
import internal.osp.oidp.configuration.xml.schema.CFGAttributeBase;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Superset of the protocol specific configurations for SAML access settings.
 *
 * @param <T> type of Access Settings subclass.
 * @param <A> type of attributes referenced by the settings.
 */
public abstract class CFGSAMLAccessSettings<T extends CFGSAMLAccessSettings<T, A>, A extends CFGAttributeBase<A>>
        extends CFGAccessSettings<T, A>
{

     /**
     * Simple constructor.
     *
     * @param name of the settings
     */
    protected CFGSAMLAccessSettings(final String name)
    {
        super(name);
    }

     /**
     * Duplicate constructor.
     *
     * @param impl having values to duplicate.
     */
    protected CFGSAMLAccessSettings(final CFGSAMLAccessSettings<T, A> impl)
    {
        super(impl);
        // Audiences are copied into this instance's own set. The source's collection is not kept.
        setAudiences(impl.getAudiences());
    }

     /**
     * Initializing constructor.
     *
     * @param element having contents.
     */
    protected CFGSAMLAccessSettings(final Element element)
    {
        super(element);
        // Every Audience child in this element's namespace is read, in document order.
        setAudiences(XMLUtil.getAllNS(element, getNamespace(), TAG_AUDIENCE));
    }

     /**
     * SAML Access Settings are empty only if all their components are empty.
     */
    @Override
    public boolean isEmpty()
    {
        // Settings holding only audiences are not empty.
        return super.isEmpty() && CollectionUtil.isEmpty(getAudiences());
    }

     /**
     * Override import audiences from the currently configured templates.
     *
     * @param settings configured for the templates
     */
    @Override
    public void applyTemplate(final T settings)
    {
        super.applyTemplate(settings);
        // Template audiences are added after the existing ones. Duplicates and undefined values
        // are dropped by addAudience and the set.
        for(final String audience : settings.getAudiences()){
            addAudience(audience);
        }
    }

    /**
     * @return the collection of audiences for the settings.
     */
    public Collection<? extends String> getAudiences()
    {
        // This is a read-only live view; changes go through addAudience, removeAudience or
        // setAudiences.
        return Collections.unmodifiableCollection(m_audiences);
    }

    /**
     * Sets the audiences for the settings.
     *
     * @param audiences to use for the settings.
     */
    public void setAudiences(final Collection<? extends String> audiences)
    {
        // The set is final, so the argument's contents are copied in and the argument itself is
        // never kept.
        CollectionUtil.copy(m_audiences, audiences);
    }

    /**
     * adds an audience
     */
    public void addAudience(final String audience)
    {
        // Values that StringUtil.isDefined rejects are ignored silently. A repeated audience is
        // kept once.
        if(StringUtil.isDefined(audience)) m_audiences.add(audience);
    }

    /**
     * Removes an audience
     */
    public boolean removeAudience(final String audience)
    {
        // Returns false when the audience was not present.
        return m_audiences.remove(audience);
    }

    //--------------------------------------------------------------------------
    // XML Support
    //--------------------------------------------------------------------------

    private static final String TAG_AUDIENCE = "Audience";

    /**
     * Audience may appear any number of times, including none.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new ElementDefStaticChild(TAG_AUDIENCE, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE)
    );

    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> callerItems)
    {
        final Collection<ValidationItem> items = super.getValidationItems(callerItems);
        // A null collection from the parent is passed through unchanged.
        if(null != items){
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    @Override
    public Element createElement(final Document document)
    {
        final Element element = super.createElement(document);
        // Audiences are written in insertion order, which the LinkedHashSet preserves.
        XMLUtil.setAllNS(element, getNamespace(), TAG_AUDIENCE, getAudiences());
        return element;
    }

    @Override
    public StringBuilder buildString(final StringBuilder callerBuilder, final int indentLevel)
    {
        final StringBuilder builder = super.buildString(callerBuilder, indentLevel);
        StringUtil.toStringLabeled(builder, "Audiences", getAudiences(), indentLevel + 1);
        return builder;
    }

    /**
     * This field is set only after the parent constructor returns. Audiences are therefore filled
     * in the constructor bodies, not during super(...).
     */
    private final Collection<String> m_audiences = new LinkedHashSet<String>();
}
