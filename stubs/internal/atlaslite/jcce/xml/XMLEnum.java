/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml;

/**
 * An enumeration whose constants are written to and read from XML as text.
 *
 * @param <T> the enumeration type itself
 */
public interface XMLEnum<T> {

    /**
     * @return the text written to XML for this constant
     */
    String toXml();

    /**
     * Called on any constant of the enumeration: returns the constant whose XML text is the given
     * text. Implementations decide the result for unknown text (usually the receiver).
     */
    T fromXml(String text);

    /**
     * @return every constant of the enumeration, for the generic helpers to search
     */
    T[] enumValues();

    /**
     * @return true when XML text is matched against {@link #toXml()} ignoring case
     */
    default boolean isIgnoreCase() {
        return true;
    }
}
