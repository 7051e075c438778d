package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.crypto.HmacAlgorithm;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.CookieSameSite;
import internal.osp.framework.configuration.schema.base.HasCookiePath;
import internal.osp.framework.configuration.schema.base.HasCookieSameSite;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.crypto.SymmetricKeyReferenceUtil;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The cluster cookie configuration element.
 * 
 *
 */
public class CFGClusterCookie extends CFGXmlBase implements HasReferenceValidation, HasIsEnabled, HasCookieSameSite, HasCookiePath {
	
	private static final String TAG_NAME = "ClusterCookie";
	private static final String ATTR_HMAC_ALGORITHM = "hmacAlgorithm";
	private static final String ATTR_LEGACY_COOKIE = "legacyCookie";

	public static final int NO_SYMMETRICKEY_REFNID = -1;
	public static final HmacAlgorithm HMAC_ALGORITHM_DEFAULT = HmacAlgorithm.HMAC_SHA_256;
	public static final int ENCSYMKEY_DEFAULT = 120;
	public static final int HMACSYMKEY_DEFAULT = 127;
	private static final Collection<? extends ReferenceType> ALLOWED_REFERENCE_TYPES = CollectionUtil.finalCollection(
			ReferenceType.SYMMETRIC_KEY );
    private static final XMLBaseFactory<CFGClusterCookie> FACTORY =
        new CFGFactoryBase<CFGClusterCookie>( TAG_NAME )
        {
            @Override
            public CFGClusterCookie newInstance( Element e )
            {
                return new CFGClusterCookie( e ); 
            }
        };
	/**
	 * Get the factory for this configuration item.
	 * 
	 * @return The factory for this configuration item.
	 */
    public static XMLBaseFactory<CFGClusterCookie> getFactory()
    {
        return FACTORY;
    }

    public static final ValidationItem ZERO_OR_ONE =
    		new ElementDefStaticChild( getFactory().getQName(), Cardinality.ZEROORONE );

	private final ReferenceManager	m_references;
	private final TemplateBooleanValue m_legacyCookie = new TemplateBooleanValue( ATTR_LEGACY_COOKIE, false );
	private boolean	m_bEnabled;
	private HmacAlgorithm m_hmacAlgorithm = HMAC_ALGORITHM_DEFAULT;
	private CookieSameSite m_cookieSameSite;
	private String m_cookiePath;
	
	/**
	 * Validity states are set only by validation or by copying. They are left out of equals and
	 * hashCode, so two cookies that differ only here compare equal.
	 */
	TernaryValue m_hmacKeyValid;
	TernaryValue m_encKeyValid;

	/**
	 * Create a new instance.
	 */
    @SuppressWarnings( "unchecked" )
    public CFGClusterCookie( boolean bEnabled )
	{
        super( TAG_NAME );

		// The wildcard collection is passed through raw casts, which the unchecked suppression
		// covers.
		m_references = new ReferenceManager( (XMLBase)this, (Collection)ALLOWED_REFERENCE_TYPES );
		
		// Both start as UNDEFINED, so the key ID getters consult the references until validation
		// records a result.
		setHmacKeyValid( (TernaryValue)null );
		setEncKeyValid( (TernaryValue)null );
		
		setEnabled( bEnabled );
		// Null passes through the setters to HMAC_SHA_256 and CookieSameSite.DEFAULT. The cookie
		// path is not set and stays null.
		setHMacAlgorithm( null );
		setCookieSameSite( null );
	}

	/**
	 * Copy constructor.
	 * 
	 * @param sWhat
	 *            The object to copy.
	 */
	public CFGClusterCookie( CFGClusterCookie sWhat )
	{
		super( sWhat );

		// The copy gets its own reference manager, built from the source's references and bound to
		// this instance.
		m_references = new ReferenceManager( this, sWhat.getReferences() );
		
		// The validity states are carried over so the copy reports the same effective key IDs as
		// the source.
		setHmacKeyValid( sWhat.isHmacKeyValid() );
		setEncKeyValid( sWhat.isEncKeyValid() );

		setEnabled( sWhat.isEnabled() );
		setHMacAlgorithm( sWhat.getHMacAlgorithm() );
		setCookieSameSite( sWhat.getCookieSameSite() );
		setCookiePath( sWhat.getCookiePath() );
		// The legacy flag field is final, so the source's state is copied into the existing value
		// object instead of replacing it.
		getLegacyCookieValue().copy( sWhat.getLegacyCookieValue() );
	}

