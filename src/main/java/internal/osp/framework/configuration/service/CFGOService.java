package internal.osp.framework.configuration.service;

import internal.atlaslite.jcce.xml.w3c.ExecutableConfig;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;

/**
 * The configuration of a service: the root element of a configuration document, which a
 * {@link ServiceFactory} builds. The server runs the class named by {@link #getJavaClass()}.
 */
public interface CFGOService extends ExecutableConfig, HasReferenceValidation {
}
