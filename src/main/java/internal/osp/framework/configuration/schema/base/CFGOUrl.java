/*
 * Models one configured URL with an identifier, a type and an enabled flag. It is either built in
 * code, where it always starts enabled, or parsed from a Url element whose trimmed text content is
 * the address. createElement writes the same fields back as an element, createJson as a JSON
 * object, and buildString as indented text. Validation checks the address only for enabled entries
 * and requires an absolute URI. isEnabled also turns false once a DisableItem markup item is
 * attached.
 */
package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.json.JSONHandler;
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

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A URL with an identifier and a type that says what it is for:
 *
 * <pre>
 * &lt;cfgo:Url id="token" type="token"&gt;https://as.example/token&lt;/cfgo:Url&gt;
 * </pre>
 */
public class CFGOUrl extends XMLBase implements HasId, HasIsEnabled {

    public static final String TAG_NAME = "Url";

    private static final String ATTR_ID = "id";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_ENABLED = "enabled";

    /**
     * Builds URLs from Url elements in the CFGO namespace, and is the only route to the private
     * element constructor.
     */
    private static final XMLBaseFactory<CFGOUrl> FACTORY = new XMLBaseFactoryImpl<CFGOUrl>(CFGOConstants.CFGO_NS, TAG_NAME) {
        @Override
        public CFGOUrl newInstance(Element element) {
            return new CFGOUrl(element);
        }
    };

    public static XMLBaseFactory<CFGOUrl> getFactory() {
        return FACTORY;
    }

    /**
     * Lets a parent element definition accept any number of Url children, keyed by the factory's
     * qualified name.
     */
    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE =
            new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE);

    /**
     * Only id, type and enabled are declared as attributes, because the address itself is the
     * element's text.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new ValidationItem[] {
                new AttrDefString(ATTR_ID),
                new AttrDefString(ATTR_TYPE),
                ATTR_DEF_ENABLED_DEFAULT_TRUE
            });

    private final String m_id;
    private final String m_type;
    /**
     * The address as written, trimmed; null when the element has no text.
     */
    private final String m_url;
    private final boolean m_enabled;

    /**
     * @param id identifier of the URL
     * @param type what the URL is for
     * @param url the URL
     */
    public CFGOUrl(String id, String type, String url) {
        // Creates a fresh Url element in the CFGO namespace rather than wrapping a parsed one.
        super(TAG_NAME, CFGOConstants.CFGO_NS);
        m_id = StringUtil.notEmpty(id);
        m_type = StringUtil.notEmpty(type);
        m_url = StringUtil.notEmpty(url);
        // The code-side constructor takes no flag, so these objects always start enabled.
        m_enabled = true;
    }

    /**
     * Copy constructor.
     */
    public CFGOUrl(CFGOUrl other) {
        super(other);
        m_id = other.m_id;
        m_type = other.m_type;
        m_url = other.m_url;
        m_enabled = other.m_enabled;
    }

    private CFGOUrl(Element element) {
        super(element);
        m_id = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_ID));
        m_type = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_TYPE));
        // Trimming first keeps surrounding whitespace or line breaks in the element out of the
        // stored value and out of the URI check.
        final String text = XMLUtil.getText(element);
        m_url = text != null ? StringUtil.notEmpty(text.trim()) : null;
        m_enabled = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_ENABLED, true);
    }

    @Override
    public String getId() {
        return m_id;
    }

    /**
     * @return what the URL is for, or null
     */
    public String getType() {
        return m_type;
    }

    /**
     * @return true when the URL has the type
     */
    public boolean isType(String type) {
        // Exact, case-sensitive comparison; a URL without a type matches no argument, not even
        // null.
        return m_type != null && m_type.equals(type);
    }

    public String getUrl() {
        return m_url;
    }

    /**
     * @return false when the configuration disables the item, or validation has disabled it
     */
    @Override
    public boolean isEnabled() {
        return m_enabled && getMarkupItem(DisableItem.class) == null;
    }

    @Override
    public Element createElement(Document document) {
        final Element element = super.createElement(document);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ID, m_id);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_TYPE, m_type);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ENABLED, m_enabled, true);
        // Text is set only when an address exists.
        if (m_url != null) {
            XMLUtil.setText(element, m_url);
        }
        return element;
    }

    /**
     * Writes the URL as a JSON object with its identifier, type, URL and enabled flag.
     */
    @Override
    public void createJson(JSONHandler json) throws IOException {
        json.startObject();
        if (m_id != null) {
            json.name(ATTR_ID);
            json.value(m_id);
        }
        if (m_type != null) {
            json.name(ATTR_TYPE);
            json.value(m_type);
        }
        // The url key is always written, as JSON null when missing, while id and type are left out
        // when null.
        json.name("url");
        if (m_url != null) {
            json.value(m_url);
        } else {
            json.nullValue();
        }
        json.name(ATTR_ENABLED);
        json.value(m_enabled);
        json.endObject();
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
     * An enabled URL must have a value that is an absolute URI.
     */
    @Override
    public void validate(ValidationMessages messages) {
        // The superclass checks run even for a disabled URL; only the address checks below depend
        // on the enabled flag.
        try (ValidationMessages context = messages.pushNestedEntityContext(this)) {
            super.validate(context);
            if (m_enabled) {
                if (m_url == null) {
                    context.addError("Missing URL.");
                } else {
                    try {
                        if (!new URI(m_url).isAbsolute()) {
                            context.addError("The URL is not absolute: " + m_url);
                        }
                    } catch (URISyntaxException e) {
                        context.addError("Invalid URL '" + m_url + "': " + e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, "Id", m_id, indent + 1);
        StringUtil.toString(sb, "Type", m_type, indent + 1);
        StringUtil.toString(sb, "URL", m_url, indent + 1);
        StringUtil.toString(sb, "Enabled", Boolean.valueOf(m_enabled), indent + 1);
        return sb;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal URLs hash alike. Attached markup items
        // such as DisableItem take no part here.
        return Objects.hash(m_id, m_type, m_url, Boolean.valueOf(m_enabled));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final CFGOUrl other = (CFGOUrl) obj;
        return Objects.equals(m_id, other.m_id) && Objects.equals(m_type, other.m_type)
                && Objects.equals(m_url, other.m_url) && m_enabled == other.m_enabled;
    }
}
