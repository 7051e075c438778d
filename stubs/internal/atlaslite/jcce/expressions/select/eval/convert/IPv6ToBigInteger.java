/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.expressions.select.eval.convert;

import internal.atlaslite.jcce.expressions.select.eval.ValueConverter;

import java.math.BigInteger;

/**
 * Converts an IPv6 address (RFC 4291 text form: eight hex groups, "::" for a run of zero groups,
 * optionally a dotted-quad IPv4 tail) to its 128-bit number and back. The text written back is
 * the RFC 5952 form, e.g. "2001:db8::1".
 */
public final class IPv6ToBigInteger implements ValueConverter<BigInteger> {

    public static final IPv6ToBigInteger INSTANCE = new IPv6ToBigInteger();

    private static final int GROUPS = 8;

    private static final BigInteger LIMIT = BigInteger.ONE.shiftLeft(128);

    private IPv6ToBigInteger() {
    }

    @Override
    public BigInteger convert(String value) {
        if (value == null) {
            return null;
        }
        int[] groups = parse(value.trim());
        if (groups == null) {
            return null;
        }
        BigInteger result = BigInteger.ZERO;
        for (int group : groups) {
            result = result.shiftLeft(16).or(BigInteger.valueOf(group));
        }
        return result;
    }

    public String convertToString(BigInteger value) {
        if (value == null || value.signum() < 0 || value.compareTo(LIMIT) >= 0) {
            return null;
        }
        int[] groups = new int[GROUPS];
        for (int i = GROUPS - 1; i >= 0; i--) {
            groups[i] = value.intValue() & 0xFFFF;
            value = value.shiftRight(16);
        }
        // The longest run of two or more zero groups (the first one on a tie) becomes "::".
        int bestStart = -1;
        int bestLength = 1;
        for (int i = 0; i < GROUPS; i++) {
            int length = 0;
            while (i + length < GROUPS && groups[i + length] == 0) {
                length++;
            }
            if (length > bestLength) {
                bestStart = i;
                bestLength = length;
            }
            i += length;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < GROUPS; i++) {
            if (i == bestStart) {
                text.append("::");
                i += bestLength - 1;
                continue;
            }
            if (text.length() > 0 && text.charAt(text.length() - 1) != ':') {
                text.append(':');
            }
            text.append(Integer.toHexString(groups[i]));
        }
        return text.toString();
    }

    /**
     * @return the eight 16-bit groups, or null when the text is not an IPv6 address
     */
    private static int[] parse(String text) {
        if (text.isEmpty()) {
            return null;
        }
        int gap = text.indexOf("::");
        if (gap >= 0 && text.indexOf("::", gap + 1) >= 0) {
            return null;
        }
        String head = gap < 0 ? text : text.substring(0, gap);
        String tail = gap < 0 ? "" : text.substring(gap + 2);
        int[] headGroups = parseGroups(head, gap < 0);
        int[] tailGroups = parseGroups(tail, true);
        if (headGroups == null || tailGroups == null) {
            return null;
        }
        int count = headGroups.length + tailGroups.length;
        if (gap < 0 ? count != GROUPS : count > GROUPS - 1) {
            return null;
        }
        int[] groups = new int[GROUPS];
        System.arraycopy(headGroups, 0, groups, 0, headGroups.length);
        System.arraycopy(tailGroups, 0, groups, GROUPS - tailGroups.length, tailGroups.length);
        return groups;
    }

    /**
     * Parses colon-separated hex groups; when ipv4Allowed, the last part may be a dotted quad,
     * which counts as two groups.
     */
    private static int[] parseGroups(String text, boolean ipv4Allowed) {
        if (text.isEmpty()) {
            return new int[0];
        }
        String[] parts = text.split(":", -1);
        int[] groups = new int[parts.length + 1];
        int count = 0;
        for (int p = 0; p < parts.length; p++) {
            String part = parts[p];
            if (ipv4Allowed && p == parts.length - 1 && part.indexOf('.') >= 0) {
                Long ipv4 = IPv4ToBigInteger.parse(part);
                if (ipv4 == null) {
                    return null;
                }
                groups[count++] = (int) (ipv4 >> 16);
                groups[count++] = (int) (ipv4 & 0xFFFF);
                continue;
            }
            if (part.isEmpty() || part.length() > 4) {
                return null;
            }
            int group = 0;
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                int digit = c < 128 ? Character.digit(c, 16) : -1;
                if (digit < 0) {
                    return null;
                }
                group = (group << 4) | digit;
            }
            groups[count++] = group;
        }
        int[] result = new int[count];
        System.arraycopy(groups, 0, result, 0, count);
        return result;
    }
}
