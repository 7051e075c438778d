/*
 * Models an access-settings configuration element that is read from and written to XML: SOAP
 * security method, signature digest, canonicalization and key-identification values, an ID format,
 * HTTP Basic auth, TLS client auth, a list of attributes of a subclass-chosen type, auth cards and
 * an attribute-map reference. The three constructors build an instance empty, as a deep copy of
 * another instance, or by parsing a DOM element. createElement and firstContent write it back,
 * with references going into the first content. applyTemplate merges a template of the same
 * concrete type field by field. validate checks the signature values and child elements, and makes
 * sure the SOAP security method agrees with the Basic or TLS settings, possibly rewriting the
 * method to NONE.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.crypto.HashAlgorithm;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.TemplateEnumValue;
import internal.atlaslite.jcce.xml.TemplateStringValue;
import internal.atlaslite.jcce.xml.TemplateUtil;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XmlKeyIdentification;
import internal.osp.framework.configuration.SoapSecurityMethod;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.attr.transform.CFGAttrTransformation;
import internal.osp.oidp.configuration.protocol.CFGProtocolSignableBase;
import internal.osp.oidp.configuration.protocol.CFGSOAPTlsClientAuth;
import internal.osp.oidp.configuration.protocol.HasSOAPSecurityMethod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * T is the concrete subclass itself, so applyTemplate and cloneTemplate take and yield that type;
 * A is the attribute element type, parsed through getAttrFactory and created through newAttribute.
 */
