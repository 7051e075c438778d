/*
 * Configuration model for an OAuth2 SAML2 data source that adds to its base class only the XML tag
 * name, a factory and the runtime class name returned by getJavaClass.
 */
package internal.osp.oidp.configuration.datasource.saml2;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.datasource.CFGIDPDataSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGOAuth2SAML2DataSource extends CFGIDPDataSourceBase
{
	private static final String TAG_NAME = "OAuth2SAML2DataSource";
	
	private static final String IMPLEMENTATION_NAME = "internal.osp.oidp.service.oauth2.OAuth2Saml2DataSource";
	
	/**
	 * Parses OAuth2SAML2DataSource elements through the private element constructor.
	 */
	private static final XMLBaseFactory<CFGOAuth2SAML2DataSource> FACTORY = new CFGFactoryBase<CFGOAuth2SAML2DataSource>(TAG_NAME)
	{
		@Override
		public CFGOAuth2SAML2DataSource newInstance(Element element) {
			return new CFGOAuth2SAML2DataSource(element);
		}
	};
	
	public static XMLBaseFactory<CFGOAuth2SAML2DataSource> getFactory() {
		return FACTORY;
	}

	public CFGOAuth2SAML2DataSource(String name, String description) {
		// Passes the same fixed "saml2" string as CFGSAML2DataSource; only the tag name sets the
		// two apart in XML.
		super(name, description, "saml2", TAG_NAME);
	}
	
	public CFGOAuth2SAML2DataSource(CFGOAuth2SAML2DataSource source) {
		super(source);
	}
	
	private CFGOAuth2SAML2DataSource(Element element) {
		super(element);
	}

	@Override
	public String getJavaClass() {
		return IMPLEMENTATION_NAME;
	}
	
}
