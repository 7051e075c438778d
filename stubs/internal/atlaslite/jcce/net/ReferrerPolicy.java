/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * The values of the HTTP Referrer-Policy header (W3C Referrer Policy). The XML value is the
 * header token.
 */
public enum ReferrerPolicy implements XMLEnum<ReferrerPolicy> {
    NO_REFERRER("no-referrer"),
    NO_REFERRER_WHEN_DOWNGRADE("no-referrer-when-downgrade"),
    SAME_ORIGIN("same-origin"),
    ORIGIN("origin"),
    STRICT_ORIGIN("strict-origin"),
    ORIGIN_WHEN_CROSS_ORIGIN("origin-when-cross-origin"),
    STRICT_ORIGIN_WHEN_CROSS_ORIGIN("strict-origin-when-cross-origin"),
    UNSAFE_URL("unsafe-url");

    private final String m_value;

    ReferrerPolicy(String value) {
        m_value = value;
    }

    /**
     * Matches the token ignoring case; an unknown or null token gives this constant.
     */
    @Override
    public ReferrerPolicy fromXml(String xml) {
        return XMLEnumImpl.fromXml(xml, this);
    }

    @Override
    public String toXml() {
        return m_value;
    }

    @Override
    public ReferrerPolicy[] enumValues() {
        return values();
    }
}
