/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

/**
 * The prefix part of a namespace; the empty string for no prefix.
 */
public final class NamespacePrefix {

    /** No prefix. */
    static final NamespacePrefix NONE = new NamespacePrefix("");

    private final String m_value;

    private NamespacePrefix(String value) {
        m_value = value;
    }

    /**
     * @param value the prefix, without the colon; null or empty for no prefix
     */
    public static NamespacePrefix get(String value) {
        return (value == null || value.isEmpty()) ? NONE : new NamespacePrefix(value);
    }

    /**
     * @return the prefix, never null (empty for no prefix)
     */
    public String getValue() {
        return m_value;
    }

    boolean isEmpty() {
        return m_value.isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NamespacePrefix && m_value.equals(((NamespacePrefix) obj).m_value);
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
