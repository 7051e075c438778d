package internal.osp.framework.configuration;

import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.NoAutoDisable;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

/**
 * Helpers for configuration items whose concrete type is not known to the caller.
 */
public final class ConfigurationUtil {

    private ConfigurationUtil() {
    }

    /**
     * Copies a configuration item through the copy constructor of its concrete class: the
     * constructor taking one argument of the most specific type that the item is an instance of.
     * Non-public copy constructors are used too.
     *
     * @param source the item to copy; null gives null
     * @return a new item of the same class as the source
     * @throws IllegalArgumentException when the class has no copy constructor
     * @throws IllegalStateException when the copy constructor fails
     */
    public static <T> T copyOf(T source) {
        if (source == null) {
            return null;
        }
        final Class<?> type = source.getClass();
        Constructor<?> copyConstructor = null;
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            final Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length == 1 && parameters[0].isAssignableFrom(type)
                    && (copyConstructor == null || copyConstructor.getParameterTypes()[0].isAssignableFrom(parameters[0]))) {
                copyConstructor = constructor;
            }
        }
        if (copyConstructor == null) {
            throw new IllegalArgumentException("No copy constructor in " + type.getName());
        }
        try {
            copyConstructor.setAccessible(true);
            @SuppressWarnings("unchecked")
            final T copy = (T) copyConstructor.newInstance(source);
            return copy;
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Copying a " + type.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("Cannot copy a " + type.getName(), e);
        }
    }

    /**
     * Reports and disables the items whose key repeats the key of an earlier item. The first item
     * with a key is kept; each later one with the same key gets an error in its own context and is
     * disabled (unless it is
     * {@link NoAutoDisable}). Items without a key (null or empty) and disabled items take no part.
     *
     * @param items the items, in order
     * @param messages where the errors go
     * @param key gives the key of an item, for example its name
     */
    public static <T> void disableDuplicateIds(Collection<? extends T> items, ValidationMessages messages,
            Function<? super T, String> key) {
        if (items == null) {
            return;
        }
        final Set<String> seen = new HashSet<>();
        for (T item : items) {
            if (item == null || (item instanceof HasIsEnabled && !((HasIsEnabled) item).isEnabled())) {
                continue;
            }
            final String id = key.apply(item);
            if (StringUtil.isDefined(id) && !seen.add(id)) {
                try (ValidationMessages itemMessages = messages.pushEntityContext(item)) {
                    itemMessages.addError("Duplicate identifier '" + id + "'. The item is disabled.");
                }
                if (item instanceof XMLBase && !(item instanceof NoAutoDisable)) {
                    ((XMLBase) item).addMarkupItem(new DisableItem((XMLBase) item));
                }
            }
        }
    }
}
