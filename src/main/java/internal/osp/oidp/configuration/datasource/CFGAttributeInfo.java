package internal.osp.oidp.configuration.datasource;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.encoding.EncodingType;
import internal.atlaslite.jcce.encoding.HasEncodingDefinition;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *	Defines an attribute that contains or is used
 *	to generated expected information.
 */
public class CFGAttributeInfo extends CFGXmlBase implements HasId, HasEncodingDefinition, HasIsEnabled {
    private static final String TAG_NAME = "AttributeInfo";

    private static final String ATTR_NAME = "name";
    private static final String ATTR_IN_ENCODING = "inEncoding";
    private static final String ATTR_OUT_ENCODING = "outEncoding";
    private static final String ATTR_CHARSET = "charSet";
    /**
     * The lowercase alias is accepted when reading, but createElement writes only charSet.
     */
    private static final String ATTR_CHARSET_ALIAS = "charset";
    
	/**
	 * A parent may hold any number of these elements, including none.
	 */
	public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild ( TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE );

	//	Instance variables

	private static final XMLBaseFactory<CFGAttributeInfo> FACTORY =
		new CFGFactoryBase<CFGAttributeInfo> ( TAG_NAME ) {
			@Override
			public CFGAttributeInfo newInstance ( final Element elemBase ) {
				return new CFGAttributeInfo ( elemBase );
			}
		};

	/**
	 * Every constructor passes true as the enabled default. The copy takes its state from the
	 * source instead.
	 */
	private final XmlHasIsEnabledImpl m_isEnabledImpl;
	
	/**
	 * Final with no setter, and getId returns it, so the id is fixed once the object is built.
	 */
	private final String m_name;
	private EncodingType m_inEncoding;
	private EncodingType m_outEncoding;
	private Charset m_charset;

	//	Accessor methods

	public static XMLBaseFactory<CFGAttributeInfo> getFactory () { return FACTORY; }

	//	Creation & destruction
	
	/**
	 *	Primary constructor for use in custom configuration object construction.
	 */
	public CFGAttributeInfo ( final String attrName ) {
		super ( TAG_NAME );
		
		// Runs the setters with null so the defaults apply: NONE for both encodings and UTF-8 for
		// the charset.
		m_isEnabledImpl = new XmlHasIsEnabledImpl ( this, true );
		m_name = attrName;
		setInEncoding ( null );
		setOutEncoding ( null );
		setCharset ( null );
	}
	
	/**
	 *	Copy constructor.
	 */
	public CFGAttributeInfo ( final CFGAttributeInfo that ) {
		super ( that );

		// The enabled state comes from the source's impl rather than being reset to the default.
		m_isEnabledImpl = new XmlHasIsEnabledImpl ( this, that.getIsEnabledImpl () );
		m_name = that.getName ();
		setInEncoding ( that.getInEncoding () );
		setOutEncoding ( that.getOutEncoding () );
		setCharset ( that.getCharset () );
	}
	
	/**
	 *	Constructor for use during XML deserialization.
	 *	
	 *	@param	elemBase	The base XML element for the XML content definition XML element.
	 */
	private CFGAttributeInfo ( final Element elemBase ) {
		super ( elemBase );
		
		m_isEnabledImpl = new XmlHasIsEnabledImpl ( this, true, elemBase );
		// Null when the attribute is absent. Validation lists name as required, and
		// getValidationNameQualifier substitutes a placeholder.
		m_name = XMLUtil.getAttributeNS ( elemBase, Namespace.NULL, ATTR_NAME );
		setInEncoding ( XMLUtil.getEnumAttributeNS ( elemBase, Namespace.NULL, ATTR_IN_ENCODING, EncodingType.NONE ) );
		setOutEncoding ( XMLUtil.getEnumAttributeNS ( elemBase, Namespace.NULL, ATTR_OUT_ENCODING, EncodingType.NONE ) );
		
		// Chooses between charSet and its alias charset. The presence check and the read below use
		// whichever name this returns.
		final String attrCharset = XMLUtil.getAttrNameNS ( elemBase, Namespace.NULL, ATTR_CHARSET, ATTR_CHARSET_ALIAS );
		if ( XMLUtil.hasAttributeNS ( elemBase, Namespace.NULL, attrCharset ) ) {
			final String charsetName = XMLUtil.getAttributeNS ( elemBase, Namespace.NULL, attrCharset );
			try {
				// A malformed or unknown name is recorded as a construction error rather than
				// thrown. In that case the setter installs UTF-8.
				setCharset ( Charset.forName ( charsetName ) );
			} catch ( final IllegalCharsetNameException | UnsupportedCharsetException ixset ) {
				getConstructionMessages ().addConstructionError ( "Unrecognized charset specifier: " + charsetName );
				setCharset ( null );
			}
		} else {
			// With no charset attribute, the setter installs UTF-8.
			setCharset ( null );
		}
	}

	//	HasIsEnabled methods
	
	protected XmlHasIsEnabledImpl getIsEnabledImpl () { return m_isEnabledImpl; }

	@Override
	public boolean isEnabled () { return getIsEnabledImpl ().isEnabled (); }

	public void setEnabled ( final boolean enabled ) { getIsEnabledImpl ().setEnabled ( enabled ); }

	//	HasId methods

	public String getId () { return getName (); }
	