    /**
     * Create a new instance from an XML element.
     * @param e The element to use.
     */
    @SuppressWarnings( "unchecked" )
	private CFGClusterCookie( Element e )
	{
        super( e );

		m_references = new ReferenceManager( (XMLBase)this, (Collection)ALLOWED_REFERENCE_TYPES, e );

		// A missing "enabled" attribute means enabled, whereas the public constructor takes the
		// flag explicitly.
		setEnabled( XMLUtil.getBooleanAttributeNS( e, Namespace.NULL, "enabled", true ) );
		setHMacAlgorithm( XMLUtil.getEnumAttributeNS( e, Namespace.NULL, ATTR_HMAC_ALGORITHM, HMAC_ALGORITHM_DEFAULT ) );
		setCookieSameSite( XMLUtil.getEnumAttributeNS( e, Namespace.NULL, "cookieSameSite", CookieSameSite.DEFAULT ) );
		setCookiePath( XMLUtil.getAttributeNS( e, Namespace.NULL, "cookiePath" ) );
		getLegacyCookieValue().set( e );
	}

	/**
	 * Get the list of references.
	 * 
	 * @return The list of references.
	 */
	protected ReferenceManager getReferences()
	{
		return m_references;
	}

	/**
	 * Get the template value for the legacy cookie flag.
	 * @return The template value for the legacy cookie flag.
	 */
	protected TemplateBooleanValue getLegacyCookieValue()
	{
		return m_legacyCookie;
	}

	@Override
	public boolean isEnabled()
    {
		return m_bEnabled;
	}

	public void setEnabled( boolean bEnabled )
	{
		m_bEnabled = bEnabled;
	}

	/**
	 * Get the symmetric key reference ID.
	 * 
	 * @return The symmetric key reference ID; 120 if none is set or the key is invalid.
	 */
	public int getEncSymmetricKeyRefNId()
	{
		// Only an explicit FALSE validity state forces the default ID. UNDEFINED or TRUE looks up
		// the "encryption" reference, which itself falls back to 120 when absent.
		return isEncKeyValid() == TernaryValue.FALSE 
				? ENCSYMKEY_DEFAULT 
				: getReferences().getSingletonRefNId( ReferenceType.SYMMETRIC_KEY, "encryption", ENCSYMKEY_DEFAULT );
	}

	/**
	 * Set the symmetric key reference ID.
	 * 
	 * @param nId The symmetric key reference ID; 120 clears the reference.
	 */
	public void setEncSymmetricKeyRefNId( int nId )
	{
		// Because 120 is also the getter's fallback, storing it as a reference would be
		// indistinguishable from having none, so passing it removes the role instead.
		if( nId == ENCSYMKEY_DEFAULT )
			getReferences().clear( ReferenceType.SYMMETRIC_KEY, "encryption" );
		else
			getReferences().addReference( nId, ReferenceType.SYMMETRIC_KEY, "encryption" );
	}
	
	/**
	 * Get the HMAC symmetric key reference ID.
	 * 
	 * @return The HMAC symmetric key reference ID; 127 if none is set or the key is invalid.
	 */
	public int getHMACSymmetricKeyRefNId()
	{
		// Same rule as the encryption key: only FALSE forces 127. Otherwise the "hmac" reference
		// is consulted, with 127 as its own fallback.
		return isHmacKeyValid() == TernaryValue.FALSE
				? HMACSYMKEY_DEFAULT
				: getReferences().getSingletonRefNId( ReferenceType.SYMMETRIC_KEY, "hmac", HMACSYMKEY_DEFAULT );
	}

	/**
	 * Set the HMAC symmetric key reference ID.
	 * 
	 * @param nId The HMAC symmetric key reference ID; 127 clears the reference.
	 */
	public void setHMACSymmetricKeyRefNId( int nId )
	{
		// 127 plays the same dual role for the HMAC key, so passing it clears rather than stores.
		if( nId == HMACSYMKEY_DEFAULT )
			getReferences().clear( ReferenceType.SYMMETRIC_KEY, "hmac" );
		else
			getReferences().addReference( nId, ReferenceType.SYMMETRIC_KEY, "hmac" );
	}

	/**
	 * Get the HMAC algorithm.
	 * @return The HMAC algorithm.
	 */
	public HmacAlgorithm getHMacAlgorithm()
	{
		return m_hmacAlgorithm;
	}

	/**
	 * Set the HMAC algorithm.
	 * @param hmacAlgorithm The HMAC algorithm.
	 */
	public void setHMacAlgorithm( HmacAlgorithm hmacAlgorithm ) {
		
		// Null, NONE and any deprecated algorithm all fall back to HMAC_SHA_256, so the getter
		// never returns one of them. A deprecated value read from XML is replaced silently and is
		// later written out as the default.
		if (hmacAlgorithm == null || hmacAlgorithm == HmacAlgorithm.NONE || hmacAlgorithm.isDeprecated()) {
			hmacAlgorithm = HMAC_ALGORITHM_DEFAULT;
		}
		
		m_hmacAlgorithm = hmacAlgorithm;
	}

