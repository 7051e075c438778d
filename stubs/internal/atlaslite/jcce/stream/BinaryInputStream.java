/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.stream;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads values written by {@link BinaryOutputStream}. Reading past the end of the data throws
 * {@link EOFException}.
 */
public class BinaryInputStream extends FilterInputStream {

    public BinaryInputStream(InputStream in) {
        super(in);
    }

    public byte readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return (byte) b;
    }

    /** Reads an octet string; an empty one gives a zero-length array. */
    public byte[] readOctetString() throws IOException {
        int length = readLength();
        byte[] data = new byte[length];
        int done = 0;
        while (done < length) {
            int n = in.read(data, done, length - done);
            if (n < 0) {
                throw new EOFException();
            }
            done += n;
        }
        return data;
    }

    /** Reads a string from the octet string of its UTF-8 bytes. */
    public String readString() throws IOException {
        return new String(readOctetString(), StandardCharsets.UTF_8);
    }

    private int readLength() throws IOException {
        int length = 0;
        for (int shift = 0; shift < 32; shift += 7) {
            int b = readByte() & 0xFF;
            length |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                if (length < 0) {
                    throw new IOException("Invalid length");
                }
                return length;
            }
        }
        throw new IOException("Invalid length");
    }
}
