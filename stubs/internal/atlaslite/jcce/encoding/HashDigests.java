/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.encoding;

import internal.atlaslite.jcce.crypto.HashAlgorithm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes message digests with the JDK providers.
 */
public final class HashDigests {
    private HashDigests() {
    }

    /**
     * Returns the digest of the data with the given algorithm.
     *
     * @throws NoSuchAlgorithmException for NONE, null, or an algorithm the JDK does not offer
     */
    public static byte[] digest(byte[] data, HashAlgorithm algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(jdkName(algorithm)).digest(data);
    }

    private static String jdkName(HashAlgorithm algorithm) throws NoSuchAlgorithmException {
        if (algorithm == null) {
            throw new NoSuchAlgorithmException("No hash algorithm given");
        }
        switch (algorithm) {
            case MD5:
                return "MD5";
            case SHA_1:
                return "SHA-1";
            case SHA_224:
                return "SHA-224";
            case SHA_256:
                return "SHA-256";
            case SHA_384:
                return "SHA-384";
            case SHA_512:
                return "SHA-512";
            default:
                throw new NoSuchAlgorithmException("Not a digest algorithm: " + algorithm.toXml());
        }
    }
}
