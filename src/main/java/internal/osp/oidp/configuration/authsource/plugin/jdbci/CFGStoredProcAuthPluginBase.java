package internal.osp.oidp.configuration.authsource.plugin.jdbci;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.authsource.plugin.CFGPrincipalNameAuthPluginBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The configuration class to specify a stored procedure plugin.
 */
public abstract class CFGStoredProcAuthPluginBase
	extends CFGPrincipalNameAuthPluginBase
{
	/** The name of the stored procedure name attribute:{@value}. */
	private static final String ATTR_PROCEDURE_NAME = "procedureName";

	/** The name of the SQL template attribute:{@value}. */
	private static final String ATTR_SQL_TEMPLATE = "sqlTemplate";

	/**
	 * The stored procedure name.
	 */
	private String m_procedureName;

	/**
	 * The SQL template to execute the stored procedure.
	 */
	private String m_sqlTemplate;

	/**
	 * Creates a new instance of an {@link CFGStoredProcAuthPluginBase}. The
	 * procedure name and SQL template initially take their default values.
	 * 
	 * @param name The name for the instance.
	 * @param description The description for the instance.
	 * @param tagName The XML tag name.
	 */
	protected CFGStoredProcAuthPluginBase( String name,
										   String description,
										   String tagName )
	{
		// The setters below call the abstract default getters during construction, before any
		// subclass field is initialized. Overrides must not depend on instance state.
		super( name, description, tagName );

		setProcedureName( null );
		setSQLTemplate( null );
	}

	/**
	 * Creates a new instance of a {@link CFGStoredProcAuthPluginBase} based on another instance.
	 * @param procAuthPluginBase The item to base the data from.
	 */
	protected CFGStoredProcAuthPluginBase( CFGStoredProcAuthPluginBase procAuthPluginBase )
	{
		super( procAuthPluginBase );

		// The source values were already defaulted, so they pass through the setters unchanged.
		setProcedureName( procAuthPluginBase.getProcedureName() );
		setSQLTemplate( procAuthPluginBase.getSQLTemplate() );
	}

	/**
	 * Creates a new instance of an {@link CFGStoredProcAuthPluginBase}
	 * based on an XML element.
	 * @param element The XML element to use for loading the object.
	 */
	protected CFGStoredProcAuthPluginBase( Element element )
	{
		super( element );
		// A value that StringUtil.isDefined rejects, including an absent attribute, falls back to
		// the subclass default.
		setProcedureName( XMLUtil.getAttributeNS( element, Namespace.NULL, ATTR_PROCEDURE_NAME ) );
		setSQLTemplate( XMLUtil.getAttributeNS( element, Namespace.NULL, ATTR_SQL_TEMPLATE ) );
	}

	/**
	 * Gets the default stored procedure name.
	 * 
	 * @return The default stored procedure name.
	 */
	protected abstract String getDefaultProcedureName();

	/**
	 * Gets the default SQL template for stored procedures.
	 * 
	 * @return The default SQL template for stored procedures.
	 */
	protected abstract String getDefaultSQLTemplate();

	/**
	 * Gets the value of the stored procedure name.
	 * 
	 * @return The value of the stored procedure name.
	 */
	public String getProcedureName()
	{
		return m_procedureName;
	}

	/**
	 * Sets the value of the stored procedure name. This property cannot be
	 * null. If null is passed in the default value is specified.
	 * 
	 * @param procedureName The new value of the stored procedure name to set.
	 */
	public void setProcedureName( String procedureName )
	{
		// Uses StringUtil.isDefined rather than a plain null check, so the field always holds
		// either a value it accepts or the subclass default.
		this.m_procedureName = StringUtil.isDefined( procedureName ) ? procedureName : getDefaultProcedureName();
	}

	/**
	 * Gets the value of the SQL template.
	 * 
	 * @return The value of the SQL template.
	 */
	public String getSQLTemplate()
	{
		return m_sqlTemplate;
	}

	/**
	 * Sets the value of the SQL template. This property cannot be null.
	 * If null is passed in the default value is specified.
	 * 
	 * @param sqlTemplate The new value of the SQL template to set.
	 */
	public void setSQLTemplate( String sqlTemplate )
	{
		this.m_sqlTemplate = StringUtil.isDefined( sqlTemplate ) ? sqlTemplate : getDefaultSQLTemplate();
	}

	/** The properties that are validated. */
	private static final Collection<? extends ValidationItem> VALIDATION_ITEMS = (Collection<? extends ValidationItem>)CollectionUtil.finalCollection(
		new AttrDefString[] {
			new AttrDefString( ATTR_PROCEDURE_NAME ),
			new AttrDefString( ATTR_SQL_TEMPLATE )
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

		// The defaults come from the subclass, so each plugin type compares against its own
		// procedure name and template.
		XMLUtil.setAttributeNS( elem, Namespace.NULL, ATTR_PROCEDURE_NAME, getProcedureName(), getDefaultProcedureName() );
		XMLUtil.setAttributeNS( elem, Namespace.NULL, ATTR_SQL_TEMPLATE, getSQLTemplate(), getDefaultSQLTemplate() );

		return elem;
	}

	@Override
	public StringBuilder buildString( StringBuilder sb,
		int level )
	{
		sb = super.buildString( sb, level );

		// Indents one level deeper than the base class entries.
		StringUtil.toString( sb, "Stored procedure name", getProcedureName(), level + 1 );
		StringUtil.toString( sb, "SQL template", getSQLTemplate(), level + 1 );

		return sb;
	}
}
