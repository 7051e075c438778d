/*
 * Configuration item for the mapping attribute store, built on CFGMappingAttrDataBase. It can be
 * parsed from an XML element through FACTORY, built from an id, description and optional
 * MatchingExpression filter, or copied from another instance. It contributes only its tag name and
 * the name of its runtime implementation.
 */
package internal.osp.oidp.configuration.attr.store.mapping;

import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.attr.mapping.CFGMappingAttrDataBase;
import internal.osp.oidp.configuration.attr.store.CFGAttrStore;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

/**
 * MappingAttributeStore configuration.
 *
 *
 */
public class CFGMappingAttributeStore
        extends CFGMappingAttrDataBase
        implements CFGAttrStore
{

    // Constants

    private static final String TAG_NAME = "MappingAttributeStore";
    /**
     * Stored as a string, so this class does not depend on the service class at compile time.
     */
    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.attributes.mapping.MappingAttributeStore";

    /**
     * One factory for all parsing of this tag; newInstance delegates to the private element
     * constructor.
     */
    private static final XMLBaseFactory<CFGMappingAttributeStore> FACTORY = new CFGFactoryBase<CFGMappingAttributeStore>(TAG_NAME)
    {
        @Override
        public CFGMappingAttributeStore newInstance(final Element element)
        {
            return new CFGMappingAttributeStore(element);
        }
    };

    public static XMLBaseFactory<CFGMappingAttributeStore> getFactory()
    {
        return FACTORY;
    }

    // Constructors

    public CFGMappingAttributeStore(final String id, final String description)
    {
        // Supplies null as the filter and continues in the three-argument constructor.
        this(id, description, null);
    }

    public CFGMappingAttributeStore(final String id, final String description, final MatchingExpression filter)
    {
        // The fixed TAG_NAME is added here, so every constructed store uses the same element name
        // as parsed ones.
        super(id, description, filter, TAG_NAME);
    }

    public CFGMappingAttributeStore(final CFGMappingAttributeStore store)
    {
        // Copying is handled by CFGMappingAttrDataBase alone.
        super(store);
    }

    /**
     * Private, so only FACTORY turns elements into instances.
     */
    private CFGMappingAttributeStore(final Element element)
    {
        super(element);
    }

    // Public Instance Methods

    @Override
    public String getJavaClass()
    {
        // The same name for every instance.
        return IMPLEMENTATION_CLASS;
    }
}
