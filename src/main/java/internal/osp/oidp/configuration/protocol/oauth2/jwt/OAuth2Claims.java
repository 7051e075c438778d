package internal.osp.oidp.configuration.protocol.oauth2.jwt;

import internal.atlaslite.jcce.jwt.JWTClaims;
import internal.atlaslite.jcce.jwt.claims.JWTArrayOfStrings;
import internal.atlaslite.jcce.jwt.claims.JWTByteArray;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.jwt.claims.JWTString;

import java.util.Collection;

/**
 * OAuth 2.0 specific claims
 */
public interface OAuth2Claims extends JWTClaims
{
    /**
     * {@link #SCOPE}
     */
    String CLAIM_SCOPE = "scope";

    /**
     * {@link #EXCLUDED}
     */
    String CLAIM_EXCLUDED = "excluded";

    /**
     * {@link #PRIVATE}
     */
    String CLAIM_PRIVATE = "_pvt";

    /**
     * {@link #REVOCATION_IDS}
     */
    String CLAIM_REVOCATION_IDS = "_revids";

    /**
     * {@link #TRACKING_ID}
     */
    String CLAIM_TRACKING_ID = "txn";

    /**
     * Provides access to the raw scope claim value.
     */
    JWTClaimDefinition<Collection<? extends String>> SCOPE = new JWTArrayOfStrings(CLAIM_SCOPE);

    /**
     * Provides access to the raw excluded claims claim value.
     */
    JWTClaimDefinition<Collection<? extends String>> EXCLUDED = new JWTArrayOfStrings(CLAIM_EXCLUDED);

    /**
     * Provides access to the raw private data claim value.
     */
    JWTClaimDefinition<byte[]> PRIVATE = new JWTByteArray(CLAIM_PRIVATE);

    /**
     * Provides access to the raw revocation values claim value.
     */
    JWTClaimDefinition<Collection<? extends String>> REVOCATION_IDS = new JWTArrayOfStrings(CLAIM_REVOCATION_IDS);

    /**
     * Provides access to the raw tracking ID claim value.
     */
    JWTClaimDefinition<String> TRACKING_ID = new JWTString(CLAIM_TRACKING_ID);

    /**
     * Gets the unknown claims.
     *
     * @return the unknown claim names
     */
    Collection<? extends String> getUnknownClaimNames();

    /**
     * Gets the scope.
     *
     * @return the scope.
     */
    Collection<? extends String> getScope();

    /**
     * Sets the scope.
     *
     * @param scope the scope
     */
    void setScope(Collection<? extends String> scope);

    /**
     * Gets the excluded claims.
     *
     * @return the excluded claims.
     */
    Collection<? extends String> getExcludedClaims();

    /**
     * Sets the excluded claims.
     *
     * @param excludedClaims the excluded claims
     */
    void setExcludedClaims(Collection<? extends String> excludedClaims);

    /**
     * Gets the private data.
     *
     * @return the private data bytes.
     */
    byte[] getPrivateData();

    /**
     * Sets the private data.
     *
     * @param privateData the private data
     */
    void setPrivateData(byte[] privateData);


    /**
     * Gets the revocation IDs.
     *
     * @return the revocation IDs
     */
    Collection<? extends String> getRevocationIds();

    /**
     * Sets the revocation IDs.
     *
     * @param revocationIds the revocation IDs
     */
    void setRevocationIds(Collection<? extends String> revocationIds);

    /**
     * Gets the tracking ID.
     *
     * @return the tracking ID
     */
    String getTrackingId();

    /**
     * Sets the tracking ID.
     *
     * @param trackingId the tracking ID
     */
    void setTrackingId(String trackingId);
}
