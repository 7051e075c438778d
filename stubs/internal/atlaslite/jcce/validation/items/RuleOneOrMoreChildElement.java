/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.validation.ValidationMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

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

    @Override
    public void validate(Element element, ValidationMessages messages) {
        for (ValidationItem child : m_children) {
            if ((child instanceof ElementDefStaticChild
                ? ((ElementDefStaticChild) child).count(element)
                : ((ElementDefDynamicChild) child).count(element)) > 0) {
                return;
            }
        }
        List<String> names = new ArrayList<>(m_children.size());
        for (ValidationItem child : m_children) {
            names.add((child instanceof ElementDefStaticChild)
                ? "<" + ((ElementDefStaticChild) child).m_name + ">"
                : ((ElementDefDynamicChild) child).m_factoryClassName);
        }
        messages.addError("At least one of the elements " + String.join(", ", names) + " is required.");
    }
}
