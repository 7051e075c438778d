package internal.osp.oidp.configuration.protocol;

import internal.atlaslite.jcce.crypto.HashAlgorithm;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlCanonicalization;
import internal.atlaslite.jcce.xml.w3c.XmlKeyIdentification;
import internal.osp.framework.configuration.SoapSecurityMethod;
import internal.osp.framework.configuration.schema.base.ReferenceType;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class to factor out the functionality of signable protocol metadata.
 * 
 * Default behaviors:
 * <p>
 * <dl>
 * <dt> Digest algorithm, C14N algorithm </dt> 
 * <dd> Respectively: none and empty.</dd>
 * <dt> Key Identification.</dt>
 * <dd> The default key identification method.</dd>
 * <dt> SOAP Security method.</dt>
 * <dd> No SOAP Security method specified.</dd>
 * <dt> Signed metadata.</dt>
 * <dd> Metadata is set to be signed by default.</dd>
 * </dl>
 * </p>
 */
public abstract class CFGProtocolSignableBase extends CFGProtocolBase implements CFGSigningProtocol, HasSOAPSecurityMethod
{
	/** The attribute for whether to sign the metadata */
	private static final String ATTR_SIGN_METADATA = "signMetadata";
	
	/**
	 * The attribute for the algorithm to use for digests.
	 * 
	 * Defaults to none.
	 */
	public static final String ATTR_SIGNATURE_DIGEST_ALGORITHM = "signatureDigestAlgorithm";
	
	/**
	 * Algorithm used to canonicalize the XML before summing for digest and signature.
	 * e.g. http://www.w3.org/2001/10/xml-exc-c14n# 
	 * or http://www.w3.org/TR/2001/REC-xml-c14n-20010315
	 * <p>
	 * Default value is empty.
	 * </p>
	 */
	public static final String ATTR_SIGNATURE_C14N_ALGORITHM = "signatureC14nAlgorithm";
	
	/**
	 * Specifies how the signature key info should be populated.
	 * <p>
	 * Default value is 'default'.
	 * </p>
	 */
	public static final String ATTR_SIGNATURE_KEY_INFO_METHOD = "signatureKeyInfoMethod";

	/** Class internal validation item definition */
	public static final ValidationItem ATTR_DEF_SIGNATURE_DIGEST_ALGORITHM = new AttrDefEnum(ATTR_SIGNATURE_DIGEST_ALGORITHM, HashAlgorithm.NONE).defaultValue(HashAlgorithm.NONE);
	
	/** Class internal validation item definition */
	public static final ValidationItem ATTR_DEF_SIGNATURE_C14N_ALGORITHM = new AttrDefString(ATTR_SIGNATURE_C14N_ALGORITHM);
	
	/** Class internal validation item definition */
	public static final ValidationItem ATTR_DEF_SIGNATURE_KEY_INFO_METHOD = 
			new AttrDefEnum(ATTR_SIGNATURE_KEY_INFO_METHOD, XmlKeyIdentification.X509_CERTIFICATE).defaultValue(XmlKeyIdentification.DEFAULT);

	/** True if metadata is to be signed. */
	private boolean m_signMetadata = true;
	
	/** Signature digest algorithm to use */
	private HashAlgorithm m_signatureDigestAlgorithm;

	/** Signature C14N algorithm to use */
	private String m_signatureC14nAlgorithm;

	/** Specify whether key identification info should be provided */
	private XmlKeyIdentification m_signatureKeyIdentification;
	
	/** SOAP security method, if needed */
	private SoapSecurityMethod m_SOAPSecurityMethod;
	
	/** SOAP TLS Client Auth method configuration */
	private CFGSOAPTlsClientAuthDefaults m_tlsClientAuth;
	
