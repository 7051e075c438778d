/*
 * Configuration model for the SAML 1.0 protocol entry, holding an optional identity-provider part
 * (CFGSAML1IDP) and an optional service-provider part (CFGSAML1SP). Instances come from an XML
 * element through FACTORY, from a prototype by copying each part, or empty through the public
 * constructor. XML output, validation, text output and auth-card lookup each run the inherited
 * behaviour first and then handle the IDP part before the SP part. The IDP side therefore wins
 * when both sides hold a card with the same id, and it appears first in the output.
 */
package internal.osp.oidp.configuration.protocol.saml1;

import internal.atlaslite.jcce.collections.DeuceSet;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.CFGUtil;
import internal.osp.oidp.configuration.protocol.CFGProtocolSignableBase;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;
import internal.osp.oidp.configuration.xml.schema.CFGAuthCard;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGSAML1Protocol extends CFGProtocolSignableBase
{
    /**
     * Protocol type key returned by getType, and reused by the SAML 1 trusted IDP and trusted SP
     * classes as their protocol id.
     */
    public static final String   TYPE_SAML  = "saml";   //$NON-NLS-1$

    private static final String TAG_NAME             = "SAML1Protocol";               //$NON-NLS-1$
    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.saml.SAMLProtocol";  //$NON-NLS-1$

    /**
     * Shared factory bound to the SAML1Protocol tag; its newInstance is how code outside this
     * class reaches the private element constructor.
     */
    private static final XMLBaseFactory<CFGSAML1Protocol> FACTORY =
            new CFGFactoryBase<CFGSAML1Protocol>(TAG_NAME)
            {
                @Override
                public CFGSAML1Protocol newInstance(Element eConfig)
                {
                    return new CFGSAML1Protocol(eConfig);
                }
            };
    public static XMLBaseFactory<CFGSAML1Protocol> getFactory()
    {
        return FACTORY;
    }

    /**
     * Both parts may be null; each method below either checks for null or passes the value on.
     */
    private CFGSAML1IDP  m_saml1IDP;
    private CFGSAML1SP   m_saml1SP;

    public CFGSAML1Protocol()
    {
        super("SAML 1.0", TAG_NAME); //$NON-NLS-1$
    }

    /**
     * Copy constructor: each present part is rebuilt through its own copy constructor, so the copy
     * shares no part objects with the prototype, and absent parts stay null.
     */
    public CFGSAML1Protocol(CFGSAML1Protocol prototype)
    {
        super(prototype);

        if (prototype.getSAML1IDP() != null)
            setSAML1IDP(new CFGSAML1IDP(prototype.getSAML1IDP()));
        if (prototype.getSAML1SP() != null)
            setSAML1SP(new CFGSAML1SP(prototype.getSAML1SP()));
    }

    /**
     * Reads both parts from children of eConfig after the base class has read its own settings.
     */
    private CFGSAML1Protocol(Element eConfig)
    {
        super(eConfig);
        setSAML1IDP(newInstance(eConfig, CFGSAML1IDP.getFactory()));
        setSAML1SP(newInstance(eConfig, CFGSAML1SP.getFactory()));
    }

    @Override
    public String getType()
    {
        return TYPE_SAML;
    }

    public String getJavaClass()
    {
        return IMPLEMENTATION_CLASS;
    }

    public CFGSAML1IDP getSAML1IDP()
    {
        return m_saml1IDP;
    }

    public void setSAML1IDP(CFGSAML1IDP saml1IDP)
    {
        m_saml1IDP = saml1IDP;
    }

    public CFGSAML1SP getSAML1SP()
    {
        return m_saml1SP;
    }

    public void setSAML1SP(CFGSAML1SP saml1sp)
    {
        m_saml1SP = saml1sp;
    }

    @Override
    public CFGAuthCard getAuthCard(String cardId)
    {
        // Looks in the IDP part first and falls through to the SP part only when no card was
        // found. With id c present in both, the IDP's card is returned; null comes back when
        // neither part has it.
        CFGAuthCard card = null;
        if (getSAML1IDP() != null)
            card = getSAML1IDP().getAuthCard(cardId);
        if (card == null && getSAML1SP() != null)
            card = getSAML1SP().getAuthCard(cardId);
        return card;
    }

    @Override
    public Iterable<? extends CFGAuthCard> getAllAuthCards()
    {
        if (getSAML1IDP() != null)
        {
            if (getSAML1SP() != null)
            {
                // With both parts present they are paired in a DeuceSet so CFGUtil gathers their
                // cards together; with one part its own cards are returned directly, and with none
                // an empty list.
                return CFGUtil.getAllAuthCards(new DeuceSet(getSAML1IDP(),
                                                            getSAML1SP()));
            }
            return getSAML1IDP().getAllAuthCards();
        }
        if (getSAML1SP() != null)
        {
            return getSAML1SP().getAllAuthCards();
        }
        return Collections.emptyList();
    }

    /**
     * Schema rules for the child elements: at most one IDP element and at most one SP element.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(new ElementDefStaticChild(CFGSAML1IDP.getFactory().getQName(),
                                                                     Cardinality.ZEROORONE),
                                           new ElementDefStaticChild(CFGSAML1SP.getFactory().getQName(),
                                                                     Cardinality.ZEROORONE));

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> aParent)
    {
        Collection<ValidationItem> al = super.getValidationItems(aParent);
        // A null list from the base class is passed back unchanged, without these rules.
        if (null != al)
        {
            al.addAll(VALIDATION_DEFINITIONS);
        }
        return al;
    }

    @Override
    public void validate(ValidationMessages messages)
    {
        // A disabled protocol is skipped entirely, including both of its parts.
        if (isEnabled())
        {
            // Requires messages to be an AuthValidationMessages, or the cast throws
            // ClassCastException. The protocol context stays open until both parts have been
            // checked.
            try (ValidationMessages contextMessages = ((AuthValidationMessages)messages).pushProtocolContext(this))
            {
                super.validate(contextMessages);

                validate(contextMessages, getSAML1IDP());
                validate(contextMessages, getSAML1SP());
            }
        }
    }

    @Override
    public void validate(ReferenceResolver aResolver, ValidationMessages messages)
    {
        if (isEnabled())
        {
            try (ValidationMessages contextMessages = messages.pushContext(this))
            {
                super.validate(aResolver, contextMessages);
                ReferenceUtil.validate(aResolver, contextMessages, getSAML1IDP());
                ReferenceUtil.validate(aResolver, contextMessages, getSAML1SP());
            }
        }
    }

    @Override
    public Element createElement(Document document)
    {
        Element eConfig = super.createElement(document);
        // The IDP element is appended before the SP element, which fixes their order in the
        // written XML.
        append(eConfig, getSAML1IDP());
        append(eConfig, getSAML1SP());
        return eConfig;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent)
    {
        sb = super.buildString(sb, indent);
        // Parts are printed one indent level deeper than this protocol's own text.
        StringUtil.toString(sb, getSAML1IDP(), indent + 1);
        StringUtil.toString(sb, getSAML1SP(), indent + 1);
        return sb;
    }
}
