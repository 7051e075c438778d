package internal.osp.oidp.configuration.protocol.wsfed;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGMetadata;

/**
 * Configuration for WS-Federation identity provider and service provider
 * configuration.
 */
public interface HasWsFedProviderParams
{
	/**
	 * Get the provider identifier.
	 *
	 * @return The identifier.
	 */
	public String getProviderId();

	/**
	 * Set the provider identifier.
	 *
	 * @param id The identifier.
	 */
	public void setProviderId( String id );

	/**
	 * Get the endpoint.
	 *
	 * @return The endpoint.
	 */
	public String getEndpoint();

	/**
	 * Set the endpoint.
	 *
	 * @param endpoint The endpoint.
	 */
	public void setEndpoint( String endpoint );

	/**
	 * Get the signing certificate.
	 *
	 * @return The signing certificate.
	 */
	public String getSigningCertificate();

	/**
	 * Get the metadata entity.
	 *
	 * @return The entity.
	 */
	public CFGMetadata getMetadata();

	/**
	 * Set the signing certificate.
	 *
	 * @param signingCertificate The signing certificate.
	 */
	public void setSigningCertificate( String signingCertificate );

	/**
	 * Validate that either metadata or all of the provider identifier,
	 * endpoint and signing certificate are supplied.
	 *
	 * @param messages               A container for all validation messages.
	 */
	public default void validateMetadata( ValidationMessages messages )
	{
		// Metadata counts as supplied when the entity exists and has either an inline document or
		// a source defined. getMetadata() is called up to three times and must return the same
		// object each time.
		if( ( null == getMetadata() ) ||
			( !StringUtil.isDefined( getMetadata().getMetadata() ) && !StringUtil.isDefined( getMetadata().getSource() ) ) )
		{
			// Without metadata, all three values must be defined; one missing value is enough to
			// fail.
			if( !StringUtil.isDefined( getProviderId() ) || !StringUtil.isDefined( getEndpoint() ) || !StringUtil.isDefined( getSigningCertificate() ) )
			{
				// A single error is added however many values are missing.
				messages.addError( "Missing metadata; one of the following must be supplied: a metadata document, a metadata source URL, "
					+ "or all of a provider identifier, endpoint URL, and signing certificate." );
			}
		}
	}

	/**
	 * Element name for the endpoint.
	 */
	static final String TAG_ENDPOINT = "Endpoint";

	/**
	 * Element name for the signing certificate.
	 */
	static final String TAG_SIGNING_CERT = "SigningCertificate";

	/**
	 * Validation item for the endpoint.
	 */
	static final ValidationItem ENDPOINT_ZERO_OR_ONE =
		new ElementDefStaticChild(
			TAG_ENDPOINT,
			CFGOConstants.CFGO_NS,
			Cardinality.ZEROORONE );

	/**
	 * Validation item for the signing certificate.
	 */
	static final ValidationItem SIGNING_CERT_ZERO_OR_ONE =
		new ElementDefStaticChild(
			TAG_SIGNING_CERT,
			CFGOConstants.CFGO_NS,
			Cardinality.ZEROORONE );
}
