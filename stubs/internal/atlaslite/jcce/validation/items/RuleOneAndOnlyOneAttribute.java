/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import java.util.Collection;
import java.util.List;

/**
 * Rule that exactly one of several attributes is present.
 */
public class RuleOneAndOnlyOneAttribute implements ValidationItem {

    private final List<AttrDefItem> m_attributes;

    /**
     * @param attributes the attribute definitions; other kinds of items are ignored
     */
    public RuleOneAndOnlyOneAttribute(Collection<? extends ValidationItem> attributes) {
        m_attributes = RuleOneOrMoreAttribute.attributes(attributes);
    }
}
