/*
 * Holds the SAML2 binding settings shared by IDP and SP configuration: which of HTTP-POST,
 * HTTP-Redirect and HTTP-Artifact are accepted for Single Sign On and Single Logout, plus the
 * artifact-resolution settings. Values come from an XML element, a copy constructor or the
 * setters, and createElement writes them back under the same attribute names. validate requires
 * each of SSO and SLO to keep at least one binding, switching HTTP-POST on when the messages ask
 * for mitigation. Subclasses supply isIDP, which only changes a heading in buildString, and a
 * validate overload that receives the effective artifact flag.
 */
package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateIntValue;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.protocol.saml.CFGSAMLMeProviderBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The common base for SAML2 provider configuration entities, such as IDP and SP. */
public abstract class CFGSAML2MeProvider
	extends CFGSAMLMeProviderBase
	implements HasArtifactResolutionService
	{
	private static final String ATTR_SSO_POST = "ssoPost";
	private static final String ATTR_SSO_REDIRECT = "ssoRedirect";
	private static final String ATTR_SSO_ARTIFACT = "ssoArtifact";
	private static final String ATTR_SLO_POST = "sloPost";
	private static final String ATTR_SLO_REDIRECT = "sloRedirect";
	private static final String ATTR_SLO_ARTIFACT = "sloArtifact";

	/**
	 * POST and Redirect start true and the two Artifact flags start false; the XML constructor,
	 * createElement and VALIDATION_DEFINITIONS all use these same defaults.
	 */
	private boolean
		m_ssoPost = true,
		m_ssoRedirect = true,
		m_sloRedirect = true,
		m_sloPost = true,
		m_ssoArtifact, m_sloArtifact;
	/**
	 * Template values report through isSet whether a value was given explicitly, separately from
	 * the value they hold; CFGSAML2Protocol relies on that to fall back to its own flag.
	 */
	private final TemplateBooleanValue m_enableArtifacts =
		new TemplateBooleanValue("enableArtifacts", false);
	/**
	 * 120 is the default artifact lifetime, which buildString labels as seconds.
	 */
	private final TemplateIntValue m_artifactTTL =
		new TemplateIntValue("artifactTTL", 120);
	/**
	 * 5 is the default cluster wait, which buildString also labels as seconds.
	 */
	private final TemplateIntValue m_clusterArtifactWait =
		new TemplateIntValue("clusterArtifactWait", 5);
	/**
	 * Creates a new object.
	 * @param name the name of the entity supported by this object.
	 */
	protected CFGSAML2MeProvider(String name) {
		super(name);
		}
	/** A copy constructor. */
	protected CFGSAML2MeProvider(CFGSAML2MeProvider that) {
		super(that);
		setSsoPost(that.isSsoPost());
		setSsoRedirect(that.isSsoRedirect());
		setSsoArtifact(that.isSsoArtifact());
		setSloPost(that.isSloPost());
		setSloRedirect(that.isSloRedirect());
		setSloArtifact(that.isSloArtifact());
			// Template values are copied with their own copy method rather than through
			// setArtifactTTL or setClusterArtifactWait, so the range checks in those setters are
			// not applied here.
			getEnableArtifactsValue().copy(that.getEnableArtifactsValue());
			getArtifactTTLValue().copy(that.getArtifactTTLValue());
			getClusterArtifactWaitValue().copy(that.getClusterArtifactWaitValue());
		}
	/**
	 * Constructs a new object from an XML element.
	 * @param element the element containing configuration information.
	 */
	protected CFGSAML2MeProvider(Element element) {
		super(element);
		// The last argument of each call matches the field default above, so XML and object
		// defaults stay in step.
		setSsoPost(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_SSO_POST, true));
		setSsoRedirect(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_SSO_REDIRECT, true));
		setSsoArtifact(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_SSO_ARTIFACT, false));
		setSloPost(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_SLO_POST, true));
		setSloRedirect(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_SLO_REDIRECT, true));
		setSloArtifact(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_SLO_ARTIFACT, false));
			// Template values read their attributes themselves, bypassing this class's setters and
			// their range checks.
			getEnableArtifactsValue().set(element);
			getArtifactTTLValue().set(element);
			getClusterArtifactWaitValue().set(element);
		}
	/**
	 * Only buildString uses this, to choose the heading above the SSO bindings.
	 */
	protected abstract boolean isIDP();

	protected TemplateBooleanValue getEnableArtifactsValue() {
		return m_enableArtifacts;
		}
	protected TemplateIntValue getArtifactTTLValue() {
		return m_artifactTTL;
		}
	protected TemplateIntValue getClusterArtifactWaitValue() {
		return m_clusterArtifactWait;
		}
	public boolean isSsoPost() {
		return m_ssoPost;
		}
	public void setSsoPost(boolean ssoPost) {
		m_ssoPost = ssoPost;
		}
	public boolean isSsoRedirect() {
		return m_ssoRedirect;
		}
	public void setSsoRedirect(boolean ssoRedirect) {
		m_ssoRedirect = ssoRedirect;
		}
	public boolean isSsoArtifact() { return m_ssoArtifact; }
	public void setSsoArtifact(boolean enable) { m_ssoArtifact = enable; }
	public boolean isSloPost() {
		return m_sloPost;
		}
	public void setSloPost(boolean sloPost) {
		m_sloPost = sloPost;
		}
	public boolean isSloRedirect() {
		return m_sloRedirect;
		}
	public void setSloRedirect(boolean sloRedirect) {
		m_sloRedirect = sloRedirect;
		}
	public boolean isSloArtifact() { return m_sloArtifact; }
	public void setSloArtifact(boolean enable) { m_sloArtifact = enable; }

	/**
	 * Lets a caller tell an explicit value from the default; CFGSAML2Protocol.validate uses it to
	 * decide whether the protocol-level flag applies instead.
	 */
	public boolean isEnableArtifactsSet() {
		return getEnableArtifactsValue().isSet();
		}
	@Override
	public boolean isEnableArtifacts() {
		return getEnableArtifactsValue().get();
		}
	@Override
	public void setEnableArtifacts(boolean enable) {
		getEnableArtifactsValue().set(enable);
		}
	public boolean isArtifactTTLSet() {
		return getArtifactTTLValue().isSet();
		}
	@Override
	public int getArtifactTTL() {
		return getArtifactTTLValue().get();
		}
	@Override
	public void setArtifactTTL(int artifactTTL) {
		// Values below 1 are replaced by the default, so setArtifactTTL(0) and setArtifactTTL(-5)
		// both store 120, while 1 is kept.
		if(artifactTTL < 1)
			artifactTTL = 120;
		getArtifactTTLValue().set(artifactTTL);
		}
	public boolean isClusterArtifactWaitSet() {
		return getClusterArtifactWaitValue().isSet();
		}
	@Override
	public int getClusterArtifactWait() {
		return getClusterArtifactWaitValue().get();
		}
	@Override
	public void setClusterArtifactWait(int clusterArtifactWait) {
		// Only negative values are replaced, so 0 is kept, but -1 stores 5; unlike the lifetime, a
		// zero wait is allowed.
		if(clusterArtifactWait < 0)
			clusterArtifactWait = 5;
		getClusterArtifactWaitValue().set(clusterArtifactWait);
		}
	/**
	 * Called by CFGSAML2Protocol with enableArtifacts already resolved from this entity's explicit
	 * value or the protocol's value.
	 */
	public abstract void validate(ValidationMessages messages, boolean enableArtifacts);
	@Override
	public void validate(ValidationMessages messages) {
		// try-with-resources closes the pushed context when the block ends, even if a check
		// throws.
		try(final ValidationMessages context = messages.pushContext(this)) {
			// When mitigating, validation changes the object itself by turning HTTP-POST on, so a
			// later createElement writes ssoPost as true.
			if(!isSsoPost() && !isSsoRedirect() && !isSsoArtifact()) {
				if(context.isMitigateErrors()) {
					context.addWarning("At least one of HTTP-POST, HTTP-Redirect, or HTTP-Artifact must be enabled for Single Sign On (SSO). Enabling HTTP-POST for SSO.");
					setSsoPost(true);
					}
				else
					context.addError("At least one of HTTP-POST, HTTP-Redirect, or HTTP-Artifact must be enabled for Single Sign On (SSO).");
				}
			// SLO is checked independently of SSO, so a single validate call can add two warnings
			// or two errors.
			if(!isSloPost() && !isSloRedirect() && !isSloArtifact()) {
				if(context.isMitigateErrors()) {
					context.addWarning("At least one of HTTP-POST, HTTP-Redirect, or HTTP-Artifact must be enabled for Single Logout (SLO). Enabling HTTP-POST for SLO.");
					setSloPost(true);
					}
				else
					context.addError("At least one of HTTP-POST, HTTP-Redirect, or HTTP-Artifact must be enabled for Single Logout (SLO).");
				}
			}
		}
	/**
	 * Declares the six binding attributes with the same defaults the constructor reads, followed
	 * by the shared artifact attribute definitions.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
		CollectionUtil.finalCollection(
			new AttrDefBoolean(ATTR_SSO_POST).defaultValue(true),
			new AttrDefBoolean(ATTR_SSO_REDIRECT).defaultValue(true),
			new AttrDefBoolean(ATTR_SSO_ARTIFACT).defaultValue(false),
			new AttrDefBoolean(ATTR_SLO_REDIRECT).defaultValue(true),
			new AttrDefBoolean(ATTR_SLO_POST).defaultValue(true),
			new AttrDefBoolean(ATTR_SLO_ARTIFACT).defaultValue(false),
			ATTR_DEF_ENABLE_ARTIFACTS, ATTR_DEF_ARTIFACT_TTL, ATTR_DEF_CLUSTER_ARTIFACT_WAIT);
	@Override
	public Collection<ValidationItem> getValidationItems(
			Collection<ValidationItem> validationItems) {
		validationItems = super.getValidationItems(validationItems);
		// If the superclass returns null, nothing is added and null is passed back to the caller.
		if(null != validationItems)
			validationItems.addAll(VALIDATION_DEFINITIONS);
		return validationItems;
		}
	/** Creates an element containing configuration information. */
	@Override
	public Element createElement(Document document) {
		final Element element = super.createElement(document);
		// Each call passes the same default that the XML constructor uses for that attribute.
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SSO_POST, isSsoPost(), true);
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SSO_REDIRECT, isSsoRedirect(), true);
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SSO_ARTIFACT, isSsoArtifact(), false);
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SLO_POST, isSloPost(), true);
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SLO_REDIRECT, isSloRedirect(), true);
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SLO_ARTIFACT, isSloArtifact(), false);
			getEnableArtifactsValue().append(element);
			getArtifactTTLValue().append(element);
			getClusterArtifactWaitValue().append(element);
		return element;
		}
	@Override
	public StringBuilder buildString(StringBuilder buffer, int tab) {
		buffer = super.buildString(buffer, tab);
		StringUtil.label(buffer, "Supported inbound bindings", tab + 1);
		// Both headings list the same SSO flags; only the service name differs by role,
		// SingleSignOnService for an IDP and AssertionConsumerService for an SP.
		if(isIDP())
			StringUtil.label(buffer, "SingleSignOnService", tab + 2);
		else
			StringUtil.label(buffer, "AssertionConsumerService", tab + 2);
			StringUtil.toString(buffer, "HTTP-POST", isSsoPost(), tab + 3);
			StringUtil.toString(buffer, "HTTP-Redirect", isSsoRedirect(), tab + 3);
			StringUtil.toString(buffer, "HTTP-Artifact", isSsoArtifact(), tab + 3);
		StringUtil.label(buffer, "SingleLogoutService (SLO)", tab + 2);
			StringUtil.toString(buffer, "HTTP-POST", isSloPost(), tab + 3);
			StringUtil.toString(buffer, "HTTP-Redirect", isSloRedirect(), tab + 3);
			StringUtil.toString(buffer, "HTTP-Artifact", isSloArtifact(), tab + 3);
		StringUtil.toString(buffer, "ArtifactResolutionService enabled",
			getEnableArtifactsValue(), tab + 1);
			StringUtil.toString(buffer, "Artifact lifetime (seconds)",
				getArtifactTTLValue(), tab + 2);
			StringUtil.toString(buffer, "Cluster artifact wait (seconds)",
				getClusterArtifactWaitValue(), tab + 2);
		return buffer;
		}
	}
