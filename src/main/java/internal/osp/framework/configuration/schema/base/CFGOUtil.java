package internal.osp.framework.configuration.schema.base;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

/**
 * Helpers for working with configuration documents.
 */
public final class CFGOUtil {

    /**
     * Binds the configuration prefix to the configuration namespace URI, and the standard XML
     * prefixes to theirs.
     */
    private static final NamespaceContext CFGO_CONTEXT = new NamespaceContext() {
        @Override
        public String getNamespaceURI(String prefix) {
            if (prefix == null) {
                throw new IllegalArgumentException("prefix is null");
            }
            switch (prefix) {
                case CFGOConstants.CFGO_NS_PREFIX:
                    return CFGOConstants.CFGO_NS_URI;
                case XMLConstants.XML_NS_PREFIX:
                    return XMLConstants.XML_NS_URI;
                case XMLConstants.XMLNS_ATTRIBUTE:
                    return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
                default:
                    return XMLConstants.NULL_NS_URI;
            }
        }

        @Override
        public String getPrefix(String namespaceURI) {
            if (namespaceURI == null) {
                throw new IllegalArgumentException("namespace URI is null");
            }
            switch (namespaceURI) {
                case CFGOConstants.CFGO_NS_URI:
                    return CFGOConstants.CFGO_NS_PREFIX;
                case XMLConstants.XML_NS_URI:
                    return XMLConstants.XML_NS_PREFIX;
                case XMLConstants.XMLNS_ATTRIBUTE_NS_URI:
                    return XMLConstants.XMLNS_ATTRIBUTE;
                default:
                    return null;
            }
        }

        @Override
        public Iterator<String> getPrefixes(String namespaceURI) {
            final String prefix = getPrefix(namespaceURI);
            return prefix != null ? Collections.singleton(prefix).iterator() : Collections.<String>emptyIterator();
        }
    };

    private CFGOUtil() {
    }

    /**
     * Returns a new XPath in which the configuration prefix ("cfgo") names the configuration
     * namespace. XPath objects are not thread safe, so each call gets its own.
     */
    public static XPath getCfgoXPath() {
        final XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(CFGO_CONTEXT);
        return xpath;
    }
}
