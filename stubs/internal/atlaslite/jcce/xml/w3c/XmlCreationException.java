/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

/**
 * Thrown when an object cannot write its XML form. Unchecked, so createElement callers need not
 * handle it.
 */
public class XmlCreationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public XmlCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
