/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.logging;

/**
 * Describes an item that may be logged, such as a request parameter: its name, and whether its
 * value is sensitive and must be masked in logs.
 */
public class LogItemDescriptor {

    private final String m_name;
    private final boolean m_sensitive;

    public LogItemDescriptor(String name, boolean sensitive) {
        m_name = name;
        m_sensitive = sensitive;
    }
}
