/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

/**
 * Builds hash codes field by field: each call folds one value into the hash so far,
 * {@code hash = hash(hash(seed, a), b)}.
 */
public final class HashCodeUtil {

    private static final int PRIME = 37;

    private HashCodeUtil() {
    }

    /** Folds in an object's hash code; null counts as 0. A collection is hashed in iteration order. */
    public static int hash(int seed, Object value) {
        return PRIME * seed + (value == null ? 0 : value.hashCode());
    }

    public static int hash(int seed, boolean value) {
        return PRIME * seed + (value ? 1 : 0);
    }

    public static int hash(int seed, int value) {
        return PRIME * seed + value;
    }

    /** Folds in the content of the array; null counts as 0. */
    public static int hash(int seed, byte[] value) {
        return PRIME * seed + (value == null ? 0 : Arrays.hashCode(value));
    }

    /** Folds in a string so that strings equal ignoring case hash alike. */
    public static int hashIgnoreCase(int seed, String value) {
        return hash(seed, value == null ? null : value.toLowerCase(Locale.ROOT));
    }

    /**
     * Folds in the values of a collection so that collections holding the same values in any
     * order hash alike; null and an empty collection count alike.
     */
    public static int hashIgnoreOrder(int seed, Collection<?> values) {
        int sum = 0;
        if (values != null) {
            for (Object value : values) {
                sum += value == null ? 0 : value.hashCode();
            }
        }
        return PRIME * seed + sum;
    }
}
