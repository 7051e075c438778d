/*
 * Holds the OAuth2-specific part of a TLS client authentication setting: a client-auth type and a
 * bind-tokens flag, added on top of the shared TLS client auth settings of the parent class. Each
 * operation calls the parent first and then handles the two added values, in type-then-bindTokens
 * order: copying, reading from an XML element, the emptiness check, template merging, validation,
 * schema items, XML writing and string output. Subclasses are parameterized on themselves so the
 * parent's generic type names the concrete class. A self-signed type combined with a set subject
 * value field produces an informational validation message.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateEnumValue;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.osp.framework.configuration.TlsClientAuthCertField;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.protocol.CFGTlsClientAuthBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings({"WeakerAccess"})
abstract public class CFGOAuth2TlsClientAuthBase<T extends CFGOAuth2TlsClientAuthBase<T>> extends CFGTlsClientAuthBase<T>
   {
   // Attribute names are shared by the template values and the schema items, so reading, writing
   // and validation all use one spelling.
   private static final String ATTR_TYPE = "type";
   private static final String ATTR_BIND_TOKENS = "bindTokens";

   // Maps each auth type to the string used in the XML type attribute; fromXml resolves a string
   // back to a constant through XMLEnumImpl.
   public enum TlsClientAuthType implements XMLEnum<TlsClientAuthType>
      {
      NONE("none"),
      TLS_CLIENT_AUTH("tls_client_auth"),
      SELF_SIGNED_TLS_CLIENT_AUTH("self_signed_tls_client_auth");

      private final String m_xml;

      TlsClientAuthType(String xml)
         {
         m_xml = xml;
         }

      @Override
      public TlsClientAuthType fromXml(String xml)
         {
         return XMLEnumImpl.fromXml(xml, this);
         }

      @Override
      public String toXml()
         {
         return m_xml;
         }

      @Override
      public TlsClientAuthType[] enumValues()
         {
         return values();
         }
      }

   // Schema item that parent elements use to allow at most one TlsClientAuth child in the CFGO
   // namespace.
   public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild("TlsClientAuth", CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);

   // When not configured, the type reads as NONE and bind tokens reads as false; isSet on these
   // values tells explicit configuration apart from these defaults.
   private final TemplateEnumValue<TlsClientAuthType> m_type = new TemplateEnumValue<>(ATTR_TYPE, TlsClientAuthType.NONE);
   private final TemplateBooleanValue m_bindTokens = new TemplateBooleanValue(ATTR_BIND_TOKENS, false);

   protected CFGOAuth2TlsClientAuthBase()
      {
      }

   protected CFGOAuth2TlsClientAuthBase(final CFGOAuth2TlsClientAuthBase<T> source)
      {
      super(source);
      // The parent copies its own fields first, and then both OAuth2 values are copied from the
      // source's template values.
      getTypeValue().copy(source.getTypeValue());
      getBindTokensValue().copy(source.getBindTokensValue());
      }

   protected CFGOAuth2TlsClientAuthBase(final Element source)
      {
      super(source);
      // Each template value reads its own attribute from the element, using the attribute name it
      // was built with.
      getTypeValue().set(source);
      getBindTokensValue().set(source);
      }

   // Overrides the parent's default so that the subject DN is the certificate field used when none
   // is configured.
   @Override
   protected TlsClientAuthCertField getCertFieldDefault()
      {
      return TlsClientAuthCertField.SUBJECT_DN;
      }

   // The raw template values are exposed to subclasses because copying and template merging need
   // their set state, not only the effective value.
   protected TemplateEnumValue<TlsClientAuthType> getTypeValue()
      {
      return m_type;
      }

   protected TemplateBooleanValue getBindTokensValue()
      {
      return m_bindTokens;
      }

   public TlsClientAuthType getType()
      {
      return getTypeValue().get();
      }

   // getType returns NONE for both an explicit none and an absent attribute; this method tells the
   // two cases apart.
   public boolean isTypeSet()
      {
      return getTypeValue().isSet();
      }

   public void setType(final TlsClientAuthType type)
      {
      getTypeValue().set(type);
      }

   public boolean isBindTokens()
      {
      return getBindTokensValue().get();
      }

   public boolean isBindTokensSet()
      {
      return getBindTokensValue().isSet();
      }

   public void setBindTokens(final boolean bindTokens)
      {
      getBindTokensValue().set(bindTokens);
      }

   @Override
   public boolean isEmpty()
      {
      // The object is empty only when the parent part and both added values are empty.
      return super.isEmpty()
        && getTypeValue().isEmpty()
        && getBindTokensValue().isEmpty();
      }

   public void applyTemplate(final CFGOAuth2TlsClientAuthBase<?> template)
      {
      // The parent merges first; each value then merges from the template's matching value,
      // following that value class's own merge rule.
      super.applyTemplate(template);

      getTypeValue().applyTemplate(template.getTypeValue());
      getBindTokensValue().applyTemplate(template.getBindTokensValue());
      }

   @Override
   public void validate(final ValidationMessages msgs)
      {
      // pushContext ties the messages to this object, and try-with-resources closes that context
      // on exit.
      try (final ValidationMessages context = msgs.pushContext(this))
         {
         super.validate(context);

         // For the self-signed type the subject value field has no effect, so it is reported only
         // as information.
         if (getType() == TlsClientAuthType.SELF_SIGNED_TLS_CLIENT_AUTH
          && isSubjectValueFieldSet())
            {
            context.addInformation("Subject value field will be ignored because auth type is self_signed_tls_client_auth.");
            }
         }
      }

   // Schema definitions for the two attributes, with the same defaults as the fields above.
   private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection
     (
         new AttrDefEnum(ATTR_TYPE, TlsClientAuthType.NONE).defaultValue(TlsClientAuthType.NONE),
         new AttrDefBoolean(ATTR_BIND_TOKENS).defaultValue(false)
     );

   @Override
   public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> ret)
      {
      final Collection<ValidationItem> defs = super.getValidationItems(ret);
      // Additions are made only when the parent returns a collection; a null from the parent is
      // passed through unchanged.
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

      // Attributes are appended after the parent has built the element and added its own content.
      getTypeValue().append(ret);
      getBindTokensValue().append(ret);

      return ret;
      }

   @Override
   public StringBuilder buildString(final StringBuilder sb, final int indent)
      {
      final StringBuilder ret = super.buildString(sb, indent);

      // Indented one level deeper than the parent's output, so the entries appear nested under it.
      StringUtil.toString(ret, "Type", getTypeValue(), indent + 1);
      StringUtil.toString(ret, "Bind tokens", getBindTokensValue(), indent + 1);

      return ret;
      }
   }
