/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.uri;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits any text into the components of a URI reference with the regular expression of RFC 3986,
 * Appendix B. The split never fails: text that is not a well-formed URI still yields whatever
 * components it appears to have (use {@link UriUtil#getParsedUri(String)} to refuse malformed
 * URIs).
 */
public class GenericURI implements UriDeconstructor {
    private static final Pattern URI_REFERENCE =
        Pattern.compile("^(([^:/?#]+):)?(//([^/?#]*))?([^?#]*)(\\?([^#]*))?(#(.*))?", Pattern.DOTALL);

    private final String m_uri;
    private final String m_scheme;
    private final String m_host;
    private final int m_port;
    private final String m_rawPath;
    private final String m_rawQuery;
    private final String m_rawFragment;

    public GenericURI(String uri) {
        m_uri = uri != null ? uri : "";
        final Matcher m = URI_REFERENCE.matcher(m_uri);
        m.find();
        m_scheme = m.group(2);
        m_rawPath = m.group(5);
        m_rawQuery = m.group(7);
        m_rawFragment = m.group(9);

        final String authority = m.group(4);
        if (authority == null) {
            m_host = null;
            m_port = -1;
        } else {
            // Skips any user information before the '@'.
            final int at = authority.lastIndexOf('@');
            final String hostPort = authority.substring(at + 1);
            String host = hostPort;
            String port = null;
            if (hostPort.startsWith("[")) {
                final int close = hostPort.indexOf(']');
                if (close > 0) {
                    host = hostPort.substring(1, close);
                    if (close + 1 < hostPort.length() && hostPort.charAt(close + 1) == ':') {
                        port = hostPort.substring(close + 2);
                    }
                }
            } else {
                final int colon = hostPort.lastIndexOf(':');
                if (colon >= 0) {
                    host = hostPort.substring(0, colon);
                    port = hostPort.substring(colon + 1);
                }
            }
            m_host = host;
            m_port = parsePort(port);
        }
    }

    private static int parsePort(String port) {
        if (port == null || port.isEmpty() || port.length() > 5) {
            return -1;
        }
        for (int i = 0; i < port.length(); i++) {
            if (port.charAt(i) < '0' || port.charAt(i) > '9') {
                return -1;
            }
        }
        return Integer.parseInt(port);
    }

    @Override
    public String getScheme() {
        return m_scheme;
    }

    @Override
    public String getHost() {
        return m_host;
    }

    @Override
    public int getPort() {
        return m_port;
    }

    @Override
    public String getRawPath() {
        return m_rawPath;
    }

    @Override
    public String getRawQuery() {
        return m_rawQuery;
    }

    public String getFragment() {
        return m_rawFragment != null ? decode(m_rawFragment) : null;
    }

    @Override
    public List<String> getPathComponents() {
        final List<String> components = new ArrayList<>();
        for (String segment : m_rawPath.split("/")) {
            if (!segment.isEmpty()) {
                components.add(decode(segment));
            }
        }
        return Collections.unmodifiableList(components);
    }

    /**
     * Decodes %XX escapes as UTF-8; a '%' that does not start an escape is kept as it is.
     */
    static String decode(String text) {
        if (text.indexOf('%') < 0) {
            return text;
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(text.length());
        final StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                if (bytes.size() > 0) {
                    out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                    bytes.reset();
                }
                out.append(c);
            }
        }
        if (bytes.size() > 0) {
            out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
        return out.toString();
    }

    private static boolean isHex(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    @Override
    public String toString() {
        return m_uri;
    }
}
