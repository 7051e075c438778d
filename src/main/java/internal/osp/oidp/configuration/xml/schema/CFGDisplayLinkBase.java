/*
 * Models a configurable link element in the CFGO namespace: a URL, a link target, an optional
 * frame name, display-name and title resource ids, and an enabled flag kept in an
 * XmlHasIsEnabledImpl helper. The value, copy and element constructors all go through the setters,
 * which keep target and frame name coupled. createElement writes the same attributes the element
 * constructor reads, with a frame name written as the target attribute so it parses back as FRAME.
 * Validation, XML output, equality and hashing read through the getters, so subclass overrides
 * reach all of them.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.AttrDefUrl;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGDisplayLinkBase
extends XMLBase
implements HasIsEnabled
{
    public static final String PROP_RETURN_TARGET = "logout-return-target";
    public static final String LOGOUT_RETURN_TARGET_TOKEN = "$${" + PROP_RETURN_TARGET + '}';

    public enum LinkTarget implements XMLEnum<LinkTarget>
    {
        BLANK("_blank"),
        SELF("_self"),
        PARENT("_parent"),
        TOP("_top"),
        FRAME("_frame");

        private final String m_xml;

        private LinkTarget(final String xml)
        {
            m_xml = xml;
        }

        /**
         * An instance method because the XMLEnum interface makes parsing one; the constant it is
         * called on does not affect the result.
         */
        @Override
        public LinkTarget fromXml(final String xml)
        {
            // Matching ignores case, and text that matches no keyword yields FRAME so the caller
            // can treat it as a frame name: "_SELF" gives SELF, while "main" gives FRAME. A null
            // argument also gives FRAME, since equalsIgnoreCase returns false for null.
            LinkTarget target = FRAME;
            for (final LinkTarget candidate : values())
            {
                if (candidate.toXml().equalsIgnoreCase(xml))
                {
                    target = candidate;
                    break;
                }
            }
            return target;
        }

        @Override
        public String toXml()
        {
            return m_xml;
        }

        @Override
        public LinkTarget[] enumValues()
        {
            return values();
        }
    }

    private static final String ATTR_URL = "url";
    private static final String ATTR_TARGET = "target";
    private static final String ATTR_DISPLAY_NAME_RESOURCE_ID = "displayNameResourceId";
    private static final String ATTR_TITLE_RESOURCE_ID = "titleResourceId";
    private static final LinkTarget LINK_TARGET_DEFAULT = LinkTarget.BLANK;

    private final XmlHasIsEnabledImpl m_isEnabledImpl;

    private String m_url;
    private LinkTarget m_linkTarget;
    /**
     * Meaningful only while the target is FRAME; setLinkTarget(LinkTarget) leaves it untouched
     * when the target changes.
     */
    private String m_frameName;
    private String m_displayNameResourceId;
    private String m_titleResourceId;

    protected CFGDisplayLinkBase(final String url, final LinkTarget target, final String displayNameResourceId, final String elementName)
    {
        super(elementName, CFGOConstants.CFGO_NS);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
        setUrl(url);
        setLinkTarget(target);
        setDisplayNameResourceId(displayNameResourceId);
    }

    protected CFGDisplayLinkBase(final CFGDisplayLinkBase base)
    {
        super(base);
        // Handed the source's helper instead of the fixed true that the other constructors pass,
        // so the copy's enabled state is taken from the source.
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, base.getIsEnabledImpl());
        setUrl(base.getUrl());
        setLinkTarget(base.getLinkTarget());
        // Any call to setFrameName rewrites the target, to FRAME for a defined name and to BLANK
        // otherwise. Calling it here for other targets would overwrite a copied SELF, PARENT or
        // TOP.
        if (base.getLinkTarget() == LinkTarget.FRAME)
            setFrameName(base.getFrameName());
        setDisplayNameResourceId(base.getDisplayNameResourceId());
        setTitleResourceId(base.getTitleResourceId());
    }

    protected CFGDisplayLinkBase(final Element element)
    {
        super(element);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
        setUrl(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_URL));
        // Goes through the String overload, which maps a keyword to its constant and turns any
        // other text into FRAME with that text as the frame name.
        setLinkTarget(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_TARGET));
        setDisplayNameResourceId(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_DISPLAY_NAME_RESOURCE_ID));
        setTitleResourceId(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_TITLE_RESOURCE_ID));
    }

    protected XmlHasIsEnabledImpl getIsEnabledImpl()
    {
        return m_isEnabledImpl;
    }

    @Override
    public boolean isEnabled()
    {
        // A link with no defined URL counts as disabled even when its flag is on, so validate
        // skips it entirely.
        return StringUtil.isDefined(getUrl()) && getIsEnabledImpl().isEnabled();
    }

    public void setEnabled(final boolean enabled)
    {
        getIsEnabledImpl().setEnabled(enabled);
    }

    public abstract CFGDisplayLinkBase duplicate();

    public boolean isEmpty()
    {
        return !StringUtil.isDefined(getUrl());
    }

    public String getUrl()
    {
        return m_url;
    }

    public void setUrl(final String url)
    {
        m_url = url;
    }

    public LinkTarget getLinkTarget()
    {
        return m_linkTarget;
    }

    /**
     * Trace: "_parent" gives PARENT and stops. "main" gives FRAME, then setFrameName("main") keeps
     * FRAME and stores the name. null gives FRAME, then setFrameName(null) falls back to BLANK if
     * StringUtil.isDefined rejects null.
     */
    protected void setLinkTarget(final String value)
    {
        setLinkTarget(LinkTarget.FRAME.fromXml(value));
        if (getLinkTarget() == LinkTarget.FRAME)
            setFrameName(value);
    }

    public void setLinkTarget(final LinkTarget target)
    {
        // A null target becomes BLANK, so getLinkTarget never returns null once any constructor
        // has run.
        m_linkTarget = (null != target) ? target : LINK_TARGET_DEFAULT;
    }

    public String getLinkTargetValue()
    {
        return (getLinkTarget() == LinkTarget.FRAME) ? getFrameName() : getLinkTarget().toXml();
    }

    public String getFrameName()
    {
        return m_frameName;
    }

    /**
     * Changes the target as a side effect: a defined name forces FRAME, and an undefined one
     * forces BLANK even if the target was SELF, PARENT or TOP. The name is stored either way.
     */
    public void setFrameName(final String frameName)
    {
        if (StringUtil.isDefined(frameName))
            setLinkTarget(LinkTarget.FRAME);
        else
            setLinkTarget(LINK_TARGET_DEFAULT);
        m_frameName = frameName;
    }

    public String getDisplayNameResourceId()
    {
        return m_displayNameResourceId;
    }

    public void setDisplayNameResourceId(final String displayNameResourceId)
    {
        m_displayNameResourceId = displayNameResourceId;
    }

    public String getTitleResourceId()
    {
        return m_titleResourceId;
    }

    public void setTitleResourceId(final String titleResourceId)
    {
        m_titleResourceId = titleResourceId;
    }

    /**
     * Attribute rules appended to the inherited ones: the inherited ATTR_DEF_ENABLED_DEFAULT_TRUE,
     * an optional url given a one-entry map keyed by PROP_RETURN_TARGET, the target as a
     * LinkTarget enum defaulting to BLANK, and the two resource ids as plain strings.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(new AttrDefItem[]{ATTR_DEF_ENABLED_DEFAULT_TRUE,
                                           new AttrDefUrl(ATTR_URL, Namespace.NULL, Required.OPTIONAL, null, Collections.singletonMap(PROP_RETURN_TARGET, "http://www.google.com")),
                                           new AttrDefEnum(ATTR_TARGET, LinkTarget.FRAME).defaultValue(LINK_TARGET_DEFAULT),
                                           new AttrDefString(ATTR_DISPLAY_NAME_RESOURCE_ID),
                                           new AttrDefString(ATTR_TITLE_RESOURCE_ID)});

    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> nestedEntities)
    {
        Collection<ValidationItem> items = super.getValidationItems(nestedEntities);
        if (null != items)
        {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    @Override
    public void validate(final ValidationMessages messages)
    {
        // Disabled links, including those without a URL, add no messages at all.
        if (isEnabled())
        {
            try (ValidationMessages sub = messages.pushNestedEntityContext(this))
            {
                super.validate(sub);

                // Reachable when setLinkTarget(LinkTarget.FRAME) is called directly without a
                // later setFrameName, which leaves the name null.
                if (getLinkTarget() == LinkTarget.FRAME && !StringUtil.isDefined(getFrameName()))
                {
                    sub.addError("Missing target frame name.");
                }
                if (!StringUtil.isDefined(getDisplayNameResourceId()))
                {
                    sub.addWarning("Missing display name resource identifier.");
                }

                // Runs last so it sees the errors from super.validate and from the checks above,
                // all in the same nested messages.
                ConfigUtil.disableIfError(this, sub);
            }
        }
    }

    @Override
    public Element createElement(final Document document)
    {
        Element element = super.createElement(document);
        getIsEnabledImpl().append(element);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_URL, getUrl());
        // A frame name is written as the target attribute itself, so the element constructor reads
        // it back as FRAME with that name: FRAME with "main" gives target="main". Other targets
        // are passed together with BLANK as the default value.
        if (getLinkTarget() == LinkTarget.FRAME)
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_TARGET, getFrameName());
        else
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_TARGET, getLinkTarget(), LINK_TARGET_DEFAULT);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_DISPLAY_NAME_RESOURCE_ID, getDisplayNameResourceId());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_TITLE_RESOURCE_ID, getTitleResourceId());
        return element;
    }

    @Override
    public StringBuilder buildString(final StringBuilder s, final int indentLevel)
    {
        StringBuilder builder = super.buildString(s, indentLevel);
        StringUtil.toString(builder, getIsEnabledImpl(), indentLevel + 1);
        StringUtil.toString(builder, "Url", getUrl(), indentLevel + 1);
        StringUtil.toString(builder, "Target", getLinkTarget(), indentLevel + 1);
        StringUtil.toString(builder, "Frame name", getFrameName(), indentLevel + 1);
        StringUtil.toString(builder, "Display name resource identifier", getDisplayNameResourceId(), indentLevel + 1);
        StringUtil.toString(builder, "Title resource identifier", getTitleResourceId(), indentLevel + 1);
        return builder;
    }

    @Override
    public int hashCode()
    {
        // Chains the superclass hash with the same five fields that equals compares, so equal
        // links hash alike; the two lists must be changed together.
        return HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), getUrl()), getLinkTarget()), getFrameName()), getDisplayNameResourceId()), getTitleResourceId());
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        else if (super.equals(obj) && obj instanceof CFGDisplayLinkBase)
        {
            return StringUtil.areReferencesEqual(getUrl(), ((CFGDisplayLinkBase) obj).getUrl()) &&
                   (getLinkTarget() == ((CFGDisplayLinkBase) obj).getLinkTarget()) &&
                   StringUtil.areReferencesEqual(getFrameName(), ((CFGDisplayLinkBase) obj).getFrameName()) &&
                   StringUtil.areReferencesEqual(getDisplayNameResourceId(), ((CFGDisplayLinkBase) obj).getDisplayNameResourceId()) &&
                   StringUtil.areReferencesEqual(getTitleResourceId(), ((CFGDisplayLinkBase) obj).getTitleResourceId());
        }
        return false;
    }
}
