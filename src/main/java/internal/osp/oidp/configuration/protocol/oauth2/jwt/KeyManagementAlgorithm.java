package internal.osp.oidp.configuration.protocol.oauth2.jwt;

import internal.atlaslite.jcce.interfaces.base.HasIsSupported;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * JWT Key Management Algorithm enum.
 */
public enum KeyManagementAlgorithm implements XMLEnum<KeyManagementAlgorithm>, HasIsSupported
{
    /**
     * No algorithm; do not encrypt the JWT.
     */
    NONE("none", false, true),

    /**
     * The default algorithm.
     */
    DEFAULT("default", false, true),

    /**
     * Direct key agreement. The agreed upon or shared symmetric key will be used
     * directly as the content encryption key.
     */
    DIR("dir", false, true),

    /**
     * RSA1_5 key management algorithm.
     */
    RSA1_5("RSA1_5", false, true),

    /**
     * RSA-OAEP key management algorithm.
     */
    RSA_OAEP("RSA-OAEP", false, true),

    /**
     * RSA-OAEP-256 key management algorithm.
     */
    RSA_OAEP_256("RSA-OAEP-256", false, true),

    /**
     * Elliptic curve Diffie-Hellman Ephemeral Static key agreement using the
     * Concat KDF.
     */
    ECDH_ES("ECDH-ES", false, true),

    /**
     * Elliptic curve Diffie-Hellman Ephemeral Static key agreement using the
     * Concat KDF and using the AES KEY WRAP with 128 bits key.
     */
    ECDH_ES_A128KW("ECDH-ES+A128KW", false, true),

    /**
     * Elliptic curve Diffie-Hellman Ephemeral Static key agreement using the
     * Concat KDF and using the AES KEY WRAP with 192 bits key.
     */
    ECDH_ES_A192KW("ECDH-ES+A192KW", false, true),


    /**
     * Elliptic curve Diffie-Hellman Ephemeral Static key agreement using the
     * Concat KDF and using the AES KEY WRAP with 256 bits key.
     */
    ECDH_ES_A256KW("ECDH-ES+A256KW", false, true),

    /**
     * AES KEY WRAP with 128 bits key.
     */
    A128KW("A128KW", true, true),

    /**
     * AES KEY WRAP with 192 bits key.
     */
    A192KW("A192KW", true, true),

    /**
     * AES KEY WRAP with 256 bits key.
     */
    A256KW("A256KW", true, true),

    /**
     * AES GCM Key Wrapping with 128 bit key.
     */
    A128GCMKW("A128GCMKW", true, true),

    /**
     * AES GCM Key Wrapping with 192 bit key.
     */
    A192GCMKW("A192GCMKW", true, true),

    /**
     * AES GCM Key Wrapping with 256 bit key.
     */
    A256GCMKW("A256GCMKW", true, true),

    /**
     * PBES2 with HMAC SHA-256 and AES KEY WRAP with 128 bit key.
     */
    PBES2_HS256_A128KW("PBES2-HS256+A128KW", true, false),

    /**
     * PBES2 with HMAC SHA-384 and AES KEY WRAP with 192 bit key.
     */
    PBES2_HS384_A192KW("PBES2-HS384+A192KW", true, false),

    /**
     * PBES2 with HMAC SHA-512 and AES KEY WRAP with 256 bit key.
     */
    PBES2_HS512_A256KW("PBES2-HS512+A256KW", true, false);

    private final String m_xml;
    /**
     * True only for the AES key wrap, AES GCM key wrap and PBES2 constants. NONE, DEFAULT, DIR,
     * the RSA constants and the ECDH-ES constants all pass false, DIR included, so code branching
     * on isSymmetric sees DIR as not symmetric.
     */
    private final boolean m_symmetric;
    /**
     * False only for the three PBES2 constants; every other constant, NONE and DEFAULT included,
     * reports itself supported.
     */
    private final boolean m_supported;

    /**
     * Arguments are ordered token, symmetric, supported. The two booleans sit side by side, so
     * swapping them in a new constant still compiles and silently changes both flags.
     */
    KeyManagementAlgorithm(final String xml, final boolean symmetric, final boolean supported)
    {
        m_xml = xml;
        m_symmetric = symmetric;
        m_supported = supported;
    }

    @Override
    public String toXml()
    {
        return m_xml;
    }

    @Override
    public KeyManagementAlgorithm fromXml(final String xml)
    {
        return XMLEnumImpl.fromXml(xml, this);
    }

    @Override
    public KeyManagementAlgorithm[] enumValues()
    {
        return values();
    }

    /**
     * Indicates if this algorithm is a symmetric encryption algorithm.
     *
     * @return true if this algorithm is symmetric
     */
    public boolean isSymmetric()
    {
        return m_symmetric;
    }

    @Override
    public boolean isSupported()
    {
        return m_supported;
    }

    /**
     * Fixed at false for every constant.
     */
    public boolean isIgnoreCase()
    {
        return false;
    }
}
