/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce;

import internal.atlaslite.jcce.xml.w3c.QName;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Builds configuration items of one kind from the XML elements that it supports.
 *
 * @param <T> the kind of item built
 */
public interface ConfigItemFactory<T> {

    /**
     * The qualified names of the elements that this factory builds items from.
     */
    Collection<? extends QName> getSupportedElements();

    /**
     * Whether this factory builds items from the element (its namespace and local name are
     * supported).
     */
    boolean isSupported(Element element);

    /**
     * Builds the item from the element.
     */
    T newInstance(Element element);
}
