/*
 * Holds the SAML 2.0 endpoint URLs for five services, each kept as a map from binding to endpoint
 * address. The XML constructor fills these maps through parseService, which supplies a default
 * binding when none is given and translates it through SAML2Constants.ALIAS_TO_BINDING.
 * createElement reverses this through serializeService, which leaves out the default binding and
 * writes an alias where BINDING_TO_ALIAS has one. The five maps are the only instance state, and
 * the accessors, applyTemplate, createElement and buildString all share them. Template merging
 * keeps the local entries and only adds bindings that the local map lacks.
 */
package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGSAML2ServiceEndpoints extends XMLBase
							implements HasApplyTemplate< CFGSAML2ServiceEndpoints >
	{
	/** The Element local name of this XMLBase */ 
	private static final String TAG_NAME = "ServiceEndpoints";
	private static final String TAG_ARTIFACT_RESOLUTION_SERVICE = "ArtifactResolutionService";
	private static final String TAG_ATTRIBUTE_SERVICE = "AttributeService";
	private static final String TAG_SINGLE_SIGNON_SERVICE = "SingleSignOnService";
	private static final String TAG_SINGLE_LOGOUT_SERVICE = "SingleLogoutService";
	private static final String TAG_ASSERTION_CONSUMER_SERVICE = "AssertionConsumerService";

	/**
	 * Read in parseService and written in serializeService as an attribute in no namespace, so a
	 * namespace-prefixed binding attribute is not picked up.
	 */
	private static final String ATTR_BINDING = "binding";

	// Default binding for each service element
	static private final Map<? extends String,? extends String> DEFAULT_BINDINGS = 
		CollectionUtil.finalHashMap( new Map.Entry[] {
				CollectionUtil.newEntry(TAG_ARTIFACT_RESOLUTION_SERVICE, "urn:oasis:names:tc:SAML:2.0:bindings:SOAP" ),
				CollectionUtil.newEntry(TAG_ATTRIBUTE_SERVICE, "urn:oasis:names:tc:SAML:2.0:bindings:SOAP" ),
				CollectionUtil.newEntry(TAG_SINGLE_SIGNON_SERVICE, "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect" ),
				CollectionUtil.newEntry(TAG_SINGLE_LOGOUT_SERVICE, "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect" ),
				CollectionUtil.newEntry(TAG_ASSERTION_CONSUMER_SERVICE, "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST" )
				} );
	
	/**
	 * Registered under TAG_NAME; newInstance goes through the private Element constructor, so
	 * every parsed instance runs parseService on all five services.
	 */
	private static final XMLBaseFactory< CFGSAML2ServiceEndpoints > FACTORY = 
						new CFGFactoryBase< CFGSAML2ServiceEndpoints >( TAG_NAME )
		{
		@Override
		public CFGSAML2ServiceEndpoints newInstance( Element e )
			{
			return new CFGSAML2ServiceEndpoints( e );
			}
		};
	/** Returns the factory for this CFGSAML2ServiceEndpoints class */
	public static XMLBaseFactory< CFGSAML2ServiceEndpoints > getFactory()
		{
		return FACTORY;
		}

	/**
	 * Lets a parent element declare that it holds at most one ServiceEndpoints child, identified
	 * by the factory's qualified name.
	 */
	public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild(
														getFactory().getQName(), Cardinality.ZEROORONE );
	
	// Note: These hashmaps are indexed by binding type (see SAML2Constants)
	// as defined in the metadata, not the "alias"
	private final Map< String, String > m_artifactResolutionService = 
										new LinkedHashMap<String, String>( CollectionUtil.getHashInitialCapacity( 2 ) );
	private final Map< String, String > m_attributeService = 
										new LinkedHashMap<String, String>( CollectionUtil.getHashInitialCapacity( 2 ) );
	private final Map< String, String > m_singleSignOnService = 
										new LinkedHashMap<String, String>( CollectionUtil.getHashInitialCapacity( 3 ) );
	private final Map< String, String > m_singleLogoutService =
										new LinkedHashMap<String, String>( CollectionUtil.getHashInitialCapacity( 2 ) );
	private final Map< String, String > m_assertionConsumerService = 
										new LinkedHashMap<String, String>( CollectionUtil.getHashInitialCapacity( 2 ) );
	
	/** Constructs an empty CFGSAML2ServiceEndpoints */
	public CFGSAML2ServiceEndpoints()
		{
		// All five maps start empty, so isEmpty returns true until an add method or applyTemplate
		// puts in an entry.
		super( TAG_NAME, CFGOConstants.CFGO_NS );
		}
	/** Constructs a CFGSAML2ServiceEndpoints from a template */
	public CFGSAML2ServiceEndpoints( CFGSAML2ServiceEndpoints tmplt )
		{
		// Copies entries into this object's own maps rather than sharing them, so later changes to
		// the template do not reach the copy, and the reverse also holds.
		super( tmplt );
		getArtifactResolutionService().putAll( tmplt.getArtifactResolutionService() );
		getAttributeService().putAll( tmplt.getAttributeService() );
		getSingleSignOnService().putAll( tmplt.getSingleSignOnService() );
		getSingleLogoutService().putAll( tmplt.getSingleLogoutService() );
		getAssertionConsumerService().putAll( tmplt.getAssertionConsumerService() );
		}
	
	/** Constructs a CFGSAML2ServiceEndpoints from a XML configuration element */
	private CFGSAML2ServiceEndpoints( Element e )
		{
		// The base constructor runs first so that getNamespace is set before parseService uses it
		// to match child elements.
		super( e );
		
		// Parse the service endpoints, converting the binding aliases into standard values
		parseService( getArtifactResolutionService(), TAG_ARTIFACT_RESOLUTION_SERVICE, e );
		parseService( getAttributeService(), TAG_ATTRIBUTE_SERVICE, e );
		parseService( getSingleSignOnService(), TAG_SINGLE_SIGNON_SERVICE, e );
		parseService( getSingleLogoutService(), TAG_SINGLE_LOGOUT_SERVICE, e );
		parseService( getAssertionConsumerService(), TAG_ASSERTION_CONSUMER_SERVICE, e );
		}
	private void parseService(
		Map<String, String> services,
		String serviceName,
		Element e
		)
		{
		// Children are matched in this element's own namespace. Every element with this local name
		// is processed in document order, so a later element with the same resolved binding
		// overwrites an earlier one in the map.
		for( Element s : XMLUtil.getChildElementsNS( e, new QName(serviceName, getNamespace()) ) )
			{
			// A missing or empty binding attribute falls through to the default below. For
			// example, a bare SingleSignOnService element becomes the HTTP-Redirect binding.
			String binding = XMLUtil.getAttributeNS( s, Namespace.NULL, ATTR_BINDING );
			
			// Insert the default binding for this element type 
			if( !StringUtil.isDefined( binding ) )
				{
				binding = DEFAULT_BINDINGS.get( serviceName );
				// Every service name passed by the constructor has an entry in DEFAULT_BINDINGS,
				// so this SOAP fallback only applies if parseService is called with another tag.
				if( null == binding ) binding = "urn:oasis:names:tc:SAML:2.0:bindings:SOAP";
				}
			
			// Swap the scheme as appropriate
			String alias = SAML2Constants.ALIAS_TO_BINDING.get( binding );
			// When the binding value is a key in ALIAS_TO_BINDING, the mapped value replaces it.
			// Otherwise the attribute text is kept as the key unchanged.
			if( StringUtil.isDefined( alias ) ) binding = alias;
			
			String endpoint = XMLUtil.getText( s );
			// An element with no text content is dropped entirely, so its binding never appears in
			// the map.
			if( StringUtil.isDefined( endpoint ) ) services.put( binding, endpoint );
			}
		}
	// ========================================================================================
	protected Map< String, String > getArtifactResolutionService()
		{
		return m_artifactResolutionService;
		}
	protected Map< String, String > getAttributeService()
		{
		return m_attributeService;
		}
	protected Map< String, String > getSingleSignOnService()
		{
		return m_singleSignOnService;
		}
	protected Map< String, String > getSingleLogoutService()
		{
		return m_singleLogoutService;
		}
	protected Map< String, String > getAssertionConsumerService()
		{
		return m_assertionConsumerService;
		}
	public boolean isEmpty()
		{
		// True only when all five maps have no entries. The maps are final and never null, so this
		// checks only their contents.
		return CollectionUtil.isEmpty( getArtifactResolutionService() ) &&
			CollectionUtil.isEmpty( getAttributeService() ) &&
			CollectionUtil.isEmpty( getSingleSignOnService() ) &&
			CollectionUtil.isEmpty( getSingleLogoutService() ) &&
			CollectionUtil.isEmpty( getAssertionConsumerService() );
		}
	// ========================================================================================
	// HasApplyTemplate Methods
	// ========================================================================================
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void applyTemplate( CFGSAML2ServiceEndpoints tmplt )
		{
		// Each service is merged independently. A binding that is present locally keeps its local
		// endpoint even when the template gives a different one.
		applyServiceTemplate( getArtifactResolutionService(), tmplt.getArtifactResolutionService() );
		applyServiceTemplate( getAttributeService(), tmplt.getAttributeService() );
		applyServiceTemplate( getSingleSignOnService(), tmplt.getSingleSignOnService() );
		applyServiceTemplate( getSingleLogoutService(), tmplt.getSingleLogoutService() );
		applyServiceTemplate( getAssertionConsumerService(), tmplt.getAssertionConsumerService() );
		}
	/** Adds the template endpoints for bindings that are not yet defined */
	private void applyServiceTemplate( Map< String, String > services,
										Map< String, String> servicesTmplt )
		{
		// Example: if the local map holds SOAP to a and the template holds SOAP to b and POST to
		// c, the result is SOAP to a, then POST to c. Added entries come last because the maps
		// keep insertion order.
		for( Map.Entry<String, String> tmplt : servicesTmplt.entrySet() )
			{
			if( !services.containsKey( tmplt.getKey() ) )
				services.put( tmplt.getKey(), tmplt.getValue() );
			}
		}

	// ========================================================================================
	// Get/Set methods
	// ========================================================================================
	public String getArtifactResolutionServiceEndpoint( String binding )
		{
		// A null or empty binding is looked up as the SOAP default. Any other value must match a
		// stored key exactly, and parsed keys are stored after alias translation.
		if( !StringUtil.isDefined( binding ) )
			binding = DEFAULT_BINDINGS.get( TAG_ARTIFACT_RESOLUTION_SERVICE );
		return getArtifactResolutionService().get( binding );
		}
	public void addArtifactResolutionServiceEndpoint( String binding, String endpoint )
		{
		// A null or empty endpoint is ignored without error. The binding is stored as given, with
		// no alias translation, unlike in parseService.
		if( StringUtil.isDefined( endpoint ) )
			{
			if( !StringUtil.isDefined( binding ) )
				binding = DEFAULT_BINDINGS.get( TAG_ARTIFACT_RESOLUTION_SERVICE );
			// If an endpoint already exists for this binding, it will be overwritten
			getArtifactResolutionService().put( binding, endpoint );
			}
		}
	/**
	 * Follows the same default-binding rule as the artifact resolution lookup, using the attribute
	 * service default.
	 */
	public String getAttributeServiceEndpoint( String binding )
		{
		if( !StringUtil.isDefined( binding ) )
			binding = DEFAULT_BINDINGS.get( TAG_ATTRIBUTE_SERVICE );
		return getAttributeService().get( binding );
		}
	public void addAttributeServiceEndpoint( String binding, String endpoint )
		{
		if( StringUtil.isDefined( endpoint ) )
			{
			if( !StringUtil.isDefined( binding ) )
				binding = DEFAULT_BINDINGS.get( TAG_ATTRIBUTE_SERVICE );
			// If an endpoint already exists for this binding, it will be overwritten
			getAttributeService().put( binding, endpoint );
			}
		}
	/**
	 * With a null binding this returns the endpoint stored under the HTTP-Redirect default, or
	 * null if only other bindings were configured.
	 */
	public String getSingleSignOnServiceServiceEndpoint( String binding )
		{
		if( !StringUtil.isDefined( binding ) )
			binding = DEFAULT_BINDINGS.get( TAG_SINGLE_SIGNON_SERVICE );
		return getSingleSignOnService().get( binding );
		}
	public void addSingleSignOnServiceEndpoint( String binding, String endpoint )
		{
		if( StringUtil.isDefined( endpoint ) )
			{
			if( !StringUtil.isDefined( binding ) )
				binding = DEFAULT_BINDINGS.get( TAG_SINGLE_SIGNON_SERVICE );
			// If an endpoint already exists for this binding, it will be overwritten
			getSingleSignOnService().put( binding, endpoint );
			}
		}
	public String getSingleLogoutServiceEndpoint( String binding )
		{
		if( !StringUtil.isDefined( binding ) )
			binding = DEFAULT_BINDINGS.get( TAG_SINGLE_LOGOUT_SERVICE );
		return getSingleLogoutService().get( binding );
		}
	public void addSingleLogoutServiceEndpoint( String binding, String endpoint )
		{
		if( StringUtil.isDefined( endpoint ) )
			{
			if( !StringUtil.isDefined( binding ) )
				binding = DEFAULT_BINDINGS.get( TAG_SINGLE_LOGOUT_SERVICE );
			// If an endpoint already exists for this binding, it will be overwritten
			getSingleLogoutService().put( binding, endpoint );
			}
		}
	/**
	 * The default here is HTTP-POST, unlike the redirect default used by the sign-on and logout
	 * services.
	 */
	public String getAssertionConsumerServiceEndpoint( String binding )
		{
		if( !StringUtil.isDefined( binding ) )
			binding = DEFAULT_BINDINGS.get( TAG_ASSERTION_CONSUMER_SERVICE );
		return getAssertionConsumerService().get( binding );
		}
	public void addAssertionConsumerServiceEndpoint( String binding, String endpoint )
		{
		if( StringUtil.isDefined( endpoint ) )
			{
			if( !StringUtil.isDefined( binding ) )
				binding = DEFAULT_BINDINGS.get( TAG_ASSERTION_CONSUMER_SERVICE );
			// If an endpoint already exists for this binding, it will be overwritten
			getAssertionConsumerService().put( binding, endpoint );
			}
		}
	// ========================================================================================
	// getValidationItems
	// ========================================================================================
	/** The collection of child element validators of this class */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection( 
		new ElementDefStaticChild[] {
		new ElementDefStaticChild( TAG_ARTIFACT_RESOLUTION_SERVICE, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE ),
		new ElementDefStaticChild( TAG_ATTRIBUTE_SERVICE, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE ),
		new ElementDefStaticChild( TAG_SINGLE_SIGNON_SERVICE, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE ),
		new ElementDefStaticChild( TAG_SINGLE_LOGOUT_SERVICE, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE ),
		new ElementDefStaticChild( TAG_ASSERTION_CONSUMER_SERVICE, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE )
		} );
	// ========================================================================================
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection< ValidationItem> getValidationItems( 
		Collection< ValidationItem> items /* = null */
		)
		{
		// Base validation items come first, then the five child definitions, each allowing zero or
		// more elements in the CFGO namespace.
		Collection< ValidationItem> valItems = super.getValidationItems( items );
		// If the base returns null, nothing is added and null is passed back to the caller.
		if( null != valItems ) valItems.addAll( VALIDATION_DEFS );
		return valItems;
		}
	// ========================================================================================
	// createElement
	// ========================================================================================
	@Override
	public Element createElement( Document document )
		{
		// Children are written grouped by service in a fixed order, and within each service in map
		// insertion order. A parsed document therefore keeps its per-service order but not any
		// interleaving between services.
		Element e = super.createElement( document );
		serializeService( e, getArtifactResolutionService(), TAG_ARTIFACT_RESOLUTION_SERVICE );
		serializeService( e, getAttributeService(), TAG_ATTRIBUTE_SERVICE );
		serializeService( e, getSingleSignOnService(), TAG_SINGLE_SIGNON_SERVICE );
		serializeService( e, getSingleLogoutService(), TAG_SINGLE_LOGOUT_SERVICE );
		serializeService( e, getAssertionConsumerService(), TAG_ASSERTION_CONSUMER_SERVICE );
		return e;
		}
	private void serializeService(
		Element e,
		Map<String, String> services,
		String serviceName
		)
		{
		for( Map.Entry<String, String> service : services.entrySet() )
			{
			// The child is created in this object's namespace, the same one parseService matches,
			// so a written element can be parsed back into the same map.
			Element s = XMLUtil.createElementNS( e.getOwnerDocument(), getNamespace(), serviceName );
			String binding = service.getKey();
			// The binding attribute is only written for a non-default binding
			if( !StringUtil.areReferencesEqual( binding, DEFAULT_BINDINGS.get( serviceName ) ) )
				{
				// A binding is written back as its alias when BINDING_TO_ALIAS has an entry for
				// it, mirroring the translation done when parsing.
				String alias = SAML2Constants.BINDING_TO_ALIAS.get( binding );
				if( StringUtil.isDefined( alias ) ) binding = alias;
				XMLUtil.setAttributeNS( s, Namespace.NULL, ATTR_BINDING, binding );
				}
			// The endpoint becomes the element's text, which is what parseService reads through
			// XMLUtil.getText.
			XMLUtil.setText( s, service.getValue() );
			e.appendChild( s );
			}
		}
	// ========================================================================================
	// toString
	// ========================================================================================
	private void outputService( 
		StringBuilder sb, 
		Map< String, String > services, 
		String serviceName,
		int indent 
		)
		{
		// An empty service writes nothing, not even its label, so output lists only the configured
		// services.
		if( !services.isEmpty() )
			{
			StringUtil.label( sb, serviceName, indent );
			for( Map.Entry<String, String> service : services.entrySet() )
				{
				StringUtil.toString( sb, "Binding", service.getKey(), indent + 1 );
				StringUtil.toString( sb, "Endpoint", service.getValue(), indent + 2 );
				}
			}
		}
	@Override
	public StringBuilder buildString( 
		StringBuilder sb, 
		int indent /* = 0 */
		)
		{
		// Service labels are indented one level below the base output, bindings two levels and
		// endpoints three levels, relative to the indent passed in.
		sb = super.buildString( sb, indent );
		outputService( sb, getArtifactResolutionService(), TAG_ARTIFACT_RESOLUTION_SERVICE, indent + 1 );
		outputService( sb, getAttributeService(), TAG_ATTRIBUTE_SERVICE, indent + 1 );
		outputService( sb, getSingleSignOnService(), TAG_SINGLE_SIGNON_SERVICE, indent + 1 );
		outputService( sb, getSingleLogoutService(), TAG_SINGLE_LOGOUT_SERVICE, indent + 1 );
		outputService( sb, getAssertionConsumerService(), TAG_ASSERTION_CONSUMER_SERVICE, indent + 1 );
		return sb;
		}
	}
