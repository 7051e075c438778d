/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util;

/**
 * Holds a value that is made by its {@link HasAllocate} on the first {@link #get()} and kept
 * until {@link #reset()}.
 *
 * @param <T> the type of the value
 */
public class LazyAllocator<T> {

    /** Makes the value of a {@link LazyAllocator}. */
    public interface HasAllocate<T> {
        T allocate();
    }

    private final HasAllocate<T> m_allocator;
    private boolean m_allocated;
    private T m_value;

    public LazyAllocator(HasAllocate<T> allocator) {
        m_allocator = allocator;
    }

    /** The value, made now if it has not been made since construction or the last reset. */
    public synchronized T get() {
        if (!m_allocated) {
            m_value = m_allocator.allocate();
            m_allocated = true;
        }
        return m_value;
    }

    /** Drops the value, so the next {@link #get()} makes it again. */
    public synchronized void reset() {
        m_value = null;
        m_allocated = false;
    }
}
