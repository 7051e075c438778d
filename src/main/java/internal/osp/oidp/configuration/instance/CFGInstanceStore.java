/*
 * Declares an executable configuration item with reference validation, whose store is named by a
 * string reference id.
 */
package internal.osp.oidp.configuration.instance;

import internal.atlaslite.jcce.xml.w3c.ExecutableConfig;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;

public interface CFGInstanceStore extends ExecutableConfig, HasReferenceValidation {
	public String getStoreReferenceId();
	public void setStoreReferenceId(String ref);
}
