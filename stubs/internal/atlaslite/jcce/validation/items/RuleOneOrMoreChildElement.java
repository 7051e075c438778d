/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Rule that at least one child element matches one of several child element definitions.
 */
public class RuleOneOrMoreChildElement implements ValidationItem {

    private final List<ValidationItem> m_children;

    /**
     * @param children the child element definitions ({@link ElementDefStaticChild} or
     *                 {@link ElementDefDynamicChild}); other kinds of items are ignored
     */
    public RuleOneOrMoreChildElement(Collection<? extends ValidationItem> children) {
        List<ValidationItem> result = new ArrayList<>();
        if (children != null) {
            for (ValidationItem child : children) {
                if (child instanceof ElementDefStaticChild || child instanceof ElementDefDynamicChild) {
                    result.add(child);
                }
            }
        }
        m_children = Collections.unmodifiableList(result);
    }
}
