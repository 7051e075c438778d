/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.json;

import com.fasterxml.jackson.core.JsonFactory;

import java.io.Reader;

/**
 * Creates JSON parsers. The parsing itself is done by the Jackson streaming parser.
 */
public class JSONParserFactory {
    private static final JsonFactory JSON_FACTORY = new JsonFactory();

    protected JSONParserFactory() {
    }

    public static JSONParserFactory newInstance() {
        return new JSONParserFactory();
    }

    /**
     * Returns a parser for one JSON document read from the reader. Set a handler before parsing.
     */
    public JSONParser newParser(Reader reader) {
        return new JSONParser(JSON_FACTORY, reader);
    }
}
