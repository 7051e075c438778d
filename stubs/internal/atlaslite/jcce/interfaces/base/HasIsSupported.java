/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.interfaces.base;

/**
 * A value (such as an algorithm) that the running platform may or may not support.
 */
public interface HasIsSupported {

    boolean isSupported();
}