public abstract class CFGAccessSettings<T extends CFGAccessSettings<T,A>,A extends CFGAttributeBase<A>>
					extends XMLBase
					implements	HasReferenceValidation,
								HasAuthCards,
								HasApplyTemplate<T>,
								HasCloneTemplate<T>,
								HasSOAPSecurityMethod
{
	protected static final String TAG_NAME = "AccessSettings";
	
	/**
	 * The reference manager accepts only the assertion attribute map type, which backs
	 * getAttributeMapRefId and setAttributeMapRefId.
	 */
	private static final Collection<? extends ReferenceType> ALLOWED_REFERENCE_TYPES = 
		CollectionUtil.finalCollection(ReferenceType.ASSERTION_ATTRIBUTE_MAP);
	
	/**
	 * NONE is handed to the holder as its default; validate compares the resolved method against
	 * BASIC and MUTUAL.
	 */
	private final TemplateEnumValue<SoapSecurityMethod> m_SOAPSecurityMethod = new TemplateEnumValue<>("SOAPSecurityMethod", SoapSecurityMethod.NONE);
	/**
	 * Kept non-null because setTlsClientAuth swaps null for an empty instance, so isEmpty,
	 * applyTemplate, createElement and validate use it without null checks.
	 */
	private CFGSOAPTlsClientAuth m_tlsClientAuth;
	
	private final TemplateEnumValue<HashAlgorithm> m_signatureDigestAlgorithm = new TemplateEnumValue<>("signatureDigestAlgorithm",HashAlgorithm.NONE);
	private final TemplateStringValue m_signatureC14nAlgorithm = new TemplateStringValue("signatureC14nAlgorithm");
	private final TemplateEnumValue<XmlKeyIdentification> m_signatureKeyIdentification = new TemplateEnumValue<>("signatureKeyInfoMethod", XmlKeyIdentification.DEFAULT);

	/**
	 * May be null; isEmpty, the copy constructor and applyTemplate handle the absent case.
	 */
	private CFGIdFormat m_idFormat;
	/**
	 * May be null; with SOAP method BASIC, validate treats null as missing configuration.
	 */
	private CFGBasicAuthentication m_basicAuthentication;
	private final ConfigIdAggregator<A> m_attributes;
	private final AuthCardsContainer m_authCards;
	
	private final ReferenceManager m_references;
	
	/**
	 * Added to the superclass's items by getValidationItems to describe the XML attributes and
	 * child elements this element may carry.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
		CollectionUtil.finalCollection(HasSOAPSecurityMethod.ATTR_DEF_SOAP_SECURITY_METHOD,
									   CFGProtocolSignableBase.ATTR_DEF_SIGNATURE_DIGEST_ALGORITHM,
									   CFGProtocolSignableBase.ATTR_DEF_SIGNATURE_C14N_ALGORITHM,
									   CFGProtocolSignableBase.ATTR_DEF_SIGNATURE_KEY_INFO_METHOD,
									   CFGOReference.ELEMENT_DEF_ZERO_OR_MORE,
									   CFGAuthCard.ELEMENT_DEF_ZERO_OR_MORE,
									   CFGBasicAuthentication.ELEMENT_DEF_ZERO_OR_ONE,
									   CFGAttribute.ELEMENT_DEF_ZERO_OR_MORE,
									   CFGSOAPTlsClientAuth.ZERO_OR_ONE);
	
	/**
	 * Subclasses supply the factory that parses attribute child elements in the element
	 * constructor.
	 */
	protected abstract XMLBaseFactory<A> getAttrFactory();
	/**
	 * Builds one attribute keyed by id; addAttributeName and setAttrTransformation use it to
	 * create missing entries.
	 */
	protected abstract A newAttribute(String id);
	
	protected CFGAccessSettings(String tagName)
	{
		super(tagName, CFGOConstants.CFGO_NS);
		m_references = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES);
		m_authCards = new AuthCardsContainer(this);
		m_attributes = new ConfigIdAggregator<>(this);
		// Installs an empty TLS client auth so the field is never null from construction on.
		setTlsClientAuth(null);
	}
	
	/**
	 * Copies ct field by field: the reference manager and auth cards are built from ct's, optional
	 * children are copied only when present, and the TLS settings are copied unconditionally since
	 * ct's are never null.
	 */
	protected CFGAccessSettings(CFGAccessSettings<T,A> ct)
	{
		super(ct);
		m_references = new ReferenceManager(this, ct.getReferences());
		m_authCards = new AuthCardsContainer(this, ct.getAuthCards());
		// Built empty and filled with the results of cloneTemplate rather than with ct's own
		// attribute instances.
		m_attributes = new ConfigIdAggregator<A>(this);
		for (A attr : ct.getAttributesAggregator().getValues()) {
			m_attributes.addValue(attr.cloneTemplate());
		}
		getSOAPSecurityMethodValue().copy(ct.getSOAPSecurityMethodValue());
		getSignatureDigestAlgorithmValue().copy(ct.getSignatureDigestAlgorithmValue());
		getSignatureC14nAlgorithmValue().copy(ct.getSignatureC14nAlgorithmValue());
		getSignatureKeyIdentificationValue().copy(ct.getSignatureKeyIdentificationValue());
		if (ct.getIdFormat() != null) {
			setIdFormat(new CFGIdFormat(ct.getIdFormat()));
		}
		if (ct.getBasicAuthentication() != null) {
			setBasicAuthentication(new CFGBasicAuthentication(ct.getBasicAuthentication()));
		}
		setAttributeMapRefId(ct.getAttributeMapRefId());
		setTlsClientAuth(new CFGSOAPTlsClientAuth(ct.getTlsClientAuth()));
	}

	/**
	 * Parses every setting from elem; if newInstance yields null for a child, idFormat or
	 * basicAuthentication stays null, while setTlsClientAuth turns a null TLS result into an empty
	 * instance.
	 */
	protected CFGAccessSettings(Element elem)
	{
		super(elem);
		m_references = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES, elem);
		m_authCards = new AuthCardsContainer(this, newCollection(elem, CFGAuthCard.getFactory()));
		
		// getAttrFactory is an overridable call made during construction, so a subclass
		// implementation runs before that subclass's own fields are initialized and must not rely
		// on them.
		m_attributes = new ConfigIdAggregator<A>(this, newCollection(elem, getAttrFactory()));
		
		getSOAPSecurityMethodValue().set(elem);
		getSignatureDigestAlgorithmValue().set(elem);
		getSignatureC14nAlgorithmValue().set(elem);
		getSignatureKeyIdentificationValue().set(elem);
		setIdFormat(newInstance(elem, CFGIdFormat.getFactory()));
		setBasicAuthentication(newInstance(elem, CFGBasicAuthentication.getFactory()));
		setTlsClientAuth(newInstance(elem, CFGSOAPTlsClientAuth.getFactory()));
	}

	protected ReferenceManager getReferences()
	{ return m_references; }
	
	protected ConfigIdAggregator<A> getAttributesAggregator()
	{ return m_attributes; }
	
	protected TemplateEnumValue<SoapSecurityMethod> getSOAPSecurityMethodValue()
	{ return m_SOAPSecurityMethod; }
	
	protected TemplateEnumValue<HashAlgorithm> getSignatureDigestAlgorithmValue()
	{ return m_signatureDigestAlgorithm; }
	
	protected TemplateStringValue getSignatureC14nAlgorithmValue()
	{ return m_signatureC14nAlgorithm; }
	
	protected TemplateEnumValue<XmlKeyIdentification> getSignatureKeyIdentificationValue()
	{ return m_signatureKeyIdentification; }

	/**
	 * True only when no value holder is set, the ID format is absent or empty, Basic auth is
	 * absent, no attribute map id is defined, there are no attributes and the TLS settings are
	 * empty; auth cards are not consulted.
	 */
	public boolean isEmpty()
	{
		return !getSOAPSecurityMethodValue().isSet()
				&& !getSignatureDigestAlgorithmValue().isSet()
				&& !getSignatureC14nAlgorithmValue().isSet()
				&& !getSignatureKeyIdentificationValue().isSet()
				&& (getIdFormat() == null || getIdFormat().isEmpty())
				&& getBasicAuthentication() == null
				&& !StringUtil.isDefined(getAttributeMapRefId())
				&& getAttributesAggregator().isEmpty()
				&& getTlsClientAuth().isEmpty();
	}
	
	/**
	 * Merges template t into this object: value holders and the TLS settings apply t's
	 * counterparts themselves, the other children go through TemplateUtil, and each attribute
	 * TemplateUtil passes to the lambda is added to this aggregator.
	 */
	@Override
	public void applyTemplate(T t)
	{
		getSOAPSecurityMethodValue().applyTemplate(t.getSOAPSecurityMethodValue());
		getSignatureDigestAlgorithmValue().applyTemplate(t.getSignatureDigestAlgorithmValue());
		getSignatureC14nAlgorithmValue().applyTemplate(t.getSignatureC14nAlgorithmValue());
		getSignatureKeyIdentificationValue().applyTemplate(t.getSignatureKeyIdentificationValue());
		
		setIdFormat(TemplateUtil.applyTemplate(getIdFormat(), t.getIdFormat()));
		setBasicAuthentication(TemplateUtil.applyTemplate(getBasicAuthentication(), t.getBasicAuthentication()));
		setAttributeMapRefId(TemplateUtil.applyTemplate(getAttributeMapRefId(), t.getAttributeMapRefId()));
		TemplateUtil.applyTemplate(getAttributesAggregator().getValues(),
				  			       t.getAttributesAggregator().getValues(),
				  			       attr -> getAttributesAggregator().addValue(attr));
		getTlsClientAuth().applyTemplate(t.getTlsClientAuth());
	}
	
	@Override
	public SoapSecurityMethod getSOAPSecurityMethod()
	{ return getSOAPSecurityMethodValue().get(); }
	
	public boolean isSOAPSecurityMethodSet()
	{ return getSOAPSecurityMethodValue().isSet(); }

	@Override
	public void setSOAPSecurityMethod(SoapSecurityMethod sm)
	{ getSOAPSecurityMethodValue().set(sm); }
	
	public CFGSOAPTlsClientAuth getTlsClientAuth()
	{ return m_tlsClientAuth; }
	
	/**
	 * Passing null resets the TLS settings to a fresh empty instance instead of clearing them.
	 */
	public void setTlsClientAuth(CFGSOAPTlsClientAuth cfg)
	{ m_tlsClientAuth = ((cfg == null) ? new CFGSOAPTlsClientAuth() : cfg); }
	
	public HashAlgorithm getSignatureDigestAlgorithm()
	{ return getSignatureDigestAlgorithmValue().get(); }
	
	public void setSignatureDigestAlgorithm(HashAlgorithm algorithm)
	{ getSignatureDigestAlgorithmValue().set(algorithm); }
	
	public String getSignatureC14nAlgorithm()
	{ return getSignatureC14nAlgorithmValue().get(); }

	public void setSignatureC14nAlgorithm(String value)
	{ getSignatureC14nAlgorithmValue().set(value); }
	
	public XmlKeyIdentification getSignatureKeyIdentification()
	{ return getSignatureKeyIdentificationValue().get(); }
	
	public void setSignatureKeyIdentification(XmlKeyIdentification id)
	{ getSignatureKeyIdentificationValue().set(id); }
	
	/**
	 * Stored as the single ASSERTION_ATTRIBUTE_MAP entry in the reference manager, not as a field
	 * of its own.
	 */
	public String getAttributeMapRefId()
	{ return getReferences().getSingletonRefId(ReferenceType.ASSERTION_ATTRIBUTE_MAP); }
	
	public void setAttributeMapRefId(String id)
	{ getReferences().setSingletonRefId(id, ReferenceType.ASSERTION_ATTRIBUTE_MAP); }
	
	public CFGIdFormat getIdFormat()
	{ return m_idFormat; }
	
	public void setIdFormat(CFGIdFormat f)
	{ m_idFormat = f; }

	public CFGBasicAuthentication getBasicAuthentication()
	{ return m_basicAuthentication; }
	
	public void setBasicAuthentication(CFGBasicAuthentication auth)
	{ m_basicAuthentication = auth; }
	
	/**
	 * Collects local names of enabled attributes only, in the aggregator's iteration order, so the
	 * result can be shorter than the attribute count; an empty aggregator yields an immutable
	 * empty list.
	 */
	public Collection<? extends String> getAttributeNames()
	{
		if (getAttributesAggregator().isEmpty()) {
			return Collections.emptyList();
		}
		Collection<String> coll = new ArrayList<>(getAttributesAggregator().getValues().size());
		for (CFGAttributeBase attr : getAttributesAggregator().getValues()) {
			if (attr.isEnabled()) {
				coll.add(attr.getAttrLocalName());
			}
		}
		return coll;
	}
	
	/**
	 * Clears every attribute first, so null or empty input leaves none; for input a, a, blank, the
	 * blank is skipped and the second a replaces the first, ending with one attribute named a.
	 */
	public void setAttributeNames(Collection<? extends String> attrNames)
	{
		getAttributesAggregator().setValues(null);
		if (!CollectionUtil.isEmpty(attrNames)) {
			for (String name : attrNames) {
				addAttributeName(name);
			}
		}
	}
	
	/**
	 * Blank or null names are ignored; an existing attribute with the same id is discarded along
	 * with its transformation and replaced by a fresh one.
	 */
	public void addAttributeName(String attrName)
	{ 
		if (StringUtil.isDefined(attrName)) {
			removeAttributeName(attrName);	// remove possible duplicates
			getAttributesAggregator().addValue(newAttribute(attrName));
		}
	}
	
	/**
	 * True only when an attribute with this id existed and was removed.
	 */
	public boolean removeAttributeName(String attrName)
	{ return getAttributesAggregator().removeValue(attrName) != null; }
	
	/**
	 * Returns null unless the attribute exists and is enabled and its transformation is present,
	 * enabled and non-empty.
	 */
	public CFGAttrTransformation getAttrTransformation(String attrName)
	{
		CFGAttrTransformation trns = null;
		
		A attr = getAttributesAggregator().getValue(attrName);
		if (attr != null
				&& attr.isEnabled()
				&& attr.getAttrTransformation() != null
				&& attr.getAttrTransformation().isEnabled()
				&& !attr.getAttrTransformation().isEmpty()) {
			
			trns = attr.getAttrTransformation();
		}
		
		return trns;
	}
	
	/**
	 * Creates and adds the attribute when it is missing, then sets the transformation, which may
	 * be null; an undefined name changes nothing.
	 */
	public void setAttrTransformation(String attrName, CFGAttrTransformation trns)
	{
		if (StringUtil.isDefined(attrName)) {
			A attr = getAttributesAggregator().getValue(attrName);
			if (attr == null) {
				attr = newAttribute(attrName);
				getAttributesAggregator().addValue(attr);
			}
			attr.setAttrTransformation(trns);
		}
	}
	
	public CFGAuthCards getAuthCards()
	{ return m_authCards; }

	/**
	 * Writes the four value holders as XML attributes, then child elements in the order ID format,
	 * attributes, auth cards and Basic auth, with TLS client auth only when it is non-empty.
	 */
	@Override
	public Element createElement(Document doc)
	{
		Element elem = super.createElement(doc);
		
		getSOAPSecurityMethodValue().append(elem);
		getSignatureDigestAlgorithmValue().append(elem);
		getSignatureC14nAlgorithmValue().append(elem);
		getSignatureKeyIdentificationValue().append(elem);
		
		append(elem, getIdFormat());
		append(elem, getAttributesAggregator());
		append(elem, getAuthCards());
		append(elem, getBasicAuthentication());
		
		appendIfNotEmpty(elem, getTlsClientAuth());
		
		return elem;
	}
	
	/**
	 * Makes the reference elements come before whatever the superclass writes as first content.
	 */
	@Override
	protected void firstContent(Element elem)
	{ 
		append(elem, getReferences());
		super.firstContent(elem);
	}

	/**
	 * If the superclass returns null, null is returned without adding definitions.
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
	{
		items = super.getValidationItems(items);
		if (null != items) {
			items.addAll(VALIDATION_DEFINITIONS);
		}
		return items;
	}
	/**
	 * Messages go to a context pushed for this element, which try-with-resources closes; digest
	 * and c14n algorithms are checked only when explicitly set.
	 */
	public void validate(ValidationMessages messages)
	{
		try (ValidationMessages msgs = messages.pushContext(this)) {
			super.validate(msgs);
			if (getSignatureDigestAlgorithmValue().isSet()) {
				CFGProtocolSignableBase.validateSignatureDigestAlgorithm(msgs, getSignatureDigestAlgorithm());
			}
			if (getSignatureC14nAlgorithmValue().isSet()) {
				CFGProtocolSignableBase.validateSignatureC14nAlgorithm(msgs, getSignatureC14nAlgorithm());
			}
			
			validate(msgs, getReferences());
			validate(msgs, getAuthCards());
			validate(msgs, getAttributesAggregator());
			// With BASIC, missing or disabled Basic auth is an error, or in mitigation mode a
			// warning plus a downgrade of this object's method to NONE; only enabled Basic auth is
			// validated further. MUTUAL validates the TLS settings, and any other method checks
			// neither.
			if (getSOAPSecurityMethod() == SoapSecurityMethod.BASIC) {
				if (getBasicAuthentication() == null) {
					if (msgs.isMitigateErrors()) {
						msgs.addWarning("Missing HTTP Basic auth configuration. SOAP security method will be treated as \"none\". " +
										"This may present a security issue or may prevent SOAP message from succeeding.");
						setSOAPSecurityMethod(SoapSecurityMethod.NONE);
					}
					else {
						msgs.addError("Missing HTTP Basic auth configuration.");
					}
				} else if (!getBasicAuthentication().isEnabled()) {
					if (msgs.isMitigateErrors()) {
						msgs.addWarning("HTTP Basic auth configuration is disabled. SOAP security method will be treated as \"none\". " +
										"This may present a security issue or may prevent SOAP message from succeeding.");
						setSOAPSecurityMethod(SoapSecurityMethod.NONE);
					}
					else {
						msgs.addError("HTTP Basic auth configuration is disabled.");
					}
				} else {
					validate(msgs, getBasicAuthentication());
				}
			} else if (getSOAPSecurityMethod() == SoapSecurityMethod.MUTUAL) {
				validate(msgs, getTlsClientAuth());
			}
		}
	}
	
	/**
	 * Checks only the ID format, using the caller's validator and SSO flag, and does nothing when
	 * no ID format is set.
	 */
	public void validateSP(ValidationMessages messages, CFGIdFormat.HasIdFormatValidator validator, boolean ssoService)
	{
		if (getIdFormat() != null) {
			try (ValidationMessages msgs = messages.pushContext(this)) {
				getIdFormat().validate(msgs, validator, ssoService);
			}
		}
	}
	
	/**
	 * Resolves all references, then the optional single attribute map reference, then the auth
	 * cards' references, all against resolver.
	 */
	public void validate(ReferenceResolver resolver, ValidationMessages messages)
	{
		try (ValidationMessages msgs = messages.pushContext(this)) {
			getReferences().validate(resolver, msgs);
			getReferences().validateOptionalSingleton(resolver, msgs, ReferenceType.ASSERTION_ATTRIBUTE_MAP);
			ReferenceUtil.validate(resolver, msgs, getAuthCards());
		}
	}
	
	/**
	 * References are written at indentLevel and every other entry one level deeper; TLS settings
	 * appear only when non-empty.
	 */
	public StringBuilder buildString(StringBuilder buf, int indentLevel)
	{
		buf = super.buildString(buf, indentLevel);
		StringUtil.toString(buf, getReferences(), indentLevel);
		StringUtil.toString(buf, "SOAP Security Method", getSOAPSecurityMethodValue(), indentLevel + 1);
		StringUtil.toString(buf, "Signature digest algorithm", getSignatureDigestAlgorithmValue(), indentLevel + 1);
		StringUtil.toString(buf, "Signature XML canonicalization algorithm", getSignatureC14nAlgorithmValue(), indentLevel + 1);
		StringUtil.toString(buf, "Signature key identification method", getSignatureKeyIdentification(), indentLevel + 1);
		StringUtil.toString(buf, getIdFormat(), indentLevel + 1);
		StringUtil.toString(buf, getBasicAuthentication(), indentLevel + 1);
		StringUtil.toString(buf, getAttributesAggregator(), indentLevel + 1);
		StringUtil.toString(buf, getAuthCards(), indentLevel + 1);
		StringUtil.toStringNotEmpty(buf, getTlsClientAuth(), indentLevel + 1);
		
		return buf;
	}

	/**
	 * Lookup by reference is delegated to the auth cards container.
	 */
	@Override
	public CFGAuthCard getAuthCard(String ref)
	{ return getAuthCards().getAuthCard(ref); }

	@Override
	public Iterable<? extends CFGAuthCard> getAllAuthCards()
	{ return getAuthCards().getAuthCards(); }
}
