package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.expressions.select.ExpressionException;
import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.xml.XmlFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigObjectCollection;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XmlCreationException;
import internal.atlaslite.jcce.xml.w3c.XmlHasIdImpl;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.ReferenceType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents the RoleMapping element, which defines a high level rule used to assign roles to a user.
 */
public class CFGRoleMapping extends ConfigObjectCollection<String> implements CFGContractExecutable
{
    private static final String TAG_NAME = "RoleMapping";
    private static final String TAG_ROLE_NAME = "RoleName";

    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.authentication.classes.RoleMapping";

    private final XmlHasIsEnabledImpl m_isEnabledImpl;
    private final XmlHasIdImpl m_idImpl;
    /**
     * Null when the constructor was given null or when parsing the element failed.
     */
    private final SelectExpression m_expression;

    /**
     * Creates a new role mapping factory.
     * @return The factory that is created.
     */
    public static XMLBaseFactory<CFGRoleMapping> getFactory()
    {
        return FACTORY;
    }

    private static final XMLBaseFactory<CFGRoleMapping> FACTORY = new CFGFactoryBase<CFGRoleMapping>(TAG_NAME)
    {
        @Override
        public CFGRoleMapping newInstance(Element element)
        {
            return new CFGRoleMapping(element);
        }
    };

    /**
     * Creates an empty role mapping object with the given id and display name.
     * @param id The ID of the role mappings.
     * @param displayName the descriptive display name of the role mapping.
     * @param expression the expression tree representing this role mapping.
     */
    public CFGRoleMapping(String id, String displayName, SelectExpression expression)
    {
        super(TAG_NAME, CFGOConstants.CFGO_NS);
        // Enabled by default, matching ATTR_DEF_ENABLED_DEFAULT_TRUE in the validation
        // definitions.
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
        m_idImpl = new XmlHasIdImpl(this, id, displayName);
        m_expression = expression;
    }

