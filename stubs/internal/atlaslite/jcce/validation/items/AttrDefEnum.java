/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Definition of an attribute holding a constant of an enumeration. Constants that implement
 * {@link XMLEnum} are written as their {@link XMLEnum#toXml()} text, others as their name; the
 * text is matched ignoring case unless the XMLEnum says otherwise.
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

    @Override
    protected void validateValue(String value, ValidationMessages messages) {
        if (!matches(value, m_sample)) {
            addInvalidValue(value, "one of " + String.join(", ", xmlTexts(m_sample)), messages);
        }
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

    /**
     * @return the XML texts, other than empty ones, of all constants of the enumeration of the
     *         sample; empty when the sample is not an enumeration constant
     */
    static List<String> xmlTexts(Object sample) {
        List<String> texts = new ArrayList<>();
        if (sample instanceof XMLEnum) {
            for (Object value : ((XMLEnum<?>) sample).enumValues()) {
                texts.add(toXml(value));
            }
        } else if (sample instanceof Enum) {
            for (Object value : ((Enum<?>) sample).getDeclaringClass().getEnumConstants()) {
                texts.add(toXml(value));
            }
        }
        texts.removeIf(text -> text == null || text.isEmpty());
        return texts;
    }

    /**
     * @return true when the text, without surrounding blanks, is the XML text of a constant of the
     *         enumeration of the sample (or when the sample gives no constants to check against), or
     *         when the enumeration's own fromXml reads the text as one constant with XML text
     *         whichever constant it is called on (an XMLEnum that answers unknown text with the
     *         receiver, or with a constant without XML text, does not know it)
     */
    static boolean matches(String text, Object sample) {
        List<String> texts = xmlTexts(sample);
        if (texts.isEmpty()) {
            return true;
        }
        boolean ignoreCase = !(sample instanceof XMLEnum) || ((XMLEnum<?>) sample).isIgnoreCase();
        String trimmed = text.trim();
        for (String candidate : texts) {
            if (ignoreCase ? candidate.equalsIgnoreCase(trimmed) : candidate.equals(trimmed)) {
                return true;
            }
        }
        if (sample instanceof XMLEnum) {
            Set<Object> read = new HashSet<>();
            for (Object value : ((XMLEnum<?>) sample).enumValues()) {
                read.add(((XMLEnum<?>) value).fromXml(text));
            }
            String xml = (read.size() == 1) ? toXml(read.iterator().next()) : null;
            return xml != null && !xml.isEmpty();
        }
        return false;
    }
}
