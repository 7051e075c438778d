/*
 * Defines the SAML 1 trusted service-provider template, a configuration element named
 * "TrustedSPTemplate" that can be built from a name and description, copied, or read from a DOM
 * element through its factory. Protected overrides supply the shared template base with the
 * protocol id "saml" and with the way to parse or create the CFGSAML1SPAccessSettings child.
 * Validation takes the base class's items and adds a rule that allows at most one access-settings
 * child.
 */
package internal.osp.oidp.configuration.protocol.saml1;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGAttribute;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGTrustedSPTemplate;

import java.util.Collection;

import org.w3c.dom.Element;

public class CFGSAML1TrustedSPTemplate
   extends CFGTrustedSPTemplate<CFGSAML1SPAccessSettings,
                                CFGAttribute>
{
   /**
    * Shared factory that builds instances from a parsed DOM element; it is the only caller of the
    * private element constructor, and the string passed to it is the same element name the public
    * constructor uses.
    */
   private static final XMLBaseFactory<CFGSAML1TrustedSPTemplate> FACTORY
      = new CFGFactoryBase<CFGSAML1TrustedSPTemplate>("TrustedSPTemplate")
          {
            @Override
            public CFGSAML1TrustedSPTemplate newInstance(final Element element)
            {
               return new CFGSAML1TrustedSPTemplate(element);
            }
          };

   public
   static XMLBaseFactory<CFGSAML1TrustedSPTemplate> getFactory()
   {
      return FACTORY;
   }

   /**
    * Passes "TrustedSPTemplate" explicitly so that templates built in code use the same element
    * name as those the factory reads.
    */
   public
   CFGSAML1TrustedSPTemplate(final String name,
                             final String description)
   {
      super(name,
            description,
            "TrustedSPTemplate");
   }

   public
   CFGSAML1TrustedSPTemplate(final CFGSAML1TrustedSPTemplate sp)
   {
      super(sp);
   }

   private
   CFGSAML1TrustedSPTemplate(final Element element)
   {
      super(element);
   }

   @Override
   protected
   String getProtocolId()
   {
      // Distinguishes these templates from other protocols' templates; SAML 1 uses the plain id
      // "saml".
      return "saml";
   }

   @Override
   protected
   XMLBaseFactory<? extends CFGSAML1SPAccessSettings> getAccessSettingsFactory()
   {
      return CFGSAML1SPAccessSettings.getFactory();
   }

   /**
    * Used when a template needs a default access-settings object rather than one parsed from XML.
    */
   @Override
   protected
   CFGSAML1SPAccessSettings newAccessSettings()
   {
      return new CFGSAML1SPAccessSettings();
   }

   @Override
   public
   boolean isMetadataRequired()
   {
      // SAML 1 templates report metadata as not required, so a template without metadata is still
      // valid.
      return false;
   }

   /**
    * Built once and shared by every instance; ZEROORONE lets the access-settings child, matched by
    * the qualified name its factory reports, appear at most one time.
    */
   private static final Collection<? extends ValidationItem> VALIDATION_DEFS
      = CollectionUtil.<ValidationItem>finalCollection(
                          new ElementDefStaticChild(
                                CFGSAML1SPAccessSettings.getFactory().getQName(),
                                Cardinality.ZEROORONE));

   @Override
   public
   Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> commonItems)
   {
      final Collection<ValidationItem> items = super.getValidationItems(commonItems);

      // The base result may be null, in which case it is returned unchanged with no rule added;
      // otherwise the rule is appended to the very collection the base returned.
      if (null != items)
      {
         items.addAll(VALIDATION_DEFS);
      }

      return items;
   }
}
