/*
 * Marks factories that create authentication plugin configurations, shares a child definition for
 * them and lets a factory offer further plugin factories.
 */
package internal.osp.oidp.configuration.authsource;

import internal.atlaslite.jcce.ConfigItemFactory;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.validation.items.ElementDefDynamicChild;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;

import java.util.Collection;
import java.util.Collections;

public interface AuthPluginFactory extends ExecutableFactory<CFGAuthPlugin> {

    /**
     * Keyed by this interface's class name and allowing zero or more such children.
     */
    ElementDefDynamicChild ELEMENT_DEF_ZERO_OR_MORE = new ElementDefDynamicChild(AuthPluginFactory.class.getName(), Cardinality.ZEROORMORE);

    /**
     * Empty unless an implementation overrides it.
     */
    default Collection<? extends ConfigItemFactory<? extends CFGAuthPlugin>> getPluginFactories() {
        return Collections.emptyList();
    }

}
