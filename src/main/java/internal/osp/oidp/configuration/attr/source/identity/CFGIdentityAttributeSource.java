/*
 * Configuration item for an identity attribute source. Unlike the mapping sources, it extends
 * CFGAttrDataBase directly and takes no matching expression. XML elements become instances through
 * FACTORY, keyed on TAG_NAME.
 */
package internal.osp.oidp.configuration.attr.source.identity;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.attr.CFGAttrDataBase;
import internal.osp.oidp.configuration.attr.source.CFGAttrSource;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGIdentityAttributeSource extends CFGAttrDataBase implements CFGAttrSource
{
   private static final String TAG_NAME = "IdentityAttributeSource";
   private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.attributes.identity.IdentityAttributeSource";

   /**
    * This anonymous factory is the only way to reach the private Element constructor from outside
    * the class.
    */
   private static final XMLBaseFactory<CFGIdentityAttributeSource> FACTORY = new CFGFactoryBase<CFGIdentityAttributeSource>(TAG_NAME)
   {
      @Override
      public CFGIdentityAttributeSource newInstance(Element objectAsElement)
      {
         return new CFGIdentityAttributeSource(objectAsElement);
      }
   };

   public static XMLBaseFactory<CFGIdentityAttributeSource> getFactory()
   {
      return FACTORY;
   }

   public CFGIdentityAttributeSource(String name, String description)
   {
      // Passes TAG_NAME to the base; there is no matching-expression overload.
      super(name, description, TAG_NAME);
   }

   public CFGIdentityAttributeSource(CFGIdentityAttributeSource copy)
   {
      // Copy constructor; the base class decides what is copied.
      super(copy);
   }

   private CFGIdentityAttributeSource(Element element)
   {
      super(element);
   }

   @Override
   public String getJavaClass()
   {
      // Returns the fixed, fully qualified name held in IMPLEMENTATION_CLASS.
      return IMPLEMENTATION_CLASS;
   }

}
