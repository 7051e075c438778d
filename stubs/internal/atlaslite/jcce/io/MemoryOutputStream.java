/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.io;

import java.io.ByteArrayOutputStream;

/**
 * An output stream that collects the written bytes in memory; {@link #toByteArray()} returns a
 * copy of them.
 */
public class MemoryOutputStream extends ByteArrayOutputStream {

    public MemoryOutputStream() {
        super();
    }
}
