/*
 * Holds OAuth2 user interface settings used through the AuthenticationInput interface. Only a
 * continue-button flag can be configured; it is stored in the continueButton attribute and
 * defaults to true, while hints are always off. Instances are built from UserInterface elements by
 * the factory, and a parent may hold zero or more of them, as ELEMENT_DEF_ZERO_OR_MORE declares.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.auth.AuthenticationInput;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGOAuth2UserInterface extends CFGXmlBase implements AuthenticationInput
   {
   private static final String ELEMENT_OAUTH2_USERINTERFACE = "UserInterface";

   /**
    * Schema item that lets parent elements contain any number of UserInterface children in the
    * CFGO namespace.
    */
   public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild(ELEMENT_OAUTH2_USERINTERFACE, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE);

   private static final XMLBaseFactory<CFGOAuth2UserInterface> FACTORY = new CFGFactoryBase<CFGOAuth2UserInterface>(ELEMENT_OAUTH2_USERINTERFACE)
      {
      @Override
      public CFGOAuth2UserInterface newInstance(final Element source)
         {
         return new CFGOAuth2UserInterface(source);
         }
      };

   public static XMLBaseFactory<CFGOAuth2UserInterface> getFactory()
      {
      return FACTORY;
      }

   private static final String ATTR_CONTINUE_BUTTON = "continueButton";

   /**
    * The default true matches the XML read default and the schema default, so a new instance and a
    * missing attribute give the same result.
    */
   private boolean m_useContinueButton = true;

   public CFGOAuth2UserInterface()
      {
      super(ELEMENT_OAUTH2_USERINTERFACE);
      }

   public CFGOAuth2UserInterface(final CFGOAuth2UserInterface source)
      {
      super(source);

      setUseContinueButton(source.isUseContinueButton());
      }

   private CFGOAuth2UserInterface(final Element source)
      {
      super(source);

      // A missing continueButton attribute yields true.
      setUseContinueButton(XMLUtil.getBooleanAttributeNS(source, Namespace.NULL, ATTR_CONTINUE_BUTTON, true));
      }

   public String getId()
      {
      // A fixed identifier, the same for every instance.
      return "OAuth2UI";
      }

   @Override
   public boolean isUseContinueButton()
      {
      return m_useContinueButton;
      }

   public void setUseContinueButton(boolean m_useContinueButton)
      {
      this.m_useContinueButton = m_useContinueButton;
      }

   @Override
   public boolean isUseHints()
      {
      // Hints cannot be configured here, so the value is always false.
      return false;
      }

   @Override
   public boolean isEmpty()
      {
      // Because isUseHints is always false, only the flag decides emptiness. For example,
      // continueButton="false" gives a non-empty object, and the default gives an empty one.
      return isUseContinueButton()
          && !isUseHints();
      }

   @SuppressWarnings("unchecked")
   private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
      CollectionUtil.finalCollection
         (
            new AttrDefBoolean(ATTR_CONTINUE_BUTTON).defaultValue(true)
         );

   @Override
   public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> list)
      {
      // Additions are skipped when the parent returns null, and that null is returned.
      final Collection<ValidationItem> def = super.getValidationItems(list);

      if (null != def)
         {
         def.addAll(VALIDATION_DEFINITIONS);
         }

      return def;
      }

   @Override
   public Element createElement(final Document document)
      {
      final Element ret = super.createElement(document);

      // The attribute is always written, even when it holds the default true.
      XMLUtil.setAttributeNS(ret, Namespace.NULL, ATTR_CONTINUE_BUTTON, isUseContinueButton());

      return ret;
      }

   @Override
   public StringBuilder buildString(final StringBuilder sb, final int indent)
      {
      final StringBuilder ret = super.buildString(sb, indent);

      // Printed one level deeper than the parent's output.
      StringUtil.toString(ret, "Continue button", isUseContinueButton(), indent + 1);

      return ret;
      }
   }
