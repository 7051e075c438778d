/*
 * Holds the configuration of an SSPRChecks element: three URLs, two request parameter names and a
 * flag for ignoring the certificate subject, and names the class that runs it. FACTORY builds
 * instances from DOM elements through the private constructor, which reads each attribute.
 * createElement writes the same attributes back, and buildString renders them as indented text.
 * The two parameter-name setters put forwardURL or logoutURL in place of any value
 * StringUtil.isDefined rejects, so parsing, copying and direct setter calls all end with a usable
 * name. getValidationItems adds this element's attribute definitions to those of the base class.
 */
package internal.osp.oidp.configuration.auth.sspr;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.xml.schema.CFGContractExecutableBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGSSPRChecks extends CFGContractExecutableBase {

    /**
     * Passed both to the factory and to the base constructor, so parsed and newly built instances
     * share one element name.
     */
    private static final String TAG_NAME = "SSPRChecks";

    /**
     * Each attribute name is read in the element constructor, written in createElement and
     * declared in VALIDATION_DEFINITIONS; these constants keep the three places in step.
     */
    private static final String ATTR_STATUS_URL = "statusUrl";
    private static final String ATTR_CHECK_URL = "checkUrl";
    private static final String ATTR_LOGOUT_URL = "logoutUrl";
    private static final String ATTR_FORWARD_URL_PARAM_NAME = "forwardUrlParamName";
    private static final String ATTR_LOGOUT_URL_PARAM_NAME = "logoutUrlParamName";
    private static final String ATTR_IGNORE_CERTIFICATE_SUBJECT = "ignoreCertificateSubject";

    /**
     * Fallback parameter names, used when reading, again inside the setters, and passed once more
     * when writing.
     */
    private static final String FORWARD_URL_PARAM_DEFAULT = "forwardURL";
    private static final String LOGOUT_URL_PARAM_DEFAULT = "logoutURL";

    /**
     * Returned by getJavaClass; it is held as a string, so this class does not depend on the
     * implementation class at compile time.
     */
    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.authentication.classes.sspr.SSPRChecksClass";

    /**
     * Outside code reaches the private element constructor only through this factory's
     * newInstance.
     */
    private static final XMLBaseFactory<CFGSSPRChecks> FACTORY = new CFGFactoryBase<CFGSSPRChecks>(TAG_NAME) {
        @Override
        public CFGSSPRChecks newInstance(Element element) {
            return new CFGSSPRChecks(element);
        }
    };

    public static XMLBaseFactory<CFGSSPRChecks> getFactory() {
        return FACTORY;
    }

    private String m_statusUrl;
    private String m_checkUrl;
    private String m_logoutUrl;
    private String m_forwardUrlParamName;
    private String m_logoutUrlParamName;
    private boolean m_ignoreCertificateSubject;

    /**
     * Builds a configuration with no child factories; the fields stay at Java defaults (null
     * strings, false) until the setters are called, so both parameter names are null here rather
     * than the fallbacks.
     */
    public CFGSSPRChecks(
            String id,
            String name) {
        super(
                id,
                name,
                Collections.emptyList(),
                TAG_NAME);
    }

    /**
     * Copies through the setters, so the parameter names are checked and defaulted again; the
     * strings are shared, which is harmless because strings are immutable.
     */
    public CFGSSPRChecks(CFGSSPRChecks original) {
        super(original);
        setStatusUrl(original.getStatusUrl());
        setCheckUrl(original.getCheckUrl());
        setLogoutUrl(original.getLogoutUrl());
        setForwardUrlParamName(original.getForwardUrlParamName());
        setLogoutUrlParamName(original.getLogoutUrlParamName());
        setIgnoreCertificateSubject(original.isIgnoreCertificateSubject());
    }

    /**
     * Parses the attributes in the null namespace, with false given as the default for the
     * certificate flag.
     */
    private CFGSSPRChecks(Element element) {
        super(element, Collections.emptyList());
        setStatusUrl(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_STATUS_URL));
        setCheckUrl(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_CHECK_URL));
        setLogoutUrl(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_LOGOUT_URL));
        // The fallback goes to the reader and is applied again by the setter, so a value the
        // setter's check rejects still ends up as forwardURL.
        setForwardUrlParamName(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_FORWARD_URL_PARAM_NAME, FORWARD_URL_PARAM_DEFAULT));
        setLogoutUrlParamName(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_LOGOUT_URL_PARAM_NAME, LOGOUT_URL_PARAM_DEFAULT));
        setIgnoreCertificateSubject(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_IGNORE_CERTIFICATE_SUBJECT, false));
    }

    @Override
    public String getJavaClass() {
        return IMPLEMENTATION_CLASS;
    }

    public String getStatusUrl() {
        return m_statusUrl;
    }

    public void setStatusUrl(String statusUrl) {
        m_statusUrl = statusUrl;
    }

    public String getCheckUrl() {
        return m_checkUrl;
    }

    public void setCheckUrl(String checkUrl) {
        m_checkUrl = checkUrl;
    }

    public String getLogoutUrl() {
        return m_logoutUrl;
    }

    public void setLogoutUrl(String logoutUrl) {
        m_logoutUrl = logoutUrl;
    }

    public String getForwardUrlParamName() {
        return m_forwardUrlParamName;
    }

    public void setForwardUrlParamName(String forwardUrlParamName) {
        // For example, "next" is stored as given, while any value StringUtil.isDefined rejects is
        // stored as forwardURL.
        m_forwardUrlParamName = StringUtil.isDefined(forwardUrlParamName) ? forwardUrlParamName : FORWARD_URL_PARAM_DEFAULT;
    }

    public String getLogoutUrlParamName() {
        return m_logoutUrlParamName;
    }

    public void setLogoutUrlParamName(String logoutUrlParamName) {
        m_logoutUrlParamName = StringUtil.isDefined(logoutUrlParamName) ? logoutUrlParamName : LOGOUT_URL_PARAM_DEFAULT;
    }

    public boolean isIgnoreCertificateSubject() {
        return m_ignoreCertificateSubject;
    }

    public void setIgnoreCertificateSubject(boolean ignoreCertificateSubject) {
        m_ignoreCertificateSubject = ignoreCertificateSubject;
    }

    /**
     * Static and built once, then appended by getValidationItems; the boolean's default of false
     * matches the default used when parsing and writing.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new AttrDefItem[]{
            new AttrDefString(ATTR_STATUS_URL),
            new AttrDefString(ATTR_CHECK_URL),
            new AttrDefString(ATTR_LOGOUT_URL),
            new AttrDefString(ATTR_FORWARD_URL_PARAM_NAME),
            new AttrDefString(ATTR_LOGOUT_URL_PARAM_NAME),
            new AttrDefBoolean(ATTR_IGNORE_CERTIFICATE_SUBJECT).defaultValue(false)
    });

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> validationItems) {
        // The base result may be null; then nothing is added and null is returned.
        Collection<ValidationItem> results = super.getValidationItems(validationItems);
        if(null != results) {
            results.addAll(VALIDATION_DEFINITIONS);
        }
        return results;
    }

    @Override
    public Element createElement(Document document) {
        // Base element first, then this class's attributes; the last three calls pass the same
        // defaults used when reading, so writing and reading agree.
        Element element = super.createElement(document);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_STATUS_URL, getStatusUrl());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_CHECK_URL, getCheckUrl());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_LOGOUT_URL, getLogoutUrl());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_FORWARD_URL_PARAM_NAME, getForwardUrlParamName(), FORWARD_URL_PARAM_DEFAULT);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_LOGOUT_URL_PARAM_NAME, getLogoutUrlParamName(), LOGOUT_URL_PARAM_DEFAULT);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_IGNORE_CERTIFICATE_SUBJECT, isIgnoreCertificateSubject(), false);
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indentation) {
        // Base fields first, then each field of this class one level deeper than the given
        // indentation.
        sb = super.buildString(sb, indentation);

        StringUtil.toString(sb, "Status URL", getStatusUrl(), indentation + 1);
        StringUtil.toString(sb, "Check URL", getCheckUrl(), indentation + 1);
        StringUtil.toString(sb, "Logout URL", getLogoutUrl(), indentation + 1);
        StringUtil.toString(sb, "Forward URL param name", getForwardUrlParamName(), indentation + 1);
        StringUtil.toString(sb, "Logout URL param name", getLogoutUrlParamName(), indentation + 1);
        StringUtil.toString(sb, "Ignore certificate subject", isIgnoreCertificateSubject(), indentation + 1);

        return sb;
    }
}
