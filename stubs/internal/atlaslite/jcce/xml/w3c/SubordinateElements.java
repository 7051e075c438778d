/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Holds child elements of an item that the item itself does not interpret (for instance the
 * configuration of a plugin), so that they can be handed on and written back unchanged.
 */
public interface SubordinateElements {

    void clearSubordinateElements();

    /** The elements held, in order. */
    Collection<? extends Element> getSubordinateElements();

    /** Replaces the elements held. */
    void setSubordinateElements(Collection<? extends Element> elements);

    void addSubordinateElements(Collection<? extends Element> elements);

    void addSubordinateElement(Element element);

    /** @return whether the element was held */
    boolean removeSubordinateElement(Element element);

    /**
     * Removes the first element held with the namespace and local name.
     *
     * @return the element removed, or null
     */
    Element getAndRemoveSubordinateElement(Namespace namespace, String localName);
}
