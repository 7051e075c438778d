/*
 * Models one trusted WS-Federation service provider as an XML-backed configuration entity with the
 * element name TrustedSP. It carries an endpoint and a signing certificate on top of the base
 * trusted-SP state. The factory reads these values from child elements in the entity's namespace,
 * and createElement writes them back. An enabled entry is validated by the base class, then by the
 * shared metadata rule from HasWsFedProviderParams, and may then disable itself if errors were
 * found.
 */
package internal.osp.oidp.configuration.protocol.wsfed;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;
import internal.osp.oidp.configuration.xml.schema.CFGAttribute;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGTrustedSP;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Configuration for trusted WS-Federation service providers.
 *
 * @see CFGWsFedSPAccessSettings
 */
public class CFGWsFedTrustedSP
		extends CFGTrustedSP< CFGWsFedSPAccessSettings, CFGAttribute >
		implements HasWsFedProviderParams
{
	/**
	 * Get the factory for this class.
	 *
	 * @return The factory.
	 */
	public static XMLBaseFactory< CFGWsFedTrustedSP > getFactory()
	{
		return FACTORY;
	}

	private static final XMLBaseFactory< CFGWsFedTrustedSP > FACTORY =
		new CFGFactoryBase< CFGWsFedTrustedSP >(
			"TrustedSP" )
		{
			@Override
			public CFGWsFedTrustedSP newInstance( Element element )
			{
				return new CFGWsFedTrustedSP( element );
			}
		};

	/**
	 * Constructor.
	 *
	 * @param id      Identifier.
	 */
	public CFGWsFedTrustedSP( String id, String enabled )
	{
		// The endpoint and signing certificate stay null after this constructor, so validation
		// fails unless metadata or all three provider parameters are supplied afterwards.
		super( id, enabled, "TrustedSP" );
	}

	/**
	 * Copy constructor.
	 */
	public CFGWsFedTrustedSP( CFGWsFedTrustedSP copy )
	{
		super( copy );
		// Both values go through the setters, so the copy gets the same StringUtil.notEmpty
		// treatment as newly set values.
		setEndpoint( copy.getEndpoint() );
		setSigningCertificate( copy.getSigningCertificate() );
	}

	/**
	 * Construct from an XML DOM element.
	 *
	 * @param element The DOM element.
	 */
	private CFGWsFedTrustedSP( Element element )
	{
		super( element );
		setEndpoint( XMLUtil.getNS( element, getNamespace(), HasWsFedProviderParams.TAG_ENDPOINT ) );
		setSigningCertificate( XMLUtil.getNS( element, getNamespace(), HasWsFedProviderParams.TAG_SIGNING_CERT ) );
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
		// Returns false because validateMetadata treats an explicit provider id, endpoint and
		// signing certificate as a substitute for metadata.
		return false;
	}

	@Override
	public String getEndpoint()
	{
		return m_endpoint;
	}

	@Override
	public void setEndpoint( String providerEndpoint )
	{
		m_endpoint = StringUtil.notEmpty( providerEndpoint );
	}

	@Override
	public String getSigningCertificate()
	{
		return m_signingCert;
	}

	@Override
	public void setSigningCertificate( String providerSigningCertificate )
	{
		m_signingCert = StringUtil.notEmpty( providerSigningCertificate );
	}

	private String m_endpoint;
	private String m_signingCert;

	/**
	 * Each of Endpoint, SigningCertificate and the access-settings child may appear zero or one
	 * time; this static collection is shared across instances.
	 */
	private final static Collection< ? extends ValidationItem > VALIDATION_DEFS =
		CollectionUtil.< ValidationItem >finalCollection(
			ENDPOINT_ZERO_OR_ONE,
			SIGNING_CERT_ZERO_OR_ONE,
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
			// A null result from the base class passes through untouched.
			coll.addAll( VALIDATION_DEFS );
		}
		return coll;
	}

	@Override
	public void validate( ValidationMessages messages )
	{
		if( isEnabled() )
		{
			// Errors are attributed to this entity while the pushed context is open;
			// try-with-resources closes it afterwards.
			try( ValidationMessages local = messages.pushEntityContext( this ) )
			{
				super.validate( local );
				// Example: with a metadata entity that has neither a document nor a source, an
				// empty endpoint alone is enough to add the missing-metadata error.
				validateMetadata( local );
				// This must follow both checks so that their errors count; the cast requires the
				// incoming messages to be an AuthValidationMessages.
				ConfigUtil.disableIfError( this, (AuthValidationMessages)local, AuthValidationMessages::isIgnoreInvalidProtocolEntities );
			}
		}
	}

	@Override
	public Element createElement( Document document )
	{
		Element e = super.createElement( document );
		XMLUtil.setNotEmptyNS( e, getNamespace(), HasWsFedProviderParams.TAG_ENDPOINT, getEndpoint() );
		XMLUtil.setNotEmptyNS( e, getNamespace(), HasWsFedProviderParams.TAG_SIGNING_CERT, getSigningCertificate() );
		return e;
	}

	@Override
	public StringBuilder buildString( StringBuilder result, int tabs )
	{
		result = super.buildString( result, tabs );

		StringUtil.toString( result, HasWsFedProviderParams.TAG_ENDPOINT, getEndpoint(), tabs + 1 );
		// The endpoint goes through StringUtil.toString, while the certificate goes through
		// toStringEllipsis with 32, one tab deeper than the base output.
		StringUtil.toStringEllipsis( result, "Signing certificate", getSigningCertificate(), 32, tabs + 1 );

		return result;
	}
}
