/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;

/**
 * Definition of a child element with a fixed name: how many times it may occur, and whether it is
 * deprecated.
 */
public class ElementDefStaticChild implements ValidationItem {

    private final QName m_name;
    private final Cardinality m_cardinality;
    private final Deprecation m_deprecation;
    private final String m_deprecationMessage;

    public ElementDefStaticChild(String localName, Namespace namespace, Cardinality cardinality) {
        this(new QName(localName, namespace), cardinality);
    }

    public ElementDefStaticChild(QName name, Cardinality cardinality) {
        this(name, cardinality, null, null);
    }

    /**
     * A deprecated child.
     *
     * @param deprecationMessage what to do instead of the deprecated child
     */
    public ElementDefStaticChild(QName name, Cardinality cardinality, Deprecation deprecation, String deprecationMessage) {
        m_name = name;
        m_cardinality = (cardinality != null) ? cardinality : Cardinality.ZEROORMORE;
        m_deprecation = deprecation;
        m_deprecationMessage = deprecationMessage;
    }
}
