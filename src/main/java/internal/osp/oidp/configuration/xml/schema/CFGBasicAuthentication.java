/*
 * Holds one basic-authentication setting for the XML configuration: an enabled flag plus optional
 * send and verify username/password pairs. Instances come from the XML element through the
 * factory, from explicit values, or as a copy. All four credentials pass through their setters in
 * every case. When enabled, validate checks that the credential fields form usable pairs.
 * createElement writes the same attribute names the element constructor reads, so an element can
 * be read back and written out again.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.resolver.VariableReferenceResolver;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.PasswordAttr;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGBasicAuthentication
    extends CFGXmlBase
    implements HasCloneTemplate< CFGBasicAuthentication >,HasIsEnabled
{
    /**
     * Schema rule for this element: zero or one BasicAuthentication child in the CFGO namespace.
     */
    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_ONE
        = new ElementDefStaticChild("BasicAuthentication", CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);

    public static XMLBaseFactory<CFGBasicAuthentication> getFactory() {
        return FACTORY;
    }

    private static final String TAG_NAME = "BasicAuthentication";
    private static final String ATTR_SEND_USERNAME = "sendUsername";
    @PasswordAttr
    private static final String ATTR_SEND_PASSWORD = "sendPassword";
    private static final String ATTR_VERIFY_USERNAME = "verifyUsername";
    @PasswordAttr
    private static final String ATTR_VERIFY_PASSWORD = "verifyPassword";

    /**
     * Parsing entry point returned by getFactory; newInstance hands the DOM element to the
     * protected element constructor.
     */
    private static final XMLBaseFactory<CFGBasicAuthentication> FACTORY
        = new CFGAnnotatedAttrsFactoryBase< CFGBasicAuthentication >("BasicAuthentication",
            CFGBasicAuthentication.class)
    {
        @Override
        public CFGBasicAuthentication newInstance(Element element) {
            return new CFGBasicAuthentication(element);
        }
    };

    /**
     * Enabled state lives in this helper rather than a field; isEnabled, setEnabled, createElement
     * and buildString all go through it.
     */
    private final XmlHasIsEnabledImpl m_isEnabledImpl;

    private String m_sendUsername;
    private String m_sendPassword;
    private String m_verifyUsername;
    private String m_verifyPassword;

    /**
     * Each value goes through its setter, so constructed values get the same StringUtil.notEmpty
     * treatment as later updates.
     */
    public CFGBasicAuthentication(String sendUsername, String sendPassword, String verifyUsername,
        String verifyPassword)
    {
        super(TAG_NAME);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
        setSendUsername(sendUsername);
        setSendPassword(sendPassword);
        setVerifyUsername(verifyUsername);
        setVerifyPassword(verifyPassword);
    }

    /**
     * Copies via the getters and setters, so the copy's strings are normalized again by
     * StringUtil.notEmpty; the enabled helper is built from the source's helper.
     */
    public CFGBasicAuthentication(CFGBasicAuthentication cfg) {
        super(cfg);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, cfg.getIsEnabledImpl());
        setSendUsername(cfg.getSendUsername());
        setSendPassword(cfg.getSendPassword());
        setVerifyUsername(cfg.getVerifyUsername());
        setVerifyPassword(cfg.getVerifyPassword());
    }

    /**
     * Reads the four attributes with no namespace, using the same names createElement writes, so a
     * read then write keeps the values.
     */
    protected CFGBasicAuthentication(final Element element) {
        super(element);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
        setSendUsername(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_SEND_USERNAME));
        setSendPassword(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_SEND_PASSWORD));
        setVerifyUsername(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_VERIFY_USERNAME));
        setVerifyPassword(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_VERIFY_PASSWORD));
    }

    protected XmlHasIsEnabledImpl getIsEnabledImpl() {
        return m_isEnabledImpl;
    }

    @Override
    public boolean isEnabled() {
        return getIsEnabledImpl().isEnabled();
    }

    public void setEnabled(boolean state) {
        getIsEnabledImpl().setEnabled(state);
    }

    public String getSendUsername() {
        return m_sendUsername;
    }

    public void setSendUsername(String sendUsername) {
        m_sendUsername = StringUtil.notEmpty(sendUsername);
    }

    public String getSendPassword() {
        return m_sendPassword;
    }

    public void setSendPassword(String sendPassword) {
        m_sendPassword = StringUtil.notEmpty(sendPassword);
    }

    public String getVerifyUsername() {
        return m_verifyUsername;
    }

    public void setVerifyUsername(String verifyUsername) {
        m_verifyUsername = StringUtil.notEmpty(verifyUsername);
    }

    public String getVerifyPassword() {
        return m_verifyPassword;
    }

    public void setVerifyPassword(String verifyPassword) {
        m_verifyPassword = StringUtil.notEmpty(verifyPassword);
    }

    /**
     * Static schema items for the enabled attribute (defaulting to true) and the four credential
     * attributes, appended after the parent's items by getValidationItems.
     */
    private static final Collection< ? extends ValidationItem > VALIDATION_DEFINITIONS
        = CollectionUtil.finalCollection(new AttrDefItem[]{CFGBasicAuthentication.ATTR_DEF_ENABLED_DEFAULT_TRUE,
            new AttrDefString("sendUsername"), new AttrDefString("sendPassword"),
            new AttrDefString("verifyUsername"), new AttrDefString("verifyPassword")});

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> messages) {
        // The parent may return null; in that case nothing is added and null is passed back
        // unchanged.
        messages = super.getValidationItems(messages);
        if (null != messages) {
            messages.addAll(VALIDATION_DEFINITIONS);
        }
        return messages;
    }

    @Override
    public void validate(ValidationMessages messages) {
        // Disabled entries skip all checks, so no errors are reported for half-filled credentials
        // while switched off.
        if(this.isEnabled()){
            try(ValidationMessages nested = messages.pushNestedEntityContext(this)){
                super.validate(nested);
                // Both usernames missing is an error even if passwords are set; e.g. only
                // sendPassword set raises this error, and possibly the send-username error too.
                if (!StringUtil.isDefined(getSendUsername()) && !StringUtil.isDefined(getVerifyUsername())) {
                    nested.addError("At least one of the send user or verify user credentials must be set.");
                }

                if (StringUtil.isDefined(getSendUsername()) && !StringUtil.isDefined(getSendPassword())) {
                    nested.addError("Missing send password.");
                }

                // A password with no username is accepted only when the password parses as a
                // variable reference; a literal password alone raises "Missing send username."
                if (!StringUtil.isDefined(getSendUsername()) && StringUtil.isDefined(getSendPassword())) {
                    if (VariableReferenceResolver.parseReference(getSendPassword()) == null) {
                        nested.addError("Missing send username.");
                    }
                }

                // Same pairing rule as for send: a verify username needs a verify password.
                if (StringUtil.isDefined(getVerifyUsername()) && !StringUtil.isDefined(getVerifyPassword())) {
                    nested.addError("Missing verify password.");
                }

                if (!StringUtil.isDefined(getVerifyUsername()) && StringUtil.isDefined(getVerifyPassword())) {
                    if (VariableReferenceResolver.parseReference(getVerifyPassword()) == null) {
                        nested.addError("Missing verify username.");
                    }
                }
                // Runs after every check above, so it is handed the nested messages with all
                // errors from this entity already added.
                ConfigUtil.disableIfError(this, nested);
            }

        }

    }

    @Override
    public CFGBasicAuthentication cloneTemplate() {
        return new CFGBasicAuthentication(this);
    }

    @Override
    public Element createElement(Document doc) {
        final Element e = super.createElement(doc);
        getIsEnabledImpl().append(e);
        // Attributes are written after the enabled state, in the same no-namespace form the
        // element constructor reads.
        XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_SEND_USERNAME, getSendUsername());
        XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_SEND_PASSWORD, getSendPassword());
        XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_VERIFY_USERNAME, getVerifyUsername());
        XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_VERIFY_PASSWORD, getVerifyPassword());
        return e;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        sb = super.buildString(sb, depth);
        StringUtil.toString(sb, getIsEnabledImpl(), depth + 1);
        StringUtil.toString(sb, "Send username", getSendUsername(), depth + 1);
        // Passwords are rendered through the sensitive variant while usernames use the plain one.
        StringUtil.toStringSensitive(sb, "Send password", getSendPassword(), depth + 1);
        StringUtil.toString(sb, "Verify username", getVerifyUsername(), depth + 1);
        StringUtil.toStringSensitive(sb, "Verify password", getVerifyPassword(), depth + 1);
        return sb;
    }
}
