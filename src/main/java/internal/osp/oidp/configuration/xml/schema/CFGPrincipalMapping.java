package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.expressions.searchfilter.SearchFilter;
import internal.atlaslite.jcce.expressions.select.ExpressionException;
import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.expressions.select.xml.XmlFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlCreationException;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.CFGUtil;

import java.util.Collection;
import java.util.Collections;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CFGPrincipalMapping - Configuration PrincipalMapping object. Maps principals between authentication sources.
 * 
 */
public class CFGPrincipalMapping extends CFGContractExecutableBase
{

	/**
	 * Default tag name of the XML element.
	 */
	protected static final String TAG_PRINCIPAL_MAPPING = "PrincipalMapping";

	// Search filter element tag name
	protected static final String TAG_SEARCH_FILTER = "SearchFilter";

	/**
	 * ID reference decorator names
	 */
	protected static final String DECORATOR_SRC_ID = "srcId";
	protected static final String DECORATOR_DEST_ID = "destId";

	/**
	 * The XML schema attribute name used when specifying the destination auth source id attribute name.
	 */
	private final static String ATTR_DEST_ID_ATTR_NAME = "destIdAttrName";

	/**
	 * The XML schema attribute name used when specifying the destination principal name attribute name.
	 */
	private final static String ATTR_DEST_NAME_ATTR_NAME = "destNameAttrName";

	/**
	 * The XML schema attribute name used when specifying whether to check login policy during a mapping.
	 */
	private final static String ATTR_CHECK_LOGIN_POLICY = "checkLoginPolicy";

	/**
	 * The XML schema attribute name used when specifying whether mapping may fail if the respective principal id isn't found in the destination id source
	 */
	private final static String ATTR_FAIL_IF_PRINCIPAL_NOT_MAPPED = "failIfPrincipalNotMapped";

	/**
	 * The XML schema attribute name used when specifying whether mapping may fail if the principal source is mismatched
	 */
	private final static String ATTR_FAIL_IF_PRINCIPAL_SOURCE_MISMATCH = "failIfPrincipalSourceMisMatched";

	/**
	 * The XML schema attribute name used when specifying whether an error page should be shown on mapping failure
	 */
	private final static String ATTR_SHOW_ERROR_PAGE_ON_FAILURE = "showErrorPageOnFailure";

	/**
	 * The XML schema attribute name used when specifying whether the contract should be restarted on inter-tenant mapping failure
	 */
	private final static String ATTR_RESTART_CONTRACT_ON_INTER_TENANT_FAILURE = "restartContractOnInterTenantFailure";

	/**
	 * The name of the class associated with this object that performs the execution of this piece of a contract.
	 */
	private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.authentication.classes.PrincipalMapping";

	// Additional reference types
	private static final java.util.Collection<? extends ReferenceType> ADDITIONAL_REFERENCE_TYPES = CollectionUtil.finalCollection(ReferenceType.AUTH_CONTRACT);

	// Matching expression that determines how mapping should happen
	private MatchingExpression m_expression;

	// Internal representation of an LDAP search filter that determines how mapping should happen
	private SearchFilter m_searchFilter;

	// Id attribute name.
	private String m_destIdAttrName;

	// Name attribute name.
	private String m_destNameAttrName;

	// True to check the attributes using the login policy
	private boolean m_checkLoginPolicy;

	// True to consider the principal failed if no match is found in the mapping source
	private boolean m_failIfPrincipalNotMapped;
	
	// True to consider the principal failed if the principal source is mismatched
	private boolean m_failIfPrincipalSourceMisMatched;

	// True to display generic error page on failure
	private boolean m_errorPageOnFail;
	
	// True for IDP contract restart on inter-tenant mapping failure
	private boolean m_restartContractOnInterTenantFailure = true;

	// The attribute mapping for the contract
	private CFGAttributeMapping m_attrMap;

	/**
	 * Get this objects XML factory instance. This should be used to create new instances of this class from XML representations.
	 * 
	 * @return The XML factory for this class (not <code>null</code>)
	 */
	public static XMLBaseFactory<CFGPrincipalMapping> getFactory()
	{
		return FACTORY;
	}

