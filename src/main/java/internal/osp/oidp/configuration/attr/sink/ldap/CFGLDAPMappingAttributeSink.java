/*
 * Configuration item for an LDAP mapping attribute sink. It is built either in code through the
 * public constructors or from an XML element through the shared FACTORY keyed on TAG_NAME. Mapping
 * and matching state live in CFGLDAPMappingAttrDataBase; this class supplies only the tag name and
 * the implementation class name.
 */
package internal.osp.oidp.configuration.attr.sink.ldap;

import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.attr.mapping.ldap.CFGLDAPMappingAttrDataBase;
import internal.osp.oidp.configuration.attr.sink.CFGAttrSink;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGLDAPMappingAttributeSink extends CFGLDAPMappingAttrDataBase implements CFGAttrSink
{
   private static final String TAG_NAME = "LDAPMappingAttributeSink";
   private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.attributes.ldap.LDAPMappingAttributeSink";

   /**
    * This anonymous factory is the only way to reach the private Element constructor from outside
    * the class.
    */
   private static final XMLBaseFactory<CFGLDAPMappingAttributeSink> FACTORY = new CFGFactoryBase<CFGLDAPMappingAttributeSink>(TAG_NAME)
   {
      @Override
      public CFGLDAPMappingAttributeSink newInstance(Element objectAsElement)
      {
         return new CFGLDAPMappingAttributeSink(objectAsElement);
      }
   };

   public static XMLBaseFactory<CFGLDAPMappingAttributeSink> getFactory()
   {
      return FACTORY;
   }

   public CFGLDAPMappingAttributeSink(String name, String description)
   {
      // Delegates with a null matching expression.
      this(name, description, null);
   }

   public CFGLDAPMappingAttributeSink(String name, String description, MatchingExpression matchingExpression)
   {
      super(name, description, matchingExpression, TAG_NAME);
   }

   /**
    * Copy constructor; the base class decides what is copied.
    */
   public CFGLDAPMappingAttributeSink(CFGLDAPMappingAttributeSink copy)
   {
      super(copy);
   }

   private CFGLDAPMappingAttributeSink(Element element)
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
