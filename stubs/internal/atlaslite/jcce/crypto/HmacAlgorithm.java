/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.crypto;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * HMAC algorithms that the configuration can name. NONE stands for "no HMAC".
 */
public enum HmacAlgorithm implements XMLEnum<HmacAlgorithm> {
    NONE("none", false),
    HMAC_SHA_1("hmacSha1", true),
    HMAC_SHA_256("hmacSha256", false),
    HMAC_SHA_384("hmacSha384", false),
    HMAC_SHA_512("hmacSha512", false);

    private final String m_xml;
    private final boolean m_deprecated;

    HmacAlgorithm(String xml, boolean deprecated) {
        m_xml = xml;
        m_deprecated = deprecated;
    }

    /**
     * True for HMAC-SHA1, which is kept only so that old configurations still read.
     */
    public boolean isDeprecated() {
        return m_deprecated;
    }

    /**
     * Matches the XML value ignoring case; an unknown or null value gives this constant.
     */
    @Override
    public HmacAlgorithm fromXml(String xml) {
        return XMLEnumImpl.fromXml(xml, this);
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public HmacAlgorithm[] enumValues() {
        return values();
    }
}
