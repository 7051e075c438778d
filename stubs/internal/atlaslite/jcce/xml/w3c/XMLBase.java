/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.markup.Markupable;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasIsEmpty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of every configuration item that is read from and written to an XML element.
 * <p>
 * An item knows the namespace and local name of its element. It is built from a DOM element (the
 * subclass constructors read their attributes and children), copied with a copy constructor, and
 * written back with {@link #createElement(Document)}, which creates the element and lets
 * {@link #firstContent(Element)} add the leading children; subclasses then add their attributes and
 * the remaining children. Child items are matched to their factories by namespace and local name
 * ({@link #newInstance(Element, XMLBaseFactory)}, {@link #newCollection(Element, XMLBaseFactory)}).
 * <p>
 * Markup items (such as a disable flag set during validation) can be attached to an item; they are
 * not part of its value and are not copied.
 */
public abstract class XMLBase implements HasBuildString, HasValidation, HasIsEmpty, CanAppend, Markupable,
    HasLoggableName {

    /**
     * The namespace of the attributes predefined by XML ("xml:space", "xml:lang"). It carries no
     * prefix of its own: those attributes are always named with their "xml:" prefix.
     */
    public static final Namespace XML_NS = Namespace.get(NamespaceURI.get(XMLConstants.XML_NS_URI), null);

    /** Makes the scratch documents in which {@link #isEmpty()} writes the item. */
    private static final DocumentBuilderFactory DOCUMENT_BUILDERS = DocumentBuilderFactory.newInstance();

    private final Namespace m_namespace;
    private final String m_localName;

    /** Markup items, by their class. */
    private final Map<Class<?>, Object> m_markupItems = new HashMap<>();

    /** Problems found while reading the element, reported when the item is validated. */
    private final ConstructionMessages m_constructionMessages = new ConstructionMessages();

    /**
     * The element the item was read from, checked against the item's validation items when it is
     * validated; null for an item built in code (a new item or a copy).
     */
    private final Element m_element;

    /**
     * A new item.
     *
     * @param localName local name of the element
     * @param namespace namespace of the element
     */
    protected XMLBase(String localName, Namespace namespace) {
        m_localName = localName;
        m_namespace = null != namespace ? namespace : Namespace.NULL;
        m_element = null;
    }

    /**
     * Copies the element name and namespace of another item.
     */
    protected XMLBase(XMLBase other) {
        m_localName = other.getLocalName();
        m_namespace = other.getNamespace();
        m_element = null;
    }

    /**
     * An item read from an element; the element gives its name and namespace.
     */
    protected XMLBase(Element element) {
        QName name = XMLUtil.getQName(element);
        m_localName = name.getLocalName();
        m_namespace = name.getNamespace();
        m_element = element;
    }

    // ------------------------------------------------------------------ name

    public Namespace getNamespace() {
        return m_namespace;
    }

    public String getLocalName() {
        return m_localName;
    }

    // ------------------------------------------------------------------ reading children

    /**
     * Builds the item of the one child element that the factory supports.
     *
     * @return the item, or null when no child matches (or the parent is null)
     */
    public static <T> T newInstance(Element parent, XMLBaseFactory<T> factory) {
        if (null != parent && null != factory) {
            for (Node node = parent.getFirstChild(); null != node; node = node.getNextSibling()) {
                if (node instanceof Element && factory.isSupported((Element) node)) {
                    return factory.newInstance((Element) node);
                }
            }
        }
        return null;
    }

    /**
     * Builds the items of all child elements that the factory supports, in document order.
     */
    public static <T> List<T> newCollection(Element parent, XMLBaseFactory<T> factory) {
        List<T> result = new ArrayList<>();
        if (null != parent && null != factory) {
            for (Node node = parent.getFirstChild(); null != node; node = node.getNextSibling()) {
                if (node instanceof Element && factory.isSupported((Element) node)) {
                    T item = factory.newInstance((Element) node);
                    if (null != item) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds the items of all child elements that one of the factories supports, in document order;
     * each child is built by the first factory that supports it.
     */
    @SafeVarargs
    public static <T> List<T> newCollection(Element parent, XMLBaseFactory<? extends T>... factories) {
        List<T> result = new ArrayList<>();
        if (null != parent && null != factories) {
            for (Node node = parent.getFirstChild(); null != node; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    for (XMLBaseFactory<? extends T> factory : factories) {
                        if (factory.isSupported((Element) node)) {
                            T item = factory.newInstance((Element) node);
                            if (null != item) {
                                result.add(item);
                            }
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * The same as {@link #newCollection(Element, XMLBaseFactory)}, as a list.
     */
    public static <T> List<T> newList(Element parent, XMLBaseFactory<T> factory) {
        return newCollection(parent, factory);
    }

    /**
     * The text content of the element, or null when it has none.
     */
    protected static String t_getText(Element element) {
        if (null == element) {
            return null;
        }
        String text = element.getTextContent();
        return StringUtil.isDefined(text) ? text : null;
    }

    // ------------------------------------------------------------------ writing

    /**
     * Creates the element of this item, with its namespace and local name, and adds the leading
     * content ({@link #firstContent(Element)}). Subclasses add their attributes and children to the
     * element returned.
     */
    public Element createElement(Document document) {
        Element element = XMLUtil.createElementNS(document, getNamespace(), getLocalName());
        firstContent(element);
        return element;
    }

    /**
     * Adds the content that must come before everything else in the element, such as reference
     * children. Subclasses that override it call the superclass after adding their own.
     */
    protected void firstContent(Element element) {
        // The base item has no leading content of its own.
    }

    /**
     * Appends the element of this item to the parent.
     */
    @Override
    public void append(Element parent) {
        parent.appendChild(createElement(parent.getOwnerDocument()));
    }

    /**
     * Appends the child (an item, attribute holder or group of elements) to the parent; null
     * appends nothing.
     */
    public static void append(Element parent, CanAppend child) {
        if (null != child) {
            child.append(parent);
        }
    }

    /**
     * Appends each child of the collection, in order; null appends nothing.
     */
    public static void append(Element parent, Collection<? extends CanAppend> children) {
        if (null != children) {
            for (CanAppend child : children) {
                append(parent, child);
            }
        }
    }

    /**
     * Appends the child unless it is null or empty.
     */
    public static <C extends CanAppend & HasIsEmpty> void appendIfNotEmpty(Element parent, C child) {
        if (null != child && !child.isEmpty()) {
            child.append(parent);
        }
    }

    /**
     * An item is empty when its element would carry no attribute and no content.
     */
    @Override
    public boolean isEmpty() {
        try {
            Document document;
            synchronized (DOCUMENT_BUILDERS) {
                document = DOCUMENT_BUILDERS.newDocumentBuilder().newDocument();
            }
            Element element = createElement(document);
            return !element.hasAttributes() && !element.hasChildNodes();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the values of this item as members of the current JSON object. The base item has no
     * value of its own; subclasses call the superclass and add theirs.
     */
    protected void createJson(JSONHandler json) throws IOException {
        // Nothing beyond the element name, which the caller writes as the member name.
    }

    // ------------------------------------------------------------------ validation

    /**
     * Adds the validation items of this item (attribute and child element definitions) to the
     * collection. Null gives a new collection, and so does a collection that cannot be changed.
     *
     * @return the collection holding the items
     */
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        if (null == items) {
            return new ArrayList<>();
        }
        String type = items.getClass().getName();
        if (type.startsWith("java.util.Collections$Unmodifiable") || type.startsWith("java.util.ImmutableCollections")) {
            return new ArrayList<>(items);
        }
        return items;
    }

    /**
     * Reports the problems found when the item was read from its element, then checks that element
     * against the item's validation items, each once; a later definition of an attribute replaces
     * an earlier one. Subclasses add their own checks.
     */
    @Override
    public void validate(ValidationMessages messages) {
        m_constructionMessages.report(messages);
        if (null != m_element && null != messages) {
            Map<Object, ValidationItem> items = new LinkedHashMap<>();
            for (ValidationItem item : getValidationItems(null)) {
                items.put(item instanceof AttrDefItem ? ((AttrDefItem) item).getQName() : item, item);
            }
            for (ValidationItem item : items.values()) {
                item.validate(m_element, messages);
            }
        }
    }

    /**
     * Validates the item if it is not null.
     */
    protected void validate(ValidationMessages messages, HasValidation item) {
        if (null != item) {
            item.validate(messages);
        }
    }

    /**
     * Validates each item of the collection; a null collection is skipped.
     */
    protected void validate(ValidationMessages messages, Collection<? extends HasValidation> items) {
        if (null != items) {
            for (HasValidation item : items) {
                validate(messages, item);
            }
        }
    }

    /**
     * Adds an error for each identifier held by more than one of the items.
     */
    protected static void validateNoDuplicateIds(ValidationMessages messages, Iterable<? extends HasId> items) {
        validateNoDuplicateIds(messages, items, HasId::getId);
    }

    /**
     * Adds an error for each identifier, worked out by the function, held by more than one of the
     * items. Null identifiers are not compared.
     */
    protected static <T> void validateNoDuplicateIds(ValidationMessages messages, Iterable<? extends T> items,
        Function<? super T, String> idOf) {
        if (null == items) {
            return;
        }
        Map<String, Integer> counts = new HashMap<>();
        for (T item : items) {
            String id = null != item ? idOf.apply(item) : null;
            if (null != id) {
                Integer count = counts.merge(id, 1, Integer::sum);
                if (count == 2) {
                    messages.addError("Duplicate identifier \"" + id + "\".");
                }
            }
        }
    }

    /**
     * Messages recording problems found while reading the element (for example a value that could
     * not be parsed); they are reported by {@link #validate(ValidationMessages)}.
     */
    public ConstructionMessages getConstructionMessages() {
        return m_constructionMessages;
    }

    /**
     * The name of this item in validation messages: the local name, followed by the qualifier in
     * parentheses when there is one.
     */
    public String getValidationName() {
        String qualifier = getValidationNameQualifier();
        return StringUtil.isDefined(qualifier) ? getLocalName() + '(' + qualifier + ')' : getLocalName();
    }

    /**
     * What tells this item apart from others of its kind in messages, such as its identifier; null
     * when there is nothing.
     */
    protected String getValidationNameQualifier() {
        String id = this instanceof HasId ? ((HasId) this).getId() : null;
        return null != id ? "id=" + id : null;
    }

    /**
     * The name of this item in log and validation messages.
     */
    @Override
    public String getLoggableName() {
        return getValidationName();
    }

    // ------------------------------------------------------------------ markup

    @Override
    public void addMarkupItem(Object item) {
        if (null != item) {
            m_markupItems.put(item.getClass(), item);
        }
    }

    public <M> M getMarkupItem(Class<M> type) {
        Object item = m_markupItems.get(type);
        if (null == item) {
            for (Object candidate : m_markupItems.values()) {
                if (type.isInstance(candidate)) {
                    item = candidate;
                    break;
                }
            }
        }
        return type.cast(item);
    }

    // ------------------------------------------------------------------ value

    @Override
    public int hashCode() {
        return Objects.hash(getNamespace(), getLocalName());
    }

    /**
     * Items are equal when they are of the same class and have the same element name and namespace;
     * subclasses compare their values on top of this.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (null == other || other.getClass() != getClass()) {
            return false;
        }
        XMLBase that = (XMLBase) other;
        return Objects.equals(getLocalName(), that.getLocalName()) && Objects.equals(getNamespace(), that.getNamespace());
    }

    /**
     * Writes the element name of this item at the given depth; subclasses add their values one level
     * deeper.
     */
    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        if (null == sb) {
            sb = new StringBuilder();
        }
        return StringUtil.message(sb, '<' + getLocalName() + '>', depth);
    }

    @Override
    public String toString() {
        return buildString(new StringBuilder(), 0).toString();
    }

    /**
     * The problems found while an item was read from its element. They are kept with the item and
     * reported each time it is validated.
     */
    public static final class ConstructionMessages {
        /** Each entry: true for an error, false for a warning, with its text. */
        private final List<Map.Entry<Boolean, String>> m_entries = new ArrayList<>();

        /** Records the problem described by the exception, as an error. */
        public void addConstructionMessage(Throwable problem) {
            addConstructionError(describe(problem));
        }

        /** Records an error. */
        public void addConstructionError(String text) {
            m_entries.add(Map.entry(Boolean.TRUE, String.valueOf(text)));
        }

        /** Records an error, followed by the description of its cause. */
        public void addConstructionError(String text, Throwable cause) {
            addConstructionError(null != cause ? text + ": " + describe(cause) : text);
        }

        /** Records a warning. */
        public void addConstructionWarning(String text) {
            m_entries.add(Map.entry(Boolean.FALSE, String.valueOf(text)));
        }

        /** Adds the recorded problems to the messages. */
        void report(ValidationMessages messages) {
            if (null != messages) {
                for (Map.Entry<Boolean, String> entry : m_entries) {
                    if (entry.getKey()) {
                        messages.addError(entry.getValue());
                    } else {
                        messages.addWarning(entry.getValue());
                    }
                }
            }
        }

        private static String describe(Throwable problem) {
            String text = problem.getMessage();
            return StringUtil.isDefined(text) ? text : problem.getClass().getSimpleName();
        }
    }
}
