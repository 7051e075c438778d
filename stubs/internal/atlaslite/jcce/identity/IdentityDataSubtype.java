/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.identity;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * The particular identity data an attribute holds: the second part of a classifier
 * ({@code type.subtype}, for example {@code contact.email}).
 */
public enum IdentityDataSubtype implements XMLEnum<IdentityDataSubtype> {
    UNKNOWN("unknown"),
    /** A globally unique, unchanging identifier of the account. */
    GUID("guid"),
    /** The name the user logs in with. */
    USERNAME("username"),
    /** An identifier of the user within the system. */
    USER_ID("userId"),
    /** The name the user prefers to be shown. */
    PREFERRED_NAME("preferredName"),
    /** An e-mail address. */
    EMAIL("email");

    private final String m_xml;

    IdentityDataSubtype(String xml) {
        m_xml = xml;
    }

    /**
     * Matches ignoring case; an unknown or null value gives this constant.
     */
    @Override
    public IdentityDataSubtype fromXml(String xml) {
        return XMLEnumImpl.fromXml(xml, this);
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public IdentityDataSubtype[] enumValues() {
        return values();
    }
}
