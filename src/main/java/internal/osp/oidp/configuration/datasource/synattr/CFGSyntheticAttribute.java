/*
 * Models one synthetic attribute configuration entry whose value comes from exactly one of three
 * sources: a set of constant strings, a nested CFGDefinition, or a nested
 * CFGAttrValueConstruction. The public setters keep the three sources exclusive by clearing the
 * other two whenever one is assigned. The XML-reading constructor instead uses the protected
 * ...Internal setters, so a parsed element can carry several sources at once, and validate reports
 * that as an error. createElement writes the same three parts back out, and equals, hashCode and
 * buildString all cover the same three members.
 */
package internal.osp.oidp.configuration.datasource.synattr;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Configuration for synthetic attribute.
 */
public class CFGSyntheticAttribute extends CFGSynAttrBase
{
	// Constants
	private static final String TAG_NAME = "SyntheticAttribute", TAG_VALUE = "Value";
	/**
	 * Validation item that lets a parent element hold any number of SyntheticAttribute children in
	 * the CFGO namespace.
	 */
	public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE);

	// Factory
	private static final XMLBaseFactory<CFGSyntheticAttribute> FACTORY = new CFGFactoryBase<CFGSyntheticAttribute>(TAG_NAME)
	{
		@Override
		public CFGSyntheticAttribute newInstance(Element elem)
		{
			return new CFGSyntheticAttribute(elem);
		}
	};

	public static XMLBaseFactory<CFGSyntheticAttribute> getFactory()
	{
		return FACTORY;
	}

	// Data members
	private final Collection<String> m_values = new LinkedHashSet<String>();
	/**
	 * m_definition and m_construction are null whenever constant values are the active source; at
	 * most one of the three sources is expected to be populated.
	 */
	private CFGDefinition m_definition;
	private CFGAttrValueConstruction m_construction;

	public CFGSyntheticAttribute(String name)
	{
		super(name, TAG_NAME);
	}

	public CFGSyntheticAttribute(CFGSyntheticAttribute source)
	{
		this(source.getName(), source);
	}

	/**
	 * Copies only one source, checked in a fixed priority: definition first, then construction,
	 * then constant values. Nested objects are copied through their own copy constructors, so the
	 * two instances do not share them.
	 */
	public CFGSyntheticAttribute(String name, CFGSyntheticAttribute source)
	{
		super(name, source);

		if (source.getDefinition() != null)
		{
			this.setDefinition(new CFGDefinition(source.getDefinition()));
		}
		else if (source.getConstruction() != null)
		{
			this.setConstruction(new CFGAttrValueConstruction(source.getConstruction()));
		}
		else
		{
			this.setValues(source.getValues());
		}
	}

	private CFGSyntheticAttribute(Element elem)
	{
		super(elem);
		// Values must be read before the definition and construction. addValue clears both
		// whenever it stores a defined string, so reading values last would wipe out whatever was
		// just parsed.
		this.setValuesInternal(XMLUtil.getAllNS(elem, getNamespace(), TAG_VALUE));
		this.setDefinitionInternal(newInstance(elem, CFGDefinition.getFactory()));
		this.setConstructionInternal(newInstance(elem, CFGAttrValueConstruction.getFactory()));
	}

	/**
	 * Returns a read-only view rather than a copy, so later changes to this instance show through
	 * any view already handed out.
	 */
	public Collection<? extends String> getValues()
	{ 
		return Collections.unmodifiableCollection(m_values); 
	}
	/**
	 * Strings that fail StringUtil.isDefined are dropped silently. Because m_values is a
	 * LinkedHashSet, a duplicate is ignored and insertion order is kept. Each stored value makes
	 * constant values the only active source.
	 */
	public void addValue(String value)
	{
		if (StringUtil.isDefined(value)) 
		{
			m_values.add(value);
			m_definition = null;
			m_construction = null;
		}
	}
	/**
	 * If value is not defined, the set ends up empty while any existing definition or construction
	 * is left as it was.
	 */
	public void setValue(String value)
	{
		this.m_values.clear();
		this.addValue(value);	
	}
	public void setValues(Collection<? extends String> values)
	{	
		this.m_definition = null;
		this.m_construction = null;
		this.setValuesInternal(values);
	}
	
	/**
	 * Routes every element through addValue, so undefined strings are filtered out here too. A
	 * null or empty collection simply leaves the set empty.
	 */
	protected void setValuesInternal(Collection<? extends String> values)
	{	
		this.m_values.clear();
		if (!CollectionUtil.isEmpty(values))
		{
			for (String value : values) this.addValue(value);
		}
	}
	
	public CFGDefinition getDefinition()
	{
		return m_definition;
	}
	/**
	 * Assigning a definition, even null, clears the construction and all constant values.
	 */
	public void setDefinition(CFGDefinition definition)
	{
		this.setDefinitionInternal(definition);
		this.m_construction = null;
		this.m_values.clear();
	}
	
	protected void setDefinitionInternal(CFGDefinition definition)
	{
		this.m_definition = definition;		
	}
	
	public CFGAttrValueConstruction getConstruction()
	{
		return m_construction;
	}
	public void setConstruction(CFGAttrValueConstruction construction)
	{
		this.setConstructionInternal(construction);
		this.m_definition = null;
		this.m_values.clear();				
	}
	
	protected void setConstructionInternal(CFGAttrValueConstruction construction)
	{
		this.m_construction = construction;		
	}

	protected String getValidationNameQualifier()
	{
		return getName();
	}

	// Validation definitions
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection
	(
		new ElementDefStaticChild(TAG_VALUE, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE),
		CFGDefinition.ELEMENT_DEF_ZERO_OR_ONE,
		CFGAttrValueConstruction.ELEMENT_DEF_ZERO_OR_ONE
	);

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> nestedValidationItems)
	{
		Collection<ValidationItem> items = super.getValidationItems(nestedValidationItems);
		if (null != items) items.addAll(VALIDATION_DEFINITIONS);

		return items;
	}

	@Override
	public void validate(ValidationMessages msgs)
	{
		// Disabled entries are skipped completely, so they raise no warnings or errors.
		if (isEnabled())
		{
			try (ValidationMessages logMsgs = msgs.pushNestedEntityContext(this))
			{
				super.validate(logMsgs);
				this.validate(logMsgs, getDefinition());
				this.validate(logMsgs, getConstruction());
	
				if (getDefinition() == null && getConstruction() == null && CollectionUtil.isEmpty(getValues()))
				{
					logMsgs.addWarning("No value.");
				}
	
				// Trace: with a definition and two values set, conflict becomes true in the first
				// branch. With a construction alone, both checks stay false. With a definition and
				// a construction, the first branch already yields true.
				boolean conflict = false;
				if (getDefinition() != null)
				{
					conflict = getConstruction() != null || !CollectionUtil.isEmpty(getValues());
				}
				if (getConstruction() != null)
				{
					conflict = conflict || !CollectionUtil.isEmpty(getValues());
				}
	
				if (conflict)
				{
					logMsgs.addError("Only one of the following may be defined: A value definition, a value construction, or constant value(s).");
				}
	
				// Any error logged under this entry, for example the conflict above, disables the
				// entry.
				ConfigUtil.disableIfError(this, logMsgs);
			}
		}
	}

	@Override
	public Element createElement(Document doc) 
	{
		Element elem = super.createElement(doc);

		// Writes Value children first, then the definition and construction elements, in the same
		// order the XML constructor reads them.
		XMLUtil.setAllNS(elem, getNamespace(), TAG_VALUE, getValues());
		this.append(elem, getDefinition());
		this.append(elem, getConstruction());

		return elem;
	}

	@Override
    public int hashCode() 
	{
    	// Hashes the base hash, then the values, then the definition, then the construction,
    	// matching the members compared in equals.
    	return HashCodeUtil.hash
    	(
    		HashCodeUtil.hash
    		(
    			HashCodeUtil.hash
    			(
    				super.hashCode(), getValues()
    			), getDefinition()
    		), getConstruction()
    	);
    }

	@Override
	public boolean equals(Object o)
	{
		// The base comparison runs first. Only another CFGSyntheticAttribute can then match on
		// values, definition and construction.
		if (!super.equals(o)) return false;
		if (o instanceof CFGSyntheticAttribute)
		{
			CFGSyntheticAttribute other = (CFGSyntheticAttribute)o;
			return 
				CollectionUtil.equals(this.getValues(), other.getValues()) &&
				ObjectUtil.areReferencesEqual(this.getDefinition(), other.getDefinition()) &&
				ObjectUtil.areReferencesEqual(this.getConstruction(), other.getConstruction());
		}
		return false;
	}

	@Override
	public StringBuilder buildString(StringBuilder sb, int level)
	{
		sb = super.buildString(sb, level);
		StringUtil.toStringLabeled(sb, "Value(s)", getValues(), level + 1);
		StringUtil.toString(sb, getDefinition(), level + 1);
		StringUtil.toString(sb, getConstruction(), level + 1);
		return sb;
	}
}
