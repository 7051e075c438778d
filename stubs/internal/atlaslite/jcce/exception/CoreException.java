/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;

/**
 * The checked exception of the library.
 */
public class CoreException extends Exception {

    private static final long serialVersionUID = 1L;

    /** An exception whose message is the text of the loggable message. */
    public CoreException(LoggableMessage message, Throwable cause) {
        super(message == null ? null : message.getMessage(), cause);
    }

    public CoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
