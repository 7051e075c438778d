/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;

/**
 * An enumeration constant kept in an XML attribute, with whether it was set and a default. The
 * XML text is that of {@link XMLEnum} for constants that implement it. Setting null unsets it.
 *
 * @param <T> the enumeration
 */
public class TemplateEnumValue<T extends Enum<T>> extends TemplateValueBase {

    private final T m_default;
    private T m_value;

    public TemplateEnumValue(String name, T defaultValue) {
        super(name);
        m_default = defaultValue;
    }

    /**
     * @return the set value, else the default
     */
    public T get() {
        return isSet() ? m_value : m_default;
    }

    /**
     * Sets the value; null unsets it.
     */
    public void set(T value) {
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
    public void copy(TemplateEnumValue<T> other) {
        m_value = other.m_value;
        setSet(other.isSet());
    }

    /**
     * Takes the template's value when this value is not set and the template's is.
     */
    public void applyTemplate(TemplateEnumValue<T> template) {
        if (!isSet() && template.isSet()) {
            copy(template);
        }
    }

    /**
     * Unknown text leaves the value in effect.
     */
    @Override
    void read(Element element, QName attribute) {
        set(XMLUtil.getEnumAttributeNS(element, attribute.getNamespace(), attribute.getLocalName(), get()));
    }

    @Override
    void write(Element parent, QName attribute) {
        XMLUtil.setAttributeNS(parent, attribute.getNamespace(), attribute.getLocalName(), m_value);
    }

    @Override
    Object effectiveValue() {
        return get();
    }
}
