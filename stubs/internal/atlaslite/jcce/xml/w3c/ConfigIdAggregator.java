/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.HasIsEmpty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The child items of one kind held by a configuration item (its owner), each known by its
 * identifier ({@link HasId#getId()}), in the order they were added.
 * <p>
 * Adding does not replace an item with the same identifier: callers that want replacement use
 * {@link #replaceValue(Object)} or remove first. Identifiers held more than once are reported by
 * {@link #validate(ValidationMessages)}.
 *
 * @param <T> the kind of child item
 */
public class ConfigIdAggregator<T> implements HasValidation, CanAppend, HasBuildString, HasIsEmpty {

    private final XMLBase m_owner;
    private final List<T> m_values = new ArrayList<>();

    /**
     * An empty aggregator.
     *
     * @param owner the item that holds the children
     */
    public ConfigIdAggregator(XMLBase owner) {
        m_owner = owner;
    }

    /**
     * An aggregator holding the given items, in their order. The items themselves are held, not
     * copies of them.
     *
     * @param owner  the item that holds the children
     * @param values the children; null for none
     */
    public ConfigIdAggregator(XMLBase owner, Collection<? extends T> values) {
        this(owner);
        setValues(values);
    }

    /**
     * @return the identifier of an item; null for an item without identifier
     */
    protected String getId(T value) {
        return (value instanceof HasId) ? ((HasId) value).getId() : null;
    }

    /**
     * @return the items, in order, as a collection that cannot be changed
     */
    public Collection<T> getValues() {
        return Collections.unmodifiableList(m_values);
    }

    /**
     * Replaces all items by the given ones; null removes all.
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
     * @return the first item with the identifier, or null
     */
    public T getValue(String id) {
        for (T value : m_values) {
            if (Objects.equals(id, getId(value))) {
                return value;
            }
        }
        return null;
    }

    /**
     * Adds the item at the end, even when another item has the same identifier; null is ignored.
     */
    public void addValue(T value) {
        if (value != null) {
            m_values.add(value);
        }
    }

    /**
     * Removes the first item with the identifier.
     *
     * @return the item removed, or null when there was none
     */
    public T removeValue(String id) {
        for (ListIterator<T> it = m_values.listIterator(); it.hasNext();) {
            T value = it.next();
            if (Objects.equals(id, getId(value))) {
                it.remove();
                return value;
            }
        }
        return null;
    }

    /**
     * Removes the first item with the same identifier as the given one.
     *
     * @return the item removed, or null when there was none
     */
    public T removeValue(T value) {
        return (value != null) ? removeValue(getId(value)) : null;
    }

    /**
     * Puts the item in the place of the first item with the same identifier, or adds it at the end
     * when there is none; null is ignored.
     *
     * @return the item replaced, or null when there was none
     */
    public T replaceValue(T value) {
        if (value == null) {
            return null;
        }
        String id = getId(value);
        for (ListIterator<T> it = m_values.listIterator(); it.hasNext();) {
            T old = it.next();
            if (Objects.equals(id, getId(old))) {
                it.set(value);
                return old;
            }
        }
        m_values.add(value);
        return null;
    }

    @Override
    public boolean isEmpty() {
        return m_values.isEmpty();
    }

    /**
     * Appends the element of each item to the parent, in order.
     */
    @Override
    public void append(Element parent) {
        for (T value : m_values) {
            if (value instanceof CanAppend) {
                ((CanAppend) value).append(parent);
            }
        }
    }

    /**
     * Validates each item, then reports each identifier held by more than one item.
     */
    @Override
    public void validate(ValidationMessages messages) {
        for (T value : m_values) {
            if (value instanceof HasValidation) {
                ((HasValidation) value).validate(messages);
            }
        }
        Set<String> seen = new HashSet<>();
        Set<String> reported = new HashSet<>();
        for (T value : m_values) {
            String id = getId(value);
            if (id != null && !seen.add(id) && reported.add(id)) {
                messages.addError("Duplicate identifier \"" + id + "\".");
            }
        }
    }

    /**
     * Writes the description of each item at the given depth.
     */
    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        if (sb == null) {
            sb = new StringBuilder();
        }
        for (T value : m_values) {
            StringUtil.toString(sb, value, depth);
        }
        return sb;
    }

    @Override
    public String toString() {
        return buildString(new StringBuilder(), 0).toString();
    }
}
