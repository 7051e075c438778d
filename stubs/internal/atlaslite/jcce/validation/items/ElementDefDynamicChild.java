/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;
import internal.atlaslite.jcce.xml.w3c.QName;

import java.util.HashSet;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Definition of child elements whose names are not fixed: they are the elements supported by the
 * pluggable factories of a kind, found as services of the factory interface named here (see
 * {@link ExecutableFactory}).
 */
public class ElementDefDynamicChild implements ValidationItem {

    final String m_factoryClassName;
    private final Cardinality m_cardinality;

    /**
     * @param factoryClassName name of the factory interface whose services build the children
     */
    public ElementDefDynamicChild(String factoryClassName, Cardinality cardinality) {
        m_factoryClassName = factoryClassName;
        m_cardinality = (cardinality != null) ? cardinality : Cardinality.ZEROORMORE;
    }

    /**
     * @return the names of the elements supported by the factories currently available; empty
     *         when the factory interface cannot be loaded
     */
    Set<QName> getSupportedElements() {
        Set<QName> names = new HashSet<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ElementDefDynamicChild.class.getClassLoader();
        }
        try {
            Class<?> type = Class.forName(m_factoryClassName, false, loader);
            for (Object factory : ServiceLoader.load(type, loader)) {
                if (factory instanceof ExecutableFactory) {
                    names.addAll(((ExecutableFactory<?>) factory).getSupportedElements());
                }
            }
        } catch (ClassNotFoundException | ServiceConfigurationError e) {
            // no factories of this kind can be found: no element names are known
        }
        return names;
    }

    /**
     * @return how many child elements the available factories support
     */
    int count(Element element) {
        return ElementDefStaticChild.countChildren(element, getSupportedElements()::contains);
    }

    /**
     * Counts the child elements supported by the available factories and reports a count the
     * cardinality does not allow.
     */
    @Override
    public void validate(Element element, ValidationMessages messages) {
        ElementDefStaticChild.checkCount(m_factoryClassName, m_cardinality, count(element), messages);
    }
}