	/**
	 * Constructor to create object from an XML representation.
	 * 
	 * @param element
	 *            xml element
	 */
	protected CFGPrincipalMapping( Element element )
	{
		super( element, ADDITIONAL_REFERENCE_TYPES );

		// The attribute name is read only when no destination ID reference is present, because
		// setting a defined name calls setDestId(null) and drops that reference. An element
		// carrying both keeps the reference and ignores the attribute.
		if ( !StringUtil.isDefined( getDestId() ) )
		{
			setDestIdAttrName( XMLUtil.getAttributeNS( element, Namespace.NULL, ATTR_DEST_ID_ATTR_NAME ) );
		}
		setDestNameAttrName( XMLUtil.getAttributeNS( element, Namespace.NULL, ATTR_DEST_NAME_ATTR_NAME ) );

		// These defaults must match VALIDATION_DEFINITIONS and the defaults passed in
		// createElement: false, true, false, false, true, in this order.
		setCheckLoginPolicy( XMLUtil.getBooleanAttributeNS( element, Namespace.NULL, ATTR_CHECK_LOGIN_POLICY, false ) );
		setFailIfPrincipalIsNotMapped( XMLUtil.getBooleanAttributeNS( element, Namespace.NULL, ATTR_FAIL_IF_PRINCIPAL_NOT_MAPPED, true ) );
		setFailIfPrincipalSourceIsMisMatched( XMLUtil.getBooleanAttributeNS( element, Namespace.NULL, ATTR_FAIL_IF_PRINCIPAL_SOURCE_MISMATCH, false ) );
		setErrorPageOnFail( XMLUtil.getBooleanAttributeNS( element, Namespace.NULL, ATTR_SHOW_ERROR_PAGE_ON_FAILURE, false ) );
		setRestartContractOnInterTenantFailure( XMLUtil.getBooleanAttributeNS( element, Namespace.NULL, ATTR_RESTART_CONTRACT_ON_INTER_TENANT_FAILURE, true ) );

		// Create the expression object - if given 
		XmlFactory expressionXmlFactory = XmlFactory.newMatchingInstance(getNamespace());
		try
		{
			// Expression and search filter share one try block, so a failure parsing the
			// expression skips reading the search filter. Failures are collected as construction
			// messages instead of thrown, leaving the object built with whatever was set before
			// the failure.
			setExpression( (MatchingExpression)expressionXmlFactory.fromXml( element ) ); 
			// The XPath selects the text of a SearchFilter child in the configuration namespace,
			// which is the form createElement writes. A null result leaves the search filter
			// unset.
			setSearchFilter( XMLUtil.getStringOrNull(element, CFGUtil.getCfgXPathExpression(CFGOConstants.CFGO_NS.getPrefix().getValue() + ":" + TAG_SEARCH_FILTER + "/text()" )) );
		}
		catch ( ExpressionParseException e )
		{
			getConstructionMessages().addConstructionMessage( e );
		}
		catch ( IllegalArgumentException e )
		{
			// Here this may come from the SearchFilter constructor when the filter text is
			// rejected.
			getConstructionMessages().addConstructionMessage( e );
		}
		catch (XPathExpressionException e)
		{
			getConstructionMessages().addConstructionMessage( e );
		}
		catch (CoreException e)
		{
			getConstructionMessages().addConstructionMessage( e );
		}

		// Load the attribute mapping
		setAttributeMap( newInstance( element, CFGAttributeMapping.getFactory(getClass()) ) );
	}

	/**
	 * Create new object.
	 * 
	 * @param id
	 *            PrincipalMapping object ID
	 * @param name
	 *            PrincipalMapping object name
	 */
	public CFGPrincipalMapping( String id, String name )
	{
		super( id, name, ADDITIONAL_REFERENCE_TYPES, TAG_PRINCIPAL_MAPPING );
		
		// Null installs a default attribute mapping. The explicit flag values restate the XML
		// defaults of the element constructor; the login policy and error page flags keep the
		// field default of false.
		setAttributeMap( null );
		setFailIfPrincipalIsNotMapped( true );
		setFailIfPrincipalSourceIsMisMatched( false );
		setRestartContractOnInterTenantFailure( true );
	}
	
