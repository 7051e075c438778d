/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.enumerations;

/**
 * How many times a child element may occur in its parent.
 */
public enum Cardinality {
    /** Exactly once. */
    ONE,
    /** At least once. */
    ONEORMORE,
    /** Any number of times. */
    ZEROORMORE,
    /** At most once. */
    ZEROORONE
}
