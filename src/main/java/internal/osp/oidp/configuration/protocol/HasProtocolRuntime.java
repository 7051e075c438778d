package internal.osp.oidp.configuration.protocol;

/**
 * Exposes protocol runtime limits. So far this is only the single-use token lifetime.
 */
public interface HasProtocolRuntime
{
	/**
	 * @return maximum lifetime of a single-use token
	 */
	long getSingleUseTokenMaxLifetime();
}
