/*
 * Service-provider side of the SAML 1.0 configuration: a set of accepted identifier formats and a
 * list of trusted identity providers, which can be loaded from XML, copied, edited, validated and
 * written back. Accepted formats sit in a LinkedHashSet, so an entry equal to an existing one is
 * dropped and insertion order is kept. Trusted IDPs sit in an ArrayList that keeps duplicates.
 * Getters hand out read-only views, so changes go through the add, remove and set methods. Auth
 * cards are taken only from the trusted IDPs, and validation adds a check that each trusted IDP's
 * access settings name an attribute map.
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
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGSAML1SP extends CFGSAML1MeProvider implements HasReferenceValidation, HasAuthCards
{
    private static final String TAG_NAME = "SAML1SP";           //$NON-NLS-1$

    private static final XMLBaseFactory<CFGSAML1SP> FACTORY =
            new CFGFactoryBase<CFGSAML1SP>(TAG_NAME)
            {
                @Override
                public CFGSAML1SP newInstance(Element eConfig)
                {
                    return new CFGSAML1SP(eConfig);
                }
            };
    public static XMLBaseFactory<CFGSAML1SP> getFactory()
    {
        return FACTORY;
    }

    // contains CFGSAML1AcceptIdFormat objects
    private final Collection<CFGSAML1AcceptIdFormat> m_acceptedIdFormats =
            new LinkedHashSet<>();
    // identity providers trusted by this SP
    private final Collection<CFGSAML1TrustedIDP> m_alTrustedIDPs    =
            new ArrayList<>();

    public CFGSAML1SP()
    {
        super(TAG_NAME);
    }

    /**
     * Each trusted IDP and accepted format of the prototype is rebuilt through its copy
     * constructor before being added, so the two objects share no child entries.
     */
    public CFGSAML1SP(CFGSAML1SP prototype)
    {
        super(prototype);

        for (CFGSAML1TrustedIDP trustedIDP : prototype.getTrustedIDPs())
        {
            addTrustedIDP(new CFGSAML1TrustedIDP(trustedIDP));
        }

        for (CFGSAML1AcceptIdFormat aif : prototype.getAcceptedIdFormats())
        {
            addAcceptedIdFormat(new CFGSAML1AcceptIdFormat(aif));
        }
    }

    protected CFGSAML1SP(Element eConfig)
    {
        super(eConfig);

        // Formats are read before trusted IDPs; both come from child elements of eConfig.
        setAcceptedIdFormats(newCollection(eConfig, CFGSAML1AcceptIdFormat.getFactory()));
        setTrustedIDPs(newCollection(eConfig, CFGSAML1TrustedIDP.getFactory()));
    }

    /**
     * Unmodifiable view over the live set: it reflects later adds and removes, and writing through
     * it throws UnsupportedOperationException.
     */
    public Collection<? extends CFGSAML1AcceptIdFormat> getAcceptedIdFormats()
    {
        return Collections.unmodifiableCollection(m_acceptedIdFormats);
    }

    /**
     * @return the enabled accepted ID formats
     */
    public Collection<? extends CFGSAML1AcceptIdFormat> getEnabledAcceptedIdFormats()
    {
        // Filters the accepted formats down to those ConfigUtil reports as enabled.
        return ConfigUtil.getEnabledInstances(getAcceptedIdFormats());
    }

    public void setAcceptedIdFormats(Collection<? extends CFGSAML1AcceptIdFormat> acceptedIdFormats)
    {
        CollectionUtil.copy(m_acceptedIdFormats, acceptedIdFormats);
    }

    public void addAcceptedIdFormat(String acceptedIdFormat)
    {
        // Null or undefined strings are ignored. Otherwise the string is wrapped in a new
        // CFGSAML1AcceptIdFormat, and the set drops it if an equal format is already present.
        if (StringUtil.isDefined(acceptedIdFormat))
        {
            addAcceptedIdFormat(new CFGSAML1AcceptIdFormat(acceptedIdFormat));
        }
    }

    public void addAcceptedIdFormat(CFGSAML1AcceptIdFormat aif)
    {
        // Null is ignored rather than stored.
        if (aif != null)
        {
            m_acceptedIdFormats.add(aif);
        }
    }

    public boolean removeAcceptedIdFormat(String acceptedIdFormat)
    {
        if (StringUtil.isDefined(acceptedIdFormat))
        {
            // Builds a fresh format from the string and relies on the set's equality to find the
            // stored entry. Returns false for an undefined string or when nothing matched.
            return removeAcceptedIdFormat(new CFGSAML1AcceptIdFormat(acceptedIdFormat));
        }
        return false;
    }

    public boolean removeAcceptedIdFormat(CFGSAML1AcceptIdFormat aif)
    {
        if (aif != null)
        {
            return m_acceptedIdFormats.remove(aif);
        }
        return false;
    }

    public Collection<? extends CFGSAML1TrustedIDP> getTrustedIDPs()
    {
        return Collections.unmodifiableCollection(m_alTrustedIDPs);
    }

    public void setTrustedIDPs(Collection<? extends CFGSAML1TrustedIDP> trustedIDPs)
    {
        CollectionUtil.copy(m_alTrustedIDPs, trustedIDPs);
    }

    public void addTrustedIDP(CFGSAML1TrustedIDP trustedIDP)
    {
        if (trustedIDP != null)
        {
            m_alTrustedIDPs.add(trustedIDP);
        }
    }

    @Override
    public Element createElement(Document document)
    {
        Element eConfig = super.createElement(document);
        append(eConfig, getAcceptedIdFormats());
        append(eConfig, getTrustedIDPs());
        return eConfig;
    }

    /**
     * Schema rules: any number of TrustedIDP elements, plus the accepted-format rule that
     * CFGSAML1AcceptIdFormat supplies.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(new ElementDefStaticChild(CFGSAML1TrustedIDP.getFactory().getQName(),
                                                                                                        Cardinality.ZEROORMORE),
                                           CFGSAML1AcceptIdFormat.ZERO_OR_MORE);

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> aParent)
    {
        Collection<ValidationItem> al = super.getValidationItems(aParent);
        // A null list from the base class comes back unchanged.
        if (null != al)
        {
            al.addAll(VALIDATION_DEFINITIONS);
        }
        return al;
    }

    @Override
    public void validate(ValidationMessages messages)
    {
        // This method does not test isEnabled itself. The SP context stays open for the per-IDP
        // checks below.
        try (ValidationMessages contextMessages = messages.pushContext(this))
        {
            super.validate(contextMessages);
            validate(contextMessages, getAcceptedIdFormats());
            validate(contextMessages, getTrustedIDPs());
            // A second pass over the trusted IDPs, after their own validation, requires an
            // attribute map reference in each one's access settings.
            for (CFGSAML1TrustedIDP trustedIdp : getTrustedIDPs())
            {
                try (ValidationMessages trustedIdpContextMessages = contextMessages.pushNestedEntityContext(trustedIdp))
                {
                    CFGAccessSettings accessSettings = trustedIdp.getAccessSettings();
                    try (ValidationMessages accessSettingsContextMessages = trustedIdpContextMessages.pushContext(accessSettings))
                    {
                        // A missing reference is only a warning when the messages mitigate errors,
                        // because an empty map is then used; otherwise it is an error.
                        if (!StringUtil.isDefined(accessSettings.getAttributeMapRefId()))
                        {
                            if (accessSettingsContextMessages.isMitigateErrors())
                                accessSettingsContextMessages.addWarning("Missing reference to assertion attribute map. An empty map will be used."); //$NON-NLS-1$
                            else
                                accessSettingsContextMessages.addError("Missing reference to assertion attribute map."); //$NON-NLS-1$
                        }
                    }

                    // Runs once per trusted IDP with that IDP's nested context, after the
                    // access-settings scope has closed. The decision is therefore made per IDP
                    // from that IDP's own context.
                    ConfigUtil.disableIfError(trustedIdp, trustedIdpContextMessages);
                }
            }
        }
    }

    /**
     * Reference checks cover the trusted IDPs only; accepted formats are not resolved here.
     */
    public void validate(ReferenceResolver aResolver, ValidationMessages messages)
    {
        try (ValidationMessages contextMessages = messages.pushContext(this))
        {
            ReferenceUtil.validate(aResolver, contextMessages, getTrustedIDPs());
        }
    }

    @Override
    public CFGAuthCard getAuthCard(String cardId)
    {
        // Gathers every trusted IDP's cards on each call and searches them by id; nothing is
        // cached.
        return CollectionUtil.findById(cardId, getAllAuthCards());
    }

    @Override
    public Iterable<? extends CFGAuthCard> getAllAuthCards()
    {
        return CFGUtil.getAllAuthCards(getTrustedIDPs());
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent)
    {
        sb = super.buildString(sb, indent);
        // Formats print before trusted IDPs, one level deeper than this SP.
        StringUtil.toString(sb, getAcceptedIdFormats(), indent + 1);
        StringUtil.toString(sb, getTrustedIDPs(), indent + 1);
        return sb;
    }
}
