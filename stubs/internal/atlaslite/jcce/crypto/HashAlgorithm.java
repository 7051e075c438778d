/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.crypto;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * Message digest algorithms that the configuration can name. NONE stands for "no digest".
 */
public enum HashAlgorithm implements XMLEnum<HashAlgorithm> {
    NONE("none", false),
    MD5("md5", true),
    SHA_1("sha1", true),
    SHA_224("sha224", false),
    SHA_256("sha256", false),
    SHA_384("sha384", false),
    SHA_512("sha512", false);

    private final String m_xml;
    private final boolean m_deprecated;

    HashAlgorithm(String xml, boolean deprecated) {
        m_xml = xml;
        m_deprecated = deprecated;
    }

    /**
     * True for the algorithms that are no longer considered collision resistant (MD5, SHA-1).
     */
    public boolean isDeprecated() {
        return m_deprecated;
    }

    /**
     * Matches the XML value ignoring case; an unknown or null value gives this constant.
     */
    @Override
    public HashAlgorithm fromXml(String xml) {
        return XMLEnumImpl.fromXml(xml, this);
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public HashAlgorithm[] enumValues() {
        return values();
    }
}
