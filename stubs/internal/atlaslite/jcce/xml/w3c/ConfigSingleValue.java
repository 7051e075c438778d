/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.StringUtil;

import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An element that holds a single value as its text.
 */
public abstract class ConfigSingleValue extends XMLBase {

    private final String m_value;

    /**
     * @param value the value (text of the element)
     * @param tagName local name of the element
     * @param namespace namespace of the element
     */
    protected ConfigSingleValue(String value, String tagName, Namespace namespace) {
        super(tagName, namespace);
        m_value = value;
    }

    protected ConfigSingleValue(ConfigSingleValue other) {
        super(other);
        m_value = other.getValue();
    }

    /**
     * The value is the trimmed text of the element.
     */
    protected ConfigSingleValue(Element element) {
        super(element);
        String text = t_getText(element);
        m_value = null != text ? text.trim() : null;
    }

    public String getValue() {
        return m_value;
    }

    @Override
    public Element createElement(Document document) {
        Element element = super.createElement(document);
        if (null != getValue()) {
            element.appendChild(document.createTextNode(getValue()));
        }
        return element;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getValue());
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && Objects.equals(getValue(), ((ConfigSingleValue) other).getValue());
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        StringBuilder result = super.buildString(sb, depth);
        StringUtil.toString(result, "Value", getValue(), depth + 1);
        return result;
    }
}
