package internal.osp.oidp.configuration.authsource.selection;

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
public class CFGSelectionAuthenticationSource extends CFGAuthSourceBase
{
	/**
	 * The same name keys the factory and is passed to the base by the primary constructor, so
	 * deserialized and hand-built instances share one element name.
	 */
	private static final String TAG_NAME = "SelectionAuthenticationSource";
	
	/**
	 * Returned as plain text by getJavaClass. The compiler does not check it, so renaming or
	 * moving the implementation class means editing this string.
	 */
	private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.selection.SelectionAuthenticationSource";

	private static final XMLBaseFactory<CFGSelectionAuthenticationSource> FACTORY =
		new CFGFactoryBase<CFGSelectionAuthenticationSource> ( TAG_NAME ) {
			@Override
			public CFGSelectionAuthenticationSource newInstance ( final Element elemBase ) {
				return new CFGSelectionAuthenticationSource ( elemBase );
			}
		};
	
	//	Accessor methods

	public static XMLBaseFactory<CFGSelectionAuthenticationSource> getFactory () { return FACTORY; }

	//	Creation & destruction

	/**
	 *	Primary constructor for use in custom configuration object construction.
	 */
	public CFGSelectionAuthenticationSource ( final String id, final String name ) {
		super ( id, name, TAG_NAME );
	}
	
	/**
	 *	Copy constructor.
	 */
	public CFGSelectionAuthenticationSource ( final CFGSelectionAuthenticationSource that ) {
		super ( that );
	}
	
	/**
	 *	Constructor for use during XML deserialization.
	 *	
	 *	@param	elemBase	The base XML element for the XML content definition XML element.
	 */
	private CFGSelectionAuthenticationSource ( final Element elemBase ) {
		// This constructor is private, so XML input reaches this class only through FACTORY.
		super ( elemBase );
	}
	
	@Override
	public String getJavaClass () {
		return IMPLEMENTATION_CLASS;
	}
}
