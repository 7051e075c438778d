/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.ConfigItemFactory;

import java.util.Collection;
import java.util.Collections;

/**
 * Builds configuration items from the elements of one qualified name.
 *
 * @param <T> the kind of item built
 */
public interface XMLBaseFactory<T> extends ConfigItemFactory<T> {

    Namespace getNamespace();

    String getLocalName();

    /**
     * The qualified name of the elements that this factory builds items from.
     */
    QName getQName();

    /**
     * The names of the attributes of the element that hold secrets (passwords, client secrets),
     * whose values must be protected wherever the elements are handled. None unless the factory
     * says otherwise (see {@link XMLBaseAnnotatedAttrsFactoryImpl}).
     */
    default Collection<? extends String> getPasswordAttrs() {
        return Collections.emptyList();
    }
}
