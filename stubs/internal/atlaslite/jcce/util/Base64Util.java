/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util;

import java.util.Base64;

/**
 * Base64 encoding (RFC 4648 alphabet, with padding) of binary data.
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static String encode(byte[] data) {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }

    /** Decodes base64 text; throws IllegalArgumentException for text that is not base64. */
    public static byte[] decode(String text) {
        return text == null ? null : Base64.getDecoder().decode(text);
    }

    /** Encodes as MIME base64: lines of at most 76 characters separated by CRLF. */
    public static String encodeMIME(byte[] data) {
        return data == null ? null : Base64.getMimeEncoder().encodeToString(data);
    }

    /** Decodes MIME base64, ignoring line breaks and other characters outside the alphabet. */
    public static byte[] decodeMIME(String text) {
        return text == null ? null : Base64.getMimeDecoder().decode(text);
    }
}
