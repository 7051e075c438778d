/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.enumerations;

/**
 * Marks a definition (attribute or child element) whose use is reported with a warning.
 */
public enum Deprecation {
    DEPRECATED;
}
