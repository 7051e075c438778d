/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.xml.HasIsEmpty;
import internal.atlaslite.jcce.xml.XMLEnum;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * String helpers, and the helpers that write the indented, human-readable descriptions built by
 * {@link HasBuildString#buildString(StringBuilder, int)}: every line starts with the indentation
 * of its depth, and a value is written as "label: value".
 */
public final class StringUtil {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    /** Orders strings ignoring case; null sorts first. */
    public static final Comparator<String> CASE_IGNORE_COMPARATOR = StringUtil::compareReferencesIgnoreCase;

    /** Orders character sequences ignoring case; null sorts first. */
    public static final Comparator<CharSequence> CS_CASE_IGNORE_COMPARATOR =
        (a, b) -> compareReferencesIgnoreCase(a == null ? null : a.toString(), b == null ? null : b.toString());

    /** Spaces written per depth level. */
    private static final String INDENT = "  ";

    /** Written instead of the value of a sensitive item. */
    private static final String MASK = "********";

    private static final String DEFAULT_SEPARATOR = ", ";

    private static final int DEFAULT_ELLIPSIS_LENGTH = 64;

    private StringUtil() {
    }

    // ---------------------------------------------------------------- plain string helpers

    /** True when the string is neither null nor empty. */
    public static boolean isDefined(String s) {
        return s != null && !s.isEmpty();
    }

    /** The string itself, or null when it is null or empty. */
    public static String notEmpty(String s) {
        return isDefined(s) ? s : null;
    }

    /** Equality that accepts null on either side. */
    public static boolean areReferencesEqual(String a, String b) {
        return Objects.equals(a, b);
    }

    /** Case-ignoring equality that accepts null on either side. */
    public static boolean areReferencesEqualIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Case-ignoring comparison that accepts null on either side; null sorts first. */
    public static int compareReferencesIgnoreCase(String a, String b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareToIgnoreCase(b);
    }

    /** True when the collection holds a string equal to the given one. */
    public static boolean isStringIn(String s, Collection<? extends String> values) {
        if (values == null) {
            return false;
        }
        for (String value : values) {
            if (Objects.equals(s, value)) {
                return true;
            }
        }
        return false;
    }

    public static byte[] toUTF8Bytes(String s) {
        return s == null ? null : s.getBytes(UTF_8);
    }

    public static String toUTF8String(byte[] bytes) {
        return bytes == null ? null : new String(bytes, UTF_8);
    }

    /** Joins the values with ", "; null values are skipped. */
    public static String toSingleString(Collection<?> values) {
        return toSingleString(values, DEFAULT_SEPARATOR);
    }

    /** Joins the values with the separator; null values are skipped, a null collection gives "". */
    public static String toSingleString(Collection<?> values, String separator) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (Object value : values) {
                if (value == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(value);
            }
        }
        return sb.toString();
    }

    /**
     * Splits the string at each separator. The parts are trimmed and empty parts left out; a
     * null or empty string gives an empty list.
     */
    public static List<String> fromSingleString(String s, String separator) {
        List<String> result = new ArrayList<>();
        if (!isDefined(s)) {
            return result;
        }
        int start = 0;
        while (start <= s.length()) {
            int end = s.indexOf(separator, start);
            if (end < 0 || separator.isEmpty()) {
                end = s.length();
            }
            String part = s.substring(start, end).trim();
            if (!part.isEmpty()) {
                result.add(part);
            }
            start = end + separator.length();
            if (separator.isEmpty()) {
                break;
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- indentation

    /** The indentation of a line at the given depth. */
    public static String getIndent(int depth) {
        return INDENT.repeat(Math.max(0, depth));
    }

    /** The leading spaces of a line at the given depth (the same as {@link #getIndent(int)}). */
    public static String getSpaces(int depth) {
        return getIndent(depth);
    }

    // ---------------------------------------------------------------- description lines

    /** Writes "label:" on its own line, as the heading of the lines that follow. */
    public static StringBuilder label(StringBuilder sb, String label, int depth) {
        return sb.append(getIndent(depth)).append(label).append(":\n");
    }

    /** Writes a line of free text. */
    public static StringBuilder message(StringBuilder sb, String text, int depth) {
        return sb.append(getIndent(depth)).append(text).append('\n');
    }

    /** Writes the simple name of the object's class on its own line. */
    public static StringBuilder toStringSimpleClass(StringBuilder sb, Object obj, int depth) {
        return message(sb, obj == null ? "null" : obj.getClass().getSimpleName(), depth);
    }

    private static StringBuilder line(StringBuilder sb, String label, Object text, int depth) {
        return sb.append(getIndent(depth)).append(label).append(": ").append(text).append('\n');
    }

    /**
     * Writes an item without a label: an item that builds its own description does so at this
     * depth, and each element of a collection is written in turn. Null writes nothing.
     */
    public static StringBuilder toString(StringBuilder sb, Object value, int depth) {
        if (value == null) {
            return sb;
        }
        if (value instanceof HasBuildString) {
            return ((HasBuildString) value).buildString(sb, depth);
        }
        if (value instanceof Iterable) {
            for (Object element : (Iterable<?>) value) {
                toString(sb, element, depth);
            }
            return sb;
        }
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                toString(sb, String.valueOf(entry.getKey()), entry.getValue(), depth);
            }
            return sb;
        }
        return message(sb, toText(value), depth);
    }

    /**
     * Writes "label: value". A null value or an empty string writes nothing. An item that builds
     * its own description is written under the label one level deeper; so are the elements of a
     * collection or map, which writes nothing when empty.
     */
    public static StringBuilder toString(StringBuilder sb, String label, Object value, int depth) {
        if (value == null || (value instanceof String && !isDefined((String) value))) {
            return sb;
        }
        if (value instanceof HasBuildString) {
            label(sb, label, depth);
            return ((HasBuildString) value).buildString(sb, depth + 1);
        }
        if (value instanceof Collection && ((Collection<?>) value).isEmpty()
            || value instanceof Map && ((Map<?, ?>) value).isEmpty()) {
            return sb;
        }
        if (value instanceof Iterable || value instanceof Map) {
            label(sb, label, depth);
            return toString(sb, value, depth + 1);
        }
        return line(sb, label, toText(value), depth);
    }

    /** Writes "label: value" with the XML form of the enumeration value. */
    public static StringBuilder toString(StringBuilder sb, String label, XMLEnum<?> value, int depth) {
        if (value == null) {
            return sb;
        }
        return line(sb, label, value.toXml(), depth);
    }

    /** Writes "label: value" only when the value differs from its default. */
    public static StringBuilder toString(StringBuilder sb, String label, Object value, Object defaultValue,
        int depth) {
        if (Objects.equals(value, defaultValue)) {
            return sb;
        }
        return toString(sb, label, value, depth);
    }

    /** Writes "label: value unit", for instance "Minimum delay: 100 milliseconds". */
    public static StringBuilder toString(StringBuilder sb, String label, int value, String unit, int depth) {
        return line(sb, label, isDefined(unit) ? value + " " + unit : String.valueOf(value), depth);
    }

    /**
     * Writes each map entry on its own line as "keyLabel: key, valueLabel: value". An empty map
     * writes nothing.
     */
    public static StringBuilder toString(StringBuilder sb, String keyLabel, String valueLabel, Map<?, ?> map,
        int depth) {
        if (map == null) {
            return sb;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            sb.append(getIndent(depth)).append(keyLabel).append(": ").append(toText(entry.getKey()))
                .append(", ").append(valueLabel).append(": ").append(toText(entry.getValue())).append('\n');
        }
        return sb;
    }

    /**
     * Writes the label on its own line, then the value one level deeper: an item that builds its
     * own description does so, a collection has one line per element. A null value or empty
     * collection writes nothing.
     */
    public static StringBuilder toStringLabeled(StringBuilder sb, String label, Object value, int depth) {
        if (value == null || value instanceof Collection && ((Collection<?>) value).isEmpty()) {
            return sb;
        }
        label(sb, label, depth);
        return toString(sb, value, depth + 1);
    }

    /** Writes an item, as {@link #toString(StringBuilder, Object, int)}, unless it is empty. */
    public static StringBuilder toStringNotEmpty(StringBuilder sb, Object value, int depth) {
        if (isEmpty(value)) {
            return sb;
        }
        return toString(sb, value, depth);
    }

    /** Writes "label: value" unless the value is empty. */
    public static StringBuilder toStringNotEmpty(StringBuilder sb, String label, Object value, int depth) {
        if (isEmpty(value)) {
            return sb;
        }
        return toString(sb, label, value, depth);
    }

    /** Writes "label: ********" for a defined secret, never the secret itself. */
    public static StringBuilder toStringSensitive(StringBuilder sb, String label, String value, int depth) {
        if (!isDefined(value)) {
            return sb;
        }
        return line(sb, label, MASK, depth);
    }

    /** Writes "label: value", or "label: no limit" when the value is the one meaning no limit. */
    public static StringBuilder toStringMaxLength(StringBuilder sb, String label, int value, int noLimit,
        int depth) {
        return line(sb, label, value == noLimit ? "no limit" : String.valueOf(value), depth);
    }

    /** Writes "label: value" with a long value cut to 64 characters and ended by "...". */
    public static StringBuilder toStringEllipsis(StringBuilder sb, String label, String value, int depth) {
        return toStringEllipsis(sb, label, value, DEFAULT_ELLIPSIS_LENGTH, depth);
    }

    /** Writes "label: value" with a value longer than maxLength cut there and ended by "...". */
    public static StringBuilder toStringEllipsis(StringBuilder sb, String label, String value, int maxLength,
        int depth) {
        if (!isDefined(value)) {
            return sb;
        }
        String text = value.length() > maxLength ? value.substring(0, Math.max(0, maxLength)) + "..." : value;
        return line(sb, label, text, depth);
    }

    /**
     * Writes "label: value" on one line even for an item that builds its own description: its
     * lines are joined, trimmed, with ", ".
     */
    public static StringBuilder toStringAbbreviated(StringBuilder sb, String label, Object value, int depth) {
        if (value == null) {
            return sb;
        }
        if (!(value instanceof HasBuildString)) {
            return toString(sb, label, value, depth);
        }
        String built = ((HasBuildString) value).buildString(new StringBuilder(), 0).toString();
        StringBuilder text = new StringBuilder();
        for (String part : built.split("\n")) {
            part = part.trim();
            if (!part.isEmpty()) {
                if (text.length() > 0) {
                    text.append(DEFAULT_SEPARATOR);
                }
                text.append(part);
            }
        }
        return line(sb, label, text, depth);
    }

    /** Writes "label: period" with a period in milliseconds, for instance "1 h 30 min". */
    public static StringBuilder toStringPeriod(StringBuilder sb, String label, long millis, int depth) {
        return line(sb, label, formatPeriod(millis), depth);
    }

    /** Writes "label: period" only when the period differs from its default. */
    public static StringBuilder toStringPeriod(StringBuilder sb, String label, long millis, long defaultMillis,
        int depth) {
        if (millis == defaultMillis) {
            return sb;
        }
        return toStringPeriod(sb, label, millis, depth);
    }

    /** Writes "label: size" with a size in bytes, for instance "512 bytes" or "1.5 MB". */
    public static StringBuilder toStringSize(StringBuilder sb, String label, long bytes, int depth) {
        return line(sb, label, formatSize(bytes), depth);
    }

    // ---------------------------------------------------------------- formatting

    private static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).isEmpty();
        }
        if (value instanceof HasIsEmpty) {
            return ((HasIsEmpty) value).isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Iterable) {
            return !((Iterable<?>) value).iterator().hasNext();
        }
        return false;
    }

    private static String toText(Object value) {
        if (value instanceof XMLEnum) {
            return ((XMLEnum<?>) value).toXml();
        }
        if (value instanceof Iterable) {
            StringBuilder sb = new StringBuilder();
            for (Iterator<?> it = ((Iterable<?>) value).iterator(); it.hasNext();) {
                sb.append(toText(it.next()));
                if (it.hasNext()) {
                    sb.append(DEFAULT_SEPARATOR);
                }
            }
            return sb.toString();
        }
        return String.valueOf(value);
    }

    private static String formatPeriod(long millis) {
        if (millis <= 0) {
            return millis + " ms";
        }
        long[] sizes = {86_400_000L, 3_600_000L, 60_000L, 1_000L, 1L};
        String[] units = {"d", "h", "min", "s", "ms"};
        StringBuilder sb = new StringBuilder();
        long rest = millis;
        for (int i = 0; i < sizes.length; i++) {
            long count = rest / sizes[i];
            rest %= sizes[i];
            if (count > 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(count).append(' ').append(units[i]);
            }
        }
        return sb.toString();
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " bytes";
        }
        String[] units = {"KB", "MB", "GB", "TB", "PB", "EB"};
        double size = bytes;
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return (size == Math.floor(size) ? String.valueOf((long) size) : String.format(java.util.Locale.ROOT, "%.1f", size))
            + " " + units[unit];
    }
}
