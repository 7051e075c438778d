package internal.osp.oidp.configuration.authsource.plugin.jdbci;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.authsource.AuthFactorDescription;
import internal.osp.oidp.configuration.authsource.CFGAuthPlugin;
import internal.osp.oidp.configuration.authsource.plugin.CFGPrincipalNameAuthPluginBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * The configuration class to specify a JDBC database user authentication
 * plugin.
 */
public class CFGJDBCUserAuthPlugin
	extends CFGPrincipalNameAuthPluginBase
{
	/** The XML tag name:{@value}. */
	private static final String TAG_NAME = "JDBCUserAuthPlugin";

	/** The plugin implementation name:{@value}. */
	private static final String IMPLEMENTATION_NAME = "internal.osp.oidp.service.source.jdbci.plugin.JdbcDbUserAuthPlugin";

	/** The item's factory. */
	private static final XMLBaseFactory<CFGJDBCUserAuthPlugin> FACTORY = new CFGFactoryBase<CFGJDBCUserAuthPlugin>( TAG_NAME ) {
		// This factory is the only way to build this class from an XML element, because that
		// constructor is private.
		@Override
		public CFGJDBCUserAuthPlugin newInstance( Element element )
		{
			return new CFGJDBCUserAuthPlugin( element );
		}
	};

	/**
	 * Gets the factory for constructing a {@link CFGJDBCUserAuthPlugin}.
	 * @return The factory for constructing a {@link CFGJDBCUserAuthPlugin}.
	 */
	public static XMLBaseFactory<CFGJDBCUserAuthPlugin> getFactory()
	{
		return FACTORY;
	};

	/**
	 * Creates a new instance of an {@link CFGJDBCUserAuthPlugin}. All
	 * attributes are initially null.
	 * @param name The name for the instance.
	 * @param description The description for the instance.
	 */
	public CFGJDBCUserAuthPlugin( String name,
								  String description )
	{
		// This class extends CFGPrincipalNameAuthPluginBase directly, so it has no procedure name
		// or SQL template to default.
		super( name, description, TAG_NAME );
	}

	/**
	 * Creates a new instance of a {@link CFGJDBCUserAuthPlugin} based on another instance.
	 * @param userAuthPlugin The item to base the data from.
	 */
	public CFGJDBCUserAuthPlugin( CFGJDBCUserAuthPlugin userAuthPlugin )
	{
		super( userAuthPlugin );
	}

	/**
	 * Creates a new instance of an {@link CFGJDBCUserAuthPlugin}
	 * based on an XML element.
	 * @param element The XML element to use for loading the object.
	 */
	private CFGJDBCUserAuthPlugin( Element element )
	{
		super( element );
	}

	@Override
	public CFGAuthPlugin cloneItem()
	{
		// The copy carries only the base-class settings, since this class adds no fields.
		return new CFGJDBCUserAuthPlugin( this );
	}

	@Override
	public String getJavaClass()
	{
		return IMPLEMENTATION_NAME;
	}

	@Override
	public Collection<? extends Operation> getOperations()
	{
		// Reports the same operations and factors as CFGJDBCProcAuthPlugin.
		return VALIDATE_FACTOR;
	}

	@Override
	public Collection<? extends AuthFactorDescription> getHandledFactors()
	{
		return PASSWORD_DESCRIPTION;
	}
}
