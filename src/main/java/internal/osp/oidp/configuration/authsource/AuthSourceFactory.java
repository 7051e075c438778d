/*
 * Marks factories that create authentication source configurations and shares a child definition,
 * keyed by this interface's name, that allows zero or more of them.
 */
package internal.osp.oidp.configuration.authsource;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.validation.items.ElementDefDynamicChild;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;

public interface AuthSourceFactory extends ExecutableFactory<CFGAuthSource> {

    ElementDefDynamicChild ELEMENT_DEF_ZERO_OR_MORE = new ElementDefDynamicChild(AuthSourceFactory.class.getName(), Cardinality.ZEROORMORE);

}
