/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.interfaces.base.HasId;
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
     * Applies each template item to the local item that matches it (the same item, or one with the
     * same identifier), as {@link #applyTemplate(HasCloneTemplate, HasCloneTemplate)} does for a
     * single object; a template item that no local item matches is handed to the adder as a clone.
     */
    @SuppressWarnings("unchecked")
    public static <T extends HasCloneTemplate<? extends T>> void applyTemplate(Collection<? extends T> local, Collection<? extends T> template, Consumer<? super T> adder) {
        if (template == null) {
            return;
        }
        for (T item : template) {
            T match = findMatch(local, item);
            if (match == null) {
                adder.accept(item.cloneTemplate());
            } else if (match instanceof HasApplyTemplate) {
                ((HasApplyTemplate<? super T>) match).applyTemplate(item);
            }
        }
    }

    /**
     * @return the local item equal to the template item, else the one with its identifier, else null
     */
    private static <T> T findMatch(Collection<? extends T> local, T item) {
        if (local == null || item == null) {
            return null;
        }
        String id = (item instanceof HasId) ? ((HasId) item).getId() : null;
        T sameId = null;
        for (T candidate : local) {
            if (item.equals(candidate)) {
                return candidate;
            }
            if (sameId == null && id != null && candidate instanceof HasId && id.equals(((HasId) candidate).getId())) {
                sameId = candidate;
            }
        }
        return sameId;
    }
}
