/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Definition of an optional attribute whose value is one of a fixed set of strings, matched
 * exactly.
 */
public class AttrDefConstant extends AttrDefItem {

    private final Collection<String> m_values;

    /**
     * @param values the allowed values
     */
    public AttrDefConstant(String name, Collection<? extends String> values) {
        super(name, Namespace.NULL, null, null, null);
        m_values = (values != null) ? Collections.unmodifiableList(new ArrayList<>(values)) : Collections.emptyList();
    }

    /**
     * Sets the value that applies when the attribute is absent.
     *
     * @return this definition
     */
    public AttrDefConstant defaultValue(String value) {
        setDefaultValue(value);
        return this;
    }

    @Override
    protected void validateValue(String value, ValidationMessages messages) {
        if (!m_values.contains(value)) {
            addInvalidValue(value, "one of " + String.join(", ", m_values), messages);
        }
    }
}
