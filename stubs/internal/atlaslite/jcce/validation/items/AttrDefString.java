/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * Definition of an attribute holding any text.
 */
public class AttrDefString extends AttrDefItem {

    /**
     * An optional attribute without namespace.
     */
    public AttrDefString(String name) {
        this(name, Namespace.NULL, Required.OPTIONAL);
    }

    public AttrDefString(String name, Required required) {
        this(name, Namespace.NULL, required);
    }

    public AttrDefString(String name, Namespace namespace, Required required) {
        super(name, namespace, required, null, null);
    }

    /**
     * A deprecated attribute without namespace.
     *
     * @param deprecationMessage what to use instead
     */
    public AttrDefString(String name, Required required, Deprecation deprecation, String deprecationMessage) {
        super(name, Namespace.NULL, required, deprecation, deprecationMessage);
    }

    /**
     * A deprecated optional attribute without namespace.
     *
     * @param deprecationMessage what to use instead
     */
    public AttrDefString(String name, Deprecation deprecation, String deprecationMessage) {
        this(name, Required.OPTIONAL, deprecation, deprecationMessage);
    }
}
