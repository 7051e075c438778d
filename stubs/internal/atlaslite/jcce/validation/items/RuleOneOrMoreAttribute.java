/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Rule that at least one of several attributes is present.
 */
public class RuleOneOrMoreAttribute implements ValidationItem {

    private final List<AttrDefItem> m_attributes;

    /**
     * @param attributes the attribute definitions; other kinds of items are ignored
     */
    public RuleOneOrMoreAttribute(Collection<? extends ValidationItem> attributes) {
        m_attributes = attributes(attributes);
    }

    public RuleOneOrMoreAttribute(AttrDefItem... attributes) {
        this(Arrays.asList(attributes));
    }

    /**
     * @return the attribute definitions among the items
     */
    static List<AttrDefItem> attributes(Collection<? extends ValidationItem> items) {
        List<AttrDefItem> result = new ArrayList<>();
        if (items != null) {
            for (ValidationItem item : items) {
                if (item instanceof AttrDefItem) {
                    result.add((AttrDefItem) item);
                }
            }
        }
        return Collections.unmodifiableList(result);
    }
}
