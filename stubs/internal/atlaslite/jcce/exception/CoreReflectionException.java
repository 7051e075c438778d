/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.exception;

/**
 * Thrown when a class cannot be loaded, checked or instantiated by reflection.
 */
public class CoreReflectionException extends CoreException {

    private static final long serialVersionUID = 1L;

    public CoreReflectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
