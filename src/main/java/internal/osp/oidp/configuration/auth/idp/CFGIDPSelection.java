package internal.osp.oidp.configuration.auth.idp;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGNonRefContractExecutableBase;

import org.w3c.dom.Element;

/**
 * Contract for selecting IdPs.
 *
 *
 */
public class CFGIDPSelection
	extends CFGNonRefContractExecutableBase
{
	/**
	 * XML tag name.
	 */
	private static final String TAG_NAME = "IDPSelection";

	/**
	 * Implementation class.
	 */
	private final static String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.protocol.authentication.classes.IDPSelectionClass";
	
	/**
	 * Factory.
	 */
	private static final XMLBaseFactory<CFGIDPSelection> FACTORY = new CFGFactoryBase<CFGIDPSelection>( TAG_NAME )
	{
		// Builds instances for elements tagged IDPSelection through the private element
		// constructor.
		@Override
		public CFGIDPSelection newInstance( Element elem )
		{
			return new CFGIDPSelection( elem );
		}
	};

	/**
	 * Returns the factory for creating this object from an Xml Element.
	 */
	public static XMLBaseFactory<CFGIDPSelection> getFactory()
	{
		return FACTORY;
	}

	/**
	 * Constructor.
	 * @param id The id of the contract.
	 * @param displayName The display name for presenting to the client.
	 */
	public CFGIDPSelection( final String id, final String displayName )
	{
		// This class has no state of its own, so every constructor only delegates to the base.
		super( id, displayName, TAG_NAME );
	}

	/**
	 * Copy constructor.
	 * @param source The source object to build this from.
	 */
	public CFGIDPSelection( final CFGIDPSelection source )
	{
		super( source );
	}

	/**
	 * Constructor.
	 * @param elem The element containing the XML definition
	 */
	private CFGIDPSelection( final Element elem )
	{
		super( elem );
	}

	/**
	 * Gets the Java class that perform an execution of this interface.
	 *
	 * @return The fully qualified java class name.
	 */
	@Override
	public String getJavaClass()
	{
		// The implementation is named by a plain string. Renaming or moving that class does not
		// cause a compile error here.
		return IMPLEMENTATION_CLASS;
	}
}
