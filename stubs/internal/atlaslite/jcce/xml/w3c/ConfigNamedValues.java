/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A group of named values ({@link ConfigNamedValue} children, in the namespace of the group), by
 * default written as a {@code <NamedValues>} element.
 */
public class ConfigNamedValues extends XMLBase {

    public static final String TAG_NAME = "NamedValues";

    private final List<ConfigNamedValue> m_values = new ArrayList<>();

    /**
     * An empty group.
     *
     * @param localName local name of the element
     * @param namespace namespace of the element and of its named values
     */
    public ConfigNamedValues(String localName, Namespace namespace) {
        super(localName, namespace);
    }

    /**
     * Copies a group with copies of its named values.
     */
    public ConfigNamedValues(ConfigNamedValues source) {
        super(source);
        for (ConfigNamedValue value : source.m_values) {
            m_values.add(new ConfigNamedValue(value));
        }
    }

    private ConfigNamedValues(Element element) {
        super(element);
        m_values.addAll(newCollection(element, ConfigNamedValue.getFactory(getNamespace())));
    }

    /**
     * @return a factory of groups written as {@code <NamedValues>} in the namespace
     */
    public static XMLBaseFactory<ConfigNamedValues> getFactory(Namespace namespace) {
        return getFactory(TAG_NAME, namespace);
    }

    /**
     * @return a factory of groups written as elements of the given name
     */
    public static XMLBaseFactory<ConfigNamedValues> getFactory(String localName, Namespace namespace) {
        return new XMLBaseFactoryImpl<ConfigNamedValues>(namespace, localName) {
            @Override
            public ConfigNamedValues newInstance(Element element) {
                return new ConfigNamedValues(element);
            }
        };
    }

    /**
     * Adds a named value, after those already held.
     */
    public void add(String name, String value) {
        m_values.add(new ConfigNamedValue(getNamespace(), name, value));
    }

    /**
     * @return the named values that are enabled, in order
     */
    public Collection<ConfigNamedValue> getEnabledNamedValues() {
        List<ConfigNamedValue> enabled = new ArrayList<>(m_values.size());
        for (ConfigNamedValue value : m_values) {
            if (value.isEnabled()) {
                enabled.add(value);
            }
        }
        return enabled;
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        items = super.getValidationItems(items);
        if (items != null) {
            items.add(new ElementDefStaticChild(ConfigNamedValue.TAG_NAME, getNamespace(), Cardinality.ZEROORMORE));
        }
        return items;
    }

    @Override
    public void validate(ValidationMessages messages) {
        super.validate(messages);
        validate(messages, m_values);
    }

    @Override
    public Element createElement(Document document) {
        Element element = super.createElement(document);
        append(element, m_values);
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        sb = super.buildString(sb, depth);
        for (ConfigNamedValue value : m_values) {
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
        return super.equals(other) && m_values.equals(((ConfigNamedValues) other).m_values);
    }
}
