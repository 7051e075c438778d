package internal.osp.oidp.configuration.datasource.ldap;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.ldap.jndi.util.DirType;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.DateTimeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefLong;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.AttrDefTCPPort;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.PasswordAttr;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.datasource.CFGDataSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGAnnotatedAttrsFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The pull data source configuration for LDAP.
 */
public class CFGLDAPDataSource extends CFGDataSourceBase implements HasReferenceValidation {


    private static final String TAG_NAME = "LDAPDataSource";
    private static final String TAG_BINARY_ATTRIBUTE = "BinaryAttr";


    private static final String ATTR_ADMIN_NAME = "adminName";
    @PasswordAttr
    private static final String ATTR_ADMIN_PASSWORD = "adminPassword";
    private static final String ATTR_PASSWORD_ENCODING = "passwordEncoding";
    private static final String ATTR_DIR_TYPE = "dirType";
    private static final String ATTR_DIRTYPE_PLUGIN_JAVA_CLASS = "dirTypePluginJavaClass";
    private static final String ATTR_IDLE_TIMEOUT = "idleTimeout";
    private static final String ATTR_BIND_TIMEOUT = "bindTimeout";
    private static final String ATTR_READ_TIMEOUT = "readTimeout";
    private static final String ATTR_REBIND_ALLOWED = "rebindAllowed";
    private static final String ATTR_INSTANCE_STORE_ATTR_NAME = "instanceStoreAttributeName";

    /**
     * Values are in milliseconds. 0 disables the idle timeout, any other value below 3000 is
     * raised to 3000, and 10000 applies when nothing is configured.
     */
    public static final long IDLELDAP_CONN_TIMEOUT_NONE =      0;
    public static final long IDLELDAP_CONN_TIMEOUT_MIN = 3000;
    public static final long IDLELDAP_CONN_TIMEOUT_DEFAULT = 10000;


    /**
     * The pull property encoding style.
     */
    public enum PasswordEncoding implements XMLEnum<PasswordEncoding> {

        NONE   ("None"),
        BASE_64("Base64"),
        XOR    ("XOR");

        private final String m_xml;

        private PasswordEncoding(String xml) {
            m_xml = xml;
        }

        @Override
        public PasswordEncoding fromXml(String xml) {
            return XMLEnumImpl.fromXml(xml, this);
        }

        @Override
        public String toXml() {
            return m_xml;
        }

        @Override
        public PasswordEncoding[] enumValues() {
            return values();
        }
    }


    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.ldap.LDAPSource";

    /**
     * SYMMETRIC_KEY is the only reference type this data source accepts.
     */
    private static final Collection<? extends ReferenceType> ALLOWED_REFERENCE_TYPES =
        CollectionUtil.finalCollection(new ReferenceType[] {ReferenceType.SYMMETRIC_KEY});


    private static final XMLBaseFactory<CFGLDAPDataSource> FACTORY =
        new CFGAnnotatedAttrsFactoryBase<CFGLDAPDataSource>(TAG_NAME, CFGLDAPDataSource.class) {
            @Override
            public CFGLDAPDataSource newInstance(Element element) {
                return new CFGLDAPDataSource(element);
            }
        };


    /**
     * Return the factory.
     * @return The factory.
     */
    public static XMLBaseFactory<CFGLDAPDataSource> getFactory() { return FACTORY; }


    private final ReferenceManager m_referenceManager;
    /**
     * Case-insensitive ordering makes names that differ only in case count as one entry. The first
     * spelling added is kept, and iteration is in sorted order rather than insertion order.
     */
    private final Collection<String> m_binaryAttrs =
        new TreeSet<>(StringUtil.CS_CASE_IGNORE_COMPARATOR);
    private final ConfigIdAggregator<CFGLDAPServer> m_servers;
    private String m_adminUsername;
    private String m_adminPassword;
    private PasswordEncoding m_passwordEncoding;
    private DirType m_dirType = DirType.EDIR;
    private long m_idleConnectionTimeout = IDLELDAP_CONN_TIMEOUT_DEFAULT;
    private boolean m_rebindAllowed = true;
    private String m_dirTypePluginJavaClass;
    private String m_instanceStoreAttributeName;
    /**
     * -1 is the only non-positive value ever stored, because the setters map every value that is
     * not positive to it.
     */
    private long m_bindTimeout = -1; // in milliseconds, -1 means use default
    private long m_readTimeout = -1; // in milliseconds, -1 means use default


