/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.ldap.jndi.util;

import internal.atlaslite.jcce.xml.XMLEnum;

/**
 * The kind of LDAP directory server. CUSTOM is a directory handled by a configured plug-in class;
 * UNKNOWN is a value that names none of these.
 */
public enum DirType implements XMLEnum<DirType> {
    EDIR("eDirectory"),
    ACTIVE_DIRECTORY("activeDirectory"),
    CUSTOM("custom"),
    UNKNOWN("unknown");

    private final String m_xml;

    DirType(String xml) {
        m_xml = xml;
    }

    /**
     * True for a directory type that needs a plug-in class.
     */
    public boolean isCustom() {
        return this == CUSTOM;
    }

    /**
     * Matches ignoring case. Null gives this constant; any other value that names no directory
     * type gives UNKNOWN.
     */
    @Override
    public DirType fromXml(String xml) {
        if (xml == null) {
            return this;
        }
        for (DirType value : values()) {
            if (value.m_xml.equalsIgnoreCase(xml.trim())) {
                return value;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public DirType[] enumValues() {
        return values();
    }
}
