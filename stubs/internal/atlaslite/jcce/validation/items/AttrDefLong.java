/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Definition of an attribute holding a whole number within a range. When the attribute is a
 * period, the number may carry a unit suffix (ns, us, ms, s, m, h, d); the range then applies to
 * the value converted to the period's unit.
 */
public class AttrDefLong extends AttrDefItem {

    /** Unit suffixes, matched ignoring case; "ms" is tested before "m" and "s". */
    private static final String[] PERIOD_SUFFIXES = { "ns", "us", "ms", "s", "m", "h", "d" };
    private static final TimeUnit[] PERIOD_UNITS = {
        TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS, TimeUnit.MILLISECONDS, TimeUnit.SECONDS,
        TimeUnit.MINUTES, TimeUnit.HOURS, TimeUnit.DAYS
    };

    private final long m_min;
    private final long m_max;
    private TimeUnit m_periodUnit;
    private TimeUnit m_unsuffixedUnit;

    /**
     * An optional attribute taking any long value.
     */
    public AttrDefLong(String name) {
        this(name, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    /**
     * An optional attribute.
     *
     * @param min least value allowed
     * @param max largest value allowed
     */
    public AttrDefLong(String name, long min, long max) {
        this(name, Namespace.NULL, Required.OPTIONAL, null, null, min, max);
    }

    /**
     * An attribute taking any long value.
     */
    public AttrDefLong(String name, Namespace namespace, Required required) {
        this(name, namespace, required, null, null, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    protected AttrDefLong(String name, Namespace namespace, Required required, Deprecation deprecation,
        String deprecationMessage, long min, long max) {
        super(name, namespace, required, deprecation, deprecationMessage);
        m_min = min;
        m_max = max;
    }

    public long getMin() {
        return m_min;
    }

    public long getMax() {
        return m_max;
    }

    /**
     * Makes the attribute a period in the given unit; numbers without suffix are in that unit too.
     *
     * @return this definition
     */
    public AttrDefLong period(TimeUnit unit) {
        return period(unit, unit);
    }

    /**
     * Makes the attribute a period.
     *
     * @param unit           unit of the value, to which the range applies
     * @param unsuffixedUnit unit of a number written without suffix
     * @return this definition
     */
    public AttrDefLong period(TimeUnit unit, TimeUnit unsuffixedUnit) {
        m_periodUnit = unit;
        m_unsuffixedUnit = unsuffixedUnit;
        return this;
    }

    /**
     * @return the unit of the period, or null when the attribute is a plain number
     */
    public TimeUnit getPeriodUnit() {
        return m_periodUnit;
    }

    /**
     * Sets the value that applies when the attribute is absent.
     *
     * @return this definition
     */
    public AttrDefLong defaultValue(long value) {
        setDefaultValue(Long.toString(value));
        return this;
    }

    @Override
    protected void validateValue(String value, ValidationMessages messages) {
        checkRange(this, value, m_min, m_max, m_periodUnit, m_unsuffixedUnit, messages);
    }

    /**
     * Parses the value of the attribute (as a period when a unit is given) and records an error when
     * it is not a number or lies outside the range.
     */
    static void checkRange(AttrDefItem definition, String value, long min, long max, TimeUnit periodUnit, TimeUnit unsuffixedUnit,
        ValidationMessages messages) {
        Long number = (periodUnit != null) ? parsePeriod(value, periodUnit, unsuffixedUnit) : parseLong(value);
        if (number == null || number < min || number > max) {
            StringBuilder expected = new StringBuilder((periodUnit != null) ? "a period" : "a whole number");
            if (min != Long.MIN_VALUE || max != Long.MAX_VALUE) {
                expected.append(" from ").append(min).append(" to ").append(max);
            }
            if (periodUnit != null) {
                expected.append(' ').append(periodUnit.name().toLowerCase(Locale.ROOT));
            }
            definition.addInvalidValue(value, expected.toString(), messages);
        }
    }

    private static Long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return the period converted to the unit, or null when the text is not a whole number with
     *         an optional unit suffix
     */
    static Long parsePeriod(String value, TimeUnit unit, TimeUnit unsuffixedUnit) {
        String text = value.trim().toLowerCase(Locale.ROOT);
        TimeUnit textUnit = (unsuffixedUnit != null) ? unsuffixedUnit : unit;
        for (int i = 0; i < PERIOD_SUFFIXES.length; i++) {
            if (text.endsWith(PERIOD_SUFFIXES[i])) {
                String number = text.substring(0, text.length() - PERIOD_SUFFIXES[i].length()).trim();
                // "ms" also ends with "s"; only a suffix that leaves a number behind counts
                if (!number.isEmpty() && Character.isDigit(number.charAt(number.length() - 1))) {
                    text = number;
                    textUnit = PERIOD_UNITS[i];
                    break;
                }
            }
        }
        Long number = parseLong(text);
        return (number != null) ? unit.convert(number, textUnit) : null;
    }
}
