package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.ReferenceType;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract base holding the password settings: maximum length, show/hide permission, show/hide
 * initial state and password caching. Each one is read from and written to an XML attribute with a
 * fallback default.
 */
public abstract class CFGPasswordAuthenticationBase extends CFGPrincipalSelection implements NamePasswordAuthentication
{
    /**
     * The same 512 is passed as the default when reading and when writing. Keep this field
     * initializer and both calls in step.
     */
    private int m_maxPasswordLen = 512;
    private TernaryValue m_allowShowHide = ALLOW_SHOW_HIDE_DEFAULT;
    private AuthFactorVisibility m_showHideInitialState = SHOW_HIDE_INITIAL_STATE_DEFAULT;
    private boolean m_cachePassword;

    /**
     * Base constructor
     * @param id the id
     * @param name the name
     * @param tagName the tag name of this element
     */
    protected CFGPasswordAuthenticationBase(String id, String name, String tagName)
    {
        super(id, name, tagName);
    }

    /**
     * Base constructor
     * @param id the id
     * @param name the name
     * @param referenceTypes reference types this authentication has
     * @param tagName the tag name of this element
     */
    protected CFGPasswordAuthenticationBase(String id, String name, Iterable<? extends ReferenceType> referenceTypes, String tagName)
    {
        super(id, name, referenceTypes, tagName);
    }

    /**
     * Copy constructor
     * @param obj CFGPasswordAuthenticationBase to copy
     */
    protected CFGPasswordAuthenticationBase(CFGPasswordAuthenticationBase obj)
    {
        super(obj);
        // Copies go through the setters so that the same null fallbacks apply as for any other
        // caller.
        setMaxPasswordLen(obj.getMaxPasswordLen());
        setAllowShowHide(obj.getAllowShowHide());
        setShowHideInitialState(obj.getShowHideInitialState());
        setCachePassword(obj.isCachePassword());
    }

    /**
     * De-serialization constructor
     * @param element XML DOM element containing an instance of CFGPasswordAuthenticationBase
     */
    protected CFGPasswordAuthenticationBase(Element element)
    {
        this(element, Collections.emptyList());
    }

    /**
     * De-serialization constructor
     * @param element XML DOM element containing an instance of CFGPasswordAuthenticationBase
     * @param referenceTypes reference types this authentication has
     */
    protected CFGPasswordAuthenticationBase(Element element, Iterable<? extends ReferenceType> referenceTypes)
    {
        super(element, referenceTypes);
        // The value is stored without a range check, so zero or a negative number is kept as
        // given. A missing attribute yields 512.
        setMaxPasswordLen(XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, "maxPasswordLen", 512));
        setAllowShowHide(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, "allowShowHide", ALLOW_SHOW_HIDE_DEFAULT));
        setShowHideInitialState(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, "showHideInitialState", SHOW_HIDE_INITIAL_STATE_DEFAULT));
        setCachePassword(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, "cachePassword", false));
    }

    @Override
    public int getMaxPasswordLen()
    {
        return m_maxPasswordLen;
    }

    /**
     * Set the maximum password length
     * @param maxPasswordLen maximum password length
     */
    public void setMaxPasswordLen(int maxPasswordLen)
    {
        m_maxPasswordLen = maxPasswordLen;
    }

    @Override
    public TernaryValue getAllowShowHide()
    {
        return m_allowShowHide;
    }

    @Override
    public boolean isCachePassword() {
        return m_cachePassword;
    }

    public void setCachePassword(boolean cachePassword) {
        this.m_cachePassword = cachePassword;
    }

    /**
     * Set what behavior (if any) of the UI to allow to show and hide passwords
     * @param allowShowHide allow show / hide setting (null will cause the default to be used)
     */
    public void setAllowShowHide(TernaryValue allowShowHide)
    {
        // Null falls back to the same default used when the attribute is absent.
        m_allowShowHide = allowShowHide != null ? allowShowHide : ALLOW_SHOW_HIDE_DEFAULT;
    }

    @Override
    public AuthFactorVisibility getShowHideInitialState()
    {
        return m_showHideInitialState;
    }

    /**
     * Set the initial state of the UI
     * @param showHideInitialState the auth factor's initial visibility state
     */
    public void setShowHideInitialState(AuthFactorVisibility showHideInitialState)
    {
        // Null falls back to the same default used when the attribute is absent.
        m_showHideInitialState = showHideInitialState != null ? showHideInitialState : SHOW_HIDE_INITIAL_STATE_DEFAULT;
    }

    /**
     * Shared by every instance and appended after whatever the superclass contributes.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(
                    MAX_PASSWORD_LEN_DEF,
                    ALLOW_SHOW_HIDE_DEF,
                    SHOW_HIDE_INITIAL_STATE_DEF,
                    new AttrDefBoolean("cachePassword").defaultValue(false)
            );

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
    {
        // The superclass runs first. If it returns null, nothing is added and null is passed back.
        items = super.getValidationItems(items);
        if (null != items)
            items.addAll(VALIDATION_DEFINITIONS);
        return items;
    }

    @Override
    public Element createElement(Document document)
    {
        Element element = super.createElement(document);
        // The read default is passed alongside each value so writing and reading agree on what an
        // absent attribute means.
        XMLUtil.setAttributeNS(element, Namespace.NULL, "maxPasswordLen", getMaxPasswordLen(), 512);
        XMLUtil.setAttributeNS(element, Namespace.NULL, "allowShowHide", getAllowShowHide(), ALLOW_SHOW_HIDE_DEFAULT);
        XMLUtil.setAttributeNS(element, Namespace.NULL, "showHideInitialState", getShowHideInitialState(), SHOW_HIDE_INITIAL_STATE_DEFAULT);
        XMLUtil.setAttributeNS(element, Namespace.NULL, "cachePassword", isCachePassword(), false);
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int levels)
    {
        builder = super.buildString(builder, levels);
        StringUtil.toString(builder, "Max password length", getMaxPasswordLen(), levels + 1);
        StringUtil.toString(builder, "Allow show/hide", getAllowShowHide(), levels + 1);
        StringUtil.toString(builder, "Show/hide initial state", getShowHideInitialState(), levels + 1);
        StringUtil.toString(builder, "Cache password", isCachePassword(), levels + 1);
        return builder;
    }
}
