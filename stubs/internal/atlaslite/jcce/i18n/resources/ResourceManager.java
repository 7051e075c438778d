/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.i18n.resources;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up localized strings in resource bundles ({@link ResourceBundle}, so properties files or
 * bundle classes, with the usual fallback from a specific locale to more general ones).
 */
public final class ResourceManager {

    private static final ResourceManager INSTANCE = new ResourceManager();

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    /**
     * The text of the key in the bundle the resolver names for it, for the locale (the default
     * locale when null). Null when there is no resolver, no bundle or no such key.
     */
    public String getString(IResourceKeyResolver resolver, String key, Locale locale) {
        if (resolver == null || key == null) {
            return null;
        }
        return getString(resolver.getBundleName(key), resolver.getClass().getClassLoader(), key, locale);
    }

    /**
     * The text of the key in the named bundle, loaded with the class loader, for the locale (the
     * default locale when null). Null when there is no such bundle or key.
     */
    String getString(String bundleName, ClassLoader loader, String key, Locale locale) {
        if (bundleName == null || key == null) {
            return null;
        }
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName,
                locale != null ? locale : Locale.getDefault(),
                loader != null ? loader : ClassLoader.getSystemClassLoader());
            return bundle.getString(key);
        } catch (MissingResourceException | ClassCastException e) {
            return null;
        }
    }
}
