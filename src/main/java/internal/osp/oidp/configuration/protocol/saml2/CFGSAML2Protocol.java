/*
 * Models the SAML2Protocol configuration element: protocol-level artifact-resolution settings plus
 * an optional nested IDP entry and an optional nested SP entry. FACTORY builds instances from XML
 * through the private element constructor, which reads the three template values and then both
 * children; createElement writes them back in the same order. Validation runs only while the
 * protocol is enabled: the structural pass gives each child its effective enableArtifacts (the
 * child's explicit value, else the protocol's), and the reference pass checks both children
 * against a resolver. Auth-card lookups search the IDP before the SP.
 */
package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.collections.DeuceSet;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateIntPeriodValue;
import internal.atlaslite.jcce.xml.TemplateIntValue;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.CFGUtil;
import internal.osp.oidp.configuration.protocol.CFGProtocolEncryptableBase;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;
import internal.osp.oidp.configuration.xml.schema.CFGAuthCard;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Represents a "SAML2Protocol" tag in a configuration XML file.*/
public class CFGSAML2Protocol
	extends CFGProtocolEncryptableBase
	implements HasArtifactResolutionService {
	/** The type name of this protocol. */
	public static final String TYPE_SAML2 = "saml2";

	private static final String TAG_NAME = "SAML2Protocol";
	private static final String IMPLEMENTATION_CLASS =
		"internal.osp.oidp.service.saml2.SAML2Protocol";
	/**
	 * The anonymous factory is the only route to the private element constructor and is tied to
	 * the SAML2Protocol tag name.
	 */
	private static final XMLBaseFactory<CFGSAML2Protocol> FACTORY
			= new CFGFactoryBase<CFGSAML2Protocol>(TAG_NAME) {
		@Override
		public CFGSAML2Protocol newInstance(Element element) {
			return new CFGSAML2Protocol(element);
			}
		};
	/** Returns a factory used to create objects from XML descriptions. */
	public static XMLBaseFactory<CFGSAML2Protocol> getFactory() {
		return FACTORY;
		}
	private CFGSAML2IDP m_saml2IDP;
	private CFGSAML2SP m_saml2SP;

	private final TemplateBooleanValue m_enableArtifacts =
		new TemplateBooleanValue("enableArtifacts", false);
	/**
	 * Unlike the provider's plain int values, these carry a seconds unit; they are returned
	 * through the TemplateIntValue type, with the same defaults of 120 and 5.
	 */
	private final TemplateIntPeriodValue m_artifactTTL =
		new TemplateIntPeriodValue("artifactTTL", TimeUnit.SECONDS, 120);
	private final TemplateIntPeriodValue m_clusterArtifactWait =
		new TemplateIntPeriodValue("clusterArtifactWait", TimeUnit.SECONDS,
			5);
	/** Creates a new object. */
	public CFGSAML2Protocol() {
		super("SAML 2.0", TAG_NAME);
		}
	/** A copy constructor. */
	public CFGSAML2Protocol(CFGSAML2Protocol that) {
		super(that);
			getEnableArtifactsValue().copy(that.getEnableArtifactsValue());
			getArtifactTTLValue().copy(that.getArtifactTTLValue());
			getClusterArtifactWaitValue().copy(that.getClusterArtifactWaitValue());
		// Children are rebuilt through their copy constructors rather than shared with the source,
		// and a null child stays null.
		if(that.getSAML2IDP() != null)
			setSAML2IDP(new CFGSAML2IDP(that.getSAML2IDP()));
		if(that.getSAML2SP() != null)
			setSAML2SP(new CFGSAML2SP(that.getSAML2SP()));
		}
	/**
	 * Construct a new object from an XML element.
	 * @param element the element containing configuration information.
	 */
	private CFGSAML2Protocol(Element element) {
		super(element);
			getEnableArtifactsValue().set(element);
			getArtifactTTLValue().set(element);
			getClusterArtifactWaitValue().set(element);
		// The IDP and SP children may each be absent; other methods treat a null field as no
		// entry.
		setSAML2IDP(newInstance(element, CFGSAML2IDP.getFactory()));
		setSAML2SP(newInstance(element, CFGSAML2SP.getFactory()));
		}
	@Override
	public String getType() {
		return TYPE_SAML2;
		}

	protected TemplateBooleanValue getEnableArtifactsValue() {
		return m_enableArtifacts;
		}
	protected TemplateIntValue getArtifactTTLValue() {
		return m_artifactTTL;
		}
	protected TemplateIntValue getClusterArtifactWaitValue() {
		return m_clusterArtifactWait;
		}
	/**
	 * Names the service implementation class for this protocol as a string.
	 */
	public String getJavaClass() {
		return IMPLEMENTATION_CLASS;
		}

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
		// Same clamp as the provider: below 1 becomes 120, for example 0 stores 120.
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
		// A negative wait becomes 5, while 0 is kept.
		if(clusterArtifactWait < 0)
			clusterArtifactWait = 5;
		getClusterArtifactWaitValue().set(clusterArtifactWait);
		}
	public CFGSAML2IDP getSAML2IDP() {
		return m_saml2IDP;
		}
	public void setSAML2IDP(CFGSAML2IDP saml2IDP) {
		m_saml2IDP = saml2IDP;
		}
	public CFGSAML2SP getSAML2SP() {
		return m_saml2SP;
		}
	public void setSAML2SP(CFGSAML2SP saml2SP) {
		m_saml2SP = saml2SP;
		}
	@Override
	public CFGAuthCard getAuthCard(String key) {
		// The IDP wins for a key both define; the SP is asked only when there is no IDP or the IDP
		// returns null.
		CFGAuthCard card = null;
		if(getSAML2IDP() != null)
			card = getSAML2IDP().getAuthCard(key);
		if(card == null && getSAML2SP() != null)
			card = getSAML2SP().getAuthCard(key);
		return card;
		}
	@Override
	public Iterable<? extends CFGAuthCard> getAllAuthCards() {
		// Both children present are merged by CFGUtil over a DeuceSet; with one child, that
		// child's cards are returned; with none, an empty list.
		if(getSAML2IDP() != null) {
			if(getSAML2SP() != null)
				return CFGUtil.getAllAuthCards(
					new DeuceSet(getSAML2IDP(), getSAML2SP()));
			return getSAML2IDP().getAllAuthCards();
			}
		if(getSAML2SP() != null)
			return getSAML2SP().getAllAuthCards();
		return Collections.emptyList();
		}
	/**
	 * The artifact attributes plus at most one IDP child element and at most one SP child element.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
		CollectionUtil.finalCollection(
			ATTR_DEF_ENABLE_ARTIFACTS, ATTR_DEF_ARTIFACT_TTL, ATTR_DEF_CLUSTER_ARTIFACT_WAIT,
			new ElementDefStaticChild(CFGSAML2IDP.getFactory().getQName(), Cardinality.ZEROORONE),
			new ElementDefStaticChild(CFGSAML2SP.getFactory().getQName(), Cardinality.ZEROORONE));
	@Override
	public Collection<ValidationItem> getValidationItems(
			Collection<ValidationItem> validationItems) {
		validationItems = super.getValidationItems(validationItems);
		if(null != validationItems)
			validationItems.addAll(VALIDATION_DEFINITIONS);
		return validationItems;
		}
	@Override
	public void validate(ValidationMessages messages) {
		// A disabled protocol skips every check, including its children's. The cast requires
		// messages to be an AuthValidationMessages, or a ClassCastException is thrown.
		if(isEnabled()) {
			try(final ValidationMessages protocolMessages =
				((AuthValidationMessages) messages).pushProtocolContext(this)) {
				super.validate(protocolMessages);
				if(getSAML2IDP() != null) {
					/* Use the IDP's own enableArtifacts if set, otherwise the protocol's. */
					boolean enable = getSAML2IDP().isEnableArtifacts();
					if(!getSAML2IDP().isEnableArtifactsSet())
						enable = isEnableArtifacts();
					getSAML2IDP().validate(protocolMessages, enable);
					}
				if(getSAML2SP() != null) {
					/* Use the SP's own enableArtifacts if set, otherwise the protocol's. */
					boolean enable = getSAML2SP().isEnableArtifacts();
					if(!getSAML2SP().isEnableArtifactsSet())
						enable = isEnableArtifacts();
					getSAML2SP().validate(protocolMessages, enable);
					}
				}
			}
		}
	@Override
	public void validate(ReferenceResolver resolver, ValidationMessages messages) {
		if(isEnabled()) {
			// This pass pushes a plain context rather than the protocol context used by the
			// structural validate.
			try(final ValidationMessages context = messages.pushContext(this)) {
				super.validate(resolver, context);
				ReferenceUtil.validate(resolver, context, getSAML2IDP());
				ReferenceUtil.validate(resolver, context, getSAML2SP());
				}
			}
		}
	/** Creates an element containing configuration information. */
	@Override
	public Element createElement(Document document) {
		final Element element = super.createElement(document);
			getEnableArtifactsValue().append(element);
			getArtifactTTLValue().append(element);
			getClusterArtifactWaitValue().append(element);
		// Children are written after the protocol attributes, in IDP then SP order, matching the
		// order the element constructor reads them.
		append(element, getSAML2IDP());
		append(element, getSAML2SP());
		return element;
		}
	@Override
	public StringBuilder buildString(StringBuilder buffer, int tab) {
		buffer = super.buildString(buffer, tab);
		StringUtil.toString(buffer, "ArtifactResolutionService enabled",
			getEnableArtifactsValue(), tab + 1);
			StringUtil.toString(buffer, "Artifact lifetime (seconds)", getArtifactTTLValue(),
				tab + 2);
			StringUtil.toString(buffer, "Cluster artifact wait (seconds)",
				getClusterArtifactWaitValue(), tab + 2);
		// Each child prints its own block one level deeper, after the protocol's artifact
		// settings.
		StringUtil.toString(buffer, getSAML2IDP(), tab + 1);
		StringUtil.toString(buffer, getSAML2SP(), tab + 1);
		return buffer;
		}
	}
