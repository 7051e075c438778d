/*
 * Builds the attribute source factory from a fixed collection of four item factories: mapping,
 * LDAP mapping, identity and session. Each is taken from its class's static getFactory(), so
 * adding a source type means adding its factory to this array.
 */
package internal.osp.oidp.configuration.attr.source;

import internal.atlaslite.jcce.ConfigItemFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.attr.source.identity.CFGIdentityAttributeSource;
import internal.osp.oidp.configuration.attr.source.ldap.CFGLDAPMappingAttributeSource;
import internal.osp.oidp.configuration.attr.source.mapping.CFGMappingAttributeSource;
import internal.osp.oidp.configuration.attr.source.session.CFGSessionAttributeSource;

import java.util.Collection;

public class OidpAttrSourceFactory extends ExecutableFactoryImpl<CFGAttrSource> implements AttrSourceFactory
{
   /**
    * The array is raw XMLBaseFactory because Java cannot create arrays of a parameterized type.
    */
   private static final Collection<? extends ConfigItemFactory<? extends CFGAttrSource>> FACTORIES = CollectionUtil.finalCollection(new XMLBaseFactory[] {
         CFGMappingAttributeSource.getFactory(),
         CFGLDAPMappingAttributeSource.getFactory(),
         CFGIdentityAttributeSource.getFactory(),
         CFGSessionAttributeSource.getFactory()
   });

   public OidpAttrSourceFactory()
   {
      // This unchecked raw cast drops the wildcard type so the collection can be handed to the
      // superclass constructor.
      super((Collection) FACTORIES);
   }

}