	/**
	 * Copy constructor
	 * 
	 * @param copy
	 *           Object to copy
	 */
	public CFGPrincipalMapping( CFGPrincipalMapping copy )
	{
		super( copy );
		
		// Set the expression and other properties
		setExpression( copy.getExpression() );
		setSearchFilter( copy.getSearchFilter() );
		// If the source has a destination ID attribute name, this call removes any destination ID
		// reference on this instance, keeping the two mutually exclusive.
		setDestIdAttrName( copy.getDestIdAttrName() );
		setDestNameAttrName( copy.getDestNameAttrName() );
		setCheckLoginPolicy( copy.isCheckLoginPolicy() );
		setFailIfPrincipalIsNotMapped( copy.failIfPrincipalIsNotMapped() );
		setFailIfPrincipalSourceIsMisMatched( copy.failIfPrincipalSourceIsMisMatched() );
		setErrorPageOnFail( copy.isErrorPageOnFail() );
		setRestartContractOnInterTenantFailure( copy.isRestartContractOnInterTenantFailure() );
		
		// Copy the attribute mapper
		setAttributeMap( new CFGAttributeMapping(copy.getAttributeMap()) );
	}
	
	/**
	 * Create new object without additional reference types and with the given tag name.
	 * 
	 * @param id
	 *            PrincipalMapping object id
	 * @param name
	 *            PrincipalMapping object name
	 * @param referenceTypes
	 *            Reference types (not used)
	 * @param tagName
	 *            XML Tag name
	 */
	protected CFGPrincipalMapping( String id, String name, Iterable<? extends ReferenceType> referenceTypes, String tagName )
	{
		// The referenceTypes argument is ignored: subclasses using this constructor get no
		// additional reference types, while the public constructors add AUTH_CONTRACT.
		super( id, name, Collections.<ReferenceType>emptyList(), tagName );
		
		setAttributeMap( null );
		setFailIfPrincipalIsNotMapped( true );
		setFailIfPrincipalSourceIsMisMatched( false );
		setRestartContractOnInterTenantFailure( true );
	}

	@Override
	public String getJavaClass()
	{
		return IMPLEMENTATION_CLASS;
	}

	/**
	 * Gets ID of source authentication source
	 * 
	 * @return ID
	 */
	public String getSrcId()
	{
		return getReferenceManager().getSingletonRefId( ReferenceType.AUTHENTICATION_SOURCE, DECORATOR_SRC_ID );
	}

	/**
	 * Set reference ID of source auth source of this object
	 * 
	 * @param id
	 *            ID
	 */
	public void setSrcId( final String id )
	{
		// Null or empty IDs are rejected, so the source ID reference cannot be removed through
		// this method.
		if ( ( id != null ) && ( !id.isEmpty() ) )
		{
			getReferenceManager().setSingletonRefId( id, ReferenceType.AUTHENTICATION_SOURCE, DECORATOR_SRC_ID );
		}
		else
		{
			throw new IllegalArgumentException( "AuthenticationSource ID value may not be null or empty" );
		}
	}

	/**
	 * Gets ID of destination authentication source
	 * 
	 * @return ID
	 */
	public String getDestId()
	{
		return getReferenceManager().getSingletonRefId( ReferenceType.AUTHENTICATION_SOURCE, DECORATOR_DEST_ID );
	}

	/**
	 * Set reference ID of destination auth source of this object
	 * 
	 * @param id
	 *            ID
	 */
	public void setDestId( final String id )
	{
		// Note that either a destination ID or a name attribute name is required. Providing one automatically
		// gets rid of the other. Note that this methods' setting of a null value will not clear the name attribute.
		if ( StringUtil.isDefined( getDestIdAttrName() ) || StringUtil.isDefined( id ) )
		{
			// The two setters call each other but always stop after one round. A defined ID clears
			// the attribute name with null, which makes no further call. A defined attribute name
			// calls back here with null, which only removes the old reference.
			if ( StringUtil.isDefined( id ) )
			{
				getReferenceManager().setSingletonRefId( id, ReferenceType.AUTHENTICATION_SOURCE, DECORATOR_DEST_ID );

				// Clear any setting of a destination name attribute - which is mutually exclusive
				setDestIdAttrName( null );
			}
			else
			{
				String oldDestId = getDestId(); 
				if (StringUtil.isDefined(oldDestId))
				{
					// Clear existing destination id
					getReferenceManager().removeReference(oldDestId, ReferenceType.AUTHENTICATION_SOURCE, DECORATOR_DEST_ID );
				}
			}
		}
		else
		{
			// Reached with a null or empty ID while no attribute name is set, so a destination ID
			// cannot be cleared through this method alone; setting an attribute name clears it
			// instead.
			throw new IllegalArgumentException( "AuthenticationSource ID value may not be null or empty" );
		}
	}

