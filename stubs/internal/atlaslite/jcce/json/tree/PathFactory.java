/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.json.tree;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parses the plain JSON path used to point at a value inside a JSON document, for example
 * {@code address.locality}, {@code emails[0].value} or {@code $.groups[2]}.
 * <p>
 * Syntax: an optional {@code $} root (followed by {@code .} when more follows), then member names
 * separated by {@code .}; each member name may be followed by array indexes {@code [n]} with a
 * non-negative decimal n. A member name is a non-empty run of characters other than {@code .},
 * {@code [}, {@code ]} and white space; a name containing such characters is written in quotes
 * inside brackets, {@code ['a.b']} or {@code ["a b"]}, where a backslash escapes the next
 * character.
 */
public final class PathFactory {
    private PathFactory() {
    }

    /**
     * Parses the path into its steps: a {@link String} for each member name and an
     * {@link Integer} for each array index, in order.
     *
     * @throws ParseException if the path is empty or malformed; the offset is where it fails
     */
    public static List<Object> parseJsonPath(String path) throws ParseException {
        if (path == null || path.isEmpty()) {
            throw new ParseException("Empty JSON path", 0);
        }
        final List<Object> steps = new ArrayList<>();
        final int length = path.length();
        int pos = 0;
        boolean needName = true;

        if (path.charAt(0) == '$') {
            pos = 1;
            if (pos == length) {
                return Collections.emptyList();
            }
            if (path.charAt(pos) == '.') {
                pos++;
                if (pos == length) {
                    throw new ParseException("Path ends with '.'", pos);
                }
            } else if (path.charAt(pos) == '[') {
                needName = false;
            } else {
                throw new ParseException("Expected '.' or '[' after '$' at position " + pos, pos);
            }
        }

        while (pos < length) {
            if (needName) {
                final int start = pos;
                while (pos < length && isNameChar(path.charAt(pos))) {
                    pos++;
                }
                if (pos == start) {
                    throw new ParseException("Missing member name at position " + start, start);
                }
                steps.add(path.substring(start, pos));
                needName = false;
            }
            if (pos == length) {
                break;
            }
            final char c = path.charAt(pos);
            if (c == '.') {
                pos++;
                if (pos == length) {
                    throw new ParseException("Path ends with '.'", pos);
                }
                needName = true;
            } else if (c == '[') {
                pos = parseBracket(path, pos, steps);
            } else {
                throw new ParseException("Unexpected character '" + c + "' at position " + pos, pos);
            }
        }
        return Collections.unmodifiableList(steps);
    }

    private static boolean isNameChar(char c) {
        return c != '.' && c != '[' && c != ']' && !Character.isWhitespace(c);
    }

    /**
     * Parses one bracket step starting at the '[' and returns the position after the ']'.
     */
    private static int parseBracket(String path, int open, List<Object> steps) throws ParseException {
        final int length = path.length();
        int pos = open + 1;
        if (pos == length) {
            throw new ParseException("Unclosed '[' at position " + open, open);
        }
        final char first = path.charAt(pos);
        if (first == '\'' || first == '"') {
            final StringBuilder name = new StringBuilder();
            pos++;
            while (pos < length && path.charAt(pos) != first) {
                char c = path.charAt(pos);
                if (c == '\\') {
                    pos++;
                    if (pos == length) {
                        break;
                    }
                    c = path.charAt(pos);
                }
                name.append(c);
                pos++;
            }
            if (pos == length) {
                throw new ParseException("Unclosed quoted name at position " + (open + 1), open + 1);
            }
            pos++;
            if (name.length() == 0) {
                throw new ParseException("Empty quoted name at position " + (open + 1), open + 1);
            }
            steps.add(name.toString());
        } else {
            final int start = pos;
            while (pos < length && path.charAt(pos) >= '0' && path.charAt(pos) <= '9') {
                pos++;
            }
            if (pos == start) {
                throw new ParseException("Expected an array index or a quoted name at position " + start, start);
            }
            try {
                steps.add(Integer.valueOf(path.substring(start, pos)));
            } catch (NumberFormatException e) {
                throw new ParseException("Array index too large at position " + start, start);
            }
        }
        if (pos == length || path.charAt(pos) != ']') {
            throw new ParseException("Expected ']' at position " + pos, pos);
        }
        return pos + 1;
    }
}
