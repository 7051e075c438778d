/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

/**
 * The URI part of a namespace; the empty string for no namespace.
 */
public final class NamespaceURI {

    /** No namespace. */
    static final NamespaceURI NONE = new NamespaceURI("");

    private final String m_value;

    private NamespaceURI(String value) {
        m_value = value;
    }

    /**
     * @param value the namespace URI; null or empty for no namespace
     */
    public static NamespaceURI get(String value) {
        return (value == null || value.isEmpty()) ? NONE : new NamespaceURI(value);
    }

    /**
     * @return the URI, never null (empty for no namespace)
     */
    public String getValue() {
        return m_value;
    }

    boolean isEmpty() {
        return m_value.isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NamespaceURI && m_value.equals(((NamespaceURI) obj).m_value);
    }

    @Override
    public int hashCode() {
        return m_value.hashCode();
    }

    @Override
    public String toString() {
        return m_value;
    }
}
