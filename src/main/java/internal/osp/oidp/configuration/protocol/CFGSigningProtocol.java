/*
 * Describes protocol configuration that signs messages. Implementers must supply the digest
 * algorithm and the SOAP security method; the canonicalization algorithm defaults to null and key
 * identification to XmlKeyIdentification.DEFAULT.
 */
package internal.osp.oidp.configuration.protocol;

import internal.atlaslite.jcce.crypto.HashAlgorithm;
import internal.atlaslite.jcce.xml.w3c.XmlKeyIdentification;
import internal.osp.framework.configuration.SoapSecurityMethod;

public interface CFGSigningProtocol
	extends CFGProtocol
{
	public HashAlgorithm getSignatureDigestAlgorithm();
	
	public default String getSignatureC14nAlgorithm()
	{
		return null;
	}
	
	public default XmlKeyIdentification getSignatureKeyIdentification()
	{
		return XmlKeyIdentification.DEFAULT;
	}
	
	public SoapSecurityMethod getSOAPSecurityMethod();
}
