/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.interfaces.base;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;

/**
 * An item with a numeric identifier, held in the "nId" attribute of its element; a negative value
 * means that it is not set.
 */
public interface HasNId {

    /** The numeric identifier attribute, which must be present and not negative. */
    AttrDefInteger ATTR_DEF_REQUIRED_NID = new AttrDefInteger("nId", Required.REQUIRED, 0, Integer.MAX_VALUE);

    int getNId();
}
