/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.ldap.jndi.util;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * The scope of an LDAP search (RFC 4511, section 4.5.1.2), with the short names used in LDAP URLs
 * (RFC 4516) as XML values.
 */
public enum SearchScope implements XMLEnum<SearchScope> {
    /** Only the base entry itself. */
    BASE("base"),
    /** The immediate children of the base entry. */
    ONE_LEVEL("one"),
    /** The base entry and all entries below it. */
    SUBTREE("sub");

    private final String m_xml;

    SearchScope(String xml) {
        m_xml = xml;
    }

    /**
     * An unknown or null value gives this constant.
     */
    @Override
    public SearchScope fromXml(String xml) {
        return XMLEnumImpl.fromXml(xml, this);
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public SearchScope[] enumValues() {
        return values();
    }
}
