package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The contact person element.
 * 
 *
 */
public class CFGContactPerson extends CFGXmlBase {
	public static final String CONTACT_TYPE_DEFAULT = "other";
	private static final String TAG_NAME = "ContactPerson";
	private static final String ATTR_CONTACT_TYPE = "contactType";
	private static final String ATTR_COMPANY_NAME = "companyName";
	private static final String ATTR_GIVEN_NAME = "givenName";
	/**
	 * The XML attribute is spelled "surName" while the accessors use Surname. Renaming either side
	 * breaks reading of existing files.
	 */
	private static final String ATTR_SURNAME = "surName";
	private static final String ATTR_EMAIL_ADDRESS = "emailAddress";
	private static final String ATTR_TELEPHONE_NUMBER = "phoneNumber";
	/**
	 * This allows at most one contact person element, in the CFGO namespace, under its parent.
	 */
	public static final ValidationItem ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild( TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE );
    private static final XMLBaseFactory<CFGContactPerson> FACTORY =
            new CFGFactoryBase<CFGContactPerson>( TAG_NAME ) {
                @Override
                public CFGContactPerson newInstance( Element e )
                {
                    return new CFGContactPerson( e ); 
                }
            };
	/**
	 * Get the factory for this configuration item.
	 * 
	 * @return The factory for this configuration item.
	 */
    public static XMLBaseFactory<CFGContactPerson> getFactory()
    {
        return FACTORY;
    }

	private String m_contactType;
	private String m_companyName;
	private String m_givenName;
	private String m_surname;
	private String m_emailAddress;
	private String m_telephoneNumber;

	/**
	 * Create a new instance.
	 */
	public CFGContactPerson() {
		super( TAG_NAME );
	}

	/**
	 * Create a new instance with attributes preset.
	 * @param contactType The type of contact.
	 * @param companyName The contact person's company name.
	 * @param givenName The contact person's given name.
	 * @param surname The contact person's surname.
	 * @param emailAddress The contact person's email address.
	 * @param telephoneNumber The contact person's telephone number.
	 */
	public CFGContactPerson( String contactType, String companyName, String givenName, String surname, String emailAddress, String telephoneNumber )
	{
		// The default constructor fixes the tag name first; each value is then applied through its
		// setter.
		this();
		setContactType( contactType );
		setCompanyName( companyName );
		setGivenName( givenName );
		setSurname( surname );
		setEmailAddress( emailAddress );
		setTelephoneNumber( telephoneNumber );
	}

	/**
	 * Copy constructor.
	 * 
	 * @param sWhat
	 *            The object to copy.
	 */
	public CFGContactPerson( CFGContactPerson sWhat )
	{
		// Strings are immutable, so sharing the source's values leaves the two instances
		// independent of each other.
		super( sWhat );
		setContactType( sWhat.getContactType() );
		setCompanyName( sWhat.getCompanyName() );
		setGivenName( sWhat.getGivenName() );
		setSurname( sWhat.getSurname() );
		setEmailAddress( sWhat.getEmailAddress() );
		setTelephoneNumber( sWhat.getTelephoneNumber() );
	}

	/**
	 * Create a new instance from an XML element.
	 * @param el The XML element that is the basis of the new instance.
	 */
	private CFGContactPerson( Element el )
	{
		super( el );
		// Values are stored as read, with no trimming, checking or default substitution.
		setContactType( XMLUtil.getAttributeNS( el, Namespace.NULL, ATTR_CONTACT_TYPE ) );
		setCompanyName( XMLUtil.getAttributeNS( el, Namespace.NULL, ATTR_COMPANY_NAME ) );
		setGivenName( XMLUtil.getAttributeNS( el, Namespace.NULL, ATTR_GIVEN_NAME ) );
		setSurname( XMLUtil.getAttributeNS( el, Namespace.NULL, ATTR_SURNAME ) );
		setEmailAddress( XMLUtil.getAttributeNS( el, Namespace.NULL, ATTR_EMAIL_ADDRESS ) );
		setTelephoneNumber( XMLUtil.getAttributeNS( el, Namespace.NULL, ATTR_TELEPHONE_NUMBER ) );
	}

	/**
	 * Get the contact type.
	 * @return The contact type.
	 */
	public String getContactType() {
		return m_contactType;
	}

	/**
	 * Set the contact type.
	 * @param sContactType The contact type.
	 */
	public void setContactType( String sContactType ) {
		// The setters accept null and store every value unchanged.
		m_contactType = sContactType;
	}

	/**
	 * Get the contact person's company name.
	 * @return The contact person's company name.
	 */
	public String getCompanyName() {
		return m_companyName;
	}

