package internal.osp.oidp.configuration.authsource.oauth2;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.authsource.CFGAuthSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

/**
 * This class defines the configuration for a OAuth2 Client Authentication Source.
 */
public class CFGOAuth2ClientAuthenticationSource extends CFGAuthSourceBase
{
    /**
     * The name of this tag.
     */
    private static final String TAG_NAME = "OAuth2ClientAuthenticationSource";
    /**
     * The class that implements this authentication source service.
     */
    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.oauth2.OAuth2ClientAuthenticationSource";
    /**
     * The factory to create this object from a configuration.
     */
    private static final XMLBaseFactory<CFGOAuth2ClientAuthenticationSource> FACTORY = new CFGFactoryBase<CFGOAuth2ClientAuthenticationSource>(TAG_NAME) {
            // The factory is keyed by TAG_NAME and builds instances through the private XML
            // constructor.
            @Override
            public CFGOAuth2ClientAuthenticationSource newInstance(Element element)
            {
                return new CFGOAuth2ClientAuthenticationSource(element);
            }
        };

    /**
     * Returns the factory for this base class to newInstance the derived
     * class.
     */
    public static XMLBaseFactory<CFGOAuth2ClientAuthenticationSource> getFactory()
    {
        return FACTORY;
    }

    /**
     * This Constructor creates an empty source.
     *
     * @param id The ID to assign to the new instance.
     * @param name The name to assign to the new instance.
     */
    public CFGOAuth2ClientAuthenticationSource(String id, String name)
    {
        super(id, name, TAG_NAME);
    }

    /**
     * This is the copy constructor.
     *
     * @param source The instance to initialize from.
     */
    public CFGOAuth2ClientAuthenticationSource(CFGOAuth2ClientAuthenticationSource source)
    {
        // This type adds no fields, so copying is entirely the base class's work.
        super(source);
    }

    /**
     * This constructor creates an instance initialized from the specified XML configuration
     * element.
     *
     * @param element The XML configuration element.
     */
    private CFGOAuth2ClientAuthenticationSource(Element element)
    {
        // All attributes are read by the base class; this type reads no extra XML.
        super(element);
    }

    @Override
    public String getJavaClass()
    {
        // The service class is named by string, so it is not checked at compile time and must
        // match the implementation's fully qualified name.
        return IMPLEMENTATION_CLASS;
    }
} // end class CFGOAuth2ClientAuthenticationSource
