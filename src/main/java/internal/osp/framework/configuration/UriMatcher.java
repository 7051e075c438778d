package internal.osp.framework.configuration;

import internal.atlaslite.jcce.uri.UriDeconstructor;

/**
 * Decides whether a URI matches a configured pattern, such as a registered redirect URI.
 */
public interface UriMatcher {

    /**
     * @param target the URI split into its parts
     * @param uri the same URI as a string
     * @return true when the URI matches
     */
    boolean matches(UriDeconstructor target, String uri);
}
