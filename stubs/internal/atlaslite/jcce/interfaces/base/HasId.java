/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.interfaces.base;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * An item with an identifier, held in the "id" attribute of its element.
 */
public interface HasId {

    /** The identifier attribute, which may be left out. */
    AttrDefString ATTR_DEF_ID_OPTIONAL = new AttrDefString("id", Namespace.NULL, Required.OPTIONAL);

    /**
     * Added after the definitions of a base class that requires the identifier, it makes the
     * identifier optional: a later definition of the same attribute replaces an earlier one.
     */
    AttrDefString ATTR_DEF_OVERRIDE_ID_AS_OPTIONAL = new AttrDefString("id", Namespace.NULL, Required.OPTIONAL);

    String getId();
}
