/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.expressions.searchfilter;

import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

/**
 * An LDAP search filter (RFC 4515), such as {@code (&(objectClass=person)(uid=jdoe))}. Parsing is
 * handed on to the UnboundID LDAP SDK. {@link #toString()} gives the filter text as it was given,
 * so writing it and reading it back yields an equal filter.
 */
public final class SearchFilter {

    private final Filter m_filter;

    /**
     * @param filter the filter text; whitespace around it, as XML layout adds, is left out
     * @throws IllegalArgumentException if the text is null or not a valid LDAP search filter
     */
    public SearchFilter(String filter) throws IllegalArgumentException {
        if (filter == null) {
            throw new IllegalArgumentException("Missing LDAP search filter.");
        }
        try {
            m_filter = Filter.create(filter.trim());
        } catch (LDAPException e) {
            throw new IllegalArgumentException("Invalid LDAP search filter \"" + filter + "\": " + e.getMessage(), e);
        }
    }

    /**
     * Copies another filter.
     */
    public SearchFilter(SearchFilter other) {
        m_filter = other.m_filter;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof SearchFilter && m_filter.equals(((SearchFilter) obj).m_filter));
    }

    @Override
    public int hashCode() {
        return m_filter.hashCode();
    }

    @Override
    public String toString() {
        return m_filter.toString();
    }
}
