/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.jwt.claims;

/**
 * A claim whose value is bytes, carried in the token as base64url text.
 */
public class JWTByteArray extends JWTClaimDefinition<byte[]> {
    public JWTByteArray(String claimName) {
        super(claimName);
    }
}
