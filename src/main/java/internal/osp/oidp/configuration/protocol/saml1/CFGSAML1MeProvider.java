/*
 * Abstract SAML 1 provider configuration that adds two boolean profile flags and an
 * expiration-date string to the shared SAML provider base. The flags default to true whether an
 * object is created fresh, parsed, or checked against the validation definitions. Values are
 * stored as unprefixed attributes. Subclasses pass in their tag name, a source to copy, or an
 * element to parse. Validation items, XML output and the debug string each extend the superclass's
 * versions, with the inherited content first.
 */
package internal.osp.oidp.configuration.protocol.saml1;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.protocol.saml.CFGSAMLMeProviderBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGSAML1MeProvider extends CFGSAMLMeProviderBase
{
    
    private static final String ATTR_SAML_ALL_ARTIFACT = "allArtifactProfile";
    private static final String ATTR_SAML_SSO_PROF_POST = "ssoPostProfile";
    private static final String ATTR_EXPIRATION_DATE = "expirationDate";

    /**
     * Both flags start true, matching the parse default and the validation defaults.
     */
    private boolean m_samlAllProfArtifact = true;
    private boolean m_samlSSOProfPost = true;
    private String  m_expirationDate;

    protected CFGSAML1MeProvider(String element)
    {
        super(element);
    }

    protected CFGSAML1MeProvider(CFGSAML1MeProvider other)
    {
        super(other);
        setSAMLAllProfArtifact(other.getSAMLAllProfArtifact());
        setSAMLSSOProfPost(other.getSAMLSSOProfPost());
        setExpirationDate(other.getExpirationDate());
        // The copy constructor also copies the inherited rolled-keys setting along with this
        // class's three fields.
        setRolledKeysInMetadata(other.isRolledKeysInMetadata());
    }

    protected CFGSAML1MeProvider(Element element)
    {
        super(element);
        // An absent attribute reads as true, the same as the field default.
        setSAMLAllProfArtifact(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_SAML_ALL_ARTIFACT, true));
        setSAMLSSOProfPost(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_SAML_SSO_PROF_POST, true));
        // The expiration date is kept as the raw attribute text and is never parsed or checked as
        // a date here.
        setExpirationDate(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_EXPIRATION_DATE));
    }

    public boolean getSAMLAllProfArtifact()
    {
        return m_samlAllProfArtifact;
    }

    public void setSAMLAllProfArtifact(boolean samlAllProfArtifact)
    {
        m_samlAllProfArtifact = samlAllProfArtifact;
    }

    public boolean getSAMLSSOProfPost()
    {
        return m_samlSSOProfPost;
    }
    
    public void setSAMLSSOProfPost(boolean samlProfPost)
    {
        m_samlSSOProfPost = samlProfPost;
    }

    public String getExpirationDate()
    {
        return m_expirationDate;
    }

    public void setExpirationDate(String expirationDate)
    {
        m_expirationDate = expirationDate;
    }

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
        new AttrDefBoolean(ATTR_SAML_ALL_ARTIFACT).defaultValue(true),
        new AttrDefBoolean(ATTR_SAML_SSO_PROF_POST).defaultValue(true),
        new AttrDefString(ATTR_EXPIRATION_DATE)
    );

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
    {
        Collection<ValidationItem> allItems = super.getValidationItems(items);
        if (null != allItems)
            allItems.addAll(VALIDATION_DEFINITIONS);
        return allItems;
    }

    @Override
    public Element createElement(Document doc)
    {
        Element element = super.createElement(doc);
        // The flags are written with true as the accompanying default, the same value used when
        // parsing.
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SAML_ALL_ARTIFACT, getSAMLAllProfArtifact(), true);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SAML_SSO_PROF_POST, getSAMLSSOProfPost(), true);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_EXPIRATION_DATE, getExpirationDate());
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int level)
    {
        sb = super.buildString(sb, level);
        // The labels are fixed text for the debug string and are printed one level deeper than the
        // inherited content.
        StringUtil.toString(sb, "SAML1 SSO All Prof Artifact", getSAMLAllProfArtifact(), level + 1);
        StringUtil.toString(sb, "SAML1 SSO Prof Post", getSAMLSSOProfPost(), level + 1);
        StringUtil.toString(sb, "Expiration Date", getExpirationDate(), level + 1);
        return sb;
    }
}
