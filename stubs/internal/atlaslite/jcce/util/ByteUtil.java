/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util;

/**
 * Byte helpers.
 */
public final class ByteUtil {

    /** A shared zero-length array. */
    public static final byte[] EMPTY_ARRAY = new byte[0];

    private ByteUtil() {
    }
}
