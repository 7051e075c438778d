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

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An element that holds child items of one kind, read and written with the item factory of the
 * subclass.
 *
 * @param <T> the kind of child item
 */
public abstract class ConfigXmlCollection<T extends XMLBase> extends XMLBase {

    private final Collection<T> m_values;

    /**
     * An empty collection.
     *
     * @param localName local name of the element
     * @param namespace namespace of the element
     */
    protected ConfigXmlCollection(String localName, Namespace namespace) {
        this(null, localName, namespace);
    }

    /**
     * @param values    the children, held as given; null for none
     * @param localName local name of the element
     * @param namespace namespace of the element
     */
    protected ConfigXmlCollection(Collection<? extends T> values, String localName, Namespace namespace) {
        super(localName, namespace);
        m_values = newCollection();
        setValues(values);
    }

    /**
     * Copies another collection. Each child is copied by writing it to XML and reading it back
     * with the item factory, so the copy shares no child with the original.
     */
    protected ConfigXmlCollection(ConfigXmlCollection<? extends T> other) {
        super(other);
        m_values = newCollection();
        if (!other.getValues().isEmpty()) {
            Document document = newDocument();
            XMLBaseFactory<T> factory = getItemFactory();
            for (T value : other.getValues()) {
                addValue(factory.newInstance(value.createElement(document)));
            }
        }
    }

    /**
     * Reads the children that the item factory supports from the element.
     */
    protected ConfigXmlCollection(Element element) {
        super(element);
        m_values = newCollection();
        setValues(newCollection(element, getItemFactory()));
    }

    /**
     * @return the factory that reads the child items
     */
    protected abstract XMLBaseFactory<T> getItemFactory();

    /**
     * @return an empty collection to hold the children; a list, unless a subclass wants another
     *         order or no duplicates
     */
    protected Collection<T> newCollection() {
        return new ArrayList<>();
    }

    private static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the children, as a collection that cannot be changed
     */
    public Collection<T> getValues() {
        return Collections.unmodifiableCollection(m_values);
    }

    /**
     * Replaces all children by the given ones; null removes all.
     */
    public void setValues(Collection<? extends T> values) {
        m_values.clear();
        if (values != null) {
            for (T value : values) {
                addValue(value);
            }
        }
    }

    /**
     * Adds a child; null is ignored.
     */
    public void addValue(T value) {
        if (value != null) {
            m_values.add(value);
        }
    }

    /**
     * @return true when the child was held and has been removed
     */
    public boolean removeValue(T value) {
        return m_values.remove(value);
    }

    public int size() {
        return m_values.size();
    }

    /**
     * Writes the element with the elements of the children.
     */
    @Override
    public Element createElement(Document document) {
        Element element = super.createElement(document);
        append(element, m_values);
        return element;
    }

    /**
     * Validates each child.
     */
    @Override
    public void validate(ValidationMessages messages) {
        super.validate(messages);
        validate(messages, m_values);
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        sb = super.buildString(sb, depth);
        for (T value : m_values) {
            StringUtil.toString(sb, value, depth + 1);
        }
        return sb;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + m_values.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && m_values.equals(((ConfigXmlCollection<?>) other).m_values);
    }
}
