/*
 * Represents the SAML 2 "AcceptIdFormat" configuration element, which can be built from a format
 * string, copied from any CFGAcceptIdFormatBase, or read from a DOM element through its factory.
 * The shared base class handles the element itself, while this class supplies the SAML 2 set of
 * valid formats and the alias map from SAML2Constants.
 */
package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.protocol.saml.CFGAcceptIdFormatBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Element;

public class CFGSAML2AcceptIdFormat
   extends CFGAcceptIdFormatBase
{
   /**
    * Only route to the private element constructor; the element name here must match what the base
    * writes.
    */
   private static final XMLBaseFactory<CFGSAML2AcceptIdFormat> FACTORY
      = new CFGFactoryBase<CFGSAML2AcceptIdFormat>("AcceptIdFormat")
          {
            @Override
            public CFGSAML2AcceptIdFormat newInstance(final Element element)
            {
               return new CFGSAML2AcceptIdFormat(element);
            }
          };

   public
   static XMLBaseFactory<CFGSAML2AcceptIdFormat> getFactory()
   {
      return FACTORY;
   }

   public
   CFGSAML2AcceptIdFormat(final String idFormat)
   {
      super(idFormat);
   }

   /**
    * Accepts any CFGAcceptIdFormatBase, so a format from another protocol's subclass can be turned
    * into a SAML 2 one.
    */
   public
   CFGSAML2AcceptIdFormat(final CFGAcceptIdFormatBase formatBase)
   {
      super(formatBase);
   }

   private
   CFGSAML2AcceptIdFormat(final Element element)
   {
      super(element);
   }

   @Override
   protected
   Collection<? extends String> getValidIdentifiers()
   {
      // The accepted identifiers come from SAML2Constants.
      return SAML2Constants.VALID_NAME_FORMATS;
   }

   @Override
   protected
   Map<? extends String, ? extends String> getAliasToIdMap()
   {
      return SAML2Constants.ALIAS_TO_NAME_FORMAT;
   }
}
