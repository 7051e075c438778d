/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.exception;

/**
 * Thrown when an operation would go past a fixed limit.
 */
public class CoreLimitExceededException extends CoreException {

    private static final long serialVersionUID = 1L;

    public CoreLimitExceededException(String message) {
        super(message, null);
    }
}
