/*
 * Reads an ExternalFile element into a single trimmed path, writes that path back, and reports an
 * error when the path is missing. Instances come from an element through the factory, or from
 * another instance through the public copy constructor that ConfigurationUtil.copyOf picks.
 * compareTo, equals and hashCode all depend on the path.
 */
package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A file outside the configuration document that a service needs at run time, such as a library
 * or a key store. A relative path is relative to the location of the configuration.
 *
 * <pre>
 * &lt;cfgo:ExternalFile path="lib/custom.jar"/&gt;
 * </pre>
 *
 * Files are ordered, and compared, by their path.
 */
public class CFGOExternalFile extends XMLBase implements Comparable<CFGOExternalFile> {

    public static final String TAG_NAME = "ExternalFile";

    private static final String ATTR_PATH = "path";

    private static final XMLBaseFactory<CFGOExternalFile> FACTORY =
            new XMLBaseFactoryImpl<CFGOExternalFile>(CFGOConstants.CFGO_NS, TAG_NAME) {
                @Override
                public CFGOExternalFile newInstance(Element element) {
                    return new CFGOExternalFile(element);
                }
            };

    public static XMLBaseFactory<CFGOExternalFile> getFactory() {
        return FACTORY;
    }

    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE =
            new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE);

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(new ValidationItem[] { new AttrDefString(ATTR_PATH) });

    /**
     * Null when the attribute is absent or, after trimming, empty; "  lib/a.jar " is held as
     * "lib/a.jar".
     */
    private final String m_path;

    /**
     * Copy constructor.
     */
    public CFGOExternalFile(CFGOExternalFile other) {
        super(other);
        m_path = other.m_path;
    }

    private CFGOExternalFile(Element element) {
        super(element);
        final String path = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_PATH);
        // The null check comes first because trim would fail on an absent attribute.
        m_path = path != null ? StringUtil.notEmpty(path.trim()) : null;
    }

    /**
     * @return the path as written, or null
     */
    public String getPath() {
        return m_path;
    }

    @Override
    public Element createElement(Document document) {
        final Element element = super.createElement(document);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_PATH, m_path);
        return element;
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        items = super.getValidationItems(items);
        if (items != null) {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    @Override
    public void validate(ValidationMessages messages) {
        // There is no enabled attribute, so every external file is checked.
        try (ValidationMessages context = messages.pushContext(this)) {
            super.validate(context);
            if (m_path == null) {
                context.addError("Missing path of the external file.");
            }
        }
    }

    /**
     * Orders by path; a file without a path comes first.
     */
    @Override
    public int compareTo(CFGOExternalFile other) {
        // A missing path sorts before any path, and two missing paths compare equal.
        if (m_path == null) {
            return other.m_path == null ? 0 : -1;
        }
        // String.compareTo is case-sensitive, so "Z.jar" sorts before "a.jar".
        return other.m_path == null ? 1 : m_path.compareTo(other.m_path);
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, "Path", m_path, indent + 1);
        return sb;
    }

    @Override
    public int hashCode() {
        // The path alone; equals also compares it, so equal files hash alike.
        return Objects.hashCode(m_path);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (super.equals(obj) && Objects.equals(m_path, ((CFGOExternalFile) obj).m_path));
    }
}
