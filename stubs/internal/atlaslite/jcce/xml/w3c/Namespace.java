/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

/**
 * An XML namespace: a URI with the prefix used when writing elements in it. Two namespaces are
 * equal when their URIs are equal; the prefix is only a writing preference.
 */
public final class Namespace {

    /** No namespace: empty URI and no prefix. Used for unqualified attributes. */
    public static final Namespace NULL = new Namespace(NamespaceURI.NONE, NamespacePrefix.NONE);

    private final NamespaceURI m_uri;
    private final NamespacePrefix m_prefix;

    private Namespace(NamespaceURI uri, NamespacePrefix prefix) {
        m_uri = uri;
        m_prefix = prefix;
    }

    /**
     * @param uri    the namespace URI; null or empty for no namespace
     * @param prefix the prefix; null or empty for none
     */
    public static Namespace get(NamespaceURI uri, NamespacePrefix prefix) {
        NamespaceURI u = (uri != null) ? uri : NamespaceURI.NONE;
        NamespacePrefix p = (prefix != null) ? prefix : NamespacePrefix.NONE;
        return (u.isEmpty() && p.isEmpty()) ? NULL : new Namespace(u, p);
    }

    public NamespaceURI getURI() {
        return m_uri;
    }

    public NamespacePrefix getPrefix() {
        return m_prefix;
    }

    /**
     * @return the URI for DOM calls: null when there is no namespace
     */
    public String getDomURI() {
        return m_uri.isEmpty() ? null : m_uri.getValue();
    }

    /**
     * @return true for the empty namespace
     */
    public boolean isNull() {
        return m_uri.isEmpty();
    }

    /**
     * @param name a local name, or a name that already carries a prefix
     * @return the name to use when creating a DOM node, with the prefix when there is one
     */
    String qualify(String name) {
        if (m_prefix.isEmpty() || m_uri.isEmpty() || name.indexOf(':') >= 0) {
            return name;
        }
        return m_prefix.getValue() + ':' + name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Namespace && m_uri.equals(((Namespace) obj).m_uri);
    }

    @Override
    public int hashCode() {
        return m_uri.hashCode();
    }

    @Override
    public String toString() {
        return m_prefix.isEmpty() ? m_uri.getValue() : m_prefix.getValue() + '=' + m_uri.getValue();
    }
}
