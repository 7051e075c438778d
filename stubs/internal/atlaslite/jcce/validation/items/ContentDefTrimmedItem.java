/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;

/**
 * Definition of the text content of an element, taken without surrounding blanks. Subclasses add
 * what they know about the form of the text.
 */
public class ContentDefTrimmedItem implements ValidationItem {

    /** Content that must hold some text other than blanks. */
    public static final ContentDefTrimmedItem REQUIRED_INSTANCE = new ContentDefTrimmedItem(Required.REQUIRED);

    private final Required m_required;

    /**
     * @param required whether the element must hold text; null for optional
     */
    protected ContentDefTrimmedItem(Required required) {
        m_required = (required != null) ? required : Required.OPTIONAL;
    }
}
