package internal.osp.oidp.configuration.protocol.wsfed;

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

/**
 * The root entry for a WS-Federation protocol definition.
 */
public class CFGWsFedProtocol extends CFGProtocolSignableBase
{
    /**
     * The value returned by getType.
     */
    public static final String TYPE_WSFED = "wsfed";

    private static final String TAG_NAME = "WSFedProtocol";
    /**
     * Kept as a name only. It is returned by getJavaClass and never loaded here.
     */
    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.wsfed.WSFedProtocol";

    private static final XMLBaseFactory<CFGWsFedProtocol> FACTORY = new CFGFactoryBase<CFGWsFedProtocol>(TAG_NAME)
    {
        @Override
        public CFGWsFedProtocol newInstance(Element element)
        {
            return new CFGWsFedProtocol(element);
        }
    };

    public static XMLBaseFactory<CFGWsFedProtocol> getFactory()
    {
        return FACTORY;
    }

    private CFGWsFedIDP m_IDP;
    private CFGWsFedSP m_SP;

    public CFGWsFedProtocol()
    {
        super("WS-Federation", TAG_NAME);
    }

    public CFGWsFedProtocol(final CFGWsFedProtocol template)
    {
        super(template);

        // Deep copies each child so the copy shares no state with the template; a missing child
        // stays null.
        if(template.getWsFedIDP() != null) setWsFedIDP(new CFGWsFedIDP(template.getWsFedIDP()));
        if(template.getWsFedSP() != null) setWsFedSP(new CFGWsFedSP(template.getWsFedSP()));
    }

    private CFGWsFedProtocol(final Element element)
    {
        super(element);

        // Either child may be absent. The schema allows zero or one of each, as declared in
        // VALIDATION_DEFINITIONS.
        setWsFedIDP(newInstance(element, CFGWsFedIDP.getFactory()));
        setWsFedSP(newInstance(element, CFGWsFedSP.getFactory()));
    }

    @Override
    public String getType()
    {
        return TYPE_WSFED;
    }

    public String getJavaClass()
    {
        return IMPLEMENTATION_CLASS;
    }


    public CFGWsFedIDP getWsFedIDP()
    {
        return m_IDP;
    }

    public void setWsFedIDP(CFGWsFedIDP wsFedIDP)
    {
        m_IDP = wsFedIDP;
    }

    public CFGWsFedSP getWsFedSP()
    {
        return m_SP;
    }

    public void setWsFedSP(CFGWsFedSP wsFedSP)
    {
        m_SP = wsFedSP;
    }

    @Override
    public void validate(ValidationMessages messages)
    {
        // A disabled protocol yields no messages at all. The cast requires callers to pass an
        // AuthValidationMessages; any other type throws ClassCastException.
        if(isEnabled()) try(ValidationMessages mc = ((AuthValidationMessages)messages).pushProtocolContext(this))
        {
            super.validate(mc);
            validate(mc, getWsFedIDP());
            validate(mc, getWsFedSP());
        }
    }


    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new ElementDefStaticChild(CFGWsFedIDP.getFactory().getQName(), Cardinality.ZEROORONE),
            new ElementDefStaticChild(CFGWsFedSP.getFactory().getQName(), Cardinality.ZEROORONE));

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

    /**
     * Unlike validate(ValidationMessages), reference checks run even when the protocol is
     * disabled.
     */
    @Override
    public void validate(ReferenceResolver resolver, ValidationMessages messages)
    {
        try(ValidationMessages mc = messages.pushContext(this))
        {
            ReferenceUtil.validate(resolver, mc, getWsFedIDP());
            ReferenceUtil.validate(resolver, mc, getWsFedSP());
        }
    }


    @Override
    public CFGAuthCard getAuthCard(String id)
    {
        CFGAuthCard result = null;
        // The IDP is searched first and the SP only if nothing was found, so when both hold the
        // same id, the IDP's card wins.
        if(getWsFedIDP() != null) result = getWsFedIDP().getAuthCard(id);
        if(result == null && getWsFedSP() != null) result = getWsFedSP().getAuthCard(id);
        return result;
    }


    @Override
    public Iterable<? extends CFGAuthCard> getAllAuthCards()
    {
        // Covers all four combinations of present and absent IDP and SP. With neither, the result
        // is empty, never null.
        if(getWsFedIDP() != null)
        {
            if(getWsFedSP() != null)
            {
                // if we have both IDP and SP, collect the cards of both
                return CFGUtil.getAllAuthCards(new DeuceSet(getWsFedIDP(), getWsFedSP()));
            }
            else
            {
                // if we have only the IDP, use its cards
                return getWsFedIDP().getAllAuthCards();
            }
        }
        else if(getWsFedSP() != null)
        {
            // if we only have the SP, use its cards
            return getWsFedSP().getAllAuthCards();
        }
        else
        {
            // if we have neither the IDP nor the SP, return an empty list
            return Collections.emptyList();
        }
    }


    /**
     * Creates a new DOM Element for this object.
     *
     * @return The new element.
     */
    @Override
    public Element createElement(Document owner)
    {
        Element result = super.createElement(owner);

        // The IDP is always written before the SP.
        append(result, getWsFedIDP());
        append(result, getWsFedSP());

        return result;
    }

    /**
     * Builds a human readable string representation of this object.
     *
     * @param result        The string to which to append builder to.
     * @param indentFactor  the indent factor for this build
     * @return this buildString for chaining
     */
    @Override
    public StringBuilder buildString(StringBuilder result, int indentFactor)
    {
        result = super.buildString(result, indentFactor);
        StringUtil.toString(result, getWsFedIDP(), indentFactor + 1);
        StringUtil.toString(result, getWsFedSP(), indentFactor + 1);
        return result;
    }
}
