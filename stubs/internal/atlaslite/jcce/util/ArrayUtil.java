/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util;

import java.util.Arrays;

/**
 * Array helpers.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /** True for a null or zero-length array. */
    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    /** True for a null or zero-length array. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /** Overwrites the content of the array with zeros, so a secret does not stay in memory. */
    public static void secureClear(byte[] array) {
        if (array != null) {
            Arrays.fill(array, (byte) 0);
        }
    }

    /**
     * Compares two arrays by content, element by element, then by length; null sorts before any
     * array and two nulls are equal.
     */
    public static int compare(byte[] a, byte[] b) {
        return Arrays.compare(a, b);
    }
}
