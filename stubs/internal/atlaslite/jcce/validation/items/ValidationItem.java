/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.validation.ValidationMessages;

import org.w3c.dom.Element;

/**
 * One definition of what an element may hold: an attribute, a child element, the text content, or
 * a rule over several of them. Configuration items list their definitions through their
 * getValidationItems(...) method; XMLBase.validate checks the element of an item read from XML
 * against each.
 */
public interface ValidationItem {

    /**
     * Checks the element against this definition and records what does not fit.
     *
     * @param element  the element of the configuration item
     * @param messages where problems are recorded
     */
    void validate(Element element, ValidationMessages messages);
}
