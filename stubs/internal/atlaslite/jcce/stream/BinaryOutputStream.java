/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes values in a compact binary form, read back by {@link BinaryInputStream}:
 * <ul>
 * <li>a byte is one byte;</li>
 * <li>an octet string is its length followed by its bytes, the length as an unsigned number in
 * 7-bit groups, low group first, the high bit of each byte set when another byte follows; a null
 * octet string is written as an empty one;</li>
 * <li>a string is the octet string of its UTF-8 bytes.</li>
 * </ul>
 */
public class BinaryOutputStream extends FilterOutputStream {

    public BinaryOutputStream(OutputStream out) {
        super(out);
    }

    /** Writes the low 8 bits of the value. */
    public void writeByte(int value) throws IOException {
        out.write(value);
    }

    /** Writes the length and the bytes; null is written as an empty octet string. */
    public void writeOctetString(byte[] data) throws IOException {
        int length = data == null ? 0 : data.length;
        writeLength(length);
        if (length > 0) {
            out.write(data);
        }
    }

    /** Writes the UTF-8 bytes of the string as an octet string; null is written as "". */
    public void writeString(String s) throws IOException {
        writeOctetString(s == null ? null : s.getBytes(StandardCharsets.UTF_8));
    }

    private void writeLength(int length) throws IOException {
        int rest = length;
        while ((rest & ~0x7F) != 0) {
            out.write((rest & 0x7F) | 0x80);
            rest >>>= 7;
        }
        out.write(rest);
    }
}
