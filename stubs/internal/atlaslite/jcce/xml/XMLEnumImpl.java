/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml;

/**
 * Static helpers for {@link XMLEnum} implementations.
 */
public final class XMLEnumImpl {

    private XMLEnumImpl() {
    }

    /**
     * Finds the constant whose XML text matches the given text, ignoring case unless the sample
     * says otherwise. Null or unknown text gives the sample itself, so the constant this is called
     * with is the fallback.
     *
     * @param text   the XML text, may be null
     * @param sample any constant of the enumeration; also the result when nothing matches
     * @return the matching constant, else the sample
     */
    public static <T extends XMLEnum<T>> T fromXml(String text, T sample) {
        if (text == null) {
            return sample;
        }
        final boolean ignoreCase = sample.isIgnoreCase();
        for (T value : sample.enumValues()) {
            String xml = value.toXml();
            if (xml != null && (ignoreCase ? xml.equalsIgnoreCase(text) : xml.equals(text))) {
                return value;
            }
        }
        return sample;
    }
}
