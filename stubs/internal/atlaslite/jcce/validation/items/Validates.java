/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import java.util.Collection;

/**
 * Something that describes the content of its element by validation items.
 */
public interface Validates {

    /**
     * Adds the definitions of this item to the collection.
     *
     * @param items the collection to add to; may be null
     * @return the collection that holds the definitions (null when nothing can be added)
     */
    Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items);
}
