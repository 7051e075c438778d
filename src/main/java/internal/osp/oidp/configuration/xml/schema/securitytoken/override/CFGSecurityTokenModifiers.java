/*
 * Holds the SecurityTokenModifiers element: a list of Protocol entries keyed by a case-insensitive
 * type. The private parsing constructor fills the list from child elements through CFGProtocol's
 * factory. Callers read it through an unmodifiable view and change it only through setProtocols or
 * putProtocol, and putProtocol replaces entries that share a type. getProtocol returns the first
 * entry whose type matches, and createElement writes the entries back in list order.
 */
package internal.osp.oidp.configuration.xml.schema.securitytoken.override;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SecurityTokenModifiers configuration object.
 */
public class CFGSecurityTokenModifiers
        extends CFGXmlBase {

    private static final String TAG_NAME = "SecurityTokenModifiers";
    private static final XMLBaseFactory<CFGSecurityTokenModifiers> FACTORY = new CFGFactoryBase<CFGSecurityTokenModifiers>(TAG_NAME) {
        @Override
        public CFGSecurityTokenModifiers newInstance(Element element) {
            return new CFGSecurityTokenModifiers(element);
        }
    };

    /**
     * Returns SecurityTokenModifiers Factory.
     *
     * @return A SecurityTokenModifiers Factory.
     */
    public static XMLBaseFactory<CFGSecurityTokenModifiers> getFactory() {
        return FACTORY;
    }

    public CFGSecurityTokenModifiers() {
        super(TAG_NAME);
    }

    /**
     * The field initializer has already created the empty list when this body runs, so
     * setProtocols has a list to fill.
     */
    private CFGSecurityTokenModifiers(Element element) {
        super(element);

        setProtocols(newCollection(element, CFGProtocol.getFactory()));
    }

    /**
     * Final and private: outside code cannot replace the list, and reaches its contents only
     * through the view or the mutators below.
     */
    private final Collection<CFGProtocol> m_alProtocols = new ArrayList<>();

    /**
     * Returns Protocol definition by the protocol type
     * @param strType A Protocol type.
     * @return a Protocol definition.
     */
    public CFGProtocol getProtocol(String strType) {
        // The scan follows list order and returns the first case-insensitive match. For example, a
        // stored type "SAML2" is found by "saml2". Entries without a type are skipped, and a null
        // strType matches nothing, so the result is null.
        for(CFGProtocol protocol : getProtocols()) {
            String strProtocolType = protocol.getType();
            if (null != strProtocolType && strProtocolType.equalsIgnoreCase(strType)) {
                return protocol;
            }
        }
        return null;
    }

    /**
     * Returns an unmodifiable collection of defined protocols.
     *
     * @return An unmodifiable collection of defined protocols.
     */
    public Collection<? extends CFGProtocol> getProtocols() {
        // The result is a read-only live view, not a snapshot, so later calls to putProtocol or
        // setProtocols show through it.
        return Collections.unmodifiableCollection(m_alProtocols);
    }

    /**
     * Sets a collection of defined protocols.
     *
     * @param collProtocols A collection of defined protocols.
     */
    public void setProtocols(Collection<? extends CFGProtocol> collProtocols) {
        // The contents are copied into the existing final list rather than replacing the field, so
        // views handed out earlier stay attached to the same list.
        CollectionUtil.copy(m_alProtocols, collProtocols);
    }

    /**
     * Adds a single protocol definition to the collection.
     *
     * @param protocol A single protocol definition.
     */
    public void putProtocol(CFGProtocol protocol) {
        // A null protocol, or a protocol with no type, is ignored without any error, because the
        // type is the key used for replacement.
        if (null != protocol) {
            String type = protocol.getType();
            if (null != type) {
                // Every entry with an equal type, ignoring case, is removed, not just the first.
                // With [A "saml", B "oidc"], putting C "SAML" leaves [B, C].
                for(Iterator<CFGProtocol> itrx = m_alProtocols.iterator(); itrx.hasNext(); ) {
                    CFGProtocol candidate = itrx.next();
                    String candidateType = candidate.getType();
                    if (null != candidateType && candidateType.equalsIgnoreCase(protocol.getType())) {
                        itrx.remove();
                    }
                }
                // The new entry always goes at the end, so replacing an entry moves that type to
                // the last position, which is the order createElement writes.
                m_alProtocols.add(protocol);
            }
        }
    }

    /**
     * Any number of Protocol children is allowed, including none, with their qualified name taken
     * from CFGProtocol's factory.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new ElementDefStaticChild[] {
        new ElementDefStaticChild(CFGProtocol.getFactory().getQName(), Cardinality.ZEROORMORE)
    });
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> out) {
        out = super.getValidationItems(out);
        if (null != out) {
            out.addAll(VALIDATION_DEFINITIONS);
        }
        return out;
    }

    @Override
    public Element createElement(Document document) {
        Element out = super.createElement(document);
        // The unmodifiable view is passed, so appending cannot change the list while it is being
        // written out.
        append(out, getProtocols());
        return out;
    }

    @Override
    public StringBuilder buildString(StringBuilder buffer, int indent) {
        buffer = super.buildString(buffer, indent);
        StringUtil.toString(buffer, getProtocols(), indent + 1);
        return buffer;
    }

}