	/**
	 * Set the contact person's company name.
	 * @param sCompanyName The contact person's company name.
	 */
	public void setCompanyName( String sCompanyName ) {
		m_companyName = sCompanyName;
	}

	/**
	 * Get the contact person's given name.
	 * @return The contact person's given name.
	 */
	public String getGivenName() {
		return m_givenName;
	}

	/**
	 * Set the contact person's given name.
	 * @param sGivenName The contact person's given name.
	 */
	public void setGivenName( String sGivenName ) {
		m_givenName = sGivenName;
	}

	/**
	 * Get the contact person's surname.
	 * @return The contact person's surname.
	 */
	public String getSurname() {
		return m_surname;
	}

	/**
	 * Set the contact person's surname.
	 * @param sSurname The contact person's surname.
	 */
	public void setSurname( String sSurname ) {
		m_surname = sSurname;
	}

	/**
	 * Get the contact person's email address.
	 * @return The contact person's email address.
	 */
	public String getEmailAddress() {
		return m_emailAddress;
	}

	/**
	 * Set the contact person's email address.
	 * @param sEmailAddress The contact person's email address.
	 */
	public void setEmailAddress( String sEmailAddress ) {
		m_emailAddress = sEmailAddress;
	}

	/**
	 * Get the contact person's telephone number.
	 * @return The contact person's telephone number.
	 */
	public String getTelephoneNumber() {
		return m_telephoneNumber;
	}

	/**
	 * Set the contact person's telephone number.
	 * @param sTelephoneNumber The contact person's telephone number.
	 */
	public void setTelephoneNumber( String sTelephoneNumber ) {
		m_telephoneNumber = sTelephoneNumber;
	}
	
	/**
	 * All six attributes are optional strings, so an element carrying none of them still passes.
	 * No format rule is applied to the email address or telephone number.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = 
			CollectionUtil.finalCollection( new AttrDefString[] {
				new AttrDefString( ATTR_CONTACT_TYPE, Namespace.NULL, Required.OPTIONAL ),
				new AttrDefString( ATTR_COMPANY_NAME, Namespace.NULL, Required.OPTIONAL ),
				new AttrDefString( ATTR_GIVEN_NAME, Namespace.NULL, Required.OPTIONAL ),
				new AttrDefString( ATTR_SURNAME, Namespace.NULL, Required.OPTIONAL ),
				new AttrDefString( ATTR_EMAIL_ADDRESS, Namespace.NULL, Required.OPTIONAL ),
				new AttrDefString( ATTR_TELEPHONE_NUMBER, Namespace.NULL, Required.OPTIONAL )
			} );

	@Override
	public Collection<ValidationItem> getValidationItems( Collection<ValidationItem> collection )
	{
		collection =  super.getValidationItems( collection );
		// A null collection from the superclass is returned unchanged, with nothing added.
		if( null != collection )
			collection.addAll( VALIDATION_DEFINITIONS );
		return collection;
	}

	@Override
	public Element createElement( Document doc )
	{
		Element el = super.createElement( doc );
		// These attribute names must match the constructor that reads them and the validation
		// definitions, or values are lost on a round trip.
		XMLUtil.setAttributeNS( el, Namespace.NULL, ATTR_CONTACT_TYPE, getContactType() );
		XMLUtil.setAttributeNS( el, Namespace.NULL, ATTR_COMPANY_NAME, getCompanyName() );
		XMLUtil.setAttributeNS( el, Namespace.NULL, ATTR_GIVEN_NAME, getGivenName() );
		XMLUtil.setAttributeNS( el, Namespace.NULL, ATTR_SURNAME, getSurname() );
		XMLUtil.setAttributeNS( el, Namespace.NULL, ATTR_EMAIL_ADDRESS, getEmailAddress() );
		XMLUtil.setAttributeNS( el, Namespace.NULL, ATTR_TELEPHONE_NUMBER, getTelephoneNumber() );
		return el;
	}

	@Override
	public StringBuilder buildString( StringBuilder sb, int indentLevel )
	{
		sb = super.buildString( sb, indentLevel );
		// These labels are display text only and are not tied to the XML attribute names.
		StringUtil.toString( sb,  "Contact type", getContactType(), indentLevel + 1 );
		StringUtil.toString( sb,  "Company name", getCompanyName(), indentLevel + 1 );
		StringUtil.toString( sb,  "Given name", getGivenName(), indentLevel + 1 );
		StringUtil.toString( sb,  "Surname", getSurname(), indentLevel + 1 );
		StringUtil.toString( sb,  "Email address", getEmailAddress(), indentLevel + 1 );
		StringUtil.toString( sb,  "Telephone number", getTelephoneNumber(), indentLevel + 1 );
		return sb;
	}
}
