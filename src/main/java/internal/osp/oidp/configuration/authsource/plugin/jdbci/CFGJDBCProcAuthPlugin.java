package internal.osp.oidp.configuration.authsource.plugin.jdbci;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.authsource.AuthFactorDescription;
import internal.osp.oidp.configuration.authsource.CFGAuthPlugin;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * The configuration class to specify a stored procedure authentication
 * plugin.
 */
public class CFGJDBCProcAuthPlugin
	extends CFGStoredProcAuthPluginBase
{
	/** The XML tag name:{@value}. */
	private static final String TAG_NAME = "JDBCProcAuthPlugin";

	/** The plugin implementation name:{@value}. */
	private static final String IMPLEMENTATION_NAME = "internal.osp.oidp.service.source.jdbci.plugin.JdbcSpPasswordAuthPlugin";

	/** The default stored procedure name:{@value}. */
	private static final String STORED_PROC_NAME_DEFAULT = "authenticate_user";

	/** The default SQL template for stored procedures:{@value}. */
	private static final String TEMPLATE_SQL_DEFAULT = "'{'?= call {0} (?, ?)'}'";

	/** The item's factory. */
	private static final XMLBaseFactory<CFGJDBCProcAuthPlugin> FACTORY = new CFGFactoryBase<CFGJDBCProcAuthPlugin>( TAG_NAME ) {
		@Override
		public CFGJDBCProcAuthPlugin newInstance( Element element )
		{
			// This factory is the only way to build this class from an XML element, because that
			// constructor is private.
			return new CFGJDBCProcAuthPlugin( element );
		}
	};

	/**
	 * Gets the factory for constructing a {@link CFGJDBCProcAuthPlugin}.
	 * 
	 * @return The factory for constructing a {@link CFGJDBCProcAuthPlugin}.
	 */
	public static XMLBaseFactory<CFGJDBCProcAuthPlugin> getFactory()
	{
		return FACTORY;
	};

	/**
	 * Creates a new instance of an {@link CFGJDBCProcAuthPlugin}. The
	 * procedure name and SQL template initially take their default values.
	 * 
	 * @param name The name for the instance.
	 * @param description The description for the instance.
	 */
	public CFGJDBCProcAuthPlugin( String name,
								  String description )
	{
		// The base constructor fills the procedure name and SQL template from the overrides below.
		// Those overrides return static constants because this class's fields are not yet set at
		// that point.
		super( name, description, TAG_NAME );
	}

	/**
	 * Creates a new instance of a {@link CFGJDBCProcAuthPlugin} based on another instance.
	 * @param procAuthPlugin The item to base the data from.
	 */
	public CFGJDBCProcAuthPlugin( CFGJDBCProcAuthPlugin procAuthPlugin )
	{
		super( procAuthPlugin );
	}

	/**
	 * Creates a new instance of an {@link CFGJDBCProcAuthPlugin}
	 * based on an XML element.
	 * @param element The XML element to use for loading the object.
	 */
	private CFGJDBCProcAuthPlugin( Element element )
	{
		super( element );
	}

	@Override
	public CFGAuthPlugin cloneItem()
	{
		return new CFGJDBCProcAuthPlugin( this );
	}

	@Override
	public String getJavaClass()
	{
		return IMPLEMENTATION_NAME;
	}

	@Override
	protected String getDefaultProcedureName()
	{
		return STORED_PROC_NAME_DEFAULT;
	}

	@Override
	protected String getDefaultSQLTemplate()
	{
		// Formatted with the default name, this gives "{?= call authenticate_user (?, ?)}": one
		// return value and two input parameters.
		return TEMPLATE_SQL_DEFAULT;
	}

	@Override
	public Collection<? extends Operation> getOperations()
	{
		// The operations and factors are the same as for CFGJDBCUserAuthPlugin. Only the
		// implementation class and the stored procedure settings differ.
		return VALIDATE_FACTOR;
	}

	@Override
	public Collection<? extends AuthFactorDescription> getHandledFactors()
	{
		return PASSWORD_DESCRIPTION;
	}
}
