/*
 * Configuration item for the password-checking authentication plugin. Its static factory rebuilds
 * it from a PasswordAuthPlugin XML element, and cloneItem copies it. It reports the runtime class
 * name, the factor-validation operation and the password factor. The enabled flag, validation
 * items, XML output and debug text all come from CFGAuthPluginBase, since this class adds no
 * attributes of its own.
 */
package internal.osp.oidp.configuration.authsource.plugin;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.authsource.AuthFactorDescription;
import internal.osp.oidp.configuration.authsource.CFGAuthPlugin;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Class to support the properties for verifying the password
 */
public class CFGPasswordAuthPlugin
	extends CFGAuthPluginBase
{
	/**
	 * The factory matches elements by this tag and the constructor writes it, so both must share
	 * it for written elements to decode back.
	 */
	private static final String TAG_NAME = "PasswordAuthPlugin";
	private static final String IMPLEMENTATION_NAME =
		"internal.osp.oidp.service.source.authplugin.PasswordAuthPlugin";
	/**
	 * newInstance calls the private element constructor, so XML decoding is reached only through
	 * getFactory.
	 */
	private static final XMLBaseFactory<CFGPasswordAuthPlugin> FACTORY =
		new CFGFactoryBase<CFGPasswordAuthPlugin>(TAG_NAME) {
			@Override
			public CFGPasswordAuthPlugin newInstance(
				Element							element)
			{
				return new CFGPasswordAuthPlugin(element);
			}};

	/**
	 * Gets the factory to decode the tag
	 * @return The factory.
	 */
	public static XMLBaseFactory<CFGPasswordAuthPlugin> getFactory()
	{
		return FACTORY;
	}

	/**
	 * Constructor.
	 * @param name
	 * @param label
	 */
	public CFGPasswordAuthPlugin(
		String						name,
		String						label)
	{
		super(name, label, TAG_NAME);
	}

	/**
	 * Clone the object
	 * @param src The source objecct
	 */
	public CFGPasswordAuthPlugin(
		CFGPasswordAuthPlugin		src)
	{
		// No fields of its own, so the base copy is the whole copy.
		super(src);
	}

	private CFGPasswordAuthPlugin(
		Element						element)
	{
		super(element);
	}

	///////////////////////////////////////////////////////////////////////////
	// From CFGAuthPlugin
	///////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CFGAuthPlugin cloneItem()
	{
		return new CFGPasswordAuthPlugin(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getJavaClass()
	{
		return IMPLEMENTATION_NAME;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends Operation> getOperations()
	{
		return VALIDATE_FACTOR;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends AuthFactorDescription> getHandledFactors()
	{
		// Unlike the status and date-validity plugins, which return empty lists, this plugin
		// handles an authentication factor.
		return PASSWORD_DESCRIPTION;
	}
}
