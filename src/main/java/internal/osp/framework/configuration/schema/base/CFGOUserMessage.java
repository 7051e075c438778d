/*
 * Holds a configuration element for a message shown to users: an enabled flag, a resourceId
 * attribute and the element's trimmed text body, each read once into final fields. Instances come
 * from the static factory, whose newInstance calls the private element constructor, or from the
 * copy constructor. createElement writes the same three values back into a new element. validate
 * checks enabled messages only, and reports one that has neither text nor resource id.
 * buildString, hashCode and equals all work from the same three fields.
 */
package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.enumerations.Cardinality;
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
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A message shown to the user: a text, or the identifier of a resource string that holds it in
 * several languages (the text is then shown where the resource string is not found).
 *
 * <pre>
 * &lt;cfgo:UserMessage resourceId="account.locked"&gt;Your account is locked.&lt;/cfgo:UserMessage&gt;
 * </pre>
 */
public class CFGOUserMessage extends XMLBase implements HasIsEnabled {

    public static final String TAG_NAME = "UserMessage";

    private static final String ATTR_ENABLED = "enabled";
    private static final String ATTR_RESOURCE_ID = "resourceId";

    /**
     * Outside code can build an instance from an element only through this factory, because the
     * element constructor is private.
     */
    private static final XMLBaseFactory<CFGOUserMessage> FACTORY =
            new XMLBaseFactoryImpl<CFGOUserMessage>(CFGOConstants.CFGO_NS, TAG_NAME) {
                @Override
                public CFGOUserMessage newInstance(Element element) {
                    return new CFGOUserMessage(element);
                }
            };

    public static XMLBaseFactory<CFGOUserMessage> getFactory() {
        return FACTORY;
    }

    /**
     * Lets a parent accept at most one such element. It calls getFactory(), so FACTORY must stay
     * declared above it: static fields initialize in textual order, and a later FACTORY would
     * still be null here.
     */
    public static final ElementDefStaticChild ZERO_OR_ONE = new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORONE);

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new ValidationItem[] { ATTR_DEF_ENABLED_DEFAULT_TRUE, new AttrDefString(ATTR_RESOURCE_ID) });

    private final boolean m_enabled;
    private final String m_resourceId;
    private final String m_text;

    /**
     * Copy constructor.
     */
    public CFGOUserMessage(CFGOUserMessage other) {
        super(other);
        m_enabled = other.m_enabled;
        m_resourceId = other.m_resourceId;
        m_text = other.m_text;
    }

    private CFGOUserMessage(Element element) {
        super(element);
        // A missing enabled attribute reads as true, which matches the default declared in
        // VALIDATION_DEFINITIONS.
        m_enabled = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_ENABLED, true);
        m_resourceId = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_RESOURCE_ID));
        final String text = XMLUtil.getText(element);
        // The text is trimmed before it is stored, so surrounding whitespace in the element never
        // reaches createElement, equals or buildString.
        m_text = text != null ? StringUtil.notEmpty(text.trim()) : null;
    }

    /**
     * @return false when the configuration disables the item, or validation has disabled it
     */
    @Override
    public boolean isEnabled() {
        // Both conditions must hold: a message turned off in the configuration, or one that
        // carries a DisableItem markup, reports false.
        return m_enabled && getMarkupItem(DisableItem.class) == null;
    }

    @Override
    public Element createElement(Document document) {
        final Element element = super.createElement(document);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ENABLED, m_enabled, true);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_RESOURCE_ID, m_resourceId);
        // With a null text setText is never called, so the new element gets no text from this
        // class.
        if (m_text != null) {
            XMLUtil.setText(element, m_text);
        }
        return element;
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        items = super.getValidationItems(items);
        // When super returns null, nothing is added and null goes back to the caller.
        if (items != null) {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    /**
     * An enabled message needs a text or a resource string.
     */
    @Override
    public void validate(ValidationMessages messages) {
        // A disabled message skips every check, the superclass's included, so it raises no error
        // even when it has neither text nor resource id.
        if (m_enabled) {
            // The pushed context is closed by try-with-resources once the checks end, and errors
            // added inside it are reported under this item.
            try (ValidationMessages context = messages.pushContext(this)) {
                super.validate(context);
                if (m_text == null && m_resourceId == null) {
                    context.addError("The user message has neither a text nor a resource string identifier.");
                }
            }
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        sb = super.buildString(sb, indent);
        // Each field is written at indent + 1, one level below the given indent.
        StringUtil.toString(sb, "Enabled", Boolean.valueOf(m_enabled), indent + 1);
        StringUtil.toString(sb, "Resource", m_resourceId, indent + 1);
        StringUtil.toString(sb, "Text", m_text, indent + 1);
        return sb;
    }

    @Override
    public int hashCode() {
        // Only this class's fields are hashed. Objects that equals accepts still hash alike,
        // because equals also requires these three fields to match.
        return Objects.hash(Boolean.valueOf(m_enabled), m_resourceId, m_text);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // This cast expects super.equals to have returned false for null and for objects of other
        // classes.
        final CFGOUserMessage other = (CFGOUserMessage) obj;
        return m_enabled == other.m_enabled && Objects.equals(m_resourceId, other.m_resourceId)
                && Objects.equals(m_text, other.m_text);
    }
}
