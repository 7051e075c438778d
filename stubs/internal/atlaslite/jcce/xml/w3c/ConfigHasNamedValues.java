/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A configuration item with an identifier and a display name that holds named values
 * ({@link ConfigNamedValue} children, in the namespace of the item).
 */
public class ConfigHasNamedValues extends XMLBase implements HasId, HasDisplayName {

    private final XmlHasIdImpl m_idImpl;
    private final List<ConfigNamedValue> m_values = new ArrayList<>();

    /**
     * An item without named values.
     *
     * @param id          identifier of the item
     * @param displayName display name of the item
     * @param localName   local name of the element
     * @param namespace   namespace of the element and of its named values
     */
    public ConfigHasNamedValues(String id, String displayName, String localName, Namespace namespace) {
        super(localName, namespace);
        m_idImpl = new XmlHasIdImpl(this, id, displayName);
    }

    /**
     * Copies an item with copies of its named values.
     */
    public ConfigHasNamedValues(ConfigHasNamedValues source) {
        super(source);
        m_idImpl = new XmlHasIdImpl(this, source.m_idImpl);
        for (ConfigNamedValue value : source.m_values) {
            m_values.add(new ConfigNamedValue(value));
        }
    }

    protected ConfigHasNamedValues(Element element) {
        super(element);
        m_idImpl = new XmlHasIdImpl(this, element);
        m_values.addAll(newCollection(element, ConfigNamedValue.getFactory(getNamespace())));
    }

    @Override
    public String getId() {
        return m_idImpl.getId();
    }

    @Override
    protected String getValidationNameQualifier() {
        return m_idImpl.getValidationNameQualifier();
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        items = super.getValidationItems(items);
        if (items != null) {
            items = m_idImpl.getValidationItems(items);
            items.add(new ElementDefStaticChild(ConfigNamedValue.TAG_NAME, getNamespace(), Cardinality.ZEROORMORE));
        }
        return items;
    }

    @Override
    public void validate(ValidationMessages messages) {
        super.validate(messages);
        m_idImpl.validate(messages);
        validate(messages, m_values);
    }

    @Override
    public Element createElement(Document document) {
        Element element = super.createElement(document);
        m_idImpl.append(element);
        append(element, m_values);
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        sb = super.buildString(sb, depth);
        StringUtil.toString(sb, m_idImpl, depth + 1);
        for (ConfigNamedValue value : m_values) {
            StringUtil.toString(sb, value, depth + 1);
        }
        return sb;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * super.hashCode() + m_idImpl.hashCode()) + m_values.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        }
        ConfigHasNamedValues that = (ConfigHasNamedValues) other;
        return m_idImpl.equals(that.m_idImpl) && m_values.equals(that.m_values);
    }
}
