/*
 * Models one trusted WS-Federation identity provider as an XML-backed configuration entity with
 * the element name TrustedIDP. It adds an endpoint and a signing certificate to the state the base
 * trusted-IDP class keeps. The factory builds an instance from a DOM element and reads both values
 * from child elements in the entity's namespace, and createElement writes them back the same way.
 * Validation runs only for enabled entries, in this order: the base checks, then the
 * metadata-or-parameters rule from HasWsFedProviderParams, then a possible self-disable.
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
import internal.osp.oidp.configuration.xml.schema.CFGTrustedIDP;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Configuration for trusted WS-Federation identity providers.
 *
 * @see CFGWsFedIDPAccessSettings
 */
public class CFGWsFedTrustedIDP
		extends CFGTrustedIDP< CFGWsFedIDPAccessSettings, CFGAttribute >
		implements HasWsFedProviderParams
{
	/**
	 * Get the factory for this class.
	 *
	 * @return The factory.
	 */
	public static XMLBaseFactory< CFGWsFedTrustedIDP > getFactory()
	{
		return FACTORY;
	}

	private static final XMLBaseFactory< CFGWsFedTrustedIDP > FACTORY =
		new CFGFactoryBase< CFGWsFedTrustedIDP >(
			"TrustedIDP" )
		{
			@Override
			public CFGWsFedTrustedIDP newInstance( Element element )
			{
				return new CFGWsFedTrustedIDP( element );
			}
		};

	/**
	 * Constructor.
	 *
	 * @param id      Identifier.
	 */
	public CFGWsFedTrustedIDP( String id, String enabled )
	{
		// The endpoint and certificate fields start null, so validateMetadata reports an error
		// unless metadata or all three parameters are set later.
		super( id, enabled, "TrustedIDP" );
	}

	/**
	 * Copy constructor.
	 */
	public CFGWsFedTrustedIDP( CFGWsFedTrustedIDP copy )
	{
		super( copy );
		// Copying through the setters runs the copied values through the same StringUtil.notEmpty
		// step as fresh input.
		setEndpoint( copy.getEndpoint() );
		setSigningCertificate( copy.getSigningCertificate() );
	}

	/**
	 * Construct from an XML DOM element.
	 *
	 * @param element The DOM element.
	 */
	private CFGWsFedTrustedIDP( Element element )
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
	protected XMLBaseFactory< ? extends CFGWsFedIDPAccessSettings > getAccessSettingsFactory()
	{
		return CFGWsFedIDPAccessSettings.getFactory();
	}

	@Override
	protected CFGWsFedIDPAccessSettings newAccessSettings()
	{
		return new CFGWsFedIDPAccessSettings();
	}

	@Override
	public boolean isMetadataRequired()
	{
		// Metadata is optional here because validate applies validateMetadata, which accepts a
		// provider id, endpoint and signing certificate in its place.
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
	 * Permits at most one Endpoint, one SigningCertificate and one access-settings child; it is
	 * built once and shared by all instances.
	 */
	private final static Collection< ? extends ValidationItem > VALIDATION_DEFS =
		CollectionUtil.< ValidationItem >finalCollection(
			ENDPOINT_ZERO_OR_ONE,
			SIGNING_CERT_ZERO_OR_ONE,
			new ElementDefStaticChild(
				CFGWsFedIDPAccessSettings.getFactory().getQName(),
				Cardinality.ZEROORONE )
		);

	@Override
	public Collection< ValidationItem > getValidationItems(
		Collection< ValidationItem > current )
	{
		Collection< ValidationItem > coll = super.getValidationItems( current );
		if( null != coll )
		{
			// If the base class returns null, null is returned unchanged and these items are not
			// added.
			coll.addAll( VALIDATION_DEFS );
		}
		return coll;
	}

	@Override
	public void validate( ValidationMessages messages )
	{
		if( isEnabled() )
		{
			// Messages recorded in this block carry this entity's context, which the
			// try-with-resources closes at the end.
			try( ValidationMessages local = messages.pushEntityContext( this ) )
			{
				super.validate( local );
				// Example: with no metadata, and a provider id and endpoint set but no signing
				// certificate, one error is added; a metadata document or source alone avoids it.
				validateMetadata( local );
				// This runs last so it sees the errors from both checks above; local must be an
				// AuthValidationMessages, or the cast throws ClassCastException.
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
		// The certificate uses toStringEllipsis with a limit of 32; both lines are indented one
		// tab beyond the base output.
		StringUtil.toStringEllipsis( result, "Signing certificate", getSigningCertificate(), 32, tabs + 1 );

		return result;
	}
}
