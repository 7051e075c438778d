/*
 * Abstract base for contract configurations. It holds references through a ReferenceManager
 * limited to allowed reference types, an enabled flag through XmlHasIsEnabledImpl, and the three
 * contract attributes. Instances are built programmatically, by copying, or from a DOM Element;
 * the Element path reads the references, the enabled flag and the attributes. On output,
 * createElement writes the enabled flag and the attributes, and firstContent places the reference
 * children ahead of the parent's content. Validation comes in two forms: a structural one, and one
 * that checks references against a ReferenceResolver.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigIdBase;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.authsource.CFGAuthSource;
import internal.osp.oidp.configuration.internal.AuthMethodType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGContractExecutableBase extends ConfigIdBase implements CFGContractExecutable, HasReferenceValidation {
	/**
	 * Base set of allowed reference types, which holds only AUTHENTICATION_SOURCE.
	 */
	private static final Collection<? extends ReferenceType> BASE_ALLOWABLE_REFERENCE_TYPES = CollectionUtil
			.<ReferenceType>finalCollection(new ReferenceType[] { ReferenceType.AUTHENTICATION_SOURCE });

	/**
	 * Computes the allowed reference types: null gives an empty list; an empty iterable gives the
	 * base set; otherwise the result is a new HashSet of the base set plus every given type, with
	 * duplicates collapsed. For example, [USER_LOOKUP, USER_LOOKUP] yields {AUTHENTICATION_SOURCE,
	 * USER_LOOKUP}.
	 */
	private static Collection<? extends ReferenceType> aggregate(Iterable<? extends ReferenceType> ai_referenceTypes) {
		if (null != ai_referenceTypes) {
			Iterator<? extends ReferenceType> it = ai_referenceTypes.iterator();
			if (it.hasNext()) {
				Collection<ReferenceType> collection = new HashSet<ReferenceType>(BASE_ALLOWABLE_REFERENCE_TYPES);
				do {
					collection.add(it.next());
				} while (it.hasNext());
				return collection;
			} else {
				return BASE_ALLOWABLE_REFERENCE_TYPES;
			}
		} else {
			return Collections.emptyList();
		}
	}

	private final ReferenceManager m_referenceManager;

	private final XmlHasIsEnabledImpl m_isEnabledImpl;

	private String m_authTrackingIdAttrName;

	private AuthMethodType m_authType;

	private boolean m_mergeAttributes = true;

	protected CFGContractExecutableBase(String ai_contractTagName, String ai_id, String ai_javaClass) {
		// Passes null reference types, so aggregate hands the manager an empty collection.
		this(ai_contractTagName, ai_id, (Iterable<ReferenceType>) null, ai_javaClass);
	}

	protected CFGContractExecutableBase(String ai_contractTagName, String ai_id, Iterable<? extends ReferenceType> ai_referenceTypes,
			String ai_javaClass) {
		super(ai_contractTagName, ai_id, ai_javaClass, CFGOConstants.CFGO_NS);
		m_referenceManager = new ReferenceManager(this, aggregate(ai_referenceTypes));
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
		// Leaves the auth type at UNSPECIFIED and the tracking attribute name null;
		// mergeAttributes keeps its field default of true.
		setAuthMethodType(null);
	}

	protected CFGContractExecutableBase(CFGContractExecutableBase ai_other) {
		super(ai_other);
		// The new manager and enabled helper are bound to this instance and built from the
		// other's, so the copy does not share them with the source.
		m_referenceManager = new ReferenceManager(this, ai_other.getReferenceManager());
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, ai_other.getIsEnabledImpl());
		setAuthTrackingIdAttrName(ai_other.getAuthTrackingIdAttrName());
		setAuthMethodType(ai_other.getAuthMethodType());
		setMergeAttributes(ai_other.isMergeAttributes());
	}

	protected CFGContractExecutableBase(Element ai_element) {
		this(ai_element, (Iterable<? extends ReferenceType>) null);
	}

	protected CFGContractExecutableBase(Element ai_element, Iterable<? extends ReferenceType> ai_referenceTypes) {
		super(ai_element);
		// The manager reads reference children from the element, limited to the aggregated types.
		m_referenceManager = new ReferenceManager(this, aggregate(ai_referenceTypes), ai_element);
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, ai_element);
		setAuthTrackingIdAttrName(XMLUtil.getAttributeNS(ai_element, Namespace.NULL, ATTR_AUTH_TRACKING_ID_ATTR_NAME));
		// A missing authType yields UNSPECIFIED and a missing mergeAttributes yields true,
		// matching the interface defaults.
		setAuthMethodType(XMLUtil.getEnumAttributeNS(ai_element, Namespace.NULL, ATTR_AUTH_TYPE, AuthMethodType.UNSPECIFIED));
		setMergeAttributes(XMLUtil.getBooleanAttributeNS(ai_element, Namespace.NULL, ATTR_MERGE_ATTRIBUTES, true));
	}

	protected ReferenceManager getReferenceManager() {
		return m_referenceManager;
	}

	protected XmlHasIsEnabledImpl getIsEnabledImpl() {
		return m_isEnabledImpl;
	}

	public boolean isEnabled() {
		return getIsEnabledImpl().isEnabled();
	}

	public void setEnabled(boolean ai_isEnabled) {
		getIsEnabledImpl().setEnabled(ai_isEnabled);
	}

	@Override
	public Collection<? extends CFGOReference> getReferences() {
		return getReferenceManager().getReferences();
	}

	public void setReferences(Collection<? extends CFGOReference> ai_references) {
		getReferenceManager().setReferences(ai_references);
	}

	public void addReferences(Collection<? extends CFGOReference> ai_references) {
		// Skips the loop when CollectionUtil.isEmpty reports nothing to add; otherwise adds each
		// reference in iteration order through addReference.
		if (!CollectionUtil.isEmpty(ai_references)) {
			for (CFGOReference ref : ai_references) {
				addReference(ref);
			}
		}
	}

	public void addReference(CFGOReference ai_reference) {
		getReferenceManager().addReference(ai_reference);
	}

	public CFGOReference removeReference(String ai_refId, ReferenceType ai_refType) {
		return getReferenceManager().removeReference(ai_refId, ai_refType);
	}

	public CFGOReference removeReference(CFGOReference ai_reference) {
		return getReferenceManager().removeReference(ai_reference);
	}

	public CFGOReference replaceReference(String ai_oldRefId, CFGOReference ai_newReference) {
		// The old reference is looked up under the new reference's type, so ai_newReference must
		// be non-null. The return value is whatever the manager removed.
		CFGOReference oldReference = getReferenceManager().removeReference(ai_oldRefId, ai_newReference.getType());
		addReference(ai_newReference);
		return oldReference;
	}

	public CFGOReference replaceReference(CFGOReference ai_oldReference, CFGOReference ai_newReference) {
		// Removes first and then adds, returning the removed reference as reported by the manager.
		CFGOReference oldReference = removeReference(ai_oldReference);
		addReference(ai_newReference);
		return oldReference;
	}

	@Override
	public Collection<? extends CFGOReference> getReferences(ReferenceType ai_refType) {
		return getReferenceManager().getReferences(ai_refType);
	}

	public void setReferences(Collection<? extends CFGOReference> ai_references, ReferenceType ai_refType) {
		getReferenceManager().setReferences(ai_references, ai_refType);
	}

	public void addAuthSourceReference(CFGOReference ai_authSourceRef) {
		getReferenceManager().addReference(ai_authSourceRef, ReferenceType.AUTHENTICATION_SOURCE);
	}

	public Collection<? extends String> getAuthSourceRefIds() {
		return getReferenceManager().getRefIds(ReferenceType.AUTHENTICATION_SOURCE);
	}

	/**
	 * Resolves each authentication source id through the resolver and keeps only those that
	 * resolve to a non-null, enabled CFGAuthSource, in id order. No ids gives a shared empty list;
	 * otherwise the result is an unmodifiable view.
	 */
	public Collection<? extends CFGAuthSource> getEnabledAuthSourceConfigs(ReferenceResolver ai_configLocator) {
		Collection<? extends String> refIds = getAuthSourceRefIds();
		if (CollectionUtil.isEmpty(refIds)) {
			return Collections.emptyList();
		}
		Collection<CFGAuthSource> result = new ArrayList<CFGAuthSource>(refIds.size());
		for (String refId : refIds) {
			CFGAuthSource authenticationSourceCFG = ai_configLocator.resolve(refId, ReferenceType.AUTHENTICATION_SOURCE, CFGAuthSource.class);
			if ((null != authenticationSourceCFG) && authenticationSourceCFG.isEnabled()) {
				result.add(authenticationSourceCFG);
			}
		}
		return Collections.unmodifiableCollection(result);
	}

	public void setAuthSourceRefIds(Collection<? extends String> ai_authenticationSources) {
		getReferenceManager().setRefIds(ai_authenticationSources, ReferenceType.AUTHENTICATION_SOURCE);
	}

	public void addAuthSourceRefId(String ai_userLookupRefId) {
		// Ignores undefined ids and ids already present, so this path never adds a duplicate
		// authentication source id.
		if (StringUtil.isDefined(ai_userLookupRefId) && !getReferenceManager().hasRefId(ai_userLookupRefId, ReferenceType.AUTHENTICATION_SOURCE)) {
			getReferenceManager().addReference(ai_userLookupRefId, ReferenceType.AUTHENTICATION_SOURCE);
		}
	}

	public boolean removeAuthSourceRefId(String ai_refId) {
		return null != getReferenceManager().removeReference(ai_refId, ReferenceType.AUTHENTICATION_SOURCE);
	}

	/**
	 * The arguments run new then old. For example, replaceAuthSourceRefId("b", "a") with only "a"
	 * present removes "a", adds "b" and returns true. If "a" is absent, "b" is still added and the
	 * call returns false.
	 */
	public boolean replaceAuthSourceRefId(String ai_newRefId, String ai_oldRefId) {
		boolean result = removeAuthSourceRefId(ai_oldRefId);
		addAuthSourceRefId(ai_newRefId);
		return result;
	}

	public Collection<? extends CFGOReference> getAuthSourceReferences() {
		return getReferenceManager().getReferences(ReferenceType.AUTHENTICATION_SOURCE);
	}

	public void setAuthSourceReferences(Collection<? extends CFGOReference> ai_authenticationSourceCFGs) {
		getReferenceManager().setReferences(ai_authenticationSourceCFGs, ReferenceType.AUTHENTICATION_SOURCE);
	}

	public CFGOReference removeAuthSourceReference(CFGOReference ai_authSourceRef) {
		return getReferenceManager().removeReference(ai_authSourceRef);
	}

	public String getAuthTrackingIdAttrName() {
		return m_authTrackingIdAttrName;
	}

	public void setAuthTrackingIdAttrName(String ai_authTrackingIdAttrName) {
		m_authTrackingIdAttrName = StringUtil.notEmpty(ai_authTrackingIdAttrName);
	}

	/**
	 * @return the m_authType
	 */
	public AuthMethodType getAuthMethodType() {
		return m_authType;
	}

	/**
	 * @param ai_authType
	 *            the m_authType to set
	 */
	public void setAuthMethodType(AuthMethodType ai_authType) {
		// Null maps to UNSPECIFIED, so getAuthMethodType never returns null.
		m_authType = null != ai_authType ? ai_authType : AuthMethodType.UNSPECIFIED;
	}

	public void setMergeAttributes(boolean isMergeAttributes) {
		m_mergeAttributes = isMergeAttributes;

	}

	public boolean isMergeAttributes() {
		return m_mergeAttributes;
	}

	@Override
	public Collection<? extends CFGOReference> getUserLookups() {
		return getReferenceManager().getReferences(ReferenceType.USER_LOOKUP);
	}

	@Override
	public Collection<? extends CFGOReference> getAuthenticationSourceReferences() {
		return getReferenceManager().getReferences(ReferenceType.AUTHENTICATION_SOURCE);
	}

	/**
	 * Adds the enabled flag defaulting to true, the three contract attributes, and any number of
	 * reference child elements to the parent's definitions.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.<ValidationItem>finalCollection(
			new ValidationItem[] { CFGContractExecutableBase.ATTR_DEF_ENABLED_DEFAULT_TRUE, CFGContractExecutableBase.ATTR_DEF_AUTH_TRACKING_ID_ATTR_NAME,
					CFGContractExecutableBase.ATTR_DEF_AUTH_TYPE, CFGContractExecutableBase.ATTR_DEF_MERGE_ATTRIBUTES,
					CFGOReference.ELEMENT_DEF_ZERO_OR_MORE });

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> ai_collectionOrNull) {
		Collection<ValidationItem> collection = super.getValidationItems(ai_collectionOrNull);
		// A null result from the parent is passed on unchanged.
		if (null != collection) {
			collection.addAll(VALIDATION_DEFINITIONS);
		}
		return collection;
	}

	@Override
	public void validate(ValidationMessages ai_messages) {
		// Pushes this object as the message context for the body; try-with-resources closes vm
		// afterwards. Parent checks run first, then the reference checks through the manager.
		try (ValidationMessages vm = ai_messages.pushContext(this)) {
			super.validate(vm);
			validate(vm, getReferenceManager());
		}
	}

	/**
	 * Only the references are checked here, against the given resolver, under this object's
	 * context.
	 */
	public void validate(ReferenceResolver ai_configLocator, ValidationMessages ai_messages) {
		try (ValidationMessages vm = ai_messages.pushContext(this)) {
			getReferenceManager().validate(ai_configLocator, vm);
		}
	}

	@Override
	public Element createElement(Document aiDocument) {
		Element element = super.createElement(aiDocument);
		// The enabled flag is written first, then the attributes. UNSPECIFIED and true are passed
		// as the defaults for authType and mergeAttributes.
		getIsEnabledImpl().append(element);
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_AUTH_TRACKING_ID_ATTR_NAME, getAuthTrackingIdAttrName());
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_AUTH_TYPE, getAuthMethodType(), AuthMethodType.UNSPECIFIED);
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_MERGE_ATTRIBUTES, isMergeAttributes(), true);
		return element;
	}

	@Override
	protected void firstContent(Element aiElement) {
		// Reference children are appended before the parent's first content.
		append(aiElement, getReferenceManager());
		super.firstContent(aiElement);
	}

	@Override
	public StringBuilder buildString(StringBuilder ai_sb, int ai_indentLevel) {
		StringBuilder sb = super.buildString(ai_sb, ai_indentLevel);
		StringUtil.toString(sb, getIsEnabledImpl(), ai_indentLevel + 1);
		StringUtil.toString(sb, "Authentication tracking identifier attribute name", getAuthTrackingIdAttrName(), ai_indentLevel + 1);
		// UNSPECIFIED and true are passed as the defaults for these two entries, the same defaults
		// used in createElement.
		StringUtil.toString(sb, "Type override", getAuthMethodType(), AuthMethodType.UNSPECIFIED, ai_indentLevel + 1);
		StringUtil.toString(sb, "Merge attributes", Boolean.valueOf(isMergeAttributes()), Boolean.valueOf(true), ai_indentLevel + 1);
		StringUtil.toString(sb, "Java classname", getJavaClass(), ai_indentLevel + 1);
		StringUtil.toString(sb, getReferenceManager(), ai_indentLevel + 1);
		return sb;
	}
}
