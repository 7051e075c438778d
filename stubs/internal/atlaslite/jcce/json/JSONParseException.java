/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.json;

/**
 * Thrown when a text is not a well-formed JSON document.
 */
public class JSONParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public JSONParseException(String message) {
        super(message);
    }

    public JSONParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
