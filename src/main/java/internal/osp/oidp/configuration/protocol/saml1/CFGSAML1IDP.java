/*
 * Models one SAML 1 identity-provider configuration element that owns two id-keyed collections:
 * trusted SP templates and trusted SPs. An instance is created empty, copied from another, or
 * parsed from a DOM element through the static factory. Its XML output and debug string put the
 * inherited content first, then templates, then SPs. validate checks each collection's structure,
 * then the access settings of every enabled template and SP. For an SP that names a template, the
 * template is merged into a copy, so the stored SP is left unchanged. The resolver-based validate
 * checks references, and auth cards are collected from the trusted SPs.
 */
package internal.osp.oidp.configuration.protocol.saml1;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.ConfigIdWithRefsAggregator;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.CFGUtil;
import internal.osp.oidp.configuration.xml.schema.CFGAttribute;
import internal.osp.oidp.configuration.xml.schema.CFGAuthCard;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.HasAuthCards;
import internal.osp.oidp.configuration.xml.schema.TrustedSPSupplier;
import internal.osp.oidp.configuration.xml.schema.TrustedSPTemplateResolver;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGSAML1IDP extends CFGSAML1MeProvider implements
    HasReferenceValidation, HasAuthCards, TrustedSPSupplier<CFGSAML1SPAccessSettings, CFGSAML1TrustedSP, CFGSAML1TrustedSPTemplate, CFGAttribute>
{
    private static final String TAG_NAME = "SAML1IDP";

    /**
     * Factory bound to the SAML1IDP tag; newInstance routes parsing through the protected element
     * constructor.
     */
    private static final XMLBaseFactory<CFGSAML1IDP> FACTORY =
        new CFGFactoryBase<CFGSAML1IDP>(TAG_NAME)
        {
            @Override
            public CFGSAML1IDP newInstance(Element element)
            {
                return new CFGSAML1IDP(element);
            }
        };
    
    public static XMLBaseFactory<CFGSAML1IDP> getFactory()
    {
        return FACTORY;
    }

    private final ConfigIdWithRefsAggregator<CFGSAML1TrustedSP> m_trustedSPs;
    private final ConfigIdWithRefsAggregator<CFGSAML1TrustedSPTemplate> m_spTemplates;

    public CFGSAML1IDP()
    {
        super(TAG_NAME);
        // Both aggregators are constructed with this instance as their first argument, so each IDP
        // needs its own pair and never shares them.
        m_spTemplates = new ConfigIdWithRefsAggregator<>(this);
        m_trustedSPs = new ConfigIdWithRefsAggregator<>(this);
    }

    public CFGSAML1IDP(CFGSAML1IDP other)
    {
        super(other);
        m_spTemplates = new ConfigIdWithRefsAggregator<>(this);
        m_trustedSPs = new ConfigIdWithRefsAggregator<>(this);
        
        // Every entry is rebuilt with its copy constructor, so the new IDP holds distinct template
        // and SP objects rather than the ones in other.
        for (CFGSAML1TrustedSPTemplate tsp : other.getTrustedSPTemplates())
            addTrustedSPTemplate(new CFGSAML1TrustedSPTemplate(tsp));

        for (CFGSAML1TrustedSP tsp : other.getTrustedSPs())
            addTrustedSP(new CFGSAML1TrustedSP(tsp));
    }

    protected CFGSAML1IDP(Element element)
    {
        super(element);
        // Each aggregator is filled from the element's children, using the factory of its own
        // child type.
        m_spTemplates = new ConfigIdWithRefsAggregator<>(this, newCollection(element, CFGSAML1TrustedSPTemplate.getFactory()));
        m_trustedSPs = new ConfigIdWithRefsAggregator<>(this, newCollection(element, CFGSAML1TrustedSP.getFactory()));
    }

    protected ConfigIdWithRefsAggregator<CFGSAML1TrustedSPTemplate> getSPTemplateAggregator()
    {
        return m_spTemplates;
    }

    protected ConfigIdWithRefsAggregator<CFGSAML1TrustedSP> getSPAggregator()
    {
        return m_trustedSPs;
    }

    public Collection<? extends CFGSAML1TrustedSPTemplate> getTrustedSPTemplates()
    {
        return getSPTemplateAggregator().getValues();
    }

    public void setTrustedSPTemplates(Collection<? extends CFGSAML1TrustedSPTemplate> trustedSPTemplates)
    {
        getSPTemplateAggregator().setValues(trustedSPTemplates);
    }

    public void addTrustedSPTemplate(CFGSAML1TrustedSPTemplate value)
    {
        getSPTemplateAggregator().addValue(value);
    }

    @Override
    public CFGSAML1TrustedSPTemplate getTrustedSPTemplate(String id)
    {
        return getSPTemplateAggregator().getValue(id);
    }

    public boolean removeTrustedSPTemplate(String id)
    {
        // True only when the aggregator handed back a removed entry, that is, when an entry with
        // this id existed.
        return getSPTemplateAggregator().removeValue(id) != null;
    }

    public boolean removeTrustedSPTemplate(CFGSAML1TrustedSPTemplate value)
    {
        // A null value yields false without touching the aggregator.
        return value != null && removeTrustedSPTemplate(value.getId());
    }

    /**
     * Drops any entry that has the same id, then adds value, and reports whether an old entry was
     * there. For example, if template "a" exists, the result is true and the new "a" takes its
     * place. With no "a" present, the result is false and value is simply added.
     */
    public boolean replaceTrustedSPTemplate(CFGSAML1TrustedSPTemplate value)
    {
        boolean replaced = removeTrustedSPTemplate(value);
        addTrustedSPTemplate(value);
        return replaced;
    }

    @Override
    public Collection<? extends CFGSAML1TrustedSP> getTrustedSPs()
    {
        return getSPAggregator().getValues();
    }
    
    /**
     * Returns a fresh copy, so callers of the supplier interface can change it without affecting
     * the stored SP.
     */
    @Override
    public CFGSAML1TrustedSP duplicate(CFGSAML1TrustedSP sp)
    {
        return new CFGSAML1TrustedSP(sp);
    }

    public void setTrustedSPs(Collection<? extends CFGSAML1TrustedSP> trustedSPs)
    {
        getSPAggregator().setValues(trustedSPs);
    }

    public void addTrustedSP(CFGSAML1TrustedSP value)
    {
        getSPAggregator().addValue(value);
    }

    public boolean removeTrustedSP(String id)
    {
        return getSPAggregator().removeValue(id) != null;
    }

    public boolean removeTrustedSP(CFGSAML1TrustedSP value)
    {
        return value != null && removeTrustedSP(value.getId());
    }

    /**
     * Acts on the trusted-SP aggregator: removes any SP with the same id, adds value, and reports
     * whether one was removed.
     */
    public boolean replaceTrustedSPTemplate(CFGSAML1TrustedSP value)
    {
        boolean replaced = removeTrustedSP(value);
        addTrustedSP(value);
        return replaced;
    }

    @Override
    public Element createElement(Document doc)
    {
        // Templates are appended before SPs, so the output always lists every template ahead of
        // every SP.
        Element element = super.createElement(doc);
        append(element, getSPTemplateAggregator());
        append(element, getSPAggregator());
        return element;
    }
    
    /**
     * Schema rules: both child element types may appear zero or more times, in any number.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
        new ElementDefStaticChild(CFGSAML1TrustedSPTemplate.getFactory().getQName(), Cardinality.ZEROORMORE),
        
        new ElementDefStaticChild(CFGSAML1TrustedSP.getFactory().getQName(), Cardinality.ZEROORMORE)
    );

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
    {
        Collection<ValidationItem> allItems = super.getValidationItems(items);
        // A null result from the superclass is passed through without adding this class's
        // definitions.
        if (null != allItems)
            allItems.addAll(VALIDATION_DEFINITIONS);
        return allItems;
    }

    @Override
    public void validate(ValidationMessages messages)
    {
        // The try-with-resources block closes the pushed context once all checks below have run,
        // even if one of them throws.
        try (ValidationMessages context = messages.pushContext(this))
        {
            super.validate(context);
            
            // Structural checks of both collections run before the access-settings checks below.
            validate(context, getSPTemplateAggregator());
            validate(context, getSPAggregator());
            
            validateTrustedSPTemplates(context);
            validateTrustedSPs(context);
        }
    }

    protected void validateTrustedSPTemplates(ValidationMessages messages)
    {
        for (CFGSAML1TrustedSPTemplate trustedSP : getTrustedSPTemplates())
        {
            // Disabled templates produce no access-settings messages.
            if (!trustedSP.isEnabled())
                continue;
            
            try(ValidationMessages context = messages.pushContext(trustedSP))
            {
                // Passing true selects template mode, which skips the attribute-map reference
                // check in validateAccessSettings.
                validateAccessSettings(context, trustedSP.getAccessSettings(), true);
            }
        }
    }

    protected void validateTrustedSPs(ValidationMessages messages)
    {
        for (CFGSAML1TrustedSP trustedSP : getTrustedSPs())
        {
            if (!trustedSP.isEnabled())
                continue;
            
            CFGSAML1TrustedSP resolvedTrustedSP = trustedSP;
            // If the referenced template is missing or disabled, the SP is skipped here with no
            // message and is not disabled by this method.
            if (StringUtil.isDefined(trustedSP.getTemplateRefId()))
            {
                CFGSAML1TrustedSPTemplate template = getTrustedSPTemplate(trustedSP.getTemplateRefId());
                if (template == null || !template.isEnabled())
                    continue;
                
                // The template is merged into a copy, so access settings are checked on the
                // combined values while the configured SP keeps only its own.
                resolvedTrustedSP = new CFGSAML1TrustedSP(trustedSP);
                resolvedTrustedSP.applyTemplate(template);
            }
            // Messages are filed under the stored SP, and disableIfError receives that SP, not the
            // resolved copy, so any change it makes lands in the configuration.
            try (ValidationMessages context = messages.pushNestedEntityContext(trustedSP))
            {
                validateAccessSettings(context, resolvedTrustedSP.getAccessSettings(), false);
                ConfigUtil.disableIfError(trustedSP, context);
            }
        }
    }

    protected void validateAccessSettings(ValidationMessages messages, CFGSAML1SPAccessSettings accessSettings, boolean template)
    {
        // Null access settings produce no messages at all.
        if (accessSettings != null)
        {
            try (ValidationMessages context = messages.pushContext(accessSettings))
            {
                // Runs validateSP with the SAML 1 format validator and checks the response binding.
                accessSettings.validate(context, template);
                // Only non-template settings must name an attribute map. In mitigate-errors mode a
                // missing reference is a warning; otherwise it is an error.
                if (!template && !StringUtil.isDefined(accessSettings.getAttributeMapRefId()))
                {
                    if (context.isMitigateErrors())
                        context.addWarning("Missing reference to assertion attribute map. An empty map will be used.");
                    else
                        context.addError("Missing reference to assertion attribute map.");
                }
            }
        }
    }

    @Override
    public void validate(ReferenceResolver resolver, ValidationMessages messages)
    {
        try (ValidationMessages context = messages.pushContext(this))
        {
            // The resolver is built from this IDP and the outer resolver and is used for both
            // collections.
            TrustedSPTemplateResolver tspResolver = new TrustedSPTemplateResolver(this, resolver);
            
            ReferenceUtil.validate(tspResolver, context, getSPTemplateAggregator());
            ReferenceUtil.validate(tspResolver, context, getSPAggregator());
        }        
    }

    @Override
    public CFGAuthCard getAuthCard(String id)
    {
        // Linear search by id over a list rebuilt on every call, so each lookup costs one pass
        // over the cards of all trusted SPs.
        return CollectionUtil.findById(id, getAllAuthCards());
    }
    
    @Override
    public Iterable<? extends CFGAuthCard> getAllAuthCards()
    {
        // Only trusted SPs contribute cards; templates are not searched.
        return CFGUtil.getAllAuthCards(getTrustedSPs());
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int level)
    {
        // Templates and SPs are printed one level deeper than the inherited lines, templates
        // first.
        sb = super.buildString(sb, level);
        StringUtil.toString(sb, getSPTemplateAggregator(), level + 1);
        StringUtil.toString(sb, getSPAggregator(), level + 1);
        return sb;
    }
}
