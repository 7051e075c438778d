/*
 * Configuration model for a reflection data source: a flag for the attribute manager plus a list
 * of request attributes, read from and written back to an XML element and validated. Instances
 * come from three paths: the factory parsing a DOM element, a name and description constructor, or
 * a copy constructor that also copies each request attribute. All request attribute access goes
 * through one aggregator owned by this object. Validation, XML output and string building each
 * call the base class first and then add this class's own parts.
 */
package internal.osp.oidp.configuration.datasource.reflect;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.datasource.CFGDataSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGReflectionDataSource extends CFGDataSourceBase
{
	private static final String TAG_NAME = "ReflectionDataSource";
	
	private static final String ATTR_USE_ATTRIBUTE_MANAGER = "useAttributeManager";
	
	private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.reflect.ReflectionDataSource";
	
	/**
	 * Builds instances from ReflectionDataSource elements and is the only caller of the private
	 * element constructor.
	 */
	private static final XMLBaseFactory<CFGReflectionDataSource> FACTORY = new CFGFactoryBase<CFGReflectionDataSource>(TAG_NAME)
	{
		@Override
		public CFGReflectionDataSource newInstance(Element element) {
			return new CFGReflectionDataSource(element);
		}
	};
	
	public static XMLBaseFactory<CFGReflectionDataSource> getFactory() {
		return FACTORY;
	}
	
	/**
	 * Starts true, matching the default used when the XML attribute is absent and the default
	 * declared in the validation definitions.
	 */
	private boolean m_useAttributeManager = true;
	/**
	 * Every request attribute operation delegates here; the aggregator is created in each
	 * constructor with this object as its owner.
	 */
	private final ConfigIdAggregator<CFGRequestAttribute> m_requestAttrs;

	public CFGReflectionDataSource(String name, String description) {
		super(name, description, TAG_NAME);
		m_requestAttrs = new ConfigIdAggregator<>(this);
	}
	
	public CFGReflectionDataSource(CFGReflectionDataSource source) {
		super(source);
		m_requestAttrs = new ConfigIdAggregator<>(this);
		setUseAttributeManager(source.isUseAttributeManager());
		// Each attribute goes through its own copy constructor, so the new data source does not
		// share request attribute objects with the source.
		for (CFGRequestAttribute requestAttr : source.getRequestAttributes()) {
			addRequestAttribute(new CFGRequestAttribute(requestAttr));
		}
	}
	
	private CFGReflectionDataSource(Element element) {
		super(element);
		// Request attribute child elements are parsed with CFGRequestAttribute's factory before
		// the aggregator is built around them.
		m_requestAttrs = new ConfigIdAggregator<>(this, newCollection(element, CFGRequestAttribute.getFactory()));
		// The final true is the value used when the element has no useAttributeManager attribute.
		setUseAttributeManager(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_USE_ATTRIBUTE_MANAGER, true));
	}
	
	protected ConfigIdAggregator<CFGRequestAttribute> getRequestAttrAggregator() {
		return m_requestAttrs;
	}

	@Override
	public String getJavaClass() {
		return IMPLEMENTATION_CLASS;
	}
	
	public boolean isUseAttributeManager() {
		return m_useAttributeManager;
	}
	
	public void setUseAttributeManager(boolean useAttrManager) {
		m_useAttributeManager = useAttrManager;
	}
	
	public Collection<? extends CFGRequestAttribute> getRequestAttributes() {
		return getRequestAttrAggregator().getValues();
	}
	
	/**
	 * Filters getRequestAttributes() through ConfigUtil.getEnabledInstances; validate uses this
	 * set for its duplicate ID check.
	 */
	public Collection<? extends CFGRequestAttribute> getEnabledRequestAttributes() {
		return ConfigUtil.getEnabledInstances(getRequestAttributes());
	}
	
	public void setRequestAttributes(Collection<? extends CFGRequestAttribute> values) {
		getRequestAttrAggregator().setValues(values);
	}
	
	public CFGRequestAttribute getRequestAttribute(String name) {
		return getRequestAttrAggregator().getValue(name);
	}
	
	public void addRequestAttribute(CFGRequestAttribute value) {
		getRequestAttrAggregator().addValue(value);
	}
	
	public CFGRequestAttribute removeRequestAttribute(String name) {
		return getRequestAttrAggregator().removeValue(name);
	}
	
	/**
	 * Removes any attribute with the same name, then adds the given one, and returns true only if
	 * something was removed. Example: with attributes a and b, replacing with a new a returns true
	 * and leaves b plus the new a; replacing with c returns false and adds c. A null value skips
	 * the removal, so false is returned.
	 */
	public boolean replaceRequestAttribute(CFGRequestAttribute value) {
		boolean replaced = false;
		if (value != null) {
			replaced = (null != removeRequestAttribute(value.getName()));
		}
		addRequestAttribute(value);
		return replaced;
	}
	
	/**
	 * Declares the optional boolean attribute with default true and zero or more RequestAttribute
	 * child elements.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
			new AttrDefBoolean(ATTR_USE_ATTRIBUTE_MANAGER).defaultValue(true),
			new ElementDefStaticChild(CFGRequestAttribute.getFactory().getQName(), Cardinality.ZEROORMORE)
	);
	
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> existing) {
		// If the base class returns null, null is passed through and nothing is added.
		Collection<ValidationItem> items = super.getValidationItems(existing);
		if (null != items) {
			items.addAll(VALIDATION_DEFINITIONS);
		}
		return items;
	}
	
	@Override
	public void validate(ValidationMessages messages) {
		// Try-with-resources closes the pushed context even if a nested check throws.
		try (ValidationMessages vm = messages.pushContext(this)) {
			super.validate(vm);
			validate(vm, getRequestAttrAggregator());
			// Runs after the aggregator's own validation, so any enabled state change made there
			// is seen; synthetic attributes from the base class and enabled request attributes are
			// checked together for shared IDs.
			validateNoDuplicateIds(vm, CollectionUtil.aggregate(getEnabledSyntheticAttrs(), getEnabledRequestAttributes()));
		}
	}
	
	@Override
	public Element createElement(Document document) {
		Element element = super.createElement(document);
		// Writes the flag back, passing the same true that serves as the read default.
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_USE_ATTRIBUTE_MANAGER, isUseAttributeManager(), true);
		// Appends each request attribute as a child element after the base class content.
		append(element, getRequestAttrAggregator());
		return element;
	}
	
	@Override
	public StringBuilder buildString(StringBuilder result, int indent) {
		result = super.buildString(result, indent);
		StringUtil.toString(result, "Use attribute manager", isUseAttributeManager(), indent + 1);
		StringUtil.toString(result, getRequestAttrAggregator(), indent + 1);
		return result;
	}
	
}
