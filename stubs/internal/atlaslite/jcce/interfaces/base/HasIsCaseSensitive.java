/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.interfaces.base;

import internal.atlaslite.jcce.validation.items.AttrDefBoolean;

/**
 * An item whose comparisons may or may not tell upper and lower case apart, as set by the
 * "caseSensitive" attribute of its element.
 */
public interface HasIsCaseSensitive {

    /** The case sensitivity attribute, false when left out. */
    AttrDefBoolean ATTR_DEF_CASE_SENSITIVE_DEFAULT_FALSE = new AttrDefBoolean("caseSensitive").defaultValue(false);
}
