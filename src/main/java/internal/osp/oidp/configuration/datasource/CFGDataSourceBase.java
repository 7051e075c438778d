/*
 * Holds the configuration state shared by data sources: an enabled flag and two id-keyed
 * collections, one of synthetic attributes and one of attribute-info entries, each kept in an
 * aggregator owned by this entity. Three constructors fill that state: from an id, name and tag;
 * from another instance, copying each child entry; or by parsing an XML element. The accessors and
 * the add, remove and replace methods all go through the aggregators. Validation runs only while
 * enabled. XML and text output append the base content first, then the enabled flag, then the
 * synthetic attributes, then the attribute info.
 */
package internal.osp.oidp.configuration.datasource;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.oidp.configuration.datasource.synattr.CFGSyntheticAttribute;
import internal.osp.oidp.configuration.xml.schema.CFGBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract root base-class for data-source configuration classes
 */
public abstract class CFGDataSourceBase extends CFGBase implements CFGDataSource
{
    //--------------------------------------------------------------------------------------------//
    // instance data
    //--------------------------------------------------------------------------------------------//

    private final XmlHasIsEnabledImpl                         m_isEnabledImpl;
    /**
     * Synthetic attributes are keyed by id: getValue and removeValue look entries up by an id
     * string.
     */
    private final ConfigIdAggregator<CFGSyntheticAttribute>   m_syntheticAttrs;
    private final ConfigIdAggregator<CFGAttributeInfo>        m_attrInfo;

    //--------------------------------------------------------------------------------------------//
    // construction
    //--------------------------------------------------------------------------------------------//

    /**
     * Constructor
     *
     * @param id        this configuration entity identifier
     * @param name      this configuration entity name
     * @param tagName   XML element tag name
     */
    protected CFGDataSourceBase(String id, String name, String tagName)
    {
        super(id, name, tagName);
        // A new entity starts enabled, which matches the default-true enabled attribute in
        // VALIDATION_DEFINITIONS.
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
        m_syntheticAttrs = new ConfigIdAggregator<>(this);
        m_attrInfo = new ConfigIdAggregator<>(this);
    }
    
    /**
     * Copy constructor: each child entry is wrapped in a new instance, so the copy does not hold
     * the same child objects as the source.
     */
    protected CFGDataSourceBase(CFGDataSourceBase cfg)
    {
        super(cfg);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, cfg.getIsEnabledImpl());
        
        // The field must be assigned before the loop, because getSynAttrAggregator() reads this
        // field and would return null otherwise.
        m_syntheticAttrs = new ConfigIdAggregator<>(this);
        for (CFGSyntheticAttribute sa : cfg.getSyntheticAttrs())
        {
            getSynAttrAggregator().addValue(new CFGSyntheticAttribute(sa));
        }
        
