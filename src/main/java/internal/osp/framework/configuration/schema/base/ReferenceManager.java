package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The references that a configuration item holds, each a {@link CFGOReference} child element of
 * the item. The manager reads them from the item's element, writes them back into it, answers
 * questions about them by type and decorator (the defaults and the singletons among them) and
 * checks them: on their own against the types the item allows, and against a resolver.
 * <p>
 * A singleton is the one reference of a type, with a given decorator or with none. The default
 * reference of a type is the one marked default, or the only one when there is just one.
 */
public class ReferenceManager implements HasReferenceValidation, CanAppend, HasBuildString {

    private final XMLBase m_owner;
    /** The types the owner accepts; null when it accepts references of any type. */
    private final Set<ReferenceType> m_allowedTypes;
    private final List<CFGOReference> m_references = new ArrayList<>();

    /**
     * An empty manager.
     *
     * @param owner the item that holds the references
     * @param allowedTypes the types of reference the item accepts; null for any type
     */
    public ReferenceManager(XMLBase owner, Collection<? extends ReferenceType> allowedTypes) {
        m_owner = owner;
        m_allowedTypes = toSet(allowedTypes);
    }

    /**
     * A manager holding the references that are child elements of the element.
     *
     * @param owner the item that holds the references
     * @param allowedTypes the types of reference the item accepts; null for any type
     * @param element the element of the item
     */
    public ReferenceManager(XMLBase owner, Collection<? extends ReferenceType> allowedTypes, Element element) {
        this(owner, allowedTypes);
        if (element != null) {
            final String ownerUri = namespaceUri(owner);
            for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE && CFGOReference.TAG_NAME.equals(node.getLocalName())) {
                    final String uri = node.getNamespaceURI();
                    if (CFGOConstants.CFGO_NS_URI.equals(uri) || Objects.equals(ownerUri, uri)) {
                        final CFGOReference reference = CFGOReference.getFactory().newInstance((Element) node);
                        if (reference != null) {
                            m_references.add(reference);
                        }
                    }
                }
            }
        }
    }

    /**
     * A copy of another manager for another owner: the same allowed types and copies of the
     * references.
     */
    public ReferenceManager(XMLBase owner, ReferenceManager source) {
        m_owner = owner;
        m_allowedTypes = source.m_allowedTypes;
        for (CFGOReference reference : source.m_references) {
            m_references.add(new CFGOReference(reference));
        }
    }

    private static Set<ReferenceType> toSet(Collection<? extends ReferenceType> types) {
        if (types == null) {
            return null;
        }
        final Set<ReferenceType> set = EnumSet.noneOf(ReferenceType.class);
        for (ReferenceType type : types) {
            if (type != null) {
                set.add(type);
            }
        }
        return Collections.unmodifiableSet(set);
    }

    private static String namespaceUri(XMLBase owner) {
        final Namespace namespace = owner != null ? owner.getNamespace() : null;
        return namespace != null ? namespace.getDomURI() : null;
    }

    /**
     * Joins two collections of reference types; a null collection adds nothing.
     *
     * @return the types in either collection, or null when both are null
     */
    public static Collection<? extends ReferenceType> aggregateReferenceTypes(Collection<? extends ReferenceType> types,
            Collection<? extends ReferenceType> moreTypes) {
        if (types == null && moreTypes == null) {
            return null;
        }
        final Set<ReferenceType> set = EnumSet.noneOf(ReferenceType.class);
        if (types != null) {
            set.addAll(types);
        }
        if (moreTypes != null) {
            set.addAll(moreTypes);
        }
        return Collections.unmodifiableSet(set);
    }

    private boolean isAllowed(ReferenceType type) {
        return m_allowedTypes == null || m_allowedTypes.contains(type);
    }

    private Namespace getOwnerNamespace() {
        final Namespace namespace = m_owner != null ? m_owner.getNamespace() : null;
        return namespace != null && !namespace.isNull() ? namespace : CFGOConstants.CFGO_NS;
    }

    private static String normalize(String decorator) {
        return StringUtil.isDefined(decorator) ? decorator : null;
    }

    // ---- reading ----

    public boolean isEmpty() {
        return m_references.isEmpty();
    }

    /**
     * @return all references, in order
     */
    public Collection<? extends CFGOReference> getReferences() {
        return Collections.unmodifiableList(new ArrayList<>(m_references));
    }

    /**
     * @return the references of the type, whatever their decorator, in order
     */
    public Collection<? extends CFGOReference> getReferences(ReferenceType type) {
        final List<CFGOReference> result = new ArrayList<>();
        for (CFGOReference reference : m_references) {
            if (reference.getType() == type) {
                result.add(reference);
            }
        }
        return result;
    }

    private List<CFGOReference> getReferences(ReferenceType type, String decorator) {
        final List<CFGOReference> result = new ArrayList<>();
        for (CFGOReference reference : m_references) {
            if (reference.getType() == type && reference.hasDecorator(decorator)) {
                result.add(reference);
            }
        }
        return result;
    }

    /**
     * @return the references with the decorator, of any type
     */
    public Collection<? extends CFGOReference> getByDecorator(String decorator) {
        final List<CFGOReference> result = new ArrayList<>();
        for (CFGOReference reference : m_references) {
            if (reference.hasDecorator(decorator)) {
                result.add(reference);
            }
        }
        return result;
    }

    /**
     * @return the first reference of the type to the identifier, or null
     */
    public CFGOReference getReference(String refId, ReferenceType type) {
        for (CFGOReference reference : m_references) {
            if (reference.getType() == type && refId != null && refId.equals(reference.getRefId())) {
                return reference;
            }
        }
        return null;
    }

    /**
     * @return the identifiers of the references of the type, in order
     */
    public Collection<? extends String> getRefIds(ReferenceType type) {
        final List<String> result = new ArrayList<>();
        for (CFGOReference reference : m_references) {
            if (reference.getType() == type && reference.getRefId() != null) {
                result.add(reference.getRefId());
            }
        }
        return result;
    }

    public boolean hasRefId(String refId, ReferenceType type) {
        return getReference(refId, type) != null;
    }

    public boolean contains(CFGOReference reference) {
        return reference != null && m_references.contains(reference);
    }

    /**
     * @return the reference of the type marked default, or null
     */
    public CFGOReference getDefault(ReferenceType type) {
        return CFGOReference.getDefault(getReferences(type));
    }

    /**
     * @return the identifier of the default reference of the type: the one marked default, else
     *         the only reference of the type; null when there is none or several unmarked
     */
    public String getDefaultRefId(ReferenceType type) {
        CFGOReference reference = getDefault(type);
        if (reference == null) {
            final Collection<? extends CFGOReference> references = getReferences(type);
            if (references.size() == 1) {
                reference = references.iterator().next();
            }
        }
        return reference != null ? reference.getRefId() : null;
    }

    /**
     * @return the identifier of the undecorated reference of the type, or null
     */
    public String getSingletonRefId(ReferenceType type) {
        return getSingletonRefId(type, null);
    }

    /**
     * @return the identifier of the reference of the type with the decorator, or null
     */
    public String getSingletonRefId(ReferenceType type, String decorator) {
        final List<CFGOReference> references = getReferences(type, decorator);
        return references.isEmpty() ? null : references.get(0).getRefId();
    }

    /**
     * @return the number of the undecorated reference of the type, or the default value when
     *         there is no such reference by number
     */
    public int getSingletonRefNId(ReferenceType type, int defaultValue) {
        return getSingletonRefNId(type, null, defaultValue);
    }

    /**
     * @return the number of the reference of the type with the decorator, or the default value
     *         when there is no such reference by number
     */
    public int getSingletonRefNId(ReferenceType type, String decorator, int defaultValue) {
        for (CFGOReference reference : getReferences(type, decorator)) {
            if (reference.getRefNId() != CFGOReference.NO_NID) {
                return reference.getRefNId();
            }
        }
        return defaultValue;
    }

    // ---- changing ----

    /**
     * Adds the reference unless an equal one is held already. Null is ignored.
     */
    public void addReference(CFGOReference reference) {
        if (reference != null && !m_references.contains(reference)) {
            m_references.add(reference);
        }
    }

    /**
     * Adds the reference as one of the type: a reference of another type is added as a copy with
     * the type.
     */
    public void addReference(CFGOReference reference, ReferenceType type) {
        if (reference != null) {
            addReference(reference.getType() == type
                    ? reference
                    : new CFGOReference(reference, type, reference.getDecorator(), reference.getNamespace()));
        }
    }

    /**
     * Adds an undecorated reference of the type to the identifier; an undefined identifier is
     * ignored.
     */
    public void addReference(String refId, ReferenceType type) {
        addReference(refId, type, null);
    }

    /**
     * Adds a reference of the type to the identifier with the decorator; an undefined identifier
     * is ignored.
     */
    public void addReference(String refId, ReferenceType type, String decorator) {
        if (StringUtil.isDefined(refId)) {
            addReference(new CFGOReference(refId, type, decorator, getOwnerNamespace()));
        }
    }

    /**
     * Adds a reference of the type to the number with the decorator; a negative number is ignored.
     */
    public void addReference(int refNId, ReferenceType type, String decorator) {
        if (refNId >= 0) {
            addReference(new CFGOReference(refNId, type, decorator, getOwnerNamespace()));
        }
    }

    /**
     * Replaces all references with the given ones.
     */
    public void setReferences(Iterable<? extends CFGOReference> references) {
        m_references.clear();
        if (references != null) {
            for (CFGOReference reference : references) {
                addReference(reference);
            }
        }
    }

    /**
     * Replaces the references of the type with the given ones, which are taken as of the type.
     */
    public void setReferences(Iterable<? extends CFGOReference> references, ReferenceType type) {
        clear(type);
        if (references != null) {
            for (CFGOReference reference : references) {
                addReference(reference, type);
            }
        }
    }

    /**
     * Replaces the references of the type with undecorated references to the identifiers.
     */
    public void setRefIds(Iterable<? extends String> refIds, ReferenceType type) {
        clear(type);
        if (refIds != null) {
            for (String refId : refIds) {
                addReference(refId, type);
            }
        }
    }

    /**
     * Makes the identifier the only undecorated reference of the type; an undefined identifier
     * removes it.
     */
    public void setSingletonRefId(String refId, ReferenceType type) {
        setSingletonRefId(refId, type, null);
    }

    /**
     * Makes the identifier the only reference of the type with the decorator; an undefined
     * identifier removes it.
     */
    public void setSingletonRefId(String refId, ReferenceType type, String decorator) {
        clear(type, decorator);
        addReference(refId, type, decorator);
    }

    /**
     * Makes the number the only undecorated reference of the type; a negative number removes it.
     */
    public void setSingletonRefNId(int refNId, ReferenceType type) {
        setSingletonRefNId(refNId, type, null);
    }

    /**
     * Makes the number the only reference of the type with the decorator; a negative number
     * removes it.
     */
    public void setSingletonRefNId(int refNId, ReferenceType type, String decorator) {
        clear(type, decorator);
        addReference(refNId, type, decorator);
    }

    /**
     * Marks the reference of the type to the identifier as the default one, adding it when it is
     * not held, and unmarks the others of the type. An undefined identifier only unmarks.
     */
    public void setDefaultReference(String refId, ReferenceType type) {
        for (CFGOReference reference : m_references) {
            if (reference.getType() == type) {
                reference.setDefault(false);
            }
        }
        if (StringUtil.isDefined(refId)) {
            CFGOReference reference = getReference(refId, type);
            if (reference == null) {
                reference = new CFGOReference(refId, type, null, getOwnerNamespace());
                m_references.add(reference);
            }
            reference.setDefault(true);
        }
    }

    /**
     * Removes the reference, or one equal to it.
     *
     * @return the removed reference, or null when none was held
     */
    public CFGOReference removeReference(CFGOReference reference) {
        if (reference != null) {
            final int index = m_references.indexOf(reference);
            if (index >= 0) {
                return m_references.remove(index);
            }
        }
        return null;
    }

    /**
     * Removes the first reference of the type to the identifier.
     *
     * @return the removed reference, or null when none was held
     */
    public CFGOReference removeReference(String refId, ReferenceType type) {
        final CFGOReference reference = getReference(refId, type);
        if (reference != null) {
            m_references.remove(reference);
        }
        return reference;
    }

    /**
     * Removes the first reference of the type to the identifier with the decorator.
     *
     * @return the removed reference, or null when none was held
     */
    public CFGOReference removeReference(String refId, ReferenceType type, String decorator) {
        for (Iterator<CFGOReference> it = m_references.iterator(); it.hasNext();) {
            final CFGOReference reference = it.next();
            if (reference.getType() == type && reference.hasDecorator(decorator) && refId != null
                    && refId.equals(reference.getRefId())) {
                it.remove();
                return reference;
            }
        }
        return null;
    }

    /**
     * Removes the references of the type with the decorator.
     *
     * @return true when any was removed
     */
    public boolean removeByDecorator(ReferenceType type, String decorator) {
        return clear(type, decorator);
    }

    /**
     * Removes all references.
     */
    public void clear() {
        m_references.clear();
    }

    /**
     * Removes the references of the type, whatever their decorator.
     *
     * @return true when any was removed
     */
    public boolean clear(ReferenceType type) {
        return m_references.removeIf(reference -> reference.getType() == type);
    }

    /**
     * Removes the references of the type with the decorator.
     *
     * @return true when any was removed
     */
    public boolean clear(ReferenceType type, String decorator) {
        return m_references.removeIf(reference -> reference.getType() == type && reference.hasDecorator(decorator));
    }

    /**
     * Removes the references with the decorator, whatever their type.
     *
     * @return true when any was removed
     */
    public boolean clear(String decorator) {
        final String normalized = normalize(decorator);
        return normalized != null && m_references.removeIf(reference -> reference.hasDecorator(normalized));
    }

    // ---- checking ----

    /**
     * Checks each reference on its own, and that its type is one the owner accepts.
     */
    @Override
    public void validate(ValidationMessages messages) {
        for (CFGOReference reference : m_references) {
            reference.validate(messages);
            if (reference.getType() != null && !isAllowed(reference.getType())) {
                messages.addError("References of type '" + reference.getType().getDescription() + "' are not allowed here: "
                        + reference.getLoggableName() + ".");
            }
        }
    }

    /**
     * Checks that each reference of an accepted type resolves to an item of its type.
     */
    @Override
    public void validate(ReferenceResolver resolver, ValidationMessages messages) {
        for (CFGOReference reference : m_references) {
            if (reference.getType() != null && isAllowed(reference.getType())) {
                ReferenceUtil.validateReference(resolver, messages, reference);
            }
        }
    }

    /**
     * Checks that there is exactly one undecorated reference of the type. Whether it resolves is
     * checked by {@link #validate(ReferenceResolver, ValidationMessages)}.
     */
    public void validateSingleton(ReferenceResolver resolver, ValidationMessages messages, ReferenceType type) {
        validateSingleton(resolver, messages, type, null);
    }

    /**
     * Checks that there is exactly one reference of the type with the decorator.
     */
    public void validateSingleton(ReferenceResolver resolver, ValidationMessages messages, ReferenceType type,
            String decorator) {
        final int count = getReferences(type, decorator).size();
        if (count == 0) {
            messages.addError("Missing reference of type '" + type.getDescription() + "'" + describe(decorator) + ".");
        } else if (count > 1) {
            reportMany(messages, type, decorator, count);
        }
    }

    /**
     * Checks that there is at most one undecorated reference of the type.
     */
    public void validateOptionalSingleton(ReferenceResolver resolver, ValidationMessages messages, ReferenceType type) {
        validateOptionalSingleton(resolver, messages, type, null);
    }

    /**
     * Checks that there is at most one reference of the type with the decorator.
     */
    public void validateOptionalSingleton(ReferenceResolver resolver, ValidationMessages messages, ReferenceType type,
            String decorator) {
        final int count = getReferences(type, decorator).size();
        if (count > 1) {
            reportMany(messages, type, decorator, count);
        }
    }

    private static void reportMany(ValidationMessages messages, ReferenceType type, String decorator, int count) {
        messages.addError("Only one reference of type '" + type.getDescription() + "'" + describe(decorator)
                + " is allowed, found " + count + ".");
    }

    private static String describe(String decorator) {
        return StringUtil.isDefined(decorator) ? " with decorator '" + decorator + "'" : "";
    }

    // ---- writing ----

    /**
     * Writes each reference as a child element of the parent.
     */
    @Override
    public void append(Element parent) {
        for (CFGOReference reference : m_references) {
            parent.appendChild(reference.createElement(parent.getOwnerDocument()));
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        if (sb == null) {
            sb = new StringBuilder();
        }
        for (CFGOReference reference : m_references) {
            reference.buildString(sb, indent);
        }
        return sb;
    }

    @Override
    public String toString() {
        return buildString(new StringBuilder(), 0).toString();
    }

    /**
     * Order does not matter: two managers are equal when they hold equal references.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReferenceManager)) {
            return false;
        }
        final List<CFGOReference> others = new ArrayList<>(((ReferenceManager) obj).m_references);
        if (others.size() != m_references.size()) {
            return false;
        }
        for (CFGOReference reference : m_references) {
            if (!others.remove(reference)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (CFGOReference reference : m_references) {
            hash += reference.hashCode();
        }
        return hash;
    }
}
