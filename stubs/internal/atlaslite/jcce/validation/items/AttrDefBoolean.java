/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * Definition of an optional attribute holding "true" or "false" (ignoring case).
 */
public class AttrDefBoolean extends AttrDefItem {

    public AttrDefBoolean(String name) {
        super(name, Namespace.NULL, null, null, null);
    }

    /**
     * Sets the value that applies when the attribute is absent.
     *
     * @return this definition
     */
    public AttrDefBoolean defaultValue(boolean value) {
        setDefaultValue(Boolean.toString(value));
        return this;
    }

    @Override
    protected void validateValue(String value, ValidationMessages messages) {
        String text = value.trim();
        if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)) {
            addInvalidValue(value, "true or false", messages);
        }
    }
}
