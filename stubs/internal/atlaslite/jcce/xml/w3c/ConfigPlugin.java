/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.Collection;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A plugin: an identified item naming the Java class that implements it ("javaClass" attribute),
 * which can be disabled ("enabled" attribute, true by default) and carries its settings as named
 * values (a {@link ConfigNamedValues} child in the namespace of the plugin element).
 */
public abstract class ConfigPlugin extends ConfigIdBase implements HasIsEnabled {

    private static final String ATTR_JAVA_CLASS = "javaClass";

    private static final ValidationItem ATTR_DEF_JAVA_CLASS = new AttrDefString(ATTR_JAVA_CLASS);

    private final XmlHasIsEnabledImpl m_isEnabledImpl;
    private String m_javaClass;
    private ConfigNamedValues m_namedValues;

    /**
     * A new plugin, enabled, with no Java class and no named values.
     *
     * @param id identifier
     * @param prefix prefix of the element name, null for none
     * @param displayName display name, may be null
     * @param tagName local name of the element
     * @param namespace namespace of the element
     */
    protected ConfigPlugin(String id, String prefix, String displayName, String tagName, Namespace namespace) {
        super(id, displayName, tagName,
            Namespace.get(null != namespace ? namespace.getURI() : null, NamespacePrefix.get(prefix)));
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
    }

    /**
     * A copy of the source plugin.
     *
     * @param id identifier of the copy; null keeps that of the source
     */
    protected ConfigPlugin(String id, ConfigPlugin source) {
        super(id, null, source);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, source.m_isEnabledImpl);
        m_javaClass = source.getJavaClass();
        m_namedValues = null != source.getNamedValues() ? new ConfigNamedValues(source.getNamedValues()) : null;
    }

    /**
     * A plugin read from the element.
     */
    protected ConfigPlugin(Element element) {
        super(element);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
        setJavaClass(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_JAVA_CLASS));
        m_namedValues = newInstance(element, ConfigNamedValues.getFactory(getNamespace()));
    }

    @Override
    public boolean isEnabled() {
        return m_isEnabledImpl.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        m_isEnabledImpl.setEnabled(enabled);
    }

    /**
     * The name of the Java class implementing the plugin.
     */
    public String getJavaClass() {
        return m_javaClass;
    }

    public void setJavaClass(String javaClass) {
        m_javaClass = StringUtil.notEmpty(javaClass);
    }

    /**
     * The settings of the plugin, or null when it has none.
     */
    public ConfigNamedValues getNamedValues() {
        return m_namedValues;
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        Collection<ValidationItem> result = super.getValidationItems(items);
        if (null != result) {
            result.add(HasIsEnabled.ATTR_DEF_ENABLED_DEFAULT_TRUE);
            result.add(ATTR_DEF_JAVA_CLASS);
            result.add(new ElementDefStaticChild(ConfigNamedValues.getFactory(getNamespace()).getQName(),
                Cardinality.ZEROORONE));
        }
        return result;
    }

    @Override
    public Element createElement(Document document) {
        Element element = super.createElement(document);
        m_isEnabledImpl.append(element);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_JAVA_CLASS, getJavaClass());
        append(element, getNamedValues());
        return element;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), m_isEnabledImpl, getJavaClass(), getNamedValues());
    }

    @Override
    public boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        }
        ConfigPlugin that = (ConfigPlugin) other;
        return m_isEnabledImpl.equals(that.m_isEnabledImpl) && Objects.equals(getJavaClass(), that.getJavaClass())
            && Objects.equals(getNamedValues(), that.getNamedValues());
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        StringBuilder result = super.buildString(sb, depth);
        StringUtil.toString(result, m_isEnabledImpl, depth + 1);
        StringUtil.toString(result, "Java class", getJavaClass(), depth + 1);
        StringUtil.toString(result, "Named values", getNamedValues(), depth + 1);
        return result;
    }
}
