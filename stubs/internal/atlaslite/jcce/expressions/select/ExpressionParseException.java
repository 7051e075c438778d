/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.expressions.select;

/**
 * Thrown when the XML form of an expression is malformed: an unknown operator or operand, a
 * missing operand, an empty comparison or a bad attribute value.
 */
public class ExpressionParseException extends ExpressionException {

    private static final long serialVersionUID = 1L;

    public ExpressionParseException(String message) {
        super(message);
    }
}
