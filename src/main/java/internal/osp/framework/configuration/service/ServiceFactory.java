package internal.osp.framework.configuration.service;

import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;

/**
 * Builds service configurations from the root elements it supports. Each product registers its
 * factory as a service of this interface (META-INF/services) and the server finds the factory
 * whose supported elements hold the name of a configuration document's root.
 */
public interface ServiceFactory extends ExecutableFactory<CFGOService> {
}
