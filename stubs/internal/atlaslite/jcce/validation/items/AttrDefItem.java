/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;

/**
 * Definition of an attribute: its name and namespace, whether it is required, its default and
 * whether it is deprecated. Subclasses check the form of the value.
 */
public abstract class AttrDefItem implements ValidationItem {

    private final String m_name;
    private final Namespace m_namespace;
    private final Required m_required;
    private final Deprecation m_deprecation;
    private final String m_deprecationMessage;
    private String m_defaultValue;

    /**
     * @param name               local name of the attribute
     * @param namespace          namespace of the attribute; null for none
     * @param required           whether the attribute must be present; null for optional
     * @param deprecation        whether the attribute is deprecated; null when it is not
     * @param deprecationMessage what to do instead, added to the deprecation warning; may be null
     */
    protected AttrDefItem(String name, Namespace namespace, Required required, Deprecation deprecation,
        String deprecationMessage) {
        m_name = name;
        m_namespace = (namespace != null) ? namespace : Namespace.NULL;
        m_required = (required != null) ? required : Required.OPTIONAL;
        m_deprecation = deprecation;
        m_deprecationMessage = deprecationMessage;
    }

    public String getName() {
        return m_name;
    }

    public QName getQName() {
        return new QName(m_name, m_namespace);
    }

    /**
     * Sets the value, as XML text, that applies when the attribute is absent.
     */
    protected void setDefaultValue(String defaultValue) {
        m_defaultValue = defaultValue;
    }

    boolean isRequired() {
        return m_required == Required.REQUIRED;
    }

    /**
     * @return true when the element has this attribute
     */
    boolean isPresent(Element element) {
        return XMLUtil.hasAttributeNS(element, m_namespace, m_name);
    }

    /**
     * Reports a missing required attribute that declares no default, warns about a deprecated one
     * that is present, and lets the subclass check the form of a present value.
     */
    @Override
    public void validate(Element element, ValidationMessages messages) {
        String value = XMLUtil.getAttributeNS(element, m_namespace, getName());
        if (value == null) {
            if (isRequired() && m_defaultValue == null) {
                messages.addError("Missing required attribute \"" + getName() + "\".");
            }
            return;
        }
        if (m_deprecation == Deprecation.DEPRECATED) {
            String text = "Attribute \"" + getName() + "\" is deprecated.";
            if (m_deprecationMessage != null && !m_deprecationMessage.isEmpty()) {
                text += " " + m_deprecationMessage;
            }
            messages.addWarning(text);
        }
        validateValue(value, messages);
    }

    /**
     * Checks the value of a present attribute. An empty value of a required attribute is an error;
     * subclasses add their own checks.
     */
    protected void validateValue(String value, ValidationMessages messages) {
        if (isRequired() && value.trim().isEmpty()) {
            messages.addError("Attribute \"" + getName() + "\" must not be empty.");
        }
    }

    /**
     * Records that a value has not the expected form.
     *
     * @param expected what the value should be, such as "true or false"
     */
    protected void addInvalidValue(String value, String expected, ValidationMessages messages) {
        messages.addError("Invalid value \"" + value + "\" for attribute \"" + getName() + "\": expected " + expected + ".");
    }
}
