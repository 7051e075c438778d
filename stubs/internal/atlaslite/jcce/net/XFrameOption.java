/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.xml.XMLEnum;

/**
 * The values of the HTTP X-Frame-Options header (RFC 7034). INVALID stands for "not set or not
 * recognised" and has no header value.
 */
public enum XFrameOption implements XMLEnum<XFrameOption> {
    INVALID(null),
    DENY("DENY"),
    SAMEORIGIN("SAMEORIGIN"),
    ALLOW_FROM("ALLOW-FROM");

    private final String m_value;

    XFrameOption(String value) {
        m_value = value;
    }

    /**
     * The header value; null for INVALID.
     */
    public String getValue() {
        return m_value;
    }

    /**
     * Returns the option whose header value matches, ignoring case; null when none does.
     */
    public static XFrameOption fromValue(String value) {
        if (value != null) {
            for (XFrameOption option : values()) {
                if (option.m_value != null && option.m_value.equalsIgnoreCase(value.trim())) {
                    return option;
                }
            }
        }
        return null;
    }

    /**
     * Like {@link #fromValue(String)}, but an unknown or null value gives INVALID.
     */
    @Override
    public XFrameOption fromXml(String xml) {
        final XFrameOption option = fromValue(xml);
        return option != null ? option : INVALID;
    }

    /**
     * The header value; the empty string for INVALID.
     */
    @Override
    public String toXml() {
        return m_value != null ? m_value : "";
    }

    @Override
    public XFrameOption[] enumValues() {
        return values();
    }
}
