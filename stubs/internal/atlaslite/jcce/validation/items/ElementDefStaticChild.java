/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.function.Predicate;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Definition of a child element with a fixed name: how many times it may occur, and whether it is
 * deprecated.
 */
public class ElementDefStaticChild implements ValidationItem {

    final QName m_name;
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
     * @param deprecationMessage what to do instead, added to the deprecation warning
     */
    public ElementDefStaticChild(QName name, Cardinality cardinality, Deprecation deprecation, String deprecationMessage) {
        m_name = name;
        m_cardinality = (cardinality != null) ? cardinality : Cardinality.ZEROORMORE;
        m_deprecation = deprecation;
        m_deprecationMessage = deprecationMessage;
    }

    /**
     * @return how many child elements have the name of this definition
     */
    int count(Element element) {
        return countChildren(element, m_name::equals);
    }

    /**
     * Counts the child elements of this name, reports a count the cardinality does not allow, and
     * warns when a deprecated child is present.
     */
    @Override
    public void validate(Element element, ValidationMessages messages) {
        int count = count(element);
        checkCount(m_name.toString(), m_cardinality, count, messages);
        if (count > 0 && m_deprecation == Deprecation.DEPRECATED) {
            String text = "Element <" + m_name + "> is deprecated.";
            if (m_deprecationMessage != null && !m_deprecationMessage.isEmpty()) {
                text += " " + m_deprecationMessage;
            }
            messages.addWarning(text);
        }
    }

    /**
     * @return how many child elements of the element have a name that the test accepts
     */
    static int countChildren(Element element, Predicate<QName> accepts) {
        int count = 0;
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && accepts.test(XMLUtil.getQName((Element) node))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Records an error when the number of child elements does not fit the cardinality.
     */
    static void checkCount(String name, Cardinality cardinality, int count, ValidationMessages messages) {
        if (count < cardinality.getMin()) {
            messages.addError("Missing required element <" + name + ">.");
        } else if (count > cardinality.getMax()) {
            messages.addError("Element <" + name + "> may occur at most " + cardinality.getMax()
                + " time(s) but occurs " + count + " times.");
        }
    }
}