	/**
	 * Constructor
	 * 
	 * @param i_name Protocol name
	 * @param i_description Human-friendly description
	 */
	protected CFGProtocolSignableBase(String i_name, String i_description)
	{
		// Null bindings are passed through to the full constructor.
		this(i_name, i_description, null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param i_name Protocol name
	 * @param i_description Human-friendly description
	 * @param i_bindings Protocol bindings
	 */
	protected CFGProtocolSignableBase(String i_name, 
										   String i_description, 
										   Collection<? extends ReferenceType> i_bindings)
	{
		// m_signMetadata is not set here. It keeps its field initializer value of true.
		super(i_name, i_description, i_bindings);
		
		// Set defaults
		setSignatureDigestAlgorithm(null);
		setSignatureC14nAlgorithm(null);
		setSignatureKeyIdentification(null);
		setSOAPSecurityMethod(null);
		// Passing null creates an empty TLS client auth object, so getTlsClientAuth never returns
		// null.
		setTlsClientAuth(null);
	}

	/**
	 * "Copy" constructor. Creates a "deep copy" of the passed-in object.
	 * 
	 *@param i_source Source object
	 */
	protected CFGProtocolSignableBase(CFGProtocolSignableBase i_source)
	{
		super(i_source);
		
		// The values pass through the setters again, so the copy keeps the same null-to-default
		// rules.
		setSignMetadata(i_source.isSignMetadata());
		setSignatureDigestAlgorithm(i_source.getSignatureDigestAlgorithm());
		setSignatureC14nAlgorithm(i_source.getSignatureC14nAlgorithm());
		setSignatureKeyIdentification(i_source.getSignatureKeyIdentification());
		setSOAPSecurityMethod(i_source.getSOAPSecurityMethod());
		// The TLS client auth object is copied, so the copy does not share it with the source.
		setTlsClientAuth(new CFGSOAPTlsClientAuthDefaults(i_source.getTlsClientAuth()));
	}
	
	/**
	 * Constructor
	 * 
	 * @param i_source Protocol XML element
	 */
	protected CFGProtocolSignableBase(Element i_source)
	{
		this(i_source, null);
	}

	/**
	 * Constructor
	 * 
	 * @param i_source Protocol XML element
	 * @param i_bindings Protocol bindings
	 */
	@SuppressWarnings("unchecked")
	protected CFGProtocolSignableBase(Element i_source, Collection<? extends ReferenceType> i_bindings)
	{
		super(i_source, i_bindings);

		// A missing signMetadata attribute reads as true. This matches the field default and the
		// validation default.
		setSignMetadata(XMLUtil.getBooleanAttributeNS(i_source, Namespace.NULL, ATTR_SIGN_METADATA, true));
		setSignatureDigestAlgorithm(XMLUtil.getEnumAttributeNS(i_source, Namespace.NULL, ATTR_SIGNATURE_DIGEST_ALGORITHM, HashAlgorithm.NONE));
		setSignatureC14nAlgorithm(XMLUtil.getAttributeNS(i_source, Namespace.NULL, ATTR_SIGNATURE_C14N_ALGORITHM));
		setSignatureKeyIdentification(XMLUtil.getEnumAttributeNS(i_source, Namespace.NULL, ATTR_SIGNATURE_KEY_INFO_METHOD,
																							XmlKeyIdentification.DEFAULT));
		
		// This attribute name is a literal here and in createElement; both must stay the same for
		// the value to round-trip.
		setSOAPSecurityMethod(XMLUtil.getEnumAttributeNS(i_source, Namespace.NULL, "SOAPSecurityMethod", SoapSecurityMethod.NONE));
		// If no instance is built, the setter puts an empty default in its place.
		setTlsClientAuth(newInstance(i_source, CFGSOAPTlsClientAuthDefaults.getFactory()));
	}

	/**
	 * @return true if metadata is to be signed
	 */
	public boolean isSignMetadata()
	{
		return m_signMetadata;
	}

	/**
	 * @see #isSignMetadata()
	 * @param i_signMetadata
	 */
	public void setSignMetadata(boolean i_signMetadata)
	{
		m_signMetadata = i_signMetadata;
	}
	

	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.protocol.CFGSigningProtocol#getSignatureDigestAlgorithm()
	 */
	@Override
	public HashAlgorithm getSignatureDigestAlgorithm()
	{
		return m_signatureDigestAlgorithm;
	}

	/**
	 * @see #getSignatureDigestAlgorithm()
	 * @param i_algo
	 */
	public void setSignatureDigestAlgorithm(HashAlgorithm i_algo)
	{
		// Null is stored as NONE, so the getter never returns null.
		m_signatureDigestAlgorithm = i_algo != null ? i_algo : HashAlgorithm.NONE;
	}

	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.protocol.CFGSigningProtocol#getSignatureC14nAlgorithm()
	 */
	@Override
	public String getSignatureC14nAlgorithm()
	{
		return m_signatureC14nAlgorithm;
	}

	/**
	 * @see #getSignatureC14nAlgorithm()
	 * @param i_c14nalgo
	 */
	public void setSignatureC14nAlgorithm(String i_c14nalgo)
	{
		// This value is not normalized. Null and empty strings are stored as given, and validation
		// skips undefined values.
		m_signatureC14nAlgorithm = i_c14nalgo;
	}

	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.protocol.CFGSigningProtocol#getSignatureKeyIdentification()
	 */
	@Override
	public XmlKeyIdentification getSignatureKeyIdentification()
	{
		return m_signatureKeyIdentification;
	}

	/**
	 * @see #getSignatureKeyIdentification()
	 * @param i_signatureKeyIdentification
	 */
	public void setSignatureKeyIdentification(XmlKeyIdentification i_signatureKeyIdentification)
	{
		// Null means DEFAULT, so the getter never returns null.
		m_signatureKeyIdentification = i_signatureKeyIdentification != null ? i_signatureKeyIdentification : XmlKeyIdentification.DEFAULT;
	}

	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.protocol.HasSOAPSecurityMethod#getSOAPSecurityMethod()
	 */
	@Override
	public SoapSecurityMethod getSOAPSecurityMethod()
	{
		return m_SOAPSecurityMethod;
	}

	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.protocol.HasSOAPSecurityMethod#setSOAPSecurityMethod(internal.osp.framework.configuration.SoapSecurityMethod)
	 */
	@Override
	public void setSOAPSecurityMethod(SoapSecurityMethod i_soapSecurityMethod)
	{
		// Null is stored as NONE, so the getter never returns null.
		m_SOAPSecurityMethod = i_soapSecurityMethod != null ? i_soapSecurityMethod : SoapSecurityMethod.NONE;
	}
	
	/**
	 * @return the TLS Client Auth configuration
	 */
	public CFGSOAPTlsClientAuthDefaults getTlsClientAuth()
	{
		return m_tlsClientAuth;
	}

	/**
	 * Sets the TLS Client Auth configuration
	 * @param i_tlsClientAuth may be null
	 */
	public void setTlsClientAuth(CFGSOAPTlsClientAuthDefaults i_tlsClientAuth)
	{
		// Null is replaced by a new empty instance. This keeps getTlsClientAuth non-null for
		// validation and output.
		m_tlsClientAuth = i_tlsClientAuth != null ? i_tlsClientAuth : new CFGSOAPTlsClientAuthDefaults();
	}

	// Validation routines
	
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
			new AttrDefBoolean(ATTR_SIGN_METADATA).defaultValue(true),
			ATTR_DEF_SIGNATURE_DIGEST_ALGORITHM,
 			ATTR_DEF_SIGNATURE_C14N_ALGORITHM,
 			ATTR_DEF_SIGNATURE_KEY_INFO_METHOD,
 			ATTR_DEF_SOAP_SECURITY_METHOD,
			CFGSOAPTlsClientAuthDefaults.ZERO_OR_ONE
		);

	/* (non-Javadoc)
	 * @see internal.atlaslite.jcce.validation.items.Validates#getValidationItems(java.util.Collection)
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> i_into)
	{
		Collection<ValidationItem> validationCollection = super.getValidationItems(i_into);
		
		if (null != validationCollection)
		{
			// The parent may return null, and then nothing is added.
			validationCollection.addAll(VALIDATION_DEFINITIONS);
		}
		
		return validationCollection;
	}
	
	/**
	 * Validates the signature digest algorithm for deprecation.
	 * Validation errors are logged to the given message collection.
	 * 
	 * @param i_messages the collection to which to log errors.
	 */
	public static void validateSignatureDigestAlgorithm(ValidationMessages i_messages, HashAlgorithm i_sigDigestAlgorithm)
	{
		// NONE and null are never reported, even if they would otherwise count as deprecated.
		if (i_sigDigestAlgorithm != null && i_sigDigestAlgorithm != HashAlgorithm.NONE && i_sigDigestAlgorithm.isDeprecated())
		{
			i_messages.addWarning("Specified signature digest algorithm '" + i_sigDigestAlgorithm.toXml() + "' is deprecated.");
		}
	}
	
	/**
	 * Checks the signature canonicalization algorithm string for validity.
	 * Validation errors are logged to the given message collection.
	 * 
	 * @param i_messages the collection to which to log errors.
	 */
	public static void validateSignatureC14nAlgorithm(ValidationMessages i_messages, String i_sigC14nAlignment)
	{
		// An undefined algorithm is skipped. Only a defined but unrecognized string gets a
		// warning.
		if (StringUtil.isDefined(i_sigC14nAlignment) && !XmlCanonicalization.isKnownAlgorithm(i_sigC14nAlignment))
		{
			i_messages.addWarning("Unknown XML Canonicalization algorithm: " + i_sigC14nAlignment);
		}
	}
	
	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.protocol.CFGProtocolBase#validate(internal.atlaslite.jcce.validation.ValidationMessages)
	 */
	@Override
	public void validate(ValidationMessages i_messages)
	{
		// When disabled, no validation runs at all, including the parent's.
		if (isEnabled())
		{
			try (ValidationMessages messages = i_messages.pushContext(this))
			{
				super.validate(messages);

				validateSignatureDigestAlgorithm(messages, getSignatureDigestAlgorithm());
				validateSignatureC14nAlgorithm(messages, getSignatureC14nAlgorithm());
				// getTlsClientAuth is never null here because its setter substitutes a default.
				validate(messages, getTlsClientAuth());
			}
		}
	}
	
	@Override
	public Element createElement(Document i_doc)
	{
		Element thisElem =	super.createElement(i_doc);
		
		// Each default passed here matches the one used when parsing, so the values round-trip.
		XMLUtil.setAttributeNS(thisElem, Namespace.NULL, ATTR_SIGN_METADATA, isSignMetadata(), true);
		XMLUtil.setAttributeNS(thisElem, Namespace.NULL, ATTR_SIGNATURE_DIGEST_ALGORITHM, getSignatureDigestAlgorithm(), HashAlgorithm.NONE);
		XMLUtil.setAttributeNS(thisElem, Namespace.NULL, ATTR_SIGNATURE_C14N_ALGORITHM, getSignatureC14nAlgorithm());
		XMLUtil.setAttributeNS(thisElem, Namespace.NULL, ATTR_SIGNATURE_KEY_INFO_METHOD, getSignatureKeyIdentification(),
								   XmlKeyIdentification.DEFAULT);

		// This must use the same literal attribute name as the parsing constructor.
		XMLUtil.setAttributeNS(thisElem, Namespace.NULL, "SOAPSecurityMethod", getSOAPSecurityMethod(), SoapSecurityMethod.NONE);

		// The TLS client auth child is only written when it has content, so default configurations
		// produce no element.
		appendIfNotEmpty(thisElem, getTlsClientAuth());
		
		return thisElem;
	}

	@Override
	public StringBuilder buildString(StringBuilder i_builder, int i_indent)
	{
		StringBuilder sbuf = super.buildString(i_builder, i_indent);
		
		StringUtil.toString(sbuf, "Sign metadata", isSignMetadata(), i_indent + 1);
		StringUtil.toString(sbuf, "Signature digest algorithm", getSignatureDigestAlgorithm(), HashAlgorithm.NONE, i_indent + 1);
		StringUtil.toString(sbuf, "Signature XML canonicalization algorithm", getSignatureC14nAlgorithm(), i_indent + 1);
		StringUtil.toString(sbuf, "Signature key identification method", getSignatureKeyIdentification(), XmlKeyIdentification.DEFAULT, i_indent + 1);
		StringUtil.toString(sbuf, "SOAP Security Method", getSOAPSecurityMethod(), i_indent + 1);
		// The TLS client auth object is only printed when it has content, matching createElement.
		StringUtil.toStringNotEmpty(sbuf, getTlsClientAuth(), i_indent + 1);

		return sbuf;
	}
}
