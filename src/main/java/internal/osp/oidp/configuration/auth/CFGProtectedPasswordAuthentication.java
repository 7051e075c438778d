/*
 * Configuration for the ProtectedPasswordAuthentication element. All settings come from
 * CFGPasswordClassBase. This class adds the tag name, a factory that builds instances from
 * matching XML elements, and the fully qualified name of the runtime class the step maps to.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGProtectedPasswordAuthentication extends CFGPasswordClassBase
{
	private static final String TAG_NAME = "ProtectedPasswordAuthentication";
	private static final String IMPLEMENTATION_CLASS
			= "internal.osp.oidp.service.authentication.classes.system.ProtectedPasswordClass";

	/**
	 * The private element constructor can be reached only through this factory.
	 */
	private static final XMLBaseFactory<CFGProtectedPasswordAuthentication> FACTORY
			= new CFGFactoryBase<CFGProtectedPasswordAuthentication>(TAG_NAME) {
		@Override
		public CFGProtectedPasswordAuthentication newInstance(Element element)
		{
			return new CFGProtectedPasswordAuthentication(element);
		}
	};

	public static XMLBaseFactory<CFGProtectedPasswordAuthentication> getFactory()
	{
		return FACTORY;
	}

	public CFGProtectedPasswordAuthentication(String name, String description)
	{
		super(name, description, TAG_NAME);
	}

	public CFGProtectedPasswordAuthentication(CFGProtectedPasswordAuthentication source)
	{
		super(source);
	}

	private CFGProtectedPasswordAuthentication(Element element)
	{
		super(element);
	}

	@Override
	public String getJavaClass()
	{
		return IMPLEMENTATION_CLASS;
	}
}
