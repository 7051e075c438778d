package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGAttribute;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGTrustedIDP;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * SAML2 trusted identity provider. It ties CFGTrustedIDP to SAML2 access settings and plain
 * CFGAttribute entries.
 */
public class CFGSAML2TrustedIDP
	extends CFGTrustedIDP< CFGSAML2IDPAccessSettings, CFGAttribute >
	{
	/**
	 * The element name here matches the tag passed by the public constructor, so built and parsed
	 * instances use the same element.
	 */
	private static final XMLBaseFactory< CFGSAML2TrustedIDP > FACTORY =
										new CFGFactoryBase< CFGSAML2TrustedIDP >( "TrustedIDP" )
		{
		@Override
		public CFGSAML2TrustedIDP newInstance( Element e )
			{
			return new CFGSAML2TrustedIDP( e );
			}
		};
	/** Returns the factory for this CFGSAML2TrustedIDP class */
	public static XMLBaseFactory< CFGSAML2TrustedIDP > getFactory()
		{
		return FACTORY;
		}
	
	/**
	 * Constructs a CFGSAML2TrustedIDP
	 * @param id identity provider ID
	 * @param alias identity provider alias
	 */
	public CFGSAML2TrustedIDP( String id, String alias )
		{
		super( id,alias, "TrustedIDP" );
		}

	/** Constructs a CFGSAML2TrustedIDP from a template */
	public CFGSAML2TrustedIDP( CFGSAML2TrustedIDP tmplt )
		{
		super( tmplt );
		}

	/** Constructs a CFGSAML2TrustedIDP */
	private CFGSAML2TrustedIDP( Element e )
		{
		super( e );
		}
	// ========================================================================================
	// Get/Set methods
	// ========================================================================================
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getProtocolId()
		{
		// Protocol id reported for this identity provider type.
		return "saml2";
		}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected XMLBaseFactory< ? extends CFGSAML2IDPAccessSettings > getAccessSettingsFactory()
		{
		// Used to read access settings from XML, while newAccessSettings below builds an empty one
		// instead.
		return CFGSAML2IDPAccessSettings.getFactory();
		}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected CFGSAML2IDPAccessSettings newAccessSettings()
		{
		return new CFGSAML2IDPAccessSettings();
		}
	/**
	 * Returns a flag indicating whether or not identity providers of this type require metadata
	 *
	 * @return true if this type requires metadata; false otherwise
	 */
	@Override
	public boolean isMetadataRequired()
		{
		// Always true for this type: a SAML2 identity provider is not complete without metadata.
		return true;
		}


	// ========================================================================================
	// getValidationItems
	// ========================================================================================
	private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection
		(
		new ElementDefStaticChild[] {
		// CFGSAML2TrustedIDP has a single optional instance of CFGSAML2IDPAccessSettings
		new ElementDefStaticChild(
			CFGSAML2IDPAccessSettings.getFactory().getQName(), Cardinality.ZEROORONE)
		}
		);
	// ========================================================================================
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
		{
		// If the base class returns null, nothing is added and null is returned.
		Collection<ValidationItem> valItems = super.getValidationItems(items);
		if (null != valItems) valItems.addAll(VALIDATION_DEFS);
		return valItems;
		}
	}
