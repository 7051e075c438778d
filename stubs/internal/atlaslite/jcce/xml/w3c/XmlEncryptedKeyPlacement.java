/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * Where an EncryptedKey goes relative to the KeyInfo of the encrypted data: as a descendant (the
 * first child of KeyInfo) or as a sibling immediately following it.
 */
public enum XmlEncryptedKeyPlacement implements XMLEnum<XmlEncryptedKeyPlacement> {
    DESCENDANT("descendant"),
    SIBLING("sibling");

    private final String m_xml;

    XmlEncryptedKeyPlacement(String xml) {
        m_xml = xml;
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public XmlEncryptedKeyPlacement fromXml(String text) {
        return XMLEnumImpl.fromXml(text, this);
    }

    @Override
    public XmlEncryptedKeyPlacement[] enumValues() {
        return values();
    }
}