	/**
	 * Get the SameSite attribute.
	 * @return The SameSite attribute.
	 */
	public CookieSameSite getCookieSameSite()
	{
		return m_cookieSameSite;
	}

	/**
	 * Set the SameSite attribute.
	 * @param cookieSameSite The SameSite attribute.
	 */
	public void setCookieSameSite( CookieSameSite cookieSameSite )
	{
		m_cookieSameSite = cookieSameSite != null ? cookieSameSite : CookieSameSite.DEFAULT;
	}

	/**
	 * Get the path attribute.
	 * @return The path attribute.
	 */
	public String getCookiePath()
	{
		return m_cookiePath;
	}

	/**
	 * Set the path attribute.
	 * @param path The path for this cookie.
	 */
	public void setCookiePath( String path )
	{
		m_cookiePath = StringUtil.notEmpty( path );
	}

	/**
	 * Is this the legacy cookie format?
	 * @return <code>true</code> if this is the legacy cookie format; <code>false</code> otherwise.
	 */
	public boolean isLegacyCookie()
	{
		return getLegacyCookieValue().get();
	}

	/**
	 * Has the legacy cookie format been set?
	 * @return <code>true</code> if the legacy cookie format has been set; <code>false</code> otherwise.
	 */
	public boolean isLegacyCookieSet()
	{
		return getLegacyCookieValue().isSet();
	}

	/***
	 * Set the legacy cookie format flag.
	 * @param legacy <code>true</code> if the legacy cookie format is to be used; <code>false</code> if 
	 * the current format is to be used.
	 */
	public void setLegacyCookie( boolean legacy )
	{
		getLegacyCookieValue().set( legacy );
	}
	
	@Override
    public Element createElement( Document doc )
	{
        Element e = super.createElement( doc );

        // Each attribute is written with the same default used when reading, which keeps XML round
        // trips stable.
        XMLUtil.setAttributeNS( e, Namespace.NULL, "enabled", isEnabled(), true );
        XMLUtil.setAttributeNS( e, Namespace.NULL, ATTR_HMAC_ALGORITHM, getHMacAlgorithm(), HMAC_ALGORITHM_DEFAULT );
        XMLUtil.setAttributeNS( e, Namespace.NULL, "cookieSameSite", getCookieSameSite(), CookieSameSite.DEFAULT );
        XMLUtil.setAttributeNS( e, Namespace.NULL, "cookiePath", getCookiePath() );
        getLegacyCookieValue().append( e );
        
        return e;
	}

	@Override
	protected void firstContent( Element e )
	{
		// References are appended before the superclass content, so they come first among the
		// child elements.
		append( e, getReferences() );
		super.firstContent( e );
	}

	@Override
	public StringBuilder buildString( StringBuilder sb, int indent )
	{
		sb = super.buildString( sb, indent );
		StringUtil.toString( sb, "Enabled", isEnabled(), indent + 1 );
		StringUtil.toString( sb, "HMAC Algorithm", getHMacAlgorithm(), indent + 1 );
		StringUtil.toString( sb, "SameSite", getCookieSameSite(), indent + 1 );
		StringUtil.toString( sb, "Path", getCookiePath(), indent + 1 );
		StringUtil.toString( sb, "Use legacy cookies", getLegacyCookieValue(), indent + 1 );
		StringUtil.toString( sb, getReferences(), indent + 1 );

		return sb;
	}
	
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = 
			CollectionUtil.finalCollection( new ValidationItem[] {
			new AttrDefEnum( ATTR_HMAC_ALGORITHM, HmacAlgorithm.HMAC_SHA_512 ).defaultValue( HMAC_ALGORITHM_DEFAULT ),
			ATTR_DEF_COOKIE_SAME_SITE,
			ATTR_DEF_COOKIE_PATH,
			new AttrDefBoolean( ATTR_LEGACY_COOKIE ).defaultValue( false ),
			CFGOReference.ELEMENT_DEF_ZERO_OR_MORE } );

	@Override
	public Collection<ValidationItem> getValidationItems( Collection<ValidationItem> collection )
	{
		collection =  super.getValidationItems( collection );
		// A null collection from the superclass is returned unchanged, with nothing added.
		if( null != collection )
			collection.addAll( VALIDATION_DEFINITIONS );
		return collection;
	}
	
