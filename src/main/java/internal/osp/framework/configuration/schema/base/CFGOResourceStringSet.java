/*
 * Holds one named set of user-facing texts parsed from a ResourceStringSet element, grouping its
 * ResourceString children first by trimmed identifier and then by normalized locale tag. The
 * private constructor, reached only through the factory, fills the nested map through toKey and
 * put. getResourceString reads that map, and createElement writes it back as one child per
 * identifier and locale. A copy duplicates the inner maps, so it shares no map with its source.
 * Validation looks at the set only while its enabled attribute is true.
 */
package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A set of texts shown to users, each with an identifier that references name, in one or more
 * languages:
 *
 * <pre>
 * &lt;cfgo:ResourceStringSet id="cards" name="Card texts"&gt;
 *     &lt;cfgo:ResourceString id="card.name"&gt;Password&lt;/cfgo:ResourceString&gt;
 *     &lt;cfgo:ResourceString id="card.name" locale="de"&gt;Passwort&lt;/cfgo:ResourceString&gt;
 * &lt;/cfgo:ResourceStringSet&gt;
 * </pre>
 *
 * A text without a locale is the one used for languages that have none of their own.
 */
public class CFGOResourceStringSet extends XMLBase implements HasId, HasIsEnabled {

    public static final String TAG_NAME = "ResourceStringSet";

    private static final String TAG_STRING = "ResourceString";
    private static final String ATTR_ID = "id";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_ENABLED = "enabled";
    private static final String ATTR_LOCALE = "locale";

    /** The key of the text for any language. */
    private static final String NO_LOCALE = "";

    /**
     * Builds sets from ResourceStringSet elements in the CFGO namespace, and is the only route to
     * the private element constructor.
     */
    private static final XMLBaseFactory<CFGOResourceStringSet> FACTORY =
            new XMLBaseFactoryImpl<CFGOResourceStringSet>(CFGOConstants.CFGO_NS, TAG_NAME) {
                @Override
                public CFGOResourceStringSet newInstance(Element element) {
                    return new CFGOResourceStringSet(element);
                }
            };

    public static XMLBaseFactory<CFGOResourceStringSet> getFactory() {
        return FACTORY;
    }