	/**
	 * Gets attribute name for auth source ID
	 * 
	 * @return ID
	 */
	public String getDestIdAttrName()
	{
		return m_destIdAttrName;
	}

	/**
	 * Gets attribute name to look for a user identity within
	 * 
	 * @return ID
	 */
	public String getDestNameAttrName()
	{
		return m_destNameAttrName;
	}

	/**
	 * Sets the auth source ID attribute name
	 * 
	 * @param attrName
	 *          Attribute name
	 */
	public void setDestIdAttrName( String attrName )
	{
		m_destIdAttrName = StringUtil.isDefined( attrName ) ? attrName : null;
		// The field is assigned before this check on purpose: setDestId(null) succeeds only while
		// an attribute name is defined, and it then removes any existing destination ID reference.
		// A null or empty argument stores null and leaves the destination ID untouched.
		if (StringUtil.isDefined( getDestIdAttrName() ))
		{
			// Name attribute name and destination id are mutually exclusive
			setDestId( null );
		}
	}

	/**
	 * Sets the destination principal name attribute name
	 * 
	 * @param attrName
	 *          Attribute name
	 */
	public void setDestNameAttrName( String attrName )
	{
		m_destNameAttrName = StringUtil.isDefined( attrName ) ? attrName : null;
	}

	/**
	 * Get the expression object that determines how mapping should happen
	 * 
	 * @return Expression object or null
	 */
	public MatchingExpression getExpression()
	{
		return m_expression;
	}

	/**
	 * Set the expression object that determines how mapping should happen
	 * 
	 * @param expression Expression or null
	 */
	public void setExpression( MatchingExpression expression )
	{
		m_expression = expression;
	}

	/**
	 * Get the LDAP search filter object that determines how mapping should happen
	 * 
	 * @return SearchFilter object or null
	 */
	public SearchFilter getSearchFilter()
	{
		return m_searchFilter;
	}

	/**
	 * Set the LDAP search filter object that determines how mapping should happen
	 * 
	 * @param searchFilter SearchFilter or null
	 */
	public void setSearchFilter( SearchFilter searchFilter )
	{
		m_searchFilter = searchFilter;
	}

	/**
	 * Set the LDAP search filter string that determines how mapping should happen
	 * 
	 * @param searchFilter Search filter string or null
	 */
	public void setSearchFilter( String searchFilter ) throws IllegalArgumentException
	{
		if (searchFilter == null)
		{
			// The cast selects the SearchFilter overload; a bare null literal would be ambiguous
			// between the two setters.
			setSearchFilter((SearchFilter)null);
		}
		else
		{
			setSearchFilter( new SearchFilter(searchFilter) );
		}
	}

	/**
	 * Check login policy indicator
	 * 
	 * @return Boolean indicator of need for login policy check
	 */
	public boolean isCheckLoginPolicy()
	{
		return m_checkLoginPolicy;
	}

	/**
	 * Set the login policy indicator
	 * 
	 * @param checkLoginPolicy
	 *            indicator of need for login policy check
	 */
	public void setCheckLoginPolicy( boolean checkLoginPolicy )
	{
		m_checkLoginPolicy = checkLoginPolicy;
	}

	/**
	 * Fail if principal not mapped
	 * 
	 * @return Boolean indicator to fail authentication if principal doesn't result in mapping
	 */
	public boolean failIfPrincipalIsNotMapped()
	{
		return m_failIfPrincipalNotMapped;
	}

	/**
	 * Set the the fail if principal not mapped
	 * 
	 * @param failIfPrincipalNotMapped
	 *            indicator to fail authentication if principal doesn't result in mapping
	 */
	public void setFailIfPrincipalIsNotMapped( boolean failIfPrincipalNotMapped )
	{
		m_failIfPrincipalNotMapped = failIfPrincipalNotMapped;
	}

	/**
	 * Fail if principal source is mismatched
	 * 
	 * @return Boolean indicator to fail authentication if the principal source is mismatched
	 */
	public boolean failIfPrincipalSourceIsMisMatched()
	{
		return m_failIfPrincipalSourceMisMatched;
	}

