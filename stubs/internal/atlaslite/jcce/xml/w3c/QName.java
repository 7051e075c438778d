/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.Comparator;

/**
 * A qualified XML name: a namespace and a local name. Names match when their namespace URIs and
 * local names are equal; the prefix plays no part.
 */
public final class QName {

    /** Orders names by namespace URI, then by local name; 0 exactly when the names match. */
    public static final Comparator<QName> MATCH_COMPARATOR = (a, b) -> {
        int result = a.getNamespace().getURI().getValue().compareTo(b.getNamespace().getURI().getValue());
        return (result != 0) ? result : a.getLocalName().compareTo(b.getLocalName());
    };

    private final String m_localName;
    private final Namespace m_namespace;

    /**
     * @param localName the local name
     * @param namespace the namespace; null means {@link Namespace#NULL}
     */
    public QName(String localName, Namespace namespace) {
        m_localName = (localName != null) ? localName : "";
        m_namespace = (namespace != null) ? namespace : Namespace.NULL;
    }

    public String getLocalName() {
        return m_localName;
    }

    public Namespace getNamespace() {
        return m_namespace;
    }

    /**
     * @return true when the other name has the same namespace URI and local name
     */
    public boolean matches(QName other) {
        return other != null && MATCH_COMPARATOR.compare(this, other) == 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof QName && matches((QName) obj);
    }

    @Override
    public int hashCode() {
        return 31 * m_namespace.hashCode() + m_localName.hashCode();
    }

    /**
     * @return the name as written in XML, with the namespace prefix when there is one
     */
    @Override
    public String toString() {
        return m_namespace.qualify(m_localName);
    }
}
