/*
 * Marks attribute data as a source, so implementers report CFGAttrSource as their mapping
 * containing class unless they override it.
 */
package internal.osp.oidp.configuration.attr.source;

import internal.osp.oidp.configuration.attr.CFGAttrData;

public interface CFGAttrSource extends CFGAttrData
{
   @Override
   default Class<?> getAttributeMappingContainingClass()
   {
      return CFGAttrSource.class;
   }

}
