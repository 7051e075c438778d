/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.json;

import internal.atlaslite.jcce.xml.XMLEnum;

import java.io.IOException;

/**
 * Small helpers for writing object members to a {@link JSONHandler} and for guessing whether a
 * text is JSON.
 */
public final class JSONUtils {
    private JSONUtils() {
    }

    /**
     * True when the text, without surrounding white space, starts and ends like a JSON object or
     * array. This is a quick guess that reads nothing in between; a parser decides whether the
     * text is well formed.
     */
    public static boolean isLikelyJSON(String text) {
        if (text == null) {
            return false;
        }
        final String trimmed = text.trim();
        if (trimmed.length() < 2) {
            return false;
        }
        final char first = trimmed.charAt(0);
        final char last = trimmed.charAt(trimmed.length() - 1);
        return (first == '{' && last == '}') || (first == '[' && last == ']');
    }

    /**
     * Writes a string member; a null value writes nothing.
     */
    public static void value(JSONHandler out, String name, String value) throws IOException {
        if (value != null) {
            out.name(name);
            out.value(value);
        }
    }

    /**
     * Writes a boolean member.
     */
    public static void value(JSONHandler out, String name, boolean value) throws IOException {
        out.name(name);
        out.value(value);
    }

    /**
     * Writes an enumerated member as its XML value; a null value writes nothing.
     */
    public static void value(JSONHandler out, String name, XMLEnum<?> value) throws IOException {
        if (value != null) {
            value(out, name, value.toXml());
        }
    }
}
