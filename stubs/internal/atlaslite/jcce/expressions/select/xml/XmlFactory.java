/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.expressions.select.xml;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.expressions.select.ExpressionException;
import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.SelectExpression.Operator;
import internal.atlaslite.jcce.expressions.select.SelectExpression.Term;
import internal.atlaslite.jcce.expressions.select.eval.EvaluationSchema.ValueType;
import internal.atlaslite.jcce.expressions.select.eval.ValueConverter;
import internal.atlaslite.jcce.expressions.select.eval.convert.DateTimeToNumber;
import internal.atlaslite.jcce.expressions.select.eval.convert.IPv4ToBigInteger;
import internal.atlaslite.jcce.expressions.select.eval.convert.IPv6ToBigInteger;
import internal.atlaslite.jcce.expressions.select.eval.convert.NumberConverter;
import internal.atlaslite.jcce.expressions.select.eval.convert.TimeOfDayToNumber;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a select expression from the configuration element that holds it, writes it back, and
 * validates it. The expression is one operator element, a direct child of the configuration
 * element, in the factory's namespace:
 * <ul>
 * <li>{@code And}, {@code Or}: one or more conditions; {@code Not}: exactly one condition. A
 * condition is a boolean operator or a comparison.</li>
 * <li>{@code Equals}, {@code NotEquals}, {@code LessThan}, {@code LessOrEqual},
 * {@code GreaterThan}, {@code GreaterOrEqual}: exactly two values, compared as text, or as numbers
 * with {@code type="number"}.</li>
 * <li>Values: {@code <Constant>text</Constant>}, {@code <RequestAttr name="Request.Ip"/>},
 * {@code <UserAttr name="mail"/>}, and in matching expressions only
 * {@code <LookupAttr name="uid"/>}, an attribute of the entries searched for.</li>
 * </ul>
 * Other children of the configuration element are left alone.
 */
public class XmlFactory {

    private static final String ATTR_NAME = "name";
    private static final String ATTR_TYPE = "type";

    private static final Map<Operator, String> TAGS = new EnumMap<>(Operator.class);
    private static final Map<String, Operator> OPERATORS = new HashMap<>();

