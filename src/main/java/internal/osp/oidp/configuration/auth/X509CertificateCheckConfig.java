/*
 * Declares the X.509 check settings an implementation must provide, and the default certificate
 * path checker class name.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;

public interface X509CertificateCheckConfig extends HasBuildString
{
	String DEFAULT_CERTPATH_CHECKER_CLASS
			= "internal.osp.oidp.service.authentication.classes.x509.NIDPCertPathChecker";

	X509RevocationCheckMethod getRevocationCheckMethod();

	String getOCSPUrl();

	String getCRLUrl();

	boolean isDisableRootCARevocation();

	boolean isSignOCSPRequest();

	String getCertPathCheckClassName();

	String getCRLUsernameLDAP();

	String getCRLPasswordLDAP();
}
