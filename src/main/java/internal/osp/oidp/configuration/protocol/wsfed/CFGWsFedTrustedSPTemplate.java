/*
 * Models a WS-Federation service provider template as an XML-backed configuration entity with the
 * element name TrustedSPTemplate. It uses the same protocol id and access-settings type as
 * CFGWsFedTrustedSP but does not implement HasWsFedProviderParams, so it has no endpoint or
 * signing certificate. All of its state lives in the base template class, and the factory creates
 * instances from DOM elements.
 */
package internal.osp.oidp.configuration.protocol.wsfed;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGAttribute;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGTrustedSPTemplate;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Configuration for trusted WS-Federation service provider templates.
 *
 * @see CFGWsFedSPAccessSettings
 */
public class CFGWsFedTrustedSPTemplate
extends CFGTrustedSPTemplate< CFGWsFedSPAccessSettings, CFGAttribute >
{
	/**
	 * Get the factory for this class.
	 *
	 * @return The factory.
	 */
	public static XMLBaseFactory< CFGWsFedTrustedSPTemplate > getFactory()
	{
		return FACTORY;
	}

	private static final XMLBaseFactory< CFGWsFedTrustedSPTemplate > FACTORY =
		new CFGFactoryBase< CFGWsFedTrustedSPTemplate >(
			"TrustedSPTemplate" )
		{
		@Override
		public CFGWsFedTrustedSPTemplate newInstance( Element element )
		{
			// The factory is the only caller of the private element constructor.
			return new CFGWsFedTrustedSPTemplate( element );
		}
		};

		/**
		 * Constructor.
		 *
		 * @param id      Identifier.
		 */
		public CFGWsFedTrustedSPTemplate( String id, String enabled )
		{
			super( id, enabled, "TrustedSPTemplate" );
		}

		/**
		 * Copy constructor.
		 */
		public CFGWsFedTrustedSPTemplate( CFGWsFedTrustedSPTemplate copy )
		{
			// Copies only base-class state, since this class adds no fields of its own.
			super( copy );
		}

		/**
		 * Construct from an XML DOM element.
		 *
		 * @param element The DOM element.
		 */
		private CFGWsFedTrustedSPTemplate( Element element )
		{
			super( element );
		}

		@Override
		protected String getProtocolId()
		{
			return "wsfed";
		}

		@Override
		protected XMLBaseFactory< ? extends CFGWsFedSPAccessSettings > getAccessSettingsFactory()
		{
			return CFGWsFedSPAccessSettings.getFactory();
		}

		@Override
		protected CFGWsFedSPAccessSettings newAccessSettings()
		{
			return new CFGWsFedSPAccessSettings();
		}

		@Override
		public boolean isMetadataRequired()
		{
			return false;
		}

		/**
		 * Declares just the access-settings child, at most once; there are no Endpoint or
		 * SigningCertificate items as there are for the trusted SP.
		 */
		private final static Collection< ? extends ValidationItem > VALIDATION_DEFS =
			CollectionUtil.< ValidationItem >finalCollection(
				new ElementDefStaticChild(
					CFGWsFedSPAccessSettings.getFactory().getQName(),
					Cardinality.ZEROORONE )
			);

		@Override
		public Collection< ValidationItem > getValidationItems(
			Collection< ValidationItem > current )
		{
			Collection< ValidationItem > coll = super.getValidationItems( current );
			if( null != coll )
			{
				// If the base class returns null, the result stays null and nothing is appended.
				coll.addAll( VALIDATION_DEFS );
			}
			return coll;
		}
}
