/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml;

/**
 * An item that can tell whether it holds nothing worth writing.
 */
public interface HasIsEmpty {
    boolean isEmpty();
}
