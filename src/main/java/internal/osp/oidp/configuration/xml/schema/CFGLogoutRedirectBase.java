/*
 * Shared base for logout redirect entries. Each entry holds a URL in the element text, plus a
 * return parameter name and final, case-sensitive and compare-app-only flags. Values arrive
 * through the local-name constructor, by copy from any HasLogoutRedirect, from an XML element
 * through the protected constructor or setFromXml, or through the setters. The setters store
 * undefined strings as null. createElement writes the same fields back out. The case-sensitive
 * flag controls how the URL takes part in equals and hashCode, so entries whose URLs differ only
 * in case can be equal when the flag is off.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ContentDefUrl;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.HasLogoutRedirect;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGLogoutRedirectBase extends CFGXmlBase implements HasLogoutRedirect
{
    /**
     * Initializes a new instance with the given element name.
     *
     * @param localName The local name of the element.
     *
     */
    protected CFGLogoutRedirectBase(String localName)
    {
        super(localName);
    }
    /**
     * Constructs an instance as a copy of an existing instance.
     *
     * @param staticRedirect    The instance to copy, must be non-<code>null</code>.
     *
     */
    protected CFGLogoutRedirectBase(CFGLogoutRedirectBase staticRedirect)
    {
        // Delegates to the interface-based constructor and keeps the source's own element name.
        this(staticRedirect, staticRedirect.getLocalName());
    }
    
    /**
     * Works from interface getters only, so any HasLogoutRedirect can be turned into an element
     * with the given local name. Strings are normalised again by the setters.
     */
    protected CFGLogoutRedirectBase(HasLogoutRedirect copyMe, String localName)
    {
        super(localName);

        setUrl(copyMe.getUrl());
        setReturnParamName(copyMe.getReturnParamName());
        setFinal(copyMe.isFinal());
        setCaseSensitive(copyMe.isCaseSensitive());
        setCompareAppOnly(copyMe.isCompareAppOnly());
    }
    /**
     * Constructs an instance of the containing class from a given XML element.
     *
     * @param xml   The XML element which contains the content from which the
     *              instance will be constructed, must be non-<code>null</code>.
     *
     */
    protected CFGLogoutRedirectBase(Element xml)
    {
        super(xml);

        // The URL comes from the element's text content. All three flags default to false when
        // their attributes are absent.
        setUrl(XMLUtil.getText(xml));
        setReturnParamName(XMLUtil.getAttributeNS(xml, Namespace.NULL, ATTR_RETURN_PARAM_NAME));
        setFinal(XMLUtil.getBooleanAttributeNS(xml, Namespace.NULL, ATTR_FINAL, false));
        setCaseSensitive(XMLUtil.getBooleanAttributeNS(xml, Namespace.NULL, ATTR_CASE_SENSITIVE, false));
        setCompareAppOnly(XMLUtil.getBooleanAttributeNS(xml, Namespace.NULL, ATTR_COMPARE_APP_ONLY, false));
    }
    
    /**
     * True when there is no URL, or when a URL exists but every other setting is at its default.
     * Example: URL set, no return parameter name, all flags false gives true; the same with final
     * set gives false.
     */
    public boolean isEmpty()
    {
        return !StringUtil.isDefined(getUrl())
                || (
                        !StringUtil.isDefined(getReturnParamName())
                        && !isFinal()
                        && !isCaseSensitive()
                        && !isCompareAppOnly()
                  );
    }

    @Override
    public String getUrl()
    {
        return m_url;
    }
    @Override
    public void setUrl(String val)
    {
        // Any value StringUtil.isDefined rejects is stored as null, so checks elsewhere can treat
        // null as "not set".
        m_url = StringUtil.isDefined(val) ? val : null;
    }

    @Override
    public String getReturnParamName()
    {
        return m_returnParamName;
    }
    @Override
    public void setReturnParamName(String val)
    {
        // Normalised the same way as the URL.
        m_returnParamName = StringUtil.isDefined(val) ? val : null;
    }

    @Override
    public boolean isFinal()
    {
        return m_final;
    }
    @Override
    public void setFinal(boolean val)
    {
        m_final = val;
    }
    
    @Override
    public boolean isCaseSensitive()
    {
        return m_caseSensitive;
    }
    @Override
    public void setCaseSensitive(boolean val)
    {
        m_caseSensitive = val;
    }

    @Override
    public boolean isCompareAppOnly()
    {
        return m_compareAppOnly;
    }
    @Override
    public void setCompareAppOnly(boolean val)
    {
        m_compareAppOnly = val;
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
    {
        items = super.getValidationItems(items);

        if ( null != items )
        {
            items.addAll(VALIDATION_DEFINITIONS);
        }

        return items;
    }
    
    @Override
    public Element createElement(Document doc)
    {
        Element xml = super.createElement(doc);

        // Flags are written with the same false default used when parsing, and the URL becomes the
        // element text last.
        XMLUtil.setAttributeNS(xml, Namespace.NULL, ATTR_RETURN_PARAM_NAME, getReturnParamName());
        XMLUtil.setAttributeNS(xml, Namespace.NULL, ATTR_FINAL, isFinal(), false);
        XMLUtil.setAttributeNS(xml, Namespace.NULL, ATTR_CASE_SENSITIVE, isCaseSensitive(), false);
        XMLUtil.setAttributeNS(xml, Namespace.NULL, ATTR_COMPARE_APP_ONLY, isCompareAppOnly(), false);
        XMLUtil.setText(xml, getUrl());

        return xml;
    }

    @Override
    public int hashCode()
    {
        // Starts from the superclass hash and folds in the URL, the return parameter name and the
        // three flags, in that order. When case sensitivity is off the URL is hashed ignoring
        // case, so URLs that equals treats as equal also get equal hashes.
        return
                HashCodeUtil.hash(
                            HashCodeUtil.hash(
                                    HashCodeUtil.hash(
                                            HashCodeUtil.hash(
                                                    isCaseSensitive()
                                                            ? HashCodeUtil.hash(super.hashCode(), getUrl())
                                                            : HashCodeUtil.hashIgnoreCase(super.hashCode(), getUrl()),
                                                    getReturnParamName()
                                            ),
                                            isFinal()
                                    ),
                                    isCaseSensitive()
                            ),
                            isCompareAppOnly()
                );
    }

    @Override
    public boolean equals(Object other)
    {
        // Besides the superclass check, only CFGRedirectUrl instances can compare equal. The URL
        // is compared using this object's case-sensitivity flag, and the flags must also match, so
        // two objects with different flags are never equal.
        if ( this == other )
        {
            return true;
        }
        else if ( !super.equals(other) || !(other instanceof CFGRedirectUrl) )
        {
            return false;
        }
        else
        {
            return (
                        isCaseSensitive()
                        ? StringUtil.areReferencesEqual(getUrl(), ((CFGRedirectUrl) other).getUrl())
                        : StringUtil.areReferencesEqualIgnoreCase(getUrl(), ((CFGRedirectUrl) other).getUrl())
                    )
                    && StringUtil.areReferencesEqual(getReturnParamName(), ((CFGRedirectUrl) other).getReturnParamName())
                    && (isFinal() == ((CFGRedirectUrl) other).isFinal())
                    && (isCaseSensitive() == ((CFGRedirectUrl) other).isCaseSensitive())
                    && (isCompareAppOnly() == ((CFGRedirectUrl) other).isCompareAppOnly())
            ;
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent)
    {
        sb = super.buildString(sb, indent);
        
        StringUtil.toString(sb, "URL", getUrl(), indent + 1);
        StringUtil.toString(sb, "Return parameter name", getReturnParamName(), indent + 1);
        StringUtil.toString(sb, "Final", isFinal(), indent + 1);
        StringUtil.toString(sb, "Case-sensitive", isCaseSensitive(), indent + 1);
        StringUtil.toString(sb, "Compare app only", isCompareAppOnly(), indent + 1);

        return sb;
    }

    /**
     * Reads a compact form whose attributes are named r, f, c and a, rather than the attribute
     * names the XML constructor reads. Booleans default to false, and strings pass through the
     * normalising setters.
     */
    @Override
    public void setFromXml(Element xml)
    {
        setUrl(XMLUtil.getText(xml));
        setReturnParamName(XMLUtil.getAttributeNS(xml, Namespace.NULL, "r"));
        setFinal(XMLUtil.getBooleanAttributeNS(xml, Namespace.NULL, "f", false));
        setCaseSensitive(XMLUtil.getBooleanAttributeNS(xml, Namespace.NULL, "c", false));
        setCompareAppOnly(XMLUtil.getBooleanAttributeNS(xml, Namespace.NULL, "a", false));
    }

    private static final String ATTR_RETURN_PARAM_NAME = "returnParamName";
    private static final String ATTR_FINAL = "final";
    private static final String ATTR_CASE_SENSITIVE = "caseSensitive";
    private static final String ATTR_COMPARE_APP_ONLY = "compareAppOnly";
    /**
     * Public so that other code can place or recognise this tag inside redirect URLs.
     */
    public static final String REPLACEMENTTAG_REQUEST_DOMAIN_NAME = "{$REQUEST_DOMAIN}";

    /**
     * Declares an optional return-parameter string, the boolean attributes with default false, and
     * required URL content. The URL check receives one mapping from the replacement tag to a fixed
     * host name.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new AttrDefString(ATTR_RETURN_PARAM_NAME),
            new AttrDefBoolean(ATTR_FINAL).defaultValue(false),
            ATTR_DEF_CASE_SENSITIVE_DEFAULT_FALSE,
            new AttrDefBoolean(ATTR_COMPARE_APP_ONLY).defaultValue(false),
            new ContentDefUrl(Required.REQUIRED, Collections.singletonMap(REPLACEMENTTAG_REQUEST_DOMAIN_NAME, "google.com"), null)
    );
    
    private String m_url;
    private String m_returnParamName;
    private boolean m_final;
    private boolean m_caseSensitive;
    private boolean m_compareAppOnly;
}
