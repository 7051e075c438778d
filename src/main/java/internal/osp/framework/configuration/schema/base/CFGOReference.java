package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactoryImpl;

import java.util.Collection;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A reference from one configuration item to another, written as a child element of the item
 * that holds it:
 *
 * <pre>
 * &lt;cfgo:Reference type="authSource" refId="ldap1" decorator="default" default="true"/&gt;
 * </pre>
 *
 * The item is named by a string identifier (refId) or by a number (refNId), together with the
 * type of item. The optional decorator tells apart references of one type held for different
 * purposes, and the default flag marks the default among several references of one type.
 */
public class CFGOReference extends XMLBase implements HasReferenceValidation {

    public static final String TAG_NAME = "Reference";

    private static final String ATTR_TYPE = "type";
    private static final String ATTR_REF_ID = "refId";
    private static final String ATTR_REF_NID = "refNId";
    private static final String ATTR_DECORATOR = "decorator";
    private static final String ATTR_DEFAULT = "default";

    /** The numeric identifier of a reference that names its item by a string. */
    public static final int NO_NID = -1;

    private static final XMLBaseFactory<CFGOReference> FACTORY =
            new XMLBaseFactoryImpl<CFGOReference>(CFGOConstants.CFGO_NS, TAG_NAME) {
                @Override
                public CFGOReference newInstance(Element element) {
                    return new CFGOReference(element);
                }
            };

    public static XMLBaseFactory<CFGOReference> getFactory() {
        return FACTORY;
    }

