package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

/**
 * This is the client-side DPoP configuration. It adds nothing to CFGDPoPBase beyond its own type
 * and factory.
 */
public class CFGDPoPClient
	extends CFGDPoPBase
{
	//
	//--------------------------------------------------------------------
	//Factory
	//--------------------------------------------------------------------
	//

	private static final XMLBaseFactory<CFGDPoPClient> FACTORY=new CFGFactoryBase<CFGDPoPClient>(TAG_NAME)
	{
		/*-----------------------------------------------------------------*/
		/**
		 * Creates and returns a new instance declared by the specified node.
		 * 
		 * @param eleDPoP the node that declares the {@link CFGDPoPClient} object that is
		 *          to be returned.
		 */

		@Override
		public CFGDPoPClient newInstance(Element eleDPoP) {return new CFGDPoPClient(eleDPoP);}
		/*-----------------------------------------------------------------*/
	};

	/**
	 * This factory uses the same DPoP tag name as CFGDPoPProtocol.
	 */
	public static XMLBaseFactory<CFGDPoPClient> getFactory() {return FACTORY;}

	/*-------------------------------------------------------------------------*/
	////////////////////////////////////////////////////////////////////////////////
	//Initialization/Termination

	public CFGDPoPClient() {}

	/*-------------------------------------------------------------------------*/
	/**
	 * Copy constructor.
	 * 
	 * @param other the {@link CFGDPoPClient} object to create a copy of; cannot be {@code null}.
	 */

	public CFGDPoPClient(CFGDPoPClient other) {super(other);}

	/**
	 * Private: reached only through FACTORY.
	 */
	private CFGDPoPClient(Element eleDPoP) {super(eleDPoP);}

	/*-------------------------------------------------------------------------*/
}
