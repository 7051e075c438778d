/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.io;

import java.io.ByteArrayInputStream;

/**
 * An input stream that reads the bytes of an array in memory.
 */
public class MemoryInputStream extends ByteArrayInputStream {

    public MemoryInputStream(byte[] data) {
        super(data);
    }
}
