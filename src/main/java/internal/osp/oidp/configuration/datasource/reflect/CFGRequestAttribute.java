/*
 * Configuration model for one request attribute of the reflection data source: the base synthetic
 * attribute plus a valueName string read from and written to the XML element. valueName is added
 * to the base validation items as required, and it also takes part in equality, hashing and the
 * debug string. Validation runs only for enabled instances, and afterwards
 * ConfigUtil.disableIfError is applied to this instance with the collected messages.
 */
package internal.osp.oidp.configuration.datasource.reflect;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.datasource.synattr.CFGSynAttrBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGRequestAttribute extends CFGSynAttrBase
{
	private static final String TAG_NAME = "RequestAttribute";
	
	private static final String ATTR_VALUE_NAME = "valueName";
	
	/**
	 * Creates instances from RequestAttribute elements; the reflection data source uses it to
	 * parse its children and to declare its child element.
	 */
	private static final XMLBaseFactory<CFGRequestAttribute> FACTORY = new CFGFactoryBase<CFGRequestAttribute>(TAG_NAME)
	{
		@Override
		public CFGRequestAttribute newInstance(Element element) {
			return new CFGRequestAttribute(element);
		}
	};
	
	public static XMLBaseFactory<CFGRequestAttribute> getFactory() {
		return FACTORY;
	}
	
	private String m_valueName;

	public CFGRequestAttribute(String name, String valueName) {
		super(name, TAG_NAME);
		setValueName(valueName);
	}
	
	public CFGRequestAttribute(CFGRequestAttribute source) {
		// Copies under the source's own name; the two-argument form allows copying under a
		// different name.
		this(source.getName(), source);
	}

	public CFGRequestAttribute(String name, CFGRequestAttribute source) {
		super(name, source);
		setValueName(source.getValueName());
	}

	private CFGRequestAttribute(Element element) {
		super(element);
		// No default is supplied, so the field holds whatever XMLUtil returns for a missing
		// attribute; the validation definitions mark it required.
		setValueName(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_VALUE_NAME));
	}
	
	public String getValueName() {
		return m_valueName;
	}
	
	public void setValueName(String valueName) {
		m_valueName = valueName;
	}

	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
			new AttrDefString(ATTR_VALUE_NAME, Required.REQUIRED)
	);
	
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> existing) {
		Collection<ValidationItem> items = super.getValidationItems(existing);
		if (null != items) {
			items.addAll(VALIDATION_DEFINITIONS);
		}
		return items;
	}
	
	protected String getValidationNameQualifier() {
		return getName();
	}
	
	@Override
	public void validate(ValidationMessages messages) {
		// Disabled attributes are skipped entirely and add no messages.
		if (isEnabled()) {
			try (ValidationMessages vm = messages.pushNestedEntityContext(this)) {
				super.validate(vm);
				// Called while the nested context is still open, so it sees the messages added by
				// the base validation.
				ConfigUtil.disableIfError(this, vm);
			}
		}
	}
	
	@Override
	public Element createElement(Document document) {
		Element element = super.createElement(document);
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_VALUE_NAME, getValueName());
		return element;
	}

	@Override
	public int hashCode() {
		// Combines the base hash with valueName so that objects equal under equals hash alike.
		return HashCodeUtil.hash(super.hashCode(), getValueName());
	}
	
	@Override
	public boolean equals(Object obj) {
		// Base equality must hold first; valueName is compared only when it does and obj is a
		// CFGRequestAttribute.
		if (!super.equals(obj)) {
			return false;
		}
		if (obj instanceof CFGRequestAttribute) {
			CFGRequestAttribute that = (CFGRequestAttribute)obj;
			return StringUtil.areReferencesEqual(this.getValueName(), that.getValueName());
		}
		return false;
	}
	
	@Override
	public StringBuilder buildString(StringBuilder result, int indent) {
		result = super.buildString(result, indent);
		StringUtil.toString(result, "Value name", getValueName(), indent + 1);
		return result;
	}
	
}
