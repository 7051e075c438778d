/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.util.concurrent.TimeUnit;

/**
 * Definition of an attribute holding an int within a range. When the attribute is a period, the
 * number may carry a unit suffix (ns, us, ms, s, m, h, d); the range then applies to the value
 * converted to the period's unit.
 */
public class AttrDefInteger extends AttrDefItem {

    private final int m_min;
    private final int m_max;
    private TimeUnit m_periodUnit;
    private TimeUnit m_unsuffixedUnit;

    /**
     * An optional attribute taking any int value.
     */
    public AttrDefInteger(String name) {
        this(name, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * An optional attribute.
     *
     * @param min least value allowed
     * @param max largest value allowed
     */
    public AttrDefInteger(String name, int min, int max) {
        this(name, Required.OPTIONAL, min, max);
    }

    /**
     * @param min least value allowed
     * @param max largest value allowed
     */
    public AttrDefInteger(String name, Required required, int min, int max) {
        this(name, Namespace.NULL, required, null, null, min, max);
    }

    /**
     * @param deprecationMessage what to use instead when the attribute is deprecated
     * @param min                least value allowed
     * @param max                largest value allowed
     */
    public AttrDefInteger(String name, Namespace namespace, Required required, Deprecation deprecation,
        String deprecationMessage, int min, int max) {
        super(name, namespace, required, deprecation, deprecationMessage);
        m_min = min;
        m_max = max;
    }

    /**
     * Makes the attribute a period in the given unit; numbers without suffix are in that unit too.
     *
     * @return this definition
     */
    public AttrDefInteger period(TimeUnit unit) {
        return period(unit, unit);
    }

    /**
     * Makes the attribute a period.
     *
     * @param unit           unit of the value, to which the range applies
     * @param unsuffixedUnit unit of a number written without suffix
     * @return this definition
     */
    public AttrDefInteger period(TimeUnit unit, TimeUnit unsuffixedUnit) {
        m_periodUnit = unit;
        m_unsuffixedUnit = unsuffixedUnit;
        return this;
    }

    /**
     * Sets the value that applies when the attribute is absent.
     *
     * @return this definition
     */
    public AttrDefInteger defaultValue(int value) {
        setDefaultValue(Integer.toString(value));
        return this;
    }

    @Override
    protected void validateValue(String value, ValidationMessages messages) {
        AttrDefLong.checkRange(this, value, m_min, m_max, m_periodUnit, m_unsuffixedUnit, messages);
    }
}
