/*
 * Supplies the shared part of configurable instance stores: a reference manager that always tracks
 * an attribute store reference plus any types a subclass adds, and an enabled flag that defaults
 * to true. A store is built from arguments, copied from another store, or read from an XML
 * element, and is written back through createElement, firstContent and buildString. Validation
 * runs in two passes, one structural and one against a reference resolver. Each pass runs only
 * while the store is enabled and ends by calling disableIfError, so a store that fails one pass is
 * skipped by the passes after it.
 */
package internal.osp.oidp.configuration.instance;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.xml.schema.CFGBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGInstanceStoreBase extends CFGBase implements CFGInstanceStore {
	/**
	 * Every store carries the attribute store reference type, and the constructors merge any types
	 * a subclass passes in with it.
	 */
	private static final Collection<? extends ReferenceType> BASE_REFERENCE_TYPES = CollectionUtil.finalCollection(ReferenceType.ATTRIBUTE_STORE);
	private final ReferenceManager m_referenceManager;
	private final XmlHasIsEnabledImpl m_isEnabledImpl;
	
	protected CFGInstanceStoreBase(String uid, String name, String tagName) {
		this(uid, name, tagName, null);
	}

	protected CFGInstanceStoreBase(String uid, String name, String tagName, Collection<? extends ReferenceType> referenceTypes) {
		super(uid, name, tagName);
		
		m_referenceManager = new ReferenceManager(this, 
				ReferenceManager.aggregateReferenceTypes(BASE_REFERENCE_TYPES, referenceTypes));
		// The true argument makes a freshly built store enabled.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
	}
	
	protected CFGInstanceStoreBase(CFGInstanceStoreBase that) {
		super(that);
		
		// The copy gets new holder objects, seeded from the source's reference manager and enabled
		// state.
		m_referenceManager = new ReferenceManager(this, that.getReferenceManager());
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, that.getIsEnabledImpl());
	}

	protected CFGInstanceStoreBase(Element element) {
		this(element, null);
	}
	
	protected CFGInstanceStoreBase(Element element, Collection<? extends ReferenceType> additionalTypes) {
		super(element);
		
		m_referenceManager = new ReferenceManager(this, 
				ReferenceManager.aggregateReferenceTypes(BASE_REFERENCE_TYPES, additionalTypes),
				element);
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
		
	}
	
	protected ReferenceManager getReferenceManager() {
		return m_referenceManager;
	}
	
	protected XmlHasIsEnabledImpl getIsEnabledImpl() {
		return m_isEnabledImpl;
	}
	
	@Override
	public boolean isEnabled() {
		return getIsEnabledImpl().isEnabled();
	}
	
	public void setEnabled(boolean enabled) {
		getIsEnabledImpl().setEnabled(enabled);
	}
	
	@Override
	public String getStoreReferenceId() { 
		return getReferenceManager().getSingletonRefId(ReferenceType.ATTRIBUTE_STORE);
	}

	@Override
	public void setStoreReferenceId(String ref) { 
		getReferenceManager().setSingletonRefId(ref, ReferenceType.ATTRIBUTE_STORE); 
	}
	
	@Override
	public void validate(ValidationMessages messages) {
		if (isEnabled()) {
			// The context closes when the try block ends, so messages from the parent checks and
			// the reference checks are grouped under this entity.
			try (ValidationMessages vms =  messages.pushEntityContext(this)) {
				super.validate(vms);
				validate(vms, getReferenceManager());
				ConfigUtil.disableIfError(this, vms);
			}
		}
	}
	

	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(ATTR_DEF_ENABLED_DEFAULT_TRUE, 
			CFGOReference.ELEMENT_DEF_ZERO_OR_MORE);
	
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> collection) {
		collection = super.getValidationItems(collection);
		// The parent may return null; the guard keeps addAll from failing and passes the null on
		// to the caller.
		if (null != collection) collection.addAll(VALIDATION_DEFINITIONS);
		return collection;
	}	


	public void validate(ReferenceResolver resolver, ValidationMessages messages)
	{
		if (isEnabled()) {
			try (ValidationMessages vms =  messages.pushContext(this)) {
				// All held references are checked first, then the attribute store reference is
				// checked as a singleton.
				ReferenceUtil.validate(resolver, vms, getReferenceManager());
				getReferenceManager().validateSingleton(resolver, vms, ReferenceType.ATTRIBUTE_STORE);
				ConfigUtil.disableIfError(this, vms);
			}
		}
	}

	
	@Override
	protected void firstContent(Element element) {
		// Reference children are appended before the parent writes its own content, which puts
		// them first in the element.
		append(element, getReferenceManager());
		super.firstContent(element);
	}
	
	@Override
	public Element createElement(Document document) {
		Element result = super.createElement(document);
		// The enabled attribute is set on the element only after the parent has finished building
		// it.
		getIsEnabledImpl().append(result);
		return result;
	}
	
	@Override
	public StringBuilder buildString(StringBuilder builder, int indent) {
		builder = super.buildString(builder, indent);
		StringUtil.toString(builder, getIsEnabledImpl(), indent + 1);
		StringUtil.toString(builder, getReferenceManager(), indent + 1);
		return builder;
	}
}
