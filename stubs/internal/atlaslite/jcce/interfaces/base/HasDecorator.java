/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.interfaces.base;

/**
 * An item marked with a decorator, a free label that picks it out among items of its kind.
 */
public interface HasDecorator {
}
