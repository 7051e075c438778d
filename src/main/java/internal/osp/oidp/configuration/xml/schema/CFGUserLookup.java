/*
 * Holds a user-lookup configuration element: an enabled flag, an optional matching expression and
 * an optional search filter. Instances come from XML through the factory's private element
 * constructor, from an id and name, or as a deep copy. createElement writes the same three pieces
 * back out. When the element is enabled, validation requires at least one of the expression or the
 * filter. Parse failures during XML construction are stored as construction messages instead of
 * being thrown.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.expressions.searchfilter.SearchFilter;
import internal.atlaslite.jcce.expressions.select.ExpressionException;
import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.expressions.select.xml.XmlFactory;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlCreationException;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.CFGUtil;

import java.util.Collection;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Configuration for directions on looking up a user, by matching expression or search filter.
 */
public class CFGUserLookup extends CFGBase implements HasIsEnabled {

	/** The XML tag name */
	private static final String TAG_NAME = "UserLookup";
	/**
	 * Child element name for the filter text, used in three places: the XPath read when parsing,
	 * the zero-or-one validation definition, and createElement.
	 */
	private static final String TAG_SEARCH_FILTER = "SearchFilter";

	/**
	 * Lets a parent element declare zero or more UserLookup children in its own validation items.
	 */
	public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild(TAG_NAME,
			CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE);

	/**
	 * Parsing goes through this factory because the element constructor is private.
	 */
	private static final XMLBaseFactory<CFGUserLookup> FACTORY = new CFGFactoryBase<CFGUserLookup>(TAG_NAME) {

		@Override
		public CFGUserLookup newInstance(Element element) {
			return new CFGUserLookup(element);
		}
	};

	public static XMLBaseFactory<CFGUserLookup> getFactory() {
		return FACTORY;
	}

	/* ----- Instance Variables ----- */

	private final XmlHasIsEnabledImpl m_isEnabledImpl;

	private MatchingExpression m_matchingExpression;

	private SearchFilter m_searchFilter;

	/* ----- Constructors ----- */

	/**
	 * @param id
	 *            The element's id
	 * @param name
	 *            The element's name
	 */
	public CFGUserLookup(String id, String name) {
		super(id, name, TAG_NAME);

		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
	}

	/**
	 * Copy constructor for deep copy
	 * 
	 * @param other
	 *            The source to copy from
	 */
	public CFGUserLookup(CFGUserLookup other) {
		super(other);

		// Copies the enabled state from the source's helper, but binds the new helper to this
		// instance.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, other.getIsEnabledImpl());

		// Both children are deep-copied so the copy never shares them with the source, and a null
		// child stays null.
		if (other.getMatchingExpression() != null) {
			setMatchingExpression(other.getMatchingExpression().copyOf());
		}

		if (other.getSearchFilter() != null) {
			setSearchFilter(new SearchFilter(other.getSearchFilter()));
		}
	}

	/**
	 * @param element
	 *            The {@link Element} to build from
	 */
	private CFGUserLookup(Element element) {
		super(element);

		// Takes true as the id/name constructor does, and also passes the element the enabled
		// state is read from.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);

		// The parser is built for this element's own namespace, so child expressions are read in
		// that namespace.
		XmlFactory matchParser = XmlFactory.newMatchingInstance(getNamespace());

		try {
			// Parses the expression from the whole element, not from a named child.
			setMatchingExpression((MatchingExpression) matchParser.fromXml(element));
			// getStringOrNull gives null when there is no SearchFilter child, which the String
			// setter turns into a cleared filter; otherwise the text is parsed, and a bad value
			// throws IllegalArgumentException.
			setSearchFilter(XMLUtil.getStringOrNull(element, CFGUtil.getCfgXPathExpression(
					CFGOConstants.CFGO_NS.getPrefix().getValue() + ":" + TAG_SEARCH_FILTER + "/text()")));
		} catch (ExpressionParseException | IllegalArgumentException | XPathExpressionException
				| CoreException throwable) {
			// Both reads share one try, so if the expression fails to parse, the search filter is
			// never read and stays null.
			getConstructionMessages().addConstructionMessage(throwable);
		}

	}

	protected XmlHasIsEnabledImpl getIsEnabledImpl() {
		return m_isEnabledImpl;
	}

