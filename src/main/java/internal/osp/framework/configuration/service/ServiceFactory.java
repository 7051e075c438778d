package internal.osp.framework.configuration.service;

import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;

import java.util.Collection;

/**
 * Builds service configurations from the root elements it supports. Each product registers its
 * factory as a service of this interface (META-INF/services) and the server finds the factory
 * whose supported elements hold the name of a configuration document's root.
 */
public interface ServiceFactory extends ExecutableFactory<CFGOService> {

    /**
     * @return the classes of the factories (loaded as services too) that build the pluggable parts
     *         of the service's configuration
     */
    Collection<? extends Class<? extends ExecutableFactory<?>>> getExecutableFactoryClasses();

    /**
     * @return the factories of the configuration items that hold passwords in attributes
     */
    Collection<? extends XMLBaseFactory<?>> getPasswordAttrConfigFactories();
}
