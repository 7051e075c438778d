/*
 * Lists the configuration factories for the built-in authentication plugins, from JDBC-based user,
 * procedure and account-status checks to password, date validity and status plugins. It implements
 * AuthPluginFactory, the interface CFGAuthSourceWithPlugins enumerates through ServiceLoader when
 * parsing plugin child elements.
 */
package internal.osp.oidp.configuration.authsource;

import internal.atlaslite.jcce.ConfigItemFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactoryImpl;
import internal.osp.oidp.configuration.authsource.plugin.CFGDateValidityAuthPlugin;
import internal.osp.oidp.configuration.authsource.plugin.CFGPasswordAuthPlugin;
import internal.osp.oidp.configuration.authsource.plugin.CFGStatusAuthPlugin;
import internal.osp.oidp.configuration.authsource.plugin.jdbci.CFGJDBCProcAccountStatusPlugin;
import internal.osp.oidp.configuration.authsource.plugin.jdbci.CFGJDBCProcAuthPlugin;
import internal.osp.oidp.configuration.authsource.plugin.jdbci.CFGJDBCUserAuthPlugin;

import java.util.Collection;

public class OidpAuthSourcePluginFactory extends ExecutableFactoryImpl<CFGAuthPlugin> implements AuthPluginFactory {
    private static final Collection<? extends ConfigItemFactory<? extends CFGAuthPlugin>> FACTORIES;
    static {
        FACTORIES =CollectionUtil.finalCollection(
                CFGJDBCUserAuthPlugin.getFactory(),
                CFGJDBCProcAuthPlugin.getFactory(),
                CFGJDBCProcAccountStatusPlugin.getFactory(),
                CFGPasswordAuthPlugin.getFactory(),
                CFGDateValidityAuthPlugin.getFactory(),
                CFGStatusAuthPlugin.getFactory()
        );
    }

    public OidpAuthSourcePluginFactory() {
        // Raw cast as in the source factory; the same collection is also exposed through
        // getPluginFactories.
        super((Collection) FACTORIES);
    }

    @Override
    public Collection<? extends ConfigItemFactory<? extends CFGAuthPlugin>> getPluginFactories() {
        // Returns the same shared collection given to the parent constructor.
        return FACTORIES ;
    }
}
