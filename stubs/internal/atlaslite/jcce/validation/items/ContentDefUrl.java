/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.util.Collection;
import java.util.Map;

/**
 * Definition of text content holding an absolute URL. See {@link AttrDefUrl} for the placeholders
 * and schemes.
 */
public class ContentDefUrl extends ContentDefTrimmedItem {

    private final Map<String, String> m_placeholders;
    private final Collection<String> m_schemes;

    public ContentDefUrl(Required required) {
        this(required, null, null);
    }

    /**
     * @param placeholders placeholders that may appear in the URL, each with a sample value put in
     *                     its place before the URL is checked; may be null
     * @param schemes      the allowed schemes, ignoring case; null for any
     */
    public ContentDefUrl(Required required, Map<String, String> placeholders, Collection<String> schemes) {
        super(required);
        m_placeholders = placeholders;
        m_schemes = schemes;
    }

    @Override
    protected void validateContent(String text, ValidationMessages messages) {
        if (!AttrDefUrl.isValidUrl(text, m_placeholders, m_schemes)) {
            messages.addError("Invalid URL \"" + text + "\".");
        }
    }
}
