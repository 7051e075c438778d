/*
 * Describes one mapping from a local attribute name to the attribute name used in a SAML
 * assertion, plus an optional namespace, a name format, a friendly name and an enabled flag. All
 * name fields are final and are set by one of three constructors: from strings, as a copy, or from
 * a parsed Element. When no SAML name is given, the local name is used. getNameFormat turns a
 * format alias into its full value through SAML2Constants and replaces a missing format with the
 * SAML unspecified format. Only enabled entries are validated, and their validation ends with a
 * call to ConfigUtil.disableIfError.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.protocol.saml2.SAML2Constants;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGAssertionAttributeMapEntry 
extends XMLBase
implements HasLocalAttrName, HasIsEnabled
{
	private static final String TAG_NAME = "AssertionAttributeMapEntry";
	private static final String ATTR_LOCAL_NAME = "localName";
	private static final String ATTR_SAML_NAME = "samlName";
	private static final String ATTR_NAMESPACE = "nameSpace";
	private static final String ATTR_NAME_FORMAT = "nameFormat";
	private static final String ATTR_FRIENDLY_NAME = "friendlyName";
	
	private static final XMLBaseFactory<CFGAssertionAttributeMapEntry> FACTORY = new CFGFactoryBase<CFGAssertionAttributeMapEntry>( TAG_NAME )
	{
		@Override
		public CFGAssertionAttributeMapEntry newInstance(Element elem)
		{
			return new CFGAssertionAttributeMapEntry(elem);
		}
	};
	public static XMLBaseFactory<CFGAssertionAttributeMapEntry> getFactory() { return FACTORY; }
	/**
	 * FACTORY is declared above this line, so it is already initialised when getFactory() is
	 * called here during static initialisation; moving this line above FACTORY would throw a
	 * NullPointerException.
	 */
	public static final ValidationItem ZERO_OR_MORE = new ElementDefStaticChild( getFactory().getQName(), Cardinality.ZEROORMORE );
	
	/**
	 * Holds the enabled state, which defaults to true, and writes it as an attribute in
	 * createElement.
	 */
	private final XmlHasIsEnabledImpl m_isEnabledImpl;
	private final String m_localName;
	private final String m_samlName;
	private final String m_namespace;
	private final String m_nameFormat;
	private final String m_friendlyName;
	
	public CFGAssertionAttributeMapEntry( String localName, String samlName, String friendlyName, String namespace, String nameFormat )
	{
		super( TAG_NAME, CFGOConstants.CFGO_NS );
		m_isEnabledImpl = new XmlHasIsEnabledImpl( this, true );
		m_localName = localName;
		// getLocalAttrName reads m_localName, so the local name must be assigned first. For
		// example, ("uid", null, ...) gives a SAML name of "uid".
		m_samlName = (StringUtil.isDefined( samlName )? samlName : getLocalAttrName());
		m_namespace = StringUtil.notEmpty( namespace );
		// The format is normalised here just as in the XML constructor, so both paths store the
		// full form.
		m_nameFormat = getNameFormat( nameFormat );
		m_friendlyName = StringUtil.notEmpty( friendlyName );
	}
	
	public CFGAssertionAttributeMapEntry( CFGAssertionAttributeMapEntry other )
	{
		super( other );
		// The enabled state is taken from the other entry's helper, bound to this new instance.
		m_isEnabledImpl = new XmlHasIsEnabledImpl( this, other.getIsEnabledImpl() );
		m_localName = other.getLocalAttrName();
		m_samlName = other.getSamlName();
		m_namespace = other.getNameSpace();
		m_nameFormat = other.getNameFormat();
		m_friendlyName = other.getFriendlyName();
	}
	
	private CFGAssertionAttributeMapEntry( Element elem )
	{
		super( elem );
		m_isEnabledImpl = new XmlHasIsEnabledImpl( this, true, elem );
		// Unlike the string constructor, namespace and friendly name are stored exactly as read,
		// without going through StringUtil.notEmpty.
		m_namespace = XMLUtil.getAttributeNS( elem, Namespace.NULL, ATTR_NAMESPACE );
		m_nameFormat = getNameFormat( XMLUtil.getAttributeNS( elem, Namespace.NULL, ATTR_NAME_FORMAT ));
		m_friendlyName = XMLUtil.getAttributeNS( elem, Namespace.NULL, ATTR_FRIENDLY_NAME );
		// The local name is assigned before the SAML name, because the fallback two lines below
		// reads it.
		m_localName = XMLUtil.getAttributeNS( elem, Namespace.NULL, ATTR_LOCAL_NAME );
		String temp = XMLUtil.getAttributeNS( elem, Namespace.NULL, ATTR_SAML_NAME );
		m_samlName = (StringUtil.isDefined( temp )? temp : getLocalAttrName());
	}
	
	// resolves a name format alias to its full form; undefined formats become the unspecified format
	private final static String getNameFormat( String tempFormat )
	{
		// For example, null or an empty string returns the unspecified-format URN, while a value
		// with no entry in the alias table is returned unchanged.
		if (!(StringUtil.isDefined(tempFormat)))
			return( "urn:oasis:names:tc:SAML:2.0:attrname-format:unspecified" );
		// Looks the input up as an alias; when no defined value is found, the input itself is used
		// as the format.
		String format = SAML2Constants.ALIAS_TO_ATTR_NAME_FORMAT.get( tempFormat );
		if (!(StringUtil.isDefined(format)))
			format = tempFormat;
		return(format);
	}
	
	protected XmlHasIsEnabledImpl getIsEnabledImpl()
	{
		return m_isEnabledImpl;
	}

	@Override
	public boolean isEnabled()
	{
		return(getIsEnabledImpl().isEnabled());
	}
	
	public void setEnabled( boolean enabled )
	{
		getIsEnabledImpl().setEnabled( enabled );
	}

	@Override
	public String getLocalAttrName()
	{
		return m_localName;
	}
	
	public String getSamlName() {
		return m_samlName;
	}

	public String getNameSpace() {
		return m_namespace;
	}

	public String getNameFormat() {
		return m_nameFormat;
	}

	public String getFriendlyName() {
		return m_friendlyName;
	}
	
	/**
	 * Produces "local->saml" for validation messages, with "<undefined>" on either side that is
	 * missing; for example, local "uid" and SAML "mail" give "uid->mail".
	 */
	protected String getValidationNameQualifier()
	{
		StringBuilder buf = new StringBuilder(); 
		if (StringUtil.isDefined( getLocalAttrName() ))
			buf.append( getLocalAttrName() );
		else
			buf.append( "<undefined>" );
		buf.append( "->" );
		if (StringUtil.isDefined( getSamlName() ))
			buf.append( getSamlName() );
		else
			buf.append( "<undefined>" );
		return(buf.toString());
	}
	
	@Override
	public Element createElement(Document document)
	{
		Element elem = super.createElement(document);
		getIsEnabledImpl().append( elem );
		XMLUtil.setAttributeNS( elem, Namespace.NULL, ATTR_NAMESPACE, getNameSpace() );
		XMLUtil.setAttributeNS( elem, Namespace.NULL, ATTR_NAME_FORMAT, getNameFormat(), "unspecified" );
		XMLUtil.setAttributeNS( elem, Namespace.NULL, ATTR_FRIENDLY_NAME, getFriendlyName() );

		XMLUtil.setAttributeNS( elem, Namespace.NULL, ATTR_LOCAL_NAME, getLocalAttrName() );
		XMLUtil.setAttributeNS( elem, Namespace.NULL, ATTR_SAML_NAME, getSamlName() );
		return(elem);
	}
	
	@Override
	public StringBuilder buildString( StringBuilder buf, int indentIncrement )
	{
		buf = super.buildString(buf, indentIncrement);
		StringUtil.toString( buf, getIsEnabledImpl(), indentIncrement+1 );
		StringUtil.toString( buf, "Friendly name", getFriendlyName(), indentIncrement+1 );

		StringUtil.toString( buf, "Local name", getLocalAttrName(), indentIncrement+1 );
		StringUtil.toString( buf, "SAML name", getSamlName(), indentIncrement+1 );
		StringUtil.toString( buf, "Name namespace", getNameSpace(), indentIncrement+1 );
		StringUtil.toString( buf, "Name format", getNameFormat(), indentIncrement+1 );
		return(buf);
	}

	@Override
	public Collection<ValidationItem> getValidationItems( Collection<ValidationItem> validationItems )
	{
		Collection<ValidationItem> items = super.getValidationItems( validationItems );
		if (null != items)
			items.addAll( VALIDATION_DEFINITIONS );
		return(items);
	}
	
	/**
	 * Only the local name is required; namespace, format, friendly name and SAML name are optional
	 * strings, and the enabled attribute defaults to true.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
		CollectionUtil.finalCollection( new AttrDefItem[] {
			HasIsEnabled.ATTR_DEF_ENABLED_DEFAULT_TRUE,
			new AttrDefString( ATTR_NAMESPACE ),
			new AttrDefString( ATTR_NAME_FORMAT ),
			new AttrDefString( ATTR_FRIENDLY_NAME ),
			new AttrDefString( ATTR_LOCAL_NAME, Required.REQUIRED ),
			new AttrDefString( ATTR_SAML_NAME )
		});
	
	@Override
	public void validate( ValidationMessages vmsgs )
	{
		// A disabled entry skips validation entirely, so it is neither checked nor passed to
		// disableIfError.
		if (isEnabled())
		{
			try (ValidationMessages context = vmsgs.pushEntityContext( this, getLoggableName() ))
			{
				super.validate( context );

				// Runs after the superclass validation, handing it the context that has just
				// collected this entry's messages.
				ConfigUtil.disableIfError( this, context );
			}
		}
	}
	
	@Override
	public int hashCode()
	{
		// Chains the hash over the same five name fields that equals compares; the enabled helper
		// is not among the fields added here.
		return(HashCodeUtil.hash( HashCodeUtil.hash( HashCodeUtil.hash( HashCodeUtil.hash(
			       HashCodeUtil.hash( super.hashCode(), getLocalAttrName() ), getNameSpace() ), getNameFormat() ), getFriendlyName() ), getSamlName() ));
	}
	
	@Override
	public boolean equals( Object other )
	{
		if (this == other)
			return(true);
		
		if (!(super.equals(other)))
			return(false);
		
		if (other instanceof CFGAssertionAttributeMapEntry)
		{
			CFGAssertionAttributeMapEntry that = (CFGAssertionAttributeMapEntry) other;
			// All five string fields must match pairwise in addition to the superclass equality.
			return(StringUtil.areReferencesEqual( this.getLocalAttrName(), that.getLocalAttrName() ) &&
						 StringUtil.areReferencesEqual( this.getNameSpace(), that.getNameSpace() ) &&
			       StringUtil.areReferencesEqual( this.getNameFormat(), that.getNameFormat() ) &&
			       StringUtil.areReferencesEqual( this.getFriendlyName(), that.getFriendlyName() ) &&
			       StringUtil.areReferencesEqual( this.getSamlName(), that.getSamlName() ));
		}
		
		return(false);
	}
}
