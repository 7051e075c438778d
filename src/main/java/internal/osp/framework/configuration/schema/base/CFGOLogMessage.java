/*
 * Holds one LogMessage element as an enabled flag, a java.util.logging level and a trimmed text.
 * The private element constructor reads them, and createElement writes them back. A level name
 * that Level.parse rejects is recorded as a construction error and the level stays INFO, so the
 * level is never null. validate then requires text on an enabled message, and the static rules
 * from getValidationItems cover the enabled and level attributes.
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
import java.util.Locale;
import java.util.Objects;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A message written to the log, at a level (a java.util.logging level name, INFO when left out):
 *
 * <pre>
 * &lt;cfgo:LogMessage level="WARNING"&gt;Login refused for a locked account.&lt;/cfgo:LogMessage&gt;
 * </pre>
 */
public class CFGOLogMessage extends XMLBase implements HasIsEnabled {

    public static final String TAG_NAME = "LogMessage";

    private static final String ATTR_ENABLED = "enabled";
    private static final String ATTR_LEVEL = "level";

    private static final Level DEFAULT_LEVEL = Level.INFO;

    private static final XMLBaseFactory<CFGOLogMessage> FACTORY =
            new XMLBaseFactoryImpl<CFGOLogMessage>(CFGOConstants.CFGO_NS, TAG_NAME) {
                @Override
                public CFGOLogMessage newInstance(Element element) {
                    return new CFGOLogMessage(element);
                }
            };

    public static XMLBaseFactory<CFGOLogMessage> getFactory() {
        return FACTORY;
    }

    /**
     * Built with getFactory() during class initialisation, so it depends on FACTORY being declared
     * above it.
     */
    public static final ElementDefStaticChild ZERO_OR_ONE = new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORONE);

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new ValidationItem[] { ATTR_DEF_ENABLED_DEFAULT_TRUE, new AttrDefString(ATTR_LEVEL) });

    private final boolean m_enabled;
    private final Level m_level;
    private final String m_text;

    /**
     * Copy constructor.
     */
    public CFGOLogMessage(CFGOLogMessage other) {
        super(other);
        m_enabled = other.m_enabled;
        m_level = other.m_level;
        m_text = other.m_text;
    }

    private CFGOLogMessage(Element element) {
        super(element);
        m_enabled = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_ENABLED, true);
        final String level = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_LEVEL);
        Level parsed = DEFAULT_LEVEL;
        if (StringUtil.isDefined(level)) {
            try {
                // Case does not matter, so level="warning" becomes WARNING. Level.parse also
                // accepts a number, so "900" gives WARNING.
                parsed = Level.parse(level.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                // The message quotes the attribute as read, before trimming and upper-casing.
                getConstructionMessages().addConstructionError("Unknown log level '" + level + "'.");
            }
        }
        m_level = parsed;
        final String text = XMLUtil.getText(element);
        // Surrounding whitespace is dropped. An element without text leaves m_text null, which
        // validate reports for an enabled message.
        m_text = text != null ? StringUtil.notEmpty(text.trim()) : null;
    }

    /**
     * @return false when the configuration disables the item, or validation has disabled it
     */
    @Override
    public boolean isEnabled() {
        return m_enabled && getMarkupItem(DisableItem.class) == null;
    }

    @Override
    public Element createElement(Document document) {
        final Element element = super.createElement(document);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ENABLED, m_enabled, true);
        // A level equal to INFO writes no attribute, and reading it back gives INFO again through
        // the default.
        if (!DEFAULT_LEVEL.equals(m_level)) {
            // Written by name, for example WARNING, which Level.parse reads back.
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_LEVEL, m_level.getName());
        }
        if (m_text != null) {
            // No text node is written when the message has no text.
            XMLUtil.setText(element, m_text);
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

    /**
     * An enabled message needs a text.
     */
    @Override
    public void validate(ValidationMessages messages) {
        // A disabled message skips all validation, including the base checks.
        if (m_enabled) {
            // Errors go into a context pushed for this item, which is closed when the block ends.
            try (ValidationMessages context = messages.pushContext(this)) {
                super.validate(context);
                if (m_text == null) {
                    context.addError("The log message has no text.");
                }
            }
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, "Enabled", Boolean.valueOf(m_enabled), indent + 1);
        // m_level is never null here, since every constructor assigns a level.
        StringUtil.toString(sb, "Level", m_level.getName(), indent + 1);
        StringUtil.toString(sb, "Text", m_text, indent + 1);
        return sb;
    }

    @Override
    public int hashCode() {
        // The hash uses only the own fields, the same ones equals compares.
        return Objects.hash(Boolean.valueOf(m_enabled), m_level, m_text);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final CFGOLogMessage other = (CFGOLogMessage) obj;
        // Level equality compares the numeric value, so two levels with the same value compare
        // equal here.
        return m_enabled == other.m_enabled && Objects.equals(m_level, other.m_level) && Objects.equals(m_text, other.m_text);
    }
}
