/*
 * Joins principal selection and authentication, and adds a cachePassword flag.
 */
package internal.osp.oidp.configuration.auth;

public interface NamePasswordAuthentication extends PrincipalSelection, PrincipalAuthentication
{
	String ATTR_CACHE_PASSWORD = "cachePassword";

	boolean isCachePassword();
}
