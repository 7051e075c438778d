/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import org.w3c.dom.Element;

/**
 * Keeps the identifier ("id" attribute, required) and display name ("displayName" attribute,
 * optional) of an item: read from the element, checked, and written back.
 */
public class XmlHasIdImpl implements HasId, HasDisplayName, HasValidation, CanAppend, HasBuildString {

    static final String ATTR_ID = "id";
    static final String ATTR_DISPLAY_NAME = "displayName";

    private static final ValidationItem ATTR_DEF_ID = new AttrDefString(ATTR_ID, Namespace.NULL, Required.REQUIRED);

    private final XMLBase m_owner;
    private String m_id;
    private String m_displayName;

    /**
     * @param owner the item whose identifier this is
     * @param id the identifier
     * @param displayName the display name, may be null
     */
    public XmlHasIdImpl(XMLBase owner, String id, String displayName) {
        m_owner = owner;
        setId(id);
        setDisplayName(displayName);
    }

    /**
     * A copy of the identifier and display name of another item.
     */
    public XmlHasIdImpl(XMLBase owner, XmlHasIdImpl other) {
        this(owner, other.getId(), other.getDisplayName());
    }

    /**
     * The identifier and display name read from the attributes of the element.
     */
    public XmlHasIdImpl(XMLBase owner, Element element) {
        this(owner, XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_ID),
            XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_DISPLAY_NAME));
    }

    @Override
    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = StringUtil.notEmpty(id);
    }

    public String getDisplayName() {
        return m_displayName;
    }

    public void setDisplayName(String displayName) {
        m_displayName = StringUtil.notEmpty(displayName);
    }

    /**
     * Adds the definitions of the two attributes.
     */
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        Collection<ValidationItem> result = null != items ? items : new ArrayList<>();
        result.add(ATTR_DEF_ID);
        result.add(HasDisplayName.ATTR_DEF_DISPLAYNAME_OPTIONAL);
        return result;
    }

    /**
     * What tells the item apart in validation messages: its identifier, or null when it has none.
     */
    public String getValidationNameQualifier() {
        return null != getId() ? ATTR_ID + '=' + getId() : null;
    }

    /**
     * The identifier is required.
     */
    @Override
    public void validate(ValidationMessages messages) {
        if (!StringUtil.isDefined(getId())) {
            messages.addError("Missing identifier (\"" + ATTR_ID + "\")"
                + (null != m_owner ? " of <" + m_owner.getLocalName() + ">." : "."));
        }
    }

    /**
     * Writes the two attributes to the element.
     */
    @Override
    public void append(Element element) {
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ID, getId());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_DISPLAY_NAME, getDisplayName());
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        StringUtil.toString(sb, "Id", getId(), depth);
        StringUtil.toString(sb, "Display name", getDisplayName(), depth);
        return sb;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId(), getDisplayName());
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof XmlHasIdImpl)) {
            return false;
        }
        XmlHasIdImpl that = (XmlHasIdImpl) other;
        return Objects.equals(getId(), that.getId()) && Objects.equals(getDisplayName(), that.getDisplayName());
    }

    @Override
    public String toString() {
        return buildString(new StringBuilder(), 0).toString();
    }
}