    static {
        TAGS.put(Operator.AND, "And");
        TAGS.put(Operator.OR, "Or");
        TAGS.put(Operator.NOT, "Not");
        TAGS.put(Operator.EQUALS, "Equals");
        TAGS.put(Operator.NOT_EQUALS, "NotEquals");
        TAGS.put(Operator.LESS_THAN, "LessThan");
        TAGS.put(Operator.LESS_OR_EQUAL, "LessOrEqual");
        TAGS.put(Operator.GREATER_THAN, "GreaterThan");
        TAGS.put(Operator.GREATER_OR_EQUAL, "GreaterOrEqual");
        TAGS.put(Operator.CONSTANT, "Constant");
        TAGS.put(Operator.REQUEST_ATTR, "RequestAttr");
        TAGS.put(Operator.USER_ATTR, "UserAttr");
        TAGS.put(Operator.LOOKUP_ATTR, "LookupAttr");
        for (Map.Entry<Operator, String> entry : TAGS.entrySet()) {
            OPERATORS.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Converters that turn the text of a constant into a number, tried in this order.
     */
    private static final List<ValueConverter<?>> NUMBER_CONVERTERS = Arrays.asList(
        NumberConverter.CONVERTER,
        DateTimeToNumber.DATE_TIME_CONVERTER,
        TimeOfDayToNumber.TIME_OF_DAY_TO_NUMBER,
        IPv4ToBigInteger.INSTANCE,
        IPv6ToBigInteger.INSTANCE);

    private final Namespace m_namespace;
    private final boolean m_matching;

    private XmlFactory(Namespace namespace, boolean matching) {
        m_namespace = namespace;
        m_matching = matching;
    }

    /**
     * @param namespace the namespace of the expression elements
     * @return a factory for general select expressions
     */
    public static XmlFactory newGeneralInstance(Namespace namespace) {
        return new XmlFactory(namespace, false);
    }

    /**
     * @param namespace the namespace of the expression elements
     * @return a factory for matching expressions, which may use {@code LookupAttr} values and
     *         which reads {@link MatchingExpression} objects
     */
    public static XmlFactory newMatchingInstance(Namespace namespace) {
        return new XmlFactory(namespace, true);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Reading

    /**
     * Reads the expression held by a configuration element.
     *
     * @param element the configuration element; its operator child is the expression
     * @return the expression (a {@link MatchingExpression} from a matching factory), or null when
     *         the element holds none
     * @throws ExpressionParseException if the expression is malformed or there is more than one
     */
    public SelectExpression fromXml(Element element) throws ExpressionParseException {
        Element rootElement = null;
        for (Element child : childElements(element)) {
            Operator operator = operatorOf(child);
            if (operator == null) {
                // Not part of an expression: it belongs to the configuration element.
                continue;
            }
            if (operator.isValue()) {
                throw new ExpressionParseException("<" + child.getLocalName() + "> must be inside a comparison.");
            }
            if (rootElement != null) {
                throw new ExpressionParseException("More than one expression in <" + element.getLocalName()
                    + ">: <" + rootElement.getLocalName() + "> and <" + child.getLocalName()
                    + ">. Combine them with <And> or <Or>.");
            }
            rootElement = child;
        }
        if (rootElement == null) {
            return null;
        }
        Term root = readCondition(rootElement);
        return m_matching ? new MatchingExpression(root) : new SelectExpression(root);
    }

    private Term readCondition(Element element) throws ExpressionParseException {
        Operator operator = operatorOf(element);
        if (operator == null) {
            throw new ExpressionParseException("Unknown operator <" + element.getNodeName() + ">.");
        }
        if (operator.isValue()) {
            throw new ExpressionParseException("<" + element.getLocalName()
                + "> is a value, not a condition: put it inside a comparison such as <Equals>.");
        }
        List<Element> children = childElements(element);
        String tag = element.getLocalName();
        if (operator.isLogical()) {
            if (children.isEmpty()) {
                throw new ExpressionParseException("<" + tag + "> has no condition.");
            }
            if (operator == Operator.NOT && children.size() > 1) {
                throw new ExpressionParseException("<Not> takes exactly one condition, not " + children.size() + ".");
            }
            List<Term> conditions = new ArrayList<>(children.size());
            for (Element child : children) {
                conditions.add(readCondition(child));
            }
            return Term.logical(operator, conditions);
        }
        ValueType type = readType(element);
        if (children.isEmpty()) {
            throw new ExpressionParseException("Empty comparison <" + tag + ">: it needs two values.");
        }
        if (children.size() == 1) {
            throw new ExpressionParseException("Comparison <" + tag + "> is missing its second value.");
        }
        if (children.size() > 2) {
            throw new ExpressionParseException("Comparison <" + tag + "> takes two values, not " + children.size() + ".");
        }
        return Term.comparison(operator, type, readValue(children.get(0), tag), readValue(children.get(1), tag));
    }

    private static ValueType readType(Element element) throws ExpressionParseException {
        String type = element.getAttributeNS(null, ATTR_TYPE);
        if (type == null || type.isEmpty()) {
            return ValueType.STRING;
        }
        for (ValueType candidate : ValueType.values()) {
            if (candidate.name().toLowerCase(Locale.ROOT).equals(type)) {
                return candidate;
            }
        }
        throw new ExpressionParseException("Unknown type=\"" + type + "\" on <" + element.getLocalName()
            + ">: use \"string\" or \"number\".");
    }

    private Term readValue(Element element, String comparisonTag) throws ExpressionParseException {
        Operator operator = operatorOf(element);
        if (operator == null && !m_matching && inNamespace(element)
            && TAGS.get(Operator.LOOKUP_ATTR).equals(element.getLocalName())) {
            throw new ExpressionParseException("<LookupAttr> in <" + comparisonTag
                + "> is allowed only in a matching expression.");
        }
        if (operator == null || !operator.isValue()) {
            throw new ExpressionParseException("<" + element.getNodeName() + "> in <" + comparisonTag
                + "> is not a value: use <Constant>, <RequestAttr>, <UserAttr>"
                + (m_matching ? " or <LookupAttr>." : "."));
        }
        if (operator == Operator.CONSTANT) {
            return Term.value(operator, element.getTextContent());
        }
        String name = element.getAttributeNS(null, ATTR_NAME);
        return Term.value(operator, name == null || name.isEmpty() ? null : name);
    }

    /**
     * @return the operator or value an element stands for, or null when it is not an expression
     *         element of this factory
     */
    private Operator operatorOf(Element element) {
        if (!inNamespace(element)) {
            return null;
        }
        Operator operator = OPERATORS.get(element.getLocalName());
        return operator == Operator.LOOKUP_ATTR && !m_matching ? null : operator;
    }

    private boolean inNamespace(Element element) {
        String uri = element.getNamespaceURI();
        return namespaceUri().equals(uri == null ? "" : uri);
    }

    private static List<Element> childElements(Element element) {
        List<Element> children = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) node);
            }
        }
        return children;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Writing

