/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.jwk;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.jwk.AsymmetricJWK;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.KeyOperation;
import com.nimbusds.jose.jwk.OctetKeyPair;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.EdECPoint;
import java.security.spec.EdECPublicKeySpec;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One key of a JSON Web Key set (RFC 7517), backed by a parsed Nimbus {@link JWK}.
 */
public class JWKey {
    private final JWK m_jwk;
    private final PublicKey m_publicKey;

    JWKey(JWK jwk) {
        m_jwk = jwk;
        m_publicKey = toPublicKey(jwk);
    }

    private static PublicKey toPublicKey(JWK jwk) {
        if (jwk instanceof OctetKeyPair) {
            return toPublicKey((OctetKeyPair) jwk);
        }
        if (jwk instanceof AsymmetricJWK) {
            try {
                return ((AsymmetricJWK) jwk).toPublicKey();
            } catch (JOSEException | RuntimeException e) {
                // Key material that the JDK cannot turn into a public key (such as an unsupported
                // curve) leaves the key without one.
                return null;
            }
        }
        return null;
    }

    /**
     * Builds the JDK key of an OKP key (RFC 8037): "x" holds the little-endian public value; for
     * the Edwards curves its top bit is the parity of the x coordinate.
     */
    private static PublicKey toPublicKey(OctetKeyPair okp) {
        final String curve = okp.getCurve().getName();
        final byte[] x = okp.getX().decode();
        final byte[] bigEndian = new byte[x.length];
        for (int i = 0; i < x.length; i++) {
            bigEndian[i] = x[x.length - 1 - i];
        }
        try {
            final NamedParameterSpec params = new NamedParameterSpec(curve);
            if (Curve.Ed25519.getName().equals(curve) || Curve.Ed448.getName().equals(curve)) {
                final boolean xOdd = (bigEndian[0] & 0x80) != 0;
                bigEndian[0] &= 0x7f;
                final EdECPoint point = new EdECPoint(xOdd, new BigInteger(1, bigEndian));
                return KeyFactory.getInstance("EdDSA").generatePublic(new EdECPublicKeySpec(params, point));
            }
            if (Curve.X25519.getName().equals(curve) || Curve.X448.getName().equals(curve)) {
                return KeyFactory.getInstance("XDH").generatePublic(new XECPublicKeySpec(params, new BigInteger(1, bigEndian)));
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            // not a usable public value
        }
        return null;
    }

    JWK getJWK() {
        return m_jwk;
    }

    /**
     * The public key of an RSA, EC or OKP key; null for a symmetric key or key material that
     * cannot be used as a public key.
     */
    public PublicKey getPublicKey() {
        return m_publicKey;
    }

    /**
     * The "key_ops" values; empty when the key has none.
     */
    public Collection<String> getKeyOps() {
        final Set<KeyOperation> ops = m_jwk.getKeyOperations();
        if (ops == null || ops.isEmpty()) {
            return Collections.emptySet();
        }
        final Set<String> result = new LinkedHashSet<>();
        for (KeyOperation op : ops) {
            result.add(op.identifier());
        }
        return Collections.unmodifiableSet(result);
    }

    /**
     * The "use" value, such as "sig" or "enc"; null when absent.
     */
    public String getUse() {
        return m_jwk.getKeyUse() != null ? m_jwk.getKeyUse().identifier() : null;
    }

    /**
     * The "alg" value; null when absent.
     */
    public String getAlgorithm() {
        return m_jwk.getAlgorithm() != null ? m_jwk.getAlgorithm().getName() : null;
    }

    /**
     * The JSON of the key's public part; private key material is never shown.
     */
    @Override
    public String toString() {
        return m_jwk.toPublicJWK() != null ? m_jwk.toPublicJWK().toJSONString() : "{\"kty\":\"" + m_jwk.getKeyType() + "\"}";
    }
}