	@Override
	public boolean isEnabled() {
		return getIsEnabledImpl().isEnabled();
	}

	public void setEnabled(boolean value) {
		getIsEnabledImpl().setEnabled(value);
	}

	/**
	 * @return the matchingExpression
	 */
	public MatchingExpression getMatchingExpression() {
		return m_matchingExpression;
	}

	/**
	 * @param matchingExpression
	 *            the matchingExpression to set
	 */
	public void setMatchingExpression(MatchingExpression matchingExpression) {
		m_matchingExpression = matchingExpression;
	}

	/**
	 * @return the searchFilter
	 */
	public SearchFilter getSearchFilter() {
		return m_searchFilter;
	}

	/**
	 * @param searchFilter
	 *            the searchFilter to set
	 */
	public void setSearchFilter(SearchFilter searchFilter) {
		m_searchFilter = searchFilter;
	}

	/**
	 * @param value
	 *            The filter to set by String
	 * @throws IllegalArgumentException
	 *             If the value does not map to a valid filter
	 */
	public void setSearchFilter(String value) throws IllegalArgumentException {
		// A null string clears the filter; any other value goes through the SearchFilter
		// constructor, which can throw IllegalArgumentException.
		if (value == null)
			setSearchFilter((SearchFilter) null);
		else
			setSearchFilter(new SearchFilter(value));
	}

	/* ----- Implementation Methods and Classes ----- */

	/** Validation definitions */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
			ATTR_DEF_ENABLED_DEFAULT_TRUE,
			new ElementDefStaticChild(TAG_SEARCH_FILTER, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE));

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> into) {
		// The parent may return null; items are only added to a non-null collection.
		into = super.getValidationItems(into);

		if (null != into) {
			XmlFactory matchingExpressionParser = XmlFactory.newMatchingInstance(getNamespace());
			// Adds the matching parser's own items, so the child expression elements are accepted
			// by validation.
			into = matchingExpressionParser.getValidationItems(into);

			into.addAll(VALIDATION_DEFINITIONS);
		}

		return into;
	}

	@Override
	public void validate(ValidationMessages messages) {
		// A disabled lookup is not validated at all, not even by the parent class.
		if (isEnabled()) {
			try (ValidationMessages context = messages.pushEntityContext(this)) {
				super.validate(context);

				// Having both set is allowed; the only error case is having neither.
				if (getMatchingExpression() == null && getSearchFilter() == null) {
					context.addError("Must have either a child matching expression or a child search filter.");
				}

				if (getMatchingExpression() != null) {
					XmlFactory.newMatchingInstance(getNamespace()).validate(context, getMatchingExpression());
				}

				// Runs after every check, so it sees the errors from the parent, the either-or
				// rule and the expression check.
				ConfigUtil.disableIfError(this, context);
			}
		}
	}

	@Override
	public Element createElement(Document document) {
		Element element = super.createElement(document);

		getIsEnabledImpl().append(element);

		if (getMatchingExpression() != null) {
			try {
				// toXml may throw the checked ExpressionException, which is rethrown as
				// XmlCreationException.
				element.appendChild(XmlFactory.newMatchingInstance(getNamespace()).toXml(document, getMatchingExpression()));
			} catch (ExpressionException error) {
				throw new XmlCreationException("Error creating expression XML representation", error);
			}
		}

		if (getSearchFilter() != null) {
			// The filter's toString becomes the text node, which the XML constructor reads back
			// through the text() XPath.
			Element searchFilterElement = XMLUtil.createElementNS(document, getNamespace(), TAG_SEARCH_FILTER);
			element.appendChild(searchFilterElement);
			searchFilterElement.appendChild(document.createTextNode(getSearchFilter().toString()));
		}

		return element;
	}

	@Override
	public StringBuilder buildString(StringBuilder into, int indent) {
		into = super.buildString(into, indent);

		// Each field is written one indent level below the parent's output.
		StringUtil.toString(into, getIsEnabledImpl(), indent + 1);
		StringUtil.toString(into, "Matching expression", getMatchingExpression(), indent + 1);
		StringUtil.toString(into, "Search filter", getSearchFilter(), indent + 1);

		return into;
	}

}
