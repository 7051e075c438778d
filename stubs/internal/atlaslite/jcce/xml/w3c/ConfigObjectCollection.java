/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element that holds a collection of plain values (such as strings), each written as a child
 * element by the object factory of the subclass.
 *
 * @param <T> the kind of value
 */
public abstract class ConfigObjectCollection<T> extends XMLBase {

    /**
     * Reads and writes one value as a child element of a given name.
     *
     * @param <T> the kind of value
     */
    public abstract static class ObjectFactory<T> {

        private final QName m_name;

        /**
         * @param namespace namespace of the child elements
         * @param localName local name of the child elements
         */
        protected ObjectFactory(Namespace namespace, String localName) {
            m_name = new QName(localName, namespace);
        }

        public QName getQName() {
            return m_name;
        }

        /**
         * @return true when the element has the name of the value elements
         */
        public boolean isSupported(Element element) {
            return m_name.equals(XMLUtil.getQName(element));
        }

        /**
         * @return the value held by a child element; null when it holds none
         */
        public abstract T fromElement(Element element);

        /**
         * Writes the value into a new child element of the parent.
         */
        public abstract void append(Element parent, T value);
    }

    /**
     * Values that are the text of their elements, without surrounding blanks. Elements without
     * text hold no value.
     */
    private static final class StringFactory extends ObjectFactory<String> {

        private StringFactory(Namespace namespace, String localName) {
            super(namespace, localName);
        }

        @Override
        public String fromElement(Element element) {
            String text = XMLUtil.getText(element);
            text = (text != null) ? text.trim() : "";
            return text.isEmpty() ? null : text;
        }

        @Override
        public void append(Element parent, String value) {
            XMLUtil.setText(XMLUtil.appendChildNS(parent, getQName()), value);
        }
    }

    private final Collection<T> m_values;

    /**
     * An empty collection.
     *
     * @param localName local name of the element
     * @param namespace namespace of the element
     */
    protected ConfigObjectCollection(String localName, Namespace namespace) {
        super(localName, namespace);
        m_values = newCollection();
    }

    /**
     * Copies another collection; the values themselves are shared.
     */
    protected ConfigObjectCollection(ConfigObjectCollection<? extends T> source) {
        super(source);
        m_values = newCollection();
        setValues(source.getValues());
    }

    /**
     * Reads the values of the child elements that the object factory supports.
     */
    protected ConfigObjectCollection(Element element) {
        super(element);
        m_values = newCollection();
        ObjectFactory<T> factory = getObjectFactory();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && factory.isSupported((Element) node)) {
                addValue(factory.fromElement((Element) node));
            }
        }
    }

    /**
     * @return the factory that reads and writes the value elements
     */
    protected abstract ObjectFactory<T> getObjectFactory();

    /**
     * @return a factory of values held as the text of elements with the given name
     */
    protected static ObjectFactory<String> getStringFactory(Namespace namespace, String localName) {
        return new StringFactory(namespace, localName);
    }

    /**
     * @return an empty collection to hold the values; a list, unless a subclass wants another
     *         order or no duplicates
     */
    protected Collection<T> newCollection() {
        return new ArrayList<>();
    }

    /**
     * @return what a value is called in descriptions and messages
     */
    protected String getValueLabel() {
        return "Values";
    }

    /**
     * @return the values, as a collection that cannot be changed
     */
    public Collection<T> getValues() {
        return Collections.unmodifiableCollection(m_values);
    }

    /**
     * Replaces all values by the given ones; null removes all.
     */
    public void setValues(Collection<? extends T> values) {
        m_values.clear();
        addValues(values);
    }

    /**
     * Adds the given values after those held; null adds nothing.
     */
    public void addValues(Collection<? extends T> values) {
        if (values != null) {
            for (T value : values) {
                addValue(value);
            }
        }
    }

    /**
     * Adds a value; null is ignored.
     */
    public void addValue(T value) {
        if (value != null) {
            m_values.add(value);
        }
    }

    /**
     * @return true when the value was held and has been removed
     */
    public boolean removeValue(T value) {
        return m_values.remove(value);
    }

    /**
     * @return true when there are no values
     */
    @Override
    public boolean isEmpty() {
        return m_values.isEmpty();
    }

    /**
     * Writes the element with a child element for each value.
     */
    @Override
    public Element createElement(Document document) {
        Element element = super.createElement(document);
        ObjectFactory<T> factory = getObjectFactory();
        for (T value : m_values) {
            factory.append(element, value);
        }
        return element;
    }

    /**
     * Reports values that are empty.
     */
    @Override
    public void validate(ValidationMessages messages) {
        super.validate(messages);
        for (T value : m_values) {
            if (!StringUtil.isDefined(value.toString().trim())) {
                messages.addError(getValueLabel() + ": empty value.");
            }
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        sb = super.buildString(sb, depth);
        StringUtil.toString(sb, getValueLabel(), m_values, depth + 1);
        return sb;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + m_values.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && m_values.equals(((ConfigObjectCollection<?>) other).m_values);
    }
}
