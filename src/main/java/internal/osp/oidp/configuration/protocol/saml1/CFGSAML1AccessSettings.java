package internal.osp.oidp.configuration.protocol.saml1;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.protocol.saml.CFGSAMLAccessSettings;
import internal.osp.oidp.configuration.xml.schema.CFGAttribute;

import org.w3c.dom.Element;

/**
 * Superset of SAML 1.1 access settings configurations.
 *
 * @param <T> type of Access Settings subclass.
 */
public abstract class CFGSAML1AccessSettings<T extends CFGSAML1AccessSettings<T>>
        extends CFGSAMLAccessSettings<T, CFGAttribute>
{
     /**
     * Simple constructor.
     *
     * @param name of the settings
     */
    protected CFGSAML1AccessSettings(final String name)
    {
        super(name);
    }

     /**
     * Duplicate constructor.
     *
     * @param impl having values to duplicate.
     */
    protected CFGSAML1AccessSettings(final CFGSAML1AccessSettings<T> impl)
    {
        super(impl);
    }

     /**
     * Initializing constructor.
     *
     * @param element having contents.
     */
    protected CFGSAML1AccessSettings(final Element element)
    {
        super(element);
    }

    //--------------------------------------------------------------------------
    // CFGSAMLAccessSettings
    //--------------------------------------------------------------------------

    @Override
    protected XMLBaseFactory<CFGAttribute> getAttrFactory()
    {
        // Parsed attributes and those made by newAttribute are both CFGAttribute. Keep the two
        // methods on the same type.
        return CFGAttribute.getFactory();
    }

    @Override
    protected CFGAttribute newAttribute(final String attrName)
    {
        // Builds a SAML 1 attribute by name for these settings.
        return new CFGAttribute(attrName);
    }

}
