/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.uri.urn;

/**
 * A URN (RFC 8141): {@code urn:<NID>:<NSS>}, optionally followed by r-/q-components and a
 * fragment. Parsing is lenient: parts that are missing stay null.
 */
public class GenericURN {
    private static final String PREFIX = "urn:";

    private String m_nid;
    private String m_nss;
    /** The r- and q-components as written, starting with "?+" or "?="; null when absent. */
    private String m_rqComponents;
    private String m_fragment;

    /**
     * An empty URN, to be filled in with the setters.
     */
    public GenericURN() {
    }

    /**
     * Splits the text into the parts of a URN. Text that does not start with "urn:" (in any case)
     * leaves every part null.
     */
    public GenericURN(String urn) {
        if (urn == null || !urn.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
            return;
        }
        String rest = urn.substring(PREFIX.length());
        final int hash = rest.indexOf('#');
        if (hash >= 0) {
            m_fragment = rest.substring(hash + 1);
            rest = rest.substring(0, hash);
        }
        final int query = rest.indexOf('?');
        if (query >= 0) {
            m_rqComponents = rest.substring(query);
            rest = rest.substring(0, query);
        }
        final int colon = rest.indexOf(':');
        if (colon >= 0) {
            m_nid = rest.substring(0, colon);
            m_nss = rest.substring(colon + 1);
        } else {
            m_nid = rest;
        }
    }

    /**
     * The namespace identifier, such as "uuid"; null when absent.
     */
    public String getNID() {
        return m_nid;
    }

    public void setNID(String nid) {
        m_nid = nid;
    }

    /**
     * The namespace-specific string; null when absent.
     */
    public String getNSS() {
        return m_nss;
    }

    public void setNSS(String nss) {
        m_nss = nss;
    }

    /**
     * The fragment, without the '#'; null when absent.
     */
    public String getFragment() {
        return m_fragment;
    }

    /**
     * The URN text, for example {@code urn:uuid:f81d4fae-7dec-11d0-a765-00a0c91e6bf6}.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(PREFIX);
        if (m_nid != null) {
            sb.append(m_nid);
        }
        if (m_nss != null) {
            sb.append(':').append(m_nss);
        }
        if (m_rqComponents != null) {
            sb.append(m_rqComponents);
        }
        if (m_fragment != null) {
            sb.append('#').append(m_fragment);
        }
        return sb.toString();
    }
}
