package internal.osp.oidp.configuration.protocol.oauth2.jwt;

/**
 * Interface for accessing JWT cryptographic algorithms.
 */
public interface HasJWTConfiguration
{
    /**
     * Get the JWT signature algorithm.
     *
     * @return the algorithm being used
     */
    SignatureAlgorithm getSignatureAlgorithm();

    /**
     * Get the JWT key management algorithm.
     *
     * @return the algorithm being used
     */
    KeyManagementAlgorithm getKeyManagementAlgorithm();

    /**
     * Get the JWT content encryption algorithm.
     *
     * @return the algorithm being used
     */
    ContentEncryptionAlgorithm getContentEncryptionAlgorithm();
}
