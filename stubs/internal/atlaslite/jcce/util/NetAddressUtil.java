/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util;

/**
 * Network address helpers that work on address text only, without name lookups.
 */
public final class NetAddressUtil {

    private NetAddressUtil() {
    }

    /**
     * True when the host is a loopback IP address written as a literal: an IPv4 address in
     * 127.0.0.0/8 (for instance "127.0.0.1"), or the IPv6 address ::1 in any of its forms, with or
     * without brackets (for instance "[::1]" or "0:0:0:0:0:0:0:1"). Host names such as
     * "localhost" are not literals and give false.
     */
    public static boolean isLoopbackLiteral(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        String h = host;
        if (h.startsWith("[") && h.endsWith("]")) {
            h = h.substring(1, h.length() - 1);
        }
        if (h.indexOf(':') >= 0) {
            int[] groups = parseIPv6(h);
            if (groups == null) {
                return false;
            }
            for (int i = 0; i < 7; i++) {
                if (groups[i] != 0) {
                    return false;
                }
            }
            return groups[7] == 1;
        }
        int[] octets = parseIPv4(h);
        return octets != null && octets[0] == 127;
    }

    /** The four octets of a dotted-decimal IPv4 address, or null when the text is not one. */
    private static int[] parseIPv4(String s) {
        String[] parts = s.split("\\.", -1);
        if (parts.length != 4) {
            return null;
        }
        int[] octets = new int[4];
        for (int i = 0; i < 4; i++) {
            String p = parts[i];
            if (p.isEmpty() || p.length() > 3) {
                return null;
            }
            for (int j = 0; j < p.length(); j++) {
                if (p.charAt(j) < '0' || p.charAt(j) > '9') {
                    return null;
                }
            }
            octets[i] = Integer.parseInt(p);
            if (octets[i] > 255) {
                return null;
            }
        }
        return octets;
    }

    /**
     * The eight 16-bit groups of an IPv6 address (with "::" compression and an optional IPv4
     * tail), or null when the text is not one. A zone ("%eth0") is ignored.
     */
    private static int[] parseIPv6(String s) {
        int zone = s.indexOf('%');
        if (zone >= 0) {
            s = s.substring(0, zone);
        }
        int gap = s.indexOf("::");
        if (gap >= 0 && s.indexOf("::", gap + 1) >= 0) {
            return null;
        }
        String head = gap >= 0 ? s.substring(0, gap) : s;
        String tail = gap >= 0 ? s.substring(gap + 2) : "";
        int[] headGroups = parseGroups(head);
        int[] tailGroups = parseGroups(tail);
        if (headGroups == null || tailGroups == null) {
            return null;
        }
        int count = headGroups.length + tailGroups.length;
        if (gap < 0 ? count != 8 : count > 7) {
            return null;
        }
        int[] groups = new int[8];
        System.arraycopy(headGroups, 0, groups, 0, headGroups.length);
        System.arraycopy(tailGroups, 0, groups, 8 - tailGroups.length, tailGroups.length);
        return groups;
    }

    private static int[] parseGroups(String s) {
        if (s.isEmpty()) {
            return new int[0];
        }
        String[] parts = s.split(":", -1);
        int last = parts.length - 1;
        int[] v4 = parts[last].indexOf('.') >= 0 ? parseIPv4(parts[last]) : null;
        if (parts[last].indexOf('.') >= 0 && v4 == null) {
            return null;
        }
        int[] groups = new int[v4 == null ? parts.length : parts.length + 1];
        int n = v4 == null ? parts.length : last;
        for (int i = 0; i < n; i++) {
            String p = parts[i];
            if (p.isEmpty() || p.length() > 4) {
                return null;
            }
            for (int j = 0; j < p.length(); j++) {
                if (Character.digit(p.charAt(j), 16) < 0) {
                    return null;
                }
            }
            groups[i] = Integer.parseInt(p, 16);
        }
        if (v4 != null) {
            groups[last] = (v4[0] << 8) | v4[1];
            groups[last + 1] = (v4[2] << 8) | v4[3];
        }
        return groups;
    }
}
