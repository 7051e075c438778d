/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.json;

import java.io.IOException;

/**
 * Receives the events of a JSON document in document order: objects and arrays open and close,
 * a member name comes before each member value, and scalar values arrive one by one. The same
 * interface is used to write JSON out and to be told what a parser read.
 */
public interface JSONHandler {
    void startObject() throws IOException;

    void endObject() throws IOException;

    void startArray() throws IOException;

    void endArray() throws IOException;

    /**
     * The name of the next object member.
     */
    void name(String name) throws IOException;

    void value(String value) throws IOException;

    void value(Number value) throws IOException;

    void value(boolean value) throws IOException;

    void nullValue() throws IOException;
}
