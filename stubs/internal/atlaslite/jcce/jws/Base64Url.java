/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.jws;

import java.util.Base64;

/**
 * The base64url encoding of JWS (RFC 7515, section 2): the URL- and file-name-safe alphabet
 * without padding.
 */
public final class Base64Url {
    private Base64Url() {
    }

    public static String encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    /**
     * Decodes base64url text; trailing padding is accepted but not required.
     *
     * @throws IllegalArgumentException if the text is not base64url
     */
    public static byte[] decode(String text) {
        return Base64.getUrlDecoder().decode(text);
    }
}
