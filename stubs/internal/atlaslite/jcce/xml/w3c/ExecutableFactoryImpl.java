/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.ConfigItemFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.w3c.dom.Element;

/**
 * An executable factory made of item factories, one for each element name supported: an element
 * is built by the first item factory that supports it.
 *
 * @param <T> the kind of configuration built
 */
public abstract class ExecutableFactoryImpl<T> implements ExecutableFactory<T> {

    private final List<ConfigItemFactory<? extends T>> m_itemFactories;
    private final Collection<QName> m_supportedElements;

    protected ExecutableFactoryImpl(Collection<? extends ConfigItemFactory<? extends T>> itemFactories) {
        m_itemFactories = null != itemFactories
            ? Collections.unmodifiableList(new ArrayList<>(itemFactories))
            : Collections.emptyList();
        Collection<QName> names = new LinkedHashSet<>();
        for (ConfigItemFactory<? extends T> factory : m_itemFactories) {
            names.addAll(factory.getSupportedElements());
        }
        m_supportedElements = Collections.unmodifiableCollection(names);
    }

    @Override
    public Collection<? extends QName> getSupportedElements() {
        return m_supportedElements;
    }

    @Override
    public T construct(Element element) {
        if (null != element) {
            for (ConfigItemFactory<? extends T> factory : m_itemFactories) {
                if (factory.isSupported(element)) {
                    return factory.newInstance(element);
                }
            }
        }
        return null;
    }
}
