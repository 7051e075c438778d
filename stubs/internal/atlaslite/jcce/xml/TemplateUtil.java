/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.function.Consumer;

/**
 * Helpers to apply a template to values that are not template values themselves. In each case the
 * local value wins and the template only fills what is missing.
 */
public final class TemplateUtil {

    private TemplateUtil() {
    }

    /**
     * Applies a template to an object that may be missing.
     *
     * @return the local object with the template applied when it can take templates; a clone of
     *         the template when there is no local object; null when both are null
     */
    @SuppressWarnings("unchecked")
    public static <T extends HasCloneTemplate<? extends T>> T applyTemplate(T local, T template) {
        if (template == null) {
            return local;
        }
        if (local == null) {
            return template.cloneTemplate();
        }
        if (local instanceof HasApplyTemplate) {
            ((HasApplyTemplate<? super T>) local).applyTemplate(template);
        }
        return local;
    }

    /**
     * @return the local string when it is defined, else the template's
     */
    public static String applyTemplate(String local, String template) {
        return StringUtil.isDefined(local) ? local : template;
    }

    /**
     * Hands a clone of each template item that the local items do not already hold (by equals)
     * to the adder.
     */
    public static <T extends HasCloneTemplate<? extends T>> void applyTemplate(Collection<? extends T> local, Collection<? extends T> template, Consumer<? super T> adder) {
        if (template == null) {
            return;
        }
        for (T item : template) {
            if (local == null || !local.contains(item)) {
                adder.accept(item.cloneTemplate());
            }
        }
    }
}
