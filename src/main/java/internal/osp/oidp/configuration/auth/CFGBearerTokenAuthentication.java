package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

/**
<p>This is a very simple authentication schema that accepts a bearer token.</p>

*/

public class CFGBearerTokenAuthentication
	extends CFGBasicAuthBase
	{
	
	/**
	Configuration tag name for a BearerTokenAuthentication
	*/
	private static final String TAG_NAME = "BearerTokenAuthentication";
	
	/**
	Implementation class for this configuration object.
	*/
	private static final String IMPLEMENTATION_CLASS =
		"internal.osp.oidp.service.authentication.classes.BearerTokenAuthenticationClass";
	
	/**
	Factory for reading in objects of this type
	*/
	private static final XMLBaseFactory <CFGBearerTokenAuthentication> FACTORY =
		new CFGFactoryBase <CFGBearerTokenAuthentication> (TAG_NAME)
			{
			// The element constructor is private, so this factory is the only way to build an
			// instance from XML.
			@Override
			public CFGBearerTokenAuthentication newInstance
				(
				Element e
				)
				{
				return (new CFGBearerTokenAuthentication (e));
				}
			};
			
	/**
	Get the factory that can read elements of this type
	
	@return	Factory that can read in elements of this type
	*/
	public static XMLBaseFactory <CFGBearerTokenAuthentication> getFactory
		()
		{
		return (FACTORY);
		}

	/**
	Constructor
	
	@param id
		ID
	@param name
		name
	*/
	public CFGBearerTokenAuthentication
		(
		String id,
		String name
		)
		{
		// All settings come from CFGBasicAuthBase. This class only contributes its tag name and
		// implementation class.
		super (id, name, TAG_NAME);
		}
			
	/**
	Copy constructor
	
	@param src
	*/
	public CFGBearerTokenAuthentication
		(
		CFGBearerTokenAuthentication src
		)
		{
		super (src);
		}
	
	/**
	Constructor used by the factory
	
	@param element
	*/
	private CFGBearerTokenAuthentication
		(
		Element element
		)
		{
		super (element);
		}
	
	/**
	@see CFGContractExecutableBase#getJavaClass()
	*/
	@Override
	public String getJavaClass
		()
		{
		// This is a plain string, so the compiler cannot check it. It must match the service class
		// name exactly.
		return (IMPLEMENTATION_CLASS);
		}
	}
