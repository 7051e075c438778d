/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.jw;

/**
 * Thrown when a JSON Web object (such as a JWK set) is well-formed JSON but its content is not
 * acceptable.
 */
public class JWValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    public JWValidationException(String message) {
        super(message);
    }

    public JWValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
