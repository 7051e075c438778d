package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.concurrent.TimeUnit;

/**
 * Shared constants and validation rules for configs that cache SAML2 artifacts. All values are
 * whole seconds.
 */
public interface HasArtifactLifetime
{

	public final static int DEFAULT_ARTIFACT_TTL = 120;
	public final static int DEFAULT_CLUSTER_ARTIFACT_WAIT = 5;

	public final static String ATTR_ARTIFACT_TTL = "artifactTTL";
	public final static String ATTR_CLUSTER_ARTIFACT_WAIT = "clusterArtifactWait";

	/**
	 * The TTL must be at least 1 second. The default is 120 seconds, which is two minutes.
	 */
	public final static ValidationItem ATTR_DEF_ARTIFACT_TTL =
			new AttrDefInteger(ATTR_ARTIFACT_TTL,1, Integer.MAX_VALUE)
					.period(TimeUnit.SECONDS).defaultValue(DEFAULT_ARTIFACT_TTL);

	/**
	 * Unlike the TTL, the wait may be 0. The default is 5 seconds.
	 */
	public final static ValidationItem ATTR_DEF_CLUSTER_ARTIFACT_WAIT =
			new AttrDefInteger(ATTR_CLUSTER_ARTIFACT_WAIT,0, Integer.MAX_VALUE)
					.period(TimeUnit.SECONDS).defaultValue(DEFAULT_CLUSTER_ARTIFACT_WAIT);

	/**
	 * Get the amount of time an artifact will stay valid.
	 * @return time in seconds from being placed in cache to when it is removed.
	 */
	int getArtifactTTL();

	/**
	 * Set the amount of time an artifact will stay valid.
	 * @param artifactTTL time in seconds from being placed in cache to when it is removed.
	 */
	void setArtifactTTL(int artifactTTL);

	/**
	 * Get the default amount of time to wait for artifacts in a cluster.
	 * @return time in seconds.
	 */
	public int getClusterArtifactWait();

	/**
	 * Set the default amount of time to wait for artifacts in a cluster.
	 * @param clusterArtifactWait time in seconds.
	 */
	public void setClusterArtifactWait(int clusterArtifactWait);

}
