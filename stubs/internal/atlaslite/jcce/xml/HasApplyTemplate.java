/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml;

/**
 * An item whose unset values can be taken from a template.
 *
 * @param <T> the kind of template
 */
public interface HasApplyTemplate<T> {

    /**
     * Takes from the template every value that this item does not set itself.
     */
    void applyTemplate(T template);
}
