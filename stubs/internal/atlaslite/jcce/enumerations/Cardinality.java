/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.enumerations;

/**
 * How many times a child element may occur in its parent.
 */
public enum Cardinality {
    /** Exactly once. */
    ONE(1, 1),
    /** At least once. */
    ONEORMORE(1, Integer.MAX_VALUE),
    /** Any number of times. */
    ZEROORMORE(0, Integer.MAX_VALUE),
    /** At most once. */
    ZEROORONE(0, 1);

    private final int m_min;
    private final int m_max;

    Cardinality(int min, int max) {
        m_min = min;
        m_max = max;
    }

    /**
     * @return the least number of occurrences allowed
     */
    public int getMin() {
        return m_min;
    }

    /**
     * @return the largest number of occurrences allowed; {@link Integer#MAX_VALUE} for no limit
     */
    public int getMax() {
        return m_max;
    }
}
