/*
 * Holds one named branding value as a "UIBranding" element in the CFGO namespace, built from a
 * name and value, copied, or parsed from XML through the shared factory.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.xml.w3c.ConfigHasNamedValues;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import org.w3c.dom.Element;

public class CFGUIBranding extends ConfigHasNamedValues
{
	public static final String TAG_NAME = "UIBranding";

	public static XMLBaseFactory<CFGUIBranding> getFactory()
	{
		return FACTORY;
	}

	public CFGUIBranding(String name, String value)
	{
		super(name, value, TAG_NAME, CFGOConstants.CFGO_NS);
	}

	public CFGUIBranding(CFGUIBranding copy)
	{
		super(copy);
	}

	private CFGUIBranding(Element e)
	{
		super(e);
	}

	/**
	 * This factory is the only way to reach the private Element constructor, so parsing from XML
	 * always goes through getFactory().
	 */
	private static final XMLBaseFactory<CFGUIBranding> FACTORY =
		new CFGFactoryBase<CFGUIBranding>(TAG_NAME)
		{
			@Override
			public CFGUIBranding newInstance(Element e)
			{
				return new CFGUIBranding(e);
			}
		};
}
