/*
 * Access settings for a trusted SAML 1 service provider, adding an optional response binding to
 * the inherited SAML 1 access settings. The binding is read from and written to the unqualified
 * responseBinding attribute, is carried over by the copy constructor and cloneTemplate, and is
 * filled from a template only when unset. Validation accepts a value that is a known SAML 2
 * binding, or an alias of one, provided the result is also a valid SAML 1 response binding.
 */
package internal.osp.oidp.configuration.protocol.saml1;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.protocol.saml2.SAML2Constants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGIdFormat;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGSAML1SPAccessSettings extends CFGSAML1AccessSettings<CFGSAML1SPAccessSettings>
{
    private static final String ATTR_RESPONSE_BINDING = "responseBinding"; //$NON-NLS-1$

    /**
     * Builds this class from an AccessSettings element; CFGSAML1TrustedSP returns it as its
     * access-settings factory.
     */
    private static final XMLBaseFactory<CFGSAML1SPAccessSettings> FACTORY =
            new CFGFactoryBase<CFGSAML1SPAccessSettings>("AccessSettings")
            {
                @Override
                public CFGSAML1SPAccessSettings newInstance(Element eConfig)
                {
                    return new CFGSAML1SPAccessSettings(eConfig);
                }
            };
    public static XMLBaseFactory<CFGSAML1SPAccessSettings> getFactory()
    {
        return FACTORY;
    }

    private String   m_responseBinding;

    public CFGSAML1SPAccessSettings()
    {
        super("AccessSettings");
    }

    public CFGSAML1SPAccessSettings(CFGSAML1SPAccessSettings prototype)
    {
        super(prototype);
        setResponseBinding(prototype.getResponseBinding());
    }

    private CFGSAML1SPAccessSettings(Element eConfig)
    {
        super(eConfig);
        // The attribute value goes through setResponseBinding, so values read from XML are
        // normalised the same way as values set by callers.
        setResponseBinding(XMLUtil.getAttributeNS(eConfig, Namespace.NULL, ATTR_RESPONSE_BINDING));
    }

    @Override
    public boolean isEmpty()
    {
        // Empty only when the base settings are empty and no binding is set; a binding on its own
        // makes the settings non-empty.
        return super.isEmpty() &&
               !StringUtil.isDefined(getResponseBinding());
    }

    @Override
    public CFGSAML1SPAccessSettings cloneTemplate()
    {
        return new CFGSAML1SPAccessSettings(this);
    }

    @Override
    public void applyTemplate(CFGSAML1SPAccessSettings template)
    {
        super.applyTemplate(template);

        // Template values only fill gaps: a binding already set on this instance is never
        // overwritten.
        if (!StringUtil.isDefined(getResponseBinding()))
            setResponseBinding(template.getResponseBinding());
    }

    public String getResponseBinding()
    {
        return m_responseBinding;
    }

    public void setResponseBinding(String responseBinding)
    {
        m_responseBinding = StringUtil.notEmpty(responseBinding);
    }

    /**
     * Schema rules: a string responseBinding attribute plus the id-format element rule from
     * CFGIdFormat.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(new AttrDefString(ATTR_RESPONSE_BINDING),
                                           CFGIdFormat.ELEMENT_DEF_ZERO_OR_ONE);

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> aParent)
    {
        Collection<ValidationItem> al = super.getValidationItems(aParent);
        if (null != al)
        {
            al.addAll(VALIDATION_DEFINITIONS);
        }
        return al;
    }

    public void validate(ValidationMessages messages, boolean formatRequired)
    {
        try (ValidationMessages contextMessages = messages.pushContext(this))
        {
            super.validate(contextMessages);
            // One context is pushed for this object, and the base checks, the SP id-format checks
            // using SAMLIdFormatValidator, and the binding check all report into it.
            validateSP(contextMessages, SAMLIdFormatValidator.INSTANCE, formatRequired);
            if (StringUtil.isDefined(getResponseBinding()))
            {
                String binding = getResponseBinding();
                // Values outside the SAML 2 binding set are looked up as aliases, which may yield
                // no binding at all.
                if (!SAML2Constants.VALID_RESPONSE_BINDINGS.contains(binding))
                    binding = SAML2Constants.ALIAS_TO_BINDING.get(binding);
                // The resolved value must also be in the SAML 1 set, so a binding valid only for
                // SAML 2 still fails. For example, a value that is neither a SAML 2 binding nor an
                // alias resolves to nothing and is rejected. Only the resolved value is checked;
                // the stored string keeps its alias form.
                if (!StringUtil.isDefined(binding) ||
                    !SAMLConstants.VALID_RESPONSE_BINDINGS.contains(binding))
                {
                    if (contextMessages.isMitigateErrors())
                    {
                        contextMessages.addWarning("Invalid response binding identifier: " + getResponseBinding() + //$NON-NLS-1$
                                         ". Resetting response binding."); //$NON-NLS-1$
                        // In mitigate mode the bad binding is cleared so later use sees no
                        // binding. The warning text is built before clearing, so it still shows
                        // the value.
                        setResponseBinding(null);
                    }
                    else
                    {
                        // Otherwise the value is kept and an error is recorded.
                        contextMessages.addError("Invalid response binding identifier: " + getResponseBinding()); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    @Override
    public Element createElement(Document document)
    {
        Element eConfig = super.createElement(document);
        // Written as an unqualified attribute, the same form the element constructor reads.
        XMLUtil.setAttributeNS(eConfig, Namespace.NULL, ATTR_RESPONSE_BINDING, getResponseBinding());
        return eConfig;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent)
    {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, "Response binding", getResponseBinding(), indent + 1); //$NON-NLS-1$
        return sb;
    }
}
