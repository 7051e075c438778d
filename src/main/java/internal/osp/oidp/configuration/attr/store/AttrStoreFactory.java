/*
 * Defines the factory type that builds attribute-store configuration items, plus a shared element
 * definition for them.
 */
package internal.osp.oidp.configuration.attr.store;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.validation.items.ElementDefDynamicChild;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;

/**
 * Attribute Store Factory
 *
 *
 */
public interface AttrStoreFactory
        extends ExecutableFactory<CFGAttrStore>
{

    /**
     * Allows zero or more dynamic child elements, keyed by this interface's fully qualified name.
     */
    ElementDefDynamicChild ELEMENT_DEF_ZERO_OR_MORE = new ElementDefDynamicChild(AttrStoreFactory.class.getName(), Cardinality.ZEROORMORE);

}
