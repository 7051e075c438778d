/*
 * Concrete TLS client auth setting that adds an optional certificate header name to the OAuth2
 * base settings. Its factory builds instances from TlsClientAuth elements through the private
 * Element constructor. The header name is stored in the unnamespaced certHeaderName attribute.
 * Every value, whether it comes from XML, a copy or a caller, passes through setCertHeaderName
 * before it is stored.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.protocol.HasCertHeaderName;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGOAuth2TlsClientAuthDefaults extends CFGOAuth2TlsClientAuthBase<CFGOAuth2TlsClientAuthDefaults>
    implements HasCertHeaderName
   {
   /**
    * XML reading goes through this factory, which is the only caller of the private Element
    * constructor.
    */
   private static final XMLBaseFactory<CFGOAuth2TlsClientAuthDefaults> FACTORY = new CFGFactoryBase<CFGOAuth2TlsClientAuthDefaults>("TlsClientAuth")
      {
      @Override
      public CFGOAuth2TlsClientAuthDefaults newInstance(final Element source)
         {
         return new CFGOAuth2TlsClientAuthDefaults(source);
         }
      };

   public static XMLBaseFactory<CFGOAuth2TlsClientAuthDefaults> getFactory()
      {
      return FACTORY;
      }

   /**
    * Holds the header name as returned by StringUtil.notEmpty in the setter.
    */
   private String m_certHeaderName;

   public CFGOAuth2TlsClientAuthDefaults()
      {
      super();
      }

   public CFGOAuth2TlsClientAuthDefaults(final CFGOAuth2TlsClientAuthDefaults source)
      {
      super(source);

      // The copy goes through the setter, so the copied value gets the same processing as any
      // other input.
      setCertHeaderName(source.getCertHeaderName());
      }

   private CFGOAuth2TlsClientAuthDefaults(final Element source)
      {
      super(source);

      // The attribute is read with no namespace, which matches how createElement writes it.
      setCertHeaderName(XMLUtil.getAttributeNS(source, Namespace.NULL, "certHeaderName"));
      }

   @Override
   public String getCertHeaderName()
      {
      return m_certHeaderName;
      }

   @Override
   public void setCertHeaderName(final String certHeaderName)
      {
      // All three constructors that take a source and all callers assign through this method.
      m_certHeaderName = StringUtil.notEmpty(certHeaderName);
      }

   @Override
   public boolean isEmpty()
      {
      // Emptiness requires both the base settings to be empty and the header name not to be
      // defined according to StringUtil.isDefined.
      return super.isEmpty()
         && !StringUtil.isDefined(getCertHeaderName());
      }

   /**
    * Adds the header name attribute definition to the schema items collected from the base class.
    */
   @SuppressWarnings("unchecked")
   private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection
      (
         ATTR_DEF_CERT_HEADER_NAME
      );

   @Override
   public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> ret)
      {
      // Additions are skipped when the base returns null, and that null is returned to the caller.
      final Collection<ValidationItem> defs = super.getValidationItems(ret);
      if (defs != null)
         {
         defs.addAll(VALIDATION_DEFS);
         }

      return defs;
      }

   @Override
   public Element createElement(final Document document)
      {
      final Element ret = super.createElement(document);

      // The header name attribute is set after the base has added the type and bind-tokens
      // attributes.
      XMLUtil.setAttributeNS(ret, Namespace.NULL, "certHeaderName", getCertHeaderName());

      return ret;
      }

   @Override
   public StringBuilder buildString(final StringBuilder sb, final int indent)
      {
      final StringBuilder ret = super.buildString(sb, indent);

      // Printed after the base entries, one level deeper than the header.
      StringUtil.toString(ret, "Certificate header name", getCertHeaderName(), indent + 1);

      return ret;
      }
   }
