/*
 * Models WS-Federation identity-provider access settings, created empty, copied from a template,
 * or built from an "AccessSettings" XML element through the shared factory.
 */
package internal.osp.oidp.configuration.protocol.wsfed;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGWsFedIDPAccessSettings extends CFGWsFedAccessSettings<CFGWsFedIDPAccessSettings>
{
    /**
     * The factory is the only route to the private element constructor, so parsing code obtains
     * instances through getFactory rather than constructing them directly.
     */
    private static final XMLBaseFactory<CFGWsFedIDPAccessSettings> FACTORY = new CFGFactoryBase<CFGWsFedIDPAccessSettings>("AccessSettings")
    {
        @Override
        public CFGWsFedIDPAccessSettings newInstance(Element element)
        {
            return new CFGWsFedIDPAccessSettings(element);
        }
    };


    public static XMLBaseFactory<CFGWsFedIDPAccessSettings> getFactory()
    {
        return FACTORY;
    }

    public CFGWsFedIDPAccessSettings()
    {
        super("AccessSettings");
    }

    public CFGWsFedIDPAccessSettings(final CFGWsFedIDPAccessSettings template)
    {
        super(template);
    }

    private CFGWsFedIDPAccessSettings(final Element element)
    {
        super(element);
    }

    /**
     * Returns a new instance built by the copy constructor from this one.
     */
    @Override
    public CFGWsFedIDPAccessSettings cloneTemplate()
    {
        return new CFGWsFedIDPAccessSettings(this);
    }
}
