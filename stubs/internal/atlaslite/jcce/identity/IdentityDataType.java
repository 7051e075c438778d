/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.identity;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * The kind of identity data an attribute holds: the first part of a classifier
 * ({@code type.subtype}, for example {@code system.guid}).
 */
public enum IdentityDataType implements XMLEnum<IdentityDataType> {
    UNKNOWN("unknown"),
    /** Data that identifies the account in the system. */
    SYSTEM("system"),
    /** Data for reaching the person. */
    CONTACT("contact");

    private final String m_xml;

    IdentityDataType(String xml) {
        m_xml = xml;
    }

    /**
     * An unknown or null value gives this constant.
     */
    @Override
    public IdentityDataType fromXml(String xml) {
        return XMLEnumImpl.fromXml(xml, this);
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public IdentityDataType[] enumValues() {
        return values();
    }
}
