package internal.osp.oidp.configuration.auth.oauth2;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.xml.schema.CFGContractExecutableBase;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* Base class for implementing configurable OAUTH2 classes.
*/
public abstract class CFGOAuth2AuthenticationBase
extends CFGContractExecutableBase
{
    /*
    /* <OAuth2Authentication target="" useLandingPage="false" >
    /*
    /***************************************************************************************************************/
    private static final String ATTR_TARGET= "target";
    /**
     * The same constant names the attribute when reading, writing and validating. The three must
     * stay in step.
     */
    private static final String ATTR_USE_LANDING_PAGE= "useLandingPage";

    /* attributes */
    //target
    private String m_target;

    //useLandingPage
    private boolean m_useLandingPage;

    /**
     * Base constructor that creates a new instance.
     *
     * @param configId The configuration ID
     * @param displayName The display name
     * @param tagName The XML tag name
     */
    protected CFGOAuth2AuthenticationBase(String configId,
                                          String displayName,
                                          String tagName)
    {
        // An empty list is passed to the base. Target starts as null and useLandingPage as false.
        super(configId,displayName,Collections.emptyList(),tagName);
    }

    /**
     * Creates a copy of the given instance.
     *
     * @param o The instance to copy
     */
    protected CFGOAuth2AuthenticationBase(CFGOAuth2AuthenticationBase o)
    {
        super(o);

        // Both fields are copied through their setters, which do no conversion, so the copy
        // matches o exactly.
        setUseLandingPage(o.isUseLandingPage());
        setTarget(o.getTarget());
    }

    /**
     * Creates a new instance from the given XML node.
     *
     * @param xmlNode The source node
     */
    protected CFGOAuth2AuthenticationBase(Element xmlNode)
    {
        super(xmlNode,Collections.emptyList());

        setTarget(XMLUtil.getAttributeNS(xmlNode,Namespace.NULL,ATTR_TARGET));
        // A missing attribute reads as false. This matches the default in VALIDATION_DEFINITIONS
        // and the default passed when writing.
        setUseLandingPage(XMLUtil.getBooleanAttributeNS(xmlNode,Namespace.NULL,ATTR_USE_LANDING_PAGE,false));
    }

    /**
     * Gets the flag indicating whether to direct the user to this landing page before login.
     *
     * @return The flag
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isUseLandingPage()
    {
        return (m_useLandingPage);
    }
    /**
     * Sets the flag indicating whether to direct the user to this landing page before login.
     *
     * @param useLandingPage Value to set
     */
    public void setUseLandingPage(boolean useLandingPage)
    {
        m_useLandingPage=
                useLandingPage;
    }

    /**
     * Gets the target value for OAUTH, as described by the service provider.
     *
     * @return The target identifier
     */
    public String getTarget()
    {
        return (m_target);
    }
    /**
     * Sets the target value for OAUTH, as described by the service provider.
     *
     * @param target Value to set
     */
    public void setTarget(String target)
    {
        // No default or check is applied. A null target is stored as is.
        m_target=
                target;
    }

    /*
    /* validation
    /*
    /******************************************************/

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS=
            CollectionUtil.finalCollection(new AttrDefItem[] {
                    new AttrDefString(ATTR_TARGET),
                    new AttrDefBoolean(ATTR_USE_LANDING_PAGE).defaultValue(false)});

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> collection)
    {
        final Collection<ValidationItem> c=
                super.getValidationItems(collection);

        if (null!=c)
            c.addAll(VALIDATION_DEFINITIONS);

        return (c);
    }

    /*
    /* xml generation
    /*
    /******************************************************/

    @Override
    public Element createElement(Document xmlFactory)
    {
        // The base element comes first, then target and useLandingPage. The trailing false given
        // for useLandingPage must stay equal to the default used when reading.
        final Element e=
                super.createElement(xmlFactory);

    /* target */

        XMLUtil.setAttributeNS(e,Namespace.NULL,ATTR_TARGET,getTarget());

    /* use landing page */

        XMLUtil.setAttributeNS(e,Namespace.NULL,ATTR_USE_LANDING_PAGE,isUseLandingPage(),false);

        return (e);
    }

    @Override
    public StringBuilder buildString(StringBuilder out,
                                     int indent)
    {
        // Subclasses call this first and append their own lines after target and useLandingPage.
        final StringBuilder b=
                super.buildString(out, indent);

        StringUtil.toString(b,
                            "Target",
                            getTarget(),
                            1+indent);

        StringUtil.toString(b,
                            "Use landing page",
                            Boolean.valueOf(isUseLandingPage()),
                            1+indent);

        return (b);
    }
}
