/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;

/**
 * Definition of optional text content of any form.
 */
public class ContentDefString extends ContentDefTrimmedItem {

    public ContentDefString() {
        super(Required.OPTIONAL);
    }
}
