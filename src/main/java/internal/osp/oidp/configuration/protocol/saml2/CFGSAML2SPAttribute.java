package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGAttributeBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A SAML2 attribute map entry with three per-SP flags: sent on SSO, allowed on query, and
 * encrypted. Each flag is a TemplateBooleanValue, so it takes part in template copying and
 * merging.
 */
public class CFGSAML2SPAttribute extends CFGAttributeBase<CFGSAML2SPAttribute>
						implements HasApplyTemplate<CFGSAML2SPAttribute>
	{
	/* This attribute will be provided to the SP on the initial SSO response */
	private static final String ATTR_SSO = "sso";
	/* This attribute will be provided to the SP on an attribute query */
	private static final String ATTR_QUERY = "query";
	/* This attribute shall be encrypted for the SP */
	private static final String ATTR_ENCRYPT = "encrypt";
													
	/**
	 * Bound to the element name "AttributeMapEntry". The factory is the only caller of the private
	 * Element constructor.
	 */
	private static final XMLBaseFactory< CFGSAML2SPAttribute > FACTORY = 
													new CFGFactoryBase< CFGSAML2SPAttribute >( "AttributeMapEntry" )
		{
		@Override
		public CFGSAML2SPAttribute newInstance( Element e )
			{
			return new CFGSAML2SPAttribute( e );
			}
		};
	/** Returns the factory for this CFGSAML2SPAttribute class */
	public static XMLBaseFactory< CFGSAML2SPAttribute > getFactory()
		{
		return FACTORY;
		}
	
	/**
	 * These defaults (sso true, query true, encrypt false) must stay equal to the defaults in
	 * VALIDATION_DEFS below. If they differ, the object and the validator disagree about the value
	 * of an absent attribute.
	 */
	private final TemplateBooleanValue m_sso = new TemplateBooleanValue( ATTR_SSO, true );
	private final TemplateBooleanValue m_query = new TemplateBooleanValue( ATTR_QUERY, true );
	private final TemplateBooleanValue m_encrypt = new TemplateBooleanValue( ATTR_ENCRYPT, false );
	
	/**
	 * Constructs a CFGSAML2SPAttribute instance
	 * @param name the attribute name
	 */									
	public CFGSAML2SPAttribute( String name )
		{
		super( name );
		}

	/** Constructs a configuration attribute from a template */
	public CFGSAML2SPAttribute( CFGSAML2SPAttribute tmplt )
		{
		super( tmplt );
		// All three flags are copied, so a clone from cloneTemplate carries the template's values
		// rather than the field defaults.
		getSsoValue().copy( tmplt.getSsoValue() );
		getQueryValue().copy( tmplt.getQueryValue() );
		getEncryptValue().copy( tmplt.getEncryptValue() );
		}
	
	/** Constructs a configuration attribute from a XML configuration element */
	private CFGSAML2SPAttribute( Element e )
		{
		super( e );
		// Each flag reads its own attribute ("sso", "query", "encrypt") from the same element.
		getSsoValue().set( e );
		getQueryValue().set( e );
		getEncryptValue().set( e );
		}

	protected TemplateBooleanValue getSsoValue()
		{
		return m_sso;
		}
	protected TemplateBooleanValue getQueryValue()
		{
		return m_query;
		}
	protected TemplateBooleanValue getEncryptValue()
		{
		return m_encrypt;
		}
	// ========================================================================================
	// HasApplyTemplate Methods
	// ========================================================================================
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void applyTemplate( CFGSAML2SPAttribute tmplt )
		{
		// Each flag is merged only with the template's matching flag; no flag depends on another.
		getSsoValue().applyTemplate( tmplt.getSsoValue() );
		getQueryValue().applyTemplate( tmplt.getQueryValue() );
		getEncryptValue().applyTemplate( tmplt.getEncryptValue() );
		}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public CFGSAML2SPAttribute cloneTemplate()
		{
		// Uses the template constructor, so the clone holds the same three flag values.
		return new CFGSAML2SPAttribute( this );
		}
	// ========================================================================================
	// Get/Set methods
	// ========================================================================================
	/**
	 * Gets a flag indicating whether or not this attribute should be supplied to the
	 * SP on the initial SSO response
	 *
	 * @return true of this attribute should be provided at SSO initialization
	 */
	public boolean isSendWithSsoResponse()
		{
		return getSsoValue().get();
		}
	/**
	 * Sets a flag indicating whether or not this attribute should be supplied to the
	 * SP on the initial SSO response
	 *
	 * @param sso true to send this attribute on SSO, false to exclude this attribute from SSO
	 */
	public void setSendWithSsoResponse( boolean sso )
		{
		getSsoValue().set( sso );
		}
	/**
	 * Gets a flag indicating whether or not this attribute can be queried by the
	 * SP
	 *
	 * @return true if this attribute can be queried, false if this attribute
	 * is not supplied directly to the SP
	 */
	public boolean isAllowQuery()
		{
		return getQueryValue().get();
		}
	/**
	 * Sets a flag indicating whether or not this attribute can be queried by the
	 * SP
	 *
	 * @param query true if this attribute can be queried, false if this attribute
	 * is not supplied directly to the SP
	 */
	public void setAllowQuery( boolean query )
		{
		getQueryValue().set( query );
		}
	/**
	 * Gets a flag indicating whether or not this attribute must be encrypted for the
	 * SP
	 *
	 * @return true if this attribute must be encrypted
	 */
	public boolean isEncrypt()
		{
		return getEncryptValue().get();
		}
	/**
	 * Sets a flag indicating whether or not this attribute must be encrypted for the
	 * SP
	 *
	 * @param encrypt true if this attribute must be encrypted
	 */
	public void setEncrypt( boolean encrypt )
		{
		getEncryptValue().set( encrypt );
		}
	
	
	// ========================================================================================
	// getValidationItems
	// ========================================================================================
	/** The collection of AttributeValidators class members */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(
				new AttrDefBoolean[] {
				new AttrDefBoolean(ATTR_SSO).defaultValue( true ),
				new AttrDefBoolean(ATTR_QUERY).defaultValue( true ),
				new AttrDefBoolean(ATTR_ENCRYPT).defaultValue( false )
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
		Collection< ValidationItem> valItems = super.getValidationItems( items );
		// If the base class returns null, nothing is added and null is returned to the caller.
		if( null != valItems ) valItems.addAll( VALIDATION_DEFS );
		return valItems;
		}
	// ========================================================================================
	// createElement
	// ========================================================================================
	@Override
	public Element createElement( Document document )
		{
		Element e = super.createElement( document );
		// The flags are written as attributes of the element built by the base class, under the
		// same names the Element constructor reads, so a written element reads back with the same
		// values.
		getSsoValue().append( e );
		getQueryValue().append( e );
		getEncryptValue().append( e );
		return e;
		}
	// ========================================================================================
	// toString
	// ========================================================================================
	@Override
	public StringBuilder buildString( StringBuilder sb, int indent /* = 0 */)
		{
		sb = super.buildString( sb, indent );
		// Flags are printed one level deeper than the base class output.
		StringUtil.toString( sb, "Send with SSO response", getSsoValue(), indent + 1 );
		StringUtil.toString( sb, "Allow query", getQueryValue(), indent + 1 );
		StringUtil.toString( sb, "Encrypt", getEncryptValue(), indent + 1 );
		return sb;
		}
	}
