/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An item with an identifier ("id" attribute) and a display name ("displayName" attribute).
 * <p>
 * A subclass may name another attribute that can hold the identifier ({@link #getIdAttrSynonym()});
 * the identifier is then read from "id" or, when that is left out, from the synonym. It is always
 * written as "id".
 */
public abstract class ConfigIdBase extends XMLBase implements HasId, HasDisplayName {

    private static final String ATTR_ID = "id";
    private static final String ATTR_DISPLAY_NAME = "displayName";

    /** The identifier is required, the display name is not. */
    private static final ValidationItem ATTR_DEF_ID = new AttrDefString(ATTR_ID, Namespace.NULL, Required.REQUIRED);

    /** A "${name}" place holder in an attribute value, replaced from the given properties. */
    private static final Pattern PLACE_HOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    private final String m_id;
    private final String m_displayName;

    /**
     * A new item.
     *
     * @param id identifier
     * @param displayName display name, may be null
     * @param tagName local name of the element
     * @param namespace namespace of the element
     */
    protected ConfigIdBase(String id, String displayName, String tagName, Namespace namespace) {
        super(tagName, namespace);
        m_id = StringUtil.notEmpty(id);
        m_displayName = StringUtil.notEmpty(displayName);
    }

    /**
     * A copy of another item.
     */
    protected ConfigIdBase(ConfigIdBase other) {
        super(other);
        m_id = other.getId();
        m_displayName = other.getDisplayName();
    }

    /**
     * A copy of another item with another identifier and display name; null keeps those of the other
     * item.
     */
    protected ConfigIdBase(String id, String displayName, ConfigIdBase other) {
        super(other);
        m_id = null != id ? StringUtil.notEmpty(id) : other.getId();
        m_displayName = null != displayName ? StringUtil.notEmpty(displayName) : other.getDisplayName();
    }

    /**
     * A copy of another item with another element name, identifier and display name; a null
     * identifier or display name keeps that of the other item.
     */
    protected ConfigIdBase(String id, String displayName, String tagName, ConfigIdBase other) {
        super(tagName, other.getNamespace());
        m_id = null != id ? StringUtil.notEmpty(id) : other.getId();
        m_displayName = null != displayName ? StringUtil.notEmpty(displayName) : other.getDisplayName();
    }

    /**
     * An item read from the element.
     */
    protected ConfigIdBase(Element element) {
        this(element, (Properties) null);
    }

    /**
     * An item read from the element; "${name}" place holders in the identifier and display name
     * are replaced by the values of the properties.
     */
    protected ConfigIdBase(Element element, Properties replacements) {
        super(element);
        m_id = StringUtil.notEmpty(replace(readId(element), replacements));
        m_displayName = StringUtil.notEmpty(
            replace(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_DISPLAY_NAME), replacements));
    }

    /**
     * An item read from the element, which is expected in the given namespace; an element of another
     * namespace is reported when the item is validated, naming where it was found.
     *
     * @param ancestorInfo where the element was found, for the message
     */
    protected ConfigIdBase(Element element, String ancestorInfo, Namespace expectedNamespace, Properties replacements) {
        this(element, replacements);
        if (null != expectedNamespace && !expectedNamespace.equals(getNamespace())) {
            getConstructionMessages().addConstructionError("Element <" + getLocalName() + ">"
                + (StringUtil.isDefined(ancestorInfo) ? " in " + ancestorInfo : "") + " is in namespace \""
                + getNamespace().getURI() + "\" instead of \"" + expectedNamespace.getURI() + "\".");
        }
    }

    private String readId(Element element) {
        String id = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_ID);
        String synonym = getIdAttrSynonym();
        if (!StringUtil.isDefined(id) && StringUtil.isDefined(synonym)) {
            id = XMLUtil.getAttributeNS(element, Namespace.NULL, synonym);
        }
        return id;
    }

    private static String replace(String value, Properties replacements) {
        if (null == value || null == replacements || replacements.isEmpty()) {
            return value;
        }
        Matcher matcher = PLACE_HOLDER.matcher(value);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            String replacement = replacements.getProperty(matcher.group(1));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(null != replacement ? replacement : matcher.group()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Another attribute that holds the identifier, or null when it is only held by "id". Called
     * while the item is read, so it must not depend on the fields of the subclass.
     */
    protected String getIdAttrSynonym() {
        return null;
    }

    @Override
    public String getId() {
        return m_id;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        Collection<ValidationItem> result = super.getValidationItems(items);
        if (null != result) {
            result.add(ATTR_DEF_ID);
            result.add(HasDisplayName.ATTR_DEF_DISPLAYNAME_OPTIONAL);
        }
        return result;
    }

    /**
     * Creates the element with the identifier and the display name.
     */
    @Override
    public Element createElement(Document document) {
        Element element = super.createElement(document);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ID, getId());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_DISPLAY_NAME, getDisplayName());
        return element;
    }

    /**
     * Writes the identifier and display name as members of the current JSON object.
     */
    @Override
    protected void createJson(JSONHandler json) throws IOException {
        super.createJson(json);
        JSONUtils.value(json, ATTR_ID, getId());
        JSONUtils.value(json, ATTR_DISPLAY_NAME, getDisplayName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getId(), getDisplayName());
    }

    @Override
    public boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        }
        ConfigIdBase that = (ConfigIdBase) other;
        return Objects.equals(getId(), that.getId()) && Objects.equals(getDisplayName(), that.getDisplayName());
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        StringBuilder result = super.buildString(sb, depth);
        StringUtil.toString(result, "Id", getId(), depth + 1);
        StringUtil.toString(result, "Display name", getDisplayName(), depth + 1);
        return result;
    }
}
