/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Static helpers to read and write namespaced attributes, child elements and text of DOM
 * elements.
 * <p>
 * Attributes in {@link Namespace#NULL} are looked up by name, so elements from parsers that are
 * not namespace aware work as well. Setters that take a default leave the attribute out when the
 * value equals the default, and setters skip null values.
 * <p>
 * Periods (durations) are written as a whole number followed by a unit suffix: {@code ns},
 * {@code us}, {@code ms}, {@code s}, {@code m} (minutes), {@code h} or {@code d}, for example
 * {@code 500ms} or {@code 15m}. When reading, the suffix is optional; a bare number is in the
 * unit the caller names for unsuffixed values.
 */
public final class XMLUtil {

    private XMLUtil() {
    }

    // ---------------------------------------------------------------------------------------
    // Attributes: reading
    // ---------------------------------------------------------------------------------------

    /**
     * @return the attribute node, or null when the element has no such attribute
     */
    private static Attr getAttributeNode(Element element, Namespace ns, String name) {
        if (element == null || name == null) {
            return null;
        }
        if (ns == null || ns.getDomURI() == null) {
            return element.getAttributeNode(name);
        }
        return element.getAttributeNodeNS(ns.getDomURI(), name);
    }

    /**
     * @return the attribute value, or null when the attribute is absent
     */
    public static String getAttributeNS(Element element, Namespace ns, String name) {
        Attr attr = getAttributeNode(element, ns, name);
        return (attr != null) ? attr.getValue() : null;
    }

    /**
     * @return the attribute value, or the default when the attribute is absent
     */
    public static String getAttributeNS(Element element, Namespace ns, String name, String defaultValue) {
        String value = getAttributeNS(element, ns, name);
        return (value != null) ? value : defaultValue;
    }

    public static boolean hasAttributeNS(Element element, Namespace ns, String name) {
        return getAttributeNode(element, ns, name) != null;
    }

    /**
     * Picks which of two spellings of an attribute to read.
     *
     * @return the alias when only the alias is present, else the name
     */
    public static String getAttrNameNS(Element element, Namespace ns, String name, String alias) {
        if (!hasAttributeNS(element, ns, name) && hasAttributeNS(element, ns, alias)) {
            return alias;
        }
        return name;
    }

    /**
     * Reads "true" or "false", ignoring case and surrounding blanks.
     *
     * @return the value, or the default when the attribute is absent or not a boolean
     */
    public static boolean getBooleanAttributeNS(Element element, Namespace ns, String name, boolean defaultValue) {
        String text = getAttributeNS(element, ns, name);
        if (text != null) {
            text = text.trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return defaultValue;
    }

    /**
     * @return the value, or the default when the attribute is absent or not an integer
     */
    public static int getIntegerAttributeNS(Element element, Namespace ns, String name, int defaultValue) {
        String text = getAttributeNS(element, ns, name);
        if (text != null) {
            try {
                return Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                // not a number: the default applies
            }
        }
        return defaultValue;
    }

    /**
     * @return the value, or the default when the attribute is absent or not an integer
     */
    public static long getLongAttributeNS(Element element, Namespace ns, String name, long defaultValue) {
        String text = getAttributeNS(element, ns, name);
        if (text != null) {
            try {
                return Long.parseLong(text.trim());
            } catch (NumberFormatException e) {
                // not a number: the default applies
            }
        }
        return defaultValue;
    }

    /**
     * Reads an enumeration constant. Constants that implement {@link XMLEnum} are matched through
     * {@link XMLEnum#fromXml(String)} called on the default; other constants are matched by name,
     * ignoring case.
     *
     * @return the constant, or the default when the attribute is absent or unknown
     */
    public static <T extends Enum<T>> T getEnumAttributeNS(Element element, Namespace ns, String name, T defaultValue) {
        String text = getAttributeNS(element, ns, name);
        if (text == null || defaultValue == null) {
            return defaultValue;
        }
        T value = enumFromXml(text.trim(), defaultValue);
        return (value != null) ? value : defaultValue;
    }

    /**
     * @param sample any constant of the enumeration, used to reach its values
     * @return the constant whose XML text is the given text; for XMLEnum constants the result of
     *         fromXml, else null when no name matches
     */
    @SuppressWarnings("unchecked")
    static <T extends Enum<T>> T enumFromXml(String text, T sample) {
        if (sample instanceof XMLEnum) {
            Object value = ((XMLEnum<?>) sample).fromXml(text);
            return sample.getDeclaringClass().isInstance(value) ? (T) value : null;
        }
        for (T value : sample.getDeclaringClass().getEnumConstants()) {
            if (value.name().equalsIgnoreCase(text)) {
                return value;
            }
        }
        return null;
    }

    /**
     * @return the XML text of an enumeration constant: {@link XMLEnum#toXml()} when it implements
     *         XMLEnum, else its name
     */
    static String enumToXml(Enum<?> value) {
        return (value instanceof XMLEnum) ? ((XMLEnum<?>) value).toXml() : value.name();
    }

    /**
     * Reads a period whose unsuffixed values are in the same unit as the result.
     *
     * @param unit unit of the result and of unsuffixed values
     * @return the period in the given unit, or the default when absent or not a period
     */
    public static int getIntegerPeriodAttributeNS(Element element, Namespace ns, String name, TimeUnit unit, int defaultValue) {
        return getIntegerPeriodAttributeNS(element, ns, name, unit, unit, defaultValue);
    }

    /**
     * Reads a period whose unsuffixed values are in another unit than the result, for example a
     * result in seconds from a value that means minutes when it has no suffix.
     *
     * @param unit           unit of the result
     * @param unsuffixedUnit unit of a value without suffix
     * @return the period in the given unit, or the default when absent or not a period
     */
    public static int getIntegerPeriodAttributeNS(Element element, Namespace ns, String name, TimeUnit unit, TimeUnit unsuffixedUnit, int defaultValue) {
        long value = getLongPeriodAttributeNS(element, ns, name, unit, unsuffixedUnit, defaultValue);
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }

    /**
     * @param unit unit of the result and of unsuffixed values
     * @return the period in the given unit, or the default when absent or not a period
     */
    public static long getLongPeriodAttributeNS(Element element, Namespace ns, String name, TimeUnit unit, long defaultValue) {
        return getLongPeriodAttributeNS(element, ns, name, unit, unit, defaultValue);
    }

    private static long getLongPeriodAttributeNS(Element element, Namespace ns, String name, TimeUnit unit, TimeUnit unsuffixedUnit, long defaultValue) {
        String text = getAttributeNS(element, ns, name);
        if (text == null) {
            return defaultValue;
        }
        Long value = parsePeriod(text, unit, unsuffixedUnit);
        return (value != null) ? value : defaultValue;
    }

    /** Unit suffixes, matched ignoring case; "ms" is tested before "m" and "s". */
    private static final String[] PERIOD_SUFFIXES = { "ns", "us", "ms", "s", "m", "h", "d" };
    private static final TimeUnit[] PERIOD_UNITS = {
        TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS, TimeUnit.MILLISECONDS, TimeUnit.SECONDS,
        TimeUnit.MINUTES, TimeUnit.HOURS, TimeUnit.DAYS
    };

    /**
     * Parses a whole number with an optional unit suffix.
     *
     * @return the period converted to the given unit, or null when the text is not a period
     */
    public static Long parsePeriod(String text, TimeUnit unit, TimeUnit unsuffixedUnit) {
        String s = text.trim().toLowerCase(Locale.ROOT);
        TimeUnit textUnit = unsuffixedUnit;
        for (int i = 0; i < PERIOD_SUFFIXES.length; i++) {
            if (s.endsWith(PERIOD_SUFFIXES[i])) {
                String number = s.substring(0, s.length() - PERIOD_SUFFIXES[i].length()).trim();
                // "ms" also ends with "s"; only accept a suffix that leaves a number behind
                if (!number.isEmpty() && Character.isDigit(number.charAt(number.length() - 1))) {
                    s = number;
                    textUnit = PERIOD_UNITS[i];
                    break;
                }
            }
        }
        try {
            return unit.convert(Long.parseLong(s), textUnit);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return the period written as a number with the suffix of its unit, for example "500ms"
     */
    static String formatPeriod(long value, TimeUnit unit) {
        for (int i = 0; i < PERIOD_UNITS.length; i++) {
            if (PERIOD_UNITS[i] == unit) {
                return value + PERIOD_SUFFIXES[i];
            }
        }
        return Long.toString(value);
    }

    // ---------------------------------------------------------------------------------------
    // Attributes: writing
    // ---------------------------------------------------------------------------------------

    /**
     * Sets the attribute; a null value leaves the element unchanged.
     */
    public static void setAttributeNS(Element element, Namespace ns, String name, String value) {
        if (value == null) {
            return;
        }
        if (ns == null || ns.getDomURI() == null) {
            Attr existing = element.getAttributeNode(name);
            if (existing != null && existing.getLocalName() == null) {
                // attribute from a parser without namespace support: replace it in place
                existing.setValue(value);
            } else {
                element.setAttributeNS(null, name, value);
            }
        } else {
            element.setAttributeNS(ns.getDomURI(), ns.qualify(name), value);
        }
    }

    /**
     * Sets the attribute unless the value is null or equals the default.
     */
    public static void setAttributeNS(Element element, Namespace ns, String name, String value, String defaultValue) {
        if (value != null && !value.equals(defaultValue)) {
            setAttributeNS(element, ns, name, value);
        }
    }

    public static void setAttributeNS(Element element, Namespace ns, String name, boolean value) {
        setAttributeNS(element, ns, name, Boolean.toString(value));
    }

    /**
     * Sets the attribute unless the value equals the default.
     */
    public static void setAttributeNS(Element element, Namespace ns, String name, boolean value, boolean defaultValue) {
        if (value != defaultValue) {
            setAttributeNS(element, ns, name, value);
        }
    }

    public static void setAttributeNS(Element element, Namespace ns, String name, int value) {
        setAttributeNS(element, ns, name, Integer.toString(value));
    }

    /**
     * Sets the attribute unless the value equals the default.
     */
    public static void setAttributeNS(Element element, Namespace ns, String name, int value, int defaultValue) {
        if (value != defaultValue) {
            setAttributeNS(element, ns, name, value);
        }
    }

    public static void setAttributeNS(Element element, Namespace ns, String name, long value) {
        setAttributeNS(element, ns, name, Long.toString(value));
    }

    /**
     * Sets the attribute unless the value equals the default.
     */
    public static void setAttributeNS(Element element, Namespace ns, String name, long value, long defaultValue) {
        if (value != defaultValue) {
            setAttributeNS(element, ns, name, value);
        }
    }

    /**
     * Writes the XML text of an enumeration constant; a null value leaves the element unchanged.
     */
    public static <T extends Enum<T>> void setAttributeNS(Element element, Namespace ns, String name, T value) {
        if (value != null) {
            setAttributeNS(element, ns, name, enumToXml(value));
        }
    }

    /**
     * Writes the XML text of an enumeration constant unless it is null or the default.
     */
    public static <T extends Enum<T>> void setAttributeNS(Element element, Namespace ns, String name, T value, T defaultValue) {
        if (value != null && value != defaultValue) {
            setAttributeNS(element, ns, name, value);
        }
    }

    /**
     * Writes a period with the suffix of its unit.
     */
    public static void setPeriodAttributeNS(Element element, Namespace ns, String name, TimeUnit unit, long value) {
        setAttributeNS(element, ns, name, formatPeriod(value, unit));
    }

    /**
     * Writes a period with the suffix of its unit, unless it equals the default.
     */
    public static void setPeriodAttributeNS(Element element, Namespace ns, String name, TimeUnit unit, long value, long defaultValue) {
        if (value != defaultValue) {
            setPeriodAttributeNS(element, ns, name, unit, value);
        }
    }

    /**
     * The writing counterpart of
     * {@link #getIntegerPeriodAttributeNS(Element, Namespace, String, TimeUnit, TimeUnit, int)}:
     * the value, in the given unit, is written with that unit's suffix, so it reads back the same
     * whatever the unit of unsuffixed values.
     */
    public static void setPeriodAttributeNS(Element element, Namespace ns, String name, TimeUnit unit, TimeUnit unsuffixedUnit, long value, long defaultValue) {
        setPeriodAttributeNS(element, ns, name, unit, value, defaultValue);
    }

    // ---------------------------------------------------------------------------------------
    // Elements
    // ---------------------------------------------------------------------------------------

    /**
     * @return true when the node is an element with the given namespace and local name
     */
    private static boolean isElementNS(Node node, Namespace ns, String localName) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return false;
        }
        if (node.getLocalName() == null) {
            // created without namespace support: only the name can be compared
            return localName.equals(node.getNodeName());
        }
        String uri = node.getNamespaceURI();
        String wanted = (ns != null) ? ns.getDomURI() : null;
        return localName.equals(node.getLocalName())
            && (wanted == null ? (uri == null || uri.isEmpty()) : wanted.equals(uri));
    }

    /**
     * Creates an element in the namespace, using the namespace prefix.
     */
    public static Element createElementNS(Document document, Namespace ns, String localName) {
        if (ns == null || ns.getDomURI() == null) {
            return document.createElementNS(null, localName);
        }
        return document.createElementNS(ns.getDomURI(), ns.qualify(localName));
    }

    /**
     * Creates an element and appends it as the last child of the parent.
     *
     * @return the new element
     */
    public static Element appendChildNS(Node parent, Namespace ns, String localName) {
        Document document = (parent.getNodeType() == Node.DOCUMENT_NODE) ? (Document) parent : parent.getOwnerDocument();
        Element child = createElementNS(document, ns, localName);
        parent.appendChild(child);
        return child;
    }

    public static Element appendChildNS(Node parent, QName name) {
        return appendChildNS(parent, name.getNamespace(), name.getLocalName());
    }

    /**
     * Appends one child element per value, each holding the value as text. A null collection adds
     * nothing.
     */
    public static void appendChildrenNS(Element parent, Namespace ns, String localName, Collection<? extends String> values) {
        if (values != null) {
            for (String value : values) {
                setText(appendChildNS(parent, ns, localName), value);
            }
        }
    }

    /**
     * Replaces the child elements with the given name by one child element per value.
     */
    public static void setAllNS(Element parent, Namespace ns, String localName, Collection<? extends String> values) {
        for (Element child : getChildElementsNS(parent, ns, localName)) {
            parent.removeChild(child);
        }
        appendChildrenNS(parent, ns, localName, values);
    }

    /**
     * @return the text of every child element with the given name, in document order
     */
    public static List<String> getAllNS(Element parent, Namespace ns, String localName) {
        return getText(getChildElementsNS(parent, ns, localName));
    }

    /**
     * @return the text of the first child element with the given name, or null when there is none
     */
    public static String getNS(Element parent, Namespace ns, String localName) {
        Element child = getChildElementNS(parent, ns, localName);
        return (child != null) ? getText(child) : null;
    }

    /**
     * Appends a child element holding the value as text; a null value adds nothing.
     */
    public static void setNS(Element parent, Namespace ns, String localName, String value) {
        if (value != null) {
            setText(appendChildNS(parent, ns, localName), value);
        }
    }

    /**
     * Appends a child element holding the value as text, unless the value is null or empty.
     */
    public static void setNotEmptyNS(Element parent, Namespace ns, String localName, String value) {
        if (value != null && !value.isEmpty()) {
            setNS(parent, ns, localName, value);
        }
    }

    /**
     * @return the first child element with the given name, or null
     */
    public static Element getChildElementNS(Element parent, Namespace ns, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (isElementNS(node, ns, localName)) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * @return the first child element with the given name, or null
     */
    public static Element getChildElementByTagNameNS(Element parent, Namespace ns, String localName) {
        return getChildElementNS(parent, ns, localName);
    }

    /**
     * @return the child elements with the given name, in document order
     */
    public static List<Element> getChildElementsNS(Element parent, Namespace ns, String localName) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (isElementNS(node, ns, localName)) {
                result.add((Element) node);
            }
        }
        return result;
    }

    public static List<Element> getChildElementsNS(Element parent, QName name) {
        return getChildElementsNS(parent, name.getNamespace(), name.getLocalName());
    }

    /**
     * @return the child elements whose name matches one of the given names, in document order
     */
    public static List<Element> getChildElementsByQName(Element parent, Collection<? extends QName> names) {
        List<Element> result = new ArrayList<>();
        for (Element child : getChildElements(parent)) {
            QName childName = getQName(child);
            for (QName name : names) {
                if (name.matches(childName)) {
                    result.add(child);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * @return all child elements, in document order
     */
    public static List<Element> getChildElements(Element parent) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /**
     * @return the first child element, or null
     */
    public static Element getFirstChildElement(Element parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * @return the namespace and local name of the element
     */
    public static QName getQName(Element element) {
        String localName = element.getLocalName();
        if (localName == null) {
            return new QName(element.getNodeName(), Namespace.NULL);
        }
        Namespace ns = Namespace.get(NamespaceURI.get(element.getNamespaceURI()), NamespacePrefix.get(element.getPrefix()));
        return new QName(localName, ns);
    }

    // ---------------------------------------------------------------------------------------
    // Text
    // ---------------------------------------------------------------------------------------

    /**
     * @return the text content of the element; empty for an element without text
     */
    public static String getText(Element element) {
        return element.getTextContent();
    }

    /**
     * @return the text content of each node, in order
     */
    public static List<String> getText(Collection<? extends Node> nodes) {
        List<String> result = new ArrayList<>(nodes.size());
        for (Node node : nodes) {
            result.add(node.getTextContent());
        }
        return result;
    }

    /**
     * Replaces the content of the element by the text; null leaves the element empty.
     */
    public static void setText(Element element, String text) {
        element.setTextContent(text);
    }

    /**
     * Replaces the content of the element by a CDATA section holding the text.
     */
    public static void setCDATASection(Element element, String text) {
        element.setTextContent(null);
        if (text != null) {
            element.appendChild(element.getOwnerDocument().createCDATASection(text));
        }
    }

    /**
     * @return true when the text, ignoring leading blanks, starts with '&lt;'
     */
    public static boolean isLikelyXml(String text) {
        return text != null && text.trim().startsWith("<");
    }

    /**
     * Evaluates the expression against the element.
     *
     * @return the text of the first node selected, or null when nothing is selected
     */
    public static String getStringOrNull(Element element, XPathExpression expression) throws XPathExpressionException {
        Node node = (Node) expression.evaluate(element, XPathConstants.NODE);
        return (node != null) ? node.getTextContent() : null;
    }
}
