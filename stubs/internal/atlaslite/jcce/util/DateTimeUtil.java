/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util;

import java.util.regex.Pattern;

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

    /** A whole number followed by one of the unit suffixes that XMLUtil reads in a period. */
    private static final Pattern SUFFIXED_PERIOD = Pattern.compile("[+-]?\\d+\\s*(ns|us|ms|s|m|h|d)",
        Pattern.CASE_INSENSITIVE);

    /**
     * True when period text is a number followed by a unit suffix that XMLUtil reads in a period,
     * for instance "30s", "5m" or "100ms"; false for a bare number such as "30", for text that is
     * not a period and for null.
     */
    public static boolean isPeriodSuffixed(String text) {
        return text != null && SUFFIXED_PERIOD.matcher(text.trim()).matches();
    }
}
