/*
 * Abstract base for synthetic attribute configuration elements that carry an enabled flag, a name
 * that also serves as the id, a value type and optional identity data, read from and written to
 * XML. The constructors create a new named instance, copy an existing one (optionally under a new
 * name) or parse a DOM element. createElement writes the same attributes back, and
 * getValidationItems declares them. validate runs only for enabled instances and passes the
 * collected messages to ConfigUtil.disableIfError.
 */
package internal.osp.oidp.configuration.datasource.synattr;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.expressions.select.eval.EvaluationSchema;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.oidp.configuration.xml.schema.CFGIdentityData;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGSynAttrBase
extends CFGXmlBase
implements HasId, HasIsEnabled
{
	/**
	 * Declared value type of the synthetic attribute, stored in XML by its lower-case name.
	 */
	public static enum Type implements XMLEnum<Type>
	{
		STRING("string"), INTEGER("integer"), BOOLEAN("boolean"), DATE("date");

		private final String m_xmlValue;

		private Type(String xmlValue)
		{
			m_xmlValue = xmlValue;
		}

		@Override
		public Type fromXml(String value)
		{
			return XMLEnumImpl.fromXml(value, STRING);
		}

		@Override
		public String toXml()
		{
			return m_xmlValue;
		}

		@Override
		public Type[] enumValues()
		{
			return values();
		}

		/**
		 * Maps the declared type onto the evaluation schema: DATE and INTEGER become NUMBER, while
		 * BOOLEAN and STRING become STRING.
		 */
		public EvaluationSchema.ValueType toValueType()
		{
			switch(this)
			{
				case BOOLEAN:
					return EvaluationSchema.ValueType.STRING;
				case DATE:
				case INTEGER:
					return EvaluationSchema.ValueType.NUMBER;
				case STRING:
				default:
					return EvaluationSchema.ValueType.STRING;
			}
		}
	}

	// Static variables
	private static final String ATTR_NAME = "name";
	private static final String ATTR_TYPE = "type";

	// Instance variables
	private final XmlHasIsEnabledImpl m_isEnabledImpl;
	/**
	 * Final, so a different name needs a new instance built through the renaming copy constructor.
	 */
	private final String m_name;
	private Type m_type;
	private CFGIdentityData m_identityData;

	protected CFGSynAttrBase(String name, String elementName)
	{
		super(elementName);

		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
		m_name = name;
		// Passing null selects STRING through setType.
		setType(null);
	}

	protected CFGSynAttrBase(CFGSynAttrBase sad)
	{
		this(sad.getName(), sad);
	}

	/**
	 * A null or undefined name keeps the source's name. The enabled state is built from the
	 * source's helper, and the identity data reference is shared, not copied.
	 */
	protected CFGSynAttrBase(String name, CFGSynAttrBase sad)
	{
		super(sad);
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, sad.getIsEnabledImpl());
		m_name = StringUtil.isDefined(name) ? name : sad.getName();
		setType(sad.getType());
		setIdentityData(sad.getIdentityData());
	}

	protected CFGSynAttrBase(Element element)
	{
		super(element);

		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
		// The name may be absent here; the validation items mark it as required.
		m_name = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_NAME);
		// A missing type attribute yields STRING, and setType also maps null to STRING.
		setType(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_TYPE, Type.STRING));
		// Identity data is an optional single child, built from the element through the
		// CFGIdentityData factory.
		setIdentityData(newInstance(element, CFGIdentityData.getFactory()));
	}

	protected XmlHasIsEnabledImpl getIsEnabledImpl()
	{
		return m_isEnabledImpl;
	}

	@Override
	public boolean isEnabled()
	{
		return getIsEnabledImpl().isEnabled();
	}

	public void setEnabled(boolean value)
	{
		getIsEnabledImpl().setEnabled(value);
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * The name doubles as the HasId identifier.
	 */
	public String getId()
	{
		return getName();
	}

	public Type getType()
	{
		return m_type;
	}

	public void setType(Type type)
	{
		// Invariant: m_type is never null, so equals can compare types with ==.
		m_type = (type != null ? type : Type.STRING);
	}

	public CFGIdentityData getIdentityData()
	{
		return m_identityData;
	}

	public void setIdentityData(CFGIdentityData identityData)
	{
		m_identityData = identityData;
	}

	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
			new ValidationItem[]
			{
				ATTR_DEF_ENABLED_DEFAULT_TRUE,
				new AttrDefString(ATTR_NAME, Required.REQUIRED),
				new AttrDefEnum(ATTR_TYPE, Type.STRING).defaultValue(Type.STRING),
				CFGIdentityData.ZERO_OR_ONE,
			});

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> vItems)
	{
		if (null != (vItems = super.getValidationItems(vItems)))
		{
			vItems.addAll(VALIDATION_DEFINITIONS);
		}
		return vItems;
	}

	@Override
	public void validate(ValidationMessages validationMessages)
	{
		// Disabled instances skip validation entirely and add no messages.
		if (isEnabled())
		{
			try(ValidationMessages vm = validationMessages.pushNestedEntityContext(this))
			{
				super.validate(vm);
				validate(vm, getIdentityData());
				// Runs after both the superclass and identity-data checks, so errors from either
				// one count.
				ConfigUtil.disableIfError(this, vm);
			}
		}
	}

	@Override
	public Element createElement(Document doc)
	{
		Element element = super.createElement(doc);
		getIsEnabledImpl().append(element);
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_NAME, getName());
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_TYPE, getType(), Type.STRING);
		// Identity data is appended as a child after the attributes.
		append(element, getIdentityData());
		return element;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// The enabled flag is not part of the hash.
		result = HashCodeUtil.hash(result, getName());
		result = HashCodeUtil.hash(result, getType());
		result = HashCodeUtil.hash(result, getIdentityData());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!super.equals(obj))
		{
			return false;
		}

		if (obj instanceof CFGSyntheticAttribute)
		{
			CFGSyntheticAttribute csad = (CFGSyntheticAttribute)obj;
			return	StringUtil.areReferencesEqual(getName(), csad.getName()) &&
					ObjectUtil.areReferencesEqual(getIdentityData(), csad.getIdentityData()) &&
					getType() == csad.getType();
		}
		else
		{
			return false;
		}
	}

	@Override
	public StringBuilder buildString(StringBuilder result, int level)
	{
		result = super.buildString(result, level);
		StringUtil.toString(result, getIsEnabledImpl(), level + 1);
		StringUtil.toString(result, "Name", getName(), level + 1);
		StringUtil.toString(result, "Type", getType(), level + 1);
		StringUtil.toStringAbbreviated(result, "Identity", getIdentityData(), level + 1);
		return result;
	}
}
