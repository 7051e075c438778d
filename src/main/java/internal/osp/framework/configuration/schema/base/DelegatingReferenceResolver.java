package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.enumerations.TernaryValue;

/**
 * A resolver that hands every question to another resolver. Subclasses answer what they know
 * themselves and call the superclass for the rest. Without a delegate nothing resolves.
 */
public abstract class DelegatingReferenceResolver implements ReferenceResolver {

    private final ReferenceResolver m_delegate;

    protected DelegatingReferenceResolver(ReferenceResolver delegate) {
        m_delegate = delegate != null ? delegate : NullResolver.INSTANCE;
    }

    /**
     * @return the resolver asked for what this one does not know; never null
     */
    protected ReferenceResolver getDelegate() {
        return m_delegate;
    }

    @Override
    public TernaryValue isResolvable(String refId, ReferenceType type) {
        return getDelegate().isResolvable(refId, type);
    }

    @Override
    public TernaryValue isResolvable(int refNId, ReferenceType type) {
        return getDelegate().isResolvable(refNId, type);
    }

    @Override
    public <T> T resolve(String refId, ReferenceType type, Class<? extends T> valueType) {
        return getDelegate().resolve(refId, type, valueType);
    }

    @Override
    public <T> T resolve(int refNId, ReferenceType type, Class<? extends T> valueType) {
        return getDelegate().resolve(refNId, type, valueType);
    }

    /**
     * Stands in for a missing delegate: it knows no item.
     */
    private static final class NullResolver implements ReferenceResolver {
        static final NullResolver INSTANCE = new NullResolver();

        @Override
        public TernaryValue isResolvable(String refId, ReferenceType type) {
            return TernaryValue.FALSE;
        }

        @Override
        public TernaryValue isResolvable(int refNId, ReferenceType type) {
            return TernaryValue.FALSE;
        }

        @Override
        public <T> T resolve(String refId, ReferenceType type, Class<? extends T> valueType) {
            return null;
        }

        @Override
        public <T> T resolve(int refNId, ReferenceType type, Class<? extends T> valueType) {
            return null;
        }
    }
}
