/*
 * Configuration item for an LDAP mapping attribute source. It is built either in code through the
 * public constructors or from an XML element through the shared FACTORY keyed on TAG_NAME. Mapping
 * and matching state live in CFGLDAPMappingAttrDataBase, which it shares with the LDAP sink; this
 * class supplies only the tag name and the implementation class name.
 */
package internal.osp.oidp.configuration.attr.source.ldap;

import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.attr.mapping.ldap.CFGLDAPMappingAttrDataBase;
import internal.osp.oidp.configuration.attr.source.CFGAttrSource;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGLDAPMappingAttributeSource extends CFGLDAPMappingAttrDataBase implements CFGAttrSource
{
   private static final String TAG_NAME = "LDAPMappingAttributeSource";
   private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.attributes.ldap.LDAPMappingAttributeSource";

   /**
    * This anonymous factory is the only way to reach the private Element constructor from outside
    * the class.
    */
   private static final XMLBaseFactory<CFGLDAPMappingAttributeSource> FACTORY = new CFGFactoryBase<CFGLDAPMappingAttributeSource>(TAG_NAME)
   {
      @Override
      public CFGLDAPMappingAttributeSource newInstance(Element objectAsElement)
      {
         return new CFGLDAPMappingAttributeSource(objectAsElement);
      }
   };

   public static XMLBaseFactory<CFGLDAPMappingAttributeSource> getFactory()
   {
      return FACTORY;
   }

   public CFGLDAPMappingAttributeSource(String name, String description)
   {
      // Delegates with a null matching expression.
      this(name, description, null);
   }

   public CFGLDAPMappingAttributeSource(String name, String description, MatchingExpression matchingExpression)
   {
      super(name, description, matchingExpression, TAG_NAME);
   }

   /**
    * Copy constructor; the base class decides what is copied.
    */
   public CFGLDAPMappingAttributeSource(CFGLDAPMappingAttributeSource copy)
   {
      super(copy);
   }

   private CFGLDAPMappingAttributeSource(Element element)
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
