/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.jwk;

import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed JSON Web Key set (RFC 7517): its keys in document order and any other top-level
 * members. Instances come from {@link JWKeySetFactory}.
 */
public class JWKeySet {
    private final List<JWKey> m_keys;
    private final Map<String, Object> m_additionalMembers;

    JWKeySet(List<JWKey> keys, Map<String, Object> additionalMembers) {
        m_keys = Collections.unmodifiableList(new ArrayList<>(keys));
        m_additionalMembers = Collections.unmodifiableMap(new LinkedHashMap<>(additionalMembers));
    }

    public List<JWKey> getKeys() {
        return m_keys;
    }

    JWKSet toJWKSet() {
        final List<JWK> jwks = new ArrayList<>(m_keys.size());
        for (JWKey key : m_keys) {
            jwks.add(key.getJWK());
        }
        return new JWKSet(jwks, m_additionalMembers);
    }

    /**
     * The JSON of the set with the public parts of its keys only.
     */
    @Override
    public String toString() {
        return toJWKSet().toString(true);
    }
}
