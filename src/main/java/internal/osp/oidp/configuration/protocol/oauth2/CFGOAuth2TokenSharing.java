/*
 * Describes which clients may share tokens: a scope attribute plus optional whitelist and
 * blacklist of client IDs, read from and written to a TokenSharing element in the CFGO namespace.
 * The factory builds instances from XML through the private Element constructor, and cloneTemplate
 * builds copies through the copy constructor. The lists are never null, because both setters
 * replace null with an empty list. When the scope is LIST, the blacklist takes precedence over the
 * whitelist, both when merging a template and in the validation warnings. Both list classes extend
 * CFGListBase, which stores ClientId entries in insertion order with duplicates dropped.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.TemplateEnumValue;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.ConfigObjectCollection;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGOAuth2TokenSharing extends CFGXmlBase implements
   HasApplyTemplate<CFGOAuth2TokenSharing>,
   HasCloneTemplate<CFGOAuth2TokenSharing>
   {
   private static final String TAG_NAME = "TokenSharing";

   private static final String ATTR_SCOPE = "scope";

   /**
    * Each constant carries the string used for it in the scope attribute; fromXml maps a string
    * back through XMLEnumImpl.
    */
   public static enum Scope implements XMLEnum<Scope>
      {
      NONE("none"),
      ALL("all"),
      TEMPLATE("template"),
      LIST("list");

      private final String m_xml;

      Scope(final String xml)
         {
         m_xml = xml;
         }

      @Override
      public Scope fromXml(final String xml)
         {
         return XMLEnumImpl.fromXml(xml, this);
         }

      @Override
      public String toXml()
         {
         return m_xml;
         }

      @Override
      public Scope[] enumValues()
         {
         return values();
         }
      }

   /**
    * Used both as the field's unset value and as the schema default, so a missing attribute and an
    * explicit template value behave the same.
    */
   private static final Scope SCOPE_DEFAULT = Scope.TEMPLATE;

   private static final XMLBaseFactory<CFGOAuth2TokenSharing> FACTORY = new CFGFactoryBase<CFGOAuth2TokenSharing>(TAG_NAME)
      {
      @Override
      public CFGOAuth2TokenSharing newInstance(final Element source)
         {
         return new CFGOAuth2TokenSharing(source);
         }
      };

   public static XMLBaseFactory<CFGOAuth2TokenSharing> getFactory()
      {
      return FACTORY;
      }

   /**
    * Schema item that parent elements use to allow at most one TokenSharing child.
    */
   public static final ValidationItem ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);

   private final TemplateEnumValue<Scope> m_scope = new TemplateEnumValue<>(ATTR_SCOPE, SCOPE_DEFAULT);
   /**
    * Both lists are replaced with empty lists whenever null is assigned, so callers can use them
    * without null checks.
    */
   private CFGWhiteList m_whiteList;
   private CFGBlackList m_blackList;

   public CFGOAuth2TokenSharing()
      {
      super(TAG_NAME);

      // Passing null through the setters installs empty lists.
      setWhiteList(null);
      setBlackList(null);
      }

   public CFGOAuth2TokenSharing(final CFGOAuth2TokenSharing source)
      {
      super(source);

      getScopeValue().copy(source.getScopeValue());
      // Each source list is passed to its class's copy constructor, so this object does not hold
      // the source's list objects.
      setWhiteList(new CFGWhiteList(source.getWhiteList()));
      setBlackList(new CFGBlackList(source.getBlackList()));
      }

   private CFGOAuth2TokenSharing(final Element source)
      {
      super(source);

      getScopeValue().set(source);
      // If newInstance yields null for a missing child element, the setter substitutes an empty
      // list.
      setWhiteList(newInstance(source, CFGWhiteList.getFactory()));
      setBlackList(newInstance(source, CFGBlackList.getFactory()));
      }

   protected TemplateEnumValue<Scope> getScopeValue()
      {
      return m_scope;
      }

   public boolean isEmpty()
      {
      // An unset scope or an explicit template scope both count as empty. For example,
      // scope="template" with no entries is empty, while scope="all" is not.
      return (!getScopeValue().isSet() || getScope() == SCOPE_DEFAULT)
          && getWhiteList().isEmpty()
          && getBlackList().isEmpty();
      }

   @Override
   public CFGOAuth2TokenSharing cloneTemplate()
      {
      return new CFGOAuth2TokenSharing(this);
      }

   @Override
   public void applyTemplate(final CFGOAuth2TokenSharing template)
      {
      // The scope is merged first so that the LIST check below uses the scope that may have come
      // from the template.
      getScopeValue().applyTemplate(template.getScopeValue());
      // Only one list is taken over from the template; the blacklist wins
      if (getScope() == Scope.LIST
       && getBlackList().isEmpty()
       && getWhiteList().isEmpty())
         {
         // Example: this object has scope LIST and no entries, and the template has blacklist {a}
         // and whitelist {b}. This object then gets blacklist {a}, and its whitelist stays empty.
         if (!template.getBlackList().isEmpty())
            {
            getBlackList().addValues(template.getBlackList().getValues());
            }
         else if (!template.getWhiteList().isEmpty())
            {
            getWhiteList().addValues(template.getWhiteList().getValues());
            }
         }
      }

   public Scope getScope()
      {
      return getScopeValue().get();
      }

   public void setScope(final Scope scope)
      {
      getScopeValue().set(scope);
      }

   public CFGWhiteList getWhiteList()
      {
      return m_whiteList;
      }

   public void setWhiteList(final CFGWhiteList whiteList)
      {
      // Null becomes a fresh empty whitelist, which keeps the non-null rule that isEmpty and
      // applyTemplate rely on.
      m_whiteList = whiteList != null ? whiteList : new CFGWhiteList();
      }

   public CFGBlackList getBlackList()
      {
      return m_blackList;
      }

   public void setBlackList(final CFGBlackList blackList)
      {
      m_blackList = blackList != null ? blackList : new CFGBlackList();
      }

   /**
    * Schema definitions: the scope attribute with TEMPLATE as its default, and each list allowed
    * at most once.
    */
   private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection
      (
         new AttrDefEnum(ATTR_SCOPE, Scope.NONE).defaultValue(SCOPE_DEFAULT),
         new ElementDefStaticChild(CFGWhiteList.TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE),
         new ElementDefStaticChild(CFGBlackList.TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE)
      );

   @Override
   public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> ret)
      {
      final Collection<ValidationItem> defs = super.getValidationItems(ret);
      if (null != defs)
         {
         defs.addAll(VALIDATION_DEFINITIONS);
         }

      return defs;
      }

   @Override
   public void validate(final ValidationMessages msgs)
      {
      try (final ValidationMessages context = msgs.pushContext(this))
         {
         super.validate(context);

         // Warnings are given only when the scope is explicitly set to LIST; an unset scope never
         // triggers them.
         if (getScopeValue().isSet()
          && getScope() == Scope.LIST)
            {
            if (getWhiteList().isEmpty() && getBlackList().isEmpty())
               {
               context.addWarning("No whitelist or blacklist entries specified. No token sharing is enabled.");
               }
            else if (!getWhiteList().isEmpty() && !getBlackList().isEmpty())
               {
               // The warning matches applyTemplate, which also gives the blacklist precedence.
               context.addWarning("Both blacklist and whitelist are specified; only blacklist will be used.");
               }
            }
         }
      }

   @Override
   public Element createElement(final Document document)
      {
      final Element ret = super.createElement(document);

      // Parts are added through appendIfNotEmpty in scope, whitelist, blacklist order.
      appendIfNotEmpty(ret, getScopeValue());
      appendIfNotEmpty(ret, getWhiteList());
      appendIfNotEmpty(ret, getBlackList());

      return ret;
      }

   @Override
   public StringBuilder buildString(final StringBuilder sb, final int indent)
      {
      final StringBuilder ret = super.buildString(sb, indent);

      // Uses the NotEmpty variants, in the same order as createElement.
      StringUtil.toStringNotEmpty(ret, "Scope", getScopeValue(), indent + 1);
      StringUtil.toStringNotEmpty(ret, getWhiteList(), indent + 1);
      StringUtil.toStringNotEmpty(ret, getBlackList(), indent + 1);

      return ret;
      }

   /*---------------------------------------------------------------
    * Inner classes
    *-------------------------------------------------------------*/
   protected static abstract class CFGListBase extends ConfigObjectCollection<String>
      {
      /**
       * Each entry in a list is a ClientId child element.
       */
      private static final String TAG_CLIENT_ID = "ClientId";

      protected CFGListBase(final String tagName)
         {
         super(tagName, CFGOConstants.CFGO_NS);
         }

      protected CFGListBase(final CFGListBase source)
         {
         super(source);
         }

      protected CFGListBase(final Element source)
         {
         super(source);
         }

      /**
       * Reads and writes each entry as the text of a ClientId element in the CFGO namespace.
       */
      protected ObjectFactory<String> getObjectFactory()
         {
         return getStringFactory(CFGOConstants.CFGO_NS, TAG_CLIENT_ID);
         }

      protected Collection<String> newCollection()
         {
         // LinkedHashSet keeps client IDs in insertion order and drops duplicates, so adding a as
         // a second entry to {a, b} leaves {a, b}.
         return new LinkedHashSet<>();
         }

      /**
       * A list may hold any number of ClientId children, including none.
       */
      private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection
         (
            new ElementDefStaticChild(TAG_CLIENT_ID, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE)
         );

      @Override
      public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> ret)
         {
         final Collection<ValidationItem> defs = super.getValidationItems(ret);
         if (null != defs)
            {
            defs.addAll(VALIDATION_DEFINITIONS);
            }

         return defs;
         }
      }

   /**
    * Whitelist of client IDs, stored under the WhiteList tag and ignored when the blacklist also
    * has entries.
    */
   public static class CFGWhiteList extends CFGListBase
      {
      private static final String TAG_NAME = "WhiteList";

      /**
       * Factory for WhiteList elements; it is the only caller of the private Element constructor.
       */
      private static final XMLBaseFactory<CFGWhiteList> FACTORY = new CFGFactoryBase<CFGWhiteList>(TAG_NAME)
         {
         @Override
         public CFGWhiteList newInstance(final Element source)
            {
            return new CFGWhiteList(source);
            }
         };

      public static XMLBaseFactory<CFGWhiteList> getFactory()
         {
         return FACTORY;
         }

      public CFGWhiteList()
         {
         super(TAG_NAME);
         }

      public CFGWhiteList(final CFGWhiteList source)
         {
         super(source);
         }

      private CFGWhiteList(final Element source)
         {
         super(source);
         }
      }

   /**
    * Blacklist of client IDs, stored under the BlackList tag; it takes precedence over the
    * whitelist.
    */
   public static class CFGBlackList extends CFGListBase
      {
      private static final String TAG_NAME = "BlackList";

      /**
       * Factory for BlackList elements; it is the only caller of the private Element constructor.
       */
      private static final XMLBaseFactory<CFGBlackList> FACTORY = new CFGFactoryBase<CFGBlackList>(TAG_NAME)
         {
         @Override
         public CFGBlackList newInstance(final Element source)
            {
            return new CFGBlackList(source);
            }
         };

      public static XMLBaseFactory<CFGBlackList> getFactory()
         {
         return FACTORY;
         }

      public CFGBlackList()
         {
         super(TAG_NAME);
         }

      public CFGBlackList(final CFGBlackList source)
         {
         super(source);
         }

      private CFGBlackList(final Element source)
         {
         super(source);
         }
      }
   }
