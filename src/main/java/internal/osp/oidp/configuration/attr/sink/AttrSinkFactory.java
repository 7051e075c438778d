/*
 * Declares the factory type for attribute sink configuration items, plus a shared child definition
 * that allows any number of sinks.
 */
package internal.osp.oidp.configuration.attr.sink;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.validation.items.ElementDefDynamicChild;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;

public interface AttrSinkFactory extends ExecutableFactory<CFGAttrSink>
{
   final ElementDefDynamicChild ELEMENT_DEF_ZERO_OR_MORE = new ElementDefDynamicChild(AttrSinkFactory.class.getName(), Cardinality.ZEROORMORE);
}
