/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util;

import java.util.Objects;

/**
 * Object helpers.
 */
public final class ObjectUtil {

    private ObjectUtil() {
    }

    /** Equality that accepts null on either side: two nulls are equal, null and an object are not. */
    public static boolean areReferencesEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
