/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * W3C XML Encryption (1.0 and 1.1) algorithm identifiers. Each algorithm has its URI and a short
 * alias, the fragment of the URI (for example "aes256-cbc"), which configuration may use instead.
 */
public final class XmlEnc {

    private static final String XMLENC = "http://www.w3.org/2001/04/xmlenc#";
    private static final String XMLENC11 = "http://www.w3.org/2009/xmlenc11#";
    private static final String XMLDSIG = "http://www.w3.org/2000/09/xmldsig#";
    private static final String XMLDSIG_MORE = "http://www.w3.org/2001/04/xmldsig-more#";

    private enum Kind {
        CONTENT, KEY_TRANSPORT_RSA, KEY_WRAP, DIGEST, MGF
    }

    private static final class Algorithm {
        final String m_uri;
        final Kind m_kind;
        final boolean m_deprecated;

        Algorithm(String uri, Kind kind, boolean deprecated) {
            m_uri = uri;
            m_kind = kind;
            m_deprecated = deprecated;
        }
    }

    /** Keyed by lower-case alias. */
    private static final Map<String, Algorithm> BY_ALIAS = new LinkedHashMap<>();
    /** Keyed by URI. */
    private static final Map<String, String> ALIAS_BY_URI = new LinkedHashMap<>();

    static {
        // block (content) encryption
        add(XMLENC, "tripledes-cbc", Kind.CONTENT, true);
        add(XMLENC, "aes128-cbc", Kind.CONTENT, false);
        add(XMLENC, "aes192-cbc", Kind.CONTENT, false);
        add(XMLENC, "aes256-cbc", Kind.CONTENT, false);
        add(XMLENC11, "aes128-gcm", Kind.CONTENT, false);
        add(XMLENC11, "aes192-gcm", Kind.CONTENT, false);
        add(XMLENC11, "aes256-gcm", Kind.CONTENT, false);
        // key transport
        add(XMLENC, "rsa-1_5", Kind.KEY_TRANSPORT_RSA, true);
        add(XMLENC, "rsa-oaep-mgf1p", Kind.KEY_TRANSPORT_RSA, false);
        add(XMLENC11, "rsa-oaep", Kind.KEY_TRANSPORT_RSA, false);
        // symmetric key wrap
        add(XMLENC, "kw-tripledes", Kind.KEY_WRAP, true);
        add(XMLENC, "kw-aes128", Kind.KEY_WRAP, false);
        add(XMLENC, "kw-aes192", Kind.KEY_WRAP, false);
        add(XMLENC, "kw-aes256", Kind.KEY_WRAP, false);
        // digests
        add(XMLDSIG, "sha1", Kind.DIGEST, false);
        add(XMLDSIG_MORE, "sha224", Kind.DIGEST, false);
        add(XMLENC, "sha256", Kind.DIGEST, false);
        add(XMLDSIG_MORE, "sha384", Kind.DIGEST, false);
        add(XMLENC, "sha512", Kind.DIGEST, false);
        add(XMLENC, "ripemd160", Kind.DIGEST, false);
        // mask generation functions for RSA-OAEP
        add(XMLENC11, "mgf1sha1", Kind.MGF, false);
        add(XMLENC11, "mgf1sha224", Kind.MGF, false);
        add(XMLENC11, "mgf1sha256", Kind.MGF, false);
        add(XMLENC11, "mgf1sha384", Kind.MGF, false);
        add(XMLENC11, "mgf1sha512", Kind.MGF, false);
    }

    private static void add(String base, String alias, Kind kind, boolean deprecated) {
        String uri = base + alias;
        BY_ALIAS.put(alias, new Algorithm(uri, kind, deprecated));
        ALIAS_BY_URI.put(uri, alias);
    }

    private XmlEnc() {
    }

    /**
     * @param alias a short alias such as "aes128-gcm", matched ignoring case
     * @return the algorithm URI, or null when the text is not a known alias (a URI included)
     */
    public static String getAlgorithmFromAlias(String alias) {
        if (alias == null) {
            return null;
        }
        Algorithm alg = BY_ALIAS.get(alias.trim().toLowerCase(Locale.ROOT));
        return (alg != null) ? alg.m_uri : null;
    }

    /**
     * @param algorithm an algorithm URI
     * @return its short alias, or null when the URI is not known
     */
    public static String getAliasFromAlgorithm(String algorithm) {
        return (algorithm != null) ? ALIAS_BY_URI.get(algorithm.trim()) : null;
    }

    /** @return the known algorithm for a URI or alias, or null */
    private static Algorithm find(String algorithm) {
        if (algorithm == null) {
            return null;
        }
        String alias = getAliasFromAlgorithm(algorithm);
        return BY_ALIAS.get((alias != null) ? alias : algorithm.trim().toLowerCase(Locale.ROOT));
    }

    private static boolean isKind(String algorithm, Kind kind) {
        Algorithm alg = find(algorithm);
        return alg != null && alg.m_kind == kind;
    }

    /** @return true for a block encryption algorithm (URI or alias) */
    public static boolean isContentEncryptionAlgorithm(String algorithm) {
        return isKind(algorithm, Kind.CONTENT);
    }

    /** @return true for a key transport or key wrap algorithm (URI or alias) */
    public static boolean isKeyManagementAlgorithm(String algorithm) {
        return isKind(algorithm, Kind.KEY_TRANSPORT_RSA) || isKind(algorithm, Kind.KEY_WRAP);
    }

    /** @return true for an RSA key transport algorithm (URI or alias) */
    public static boolean isRSAAlgorithm(String algorithm) {
        return isKind(algorithm, Kind.KEY_TRANSPORT_RSA);
    }

    /** @return true for a digest algorithm (URI or alias) */
    public static boolean isDigestAlgorithm(String algorithm) {
        return isKind(algorithm, Kind.DIGEST);
    }

    /** @return true for a mask generation function (URI or alias) */
    public static boolean isMGFAlgorithm(String algorithm) {
        return isKind(algorithm, Kind.MGF);
    }

    /**
     * @return true for algorithms that should no longer be used: Triple DES and RSA PKCS#1 v1.5
     */
    public static boolean isDeprecatedAlgorithm(String algorithm) {
        Algorithm alg = find(algorithm);
        return alg != null && alg.m_deprecated;
    }
}
