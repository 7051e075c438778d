/*
 * Defines the AuthGrant configuration element, whose data and behaviour are inherited from
 * CFGScopeDefinitionBase; this class only fixes the tag name. Instances parsed from XML are built
 * through the static factory, whose newInstance calls the private Element constructor. Code that
 * builds configuration directly uses the id/index constructor or the copy constructor instead.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

/**
 * The <code>CFGAuthGrant</code> class contains authorization grant configuration data.
 * The <code>CFGAuthGrant</code> class is meant to be acquired from its factory, see {@link #getFactory()}.
 */

public class CFGAuthGrant
	extends CFGScopeDefinitionBase
{
	public static final long serialVersionUID = 5252009001L;

	/**
	 * The factory, the element definition and the id/index constructor all use this one value, so
	 * they stay on the same tag.
	 */
	private static final String TAG_NAME = "AuthGrant";

	//
	//--------------------------------------------------------------------
	//	Factory
	//--------------------------------------------------------------------
	//

	private static final XMLBaseFactory<CFGAuthGrant> FACTORY = new CFGFactoryBase<CFGAuthGrant>(TAG_NAME) {
		/*-----------------------------------------------------------------*/
		@Override
		public CFGAuthGrant newInstance(Element element) {
			// The anonymous factory is nested in this class, so it can reach the private
			// constructor.
			return new CFGAuthGrant(element);
		}
		/*-----------------------------------------------------------------*/
	};

	public static XMLBaseFactory<CFGAuthGrant> getFactory()
	{
		return FACTORY;
	}

	//
	//--------------------------------------------------------------------
	//	Element Definitions
	//--------------------------------------------------------------------
	//

	public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE =
		new ElementDefStaticChild(TAG_NAME,CFGOConstants.CFGO_NS,Cardinality.ZEROORMORE);

	//
	//--------------------------------------------------------------------
	//	Constructors
	//--------------------------------------------------------------------
	//

	public CFGAuthGrant(String id, int index)
	{
		super(id,index,TAG_NAME);
	}

	public CFGAuthGrant(CFGAuthGrant other)
	{
		super(other);
	}

	/**
	 * Private, so XML-backed instances can only be made through getFactory().
	 */
	private CFGAuthGrant(Element element)
	{
		super(element);
	}
}
