/*
 * Lists the configuration modes of the origin whitelist, written in XML as "auto", "manual" and
 * "mixed". CFGOriginWhitelist uses AUTO when the mode is null or missing, and fromXml parses
 * through XMLEnumImpl using enumValues.
 */
package internal.osp.oidp.configuration.xml.schema.ui;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

public enum WhitelistConfigMode
implements XMLEnum<WhitelistConfigMode>
{
    AUTO("auto"),
    MANUAL("manual"),
    MIXED("mixed");

    private final String m_xml;
    private WhitelistConfigMode(String xml)
    {
        m_xml = xml;
    }

    @Override
    public WhitelistConfigMode fromXml(String text)
    {
        return XMLEnumImpl.fromXml(text, this);
    }

    @Override
    public String toXml()
    {
        return m_xml;
    }

    @Override
    public WhitelistConfigMode[] enumValues()
    {
        return WhitelistConfigMode.values();
    }
}
