/*
 * Reads an HTTPHeader element into an identifier, a header name and value, an enabled flag and a
 * ReferenceManager restricted to URL references, and writes them back. Checking takes two steps:
 * validate(messages) checks the header's own content and its single URL reference, and
 * validate(resolver, messages) checks that reference against the resolver. Both steps do nothing
 * unless the enabled attribute is true. isEnabled also turns false once a DisableItem markup is
 * present. The public copy constructor is the one ConfigurationUtil.copyOf picks.
 */
package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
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
import java.util.Collections;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An HTTP header sent with the requests to one URL, which it names by a reference of type URL:
 *
 * <pre>
 * &lt;cfgo:HTTPHeader id="h1" name="Accept" value="application/json"&gt;
 *     &lt;cfgo:Reference type="url" refId="token"/&gt;
 * &lt;/cfgo:HTTPHeader&gt;
 * </pre>
 */
public class CFGOHTTPHeader extends XMLBase implements HasId, HasIsEnabled, HasReferenceValidation {

    public static final String TAG_NAME = "HTTPHeader";

    private static final String ATTR_ID = "id";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_VALUE = "value";
    private static final String ATTR_ENABLED = "enabled";

    /**
     * Passed to the ReferenceManager when reading an element; URL is the only reference type
     * accepted.
     */
    private static final Collection<ReferenceType> ALLOWED_REFERENCE_TYPES = Collections.singleton(ReferenceType.URL);

    private static final XMLBaseFactory<CFGOHTTPHeader> FACTORY =
            new XMLBaseFactoryImpl<CFGOHTTPHeader>(CFGOConstants.CFGO_NS, TAG_NAME) {
                @Override
                public CFGOHTTPHeader newInstance(Element element) {
                    return new CFGOHTTPHeader(element);
                }
            };

    public static XMLBaseFactory<CFGOHTTPHeader> getFactory() {
        return FACTORY;
    }

    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE =
            new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE);

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new ValidationItem[] {
                new AttrDefString(ATTR_ID),
                new AttrDefString(ATTR_NAME),
                new AttrDefString(ATTR_VALUE),
                ATTR_DEF_ENABLED_DEFAULT_TRUE,
                CFGOReference.ELEMENT_DEF_ZERO_OR_MORE
            });

    /**
     * Returned by getId; null when the attribute is absent.
     */
    private final String m_id;
    private final String m_name;
    /**
     * Not passed through StringUtil.notEmpty, so the value keeps what the attribute holds.
     */
    private final String m_value;
    private final boolean m_enabled;
    /**
     * Built with this item as its owner in both constructors.
     */
    private final ReferenceManager m_references;

    /**
     * Copy constructor.
     */
    public CFGOHTTPHeader(CFGOHTTPHeader other) {
        super(other);
        m_id = other.m_id;
        m_name = other.m_name;
        m_value = other.m_value;
        m_enabled = other.m_enabled;
        // A new manager owned by the copy is built from the other's, rather than sharing the other
        // item's manager.
        m_references = new ReferenceManager(this, other.m_references);
    }

    private CFGOHTTPHeader(Element element) {
        super(element);
        m_id = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_ID));
        m_name = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_NAME));
        m_value = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_VALUE);
        // An absent enabled attribute counts as true.
        m_enabled = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_ENABLED, true);
        m_references = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES, element);
    }

    @Override
    public String getId() {
        return m_id;
    }

    /**
     * @return the identifier of the URL that the header is sent to
     */
    public String getUrlRefId() {
        // The single URL reference that validateSingleton checks in validate.
        return m_references.getSingletonRefId(ReferenceType.URL);
    }

    /**
     * @return false when the configuration disables the item, or validation has disabled it
     */
    @Override
    public boolean isEnabled() {
        return m_enabled && getMarkupItem(DisableItem.class) == null;
    }

    @Override
    protected void firstContent(Element element) {
        // The references are appended before the superclass content, so the Reference children
        // come first in the element.
        append(element, m_references);
        super.firstContent(element);
    }

    @Override
    public Element createElement(Document document) {
        final Element element = super.createElement(document);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ID, m_id);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_NAME, m_name);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_VALUE, m_value);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ENABLED, m_enabled, true);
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

    /**
     * An enabled header needs a name and one URL reference.
     */
    @Override
    public void validate(ValidationMessages messages) {
        // Tests the attribute, not isEnabled(), so a header disabled only by markup is still
        // checked.
        if (m_enabled) {
            try (ValidationMessages context = messages.pushNestedEntityContext(this)) {
                super.validate(context);
                // Checks the references themselves, then the missing name, then that exactly the
                // one URL reference the header needs is present.
                m_references.validate(context);
                if (m_name == null) {
                    context.addError("Missing header name.");
                }
                m_references.validateSingleton(null, context, ReferenceType.URL);
            }
        }
    }

    /**
     * The URL reference of an enabled header must name a URL that the resolver knows.
     */
    @Override
    public void validate(ReferenceResolver resolver, ValidationMessages messages) {
        // The second step needs the resolver, because whether the referred URL exists is not known
        // from the header alone.
        if (m_enabled) {
            try (ValidationMessages context = messages.pushNestedEntityContext(this)) {
                m_references.validate(resolver, context);
            }
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, "Id", m_id, indent + 1);
        StringUtil.toString(sb, "Name", m_name, indent + 1);
        StringUtil.toString(sb, "Value", m_value, indent + 1);
        StringUtil.toString(sb, "Enabled", Boolean.valueOf(m_enabled), indent + 1);
        // The references are listed after the attributes.
        StringUtil.toString(sb, m_references, indent + 1);
        return sb;
    }

    @Override
    public int hashCode() {
        // Unlike CFGOBaseNamedValues, the superclass hash is not mixed in; equals compares every
        // field used here, so equal headers hash alike.
        return Objects.hash(m_id, m_name, m_value, Boolean.valueOf(m_enabled), m_references);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Reached only after super.equals returned true for obj.
        final CFGOHTTPHeader other = (CFGOHTTPHeader) obj;
        return Objects.equals(m_id, other.m_id) && Objects.equals(m_name, other.m_name)
                && Objects.equals(m_value, other.m_value) && m_enabled == other.m_enabled
                && m_references.equals(other.m_references);
    }
}
