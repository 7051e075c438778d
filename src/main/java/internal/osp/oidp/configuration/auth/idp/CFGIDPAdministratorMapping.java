package internal.osp.oidp.configuration.auth.idp;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigObjectCollection;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XmlHasIdImpl;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.xml.schema.CFGContractExecutable;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Contract for a mapping between an authentication service
 * and a list of administrator names.
 *
 *
 */
@SuppressWarnings("deprecation")
public class CFGIDPAdministratorMapping
	extends ConfigObjectCollection<String>
	implements CFGContractExecutable
{
	/**
	 * XML tag.
	 */
	private final static String TAG_NAME = "IDPAdministratorMapping";

	/**
	 * XML tag administrator name.
	 */
    private final static String TAG_ADMIN_NAME = "AdministratorName";

	/**
	 * Implementation class.
	 */
	private final static String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.authentication.classes.system.IDPAdministratorClass";

	/**
	 * Factory.
	 */
	private static final XMLBaseFactory<CFGIDPAdministratorMapping> FACTORY = new CFGFactoryBase<CFGIDPAdministratorMapping>( TAG_NAME )
	{
		@Override
		public CFGIDPAdministratorMapping newInstance( Element elem )
		{
			return new CFGIDPAdministratorMapping( elem );
		}
	};

	/**
	 * Returns the factory for creating this object from an Xml Element.
	 */
	public static XMLBaseFactory<CFGIDPAdministratorMapping> getFactory()
	{
		return FACTORY;
	}

	/**
	 * Constructor.
	 * @param id The id of the contract.
	 * @param displayName The display name for presenting to the client.
	 */
	public CFGIDPAdministratorMapping( final String id, final String displayName )
	{
		super( TAG_NAME, CFGOConstants.CFGO_NS );

		// New mappings start enabled, matching ATTR_DEF_ENABLED_DEFAULT_TRUE in the validation
		// profile.
		m_isEnabledImpl = new XmlHasIsEnabledImpl( this, true );
		m_idImpl = new XmlHasIdImpl( this, id, displayName );
	}

	/**
	 * Copy constructor.
	 * @param source The source object to build this from.
	 */
	public CFGIDPAdministratorMapping( final CFGIDPAdministratorMapping source )
	{
		super( source );

		// Builds new helper instances bound to this object from the source's state, rather than
		// sharing the source's helpers.
		m_isEnabledImpl = new XmlHasIsEnabledImpl( this, source.getIsEnabledImpl() );
		m_idImpl = new XmlHasIdImpl( this, source.getIdImpl() );
	}

	/**
	 * Constructor.
	 * @param elem The element containing the XML definition
	 */
	private CFGIDPAdministratorMapping( final Element elem )
	{
		super( elem );

		// The true default applies when the element gives no enabled value. It agrees with
		// ATTR_DEF_ENABLED_DEFAULT_TRUE.
		m_isEnabledImpl = new XmlHasIsEnabledImpl( this, true, elem );
		m_idImpl = new XmlHasIdImpl( this, elem );
	}

	/**
	 * Returns the implementation that handles enable/disable.
	 */
	protected XmlHasIsEnabledImpl getIsEnabledImpl()
	{
		return m_isEnabledImpl;
	}

	/**
	 * Returns the implementation of XMLHasId.
	 */
	private XmlHasIdImpl getIdImpl()
	{
		return m_idImpl;
	}
	
	/**
	 * Gets the Java class that perform an execution of this interface.
	 *
	 * @return The fully qualified java class name.
	 */
	public String getJavaClass()
	{
		return IMPLEMENTATION_CLASS;
	}

	/**
	 * Whether this contract is enabled.
	 * @return true if enabled, false if not.
	 */
	@Override
	public boolean isEnabled()
	{
		return getIsEnabledImpl().isEnabled();
	}

	/**
	 * Sets whether this contract should be enabled.
	 * @param enable true to enable, false to disable.
	 */
    public void setEnabled( boolean enable )
	{
		getIsEnabledImpl().setEnabled( enable );
	}

	/**
	 * Gets the unique id for this object.
	 * @return The unique id.
	 */
	@Override
    public String getId()
	{
		return getIdImpl().getId();
	}
	
	/**
	 * Gets the display name for showing to the client.
	 * @return The display name.
	 */
    public String getDisplayName()
	{
		return getIdImpl().getDisplayName();
	}

	/**
	 * Collection of administrator names that are to be authenticated through the associated provider.
	 * @return a collection of administrator names which are to be authenticated through the associated provider.
	 */
	public Collection<? extends String> getAdminNames()
	{
		return getValues();
	}

	public void setAdminNames( Collection<? extends String> names )
	{
		setValues( names );
	}

	public void addAdminName( String name )
	{
		addValue( name );
	}

	public boolean removeAdminName( String name )
	{
		return removeValue( name );
	}

	/**
	 * References contained/owned-by this object.
	 * @return the references
	 */
	@Override
    public Collection<? extends CFGOReference> getReferences()
	{
		// This mapping owns no references, so both overloads return an empty list whatever the
		// type.
		return Collections.emptyList();
	}

	/**
	 * References contained/owned-by this object.
	 * @param type the class
	 * @return the references
	 */
	@Override
    public Collection<? extends CFGOReference> getReferences( ReferenceType type )
	{
		return Collections.emptyList();
	}
	
	protected Collection<String> newCollection()
	{
		// Names are kept in a set sorted ignoring case, so names that differ only in case are
		// duplicates. Adding "Admin" when "admin" is present keeps one entry, and iteration is in
		// sorted order.
		return new TreeSet<String>( StringUtil.CASE_IGNORE_COMPARATOR );
	}

	protected ObjectFactory<String> getObjectFactory()
	{
		return getStringFactory( CFGOConstants.CFGO_NS, TAG_ADMIN_NAME );
	}

	protected String getValueLabel()
	{
		return "Administrator name";
	}

	@Override
	protected String getValidationNameQualifier()
	{
		final String name = getIdImpl().getValidationNameQualifier();

		// Uses the id's qualifier when there is one and falls back to the base qualifier when it
		// is null.
		return ( name != null ) ? name : super.getValidationNameQualifier();
	}

	private static final Collection<? extends ValidationItem> VALIDATION_ITEMS =
		CollectionUtil.finalCollection(
			ATTR_DEF_ENABLED_DEFAULT_TRUE,

			new ElementDefStaticChild( TAG_ADMIN_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE )
		);

	/**
	 * Get the validation profile for this object.
	 *
	 * @param items The validation items to which the profile will be added.
	 * @return a collection of validation items in the profile.
	 */
	@Override
	public Collection<ValidationItem> getValidationItems( Collection<ValidationItem> items )
	{
		items = super.getValidationItems( items );

		// If the base returns null, nothing is added and null is passed back to the caller.
		if( null != items )
		{
			items = getIdImpl().getValidationItems( items );

			items.addAll( VALIDATION_ITEMS );
		}

		return items;
	}

	/**
	 * Validates this object.
	 * @param messages The list of messages.
	 */
	@Override
	public void validate( ValidationMessages messages )
	{
		// A disabled mapping is not validated at all and gets no deprecation warning.
		if( isEnabled() )
		{
			// Closing the pushed context when the block ends keeps later messages out of this
			// entity's context.
			try( ValidationMessages msgs = messages.pushEntityContext( this ) )
			{
				super.validate( msgs );
				validate( msgs, getIdImpl() );
				
				// Every enabled mapping gets this warning each time it is validated.
				msgs.addWarning( "<IDPAdministratorMapping> is deprecated and will be removed. Replace with <RoleMapping>." );

				// Runs after the base and id checks so that any error they recorded can disable
				// this mapping.
				ConfigUtil.disableIfError( this, msgs );
			}
		}
	}

	/**
	 * Returns the xml representation of this contract element.
	 * @param document The document used to create the element
	 * @return the xml element
	 */
	public Element createElement( Document document )
	{
		Element element = super.createElement( document );

		// Enabled and id data are added to the element built by the base, so the base must not
		// overwrite them.
		getIsEnabledImpl().append( element );
		getIdImpl().append( element );
		
		return element;
	}

	/** 
	 * Appends a string representation of this object to the buffer.
	 */
	@Override
	public StringBuilder buildString( final StringBuilder buf, final int indentLevel )
	{
		StringBuilder result = super.buildString( buf, indentLevel );
		
		StringUtil.toString( result, getIsEnabledImpl(), indentLevel + 1 );
		StringUtil.toString( result, getIdImpl(), indentLevel + 1 );
		
		return result;
	}
	
	/**
	 * Implementation of XmlHasIsEnabled.
	 */
	private final XmlHasIsEnabledImpl m_isEnabledImpl;

	/**
	 * Implementation of XmlHasId.
	 */
	private final XmlHasIdImpl m_idImpl;
}
