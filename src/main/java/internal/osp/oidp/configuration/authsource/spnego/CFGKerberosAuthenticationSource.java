package internal.osp.oidp.configuration.authsource.spnego;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.authsource.CFGAuthSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

/**
 * The root configuration definition for the plugged in implementation
 * for an application to handle authentication for the end-user of an
 * OIDP assertion flow.
 * 
 */
public class CFGKerberosAuthenticationSource extends CFGAuthSourceBase {
    /**
     * Keys the factory and is passed to the base by the primary constructor, so both creation
     * paths use this element name.
     */
    private static final String TAG_NAME = "KerberosAuthenticationSource";

    /**
     * Returned as plain text by getJavaClass. The compiler does not track it, so a rename of the
     * implementation class must be mirrored here.
     */
    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.spnego.KerberosAuthenticationSource";

	private static final XMLBaseFactory<CFGKerberosAuthenticationSource> FACTORY =
		new CFGFactoryBase<CFGKerberosAuthenticationSource> ( TAG_NAME ) {
            @Override
            public CFGKerberosAuthenticationSource newInstance(final Element elemBase) {
                return new CFGKerberosAuthenticationSource (elemBase);
            }
        };

	//	Accessor methods

	public static XMLBaseFactory<CFGKerberosAuthenticationSource> getFactory () { return FACTORY; }

	//	Creation & destruction

	/**
	 *	Primary constructor for use in custom configuration object construction.
	 */
	public CFGKerberosAuthenticationSource (final String id, final String name) {
		super(id, name, TAG_NAME);
	}
	
	/**
	 *	Copy constructor.
	 */
	public CFGKerberosAuthenticationSource(final CFGKerberosAuthenticationSource that) {
		super(that);
	}
	
	/**
	 *	Constructor for use during XML deserialization.
	 *	
	 *	@param	elemBase	The base XML element for the XML content definition XML element.
	 */
	private CFGKerberosAuthenticationSource(final Element elemBase) {
		// This constructor is private, so it is reachable only through FACTORY.
		super(elemBase);
	}
	
    @Override
    public String getJavaClass() {
        return IMPLEMENTATION_CLASS;
    }
}
