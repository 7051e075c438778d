/*
 * Holds the identity-provider side of a SAML 2.0 configuration. It has two boolean flags, empty
 * logout handling and persistent id storage, plus two id-keyed aggregators: one of trusted SP
 * templates and one of trusted SPs. An instance is built empty, built from another instance by
 * copying its entries, or read from a SAML2IDP element through the static factory; createElement
 * writes the flags and both aggregators back. validate(results, bArtifactEnabled) checks each
 * enabled template and SP, merging an SP with its referenced template before checking its access
 * settings. validate(refResolver, results) checks references across both aggregators. In
 * mitigation mode, some binding problems become warnings and the stored SP's response binding is
 * rewritten.
 */
package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.ConfigIdWithRefsAggregator;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.CFGUtil;
import internal.osp.oidp.configuration.xml.schema.CFGAuthCard;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGIdFormatAttribute;
import internal.osp.oidp.configuration.xml.schema.CFGProtocolBinding;
import internal.osp.oidp.configuration.xml.schema.HasAuthCards;
import internal.osp.oidp.configuration.xml.schema.TrustedSPSupplier;
import internal.osp.oidp.configuration.xml.schema.TrustedSPTemplateResolver;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

//*************************************************
//* IDP protocol configuration
//*
//* Corresponding schema constructs:
//*  - element: SAML2IDP
//*************************************************
public class CFGSAML2IDP extends CFGSAML2MeProvider implements HasReferenceValidation, HasAuthCards,
        TrustedSPSupplier< CFGSAML2SPAccessSettings, CFGSAML2TrustedSP, CFGSAML2TrustedSPTemplate, CFGSAML2SPAttribute >
{
	//************************************************************
	//* XML factory
	//************************************************************
    private static final  String  TAG_NAME	                  = "SAML2IDP";
	/**
	 * Both attribute names are shared by the element constructor, createElement and the validation
	 * definitions, so renaming one changes all three consistently.
	 */
	private static final  String  ATTR_HANDLE_EMPTY_SLO       = "handleEmptySLO";
	private static final  String  ATTR_STORE_PERSISTENT_IDS   = "storePersistentIds";
    /**
     * newInstance is how parsing reaches the private Element constructor; the anonymous subclass
     * can call it because it is nested in this class.
     */
    private static final  XMLBaseFactory< CFGSAML2IDP >  FACTORY  = new CFGFactoryBase< CFGSAML2IDP >( TAG_NAME )
    {
        @Override
        public CFGSAML2IDP newInstance( Element element )
        {
            return( new CFGSAML2IDP( element ) );
        }
    };
    /**
     * Returns the single shared factory instance rather than a new one per call.
     */
    public static XMLBaseFactory< CFGSAML2IDP >  getFactory()
    {
        return( FACTORY );
    }
    
	
	//********************************************
	//* Member variables
	//********************************************

	private final ConfigIdWithRefsAggregator< CFGSAML2TrustedSP >              m_trustedSPs;
	/**
	 * Templates are looked up by id here when a trusted SP names one in its template reference
	 * during validation.
	 */
	private final ConfigIdWithRefsAggregator< CFGSAML2TrustedSPTemplate >      m_spTemplates;

	/**
	 * Both flags default to true in the empty constructor and when the XML attribute is absent,
	 * matching the AttrDefBoolean defaults below.
	 */
	private boolean                                                   m_handleEmptySLO; 
	private boolean                                                   m_storePersistentIds; 
	
	
	//************************************************************
	//* Constructors
	//************************************************************
	public CFGSAML2IDP()
	{
		super( TAG_NAME );
		// Each aggregator is given this object as its owner; the copy constructor and the element
		// constructor repeat the same pairing.
		m_spTemplates   =  new ConfigIdWithRefsAggregator< CFGSAML2TrustedSPTemplate >( this );
        m_trustedSPs    =  new ConfigIdWithRefsAggregator< CFGSAML2TrustedSP >( this );
        
        m_handleEmptySLO        =  true; 
        m_storePersistentIds    =  true;
	}
	/**
	 * Copy constructor
	 * 
	 * @param  configIDP  The existing IDP configuration object from which configuration values are copied
	 */
	public CFGSAML2IDP( CFGSAML2IDP  configIDP )
	{
		// After the base fields are copied, fresh aggregators are filled with new template and SP
		// objects built from each source entry, so the two configurations do not share entry
		// objects.
		super( configIDP );
		m_spTemplates   =  new ConfigIdWithRefsAggregator< CFGSAML2TrustedSPTemplate >( this );
        m_trustedSPs    =  new ConfigIdWithRefsAggregator< CFGSAML2TrustedSP >( this );
        
        setHandleEmptySLO( configIDP.isHandleEmptySLO() );
        setStorePersistentIds( configIDP.isStorePersistentIds() );
        for( CFGSAML2TrustedSPTemplate  template : configIDP.getTrustedSPTemplates() )
        	addTrustedSPTemplate( new CFGSAML2TrustedSPTemplate( template ) );
        for( CFGSAML2TrustedSP  spAccessSettings : configIDP.getTrustedSPs() )
        	addTrustedSP( new CFGSAML2TrustedSP( spAccessSettings ) );		
	}
	private CFGSAML2IDP( Element  elementSelf )
	{
		super( elementSelf );
		// Child elements are turned into objects by each child type's own factory; templates and
		// SPs end up in separate aggregators.
		m_spTemplates   =  new ConfigIdWithRefsAggregator< CFGSAML2TrustedSPTemplate >( this, newCollection( elementSelf, CFGSAML2TrustedSPTemplate.getFactory() ) );
        m_trustedSPs    =  new ConfigIdWithRefsAggregator< CFGSAML2TrustedSP >( this, newCollection( elementSelf, CFGSAML2TrustedSP.getFactory() ) );

		// A missing attribute yields true, the same default as the empty constructor.
		setHandleEmptySLO( XMLUtil.getBooleanAttributeNS( elementSelf, Namespace.NULL, ATTR_HANDLE_EMPTY_SLO, true ) );
		setStorePersistentIds( XMLUtil.getBooleanAttributeNS( elementSelf, Namespace.NULL, ATTR_STORE_PERSISTENT_IDS, true ) );
	}
	
	//************************************************************
	//* Provider role and aggregator accessors
	//************************************************************
	@Override
	protected boolean  isIDP()
	{
		// Fixed at true for this class, marking this provider configuration as the IDP role.
		return( true );
	}
    /**
     * Every template operation below goes through this accessor rather than the field directly.
     */
    protected ConfigIdWithRefsAggregator< CFGSAML2TrustedSPTemplate > getSPTemplateAggregator()
    {
    	return( m_spTemplates );
    }
    /**
     * Every trusted SP operation below goes through this accessor rather than the field directly.
     */
    protected ConfigIdWithRefsAggregator< CFGSAML2TrustedSP > getSPAggregator()
    {
    	return( m_trustedSPs );
    }
	
	//************************************************************
	//* Public methods
	//************************************************************

	//**************************
	//* Trusted SP templates related methods
	//**************************
    public Collection< ? extends CFGSAML2TrustedSPTemplate >  getTrustedSPTemplates()
    {
        return( getSPTemplateAggregator().getValues() );
    }
    public void setTrustedSPTemplates( Collection< ? extends CFGSAML2TrustedSPTemplate >  spAccessSettings )
    {
        getSPTemplateAggregator().setValues( spAccessSettings );
    }
    public void  addTrustedSPTemplate( CFGSAML2TrustedSPTemplate  spAccessSettings )
    {
        getSPTemplateAggregator().addValue( spAccessSettings );
    }

    @Override
    public CFGSAML2TrustedSPTemplate  getTrustedSPTemplate( String  templateId )
    {
    	// Returns whatever the aggregator holds for this id; validateTrustedSPs treats a null
    	// result as a missing template.
    	return( getSPTemplateAggregator().getValue( templateId ) );
    }
    
    public boolean  removeTrustedSPTemplate( String  spId )
    {
        // removeValue returns the removed entry, so true means an entry with this id existed and
        // was removed.
        return( getSPTemplateAggregator().removeValue( spId ) != null );
    }
    public boolean  removeTrustedSPTemplate( CFGSAML2TrustedSPTemplate  spAccessSettings )
    {
        // A null argument short-circuits to false without calling the aggregator.
        return( (spAccessSettings != null) && removeTrustedSPTemplate( spAccessSettings.getId() ) );
    }

    /**
     * Removes by the argument's id, then adds the argument. For example, replacing template "t1"
     * when "t1" exists returns true; when it does not exist, the template is simply added and
     * false is returned.
     */
    public boolean replaceTrustedSPTemplate( CFGSAML2TrustedSPTemplate  spAccessSettings )
    {
    	boolean  existing = removeTrustedSPTemplate( spAccessSettings ); 
     	addTrustedSPTemplate( spAccessSettings );
     	return( existing ); 
    }
    
    
	//**************************
	//* Trusted SP related methods
	//**************************
    @Override
    public Collection< ? extends CFGSAML2TrustedSP >  getTrustedSPs()
    {
        return( getSPAggregator().getValues() );
    }
    @Override
    public CFGSAML2TrustedSP  duplicate( CFGSAML2TrustedSP  trustedSP )
    {
    	// Builds the copy through the copy constructor, the same path the IDP copy constructor
    	// uses for each SP.
    	return( new CFGSAML2TrustedSP( trustedSP ) );
    }
    public void setTrustedSPs( Collection< ? extends CFGSAML2TrustedSP >  spAccessSettings )
    {
        getSPAggregator().setValues( spAccessSettings );
    }
    public void  addTrustedSP( CFGSAML2TrustedSP  spAccessSettings )
    {
        getSPAggregator().addValue( spAccessSettings );
    }
    public boolean  removeTrustedSP( String  spId )
    {
        // True only when an SP with this id was present and removed.
        return( getSPAggregator().removeValue( spId ) != null );
    }
    public boolean  removeTrustedSP( CFGSAML2TrustedSP  spAccessSettings )
    {
        return( (spAccessSettings != null) && removeTrustedSP( spAccessSettings.getId() ) );
    }
    /**
     * This overload takes a trusted SP, so overload resolution by parameter type selects it. It
     * works on the SP aggregator with the same remove-then-add steps and return value as the
     * template version.
     */
    public boolean replaceTrustedSPTemplate( CFGSAML2TrustedSP  spAccessSettings )
    {
    	boolean  existing = removeTrustedSP( spAccessSettings ); 
     	addTrustedSP( spAccessSettings );
     	return( existing );
    }
    
    
	//**************************
	//* Basic IDP capabilities related methods
	//**************************
    public boolean isHandleEmptySLO()
    {
		return( m_handleEmptySLO );
	}
	public void setHandleEmptySLO( boolean handleEmptySLO )
	{
		m_handleEmptySLO = handleEmptySLO;
	}
	public boolean isStorePersistentIds()
	{
		return( m_storePersistentIds );
	}
	public void setStorePersistentIds( boolean  storePersistentIds )
	{
		m_storePersistentIds = storePersistentIds;
	}
	
	
	//************************************************************
	//* Overriding configuration object requisite methods.
	//************************************************************

	//********************************************
	//* Xml management
	//********************************************
	@Override
	public Element  createElement( Document  docDestination )
	{
		// The base element is written first, then the two flags, then all templates followed by
		// all trusted SPs.
		Element  elementSelf = super.createElement( docDestination );
		
		XMLUtil.setAttributeNS( elementSelf, Namespace.NULL, ATTR_HANDLE_EMPTY_SLO, isHandleEmptySLO(), true );
		XMLUtil.setAttributeNS( elementSelf, Namespace.NULL, ATTR_STORE_PERSISTENT_IDS, isStorePersistentIds(), true );
	    append( elementSelf, getSPTemplateAggregator() );
	    append( elementSelf, getSPAggregator() );

	    return( elementSelf );
	}
	
	//********************************************
	//* Configuration validation
	//********************************************
	  private static final  Collection< ? extends ValidationItem >  VALIDATION_DEFINITIONS =
	          CollectionUtil.finalCollection(
	        		  new AttrDefBoolean( ATTR_HANDLE_EMPTY_SLO ).defaultValue( true ),
	        		  new AttrDefBoolean( ATTR_STORE_PERSISTENT_IDS ).defaultValue( true ),
	        		  
	        		  new ElementDefStaticChild( CFGSAML2TrustedSPTemplate.getFactory().getQName(), Cardinality.ZEROORMORE ),
	        		  new ElementDefStaticChild( CFGSAML2TrustedSP.getFactory().getQName(), Cardinality.ZEROORMORE ) 
	              );
	  @Override
	  public Collection< ValidationItem >  getValidationItems( Collection< ValidationItem > itemsParent )
	  {
	      // The parent's items are extended with this class's four definitions; a null result from
	      // the parent is passed through unchanged.
	      Collection< ValidationItem >  itemsSelf = super.getValidationItems( itemsParent );  
	      if( itemsSelf != null )
	      {
	    	  itemsSelf.addAll( VALIDATION_DEFINITIONS );
	      }
	      return( itemsSelf );
	  }

	  @Override
	  public void  validate( ValidationMessages  results, boolean  bArtifactEnabled )
	  {
	      // Everything inside is reported under this object's context. Base checks and generic
	      // aggregator checks run before the template and SP specific checks.
	      try( ValidationMessages  context = results.pushContext( this ) )
	      {
	    	  super.validate( context );
	      	  validate( context, getSPTemplateAggregator() );
	      	  validate( context, getSPAggregator() );
	      	  validateTrustedSPTemplates( context, bArtifactEnabled );
	      	  validateTrustedSPs( context, bArtifactEnabled );
	      }
	  }
	  /**
	   * Disabled templates produce no messages. The same settings object is passed as both the
	   * read and write target, with bIsTemplate true, so only validateSP runs on them.
	   */
	  protected void  validateTrustedSPTemplates( ValidationMessages  results, boolean  bArtifactEnabled )
	  {
		  for( CFGSAML2TrustedSPTemplate  trustedSPTemplate : getTrustedSPTemplates() )
		  {
			  if( !trustedSPTemplate.isEnabled() )
				  continue;
			  
	    	  try( ValidationMessages  context = results.pushContext( trustedSPTemplate ) )
	    	  {
	    		  validateAccessSettings( context, trustedSPTemplate.getAccessSettings(), trustedSPTemplate.getAccessSettings(), bArtifactEnabled, true );
	    	  }
		  }
	  }
	  /**
	   * Disabled SPs are skipped entirely; enabled ones are checked against their effective
	   * settings after any template is applied.
	   */
	  protected void  validateTrustedSPs( ValidationMessages  results, boolean  bArtifactEnabled )
	  {
		  for( CFGSAML2TrustedSP  trustedSP : getTrustedSPs() )
		  {
			  if( !trustedSP.isEnabled() )
				  continue;

			  // Without a template reference, the stored SP itself is the effective configuration.
			  CFGSAML2TrustedSP  trustedSPEffective = trustedSP; 
			  if( StringUtil.isDefined( trustedSP.getTemplateRefId() ) )
			  {
				  CFGSAML2TrustedSPTemplate  trustedSPTemplate = getTrustedSPTemplate( trustedSP.getTemplateRefId() ); 
				  // A missing or disabled template makes the SP skip all checks here. No message
				  // is added and disableIfError is not called for it.
				  if( (trustedSPTemplate == null) || !trustedSPTemplate.isEnabled() )
					  continue; // Treat SP as disabled in this case since we have no valid template          
				  
				  // Merging happens on a copy so the stored SP keeps only its own values. For
				  // example, an SP that omits its response binding can inherit one from the
				  // template for these checks without that value being written into the SP.
				  trustedSPEffective = new CFGSAML2TrustedSP( trustedSP );
				  trustedSPEffective.applyTemplate( trustedSPTemplate );
			  }
			  
	    	  // A nested entity context is used for SPs, while templates use pushContext.
	    	  try( ValidationMessages  context = results.pushNestedEntityContext( trustedSP ) )
	    	  {
	    		  // Checks read the merged settings, but any corrective writes go to the stored
	    		  // SP's own settings, passed as the second argument.
	    		  validateAccessSettings( context, trustedSPEffective.getAccessSettings(), trustedSP.getAccessSettings(), bArtifactEnabled, false );
	    		  trustedSPEffective.getAccessSettings().validateSendBindings( bArtifactEnabled, context );
	    		  // Called on the stored SP with the context that collected this SP's messages.
	    		  ConfigUtil.disableIfError( trustedSP, context );
	    	  }
		  }
	  }
	  /**
	   * A null effective settings object skips all checks. The first settings argument is only
	   * read; the second is only written, and only when mitigation resets a response binding.
	   */
	  protected void  validateAccessSettings( ValidationMessages  results, CFGSAML2SPAccessSettings  trustedSPEffective, CFGSAML2SPAccessSettings  trustedSP, boolean  bArtifactEnabled, boolean  bIsTemplate )
	  {
		  if( trustedSPEffective != null )
		  {
			  try( ValidationMessages  context = results.pushContext( trustedSPEffective ) )
			  {
				  trustedSPEffective.validateSP( context, SAML2IdFormatValidator.INSTANCE, bIsTemplate );
				  
				  // Attribute-map, NameID and response-binding checks apply only to SPs, not
				  // templates.
				  if( !bIsTemplate )
				  {
					  //************************************
					  //* Are we missing a reference to an attribute map
					  //************************************
					  if( !StringUtil.isDefined( trustedSPEffective.getAttributeMapRefId() ) )
					  {
						  // In mitigation mode, a missing attribute map is a warning and an empty
						  // map is used; otherwise it is an error.
						  if( context.isMitigateErrors() )
							  context.addWarning( "Missing reference to assertion attribute map. An empty map will be used." );
						  else
							  context.addError( "Missing reference to assertion attribute map." );
					  }
					  
					  //************************************
					  //* Determine and report the effective NameID on login
					  //************************************
					  String  nameIdFormatOnLogin = null;
					  // The NameID format is picked in this order: the id format's effective
					  // default; then persistent if enabled; then transient; then the one enabled
					  // format attribute if exactly one exists. For example, with no default,
					  // persistent off and transient on, the result is transient. With two enabled
					  // attributes and nothing else, no format is chosen.
					  if( trustedSPEffective.getIdFormat() != null )
						{
						  nameIdFormatOnLogin = trustedSPEffective.getIdFormat().getEffectiveDefault();
						  
						  if( !StringUtil.isDefined( nameIdFormatOnLogin ) )
						  {
							  if( trustedSPEffective.getIdFormat().getUsePersistent() )
								  nameIdFormatOnLogin = "urn:oasis:names:tc:SAML:2.0:nameid-format:persistent";
							  else if( trustedSPEffective.getIdFormat().getUseTransient() )
								  nameIdFormatOnLogin = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
						  }
						  
						  if( !StringUtil.isDefined( nameIdFormatOnLogin ) )
						  {
							  Collection< ? extends CFGIdFormatAttribute >  enabledFormatAttributes = trustedSPEffective.getIdFormat().getEnabledIdFormatAttributes();
							  int  nCount = enabledFormatAttributes.size();
							  if( nCount == 1 )
								  nameIdFormatOnLogin = CollectionUtil.getFirst( enabledFormatAttributes ).getEffectiveFormat();  
						  }
						}
					  
					  if( StringUtil.isDefined( nameIdFormatOnLogin ) )
					  {
						  // A defined but invalid format adds no message here.
						  if( SAML2IdFormatValidator.INSTANCE.isValidFormat( nameIdFormatOnLogin ) )
						  {
							  // Adds an information message naming the chosen default NameID
							  // format.
							  context.addInformation( "Effective default response NameID format is \"" + nameIdFormatOnLogin + "\"." );
						  }
					  }
					  else
					  {
						   // Reached when no id format exists or no format could be chosen by the
						   // rules above.
						   context.addInformation( "No Subject NameID will be returned in authentication responses." );
					  }

					  //************************************
					  //* Review binding for the effective default response.
					  //************************************
					  String  responseBinding = trustedSPEffective.getResponseBinding();
					  // A binding of "none" skips every binding check below.
					  if( !"none".equals( responseBinding ) )
					  {
						  boolean  bUsingDefaultBinding = false; 
						  // An undefined binding is treated as HTTP-POST, and the flag records
						  // that it was defaulted rather than set explicitly.
						  if( !StringUtil.isDefined( responseBinding ) )
						  {
							  responseBinding = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";
							  bUsingDefaultBinding = true; 
						  }
						  else
						  {
							  // A known alias is replaced by its full binding URI. An unknown
							  // value is kept as it is and ends in the unsupported branch.
							  String  bindingByURI = SAML2Constants.ALIAS_TO_BINDING.get( responseBinding );
							  if( bindingByURI != null )
								  responseBinding = bindingByURI;
						  }
							  
						  // The artifact binding is accepted only when bArtifactEnabled is true.
						  if( "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact".equals( responseBinding ) )
						  {
							  if( !bArtifactEnabled )
							  {
								  if( context.isMitigateErrors() )
								  {
									  context.addWarning( "Artifact cannot be used for the default IDP response binding because artifact resolution is not enabled. Resetting response binding." );
									  // Clearing the binding makes it undefined, which the next
									  // validation treats as the HTTP-POST default.
									  trustedSP.setResponseBinding( null );
								  }
								  else
									  context.addError( "Artifact cannot be used for the default IDP response binding because artifact resolution is not enabled." );
							  }
						  }
						  else if( "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST".equals( responseBinding ) )
						  {
							  // A missing HTTP-POST binding entry counts as allowed; only an
							  // existing entry that disallows SSO is reported.
							  CFGProtocolBinding  protocolBinding = trustedSPEffective.getBinding( "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST" );
							  if( (protocolBinding != null) && !protocolBinding.isAllowedForSSO() )
							  {
								  if( context.isMitigateErrors() )
								  {
									  // When POST was only the default, clearing the binding would
									  // bring back the same default. The binding is therefore set
									  // to "none", which skips these checks next time.
									  if( bUsingDefaultBinding )
									  {
										  context.addWarning( "An explicit binding other than HTTP-POST must be specified as the response binding because HTTP-POST (the default) is disabled for outbound Single Sign On (SSO) messages. Setting response binding to \"none\"." );
										  trustedSP.setResponseBinding( "none" );
									  }
									  else
									  {
										  context.addWarning( "HTTP-POST cannot be used for the default IDP response binding because HTTP-POST is disabled for outbound Single Sign On (SSO) messages. Resetting response binding." );
										  trustedSP.setResponseBinding( null );
									  }
								  }
								  else
								  {	
									  if( bUsingDefaultBinding )
										  context.addError( "An explicit binding other than HTTP-POST must be specified as the response binding because HTTP-POST (the default) is disabled for outbound Single Sign On (SSO) messages." );
									  else
									  	  context.addError( "HTTP-POST cannot be used for the default IDP response binding because HTTP-POST is disabled for outbound Single Sign On (SSO) messages." );
								  }
							  }
						  }
						  else if( "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect".equals( responseBinding ) )
						  {
							  // As with POST, the check fails only when a Redirect binding entry
							  // exists and disallows SSO.
							  CFGProtocolBinding  protocolBinding = trustedSPEffective.getBinding( "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect" );
							  if( (protocolBinding != null) && !protocolBinding.isAllowedForSSO() )
							  {
								  if( context.isMitigateErrors() )
								  {
									  context.addWarning( "HTTP-Redirect cannot be used for the default IDP response binding because HTTP-Redirect is disabled for outbound Single Sign On (SSO) messages. Resetting the response binding." );
									  trustedSP.setResponseBinding( null );
								  }
								  else
									  context.addError( "HTTP-Redirect cannot be used for the default IDP response binding because HTTP-Redirect is disabled for outbound Single Sign On (SSO) messages." );
							  }
						  }
						  else
						  {
							  // Any other URI, or an alias that did not map, lands here.
							  if( context.isMitigateErrors() )
							  {
								  context.addWarning( "Unsupported binding specified as the default IDP response binding. Resetting response binding." );
								  trustedSP.setResponseBinding( null );
							  }
							  else
								  context.addError( "Unsupported binding specified as the default IDP response binding." );
						  }
					  }
				  }
			  }
		  }
	  }
	  
	public void validate( ReferenceResolver  refResolver, ValidationMessages  results )
	{
		// Reference checks run inside this object's context and cover templates first, then
		// trusted SPs.
		try( ValidationMessages  context = results.pushContext( this ) )
		{
			// The resolver is built from this IDP and the outer resolver, so SP template
			// references can be resolved against this IDP's templates.
			TrustedSPTemplateResolver  trustedSPTemplateResolver = new TrustedSPTemplateResolver( this, refResolver ); 
			ReferenceUtil.validate( trustedSPTemplateResolver, context, getSPTemplateAggregator() );
			ReferenceUtil.validate( trustedSPTemplateResolver, context, getSPAggregator() );
		}
	}
	
	//********************************************
	//* Auth cards management
	//********************************************
	@Override
	public CFGAuthCard getAuthCard( String  authCardId )
	{
		// Searches the full set gathered from all trusted SPs on each call, so the result follows
		// the current SP list.
		return( CollectionUtil.findById( authCardId, getAllAuthCards() ) );
	}
	@Override
	public Iterable< ? extends CFGAuthCard >  getAllAuthCards()
	{
		// Auth cards come only from the trusted SPs, not from the templates.
		return( CFGUtil.getAllAuthCards( getTrustedSPs() ) );
	}
	
	
	//********************************************
	//* To string
	//********************************************
	@Override
	public StringBuilder  buildString( StringBuilder  sb, int  nIndentLevel )
	{
		// The base class output comes first; this class's entries are indented one level deeper
		// than the given level.
		sb = super.buildString( sb, nIndentLevel );
		
		// Each flag is written with a readable label, followed by both aggregators, in the same
		// order createElement uses.
		StringUtil.toString( sb, "Handle empty SLO request as normal logout", isHandleEmptySLO(), nIndentLevel + 1 );
		StringUtil.toString( sb, "Store persistent identifiers for users", isStorePersistentIds(), nIndentLevel + 1 );
		
		StringUtil.toString( sb, getSPTemplateAggregator(), nIndentLevel + 1 );
		StringUtil.toString( sb, getSPAggregator(), nIndentLevel + 1 );
		
		return( sb );
	}
}
