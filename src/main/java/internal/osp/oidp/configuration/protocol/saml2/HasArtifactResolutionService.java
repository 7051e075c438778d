package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;

public interface HasArtifactResolutionService
	extends HasArtifactLifetime
{

	public final static String ATTR_ENABLE_ARTIFACTS = "enableArtifacts";

	/**
	 * Artifacts stay off unless this attribute is set. The lifetime settings come from
	 * HasArtifactLifetime.
	 */
	public final static ValidationItem ATTR_DEF_ENABLE_ARTIFACTS =
			new AttrDefBoolean(ATTR_ENABLE_ARTIFACTS)
					.defaultValue(false);

	/**
	 * Enabled if a valid ARS configuration exists.
	 * @return true if supported.
	 */
	boolean isEnableArtifacts();

	/**
	 * Enabled if a valid ARS configuration exists.
	 * @param enableArtifacts true if supported.
	 */
	void setEnableArtifacts(boolean enableArtifacts);

}
