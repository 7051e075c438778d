/*
 * Shared base for SOAP TLS client-auth settings. It changes only the default certificate field, to
 * NONE, so an unset field reads as NONE and CFGSOAPTlsClientAuth then asks for no subject value.
 */
package internal.osp.oidp.configuration.protocol;

import internal.osp.framework.configuration.TlsClientAuthCertField;

import org.w3c.dom.Element;

public abstract class CFGSOAPTlsClientAuthBase<T extends CFGSOAPTlsClientAuthBase<T>>
	extends CFGTlsClientAuthBase<T>
{
	protected CFGSOAPTlsClientAuthBase()
	{
		super();
	}

	protected CFGSOAPTlsClientAuthBase(CFGTlsClientAuthBase<T> src)
	{
		super(src);
	}

	protected CFGSOAPTlsClientAuthBase(Element item)
	{
		super(item);
	}

	@Override
	protected TlsClientAuthCertField getCertFieldDefault()
	{
		return TlsClientAuthCertField.NONE;
	}
}