	/**
	 * Set the the fail if principal source is mismatched
	 * 
	 * @param failIfPrincipalSourceMisMatched
	 *            indicator to fail authentication if the principal source is mismatched
	 */
	public void setFailIfPrincipalSourceIsMisMatched( boolean failIfPrincipalSourceMisMatched )
	{
		m_failIfPrincipalSourceMisMatched = failIfPrincipalSourceMisMatched;
	}

	/**
	 * Gets error page on fail
	 * 
	 * @return Boolean return value
	 */
	public boolean isErrorPageOnFail()
	{
		return m_errorPageOnFail;
	}

	/**
	 * Set the error page on fail
	 * 
	 * @param value
	 *            true to set error page on fail
	 */
	public void setErrorPageOnFail( boolean value )
	{
		m_errorPageOnFail = value;
	}

	/**
	 * Whether to restart the IDP contract on inter tenant mapping failure.
	 * 
	 * @return Boolean return value
	 */
	public boolean isRestartContractOnInterTenantFailure()
	{
		return m_restartContractOnInterTenantFailure;
	}

	/**
	 * Set whether to restart the IDP auth contract if mapping to a non local tenant failed.
	 * 
	 * @param value
	 *            true to restart the contract on inter-tenant mapping failure
	 */
	public void setRestartContractOnInterTenantFailure( boolean value )
	{
		m_restartContractOnInterTenantFailure = value;
	}

	/**
	 * Get the fallback contract ID
	 * 
	 * @return Contract ID or null
	 */
	public String getFallbackContractId()
	{
		return getReferenceManager().getSingletonRefId( ReferenceType.AUTH_CONTRACT );
	}

	/**
	 * Set the fallback contract ID
	 * 
	 * @param id
	 *            contract ID
	 */
	public void setFallbackContractId( String id )
	{
		// Null or empty clears the fallback contract instead of throwing, unlike setSrcId.
		if ( StringUtil.isDefined( id ))
        {
			getReferenceManager().setSingletonRefId( id, ReferenceType.AUTH_CONTRACT );            
        }
        else
        {
        	removeFallbackContractId();
        }
	}

	/**
	 * Remove the fallback contract ID if one has been set
	 */
	public void removeFallbackContractId()
	{
		getReferenceManager().clear(ReferenceType.AUTH_CONTRACT);
	}

	/**
	 * Get the configured attribute mapping, if any
	 * 
	 * @return attribute map or null
	 */
	public CFGAttributeMapping getAttributeMap()
	{
		return m_attrMap;
	}

	/**
	 * Set the configured attribute mapping; a new default mapping is used if null
	 * 
	 * @param attrMap attribute map or null
	 */
	public void setAttributeMap( CFGAttributeMapping attrMap )
	{
		// Never stores null, so callers of getAttributeMap can use the result directly. getClass()
		// is the runtime class, so a subclass gets the default mapping for its own type.
		m_attrMap = attrMap != null ? attrMap : CFGAttributeMapping.newInstance(getClass());
	}

	/**
	 * Get this objects XML factory implementation. This is an implementation of the factory interface that is used to create new objects from an XML representation.
	 */
	private static final XMLBaseFactory<CFGPrincipalMapping> FACTORY = new CFGFactoryBase<CFGPrincipalMapping>( TAG_PRINCIPAL_MAPPING )
	{
		@Override
		public CFGPrincipalMapping newInstance( Element element )
		{
			// Every object built from XML goes through the element constructor, so expression and
			// filter parse problems end up as construction messages rather than exceptions.
			return new CFGPrincipalMapping( element );
		}
	};

	/**
	 * Get the collection of validation items for this configuration object.
	 *
	 * @param items Previous collection of validation items (may be null)
	 * @return Collection
	 */
	@Override
	public Collection<ValidationItem> getValidationItems( Collection<ValidationItem> items )
	{
		java.util.Collection<ValidationItem> validationItems = super.getValidationItems( items );
		// When the base class returns null, null is passed back and none of this class's items are
		// added. Expression items are added before this class's attribute and element definitions.
		if (null != validationItems)
		{
			validationItems = XmlFactory.newMatchingInstance(this.getNamespace()).getValidationItems(validationItems);
			validationItems.addAll(VALIDATION_DEFINITIONS);
		}
		return validationItems;
	}
	

