/*
 * Marks the factory type for instance stores and defines a child element rule, keyed by this
 * interface's class name, that allows zero or more dynamic store children.
 */
package internal.osp.oidp.configuration.instance;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.validation.items.ElementDefDynamicChild;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;

public interface InstanceStoreFactory extends ExecutableFactory<CFGInstanceStore> {
	public static final ElementDefDynamicChild ELEMENT_DEF_ZERO_OR_MORE = new ElementDefDynamicChild(InstanceStoreFactory.class.getName(), Cardinality.ZEROORMORE);
}
