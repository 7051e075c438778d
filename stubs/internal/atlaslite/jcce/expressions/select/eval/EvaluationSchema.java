/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.expressions.select.eval;

/**
 * The value types an expression compares values as.
 */
public final class EvaluationSchema {

    private EvaluationSchema() {
    }

    /**
     * How the two operands of a comparison are compared: as text, or as numbers (integers, or
     * date-times, times of day and IP addresses turned into numbers).
     */
    public enum ValueType {
        STRING,
        NUMBER
    }
}
