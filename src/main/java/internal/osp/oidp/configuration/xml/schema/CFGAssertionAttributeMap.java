/*
 * Models one configuration element that names an authentication tracking attribute and holds an
 * ordered list of attribute map entries. An instance is built from an id and name, copied from
 * another instance, or parsed from a DOM Element through the registered factory, and createElement
 * writes it back in the same shape. validate checks each entry first, then passes the entries to
 * ConfigurationUtil.disableDuplicateIds keyed by local name and again by SAML name. It then
 * requires the tracking name to match some entry's local name. equals and hashCode compare the
 * entries without regard to their order.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.ConfigurationUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGAssertionAttributeMap 
extends CFGBase
{
	private static final String TAG_NAME = "AssertionAttributeMap";
	private static final String ATTR_AUTH_TRACKING_ID_ATTR_NAME = "authTrackingIdAttrName";
	
	/**
	 * Child-element definition a parent element can use to accept any number of these elements,
	 * including none, in the CFGO namespace.
	 */
	public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild( TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE );
	/**
	 * Binds the tag name to the private XML constructor, so code that only holds an Element can
	 * build an instance through getFactory().
	 */
	private static final XMLBaseFactory<CFGAssertionAttributeMap> FACTORY = new CFGFactoryBase<CFGAssertionAttributeMap>( TAG_NAME )
	{
		@Override
		public CFGAssertionAttributeMap newInstance(Element elem)
		{
			return new CFGAssertionAttributeMap(elem);
		}
	};
	public static XMLBaseFactory<CFGAssertionAttributeMap> getFactory() { return FACTORY; }

	/**
	 * The list is final, so setMapEntries and addMapEntry change its contents rather than
	 * replacing it, and the read-only view from getMapEntries stays attached to it.
	 */
	private final Collection<CFGAssertionAttributeMapEntry> m_mapEntries = new ArrayList<CFGAssertionAttributeMapEntry>();
	private String m_authTrackingIdAttrName;
	
	/**
	 * Constructor
	 * 
	 * @param id
	 * @param name
	 */
	public CFGAssertionAttributeMap( String id, String name )
	{
		super( id, name, TAG_NAME );
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param other
	 */
	public CFGAssertionAttributeMap( CFGAssertionAttributeMap other )
	{
		super( other );
		// Each entry is rebuilt with its copy constructor, so the copy and the source do not share
		// entry objects.
		setAuthTrackingIdAttrName( other.getAuthTrackingIdAttrName() );
		for (CFGAssertionAttributeMapEntry entry : other.getMapEntries())
			addMapEntry( new CFGAssertionAttributeMapEntry(entry) );
	}
	
	/**
	 * XML constructor
	 * 
	 * @param elem
	 */
	private CFGAssertionAttributeMap(Element elem)
	{
		super( elem );
		
		// The tracking name is read as an attribute with no namespace and goes through the same
		// setter as the other constructors.
		setAuthTrackingIdAttrName( XMLUtil.getAttributeNS( elem, Namespace.NULL, ATTR_AUTH_TRACKING_ID_ATTR_NAME ));
		// Builds entries from the child elements the entry factory recognises.
		setMapEntries( newCollection( elem, CFGAssertionAttributeMapEntry.getFactory() ));
	}
	
	/**
	 * Used to identify the assertion attributes to be used for tracking authentication between the identity provider and the service provider.
	 * 
	 * @return
	 */
	public String getAuthTrackingIdAttrName()
	{
		return m_authTrackingIdAttrName;
	}
	
	/**
	 * Used to identify the assertion attributes to be used for tracking authentication between the identity provider and the service provider.
	 * 
	 * @param attrName
	 */
	public void setAuthTrackingIdAttrName( String attrName )
	{
		// The value is stored after it passes through StringUtil.notEmpty, so the getter returns
		// that result rather than the raw argument.
		m_authTrackingIdAttrName = StringUtil.notEmpty( attrName );
	}
	
	public Collection<? extends CFGAssertionAttributeMapEntry> getMapEntries()
	{
		// Returns a read-only view backed by the live list: callers cannot change it, but they do
		// see later additions.
		return Collections.unmodifiableCollection( m_mapEntries );
	}
	
	public void setMapEntries( Collection<? extends CFGAssertionAttributeMapEntry> entries )
	{
		CollectionUtil.copy( m_mapEntries, entries );
	}
	
	public void addMapEntry( CFGAssertionAttributeMapEntry entry )
	{
		// Null entries are dropped, so this method never adds a null to the list.
		if (null != entry)
			m_mapEntries.add( entry );
	}
	
	@Override
	public Element createElement( Document doc ) 
	{
		Element elem = super.createElement( doc );
		// The tracking name is written as an unqualified attribute, then one child element is
		// appended for each entry in list order.
		XMLUtil.setAttributeNS( elem, Namespace.NULL, ATTR_AUTH_TRACKING_ID_ATTR_NAME, getAuthTrackingIdAttrName() );
		append( elem, getMapEntries() );
		return elem;
	}
	
	@Override
	public StringBuilder buildString( StringBuilder buf, int indentIncrement )
	{
		buf = super.buildString( buf, indentIncrement );
		StringUtil.toString( buf, "Authentication tracking identifier attribute name", getAuthTrackingIdAttrName(), indentIncrement+1 );
		StringUtil.toString( buf, getMapEntries(), indentIncrement+1 );
		return buf;
	}
	
	@Override
	public Collection<ValidationItem> getValidationItems( Collection<ValidationItem> validationItems )
	{
		Collection<ValidationItem> items = super.getValidationItems( validationItems );
		// If the superclass returns null, nothing is added and null is passed back to the caller.
		if (null != items)
			items.addAll( VALIDATION_DEFINITIONS );
		return(items);
	}
	
	/**
	 * Static set of definitions this element adds: the optional tracking-name string attribute and
	 * any number of entry children.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
		CollectionUtil.finalCollection( new ValidationItem[] {
			new AttrDefString( ATTR_AUTH_TRACKING_ID_ATTR_NAME ),
			CFGAssertionAttributeMapEntry.ZERO_OR_MORE
		});
	
	@Override
	public void validate( ValidationMessages vmsgs )
	{
		try ( ValidationMessages context = vmsgs.pushContext( this ))
		{
			super.validate( context );
			// Entries are validated inside this element's context before the duplicate checks and
			// the tracking-name check run.
			validate( context, getMapEntries() );

			// Duplicates are checked twice, first keyed by local name and then by SAML name, so a
			// clash on either key is passed to disableDuplicateIds.
			ConfigurationUtil.disableDuplicateIds( getMapEntries(), context, entry -> entry.getLocalAttrName() );
			ConfigurationUtil.disableDuplicateIds( getMapEntries(), context, entry -> entry.getSamlName() );

			// Set to true when any entry's local name equals the tracking name. For example, with
			// tracking name "uid" and entries whose local names are "mail" and "uid", the second
			// entry sets it. Entries with an undefined local name are skipped.
			boolean foundAttrRef = false;
			for (CFGAssertionAttributeMapEntry entry : getMapEntries())
			{
				if ((StringUtil.isDefined( entry.getLocalAttrName() ) && entry.getLocalAttrName().equals(  getAuthTrackingIdAttrName())))
					foundAttrRef = true;
			}
			
			// Reports only when a tracking name is set and no entry matched. In mitigate-errors
			// mode this is a warning; otherwise it is an error.
			if ((!foundAttrRef) && (StringUtil.isDefined( getAuthTrackingIdAttrName() )))
			{
				if (context.isMitigateErrors())
				{
					context.addWarning( "Specified tracking identifier attribute name is not the local name of an attribute in the map. Authentication tracking across the local provider and the remote provider may not work." );
				}else{
					context.addError( ("Specified tracking identifier attribute name is not the local name of an attribute in the map.") );
				}
			}
		}
	}
	
	@Override
	public int hashCode()
	{
		// Entry order is ignored, matching equalsIgnoreOrder in equals, so two maps that are equal
		// also hash the same.
		return(HashCodeUtil.hash( HashCodeUtil.hashIgnoreOrder( super.hashCode(), getMapEntries() ), getAuthTrackingIdAttrName() ));
	}
	
	@Override
	public boolean equals( Object other )
	{
		if (this == other)
			return(true);
		
		if (!(super.equals(other)))
			return(false);
		
		if (other instanceof CFGAssertionAttributeMap)
		{
			CFGAssertionAttributeMap that = (CFGAssertionAttributeMap)other;
			// The tracking names must be equal and the entry collections must hold the same
			// entries in any order.
			return(StringUtil.areReferencesEqual( this.getAuthTrackingIdAttrName(), that.getAuthTrackingIdAttrName() ) &&
			       CollectionUtil.equalsIgnoreOrder( getMapEntries(), that.getMapEntries() ));
		}
		
		return(false);
	}
}
