/*
 * Contract for configuration that holds a SoapSecurityMethod. It shares the SOAPSecurityMethod
 * attribute name and an enum validation definition whose default value is NONE.
 */
package internal.osp.oidp.configuration.protocol;

import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.osp.framework.configuration.SoapSecurityMethod;

public interface HasSOAPSecurityMethod
{
	static final String ATTR_SOAP_SECURITY_METHOD = "SOAPSecurityMethod";
	static final ValidationItem ATTR_DEF_SOAP_SECURITY_METHOD
		= new AttrDefEnum<SoapSecurityMethod>(ATTR_SOAP_SECURITY_METHOD,
			SoapSecurityMethod.BASIC)
			.defaultValue(SoapSecurityMethod.NONE);

	public SoapSecurityMethod getSOAPSecurityMethod();
	public void setSOAPSecurityMethod(SoapSecurityMethod method);
}