    /**
     * Copy constructor.
     * @param roleMapping the role mapping that acts as a basis for this one.
     */
    public CFGRoleMapping(CFGRoleMapping roleMapping)
    {
        super(roleMapping);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, roleMapping.getIsEnabledImpl());
        m_idImpl = new XmlHasIdImpl(this, roleMapping.getIdImpl());
        // The expression tree is copied with copyOf so the two mappings never share one tree; a
        // null expression stays null.
        if (roleMapping.getExpression() != null) {
            m_expression = roleMapping.getExpression().copyOf();
        } else {
            m_expression = null;
        }
    }

    /**
     * Creates a new role mapping object from an XML element.
     * @param roleMapping The XML element, which is presumed to be valid.
     */
    private CFGRoleMapping(Element roleMapping)
    {
        super(roleMapping);
        // When the element does not set the enabled flag, it defaults to true.
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, roleMapping);
        m_idImpl = new XmlHasIdImpl(this, roleMapping);
        XmlFactory xf = XmlFactory.newGeneralInstance(getNamespace());
        SelectExpression se = null;
        // A parse failure is recorded as a construction message instead of thrown, so the object
        // is still built with a null expression, which validate later reports as "Missing
        // expression."
        try {
            se = xf.fromXml(roleMapping);
        } catch (ExpressionParseException epe) {
            getConstructionMessages().addConstructionMessage(epe);
        }
        m_expression = se;
    }

    /**
     * Returns the {@link XmlHasIsEnabledImpl} object associated with this one.
     * @return the {@link XmlHasIsEnabledImpl} associated with this one.
     */
    protected XmlHasIsEnabledImpl getIsEnabledImpl()
    {
        return m_isEnabledImpl;
    }

    /**
     * Returns the &lt;XmlHasIdImpl&gt; object associated with this one.
     * @return the &lt;XmlHasIdImpl&gt; associated with this one.
     */
    private XmlHasIdImpl getIdImpl()
    {
        return m_idImpl;
    }

    /** Always returns an empty collection.
     * {@inheritDoc}
     */
    @Override
    public Collection<? extends CFGOReference> getReferences()
    {
        // A role mapping declares no references of any type.
        return Collections.emptyList();
    }

    /** Always returns an empty collection.
     * {@inheritDoc}
     */
    @Override
    public Collection<? extends CFGOReference> getReferences(ReferenceType rt)
    {
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     */
    public String getJavaClass()
    {
        return IMPLEMENTATION_CLASS;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEnabled()
    {
        return getIsEnabledImpl().isEnabled();
    }

    /** {@inheritDoc} */
    public void setEnabled(boolean enabled)
    {
        getIsEnabledImpl().setEnabled(enabled);
    }

    /** {@inheritDoc} */
    public String getDisplayName()
    {
        return getIdImpl().getDisplayName();
    }

    /** {@inheritDoc} */
    @Override
    public String getId()
    {
        return getIdImpl().getId();
    }

    /**
     * Gets the expression tree for this rule.
     * @return A tree structure representation of the role assignment logic.
     */
    public SelectExpression getExpression()
    {
        return m_expression;
    }
    /**
     * Gets the name of all the roles associated with this role mapping.
     * @return an unmodifiable collection of all the role names associated with this role mapping entry.
     */
    public Collection<? extends String> getRoleNames()
    {
        return getValues();
    }

    /**
     * Sets the role names associated with this object.
     * @param roleNames the collection of role names that will overwrite the entire collection in this object.
     */
    public void setRoleNames(Collection<? extends String> roleNames)
    {
        setValues(roleNames);
    }


    /**
     * Adds a role name to be associated with this object.
     * @param roleName the role name to be associated.
     */
    public void addRoleName(String roleName)
    {
        // Null or undefined role names are ignored without error.
        if (StringUtil.isDefined(roleName)) {
            addValue(roleName);
        }
    }

    /**
     * Tries to remove a role name from the collection (if it exists).
     * @param roleName the role name to be removed.
     * @return true if the role name was successfully removed.
     */
    public boolean removeRoleName(String roleName)
    {
        return removeValue(roleName);
    }

    @Override
    protected String getValidationNameQualifier()
    {
        String ret;
        XmlHasIdImpl idi = getIdImpl();
        ret = idi.getValidationNameQualifier();
        // Falls back to the base class qualifier when the id holder supplies none.
        return null == ret
                ? super.getValidationNameQualifier()
                : ret;
    }

    protected Collection<String> newCollection()
    {
        // A HashSet drops duplicates but keeps no order, unlike the insertion-ordered sets in
        // CFGRoleAssignment.
        return new HashSet<>();
    }

    protected String getValueLabel()
    {
        return "Role name";
    }

    protected ObjectFactory<String> getObjectFactory()
    {
        // Each value is read and written as a RoleName element in the CFGO namespace.
        return getStringFactory(CFGOConstants.CFGO_NS, TAG_ROLE_NAME);
    }

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new ValidationItem[]{
            ATTR_DEF_ENABLED_DEFAULT_TRUE,
            new ElementDefStaticChild(TAG_ROLE_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE)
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
        if (null != sink) {
            // The id items, the expression items and this class's own definitions are added only
            // when the base returned a sink.
            sink = getIdImpl().getValidationItems(sink);
            sink = XmlFactory.newGeneralInstance(getNamespace()).getValidationItems(sink);
            sink.addAll(VALIDATION_DEFINITIONS);
        }
        return sink;
    }

    /**
     * Validates this object.
     * @param context The context that receives the validation messages.
     */
    @Override
    public void validate(ValidationMessages context)
    {
        if (isEnabled()) {
            // A disabled mapping is skipped entirely.
            try (ValidationMessages m = context.pushEntityContext(this)) {
                super.validate(m);
                validate(m, getIdImpl());
                // Covers both a mapping built with a null expression and one whose XML failed to
                // parse.
                if (getExpression() == null) {
                    m.addError("Missing expression.");
                } else {
                    XmlFactory.newGeneralInstance(getNamespace()).validate(m, getExpression());
                }
                // Runs while the entity context is still open, so any error above disables this
                // mapping.
                ConfigUtil.disableIfError(this, m);
            }
        }
    }

    /**
     * Creates the element corresponding to this object.
     * @param document The document from which nodes are created.
     * @return The element embodying this object.
     */
    @Override
    public Element createElement(Document document)
    {
        Element element = super.createElement(document);
        getIsEnabledImpl().append(element);
        getIdImpl().append(element);
        // A null expression is left out of the XML, so reading the output back gives a mapping
        // that fails validation.
        if (getExpression() != null) {
            try {
                XmlFactory xf = XmlFactory.newGeneralInstance(getNamespace());
                element.appendChild(xf.toXml(document, getExpression()));
            } catch (ExpressionException ex) {
                // The checked ExpressionException is wrapped in XmlCreationException, which is
                // what this method throws instead.
                throw new XmlCreationException("Error creating expression XML representation", ex);
            }
        }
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
        StringUtil.toString(context, getIsEnabledImpl(), channel + 1);
        StringUtil.toString(context, getIdImpl(), channel + 1);
        StringUtil.toString(context, "Expression", getExpression(), channel + 1);
        return context;
    }
}
