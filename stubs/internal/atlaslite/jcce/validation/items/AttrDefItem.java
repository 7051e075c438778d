/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * Definition of an attribute: its name and namespace, whether it is required, its default and
 * whether it is deprecated. Subclasses add what they know about the form of the value.
 */
public abstract class AttrDefItem implements ValidationItem {

    private final String m_name;
    private final Namespace m_namespace;
    private final Required m_required;
    private final Deprecation m_deprecation;
    private final String m_deprecationMessage;
    private String m_defaultValue;

    /**
     * @param name               local name of the attribute
     * @param namespace          namespace of the attribute; null for none
     * @param required           whether the attribute must be present; null for optional
     * @param deprecation        whether the attribute is deprecated; null when it is not
     * @param deprecationMessage what to do instead of the deprecated attribute; may be null
     */
    protected AttrDefItem(String name, Namespace namespace, Required required, Deprecation deprecation,
        String deprecationMessage) {
        m_name = name;
        m_namespace = (namespace != null) ? namespace : Namespace.NULL;
        m_required = (required != null) ? required : Required.OPTIONAL;
        m_deprecation = deprecation;
        m_deprecationMessage = deprecationMessage;
    }

    public String getName() {
        return m_name;
    }

    /**
     * Sets the value, as XML text, that applies when the attribute is absent.
     */
    protected void setDefaultValue(String defaultValue) {
        m_defaultValue = defaultValue;
    }
}
