/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A collection element that has an identifier and a display name of its own, written as
 * attributes.
 *
 * @param <T> the kind of child item
 */
public abstract class ConfigHasIdXmlCollection<T extends XMLBase> extends ConfigXmlCollection<T>
    implements HasId, HasDisplayName {

    private final XmlHasIdImpl m_idImpl;

    /**
     * An empty collection.
     *
     * @param id          identifier of the collection
     * @param displayName display name of the collection
     * @param localName   local name of the element
     * @param namespace   namespace of the element
     */
    protected ConfigHasIdXmlCollection(String id, String displayName, String localName, Namespace namespace) {
        this(id, displayName, null, localName, namespace);
    }

    /**
     * @param id          identifier of the collection
     * @param displayName display name of the collection
     * @param values      the children, held as given; null for none
     * @param localName   local name of the element
     * @param namespace   namespace of the element
     */
    protected ConfigHasIdXmlCollection(String id, String displayName, Collection<T> values, String localName,
        Namespace namespace) {
        super(values, localName, namespace);
        m_idImpl = new XmlHasIdImpl(this, id, displayName);
    }

    /**
     * Copies another collection, with its identifier, display name and copies of its children.
     */
    protected ConfigHasIdXmlCollection(ConfigHasIdXmlCollection<? extends T> other) {
        super(other);
        m_idImpl = new XmlHasIdImpl(this, other.m_idImpl);
    }

    protected ConfigHasIdXmlCollection(Element element) {
        super(element);
        m_idImpl = new XmlHasIdImpl(this, element);
    }

    @Override
    public String getId() {
        return m_idImpl.getId();
    }

    @Override
    protected String getValidationNameQualifier() {
        String qualifier = m_idImpl.getValidationNameQualifier();
        return (qualifier != null) ? qualifier : super.getValidationNameQualifier();
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        items = super.getValidationItems(items);
        return (items != null) ? m_idImpl.getValidationItems(items) : null;
    }

    @Override
    public void validate(ValidationMessages messages) {
        super.validate(messages);
        m_idImpl.validate(messages);
    }

    @Override
    public Element createElement(Document document) {
        Element element = super.createElement(document);
        m_idImpl.append(element);
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        sb = super.buildString(sb, depth);
        StringUtil.toString(sb, m_idImpl, depth + 1);
        return sb;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + m_idImpl.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && m_idImpl.equals(((ConfigHasIdXmlCollection<?>) other).m_idImpl);
    }
}
