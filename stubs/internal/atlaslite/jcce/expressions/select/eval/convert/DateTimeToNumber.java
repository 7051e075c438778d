/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.expressions.select.eval.convert;

import internal.atlaslite.jcce.expressions.select.eval.ValueConverter;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

/**
 * Converts an ISO 8601 date-time to milliseconds since 1970-01-01T00:00:00Z and back. Accepted:
 * "2024-05-01T08:30:00Z", "2024-05-01T08:30:00+02:00", "2024-05-01T08:30" (taken as UTC) and
 * "2024-05-01" (midnight UTC). The text written back is the UTC form, e.g. "2024-05-01T06:30:00Z".
 */
public final class DateTimeToNumber implements ValueConverter<Long> {

    public static final DateTimeToNumber DATE_TIME_CONVERTER = new DateTimeToNumber();

    private DateTimeToNumber() {
    }

    @Override
    public Long convert(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        try {
            if (text.indexOf('T') < 0) {
                return LocalDate.parse(text).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
            }
            try {
                return OffsetDateTime.parse(text).toInstant().toEpochMilli();
            } catch (DateTimeException e) {
                return LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli();
            }
        } catch (DateTimeException | ArithmeticException e) {
            return null;
        }
    }
}
