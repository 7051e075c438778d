package internal.osp.oidp.configuration.datasource.spnego;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.datasource.CFGDataSource;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * IdP Data source element binding to a Kerberos server.
 */
public class CFGKerberosDataSource extends CFGSpnegoDataSource
    implements CFGDataSource
{
    //
    // Class globals
    //
    // Configuration tag definitions
    private static final String TAG_NAME = "KerberosDataSource";
    /**
     * Child element holding one service principal each. It is read and written in the namespace
     * returned by getNamespace().
     */
    private static final String TAG_SERVICE_PRINCIPAL = "ServicePrincipal";

    // Configuration attribute definitions
    private static final String ATTR_REALM = "realm";
    private static final String ATTR_KDC = "kdc";
    private static final String ATTR_KRB_CONF = "krbConf";
    private static final String ATTR_JAAS_CONF = "jaasConf";

    // Implementation class reference
    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.spnego.KerberosDataSource";

    // Singleton factory instance
    private static final XMLBaseFactory<CFGKerberosDataSource> FACTORY
        = new CFGFactoryBase<CFGKerberosDataSource>(TAG_NAME)
    {
        @Override public CFGKerberosDataSource newInstance(Element element) {
            return new CFGKerberosDataSource(element); }
    };

    /**
     * Returns a factory to create this type.
     *
     * @return singleton factory instance.
     */
    public static XMLBaseFactory<CFGKerberosDataSource> getFactory() {
        return FACTORY; }


    //
    // Class Members
    //
    private String m_realm, m_kdc, m_krbConf, m_jaasConf;
    /**
     * A set, so duplicate principals collapse to one entry and their order is not kept. This also
     * makes the order of written ServicePrincipal elements unspecified.
     */
    private final Collection<String> m_servicePrincipals = new HashSet<>();

    //
    // Constructors
    //
    /**
     * Create a new, unbound KerberosDataSource.
     *
     * @param name the data source name
     * @param id the data source identifier
     */
    public CFGKerberosDataSource(String name, String id) {
        super(name, id, TAG_NAME); }

    /**
     * Construct a deep copy of the original.
     *
     * @param original the original to copy
     */
    public CFGKerberosDataSource(CFGKerberosDataSource original) {
        // Each value goes through its setter, so the copy is normalized the same way as parsed
        // input. The copy also gets its own principal set rather than sharing the original's.
        super(original);
        setRealm(original.getRealm());
        setKdc(original.getKdc());
        setKrbConf(original.getKrbConf());
        setJaasConf(original.getJaasConf());
        setServicePrincipals(original.getServicePrincipals());
    }

    /**
     * Construct from a DOM element.
     *
     * @param element the DOM element
     */
    private CFGKerberosDataSource(Element element) {
        // Absent or undefined attributes pass through the setters, so the matching fields end up
        // null rather than holding blank text.
        super(element);
        setRealm(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_REALM));
        setKdc(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_KDC));
        setKrbConf(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_KRB_CONF));
        setJaasConf(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_JAAS_CONF));
        setServicePrincipals(XMLUtil.getAllNS(element, getNamespace(), TAG_SERVICE_PRINCIPAL));
    }


    //
    // CFGDataSource Interface
    //
    @Override
    public String getJavaClass() {
        return IMPLEMENTATION_CLASS; }


    //
    // KerberosDataSource methods
    //
    /**
     * Returns the configured realm name.
     *
     * @return the realm name
     */
    public String getRealm() {
        return m_realm; }

    /**
     * Sets the configured realm name.
     *
     * @param value the realm name
     */
    public void setRealm(String value) {
        // Realm is normalized with notEmpty, while the other three attributes use isDefined.
        m_realm = StringUtil.notEmpty(value); }

    /**
     * Returns the configured KDC.
     *
     * @return the KDC
     */
    public String getKdc() {
        return m_kdc; }

    /**
     * Sets the configured KDC
     *
     * @param value the KDC
     */
    public void setKdc(String value) {
        // Values that fail isDefined are stored as null, so this field never holds an undefined
        // non-null string.
        m_kdc = StringUtil.isDefined(value) ? value : null; }

    /**
     * Returns the configured path to the KRB 5 configuration file.
     *
     * @return the path to the configuration file
     */
    public String getKrbConf() {
        return m_krbConf; }

    /**
     * Sets the path to the KRB 5 configuration file.
     *
     * @param krbConf the path to the configuration file
     */
    public void setKrbConf(String krbConf) {
        m_krbConf = StringUtil.isDefined(krbConf) ? krbConf : null; }

    /**
     * Returns the path to the configured JAAS configuration file.
     *
     * @return the path to the configuration file
     */
    public String getJaasConf() {
        return m_jaasConf; }

    /**
     * Sets the path to the JAAS configuration file.
     *
     * @param jaasConf the path to the configuration file
     */
    public void setJaasConf(String jaasConf) {
        m_jaasConf = StringUtil.isDefined(jaasConf) ? jaasConf : null; }

    /**
     * Returns the configured service principals (such as <b>HTTP/host.example</b>).
     *
     * @return a collection of zero or more service principals
     */
    public Collection<? extends String> getServicePrincipals() {
        // Read-only view over the live set. Callers cannot modify it, but later changes to this
        // object show through.
        return Collections.unmodifiableCollection(m_servicePrincipals); }

    /**
     * Sets the allowed service principals, dropping undefined values.
     *
     * @param values the collection of service principals
     */
    public void setServicePrincipals(Collection<? extends String> values) {
        // Replaces the whole set. Entries that fail isDefined are then stripped out. Duplicates in
        // the input collapse to one entry.
        CollectionUtil.copy(m_servicePrincipals, values);
        // Removal goes through the iterator because removing from the set directly during the loop
        // would fail.
        for (Iterator<String> value=m_servicePrincipals.iterator(); value.hasNext(); )
            if (!StringUtil.isDefined(value.next()))
                value.remove();
    }

    /**
     * Adds a new service principal.
     *
     * @param value the service principal
     */
    public void addServicePrincipal(String value) {
        // Undefined values are ignored silently. Adding a principal that is already present
        // changes nothing.
        if (StringUtil.isDefined(value))
            m_servicePrincipals.add(value); }

    /**
     * Removes a service principal from the supported list.
     *
     * @param value the service principal
     * @return true if removed, false otherwise
     */
    public boolean removeServicePrincipal(String value) {
        return m_servicePrincipals.remove(value); }

    /**
     * Replaces a service principal with another one.
     *
     * @param oldValue the service principal to remove
     * @param newValue the service principal to add
     * @return true if the old value was removed, false otherwise
     */
    public boolean replaceServicePrincipal(String oldValue, String newValue) {
        // Removes before adding, so replacing a value with itself keeps it. An undefined newValue
        // only removes oldValue. The result reflects only the removal.
        boolean removed = removeServicePrincipal(oldValue);
        addServicePrincipal(newValue);
        return removed;
    }


    //
    // CFGXmlBase Methods
    //
    private static final AttrDefString ATTR_DEF_REALM = new AttrDefString(ATTR_REALM, Namespace.NULL, Required.OPTIONAL);
    /**
     * All four attributes are optional at schema level. The realm/KDC pairing is enforced in
     * validate instead.
     */
    private static final AttrDefString ATTR_DEF_KDC = new AttrDefString(ATTR_KDC, Namespace.NULL, Required.OPTIONAL);
    private static final AttrDefString ATTR_DEF_KRB_CONF = new AttrDefString(ATTR_KRB_CONF, Namespace.NULL, Required.OPTIONAL);
    private static final AttrDefString ATTR_DEF_JAAS_CONF = new AttrDefString(ATTR_JAAS_CONF, Namespace.NULL, Required.OPTIONAL);
    private static final ElementDefStaticChild ELEMENT_DEF_SERVICE_PRINCIPAL = new ElementDefStaticChild(TAG_SERVICE_PRINCIPAL, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE);
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
        ATTR_DEF_REALM, ATTR_DEF_KDC, ATTR_DEF_KRB_CONF, ATTR_DEF_JAAS_CONF, ELEMENT_DEF_SERVICE_PRINCIPAL);

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> reuse) {
        // A null result from the base class is passed through without adding this class's
        // definitions.
        Collection<ValidationItem> items = super.getValidationItems(reuse);
        if (null != items)
            items.addAll(VALIDATION_DEFINITIONS);
        return items;
    }

    @Override
    public void validate(ValidationMessages messages) {
        // A disabled data source is not checked at all, not even by the base class.
        if (isEnabled()) {
            // Closing the context at the end of the try block pops it again, so messages added
            // here are attributed to this data source.
            try (ValidationMessages msg = messages.pushContext(this)) {
                // verify base class
                super.validate(msg);

                // validate realm and KDC
                if ((StringUtil.isDefined(getRealm()) && !StringUtil.isDefined(getKdc()))
                    || (!StringUtil.isDefined(getRealm()) && StringUtil.isDefined(getKdc())))
                    msg.addError("Both realm and KDC must be defined.");

                // validate KRB conf file
                if (StringUtil.isDefined(getKrbConf())) {
                    // Checked against the file system of the process running validation. A
                    // directory or a missing path fails isFile.
                    File file = new File(getKrbConf());
                    if (!file.isFile() || !file.canRead())
                        msg.addError("Specified KRB 5 configuration file must exist and must be readable.");
                }

                // validate JAAS conf file
                if (StringUtil.isDefined(getJaasConf())) {
                    // Same check as for the KRB 5 file. Each bad file adds its own error.
                    File file = new File(getJaasConf());
                    if (!file.isFile() || !file.canRead())
                        msg.addError("Specified JAAS configuration file must exist and must be readable.");
                }
            }
        }
    }

    @Override
    public Element createElement(Document doc) {
        // The base class creates the element first. These attributes and children are then added
        // to it.
        Element element = super.createElement(doc);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_REALM, getRealm());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_KDC, getKdc());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_KRB_CONF, getKrbConf());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_JAAS_CONF, getJaasConf());
        // One ServicePrincipal child per entry, in the set's iteration order.
        XMLUtil.setAllNS(element, getNamespace(), TAG_SERVICE_PRINCIPAL, getServicePrincipals());
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int level) {
        // Keeps the builder returned by the base class and appends to that one. Fields are
        // indented one level below the base output.
        sb = super.buildString(sb, level);
        StringUtil.toString(sb, "Realm", getRealm(), level + 1);
        StringUtil.toString(sb, "KDC", getKdc(), level + 1);
        StringUtil.toString(sb, "KRB conf", getKrbConf(), level + 1);
        StringUtil.toString(sb, "JAAS conf", getJaasConf(), level + 1);
        StringUtil.toStringLabeled(sb, "Service principal(s)", getServicePrincipals(), level + 1);
        return sb;
    }
}
