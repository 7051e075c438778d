/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.jwt;

/**
 * The claims of a JSON Web Token (RFC 7519). Sets of claims for a particular use extend this
 * interface with their own claim definitions and accessors.
 */
public interface JWTClaims {
}
