/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * A pluggable factory of executable configurations. Implementations are listed as services and
 * found with {@link java.util.ServiceLoader} under the factory interface of their kind; the reader
 * of a configuration offers each of them the child elements whose names it supports.
 *
 * @param <T> the kind of configuration built
 */
public interface ExecutableFactory<T> {

    /**
     * The qualified names of the elements that this factory builds configurations from.
     */
    Collection<? extends QName> getSupportedElements();

    /**
     * Builds the configuration from the element.
     *
     * @return the configuration, or null when the element is not supported
     */
    T construct(Element element);
}
