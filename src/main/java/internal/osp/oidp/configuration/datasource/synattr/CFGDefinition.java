/*
 * Models a Definition configuration element that pairs a select expression with the string values
 * to produce when it evaluates true or false, read from and written back to XML in the CFGO
 * namespace. The private element constructor, reached only through the static factory, reads the
 * useDefaultValues attribute, parses the expression with an XmlFactory and collects OnTrue/Value
 * and OnFalse/Value texts with XPath expressions compiled once at class load. When a value list is
 * empty and defaults are on, the getEffective methods substitute "true" or "false". validate,
 * createElement, equals and hashCode all work over the same four fields.
 */
package internal.osp.oidp.configuration.datasource.synattr;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.expressions.select.ExpressionException;
import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.xml.XmlFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XPathCollections;
import internal.atlaslite.jcce.xml.w3c.XmlCreationException;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOUtil;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGDefinition
extends CFGXmlBase
{
	/**
	 * Exposes the anonymous factory whose newInstance is the only caller of the private element
	 * constructor.
	 */
	@SuppressWarnings("hiding")
	public static XMLBaseFactory<CFGDefinition> getFactory()
	{
		return FACTORY;
	}

	// Static variables
	private static final String ELEMENT_DEFINITION = "Definition";
	private static final String TAG_ON_TRUE = "OnTrue";
	private static final String TAG_ON_FALSE = "OnFalse";
	private static final String TAG_VALUE = "Value";
	private static final String ATTR_USE_DEFAULT_VALUES = "useDefaultValues";
	/**
	 * Fallback lists for the effective getters, each holding the single string "true" or "false"
	 * from Boolean.toString; Collections.singleton makes them immutable.
	 */
	private static final Collection<? extends String> DEFAULT_ON_TRUE_VALUES = Collections.singleton(Boolean.TRUE.toString());
	private static final Collection<? extends String> DEFAULT_ON_FALSE_VALUES = Collections.singleton(Boolean.FALSE.toString());

	/**
	 * MessageFormat replaces {0} with the CFGO namespace prefix, so prefix p gives
	 * ./p:OnTrue/p:Value, which selects every Value child of every OnTrue child.
	 */
	private static final String ON_TRUE_XPATH = "./{0}:" + TAG_ON_TRUE + "/{0}:" +TAG_VALUE;
	private static final String ON_FALSE_XPATH = "./{0}:" + TAG_ON_FALSE + "/{0}:" +TAG_VALUE;

	/**
	 * Compiled once in the static block and shared by all instances; only the element constructor
	 * uses them.
	 */
	private static final XPathExpression ON_TRUE_EXP;
	private static final XPathExpression ON_FALSE_EXP;

	static
	{
		try
		{
			String prefix = CFGOConstants.CFGO_NS.getPrefix().getValue();
			XPath xpath = CFGOUtil.getCfgoXPath();
			ON_TRUE_EXP = xpath.compile(MessageFormat.format(ON_TRUE_XPATH, prefix));
			ON_FALSE_EXP = xpath.compile(MessageFormat.format(ON_FALSE_XPATH, prefix));
		}
		catch (XPathExpressionException e)
		{
			// An exception here fails class initialization, so no CFGDefinition can be loaded
			// afterwards.
			throw new RuntimeException("Error initializating XPath expressions", e);
		}
	}

	/**
	 * Child definition for a containing element that allows zero or one Definition element in the
	 * CFGO namespace.
	 */
	public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(ELEMENT_DEFINITION, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);

	private static final XMLBaseFactory<CFGDefinition> FACTORY = new CFGFactoryBase<CFGDefinition>(ELEMENT_DEFINITION)
	{
		@Override
		public CFGDefinition newInstance(Element element)
		{
			return new CFGDefinition(element);
		}
	};

	// Instance variables
	private SelectExpression m_expression;
	/**
	 * Insertion-ordered sets: duplicate values collapse, and XML output keeps the order in which
	 * values were added.
	 */
	private final Collection<String> m_onTrueValues = new LinkedHashSet<String>();
	private final Collection<String> m_onFalseValues = new LinkedHashSet<String>();
	/**
	 * The field starts as true, which matches the attribute default used both when parsing and in
	 * the validation items.
	 */
	private boolean m_useDefaultValues = true;

	public CFGDefinition()
	{
		super(ELEMENT_DEFINITION);
	}

	/**
	 * The expression is taken through copyOf, and the values are copied into this instance's own
	 * final sets rather than sharing the source's.
	 */
	public CFGDefinition(CFGDefinition def)
	{
		super(def);
		// A null expression stays null instead of calling copyOf on it.
		if (def.getExpression() != null)
		{
			setExpression(def.getExpression().copyOf());
		}
		setOnTrueValues(def.getOnTrueValues());
		setOnFalseValues(def.getOnFalseValues());
		setUseDefaultValues(def.isUseDefaultValues());
	}

	private CFGDefinition(Element element)
	{
		super(element);
		// A missing useDefaultValues attribute reads as true.
		setUseDefaultValues(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_USE_DEFAULT_VALUES, true));

		// A general XmlFactory is built for this element's namespace; validate, getValidationItems
		// and createElement each build one the same way.
		XmlFactory xf = XmlFactory.newGeneralInstance(getNamespace());
		try
		{
			setExpression(xf.fromXml(element));
		}
		catch(ExpressionParseException e)
		{
			// A parse failure is recorded as a construction message rather than thrown. The
			// expression then stays null, so validate later reports it as missing.
			getConstructionMessages().addConstructionMessage(e);
		}

		// Texts from all matched Value elements go into one list, so values from several OnTrue
		// blocks are merged.
		setOnTrueValues(XMLUtil.getText(XPathCollections.newCollection(element, ON_TRUE_EXP)));
		setOnFalseValues(XMLUtil.getText(XPathCollections.newCollection(element, ON_FALSE_EXP)));
	}

	public SelectExpression getExpression()
	{
		return m_expression;
	}

	public void setExpression(SelectExpression expression)
	{
		m_expression = expression;
	}

	public boolean isUseDefaultValues()
	{
		return m_useDefaultValues;
	}

	public void setUseDefaultValues(boolean use)
	{
		m_useDefaultValues = use;
	}

	public Collection<? extends String> getOnTrueValues()
	{
		// Read-only view over the live set, so later add or remove calls show through it.
		return Collections.unmodifiableCollection(m_onTrueValues);
	}

	/**
	 * Example: with no OnTrue values and useDefaultValues true this returns the single value
	 * "true". Once a value is set, or defaults are off, the stored values are returned, which may
	 * be empty.
	 */
	public Collection<? extends String> getEffectiveOnTrueValues()
	{
		if (getOnTrueValues().isEmpty() && isUseDefaultValues())
		{
			return DEFAULT_ON_TRUE_VALUES;
		}
		else
		{
			return getOnTrueValues();
		}
	}

	public void setOnTrueValues(Collection<? extends String> onTrue)
	{
		CollectionUtil.copy(m_onTrueValues, onTrue);
	}

	public void addOnTrueValue(String str)
	{
		// Strings that StringUtil.isDefined rejects are dropped silently.
		if (StringUtil.isDefined(str))
		{
			m_onTrueValues.add(str);
		}
	}

	public boolean removeOnTrueValue(String str)
	{
		return m_onTrueValues.remove(str);
	}

	/**
	 * Removes first, then adds. The result reports only whether old_str was present: new_str is
	 * still added when it is missing, and it moves to the end of the ordering.
	 */
	public boolean replaceOnTrueValue(String old_str, String new_str)
	{
		boolean found = removeOnTrueValue(old_str);
		addOnTrueValue(new_str);
		return found;
	}

	public Collection<? extends String> getOnFalseValues()
	{
		return Collections.unmodifiableCollection(m_onFalseValues);
	}

	/**
	 * Same rule as the on-true variant, with the single value "false" as the fallback.
	 */
	public Collection<? extends String> getEffectiveOnFalseValues()
	{
		if (getOnFalseValues().isEmpty() && isUseDefaultValues())
		{
			return DEFAULT_ON_FALSE_VALUES;
		}
		else
		{
			return getOnFalseValues();
		}
	}

	public void setOnFalseValues(Collection<? extends String> onFalse)
	{
		CollectionUtil.copy(m_onFalseValues, onFalse);
	}

	public void addOnFalseValue(String str)
	{
		if (StringUtil.isDefined(str))
		{
			m_onFalseValues.add(str);
		}
	}

	public boolean removeOnFalseValue(String str)
	{
		return m_onFalseValues.remove(str);
	}

	public boolean replaceOnFalseValue(String old_str, String new_str)
	{
		boolean found = removeOnFalseValue(old_str);
		addOnFalseValue(new_str);
		return found;
	}

	@Override
	public void validate(ValidationMessages validationMessages)
	{
		// Every message is recorded under this element's context, which try-with-resources closes
		// at the end.
		try (ValidationMessages vm = validationMessages.pushContext(this))
		{
			super.validate(vm);

			if (getExpression() != null)
			{
				XmlFactory factory = XmlFactory.newGeneralInstance(getNamespace());
				factory.validate(vm, getExpression());
			}
			else
			{
				vm.addError("Missing expression.");
			}

			// The values are required only when defaults are off; with defaults on, empty lists
			// are covered by the getEffective methods.
			if (!isUseDefaultValues() && CollectionUtil.isEmpty(getOnTrueValues()) && CollectionUtil.isEmpty(getOnFalseValues()))
				vm.addError("At least one value must be defined");
		}
	}

	/**
	 * Writes one wrapper element named valueName, with a Value child per entry. Nothing is written
	 * for an empty collection, which agrees with the zero-or-more child definitions.
	 */
	private void appendValues(Element parent, String valueName, Collection<? extends String> values)
	{
		if (!CollectionUtil.isEmpty(values))
		{
			Element valueElement = XMLUtil.createElementNS(parent.getOwnerDocument(), getNamespace(), valueName);
			XMLUtil.setAllNS(valueElement, getNamespace(), TAG_VALUE, values);
			parent.appendChild(valueElement);
		}
	}

	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
			new ValidationItem[]
			{
				new AttrDefBoolean(ATTR_USE_DEFAULT_VALUES).defaultValue(true),
				new ElementDefStaticChild(TAG_ON_TRUE, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE),
				new ElementDefStaticChild(TAG_ON_FALSE, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE)
			});

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> vItems)
	{
		// The assignment inside the test keeps the superclass result; when that result is null,
		// nothing is added and null is returned.
		if (null != (vItems = super.getValidationItems(vItems)))
		{
			XmlFactory factory = XmlFactory.newGeneralInstance(getNamespace());
			// The expression factory adds its own items before this element's attribute and its
			// OnTrue and OnFalse child definitions.
			vItems = factory.getValidationItems(vItems);
			vItems.addAll(VALIDATION_DEFINITIONS);
		}
		return vItems;
	}

	@Override
	public Element createElement(Document doc)
	{
		Element element = super.createElement(doc);
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_USE_DEFAULT_VALUES, isUseDefaultValues(), true);

		try
		{
			XmlFactory factory = XmlFactory.newGeneralInstance(getNamespace());
			// The expression XML is appended before the OnTrue and OnFalse wrappers.
			element.appendChild(factory.toXml(doc, getExpression()));
		}
		catch(ExpressionException e)
		{
			// Expression failures are rethrown as XmlCreationException, so no element is returned.
			throw new XmlCreationException("Error creating expression XML representation", e);
		}

		appendValues(element, TAG_ON_TRUE, getOnTrueValues());
		appendValues(element, TAG_ON_FALSE, getOnFalseValues());

		return element;
	}

	/*******************************************************************************
	 *	{@inheritDoc}
	 ******************************************************************************/
	@Override
	public int hashCode()
	{
		// Hashes the same four fields that equals compares, so equal objects hash alike.
		int result = super.hashCode();
		result = HashCodeUtil.hash(result, isUseDefaultValues());
		result = HashCodeUtil.hash(result, getExpression());
		result = HashCodeUtil.hash(result, getOnTrueValues());
		result = HashCodeUtil.hash(result, getOnFalseValues());
		return result;
	}

	/*******************************************************************************
	 *	Compare for equality.
	 ******************************************************************************/
	@Override
	public boolean equals(Object obj)
	{
		if (!super.equals(obj))
		{
			return false;
		}

		if (obj instanceof CFGDefinition)
		{
			CFGDefinition cfd = (CFGDefinition)obj;
			// Compares the stored value sets, not the effective ones, so an empty list with
			// defaults on is not equal to an explicit "true".
			return	isUseDefaultValues() == cfd.isUseDefaultValues() &&
					ObjectUtil.areReferencesEqual(getExpression(), cfd.getExpression()) &&
					CollectionUtil.equals(getOnTrueValues(), cfd.getOnTrueValues()) &&
					CollectionUtil.equals(getOnFalseValues(), cfd.getOnFalseValues());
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
		StringUtil.toString(result, "Use default values", isUseDefaultValues(), level + 1);
		StringUtil.toString(result, "Expression", getExpression(), level + 1);
		StringUtil.toStringLabeled(result, "On true", getOnTrueValues(), level + 1);
		StringUtil.toStringLabeled(result, "On false", getOnFalseValues(), level + 1);
		return result;
	}
}
