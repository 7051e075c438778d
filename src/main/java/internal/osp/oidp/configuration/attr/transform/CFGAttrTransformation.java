/*
 * Models a "Transformation" configuration element: an enabled flag, an optional splitter
 * expression, retain-unmatched and case-sensitive flags, and an ordered set of nested "Rule"
 * children. Each rule has either a literal value or a regular-expression pattern as its selector,
 * plus a result. Instances come from XML through the two factories, whose private element
 * constructors read the attributes and children; createElement writes the same attributes and
 * children back. validate checks the splitter and each rule pattern for regex syntax and, through
 * ConfigUtil, disables the transformation when errors are found. The rule-editing methods keep the
 * rules in a LinkedHashSet, so order is preserved and equal rules occur only once.
 */
package internal.osp.oidp.configuration.attr.transform;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsCaseSensitive;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Enabled state is delegated to m_isEnabledImpl; case sensitivity is held directly in
 * m_caseSensitive.
 */
public class CFGAttrTransformation
	extends XMLBase
	implements HasIsCaseSensitive, HasIsEnabled
{
	/*
	 * XML
	 */
	private static final String TAG_NAME = "Transformation";

	/**
	 * The three attribute names are in the null namespace; the XML constructor and createElement
	 * must use the same names so that elements round-trip.
	 */
	private static final String ATTR_SPLITTER = "splitter";
	private static final String ATTR_RETAIN_UNMATCHED = "retainUnmatched";
	private static final String ATTR_CASE_SENSITIVE = "caseSensitive";

	/**
	 * The parser uses this factory for elements tagged "Transformation"; newInstance reaches the
	 * private Element constructor.
	 */
	private static final XMLBaseFactory<CFGAttrTransformation> FACTORY = new CFGFactoryBase<CFGAttrTransformation>(TAG_NAME)
	{
		@Override
		public CFGAttrTransformation newInstance(Element xmlElement)
		{
			return new CFGAttrTransformation(xmlElement);
		}
	};

	public static XMLBaseFactory<CFGAttrTransformation> getFactory() { return FACTORY; }
	/**
	 * A ready-made validation item that parent elements can list to allow at most one
	 * Transformation child.
	 */
	public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORONE);

	/*
	 * Instance Members
	 */
	private final XmlHasIsEnabledImpl m_isEnabledImpl;

	private String m_splitter;
	private boolean m_retainUnmatched;	// Default false
	private boolean m_caseSensitive;	// Default false

	/**
	 * Insertion order is rule order, and equal rules (by CFGRule.equals and hashCode) are stored
	 * once; appendRule, insertRule and replaceRule rely on both properties.
	 */
	private Collection<CFGRule> m_rules = new LinkedHashSet<CFGRule>();

	public CFGAttrTransformation()
	{
		super(TAG_NAME, CFGOConstants.CFGO_NS);
		// A transformation built in code starts enabled.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this,true);
	}

	/**
	 * Convenience method constructor.
	 */
	public CFGAttrTransformation(Collection<? extends CFGRule> rules,
			boolean caseSensitive, boolean retainUnmatched)
	{
		// Passes a null splitter.
		this(rules, null, caseSensitive, retainUnmatched);
	}

	/**
	 * Constructor.
	 */
	public CFGAttrTransformation(
			Collection<? extends CFGRule> rules, String splitter,
			boolean caseSensitive, boolean retainUnmatched)
	{
		// Must run first, because the setters below need the superclass state and m_isEnabledImpl
		// that this() sets up.
		this();
		setRules(rules);
		setSplitter(splitter);
		setCaseSensitive(caseSensitive);
		setRetainUnmatched(retainUnmatched);
	}

	public CFGAttrTransformation(CFGAttrTransformation copy)
	{
		super(copy);
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this,copy.getIsEnabledImpl());
		setSplitter(copy.getSplitter());
		setRetainUnmatched(copy.isRetainUnmatched());
		setCaseSensitive(copy.isCaseSensitive());
		// Each rule is copied with new CFGRule, so editing the copy's rules leaves the source's
		// rules untouched; appendRule keeps the source order.
		for (CFGRule rule: copy.getRules()) appendRule(new CFGRule(rule));
	}

	private CFGAttrTransformation(Element xmlElement)
	{
		super(xmlElement);
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this,true,xmlElement);	// Default to enabled when not specified!
		setSplitter(XMLUtil.getAttributeNS(xmlElement,Namespace.NULL,ATTR_SPLITTER));
		setRetainUnmatched(XMLUtil.getBooleanAttributeNS(xmlElement,Namespace.NULL,ATTR_RETAIN_UNMATCHED,false));
		setCaseSensitive(XMLUtil.getBooleanAttributeNS(xmlElement,Namespace.NULL,ATTR_CASE_SENSITIVE,false));
		// Collects the Rule child elements through the CFGRule factory and copies them into
		// m_rules.
		setRules(newCollection(xmlElement,CFGRule.getFactory()));
	}

	/*
	 * API
	 */

	protected XmlHasIsEnabledImpl getIsEnabledImpl() { return m_isEnabledImpl; }
	@Override
	public boolean isEnabled() { return getIsEnabledImpl().isEnabled(); }
	public void setEnabled(boolean isEnabled) { getIsEnabledImpl().setEnabled(isEnabled); }

	/** @return true if no splitter or rules are specified; false otherwise. */
	public boolean isEmpty()
	{
		// Only the splitter and the rules count; the enabled, retain-unmatched and case-sensitive
		// settings have no effect on emptiness.
		return !StringUtil.isDefined(getSplitter())
				&& CollectionUtil.isEmpty(getRules());
	}

	/** @return the (optional) value splitter. */
	public String getSplitter() { return m_splitter; }
	/** @param splitter - the (optional) value splitter, or null. */
	public void setSplitter(String splitter) { m_splitter = StringUtil.notEmpty(splitter); }

	/** @return true if unmatched values are retained; false if they are removed (default). */
	public boolean isRetainUnmatched() { return m_retainUnmatched; }
	/** @param retain - true to retain unmatched values; false (default) to remove them. */
	public void setRetainUnmatched(boolean retain) { m_retainUnmatched = retain; }

	/** @return true if rule matches are case-sensitive; false otherwise (default). */
	public boolean isCaseSensitive() { return m_caseSensitive; }
	/** @param caseSensitive - true if rule matches are case-sensitive; false otherwise (default). */
	public void setCaseSensitive(boolean caseSensitive) { m_caseSensitive = caseSensitive; }

	/** @return the rules; non-null. */
	public Collection<? extends CFGRule> getRules() { return Collections.unmodifiableCollection(m_rules); }
	/** @param rules - the rules; accepts null. */
	public void setRules(Collection<? extends CFGRule> rules) { CollectionUtil.copy(m_rules, rules); }

	/**
	 * Removing before adding moves an equal rule that is already present to the end, because a
	 * plain LinkedHashSet add would leave it in its old position. For example, appending A to
	 * [A,B,C] gives [B,C,A]. A null rule is ignored.
	 */
	public void appendRule(CFGRule rule)
	{
		if (rule != null)
		{
			removeRule(rule);
			m_rules.add(rule);
		}
	}

	/**
	 * Returns true only when an equal rule was present and removed; null returns false.
	 */
	public boolean removeRule(CFGRule rule)
	{
		if (rule != null)
		{
			return m_rules.remove(rule);
		}
		return false;
	}

	/**
	 * When replacement equals toReplace, the call returns true if the rule is present, leaving it
	 * unchanged; otherwise it appends the rule and returns false. In all other cases the
	 * replacement is inserted before toReplace and toReplace is then removed. For example,
	 * replaceRule(B,D) on [A,B,C] gives [A,D,B,C] and then [A,D,C], returning true. A null
	 * replacement changes nothing and returns false.
	 */
	public boolean replaceRule(CFGRule toReplace, CFGRule replacement)
	{
		if (replacement != null)
		{
			if (replacement.equals(toReplace))
			{
				if (m_rules.contains(toReplace)) return true;
				appendRule(replacement);
				return false;
			}
			insertRule(toReplace,replacement);
			return removeRule(toReplace);
		}
		return false;
	}

	/**
	 * Takes newRule out of the set, moves toInsertBefore and every later rule into tail, appends
	 * newRule, then re-appends tail. The return value is newRule's final index. For example,
	 * insertRule(B,D) on [A,B,C] leaves [A] with tail [B,C], so it returns 1 and the result is
	 * [A,D,B,C]. If toInsertBefore is null or absent, newRule goes last. If newRule is null, the
	 * method returns -1.
	 */
	public int insertRule(CFGRule toInsertBefore, CFGRule newRule)
	{
		int targetIndex = -1;
		if (newRule != null)
		{
			// If toInsertBefore equals newRule, this removal means the search below cannot find
			// it, so newRule is appended at the end.
			removeRule(newRule);

			Collection<CFGRule> tail = null;
			if (toInsertBefore != null)
			{
				Iterator<CFGRule> itr = m_rules.iterator();
				while (itr.hasNext())
				{
					CFGRule scan = itr.next();
					if (scan.equals(toInsertBefore))
					{
						tail = new ArrayList<CFGRule>();
						tail.add(scan);
						itr.remove();
						break;
					}
				}
				// When no match was found, the first loop has already exhausted the iterator, so
				// this loop never runs while tail is still null.
				while (itr.hasNext())
				{
					tail.add(itr.next());
					itr.remove();
				}
			}

			// Read before the append, so the value equals the index that newRule will occupy.
			targetIndex = m_rules.size();
			appendRule(newRule);
			if (!CollectionUtil.isEmpty(tail))
			{
				for (CFGRule tailRule : tail)
				{
					appendRule(tailRule);
				}
			}
		}
		return targetIndex;
	}

	/*
	 * Validation
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(
			ATTR_DEF_ENABLED_DEFAULT_TRUE,
			new AttrDefString(ATTR_SPLITTER),
			new AttrDefBoolean(ATTR_RETAIN_UNMATCHED).defaultValue(false),
			ATTR_DEF_CASE_SENSITIVE_DEFAULT_FALSE,
			new ElementDefStaticChild(CFGRule.getFactory().getQName(), Cardinality.ZEROORMORE));
	/**
	 * Adds the definitions for the enabled attribute (default true), the splitter string,
	 * retainUnmatched and caseSensitive (both default false), and zero or more Rule children, but
	 * only when the superclass returned a non-null collection.
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
	{
		Collection<ValidationItem> newItems = super.getValidationItems(items);
		if (newItems != null) newItems.addAll(VALIDATION_DEFS);
		return newItems;
	}

	@Override
	public void validate(ValidationMessages messages)
	{
		// A disabled transformation is not validated at all, including its rules.
		if (isEnabled())
		{
			try (ValidationMessages msgs = messages.pushNestedEntityContext(this))
			{
				super.validate(msgs);

				if (StringUtil.isDefined(getSplitter()))
				{
					try
					{
						// Compiled only to check the syntax; the compiled Pattern is discarded.
						Pattern.compile(getSplitter());
					}
					catch (PatternSyntaxException e)
					{
						msgs.addError("Splitter expression is invalid: " + e.getMessage());
					}
				}

				// Each rule validates itself inside this transformation's nested context.
				validate(msgs, getRules());

				// Disable after validation if invalid.
				ConfigUtil.disableIfError(this, msgs);
			}
		}
	}

	/*
	 * Creation
	 */
	@Override
	public Element createElement(Document document)
	{
		Element element = super.createElement(document);

		// Writes the enabled attribute through the shared enabled-state helper.
		getIsEnabledImpl().append(element);

		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SPLITTER, getSplitter());
		// Both booleans pass the same default, false, that the XML constructor uses when reading
		// them.
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_RETAIN_UNMATCHED, isRetainUnmatched(), false);
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_CASE_SENSITIVE, isCaseSensitive(), false);

		// Rules are written in set order, so reading the element back restores the same order.
		append(element, getRules());

		return element;
	}

	/*
	 * Java Basics
	 */
	@Override
	public int hashCode()
	{
		// Combines the same four values that equals compares; the enabled state is part of
		// neither.
		int hashCode = 0;
		hashCode = HashCodeUtil.hash(hashCode, getSplitter());
		hashCode = HashCodeUtil.hash(hashCode, isRetainUnmatched());
		hashCode = HashCodeUtil.hash(hashCode, isCaseSensitive());
		hashCode = HashCodeUtil.hash(hashCode, getRules());
		return hashCode;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj instanceof CFGAttrTransformation)
		{
			return (StringUtil.areReferencesEqual(getSplitter(), ((CFGAttrTransformation)obj).getSplitter())
				&& isRetainUnmatched() == ((CFGAttrTransformation)obj).isRetainUnmatched()
				&& isCaseSensitive() == ((CFGAttrTransformation)obj).isCaseSensitive()
				&& CollectionUtil.equals(getRules(), ((CFGAttrTransformation)obj).getRules()));
		}
		return false;
	}

	@Override
	public StringBuilder buildString(StringBuilder buffer, int depth)
	{
		StringBuilder sb = super.buildString(buffer, depth);
		StringUtil.toString(sb, getIsEnabledImpl(), depth+1);
		StringUtil.toString(sb, "Splitter expression", getSplitter(), depth+1);
		StringUtil.toString(sb, "Retain unmatched values", isRetainUnmatched(), depth+1);
		StringUtil.toString(sb, "Case sensitive", isCaseSensitive(), depth+1);
		StringUtil.toString(sb, getRules(), depth+1);
		return sb;
	}

	/*
	 * CFGRule
	 */
	public static class CFGRule
		extends XMLBase
	{
		/*
		 * XML
		 */
		private static final String TAG_NAME = "Rule";
		/**
		 * A rule carries either a Pattern child or a Value child as its selector, and one Result
		 * child.
		 */
		private static final String TAG_NAME_VALUE = "Value";
		private static final String TAG_NAME_PATTERN = "Pattern";
		private static final String TAG_NAME_RESULT = "Result";

		private static final XMLBaseFactory<CFGRule> FACTORY = new CFGFactoryBase<CFGRule>(TAG_NAME)
		{
			@Override
			public CFGRule newInstance(Element xmlElement)
			{
				return new CFGRule(xmlElement);
			}
		};

		public static XMLBaseFactory<CFGRule> getFactory() { return FACTORY; }

		/*
		 * Instance Members
		 */
		private String m_selector;
		/**
		 * Chooses whether m_selector is read as a regular expression (true) or as a literal value
		 * (false).
		 */
		private boolean m_pattern;
		private String m_result;

		public CFGRule()
		{
			this(null,false,null);
		}

		public CFGRule(String selector, boolean isPattern, String result)
		{
			super(TAG_NAME, CFGOConstants.CFGO_NS);
			// Each setter also sets m_pattern, so the flag and the selector always agree.
			if (isPattern) setPattern(selector);
			else setValue(selector);
			setResult(result);
		}

		public CFGRule(CFGRule copy)
		{
			super(copy);
			// The fields are copied directly, so the flag and the selector are taken over exactly
			// as they are.
			m_selector = copy.getSelector();
			m_pattern = copy.isPattern();
			setResult(copy.getResult());
		}

		private CFGRule(Element xmlElement)
		{
			super(xmlElement);
			String pattern = XMLUtil.getNS(xmlElement, getNamespace(), TAG_NAME_PATTERN);
			String value = XMLUtil.getNS(xmlElement, getNamespace(), TAG_NAME_VALUE);

			// When both children are present, an error is recorded and the pattern is used. When
			// neither is present, the rule becomes a value rule with an undefined selector, which
			// buildString describes as matching empty values.
			if (StringUtil.isDefined(pattern) && StringUtil.isDefined(value))
				getConstructionMessages().addConstructionError("Either a child "+TAG_NAME_PATTERN+" or a child "+TAG_NAME_VALUE+" element may be present; not both.");
			if (StringUtil.isDefined(pattern)) setPattern(pattern);
			else setValue(value);

			setResult(XMLUtil.getNS(xmlElement, getNamespace(), TAG_NAME_RESULT));
		}

		/*
		 * API
		 */
		public boolean isPattern() { return m_pattern; }
		public String getSelector() { return m_selector; }
		/**
		 * Both selector setters replace the selector and the flag together, so a rule is never a
		 * pattern and a value at once.
		 */
		public void setPattern(String regEx) { m_pattern = true; m_selector = StringUtil.notEmpty(regEx); }
		public void setValue(String value) { m_pattern = false; m_selector = StringUtil.notEmpty(value); }
		public String getResult() { return m_result; }
		public void setResult(String result) { m_result = StringUtil.notEmpty(result); }

		/*
		 * Validation
		 */
		private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(
				new ElementDefStaticChild(TAG_NAME_PATTERN, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE),
				new ElementDefStaticChild(TAG_NAME_VALUE, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE),
				new ElementDefStaticChild(TAG_NAME_RESULT, CFGOConstants.CFGO_NS, Cardinality.ONE));
		/**
		 * Allows an optional Pattern, an optional Value and exactly one Result.
		 */
		@Override
		public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
		{
			Collection<ValidationItem> newItems = super.getValidationItems(items);
			if (newItems != null) newItems.addAll(VALIDATION_DEFS);
			return newItems;
		}

		@Override
		public void validate(ValidationMessages messages)
		{
			// Uses pushContext, unlike the parent's nested entity context, and runs whatever the
			// rule's own state is.
			try (ValidationMessages msgs = messages.pushContext(this))
			{
				super.validate(msgs);

				// Only pattern rules are checked; a value rule with an undefined selector is
				// accepted.
				if (isPattern())
				{
					if (!StringUtil.isDefined(getSelector()))
					{
						msgs.addError("Pattern must be non-empty.");
					}
					else
					{
						try
						{
							// Compiled only to check the syntax.
							Pattern.compile(getSelector());
						}
						catch (PatternSyntaxException e)
						{
							msgs.addError("Invalid regular expression: " + e.toString());
						}
					}
				}
			}
		}

		/*
		 * Creation
		 */
		@Override
		public Element createElement(Document document)
		{
			Element element = super.createElement(document);

			// The flag decides whether the selector is written as a Pattern or a Value child.
			String tagName = isPattern() ? TAG_NAME_PATTERN : TAG_NAME_VALUE;
			XMLUtil.setNS(element, getNamespace(), tagName, getSelector());
			// Result is required: an undefined result, which removes the matched values, is
			// written empty.
			XMLUtil.setNS(element, getNamespace(), TAG_NAME_RESULT, (getResult() != null) ? getResult() : "");

			return element;
		}

		/*
		 * Java Basics
		 */
		@Override
		public int hashCode()
		{
			// Uses the same fields as equals, so equal rules hash alike, as m_rules in the
			// enclosing class requires.
			int hashCode = 0;
			hashCode = HashCodeUtil.hash(hashCode, getSelector());
			hashCode = HashCodeUtil.hash(hashCode, isPattern());
			hashCode = HashCodeUtil.hash(hashCode, getResult());
			return hashCode;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (obj instanceof CFGRule)
			{
				return (StringUtil.areReferencesEqual(getSelector(), ((CFGRule)obj).getSelector())
							&& isPattern() == ((CFGRule)obj).isPattern()
							&& StringUtil.areReferencesEqual(getResult(), ((CFGRule)obj).getResult()));
			}
			return false;
		}

		@Override
		public StringBuilder buildString(StringBuilder builder, int depth)
		{
			StringBuilder sb = super.buildString(builder, depth);
			// An undefined value selector is described as matching empty values, and an undefined
			// result as removing matched values.
			if (isPattern())
			{
				StringUtil.toString(sb, TAG_NAME_PATTERN, getSelector(), depth + 1);
			}
			else if (StringUtil.isDefined(getSelector()))
			{
				StringUtil.toString(sb, TAG_NAME_VALUE, getSelector(), depth + 1);
			}
			else
			{
				// TODO I18N
				StringUtil.message(sb, "Match empty values", depth + 1);
			}
			if (StringUtil.isDefined(getResult()))
			{
				StringUtil.toString(sb, TAG_NAME_RESULT, getResult(), depth + 1);
			}
			else
			{
				// TODO I18N
				StringUtil.message(sb, "Remove matched values", depth + 1);
			}
			return sb;
		}
	}
}
