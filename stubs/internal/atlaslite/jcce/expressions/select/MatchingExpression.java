/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.expressions.select;

/**
 * A select expression that finds entries in a user store: each of its comparisons compares an
 * attribute of the entries searched for (a {@link SelectExpression.Operator#LOOKUP_ATTR} value)
 * with a constant, a request attribute or an attribute of the current user.
 */
public class MatchingExpression extends SelectExpression {

    public MatchingExpression(Term root) {
        super(root);
    }

    @Override
    public MatchingExpression copyOf() {
        return new MatchingExpression(getRoot().copyOf());
    }
}
