/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Element;

/**
 * A factory for the elements of one namespace and local name; subclasses build the item in
 * {@link #newInstance(Element)}.
 *
 * @param <T> the kind of item built
 */
public abstract class XMLBaseFactoryImpl<T> implements XMLBaseFactory<T> {

    private final Namespace m_namespace;
    private final String m_localName;
    private final QName m_qname;

    protected XMLBaseFactoryImpl(Namespace namespace, String localName) {
        m_namespace = null != namespace ? namespace : Namespace.NULL;
        m_localName = localName;
        m_qname = new QName(localName, m_namespace);
    }

    @Override
    public Namespace getNamespace() {
        return m_namespace;
    }

    @Override
    public String getLocalName() {
        return m_localName;
    }

    @Override
    public QName getQName() {
        return m_qname;
    }

    @Override
    public Collection<? extends QName> getSupportedElements() {
        return Collections.singleton(getQName());
    }

    /**
     * The element is supported when its local name and namespace URI are those of this factory (no
     * namespace and an empty one are the same).
     */
    @Override
    public boolean isSupported(Element element) {
        return null != element && getQName().matches(XMLUtil.getQName(element));
    }

    @Override
    public String toString() {
        return getQName().toString();
    }
}
