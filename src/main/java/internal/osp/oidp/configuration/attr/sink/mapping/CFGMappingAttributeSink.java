/*
 * Configuration item for a mapping attribute sink. It is built either in code through the public
 * constructors or from an XML element through the shared FACTORY keyed on TAG_NAME. Mapping and
 * matching state live in CFGMappingAttrDataBase; this class supplies only the tag name and the
 * implementation class name.
 */
package internal.osp.oidp.configuration.attr.sink.mapping;

import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.attr.mapping.CFGMappingAttrDataBase;
import internal.osp.oidp.configuration.attr.sink.CFGAttrSink;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGMappingAttributeSink extends CFGMappingAttrDataBase implements CFGAttrSink
{
   private static final String TAG_NAME = "MappingAttributeSink";
   private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.attributes.mapping.MappingAttributeSink";

   /**
    * This anonymous factory is the only way to reach the private Element constructor from outside
    * the class.
    */
   private static final XMLBaseFactory<CFGMappingAttributeSink> FACTORY = new CFGFactoryBase<CFGMappingAttributeSink>(TAG_NAME)
   {
      @Override
      public CFGMappingAttributeSink newInstance(Element objectAsElement)
      {
         return new CFGMappingAttributeSink(objectAsElement);
      }
   };

   public static XMLBaseFactory<CFGMappingAttributeSink> getFactory()
   {
      return FACTORY;
   }

   public CFGMappingAttributeSink(String name, String description)
   {
      // Delegates with a null matching expression.
      this(name, description, null);
   }

   public CFGMappingAttributeSink(String name, String description, MatchingExpression matchingExpression)
   {
      super(name, description, matchingExpression, TAG_NAME);
   }

   /**
    * Copy constructor; the base class decides what is copied.
    */
   public CFGMappingAttributeSink(CFGMappingAttributeSink copy)
   {
      super(copy);
   }

   private CFGMappingAttributeSink(Element element)
   {
      super(element);
   }

   @Override
   public String getJavaClass()
   {
      // Returns the fixed, fully qualified name held in IMPLEMENTATION_CLASS, the same for every
      // instance.
      return IMPLEMENTATION_CLASS;
   }

}
