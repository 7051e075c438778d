package internal.osp.framework.configuration.service;

import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;
import java.util.ServiceLoader;

import org.w3c.dom.Element;

/**
 * Builds service configurations from the root elements it supports. Each product registers its
 * factory as a service of this interface (META-INF/services), and the server finds the factory for
 * a configuration document with {@link #newService(Element)}.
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

    /**
     * Builds the service configuration of a root element with the first registered factory, found
     * through the context class loader, that supports the element's name.
     *
     * @return the configuration, or null when no factory supports the element
     */
    static CFGOService newService(Element root) {
        return newService(root, Thread.currentThread().getContextClassLoader());
    }

    /**
     * Builds the service configuration of a root element with the first factory, registered with
     * the class loader, that supports the element's name.
     *
     * @return the configuration, or null when no factory supports the element
     */
    static CFGOService newService(Element root, ClassLoader loader) {
        if (root == null) {
            return null;
        }
        final QName name = XMLUtil.getQName(root);
        for (ServiceFactory factory : ServiceLoader.load(ServiceFactory.class, loader)) {
            if (factory.getSupportedElements().contains(name)) {
                final CFGOService service = factory.construct(root);
                if (service != null) {
                    return service;
                }
            }
        }
        return null;
    }
}
