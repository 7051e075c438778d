/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml;

/**
 * An item that can be copied to serve as a template for others.
 *
 * @param <T> the kind of copy made
 */
public interface HasCloneTemplate<T> {

    /**
     * A copy of this item, to apply to other items as a template.
     */
    T cloneTemplate();
}
