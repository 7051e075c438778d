/*
 * Configuration item for the session attribute source, created either from an XML element through
 * the shared FACTORY or directly in code with an id and description. getJavaClass names the
 * runtime implementation by its fully qualified class name. validate checks this item's references
 * only while the item is enabled.
 */
package internal.osp.oidp.configuration.attr.source.session;

import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.oidp.configuration.attr.CFGAttrDataBase;
import internal.osp.oidp.configuration.attr.source.CFGAttrSource;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

/**
 * SessionAttributeSource configuration.
 *
 *
 */
public class CFGSessionAttributeSource
        extends CFGAttrDataBase
        implements CFGAttrSource
{

    // Constants

    public static final String ATTR_SESSION_ID = "id";
    public static final String ATTR_SESSION_TYPE = "type";
    public static final String ATTR_SESSION_AUTHENTICATED = "authenticated";
    public static final String ATTR_AUTH_TRACKING_ID = "authTrackingId";
    public static final String ATTR_SESSION_ROLES = "roles";
    public static final String ATTR_AUTH_TIME = "authTime";

    /**
     * XML element name, used both by FACTORY to recognise parsed elements and by the
     * id/description constructor, so built and parsed items carry the same tag.
     */
    private static final String TAG_NAME = "SessionAttributeSource";
    /**
     * Held as a string, so this configuration class has no compile-time dependency on the service
     * class it names.
     */
    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.session.SessionAttributeSource";

    /**
     * One shared factory for the class; its newInstance is the only route from outside the class
     * to the private element constructor.
     */
    private static final XMLBaseFactory<CFGSessionAttributeSource> FACTORY = new CFGFactoryBase<CFGSessionAttributeSource>(TAG_NAME)
    {
        @Override
        public CFGSessionAttributeSource newInstance(final Element element)
        {
            return new CFGSessionAttributeSource(element);
        }
    };

    /**
     * Returns the same FACTORY instance on every call.
     */
    public static XMLBaseFactory<CFGSessionAttributeSource> getFactory()
    {
        return FACTORY;
    }

    // Constructors

    public CFGSessionAttributeSource(final String id, final String description)
    {
        super(id, description, TAG_NAME);
    }

    public CFGSessionAttributeSource(final CFGSessionAttributeSource source)
    {
        super(source);
    }

    /**
     * Private, so elements reach this constructor only through FACTORY.
     */
    private CFGSessionAttributeSource(final Element element)
    {
        super(element);
    }

    // Public Instance Methods

    @Override
    public String getJavaClass()
    {
        return IMPLEMENTATION_CLASS;
    }

    @Override
    public void validate(final ReferenceResolver resolver,
                         final ValidationMessages messages)
    {
        // A disabled source is skipped entirely and adds no messages.
        if (isEnabled())
        {
            // try-with-resources closes the pushed context even if reference validation throws, so
            // later validation does not run inside this item's context.
            try (final ValidationMessages context = messages.pushContext(this))
            {
                // Reference checks resolve against the supplied resolver and report into the
                // item-scoped context, not the outer messages.
                getReferenceManager().validate(resolver, context);
            }
        }
    }
}
