/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.interfaces.base;

import internal.atlaslite.jcce.validation.items.AttrDefBoolean;

/**
 * An item that can be switched off, with the "enabled" attribute of its element.
 */
public interface HasIsEnabled {

    /** The enabled attribute, true when left out. */
    AttrDefBoolean ATTR_DEF_ENABLED_DEFAULT_TRUE = new AttrDefBoolean("enabled").defaultValue(true);

    /** The enabled attribute, false when left out. */
    AttrDefBoolean ATTR_DEF_ENABLED_DEFAULT_FALSE = new AttrDefBoolean("enabled").defaultValue(false);

    boolean isEnabled();
}
