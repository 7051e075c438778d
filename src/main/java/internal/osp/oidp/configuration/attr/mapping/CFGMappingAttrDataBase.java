package internal.osp.oidp.configuration.attr.mapping;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.expressions.searchfilter.SearchFilter;
import internal.atlaslite.jcce.expressions.select.ExpressionException;
import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.expressions.select.xml.XmlFactory;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlCreationException;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.CFGUtil;
import internal.osp.oidp.configuration.attr.CFGAttrDataBase;

import java.util.Collection;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base attribute data configuration supplied for convenience.
 * <br/>This implementation encapsulates attribute mapping using either a
 * matching expression or a SearchFilter string; exactly one of them must be
 * provided.
 * 
 * @see CFGAttrDataBase
 * @see MatchingExpression
 */
public abstract class CFGMappingAttrDataBase
		extends
			CFGAttrDataBase
{
	// define constants
	private static final String TAG_SEARCH_FILTER = "SearchFilter";
	
	// define fields
	private MatchingExpression       m_expression;
	/**
	 * Either this or m_expression must be set, but not both. This is checked only in validate, so
	 * both may be null or both set until then.
	 */
	private SearchFilter             m_filter;
	
	/**
	 * Creates basic instance w/ ID, display name supplied, in enabled state.
	 * 
	 * @param id
	 *        element id
	 * @param displayName
	 *        element display name
	 * @param loggableName
	 *        element loggable name used when reporting errors
	 */
	protected CFGMappingAttrDataBase(final String id, final String displayName, final String loggableName)
	{
		// Note the argument order: expression comes before loggableName here, and it is null, so a
		// filter must be set before validation passes.
		this(id, displayName, null, loggableName);
	}
	
	/**
	 * Creates basic instance w/ ID, display name supplied, in enabled state.
	 * 
	 * @param id
	 *        element id
	 * @param displayName
	 *        element display name
	 * @param expression
	 *        expression to apply for mapping in this element
	 * @param loggableName
	 *        element loggable name used when reporting errors
	 */
	protected CFGMappingAttrDataBase(final String id, final String displayName, final MatchingExpression expression, final String loggableName)
	{
		super(id, displayName, loggableName);
		setExpression(expression);
	}
	
	/**
	 * Copy ctor builds from provided instance, copying elements by value.
	 * 
	 * @param that
	 *        instance from which to copy elements
	 */
	protected CFGMappingAttrDataBase(final CFGMappingAttrDataBase that)
	{
		super(that);
		// The copy refers to the same expression and filter objects as that; they are not rebuilt.
		setExpression(that.getExpression());
		setSearchFilter(that.getSearchFilter());
	}
	
	/**
	 * XML ctor builds instance from XML Element supplied. Any errors encountered
	 * during construction will be collected as construction messages to be
	 * reported during validation.
	 * 
	 * @param element
	 *        <tt>Element</tt> from which instance is to be built
	 */
	protected CFGMappingAttrDataBase(final Element element)
	{
		super(element);
		// This namespace must match the one used in validate and createElement, or the expression
		// will not round-trip.
		final XmlFactory factory = XmlFactory.newMatchingInstance(getNamespace());
		// The first exception aborts the rest of this block. If the expression fails to parse, the
		// search filter is never read and stays null. Errors are recorded rather than thrown, so
		// construction still succeeds.
		try
		{
			// expression
			setExpression((MatchingExpression) factory.fromXml(element));
			// search filter
			setSearchFilter(
				XMLUtil.getStringOrNull(
					element,
					CFGUtil.getCfgXPathExpression(CFGOConstants.CFGO_NS.getPrefix().getValue() + ':' + TAG_SEARCH_FILTER + "/text()")
				)
			);
		}
		catch (final ExpressionParseException epe)
		{
			getConstructionMessages().addConstructionMessage(epe);
		}
		catch (final IllegalArgumentException iae)
		{
			// thrown by the SearchFilter constructor when the filter text is rejected
			getConstructionMessages().addConstructionMessage(iae);
		}
		catch (final XPathExpressionException xpee)
		{
			getConstructionMessages().addConstructionMessage(xpee);
		}
		catch (final CoreException ce)
		{
			getConstructionMessages().addConstructionMessage(ce);
		}
	}
	
	public MatchingExpression getExpression()
	{
		return m_expression;
	}
	
	public void setExpression(final MatchingExpression expression)
	{
		this.m_expression = expression;
	}
	
	public SearchFilter getSearchFilter()
	{
		return m_filter;
	}
	
	public void setSearchFilter(final SearchFilter filter)
	{
		this.m_filter = filter;
	}
	
	/**
	 * Sets search filter from its string form; an undefined string clears it.
	 * 
	 * @param searchFilter
	 *        search filter string
	 */
	public void setSearchFilter(final String searchFilter)
	{
		if (!StringUtil.isDefined(searchFilter))
		{
			// The cast selects the SearchFilter overload. Without it, a null argument matches both
			// setSearchFilter methods and the call does not compile.
			setSearchFilter((SearchFilter) null);
		}
		else
		{
			setSearchFilter(new SearchFilter(searchFilter));
		}
	}
	
	// XML/validation methods
	@Override
	public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> items)
	{
		// Adds the matching-expression item definitions for this namespace, and only when the
		// superclass returned a collection.
		Collection<ValidationItem> valItems = super.getValidationItems(items);
		if (null != valItems)
			valItems = XmlFactory.newMatchingInstance(getNamespace()).getValidationItems(valItems);
		
		return valItems;
	}
	
	@Override
	public void validate(final ValidationMessages messages)
	{
		if (isEnabled())
		{
			try (final ValidationMessages contextMessages = messages.pushContext(this))
			{
				super.validate(contextMessages);
				// Only a present expression is checked structurally. Its absence is handled by the
				// exactly-one check below.
				if (null != getExpression())
				{
					XmlFactory.newMatchingInstance(getNamespace()).validate(contextMessages, getExpression());
				}
				// exactly one of Expression or SearchFilter must exist
				if ((getExpression() == null && getSearchFilter() == null)
						|| (getExpression() != null && getSearchFilter() != null))
				{
					contextMessages.addError("Must have one of: an expression defined with operator elements, or a " + TAG_SEARCH_FILTER + " element.");
				}
			}
		}
	}
	
	@Override
	public Element createElement(final Document document)
	{
		final Element element = super.createElement(document);
		// expression
		if (null != getExpression())
		{
			try
			{
				element.appendChild(
					XmlFactory.newMatchingInstance(getNamespace()).toXml(document, getExpression())
				);
			}
			catch (final ExpressionException ee)
			{
				// A conversion failure aborts element creation instead of silently dropping the
				// expression.
				throw new XmlCreationException("Error creating expression XML representation", ee);
			}
		}
		// search filter
		if (null != getSearchFilter())
		{
			// Written as a child element of this namespace. The XML constructor reads it back as
			// text through the cfgo-prefixed XPath.
			XMLUtil.setNS(
				element,
				getNamespace(),
				TAG_SEARCH_FILTER,
				getSearchFilter().toString()
			);
		}
		return element;
	}
	
	@Override
	public StringBuilder buildString(final StringBuilder builder, final int indent)
	{
		final StringBuilder output = super.buildString(builder, indent);
		StringUtil.toString(output, "Expression", getExpression(), indent + 1);
		StringUtil.toString(output, "Filter", getSearchFilter(), indent + 1);
		return output;
	}
}
