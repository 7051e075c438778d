/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.jwt.claims;

import java.util.Collection;

/**
 * A claim whose value is an array of strings.
 */
public class JWTArrayOfStrings extends JWTClaimDefinition<Collection<? extends String>> {
    public JWTArrayOfStrings(String claimName) {
        super(claimName);
    }
}
