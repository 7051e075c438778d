/*
 * Builds the attribute sink factory from a fixed collection of two item factories, mapping and
 * LDAP mapping, each taken from its class's static getFactory().
 */
package internal.osp.oidp.configuration.attr.sink;

import internal.atlaslite.jcce.ConfigItemFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.attr.sink.ldap.CFGLDAPMappingAttributeSink;
import internal.osp.oidp.configuration.attr.sink.mapping.CFGMappingAttributeSink;

import java.util.Collection;

public class OidpAttrSinkFactory extends ExecutableFactoryImpl<CFGAttrSink> implements AttrSinkFactory
{
   /**
    * The array is raw XMLBaseFactory because Java cannot create arrays of a parameterized type.
    */
   private static final Collection<? extends ConfigItemFactory<? extends CFGAttrSink>> FACTORIES = CollectionUtil.finalCollection(new XMLBaseFactory[] {
         CFGMappingAttributeSink.getFactory(),
         CFGLDAPMappingAttributeSink.getFactory()
   });

   public OidpAttrSinkFactory()
   {
      // This unchecked raw cast drops the wildcard type so the collection can be handed to the
      // superclass constructor.
      super((Collection) FACTORIES);
   }

}
