package internal.osp.framework.configuration;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * The field of a TLS client certificate whose value identifies the client: none, or the subject
 * distinguished name.
 */
public enum TlsClientAuthCertField implements XMLEnum<TlsClientAuthCertField> {
    NONE("none"),
    SUBJECT_DN("subjectDN");

    private final String m_xml;

    TlsClientAuthCertField(String xml) {
        m_xml = xml;
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public TlsClientAuthCertField fromXml(String text) {
        return XMLEnumImpl.fromXml(text, this);
    }

    @Override
    public TlsClientAuthCertField[] enumValues() {
        return values();
    }
}
