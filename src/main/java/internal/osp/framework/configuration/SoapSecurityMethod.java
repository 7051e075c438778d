package internal.osp.framework.configuration;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * How a SOAP back channel is secured: not at all, with HTTP basic authentication, or with mutual
 * TLS authentication.
 */
public enum SoapSecurityMethod implements XMLEnum<SoapSecurityMethod> {
    NONE("none"),
    BASIC("basic"),
    MUTUAL("mutual");

    private final String m_xml;

    SoapSecurityMethod(String xml) {
        m_xml = xml;
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public SoapSecurityMethod fromXml(String text) {
        return XMLEnumImpl.fromXml(text, this);
    }

    @Override
    public SoapSecurityMethod[] enumValues() {
        return values();
    }
}