    /**
     * Writes an expression as its operator element, to be appended to the configuration element.
     *
     * @throws ExpressionException if there is no expression, or it holds a value this factory
     *         cannot read back
     */
    public Element toXml(Document document, SelectExpression expression) throws ExpressionException {
        if (expression == null) {
            throw new ExpressionException("No expression to write.");
        }
        return write(document, expression.getRoot());
    }

    private Element write(Document document, Term term) throws ExpressionException {
        Operator operator = term.getOperator();
        if (operator == Operator.LOOKUP_ATTR && !m_matching) {
            throw new ExpressionException("<LookupAttr> is allowed only in a matching expression.");
        }
        Element element = XMLUtil.createElementNS(document, m_namespace, TAGS.get(operator));
        if (operator == Operator.CONSTANT) {
            if (term.getText() != null && !term.getText().isEmpty()) {
                element.appendChild(document.createTextNode(term.getText()));
            }
        } else if (operator.isReference()) {
            if (term.getText() != null) {
                element.setAttributeNS(null, ATTR_NAME, term.getText());
            }
        } else {
            if (operator.isComparison() && term.getType() == ValueType.NUMBER) {
                element.setAttributeNS(null, ATTR_TYPE, ValueType.NUMBER.name().toLowerCase(Locale.ROOT));
            }
            for (Term operand : term.getOperands()) {
                element.appendChild(write(document, operand));
            }
        }
        return element;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Validation

    /**
     * Reports what makes an expression incomplete or unusable: an attribute reference without a
     * name, a constant that is not a number in a numeric comparison and, for a matching factory, a
     * comparison that does not compare exactly one {@code LookupAttr}.
     */
    public void validate(ValidationMessages messages, SelectExpression expression) {
        if (expression == null) {
            messages.addError("Missing expression.");
            return;
        }
        validate(messages, expression.getRoot());
    }

    private void validate(ValidationMessages messages, Term term) {
        Operator operator = term.getOperator();
        if (operator.isLogical()) {
            for (Term operand : term.getOperands()) {
                validate(messages, operand);
            }
            return;
        }
        String tag = TAGS.get(operator);
        int lookups = 0;
        for (Term operand : term.getOperands()) {
            Operator kind = operand.getOperator();
            String valueTag = TAGS.get(kind);
            if (kind == Operator.LOOKUP_ATTR) {
                lookups++;
                if (!m_matching) {
                    messages.addError("Invalid expression: <LookupAttr> in <" + tag
                        + "> is allowed only in a matching expression.");
                }
            }
            if (kind.isReference() && operand.getText() == null) {
                messages.addError("Incomplete expression: <" + valueTag + "> in <" + tag + "> has no name.");
            }
            if (kind == Operator.CONSTANT && term.getType() == ValueType.NUMBER && !isNumber(operand.getText())) {
                messages.addError("Invalid expression: constant \"" + operand.getText() + "\" in <" + tag
                    + " type=\"number\"> is not a number, date-time, time of day or IP address.");
            }
        }
        if (m_matching && lookups != 1) {
            messages.addError("Incomplete matching expression: <" + tag + "> must compare exactly one <LookupAttr>, not "
                + lookups + ".");
        }
    }

    private static boolean isNumber(String text) {
        for (ValueConverter<?> converter : NUMBER_CONVERTERS) {
            if (converter.convert(text) != null) {
                return true;
            }
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Schema

    /**
     * Adds the definitions of the expression elements a configuration element may hold: any one
     * of the operator elements.
     *
     * @return the collection passed in, or a new one when null was passed
     */
    @SuppressWarnings("unchecked")
    public <T extends ValidationItem> Collection<T> getValidationItems(Collection<T> items) {
        Collection<ValidationItem> result = items != null ? (Collection<ValidationItem>) items : new ArrayList<>();
        for (Map.Entry<Operator, String> entry : TAGS.entrySet()) {
            if (!entry.getKey().isValue()) {
                result.add(new ElementDefStaticChild(entry.getValue(), m_namespace, Cardinality.ZEROORONE));
            }
        }
        return (Collection<T>) result;
    }

    private String namespaceUri() {
        String uri = m_namespace.getURI().getValue();
        return uri == null ? "" : uri;
    }
}
