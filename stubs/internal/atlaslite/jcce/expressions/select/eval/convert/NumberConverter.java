/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.expressions.select.eval.convert;

import internal.atlaslite.jcce.expressions.select.eval.ValueConverter;

/**
 * Converts a decimal integer such as "42" or "-7" (surrounding blanks ignored) to a Long and back.
 */
public final class NumberConverter implements ValueConverter<Long> {

    public static final NumberConverter CONVERTER = new NumberConverter();

    private NumberConverter() {
    }

    @Override
    public Long convert(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
