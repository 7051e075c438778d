/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.interfaces.base;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * An item with a name to show to people, held in the "displayName" attribute of its element.
 */
public interface HasDisplayName {

    /** The display name attribute, which may be left out. */
    AttrDefString ATTR_DEF_DISPLAYNAME_OPTIONAL = new AttrDefString("displayName", Namespace.NULL, Required.OPTIONAL);

    /**
     * Added after the definitions of a base class that requires the display name, it makes the
     * display name optional: a later definition of the same attribute replaces an earlier one.
     */
    AttrDefString ATTR_DEF_OVERRIDE_DISPLAY_NAME_AS_OPTIONAL =
        new AttrDefString("displayName", Namespace.NULL, Required.OPTIONAL);
}
