/*
 * Configuration model for a SAML 2 data source that adds to its base class only the XML tag name,
 * a factory and the runtime class name returned by getJavaClass.
 */
package internal.osp.oidp.configuration.datasource.saml2;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.datasource.CFGIDPDataSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGSAML2DataSource extends CFGIDPDataSourceBase
{
	private static final String TAG_NAME = "SAML2DataSource";
	
	private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.saml2.SAML2DataSource";
	
	/**
	 * Builds instances from SAML2DataSource elements through the element constructor.
	 */
	private static final XMLBaseFactory<CFGSAML2DataSource> FACTORY = new CFGFactoryBase<CFGSAML2DataSource>(TAG_NAME)
	{
		@Override
		public CFGSAML2DataSource newInstance(Element element) {
			return new CFGSAML2DataSource(element);
		}
	};
	
	public static XMLBaseFactory<CFGSAML2DataSource> getFactory() {
		return FACTORY;
	}

	public CFGSAML2DataSource(String name, String description) {
		// Passes a fixed "saml2" string and the tag name to the base class along with the caller's
		// name and description.
		super(name, description, "saml2", TAG_NAME);
	}
	
	public CFGSAML2DataSource(CFGSAML2DataSource source) {
		super(source);
	}
	
	/**
	 * Public here, so callers can build an instance from a DOM element directly as well as through
	 * the factory.
	 */
	public CFGSAML2DataSource(Element element) {
		super(element);
	}

	@Override
	public String getJavaClass() {
		return IMPLEMENTATION_CLASS;
	}

}
