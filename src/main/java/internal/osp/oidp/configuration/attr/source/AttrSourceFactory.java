/*
 * Declares the factory type for attribute source configuration items, plus a shared child
 * definition that allows any number of sources.
 */
package internal.osp.oidp.configuration.attr.source;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.validation.items.ElementDefDynamicChild;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;

public interface AttrSourceFactory extends ExecutableFactory<CFGAttrSource>
{
   final ElementDefDynamicChild ELEMENT_DEF_ZERO_OR_MORE = new ElementDefDynamicChild(AttrSourceFactory.class.getName(), Cardinality.ZEROORMORE);
}
