package internal.osp.oidp.configuration.protocol.oauth2.jwt;

import internal.atlaslite.jcce.interfaces.base.HasIsSupported;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.util.SystemUtil;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * Enum listing the supported JWT cryptographic signature algorithms by NAM
 */
public enum SignatureAlgorithm implements XMLEnum<SignatureAlgorithm>, HasIsSupported
{
    /**
     * Default signature algorithm will be defined by NAM default algorithm
     */
    DEFAULT("default", true),

    /**
     * HMAC using SHA-256.
     */
    HS256("HS256", true),

    /**
     * HMAC using SHA-384.
     */
    HS384("HS384", true),

    /**
     * HMAC using SHA-512.
     */
    HS512("HS512", true),

    /**
     * RSA using SHA-256.
     */
    RS256("RS256", true),

    /**
     * RSA using SHA-384.
     */
    RS384("RS384", true),

    /**
     * RSA using SHA-512.
     */
    RS512("RS512", true),

    /**
     * ECDSA using P-256 and SHA-256.
     */
    ES256("ES256", true),

    /**
     * ECDSA using P-384 and SHA-384.
     */
    ES384("ES384", true),

    /**
     * ECDSA using P-521 and SHA-512.
     */
    ES512("ES512", true),

    /**
     * RSASSA-PSS using SHA-256 and MGF1 with SHA-256
     */
    PS256("PS256", SystemUtil.JAVA_11),

    /**
     * RSASSA-PSS using SHA-384 and MGF1 with SHA-384
     */
    PS384("PS384", SystemUtil.JAVA_11),

    /**
     * RSASSA-PSS using SHA-512 and MGF1 with SHA-512
     */
    PS512("PS512", SystemUtil.JAVA_11),

    /**
     * Unsecured JWTs
     */
    NONE("none", false);

    private final String m_xml;
    private final boolean m_symmetric;
    private final boolean m_supported;

    /**
     * Used by the PS256, PS384 and PS512 constants. Support is decided once, when the enum class
     * initialises, by comparing the running Java version with the given one; compareTo >= 0 means
     * the running version is JAVA_11 or later.
     */
    SignatureAlgorithm(final String xml, final SystemUtil.JavaVersion javaVersion)
    {
        // A change in Java version needs a restart before these constants report a different
        // value.
        this(xml, SystemUtil.getJavaVersion().compareTo(javaVersion) >= 0);
    }

    SignatureAlgorithm(final String xml, final boolean defaultIsSupportedValue)
    {
        m_xml = xml;
        // Derived from the token through JWA instead of passed in, so a new constant needs no flag
        // but depends on JWA recognising its token. A token that JWA does not report as a
        // signature algorithm always gives false here.
        m_symmetric = JWA.isSignatureAlgorithm(xml) && !JWA.isAsymmetricKeyAlgorithm(xml);
        // NONE is the only constant passing false, so only the unsecured option reports itself
        // unsupported.
        m_supported = defaultIsSupportedValue;
    }

    @Override
    public SignatureAlgorithm fromXml(final String xml)
    {
        return XMLEnumImpl.fromXml(xml, this);
    }

    @Override
    public String toXml()
    {
        return m_xml;
    }

    @Override
    public SignatureAlgorithm[] enumValues()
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

    public boolean isIgnoreCase()
    {
        return false;
    }
}
