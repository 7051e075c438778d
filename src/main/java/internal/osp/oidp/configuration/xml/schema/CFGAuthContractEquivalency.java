/*
 * Models an AuthContractEquivalency element: a required equivalentTo string plus any number of
 * authentication-source references held in a ReferenceManager. Instances are built directly,
 * copied, or parsed through the factory; createElement writes equivalentTo and firstContent
 * appends the references before the base content. CFGAuthContractEquivalencyList uses
 * hasAuthenticationSourceRefId to find the equivalencies that name a given source.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceType;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGAuthContractEquivalency
	extends CFGXmlBase
{
	private static final String TAG_NAME = "AuthContractEquivalency";
	private static final String ATTR_EQUIVALENT_TO = "equivalentTo";
	
	/**
	 * The single allowed reference type, passed to the managers created by the direct and element
	 * constructors.
	 */
	private static final Collection<? extends ReferenceType> ALLOWED_REFERENCE_TYPES  = Collections.singleton(ReferenceType.AUTHENTICATION_SOURCE);
	
	private static final XMLBaseFactory<CFGAuthContractEquivalency> FACTORY = new CFGFactoryBase<CFGAuthContractEquivalency>(TAG_NAME) 
	{
		@Override
		public CFGAuthContractEquivalency newInstance(Element element)
		{
			return new CFGAuthContractEquivalency(element);
		}
	};
	
	public static XMLBaseFactory<CFGAuthContractEquivalency> getFactory()
	{
		return FACTORY;
	}
	
	/**
	 * Static fields initialize in source order, so FACTORY above must stay declared before this
	 * line or getFactory would return null here.
	 */
	public static final ValidationItem ZERO_OR_MORE = new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE);

	public CFGAuthContractEquivalency(String equivalentTo)
	{
		super(TAG_NAME);
		m_references = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES);
		setEquivalentTo(equivalentTo);
	}
	
	public CFGAuthContractEquivalency(CFGAuthContractEquivalency other)
	{
		super(other);
		// The copy builds its manager from the other instance's manager rather than from
		// ALLOWED_REFERENCE_TYPES.
		m_references = new ReferenceManager(this, other.getReferences());
		setEquivalentTo(other.getEquivalentTo());		
	}
	
	private CFGAuthContractEquivalency(Element element)
	{
		super(element);
		m_references = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES, element);
		// The attribute is stored as XMLUtil returns it; the REQUIRED attribute definition below
		// marks it as mandatory for validation.
		setEquivalentTo(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_EQUIVALENT_TO));
	}
	
	protected ReferenceManager getReferences()
	{
		return m_references;
	}
	
	public String getEquivalentTo()
	{
		return m_strEquivalentTo;
	}
	
	public void setEquivalentTo(String equivalentTo)
	{
		// Stored as given, without the StringUtil.notEmpty step that CFGAuthCard applies to its
		// strings.
		this.m_strEquivalentTo = equivalentTo;
	}

	public Collection<? extends String> getAuthenticationSourceRefIds()
	{
		return getReferences().getRefIds(ReferenceType.AUTHENTICATION_SOURCE);
	}
	
	public void setAuthenticationSourceRefIds(Iterable<? extends String> refIds)
	{
		getReferences().setRefIds(refIds, ReferenceType.AUTHENTICATION_SOURCE);
	}
	
	public boolean hasAuthenticationSourceRefId(String refId)
	{
		// CFGAuthContractEquivalencyList calls this to filter equivalencies by a referenced
		// authentication-source id.
		return getReferences().hasRefId(refId, ReferenceType.AUTHENTICATION_SOURCE);
	}

	public Collection<? extends CFGOReference> getAuthenticationSourceReferences()
	{
		return getReferences().getReferences(ReferenceType.AUTHENTICATION_SOURCE);
	}
	
	public void setAuthenticationSourceReferences(Iterable<? extends CFGOReference> references)
	{
		getReferences().setReferences(references, ReferenceType.AUTHENTICATION_SOURCE);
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
	
	@Override
	public Element createElement(Document doc)
	{
		Element elem = super.createElement(doc);
		XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_EQUIVALENT_TO, getEquivalentTo());
		return elem;
	}
	
	@Override
	protected void firstContent(Element elem) 
	{
		// References are appended before the base class's first content, so reference children
		// come first in the element.
		append(elem, getReferences());
		super.firstContent(elem);
	}
	
	@Override
	public StringBuilder buildString(StringBuilder sb, int tabDepth)
	{
		sb = super.buildString(sb, tabDepth);
		StringUtil.toString(sb, "Equivalent to", getEquivalentTo(), tabDepth + 1);
		StringUtil.toString(sb, getReferences(), tabDepth+1);
		return sb;
	}
	
	//-----------------------------------------------------------------------------
	// Private/Protected Implementation
	//-----------------------------------------------------------------------------

	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
			new AttrDefString(ATTR_EQUIVALENT_TO, Required.REQUIRED),
			CFGOReference.ELEMENT_DEF_ZERO_OR_MORE);

	/**
	 * Final, so each constructor must create it before any reference accessor runs.
	 */
	private final ReferenceManager m_references;
	private String m_strEquivalentTo;
}
