/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.validation.ValidationMessages;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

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

    @Override
    public void validate(Element element, ValidationMessages messages) {
        int count = RuleOneOrMoreAttribute.countPresent(element, m_attributes);
        if (count != 1) {
            messages.addError("Exactly one of the attributes " + RuleOneOrMoreAttribute.names(m_attributes)
                + " is required, but " + count + " are present.");
        }
    }
}
