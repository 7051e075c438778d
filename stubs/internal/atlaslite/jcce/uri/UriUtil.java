/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.uri;

import internal.atlaslite.jcce.uri.urn.GenericURN;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Parses URIs and URNs and knows the registered URI schemes.
 */
public final class UriUtil {
    /** A URN namespace identifier (RFC 8141, section 2). */
    private static final Pattern NID = Pattern.compile("[A-Za-z0-9][A-Za-z0-9-]{0,30}[A-Za-z0-9]");

    /**
     * The permanent URI schemes of the IANA "Uniform Resource Identifier (URI) Schemes" registry
     * (RFC 7595).
     */
    private static final Set<String> REGISTERED_SCHEMES = new HashSet<>(Arrays.asList(
        "aaa", "aaas", "about", "acap", "acct", "cap", "cid", "coap", "coap+tcp", "coap+ws", "coaps",
        "coaps+tcp", "coaps+ws", "crid", "data", "dav", "dict", "dns", "dtn", "example", "file", "ftp",
        "geo", "go", "gopher", "h323", "http", "https", "iax", "icap", "im", "imap", "info", "ipn", "ipp",
        "ipps", "iris", "iris.beep", "iris.lwz", "iris.xpc", "iris.xpcs", "jabber", "ldap",
        "leaptofrogans", "mailto", "mid", "msrp", "msrps", "mt", "mtqp", "mupdate", "news", "nfs", "ni",
        "nih", "nntp", "opaquelocktoken", "pkcs11", "pop", "pres", "reload", "rtsp", "rtsps", "rtspu",
        "service", "session", "shttp", "sieve", "sip", "sips", "sms", "snmp", "soap.beep", "soap.beeps",
        "stun", "stuns", "tag", "tel", "telnet", "tftp", "thismessage", "tip", "tn3270", "turn", "turns",
        "tv", "urn", "vemmi", "vnc", "ws", "wss", "xcon", "xcon-userid", "xmlrpc.beep", "xmlrpc.beeps",
        "xmpp", "z39.50r", "z39.50s"));

    private UriUtil() {
    }

    /**
     * True when the text starts with the "urn:" scheme, in any case.
     */
    public static boolean isUrn(String uri) {
        return uri != null && uri.regionMatches(true, 0, "urn:", 0, 4);
    }

    /**
     * Parses a URN; null when the text is not a URN with a valid namespace identifier and a
     * non-empty namespace-specific string.
     */
    public static GenericURN getParsedUrn(String urn) {
        if (!isUrn(urn)) {
            return null;
        }
        final GenericURN parsed = new GenericURN(urn);
        if (parsed.getNID() == null || !NID.matcher(parsed.getNID()).matches()
            || parsed.getNSS() == null || parsed.getNSS().isEmpty()) {
            return null;
        }
        return parsed;
    }

    /**
     * Parses an absolute URI; null when the text is not a well-formed URI (RFC 3986) or has no
     * scheme.
     */
    public static UriDeconstructor getParsedUri(String uri) {
        if (uri == null) {
            return null;
        }
        try {
            if (!new URI(uri).isAbsolute()) {
                return null;
            }
        } catch (URISyntaxException e) {
            return null;
        }
        return new GenericURI(uri);
    }

    /**
     * True when the scheme (compared without case) is a permanent IANA-registered URI scheme; false
     * for private-use schemes such as {@code com.example.app}.
     */
    public static boolean isRegisteredScheme(String scheme) {
        return scheme != null && REGISTERED_SCHEMES.contains(scheme.toLowerCase(Locale.ROOT));
    }
}
