/*
 * Configuration for the SelectPrincipal element. It takes every setting from CFGPrincipalSelection
 * and adds its tag name, an XML factory, and the fully qualified name of the runtime class the
 * step maps to.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGSelectPrincipal extends CFGPrincipalSelection
{
	private static final String TAG_NAME = "SelectPrincipal";
	private static final String IMPLEMENTATION_CLASS
			= "internal.osp.oidp.service.authentication.classes.system.SelectPrincipal";

	/**
	 * The private element constructor can be reached only through this factory.
	 */
	private static final XMLBaseFactory<CFGSelectPrincipal> FACTORY
			= new CFGFactoryBase<CFGSelectPrincipal>(TAG_NAME) {
		@Override
		public CFGSelectPrincipal newInstance(Element element)
		{
			return new CFGSelectPrincipal(element);
		}
	};

	public static XMLBaseFactory<CFGSelectPrincipal> getFactory()
	{
		return FACTORY;
	}

	public CFGSelectPrincipal(String name, String description)
	{
		super(name, description, TAG_NAME);
	}

	public CFGSelectPrincipal(CFGSelectPrincipal source)
	{
		super(source);
	}

	private CFGSelectPrincipal(Element element)
	{
		super(element);
	}

	@Override
	public String getJavaClass()
	{
		return IMPLEMENTATION_CLASS;
	}
}
