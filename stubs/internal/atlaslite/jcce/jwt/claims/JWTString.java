/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.jwt.claims;

/**
 * A claim whose value is a string.
 */
public class JWTString extends JWTClaimDefinition<String> {
    public JWTString(String claimName) {
        super(claimName);
    }
}
