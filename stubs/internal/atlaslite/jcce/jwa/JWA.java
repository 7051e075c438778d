/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.jwa;

import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWSAlgorithm;

import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.interfaces.XECPublicKey;

/**
 * Classifies JSON Web Algorithms (RFC 7518 and later registrations) by their registered names.
 * Names compare exactly, as registered; a name that is not registered belongs to no family. The
 * algorithm families come from the Nimbus JOSE library.
 */
public final class JWA {
    private JWA() {
    }

    /**
     * True for a JWS algorithm: HMAC, RSA, ECDSA or EdDSA signatures. "none" is not one.
     */
    public static boolean isSignatureAlgorithm(String name) {
        if (name == null) {
            return false;
        }
        final JWSAlgorithm alg = new JWSAlgorithm(name);
        return JWSAlgorithm.Family.SIGNATURE.contains(alg) || JWSAlgorithm.Family.HMAC_SHA.contains(alg);
    }

    /**
     * True for an algorithm that works with a public/private key pair: RSA, ECDSA and EdDSA
     * signatures, RSA key encryption and ECDH key agreement.
     */
    public static boolean isAsymmetricKeyAlgorithm(String name) {
        if (name == null) {
            return false;
        }
        return JWSAlgorithm.Family.SIGNATURE.contains(new JWSAlgorithm(name))
            || JWEAlgorithm.Family.ASYMMETRIC.contains(new JWEAlgorithm(name));
    }

    /**
     * True for an algorithm that uses an RSA key: RSASSA signatures and RSA key encryption.
     */
    public static boolean isRSAAlgorithm(String name) {
        if (name == null) {
            return false;
        }
        return JWSAlgorithm.Family.RSA.contains(new JWSAlgorithm(name))
            || JWEAlgorithm.Family.RSA.contains(new JWEAlgorithm(name));
    }

    /**
     * True for an algorithm that uses an elliptic curve key: ECDSA signatures and ECDH key
     * agreement.
     */
    public static boolean isECAlgorithm(String name) {
        if (name == null) {
            return false;
        }
        final JWEAlgorithm jwe = new JWEAlgorithm(name);
        return JWSAlgorithm.Family.EC.contains(new JWSAlgorithm(name))
            || JWEAlgorithm.Family.ECDH_ES.contains(jwe)
            || JWEAlgorithm.Family.ECDH_1PU.contains(jwe);
    }

    /**
     * Returns the JWK key type ("kty") of a public key: "RSA", "EC" or "OKP" (Edwards and
     * Montgomery curve keys); null for null or any other key.
     */
    public static String getKeyType(PublicKey key) {
        if (key instanceof RSAPublicKey) {
            return "RSA";
        }
        if (key instanceof ECPublicKey) {
            return "EC";
        }
        if (key instanceof EdECPublicKey || key instanceof XECPublicKey) {
            return "OKP";
        }
        return null;
    }
}
