package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Listener plug-in definition. The element is deprecated and will be removed; there is no replacement.
 */
public class CFGListener
      extends CFGPluginBase
{
   private static final String TAG_NAME = "Listener";

   private static final String ATTR_ORDER = "order";

   private static final XMLBaseFactory<CFGListener> FACTORY =
         new CFGFactoryBase<CFGListener>(TAG_NAME)
         {
            @Override
            public CFGListener newInstance(Element p_ele)
            {
               return new CFGListener(p_ele);
            }
         };

   public static XMLBaseFactory<CFGListener> getFactory()
   {
      return FACTORY;
   }

   /** Order used when none is specified. */
   public static final int ORDER_UNKNOWN = Integer.MAX_VALUE;

   /** <b><app>Element Definitions</app></b> */
   public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE, Deprecation.DEPRECATED, "Will be removed. No replacement.");

   /**
    * Starts at the same value as ORDER_UNKNOWN, so an instance from the public constructor reports
    * an unknown order.
    */
   private int m_order = Integer.MAX_VALUE;


   /**
    * Create an empty instance.
    */
   public CFGListener(String p_uri, String p_pid, String p_name)
   {
      super(p_uri, p_pid, p_name, TAG_NAME);
   }


   /**
    * Copy constructor; the order is copied along with the plug-in data.
    */
   public CFGListener(CFGListener p_source)
   {
      super(p_source);
      setOrder(p_source.getOrder());
   }


   /**
    * Create an empty instance populated with the data contained within the given node.
    * <p/>
    *
    * @param p_ele the node containing the plug-in definition (cannot be <code>null</code> and must have a name of
    *              {@value #TAG_NAME}).
    */
   private CFGListener(Element p_ele)
   {
      super(p_ele);
      // When the order attribute is absent, ORDER_UNKNOWN is used.
      setOrder(XMLUtil.getIntegerAttributeNS(p_ele, Namespace.NULL, ATTR_ORDER, ORDER_UNKNOWN));
   }


   /**
    * Get the order of operation
    *
    * @return -- the order defined or {@link #ORDER_UNKNOWN} if not specified.
    */
   public int getOrder()
   {
      return m_order;
   }


   /**
    * Set the order of operation.
    *
    * @param p_order the order to be set or {@link #ORDER_UNKNOWN} if not known.
    */
   public void setOrder(int p_order)
   {
      m_order = p_order;
   }


   /**
    * These define the expected content of Listener
    */
   private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.<AttrDefInteger> finalCollection
         (
               new AttrDefInteger(ATTR_ORDER, 0, Integer.MAX_VALUE).defaultValue(ORDER_UNKNOWN)
         );


   /**
    * The order attribute is checked against the range 0 to Integer.MAX_VALUE. ORDER_UNKNOWN is the
    * top of that range, so the default itself passes.
    */
   @Override
   public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> p_items)
   {
      Collection<ValidationItem> result = super.getValidationItems(p_items);
      if (null != result)
      {
         result.addAll(VALIDATION_DEFINITIONS);
      }

      return result;
   }


   @Override
   public void validate(ValidationMessages p_messages)
   {
      try (ValidationMessages messages = p_messages.pushContext(this))
      {
         super.validate(messages);
         // This warning is added on every validation after the base checks, whatever the content,
         // because the element is deprecated.
         messages.addWarning("<Listener> is deprecated and will be removed. There is no replacement.");
      }
   }


   @Override
   public Element createElement(Document p_doc)
   {
      Element result = super.createElement(p_doc);

      // ORDER_UNKNOWN is passed as the default, the same value the element constructor falls back
      // to when reading.
      XMLUtil.setAttributeNS(result, Namespace.NULL, ATTR_ORDER, getOrder(), ORDER_UNKNOWN);

      return result;
   }


   @Override
   public StringBuilder buildString(StringBuilder p_target, int p_indent)
   {
      StringBuilder result = super.buildString(p_target, p_indent);
      StringUtil.toString(result, "Order", Integer.valueOf(getOrder()), Integer.valueOf(ORDER_UNKNOWN), p_indent + 1);

      return result;
   }
}
