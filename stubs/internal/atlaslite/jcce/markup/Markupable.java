/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.markup;

/**
 * Something to which markup items can be attached: flags and notes (such as "disabled because of
 * configuration errors") that are not part of its value.
 */
public interface Markupable {

    /**
     * Attaches the markup item; it replaces an item of the same class attached before.
     */
    void addMarkupItem(Object item);
}
