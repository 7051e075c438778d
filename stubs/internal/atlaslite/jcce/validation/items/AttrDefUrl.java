/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Map;

/**
 * Definition of an attribute holding an absolute URL. The URL may contain placeholders that are
 * replaced at run time; each is given with a sample value that is put in its place before the URL
 * is checked.
 */
public class AttrDefUrl extends AttrDefItem {

    private final Map<String, String> m_placeholders;
    private final Collection<String> m_schemes;

    /**
     * An optional attribute without namespace.
     */
    public AttrDefUrl(String name) {
        this(name, Namespace.NULL, Required.OPTIONAL);
    }

    public AttrDefUrl(String name, Namespace namespace, Required required) {
        this(name, namespace, required, null, null);
    }

    /**
     * @param schemes      the allowed schemes, ignoring case; null for any
     * @param placeholders placeholders that may appear in the URL, each with a sample value; may be
     *                     null
     */
    public AttrDefUrl(String name, Namespace namespace, Required required, Collection<String> schemes,
        Map<String, String> placeholders) {
        super(name, namespace, required, null, null);
        m_schemes = schemes;
        m_placeholders = placeholders;
    }

    @Override
    protected void validateValue(String value, ValidationMessages messages) {
        super.validateValue(value, messages);
        if (!value.trim().isEmpty() && !isValidUrl(value.trim(), m_placeholders, m_schemes)) {
            addInvalidValue(value, "an absolute URL", messages);
        }
    }

    /**
     * @return true when the text, with the placeholders replaced by their samples, is an absolute
     *         URI with one of the schemes (any scheme when none are given)
     */
    static boolean isValidUrl(String text, Map<String, String> placeholders, Collection<String> schemes) {
        String url = text;
        if (placeholders != null) {
            for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
                url = url.replace(placeholder.getKey(), placeholder.getValue());
            }
        }
        try {
            URI uri = new URI(url);
            if (!uri.isAbsolute()) {
                return false;
            }
            if (schemes == null) {
                return true;
            }
            for (String scheme : schemes) {
                if (scheme.equalsIgnoreCase(uri.getScheme())) {
                    return true;
                }
            }
            return false;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
