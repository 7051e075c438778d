/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;

/**
 * Definition of child elements whose names are not fixed: they are the elements supported by the
 * pluggable factories of a kind, found as services of the factory interface named here (see
 * {@link ExecutableFactory}).
 */
public class ElementDefDynamicChild implements ValidationItem {

    private final String m_factoryClassName;
    private final Cardinality m_cardinality;

    /**
     * @param factoryClassName name of the factory interface whose services build the children
     */
    public ElementDefDynamicChild(String factoryClassName, Cardinality cardinality) {
        m_factoryClassName = factoryClassName;
        m_cardinality = (cardinality != null) ? cardinality : Cardinality.ZEROORMORE;
    }
}
