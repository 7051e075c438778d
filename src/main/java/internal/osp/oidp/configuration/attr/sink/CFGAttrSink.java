/*
 * Marks attribute data as a sink, so implementers report CFGAttrSink as their mapping containing
 * class unless they override it.
 */
package internal.osp.oidp.configuration.attr.sink;

import internal.osp.oidp.configuration.attr.CFGAttrData;

public interface CFGAttrSink extends CFGAttrData
{
   @Override
   default Class<?> getAttributeMappingContainingClass()
   {
      return CFGAttrSink.class;
   }

}
