/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition of an optional attribute holding a comma-separated list of constants of an
 * enumeration, for example "create, search".
 *
 * @param <T> the enumeration
 */
public class AttrDefDelimitedEnums<T> extends AttrDefItem {

    private static final String DELIMITER = ",";

    private final T m_sample;

    /**
     * @param sample any constant of the enumeration, which gives the allowed values
     */
    public AttrDefDelimitedEnums(String name, T sample) {
        super(name, Namespace.NULL, null, null, null);
        m_sample = sample;
    }

    /**
     * Sets the constants that apply when the attribute is absent.
     *
     * @return this definition
     */
    @SafeVarargs
    public final AttrDefDelimitedEnums<T> defaultValue(T... values) {
        List<String> texts = new ArrayList<>(values.length);
        for (T value : values) {
            texts.add(AttrDefEnum.toXml(value));
        }
        setDefaultValue(String.join(DELIMITER, texts));
        return this;
    }

    @Override
    protected void validateValue(String value, ValidationMessages messages) {
        for (String token : value.split(DELIMITER, -1)) {
            if (token.trim().isEmpty() || !AttrDefEnum.matches(token, m_sample)) {
                addInvalidValue(value, "a comma-separated list of " + String.join(", ", AttrDefEnum.xmlTexts(m_sample)), messages);
                return;
            }
        }
    }
}
