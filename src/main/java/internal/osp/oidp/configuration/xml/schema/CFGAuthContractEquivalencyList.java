/*
 * Holds a collection of AuthContractEquivalency items under an AuthContractEquivalencyList
 * element, leaving storage and XML handling to the base collection class and supplying the child
 * factory through getItemFactory. Most methods forward to the base size, get, set, add and remove
 * operations, and one query filters the items by a referenced authentication-source id. Validation
 * adds a definition allowing any number of equivalency children.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Element;

public class CFGAuthContractEquivalencyList
	extends CFGXmlCollection<CFGAuthContractEquivalency>
{
	public static XMLBaseFactory<CFGAuthContractEquivalencyList> getFactory()
	{
		return FACTORY;
	}

	public CFGAuthContractEquivalencyList()
	{
		super(TAG_NAME);
	}
	
	public CFGAuthContractEquivalencyList(CFGAuthContractEquivalencyList other)
	{
		super(other);
	}
	
	private CFGAuthContractEquivalencyList(Element element)
	{
		super(element);
	}
	
	protected XMLBaseFactory<CFGAuthContractEquivalency> getItemFactory()
	{
		return CFGAuthContractEquivalency.getFactory();
	}
		
	public int getAuthContractEquivalencyCount()
	{
		return size();
	}
		
	public Collection<? extends CFGAuthContractEquivalency> getAuthContractEquivalencies()
	{
		return getValues();
	}
	
	public void setAuthContractEquivalencies(Collection<? extends CFGAuthContractEquivalency> authContractEquivelencies)
	{
		setValues(authContractEquivelencies);
	}
	
	public void addAuthContractEquivalency(CFGAuthContractEquivalency authContractEquivelancy)
	{
		addValue(authContractEquivelancy);
	}
	
	public boolean removeAuthConstrctEquivalency(CFGAuthContractEquivalency authContractEquivelancy)
	{
		return removeValue(authContractEquivelancy);
	}
	
	/**
	 * Returns a collection of all contract equivalencies that contain the given referenced id
	 * @param referencedId The referenced id to search for
	 * @return The collection of contract equivalencies, possibly empty
	 */
	public Collection<? extends CFGAuthContractEquivalency> getAuthContractEquivalencies(String referencedId)
	{
		// An empty list returns the immutable Collections.emptyList(); a non-empty one returns a
		// new ArrayList, even when nothing matches.
		if (!isEmpty())
		{			
			// Capacity is set to the total count, the most items a match can add.
			Collection<CFGAuthContractEquivalency> equivalencies = new ArrayList<>(getAuthContractEquivalencyCount());
			for (CFGAuthContractEquivalency equivalency : this.getAuthContractEquivalencies())
			{
				// Example: with three items where two reference "src1", a call with "src1" returns
				// those two in the order getAuthContractEquivalencies() yields them.
				if (equivalency.hasAuthenticationSourceRefId(referencedId))
				{
					equivalencies.add(equivalency);
				}						
			}
			return equivalencies;
		}
		return Collections.emptyList();
	}
	
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> validationItems) 
	{
		// If the base class returns null, null is passed back with no definitions added.
		validationItems = super.getValidationItems(validationItems);
		if (null != validationItems)
		{
			validationItems.addAll(VALIDATION_DEFINITIONS);
		}
		return validationItems;
	}
	
	//-----------------------------------------------------------------------------
	// Private/Protected Implementation
	//-----------------------------------------------------------------------------

	private static final String TAG_NAME = "AuthContractEquivalencyList";

	/**
	 * The private element constructor is reachable only through this factory.
	 */
	private static final XMLBaseFactory<CFGAuthContractEquivalencyList> FACTORY = new CFGFactoryBase<CFGAuthContractEquivalencyList>(TAG_NAME) 
	{
		@Override
		public CFGAuthContractEquivalencyList newInstance(Element element) 
		{
			return new CFGAuthContractEquivalencyList(element);
		}
	};
	
	/**
	 * Lets the list element contain any number of AuthContractEquivalency children.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = 
			CollectionUtil.finalCollection(CFGAuthContractEquivalency.ZERO_OR_MORE);
}
