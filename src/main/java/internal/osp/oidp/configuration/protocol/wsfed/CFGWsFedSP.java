package internal.osp.oidp.configuration.protocol.wsfed;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.CFGUtil;
import internal.osp.oidp.configuration.xml.schema.CFGAccessSettings;
import internal.osp.oidp.configuration.xml.schema.CFGAuthCard;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.HasAuthCards;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SP side of WS-Federation. Its auth cards come only from its trusted IDPs.
 */
public class CFGWsFedSP extends CFGWsFedMeProvider implements HasReferenceValidation, HasAuthCards
{
    private static final String TAG_NAME = "WSFedSP";

    private static final XMLBaseFactory<CFGWsFedSP> FACTORY = new CFGFactoryBase<CFGWsFedSP>(TAG_NAME)
    {
        @Override
        public CFGWsFedSP newInstance(Element element)
        {
            return new CFGWsFedSP(element);
        }
    };

    public static XMLBaseFactory<CFGWsFedSP> getFactory()
    {
        return FACTORY;
    }

    /**
     * Final and never replaced. getTrustedIDPs wraps this same list, so its views see later adds
     * and removes.
     */
    private final Collection<CFGWsFedTrustedIDP> m_alTrustedIDPs = new ArrayList<CFGWsFedTrustedIDP>();

    /**
     * Base constructor.
     */
    public CFGWsFedSP()
    {
        super(TAG_NAME);
    }

    public CFGWsFedSP(final CFGWsFedSP template)
    {
        super(template);

        // Each trusted IDP is copied, so editing the copy's entries leaves the template untouched.
        for(CFGWsFedTrustedIDP trustedIDP : template.getTrustedIDPs())
        {
            addTrustedIDP(new CFGWsFedTrustedIDP(trustedIDP));
        }
    }

    private CFGWsFedSP(Element element)
    {
        super(element);

        setTrustedIDPs(this.<CFGWsFedTrustedIDP>newCollection(element, CFGWsFedTrustedIDP.getFactory()));
    }

    /**
     * Returns the trusted IDP information.
     *
     * @return The trusted IDP information.
     */
    public Collection<? extends CFGWsFedTrustedIDP> getTrustedIDPs()
    {
        // Read-only view. Changes must go through addTrustedIDP, removeTrustedIDP or
        // setTrustedIDPs.
        return Collections.unmodifiableCollection(m_alTrustedIDPs);
    }


    /**
     * Defines the trusted IDP information.
     *
     * @param trustedIDPs The collection of trusted IDP configurations.
     */
    public void setTrustedIDPs(Collection<? extends CFGWsFedTrustedIDP> trustedIDPs)
    {
        CollectionUtil.copy(m_alTrustedIDPs, trustedIDPs);
    }

    /**
     * Adds the given IDP to the set of IDPs trusted by this SP.
     *
     * @param wsFedTrustedIDP the trusted IDP to add.
     */
    public void addTrustedIDP(CFGWsFedTrustedIDP wsFedTrustedIDP)
    {
        m_alTrustedIDPs.add(wsFedTrustedIDP);
    }

    /**
     * Removes the given IDP from the set of IDPs trusted by this SP.
     *
     * @param id ID of the trusted IDP to remove.
     */
    public boolean removeTrustedIDP(String id)
    {
        // Returning right after remove means the iterator is never advanced over a modified list.
        // Only the first entry with a matching id is removed.
        if(null != m_alTrustedIDPs) for(CFGWsFedTrustedIDP trustedIDP : m_alTrustedIDPs)
        {
            if(trustedIDP.getId().equals(id))
            {
                m_alTrustedIDPs.remove(trustedIDP);
                return true;
            }
        }

        return false;
    }

    /**
     * Creates a new DOM Element for this object.
     *
     * @param owner the owner document on which to create the element.
     * @return The new element.
     */
    @Override
    public Element createElement(Document owner)
    {
        Element result = super.createElement(owner);

        append(result, getTrustedIDPs());

        return result;
    }


    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new ElementDefStaticChild(CFGWsFedTrustedIDP.getFactory().getQName(), Cardinality.ZEROORMORE));

    /**
     * Returns a collection of definitions used to validate this element during deserialization.
     *
     * @param result Optional container in which to place the items.
     * @return The list of validation definitions for this element.
     */
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> result)
    {
        result = super.getValidationItems(result);
        if(null != result) result.addAll(VALIDATION_DEFINITIONS);
        return result;
    }

    @Override
    public void validate(ValidationMessages messages)
    {
        try(ValidationMessages mc = messages.pushContext(this))
        {
            super.validate(mc);

            // Generic child validation runs first. The loop below adds per-IDP access-setting
            // checks.
            validate(mc, getTrustedIDPs());

            // Each trusted IDP gets its own nested context, so messages, and any disabling, apply
            // to that IDP alone.
            for(CFGWsFedTrustedIDP trusted : getTrustedIDPs()) try(ValidationMessages mcn = mc.pushNestedEntityContext(trusted))
            {
                CFGAccessSettings accessSettings = trusted.getAccessSettings();

                // if there is no attribute map reference id we will get null fields returned.
                try(ValidationMessages mca = mcn.pushContext(accessSettings))
                {
                    // A missing attribute map is only a warning in mitigation mode and an error
                    // otherwise.
                    if(!StringUtil.isDefined(accessSettings.getAttributeMapRefId()))
                    {
                        if(mca.isMitigateErrors()) mca.addWarning("Missing reference to assertion attribute map. An empty map will be used.");
                        else mca.addError("Missing reference to assertion attribute map.");
                    }
                }

                // Must stay after the attribute-map check so that check's messages are already in
                // mcn when it runs.
                ConfigUtil.disableIfError(trusted, mcn);
            }
        }
    }

    @Override
    public void validate(ReferenceResolver resolver, ValidationMessages messages)
    {
        try(ValidationMessages mc = messages.pushContext(this))
        {
            ReferenceUtil.validate(resolver, mc, getTrustedIDPs());
        }
    }


    @Override
    public CFGAuthCard getAuthCard(String ref)
    {
        // Linear search over the cards of every trusted IDP, rebuilt on each call.
        return CollectionUtil.findById(ref, getAllAuthCards());
    }


    @Override
    public Iterable<? extends CFGAuthCard> getAllAuthCards()
    {
        return CFGUtil.getAllAuthCards(getTrustedIDPs());
    }


    @Override
    public StringBuilder buildString(StringBuilder result, int indentFactor)
    {
        result = super.buildString(result, indentFactor);
        StringUtil.toString(result, getTrustedIDPs(), indentFactor + 1);
        return result;
    }

}
