/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

/**
 * One definition of what an element may hold: an attribute, a child element, the text content, or
 * a rule over several of them. Configuration items list their definitions through their
 * getValidationItems(...) method; a definition is plain data.
 */
public interface ValidationItem {
}
