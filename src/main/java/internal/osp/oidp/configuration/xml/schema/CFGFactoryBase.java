package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactoryImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

/**
 * Base factory for configuration elements in the CFGO namespace.
 */
public
abstract class CFGFactoryBase<T extends XMLBase>
extends XMLBaseFactoryImpl<T>
{
    /**
     * Fixes the namespace to CFGO, so subclasses supply only the element name.
     */
    protected CFGFactoryBase(String name)
    {
        super(CFGOConstants.CFGO_NS, name);
    }
}
