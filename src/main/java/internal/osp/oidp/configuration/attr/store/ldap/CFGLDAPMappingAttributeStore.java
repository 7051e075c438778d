/*
 * Configuration item for an attribute store that maps attributes through LDAP, extending
 * CFGLDAPMappingAttrDataBase. Instances come from an XML element through FACTORY, from an id and
 * description with an optional MatchingExpression filter, or by copying another store. The class
 * adds only its tag name and the name of its runtime class.
 */
package internal.osp.oidp.configuration.attr.store.ldap;

import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.attr.mapping.ldap.CFGLDAPMappingAttrDataBase;
import internal.osp.oidp.configuration.attr.store.CFGAttrStore;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

/**
 * LDAPMappingAttributeStore configuration.
 *
 *
 */
public class CFGLDAPMappingAttributeStore
        extends CFGLDAPMappingAttrDataBase
        implements CFGAttrStore
{

    // Constants

    private static final String TAG_NAME = "LDAPMappingAttributeStore";
    /**
     * A string rather than a class literal, so the configuration layer does not need the service
     * class at compile time.
     */
    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.attributes.ldap.LDAPMappingAttributeStore";

    /**
     * Shared factory keyed by TAG_NAME; newInstance passes the element straight to the private
     * constructor.
     */
    private static final XMLBaseFactory<CFGLDAPMappingAttributeStore> FACTORY = new CFGFactoryBase<CFGLDAPMappingAttributeStore>(TAG_NAME)
    {
        @Override
        public CFGLDAPMappingAttributeStore newInstance(final Element element)
        {
            return new CFGLDAPMappingAttributeStore(element);
        }
    };

    public static XMLBaseFactory<CFGLDAPMappingAttributeStore> getFactory()
    {
        return FACTORY;
    }

    // Constructors

    public CFGLDAPMappingAttributeStore(final String id, final String description)
    {
        // Passes null as the filter, so callers without a filter get the same path as the
        // three-argument constructor.
        this(id, description, null);
    }

    public CFGLDAPMappingAttributeStore(final String id, final String description, final MatchingExpression filter)
    {
        // TAG_NAME is supplied here so callers never choose the tag themselves.
        super(id, description, filter, TAG_NAME);
    }

    public CFGLDAPMappingAttributeStore(final CFGLDAPMappingAttributeStore store)
    {
        // The superclass does all the copying; this class holds no fields.
        super(store);
    }

    /**
     * Reachable only from FACTORY, keeping element parsing in one place.
     */
    private CFGLDAPMappingAttributeStore(final Element element)
    {
        super(element);
    }

    // Public Instance Methods

    @Override
    public String getJavaClass()
    {
        // Returned regardless of instance state.
        return IMPLEMENTATION_CLASS;
    }
}
