/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation;

/**
 * An item that checks itself and records what it finds in the messages.
 */
public interface HasValidation {
    void validate(ValidationMessages messages);
}
