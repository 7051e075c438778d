/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.i18n.resources;

/**
 * Tells {@link ResourceManager} where the text of a resource key is kept.
 */
public interface IResourceKeyResolver {

    /**
     * The base name of the resource bundle (as for {@link java.util.ResourceBundle#getBundle})
     * that holds the key, or null when this resolver does not know the key. The bundle is loaded
     * with the class loader of the resolver.
     */
    String getBundleName(String key);
}
