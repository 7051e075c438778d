/*
 * Fixed X.509 check settings: no revocation check, no OCSP or CRL URL, no LDAP credentials, root
 * CA revocation not disabled, unsigned OCSP requests, and the interface's default certificate path
 * checker class. buildString lists each value by reading it through its getter, and toString
 * renders that listing from indent level 0.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.util.StringUtil;

public class DefaultX509CertificateCheckConfig implements X509CertificateCheckConfig
{
	@Override
	public X509RevocationCheckMethod getRevocationCheckMethod()
	{
		return X509RevocationCheckMethod.NONE;
	}

	@Override
	public String getOCSPUrl()
	{
		return null;
	}

	@Override
	public String getCRLUrl()
	{
		return null;
	}

	@Override
	public boolean isDisableRootCARevocation()
	{
		return false;
	}

	@Override
	public boolean isSignOCSPRequest()
	{
		return false;
	}

	@Override
	public String getCertPathCheckClassName()
	{
		return DEFAULT_CERTPATH_CHECKER_CLASS;
	}

	@Override
	public String getCRLUsernameLDAP()
	{
		return null;
	}

	@Override
	public String getCRLPasswordLDAP()
	{
		return null;
	}

	@Override
	public StringBuilder buildString(StringBuilder builder, int indentLevel)
	{
		StringUtil.toStringSimpleClass(builder, this, indentLevel);
		StringUtil.toString(builder, "Revocation check method", getRevocationCheckMethod(), indentLevel + 1);
		StringUtil.toString(builder, "OCSP URL", getOCSPUrl(), indentLevel + 1);
		StringUtil.toString(builder, "CRL URL", getCRLUrl(), indentLevel + 1);
		StringUtil.toString(builder, "Disable root CA revocation", isDisableRootCARevocation(), indentLevel + 1);
		StringUtil.toString(builder, "Sign OCSP request", isSignOCSPRequest(), indentLevel + 1);
		StringUtil.toString(builder, "Certificate path check classname", getCertPathCheckClassName(), indentLevel + 1);
		StringUtil.toString(builder, "LDAP username for CRL", getCRLUsernameLDAP(), indentLevel + 1);
		// The password goes through toStringSensitive, unlike every other field here.
		StringUtil.toStringSensitive(builder, "LDAP password for CRL", getCRLPasswordLDAP(), indentLevel + 1);
		return builder;
	}

	@Override
	public final String toString()
	{
		// Declared final, so a subclass can change the text only through buildString.
		return buildString(new StringBuilder(), 0).toString();
	}
}
