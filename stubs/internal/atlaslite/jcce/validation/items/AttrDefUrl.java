/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.util.Collection;
import java.util.Map;

/**
 * Definition of an attribute holding an absolute URL. The URL may contain placeholders that are
 * replaced at run time; each is given with a sample value that can stand in its place.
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
}
