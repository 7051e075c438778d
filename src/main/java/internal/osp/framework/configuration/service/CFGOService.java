package internal.osp.framework.configuration.service;

import internal.atlaslite.jcce.xml.w3c.ExecutableConfig;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;

import org.w3c.dom.Element;

/**
 * The configuration of a service: the root element of a configuration document, which a
 * {@link ServiceFactory} builds. The server runs the class named by {@link #getJavaClass()}.
 */
public interface CFGOService extends ExecutableConfig, HasReferenceValidation {

    /**
     * Lets the service read what it needs beyond its configuration from the root element.
     *
     * @return a status text; empty when all went well
     * @throws Exception when the service cannot be set up
     */
    String initialize(Element element) throws Exception;

    /**
     * @return the context path the service is reached under, or null for the default
     */
    String getContext();

    /**
     * @return the role policy applied to the service, or null for none
     */
    String getRolePolicy();

    /**
     * @return true when the service runs with debugging on
     */
    boolean isDebug();
}
