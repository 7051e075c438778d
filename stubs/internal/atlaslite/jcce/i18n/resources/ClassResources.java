/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.i18n.resources;

import java.util.Locale;

/**
 * The localized strings of a class, kept in the resource bundle named after the class in the
 * class's package: {@code new ClassResources(a.b.Some.class)} reads bundle "a.b.Some" (for
 * instance a/b/Some.properties, a/b/Some_de.properties) with the class's loader.
 * <p>
 * Besides plain keys, an item may have a selector string, the short name shown to pick it, under
 * "key.selector", and a description under "key.description".
 */
public class ClassResources {

    private static final String SELECTOR_SUFFIX = ".selector";
    private static final String DESCRIPTION_SUFFIX = ".description";

    private final String m_bundleName;
    private final ClassLoader m_loader;

    public ClassResources(Class<?> cls) {
        m_bundleName = cls.getName();
        m_loader = cls.getClassLoader();
    }

    /** The text of the key for the locale; null when the bundle or the key is missing. */
    public String getString(String key, Locale locale) {
        return ResourceManager.getInstance().getString(m_bundleName, m_loader, key, locale);
    }

    /** The selector string of the item, under "key.selector"; null when missing. */
    public String getSelectorString(String key, Locale locale) {
        return getString(key + SELECTOR_SUFFIX, locale);
    }

    /** The description of the item, under "key.description"; null when missing. */
    public String getDescriptionString(String key, Locale locale) {
        return getString(key + DESCRIPTION_SUFFIX, locale);
    }
}
