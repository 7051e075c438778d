package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This data structure represents a Role Assignment in the signin configuration file.
 */
public class CFGRoleAssignment extends CFGContractExecutableBase
{
    private static final String TAG_NAME = "RoleAssignment";
    private static final String TAG_ROLE_NAME = "RoleName";
    private static final String TAG_PRINCIPAL_ID = "PrincipalId";

    /**
     * Given as a string rather than a class reference, and returned by getJavaClass.
     */
    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.authentication.classes.RoleAssignment";

    /**
     * Creates a new role assignment factory.
     * @return The factory that is created.
     */
    public static XMLBaseFactory<CFGRoleAssignment> getFactory()
    {
        return FACTORY;
    }

    private static final XMLBaseFactory<CFGRoleAssignment> FACTORY = new CFGFactoryBase<CFGRoleAssignment>(TAG_NAME)
    {
        @Override
        public CFGRoleAssignment newInstance(Element element)
        {
            return new CFGRoleAssignment(element);
        }
    };

    private final Collection<String> m_roleNames;
    private final Collection<String> m_principalIds;

    /**
     * Creates a role assignment with a specified name and description.
     * @param name The name for this role assignment.
     * @param description The effective description of this role assignment.
     */
    public CFGRoleAssignment(String name, String description)
    {
        super(name, description, Collections.emptyList(), TAG_NAME);
        // LinkedHashSet drops duplicates and keeps insertion order, which is the order
        // createElement writes the children in.
        m_roleNames = new LinkedHashSet<>();
        m_principalIds = new LinkedHashSet<>();
    }

    /**
     * Copy constructor.
     * @param roleAssignment The role assignment that is used as a base.
     */
    public CFGRoleAssignment(CFGRoleAssignment roleAssignment)
    {
        super(roleAssignment);
        m_roleNames = new LinkedHashSet<>();
        m_principalIds = new LinkedHashSet<>();
        // The source getters return read-only views; copying them into fresh sets keeps the two
        // objects from sharing state.
        setRoleNames(roleAssignment.getRoleNames());
        setPrincipalIds(roleAssignment.getPrincipalIds());
    }

    /**
     * Creates a new role assignment from an XML element. This is used by the factory.
     * @param roleAssignment The XML element, which is presumed to be valid.
     */
    private CFGRoleAssignment(Element roleAssignment)
    {
        super(roleAssignment, Collections.emptyList());
        m_roleNames = new LinkedHashSet<>();
        m_principalIds = new LinkedHashSet<>();
        // Child elements are looked up in this object's own namespace, not a fixed one.
        setRoleNames(XMLUtil.getAllNS(roleAssignment, getNamespace(), TAG_ROLE_NAME));
        setPrincipalIds(XMLUtil.getAllNS(roleAssignment, getNamespace(), TAG_PRINCIPAL_ID));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getJavaClass()
    {
        return IMPLEMENTATION_CLASS;
    }

    /**
     * Indicates all principal identifiers assigned to the role.
     * @return The principal identifiers assigned for the role.
     */
    public Collection<? extends String> getPrincipalIds()
    {
        // This is a read-only view; it still reflects later add and remove calls.
        return Collections.unmodifiableCollection(m_principalIds);
    }

    /**
     * Sets all principal identifiers assigned to the role.
     * @param principalIds The collection of principal identifiers that is used to create the internal collection.
     */
    public void setPrincipalIds(Collection<? extends String> principalIds)
    {
        CollectionUtil.copy(m_principalIds, principalIds);
    }

    /**
     * Adds the principal identifier to be assigned to the role.
     * @param principalId The principal identifier to be added.
     */
    public void addPrincipalId(String principalId)
    {
        // Null or undefined ids are ignored without error; adding an id already present changes
        // nothing.
        if (StringUtil.isDefined(principalId)) {
            m_principalIds.add(principalId);
        }
    }

    /**
     * Removes the Principal identifier from assignment to the role.
     * @param principalId The principal identifier to be removed.
     * @return true if the principal identifier is successfully removed.
     */
    public boolean removePrincipalId(String principalId)
    {
        // Returns false when the id was not present.
        return m_principalIds.remove(principalId);
    }

    /**
     * Indicates all role names assigned to the role assignment.
     * @return The role names assigned for the role assignment.
     */
    public Collection<? extends String> getRoleNames()
    {
        return Collections.unmodifiableCollection(m_roleNames);
    }

    /**
     * Sets all role names assigned to the role assignment.
     * @param roleNames The collection of role names that is used to create the internal collection.
     */
    public void setRoleNames(Collection<? extends String> roleNames)
    {
        CollectionUtil.copy(m_roleNames, roleNames);
    }

    /**
     * Adds the role name to be assigned to the role assignment.
     * @param roleName The role name to be added.
     */
    public void addRoleName(String roleName)
    {
        if (StringUtil.isDefined(roleName)) {
            m_roleNames.add(roleName);
        }
    }

    /**
     * Removes the role name from assignment to the role assignment.
     * @param roleName The role name to be removed.
     * @return true if the role name is successfully removed.
     */
    public boolean removeRoleName(String roleName)
    {
        return m_roleNames.remove(roleName);
    }

    /**
     * Both children are zero-or-more, so an assignment with no roles or principals still passes
     * these element checks.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new ElementDefStaticChild[]{
            new ElementDefStaticChild(TAG_ROLE_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE),
            new ElementDefStaticChild(TAG_PRINCIPAL_ID, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE)
    });

    /**
     * Indicates the validation items associated with this object.
     * @param sink The collection of validation items that accepts the additions.
     * @return The collection of validation items.
     */
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> sink)
    {
        sink = super.getValidationItems(sink);
        // A null sink from the base class is passed back unchanged.
        if (null != sink) {
            sink.addAll(VALIDATION_DEFINITIONS);
        }
        return sink;
    }

    /**
     * Produces the XML representation of this role assignment.
     * @param document The document that provides the document context for this element.
     * @return The created XML element.
     */
    @Override
    public Element createElement(Document document)
    {
        Element element = super.createElement(document);
        // All RoleName elements are written before all PrincipalId elements, each group in
        // insertion order.
        XMLUtil.setAllNS(element, getNamespace(), TAG_ROLE_NAME, getRoleNames());
        XMLUtil.setAllNS(element, getNamespace(), TAG_PRINCIPAL_ID, getPrincipalIds());
        return element;
    }

    /**
     * Gets the summary string for this object.
     * @param context The text to which the summary is appended.
     * @param channel The indentation level.
     * @return The accumulated context.
     */
    @Override
    public StringBuilder buildString(StringBuilder context, int channel)
    {
        context = super.buildString(context, channel);
        StringUtil.toString(context, "Role", getRoleNames(), channel + 1);
        StringUtil.toString(context, "Principal", getPrincipalIds(), channel + 1);
        return context;
    }
}
