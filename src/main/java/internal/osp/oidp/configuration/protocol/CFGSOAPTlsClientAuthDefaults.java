/*
 * Holds default SOAP TLS client-auth settings: the inherited certificate field, a certificate
 * header name, and a flag for omitting non-mutual-auth SOAP endpoints from metadata. Both extra
 * values are XML attributes in the null namespace. The Element constructor reads them,
 * createElement writes them after the base element is built, and the copy constructor copies them
 * after the base has copied the field. The flag defaults to true in the field initializer, on
 * read, in its validation definition and on write, and isEmpty counts that default as empty.
 */
package internal.osp.oidp.configuration.protocol;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGSOAPTlsClientAuthDefaults
	extends CFGSOAPTlsClientAuthBase<CFGSOAPTlsClientAuthDefaults>
	implements HasCertHeaderName
{
	private static final String ATTR_MD_OMIT_NON_MUTUAL_AUTH = "mdOmitNonMutualAuth";

	private static final XMLBaseFactory<CFGSOAPTlsClientAuthDefaults> FACTORY 
		= new CFGFactoryBase<CFGSOAPTlsClientAuthDefaults>(TAG_NAME)
	{
		@Override
		public CFGSOAPTlsClientAuthDefaults newInstance(Element item)
		{
			return new CFGSOAPTlsClientAuthDefaults(item);
		}
	};

	public static XMLBaseFactory<CFGSOAPTlsClientAuthDefaults> getFactory()
	{
		return FACTORY;
	}

	public CFGSOAPTlsClientAuthDefaults()
	{
		super();
	}

	public CFGSOAPTlsClientAuthDefaults(CFGSOAPTlsClientAuthDefaults src)
	{
		super(src);
		setCertHeaderName(src.getCertHeaderName());
		setMdOmitNonMutualAuth(src.isMdOmitNonMutualAuth());
	}

	private CFGSOAPTlsClientAuthDefaults(Element src)
	{
		super(src);
		setCertHeaderName(XMLUtil.getAttributeNS(src,
			Namespace.NULL,
			ATTR_CERT_HEADER_NAME));
		// A missing mdOmitNonMutualAuth attribute reads as true, which matches the field
		// initializer.
		setMdOmitNonMutualAuth(XMLUtil.getBooleanAttributeNS(src,
			Namespace.NULL,
			ATTR_MD_OMIT_NON_MUTUAL_AUTH,
			true));
	}

	
	
	@Override
	public String getCertHeaderName()
	{
		return m_certHeaderName;
	}

	@Override
	public void setCertHeaderName(String certHeaderName)
	{
		m_certHeaderName = StringUtil.notEmpty(certHeaderName);
	}
	private String m_certHeaderName;
	
	public boolean isMdOmitNonMutualAuth()
	{
		return m_mdOmitNonMutualAuth;
	}

	public void setMdOmitNonMutualAuth(boolean mdOmitNonMutualAuth)
	{
		m_mdOmitNonMutualAuth = mdOmitNonMutualAuth;
	}
	private boolean m_mdOmitNonMutualAuth = true;

	@Override
	public boolean isEmpty()
	{
		// For example, an unset field, no header name and the flag at true give an empty item;
		// setting only the flag to false makes it non-empty.
		return super.isEmpty()
			&& !StringUtil.isDefined(getCertHeaderName())
			&& isMdOmitNonMutualAuth();
	}

	/**
	 * Adds the shared header-name definition and the boolean flag definition to the base
	 * definitions; the flag's default of true matches the field.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFS
		= CollectionUtil.finalCollection(
			ATTR_DEF_CERT_HEADER_NAME,
			new AttrDefBoolean(ATTR_MD_OMIT_NON_MUTUAL_AUTH).defaultValue(true)
		);
	

	@Override
	public Collection<ValidationItem> getValidationItems(
		Collection<ValidationItem> validationItems)
	{
		validationItems = super.getValidationItems(validationItems);
		// When the base returns null, nothing is added and the null is passed back to the caller.
		if (validationItems != null)
		{
			validationItems.addAll(VALIDATION_DEFS);
		}
		return validationItems;
	}

	@Override
	public Element createElement(Document doc)
	{
		Element item = super.createElement(doc);
		XMLUtil.setAttributeNS(item,
			Namespace.NULL,
			ATTR_CERT_HEADER_NAME,
			getCertHeaderName());
		XMLUtil.setAttributeNS(item,
			Namespace.NULL,
			ATTR_MD_OMIT_NON_MUTUAL_AUTH,
			isMdOmitNonMutualAuth(),
			true);
		return item;
	}

	@Override
	public StringBuilder buildString(StringBuilder builder, int indentLevel)
	{
		builder = super.buildString(builder, indentLevel);
		StringUtil.toString(builder,
			"Certificate header name",
			getCertHeaderName(),
			indentLevel + 1);
		StringUtil.toString(builder,
			"Show only mutual auth SOAP endpoint in metadata",
			isMdOmitNonMutualAuth(),
			indentLevel + 1);
		return builder;
	}
}