	/**
	 * Is the HMAC key reference valid?
	 * @return The HMAC key reference validation state;
	 */
	protected TernaryValue isHmacKeyValid()
	{
		return m_hmacKeyValid;
	}
	
	/**
	 * Set the HMAC key reference validation state.
	 * @param val The HMAC key reference validation state;
	 */
	protected void setHmacKeyValid( TernaryValue val )
	{
		m_hmacKeyValid = val != null ? val : TernaryValue.UNDEFINED;
	}
	
	/**
	 * Set the HMAC key reference validation state.
	 * @param bValid The HMAC key reference validation state;
	 */
	protected void setHmacKeyValid( boolean bValid )
	{
		m_hmacKeyValid = bValid ? TernaryValue.TRUE : TernaryValue.FALSE;
	}

	/**
	 * Is the encryption key reference valid?
	 * @return The encryption key reference validation state;
	 */
	protected TernaryValue isEncKeyValid()
	{
		return m_encKeyValid;
	}
	
	/**
	 * Set the encryption key reference validation state.
	 * @param val The encryption key reference validation state;
	 */
	protected void setEncKeyValid( TernaryValue val )
	{
		m_encKeyValid = val != null ? val : TernaryValue.UNDEFINED;
	}
	
	/**
	 * Set the encryption key reference validation state.
	 * @param bValid The encryption key reference validation state;
	 */
	protected void setEncKeyValid( boolean bValid )
	{
		m_encKeyValid = bValid ? TernaryValue.TRUE : TernaryValue.FALSE;
	}

	@Override
	public void validate( ValidationMessages validation )
	{
		// A disabled cookie skips all checks, including the legacy format warning.
		if( isEnabled() )
		{
			try( ValidationMessages vl = validation.pushContext( this ) )
			{
				super.validate( vl );
				validate( vl, getReferences() );

				// This warns only when the flag was explicitly set to true. The unset default of
				// false never warns.
				if( isLegacyCookieSet() && isLegacyCookie() )
					vl.addWarning( "Attribute " + ATTR_LEGACY_COOKIE + ": The legacy session cookie "
						+ "format is deprecated and support for it will be removed in the future. Please plan your "
						+ "upgrade cycle(s) to eliminate using the legacy session cookie format." 
						);
			}
		}
	}

	public void validate( ReferenceResolver resolver, ValidationMessages validation )
	{
		// When disabled, no reference is resolved and the validity states keep their previous
		// values.
		if( isEnabled() )
		{
			try( ValidationMessages vl = validation.pushContext( this ) )
			{
				getReferences().validate( resolver, vl );
				getReferences().validateOptionalSingleton( resolver, vl,
						ReferenceType.SYMMETRIC_KEY, "encryption" );
				getReferences().validateOptionalSingleton( resolver, vl,
						ReferenceType.SYMMETRIC_KEY, "hmac" );
				// This runs after the reference checks and records each key's validity through the
				// callbacks. The result changes what the key ID getters return, so validating a
				// cookie can change its effective key IDs.
				SymmetricKeyReferenceUtil.validatePredefinedReferences( vl, getReferences(),
						val -> setHmacKeyValid( val ),
						val -> setEncKeyValid( val )
						);
			}
		}
	}

	@Override
	public int hashCode()
	{
        return HashCodeUtil.hash(
        		HashCodeUtil.hash(
            		HashCodeUtil.hash(
            			HashCodeUtil.hash(
            				HashCodeUtil.hash(
            					HashCodeUtil.hash( super.hashCode(),
					        			isEnabled() ),
					        			getHMacAlgorithm() ),
					        			getCookieSameSite() ),
					        			getCookiePath() ),
					        			getLegacyCookieValue() ),
        		getReferences() );
	}

	@Override
    public boolean equals( Object obj )
    {
		if( this == obj )
			return true;

		// The superclass comparison runs first. The remaining fields are the same ones mixed into
		// hashCode.
		if (!super.equals(obj) || !(obj instanceof CFGClusterCookie))
			return false;

		return 
			this.isEnabled() == ((CFGClusterCookie) obj).isEnabled() &&
			this.getHMacAlgorithm() == ((CFGClusterCookie)obj).getHMacAlgorithm() &&
			this.getCookieSameSite() == ((CFGClusterCookie)obj).getCookieSameSite() &&
			StringUtil.areReferencesEqual( this.getCookiePath(), ((CFGClusterCookie)obj).getCookiePath() ) &&
			this.getLegacyCookieValue().equals(((CFGClusterCookie)obj).getLegacyCookieValue()) &&
			ObjectUtil.areReferencesEqual( getReferences(), ((CFGClusterCookie)obj).getReferences() );
    }
}
