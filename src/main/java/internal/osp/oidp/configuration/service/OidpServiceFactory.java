/*
 * Gathers, in three static collections, the factories this service configuration uses: item
 * factories, which hold only the authentication service factory, executable factory classes, and
 * password-attribute config factories. The constructor passes the item factories to the base
 * executable factory. The two getters hand out the other collections. All three collections are
 * built once when the class loads, so every instance shares them.
 */
package internal.osp.oidp.configuration.service;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.service.CFGOService;
import internal.osp.framework.configuration.service.ServiceFactory;
import internal.osp.oidp.configuration.ContractExecutableFactory;
import internal.osp.oidp.configuration.attr.sink.AttrSinkFactory;
import internal.osp.oidp.configuration.attr.source.AttrSourceFactory;
import internal.osp.oidp.configuration.attr.store.AttrStoreFactory;
import internal.osp.oidp.configuration.authsource.AuthPluginFactory;
import internal.osp.oidp.configuration.authsource.AuthSourceFactory;
import internal.osp.oidp.configuration.datasource.DataSourceFactory;
import internal.osp.oidp.configuration.instance.InstanceStoreFactory;
import internal.osp.oidp.configuration.protocol.oauth2.CFGOAuth2Application;
import internal.osp.oidp.configuration.protocol.oauth2.CFGOAuth2Client;
import internal.osp.oidp.configuration.xml.schema.CFGAuthenticationService;
import internal.osp.oidp.configuration.xml.schema.CFGBasicAuthentication;

import java.util.Collection;

/**
 * The Class OidpServiceFactory.
 */
public class OidpServiceFactory
        extends ExecutableFactoryImpl<CFGOService>
        implements ServiceFactory {

    /** The Constant ITEM_FACTORIES. */
    private static final Collection<? extends XMLBaseFactory<? extends CFGOService>> ITEM_FACTORIES =
            CollectionUtil.finalCollection(
                    CFGAuthenticationService.getFactory());

    /** The Constant EXEC_FACTORY_CLASSES. */
    private static final Collection<? extends Class<? extends ExecutableFactory<?>>> EXEC_FACTORY_CLASSES =
            CollectionUtil.finalCollection(
                    AttrSinkFactory.class,
                    AttrSourceFactory.class,
                    AttrStoreFactory.class,
                    AuthPluginFactory.class,
                    AuthSourceFactory.class,
                    ContractExecutableFactory.class,
                    DataSourceFactory.class,
                    InstanceStoreFactory.class);

    /** The Constant PASSWORD_ATTR_CONFIG_FACTORIES. */
    private static final Collection<? extends XMLBaseFactory<?>> PASSWORD_ATTR_CONFIG_FACTORIES =
            CollectionUtil.finalCollection(
                    CFGOAuth2Application.getFactory(),
                    CFGOAuth2Client.getFactory(),
                    CFGBasicAuthentication.getFactory());

    /**
     * Instantiates a new oidp service factory.
     */
    public OidpServiceFactory() {
        // The raw Collection cast drops the wildcard element type so the item factories can be
        // passed to the base constructor; the compiler accepts this with an unchecked warning
        // rather than checking element types.
        super((Collection) ITEM_FACTORIES);
    }

    /**
     * Returns the eight factory classes as Class objects, not instances, and gives back the same
     * static collection on every call and for every instance.
     */
    public Collection<? extends Class<? extends ExecutableFactory<?>>> getExecutableFactoryClasses() {
        return EXEC_FACTORY_CLASSES;
    }

    /**
     * Returns the factories for the OAuth2 application, OAuth2 client and basic authentication
     * config types, again as one static collection shared by all instances.
     */
    public Collection<? extends XMLBaseFactory<?>> getPasswordAttrConfigFactories() {
        return PASSWORD_ATTR_CONFIG_FACTORIES;
    }
}
