/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Objects;

import org.w3c.dom.Element;

/**
 * Common part of the template values: a value kept in an unqualified XML attribute, together with
 * whether it was set. An unset value reads as its default, is not written, and takes the value of
 * a template applied to it.
 */
abstract class TemplateValueBase implements CanAppend, HasIsEmpty {

    private final QName m_attribute;
    private boolean m_set;

    /**
     * @param name the attribute name
     */
    TemplateValueBase(String name) {
        m_attribute = new QName(name, Namespace.NULL);
    }

    /**
     * @return true when the value was set, by a setter, from XML, or by a template
     */
    public boolean isSet() {
        return m_set;
    }

    /**
     * @return true when the value is not set
     */
    @Override
    public boolean isEmpty() {
        return !m_set;
    }

    /**
     * Marks the value as set or unset; the value itself is kept by the subclass.
     */
    void setSet(boolean set) {
        m_set = set;
    }

    /**
     * Reads the value from the attribute of the element. An absent attribute leaves the value
     * unchanged.
     */
    public void set(Element element) {
        if (XMLUtil.hasAttributeNS(element, m_attribute.getNamespace(), m_attribute.getLocalName())) {
            read(element, m_attribute);
        }
    }

    /**
     * Writes the attribute to the element when the value is set.
     */
    @Override
    public void append(Element parent) {
        if (m_set) {
            write(parent, m_attribute);
        }
    }

    /**
     * Reads the value from an attribute known to be present.
     */
    abstract void read(Element element, QName attribute);

    /**
     * Writes the set value to the attribute.
     */
    abstract void write(Element parent, QName attribute);

    /**
     * @return the value in effect: the set value, else the default
     */
    abstract Object effectiveValue();

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        TemplateValueBase other = (TemplateValueBase) obj;
        return m_set == other.m_set && Objects.equals(effectiveValue(), other.effectiveValue());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(effectiveValue());
    }

    @Override
    public String toString() {
        return m_attribute.getLocalName() + '=' + effectiveValue() + (m_set ? "" : " (default)");
    }
}
