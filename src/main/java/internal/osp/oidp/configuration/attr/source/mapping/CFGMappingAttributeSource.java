/*
 * Configuration item for a mapping attribute source. It is built either in code through the public
 * constructors or from an XML element through the shared FACTORY keyed on TAG_NAME. Mapping and
 * matching state live in CFGMappingAttrDataBase, which it shares with the mapping sink; this class
 * supplies only the tag name and the implementation class name.
 */
package internal.osp.oidp.configuration.attr.source.mapping;

import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.attr.mapping.CFGMappingAttrDataBase;
import internal.osp.oidp.configuration.attr.source.CFGAttrSource;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGMappingAttributeSource extends CFGMappingAttrDataBase implements CFGAttrSource
{
   private static final String TAG_NAME = "MappingAttributeSource";
   private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.attributes.mapping.MappingAttributeSource";

   /**
    * This anonymous factory is the only way to reach the private Element constructor from outside
    * the class.
    */
   private static final XMLBaseFactory<CFGMappingAttributeSource> FACTORY = new CFGFactoryBase<CFGMappingAttributeSource>(TAG_NAME)
   {
      @Override
      public CFGMappingAttributeSource newInstance(Element objectAsElement)
      {
         return new CFGMappingAttributeSource(objectAsElement);
      }
   };

   public static XMLBaseFactory<CFGMappingAttributeSource> getFactory()
   {
      return FACTORY;
   }

   public CFGMappingAttributeSource(String name, String description)
   {
      // Delegates with a null matching expression.
      this(name, description, null);
   }

   public CFGMappingAttributeSource(String name, String description, MatchingExpression matchingExpression)
   {
      super(name, description, matchingExpression, TAG_NAME);
   }

   /**
    * Copy constructor; the base class decides what is copied.
    */
   public CFGMappingAttributeSource(CFGMappingAttributeSource copy)
   {
      super(copy);
   }

   private CFGMappingAttributeSource(Element element)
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
