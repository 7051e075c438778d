package internal.osp.oidp.configuration;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.NamespaceContextImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGAuthCard;
import internal.osp.oidp.configuration.xml.schema.HasAuthCards;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * Base class utility functions for configuration
 * 
 *
 */
public abstract class CFGUtil {

    /**
     * One namespace context is shared by every XPath handed out, so expressions can use the CFGO
     * prefix.
     */
    private static final NamespaceContext CFG_NAMESPACE_CONTEXT = new NamespaceContextImpl(new Namespace[] { CFGOConstants.CFGO_NS });

    private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();

    /**
     * Return an XPath pre-configured with the CFGO namespace context.
     * 
     * @return XPath instance
     */
    public static XPath getCfgXPath() {
        XPath xpath;

        // XPathFactory IS NOT THREAD-SAFE, so we need to synchronize,
        // and we need to source a thread-safe XPath Instance
        synchronized (XPATH_FACTORY) {
            xpath = XPATH_FACTORY.newXPath();
        }
        // A new XPath from the factory has no namespace context, so it is set on each instance.
        // This runs outside the lock because the XPath belongs only to this caller.
        xpath.setNamespaceContext(CFG_NAMESPACE_CONTEXT);
        return xpath;
    }

    /**
     * Returns a compiled CFG-enabled XPathExpression for the XPath expression passed in
     * 
     * @param xpathExpr the XPath expression to compile
     * @return instance of compiled XPathExpression
     * @throws CoreException if the expression cannot be compiled
     */
    public static XPathExpression getCfgXPathExpression(String xpathExpr) throws CoreException {
        try {
            // A fresh XPath is made per call. A compile error is wrapped as a CoreException that
            // keeps the original as its cause.
            return getCfgXPath().compile(xpathExpr);
        }
        catch (XPathExpressionException e) {
            throw new CoreException(new LoggableMessage("Error compiling XPath expression", Level.SEVERE), e);
        }
    }

    /**
     * Returns an Iterable<CFGAuthCard> that consists of all the CFGAuthCards found on an Iterable collection of
     * HasAuthCards
     * 
     * @param aggregate the Collection of HasAuthCards object
     * @return all the CFGAuthCards
     * @see HasAuthCards
     * @see CFGAuthCard
     * @see Iterable
     */
    public static Iterable<? extends CFGAuthCard> getAllAuthCards(final Iterable<? extends HasAuthCards> aggregate) {
        // The result is lazy and copies nothing. Each call to iterator() starts over from the
        // aggregate and asks each holder for its cards only when they are reached.
        return new Iterable<CFGAuthCard>() {

            @Override
            public Iterator<CFGAuthCard> iterator() {

                return new Iterator<CFGAuthCard>() {
                    private final Iterator<? extends HasAuthCards> aggregateIt = aggregate.iterator();

                    private Iterator<? extends CFGAuthCard> cardIt = null;

                    @Override
                    public boolean hasNext() {
                        // Moves past holders with no cards until one has a card or the aggregate
                        // runs out. Repeated calls do not skip cards, because a non-empty card
                        // iterator is kept.
                        while ((cardIt == null || !cardIt.hasNext()) && aggregateIt.hasNext()) {
                            cardIt = aggregateIt.next().getAllAuthCards().iterator();
                        }

                        // cardIt is still null when the aggregate is empty, so this yields false
                        // rather than throwing.
                        return (cardIt != null && cardIt.hasNext());
                    }

                    @Override
                    public CFGAuthCard next() {
                        // next() relies on hasNext() to move to the next non-empty holder, so it
                        // must run even when the caller has already checked.
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }

                        return cardIt.next();
                    }

                    @Override
                    public void remove() {
                        // The view is read-only; cards cannot be removed through it.
                        throw new UnsupportedOperationException();
                    }

                };
            }
        };
    }
}