    /**
     * Constructor.
     * @param id The identifier.
     * @param displayName The display name.
     */
    public CFGLDAPDataSource(String id, String displayName) {
        super(id, displayName, TAG_NAME);
        m_referenceManager = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES);
        m_servers = new ConfigIdAggregator<>(this);
        // Setting the encoding to NONE here means getPasswordEncoding never returns null, even
        // when no encoding was ever configured.
        setPasswordEncoding(null);
    }

    /**
     * Copy constructor.
     * @param source The source.
     */
    public CFGLDAPDataSource(CFGLDAPDataSource source) {
        super(source);
        // The copy takes the references of the source, including any instance store key reference,
        // instead of starting from the allowed types alone.
        m_referenceManager = new ReferenceManager(this, source.getReferenceManager());
        m_servers = new ConfigIdAggregator<>(this);
        // Each server is copied, so edits to servers of the copy do not reach the source.
        for (CFGLDAPServer server : source.getServers()) {
            addServer(new CFGLDAPServer(server));
        }
        setAdminUsername(source.getAdminUsername());
        setAdminPassword(source.getAdminPassword());
        setPasswordEncoding(source.getPasswordEncoding());
        setDirType(source.getDirType());
        setIdleTimeout(source.getIdleTimeout());
        // Rebinding defaults to true in the field, the XML reader, the validation definition and
        // createElement.
        setRebindAllowed(source.isRebindAllowed());
        setDirTypePluginJavaClass(source.getDirTypePluginJavaClass());
        setBinaryAttributes(source.getBinaryAttributes());
        setInstanceStoreAttributeName(source.getInstanceStoreAttributeName());
        setBindTimeout(source.getBindTimeout(), true);
        setReadTimeout(source.getReadTimeout(), true);
    }

    /**
     * Constructor.
     * @param element The XML element.
     */
    private CFGLDAPDataSource(Element element) {
        super(element);
        m_referenceManager = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES, element);
        // The servers come from the Server child elements. The remaining fields come from
        // attributes on this element and from the BinaryAttr children.
        m_servers = new ConfigIdAggregator<>(this, newCollection(element, CFGLDAPServer.getFactory()));
        setAdminUsername(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_ADMIN_NAME));
        setAdminPassword(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_ADMIN_PASSWORD));
        setPasswordEncoding(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_PASSWORD_ENCODING, PasswordEncoding.NONE));
        setDirType(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_DIR_TYPE, DirType.EDIR));
        setIdleTimeout(XMLUtil.getLongPeriodAttributeNS(element, Namespace.NULL, ATTR_IDLE_TIMEOUT, TimeUnit.MILLISECONDS, IDLELDAP_CONN_TIMEOUT_DEFAULT));
        // Two readings of the same attribute are taken: the value in milliseconds, and whether the
        // raw text carried a period suffix. Only an unsuffixed positive number is then passed
        // through DateTimeUtil.secondsOrMillisToMillis. A suffixed value is stored as parsed.
        setBindTimeout(XMLUtil.getLongPeriodAttributeNS(element, Namespace.NULL, ATTR_BIND_TIMEOUT, TimeUnit.MILLISECONDS, -1L), DateTimeUtil.isPeriodSuffixed(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_BIND_TIMEOUT)));
        setReadTimeout(XMLUtil.getLongPeriodAttributeNS(element, Namespace.NULL, ATTR_READ_TIMEOUT, TimeUnit.MILLISECONDS, -1L), DateTimeUtil.isPeriodSuffixed(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_READ_TIMEOUT)));
        setRebindAllowed(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_REBIND_ALLOWED, true));
        setDirTypePluginJavaClass(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_DIRTYPE_PLUGIN_JAVA_CLASS));
        setInstanceStoreAttributeName(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_INSTANCE_STORE_ATTR_NAME));
        // The binary attribute children are read from the namespace of this object, and each value
        // goes through addBinaryAttribute for trimming and removing duplicates.
        setBinaryAttributes(XMLUtil.getAllNS(element, getNamespace(), TAG_BINARY_ATTRIBUTE));
    }

    /**
     * Get the Java class implementing the LDAP source.
     * @return The Java class.
     */
    @Override
    public String getJavaClass() { return IMPLEMENTATION_CLASS; }

    /**
     * Return the reference manager.
     * @return The reference manager.
     */
    protected ReferenceManager getReferenceManager() { return m_referenceManager; }

    /**
     * Return the aggregator for the servers.
     * @return The aggregator for the servers.
     */
    protected ConfigIdAggregator<CFGLDAPServer> getServerAggregator() { return m_servers; }

    /**
     * Get the admin username.
     * @return The admin username.
     */
    public String getAdminUsername() { return m_adminUsername; }

    /**
     * Set the admin username.
     * @param username The admin username.
     */
    public void setAdminUsername(String username) { m_adminUsername = username; }

    /**
     * Get the admin password.
     * @return The admin password.
     */
    public String getAdminPassword() { return m_adminPassword; }

    /**
     * Set the admin password.
     * @param password The admin password.
     */
    public void setAdminPassword(String password) { m_adminPassword = password; }

    /**
     * Return the password encoding.
     * @return The password encoding.
     */
    public PasswordEncoding getPasswordEncoding() { return m_passwordEncoding; }

    /**
     * Set the password encoding.
     * @param passwordEncoding The password encoding.
     */
    public void setPasswordEncoding(PasswordEncoding passwordEncoding) {
        // Null maps to NONE, and every constructor routes through this setter, so the field is
        // never left null.
        m_passwordEncoding = (null != passwordEncoding) ? passwordEncoding : PasswordEncoding.NONE;
    }

    /**
     * Get the directory type.
     * @return The directory type.
     */
    public DirType getDirType() { return m_dirType; }

    /**
     * Set the directory type.
     * @param type The directory type.
     */
    public void setDirType(DirType type) {
        // Null maps to EDIR, the same default used by the field initializer, by the XML reader and
        // by the validation definition.
        m_dirType = (null != type) ? type : DirType.EDIR;
    }

    /**
     * Get the idle connection timeout, in milliseconds, or 0 for none.
     * @return The idle connection timeout.
     */
    public long getIdleTimeout() { return m_idleConnectionTimeout; }

    /**
     * Set the idle connection timeout in milliseconds, or 0 for none.
     * @param timeout The timeout.
     */
    public void setIdleTimeout(long timeout) {
        // Clamps any value other than 0 up to the minimum, so 0 keeps its "no idle timeout"
        // meaning while small and negative values do not survive. For example, 500 becomes 3000,
        // -5 becomes 3000, 0 stays 0, and 12000 is kept.
        if ((IDLELDAP_CONN_TIMEOUT_NONE != timeout) && (timeout < IDLELDAP_CONN_TIMEOUT_MIN)) {
            timeout = IDLELDAP_CONN_TIMEOUT_MIN;
        }
        m_idleConnectionTimeout = timeout;
    }

    /**
     * Get the bind timeout, in milliseconds, or -1 to use the default.
     * @return The bind timeout.
     */
    public long getBindTimeout() { return m_bindTimeout; }

    /**
     * Set the bind timeout; a value that is not positive means use the default.
     * @param timeout The timeout.
     */
    public void setBindTimeout(long timeout) { setBindTimeout(timeout, false); }

    /**
     * Set the bind timeout; a value that is not positive means use the default.
     * If the timeout is period-suffixed then it is used as is.  Otherwise it is
     * interpreted as seconds or milliseconds and converted to milliseconds.
     * @param timeout The timeout.
     * @param periodSuffixed True if the timeout has already been suffixed.
     */
    protected void setBindTimeout(long timeout, boolean periodSuffixed) {
        if (!periodSuffixed && (timeout > 0)) {
            timeout = DateTimeUtil.secondsOrMillisToMillis(timeout);
        }
        // Zero and negative results both collapse to -1. The stored bind timeout is therefore
        // always either -1 (use the default) or a positive number of milliseconds.
        m_bindTimeout = (timeout > 0) ? timeout : -1;
    }

    /**
     * Get the read timeout, in milliseconds, or -1 to use the default.
     * @return The read timeout.
     */
    public long getReadTimeout() { return m_readTimeout; }

    /**
     * Set the read timeout; a value that is not positive means use the default.
     * @param timeout The timeout.
     */
    public void setReadTimeout(long timeout) { setReadTimeout(timeout, false); }

    /**
     * Set the read timeout; a value that is not positive means use the default.
     * If the timeout is period-suffixed then it is used as is.  Otherwise it is
     * interpreted as seconds or milliseconds and converted to milliseconds.
     * @param timeout The timeout.
     * @param periodSuffixed True if the timeout has already been suffixed.
     */
    protected void setReadTimeout(long timeout, boolean periodSuffixed) {
        if (!periodSuffixed && (timeout > 0)) {
            timeout = DateTimeUtil.secondsOrMillisToMillis(timeout);
        }
        // Same rule as the bind timeout: 0 and negatives become -1, so a stored read timeout of 0
        // cannot arise from this setter.
        m_readTimeout = (timeout > 0) ? timeout : -1;
    }

    /**
     * Return the attribute name to store user instance information.
     * @return The attribute name to store user instance information.
     */
    public String getInstanceStoreAttributeName() { return m_instanceStoreAttributeName; }

    /**
     * Set the attribute name to store user instance information.
     * @param name The attribute name to store user instance information.
     */
    public void setInstanceStoreAttributeName(String name) { m_instanceStoreAttributeName = name; }

    /**
     * Return the server associated with the specified host and port combination.
     * @param id The CFGLDAPServer id.
     * @return The server, or null if there is none.
     */
    public CFGLDAPServer getServer(String id) {
        return getServerAggregator().getValue(id);
    }

    /**
     * Add a server to the list of servers.
     * @param server The server to be added.
     */
    public void addServer(CFGLDAPServer server) {
        getServerAggregator().addValue(server);
    }

    /**
     * Remove a server by id.
     * @param id The CFGLDAPServer id.
     * @return True if a server was removed.
     */
    public boolean removeServer(String id) {
        return (null != getServerAggregator().removeValue(id));
    }

    /**
     * Remove the specified server.
     * @param server The server to be removed.
     * @return True if a server was removed.
     */
    public boolean removeServer(CFGLDAPServer server) {
        // A null server returns false instead of throwing.
        return (null != server) && removeServer(server.getId());
    }

    /**
     * Return the servers assigned to the configuration.
     * @return The servers.
     */
    public Collection<? extends CFGLDAPServer> getServers() {
        return getServerAggregator().getValues();
    }

    /**
     * Return the enabled servers assigned to the configuration.
     * @return The enabled servers.
     */
    public Collection<? extends CFGLDAPServer> getEnabledServers() {
        // This is a subset of getServers(). Validation requires it to be non-empty for an enabled
        // data source.
        return ConfigUtil.getEnabledInstances(getServers());
    }

    /**
     * Set the servers for the configuration.
     * @param servers The servers.
     */
    public void setServers(Collection<? extends CFGLDAPServer> servers) {
        // Replaces the whole server list held by the aggregator, which is keyed by each server's
        // host:port id.
        getServerAggregator().setValues(servers);
    }

    /**
     * Return the binary attributes assigned to the configuration.
     * @return The binary attributes.
     */
    public Collection<? extends String> getBinaryAttributes() {
        // Read-only view over the live set. It reflects later additions and removals, and writes
        // must go through the methods of this class.
        return Collections.unmodifiableCollection(m_binaryAttrs);
    }

    /**
     * Set the binary attributes for the configuration.
     * @param attrs The binary attributes.
     */
    public void setBinaryAttributes(Collection<? extends String> attrs) {
        // The set is cleared before the new values are read. Passing this object's own
        // getBinaryAttributes() view would therefore leave it empty.
        m_binaryAttrs.clear();
        if (!CollectionUtil.isEmpty(attrs)) {
            for (String attr : attrs) {
                addBinaryAttribute(attr);
            }
        }
    }

    /**
     * Add a binary attribute to the list of binary attributes.
     * @param attr The binary attribute to be added.
     */
    public void addBinaryAttribute(String attr) {
        // Null, empty and whitespace-only names are dropped silently. Other names are stored
        // trimmed, so " jpegPhoto " and "jpegPhoto" are one entry.
        if (null != attr) {
            attr = attr.trim();
            if (StringUtil.isDefined(attr)) {
                m_binaryAttrs.add(attr);
            }
        }
    }

    /**
     * Remove a binary attribute from the list of binary attributes.
     * @return True if a binary attribute was removed.
     */
    public boolean removeBinaryAttribute(String attr) {
        return m_binaryAttrs.remove(attr);
    }

    /**
     * Replace a binary attribute with another in the list of binary attributes.
     * @param oldAttr The old binary attribute.
     * @param newAttr The new binary attribute.
     * @return True if a binary attribute was removed.
     */
    public boolean replaceBinaryAttribute(String oldAttr, String newAttr) {
        // The old name is removed first and the new one is added regardless of that result. A null
        // or blank new name turns this into a plain removal. The return value reports only the
        // removal.
        final boolean removed = removeBinaryAttribute(oldAttr);
        addBinaryAttribute(newAttr);
        return removed;
    }

    /**
     * Set whether rebinds on the default context are allowed.  Default is true.
     * @param allowed true for rebinds allowed; false otherwise.
     */
    public void setRebindAllowed(boolean allowed) {
        m_rebindAllowed = allowed;
    }

    /**
     * Returns whether rebinds on the default context are allowed.
     * @return true if rebinds are allowed; false otherwise.
     */
    public boolean isRebindAllowed() {
        return m_rebindAllowed;
    }

    /**
     * Get the directory type plugin Java class.
     * @return The directory type plugin Java class.
     */
    public String getDirTypePluginJavaClass() { return m_dirTypePluginJavaClass; }

    /**
     * Set the directory type plugin Java class.
     * @param className The directory type plugin Java class.
     */
    public void setDirTypePluginJavaClass(String className) { m_dirTypePluginJavaClass = className; }

    /**
     * Get the symmetric key to encrypt instance data with.
     * @return The key reference number ID.
     */
    public int getInstanceStoreSymmetricKeyRefNId() {
        return getReferenceManager().getSingletonRefNId(ReferenceType.SYMMETRIC_KEY, 120);
    }

    /**
     * Set the symmetric key to encrypt instance data with; -1 clears it.
     * @param refNId The key reference number ID.
     */
    public void setInstanceStoreSymmetricKeyRefNId(int refNId) {
        // -1 is the only value that clears the key reference. Any other value, including other
        // negatives, is handed to the reference manager as a reference number.
        if (-1 == refNId) {
            getReferenceManager().clear(ReferenceType.SYMMETRIC_KEY);
        } else {
            getReferenceManager().setSingletonRefNId(refNId, ReferenceType.SYMMETRIC_KEY);
        }
    }

    /**
     * Attribute definitions for validation.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
        CollectionUtil.finalCollection(new ValidationItem[] {
            new AttrDefString   (ATTR_ADMIN_NAME, Required.REQUIRED),
            new AttrDefString   (ATTR_ADMIN_PASSWORD, Required.REQUIRED),
            new AttrDefEnum     (ATTR_PASSWORD_ENCODING, PasswordEncoding.NONE).defaultValue(PasswordEncoding.NONE),
            new AttrDefEnum     (ATTR_DIR_TYPE, DirType.EDIR).defaultValue(DirType.EDIR),
            new AttrDefLong     (ATTR_IDLE_TIMEOUT, IDLELDAP_CONN_TIMEOUT_NONE, Long.MAX_VALUE).period(TimeUnit.MILLISECONDS).defaultValue(IDLELDAP_CONN_TIMEOUT_DEFAULT),
            new AttrDefLong     (ATTR_BIND_TIMEOUT, -1, Long.MAX_VALUE).period(TimeUnit.MILLISECONDS).defaultValue(-1L),
            new AttrDefLong     (ATTR_READ_TIMEOUT, -1, Long.MAX_VALUE).period(TimeUnit.MILLISECONDS).defaultValue(-1L),
            new AttrDefBoolean  (ATTR_REBIND_ALLOWED).defaultValue(true),
            new AttrDefString   (ATTR_DIRTYPE_PLUGIN_JAVA_CLASS),
            new AttrDefString   (ATTR_INSTANCE_STORE_ATTR_NAME),
            CFGOReference.ELEMENT_DEF_ZERO_OR_MORE,
            CFGLDAPServer.ELEMENT_DEF_ZERO_OR_MORE,
            new ElementDefStaticChild(TAG_BINARY_ATTRIBUTE, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE)
        });

    /**
     * Return the collection of validation items for this object.
     * @param references The references.
     * @return The definitions.
     */
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> references) {
        // The base class may return null, and in that case null is passed through without the
        // definitions of this class.
        Collection<ValidationItem> items = super.getValidationItems(references);
        if (null != items) {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    /**
     * Validate the internal consistency of the configuration.
     * @param messages The messages.
     */
    @Override
    public void validate(ValidationMessages messages) {
        // A disabled data source produces no messages at all, including for its servers.
        if (isEnabled()) {
            try (ValidationMessages nested = messages.pushContext(this)) {
                super.validate(nested);
                validate(nested, getReferenceManager());
                if (!StringUtil.isDefined(getAdminUsername())) {
                    nested.addError("Missing admin username.");
                }
                if (!StringUtil.isDefined(getAdminPassword())) {
                    nested.addError("Missing admin password.");
                }
                // In mitigate mode, validation changes the configuration itself by replacing
                // UNKNOWN with ACTIVE_DIRECTORY. Later checks in this method, such as the instance
                // store check, then see the replaced type.
                if (getDirType() == DirType.UNKNOWN) {
                    if (nested.isMitigateErrors()) {
                        nested.addWarning("Unknown directory type specified; Active Directory is assumed.");
                        setDirType(DirType.ACTIVE_DIRECTORY);
                    } else {
                        nested.addError("Unknown directory type specified.");
                    }
                } else if (getDirType().isCustom()) {
                    if (!StringUtil.isDefined(getDirTypePluginJavaClass())) {
                        nested.addError("Missing directory type plugin classname.");
                    }
                }
                // Servers are validated before enabled servers are counted, so the count sees each
                // server in the state its own validation leaves it.
                validate(nested, getServerAggregator());
                if (getEnabledServers().isEmpty()) {
                    nested.addError("At least one enabled server must be defined.");
                }
                // Only EDIR is exempt from this warning. Active Directory, custom types, and an
                // UNKNOWN type replaced above all get it when no attribute name is set.
                if (getDirType() != DirType.EDIR) {
                    if (!StringUtil.isDefined(getInstanceStoreAttributeName())) {
                        // Warn if AD or custom and instance storage not configured
                        // because there is no default attribute for instance storage.
                        nested.addWarning("No instance store attribute name is specified and no default is available.");
                    }
                }
                // Since the setters store only -1 or a positive value, "greater than zero" here
                // means the data source overrides the system bind timeout.
                boolean dsBindTimeoutSet = getBindTimeout() > 0;
                boolean dsReadTimeoutSet = getReadTimeout() >= 0;
                // Disabled servers are skipped here and get no timeout messages.
                for (CFGLDAPServer server : getServerAggregator().getValues()) {
                    if (server.isEnabled()) {
                        try (ValidationMessages nested2 = nested.pushContext(server)) {
                            // A server's -1 falls back first to the data source value and only
                            // then to the system value. These messages report which level will
                            // apply and change nothing.
                            if (server.getBindTimeout() < 0) {
                                if (dsBindTimeoutSet) {
                                    nested2.addInformation("The LDAP-datasource-specified bind timeout value will be used.");
                                } else {
                                    nested2.addInformation("The OSP-system-specified bind timeout value will be used.");
                                }
                            }
                            if (server.getReadTimeout() < 0) {
                                if (dsReadTimeoutSet) {
                                    nested2.addInformation("The LDAP-datasource-specified read timeout value will be used.");
                                } else {
                                    nested2.addInformation("The OSP-system-specified read timeout value will be used.");
                                }
                            } else if (server.getReadTimeout() == 0) {
                                nested2.addInformation("LDAP reads will not time out.");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Validate the reference configuration.
     * @param resolver The resolver.
     * @param messages The messages.
     */
    @Override
    public void validate(ReferenceResolver resolver, ValidationMessages messages) {
        // Reference checks run separately from validate(ValidationMessages). The symmetric key is
        // optional, but if present it must resolve as a single reference. Any error then goes to
        // ConfigUtil.disableIfError with this data source.
        if (isEnabled()) {
            try (ValidationMessages nested = messages.pushContext(this)) {
                getReferenceManager().validate(resolver, nested);
                getReferenceManager().validateOptionalSingleton(resolver, nested, ReferenceType.SYMMETRIC_KEY);
                ConfigUtil.disableIfError(this, nested);
            }
        }
    }

    /**
     * The reference children are appended before the content of the base class. This places them
     * first inside the element.
     */
    @Override
    protected void firstContent(Element element) {
        append(element, getReferenceManager());
        super.firstContent(element);
    }

    @Override
    public Element createElement(Document document) {
        // The defaults given here match the fallbacks in the element constructor: NONE, EDIR,
        // 10000 ms, -1, -1 and true. Keep the two in step so that writing and re-reading give the
        // same values.
        Element element = super.createElement(document);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ADMIN_NAME, getAdminUsername());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ADMIN_PASSWORD, getAdminPassword());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_PASSWORD_ENCODING, getPasswordEncoding(), PasswordEncoding.NONE);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_DIR_TYPE, getDirType(), DirType.EDIR);
        XMLUtil.setPeriodAttributeNS(element, Namespace.NULL, ATTR_IDLE_TIMEOUT, TimeUnit.MILLISECONDS, getIdleTimeout(), IDLELDAP_CONN_TIMEOUT_DEFAULT);
        XMLUtil.setPeriodAttributeNS(element, Namespace.NULL, ATTR_BIND_TIMEOUT, TimeUnit.MILLISECONDS, getBindTimeout(), -1L);
        XMLUtil.setPeriodAttributeNS(element, Namespace.NULL, ATTR_READ_TIMEOUT, TimeUnit.MILLISECONDS, getReadTimeout(), -1L);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_REBIND_ALLOWED, isRebindAllowed(), true);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_DIRTYPE_PLUGIN_JAVA_CLASS, getDirTypePluginJavaClass());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_INSTANCE_STORE_ATTR_NAME, getInstanceStoreAttributeName());
        XMLUtil.setAllNS(element, getNamespace(), TAG_BINARY_ATTRIBUTE, getBinaryAttributes());
        // The server children are appended after the binary attribute children, so they follow
        // them in the element.
        append(element, getServerAggregator());
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int level) {
        builder = super.buildString(builder, level);
        StringUtil.toString(builder, getReferenceManager(), level + 1);
        StringUtil.toString(builder, "Admin Username",                    getAdminUsername(), level + 1);
        // The password is written through the sensitive variant rather than the plain toString
        // used for the other fields.
        StringUtil.toStringSensitive(builder, "Admin password",              getAdminPassword(), level + 1);
        StringUtil.toString(builder, "Password encoding",                    getPasswordEncoding(), level + 1);
        StringUtil.toString(builder, "Directory type",                       getDirType(), level + 1);
        StringUtil.toStringPeriod(builder, "Idle timeout",                   getIdleTimeout(), level + 1);
        StringUtil.toStringPeriod(builder, "Bind timeout",                   getBindTimeout(), -1L, level + 1);
        StringUtil.toStringPeriod(builder, "Read timeout",                   getReadTimeout(), -1L, level + 1);
        StringUtil.toString(builder, "Rebind allowed",                       isRebindAllowed(), level + 1);
        StringUtil.toString(builder, "Directory type plugin class",          getDirTypePluginJavaClass(), level + 1);
        StringUtil.toString(builder, "Instance data store attribute name",   getInstanceStoreAttributeName(), level + 1);
        StringUtil.toStringLabeled(builder, "Binary attributes",             getBinaryAttributes(), level + 1);
        StringUtil.toString(builder, getServers(), level + 1);
        return builder;
    }

    /**
     * This class represents an LDAP data source server.
     */
    public static class CFGLDAPServer extends CFGXmlBase implements HasId, HasIsEnabled {

        private static final String TAG_NAME = "Server";

        private static final String ATTR_HOST = "host";
        private static final String ATTR_SECURE_CONNECTION = "secureConnection";
        private static final String MAX_CONNECTIONS = "maxConnections";
        private static final String ATTR_PORT = "port";


        private static final XMLBaseFactory<CFGLDAPServer> FACTORY =
            new CFGFactoryBase<CFGLDAPServer>(TAG_NAME) {
                @Override
                public CFGLDAPServer newInstance(Element element) { return new CFGLDAPServer(element); }
            };


        /**
         * Return the factory.
         * @return The factory.
         */
        public static XMLBaseFactory<CFGLDAPServer> getFactory() { return FACTORY; }


        private static final SecureConnection SECURE_CONNECTION_DEFAULT = SecureConnection.FALSE;

        public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE =
            new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE);

        private final XmlHasIsEnabledImpl m_isEnabledImpl;
        private String m_host;
        private SecureConnection m_secureConnection = SECURE_CONNECTION_DEFAULT;
        /**
         * The defaults 31 and 389 also appear in the XML reader, the setters, the validation
         * definitions and createElement. Change them together.
         */
        private int m_maxConnections = 31;
        private int m_port = 389;
        private long m_bindTimeout = -1; // in milliseconds, -1 means use default
        private long m_readTimeout = -1; // in milliseconds, -1 means use default


        /**
         * Constructor.
         * @param host The host.
         */
        public CFGLDAPServer(String host) {
            // Port 0 is replaced by 389 in setPort.
            this(host, 0);
        }

        /**
         * Constructor.
         * @param host The host.
         * @param port The port.
         */
        public CFGLDAPServer(String host, int port) {
            // A port of 0 becomes 389 and a maximum of 0 becomes 31 through the setters.
            this(host, port, SECURE_CONNECTION_DEFAULT, 0);
        }

        /**
         * Constructor.
         * @param host The host.
         * @param port The port.
         * @param secure The secure flag.
         * @param maxConnections The maximum pooled connections, or 0 for the default.
         */
        public CFGLDAPServer(String host, int port, SecureConnection secure, int maxConnections) {
            super(TAG_NAME);
            // New servers start out enabled.
            m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
            setHost(host);
            setPort(port);
            setSecureConnection(secure);
            setMaxConnections(maxConnections);
        }

        /**
         * Constructor.
         * @param server The server.
         */
        public CFGLDAPServer(CFGLDAPServer server) {
            super(server);
            m_isEnabledImpl = new XmlHasIsEnabledImpl(this, server.getIsEnabledImpl());
            setHost(server.getHost());
            setPort(server.getPort());
            setSecureConnection(server.getSecureConnection());
            setMaxConnections(server.getMaxConnections());
            setBindTimeout(server.getBindTimeout(), true);
            setReadTimeout(server.getReadTimeout(), true);
        }

        /**
         * Constructor.
         * @param element The element.
         */
        private CFGLDAPServer(Element element) {
            super(element);
            m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
            setHost(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_HOST));
            setSecureConnection(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_SECURE_CONNECTION, SECURE_CONNECTION_DEFAULT));
            setMaxConnections(XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, MAX_CONNECTIONS, 31));
            setPort(XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_PORT, 389));
            // Same two-reading scheme as for the data source: the parsed milliseconds plus a flag
            // for whether the raw text had a period suffix.
            setBindTimeout(XMLUtil.getLongPeriodAttributeNS(element, Namespace.NULL, ATTR_BIND_TIMEOUT, TimeUnit.MILLISECONDS, -1L), DateTimeUtil.isPeriodSuffixed(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_BIND_TIMEOUT)));
            setReadTimeout(XMLUtil.getLongPeriodAttributeNS(element, Namespace.NULL, ATTR_READ_TIMEOUT, TimeUnit.MILLISECONDS, -1L), DateTimeUtil.isPeriodSuffixed(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_READ_TIMEOUT)));
        }

        /**
         * Return the impl.
         * @return The impl.
         */
        protected XmlHasIsEnabledImpl getIsEnabledImpl() { return m_isEnabledImpl; }

        /**
         * Return whether this entity is enabled.
         * @return True if this entity is enabled.
         */
        @Override
        public boolean isEnabled() { return getIsEnabledImpl().isEnabled(); }

        /**
         * Set whether this entity is enabled.
         * @param enable Whether enabled.
         */
        public void setEnabled(boolean enable) { getIsEnabledImpl().setEnabled(enable); }

        /**
         * Return the unique identifier for the object.
         * @return The identifier.
         */
        public String getId() {
            // The id is rebuilt from host and port on every call, not stored. Changing either
            // value changes the id under which the server is looked up and removed.
            return makeId(getHost(), getPort());
        }

        /**
         * Make an id.
         * @param host The host.
         * @param port The port.
         * @return The id.
         */
        public static String makeId(String host, int port) {
            // For example, host "ldap1" with port 636 gives "ldap1:636". A null or undefined host
            // gives "<misconfigured>:389" for the default port, so the id is never null.
            StringBuilder builder = new StringBuilder();
            if (StringUtil.isDefined(host)) {
                builder.append(host);
            } else {
                builder.append("<misconfigured>");
            }
            builder.append(':').append(port);
            return builder.toString();
        }

        /**
         * Return the host.
         * @return The host.
         */
        public String getHost() { return m_host; }

        /**
         * Set the host.
         * @param host The host.
         */
        public void setHost(String host) { m_host = host; }

        /**
         * Return the secure connection flag.
         * @return The secure connection flag.
         */
        public SecureConnection getSecureConnection() { return m_secureConnection; }

        /**
         * Set the secure connection flag.
         * @param secure The secure flag.
         */
        public void setSecureConnection(SecureConnection secure) {
            m_secureConnection = (null != secure) ? secure : SECURE_CONNECTION_DEFAULT;
        }

        /**
         * Get the maximum number of connections.
         * @return The maximum number of connections.
         */
        public int getMaxConnections() { return m_maxConnections; }

        /**
         * Set the maximum pool size; a value that is not positive means use the default.
         * @param maxConnections The maximum connections.
         */
        public void setMaxConnections(int maxConnections) {
            // Zero and negatives fall back to 31. The validation definition accepts 0 for the same
            // reason.
            m_maxConnections = (maxConnections > 0) ? maxConnections : 31;
        }

        /**
         * Return the port.
         * @return The port.
         */
        public int getPort() { return m_port; }

        /**
         * Set the port.
         * @param port The port.
         */
        public void setPort(int port) { m_port = (port > 0) ? port : 389; }

        /**
         * Get the bind timeout, in milliseconds, or -1 to use the default.
         * @return The bind timeout.
         */
        public long getBindTimeout() { return m_bindTimeout; }

        /**
         * Set the bind timeout; a value that is not positive means use the default.
         * @param timeout The timeout.
         */
        public void setBindTimeout(long timeout) { setBindTimeout(timeout, false); }

        /**
         * Set the bind timeout; a value that is not positive means use the default.
         * If the timeout is period-suffixed then it is used as is.  Otherwise it is
         * interpreted as seconds or milliseconds and converted to milliseconds.
         * @param timeout The timeout.
         * @param periodSuffixed True if the timeout has already been suffixed.
         */
        protected void setBindTimeout(long timeout, boolean periodSuffixed) {
            // The order of the tests differs from the data source setter, but the result is the
            // same: only positive unsuffixed values are converted, and values that are not
            // positive become -1.
            if ((timeout > 0) && !periodSuffixed) {
                timeout = DateTimeUtil.secondsOrMillisToMillis(timeout);
            }
            m_bindTimeout = (timeout > 0) ? timeout : -1;
        }

        /**
         * Get the read timeout, in milliseconds, or -1 to use the default.
         * @return The read timeout.
         */
        public long getReadTimeout() { return m_readTimeout; }

        /**
         * Set the read timeout; a value that is not positive means use the default.
         * @param timeout The timeout.
         */
        public void setReadTimeout(long timeout) { setReadTimeout(timeout, false); }

        /**
         * Set the read timeout; a value that is not positive means use the default.
         * If the timeout is period-suffixed then it is used as is.  Otherwise it is
         * interpreted as seconds or milliseconds and converted to milliseconds.
         * @param timeout The timeout.
         * @param periodSuffixed True if the timeout has already been suffixed.
         */
        protected void setReadTimeout(long timeout, boolean periodSuffixed) {
            if ((timeout > 0) && !periodSuffixed) {
                timeout = DateTimeUtil.secondsOrMillisToMillis(timeout);
            }
            // Stored values are -1 or positive, matching the read timeout rule of the data source.
            m_readTimeout = (timeout > 0) ? timeout : -1;
        }

        /**
         * Attribute definitions for validation.
         */
        private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(new AttrDefItem[] {
                ATTR_DEF_ENABLED_DEFAULT_TRUE,
                new AttrDefString   (ATTR_HOST, Required.REQUIRED),
                new AttrDefEnum     (ATTR_SECURE_CONNECTION, SECURE_CONNECTION_DEFAULT).defaultValue(SECURE_CONNECTION_DEFAULT),
                new AttrDefInteger  (MAX_CONNECTIONS, 0, Integer.MAX_VALUE).defaultValue(31),
                new AttrDefTCPPort  (ATTR_PORT).defaultValue(389),
                new AttrDefLong     (ATTR_BIND_TIMEOUT, -1, Long.MAX_VALUE).period(TimeUnit.MILLISECONDS).defaultValue(-1L),
                new AttrDefLong     (ATTR_READ_TIMEOUT, -1, Long.MAX_VALUE).period(TimeUnit.MILLISECONDS).defaultValue(-1L)
            });

        /**
         * Return the collection of validation items for this object.
         * @param references The references.
         * @return The definitions.
         */
        @Override
        public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> references) {
            Collection<ValidationItem> items = super.getValidationItems(references);
            if (null != items) {
                items.addAll(VALIDATION_DEFINITIONS);
            }
            return items;
        }

        /**
         * Value to qualify this objects validation name.
         * @return The qualifier.
         */
        protected String getValidationNameQualifier() {
            // The validation name is qualified by the host:port id, for example "ldap1:636".
            return getId();
        }

        /**
         * Validate the internal consistency of the configuration.
         * @param messages The messages.
         */
        @Override
        public void validate(ValidationMessages messages) {
            if (isEnabled()) {
                try (ValidationMessages nested = messages.pushNestedEntityContext(this)) {
                    super.validate(nested);
                    // Only ports 389 and 636 are checked. TRUE on 389, FALSE on 636 and START_TLS
                    // on 636 give warnings, not errors, and every other port passes without a
                    // message.
                    if ((getSecureConnection() == SecureConnection.TRUE) && (getPort() == 389)) {
                        nested.addWarning("Secure connection is specified but port is 389.");
                    } else if ((getSecureConnection() == SecureConnection.FALSE) && (getPort() == 636)) {
                        nested.addWarning("Secure connection is not specified but port is 636.");
                    } else if ((getSecureConnection() == SecureConnection.START_TLS) && (getPort() == 636)) {
                        nested.addWarning("A StartTLS connection was specified over a secure port.");
                    }
                    ConfigUtil.disableIfError(this, nested);
                }
            }
        }

        /**
         * Method to create an element from this object.
         * @param document The document.
         * @return The element.
         */
        @Override
        public Element createElement(Document document) {
            // The enabled flag is written before the other attributes. Each default passed here
            // matches the fallback used when the element is read.
            Element element = super.createElement(document);
            getIsEnabledImpl().append(element);
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_HOST, getHost());
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SECURE_CONNECTION, getSecureConnection(), SECURE_CONNECTION_DEFAULT);
            XMLUtil.setAttributeNS(element, Namespace.NULL, MAX_CONNECTIONS, getMaxConnections(), 31);
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_PORT, getPort(), 389);
            XMLUtil.setPeriodAttributeNS(element, Namespace.NULL, ATTR_BIND_TIMEOUT, TimeUnit.MILLISECONDS, getBindTimeout(), -1L);
            XMLUtil.setPeriodAttributeNS(element, Namespace.NULL, ATTR_READ_TIMEOUT, TimeUnit.MILLISECONDS, getReadTimeout(), -1L);
            return element;
        }

        @Override
        public StringBuilder buildString(StringBuilder builder, int level) {
            builder = super.buildString(builder, level);
            StringUtil.toString(builder, getIsEnabledImpl(),         level + 1);
            StringUtil.toString(builder, "Host",                     getHost(), level + 1);
            StringUtil.toString(builder, "Secure connection",        getSecureConnection(), level + 1);
            // This label carries its own colon and spacing, unlike the other labels in this list.
            StringUtil.toString(builder, "Maximum connections: ",    getMaxConnections(), level + 1);
            StringUtil.toString(builder, "Port",                     getPort(), level + 1);
            StringUtil.toStringPeriod(builder, "Bind timeout",       getBindTimeout(), -1L, level + 1);
            StringUtil.toStringPeriod(builder, "Read timeout",       getReadTimeout(), -1L, level + 1);
            return builder;
        }
    }

    /**
     * A configuration enumeration.
     */
    public enum SecureConnection implements XMLEnum<SecureConnection> {

        TRUE    ("true"),
        FALSE   ("false"),
        START_TLS("startTls");

        // Members
        private final String m_xmlValue;


        // Constructor
        private SecureConnection(String xmlValue) { m_xmlValue = xmlValue; }


        /**
         *  Get configuration enumeration from the given xml string.
         *
         *  @param xmlValue The input string
         *  @return The matching enumeration item, or this item if none matches
         */
        @Override
        public SecureConnection fromXml(String xmlValue) {
            // Unknown or null input returns the receiver, so the constant a caller passes in acts
            // as the fallback. Matching ignores case, so "STARTTLS" yields START_TLS.
            SecureConnection result = this;
            for (SecureConnection item : values()) {
                if (item.toXml().equalsIgnoreCase(xmlValue)) {
                    result = item;
                    break;
                }
            }
            return result;
        }


        /**
         *  @see XMLEnum#toXml()
         */
        @Override
        public String toXml() { return m_xmlValue; }


        @Override
        public SecureConnection[] enumValues() { return values(); }
    }
}
