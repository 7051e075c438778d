/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Keeps subordinate elements in a list. Each element added is copied (deeply), so the holder does
 * not share nodes with the document it was read from or with the item it was copied from.
 */
public class SubordinateElementsImpl implements SubordinateElements {

    private final List<Element> m_elements = new ArrayList<>();

    @Override
    public void clearSubordinateElements() {
        m_elements.clear();
    }

    @Override
    public Collection<? extends Element> getSubordinateElements() {
        return Collections.unmodifiableList(m_elements);
    }

    @Override
    public void setSubordinateElements(Collection<? extends Element> elements) {
        List<Element> copies = new ArrayList<>();
        if (null != elements) {
            for (Element element : elements) {
                if (null != element) {
                    copies.add((Element) element.cloneNode(true));
                }
            }
        }
        m_elements.clear();
        m_elements.addAll(copies);
    }

    @Override
    public void addSubordinateElements(Collection<? extends Element> elements) {
        if (null != elements) {
            for (Element element : elements) {
                addSubordinateElement(element);
            }
        }
    }

    @Override
    public void addSubordinateElement(Element element) {
        if (null != element) {
            m_elements.add((Element) element.cloneNode(true));
        }
    }

    /**
     * Removes the element held that is the given one or equal to it (same name, attributes and
     * content).
     */
    @Override
    public boolean removeSubordinateElement(Element element) {
        if (null == element) {
            return false;
        }
        for (Iterator<Element> it = m_elements.iterator(); it.hasNext();) {
            Element held = it.next();
            if (held == element || held.isEqualNode(element)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    @Override
    public Element getAndRemoveSubordinateElement(Namespace namespace, String localName) {
        QName name = new QName(localName, namespace);
        for (Iterator<Element> it = m_elements.iterator(); it.hasNext();) {
            Element held = it.next();
            if (name.matches(XMLUtil.getQName(held))) {
                it.remove();
                return held;
            }
        }
        return null;
    }
}
