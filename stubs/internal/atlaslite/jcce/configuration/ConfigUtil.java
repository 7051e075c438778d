/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.configuration;

import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.validation.NoAutoDisable;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * Helpers for configuration items.
 */
public final class ConfigUtil {

    /** The warning added when an item is disabled; {0} is the name of the item. */
    private static final String DISABLED_TEMPLATE = "{0} is disabled due to configuration errors.";

    private ConfigUtil() {
    }

    /**
     * The enabled items of the collection, in order; null gives an empty list.
     */
    public static <T extends HasIsEnabled> List<T> getEnabledInstances(Collection<? extends T> items) {
        List<T> result = new ArrayList<>();
        if (null != items) {
            for (T item : items) {
                if (null != item && item.isEnabled()) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Disables the item when errors were reported in the current context of the messages.
     */
    public static void disableIfError(XMLBase item, ValidationMessages messages) {
        disableIfError(item, messages, DISABLED_TEMPLATE, m -> true);
    }

    /**
     * Disables the item when errors were reported in the current context of the messages and the
     * test, given the messages, says that errors are to be worked around.
     */
    public static <M extends ValidationMessages> void disableIfError(XMLBase item, M messages,
        Predicate<? super M> mitigate) {
        disableIfError(item, messages, DISABLED_TEMPLATE, mitigate);
    }

    /**
     * Disables the item when errors were reported in the current context of the messages and the
     * test, given the messages, says that errors are to be worked around. The item is marked with a
     * {@link DisableItem} and a warning is added, made from the template ({0} is the name of the
     * item). An item marked {@link NoAutoDisable} is never disabled this way.
     */
    public static <M extends ValidationMessages> void disableIfError(XMLBase item, M messages, String template,
        Predicate<? super M> mitigate) {
        if (null == item || null == messages || item instanceof NoAutoDisable) {
            return;
        }
        if (messages.hasErrors() && mitigate.test(messages) && null == item.getMarkupItem(DisableItem.class)) {
            item.addMarkupItem(new DisableItem(item));
            messages.addWarning(MessageFormat.format(template, item.getLoggableName()));
        }
    }
}
