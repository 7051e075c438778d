/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation;

/**
 * Marks an item that must not be disabled automatically when its validation finds errors (see
 * {@link internal.atlaslite.jcce.configuration.ConfigUtil#disableIfError}); its errors are
 * reported as they are.
 */
public interface NoAutoDisable {
}
