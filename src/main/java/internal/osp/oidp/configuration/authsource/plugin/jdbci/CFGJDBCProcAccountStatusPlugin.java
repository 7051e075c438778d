package internal.osp.oidp.configuration.authsource.plugin.jdbci;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.authsource.AuthFactorDescription;
import internal.osp.oidp.configuration.authsource.CFGAuthPlugin;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The configuration class to specify a stored procedure account status
 * plugin.
 */
public class CFGJDBCProcAccountStatusPlugin
	extends CFGStoredProcAuthPluginBase
{
	/** The XML tag name:{@value} */
	private static final String TAG_NAME = "JDBCProcAccountStatusPlugin";

	/** The name of the plugin operations attribute:{@value}. */
	private static final String ATTR_PLUGIN_OPERATION = "pluginOperation";

	/** The plugin implementation name:{@value}. */
	private static final String IMPLEMENTATION_NAME = "internal.osp.oidp.service.source.jdbci.plugin.JdbcSpAccountStatusPlugin";

	/** The default stored procedure name:{@value}. */
	private static final String STORED_PROC_NAME_DEFAULT = "validate_account";

	/** The default SQL template:{@value}. */
	private static final String DEFAULT_TEMPLATE_SQL = "'{'?= call {0} (?)'}'";

	/** The default plugin operation. */
	public static final Operation DEFAULT_PLUGIN_OPERATION = Operation.CheckAccountEnabled;

	/** The item's factory. */
	private static final XMLBaseFactory<CFGJDBCProcAccountStatusPlugin> FACTORY = new CFGFactoryBase<CFGJDBCProcAccountStatusPlugin>( TAG_NAME ) {
		// This factory is the only way to build this class from an XML element, because that
		// constructor is private.
		@Override
		public CFGJDBCProcAccountStatusPlugin newInstance( Element element )
		{
			return new CFGJDBCProcAccountStatusPlugin( element );
		}
	};

	/**
	 * Gets the factory for constructing a {@link CFGJDBCProcAccountStatusPlugin}.
	 * 
	 * @return The factory for constructing a {@link CFGJDBCProcAccountStatusPlugin}.
	 */
	public static XMLBaseFactory<CFGJDBCProcAccountStatusPlugin> getFactory()
	{
		return FACTORY;
	};

	/**
	 * The operation supported by the plugin.
	 */
	private Operation m_pluginOperation;

	/**
	 * Creates a new instance of an {@link CFGJDBCProcAccountStatusPlugin}.
	 * The plugin operation, procedure name and SQL template initially take
	 * their default values.
	 * 
	 * @param name The name for the instance.
	 * @param description The description for the instance.
	 */
	public CFGJDBCProcAccountStatusPlugin( String name,
										   String description )
	{
		// The base constructor calls getDefaultProcedureName and getDefaultSQLTemplate before this
		// class's fields are assigned. The overrides must therefore return static constants only.
		super( name, description, TAG_NAME );

		// A null argument stores DEFAULT_PLUGIN_OPERATION, so the operation is never null once
		// construction ends.
		setPluginOperation( null );
	}

	/**
	 * Creates a new instance of a {@link CFGJDBCProcAccountStatusPlugin} based on another instance.
	 * @param accountStatusPlugin The item to base the data from.
	 */
	public CFGJDBCProcAccountStatusPlugin( CFGJDBCProcAccountStatusPlugin accountStatusPlugin )
	{
		super( accountStatusPlugin );

		// The source's operation is never null, so the setter keeps it unchanged.
		setPluginOperation( accountStatusPlugin.getPluginOperation() );
	}

	/**
	 * Creates a new instance of an {@link CFGJDBCProcAccountStatusPlugin}
	 * based on an XML element.
	 * @param element The XML element to use for loading the object.
	 */
	private CFGJDBCProcAccountStatusPlugin( Element element )
	{
		super( element );
		// If the pluginOperation attribute is absent, DEFAULT_PLUGIN_OPERATION is used. The setter
		// would also replace a null.
		setPluginOperation( XMLUtil.getEnumAttributeNS( element, Namespace.NULL, ATTR_PLUGIN_OPERATION, DEFAULT_PLUGIN_OPERATION ) );
	}

	@Override
	public CFGAuthPlugin cloneItem()
	{
		return new CFGJDBCProcAccountStatusPlugin( this );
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
		// In MessageFormat pattern syntax the quoted braces are literal and {0} takes the
		// procedure name. With the default name this gives "{?= call validate_account (?)}": one
		// return value and one input parameter.
		return DEFAULT_TEMPLATE_SQL;
	}

	/**
	 * Gets the value of the plugin operation.
	 * 
	 * @return The value of the plugin operation.
	 */
	public Operation getPluginOperation()
	{
		return m_pluginOperation;
	}

	/**
	 * Sets the value of the plugin operation. This property cannot be null.
	 * If null is passed in the default value is specified.
	 * 
	 * @param pluginOperation The new value of the plugin operation to set.
	 */
	public void setPluginOperation( Operation pluginOperation )
	{
		// Keeps the rule that getPluginOperation never returns null, which getOperations relies
		// on.
		this.m_pluginOperation = (pluginOperation != null) ? pluginOperation : DEFAULT_PLUGIN_OPERATION;
	}

	@Override
	public Collection<? extends Operation> getOperations()
	{
		// This plugin always reports exactly one operation, the configured one.
		return Collections.singleton( getPluginOperation() );
	}

	@Override
	public Collection<? extends AuthFactorDescription> getHandledFactors()
	{
		// This plugin handles no authentication factors.
		return Collections.emptyList();
	}

	/** The properties that are validated. */
	private static final Collection<? extends ValidationItem> VALIDATION_ITEMS = (Collection<? extends ValidationItem>)CollectionUtil.finalCollection(
		new AttrDefEnum[] {
			new AttrDefEnum( ATTR_PLUGIN_OPERATION, DEFAULT_PLUGIN_OPERATION )
				.defaultValue( DEFAULT_PLUGIN_OPERATION )
	} );

	@Override
	public Collection<ValidationItem> getValidationItems( Collection<ValidationItem> validChildItemNames )
	{
		Collection<ValidationItem> itemNames = super.getValidationItems( validChildItemNames );
		// The base may return null. In that case nothing is added and null is passed on.
		if (itemNames != null) itemNames.addAll( VALIDATION_ITEMS );

		return itemNames;
	}

	@Override
	public Element createElement( Document doc )
	{
		Element elem = super.createElement( doc );

		// The default is the same fallback the XML constructor reads with, so writing and reading
		// the element agree.
		XMLUtil.setAttributeNS( elem, Namespace.NULL, ATTR_PLUGIN_OPERATION, getPluginOperation(), DEFAULT_PLUGIN_OPERATION );

		return elem;
	}

	@Override
	public StringBuilder buildString( StringBuilder sb,
									  int level )
	{
		sb = super.buildString( sb, level );

		// Indents one level deeper than the base class entries.
		StringUtil.toString( sb, "Plugin operation", getPluginOperation(), level+1 );

		return sb;
	}
}