	//	Accessor methods
	
	public String getName () { return m_name; }
	
	/**
	 * Returns the decoding specification that is to be applied to attribute data before it is elevated.
	 */
	public EncodingType getInEncoding () { return m_inEncoding; }
	
	/**
	 * Sets the decoding specification.
	 * 
	 * @param encoding	The <code>enum</code> instance, or null if the default decoding is to be used
	 */
	public void setInEncoding ( final EncodingType encoding ) { m_inEncoding = encoding != null ? encoding : EncodingType.NONE; }
	
	/**
	 * Returns the encoding <code>enum</code> instance that is to be applied to elevated data in order to produce string data.
	 */
	public EncodingType getOutEncoding () { return m_outEncoding; }
	
	/**
	 * Sets the encoding specification.
	 * 
	 * @param encoding	The <code>enum</code> instance, or null if the default encoding is to be used
	 */
	public void setOutEncoding ( final EncodingType encoding ) { m_outEncoding = encoding != null ? encoding : EncodingType.NONE; }
	
	/**
	 * Returns the instance used to translate byte data into string data for output.
	 */
	public Charset getCharset () { return m_charset; }
	
	/**
	 *	Sets the instance to be used to translate byte data into string data.
	 *
	 *	@param	charset	The charset to be used or null if UTF-8 is to be used.
	 */
	public void setCharset ( final Charset charset ) { m_charset = charset != null ? charset : StringUtil.UTF_8; }
	
    /**
     * Labels this entry in validation messages. A missing or empty name yields the fixed
     * placeholder text.
     */
    protected String getValidationNameQualifier () {
    	return StringUtil.isDefined ( getName () ) ? getName () : "misconfigured: no-name";
    }

    /**
     * The encoding defaults here are NONE, matching the constructors and createElement. Both
     * charset spellings are optional strings, and the charset name is checked only when the
     * element constructor parses it.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
		CollectionUtil.finalCollection ( 
			CFGAttributeInfo.ATTR_DEF_ENABLED_DEFAULT_TRUE,
			new AttrDefString ( ATTR_NAME, Required.REQUIRED ),
			new AttrDefEnum ( ATTR_IN_ENCODING, EncodingType.NONE ).defaultValue ( EncodingType.NONE ),
			new AttrDefEnum ( ATTR_OUT_ENCODING, EncodingType.NONE ).defaultValue ( EncodingType.NONE ),
			new AttrDefString ( ATTR_CHARSET ),
			new AttrDefString ( ATTR_CHARSET_ALIAS )
		);
    
    @Override
    public Collection<ValidationItem> getValidationItems ( final Collection<ValidationItem> items ) {
        final Collection<ValidationItem> retval = super.getValidationItems ( items );
        
        // A null result from the base passes through unchanged.
        if ( null != retval ) {
            retval.addAll ( VALIDATION_DEFINITIONS );
        }
        
        return retval;
    }
    
	@Override
	public void validate ( final ValidationMessages messages ) {
		// A disabled entry is skipped entirely and produces no messages.
		if ( isEnabled () ) {
			// Try-with-resources closes the nested context even if validation throws.
			try ( final ValidationMessages messagesNested = messages.pushNestedEntityContext ( this ) ) {
				super.validate ( messagesNested );

				// Must follow super.validate so that the errors it recorded are already in
				// messagesNested.
				ConfigUtil.disableIfError ( this, messagesNested );
			}
		}
	}

	/**
	 * Returns a DOM element that represents this content item instance.
	 * 
	 * @param xmldoc	OWNER/CREATOR document
	 * @return			The constructed DOM element
	 */
    @Override
    public Element createElement ( final Document xmldoc ) {
    	final Element elem = super.createElement ( xmldoc );
        
        getIsEnabledImpl ().append ( elem );
        
        XMLUtil.setAttributeNS ( elem, Namespace.NULL, ATTR_NAME, getName () );
        // The trailing default, NONE, matches the default used when reading, keeping a round trip
        // stable.
        XMLUtil.setAttributeNS ( elem, Namespace.NULL, ATTR_IN_ENCODING, getInEncoding (), EncodingType.NONE );
        XMLUtil.setAttributeNS ( elem, Namespace.NULL, ATTR_OUT_ENCODING, getOutEncoding (), EncodingType.NONE );
        // Compared by name, with UTF-8 as the default. getCharset must be non-null here.
        XMLUtil.setAttributeNS ( elem, Namespace.NULL, ATTR_CHARSET, getCharset ().name (), StringUtil.UTF_8.name () );
        
        return elem;
    }
    
    @Override
    public StringBuilder buildString ( final StringBuilder builder, final int indentLevel ) {
        super.buildString ( builder, indentLevel );
        
        StringUtil.toString ( builder, getIsEnabledImpl (), indentLevel + 1 );
        StringUtil.toString ( builder, "Name", getName (), indentLevel + 1 );
        StringUtil.toString ( builder, "Inbound encoding", getInEncoding (), indentLevel + 1 );
        StringUtil.toString ( builder, "Outbound encoding", getOutEncoding (), indentLevel + 1 );
        // Needs a non-null charset, as createElement does.
        StringUtil.toString ( builder, "Charset", getCharset ().name (), indentLevel + 1 );
        
        return builder;
    }
}