    /** Any number of reference elements. */
    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE =
            new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE);

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new ValidationItem[] {
                new AttrDefString(ATTR_TYPE),
                new AttrDefString(ATTR_REF_ID),
                new AttrDefInteger(ATTR_REF_NID, 0, Integer.MAX_VALUE),
                new AttrDefString(ATTR_DECORATOR),
                new AttrDefBoolean(ATTR_DEFAULT).defaultValue(false)
            });

    private final ReferenceType m_type;
    /** The type attribute as read, kept to report a type that is not known. */
    private final String m_typeText;
    private final String m_refId;
    private final int m_refNId;
    private final String m_decorator;
    private boolean m_default;

    public CFGOReference(String refId, ReferenceType type) {
        this(refId, type, null, CFGOConstants.CFGO_NS);
    }

    /**
     * @param refId identifier of the referenced item
     * @param type type of the referenced item
     * @param decorator what the reference is for, may be null
     * @param namespace namespace of the reference element, usually that of the holding item
     */
    public CFGOReference(String refId, ReferenceType type, String decorator, Namespace namespace) {
        super(TAG_NAME, namespace != null ? namespace : CFGOConstants.CFGO_NS);
        m_type = type;
        m_typeText = type != null ? type.toXml() : null;
        m_refId = StringUtil.isDefined(refId) ? refId : null;
        m_refNId = NO_NID;
        m_decorator = StringUtil.isDefined(decorator) ? decorator : null;
    }

    /**
     * A reference that names its item by a number.
     */
    public CFGOReference(int refNId, ReferenceType type, String decorator, Namespace namespace) {
        super(TAG_NAME, namespace != null ? namespace : CFGOConstants.CFGO_NS);
        m_type = type;
        m_typeText = type != null ? type.toXml() : null;
        m_refId = null;
        m_refNId = refNId >= 0 ? refNId : NO_NID;
        m_decorator = StringUtil.isDefined(decorator) ? decorator : null;
    }

    /**
     * Copy constructor.
     */
    public CFGOReference(CFGOReference other) {
        super(other);
        m_type = other.m_type;
        m_typeText = other.m_typeText;
        m_refId = other.m_refId;
        m_refNId = other.m_refNId;
        m_decorator = other.m_decorator;
        m_default = other.m_default;
    }

    /**
     * Copy of another reference with another type, decorator and namespace.
     */
    CFGOReference(CFGOReference other, ReferenceType type, String decorator, Namespace namespace) {
        super(TAG_NAME, namespace != null ? namespace : CFGOConstants.CFGO_NS);
        m_type = type;
        m_typeText = type != null ? type.toXml() : null;
        m_refId = other.m_refId;
        m_refNId = other.m_refNId;
        m_decorator = StringUtil.isDefined(decorator) ? decorator : null;
        m_default = other.m_default;
    }

    private CFGOReference(Element element) {
        super(element);
        m_typeText = attribute(element, ATTR_TYPE);
        m_type = parseType(m_typeText);
        m_refId = attribute(element, ATTR_REF_ID);
        m_refNId = parseNId(attribute(element, ATTR_REF_NID));
        m_decorator = attribute(element, ATTR_DECORATOR);
        m_default = "true".equalsIgnoreCase(attribute(element, ATTR_DEFAULT))
                || "1".equals(attribute(element, ATTR_DEFAULT));
    }

    private static String attribute(Element element, String name) {
        final String value = element.getAttributeNS(null, name);
        return StringUtil.isDefined(value) ? value.trim() : null;
    }

    private static ReferenceType parseType(String text) {
        if (text != null) {
            for (ReferenceType type : ReferenceType.values()) {
                if (type.toXml().equalsIgnoreCase(text) || type.name().equals(text)) {
                    return type;
                }
            }
        }
        return null;
    }

    private static int parseNId(String text) {
        if (text != null) {
            try {
                final int value = Integer.parseInt(text);
                return value >= 0 ? value : NO_NID;
            } catch (NumberFormatException e) {
                return NO_NID;
            }
        }
        return NO_NID;
    }

    /**
     * Returns the reference marked as default among the given ones, or null when none is.
     */
    public static CFGOReference getDefault(Collection<? extends CFGOReference> references) {
        if (references != null) {
            for (CFGOReference reference : references) {
                if (reference != null && reference.isDefault()) {
                    return reference;
                }
            }
        }
        return null;
    }

    /**
     * @return the type of item referenced; null when the element named a type that is not known
     */
    public ReferenceType getType() {
        return m_type;
    }

    /**
     * @return the identifier of the referenced item; for a reference by number, the number as text
     */
    public String getRefId() {
        if (m_refId == null && m_refNId != NO_NID) {
            return Integer.toString(m_refNId);
        }
        return m_refId;
    }

    /**
     * @return the number of the referenced item, or {@link #NO_NID} for a reference by identifier
     */
    public int getRefNId() {
        return m_refNId;
    }

    /**
     * @return true when the reference names its item by a number
     */
    public boolean isNumeric() {
        return m_refId == null && m_refNId != NO_NID;
    }

    /**
     * @return what the reference is for, or null
     */
    public String getDecorator() {
        return m_decorator;
    }

    /**
     * @return true when the reference has the decorator; a null decorator matches an undecorated
     *         reference
     */
    public boolean hasDecorator(String decorator) {
        return Objects.equals(m_decorator, StringUtil.isDefined(decorator) ? decorator : null);
    }

    public boolean isDefault() {
        return m_default;
    }

    public void setDefault(boolean isDefault) {
        m_default = isDefault;
    }

    /**
     * @return a short description of the reference for messages
     */
    public String getLoggableName() {
        final StringBuilder sb = new StringBuilder();
        sb.append(m_type != null ? m_type.getDescription() : String.valueOf(m_typeText));
        sb.append(" reference");
        if (getRefId() != null) {
            sb.append(" '").append(getRefId()).append('\'');
        }
        if (m_decorator != null) {
            sb.append(" (").append(m_decorator).append(')');
        }
        return sb.toString();
    }

    @Override
    public Element createElement(Document document) {
        final Element element = super.createElement(document);
        if (m_typeText != null) {
            element.setAttributeNS(null, ATTR_TYPE, m_typeText);
        }
        if (m_refId != null) {
            element.setAttributeNS(null, ATTR_REF_ID, m_refId);
        }
        if (m_refNId != NO_NID) {
            element.setAttributeNS(null, ATTR_REF_NID, Integer.toString(m_refNId));
        }
        if (m_decorator != null) {
            element.setAttributeNS(null, ATTR_DECORATOR, m_decorator);
        }
        if (m_default) {
            element.setAttributeNS(null, ATTR_DEFAULT, "true");
        }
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
        super.validate(messages);
        if (m_type == null) {
            messages.addError(m_typeText == null
                    ? "Reference without a type."
                    : "Reference of unknown type '" + m_typeText + "'.");
        }
        if (m_refId == null && m_refNId == NO_NID) {
            messages.addError("Reference without an identifier: " + getLoggableName() + ".");
        }
    }

    /**
     * Reports the reference when the resolver knows no item of its type with its identifier.
     */
    @Override
    public void validate(ReferenceResolver resolver, ValidationMessages messages) {
        ReferenceUtil.validateReference(resolver, messages, this);
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, "Type", m_typeText, indent + 1);
        StringUtil.toString(sb, "Reference", getRefId(), indent + 1);
        if (m_decorator != null) {
            StringUtil.toString(sb, "Decorator", m_decorator, indent + 1);
        }
        if (m_default) {
            StringUtil.toString(sb, "Default", "true", indent + 1);
        }
        return sb;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_typeText, m_refId, Integer.valueOf(m_refNId), m_decorator, Boolean.valueOf(m_default));
    }

    /**
     * Two references are equal when they name the same item, for the same purpose, with the same
     * default flag.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CFGOReference)) {
            return false;
        }
        final CFGOReference other = (CFGOReference) obj;
        return Objects.equals(m_typeText, other.m_typeText) && Objects.equals(m_refId, other.m_refId)
                && m_refNId == other.m_refNId && Objects.equals(m_decorator, other.m_decorator)
                && m_default == other.m_default;
    }
}
