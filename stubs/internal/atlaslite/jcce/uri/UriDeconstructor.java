/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.uri;

import java.util.List;

/**
 * The components of a URI reference (RFC 3986, section 3).
 */
public interface UriDeconstructor {
    /**
     * The scheme, without the ':'; null when absent.
     */
    String getScheme();

    /**
     * The host, without the brackets of an IP literal; null when there is no authority.
     */
    String getHost();

    /**
     * The port; -1 when absent.
     */
    int getPort();

    /**
     * The path as written (percent-encoded); empty when there is none.
     */
    String getRawPath();

    /**
     * The query as written, without the '?'; null when absent.
     */
    String getRawQuery();

    /**
     * The decoded segments of the path, without empty segments.
     */
    List<String> getPathComponents();
}
