/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.configuration;

import internal.atlaslite.jcce.markup.Markupable;

/**
 * Markup attached to an item to switch it off, whatever its own "enabled" setting says; typically
 * because its validation found errors that are to be worked around rather than reported as fatal.
 */
public class DisableItem {

    private final Markupable m_item;

    /**
     * @param item the item disabled
     */
    public DisableItem(Markupable item) {
        m_item = item;
    }
}
