/*
 * Configuration for an X509 certificate data source, read from and written to an X509DataSource
 * XML element. The outer class holds a flag for revalidating client certificates plus one nested
 * RevocationChecking block. That block is modeled by the inner CFGRevocationChecking class, which
 * implements X509CertificateCheckConfig and exposes the revocation method, OCSP and CRL URLs, an
 * LDAP username and password for CRLs, two booleans and a certificate path checker class name. The
 * setters replace null with defaults, so the nested block, the revocation method and the class
 * name are never null. Validation, XML output and string building each delegate to the nested
 * block after handling the outer class's own fields.
 */
package internal.osp.oidp.configuration.datasource.x509;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.AttrDefUrl;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.PasswordAttr;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.auth.X509CertificateCheckConfig;
import internal.osp.oidp.configuration.auth.X509RevocationCheckMethod;
import internal.osp.oidp.configuration.datasource.CFGDataSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGAnnotatedAttrsFactoryBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Code to handle the configuration for X509 certificates.
 */
public class CFGX509DataSource extends CFGDataSourceBase
{
	// Constants
	private static final String TAG_NAME = "X509DataSource", ATTR_REVALIDATE_CLIENT_CERTS = "revalidateClientCerts";
	/**
	 * Returned by getJavaClass as the implementation class name for this data source.
	 */
	private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.security.x509.X509Source";

	// Factory
	private static final XMLBaseFactory<CFGX509DataSource> FACTORY = new CFGAnnotatedAttrsFactoryBase<CFGX509DataSource>(TAG_NAME, CFGX509DataSource.class)
	{
		@Override
		public CFGX509DataSource newInstance(Element elem)
		{
			return new CFGX509DataSource(elem);
		}
	};

	public static XMLBaseFactory<CFGX509DataSource> getFactory()
	{
		return FACTORY;
	}

	// Data members
	private boolean m_revalidateClientCerts;
	/**
	 * Never null: setRevocationChecking substitutes a fresh default instance for null.
	 */
	private CFGRevocationChecking m_revocationChecking;

	public CFGX509DataSource(String logOutName, String entityId)
	{
		super(logOutName, entityId, TAG_NAME);
		// Passing null installs a default CFGRevocationChecking, so the getter is safe to call
		// straight after construction.
		this.setRevocationChecking(null);
	}

	public CFGX509DataSource(CFGX509DataSource source)
	{
		super(source);
		this.setRevalidateClientCerts(source.isRevalidateClientCerts());
		// Takes a deep copy of the nested block, so edits to the copy's revocation settings do not
		// reach the source.
		this.setRevocationChecking(new CFGRevocationChecking(source.getRevocationChecking()));
	}

	private CFGX509DataSource(Element elem)
	{
		super(elem);
		// A missing revalidateClientCerts attribute reads as false.
		this.setRevalidateClientCerts(XMLUtil.getBooleanAttributeNS(elem, Namespace.NULL, ATTR_REVALIDATE_CLIENT_CERTS, false));
		// If newInstance yields null for a missing child, the setter replaces it with a default
		// block.
		this.setRevocationChecking(newInstance(elem, CFGRevocationChecking.getFactory()));
	}

	/**
	 * Revalidate client certificates
	 */
	public boolean isRevalidateClientCerts()
	{
		return m_revalidateClientCerts;
	}
	public void setRevalidateClientCerts(boolean revalidate)
	{
		m_revalidateClientCerts = revalidate;
	}

	/**
	 * Revocation checking configuration
	 */
	public CFGRevocationChecking getRevocationChecking()
	{
		return m_revocationChecking;
	}
	public void setRevocationChecking(CFGRevocationChecking revocationChecking)
	{
		// A null argument is turned into a new default instance, not stored as null.
		m_revocationChecking = revocationChecking != null ? revocationChecking : new CFGRevocationChecking();
	}
	
	// Interfaces
	@Override
	public String getJavaClass()
	{
		return IMPLEMENTATION_CLASS;
	}

