/*
 * Configuration model for a SAML 1 data source that adds to its base class only the XML tag name,
 * a factory and the runtime class name returned by getJavaClass.
 */
package internal.osp.oidp.configuration.datasource.saml;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.datasource.CFGIDPDataSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGSAML1DataSource extends CFGIDPDataSourceBase
{
	private static final String TAG_NAME = "SAML1DataSource";
	
	private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.saml.SAML1DataSource";
	
	/**
	 * Builds instances from SAML1DataSource elements through the private element constructor.
	 */
	private static final XMLBaseFactory<CFGSAML1DataSource> FACTORY = new CFGFactoryBase<CFGSAML1DataSource>(TAG_NAME)
	{
		@Override
		public CFGSAML1DataSource newInstance(Element element) {
			return new CFGSAML1DataSource(element);
		}
	};
	
	public static XMLBaseFactory<CFGSAML1DataSource> getFactory() {
		return FACTORY;
	}

	public CFGSAML1DataSource(String name, String description) {
		// Passes a fixed "saml" string and the tag name to the base class along with the caller's
		// name and description.
		super(name, description, "saml", TAG_NAME);
	}
	
	public CFGSAML1DataSource(CFGSAML1DataSource source) {
		super(source);
	}
	
	private CFGSAML1DataSource(Element element) {
		super(element);
	}

	@Override
	public String getJavaClass() {
		return IMPLEMENTATION_CLASS;
	}
	
}
