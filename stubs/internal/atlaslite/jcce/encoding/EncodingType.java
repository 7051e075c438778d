/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.encoding;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * Text encodings of binary data that the configuration can name. NONE means the data is used as
 * it is.
 */
public enum EncodingType implements XMLEnum<EncodingType> {
    NONE("none"),
    BASE64("base64"),
    HEX("hex");

    private final String m_xml;

    EncodingType(String xml) {
        m_xml = xml;
    }

    /**
     * Matches the XML value ignoring case; an unknown or null value gives this constant.
     */
    @Override
    public EncodingType fromXml(String xml) {
        return XMLEnumImpl.fromXml(xml, this);
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public EncodingType[] enumValues() {
        return values();
    }
}
