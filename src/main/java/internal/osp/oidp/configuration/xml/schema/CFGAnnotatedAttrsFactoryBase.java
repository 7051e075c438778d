/*
 * Base for annotation-driven XML factories that passes the CFGO namespace to the superclass, so
 * subclasses give only the XML tag and target class.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseAnnotatedAttrsFactoryImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

public abstract class CFGAnnotatedAttrsFactoryBase<T extends XMLBase> extends XMLBaseAnnotatedAttrsFactoryImpl<T>
{
	protected CFGAnnotatedAttrsFactoryBase(String xmlTag, Class<T> type)
	{
		super(CFGOConstants.CFGO_NS, xmlTag, type);
	}
}
