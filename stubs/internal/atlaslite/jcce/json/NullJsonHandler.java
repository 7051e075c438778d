/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.json;

/**
 * A handler that discards every event; used when only whether a document parses matters.
 */
public final class NullJsonHandler implements JSONHandler {
    public static final NullJsonHandler INSTANCE = new NullJsonHandler();

    private NullJsonHandler() {
    }

    @Override
    public void startObject() {
        // events are discarded
    }

    @Override
    public void endObject() {
        // events are discarded
    }

    @Override
    public void startArray() {
        // events are discarded
    }

    @Override
    public void endArray() {
        // events are discarded
    }

    @Override
    public void name(String name) {
        // events are discarded
    }

    @Override
    public void value(String value) {
        // events are discarded
    }

    @Override
    public void value(Number value) {
        // events are discarded
    }

    @Override
    public void value(boolean value) {
        // events are discarded
    }

    @Override
    public void nullValue() {
        // events are discarded
    }
}