	// Validation definitions
	private static final java.util.Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil
			.finalCollection( new AttrDefString( ATTR_DEST_ID_ATTR_NAME ), new AttrDefString( ATTR_DEST_NAME_ATTR_NAME ),
					new AttrDefBoolean( ATTR_CHECK_LOGIN_POLICY ).defaultValue( false ),
					new AttrDefBoolean( ATTR_FAIL_IF_PRINCIPAL_NOT_MAPPED ).defaultValue( true ),
					new AttrDefBoolean( ATTR_FAIL_IF_PRINCIPAL_SOURCE_MISMATCH ).defaultValue( false ),
					new AttrDefBoolean( ATTR_SHOW_ERROR_PAGE_ON_FAILURE ).defaultValue( false ),
					new AttrDefBoolean( ATTR_RESTART_CONTRACT_ON_INTER_TENANT_FAILURE ).defaultValue( true ), CFGOReference.ELEMENT_DEF_ZERO_OR_MORE, CFGAttributeMapping.ELEMENT_DEF_ZERO_OR_ONE );

	/**
	 * Validate this object using the validation context passed in. Note that a given object instance may be validated several times and it is valid each time.
	 * 
	 * @param messages
	 *            The validation messages. This provides error checking context specific to the containing configuration file..
	 */
	@Override
	public void validate( ValidationMessages messages )
	{
		// If we are not enabled do not post any errors or do any processing.
		if ( isEnabled() )
		{
			// try-with-resources closes the entity context even when a check throws.
			try (ValidationMessages cfgMessages = messages.pushEntityContext( this ))
			{
				super.validate( cfgMessages );
				
				// Destination must come from either a named attribute or an expression or an auth source but not a combination
				if (StringUtil.isDefined(getDestNameAttrName()) && (getSearchFilter() != null || getExpression() != null))
				{
					if (cfgMessages.isMitigateErrors())
					{
						cfgMessages.addWarning("Only one of the following elements allowed: an expression defined with operator elements, or a " + TAG_SEARCH_FILTER + " element, or a destination ID name attribute. Only the destination ID name attribute will be retained.");
						// Mitigation changes the configuration itself, not only the messages.
						setSearchFilter((SearchFilter)null);
						setExpression(null);
					}
					else
					{
						cfgMessages.addError("Only one of the following elements allowed: an expression defined with operator elements, or a " + TAG_SEARCH_FILTER + " element, or a Destiniation ID Name attribute.");
					}
					
				}
				
				if ( getExpression() != null )
				{
					XmlFactory expressionXmlFactory = XmlFactory.newMatchingInstance(this.getNamespace());
					expressionXmlFactory.validate(cfgMessages, getExpression());
					
				}
				// && binds tighter than ||, so this is an error when none of expression, search
				// filter and destination name attribute name is set, or when more than one is. For
				// example, an expression plus a search filter with no name attribute matches the
				// second clause. When the mitigating branch above has cleared the other two, only
				// the name attribute remains and no error is added here.
				if (getExpression() == null && getSearchFilter() == null && getDestNameAttrName() == null || (getExpression() != null && (getSearchFilter() != null || getDestNameAttrName() != null)) || (getSearchFilter() != null && (getExpression() != null || getDestNameAttrName() != null)))
				{
					cfgMessages.addError("Must have one of: an expression defined with operator elements, or a " + TAG_SEARCH_FILTER + " element, or a Destiniation ID Name attribute.");	
				}
				
				// Disable the configuration item if there were errors
				ConfigUtil.disableIfError( this, cfgMessages );
			}
		}
	}

	/**
	 * Validate this object.
	 * 
	 * @see CFGObject#validate(ValidationMessages)
	 */
	@Override
	public void validate( ReferenceResolver resolver, ValidationMessages messages )
	{
		try (ValidationMessages cfgMessages = messages.pushContext( this ))
		{
			super.validate( resolver, cfgMessages );

			// Validate references:
			getReferenceManager().validateOptionalSingleton( resolver, cfgMessages, ReferenceType.AUTHENTICATION_SOURCE, DECORATOR_SRC_ID );
			// Validate only when the name attribute is not specified
			if ( !StringUtil.isDefined( getDestIdAttrName() ) )
			{
				// A destination ID reference is required only when no destination ID attribute
				// name is set; the source ID and fallback contract are always optional.
				getReferenceManager().validateSingleton( resolver, cfgMessages, ReferenceType.AUTHENTICATION_SOURCE, DECORATOR_DEST_ID );
			}

			// Validate reference to the contract if there is one
			getReferenceManager().validateOptionalSingleton( resolver, cfgMessages, ReferenceType.AUTH_CONTRACT );
		}
	}

