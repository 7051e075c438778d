/*
 * Holds the logout settings of a configuration: a flag for showing a logout confirmation, an
 * ordered list of redirect URLs and an optional landing page. Instances come from the no-argument
 * constructor, the copy constructor, or the factory, which parses an XML element through the
 * private constructor. Every path that sets redirect URLs goes through setRedirectUrls. That
 * method drops incomplete entries, keeps at most one final URL and places it last, and records
 * whether one exists for hasFinal. createElement writes the same state back as XML, and validate
 * checks this element before its child URLs and landing page.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGLogout extends CFGXmlBase
{
    /**
     * Initializes a new instance.
     *
     */
    public CFGLogout()
    {
        super(TAG_NAME);
    }

    /**
     * Constructs an instance as a copy of an existing instance.
     *
     * @param logout    The instance to copy, must be non-<code>null</code>.
     *
     */
    public CFGLogout(CFGLogout logout)
    {
        super(logout);

        // Each redirect URL is copied through the CFGRedirectUrl copy constructor, and the copies
        // pass through setRedirectUrls, so the copy gets the same filtering and final-last
        // ordering.
        setShowLogoutConfirmation(logout.getShowLogoutConfirmation());

        // With no source URLs the list stays empty and m_haveFinal stays false from the field
        // defaults.
        if ( !CollectionUtil.isEmpty(logout.getRedirectUrls()) )
        {
            Collection<CFGRedirectUrl> urls = new ArrayList<>(logout.getRedirectUrls().size());
            
            for ( CFGRedirectUrl url : logout.getRedirectUrls() )
            {
                urls.add(new CFGRedirectUrl(url));
            }

            setRedirectUrls(urls);
        }

        // A missing landing page leaves this copy's landing page null; otherwise it gets its own
        // CFGLandingPage copy.
        if ( logout.getLandingPage() != null )
        {
            setLandingPage(new CFGLandingPage(logout.getLandingPage()));
        }
    }
    /**
     * Constructs an instance of the containing class from a given XML element.
     *
     * @param xml   The XML element which contains the content from which the
     *              instance will be constructed, must be non-<code>null</code>.
     *
     */
    private CFGLogout(Element xml)
    {
        super(xml);

        // The confirmation flag is false when the attribute is absent.
        setShowLogoutConfirmation(XMLUtil.getBooleanAttributeNS(xml, Namespace.NULL, ATTR_SHOW_LOGOUT_CONFIRMATION, false));

        // Child redirect-URL elements are built by their factory and then filtered by
        // setRedirectUrls like any other input.
        setRedirectUrls(newCollection(xml, CFGRedirectUrl.getFactory()));

        setLandingPage(newInstance(xml, CFGLandingPage.getFactory()));
    }

    public boolean getShowLogoutConfirmation()
    {
        return m_showLogoutConfirmation;
    }
    public void setShowLogoutConfirmation(boolean val)
    {
        m_showLogoutConfirmation = val;
    }

    public Collection<? extends CFGRedirectUrl> getRedirectUrls()
    {
        // Callers get a read-only view of the internal list, so they cannot bypass the filtering
        // in setRedirectUrls.
        return Collections.unmodifiableCollection(m_redirectUrls);
    }
    public void setRedirectUrls(Collection<? extends CFGRedirectUrl> urls)
    {
        // Copy in the given urls...
        List<? extends CFGRedirectUrl> copy = CollectionUtil.assignArrayListNoNull(urls);

        CFGRedirectUrl fin = null;

        m_redirectUrls.clear();

        for ( CFGRedirectUrl url : copy )
        {
            if ( !StringUtil.isDefined(url.getUrl()) )
            {
                // Ignore missing url
                continue;
            }

            // A later final URL replaces an earlier one, and a non-final URL without a return
            // parameter name is dropped. Example: [A non-final with param, B final, C final, D
            // non-final without param] yields [A, C] with m_haveFinal true.
            if ( url.isFinal() )
            {
                // This is to be the last url...
                fin = url;
            }
            else if ( StringUtil.isDefined(url.getReturnParamName()) )
            {
                // Only accept properly-specified, intermediate, urls...
                m_redirectUrls.add(url);
            }
        }

        // We have a valid final redirect url?...
        m_haveFinal = fin != null;

        // The final URL is added only after the loop, so it ends up after every intermediate URL
        // whatever its input position.
        if ( m_haveFinal )
        {
            // Always make sure the final url is last in the collection.
            m_redirectUrls.add(fin);
        }
    }

    public boolean hasFinal()
    {
        // Set only by setRedirectUrls; false until that method has kept a final URL.
        return m_haveFinal;
    }

    public CFGLandingPage getLandingPage()
    {
        return m_landingPage;
    }
    public void setLandingPage(CFGLandingPage landing)
    {
        m_landingPage = landing;
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
    {
        // If the superclass returns null, nothing is added and null is passed on.
        items = super.getValidationItems(items);

        if ( null != items )
        {
            items.addAll(VALIDATION_DEFINITIONS);
        }

        return items;
    }
    @Override
    public void validate(ValidationMessages messages)
    {
        // The context is popped when the try block ends, including when validation throws. This
        // object's own checks run before its children's.
        try ( ValidationMessages ctxt = messages.pushContext(this) )
        {
            super.validate(ctxt);
            
            validate(ctxt, getRedirectUrls());
            validate(ctxt, getLandingPage());
        }
    }
    @Override
    public Element createElement(Document doc)
    {
        Element xml = super.createElement(doc);

        XMLUtil.setAttributeNS(xml, Namespace.NULL, ATTR_SHOW_LOGOUT_CONFIRMATION, getShowLogoutConfirmation(), false);

        // Redirect URLs are written in stored order, so the final URL is the last child element,
        // followed by the landing page.
        append(xml, getRedirectUrls());
        append(xml, getLandingPage());

        return xml;
    }
    @Override
    public StringBuilder buildString(StringBuilder sb, int indent)
    {
        sb = super.buildString(sb, indent);

        StringUtil.toString(sb, "Show logout confirmation", getShowLogoutConfirmation(), indent + 1);
        StringUtil.toString(sb, "Have final", hasFinal(), indent + 1);
        StringUtil.toString(sb, getRedirectUrls(), indent + 1);
        StringUtil.toString(sb, getLandingPage(), indent + 1);
        
        return sb;
    }

    public static XMLBaseFactory<CFGLogout> getFactory()
    {
        return FACTORY;
    }

    private static final String TAG_NAME = "Logout";
    private static final String ATTR_SHOW_LOGOUT_CONFIRMATION = "showLogoutConfirmation";
    private static final boolean SHOW_LOGOUT_CONFIRMATION_VALUE_DEFAULT = false;
    /**
     * Declares the confirmation attribute with default false, any number of redirect-URL children
     * and at most one landing page.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new AttrDefBoolean(ATTR_SHOW_LOGOUT_CONFIRMATION).defaultValue(SHOW_LOGOUT_CONFIRMATION_VALUE_DEFAULT),
            CFGRedirectUrl.ZERO_OR_MORE,
            CFGLandingPage.ZERO_OR_ONE
    );
    /**
     * Lets a parent element declare at most one Logout child in the CFGO namespace.
     */
    public static final ValidationItem ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);
    /**
     * Gives the parser its only route into the private Element constructor.
     */
    private static final XMLBaseFactory<CFGLogout> FACTORY = new CFGFactoryBase<CFGLogout>(TAG_NAME)
    {
        @Override public CFGLogout newInstance(Element xml)
        {
            return new CFGLogout(xml);
        }
    };

    /**
     * Never reassigned; setRedirectUrls clears and refills it in place.
     */
    private final Collection<CFGRedirectUrl> m_redirectUrls = new ArrayList<>();
    private boolean m_haveFinal;
    private boolean m_showLogoutConfirmation;
    private CFGLandingPage m_landingPage;
}
