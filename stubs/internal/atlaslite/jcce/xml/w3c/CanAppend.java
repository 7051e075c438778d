/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import org.w3c.dom.Element;

/**
 * Something that writes itself into a parent element: a child element, an attribute or a group of
 * child elements.
 */
public interface CanAppend {
    void append(Element parent);
}
