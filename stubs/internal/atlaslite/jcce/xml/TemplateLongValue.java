/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;

/**
 * A whole number kept in an XML attribute, with whether it was set and a default.
 */
public class TemplateLongValue extends TemplateValueBase {

    private final long m_default;
    private long m_value;

    public TemplateLongValue(String name, long defaultValue) {
        super(name);
        m_default = defaultValue;
        m_value = defaultValue;
    }

    /**
     * @return the set value, else the default
     */
    public long get() {
        return isSet() ? m_value : m_default;
    }

    public void set(long value) {
        m_value = value;
        setSet(true);
    }

    /**
     * Takes the value and the set state of the other value.
     */
    public void copy(TemplateLongValue other) {
        m_value = other.m_value;
        setSet(other.isSet());
    }

    @Override
    void read(Element element, QName attribute) {
        set(XMLUtil.getLongAttributeNS(element, attribute.getNamespace(), attribute.getLocalName(), get()));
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
