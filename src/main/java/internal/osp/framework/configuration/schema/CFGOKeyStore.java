/*
 * Reads a KeyStore element into fixed fields, writes those fields back as an element, and checks
 * them. Instances come from an element through the factory, or from another instance through the
 * public copy constructor, which is the one-argument constructor that ConfigurationUtil.copyOf
 * picks. The use attribute becomes an ordered set of KeyStoreUse values, and tokens that match no
 * value become construction errors instead of entries. getValidationItems adds the attribute
 * definitions, and validate checks file, type and uses only when the enabled attribute is true.
 * isEnabled also turns false once a DisableItem markup has been added to the item.
 */
package internal.osp.framework.configuration.schema;

import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefDelimitedEnums;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.PasswordAttr;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A key store file and what its keys are used for:
 *
 * <pre>
 * &lt;cfgo:KeyStore file="keys/client.p12" type="PKCS12" password="..." alias="client" use="signing,encrypting"/&gt;
 * </pre>
 */
public class CFGOKeyStore extends XMLBase implements HasIsEnabled {

    /**
     * What the keys of a key store are used for; the XML form is a comma-separated list.
     */
    public enum KeyStoreUse implements XMLEnum<KeyStoreUse> {
        /** Keys that sign. */
        SIGNING("signing"),
        /** Keys that encrypt and decrypt. */
        ENCRYPTING("encrypting"),
        /** The key and certificate presented in TLS. */
        TLS("tls"),
        /** Certificates trusted in TLS. */
        TLS_TRUST("tlsTrust");

        /**
         * XML token of the use; the constructor compares it with each token of the use attribute,
         * ignoring case.
         */
        private final String m_xml;

        KeyStoreUse(String xml) {
            m_xml = xml;
        }

        @Override
        public String toXml() {
            return m_xml;
        }

        @Override
        public KeyStoreUse fromXml(String text) {
            // The constructor does not take the value returned here as proof of a match; it
            // compares that value's toXml with the token before keeping it.
            return XMLEnumImpl.fromXml(text, this);
        }

        @Override
        public KeyStoreUse[] enumValues() {
            return values();
        }
    }

    /**
     * Local name of the element in the configuration namespace, used by the factory and so by
     * ELEMENT_DEF_ZERO_OR_MORE.
     */
    public static final String TAG_NAME = "KeyStore";

    private static final String ATTR_FILE = "file";
    private static final String ATTR_TYPE = "type";
    @PasswordAttr
    private static final String ATTR_PASSWORD = "password";
    private static final String ATTR_ALIAS = "alias";
    private static final String ATTR_USE = "use";
    private static final String ATTR_ENABLED = "enabled";

    /** The key store type when none is given. */
    public static final String DEFAULT_TYPE = "PKCS12";

    /**
     * The only way to reach the private element constructor.
     */
    private static final XMLBaseFactory<CFGOKeyStore> FACTORY =
            new XMLBaseFactoryImpl<CFGOKeyStore>(CFGOConstants.CFGO_NS, TAG_NAME) {
                @Override
                public CFGOKeyStore newInstance(Element element) {
                    return new CFGOKeyStore(element);
                }
            };

    public static XMLBaseFactory<CFGOKeyStore> getFactory() {
        return FACTORY;
    }

