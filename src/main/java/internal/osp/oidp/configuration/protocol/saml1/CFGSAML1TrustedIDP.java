/*
 * Trusted identity-provider entry for the SAML 1 service provider, specialising the generic
 * CFGTrustedIDP with SAML 1 IDP access settings and CFGAttribute attributes. It supplies the
 * protocol id and the factory and constructor for its access settings, declares metadata as
 * required, and adds a schema rule allowing at most one access-settings child.
 */
package internal.osp.oidp.configuration.protocol.saml1;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGAttribute;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGTrustedIDP;

import java.util.Collection;

import org.w3c.dom.Element;

public class CFGSAML1TrustedIDP extends CFGTrustedIDP<CFGSAML1IDPAccessSettings, CFGAttribute>
{
    /**
     * Builds instances from TrustedIDP elements; CFGSAML1SP reads its trusted IDP list through
     * this factory.
     */
    private static final XMLBaseFactory<CFGSAML1TrustedIDP> FACTORY =
            new CFGFactoryBase<CFGSAML1TrustedIDP>("TrustedIDP")
            {
                @Override
                public CFGSAML1TrustedIDP newInstance(Element eConfig)
                {
                    return new CFGSAML1TrustedIDP(eConfig);
                }
            };
    public static XMLBaseFactory<CFGSAML1TrustedIDP> getFactory()
    {
        return FACTORY;
    }

    /**
     * The tag name is passed explicitly as TrustedIDP, matching the factory's element name.
     */
    public CFGSAML1TrustedIDP(String entityId, String displayName)
    {
        super(entityId, displayName, "TrustedIDP");
    }

    public CFGSAML1TrustedIDP(CFGSAML1TrustedIDP prototype)
    {
        super(prototype);
    }

    private CFGSAML1TrustedIDP(Element eConfig)
    {
        super(eConfig);
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGTrustedIDP#getProtocolId()
     */
    @Override
    protected String getProtocolId()
    {
        // Uses the same saml key that CFGSAML1Protocol reports as its type.
        return CFGSAML1Protocol.TYPE_SAML;
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGTrustedIDP#getAccessSettingsFactory()
     */
    @Override
    protected XMLBaseFactory<? extends CFGSAML1IDPAccessSettings> getAccessSettingsFactory()
    {
        // Factory for the SAML 1 IDP access-settings child, matching the schema rule below.
        return CFGSAML1IDPAccessSettings.getFactory();
    }

    /* (non-Javadoc)
     * @see internal.osp.oidp.configuration.xml.schema.CFGTrustedIDP#newAccessSettings()
     */
    @Override
    protected CFGSAML1IDPAccessSettings newAccessSettings()
    {
        // Fresh, empty SAML 1 IDP access settings for the generic base to use.
        return new CFGSAML1IDPAccessSettings();
    }

    @Override
    public boolean isMetadataRequired()
    {
        // Always true: every SAML 1 trusted IDP requires metadata.
        return true;
    }

    private static final Collection<? extends ValidationItem> VALIDATION_DEFS =
            CollectionUtil.finalCollection(new ElementDefStaticChild(CFGSAML1IDPAccessSettings.getFactory().getQName(),
                                                                                                               Cardinality.ZEROORONE));

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> aParent)
    {
        Collection<ValidationItem> al = super.getValidationItems(aParent);
        // A null list from the base class is returned without the access-settings rule.
        if (null != al)
        {
            al.addAll(VALIDATION_DEFS);
        }
        return al;
    }
}
