/*
 * Configuration item for the identity attribute store. It is built from an XML element through
 * FACTORY, from an id and description, or by copying another instance. It adds no settings of its
 * own beyond CFGAttrDataBase; it supplies only its tag name and the name of its runtime class.
 */
package internal.osp.oidp.configuration.attr.store.identity;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.attr.CFGAttrDataBase;
import internal.osp.oidp.configuration.attr.store.CFGAttrStore;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

/**
 * IdentityAttributeStore configuration.
 *
 *
 */
public class CFGIdentityAttributeStore
        extends CFGAttrDataBase
        implements CFGAttrStore
{

    // Constants

    private static final String TAG_NAME = "IdentityAttributeStore";
    /**
     * Kept as a string, so there is no compile-time link to the service class.
     */
    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.attributes.identity.IdentityAttributeStore";

    /**
     * Single shared factory keyed by TAG_NAME; newInstance wraps the given element without
     * checking it here.
     */
    private static final XMLBaseFactory<CFGIdentityAttributeStore> FACTORY = new CFGFactoryBase<CFGIdentityAttributeStore>(TAG_NAME)
    {
        @Override
        public CFGIdentityAttributeStore newInstance(final Element element)
        {
            return new CFGIdentityAttributeStore(element);
        }
    };

    public static XMLBaseFactory<CFGIdentityAttributeStore> getFactory()
    {
        return FACTORY;
    }

    // Constructors

    public CFGIdentityAttributeStore(final String id, final String description)
    {
        super(id, description, TAG_NAME);
    }

    public CFGIdentityAttributeStore(final CFGIdentityAttributeStore store)
    {
        // Copying is left entirely to CFGAttrDataBase, since this class holds no fields.
        super(store);
    }

    /**
     * Private, so parsing goes through FACTORY.
     */
    private CFGIdentityAttributeStore(final Element element)
    {
        super(element);
    }

    // Public Instance Methods

    @Override
    public String getJavaClass()
    {
        // Fixed name, whatever state the instance holds.
        return IMPLEMENTATION_CLASS;
    }
}
