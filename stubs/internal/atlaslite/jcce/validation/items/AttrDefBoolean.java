/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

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
}
