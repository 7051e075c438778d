/*
 * Models an optional configuration element in the CFGO namespace that names the attribute used for
 * duplicate resolution, with an optional form id and an optional display-name resource id, and
 * converts it between DOM and object form. The static factory builds instances from a parsed
 * Element through the private constructor, and createElement writes the same three unqualified
 * attributes back out. For schema checks it adds three optional string attribute definitions to
 * the base items, while validate separately demands an attribute name. getEffectiveFormId and
 * getDisplayName supply fallbacks when the form id or the display-name resource is not set.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.i18n.resources.IResourceKeyResolver;
import internal.atlaslite.jcce.i18n.resources.ResourceManager;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGDuplicateResolution
    extends XMLBase
{
    /**
     * Form id that getEffectiveFormId returns when no defined form id is stored.
     */
    private static final String DEFAULT_FORM_ID = "secName";

    private static final String ELEMENT_DUPLICATE_RESOLUTION = "DuplicateResolution";

    private static final String ATTR_ATTR_NAME = "attrName";
    private static final String ATTR_FORMID = "formId";
    private static final String ATTR_DISPLAY_NAME_RESOURCE_ID = "displayNameResourceId";

    /**
     * Child definition that lets a parent accept this element at most once, zero or one
     * occurrence, in the CFGO namespace.
     */
    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(ELEMENT_DUPLICATE_RESOLUTION,
                                                                                                  CFGOConstants.CFGO_NS,
                                                                                                  Cardinality.ZEROORONE);

    /**
     * Shared factory that turns a DuplicateResolution Element into an instance; it is the only
     * path to the private Element constructor.
     */
    private static final XMLBaseFactory<CFGDuplicateResolution> FACTORY =
                    new CFGFactoryBase<CFGDuplicateResolution>(ELEMENT_DUPLICATE_RESOLUTION) {
                        @Override
                        public CFGDuplicateResolution newInstance(final Element source)
                        {
                            return new CFGDuplicateResolution(source);
                        }
                    };

    public static XMLBaseFactory<CFGDuplicateResolution> getFactory()
    {
        return FACTORY;
    }

    private String m_attrName;
    private String m_formId;
    private String m_displayNameResourceId;

    public CFGDuplicateResolution()
    {
        super(ELEMENT_DUPLICATE_RESOLUTION, CFGOConstants.CFGO_NS);
    }

    /**
     * Copy constructor: the base copies its own state, then the three attribute strings are taken
     * over by reference through the setters.
     */
    public CFGDuplicateResolution(final CFGDuplicateResolution source)
    {
        super(source);

        setAttrName(source.getAttrName());
        setFormId(source.getFormId());
        setDisplayNameResourceId(source.getDisplayNameResourceId());
    }

    /**
     * Reads the three attributes with no namespace and stores whatever XMLUtil returns for each;
     * nothing is checked here, since checks happen in validate.
     */
    private CFGDuplicateResolution(final Element source)
    {
        super(source);

        setAttrName(XMLUtil.getAttributeNS(source, Namespace.NULL, ATTR_ATTR_NAME));
        setFormId(XMLUtil.getAttributeNS(source, Namespace.NULL, ATTR_FORMID));
        setDisplayNameResourceId(XMLUtil.getAttributeNS(source, Namespace.NULL, ATTR_DISPLAY_NAME_RESOURCE_ID));
    }

    public String getAttrName()
    {
        return m_attrName;
    }

    public void setAttrName(final String attrName)
    {
        m_attrName = attrName;
    }

    public String getFormId()
    {
        return m_formId;
    }

    /**
     * Returns the stored form id when StringUtil.isDefined accepts it and DEFAULT_FORM_ID
     * otherwise; for example, an accepted id of "loginForm" comes back as is, while any rejected
     * value yields "secName".
     */
    public String getEffectiveFormId()
    {
        String formId = getFormId();

        if (!StringUtil.isDefined(getFormId()))
        {
            formId = DEFAULT_FORM_ID;
        }

        return formId;
    }

    public void setFormId(final String formId)
    {
        m_formId = formId;
    }

    public String getDisplayNameResourceId()
    {
        return m_displayNameResourceId;
    }

    public void setDisplayNameResourceId(final String displayNameResourceId)
    {
        m_displayNameResourceId = displayNameResourceId;
    }

    /**
     * Looks up a localized name through ResourceManager only when a resource id is defined. If
     * there is no id or the lookup returns null, the raw attribute name is used, so the result is
     * null only when both of those fail and the attribute name is null too.
     */
    public String getDisplayName(final IResourceKeyResolver resolver,
                                 final Locale locale)
    {
        String displayName = null;

        if (StringUtil.isDefined(getDisplayNameResourceId()))
        {
            displayName = ResourceManager.getInstance().getString(resolver, getDisplayNameResourceId(), locale);
        }

        if (displayName == null)
        {
            displayName = getAttrName();
        }

        return displayName;
    }

    /**
     * All three attributes are declared optional for schema validation; the required attribute
     * name is enforced separately in validate.
     */
    private static final AttrDefString ATTR_DEF_ATTR_NAME =
                    new AttrDefString(ATTR_ATTR_NAME, Namespace.NULL, Required.OPTIONAL);
    private static final AttrDefString ATTR_DEF_FORMID =
                    new AttrDefString(ATTR_FORMID, Namespace.NULL, Required.OPTIONAL);
    private static final AttrDefString ATTR_DEF_DISPLAY_NAME_RESOURCE_ID =
                    new AttrDefString(ATTR_DISPLAY_NAME_RESOURCE_ID, Namespace.NULL, Required.OPTIONAL);

    /**
     * Fixed collection appended to the inherited validation items.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
                    CollectionUtil.finalCollection(ATTR_DEF_ATTR_NAME,
                                                   ATTR_DEF_FORMID,
                                                   ATTR_DEF_DISPLAY_NAME_RESOURCE_ID);

    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> additions)
    {
        // The base may return null; in that case nothing is added and null is passed through.
        final Collection<ValidationItem> items = super.getValidationItems(additions);

        if (null != items)
        {
            items.addAll(VALIDATION_DEFINITIONS);
        }

        return items;
    }

    @Override
    public void validate(final ValidationMessages messages)
    {
        // Messages go through a context pushed for this element, and try-with-resources closes it
        // afterwards even if validation throws.
        try (ValidationMessages contextMessages = messages.pushContext(this))
        {
            // Base checks run first, in the same context, before the attribute-name check.
            super.validate(contextMessages);

            if (!StringUtil.isDefined(getAttrName()))
            {
                contextMessages.addError("Duplicate resolution attribute name must be specified.");
            }
        }
    }

    @Override
    public Element createElement(final Document factory)
    {
        // The base creates the element, and the attributes are then set from the current fields,
        // mirroring what the Element constructor reads.
        final Element element = super.createElement(factory);

        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ATTR_NAME, getAttrName());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_FORMID, getFormId());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_DISPLAY_NAME_RESOURCE_ID, getDisplayNameResourceId());

        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder buffer,
                                     final int depth)
    {
        // Base output comes first, then the three fields one level deeper than this element.
        buffer = super.buildString(buffer, depth);

        StringUtil.toString(buffer, "Attr name", getAttrName(), depth + 1);
        StringUtil.toString(buffer, "Form identifier", getFormId(), depth + 1);
        StringUtil.toString(buffer, "Display name resource identifier", getDisplayNameResourceId(), depth + 1);

        return buffer;
    }
}
