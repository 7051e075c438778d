/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Definition of an attribute holding a whole number within a range. When the attribute is a
 * period, the number may carry a unit suffix (ns, us, ms, s, m, h, d); the range then applies to
 * the value converted to the period's unit.
 */
public class AttrDefLong extends AttrDefItem {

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
        Long number = (periodUnit != null) ? XMLUtil.parsePeriod(value, periodUnit, unsuffixedUnit) : parseLong(value);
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
}
