/*
 * Configuration for the SilentNamePasswordAuthentication element. All settings come from
 * CFGPasswordClassBase. This class adds the tag name, a factory that builds instances from
 * matching XML elements, and the fully qualified name of the runtime class the step maps to.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGSilentNamePasswordAuthentication extends CFGPasswordClassBase
{
	private static final String TAG_NAME = "SilentNamePasswordAuthentication";
	private static final String IMPLEMENTATION_CLASS
			= "internal.osp.oidp.service.authentication.classes.system.SilentUserNamePassword";

	/**
	 * The private element constructor can be reached only through this factory.
	 */
	private static final XMLBaseFactory<CFGSilentNamePasswordAuthentication> FACTORY
			= new CFGFactoryBase<CFGSilentNamePasswordAuthentication>(TAG_NAME) {
		@Override
		public CFGSilentNamePasswordAuthentication newInstance(Element element)
		{
			return new CFGSilentNamePasswordAuthentication(element);
		}
	};

	public static XMLBaseFactory<CFGSilentNamePasswordAuthentication> getFactory()
	{
		return FACTORY;
	}

	public CFGSilentNamePasswordAuthentication(String name, String description)
	{
		super(name, description, TAG_NAME);
	}

	public CFGSilentNamePasswordAuthentication(CFGSilentNamePasswordAuthentication source)
	{
		super(source);
	}

	private CFGSilentNamePasswordAuthentication(Element element)
	{
		super(element);
	}

	@Override
	public String getJavaClass()
	{
		return IMPLEMENTATION_CLASS;
	}
}
