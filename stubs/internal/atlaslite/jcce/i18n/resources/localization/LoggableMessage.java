/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.i18n.resources.localization;

import java.util.logging.Level;

/**
 * A message together with the level at which it is to be logged.
 */
public class LoggableMessage {

    private final String m_message;
    private final Level m_level;

    public LoggableMessage(String message, Level level) {
        m_message = message;
        m_level = level;
    }

    public String getMessage() {
        return m_message;
    }

    @Override
    public String toString() {
        return m_message;
    }
}
