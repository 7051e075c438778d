package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.NamespacePrefix;
import internal.atlaslite.jcce.xml.w3c.NamespaceURI;

/**
 * Constants of the configuration schema.
 */
public final class CFGOConstants {

    /** Namespace URI of the configuration elements. */
    public static final String CFGO_NS_URI = "urn:internal:osp:framework:configuration:1.0";

    /** Prefix written for the configuration namespace. */
    public static final String CFGO_NS_PREFIX = "cfgo";

    /** The namespace of the configuration elements. */
    public static final Namespace CFGO_NS = Namespace.get(NamespaceURI.get(CFGO_NS_URI), NamespacePrefix.get(CFGO_NS_PREFIX));

    private CFGOConstants() {
    }
}
