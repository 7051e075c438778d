/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

/**
 * A period (duration) kept in an XML attribute, with whether it was set and a default. The value
 * is held in one time unit; in XML it carries a unit suffix (see {@link XMLUtil}), and a bare
 * number is read in the value's unit.
 */
public class TemplateLongPeriodValue extends TemplateLongValue {

    private final TimeUnit m_unit;

    /**
     * @param unit the unit of the value and of unsuffixed numbers in XML
     */
    public TemplateLongPeriodValue(String name, TimeUnit unit, long defaultValue) {
        super(name, defaultValue);
        m_unit = unit;
    }

    @Override
    void read(Element element, QName attribute) {
        set(XMLUtil.getLongPeriodAttributeNS(element, attribute.getNamespace(), attribute.getLocalName(), m_unit, get()));
    }

    @Override
    void write(Element parent, QName attribute) {
        XMLUtil.setPeriodAttributeNS(parent, attribute.getNamespace(), attribute.getLocalName(), m_unit, get());
    }
}
