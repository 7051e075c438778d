/*
 * Models an Organization element in the CFGO namespace with optional name and url attributes.
 * Instances come from values, from a copy, or from a DOM element; the DOM constructor is private,
 * so the XML route goes only through the static factory. The name and url values are stored as
 * given by plain setters. Validation adds optional definitions for both attributes and relaxes id
 * and display name to optional. createElement writes both attributes back without a namespace,
 * matching how the DOM constructor reads them, and buildString prints them under labels.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.AttrDefUrl;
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
 * Configuration/XML/Internal schema Organization implementation
 */
public class CFGOrganization extends CFGBase {

	/** Element tag name */
	private static final String TAG_NAME = "Organization";

	/** Attribute names */
	private static final String ATTR_NAME = "name";
	private static final String ATTR_URL = "url";

	/** Zero or one occurrence definition */
	public static final ValidationItem ELEMENT_DEF_ZERO_OR_ONE = 
			new ElementDefStaticChild( TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE );

	/** Factory */
	private static final XMLBaseFactory< CFGOrganization > FACTORY = 
		new CFGFactoryBase< CFGOrganization >( TAG_NAME ) {
			// The anonymous factory is the only code here that calls the private DOM constructor,
			// tying the Organization tag to this class.
			@Override
			public CFGOrganization newInstance( final Element element ) {
				return new CFGOrganization( element );
			}
		};


	/**
	 * Get the factory for the creation of instances of this class.
	 * 
	 * @return factory for instances.
	 */
	public static XMLBaseFactory< CFGOrganization > getFactory() {
		return FACTORY;
	}


	/**
	 * Construct a new instance
	 * 
	 * @param id identifier.
	 * @param displayName display name.
	 * @param name organization name.
	 * @param url organization URL.
	 */
	public CFGOrganization( final String id, final String displayName, final String name, 
							final String url ) {
		// The setters store name and url with no checks, so null or malformed values are accepted
		// here and only validation looks at them.
		super( id, displayName, TAG_NAME );
		setName( name );
		setUrl( url );
	}


	/**
	 * Copy constructor.
	 * 
	 * @param source source instance.
	 */
	public CFGOrganization( final CFGOrganization source ) {
		super( source );
		// Strings are immutable, so copying the references gives the copy independent values.
		setName( source.getName() );
		setUrl( source.getUrl() );
	}


	/**
	 * XML DOM constructor.
	 * 
	 * Call via the factory mechanism.
	 * 
	 * @param element element from which to initialize.
	 */
	private CFGOrganization( final Element element ) {
		super( element );
		// Both attributes are read with Namespace.NULL, that is as unqualified attributes, not in
		// the CFGO namespace of the element itself.
		setName( XMLUtil.getAttributeNS( element, Namespace.NULL, ATTR_NAME ) );
		setUrl( XMLUtil.getAttributeNS( element, Namespace.NULL, ATTR_URL ) );
	}


	/**
	 * Gives the name attribute as the id synonym, which fits the validation list making the id
	 * attribute optional.
	 */
	protected String getIdAttrSynonym() {
		return ATTR_NAME;
	}


	/**
	 * @return name.
	 */
	public String getName() {
		return m_name;
	}


	/**
	 * @param value name.
	 */
	public void setName( final String value ) {
		m_name = value;
	}


	/**
	 * @return URL.
	 */
	public String getUrl() {
		return m_url;
	}


	/**
	 * @param value URL.
	 */
	public void setUrl( final String value ) {
		// The URL is not checked here; its form is checked only by the AttrDefUrl definition
		// during validation.
		m_url = value;
	}


	/** Validation definitions. */
	private static final Collection< ? extends ValidationItem > VALIDATION_DEFINITIONS =
		CollectionUtil.finalCollection( 
			new ValidationItem[]{
				new AttrDefString( ATTR_NAME, Namespace.NULL, Required.OPTIONAL ),
				new AttrDefUrl( ATTR_URL, Namespace.NULL, Required.OPTIONAL ),
				HasId.ATTR_DEF_OVERRIDE_ID_AS_OPTIONAL,
				HasDisplayName.ATTR_DEF_OVERRIDE_DISPLAY_NAME_AS_OPTIONAL });

	@Override
	public Collection< ValidationItem > getValidationItems( final Collection< ValidationItem > defs ) {
		final Collection< ValidationItem > items = super.getValidationItems( defs );
		// A null result from the superclass is returned as is, with no Organization definitions
		// added.
		if ( null != items )
			items.addAll( VALIDATION_DEFINITIONS );
		return items;
	}


	@Override
	public Element createElement( final Document doc ) {
		final Element element = super.createElement( doc );
		// Values are written with Namespace.NULL, the same way the DOM constructor reads them, so
		// an element written and read back keeps name and url.
		XMLUtil.setAttributeNS( element, Namespace.NULL, ATTR_NAME, getName() );
		XMLUtil.setAttributeNS( element, Namespace.NULL, ATTR_URL, getUrl() );
		return element;
	}


	@Override
	public StringBuilder buildString( final StringBuilder builder, final int indent ) {
		final StringBuilder buf = super.buildString( builder, indent );
		// Both fields are printed at indent + 1, one level below the lines the superclass writes.
		StringUtil.toString( buf, "Name", getName(), indent + 1 );
		StringUtil.toString( buf, "URL", getUrl(), indent + 1 );
		return buf;
	}


	/** Name. */
	private String m_name;

	/** URL. */
	private String m_url;
}
