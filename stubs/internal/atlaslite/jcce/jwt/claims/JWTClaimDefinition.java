/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.jwt.claims;

import java.util.Collection;

/**
 * Names a JWT claim and, through its type parameter, the Java type of its value.
 *
 * @param <T> the Java type of the claim value
 */
public class JWTClaimDefinition<T> {
    /** "iss", RFC 7519 section 4.1.1. */
    public static final JWTClaimDefinition<String> ISSUER = new JWTString("iss");
    /** "sub", RFC 7519 section 4.1.2. */
    public static final JWTClaimDefinition<String> SUBJECT = new JWTString("sub");
    /** "aud", RFC 7519 section 4.1.3. */
    public static final JWTClaimDefinition<Collection<? extends String>> AUDIENCE = new JWTArrayOfStrings("aud");
    /** "exp", RFC 7519 section 4.1.4, in seconds since the epoch. */
    public static final JWTClaimDefinition<Long> EXPIRATION_TIME = new JWTClaimDefinition<>("exp");
    /** "iat", RFC 7519 section 4.1.6, in seconds since the epoch. */
    public static final JWTClaimDefinition<Long> ISSUED_AT = new JWTClaimDefinition<>("iat");

    private final String m_claimName;

    public JWTClaimDefinition(String claimName) {
        m_claimName = claimName;
    }

    public String getClaimName() {
        return m_claimName;
    }

    @Override
    public String toString() {
        return m_claimName;
    }
}
