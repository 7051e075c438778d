/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.interfaces.base;

/**
 * Writes an indented, human-readable description of an item into a buffer.
 */
public interface HasBuildString {
    StringBuilder buildString(StringBuilder sb, int depth);
}