	/**
	 * Formats the object in xml code and puts it in an existing xml document.
	 * 
	 * @param document
	 *            Document to put the xml in
	 * @return Element object.
	 */
	@Override
	public Element createElement( Document document )
	{

		// Create base authentication element
		Element element = super.createElement( document );

		// Write export/import attributes
		XMLUtil.setAttributeNS( element, Namespace.NULL, ATTR_DEST_ID_ATTR_NAME, getDestIdAttrName() );
		XMLUtil.setAttributeNS( element, Namespace.NULL, ATTR_DEST_NAME_ATTR_NAME, getDestNameAttrName() );
		// Each last argument is the same default the element constructor uses when reading that
		// attribute.
		XMLUtil.setAttributeNS( element, Namespace.NULL, ATTR_CHECK_LOGIN_POLICY, isCheckLoginPolicy(), false );
		XMLUtil.setAttributeNS( element, Namespace.NULL, ATTR_FAIL_IF_PRINCIPAL_NOT_MAPPED, failIfPrincipalIsNotMapped(), true );
		XMLUtil.setAttributeNS( element, Namespace.NULL, ATTR_FAIL_IF_PRINCIPAL_SOURCE_MISMATCH, failIfPrincipalSourceIsMisMatched(), false );
		XMLUtil.setAttributeNS( element, Namespace.NULL, ATTR_SHOW_ERROR_PAGE_ON_FAILURE, isErrorPageOnFail(), false );
		XMLUtil.setAttributeNS( element, Namespace.NULL, ATTR_RESTART_CONTRACT_ON_INTER_TENANT_FAILURE, isRestartContractOnInterTenantFailure(), true );

		// Write the expression 
		if (getExpression() != null)
		{
			try
			{
				XmlFactory expressionXmlFactory = XmlFactory.newMatchingInstance(this.getNamespace());
				// Serialization errors are rethrown as XmlCreationException with the original as
				// cause.
				element.appendChild( expressionXmlFactory.toXml(document, getExpression() ));
			}
			catch ( ExpressionException e )
			{
				throw new XmlCreationException( "Error creating expression XML representation", e );
			}
		}
		
		// Write the search filter
		if (getSearchFilter() != null)
		{
			// Create a search filter element.
			Element searchFilterElement = XMLUtil.createElementNS( document, this.getNamespace(), TAG_SEARCH_FILTER );
			// Child order is expression, SearchFilter, then attribute mapping. The filter is
			// written as text via toString so the constructor's text() XPath reads it back.
			element.appendChild( searchFilterElement );
			searchFilterElement.appendChild(document.createTextNode(getSearchFilter().toString()));
		}
			
		// Write the attribute mapper 
		append( element, getAttributeMap() );
		
		return element;
	}

	/**
	 * Get the string representation of the PrincipalMapping object.
	 *
	 * @param builder
	 *            StringBuilder object to which the output of this method is appended.
	 * @param indent
	 *            Level to indent lines of output
	 * @return StringBuilder object
	 */
	@Override
	public StringBuilder buildString( StringBuilder builder, int indent )
	{
		StringBuilder s = super.buildString( builder, indent );
		StringUtil.toString( s, "Expression", getExpression(), indent + 1 );
		StringUtil.toString( s, "Destination Auth Source ID attribute name", getDestIdAttrName(), indent + 1 );
		StringUtil.toString( s, "Destination Principal ID attribute name", getDestNameAttrName(), indent + 1 );
		StringUtil.toString( s, "Check login policy", isCheckLoginPolicy(), indent + 1 );
		StringUtil.toString( s, "Fail authentication if principal doesn't result in mapping", failIfPrincipalIsNotMapped(), indent + 1 );
		StringUtil.toString( s, "Show error page on failure", isErrorPageOnFail(), indent + 1 );
		StringUtil.toString( s, "Restart authentication contract on inter-tenant mapping failure", isRestartContractOnInterTenantFailure(), true, indent + 1 );
		StringUtil.toString( s, getAttributeMap(), indent + 1 );

		return s;
	}
}
