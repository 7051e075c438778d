package internal.osp.oidp.configuration.authsource.x509;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.authsource.CFGAuthSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The root configuration definition for the plugged in implementation
 * for an application to handle authentication for the end-user of an
 * OIDP assertion flow.
 * 
 */
public class CFGX509AuthenticationSource extends CFGAuthSourceBase {
    // Configuration construct name
    private static final String TAG_NAME = "X509AuthenticationSource";

    // Attribute names
    private static final String ATTR_DEFAULT = "default";
    
    // Plugged-in AuthenticationSource implementation for X509Certificate
    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.security.x509.X509AuthenticationSource";

	/**
	 * newInstance routes to the private element constructor, the only path that reads the default
	 * attribute.
	 */
	private static final XMLBaseFactory<CFGX509AuthenticationSource> FACTORY =
		new CFGFactoryBase<CFGX509AuthenticationSource> ( TAG_NAME ) {
            @Override
            public CFGX509AuthenticationSource newInstance(final Element elemBase) {
                return new CFGX509AuthenticationSource (elemBase);
            }
        };

	//	Accessor methods

	public static XMLBaseFactory<CFGX509AuthenticationSource> getFactory () { return FACTORY; }

	//	Creation & destruction

	/**
	 *	Primary constructor for use in custom configuration object construction.
	 */
	public CFGX509AuthenticationSource (final String id, final String name) {
		super(id, name, TAG_NAME);
	}
	
	/**
	 *	Copy constructor.
	 */
	public CFGX509AuthenticationSource(final CFGX509AuthenticationSource that) {
		super(that);
		// The default flag is a field of this class, so the copy sets it after the base state.
		setDefault(that.isDefault());
	}
	
	/**
	 *	Constructor for use during XML deserialization.
	 *	
	 *	@param	elemBase	The base XML element for the XML content definition XML element.
	 */
	private CFGX509AuthenticationSource(final Element elemBase) {
		super(elemBase);
		// A missing attribute reads as false, the same default declared in VALIDATION_DEFS and
		// passed when writing.
		setDefault(XMLUtil.getBooleanAttributeNS(elemBase, Namespace.NULL, ATTR_DEFAULT, false));
	}
	
    @Override
    public String getJavaClass() {
        return IMPLEMENTATION_CLASS;
    }
    
	/**
	 * Starts false, and the primary constructor leaves it so.
	 */
	private boolean m_default;
    
	public boolean isDefault () {
	    return m_default;
	}
	
	public void setDefault (final boolean b) {
	    m_default = b;
	}

    /**
     * The false default here must match the defaults used when reading and writing, or validation
     * and round trips disagree.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFS =
        CollectionUtil.finalCollection ( 
            new AttrDefBoolean ( ATTR_DEFAULT )
                .defaultValue ( false )
        );
    
    @Override
    public Collection<ValidationItem> getValidationItems ( final Collection<ValidationItem> items ) {
        final Collection<ValidationItem> retval = super.getValidationItems ( items );
         // A null result from the base is returned as is, with nothing added.
         if ( retval != null ) {
            retval.addAll ( VALIDATION_DEFS );
        }
         return retval;
    }
    
    /**
     * Returns a DOM element that represents this content item instance.
     * 
     * @param xmldoc	OWNER/CREATOR document
     * @return			The constructed DOM element
     */
    @Override
    public Element createElement (final Document xmldoc) {
    	final Element elem = super.createElement ( xmldoc );
        
        // The trailing false is the same default used when reading, so a round trip yields the
        // same flag.
        XMLUtil.setAttributeNS ( elem, Namespace.NULL, ATTR_DEFAULT, isDefault (), false );
        
        return elem;
    }
	
    @Override
    public StringBuilder buildString (final StringBuilder sb, final int indentLevel) {
        final StringBuilder retval = super.buildString ( sb, indentLevel );
        
        // Written one level deeper than the base output, so the flag nests under it.
        StringUtil.toString ( retval, "Default", isDefault (), false, indentLevel + 1 );
        
        return retval;
    }
}
