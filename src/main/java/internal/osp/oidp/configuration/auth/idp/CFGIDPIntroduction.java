package internal.osp.oidp.configuration.auth.idp;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGNonRefContractExecutableBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Contract for the IdP introduction.
 *
 *
 */
public class CFGIDPIntroduction
	extends CFGNonRefContractExecutableBase
{
	/**
	 * XML tag name.
	 */
	private static final String TAG_NAME = "IDPIntroduction";

	/**
	 * XML show user attribute.
	 */
	private static final String ATTR_SHOW_USER = "showUser";

	/**
	 * Implementation class.
	 */
	private final static String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.protocol.authentication.classes.IntroductionClass";
	
	/**
	 * Factory.
	 */
	private static final XMLBaseFactory<CFGIDPIntroduction> FACTORY = new CFGFactoryBase<CFGIDPIntroduction>( TAG_NAME )
	{
		@Override
		public CFGIDPIntroduction newInstance( Element elem )
		{
			return new CFGIDPIntroduction( elem );
		}
	};

	/**
	 * Returns the factory for creating this object from an Xml Element.
	 */
	public static XMLBaseFactory<CFGIDPIntroduction> getFactory()
	{
		return FACTORY;
	}

	/**
	 * Constructor.
	 * @param id The id of the contract.
	 * @param displayName The display name for presenting to the client.
	 */
	public CFGIDPIntroduction( final String id, final String displayName )
	{
		super( id, displayName, TAG_NAME );
	}

	/**
	 * Copy constructor.
	 * @param source The source object to build this from.
	 */
	public CFGIDPIntroduction( final CFGIDPIntroduction source )
	{
		super( source );
		
		// m_showUser belongs to this class, so the base copy constructor does not carry it and it
		// is copied here.
		setShowUser( source.isShowUser() );
	}

	/**
	 * Constructor.
	 * @param elem The element containing the XML definition
	 */
	private CFGIDPIntroduction( final Element elem )
	{
		super( elem );
		
		// A missing showUser attribute reads as false. This is the same default the validation
		// profile and createElement use.
		setShowUser( XMLUtil.getBooleanAttributeNS( elem, Namespace.NULL, ATTR_SHOW_USER, false ) );
	}

	/**
	 * Gets the Java class that perform an execution of this interface.
	 *
	 * @return The fully qualified java class name.
	 */
	@Override
	public String getJavaClass()
	{
		return IMPLEMENTATION_CLASS;
	}

	/**
	 * Whether to show user information.
	 * @return true if showing, false if not
	 */
	public boolean isShowUser()
	{
		return m_showUser;
	}

	/**
	 * Sets whether to show user information.
	 * @param show true if showing, false if not
	 */
	public void setShowUser( boolean show )
	{
		m_showUser = show;
	}
	
	/**
	 * The false default here must stay in step with the defaults used for reading in the element
	 * constructor and writing in createElement.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_ITEMS =
		CollectionUtil.finalCollection(
			new AttrDefBoolean( ATTR_SHOW_USER ).defaultValue( false )
		);

	/**
	 * Get the validation profile for this object.
	 *
	 * @param profile The validation profile to which the profile will be added.
	 * @return a collection of validation items in the profile.
	 */
	@Override
	public Collection<ValidationItem> getValidationItems( Collection<ValidationItem> profile )
	{
		profile = super.getValidationItems( profile );

		// A null profile from the base is returned unchanged with nothing added.
		if( profile != null )
		{
			profile.addAll( VALIDATION_ITEMS );
		}

		return profile;
	}

	/**
	 * Returns the xml representation of this contract element.
	 * @param document The document used to create the element
	 * @return the xml element
	 */
	@Override
	public Element createElement( Document document )
	{
		Element element = super.createElement( document );
		
		// Passes the same false default used when reading, so a written element reads back to the
		// same value.
		XMLUtil.setAttributeNS( element, Namespace.NULL, ATTR_SHOW_USER, isShowUser(), false );
		
		return element;
	}

	/** 
	 * Appends a string representation of this object to the buffer.
	 */
	@Override
	public StringBuilder buildString( final StringBuilder buf, final int indentLevel )
	{
		StringBuilder result = super.buildString( buf, indentLevel );
		
		StringUtil.toString( result, "Show user", isShowUser(),indentLevel + 1 );
		
		return result;
	}
	
	/**
	 * False until set. The id and display name constructor leaves it false.
	 */
	private boolean m_showUser;
}
