/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Collections of the nodes an XPath expression selects.
 */
public final class XPathCollections {

    private XPathCollections() {
    }

    /**
     * Evaluates the expression with the element as context node.
     *
     * @return the selected nodes, in document order
     * @throws IllegalArgumentException when the expression cannot be evaluated as a node set
     */
    public static List<Node> newCollection(Element element, XPathExpression expression) {
        NodeList nodes;
        try {
            nodes = (NodeList) expression.evaluate(element, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("XPath expression does not select nodes", e);
        }
        List<Node> result = new ArrayList<>(nodes.getLength());
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add(nodes.item(i));
        }
        return result;
    }
}
