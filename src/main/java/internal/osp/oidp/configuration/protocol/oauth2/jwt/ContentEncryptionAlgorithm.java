package internal.osp.oidp.configuration.protocol.oauth2.jwt;

import internal.atlaslite.jcce.interfaces.base.HasIsSupported;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * JWT content encryption algorithm enum.
 */
public enum ContentEncryptionAlgorithm implements XMLEnum<ContentEncryptionAlgorithm>, HasIsSupported
{
    /**
     * The default algorithm.
     */
    DEFAULT("default", true),

    /**
     * AES_128_CBC_HMAC_SHA_256 authenticated encryption algorithm.
     */
    A128CBC_HS256("A128CBC-HS256", true),

    /**
     * AES_192_CBC_HMAC_SHA_384 authenticated encryption algorithm.
     */
    A192CBC_HS384("A192CBC-HS384", true),

    /**
     * AES_256_CBC_HMAC_SHA_512 authenticated encryption algorithm.
     */
    A256CBC_HS512("A256CBC-HS512", true),

    /**
     * AES GCM using 128 bit key.
     */
    A128GCM("A128GCM", true),

    /**
     * AES GCM using 192 bit key.
     */
    A192GCM("A192GCM", true),

    /**
     * AES GCM using 256 bit key.
     */
    A256GCM("A256GCM", true);

    /**
     * The string returned by toXml and passed to configuration; each token is spelled in mixed
     * case, such as "A128CBC-HS256".
     */
    private final String m_xml;
    /**
     * Every constant passes true, so isSupported is true for all content encryption algorithms.
     */
    private final boolean m_supported;

    ContentEncryptionAlgorithm(final String xml, final boolean supported)
    {
        m_xml = xml;
        m_supported = supported;
    }

    @Override
    public String toXml()
    {
        return m_xml;
    }

    @Override
    public ContentEncryptionAlgorithm fromXml(final String xml)
    {
        return XMLEnumImpl.fromXml(xml, this);
    }

    @Override
    public ContentEncryptionAlgorithm[] enumValues()
    {
        return values();
    }

    @Override
    public boolean isSupported()
    {
        return m_supported;
    }

    /**
     * Fixed at false for every constant, whatever the token's casing.
     */
    public boolean isIgnoreCase()
    {
        return false;
    }
}
