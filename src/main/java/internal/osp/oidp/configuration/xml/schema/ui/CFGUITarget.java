/*
 * Lists the device targets a UI setting can apply to, written in XML as "all", "desktop" and
 * "mobile". fromXml parses through XMLEnumImpl using this constant, and enumValues supplies every
 * constant; CFGHtmlMeta falls back to ALL when no target is given.
 */
package internal.osp.oidp.configuration.xml.schema.ui;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

public enum CFGUITarget
implements XMLEnum<CFGUITarget>
{
    ALL("all"),
    DESKTOP("desktop"),
    MOBILE("mobile");

    private final String m_xml;
    private CFGUITarget(String xml)
    {
        m_xml = xml;
    }

    @Override
    public CFGUITarget fromXml(String text)
    {
        return XMLEnumImpl.fromXml(text, this);
    }

    @Override
    public String toXml()
    {
        return m_xml;
    }

    @Override
    public CFGUITarget[] enumValues()
    {
        return CFGUITarget.values();
    }
}
