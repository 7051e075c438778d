/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.net;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Helpers for Cross-Origin Resource Sharing.
 */
public final class CorsUtil {
    private CorsUtil() {
    }

    /**
     * True when the text is a serialized origin (RFC 6454, section 6.2): a scheme, "://", a host
     * and an optional port, with no user information, path (not even "/"), query or fragment, for
     * example {@code https://app.example.com:8443}.
     */
    public static boolean isValidOrigin(String origin) {
        if (origin == null || origin.isEmpty()) {
            return false;
        }
        final URI uri;
        try {
            uri = new URI(origin);
        } catch (URISyntaxException e) {
            return false;
        }
        if (uri.getScheme() == null || uri.isOpaque() || uri.getHost() == null || uri.getRawUserInfo() != null
            || !uri.getRawPath().isEmpty() || uri.getRawQuery() != null || uri.getRawFragment() != null) {
            return false;
        }
        final int port = uri.getPort();
        final String authority = port == -1 ? uri.getHost() : uri.getHost() + ':' + port;
        // Also refuses an empty port ("host:") and a port written with leading zeros.
        return port <= 65535 && authority.equalsIgnoreCase(uri.getRawAuthority());
    }
}