    /**
     * For parent elements that allow any number of KeyStore children.
     */
    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE =
            new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE);

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new ValidationItem[] {
                new AttrDefString(ATTR_FILE),
                new AttrDefString(ATTR_TYPE),
                new AttrDefString(ATTR_PASSWORD),
                new AttrDefString(ATTR_ALIAS),
                new AttrDefDelimitedEnums<KeyStoreUse>(ATTR_USE, KeyStoreUse.SIGNING),
                ATTR_DEF_ENABLED_DEFAULT_TRUE
            });

    private final String m_file;
    private final String m_type;
    /**
     * Not passed through StringUtil.notEmpty like the other attributes, so the password keeps the
     * value read from the attribute.
     */
    private final String m_password;
    private final String m_alias;
    /**
     * A LinkedHashSet keeps the written order and drops repeats, so "signing,signing,tls" gives
     * [SIGNING, TLS], and getUse returns SIGNING.
     */
    private final Set<KeyStoreUse> m_uses = new LinkedHashSet<>();
    /**
     * Only the attribute; isEnabled also checks for a DisableItem markup.
     */
    private final boolean m_enabled;

    /**
     * Copy constructor.
     */
    public CFGOKeyStore(CFGOKeyStore other) {
        super(other);
        m_file = other.m_file;
        m_type = other.m_type;
        m_password = other.m_password;
        m_alias = other.m_alias;
        // The set is filled element by element, so the copy has its own set and the enum constants
        // are shared.
        m_uses.addAll(other.m_uses);
        m_enabled = other.m_enabled;
    }

    private CFGOKeyStore(Element element) {
        super(element);
        m_file = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_FILE));
        m_type = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_TYPE));
        m_password = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_PASSWORD);
        m_alias = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_ALIAS));
        // An absent enabled attribute counts as true.
        m_enabled = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_ENABLED, true);
        final String uses = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_USE);
        if (StringUtil.isDefined(uses)) {
            // Tokens are trimmed and empty ones skipped, so "signing, ,tls" gives the tokens
            // "signing" and "tls".
            for (String text : uses.split(",")) {
                final String token = text.trim();
                if (token.isEmpty()) {
                    continue;
                }
                final KeyStoreUse use = KeyStoreUse.SIGNING.fromXml(token);
                if (use.toXml().equalsIgnoreCase(token)) {
                    m_uses.add(use);
                } else {
                    // Recorded as a construction error rather than thrown, so the other tokens are
                    // still read; the unknown token is not added.
                    getConstructionMessages().addConstructionError("Unknown key store use \"" + token + "\".");
                }
            }
        }
    }

    /**
     * @return the key store type, such as PKCS12 or JKS
     */
    public String getType() {
        return m_type != null ? m_type : DEFAULT_TYPE;
    }

    /**
     * @return what the keys are used for, in the order written
     */
    public Collection<? extends KeyStoreUse> getUses() {
        // A read-only view of the live set; m_uses is only filled in the constructors.
        return Collections.unmodifiableSet(m_uses);
    }

    /**
     * @return the first use written, or null when none is
     */
    public KeyStoreUse getUse() {
        // Null when the attribute was absent or held no known token; validate reports that case
        // for enabled stores.
        return m_uses.isEmpty() ? null : m_uses.iterator().next();
    }

    /**
     * @return false when the configuration disables the item, or validation has disabled it
     */
    @Override
    public boolean isEnabled() {
        // ConfigurationUtil.disableDuplicateIds adds such a DisableItem to a store whose key
        // repeats an earlier one.
        return m_enabled && getMarkupItem(DisableItem.class) == null;
    }

    @Override
    public Element createElement(Document document) {
        final Element element = super.createElement(document);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_FILE, m_file);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_TYPE, m_type);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_PASSWORD, m_password);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ALIAS, m_alias);
        // Uses are joined with commas in set order, so a store read from "tls , signing" is
        // written as "tls,signing".
        if (!m_uses.isEmpty()) {
            final StringBuilder uses = new StringBuilder();
            for (KeyStoreUse use : m_uses) {
                if (uses.length() > 0) {
                    uses.append(',');
                }
                uses.append(use.toXml());
            }
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_USE, uses.toString());
        }
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ENABLED, m_enabled, true);
        return element;
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        // The superclass may return null, in which case nothing is added.
        items = super.getValidationItems(items);
        if (items != null) {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    /**
     * An enabled key store needs a file, a known type and at least one use.
     */
    @Override
    public void validate(ValidationMessages messages) {
        // Tests the attribute, not isEnabled(), so a store disabled only by markup is still
        // checked here.
        if (m_enabled) {
            try (ValidationMessages context = messages.pushContext(this)) {
                super.validate(context);
                if (m_file == null) {
                    context.addError("Missing key store file.");
                }
                if (m_type != null) {
                    try {
                        // Uppercased with the root locale so that "pkcs12" is looked up as
                        // "PKCS12"; the key store obtained is discarded, and only a
                        // KeyStoreException leads to an error. A missing type is not checked,
                        // because getType then gives the default.
                        KeyStore.getInstance(m_type.toUpperCase(Locale.ROOT));
                    } catch (KeyStoreException e) {
                        context.addError("Unknown key store type \"" + m_type + "\".");
                    }
                }
                if (m_uses.isEmpty()) {
                    context.addError("The key store has no use.");
                }
            }
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, "File", m_file, indent + 1);
        // getType, so the default type is shown when none is written.
        StringUtil.toString(sb, "Type", getType(), indent + 1);
        // The password goes through the sensitive variant, unlike the other fields.
        StringUtil.toStringSensitive(sb, "Password", m_password, indent + 1);
        StringUtil.toString(sb, "Alias", m_alias, indent + 1);
        StringUtil.toString(sb, "Uses", m_uses.toString(), indent + 1);
        StringUtil.toString(sb, "Enabled", Boolean.valueOf(m_enabled), indent + 1);
        return sb;
    }

    @Override
    public int hashCode() {
        // Built from the fields alone; equals compares each of them, so equal items hash alike.
        return Objects.hash(m_file, m_type, m_password, m_alias, m_uses, Boolean.valueOf(m_enabled));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Reached only after super.equals returned true for obj.
        final CFGOKeyStore other = (CFGOKeyStore) obj;
        return Objects.equals(m_file, other.m_file) && Objects.equals(m_type, other.m_type)
                && Objects.equals(m_password, other.m_password) && Objects.equals(m_alias, other.m_alias)
                && m_uses.equals(other.m_uses) && m_enabled == other.m_enabled;
    }
}
