package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.enumerations.TernaryValue;

/**
 * Finds the configuration item that a reference names. A reference names its item either by a
 * string identifier or by a numeric one, together with the kind of item.
 */
public interface ReferenceResolver {

    /**
     * @return TRUE when an item of the type with this identifier exists, FALSE when not, UNDEFINED
     *         when this resolver cannot tell
     */
    TernaryValue isResolvable(String refId, ReferenceType type);

    /**
     * @return TRUE when an item of the type with this numeric identifier exists, FALSE when not,
     *         UNDEFINED when this resolver cannot tell
     */
    TernaryValue isResolvable(int refNId, ReferenceType type);

    /**
     * @return the item of the type with this identifier, as an instance of the class, or null
     */
    <T> T resolve(String refId, ReferenceType type, Class<? extends T> valueType);

    /**
     * @return the item of the type with this numeric identifier, as an instance of the class, or
     *         null
     */
    <T> T resolve(int refNId, ReferenceType type, Class<? extends T> valueType);
}
