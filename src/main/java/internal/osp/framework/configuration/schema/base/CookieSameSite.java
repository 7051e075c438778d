package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * The SameSite attribute given to a cookie. DEFAULT leaves the attribute off, so the browser
 * applies its own default.
 */
public enum CookieSameSite implements XMLEnum<CookieSameSite> {
    DEFAULT("default"),
    NONE("none"),
    LAX("lax"),
    STRICT("strict");

    private final String m_xml;

    CookieSameSite(String xml) {
        m_xml = xml;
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
