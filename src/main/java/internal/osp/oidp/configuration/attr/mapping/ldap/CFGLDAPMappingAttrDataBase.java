package internal.osp.oidp.configuration.attr.mapping.ldap;

import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.ldap.jndi.util.SearchScope;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.osp.oidp.configuration.attr.mapping.CFGMappingAttrDataBase;
import internal.osp.oidp.configuration.xml.schema.CFGContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base LDAP attribute data configuration supplied for convenience.
 * <br/>Adds an ordered set of zero or more LDAP search contexts to the
 * expression or SearchFilter based mapping of its superclass.
 * 
 * @see CFGMappingAttrDataBase
 */
public abstract class CFGLDAPMappingAttrDataBase
		extends
			CFGMappingAttrDataBase
{
	// define fields
	private final Collection<CFGContext> m_searchContexts = new LinkedHashSet<CFGContext>();
	
	/**
	 * Create instance w/ ID and display name supplied, in enabled state.
	 * 
	 * @param id
	 *        element id
	 * @param displayName
	 *        element display name
	 * @param loggableName
	 *        element loggable name used when reporting errors
	 */
	protected CFGLDAPMappingAttrDataBase(final String id, final String displayName, final String loggableName)
	{
		// Starts with no search contexts; the superclass leaves the expression and filter unset.
		super(id, displayName, loggableName);
	}
	
	/**
	 * Create instance w/ ID and display name supplied, in enabled state.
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
	protected CFGLDAPMappingAttrDataBase(final String id, final String displayName, final MatchingExpression expression, final String loggableName)
	{
		super(id, displayName, expression, loggableName);
	}
	
	/**
	 * Copy ctor builds from provided instance, copying elements by value.
	 * 
	 * @param that
	 *        instance from which to copy elements
	 */
	protected CFGLDAPMappingAttrDataBase(final CFGLDAPMappingAttrDataBase that)
	{
		super(that);
		for (final CFGContext context : that.getSearchContexts())
		{
			// Each context is copied, so the two instances never share CFGContext objects. Nulls
			// cannot occur, since addSearchContext drops them.
			addSearchContext(new CFGContext(context));
		}
	}
	
	/**
	 * XML ctor builds instance from XML Element supplied. Any errors encountered
	 * during construction will be collected as construction messages to be
	 * reported during validation.
	 * 
	 * @param element
	 *        <tt>Element</tt> from which instance is to be built
	 */
	protected CFGLDAPMappingAttrDataBase(final Element element)
	{
		super(element);
		
		// The final field keeps its own LinkedHashSet. Contexts read from child elements are
		// copied into it, not stored by reference.
		setSearchContexts(newCollection(element, CFGContext.getFactory()));
	}
	
	public Collection<? extends CFGContext> getSearchContexts()
	{
		// This is a read-only view that reflects later changes. Callers must go through the add
		// and remove methods.
		return Collections.unmodifiableCollection(m_searchContexts);
	}
	
	public void setSearchContexts(final Collection<? extends CFGContext> contexts)
	{
		CollectionUtil.copy(this.m_searchContexts, contexts);
	}
	
	public void addSearchContext(final CFGContext context)
	{
		// Null is ignored. A context equal to one already held is dropped by the set, and the
		// original position is kept.
		if (null != context)
		{
			this.m_searchContexts.add(context);
		}
	}
	
	public void addSearchContext(final String contextValue, final SearchScope scope)
	{
		// Nothing is added unless the value is defined and the scope is non-null.
		if (StringUtil.isDefined(contextValue) && scope != null)
		{
			addSearchContext(new CFGContext(contextValue, scope));
		}
	}
	
	public boolean removeSearchContext(final CFGContext context)
	{
		// Matches via CFGContext equality, unlike the overload below, which compares fields.
		return this.m_searchContexts.remove(context);
	}
	
	/**
	 * Removes the first search context matching both context value and scope.
	 * 
	 * @param contextValue
	 *        search context value
	 * @param scope
	 *        search scope
	 * @return <tt>true</tt> if a search context was removed
	 */
	public boolean removeSearchContext(final String contextValue, final SearchScope scope)
	{
		// An undefined value or null scope returns false without searching.
		if (StringUtil.isDefined(contextValue) && scope != null)
		{
			for (Iterator<CFGContext> iterator = this.m_searchContexts.iterator(); iterator.hasNext();)
			{
				final CFGContext context = iterator.next();
				// The scope is compared by identity. Only the first match in insertion order is
				// removed.
				if (contextValue.equals(context.getContext()) && scope == context.getScope())
				{
					iterator.remove();
					return true;
				}
			}
		}
		return false;
	}
	
	// XML/validation methods
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
		new ElementDefStaticChild[] {
			// elems
			CFGContext.ELEMENT_DEF_ZERO_OR_MORE,
		}
	);
	
	@Override
	public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> items)
	{
		final Collection<ValidationItem> valItems = super.getValidationItems(items);
		if (null != valItems)
		{
			valItems.addAll(VALIDATION_DEFINITIONS);
		}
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
				// Each context is validated inside this element's message context, after the
				// expression and filter checks.
				validate(contextMessages, getSearchContexts());
			}
		}
	}
	
	@Override
	public Element createElement(final Document document)
	{
		// Search contexts follow all superclass content, so they come after the expression and
		// SearchFilter children.
		final Element element = super.createElement(document);
		// search contexts
		append(element, getSearchContexts());
		return element;
	}
	
	@Override
	public StringBuilder buildString(final StringBuilder builder, final int indent)
	{
		final StringBuilder output = super.buildString(builder, indent);
		StringUtil.toString(output, getSearchContexts(), indent + 1);
		return output;
	}
}
