/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ContentDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A name with a string value, written as {@code <NamedValue name="...">value</NamedValue>}. A
 * named value can be disabled ({@code enabled="false"}).
 */
public class ConfigNamedValue extends XMLBase implements HasIsEnabled {

    public static final String TAG_NAME = "NamedValue";
    private static final String ATTR_NAME = "name";

    private static final Collection<ValidationItem> VALIDATION_DEFINITIONS = Collections.unmodifiableList(Arrays.asList(
        ATTR_DEF_ENABLED_DEFAULT_TRUE,
        new AttrDefString(ATTR_NAME, Required.REQUIRED),
        new ContentDefString()));

    private final XmlHasIsEnabledImpl m_isEnabledImpl;
    private final String m_name;
    private final String m_value;

    /**
     * @param namespace namespace of the element
     * @param name      the name
     * @param value     the value; may be null
     */
    public ConfigNamedValue(Namespace namespace, String name, String value) {
        super(TAG_NAME, namespace);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
        m_name = name;
        m_value = value;
    }

    /**
     * Copies a named value, in its namespace.
     */
    public ConfigNamedValue(ConfigNamedValue source) {
        this(source.getNamespace(), source);
    }

    /**
     * Copies a named value into another namespace.
     */
    public ConfigNamedValue(Namespace namespace, ConfigNamedValue source) {
        super(TAG_NAME, namespace);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, source.m_isEnabledImpl);
        m_name = source.getName();
        m_value = source.getValue();
    }

    private ConfigNamedValue(Element element) {
        super(element);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
        m_name = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_NAME);
        String text = XMLUtil.getText(element);
        // an element without text holds no value, as written for a null value
        m_value = (text != null && !text.isEmpty()) ? text : null;
    }

    /**
     * @return a factory of named values in the namespace
     */
    public static XMLBaseFactory<ConfigNamedValue> getFactory(Namespace namespace) {
        return new XMLBaseFactoryImpl<ConfigNamedValue>(namespace, TAG_NAME) {
            @Override
            public ConfigNamedValue newInstance(Element element) {
                return new ConfigNamedValue(element);
            }
        };
    }

    public String getName() {
        return m_name;
    }

    public String getValue() {
        return m_value;
    }

    @Override
    public boolean isEnabled() {
        return m_isEnabledImpl.isEnabled();
    }

    @Override
    protected String getValidationNameQualifier() {
        return m_name;
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        items = super.getValidationItems(items);
        if (items != null) {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    /**
     * The name is required.
     */
    @Override
    public void validate(ValidationMessages messages) {
        super.validate(messages);
        if (!StringUtil.isDefined(m_name)) {
            messages.addError("Missing name (\"" + ATTR_NAME + "\") of <" + getLocalName() + ">.");
        }
    }

    @Override
    public Element createElement(Document document) {
        Element element = super.createElement(document);
        m_isEnabledImpl.append(element);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_NAME, m_name);
        if (m_value != null) {
            XMLUtil.setText(element, m_value);
        }
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        sb = super.buildString(sb, depth);
        StringUtil.toString(sb, m_isEnabledImpl, depth + 1);
        StringUtil.toString(sb, "Name", m_name, depth + 1);
        StringUtil.toString(sb, "Value", m_value, depth + 1);
        return sb;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), m_name, m_value, isEnabled());
    }

    @Override
    public boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        }
        ConfigNamedValue that = (ConfigNamedValue) other;
        return Objects.equals(m_name, that.m_name) && Objects.equals(m_value, that.m_value)
            && isEnabled() == that.isEnabled();
    }
}
