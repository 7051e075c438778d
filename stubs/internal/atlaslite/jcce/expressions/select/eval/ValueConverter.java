/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.expressions.select.eval;

/**
 * Turns the text of a value into its typed value and back.
 *
 * @param <T> the typed value
 */
public interface ValueConverter<T> {

    /**
     * @return the value the text stands for, or null when the text is null or malformed
     */
    T convert(String value);
}
