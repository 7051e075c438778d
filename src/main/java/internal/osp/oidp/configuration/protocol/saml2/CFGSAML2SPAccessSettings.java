/*
 * Holds the SAML2 access settings a service provider uses: six assertion and proxy options, on top
 * of the base class's attribute list. Every option is a template value handled in the same fixed
 * order in each place that touches it. That covers the XML constructor, the copy constructor,
 * isEmpty, applyTemplate, createElement, buildString and the validation definitions, so a new
 * option must be added to each of them. Three query methods list the local names of enabled
 * attributes, filtered by one per-attribute flag each. validate runs the base checks and then the
 * SP-specific ID-format checks inside this element's message context.
 */
package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateStringValue;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGIdFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGSAML2SPAccessSettings
extends CFGSAML2AccessSettings<CFGSAML2SPAccessSettings, CFGSAML2SPAttribute> {

	/**
	 * These XML attribute names are shared by the template values and VALIDATION_DEFINITIONS, so
	 * the two always refer to the same attribute.
	 */
	private static final  String ATTR_PROXY_REQUESTS_FROM_SPS   = "proxyReqFromSPs";
	private static final  String ATTR_SECURITYTOKEN_MODIFIER     = "securityTokenModifierAttribute";
	private static final  String ATTR_ENCRYPT_ASSERTIONS         = "encryptAssertions";
	private static final  String ATTR_SIGN_ASSERTIONS            = "signAssertions";
	private static final  String ATTR_EXCLUDE_DESTINATION_FROM_AUDIENCES = "excludeDestinationFromAudiences";
	private static final  String ATTR_OMIT_DECL_REF = "omitAuthnContextDeclRef";

	private static final XMLBaseFactory<CFGSAML2SPAccessSettings> FACTORY = new CFGFactoryBase<CFGSAML2SPAccessSettings>("AccessSettings") {
		@Override
		public CFGSAML2SPAccessSettings newInstance(Element cardElement) {
			return new CFGSAML2SPAccessSettings(cardElement);
		}
	};

	public static XMLBaseFactory<CFGSAML2SPAccessSettings> getFactory() {
		return FACTORY;
	}


	/**
	 * The second constructor argument matches the defaultValue declared in VALIDATION_DEFINITIONS:
	 * proxy true, encrypt false, sign true, exclude-destination false, omit-decl-ref true. Keep
	 * both places in step when changing a default.
	 */
	private final TemplateBooleanValue 		m_proxyReqFromSPs 			 = new TemplateBooleanValue(ATTR_PROXY_REQUESTS_FROM_SPS, true);
	@Deprecated
	private final TemplateStringValue 		m_securityTokenModifierAttribute = new TemplateStringValue(ATTR_SECURITYTOKEN_MODIFIER);
	private final TemplateBooleanValue 		m_encryptAssertions 		 = new TemplateBooleanValue(ATTR_ENCRYPT_ASSERTIONS, false);
	private final TemplateBooleanValue 		m_signAssertions 			 = new TemplateBooleanValue(ATTR_SIGN_ASSERTIONS, true);
	private final TemplateBooleanValue 		m_excludeDestFromAuds		 = new TemplateBooleanValue(ATTR_EXCLUDE_DESTINATION_FROM_AUDIENCES, false);
	private final TemplateBooleanValue 		m_omitDeclRef 				 = new TemplateBooleanValue(ATTR_OMIT_DECL_REF, true);

	public CFGSAML2SPAccessSettings() {
		super("AccessSettings");
	}

	/**
	 * Copies into this instance's own value objects, which were created by the field initialisers
	 * before this body runs.
	 */
	public CFGSAML2SPAccessSettings(final CFGSAML2SPAccessSettings source) {
		super(source);
		getProxyReqFromSPsValue().copy(           source.getProxyReqFromSPsValue());
		getSecurityTokenModifierAttributeValue().copy(source.getSecurityTokenModifierAttributeValue());
		getEncryptAssertionsValue().copy(         source.getEncryptAssertionsValue());
		getSignAssertionsValue().copy(            source.getSignAssertionsValue());
		getExcludeDestFromAudsValue().copy(       source.getExcludeDestFromAudsValue());
		getOmitDeclRefValue().copy(               source.getOmitDeclRefValue());
	}

	/**
	 * Each value object reads its own attribute from the node after the base class has parsed its
	 * part.
	 */
	private CFGSAML2SPAccessSettings(final Element node) {
		super(node);
		getProxyReqFromSPsValue().set(            node);
		getSecurityTokenModifierAttributeValue().set(node);
		getEncryptAssertionsValue().set(          node);
		getSignAssertionsValue().set(             node);
		getExcludeDestFromAudsValue().set(        node);
		getOmitDeclRefValue().set(                node);
	}

	/**
	 * These two hooks make the base class's attribute handling create SP-specific attribute
	 * objects.
	 */
	@Override
	protected XMLBaseFactory<CFGSAML2SPAttribute> getAttrFactory() {
		return CFGSAML2SPAttribute.getFactory();
	}

	@Override
	protected CFGSAML2SPAttribute newAttribute(String name) {
		return new CFGSAML2SPAttribute(name);
	}


	/**
	 * The protected accessors expose the whole template value, including whether it is set, so
	 * subclasses and the template methods can work on more than the plain boolean.
	 */
	protected TemplateBooleanValue getProxyReqFromSPsValue() {
		return m_proxyReqFromSPs;
	}
	@Deprecated
	protected TemplateStringValue getSecurityTokenModifierAttributeValue() {
		return m_securityTokenModifierAttribute;
	}
	protected TemplateBooleanValue getEncryptAssertionsValue() {
		return m_encryptAssertions;
	}
	protected TemplateBooleanValue getSignAssertionsValue() {
		return m_signAssertions;
	}
	protected TemplateBooleanValue getExcludeDestFromAudsValue() {
		return m_excludeDestFromAuds;
	}
	protected TemplateBooleanValue getOmitDeclRefValue() {
		return m_omitDeclRef;
	}

	@Override
	public boolean isEmpty() {
		// True only when the base is empty and none of the six options is set.
		return  super.isEmpty()
				&& ! 	  getProxyReqFromSPsValue().isSet()
				&& ! 		getSecurityTokenModifierAttributeValue().isSet()
				&& !        getEncryptAssertionsValue().isSet()
				&& !        getSignAssertionsValue().isSet()
				&& !        getExcludeDestFromAudsValue().isSet()
				&& !        getOmitDeclRefValue().isSet()
		;
	}
	@Override
	public void applyTemplate(CFGSAML2SPAccessSettings template) {
		// Base settings are merged first, then each option against the matching option of the
		// template.
		super.applyTemplate(template);
		getProxyReqFromSPsValue().applyTemplate(    template.getProxyReqFromSPsValue());
		getSecurityTokenModifierAttributeValue().applyTemplate(template.getSecurityTokenModifierAttributeValue());
		getEncryptAssertionsValue().applyTemplate(  template.getEncryptAssertionsValue());
		getSignAssertionsValue().applyTemplate(     template.getSignAssertionsValue());
		getExcludeDestFromAudsValue().applyTemplate(template.getExcludeDestFromAudsValue());
		getOmitDeclRefValue().applyTemplate(        template.getOmitDeclRefValue());
	}
	@Override
	public CFGSAML2SPAccessSettings cloneTemplate() {
		return new CFGSAML2SPAccessSettings(this);
	}

	public boolean getProxyReqFromSPs() {
		return getProxyReqFromSPsValue().get();
	}
	public void setProxyReqFromSPs(boolean proxyReqFromSPs) {
		getProxyReqFromSPsValue().set(proxyReqFromSPs);
	}
	public String getSecurityTokenModifierAttribute() {
		return getSecurityTokenModifierAttributeValue().get();
	}
	public void setSecurityTokenModifierAttribute(String securityTokenModifierAttribute) {
		getSecurityTokenModifierAttributeValue().set(securityTokenModifierAttribute);
	}
	public boolean getEncryptAssertions() {
		return getEncryptAssertionsValue().get();
	}
	public void setEncryptAssertions(boolean encryptAssertions) {
		getEncryptAssertionsValue().set(encryptAssertions);
	}
	public boolean isSignAssertions() {
		return getSignAssertionsValue().get();
	}
	public void setSignAssertions(boolean signAssertions) {
		getSignAssertionsValue().set(signAssertions);
	}
	public boolean isExcludeDestinationFromAudiences() {
		return getExcludeDestFromAudsValue().get();
	}
	public void setExcludeDestinationFromAudiences(boolean excludeDestinationFromAudiences) {
		getExcludeDestFromAudsValue().set(excludeDestinationFromAudiences);
	}
	public boolean isOmitDeclRef() {
		return getOmitDeclRefValue().get();
	}
	public void setOmitDeclRef(boolean omitAuthnContextDeclRef) {
		getOmitDeclRefValue().set(omitAuthnContextDeclRef);
	}

	@Override
	public Collection<? extends String> getAttributeNames() {
		// An empty aggregator returns a shared immutable empty list. Otherwise a new list is
		// built, so callers must not assume either kind is mutable. Example: a (enabled, send), b
		// (disabled, send) and c (enabled, not send) give [a].
		if (getAttributesAggregator().isEmpty())
			return Collections.emptyList();

		Collection<String> sendAttrNames = new ArrayList<>();
		for (CFGSAML2SPAttribute spAttr : getAttributesAggregator().getValues())
			if (spAttr.isEnabled() && spAttr.isSendWithSsoResponse())
				sendAttrNames.add(spAttr.getAttrLocalName());

		return sendAttrNames;
	}

	/**
	 * Same filtering as getAttributeNames, but keyed on isAllowQuery.
	 */
	public Collection<? extends String> getQueryAttributeNames() {
		if (getAttributesAggregator().isEmpty())
			return Collections.emptyList();
		final Collection<String> queryAttrNames = new ArrayList<>();
		for (CFGSAML2SPAttribute spAttr : getAttributesAggregator().getValues())
			if (spAttr.isEnabled() && spAttr.isAllowQuery())
				queryAttrNames.add(spAttr.getAttrLocalName());
		return queryAttrNames;
	}

	/**
	 * Same filtering again, keyed on isEncrypt; an attribute can appear in all three lists.
	 */
	public Collection<? extends String> getEncryptAttributeNames() {
		if (getAttributesAggregator().isEmpty())
			return Collections.emptyList();
		final Collection<String> encryptAttrNames = new ArrayList<>();
		for (CFGSAML2SPAttribute spAttr : getAttributesAggregator().getValues())
			if( spAttr.isEnabled() && spAttr.isEncrypt())
				encryptAttrNames.add(spAttr.getAttrLocalName());
		return encryptAttrNames;
	}


	/**
	 * The security-token attribute is optional and flagged deprecated with a removal notice. At
	 * most one ID-format child element is allowed.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
			new AttrDefBoolean(ATTR_PROXY_REQUESTS_FROM_SPS).defaultValue(true),
			new AttrDefString(ATTR_SECURITYTOKEN_MODIFIER, Required.OPTIONAL, Deprecation.DEPRECATED,
					"Support for this attribute and associated functionality will be removed."),
			new AttrDefBoolean(ATTR_ENCRYPT_ASSERTIONS).defaultValue(false),
			new AttrDefBoolean(ATTR_SIGN_ASSERTIONS).defaultValue(true),
			new AttrDefBoolean(ATTR_EXCLUDE_DESTINATION_FROM_AUDIENCES).defaultValue(false),
			new AttrDefBoolean(ATTR_OMIT_DECL_REF).defaultValue(true),
			CFGIdFormat.ELEMENT_DEF_ZERO_OR_ONE
	);
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> defItems) {
		defItems = super.getValidationItems(defItems);
		if (null != defItems)
			defItems.addAll(VALIDATION_DEFINITIONS);
		return defItems;
	}
	/**
	 * Not an override. The SP checks use the SAML2 ID-format validator and receive isStrict, which
	 * the base validate does not.
	 */
	public void validate(ValidationMessages vmsgr, boolean isStrict) {
		try (ValidationMessages msgChild = vmsgr.pushContext(this)) {
			super.validate(msgChild);
			this.validateSP(msgChild, SAML2IdFormatValidator.INSTANCE, isStrict);
		}
	}


	@Override
	public Element createElement(Document doc) {
		Element rootEl = super.createElement(doc);
		// Options are appended after the base element content, in the same order they are parsed.
		getProxyReqFromSPsValue().append(rootEl);
		getSecurityTokenModifierAttributeValue().append(rootEl);
		getEncryptAssertionsValue().append(rootEl);
		getSignAssertionsValue().append(rootEl);
		getExcludeDestFromAudsValue().append(rootEl);
		getOmitDeclRefValue().append(rootEl);
		return rootEl;
	}

	@Override
	public StringBuilder buildString(StringBuilder sb, int tabDepth) {
		sb = super.buildString(sb, tabDepth);
		// Each option is printed with a readable label, one tab deeper than the base output.
		StringUtil.toString(sb,  "Proxy requests from service providers", this.getProxyReqFromSPsValue(), tabDepth+1);
		StringUtil.toString(sb,  "Security Token Modifier Attribute"    , this.getSecurityTokenModifierAttributeValue(), tabDepth+1);
		StringUtil.toString(sb,  "Encrypt assertions"                   , this.getEncryptAssertionsValue(), tabDepth+1);
		StringUtil.toString(sb,  "Sign assertions"                      , this.getSignAssertionsValue(), tabDepth+1);
		StringUtil.toString(sb,  "Exclude destination from audiences"   , this.getExcludeDestFromAudsValue(), tabDepth+1);
		StringUtil.toString(sb,  "Omit auth context decl ref"           , this.getOmitDeclRefValue(), tabDepth+1);
		return sb;
	}
}
