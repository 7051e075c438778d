/*
 * Narrows ExecutableFactory to CFGProtocol; OidpProtocolFactory implements it.
 */
package internal.osp.oidp.configuration.protocol;

import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;

public interface ProtocolFactory
	extends ExecutableFactory<CFGProtocol>
{}
