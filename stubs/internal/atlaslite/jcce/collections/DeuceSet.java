/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.collections;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * An unmodifiable set of two given elements, iterated in the order given. When both are equal the
 * set holds the first only.
 *
 * @param <T> the element type
 */
public class DeuceSet<T> extends AbstractSet<T> {

    private final T m_first;
    private final T m_second;
    private final int m_size;

    public DeuceSet(T first, T second) {
        m_first = first;
        m_second = second;
        m_size = Objects.equals(first, second) ? 1 : 2;
    }

    @Override
    public int size() {
        return m_size;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private int m_next;

            @Override
            public boolean hasNext() {
                return m_next < m_size;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return m_next++ == 0 ? m_first : m_second;
            }
        };
    }
}
