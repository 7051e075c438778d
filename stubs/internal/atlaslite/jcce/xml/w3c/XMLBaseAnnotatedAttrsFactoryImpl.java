/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * A factory for an item type that marks its secret attributes: the static String constants that
 * name such attributes carry {@link PasswordAttr}. The factory lists those attribute names, so that
 * their values can be protected (for instance encrypted or masked) wherever the elements are
 * handled.
 *
 * @param <T> the kind of item built
 */
public abstract class XMLBaseAnnotatedAttrsFactoryImpl<T> extends XMLBaseFactoryImpl<T> {

    private final Class<T> m_type;

    /** Worked out on first use, once the item class has been initialised. */
    private volatile Collection<String> m_passwordAttrs;

    protected XMLBaseAnnotatedAttrsFactoryImpl(Namespace namespace, String localName, Class<T> type) {
        super(namespace, localName);
        m_type = type;
    }

    /**
     * The names of the attributes holding secrets: the values of the static String fields marked
     * with {@link PasswordAttr} in the item type and its superclasses.
     */
    @Override
    public Collection<? extends String> getPasswordAttrs() {
        Collection<String> result = m_passwordAttrs;
        if (null == result) {
            Collection<String> names = new LinkedHashSet<>();
            for (Class<?> c = m_type; null != c && Object.class != c; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(PasswordAttr.class) && Modifier.isStatic(field.getModifiers())
                        && String.class == field.getType()) {
                        names.add(readName(field));
                    }
                }
            }
            result = Collections.unmodifiableList(new ArrayList<>(names));
            m_passwordAttrs = result;
        }
        return result;
    }

    private static String readName(Field field) {
        try {
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (IllegalAccessException | RuntimeException e) {
            throw new IllegalStateException("Cannot read the attribute name held by " + field, e);
        }
    }
}
