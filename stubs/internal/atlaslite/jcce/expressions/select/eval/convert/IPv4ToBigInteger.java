/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.expressions.select.eval.convert;

import internal.atlaslite.jcce.expressions.select.eval.ValueConverter;

import java.math.BigInteger;

/**
 * Converts a dotted-quad IPv4 address such as "192.168.1.10" to its 32-bit number and back.
 */
public final class IPv4ToBigInteger implements ValueConverter<BigInteger> {

    public static final IPv4ToBigInteger INSTANCE = new IPv4ToBigInteger();

    private static final BigInteger MAX = BigInteger.valueOf(0xFFFFFFFFL);

    private IPv4ToBigInteger() {
    }

    @Override
    public BigInteger convert(String value) {
        Long number = value == null ? null : parse(value.trim());
        return number == null ? null : BigInteger.valueOf(number);
    }

    public String convertToString(BigInteger value) {
        if (value == null || value.signum() < 0 || value.compareTo(MAX) > 0) {
            return null;
        }
        long number = value.longValue();
        return ((number >> 24) & 0xFF) + "." + ((number >> 16) & 0xFF) + "." + ((number >> 8) & 0xFF) + "." + (number & 0xFF);
    }

    /**
     * @return the 32-bit number of a dotted quad, or null when the text is not one. Also used for
     *         the IPv4 tail of an IPv6 address.
     */
    static Long parse(String text) {
        String[] parts = text.split("\\.", -1);
        if (parts.length != 4) {
            return null;
        }
        long result = 0;
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3) {
                return null;
            }
            for (int i = 0; i < part.length(); i++) {
                if (part.charAt(i) < '0' || part.charAt(i) > '9') {
                    return null;
                }
            }
            int octet = Integer.parseInt(part);
            if (octet > 255) {
                return null;
            }
            result = (result << 8) | octet;
        }
        return result;
    }
}
