/*
 * Models one HTML meta entry of the UI configuration as an XML element: its type is named,
 * http-equiv or charset, and it carries an optional name, text content, a device target and an
 * enabled flag. Instances are built from an element through the factory, copied from another
 * instance, or made in code, and createElement writes the same attributes and text back out.
 * validate applies rules that depend on the type, then passes the messages to
 * ConfigUtil.disableIfError. equals, hashCode and the comparator all match name and content
 * ignoring case.
 */
package internal.osp.oidp.configuration.xml.schema.ui;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.Collection;
import java.util.Comparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGHtmlMeta
extends  CFGXmlBase
implements HasIsEnabled
{
    /**
     * Sorts first by Type declaration order (NAMED, HTTP_EQUIV, CHARSET), so a NAMED entry against
     * a CHARSET one gives 0 - 2 = -2 and comes first. Entries of the same type are then ordered by
     * content for CHARSET and by name otherwise, ignoring case.
     */
    public static final Comparator<? super CFGHtmlMeta> TYPE_AND_NAME_COMPARATOR =
        new Comparator<CFGHtmlMeta>()
        {
            @Override
            public int compare(CFGHtmlMeta entity1, CFGHtmlMeta entity2)
            {
                int result = entity1.getType().ordinal() - entity2.getType().ordinal();
                if (result == 0)
                {
                    // Charset entries are keyed by content, because validate rejects a name on
                    // them and the charset constructor leaves the name null.
                    if (entity1.getType() == Type.CHARSET)
                    {
                        result = StringUtil.compareReferencesIgnoreCase(
                            entity1.getContent(),
                            entity2.getContent());
                    }
                    else
                    {
                        result = StringUtil.compareReferencesIgnoreCase(
                            entity1.getName(),
                            entity2.getName());
                    }
                }
                return result;
            }
        };

    private static final String TAG_NAME = "Meta";
    /**
     * The XML spelling of each constant is stored in m_xml and written out by toXml; fromXml
     * parses text through XMLEnumImpl.
     */
    public static enum Type
    implements XMLEnum<Type>
    {
        NAMED("named"),
        HTTP_EQUIV("http-equiv"),
        CHARSET("charset");

        private final String m_xml;

        private Type(String xml)
        {
            m_xml = xml;
        }

        @Override
        public Type fromXml(String text)
        {
            return XMLEnumImpl.fromXml(text, this);
        }

        @Override
        public String toXml()
        {
            return m_xml;
        }

        @Override
        public Type[] enumValues()
        {
            return Type.values();
        }
    }


    private static final String ATTR_TYPE = "type";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_TARGET = "target";

    /**
     * Creates instances from a parsed Meta element through the private element constructor.
     */
    private static final XMLBaseFactory<CFGHtmlMeta> FACTORY = new CFGFactoryBase<CFGHtmlMeta>(
        TAG_NAME)
    {
        @Override
        public CFGHtmlMeta newInstance(Element element)
        {
            return new CFGHtmlMeta(element);
        }
    };

    public static XMLBaseFactory<CFGHtmlMeta> getFactory()
    {
        return FACTORY;
    }

    /**
     * Child definition that permits any number of Meta elements in the CFGO namespace, including
     * none.
     */
    public static final ValidationItem ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild(
        TAG_NAME,
        CFGOConstants.CFGO_NS,
        Cardinality.ZEROORMORE);


    /**
     * Type and name are fixed at construction, while content and target can change later;
     * setTarget keeps the target from ever being null.
     */
    private final XmlHasIsEnabledImpl m_isEnabledImpl;
    private final Type m_type;
    private final String m_name;
    private String m_content;
    private CFGUITarget m_target;

    /**
     * Builds a charset entry, where the content is the charset and the name is null.
     */
    public CFGHtmlMeta(String content)
    {
        this(Type.CHARSET, null, content);
    }

    public CFGHtmlMeta(Type type, String name, String content)
    {
        super(TAG_NAME);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
        // A null type falls back to NAMED, which is also the default when the XML has no type
        // attribute.
        m_type = (type != null) ? type : Type.NAMED;
        m_name = name;
        setContent(content);
        setTarget(null);
    }

    public CFGHtmlMeta(CFGHtmlMeta source)
    {
        super(source);
        // The enabled state is copied from the source's enabled helper rather than defaulting to
        // true.
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, source.getIsEnabledImpl());
        m_type = source.getType();
        m_name = source.getName();
        setContent(source.getContent());
        setTarget(source.getTarget());
    }

    private CFGHtmlMeta(Element element)
    {
        super(element);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
        m_type = XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_TYPE, Type.NAMED);
        m_name = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_NAME);
        setTarget(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_TARGET, CFGUITarget.ALL));
        setContent(XMLUtil.getText(element));
    }

    protected XmlHasIsEnabledImpl getIsEnabledImpl()
    {
        return m_isEnabledImpl;
    }

    @Override
    public boolean isEnabled()
    {
        return getIsEnabledImpl().isEnabled();
    }

    public void setEnabled(boolean enabled)
    {
        getIsEnabledImpl().setEnabled(enabled);
    }

    public Type getType()
    {
        return m_type;
    }

    public String getName()
    {
        return m_name;
    }

    public String getContent()
    {
        return m_content;
    }

    public void setContent(String content)
    {
        m_content = content;
    }

    public CFGUITarget getTarget()
    {
        return m_target;
    }

    public void setTarget(CFGUITarget value)
    {
        m_target = (value != null) ? value : CFGUITarget.ALL;
    }

    /**
     * Attribute definitions: enabled defaults to true, type to NAMED and target to ALL, and name
     * is a plain string.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
        CollectionUtil.finalCollection(new AttrDefItem[] {
            ATTR_DEF_ENABLED_DEFAULT_TRUE,
            new AttrDefEnum(ATTR_TYPE, Type.NAMED).defaultValue(Type.NAMED),
            new AttrDefString(ATTR_NAME),
            new AttrDefEnum(ATTR_TARGET, CFGUITarget.ALL).defaultValue(CFGUITarget.ALL)});

    @Override
    public Collection<ValidationItem> getValidationItems(
        Collection<ValidationItem> toReturn)
    {
        // The definitions are appended to the superclass list; if the superclass returns null,
        // null is returned unchanged.
        toReturn = super.getValidationItems(toReturn);
        if (null != toReturn)
        {
            toReturn.addAll(VALIDATION_DEFINITIONS);
        }
        return toReturn;
    }

    @Override
    public void validate(ValidationMessages messages)
    {
        // Disabled entries are not checked at all.
        if (isEnabled())
        {
            try (ValidationMessages vm = messages.pushNestedEntityContext(this))
            {
                super.validate(vm);
                switch (getType())
                {
                    // Named and http-equiv entries need both a defined name and defined content.
                    // For example, a NAMED entry with content but no name gets "Missing name.".
                    case HTTP_EQUIV:
                    case NAMED:
                        if (!StringUtil.isDefined(getName()))
                        {
                            vm.addError("Missing name.");
                        }
                        if (!StringUtil.isDefined(getContent()))
                        {
                            vm.addError("Missing content");
                        }
                        break;

                    // A CHARSET entry holds its charset as content and has no name.
                    default:
                        if (StringUtil.isDefined(getName()))
                        {
                            vm.addError("HTML meta name not allowed");
                        }
                        break;
                }
                // Runs after all the type checks, so it sees every error added in this context.
                ConfigUtil.disableIfError(this, vm);
            }
        }
    }

    @Override
    public Element createElement(Document document)
    {
        Element element = super.createElement(document);
        getIsEnabledImpl().append(element);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_TYPE, getType());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_NAME, getName());
        // The target is written with ALL passed as its default value.
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_TARGET, getTarget(), CFGUITarget.ALL);
        XMLUtil.setText(element, getContent());
        return element;
    }

    @Override
    public int hashCode()
    {
        // Type, then name and content (case-insensitive), then target are folded into the
        // superclass hash, in line with equals. For example, content "UTF-8" and "utf-8" hash
        // alike.
        return HashCodeUtil.hash(
            HashCodeUtil.hashIgnoreCase(
            HashCodeUtil.hashIgnoreCase(
            HashCodeUtil.hash(
            super.hashCode(),
            getType()),
            getName()),
            getContent()),
            getTarget());
    }

    @Override
    public boolean equals(Object obj)
    {
        // The superclass must report equality first; after that, type and target are compared by
        // identity, and name and content ignoring case.
        if(super.equals(obj) && obj instanceof CFGHtmlMeta)
        {
            return getType() == ((CFGHtmlMeta)obj).getType()
                && StringUtil.areReferencesEqualIgnoreCase(getName(), ((CFGHtmlMeta)obj).getName())
                && StringUtil.areReferencesEqualIgnoreCase((getContent()), ((CFGHtmlMeta)obj).getContent())
                && getTarget() == ((CFGHtmlMeta)obj).getTarget();
        }
        return false;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int level)
    {
        // Each field is appended one level deeper than the superclass output.
        builder = super.buildString(builder, level);
        StringUtil.toString(builder, getIsEnabledImpl(), level + 1);
        StringUtil.toString(builder, "Type", getType(), level + 1);
        StringUtil.toString(builder, "Name", getName(), level + 1);
        StringUtil.toString(builder, "Content", getContent(), level + 1);
        StringUtil.toString(builder, "Target", getTarget(), level + 1);
        return builder;
    }
}
