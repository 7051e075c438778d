/*
 * Holds the SAML2 service-provider settings: the ID formats it accepts and the identity providers
 * it trusts. Both lists are read from the XML element through the factory, deep-copied by the copy
 * constructor, and written back by createElement in the same order. validate nests its messages
 * under this entity's context. It checks the base settings first, then each child collection, then
 * the access settings and send bindings of every enabled trusted IdP. Auth cards and reference
 * validation both draw only on the trusted IdPs.
 */
package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.CFGUtil;
import internal.osp.oidp.configuration.xml.schema.CFGAuthCard;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.HasAuthCards;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGSAML2SP extends CFGSAML2MeProvider implements HasReferenceValidation, HasAuthCards {
	private static final  String                   TAG_NAME = "SAML2SP";
	/**
	 * The anonymous factory is the only route to the private Element constructor, so XML parsing
	 * goes through getFactory().
	 */
	private static final  XMLBaseFactory<CFGSAML2SP> FACTORY  = new CFGFactoryBase<CFGSAML2SP>(TAG_NAME) {
		@Override
		public CFGSAML2SP newInstance(Element node) {
			return new CFGSAML2SP(node);
		}
	};

	public static XMLBaseFactory<CFGSAML2SP> getFactory() {
		return FACTORY;
	}

	/**
	 * A LinkedHashSet drops formats equal to one already held and keeps insertion order, which is
	 * the order createElement writes them in. The trusted IdPs use an ArrayList, so duplicates
	 * there are kept.
	 */
	private final Collection<CFGSAML2AcceptIdFormat> m_acceptedIdFormats = new LinkedHashSet<>();
	private final Collection<CFGSAML2TrustedIDP> m_alTrustedIDPs = new ArrayList<>();

	public CFGSAML2SP() {
		super(TAG_NAME);
	}

	/**
	 * Each child is rebuilt through its own copy constructor, so the copy holds new child objects
	 * rather than the source's instances.
	 */
	public CFGSAML2SP(CFGSAML2SP source) {
		super(source);
		for (CFGSAML2TrustedIDP trustedIDP : source.getTrustedIDPs())
			addTrustedIDP(new CFGSAML2TrustedIDP(trustedIDP));
		for (CFGSAML2AcceptIdFormat acceptedIdFormat : source.getAcceptedIdFormats())
			addAcceptedIdFormat(new CFGSAML2AcceptIdFormat(acceptedIdFormat));
	}

	private CFGSAML2SP(Element node) {
		super(node);
		setAcceptedIdFormats(newCollection(node, CFGSAML2AcceptIdFormat.getFactory()));
		setTrustedIDPs(newList(node, CFGSAML2TrustedIDP.getFactory()));
	}

	@Override
	protected boolean isIDP() {
		return false;
	}

	/**
	 * Kept private and read-only; outside callers see only the enabled subset through
	 * getEnabledAcceptedIdFormats.
	 */
	private Collection<? extends CFGSAML2AcceptIdFormat> getAcceptedIdFormats() {
		return Collections.unmodifiableCollection(m_acceptedIdFormats);
	}

	public Collection<? extends CFGSAML2AcceptIdFormat> getEnabledAcceptedIdFormats() {
		return ConfigUtil.getEnabledInstances(getAcceptedIdFormats());
	}

	public void setAcceptedIdFormats(Collection<? extends CFGSAML2AcceptIdFormat> acceptedIdFormats) {
		CollectionUtil.copy(m_acceptedIdFormats, acceptedIdFormats);
	}

	/**
	 * Null or undefined strings are silently ignored. A defined string is wrapped in a new format
	 * object, so adding a format equal to one already held leaves the set unchanged.
	 */
	public void addAcceptedIdFormat(String idFormat) {
		if (StringUtil.isDefined(idFormat))
			addAcceptedIdFormat(new CFGSAML2AcceptIdFormat(idFormat));
	}

	public void addAcceptedIdFormat(CFGSAML2AcceptIdFormat acceptedFormat) {
		if (null != acceptedFormat)
			m_acceptedIdFormats.add(acceptedFormat);
	}

	/**
	 * Removal builds a throwaway format object and relies on its equals to match the stored one.
	 * It returns false for an undefined string or when nothing matches.
	 */
	public boolean removeAcceptedIdFormat(String idFormat) {
		if (StringUtil.isDefined(idFormat))
			return removeAcceptedIdFormat(new CFGSAML2AcceptIdFormat(idFormat));
		return false;
	}

	public boolean removeAcceptedIdFormat(CFGSAML2AcceptIdFormat acceptedFormat) {
		if (null != acceptedFormat)
			return m_acceptedIdFormats.remove(acceptedFormat);
		return false;
	}

	public Collection<? extends CFGSAML2TrustedIDP> getTrustedIDPs() {
		return Collections.unmodifiableCollection(m_alTrustedIDPs);
	}

	public void setTrustedIDPs(Collection<? extends CFGSAML2TrustedIDP> alTrustedIDPs) {
		CollectionUtil.copy(m_alTrustedIDPs, alTrustedIDPs);
	}

	public void addTrustedIDP(CFGSAML2TrustedIDP trustedIdP) {
		if (null != trustedIdP)
			m_alTrustedIDPs.add(trustedIdP);
	}

	/**
	 * Returns true only when CollectionUtil.removeById hands back a non-null removed entry.
	 */
	public boolean removeTrustedIDP(String configId) {
		return null != CollectionUtil.removeById(configId, m_alTrustedIDPs);
	}

	@Override
	public Element createElement(Document doc) {
		Element rootEl = super.createElement(doc);
		// Child elements follow whatever the base class wrote, formats before trusted IdPs;
		// parsing reads them by factory, not by position.
		append(rootEl, getAcceptedIdFormats());
		append(rootEl, getTrustedIDPs());
		return rootEl;
	}

	/**
	 * Allows any number of trusted-IdP child elements and zero or more accepted-format elements,
	 * on top of the base definitions.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
			new ElementDefStaticChild(CFGSAML2TrustedIDP.getFactory().getQName(), Cardinality.ZEROORMORE),
			CFGSAML2AcceptIdFormat.ZERO_OR_MORE
	);
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> defItems) {
		defItems = super.getValidationItems(defItems);
		// If the base returns null, nothing is added and null is passed on.
		if (null != defItems)
			defItems.addAll(VALIDATION_DEFINITIONS);
		return defItems;
	}

	@Override
	public void validate(ValidationMessages vmsgr, boolean isStrict) {
		try (ValidationMessages msgChild = vmsgr.pushContext(this)) {
			// isStrict is not passed to the base or to the collection checks; it only reaches the
			// send-binding check in validateTrustedIDPs.
			super.validate(msgChild);
			validate(msgChild, getAcceptedIdFormats());
			validate(msgChild, getTrustedIDPs());
			validateTrustedIDPs(msgChild, isStrict);
		}
	}

	public void validate(ReferenceResolver resolver, ValidationMessages vmsgr) {
		try (ValidationMessages msgChild = vmsgr.pushContext(this)) {
			ReferenceUtil.validate(resolver, msgChild, getTrustedIDPs());
		}
	}

	/**
	 * Disabled IdPs are skipped. Each enabled one gets its own nested message context, so
	 * disableIfError sees only that IdP's messages.
	 */
	protected void validateTrustedIDPs(ValidationMessages vmsgr, boolean isStrict) {
		for (CFGSAML2TrustedIDP trustedIDP : getTrustedIDPs()) {
			if (!trustedIDP.isEnabled())
				continue;

			try (ValidationMessages msgChild = vmsgr.pushNestedEntityContext(trustedIDP)) {
				CFGSAML2IDPAccessSettings accessSettings = trustedIDP.getAccessSettings();
				// Passing false makes the attribute-map reference mandatory for IdP access
				// settings.
				this.validateAccessSettings(msgChild, accessSettings, false);
				accessSettings.validateSendBindings(isStrict, msgChild);
				ConfigUtil.disableIfError(trustedIDP, msgChild);
			}
		}
	}

	/**
	 * Null settings produce no messages. A missing map reference is a warning when the messages
	 * mitigate errors, otherwise an error. With ignoreMapRef true, that check is skipped entirely.
	 */
	protected void validateAccessSettings(ValidationMessages vmsgr, CFGSAML2IDPAccessSettings accessSettings, final boolean ignoreMapRef) {
		if (null != accessSettings) {
			try (ValidationMessages msgChild = vmsgr.pushContext(accessSettings)) {
				this.validate(msgChild, accessSettings);
				if (!ignoreMapRef
						&& !StringUtil.isDefined(accessSettings.getAttributeMapRefId()))
					if (msgChild.isMitigateErrors())
						msgChild.addWarning("Missing reference to assertion attribute map. An empty map will be used.");
					else
						msgChild.addError("Missing reference to assertion attribute map.");
			}
		}
	}

	@Override
	public CFGAuthCard getAuthCard(String configId) {
		// Searches every auth card of every trusted IdP by config id.
		return CollectionUtil.findById(configId, getAllAuthCards());
	}

	@Override
	public Iterable<? extends CFGAuthCard> getAllAuthCards() {
		return CFGUtil.getAllAuthCards(getTrustedIDPs());
	}

	@Override
	public StringBuilder buildString(StringBuilder sb, int tabDepth) {
		// Child collections are printed one tab deeper than this entity's own fields.
		sb = super.buildString(sb, tabDepth);
		StringUtil.toString(sb, this.getAcceptedIdFormats(), tabDepth+1);
		StringUtil.toString(sb, this.getTrustedIDPs(), tabDepth+1);
		return sb;
	}
}
