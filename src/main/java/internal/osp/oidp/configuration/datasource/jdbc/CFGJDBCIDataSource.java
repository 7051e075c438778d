package internal.osp.oidp.configuration.datasource.jdbc;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.crypto.HashAlgorithm;
import internal.atlaslite.jcce.db.JdbcType;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefConstant;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.PasswordAttr;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.ConfigurationUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.datasource.CFGDataSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGAnnotatedAttrsFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGIdentityData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * JDBCI data source configuration data.
 */
public class CFGJDBCIDataSource
    extends CFGDataSourceBase
    implements HasReferenceValidation
{
    //----------------------------------------------------------------------
    // Class and Instance Data
    //----------------------------------------------------------------------

    private static final String TAG_NAME = "JDBCIDataSource";

    private static final String BAD_KEY_TABLE_MSG =
        "Foreign key table name ''{0}'' referenced by {1}/{2}"
        + " does not exist.";
    private static final String BAD_KEY_COLUMN_MSG =
        "Foreign key column name ''{0}'' for table ''{1}'' referenced"
        + " by {2}/{3} does not exist.";
    private static final String ATTR_ADMIN_USER_NAME = "adminUserName";
    @PasswordAttr
    private static final String ATTR_ADMIN_USER_PASSWORD =
        "adminUserPassword";
    private static final String ATTR_ADMIN_USER_PASSWORD_ENCODING =
        "adminUserPasswordEncoding";
    private static final String ATTR_DB_TYPE = "dbType";
    private static final String ATTR_DB_URL = "dbUrl";
    private static final String ATTR_DB_CLASS = "dbClass";
    private static final String ATTR_JNDI_ENV = "jndiEnvName";
    private static final String ATTR_JNDI_DATA_SOURCE = "jndiDataSourceName";
    private static final String ATTR_USER_TYPE_NAME = "userTypeName";

    public static final String ADMIN_PASSWORD_ENCODING_NONE = "None";
    public static final String ADMIN_PASSWORD_ENCODING_BASE64 = "Base64";
    public static final String ADMIN_PASSWORD_ENCODING_XOR = "XOR";
    private static final String IMPLEMENTATION_CLASS =
        "internal.osp.oidp.service.source.jdbci.JDBCISource";

    private static final Collection<? extends ReferenceType>
        ALLOWED_REFERENCE_TYPES =
            CollectionUtil.finalCollection(
                new ReferenceType[]{ReferenceType.SYMMETRIC_KEY});

    private static final XMLBaseFactory<CFGJDBCIDataSource> FACTORY =
        new CFGAnnotatedAttrsFactoryBase<CFGJDBCIDataSource>(
            TAG_NAME,
            CFGJDBCIDataSource.class)
        {
            @Override
            public CFGJDBCIDataSource newInstance(Element element)
            {
                return new CFGJDBCIDataSource(element);
            }
        };

    private final ReferenceManager m_referenceManager;

    private String m_strAdminUserName;
    private String m_strAdminPassword;
    private String m_strAdminPasswordEncoding;
    private Collection<CFGTable> m_tables = new ArrayList<>();
    private CFGBuildRules m_buildRules;

    private String m_dbType;
    private String m_dbUrl;
    private String m_dbClass;
    private String m_jndiEnvName;
    private String m_jndiDataSourceName;

    // Alphanumeric type name or null
    private String m_userTypeName = null;

    /** Validation definitions for class. */
    private static final Collection<? extends ValidationItem>
        VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(new ValidationItem[]
            {
                new AttrDefString(ATTR_JNDI_ENV),
                new AttrDefString(ATTR_JNDI_DATA_SOURCE),
                new AttrDefString(ATTR_DB_URL),
                new AttrDefString(ATTR_ADMIN_USER_NAME),
                new AttrDefString(ATTR_ADMIN_USER_PASSWORD),
                new AttrDefConstant(
                    ATTR_ADMIN_USER_PASSWORD_ENCODING,
                    CollectionUtil.finalCollection(new String[]
                    {
                        ADMIN_PASSWORD_ENCODING_NONE,
                        ADMIN_PASSWORD_ENCODING_BASE64,
                        ADMIN_PASSWORD_ENCODING_XOR
                    }))
                .defaultValue(ADMIN_PASSWORD_ENCODING_NONE),
                new AttrDefString(ATTR_DB_TYPE, Required.OPTIONAL),
                new AttrDefString(ATTR_DB_CLASS, Required.OPTIONAL),
                new AttrDefString(ATTR_USER_TYPE_NAME, Required.OPTIONAL),
                CFGOReference.ELEMENT_DEF_ZERO_OR_MORE,
                CFGTable.ELEMENT_DEF_ONE_OR_MORE,
                CFGBuildRules.ELEMENT_DEF_ZERO_OR_ONE
            });

    //----------------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------------

    /**
     * Obtain the factory object for this element type.
     *
     * @return Factory object for this class.
     */
    public static XMLBaseFactory<CFGJDBCIDataSource> getFactory()
    {
        return FACTORY;
    }

    /**
     * Constructor.
     *
     * @param strId OSP ID of this element.
     * @param strDescription Administrator identification for this element.
     */
    public CFGJDBCIDataSource(
        String strId,
        String strDescription)
    {
        this(strId, strDescription, null, null, null);
    }

    /**
     * Constructor.
     *
     * @param strId OSP ID of this element.
     * @param strDescription Administrator identification for this element.
     * @param strAdminUserName User name for database admin.
     * @param strAdminPassword Password for database admin.
     * @param strAdminPasswordEncoding How password is encoded.
     */
    public CFGJDBCIDataSource(
        String strId,
        String strDescription,
        String strAdminUserName,
        String strAdminPassword,
        String strAdminPasswordEncoding)
    {
        super(strId, strDescription, TAG_NAME);
        m_referenceManager =
            new ReferenceManager(
                (XMLBase) this,
                (Collection) ALLOWED_REFERENCE_TYPES);
        setAdminUserName(strAdminUserName);
        setAdminPassword(strAdminPassword);
        setAdminPasswordEncoding(strAdminPasswordEncoding);
        setBuildRules(null);
    }

    /**
     * Create JDBCI data source using JNDI name.
     *
     * @param strId OSP ID of this element.
     * @param strDescription Administrator identification for this element.
     * @param jndiEnvName Context for JNDI lookup.
     * @param jndiDataSourceName JNDI name of database connector object.
     */
    public CFGJDBCIDataSource(
        String strId,
        String strDescription,
        String jndiEnvName,
        String jndiDataSourceName)
    {
        super(strId, strDescription, TAG_NAME);

        m_referenceManager =
            new ReferenceManager(
                (XMLBase) this,
                (Collection) ALLOWED_REFERENCE_TYPES);
        setJndiEnvName(jndiEnvName);
        setJndiDataSourceName(jndiDataSourceName);
        setAdminPasswordEncoding(null);
        setBuildRules(null);
    }

    /**
     * Copy constructor.
     *
     * @param other Source for copy.
     */
    public CFGJDBCIDataSource(CFGJDBCIDataSource other)
    {
        super(other);
        m_referenceManager =
            new ReferenceManager(this, other.getReferenceManager());
        setAdminUserName(other.getAdminUserName());
        setAdminPassword(other.getAdminPassword());
        setAdminPasswordEncoding(other.getAdminPasswordEncoding());
        setType(other.getType());
        setUrl(other.getUrl());
        setDBClass(other.getDBClass());
        setUserTypeName(other.getUserTypeName());
        setJndiEnvName(other.getJndiEnvName());
        setJndiDataSourceName(other.getJndiDataSourceName());
        for (CFGTable table : other.getTables()) {
            addTable(new CFGTable(table));
        }
        setBuildRules(new CFGBuildRules(other.getBuildRules()));
    }

    /**
     * Constructor.
     *
     * @param nodeElement Element conatining data.
     */
    private CFGJDBCIDataSource(Element nodeElement)
    {
        super(nodeElement);
        m_referenceManager =
            new ReferenceManager(
                (XMLBase) this,
                (Collection) ALLOWED_REFERENCE_TYPES,
                nodeElement);
        setAdminUserName(
            XMLUtil.getAttributeNS(
                nodeElement,
                Namespace.NULL,
                ATTR_ADMIN_USER_NAME));
        setAdminPassword(
            XMLUtil.getAttributeNS(
                nodeElement,
                Namespace.NULL,
                ATTR_ADMIN_USER_PASSWORD));
        setAdminPasswordEncoding(
            XMLUtil.getAttributeNS(
                nodeElement,
                Namespace.NULL,
                ATTR_ADMIN_USER_PASSWORD_ENCODING,
                ADMIN_PASSWORD_ENCODING_NONE));
        setType(
            XMLUtil.getAttributeNS(nodeElement, Namespace.NULL, ATTR_DB_TYPE));
        setUrl(
            XMLUtil.getAttributeNS(nodeElement, Namespace.NULL, ATTR_DB_URL));
        setDBClass(
            XMLUtil.getAttributeNS(nodeElement, Namespace.NULL, ATTR_DB_CLASS));
        setJndiEnvName(
            XMLUtil.getAttributeNS(nodeElement, Namespace.NULL, ATTR_JNDI_ENV));
        setJndiDataSourceName(
            XMLUtil.getAttributeNS(
                nodeElement,
                Namespace.NULL,
                ATTR_JNDI_DATA_SOURCE));
        setUserTypeName(
            XMLUtil.getAttributeNS(
                nodeElement,
                Namespace.NULL,
                ATTR_USER_TYPE_NAME));
        setTables(
            newCollection(nodeElement, CFGTable.getFactory()));
        setBuildRules(
            newInstance(
                nodeElement,
                CFGBuildRules.getFactory()));
    }

    /** {@inheritDoc} */
    @Override
    public String getJavaClass()
    {
        return IMPLEMENTATION_CLASS;
    }

    /**
     * Retrieve reference manager.
     *
     * @return reference manager.
     */
    protected ReferenceManager getReferenceManager()
    {
        return m_referenceManager;
    }

    /**
     * Get user name for database access.
     *
     * @return Name.
     */
    public String getAdminUserName()
    {
        return m_strAdminUserName;
    }

    /**
     * Set name for accessing database.
     *
     * @param strAdminUserName User name for administrative database access.
     */
    public void setAdminUserName(String strAdminUserName)
    {
        m_strAdminUserName = strAdminUserName;
    }

    /**
     * Get password for accessing database.
     *
     * @return Password in format associated with getAdminPasswordEncoding,
     * or null.
     */
    public String getAdminPassword()
    {
        return m_strAdminPassword;
    }

    /**
     * Set password for accessing database.
     *
     * @param strAdminPassword User password for administrative database
     *  access.
     */
    public void setAdminPassword(String strAdminPassword)
    {
        m_strAdminPassword = strAdminPassword;
    }

    /**
     * Get encoding used.
     *
     * @return {@link #ADMIN_PASSWORD_ENCODING_NONE},
     *  {@link #ADMIN_PASSWORD_ENCODING_BASE64}, or
     *  {@link #ADMIN_PASSWORD_ENCODING_XOR}.
     */
    public String getAdminPasswordEncoding()
    {
        return m_strAdminPasswordEncoding;
    }

    /**
     * Set encoding.
     *
     * @param strAdminPasswordEncoding
     *  {@link #ADMIN_PASSWORD_ENCODING_NONE},
     *  {@link #ADMIN_PASSWORD_ENCODING_BASE64}, or
     *  {@link #ADMIN_PASSWORD_ENCODING_XOR}.
     */
    public void setAdminPasswordEncoding(String strAdminPasswordEncoding)
    {
        m_strAdminPasswordEncoding =
            StringUtil.isDefined(strAdminPasswordEncoding) ?
                strAdminPasswordEncoding :
                ADMIN_PASSWORD_ENCODING_NONE;
    }

    /**
     * Get database type.
     *
     * @return Database type.
     */
    public String getType()
    {
        return m_dbType;
    }

    /**
     * Set database type.
     *
     * @param dbType Type of database.
     */
    public void setType(String dbType)
    {
        m_dbType = dbType;
    }

    /**
     * Get URL to database.
     *
     * @return Database URL.
     */
    public String getUrl()
    {
        return m_dbUrl;
    }

    /**
     * Set URL describing how to access the database.
     *
     * @param url URL for database access
     */
    public void setUrl(String url)
    {
        m_dbUrl = url;
    }

    /**
     * Get JDBC driver class name for database.
     *
     * @return Class name.
     */
    public String getDBClass()
    {
        return m_dbClass;
    }

    /**
     * Set database JDBC driver class name.
     *
     * @param dbClass Class name.
     */
    public void setDBClass(String dbClass)
    {
        m_dbClass = dbClass;
    }

    /**
     * Get the java name space to perform the plugin lookup.
     *
     * @return  The java name space to perform the plugin lookup.
     */
    public String getJndiEnvName()
    {
        return m_jndiEnvName;
    }

    /**
     * Set the java name space to perform the plugin lookup.
     *
     * @param jndiEnvName The java name space for the jndi lookup.
     */
    public void setJndiEnvName(String jndiEnvName)
    {
        m_jndiEnvName = StringUtil.notEmpty(jndiEnvName);
    }

    /**
     * Get the data source name for the plug-in class.
     *
     * @return jndi data source name,
     */
    public String getJndiDataSourceName()
    {
        return m_jndiDataSourceName;
    }

    /**
     * Set the data source name for the plug-in class.
     *
     * @param jndiDataSourceName data source name.
     */
    public void setJndiDataSourceName(String jndiDataSourceName)
    {
        m_jndiDataSourceName = StringUtil.notEmpty(jndiDataSourceName);
    }

    /**
     * Check whether JNDI datasource is to be used.
     *
     * @return True if jndi data source name defined.
     */
    public boolean isUsingJndiSource()
    {
        return StringUtil.isDefined(getJndiDataSourceName());
    }

    /**
     * Get user type name.
     *
     * @return Alphanumeric user type name, or null.
     */
    public String getUserTypeName() {
        return m_userTypeName;
    }

    /**
     * Set user type name.
     *
     * @param strUserTypeName Alphanumeric user type name, or null.
     */
    public void setUserTypeName(String strUserTypeName) {
        m_userTypeName = strUserTypeName;
    }

    /**
     * Get access to list of tables.
     *
     * @return List of tables.
     */
    public Collection<? extends CFGTable> getTables()
    {
        return Collections.unmodifiableCollection(m_tables);
    }

    /**
     * Get access to list of enabled tables.
     *
     * @return List of enabled tables.
     */
    public Collection<? extends CFGTable> getEnabledTables()
    {
        return ConfigUtil.getEnabledInstances(getTables());
    }

    /**
     * Set list of tables.
     *
     * @param tables List of table.
     */
    public void setTables(Collection<? extends CFGTable> tables)
    {
        CollectionUtil.copy(m_tables, tables);
    }

    /**
     * Add a table to the list.
     *
     * @param table Table to add.
     */
    public void addTable(CFGTable table)
    {
        if (null != table) {
            m_tables.add(table);
        }
    }

    /**
     * Get table by name.
     *
     * @param strName Name.
     *
     * @return Table with given name if it exists; otherwise, null.
     */
    public CFGTable getTable(String strName)
    {
        for (CFGTable table : getTables()) {
            if (null != table.getName()
                && table.getName().equalsIgnoreCase(strName)) {
                return table;
            }
        }
        return null;
    }

    /**
     * Remove table by name.
     *
     * @param strName Name.
     *
     * @return True if table removed; otherwise false.
     */
    public boolean removeTable(String strName)
    {
        if (StringUtil.isDefined(strName)) {
            for (Iterator<CFGTable> itCur = m_tables.iterator();
                itCur.hasNext();) {
                CFGTable curTable = itCur.next();
                if (strName.equalsIgnoreCase(curTable.getName())) {
                    itCur.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Remove table.
     *
     * @param table Table to remove.
     *
     * @return True if table was removed.
     */
    public boolean removeTable(CFGTable table)
    {
        return (null != table) && removeTable(table.getName());
    }

    /**
     * Get definition of primary table. If there is only a single table,
     * it is returned even if it is not marked primary.
     *
     * @return Primary table definition, or null if none found.
     */
    public CFGTable getPrimaryTable()
    {
        if (m_tables.size() == 1) {
            return m_tables.iterator().next();
        }
        for (CFGTable table : getTables()) {
            if (table.isPrimary()) {
                return table;
            }
        }
        return null;
    }

    /**
     * Get build rules.
     *
     * @return Build rules.
     */
    public CFGBuildRules getBuildRules()
    {
        return m_buildRules;
    }

    /**
     * Set build rules.
     *
     * @param buildRules Build rules to apply.
     */
    public void setBuildRules(CFGBuildRules buildRules)
    {
        m_buildRules = (buildRules != null) ? buildRules : new CFGBuildRules();
    }

    /**
     * Get RefNId of symmetric key to encrypt the password for JDBC instance
     * data store.
     *
     * @return RefNId, or 120 if none.
     */
    public int getInstanceDataStoreSymmetricKeyRefNId()
    {
        return getReferenceManager().getSingletonRefNId(
            ReferenceType.SYMMETRIC_KEY, 120);
    }

    /**
     * Update the RefNId of symmetric key used to encrypt the password for
     * JDBC instance data store.
     *
     * @param iRefNId New RefNId or -1 for none.
     */
    public void setInstanceDataStoreSymmetricKeyRefNId(int iRefNId)
    {
        if (-1 == iRefNId) {
            getReferenceManager().clear(ReferenceType.SYMMETRIC_KEY);
        } else {
            getReferenceManager().setSingletonRefNId(
                iRefNId, ReferenceType.SYMMETRIC_KEY);
        }
    }

    //----------------------------------------------------------------------
    // Methods overriding CFGDataSourceBase
    //----------------------------------------------------------------------

    /** {@inheritDoc} */
    @Override
    public Collection<ValidationItem> getValidationItems(
        Collection<ValidationItem> workingCollection)
    {
        Collection<ValidationItem> collection =
            super.getValidationItems(workingCollection);

        if (null != collection) {
            collection.addAll(VALIDATION_DEFINITIONS);
        }
        return collection;
    }

    /** {@inheritDoc} */
    @Override
    public void validate(ValidationMessages messages)
    {
        if (isEnabled()) {
            try (ValidationMessages localMessages =
                messages.pushContext(this)) {

                super.validate(localMessages);
                validate(localMessages, getReferenceManager());

                if (isUsingJndiSource()) {
                    if (!StringUtil.isDefined(getJndiEnvName())) {
                        localMessages.addInformation(
                            "No JNDI environment context name; JNDI"
                                + " datasource name specifies both context"
                                + " and name.");
                    }

                    // With a JNDI data source, the direct connection
                    // settings must not be given.
                    if (StringUtil.isDefined(getAdminUserName())) {
                        if (localMessages.isMitigateErrors()) {
                            localMessages.addWarning(
                                "JNDI data source specified;"
                                    + " ignoring DB administrator name.");
                        } else {
                            localMessages.addError(
                                "DB administrator name must not be"
                                    + " specified when using a JNDI data"
                                    + " source.");
                        }
                    }
                    if (StringUtil.isDefined(getAdminPassword())) {
                        if (localMessages.isMitigateErrors()) {
                            localMessages.addWarning(
                                "JNDI data source specified;"
                                    + " ignoring DB administrator password.");
                        } else {
                            localMessages.addError(
                                "DB administrator password must not be"
                                    + " specified when using a JNDI data"
                                    + " source.");
                        }
                    }
                    if (StringUtil.isDefined(getUrl())) {
                        if (localMessages.isMitigateErrors()) {
                            localMessages.addWarning(
                                "JNDI data source specified; ignoring JDBC"
                                    + " connection URL.");
                        } else {
                            localMessages.addError(
                                "JDBC connection URL must not be specified"
                                    + " when using a JNDI data source.");
                        }
                    }
                    if (StringUtil.isDefined(getDBClass())) {
                        if (localMessages.isMitigateErrors()) {
                            localMessages.addWarning(
                                "JNDI data source specified; ignoring JDBC"
                                    + " driver class.");
                        } else {
                            localMessages.addError(
                                "JDBC driver class name must not be"
                                    + " specified when using a JNDI data"
                                    + " source.");
                        }
                    }
                } else {
                    if (!StringUtil.isDefined(getAdminUserName())) {
                        localMessages.addError(
                            "No DB administrator name specified.");
                    }
                    if (!StringUtil.isDefined(getAdminPassword())) {
                        localMessages.addError(
                            "No DB administrator password specified.");
                    }
                    if (!StringUtil.isDefined(getAdminPasswordEncoding())) {
                        localMessages.addWarning(
                            "No DB administrator password encoding specified;"
                                + " using \"None\".");
                    }
                    if (!StringUtil.isDefined(getUrl())) {
                        localMessages.addError("No JDBC connection URL"
                            + " specified.");
                    }
                    if (!StringUtil.isDefined(getDBClass())) {
                        localMessages.addError(
                            "No JDBC driver class name specified.");
                    }
                    if (StringUtil.isDefined(getJndiEnvName())) {
                        if (localMessages.isMitigateErrors()) {
                            localMessages.addWarning(
                                "JDBC URL specified; ignoring JNDI"
                                    + " environment context name.");
                        } else {
                            localMessages.addError(
                                "JNDI environment context name must not be"
                                    + " specified when using a JDBC URL.");
                        }
                    }
                    if (StringUtil.isDefined(getJndiDataSourceName())) {
                        if (localMessages.isMitigateErrors()) {
                            localMessages.addWarning(
                                "JDBC URL specified; ignoring JNDI data source"
                                    + " name.");
                        } else {
                            localMessages.addError(
                                "JNDI data source name must not be specified"
                                    + " when using a JDBC URL.");
                        }
                    }
                }

                validate(localMessages, getTables());
                if (getEnabledTables().isEmpty()) {
                    localMessages.addError("No enabled table(s) specified.");
                } else {
                    if (localMessages.isMitigateErrors()) {
                        ConfigurationUtil.disableDuplicateIds(
                            getEnabledTables(),
                            localMessages,
                            (CFGTable i) -> i.getName());
                    }

                    int iPrimaryCount = 0;
                    Collection<String> collectionNames = new ArrayList<>();
                    Collection<String> collectionNameSet = new HashSet<>();
                    Collection<String> collectionAliases = new ArrayList<>();
                    Collection<String> collectionAliasSet = new HashSet<>();

                    for (CFGTable i : getEnabledTables()) {
                        if (i.isPrimary()) {
                            iPrimaryCount++;
                        }
                        if (StringUtil.isDefined(i.getAlias())) {
                            collectionAliases.add(i.getAlias());
                            collectionAliasSet.add(i.getAlias());
                        }
                        if (StringUtil.isDefined(i.getName())) {
                            collectionNames.add(i.getName());
                            collectionNameSet.add(i.getName());
                        }
                    }

                    if ((iPrimaryCount == 0) && (getTables().size() > 1)) {
                        localMessages.addError("No primary table specified.");
                    }
                    if (iPrimaryCount > 1) {
                        if (localMessages.isMitigateErrors()) {
                            localMessages.addWarning(
                                "More than one primary table specified."
                                    + " All but the first so marked will be"
                                    + " set to non-primary");
                            boolean fOneSeen = false;
                            for (CFGTable table : getTables()) {
                                if (table.isPrimary()) {
                                    if (!fOneSeen) {
                                        fOneSeen = true;
                                    } else {
                                        table.setPrimary(false);
                                    }
                                }
                            }
                        } else {
                            localMessages.addError(
                                "More than one primary table specified.");
                        }
                    }

                    if (collectionAliases.size() != collectionAliasSet.size()) {
                        localMessages.addError(
                            "One or more table aliases are specified more"
                                + " than once.");
                    }

                    if (collectionNames.size() != collectionNameSet.size()) {
                        localMessages.addError(
                            "One or more table names are specified more than"
                                + " once.");
                    }


                    for (CFGTable table : getEnabledTables()) {
                        for (CFGColumn column : table.getColumns()) {
                            for (CFGForeignKey fk : column.getForeignKeys()) {
                                CFGTable checkTable = getTable(
                                    fk.getTableName());
                                if (checkTable == null) {
                                    localMessages.addError(MessageFormat.format(
                                        BAD_KEY_TABLE_MSG,
                                        fk.getTableName(),
                                        table.getValidationName(),
                                        column.getValidationName()));
                                } else {
                                    CFGColumn checkColumn =
                                        checkTable.getColumn(
                                            fk.getColumnName());
                                    if (checkColumn == null) {
                                        localMessages.addError(
                                            MessageFormat.format(
                                                BAD_KEY_COLUMN_MSG,
                                                fk.getColumnName(),
                                                checkTable.getName(),
                                                table.getValidationName(),
                                                column.getValidationName()));
                                    }
                                }
                            }
                        }
                    }
                }

                validate(localMessages, getBuildRules());
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void validate(
        ReferenceResolver context,
        ValidationMessages messages)
    {
        if (isEnabled()) {
            try (ValidationMessages localMessages =
                messages.pushContext(this)) {
                getReferenceManager().validate(context, localMessages);
                getReferenceManager().validateOptionalSingleton(
                    context, localMessages, ReferenceType.SYMMETRIC_KEY);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void firstContent(Element nodeParent)
    {
        append(nodeParent, getReferenceManager());
        super.firstContent(nodeParent);
    }

    /** {@inheritDoc} */
    @Override
    public Element createElement(Document doc)
    {
        Element nodeResult = super.createElement(doc);
        XMLUtil.setAttributeNS(nodeResult,
            Namespace.NULL,
            ATTR_ADMIN_USER_NAME,
            getAdminUserName());
        XMLUtil.setAttributeNS(nodeResult,
            Namespace.NULL,
            ATTR_ADMIN_USER_PASSWORD,
            getAdminPassword());
        XMLUtil.setAttributeNS(nodeResult,
            Namespace.NULL,
            ATTR_ADMIN_USER_PASSWORD_ENCODING,
            getAdminPasswordEncoding(),
            ADMIN_PASSWORD_ENCODING_NONE);
        XMLUtil.setAttributeNS(nodeResult,
            Namespace.NULL,
            ATTR_DB_TYPE,
            getType());
        XMLUtil.setAttributeNS(nodeResult,
            Namespace.NULL,
            ATTR_DB_URL,
            getUrl());
        XMLUtil.setAttributeNS(nodeResult,
            Namespace.NULL,
            ATTR_DB_CLASS,
            getDBClass());
        XMLUtil.setAttributeNS(nodeResult,
            Namespace.NULL,
            ATTR_JNDI_ENV,
            getJndiEnvName());
        XMLUtil.setAttributeNS(nodeResult,
            Namespace.NULL,
            ATTR_JNDI_DATA_SOURCE,
            getJndiDataSourceName());
        XMLUtil.setAttributeNS(nodeResult,
            Namespace.NULL,
            ATTR_USER_TYPE_NAME,
            getUserTypeName());
        append(nodeResult, getTables());
        append(nodeResult, getBuildRules());
        return nodeResult;
    }

    /** {@inheritDoc} */
    @Override
    public StringBuilder buildString(
        StringBuilder result,
        int indent)
    {
        result = super.buildString(result, indent);
        StringUtil.toString(result,
            getReferenceManager(),
            indent + 1);
        StringUtil.toString(result,
            "Admin User Name",
            getAdminUserName(),
            indent + 1);
        StringUtil.toString(result,
            "Admin User Password Encoding",
            getAdminPasswordEncoding(),
            indent + 1);
        StringUtil.toString(result,
            "Database Type",
            getType(),
            indent + 1);
        StringUtil.toString(result,
            "Database URL",
            getUrl(),
            indent + 1);
        StringUtil.toString(result,
            "Database JDBC driver classname",
            getDBClass(),
            indent + 1);
        StringUtil.toString(result,
            "JNDI environment context name",
            getJndiEnvName(),
            indent + 1);
        StringUtil.toString(result,
            "JNDI data source name",
            getJndiDataSourceName(),
            indent + 1);
        StringUtil.toString(result,
            "User Type Name",
            getUserTypeName(),
            indent + 1);
        StringUtil.toString(result,
            getTables(),
            indent + 1);
        StringUtil.toString(result,
            getBuildRules(),
            indent + 1);
        return result;
    }

    //----------------------------------------------------------------------
    // Nested Classes
    //----------------------------------------------------------------------

    /**
     * Database build rules.
     */
    public static class CFGBuildRules
        extends XMLBase
    {
        /** Build rule controlling build of JDBC SQL statements. */
        public enum JDBCBuildRules
            implements XMLEnum<JDBCBuildRules>
        {
            /** Invalid rule. */
            INVALID ("invalid", false),
            /** If set true, always include "as" for table alias definitions.
             */
            TABLE_ALIAS_USING_AS ("TableAliasUsingAs", true),
            /**
             * If set true, always include table alias after "from" clause
             * on update statement.
             */
            UPDATE_TABLE_ALIAS_USING_FROM ("UpdateTableAliasUsingFrom", true),
            /**
             * If set true, do not put parentheses around left side assignment
             * in SET clause of the form
             * <code>UPDATE table_name SET (column1, column2) = ...</code>.
             */
            UPDATE_OMIT_PARENTHESES ("UpdateOmitParentheses", true),
            /**
             * If set true, always include a terminating semicolon on
             * all DML statements.
             */
            STATEMENT_WITH_SEMICOLON ("StatementWithSemicolon", true),
            /**
             * If set true, generate stored procedures such that they use "
             * return value" (the function return code) as a boolean
             * indicating success or failure.
             */
            CALLS_RETURN_BOOLEAN ("CallsReturnBoolean", true);

            /**
             * Constructor.
             *
             * @param xmlValue Value used as element tag in XML.
             * @param fBoolean True if content should be boolean.
             */
            private JDBCBuildRules(String xmlValue, boolean fBoolean)
            {
                m_xml = xmlValue;
                m_boolean = fBoolean;
            }

            /** {@inheritDoc} */
            @Override
            public JDBCBuildRules[] enumValues()
            {
                return values();
            }

            /** {@inheritDoc} */
            @Override
            public JDBCBuildRules fromXml(String xmlValue)
            {
                JDBCBuildRules eResult = this;

                for (JDBCBuildRules e : values()) {
                    if (e.toXml().equalsIgnoreCase(xmlValue)
                        || e.toString().equalsIgnoreCase(xmlValue)) {
                        eResult = e;
                        break;
                    }
                }
                return eResult;
            }

            /**
             * Check whether rule requires boolean content.
             *
             * @return True if rule requires boolean content.
             */
            public boolean isBoolean()
            {
                return m_boolean;
            }

            /** {@inheritDoc} */
            @Override
            public String toXml()
            {
                return m_xml;
            }

            /** Value used as tag in XML. */
            private final String m_xml;
            /** Flag indicating content should be boolean. */
            private final boolean m_boolean;
        }

        /** Build rules element. */
        private static final String TAG_NAME = "BuildRules";
        /** Element declaration for this element. */
        public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_ONE =
            new ElementDefStaticChild(
                TAG_NAME,
                CFGOConstants.CFGO_NS,
                Cardinality.ZEROORONE);

        /**
         * Get the factory object for this element type.
         *
         * @return Factory object for this class.
         */
        public static XMLBaseFactory<CFGBuildRules> getFactory()
        {
            return FACTORY;
        }

        private static final XMLBaseFactory<CFGBuildRules> FACTORY =
            new CFGFactoryBase<CFGBuildRules>(TAG_NAME)
        {
            @Override
            public CFGBuildRules newInstance(Element nodeElement)
            {
                return new CFGBuildRules(nodeElement);
            }
        };

        /**
         * Constructor.
         */
        public CFGBuildRules()
        {
            super(TAG_NAME, CFGOConstants.CFGO_NS);
        }

        /**
         * Copy constructor.
         *
         * @param other Instance to copy.
         */
        public CFGBuildRules(CFGBuildRules other)
        {
            super(other);
            for (Map.Entry<JDBCBuildRules, String> entry :
                    other.getRules().entrySet()) {
                addRule(entry.getKey(), entry.getValue());
            }
        }

        /**
         * Constructor.
         *
         * @param nodeElement Element conatining data.
         */
        private CFGBuildRules(Element nodeElement)
        {
            super(nodeElement);

            for (Element node :
                (Collection<Element>) (Collection)
                    XMLUtil.getChildElementsByQName(nodeElement, RULE_NAMES)) {
                JDBCBuildRules buildRule =
                    JDBCBuildRules.INVALID.fromXml(node.getLocalName());
                if (buildRule == JDBCBuildRules.INVALID) {
                    getConstructionMessages().addConstructionError(
                        "Invalid rule found: " + node.getLocalName());
                } else {
                    addRule(buildRule, XMLUtil.getText(node));
                }
            }
        }

        /**
         * Get all rules.
         *
         * @return Rules as a read-only Map keyed by {@link JDBCBuildRules}
         * enumeration value with the {@link String} value for that rule.
         */
        public Map<JDBCBuildRules, String> getRules()
        {
            return Collections.unmodifiableMap(m_rules);
        }

        /**
         * Check whether no rules present.
         *
         * @return True if no rules present.
         */
        public boolean isEmpty()
        {
            return getRules().isEmpty();
        }

        /**
         * Add a rule for the library.
         *
         * @param rule The rule to be applied.
         * @param value The value for the rule.
         */
        public void addRule(JDBCBuildRules rule, String value)
        {
            if ((rule != null) && (rule != JDBCBuildRules.INVALID)) {
                m_rules.put(rule, value);
            }
        }

        /**
         * Add a rule for the library.
         *
         * @param rule The rule to be applied.
         * @param value The value for the rule.
         */
        public void addRule(JDBCBuildRules rule, boolean value)
        {
            addRule(rule, Boolean.toString(value));
        }

        /**
         * Get string value of the specified rule.
         *
         * @param rule Rule to retrieve.
         * @param defaultValue Default value to return if rule not specified
         *  in configuration.
         *
         * @return Rule value, or defaultValue if not defined.
         */
        public String getRule(JDBCBuildRules rule, String defaultValue)
        {
            String value = getRules().get(rule);
            if (value == null) {
                value = defaultValue;
            }
            return value;
        }

        /**
         * Get boolean value of the specified rule.
         *
         * @param rule Rule to retrieve.
         * @param defaultValue Default value to return if rule not specified
         *  in configuration.
         *
         * @return Boolean value of rule.
         */
        public boolean getBooleanRule(JDBCBuildRules rule, boolean defaultValue)
        {
            boolean value = defaultValue;

            String stringValue = getRules().get(rule);
            if (null != stringValue) {
                value = Boolean.valueOf(stringValue);
            }
            return value;
        }

        /**
         * Remove a specific rule from configuration.
         *
         * @param rule Rule to remove.
         *
         * @return True if rule was previously set.
         */
        public boolean removeRule(JDBCBuildRules rule)
        {
            boolean isRemoved = getRules().containsKey(rule);
            m_rules.remove(rule);
            return isRemoved;
        }

        /** {@inheritDoc} */
        @Override
        public Collection<ValidationItem> getValidationItems(
            Collection<ValidationItem> workingCollection)
        {
            Collection<ValidationItem> collection =
                super.getValidationItems(workingCollection);

            if (null != collection) {
                for (QName name : RULE_NAMES) {
                    collection.add(new ElementDefStaticChild(
                        name.getLocalName(),
                        CFGOConstants.CFGO_NS,
                        Cardinality.ZEROORONE));
                }
            }
            return collection;
        }

       /** {@inheritDoc} */
        @Override
        public void validate(ValidationMessages messages)
        {
            try (ValidationMessages localMessages =
                messages.pushContext(this)) {
                super.validate(localMessages);

                for (Map.Entry<JDBCBuildRules, String> entry
                    : getRules().entrySet()) {
                    if (entry.getKey().isBoolean()) {
                        String boolValue = entry.getValue();
                        if (!Boolean.TRUE.toString().equals(boolValue)
                            && !Boolean.FALSE.toString().equals(boolValue)) {
                            if (localMessages.isMitigateErrors()) {
                                localMessages.addWarning(
                                    "Value for "
                                        + entry.getKey().toXml()
                                        + " must be true or false. "
                                        + "Ignoring invalid value and using "
                                        + "false.");
                            } else {
                                localMessages.addError(
                                    "Value for "
                                        + entry.getKey().toXml()
                                        + " must be true or false.");
                            }
                        }
                    }
                }
            }
        }

        /** {@inheritDoc} */
        @Override
        public Element createElement(Document doc)
        {
            final Element nodeResult = super.createElement(doc);

            for (final Map.Entry<JDBCBuildRules, String> entry :
                getRules().entrySet()) {
                XMLUtil.setNS(nodeResult,
                    getNamespace(),
                    entry.getKey().toXml(),
                    entry.getValue());
            }
            return nodeResult;
        }

        /** {@inheritDoc} */
        @Override
        public StringBuilder buildString(StringBuilder result, int indent)
        {
            result = super.buildString(result, indent);
            StringUtil.toString(result,
                "Rule",
                "Value",
                getRules(),
                indent + 1);
            return result;
        }

        /** Table containing rules. */
        private final Map<JDBCBuildRules, String> m_rules =
            new HashMap<>();
        /** List of all possible rule names as QNames so that unspecified
         * rules can be efficiently selected from an XML element.
         */
        private static final Collection<? extends QName> RULE_NAMES;

        /*
         * Static initialization of rule names.
         */
        static {
            Collection<QName> collection =
                new ArrayList<>(JDBCBuildRules.values().length - 1);
            for (JDBCBuildRules rule : JDBCBuildRules.values()) {
                if (rule != JDBCBuildRules.INVALID) {
                    collection.add(
                        new QName(
                            rule.toXml(),
                            CFGOConstants.CFGO_NS));
                }
            }
            RULE_NAMES = Collections.unmodifiableCollection(collection);
        }
    }


    /**
     * Table configuration data.
     */
    public static final class CFGTable
        extends XMLBase
        implements HasIsEnabled
    {
        //----------------------------------------------------------------------
        // Class and Instance Data
        //----------------------------------------------------------------------

        /** Table tag. */
        private static final String TAG_TABLE = "Table";
        /** Attribute name name. */
        private static final String ATTR_NAME = "name";
        /** Attribute alias name. */
        private static final String ATTR_ALIAS = "alias";
        /** Primary wanted? */
        private static final String ATTR_PRIMARY = "primary";

        /** Element declaration for this element. */
        public static final ElementDefStaticChild ELEMENT_DEF_ONE_OR_MORE =
            new ElementDefStaticChild(
                TAG_TABLE,
                CFGOConstants.CFGO_NS,
                Cardinality.ONEORMORE);

        /**
         * Get the factory object for this element type.
         *
         * @return Factory object for this class.
         */
        public static XMLBaseFactory<CFGTable> getFactory()
        {
            return FACTORY;
        }

        /** Factory Instance. */
        private static final XMLBaseFactory<CFGTable> FACTORY =
                new CFGFactoryBase<CFGTable>(TAG_TABLE)
        {

            @Override
            public CFGTable newInstance(Element nodeElement)
            {
                return new CFGTable(nodeElement);
            }
        };

        /**
         * Constructor.
         *
         * @param strName Name for table.
         */
        public CFGTable(String strName)
        {
            super(TAG_TABLE, CFGOConstants.CFGO_NS);
            m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
            m_name = strName;
        }

        /**
         * Copy constructor.
         *
         * @param other Instance to copy.
         */
        public CFGTable(CFGTable other)
        {
            super(other);
            m_isEnabledImpl =
                new XmlHasIsEnabledImpl(this, other.getIsEnabledImpl());
            m_name = other.getName();
            setAlias(other.getAlias());
            setPrimary(other.isPrimary());
            final Collection<? extends CFGColumn> otherColumns =
                other.getColumns();
            for (final CFGColumn column : otherColumns) {
                addColumn(new CFGColumn(column));
            }
        }

        /**
         * Constructor.
         *
         * @param nodeElement Element conatining data.
         */
        private CFGTable(Element nodeElement)
        {
            super(nodeElement);

            m_isEnabledImpl = new XmlHasIsEnabledImpl(this,
                true,
                nodeElement);
            m_name =
                XMLUtil.getAttributeNS(nodeElement, Namespace.NULL, ATTR_NAME);
            setAlias(
                XMLUtil.getAttributeNS(nodeElement, Namespace.NULL, ATTR_ALIAS));
            setPrimary(
                XMLUtil.getBooleanAttributeNS(
                    nodeElement,
                    Namespace.NULL,
                    ATTR_PRIMARY,
                    false));
            setColumns(
                newCollection(nodeElement, CFGColumn.getFactory()));
        }

        /**
         * Get the enable/disable support.
         *
         * @return Enable/disable support.
         */
        protected XmlHasIsEnabledImpl getIsEnabledImpl()
        {
            return m_isEnabledImpl;
        }

        /** {@inheritDoc} */
        @Override
        public boolean isEnabled()
        {
            return getIsEnabledImpl().isEnabled();
        }

        /**
         * Enable or disable this table.
         *
         * @param enabled True to enable.
         */
        public void setEnabled(boolean enabled)
        {
            getIsEnabledImpl().setEnabled(enabled);
        }

        /**
         * Get name cooresponding to this table.
         *
         * @return Table name.
         */
        public String getName()
        {
            return m_name;
        }

        /**
         * Get alias name cooresponding to this table. This is optional.
         * Its purpose is to avoid naming conflicts between tables joined
         * using an SQL "FROM" clause.
         *
         * @return Table alias.
         */
        public String getAlias()
        {
            return m_alias;
        }

        /**
         * Set alias for table.
         *
         * @param alias Table alias.
         */
        public void setAlias(String alias)
        {
            m_alias = alias;
        }

        /**
         * Check whether this is the primary table. If there is only one
         * table, it is treated as primary even if it is not marked as such.
         *
         * @return True if table is primary. Defaults to false.
         */
        public boolean isPrimary()
        {
            return m_primary;
        }

        /**
         * Set whether this is the primary table.
         *
         * @param primary True if table is primary.
         */
        public void setPrimary(boolean primary)
        {
            m_primary = primary;
        }

        /**
         * Get column definitions.
         *
         * @return Column definitions as a read-only collection
         * .
         */
        public Collection<? extends CFGColumn> getColumns()
        {
            return Collections.unmodifiableCollection(m_columns);
        }

        /**
         * Get enabled column definitions.
         *
         * @return Column definitions as a read-only collection
         */
        public Collection<? extends CFGColumn> getEnabledColumns()
        {
            return ConfigUtil.getEnabledInstances(getColumns());
        }

        /**
         * Set schema column definitions.
         *
         * @param columns Column definitions.
         */
        public void setColumns(Collection<? extends CFGColumn> columns)
        {
            CollectionUtil.copy(m_columns, columns);
        }

        /**
         * Add a schema column definition.
         *
         * @param column to be added to the table.
         */
        public void addColumn(CFGColumn column)
        {
            if (null != column) {
                m_columns.add(column);
            }
        }

        /**
         * Get column definition.
         *
         * @param strName Column name.
         *
         * @return column with given name if it exists; otherwise, <code>null</code>.
         */
        public CFGColumn getColumn(String strName)
        {
            for (CFGColumn attribute : getColumns()) {
                if (null != attribute.getName()
                    && attribute.getName().equalsIgnoreCase(strName)) {
                    return attribute;
                }
            }
            return null;
        }

        /**
         * Get definition for enabled column.
         *
         * @param strName Column name.
         *
         * @return Enabled column with given name if it exists; otherwise, <code>null</code>.
         */
        public CFGColumn getEnabledColumn(String strName)
        {
            for (CFGColumn attribute : getColumns()) {
                if (attribute.isEnabled()
                    && (null != attribute.getName())
                    && attribute.getName().equalsIgnoreCase(strName)) {
                    return attribute;
                }
            }
            return null;
        }

        /**
         * Remove definition by column name.
         *
         * @param strName Name of column to be removed from the table definition.
         *
         * @return True if schema column definition is removed.
         */
        public boolean removeColumn(String strName)
        {
            if (StringUtil.isDefined(strName)) {
                for (Iterator<CFGColumn> itCur = m_columns.iterator();
                    itCur.hasNext();) {
                    CFGColumn curAttribute = itCur.next();
                    if (strName.equalsIgnoreCase(curAttribute.getName())) {
                        itCur.remove();
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Remove a schema column definition.
         *
         * @param column to be removed from the table definition.
         *
         * @return True if schema definition is removed.
         */
        public boolean removeColumn(CFGColumn column)
        {
            return (null != column) && removeColumn(column.getName());
        }

        /**
         * Get list of enabled primary key schema columns.
         *
         * @return schema columns that are marked as primary key.
         */
        public Collection<? extends CFGColumn> getPrimaryKeyColumns()
        {
            Collection<CFGColumn> list = new ArrayList<>();

            for (CFGColumn column : getEnabledColumns()) {
                if (column.isPrimaryKey()) {
                    list.add(column);
                }
            }
            return list;
        }

        /**
         * Get list of enabled schema columns marked as used for name
         * construction.
         *
         * @return schema columns that are marked as allowed as name constructs.
         */
        public Collection<? extends CFGColumn> getNamingColumns()
        {
            Collection<CFGColumn> list = new ArrayList<>();

            for (CFGColumn column : getEnabledColumns()) {
                if (column.getUse() == CFGColumn.ColumnUse.NAMING) {
                    list.add(column);
                }
            }
            return list;
        }

        /**
         * Get column marked as the object class. This will be a column
         * describing the type of "thing" represented by each row. If more
         * than one is marked, the first column found is returned.
         *
         * @return Column marked as object class column.
         */
        public CFGColumn getObjectClassColumn()
        {
            return getColumnWithUse(CFGColumn.ColumnUse.OBJECT_CLASS);
        }

        /**
         * Get column marked as the column containing a password. If more
         * than one is marked, the first column found is returned.
         *
         * @return Column marked as password column.
         */
        public CFGColumn getPasswordColumn()
        {
            return getColumnWithUse(CFGColumn.ColumnUse.PASSWORD);
        }

        /**
         * Get enabled column of specific use.
         *
         * @param use Use of column to be located.
         *
         * @return First enabled column of the specified use, or null.
         */
        public CFGColumn getColumnWithUse(CFGColumn.ColumnUse use)
        {
            for (CFGColumn column : getEnabledColumns()) {
                if (column.getUse() == use) {
                    return column;
                }
            }
            return null;
        }

        /** {@inheritDoc} */
        @Override
        public Collection<ValidationItem> getValidationItems(
            Collection<ValidationItem> workingCollection)
        {
            Collection<ValidationItem> collection =
                super.getValidationItems(workingCollection);

            if (null != collection) {
                collection.addAll(VALIDATION_DEFINITIONS);
            }
            return collection;
        }

        /**
         * Get qualifier used in the validation name.
         *
         * @return Table name.
         */
        protected String getValidationNameQualifier()
        {
            return getName();
        }

        /** {@inheritDoc} */
        @Override
        public void validate(ValidationMessages messages)
        {
            if (isEnabled()) {
                try (ValidationMessages localMessages =
                    messages.pushNestedEntityContext(this)) {
                    super.validate(localMessages);

                    // Single-value checks follow:
                    if (!StringUtil.isDefined(getName())) {
                        localMessages.addError("Name is not specified.");
                    }

                    if (getColumns().isEmpty()) {
                        localMessages.addError("No columns defined.");
                    } else {
                        validate(localMessages, getColumns());
                        if (localMessages.isMitigateErrors()) {
                            ConfigurationUtil.disableDuplicateIds(
                                getEnabledColumns(),
                                localMessages,
                                (CFGColumn i) -> i.getName());
                        }
                        boolean fFoundPrimaryKey = false;
                        int iObjectClassColumns = 0;
                        for (CFGColumn column : getEnabledColumns()) {
                            if (column.isPrimaryKey()) {
                                fFoundPrimaryKey = true;
                            }
                            if (column.getUse()
                                == CFGColumn.ColumnUse.OBJECT_CLASS) {
                                iObjectClassColumns++;
                            }
                        }

                        if (!fFoundPrimaryKey && isPrimary()) {
                            localMessages.addError(
                                "No primary key defined. At least one "
                                    + "enabled column must be marked as "
                                    + "supplying the primary key for a "
                                    + "primary table.");
                        }
                        if (iObjectClassColumns > 1) {
                            if (localMessages.isMitigateErrors()) {
                                localMessages.addWarning(
                                    "More than a single, enabled object class"
                                        + " column specified. All but the first"
                                        + " will be ignored.");
                            } else {
                                localMessages.addError(
                                    "More than a single, enabled object class"
                                        + " column specified.");
                            }
                        }
                    }

                    ConfigUtil.disableIfError(this, localMessages);
                }
            }
        }

        /** {@inheritDoc} */
        @Override
        public Element createElement(Document doc)
        {
            Element nodeResult = super.createElement(doc);

            getIsEnabledImpl().append(nodeResult);

            XMLUtil.setAttributeNS(nodeResult,
                    Namespace.NULL,
                    ATTR_NAME,
                    getName());
            XMLUtil.setAttributeNS(nodeResult,
                    Namespace.NULL,
                    ATTR_ALIAS,
                    getAlias());
            XMLUtil.setAttributeNS(nodeResult,
                    Namespace.NULL,
                    ATTR_PRIMARY,
                    isPrimary(),
                    false);
            append(nodeResult, getColumns());

            return nodeResult;
        }

        /** {@inheritDoc} */
        @Override
        public StringBuilder buildString(StringBuilder result, int indent)
        {
            result = super.buildString(result, indent);

            StringUtil.toString(result,
                getIsEnabledImpl(),
                indent + 1);
            StringUtil.toString(result,
                "Name",
                getName(),
                indent + 1);
            StringUtil.toString(result,
                "Alias",
                getAlias(),
                indent + 1);
            StringUtil.toString(result,
                "Primary",
                Boolean.valueOf(isPrimary()),
                indent + 1);
            StringUtil.toString(result,
                getColumns(),
                indent + 1);
            return result;
        }

        /** {@inheritDoc} */
        @Override
        public int hashCode()
        {
            return HashCodeUtil.hash(
                super.hashCode(),
                getName());
        }

        /** {@inheritDoc} */
        @Override
        public boolean equals(Object other)
        {
            boolean result = this == other;

            if (!result
                && super.equals(other)) {
                if (other instanceof CFGTable) {
                    result = StringUtil.areReferencesEqual(getName(),
                        ((CFGTable)other).getName());
                }
            }
            return result;
        }

        /** The enable/disable support. */
        private final XmlHasIsEnabledImpl m_isEnabledImpl;
        /** Name of table. */
        private final String m_name;
        /** List of columns. */
        private final Collection<CFGColumn> m_columns =
            new ArrayList<>();
        /** Table alias name. */
        private String m_alias;
        /** Primary table? */
        private boolean m_primary = false;

        private static final Collection<? extends ValidationItem>
            VALIDATION_DEFINITIONS =
                CollectionUtil.finalCollection(new ValidationItem[]
                {
                    ATTR_DEF_ENABLED_DEFAULT_TRUE,
                    new AttrDefString(ATTR_NAME),
                    new AttrDefString(ATTR_ALIAS),
                    new AttrDefBoolean(ATTR_PRIMARY).defaultValue(false),
                    CFGColumn.ELEMENT_DEF_ONE_OR_MORE
                });
    }

    /**
     * Table column configuration data.
     */
    public static final class CFGColumn
        extends XMLBase
        implements HasIsEnabled
    {
        //----------------------------------------------------------------------
        // Class and Instance Data
        //----------------------------------------------------------------------

        /** Column tag. */
        private static final String TAG_COLUMN = "Column";
        /** Attribute name name. */
        private static final String ATTR_NAME = "name";
        /** Attribute name type. */
        private static final String ATTR_TYPE = "type";
        /** Attribute name use. */
        private static final String ATTR_USE = "use";
        /** Attribute for salted hash passwords. */
        private static final String ATTR_SALTED_HASH = "saltedHash";
        /** Attribute name hashAlgorithm. */
        private static final String ATTR_HASH_ALGORITHM = "hashAlgorithm";
        /** Attribute sensitive. */
        private static final String ATTR_SENSITIVE = "sensitive";
        /** Is column primary key? */
        private static final String ATTR_PRIMARY_KEY = "primaryKey";
        /** Allow as attribute? */
        private static final String ATTR_ATTRIBUTE = "attribute";

        /** Uses a column can serve. */
        public enum ColumnUse
            implements XMLEnum<ColumnUse>
        {
            /** Normal column. */
            NORMAL ("normal"),
            /** Column mapping to an ID field. */
            NAMING ("naming"),
            /** Column supplying the password. */
            PASSWORD ("password"),
            /** Column supplying the object class. */
            OBJECT_CLASS ("objectclass"),
            /** Column designating account as disabled. */
            ACCOUNT_DISABLED ("accountDisabled"),
            /** Column designating account as enabled. */
            ACCOUNT_ENABLED ("accountEnabled"),
            /** Column containing not-before date for the account. */
            ACCOUNT_NOT_BEFORE ("accountNotBefore"),
            /** Column containing not-after date for the account. */
            ACCOUNT_NOT_AFTER ("accountNotAfter"),
            /** Column containing authentication state. */
            AUTHENTICATION_STATE ("authenticationState");

            /**
             * Constructor.
             *
             * @param value Value used as element tag in XML.
             */
            private ColumnUse(String value)
            {
                m_xmlValue = value;
            }

            /** {@inheritDoc} */
            @Override
            public ColumnUse[] enumValues()
            {
                return ColumnUse.values();
            }

            /** {@inheritDoc} */
            @Override
            public ColumnUse fromXml(String xmlValue)
            {
                return XMLEnumImpl.fromXml(
                    xmlValue,
                    ColumnUse.NORMAL);
            }

            /** {@inheritDoc} */
            @Override
            public String toXml()
            {
                return m_xmlValue;
            }

            /** Value used as tag in XML. */
            private final String m_xmlValue;
        }

        /** Element declaration for this element. */
        public static final ElementDefStaticChild ELEMENT_DEF_ONE_OR_MORE =
            new ElementDefStaticChild(
                TAG_COLUMN,
                CFGOConstants.CFGO_NS,
                Cardinality.ONEORMORE);

        /**
         * Get the factory object for this element type.
         *
         * @return Factory object for this class.
         */
        public static XMLBaseFactory<CFGColumn> getFactory()
        {
            return FACTORY;
        }

        /** Factory Instance. */
        private static final XMLBaseFactory<CFGColumn> FACTORY =
            new CFGFactoryBase<CFGColumn>(TAG_COLUMN)
        {
            @Override
            public CFGColumn newInstance(Element nodeElement)
            {
                return new CFGColumn(nodeElement);
            }
        };

        /**
         * Constructor.
         *
         * @param strName SQL column name.
         */
        public CFGColumn(String strName)
        {
            super(TAG_COLUMN, CFGOConstants.CFGO_NS);
            m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
            m_name = strName;
        }

        /**
         * Copy constructor.
         *
         * @param other Instance to copy.
         */
        public CFGColumn(CFGColumn other)
        {
            super(other);
            m_isEnabledImpl =
                new XmlHasIsEnabledImpl(this, other.getIsEnabledImpl());
            m_name = other.getName();
            setType(other.getType());
            setUse(other.getUse());
            setSaltedHash(other.isSaltedHash());
            setHashAlgorithm(other.getHashAlgorithm());
            setIsPrimaryKey(other.isPrimaryKey());
            setSensitive(other.isSensitive());
            setAsAttribute(other.allowAsAttribute());
            if (other.getIdentityData() != null) {
                setIdentityData(new CFGIdentityData(other.getIdentityData()));
            }
            final Collection<? extends CFGForeignKey> otherKeys =
                other.getForeignKeys();
            for (final CFGForeignKey key : otherKeys) {
                addForeignKey(new CFGForeignKey(key));
            }
        }

        /**
         * Constructor.
         *
         * @param nodeElement Element conatining data.
         */
        private CFGColumn(Element nodeElement)
        {
            super(nodeElement);

            m_isEnabledImpl = new XmlHasIsEnabledImpl(this,
                true,
                nodeElement);
            m_name =
                XMLUtil.getAttributeNS(nodeElement, Namespace.NULL, ATTR_NAME);
            setType(
                XMLUtil.getEnumAttributeNS(
                    nodeElement,
                    Namespace.NULL,
                    ATTR_TYPE,
                    JdbcType.VARCHAR));
            setUse(
                XMLUtil.getEnumAttributeNS(
                    nodeElement,
                    Namespace.NULL,
                    ATTR_USE,
                    ColumnUse.NORMAL));
            if (getUse() == ColumnUse.PASSWORD) {
                setSaltedHash(
                    XMLUtil.getBooleanAttributeNS(
                        nodeElement,
                        Namespace.NULL,
                        ATTR_SALTED_HASH,
                        false));
                setHashAlgorithm(
                    XMLUtil.getEnumAttributeNS(
                        nodeElement,
                        Namespace.NULL,
                        ATTR_HASH_ALGORITHM,
                        HashAlgorithm.NONE));
            }
            setIsPrimaryKey(
                XMLUtil.getBooleanAttributeNS(
                    nodeElement,
                    Namespace.NULL,
                    ATTR_PRIMARY_KEY,
                    false));
            setForeignKeys(
                newCollection(nodeElement, CFGForeignKey.getFactory()));
            setSensitive(
                XMLUtil.getBooleanAttributeNS(
                    nodeElement,
                    Namespace.NULL,
                    ATTR_SENSITIVE,
                    (getUse() == ColumnUse.PASSWORD)));
            setAsAttribute(
                XMLUtil.getBooleanAttributeNS(
                    nodeElement,
                    Namespace.NULL,
                    ATTR_ATTRIBUTE,
                    (getForeignKeys().isEmpty())));
            setIdentityData(
                newInstance(
                    nodeElement,
                    CFGIdentityData.getFactory()));
        }

        /**
         * Get the enable/disable support.
         *
         * @return Enable/disable support.
         */
        protected XmlHasIsEnabledImpl getIsEnabledImpl()
        {
            return m_isEnabledImpl;
        }

        /** {@inheritDoc} */
        @Override
        public boolean isEnabled()
        {
            return getIsEnabledImpl().isEnabled();
        }

        /**
         * Enable or disable this column.
         *
         * @param enabled True to enable.
         */
        public void setEnabled(boolean enabled)
        {
            getIsEnabledImpl().setEnabled(enabled);
        }

        /**
         * Get name cooresponding to this column.
         *
         * @return Column name.
         */
        public String getName()
        {
            return m_name;
        }

        /**
         * Get JDBC data type of the column.
         *
         * @return The SQL data type. Defaults to VARCHAR.
         */
        public JdbcType getType()
        {
            return m_type;
        }

        /**
         * Get effective type to use for the column. INVALID is mapped to
         * VARCHAR.
         *
         * @return The SQL data type.
         */
        public JdbcType getEffectiveType()
        {
            return (getType() != JdbcType.INVALID)
                ? getType()
                : JdbcType.VARCHAR;
        }

        /**
         * Set data type of column.
         *
         * @param type for column.
         */
        public void setType(JdbcType type)
        {
            m_type = (type != null) ? type : JdbcType.VARCHAR;
        }

        /**
         * Get usage definition for this column.
         *
         * @return Usage definition.
         */
        public ColumnUse getUse()
        {
            return m_use;
        }

        /**
         * Set usage definition for this column.
         *
         * @param use Usage definition.
         */
        public void setUse(ColumnUse use)
        {
            m_use = (use != null) ? use : ColumnUse.NORMAL;
        }

        /**
         * Get whether the password is stored as a salted hash.
         *
         * @return True if the password is stored as a salted hash.
         */
        public boolean isSaltedHash()
        {
            return m_saltedHash;
        }

        /**
         * Set whether the password is stored as a salted hash.
         *
         * @param saltedHash True if the password is stored as a salted hash.
         */
        public void setSaltedHash(boolean saltedHash)
        {
            m_saltedHash = saltedHash;
        }

        /**
         * Get hash algorithm for the column.
         *
         * @return Hash algorithm to be used for encoding the password.
         */
        public HashAlgorithm getHashAlgorithm()
        {
            return m_hashAlgorithm;
        }

        /**
         * Set hash algorithm for the column.
         *
         * @param hashAlgorithm Hash algorithm to be used for encoding the password.
         */
        public void setHashAlgorithm(HashAlgorithm hashAlgorithm)
        {
            m_hashAlgorithm = (hashAlgorithm != null)
                ? hashAlgorithm
                : HashAlgorithm.NONE;
        }

        /**
         * Check whether column content should be treated as sensitive.
         *
         * @return True if column should always be treated as containing
         *  sensitive information.
         */
        public boolean isSensitive()
        {
            return m_sensitive;
        }

        /**
         * Set whether attribute is sensitive.
         *
         * @param sensitive True if attribute should always be treated as containing
         *  sensitive information.
         */
        public void setSensitive(boolean sensitive)
        {
            m_sensitive = sensitive;
        }

        /**
         * Check whether this column can be returned as an attribute by the
         * plug-in.
         *
         * @return True if column can satisfy as attribute value request.
         */
        public boolean allowAsAttribute()
        {
            return m_attribute;
        }

        /**
         * Indicate whether this column can be returned as an attribute by
         * the plug-in.
         *
         * @param attribute True if column can satisfy attribute request.
         */
        public void setAsAttribute(boolean attribute)
        {
            m_attribute = attribute;
        }

        /**
         * Get primary key state of column.
         *
         * @return Primary key state.
         */
        public boolean isPrimaryKey()
        {
            return m_primaryKey;
        }

        /**
         * Set primary key state of column.
         *
         * @param primaryKey New primary key state.
         */
        public void setIsPrimaryKey(boolean primaryKey)
        {
            m_primaryKey = primaryKey;
        }

        /**
         * Get definitions for foreign keys.
         *
         * @return List of foreign keys.
         */
        public Collection<? extends CFGForeignKey> getForeignKeys()
        {
            return Collections.unmodifiableCollection(m_foreignKeys);
        }

        /**
         * Set definitions for foreign keys.
         *
         * @param foreignKeys List of foreign keys referenced by this
         *  column.
         */
        public void setForeignKeys(
            Collection<? extends CFGForeignKey> foreignKeys)
        {
            CollectionUtil.copy(m_foreignKeys, foreignKeys);
        }

        /**
         * Add a foreign key definition.
         *
         * @param tableName Name of table.
         * @param columnName Name of column in foreign table.
         */
        public void addForeignKey(
            String tableName,
            String columnName)
        {
            if (StringUtil.isDefined(tableName)
                && StringUtil.isDefined(columnName)) {
                addForeignKey(new CFGForeignKey(tableName, columnName));
            }
        }

        /**
         * Add a foreign key definition.
         *
         * @param foreignKey to be added to column.
         */
        public void addForeignKey(CFGForeignKey foreignKey)
        {
            if (null != foreignKey) {
                m_foreignKeys.add(foreignKey);
            }
        }

        /**
         * Get identity data definition.
         *
         * @return Identity data.
         */
        public CFGIdentityData getIdentityData()
        {
            return m_identityData;
        }

        /**
         * Set identity data definition.
         *
         * @param identityData Identity data definition.
         */
        public void setIdentityData(CFGIdentityData identityData)
        {
            m_identityData = identityData;
        }

        /**
         * Get qualifier used in the validation name.
         *
         * @return Column name.
         */
        protected String getValidationNameQualifier()
        {
            return getName();
        }

        private static final Collection<? extends ValidationItem>
            VALIDATION_DEFINITIONS =
                CollectionUtil.finalCollection(new ValidationItem[]
                {
                    ATTR_DEF_ENABLED_DEFAULT_TRUE,
                    new AttrDefString(ATTR_NAME, Required.REQUIRED),
                    new AttrDefEnum(
                        ATTR_TYPE,
                        JdbcType.VARCHAR)
                    .defaultValue(JdbcType.VARCHAR),
                    new AttrDefEnum(
                        ATTR_USE,
                        ColumnUse.NORMAL)
                    .defaultValue(ColumnUse.NORMAL),
                    new AttrDefBoolean(ATTR_SALTED_HASH)
                    .defaultValue(false),
                    new AttrDefEnum(
                        ATTR_HASH_ALGORITHM,
                        HashAlgorithm.NONE)
                    .defaultValue(HashAlgorithm.NONE),
                    new AttrDefBoolean(ATTR_PRIMARY_KEY)
                    .defaultValue(false),
                    new AttrDefBoolean(ATTR_SENSITIVE)
                    .defaultValue(false),
                    new AttrDefBoolean(ATTR_ATTRIBUTE)
                    .defaultValue(true),
                    CFGIdentityData.ZERO_OR_ONE,
                    new ElementDefStaticChild(
                        CFGForeignKey.getFactory().getQName(),
                        Cardinality.ZEROORMORE)
                });

        /** {@inheritDoc} */
        @Override
        public Collection<ValidationItem> getValidationItems(
            Collection<ValidationItem> workingCollection)
        {
            Collection<ValidationItem> collection =
                super.getValidationItems(workingCollection);

            if (null != collection) {
                collection.addAll(VALIDATION_DEFINITIONS);
            }
            return collection;
        }

        /** {@inheritDoc} */
        @Override
        public void validate(ValidationMessages messages)
        {
            if (isEnabled()) {
                try (ValidationMessages localMessages =
                    messages.pushNestedEntityContext(this)) {
                    super.validate(localMessages);

                    // Single-value checks follow:
                    if (!StringUtil.isDefined(getName())) {
                        localMessages.addError("Name is not specified.");
                    }

                    if (getType() == JdbcType.INVALID) {
                        if (localMessages.isMitigateErrors()) {
                            localMessages.addWarning("Invalid data type"
                                    + " specified. Column will be treated as"
                                    + " VARCHAR.");
                        } else {
                            localMessages.addError(
                                "Invalid data type specified.");
                        }
                    }

                    validate(localMessages, getIdentityData());
                    validate(localMessages, getForeignKeys());
                    ConfigUtil.disableIfError(this, localMessages);
                }
            }
        }

        /** {@inheritDoc} */
        @Override
        public Element createElement(Document doc)
        {
            Element nodeResult = super.createElement(doc);

            getIsEnabledImpl().append(nodeResult);

            XMLUtil.setAttributeNS(nodeResult,
                    Namespace.NULL,
                    ATTR_NAME,
                    getName());
            XMLUtil.setAttributeNS(nodeResult,
                    Namespace.NULL,
                    ATTR_TYPE,
                    getType(),
                    JdbcType.VARCHAR);
            XMLUtil.setAttributeNS(nodeResult,
                    Namespace.NULL,
                    ATTR_USE,
                    getUse(),
                    ColumnUse.NORMAL);
            if (getUse() == ColumnUse.PASSWORD) {
                XMLUtil.setAttributeNS(nodeResult,
                        Namespace.NULL,
                        ATTR_SALTED_HASH,
                        isSaltedHash(),
                        false);
                XMLUtil.setAttributeNS(nodeResult,
                        Namespace.NULL,
                        ATTR_HASH_ALGORITHM,
                        getHashAlgorithm(),
                        HashAlgorithm.NONE);
            }
            XMLUtil.setAttributeNS(nodeResult,
                    Namespace.NULL,
                    ATTR_PRIMARY_KEY,
                    isPrimaryKey(),
                    false);
            XMLUtil.setAttributeNS(nodeResult,
                    Namespace.NULL,
                    ATTR_SENSITIVE,
                    isSensitive(),
                    (getUse() == ColumnUse.PASSWORD));
            XMLUtil.setAttributeNS(nodeResult,
                    Namespace.NULL,
                    ATTR_ATTRIBUTE,
                    allowAsAttribute(),
                    getForeignKeys().isEmpty());
            append(nodeResult, getIdentityData());
            append(nodeResult, getForeignKeys());

            return nodeResult;
        }

        /** {@inheritDoc} */
        @Override
        public StringBuilder buildString(StringBuilder result, int indent)
        {
            result = super.buildString(result, indent);

            StringUtil.toString(result,
                getIsEnabledImpl(),
                indent + 1);
            StringUtil.toString(result,
                "Name",
                getName(),
                indent + 1);
            StringUtil.toString(result,
                "Type",
                getType(),
                indent + 1);
            StringUtil.toString(result,
                "Use",
                getUse(),
                indent + 1);
            if (getUse() == ColumnUse.PASSWORD) {
                StringUtil.toString(result,
                    "Salted hash",
                    Boolean.valueOf(isSaltedHash()),
                    indent + 1);
                if (!isSaltedHash()) {
                    StringUtil.toString(result,
                        "Hash algorithm",
                        getHashAlgorithm(),
                        indent + 1);
                }
            }
            StringUtil.toString(result,
                "Primary key",
                Boolean.valueOf(isPrimaryKey()),
                indent + 1);
            StringUtil.toString(result,
                "Allow as attribute",
                Boolean.valueOf(allowAsAttribute()),
                indent + 1);
            StringUtil.toStringAbbreviated(result,
                "Identity",
                getIdentityData(),
                indent + 1);
            StringUtil.toString(result,
                getForeignKeys(),
                indent + 1);
            return result;
        }

        /** {@inheritDoc} */
        @Override
        public int hashCode()
        {
            return HashCodeUtil.hash(
                super.hashCode(),
                getName());
        }

        /** {@inheritDoc} */
        @Override
        public boolean equals(Object other)
        {
            boolean result = this == other;

            if (!result
                && super.equals(other)) {
                if (other instanceof CFGColumn) {
                    result = StringUtil.areReferencesEqual(getName(),
                        ((CFGColumn)other).getName());
                }
            }
            return result;
        }

        /** The enable/disable support. */
        private final XmlHasIsEnabledImpl m_isEnabledImpl;
        /** Name of column. */
        private final String m_name;
        /** JDBC data type. */
        private JdbcType m_type = JdbcType.VARCHAR;
        /** Primary key? */
        private boolean m_primaryKey = false;
        /** Column use. */
        private ColumnUse m_use = ColumnUse.NORMAL;
        /** Password is a salted hash? */
        private boolean m_saltedHash = false;
        /** Hash algorithm to be used. */
        private HashAlgorithm m_hashAlgorithm = HashAlgorithm.NONE;
        /** Column contains sensitive data? */
        private boolean m_sensitive = false;
        /** Allow column to be used in attribute request. */
        private boolean m_attribute = true;
        /** Contents used for identity construction. */
        private CFGIdentityData m_identityData = null;
        /* Foreign keys referenced by this column. */
        private final Collection<CFGForeignKey> m_foreignKeys =
            new HashSet<>();
    }

    /**
     * Foreign key configuration data.
     */
    public static final class CFGForeignKey
        extends XMLBase
    {
        //----------------------------------------------------------------------
        // Class and Instance Data
        //----------------------------------------------------------------------

        /** Foreign key tag. */
        private static final String TAG_FOREIGN_KEY = "ForeignKey";
        /** Attribute name: table. */
        private static final String ATTR_TABLE = "table";
        /** Attribute name: column. */
        private static final String ATTR_COLUMN = "column";

        /**
         * Get the factory object for this element type.
         *
         * @return Factory object for this class.
         */
        public static XMLBaseFactory<CFGForeignKey> getFactory()
        {
            return FACTORY;
        }

        /** Factory Instance. */
        private static final XMLBaseFactory<CFGForeignKey> FACTORY =
                new CFGFactoryBase<CFGForeignKey>(TAG_FOREIGN_KEY)
        {
            @Override
            public CFGForeignKey newInstance(Element nodeElement)
            {
                return new CFGForeignKey(nodeElement);
            }
        };

        /**
         * Constructor.
         *
         * @param tableName Table name.
         * @param columnName Column name.
         */
        public CFGForeignKey(
            String tableName,
            String columnName)
        {
            super(TAG_FOREIGN_KEY, CFGOConstants.CFGO_NS);
            m_table = tableName;
            m_column = columnName;
        }

        /**
         * Copy constructor.
         *
         * @param other Instance to copy.
         */
        public CFGForeignKey(CFGForeignKey other)
        {
            super(other);
            m_table = other.getTableName();
            m_column = other.getColumnName();
        }

        /**
         * Constructor.
         *
         * @param nodeElement Element conatining data.
         */
        private CFGForeignKey(Element nodeElement)
        {
            super(nodeElement);
            m_table =
                XMLUtil.getAttributeNS(nodeElement, Namespace.NULL, ATTR_TABLE);
            m_column =
                XMLUtil.getAttributeNS(nodeElement, Namespace.NULL, ATTR_COLUMN);
        }

        /**
         * Get table name portion of foreign key.
         *
         * @return Table name.
         */
        public String getTableName()
        {
            return m_table;
        }

        /**
         * Get column name portion of foreign key.
         *
         * @return Column name.
         */
        public String getColumnName()
        {
            return m_column;
        }

        /** Validation definitions for class. */
        private static final Collection<? extends ValidationItem>
            VALIDATION_DEFINITIONS =
                CollectionUtil.finalCollection(new AttrDefString[]
                {
                    new AttrDefString(ATTR_TABLE, Required.REQUIRED),
                    new AttrDefString(ATTR_COLUMN, Required.REQUIRED)
                });

        /** {@inheritDoc} */
        @Override
        public Collection<ValidationItem> getValidationItems(
            Collection<ValidationItem> workingCollection)
        {
            Collection<ValidationItem> collection =
                super.getValidationItems(workingCollection);

            if (null != collection) {
                collection.addAll(VALIDATION_DEFINITIONS);
            }
            return collection;
        }

        /** {@inheritDoc} */
        @Override
        public void validate(ValidationMessages messages)
        {
            try (ValidationMessages localMessages =
                messages.pushContext(this)) {

                super.validate(localMessages);

                if (!StringUtil.isDefined(getTableName())) {
                    localMessages.addError("No table name specified.");
                }
                if (!StringUtil.isDefined(getColumnName())) {
                    localMessages.addError("No column name specified.");
                }
            }
        }

        /** {@inheritDoc} */
        @Override
        public Element createElement(Document doc)
        {
            Element nodeResult = super.createElement(doc);

            XMLUtil.setAttributeNS(nodeResult,
                    Namespace.NULL,
                    ATTR_TABLE,
                    getTableName());
            XMLUtil.setAttributeNS(nodeResult,
                    Namespace.NULL,
                    ATTR_COLUMN,
                    getColumnName());
            return nodeResult;
        }

        /** {@inheritDoc} */
        @Override
        public StringBuilder buildString(StringBuilder result, int indent)
        {
            result = super.buildString(result, indent);

            StringUtil.toString(result,
                    "Table",
                    getTableName(),
                    indent + 1);
            StringUtil.toString(result,
                    "Column",
                    getColumnName(),
                    indent + 1);
            return result;
        }

        /** {@inheritDoc} */
        @Override
        public int hashCode()
        {
            return HashCodeUtil.hash(
                HashCodeUtil.hash(super.hashCode(), getTableName()),
                getColumnName());
        }

        /** {@inheritDoc} */
        @Override
        public boolean equals(Object other)
        {
            boolean result = this == other;

            if (!result
                && super.equals(other)) {
                if (other instanceof CFGForeignKey) {
                    CFGForeignKey otherKey = (CFGForeignKey)other;
                    result = StringUtil.areReferencesEqual(getTableName(),
                        otherKey.getTableName())
                        && StringUtil.areReferencesEqual(getColumnName(),
                            otherKey.getColumnName());
                }
            }
            return result;
        }

        /** Table name. */
        private final String m_table;
        /** Column name. */
        private final String m_column;
    }

}
