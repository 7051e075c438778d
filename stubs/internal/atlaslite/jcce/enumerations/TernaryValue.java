/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.enumerations;

import internal.atlaslite.jcce.xml.XMLEnum;

/**
 * A boolean that may also be left undefined. In XML it is written "true", "false" or "undefined".
 */
public enum TernaryValue implements XMLEnum<TernaryValue> {
    TRUE("true"),
    FALSE("false"),
    UNDEFINED("undefined");

    private final String m_xml;

    TernaryValue(String xml) {
        m_xml = xml;
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    /**
     * @return the value whose XML text is the given text ignoring case and surrounding blanks;
     *         the receiver for null or unknown text, as XMLEnumImpl gives
     */
    @Override
    public TernaryValue fromXml(String text) {
        if (text != null) {
            String trimmed = text.trim();
            for (TernaryValue value : values()) {
                if (value.m_xml.equalsIgnoreCase(trimmed)) {
                    return value;
                }
            }
        }
        return this;
    }

    @Override
    public TernaryValue[] enumValues() {
        return values();
    }
}
