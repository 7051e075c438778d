package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * The SameSite attribute given to a cookie. DEFAULT leaves the attribute off, so the browser
 * applies its own default.
 */
public enum CookieSameSite implements XMLEnum<CookieSameSite> {
    DEFAULT("default", null),
    NONE("none", "None"),
    LAX("lax", "Lax"),
    STRICT("strict", "Strict");

    private final String m_xml;
    private final String m_headerValue;

    CookieSameSite(String xml, String headerValue) {
        m_xml = xml;
        m_headerValue = headerValue;
    }

    /**
     * @return the value written in the SameSite cookie attribute, or null when none is written
     */
    public String getHeaderValue() {
        return m_headerValue;
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public CookieSameSite fromXml(String text) {
        return XMLEnumImpl.fromXml(text, this);
    }

    @Override
    public CookieSameSite[] enumValues() {
        return values();
    }
}
