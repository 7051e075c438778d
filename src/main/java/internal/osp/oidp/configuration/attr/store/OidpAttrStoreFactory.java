/*
 * Concrete attribute-store factory that hands a fixed list of store factories to
 * ExecutableFactoryImpl. The list holds the identity, mapping and LDAP mapping store factories,
 * each reached through that class's static getFactory. A store type missing from FACTORIES cannot
 * be built through this factory.
 */
package internal.osp.oidp.configuration.attr.store;

import internal.atlaslite.jcce.ConfigItemFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.attr.store.identity.CFGIdentityAttributeStore;
import internal.osp.oidp.configuration.attr.store.ldap.CFGLDAPMappingAttributeStore;
import internal.osp.oidp.configuration.attr.store.mapping.CFGMappingAttributeStore;

import java.util.Collection;

/**
 * Attribute Store Factory implementation
 *
 *
 */
public class OidpAttrStoreFactory
        extends ExecutableFactoryImpl<CFGAttrStore>
        implements AttrStoreFactory
{

    /**
     * Built once when the class loads and shared by every instance; a raw XMLBaseFactory array
     * lets the differently typed factories sit in one array before being widened to the wildcard
     * collection type.
     */
    private static final Collection<? extends ConfigItemFactory<? extends CFGAttrStore>> FACTORIES = CollectionUtil.finalCollection(new XMLBaseFactory[]
                                                                                                                                            {   // Add factories here:
                                                                                                                                                    CFGIdentityAttributeStore.getFactory(),
                                                                                                                                                    CFGMappingAttributeStore.getFactory(),
                                                                                                                                                    CFGLDAPMappingAttributeStore.getFactory()
                                                                                                                                            });

    public OidpAttrStoreFactory()
    {
        // Each new instance passes the same static collection rather than building its own.
        super(FACTORIES);
    }
}
