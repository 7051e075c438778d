/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.encoding;

/**
 * Something that says how its data is decoded when read in, encoded when written out, and which
 * character set turns the bytes into text.
 */
public interface HasEncodingDefinition {
}
