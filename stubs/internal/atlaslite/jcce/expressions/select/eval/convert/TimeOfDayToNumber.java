/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.expressions.select.eval.convert;

import internal.atlaslite.jcce.expressions.select.eval.ValueConverter;

import java.time.DateTimeException;
import java.time.LocalTime;

/**
 * Converts a time of day "HH:mm", "HH:mm:ss" or "HH:mm:ss.SSS" (24-hour clock) to milliseconds
 * since midnight and back. "08:30" is 30600000.
 */
public final class TimeOfDayToNumber implements ValueConverter<Long> {

    public static final TimeOfDayToNumber TIME_OF_DAY_TO_NUMBER = new TimeOfDayToNumber();

    private TimeOfDayToNumber() {
    }

    @Override
    public Long convert(String value) {
        if (value == null) {
            return null;
        }
        try {
            return LocalTime.parse(value.trim()).toNanoOfDay() / 1_000_000L;
        } catch (DateTimeException e) {
            return null;
        }
    }
}
