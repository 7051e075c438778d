/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.expressions.select;

import internal.atlaslite.jcce.expressions.select.eval.EvaluationSchema.ValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A select expression: a tree of boolean operators (AND, OR, NOT) over comparisons of two values,
 * where a value is a constant, a request attribute (such as "Request.Ip") or an attribute of the
 * user. It is read from and written to XML by
 * {@link internal.atlaslite.jcce.expressions.select.xml.XmlFactory}. Two expressions are equal when
 * they are of the same class and their trees are equal.
 */
public class SelectExpression {

    /**
     * The kinds of node in an expression tree.
     */
    public enum Operator {
        AND("AND"),
        OR("OR"),
        NOT("NOT"),
        EQUALS("="),
        NOT_EQUALS("!="),
        LESS_THAN("<"),
        LESS_OR_EQUAL("<="),
        GREATER_THAN(">"),
        GREATER_OR_EQUAL(">="),
        /** A constant value; the node holds its text. */
        CONSTANT(null),
        /** A request attribute such as "Request.Header.Host"; the node holds the name. */
        REQUEST_ATTR(null),
        /** An attribute of the user the expression is evaluated for; the node holds the name. */
        USER_ATTR(null),
        /**
         * In a matching expression, an attribute of the entries searched for; the node holds the
         * name.
         */
        LOOKUP_ATTR(null);

        private final String m_symbol;

        Operator(String symbol) {
            m_symbol = symbol;
        }

        public boolean isLogical() {
            return this == AND || this == OR || this == NOT;
        }

        public boolean isComparison() {
            return !isLogical() && m_symbol != null;
        }

        public boolean isValue() {
            return m_symbol == null;
        }

        public boolean isReference() {
            return isValue() && this != CONSTANT;
        }
    }

    /**
     * One node of an expression tree. A logical node has its conditions as operands, a comparison
     * node has exactly two value operands and a value type, and a value node has text: the
     * constant, or the name of the attribute referred to (null when none is given).
     */
    public static final class Term {

        private final Operator m_operator;
        private final ValueType m_type;
        private final String m_text;
        private final List<Term> m_operands;

        private Term(Operator operator, ValueType type, String text, List<Term> operands) {
            m_operator = operator;
            m_type = type;
            m_text = text;
            m_operands = Collections.unmodifiableList(new ArrayList<>(operands));
        }

        /**
         * @param operator AND, OR or NOT
         */
        public static Term logical(Operator operator, List<Term> conditions) {
            return new Term(operator, null, null, conditions);
        }

        /**
         * @param operator one of the comparison operators
         */
        public static Term comparison(Operator operator, ValueType type, Term left, Term right) {
            List<Term> operands = new ArrayList<>(2);
            operands.add(left);
            operands.add(right);
            return new Term(operator, type, null, operands);
        }

        /**
         * @param operator CONSTANT or one of the attribute references
         * @param text the constant, or the attribute name
         */
        public static Term value(Operator operator, String text) {
            return new Term(operator, null, text, Collections.emptyList());
        }

        public Operator getOperator() {
            return m_operator;
        }

        /**
         * @return for a comparison, how its operands are compared; otherwise null
         */
        public ValueType getType() {
            return m_type;
        }

        /**
         * @return for a value, the constant or the attribute name; otherwise null
         */
        public String getText() {
            return m_text;
        }

        public List<Term> getOperands() {
            return m_operands;
        }

        /**
         * @return a copy of this node and all the nodes under it
         */
        public Term copyOf() {
            List<Term> operands = new ArrayList<>(m_operands.size());
            for (Term operand : m_operands) {
                operands.add(operand.copyOf());
            }
            return new Term(m_operator, m_type, m_text, operands);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Term)) {
                return false;
            }
            Term other = (Term) obj;
            return m_operator == other.m_operator && m_type == other.m_type
                && Objects.equals(m_text, other.m_text) && m_operands.equals(other.m_operands);
        }

        @Override
        public int hashCode() {
            return Objects.hash(m_operator, m_type, m_text, m_operands);
        }

        /**
         * Infix form, e.g. {@code (Request.Ip = "10.0.0.1") AND (user:group = "admins")}.
         */
        @Override
        public String toString() {
            switch (m_operator) {
                case CONSTANT:
                    return '"' + (m_text == null ? "" : m_text) + '"';
                case REQUEST_ATTR:
                    return String.valueOf(m_text);
                case USER_ATTR:
                    return "user:" + m_text;
                case LOOKUP_ATTR:
                    return "lookup:" + m_text;
                case NOT:
                    return "NOT (" + m_operands.get(0) + ")";
                case AND:
                case OR:
                    StringBuilder text = new StringBuilder();
                    for (Term operand : m_operands) {
                        if (text.length() > 0) {
                            text.append(' ').append(m_operator.m_symbol).append(' ');
                        }
                        text.append('(').append(operand).append(')');
                    }
                    return text.toString();
                default:
                    return m_operands.get(0) + " " + m_operator.m_symbol + " " + m_operands.get(1)
                        + (m_type == ValueType.NUMBER ? " [number]" : "");
            }
        }
    }

    private final Term m_root;

    /**
     * @param root the root node: a logical operator or a comparison
     */
    public SelectExpression(Term root) {
        m_root = Objects.requireNonNull(root, "root");
    }

    public Term getRoot() {
        return m_root;
    }

    /**
     * @return a copy that shares no node with this expression
     */
    public SelectExpression copyOf() {
        return new SelectExpression(m_root.copyOf());
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj
            || (obj != null && obj.getClass() == getClass() && m_root.equals(((SelectExpression) obj).m_root));
    }

    @Override
    public int hashCode() {
        return m_root.hashCode();
    }

    @Override
    public String toString() {
        return m_root.toString();
    }
}
