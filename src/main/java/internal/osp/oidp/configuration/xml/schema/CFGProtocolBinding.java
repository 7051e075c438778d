/*
 * Describes one protocol binding, whose identifier is the element's text content, together with an
 * enabled flag and four boolean attributes (sso, slo, nameManagement, artifact) that each default
 * to true. Instances come from the XML factory, from an identifier string, or as a copy that may
 * replace the identifier; cloneTemplate and applyTemplate let one binding act as a template for
 * another. The same four attribute names feed parsing, VALIDATION_DEFINITIONS, createElement and
 * buildString, so a new flag has to be added in each place. getId returns the binding text, so the
 * identifier doubles as the entity id.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGProtocolBinding extends    XMLBase
                                implements HasId,
                                           HasApplyTemplate<CFGProtocolBinding>,
                                           HasCloneTemplate<CFGProtocolBinding>,
                                           HasIsEnabled
{
   private static final String TAG_NAME             = "Binding";
   private static final String ATTR_SSO             = "sso";
   private static final String ATTR_SLO             = "slo";
   private static final String ATTR_NAME_MANAGEMENT = "nameManagement";
   private static final String ATTR_ARTIFACT        = "artifact";

   ///////////////////////////////////////////////////////////////////////////
   
   public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE =
      new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE);
   
   /**
    * The two definitions differ only in cardinality, letting a containing schema choose whether a
    * Binding child is optional or at least one is required.
    */
   public static final ElementDefStaticChild ELEMENT_DEF_ONE_OR_MORE  =
      new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ONEORMORE);

   ///////////////////////////////////////////////////////////////////////////
   
   private static final XMLBaseFactory<CFGProtocolBinding> FACTORY = new CFGFactoryBase<CFGProtocolBinding>(TAG_NAME)
   {
      @Override
      public CFGProtocolBinding newInstance(Element elemnent)
      {
         // Reached only through FACTORY, because this constructor is private.
         return new CFGProtocolBinding(elemnent);
      }
   };
   
   ///////////////////////////////////////////////////////////////////////////

   public static XMLBaseFactory<CFGProtocolBinding> getFactory()
   {
      return FACTORY;
   }
   
   ///////////////////////////////////////////////////////////////////////////
   
   private final XmlHasIsEnabledImpl m_isEnabledImpl;
   /**
    * Not checked by the element constructor, which is why validate tests it.
    */
   private final String              m_binding;

   /**
    * Each flag is keyed by its XML attribute name and defaults to true, matching the
    * AttrDefBoolean defaults in VALIDATION_DEFINITIONS.
    */
   private final TemplateBooleanValue m_sso             = new TemplateBooleanValue(ATTR_SSO,             true);
   private final TemplateBooleanValue m_slo             = new TemplateBooleanValue(ATTR_SLO,             true);
   private final TemplateBooleanValue m_nameManagement  = new TemplateBooleanValue(ATTR_NAME_MANAGEMENT, true);
   private final TemplateBooleanValue m_artifact        = new TemplateBooleanValue(ATTR_ARTIFACT,        true);
   
   ///////////////////////////////////////////////////////////////////////////

   public CFGProtocolBinding(String binding)
   {
      super(TAG_NAME, CFGOConstants.CFGO_NS);
      
      m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);

      // A null or empty identifier is rejected here with IllegalArgumentException; the XML path
      // instead leaves that check to validate.
      if (!StringUtil.isDefined(binding))
         throw new IllegalArgumentException("Binding identifier may not be null or empty.");

      m_binding = binding;
   }
   
   ///////////////////////////////////////////////////////////////////////////

   public CFGProtocolBinding(CFGProtocolBinding other)
   {
      // Passing null makes the two-argument constructor fall back to other's identifier, giving a
      // plain copy.
      this(null, other);
   }
   
   ///////////////////////////////////////////////////////////////////////////

   public CFGProtocolBinding(String binding, CFGProtocolBinding other)
   {
      super(other);
      
      m_isEnabledImpl = new XmlHasIsEnabledImpl(this, other.getIsEnabledImpl());

      // For example, new CFGProtocolBinding("", b) keeps b's identifier, while new
      // CFGProtocolBinding("x", b) takes "x" but still copies b's enabled state and flags.
      m_binding = StringUtil.isDefined(binding) ? binding : other.getBinding();
      
      // The flags already exist from the field initialisers, so their values are copied in from
      // other's flags rather than the objects being shared.
      getSSOValue().copy(other.getSSOValue());
      getSLOValue().copy(other.getSLOValue());
      getNameManagementValue().copy(other.getNameManagementValue());
      getArtifactValue().copy(other.getArtifactValue());
   }
   
   ///////////////////////////////////////////////////////////////////////////

   private CFGProtocolBinding(Element elemnent)
   {
      super(elemnent);
      
      // The enabled state is read from the element, with true supplied as the default.
      m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, elemnent);
      
      // The identifier is the element's text, not an attribute; createElement writes it back the
      // same way.
      m_binding = XMLUtil.getText(elemnent);
      
      // Each flag reads its own attribute from the element.
      getSSOValue().set(elemnent);
      getSLOValue().set(elemnent);
      getNameManagementValue().set(elemnent);
      getArtifactValue().set(elemnent);
   }
   
   ///////////////////////////////////////////////////////////////////////////
   
   protected XmlHasIsEnabledImpl getIsEnabledImpl()
   {
      return m_isEnabledImpl;
   }
   
   @Override
   public boolean isEnabled()
   {
      return getIsEnabledImpl().isEnabled();
   }

   public void setEnabled(boolean value)
   {
      getIsEnabledImpl().setEnabled(value);
   }

   ///////////////////////////////////////////////////////////////////////////

   protected TemplateBooleanValue getSSOValue()
   {
      return m_sso;
   }
   
   protected TemplateBooleanValue getSLOValue()
   {
      return m_slo;
   }
   
   protected TemplateBooleanValue getNameManagementValue()
   {
      return m_nameManagement;
   }
   
   protected TemplateBooleanValue getArtifactValue()
   {
      return m_artifact;
   }

   ///////////////////////////////////////////////////////////////////////////

   public String getId()
   {
      // Two bindings with the same text therefore have the same id.
      return getBinding();
   }
   
   ///////////////////////////////////////////////////////////////////////////

   public String getBinding()
   {
      return m_binding;
   }
   
   ///////////////////////////////////////////////////////////////////////////
   
   public boolean isAllowedForSSO()
   {
      return getSSOValue().get();
   }
   
   public void setAllowedForSSO(boolean value)
   {
      getSSOValue().set(value);
   }

   ///////////////////////////////////////////////////////////////////////////
   
   public boolean isAllowedForSLO()
   {
      return getSLOValue().get();
   }
   
   public void setAllowedForSLO(boolean value)
   {
      getSLOValue().set(value);
   }

   ///////////////////////////////////////////////////////////////////////////
   
   public boolean isAllowedForNameManagement()
   {
      return getNameManagementValue().get();
   }
   
   public void setAllowedForNameManagement(boolean value)
   {
      getNameManagementValue().set(value);
   }

   ///////////////////////////////////////////////////////////////////////////
   
   public boolean isAllowedForArtifact()
   {
      return getArtifactValue().get();
   }
   
   public void setAllowedForArtifact(boolean value)
   {
      getArtifactValue().set(value);
   }

   ///////////////////////////////////////////////////////////////////////////

   @Override
   public CFGProtocolBinding cloneTemplate()
   {
      // Goes through the copy constructor with a null identifier, so the clone keeps this
      // binding's identifier, enabled state and flags.
      return new CFGProtocolBinding(this);
   }
   
   ///////////////////////////////////////////////////////////////////////////

   @Override
   public void applyTemplate(CFGProtocolBinding template)
   {
      // Only the four flags take part; the identifier and enabled state stay as they are. How each
      // flag merges with the template's value is left to TemplateBooleanValue.applyTemplate.
      getSSOValue().applyTemplate(template.getSSOValue());
      getSLOValue().applyTemplate(template.getSLOValue());
      getNameManagementValue().applyTemplate(template.getNameManagementValue());
      getArtifactValue().applyTemplate(template.getArtifactValue());
   }
   
   //////////////////////////////////////////////////////////////////////////
   
   private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
      CollectionUtil.finalCollection
      (
         ATTR_DEF_ENABLED_DEFAULT_TRUE,
         new AttrDefBoolean(ATTR_SSO)            .defaultValue(true),
         new AttrDefBoolean(ATTR_SLO)            .defaultValue(true),         
         new AttrDefBoolean(ATTR_NAME_MANAGEMENT).defaultValue(true),
         new AttrDefBoolean(ATTR_ARTIFACT)       .defaultValue(true)
      );

   ///////////////////////////////////////////////////////////////////////////

   @Override
   public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> results)
   {
      // Base items come first; a null from the base is returned unchanged without additions.
      results = super.getValidationItems(results);
      
      if (null != results)
      {
         results.addAll(VALIDATION_DEFINITIONS);
      }
      
      return results;
   }

   ///////////////////////////////////////////////////////////////////////////

   @Override
   public void validate(ValidationMessages messageLog)
   {
      // Disabled bindings are skipped and produce no messages.
      if (isEnabled())
      {
         // Messages go into a nested context for this binding, which try-with-resources closes
         // afterwards.
         try(ValidationMessages m = messageLog.pushNestedEntityContext(this))
         {
            super.validate(m);
            
            // Catches missing or empty text from the XML path, since only the String constructor
            // rejects this up front.
            if (!StringUtil.isDefined(getBinding()))
               m.addError("No binding identifier specified.");
            
            // Runs after the base and identifier checks so that it sees all their errors.
            ConfigUtil.disableIfError(this, m);
         }
      }
   }
   
   @Override
   public Element createElement(Document ownerDocument)
   {
      Element result = super.createElement(ownerDocument);
      
      // The enabled flag and the four boolean attributes are appended first, then the identifier
      // is set as text, mirroring how the element constructor reads it.
      getIsEnabledImpl().append(result);
      getSSOValue().append(result);
      getSLOValue().append(result);
      getNameManagementValue().append(result);
      getArtifactValue().append(result);
      
      XMLUtil.setText(result, getBinding());
      
      return result;
   }
   
   ///////////////////////////////////////////////////////////////////////////

   @Override
   public StringBuilder buildString(StringBuilder sb, int level)
   {
      sb = super.buildString(sb, level);
      
      // Each field prints one level deeper than this element's header, in the same order
      // createElement writes them.
      StringUtil.toString(sb, getIsEnabledImpl(), level + 1);
      
      StringUtil.toString(sb, "Binding", getBinding(), level + 1);
      
      StringUtil.toString(sb, "SSO", getSSOValue(),             level + 1);
      StringUtil.toString(sb, "SLO", getSLOValue(),             level + 1);
      StringUtil.toString(sb, "Name management", getNameManagementValue(), level + 1);
      StringUtil.toString(sb, "Artifact", getArtifactValue(),       level + 1);
      
      return sb;
   }
}
