/*
 * Creates protocol configuration objects from XML by delegating to the item factories of the
 * OAuth2, SAML2, SAML1 and WS-Federation protocol classes, collected in a fixed collection.
 */
package internal.osp.oidp.configuration.protocol;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.protocol.oauth2.CFGOAuth2Protocol;
import internal.osp.oidp.configuration.protocol.saml1.CFGSAML1Protocol;
import internal.osp.oidp.configuration.protocol.saml2.CFGSAML2Protocol;
import internal.osp.oidp.configuration.protocol.wsfed.CFGWsFedProtocol;

import java.util.Collection;

public class OidpProtocolFactory
	extends ExecutableFactoryImpl<CFGProtocol>
	implements ProtocolFactory
{
	private static final Collection<? extends XMLBaseFactory<? extends CFGProtocol>> ITEM_FACTORIES
		= CollectionUtil.finalCollection(
			CFGOAuth2Protocol.getFactory(),
			CFGSAML2Protocol.getFactory(),
			CFGSAML1Protocol.getFactory(),
			CFGWsFedProtocol.getFactory()
		);

	public OidpProtocolFactory()
	{
		// The cast to a raw Collection gets past generic type checking between the wildcard
		// element type of ITEM_FACTORIES and the parameter type of the superclass constructor.
		super((Collection) ITEM_FACTORIES);
	}
}
