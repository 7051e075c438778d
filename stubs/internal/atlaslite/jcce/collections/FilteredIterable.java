/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

/**
 * A view of the elements of an iterable that the filter accepts. Nothing is copied: each
 * iterator walks the source and tests each element as it is reached.
 *
 * @param <T> the element type
 */
public class FilteredIterable<T> implements Iterable<T> {

    private final Iterable<? extends T> m_source;
    private final Predicate<? super T> m_filter;

    public FilteredIterable(Iterable<? extends T> source, Predicate<? super T> filter) {
        m_source = source;
        m_filter = filter;
    }

    @Override
    public Iterator<T> iterator() {
        final Iterator<? extends T> source = m_source.iterator();
        return new Iterator<T>() {
            private T m_next;
            private boolean m_ready;

            @Override
            public boolean hasNext() {
                while (!m_ready && source.hasNext()) {
                    T candidate = source.next();
                    if (m_filter.test(candidate)) {
                        m_next = candidate;
                        m_ready = true;
                    }
                }
                return m_ready;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                m_ready = false;
                T result = m_next;
                m_next = null;
                return result;
            }
        };
    }
}
