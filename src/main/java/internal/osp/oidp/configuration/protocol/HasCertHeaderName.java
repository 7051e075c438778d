/*
 * Shares the certHeaderName attribute name and its string validation definition, and declares the
 * accessors that implementers such as CFGSOAPTlsClientAuthDefaults provide.
 */
package internal.osp.oidp.configuration.protocol;

import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;

public interface HasCertHeaderName
{
	static final String ATTR_CERT_HEADER_NAME = "certHeaderName";
	static final ValidationItem ATTR_DEF_CERT_HEADER_NAME
		= new AttrDefString(ATTR_CERT_HEADER_NAME);

	public String getCertHeaderName();
	public void setCertHeaderName(String certHeaderName);
}