        m_attrInfo = new ConfigIdAggregator<>(this);
        for (CFGAttributeInfo info : cfg.getAttrInfo())
        {
            getAttrInfoAggregator().addValue(new CFGAttributeInfo(info));
        }
    }

    /**
     * Constructor
     *
     * @param element   the XML element
     */
    protected CFGDataSourceBase(Element element)
    {
        super(element);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
        // Child elements of the XML element are turned into entries by each entry type's factory,
        // so both collections come straight from the parsed document.
        m_syntheticAttrs = new ConfigIdAggregator<>(this, newCollection(element, CFGSyntheticAttribute.getFactory()));
        m_attrInfo = new ConfigIdAggregator<>(this, newCollection(element, CFGAttributeInfo.getFactory()));
    }

    //--------------------------------------------------------------------------------------------//
    // internal instance methods
    //--------------------------------------------------------------------------------------------//

    /**
     * @return the 'is-enabled' component
     */
    protected XmlHasIsEnabledImpl getIsEnabledImpl() { return m_isEnabledImpl; }

    /**
     * @return the synthetic attribute component
     */
    protected ConfigIdAggregator<CFGSyntheticAttribute> getSynAttrAggregator() { return m_syntheticAttrs; }
    protected ConfigIdAggregator<CFGAttributeInfo> getAttrInfoAggregator() { return m_attrInfo; }

    //--------------------------------------------------------------------------------------------//
    // CFGDataSource implementation
    //--------------------------------------------------------------------------------------------//

    @Override
    public boolean isEnabled() { return getIsEnabledImpl().isEnabled(); }
    public void setEnabled(boolean value) { getIsEnabledImpl().setEnabled(value); }

    @Override
    public Collection<? extends CFGSyntheticAttribute> getSyntheticAttrs() { return getSynAttrAggregator().getValues(); }
    public void setSyntheticAttrs(Collection<? extends CFGSyntheticAttribute> values) { getSynAttrAggregator().setValues(values); }

    /**
     * Unlike getSyntheticAttrs, which returns every entry, this lookup hides disabled entries: an
     * entry stored under "x" with isEnabled() false makes getSyntheticAttribute("x") return null,
     * just as a missing id does.
     */
    public CFGSyntheticAttribute getSyntheticAttribute(String id)
    {
        CFGSyntheticAttribute result = getSynAttrAggregator().getValue(id);
        if (result != null && !result.isEnabled())
            result = null;
        return result;
    }
    public void addSyntheticAttribute(CFGSyntheticAttribute value) { getSynAttrAggregator().addValue(value); }
    public CFGSyntheticAttribute removeSyntheticAttribute(String id) { return getSynAttrAggregator().removeValue(id); }
    /**
     * Removes any entry stored under the new value's getName(), then adds the value. Returns true
     * only when something was removed: true for an overwrite, false for a first insert. A null
     * value skips the removal and returns false, but it is still passed to addSyntheticAttribute.
     */
    public boolean replaceSyntheticAttribute(CFGSyntheticAttribute value)
    {
        boolean result = false;
        
        if (value != null)
        {
            result = removeSyntheticAttribute(value.getName()) != null;
        }
        addSyntheticAttribute(value);
        
        return result;
    }
    
    @Override
    public Collection<? extends CFGAttributeInfo>  getAttrInfo() {
        return getAttrInfoAggregator().getValues();
    }
    
    public void setAttrEncodins(Collection<? extends CFGAttributeInfo> values) { getAttrInfoAggregator().setValues(values); }

    /**
     * Unlike getSyntheticAttribute, this lookup returns the entry whether or not it is enabled.
     */
    public CFGAttributeInfo getAttrEncoding(String id)
    {
        return getAttrInfoAggregator().getValue(id);
    }
    
    public void addAttrEncoding(CFGAttributeInfo value) { getAttrInfoAggregator().addValue(value); }
    public CFGAttributeInfo removeAttrEncoding(String id) { return getAttrInfoAggregator().removeValue(id); }
    /**
     * An overload for attribute-info entries that follows the same pattern: remove by getName(),
     * add, and report whether something was removed.
     */
    public boolean replaceSyntheticAttribute(CFGAttributeInfo value)
    {
        boolean result = false;
        
        if (value != null)
        {
            result = removeAttrEncoding(value.getName()) != null;
        }
        addAttrEncoding(value);
        
        return result;
    }

    //--------------------------------------------------------------------------------------------//
    // Validation methods
    //--------------------------------------------------------------------------------------------//

    /** the element/attribute validation definitions */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(
                    ATTR_DEF_ENABLED_DEFAULT_TRUE,
                    CFGSyntheticAttribute.ELEMENT_DEF_ZERO_OR_MORE,
                    CFGAttributeInfo.ELEMENT_DEF_ZERO_OR_MORE);

    /**
     * Collects the superclass's items first and then appends this class's three definitions. A
     * null returned by the superclass is passed back without anything being added.
     */
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> result)
    {
        result = super.getValidationItems(result);
        if (null != result)
            result.addAll(VALIDATION_DEFINITIONS);
        return result;
    }

    @Override // CFGBase
    public void validate(ValidationMessages messages)
    {
        // A disabled entity adds no messages at all, and its children are not checked.
        if (isEnabled())
        {
            // try-with-resources closes the pushed entity context once all checks are done, even
            // if one of them throws.
            try (ValidationMessages msgs = messages.pushEntityContext(this))
            {
                super.validate(msgs);

                validate(msgs, getSynAttrAggregator());
                validate(msgs, getAttrInfoAggregator());

                // Runs last, so it sees the messages from the base checks and from both child
                // collections.
                ConfigUtil.disableIfError(this, msgs);
            }
        }
    }

    //--------------------------------------------------------------------------------------------//
    // XMLBase methods
    //--------------------------------------------------------------------------------------------//

    @Override // CFGBase
    public Element createElement(Document document)
    {
        Element result = super.createElement(document);

        // Writes the enabled flag onto the element produced by the base class, before the child
        // collections are appended.
        getIsEnabledImpl().append(result);
        
        append(result, getSynAttrAggregator());
        append(result, getAttrInfoAggregator());
        return result;
    }

    @Override // CFGBase
    public StringBuilder buildString(StringBuilder sb, int indent)
    {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, getIsEnabledImpl(), indent + 1);
        // getJavaClass() is supplied by the concrete subclass, so each subclass reports its own
        // implementation class here.
        StringUtil.toString(sb, "Implementation class", getJavaClass(), indent + 1);
        StringUtil.toString(sb, getSynAttrAggregator(), indent + 1);
        StringUtil.toString(sb, getAttrInfoAggregator(), indent + 1);
        return sb;
    }
}
