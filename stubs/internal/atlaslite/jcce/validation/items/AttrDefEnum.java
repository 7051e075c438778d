/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * Definition of an attribute holding a constant of an enumeration. Constants that implement
 * {@link XMLEnum} are written as their {@link XMLEnum#toXml()} text, others as their name.
 *
 * @param <T> the enumeration
 */
public class AttrDefEnum<T> extends AttrDefItem {

    private final T m_sample;

    /**
     * An optional attribute.
     *
     * @param sample any constant of the enumeration, which gives the allowed values
     */
    public AttrDefEnum(String name, T sample) {
        this(name, Required.OPTIONAL, sample);
    }

    /**
     * @param sample any constant of the enumeration, which gives the allowed values
     */
    public AttrDefEnum(String name, Required required, T sample) {
        super(name, Namespace.NULL, required, null, null);
        m_sample = sample;
    }

    /**
     * Sets the constant that applies when the attribute is absent.
     *
     * @return this definition
     */
    public AttrDefEnum<T> defaultValue(T value) {
        setDefaultValue(toXml(value));
        return this;
    }

    /**
     * @return the XML text of a constant; null for null
     */
    static String toXml(Object value) {
        if (value instanceof XMLEnum) {
            return ((XMLEnum<?>) value).toXml();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return (value != null) ? value.toString() : null;
    }
}
