/*
 * Trusted service-provider entry for the SAML 1 protocol, mirroring the trusted IDP class but
 * pairing the generic CFGTrustedSP with CFGSAML1SPAccessSettings, whose extra response binding is
 * validated there. It supplies the protocol id and the access-settings factory and constructor,
 * declares metadata as required, and allows at most one access-settings child element.
 */
package internal.osp.oidp.configuration.protocol.saml1;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGAttribute;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGTrustedSP;

import java.util.Collection;

import org.w3c.dom.Element;

public class CFGSAML1TrustedSP extends CFGTrustedSP<CFGSAML1SPAccessSettings, CFGAttribute>
{
    /**
     * Builds instances from TrustedSP elements through the private element constructor.
     */
    private static final XMLBaseFactory<CFGSAML1TrustedSP> FACTORY =
            new CFGFactoryBase<CFGSAML1TrustedSP>("TrustedSP")
            {
                @Override
                public CFGSAML1TrustedSP newInstance(Element eConfig)
                {
                    return new CFGSAML1TrustedSP(eConfig);
                }
            };
    public static XMLBaseFactory<CFGSAML1TrustedSP> getFactory()
    {
        return FACTORY;
    }

    public CFGSAML1TrustedSP(String entityId, String displayName)
    {
        // The tag name TrustedSP is passed explicitly and matches the factory's element name.
        super(entityId, displayName, "TrustedSP");
    }

    public CFGSAML1TrustedSP(CFGSAML1TrustedSP prototype)
    {
        super(prototype);
    }

    private CFGSAML1TrustedSP(Element eConfig)
    {
        super(eConfig);
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGTrustedSP#getProtocolId()
     */
    @Override
    protected String getProtocolId()
    {
        // Shares the saml protocol key with CFGSAML1Protocol and CFGSAML1TrustedIDP.
        return CFGSAML1Protocol.TYPE_SAML;
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGTrustedSP#getAccessSettingsFactory()
     */
    @Override
    protected XMLBaseFactory<? extends CFGSAML1SPAccessSettings> getAccessSettingsFactory()
    {
        // Factory for the AccessSettings child, producing the SP settings that carry the response
        // binding.
        return CFGSAML1SPAccessSettings.getFactory();
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGTrustedSP#newAccessSettings()
     */
    @Override
    protected CFGSAML1SPAccessSettings newAccessSettings()
    {
        // Fresh SP access settings with no response binding set.
        return new CFGSAML1SPAccessSettings();
    }

    @Override
    public boolean isMetadataRequired()
    {
        // Always true: every SAML 1 trusted SP requires metadata.
        return true;
    }

    private static final Collection<? extends ValidationItem> VALIDATION_DEFS =
            CollectionUtil.finalCollection(new ElementDefStaticChild(CFGSAML1SPAccessSettings.getFactory().getQName(),
                                                                                                               Cardinality.ZEROORONE));

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> aParent)
    {
        Collection<ValidationItem> al = super.getValidationItems(aParent);
        // A null list from the base class comes back unchanged, without the access-settings rule.
        if (null != al)
        {
            al.addAll(VALIDATION_DEFS);
        }
        return al;
    }
}
