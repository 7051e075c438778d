/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util;

import java.util.Locale;
import java.util.Map;

/**
 * TCP helpers.
 */
public final class TcpUtil {

    /** The well-known ports of the URI schemes, by lower-case scheme. */
    private static final Map<String, Integer> DEFAULT_PORTS = Map.of(
        "http", 80,
        "https", 443,
        "ws", 80,
        "wss", 443,
        "ftp", 21,
        "ldap", 389,
        "ldaps", 636);

    private TcpUtil() {
    }

    /**
     * The port a connection uses: the given port when it is explicit (greater than zero),
     * otherwise the well-known port of the scheme (for instance 443 for "https", compared ignoring
     * case). Returns -1 when there is neither.
     */
    public static int getPort(String scheme, int port) {
        if (port > 0) {
            return port;
        }
        if (scheme == null) {
            return -1;
        }
        Integer known = DEFAULT_PORTS.get(scheme.toLowerCase(Locale.ROOT));
        return known == null ? -1 : known;
    }
}
