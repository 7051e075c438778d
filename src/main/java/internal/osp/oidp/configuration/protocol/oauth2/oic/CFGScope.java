package internal.osp.oidp.configuration.protocol.oauth2.oic;

import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasNId;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.protocol.oauth2.CFGScopeDefinitionBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

/**
 * Configuration Scope OIC only instance
 */
public class CFGScope extends CFGScopeDefinitionBase implements HasId, HasNId
{
    /**
     * Element name shared by the factory and the nId/id constructor; instances built either way
     * carry the same tag.
     */
    static final String TAG_NAME = "Scope";

    /**
     * Built once per class load and returned by getFactory; its newInstance is the only route
     * outside this class to the private element constructor.
     */
    private static final XMLBaseFactory<CFGScope> FACTORY = new CFGFactoryBase<CFGScope>(TAG_NAME)
    {
        @Override
        @SuppressWarnings("ObjectAllocationInLoop")
        public CFGScope newInstance(final Element element)
        {
            // Each call returns a new instance; nothing is cached per element.
            return new CFGScope(element);
        }
    };

    /**
     * Get the factory used to construct instances of this class.
     *
     * @return the factory
     */
    public static XMLBaseFactory<CFGScope> getFactory()
    {
        return FACTORY;
    }


    /**
     * Constructor. Object will not be added to schema, if needed should be done by consumer.
     *
     * @param nId not null
     * @param id not null
     */
    public CFGScope(final String nId, final int id)
    {
        super(nId, id, TAG_NAME);
    }

    /**
     * Copy constructor. Object will not be added to schema, if needed should be done by consumer.
     *
     * @param other not null
     */
    public CFGScope(final CFGScope other)
    {
        super(other);
    }

    /**
     * XML Factory constructor. Object will not be added to schema, if needed should be done by consumer.
     *
     * @param element not null
     */
    private CFGScope(final Element element)
    {
        super(element);
    }
}