	// Validation definitions
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection
	(
		new AttrDefBoolean(ATTR_REVALIDATE_CLIENT_CERTS).defaultValue(false),
		CFGRevocationChecking.ZERO_OR_ONE
	);

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> nestedValidationItems)
	{
		Collection<ValidationItem> items = super.getValidationItems(nestedValidationItems);
		if (null != items) items.addAll(VALIDATION_DEFINITIONS);

		return items;
	}

	@Override
	public void validate(ValidationMessages msgs)
	{
		try (ValidationMessages logMsgs = msgs.pushContext(this))
		{
			super.validate(logMsgs);
			// Calls validate on the nested block without a null check, relying on the setter's
			// non-null rule.
			this.getRevocationChecking().validate(logMsgs);
		}
	}

	@Override
	public Element createElement(Document doc) 
	{
		Element elem = super.createElement(doc);

		XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_REVALIDATE_CLIENT_CERTS, isRevalidateClientCerts(), false);
		// The nested block is emitted only when it is not empty.
		this.appendIfNotEmpty(elem, getRevocationChecking());

		return elem;
	}

	@Override
	public StringBuilder buildString(StringBuilder sb, int level)
	{
		sb = super.buildString(sb, level);
		StringUtil.toString(sb, "Revalidate client certificates", isRevalidateClientCerts(), level + 1);
		StringUtil.toStringNotEmpty(sb, getRevocationChecking(), level + 1);
		return sb;
	}
	
	/**
	 * Revocation checking settings nested inside an X509 data source. Getters marked with Override
	 * satisfy X509CertificateCheckConfig. Two fields, the revocation method and the checker class
	 * name, are normalized to defaults by their setters; the others are stored as given.
	 */
	public static class CFGRevocationChecking extends XMLBase implements X509CertificateCheckConfig
	{
		// Constants
		private static final String TAG_NAME = "RevocationChecking", 
			ATTR_REVOCATION_METHOD = "revocationMethod", ATTR_OCSP_URL = "OCSPUrl", ATTR_CRL_URL = "CRLUrl", ATTR_DISABLE_ROOT_CA_REVOCATION = "disableRootCARevocation",
			ATTR_SIGN_OCSP_REQUEST = "signOCSPRequest", ATTR_CRL_USERNAME_LDAP = "CRLUsernameLDAP";
		/**
		 * The LDAP password attribute name is annotated as a password attribute, and buildString
		 * prints its value through toStringSensitive.
		 */
		@PasswordAttr
		private static final String ATTR_CRL_PASSWORD_LDAP = "CRLPasswordLDAP";
		private static final String ATTR_CERT_PATH_CHECK_CLASS = "certPathCheckClass";
		/**
		 * Default revocation method, used when the method is null or the attribute is absent; it
		 * is also the value isEmpty compares against.
		 */
		private static final X509RevocationCheckMethod REVOCATION_METHOD_DEFAULT = X509RevocationCheckMethod.NONE;
	
		// Factory
		private static final XMLBaseFactory<CFGRevocationChecking> FACTORY = new CFGAnnotatedAttrsFactoryBase<CFGRevocationChecking>(TAG_NAME, CFGRevocationChecking.class)
		{
			@Override
			public CFGRevocationChecking newInstance(Element elem)
			{
				return new CFGRevocationChecking(elem);
			}
		};
	
		public static XMLBaseFactory<CFGRevocationChecking> getFactory()
		{
			return FACTORY;
		}
		
		/**
		 * Validation item allowing at most one RevocationChecking child, qualified with the
		 * factory's QName. The outer class lists it in its own validation definitions.
		 */
		public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORONE);
	
		// Data members
		private X509RevocationCheckMethod m_revocationCheckMethod;
		private String m_ocspUrl, m_crlUrl; 
		private boolean m_disableRootCARevocation, m_signOcspRequest; 
		private String m_certPathCheckClassName, m_crlUsernameLdap, m_crlPasswordLdap;
	
		/**
		 * Calls both normalizing setters with null so the method and the class name start at their
		 * defaults. The strings stay null and the booleans false, so a new instance satisfies
		 * isEmpty.
		 */
		public CFGRevocationChecking()
		{
			super(TAG_NAME, CFGOConstants.CFGO_NS);
			this.setCertPathCheckClassName(null);
			this.setRevocationCheckMethod(null);
		}

		public CFGRevocationChecking(CFGRevocationChecking source)
		{
			super(source);
			this.setRevocationCheckMethod(source.getRevocationCheckMethod());
			this.setOCSPUrl(source.getOCSPUrl());
			this.setCRLUrl(source.getCRLUrl());
			this.setDisableRootCARevocation(source.isDisableRootCARevocation());
			this.setSignOCSPRequest(source.isSignOCSPRequest());
			this.setCertPathCheckClassName(source.getCertPathCheckClassName());
			this.setCRLUsernameLDAP(source.getCRLUsernameLDAP());
			this.setCRLPasswordLDAP(source.getCRLPasswordLDAP());
		}

		private CFGRevocationChecking(Element elem)
		{
			super(elem);
			// An absent revocationMethod attribute falls back to REVOCATION_METHOD_DEFAULT, and
			// the two boolean attributes fall back to false.
			this.setRevocationCheckMethod(XMLUtil.getEnumAttributeNS(elem, Namespace.NULL, ATTR_REVOCATION_METHOD, REVOCATION_METHOD_DEFAULT));
			this.setOCSPUrl(XMLUtil.getAttributeNS(elem, Namespace.NULL, ATTR_OCSP_URL));		
			this.setCRLUrl(XMLUtil.getAttributeNS(elem, Namespace.NULL, ATTR_CRL_URL));
			this.setDisableRootCARevocation(XMLUtil.getBooleanAttributeNS(elem, Namespace.NULL, ATTR_DISABLE_ROOT_CA_REVOCATION, false));
			this.setSignOCSPRequest(XMLUtil.getBooleanAttributeNS(elem, Namespace.NULL, ATTR_SIGN_OCSP_REQUEST, false));
			// An absent certPathCheckClass attribute yields the default checker class name. The
			// setter would also substitute that name for any undefined value.
			this.setCertPathCheckClassName(XMLUtil.getAttributeNS(elem, Namespace.NULL, ATTR_CERT_PATH_CHECK_CLASS, "internal.osp.oidp.service.authentication.classes.x509.NIDPCertPathChecker"));
			this.setCRLUsernameLDAP(XMLUtil.getAttributeNS(elem, Namespace.NULL, ATTR_CRL_USERNAME_LDAP));
			this.setCRLPasswordLDAP(XMLUtil.getAttributeNS(elem, Namespace.NULL, ATTR_CRL_PASSWORD_LDAP));
		}

		/**
		 * True only when every field matches the default the constructors install. Example: a
		 * default instance with only signOCSPRequest set to true is not empty, so the outer
		 * createElement still writes the block.
		 */
		public boolean isEmpty()
		{
			return 
				getRevocationCheckMethod() == REVOCATION_METHOD_DEFAULT &&
				!StringUtil.isDefined(getOCSPUrl()) && !StringUtil.isDefined(getCRLUrl()) && !StringUtil.isDefined(getCRLUsernameLDAP()) &&
				!StringUtil.isDefined(getCRLPasswordLDAP()) && !isDisableRootCARevocation() && !isSignOCSPRequest() &&
				StringUtil.areReferencesEqual(getCertPathCheckClassName(), "internal.osp.oidp.service.authentication.classes.x509.NIDPCertPathChecker");
		}
		
		@Override
		public X509RevocationCheckMethod getRevocationCheckMethod()
		{
			return m_revocationCheckMethod;
		}
		public void setRevocationCheckMethod(X509RevocationCheckMethod revocationCheckMethod)
		{
			// Null maps to REVOCATION_METHOD_DEFAULT, so the getter never returns null.
			m_revocationCheckMethod = revocationCheckMethod != null ? revocationCheckMethod : REVOCATION_METHOD_DEFAULT;
		}
		
		@Override
		public String getOCSPUrl()
		{
			return m_ocspUrl;
		}
		public void setOCSPUrl(String ocspUrl)
		{
			m_ocspUrl = ocspUrl;
		}
	
		@Override
		public String getCRLUrl()
		{
			return m_crlUrl;
		}
		public void setCRLUrl(String crlUrl)
		{
			m_crlUrl = crlUrl;
		}

		@Override
		public boolean isDisableRootCARevocation()
		{
			return m_disableRootCARevocation;
		}
		public void setDisableRootCARevocation(boolean disableRootCARevocation)
		{
			m_disableRootCARevocation = disableRootCARevocation;
		}
	
		@Override
		public boolean isSignOCSPRequest()
		{	
			return m_signOcspRequest;
		}
		public void setSignOCSPRequest(boolean signOcspRequest)
		{
			m_signOcspRequest = signOcspRequest;
		}
	
		@Override
		public String getCertPathCheckClassName()
		{	
			return m_certPathCheckClassName;
		}
		public void setCertPathCheckClassName(String certPathCheckClassName)
		{
			// Any value failing StringUtil.isDefined is replaced by the default checker class
			// name, so this field is never null.
			m_certPathCheckClassName = StringUtil.isDefined(certPathCheckClassName) ? certPathCheckClassName : "internal.osp.oidp.service.authentication.classes.x509.NIDPCertPathChecker";
		}
	
		@Override
		public String getCRLUsernameLDAP()
		{
			return m_crlUsernameLdap;
		}
		public void setCRLUsernameLDAP(String crlUsernameLdap)
		{
			m_crlUsernameLdap = crlUsernameLdap;
		}

		@Override
		public String getCRLPasswordLDAP()
		{
			return m_crlPasswordLdap;
		}
		public void setCRLPasswordLDAP(String crlPasswordLdap)
		{
			m_crlPasswordLdap = crlPasswordLdap;
		}

		// Validation definitions
		private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection
		(
			new AttrDefEnum(ATTR_REVOCATION_METHOD, X509RevocationCheckMethod.NONE).defaultValue(REVOCATION_METHOD_DEFAULT),
			new AttrDefUrl(ATTR_OCSP_URL),
			new AttrDefUrl(ATTR_CRL_URL),
			new AttrDefBoolean(ATTR_DISABLE_ROOT_CA_REVOCATION).defaultValue(false),
			new AttrDefBoolean(ATTR_SIGN_OCSP_REQUEST).defaultValue(false),
			new AttrDefString(ATTR_CERT_PATH_CHECK_CLASS)
		);

		@Override
		public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> nestedValidationItems)
		{
			Collection<ValidationItem> items = super.getValidationItems(nestedValidationItems);
			if (null != items) items.addAll(VALIDATION_DEFINITIONS);
	
			return items;
		}
	
		@Override
		public Element createElement(Document doc) 
		{
			Element elem = super.createElement(doc);
	
			// The method, the two booleans and the class name are written along with their
			// defaults. The URL, username and password attributes are passed without a default.
			XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_REVOCATION_METHOD, getRevocationCheckMethod(), REVOCATION_METHOD_DEFAULT);
			XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_OCSP_URL, getOCSPUrl());
			XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_CRL_URL, getCRLUrl());
			XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_DISABLE_ROOT_CA_REVOCATION, isDisableRootCARevocation(), false);
			XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_SIGN_OCSP_REQUEST, isSignOCSPRequest(), false);
			XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_CERT_PATH_CHECK_CLASS, getCertPathCheckClassName(), "internal.osp.oidp.service.authentication.classes.x509.NIDPCertPathChecker");
			XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_CRL_USERNAME_LDAP, getCRLUsernameLDAP());
			XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_CRL_PASSWORD_LDAP, getCRLPasswordLDAP());
	
			return elem;
		}

		@Override
		public StringBuilder buildString(StringBuilder sb, int level)
		{
			sb = super.buildString(sb, level);
			StringUtil.toString(sb, "Revocation check method", getRevocationCheckMethod(), level + 1);
			StringUtil.toString(sb, "OCSP URL", getOCSPUrl(), level + 1);
			StringUtil.toString(sb, "CRL URL", getCRLUrl(), level + 1);
			StringUtil.toString(sb, "Disable root CA revocation", isDisableRootCARevocation(), level + 1);
			StringUtil.toString(sb, "Sign OCSP request", isSignOCSPRequest(), level + 1);
			StringUtil.toString(sb, "Certificate path check classname", getCertPathCheckClassName(), level + 1);
			StringUtil.toString(sb, "LDAP username for CRL", getCRLUsernameLDAP(), level + 1);
			// The CRL password goes through toStringSensitive, unlike the other fields, which use
			// plain toString.
			StringUtil.toStringSensitive(sb, "LDAP password for CRL", getCRLPasswordLDAP(), level + 1);
			return sb;
		}
	}
}
