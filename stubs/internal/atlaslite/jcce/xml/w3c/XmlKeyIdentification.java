/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * How the KeyInfo of a signature or an encrypted key identifies the key: the implementation's
 * default, or one of the XML Signature KeyInfo forms.
 */
public enum XmlKeyIdentification implements XMLEnum<XmlKeyIdentification> {
    DEFAULT("default"),
    /** The X.509 certificate itself. */
    X509_CERTIFICATE("X509Certificate"),
    /** Issuer name and serial number of the certificate. */
    X509_ISSUER_SERIAL("X509IssuerSerial"),
    /** Subject key identifier of the certificate. */
    X509_SKI("X509SKI"),
    /** The public key value. */
    KEY_VALUE("KeyValue");

    private final String m_xml;

    XmlKeyIdentification(String xml) {
        m_xml = xml;
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public XmlKeyIdentification fromXml(String text) {
        return XMLEnumImpl.fromXml(text, this);
    }

    @Override
    public XmlKeyIdentification[] enumValues() {
        return values();
    }
}
