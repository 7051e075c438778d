/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.interfaces.base;

/**
 * An item with a name to use for it in log and validation messages.
 */
public interface HasLoggableName {

    String getLoggableName();
}
