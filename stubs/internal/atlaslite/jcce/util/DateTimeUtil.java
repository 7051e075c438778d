/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util;

/**
 * Date and time helpers.
 */
public final class DateTimeUtil {

    /**
     * A bare number below this is taken as seconds by {@link #secondsOrMillisToMillis(long)};
     * this and larger numbers are taken as milliseconds.
     */
    private static final long SECONDS_LIMIT = 1000L;

    private DateTimeUtil() {
    }

    /**
     * Converts a period given without unit to milliseconds: a value below 1000 is read as seconds
     * (30 gives 30000), any other value is already milliseconds (5000 stays 5000).
     */
    public static long secondsOrMillisToMillis(long value) {
        return value < SECONDS_LIMIT ? value * 1000L : value;
    }

    /**
     * True when period text ends with a unit suffix after its number, for instance "30s",
     * "5 min" or "100ms"; false for a bare number such as "30" and for null or empty text.
     */
    public static boolean isPeriodSuffixed(String text) {
        if (text == null) {
            return false;
        }
        String t = text.trim();
        return !t.isEmpty() && Character.isLetter(t.charAt(t.length() - 1));
    }
}
