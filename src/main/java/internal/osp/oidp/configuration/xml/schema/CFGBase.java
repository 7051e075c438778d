/*
 * Abstract base for this schema's ID-bearing configuration classes. Each constructor forwards to
 * ConfigIdBase; the id, name and tag constructor fixes the namespace to CFGOConstants.CFGO_NS.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.xml.w3c.ConfigIdBase;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Base for all classes within this schema.
 * 
 */
public abstract class CFGBase
        extends ConfigIdBase {

    /**
     * Elements created this way always belong to the CFGO namespace.
     */
    protected CFGBase(String id, String name, String tagName) {
        super(id, name, tagName, CFGOConstants.CFGO_NS);
    }

    protected CFGBase(ConfigIdBase c) {
        super(c);
    }

    protected CFGBase(String id, String name, ConfigIdBase c) {
        super(id, name, c);
    }

    protected CFGBase(String id, String name, String tagName, ConfigIdBase cfb) {
        super(id, name, tagName, cfb);
    }

    protected CFGBase(Element e) {
        super(e);
    }

    protected CFGBase(Element e, Properties replacements) {
        super(e, replacements);
    }

    /**
     * The superclass takes ancestorInfo before expectedNamespace, so the arguments are passed back
     * in a different order.
     */
    protected CFGBase(
            Element e,
            Namespace expectedNamespace,
            String ancestorInfo,
            Properties replacements) {
        super(e, ancestorInfo, expectedNamespace, replacements);
    }

}
