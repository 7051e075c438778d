/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.validation.ValidationMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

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

    @Override
    public void validate(Element element, ValidationMessages messages) {
        if (countPresent(element, m_attributes) == 0) {
            messages.addError("At least one of the attributes " + names(m_attributes) + " is required.");
        }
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

    /**
     * @return how many of the attributes the element has
     */
    static int countPresent(Element element, List<AttrDefItem> attributes) {
        int count = 0;
        for (AttrDefItem attribute : attributes) {
            if (attribute.isPresent(element)) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the attribute names quoted and separated by commas
     */
    static String names(List<AttrDefItem> attributes) {
        List<String> names = new ArrayList<>(attributes.size());
        for (AttrDefItem attribute : attributes) {
            names.add('"' + attribute.getName() + '"');
        }
        return String.join(", ", names);
    }
}