    /**
     * Lets a parent element definition accept any number of these sets as children, keyed by the
     * factory's qualified name.
     */
    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE =
            new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE);

    /**
     * Rules added by getValidationItems: id and name as plain strings, enabled defaulting to true,
     * and any number of ResourceString children in the CFGO namespace.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new ValidationItem[] {
                new AttrDefString(ATTR_ID),
                new AttrDefString(ATTR_NAME),
                ATTR_DEF_ENABLED_DEFAULT_TRUE,
                new ElementDefStaticChild(TAG_STRING, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE)
            });

    /**
     * Null when the set has no identifier, which validate reports for an enabled set.
     */
    private final String m_id;
    private final String m_name;
    private final boolean m_enabled;
    /** The texts by string identifier, each by locale tag ({@link #NO_LOCALE} for any language). */
    private final Map<String, Map<String, String>> m_strings = new LinkedHashMap<>();

    /**
     * Copy constructor.
     */
    public CFGOResourceStringSet(CFGOResourceStringSet other) {
        super(other);
        m_id = other.m_id;
        m_name = other.m_name;
        m_enabled = other.m_enabled;
        // Each inner map is copied so that source and copy never share a mutable map; the String
        // keys and texts themselves are immutable.
        for (Map.Entry<String, Map<String, String>> entry : other.m_strings.entrySet()) {
            m_strings.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
        }
    }

    private CFGOResourceStringSet(Element element) {
        super(element);
        m_id = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_ID));
        m_name = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_NAME));
        m_enabled = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_ENABLED, true);
        // Only children in this element's own namespace with the ResourceString tag are read;
        // other children are skipped here.
        for (Element string : XMLUtil.getChildElementsNS(element, getNamespace(), TAG_STRING)) {
            final String id = XMLUtil.getAttributeNS(string, Namespace.NULL, ATTR_ID);
            // A child without an identifier is dropped and recorded as a construction error
            // instead of stopping the parse. Identifiers are trimmed, so " card.name " and
            // "card.name" land in one entry.
            if (StringUtil.isDefined(id)) {
                put(id.trim(), toKey(XMLUtil.getAttributeNS(string, Namespace.NULL, ATTR_LOCALE)), XMLUtil.getText(string));
            } else {
                getConstructionMessages().addConstructionError("Resource string without an identifier in set '" + m_id + "'.");
            }
        }
    }

    /**
     * Turns a locale attribute into a language tag so that different spellings of one locale share
     * a key, for example "de_DE" becomes "de-DE" and " DE " becomes "de". An attribute that
     * isDefined rejects gives NO_LOCALE.
     */
    private static String toKey(String locale) {
        return StringUtil.isDefined(locale) ? Locale.forLanguageTag(locale.trim().replace('_', '-')).toLanguageTag() : NO_LOCALE;
    }

    /**
     * A repeated identifier and locale pair overwrites the earlier text but keeps its first
     * position in insertion order. A null text is stored as an empty string, so stored values are
     * never null.
     */
    private void put(String id, String localeKey, String text) {
        m_strings.computeIfAbsent(id, key -> new LinkedHashMap<>()).put(localeKey, text != null ? text : "");
    }

    @Override
    public String getId() {
        return m_id;
    }

    /**
     * @return false when the configuration disables the item, or validation has disabled it
     */
    @Override
    public boolean isEnabled() {
        return m_enabled && getMarkupItem(DisableItem.class) == null;
    }

    /**
     * @return the text with the identifier for any language (else the first one written), or null
     *         when the set has no text with the identifier
     */
    public String getResourceString(String id) {
        // A null identifier returns null without a map lookup.
        final Map<String, String> texts = id != null ? m_strings.get(id) : null;
        if (texts == null || texts.isEmpty()) {
            return null;
        }
        // Example: texts {"de": "Passwort", "": "Password"} give "Password"; with only "de" and
        // "fr" entries, the one that was put first wins.
        final String text = texts.get(NO_LOCALE);
        return text != null ? text : texts.values().iterator().next();
    }

    @Override
    public Element createElement(Document document) {
        final Element element = super.createElement(document);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ID, m_id);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_NAME, m_name);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ENABLED, m_enabled, true);
        // Writes one ResourceString child per identifier and locale in insertion order, so parsing
        // the result rebuilds the same map. The locale attribute is left out for NO_LOCALE, which
        // matches how toKey reads a missing one.
        for (Map.Entry<String, Map<String, String>> string : m_strings.entrySet()) {
            for (Map.Entry<String, String> text : string.getValue().entrySet()) {
                final Element child = XMLUtil.appendChildNS(element, getNamespace(), TAG_STRING);
                XMLUtil.setAttributeNS(child, Namespace.NULL, ATTR_ID, string.getKey());
                if (!NO_LOCALE.equals(text.getKey())) {
                    XMLUtil.setAttributeNS(child, Namespace.NULL, ATTR_LOCALE, text.getKey());
                }
                XMLUtil.setText(child, text.getValue());
            }
        }
        return element;
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        items = super.getValidationItems(items);
        // The superclass may return null, and then nothing is added.
        if (items != null) {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    /**
     * An enabled set needs an identifier.
     */
    @Override
    public void validate(ValidationMessages messages) {
        // A disabled set is skipped entirely, including the superclass checks.
        if (m_enabled) {
            try (ValidationMessages context = messages.pushEntityContext(this)) {
                super.validate(context);
                if (m_id == null) {
                    context.addError("Missing identifier of the resource string set.");
                }
            }
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, "Id", m_id, indent + 1);
        StringUtil.toString(sb, "Name", m_name, indent + 1);
        StringUtil.toString(sb, "Enabled", Boolean.valueOf(m_enabled), indent + 1);
        // Each identifier is printed, followed by its locale-to-text map one indent level deeper.
        for (Map.Entry<String, Map<String, String>> string : m_strings.entrySet()) {
            StringUtil.toString(sb, "String", string.getKey(), indent + 1);
            StringUtil.toString(sb, "Locale", "Text", string.getValue(), indent + 2);
        }
        return sb;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id, m_name, Boolean.valueOf(m_enabled), m_strings);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final CFGOResourceStringSet other = (CFGOResourceStringSet) obj;
        // Map.equals ignores order, so two sets holding the same texts in different orders are
        // equal even though createElement writes their children in different orders.
        return Objects.equals(m_id, other.m_id) && Objects.equals(m_name, other.m_name) && m_enabled == other.m_enabled
                && m_strings.equals(other.m_strings);
    }
}
