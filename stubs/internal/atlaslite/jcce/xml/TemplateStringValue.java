/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;

/**
 * A string kept in an XML attribute, with whether it was set and a default. Setting null unsets
 * it. Subclasses can convert the value when it is set or written.
 */
public class TemplateStringValue extends TemplateValueBase {

    private final String m_default;
    private String m_value;

    /**
     * @param name the attribute name; the default is null
     */
    public TemplateStringValue(String name) {
        this(name, null);
    }

    public TemplateStringValue(String name, String defaultValue) {
        super(name);
        m_default = defaultValue;
    }

    /**
     * @return the set value, else the default
     */
    public String get() {
        return isSet() ? m_value : m_default;
    }

    /**
     * Sets the value; null unsets it.
     */
    public void set(String value) {
        setValue(value);
    }

    /**
     * Stores the value; every way of setting it other than copying goes through here. Null
     * unsets the value.
     */
    protected void setValue(String value) {
        m_value = value;
        setSet(value != null);
    }

    /**
     * Unsets the value, so that the default applies again.
     */
    public void reset() {
        m_value = null;
        setSet(false);
    }

    /**
     * Takes the value and the set state of the other value.
     */
    public void copy(TemplateStringValue other) {
        m_value = other.m_value;
        setSet(other.isSet());
    }

    /**
     * Takes the template's value when this value is not set and the template's is.
     */
    public void applyTemplate(TemplateStringValue template) {
        if (!isSet() && template.isSet()) {
            copy(template);
        }
    }

    @Override
    void read(Element element, QName attribute) {
        setValue(XMLUtil.getAttributeNS(element, attribute.getNamespace(), attribute.getLocalName()));
    }

    @Override
    void write(Element parent, QName attribute) {
        writeAttribute(parent, attribute, m_value);
    }

    /**
     * Writes the value to the attribute.
     */
    protected void writeAttribute(Element parent, QName attribute, String value) {
        XMLUtil.setAttributeNS(parent, attribute.getNamespace(), attribute.getLocalName(), value);
    }

    @Override
    Object effectiveValue() {
        return get();
    }
}
