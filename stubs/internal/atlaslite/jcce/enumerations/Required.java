/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.enumerations;

/**
 * Whether an attribute or content must be present.
 */
public enum Required {
    OPTIONAL,
    REQUIRED;
}
