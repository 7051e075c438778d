package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigIdBase;
import internal.atlaslite.jcce.xml.w3c.ConfigNamedValues;
import internal.osp.framework.configuration.ConfigurationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the configuration items with an identifier, a display name and named values: child
 * elements, in the namespace of the item, each holding a list of values under one name.
 */
public abstract class CFGOBaseNamedValues extends ConfigIdBase {

    private final List<ConfigNamedValues> m_namedValues = new ArrayList<>();

    /**
     * A new item in the configuration namespace.
     */
    protected CFGOBaseNamedValues(String id, String name, String tagName) {
        super(id, name, tagName, CFGOConstants.CFGO_NS);
    }

    /**
     * Copy constructor: the named values are copied too.
     */
    protected CFGOBaseNamedValues(CFGOBaseNamedValues other) {
        super(other);
        copyNamedValues(other);
    }

    /**
     * A copy with another identifier and display name (null keeps those of the other item).
     */
    protected CFGOBaseNamedValues(String id, String name, CFGOBaseNamedValues other) {
        super(id, name, other);
        copyNamedValues(other);
    }

    /**
     * A copy with another identifier, display name and element name (null keeps those of the
     * other item).
     */
    protected CFGOBaseNamedValues(String id, String name, String tagName, CFGOBaseNamedValues other) {
        super(id, name, tagName, other);
        copyNamedValues(other);
    }

    protected CFGOBaseNamedValues(Element element) {
        this(element, null);
    }

    /**
     * An item read from its element, with "${name}" place holders in the identifier and display
     * name replaced by the properties.
     */
    protected CFGOBaseNamedValues(Element element, Properties replacements) {
        super(element, replacements);
        setNamedValues(newCollection(element, ConfigNamedValues.getFactory(getNamespace())));
    }

    private void copyNamedValues(CFGOBaseNamedValues other) {
        for (ConfigNamedValues values : other.m_namedValues) {
            m_namedValues.add(ConfigurationUtil.copyOf(values));
        }
    }

    /**
     * Replaces the named values; null removes them all.
     */
    public void setNamedValues(Collection<? extends ConfigNamedValues> namedValues) {
        m_namedValues.clear();
        if (namedValues != null) {
            for (ConfigNamedValues values : namedValues) {
                if (values != null) {
                    m_namedValues.add(values);
                }
            }
        }
    }

    @Override
    public Element createElement(Document document) {
        final Element element = super.createElement(document);
        append(element, m_namedValues);
        return element;
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        items = super.getValidationItems(items);
        if (items != null) {
            items.add(new ElementDefStaticChild(ConfigNamedValues.getFactory(getNamespace()).getQName(), Cardinality.ZEROORMORE));
        }
        return items;
    }

    @Override
    public void validate(ValidationMessages messages) {
        super.validate(messages);
        validate(messages, m_namedValues);
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, m_namedValues, indent + 1);
        return sb;
    }

    @Override
    public int hashCode() {
        return Objects.hash(Integer.valueOf(super.hashCode()), m_namedValues);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (super.equals(obj) && m_namedValues.equals(((CFGOBaseNamedValues) obj).m_namedValues));
    }
}
