/*
 * Abstract base for single-value configuration elements. Its constructors pass tag name and
 * content to ConfigSingleValue with the CFGO namespace, or pass through a copy source or DOM
 * element.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.xml.w3c.ConfigSingleValue;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import org.w3c.dom.Element;

public abstract class CFGSingleValue extends ConfigSingleValue
{
    protected CFGSingleValue(String content)
    {
        this(null, content);
    }

    protected CFGSingleValue(String tagName, String content)
    {
        super(tagName, content, CFGOConstants.CFGO_NS);
    }

    protected CFGSingleValue(ConfigSingleValue csv)
    {
        super(csv);
    }

    protected CFGSingleValue(Element element)
    {
        super(element);
    }
}
