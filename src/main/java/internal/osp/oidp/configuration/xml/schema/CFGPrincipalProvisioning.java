/*
 * Models the configuration of principal provisioning as an object that can be built from an XML
 * element through the factory, from arguments, or as a copy, and that writes itself back out with
 * createElement in a fixed child order. The outer collection holds attribute provisioning items
 * along with several boolean flags, placement contexts, an optional name rule made of segments, an
 * optional password rule made of character groups, and two optional expressions. References to an
 * authentication source and a user lookup are kept in one ReferenceManager. The required and
 * optional attribute name sets are computed lazily from the name rule and the items, and cached
 * until the name rule is replaced. validate checks the local settings, while validate with a
 * resolver checks the references.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.expressions.select.ExpressionException;
import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.xml.XmlFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ContentDefTrimmedItem;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.ConfigHasIdXmlCollection;
import internal.atlaslite.jcce.xml.w3c.ConfigXmlCollection;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlCreationException;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.auth.AuthFactorVisibility;
import internal.osp.oidp.configuration.auth.PrincipalAuthentication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This collection represents Principal "Provisioning".
 */
public class CFGPrincipalProvisioning extends ConfigHasIdXmlCollection<CFGAttributeProvisioning> implements CFGContractExecutable, HasReferenceValidation, PrincipalAuthentication {
    /**
     * The lazy allocators compare these decorators with each attribute provisioning's decorator.
     * An undefined decorator also counts as optional. Any other value puts the attribute in
     * neither set.
     */
    public static final String DECORATOR_REQUIRED = "required";
    public static final String DECORATOR_OPTIONAL = "optional";
    /**
     * getJavaClass returns this class name for the configuration to execute.
     */
    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.provisioning.PrincipalProvisioning";

    private static final String TAG_NAME = "PrincipalProvisioning";
    private static final String TAG_NAME_PROVISION_IF = "ProvisionIf";
    private static final String ATTR_SHOW_ERROR_PAGE_ON_FAILURE = "showErrorPageOnFailure";
    private static final String ATTR_CREATE_NEW_PRINCIPAL = "createNewPrincipal";
    private static final String ATTR_UPDATE_EXISTING_PRINCIPAL = "updateExistingPrincipal";
    private static final String ATTR_USE_PROVISIONED_PRINCIPAL = "useProvisionedPrincipal";
    private static final String ATTR_LOWERCASE_USERNAME = "lowercaseUsername";

    /**
     * These are the only reference types passed to the ReferenceManager. validate(resolver) treats
     * AUTHENTICATION_SOURCE as a required singleton and USER_LOOKUP as an optional one.
     */
    private static final Collection<? extends ReferenceType> ALLOWABLE_REFERENCE_TYPES = CollectionUtil.finalCollection(
            ReferenceType.AUTHENTICATION_SOURCE,
            ReferenceType.USER_LOOKUP
    );


    /**
     * Keyed by TAG_NAME. It builds instances through the private element constructor, which is the
     * only path that parses the XML attributes and children.
     */
    private static final XMLBaseFactory<CFGPrincipalProvisioning> FACTORY = new CFGFactoryBase<CFGPrincipalProvisioning>(TAG_NAME) {
        @Override
        public CFGPrincipalProvisioning newInstance(Element element) {
            return new CFGPrincipalProvisioning(element);
        }
    };

    /**
     * Stand-alone factory for getting the XMLBaseFactory class for constructing a <b>CFGPrincipalProvisioning</b>
     * instance from Xml.
     */
    public static XMLBaseFactory<CFGPrincipalProvisioning> getFactory() {
        return FACTORY;
    }


    /**
     * Holds the authentication source and user lookup references. It is created in every
     * constructor before any reference id is set, because the ref-id setters write through it.
     */
    private final ReferenceManager m_referenceManager;
    /**
     * The LinkedHashSet keeps insertion order, so createElement writes the placements in the order
     * they were added. It also drops a placement that equals one already held, where
     * CFGPlacement.equals compares the context number and the selection expression.
     */
    private final Collection<CFGPlacement> m_placementContexts = new LinkedHashSet<>();
    private CFGNameRule m_nameRule;
    private CFGPasswordRule m_passwordRule;
    /**
     * Cache behind getRequiredAttributes. It is computed on the first get and cleared by
     * setNameRule, so replacing the name rule forces a recompute on the next call.
     */
    private final LazyAllocator<Collection<String>> m_requiredAttrNames = new LazyAllocator<>(
            new LazyAllocator.HasAllocate<Collection<String>>() {
                @Override
                public Collection<String> allocate() {
                    final Collection<String> requiredNames;
                    // First, is it even needed?
                    if (getValues().isEmpty() && getNameRule() == null) {
                        requiredNames = Collections.emptyList();
                    } else {
                        // A HashSet drops repeats, so an attribute named by both a required
                        // segment and a required item appears once.
                        requiredNames = new HashSet<>();

                        // The name rule?
                        if (getNameRule() != null) {
                            for (CFGSegment segment : getNameRule().getSegments()) {
                                // Only ATTRIBUTE segments are considered, because getAttrName
                                // returns null for the other types. For example, a rule of
                                // ATTRIBUTE "mail" (required), CONSTANT "-" and ATTRIBUTE "sn"
                                // (optional) adds only "mail" here.
                                if (segment.getType() == CFGSegment.SegmentType.ATTRIBUTE) {
                                    if (segment.isRequired()) {
                                        requiredNames.add(segment.getAttrName());
                                    }
                                }
                            }
                        }

                        // The "values" are attribute provisioning references.
                        for (CFGAttributeProvisioning attrProv : getValues()) {
                            // get the referenced attribute IF it is requiredNames
                            if (DECORATOR_REQUIRED.equals(attrProv.getDecorator())) {
                                // Note that this is the local name as this is how the principal names it.
                                requiredNames.add(attrProv.getAttrLocalName());
                            }
                        }
                    }

                    // Example: items decorated "required", null and "other" contribute only the
                    // first item's local name to this set.
                    return requiredNames;
                }
            }
    );
    /**
     * Cache behind getOptionalAttributes, built the same way as the required set and reset with it
     * in setNameRule.
     */
    private final LazyAllocator<Collection<String>> m_optionalAttrNames = new LazyAllocator<>(
            new LazyAllocator.HasAllocate<Collection<String>>() {
                @Override
                public Collection<String> allocate() {
                    final Collection<String> optionalNames;
                    // First, is it even needed?
                    if (getValues().isEmpty() && getNameRule() == null) {
                        optionalNames = Collections.emptyList();
                    } else {
                        optionalNames = new HashSet<>();

                        // The name rule?
                        if (getNameRule() != null) {
                            for (CFGSegment segment : getNameRule().getSegments()) {
                                if (segment.getType() == CFGSegment.SegmentType.ATTRIBUTE) {
                                    // This mirrors the required-set loop, so each ATTRIBUTE
                                    // segment of the name rule lands in exactly one of the two
                                    // sets.
                                    if (!segment.isRequired()) {
                                        optionalNames.add(segment.getAttrName());
                                    }
                                }
                            }
                        }

                        // The "values" are attribute provisioning references.
                        for (CFGAttributeProvisioning attrProv : getValues()) {
                            // get the referenced attribute IF it is optional
                            if (!StringUtil.isDefined(attrProv.getDecorator()) || DECORATOR_OPTIONAL.equals(attrProv.getDecorator())) {
                                // Note that this is the local name as this is how the principal names it.
                                optionalNames.add(attrProv.getAttrLocalName());
                            }
                        }
                    }

                    // Example: items decorated "required", null and "optional" put the second and
                    // third local names here. An item decorated "other" is in neither set.
                    return optionalNames;
                }
            }
    );

    /**
     * Reads and writes the enabled attribute, with a default of true. isEnabled and setEnabled
     * delegate to it, and validate does nothing while it reports false.
     */
    private final XmlHasIsEnabledImpl m_isEnabledImpl;

    private boolean m_errorPageOnFail;
    /**
     * These initial values match the defaults used by the element constructor and by
     * createElement, so a fresh object, a parsed element without these attributes, and a
     * written-out default all agree.
     */
    private boolean m_createNewPrincipal = true;
    private boolean m_updateExistingPrincipal;
    private boolean m_useProvisionedPrincipal = true;
    private boolean m_lowercaseUsername = true;
    private MatchingExpression m_matchExistingExpression;
    private SelectExpression m_provisionIfExpression;
    private boolean m_useHints = false;
    private TernaryValue m_allowShowHide = ALLOW_SHOW_HIDE_DEFAULT;
    private AuthFactorVisibility m_showHideInitialState = SHOW_HIDE_INITIAL_STATE_DEFAULT;


    /**
     * The enabled state starts as true. The authentication source id is stored as a singleton
     * reference, so the manager must be created first.
     */
    public CFGPrincipalProvisioning(String id, String name, String authSourceRefId) {
        super(id, name, TAG_NAME, CFGOConstants.CFGO_NS);

        m_referenceManager = new ReferenceManager(this, ALLOWABLE_REFERENCE_TYPES);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);

        setAuthSourceRefId(authSourceRefId);
    }

    /**
     * Copy constructor. Flags and references are copied, and placements, the name rule and the
     * password rule are rebuilt through their own copy constructors.
     */
    public CFGPrincipalProvisioning(CFGPrincipalProvisioning that) {
        super(that);

        m_referenceManager = new ReferenceManager(this, that.getReferenceManager());
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, that.getIsEnabledImpl());

        setErrorPageOnFail(that.isErrorPageOnFail());
        setCreateNewPrincipal(that.isCreateNewPrincipal());
        setUpdateExistingPrincipal(that.isUpdateExistingPrincipal());
        setUseProvisionedPrincipal(that.isUseProvisionedPrincipal());
        setLowercaseUsername(that.isLowercaseUsername());
        setUseHints(that.isUseHints());
        setAllowShowHide(that.getAllowShowHide());
        setShowHideInitialState(that.getShowHideInitialState());

        // Conditionalize optional objects...
        for (CFGPlacement refContext : that.getPlacementContexts()) {
            // Each placement is copied before it is added, so the new object does not share
            // placement instances with the source.
            addPlacementContext(new CFGPlacement(refContext));
        }
        if (that.getNameRule() != null) {
            // Using setNameRule rather than the field also resets both attribute-name caches on
            // the copy.
            setNameRule(new CFGNameRule(that.getNameRule()));
        }
        if (that.getPasswordRule() != null) {
            setPasswordRule(new CFGPasswordRule(that.getPasswordRule()));
        }
        // The expressions are passed by reference, so the copy and the source hold the same
        // expression objects.
        setMatchExistingExpression(that.getMatchExistingExpression());
        setProvisionIfExpression(that.getProvisionIfExpression());
    }

    /**
     * Used only by FACTORY. Every attribute default here matches the field initializers and the
     * defaults that createElement passes.
     */
    private CFGPrincipalProvisioning(Element element) {
        super(element);

        // This manager overload also receives the element, so existing references are taken from
        // the XML.
        m_referenceManager = new ReferenceManager(this, ALLOWABLE_REFERENCE_TYPES, element);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);

        // Each flag falls back to its default when the attribute is absent. For example, a missing
        // createNewPrincipal attribute yields true and a missing updateExistingPrincipal attribute
        // yields false.
        setErrorPageOnFail(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_SHOW_ERROR_PAGE_ON_FAILURE, false));
        setCreateNewPrincipal(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_CREATE_NEW_PRINCIPAL, true));
        setUpdateExistingPrincipal(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_UPDATE_EXISTING_PRINCIPAL, false));
        setUseProvisionedPrincipal(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_USE_PROVISIONED_PRINCIPAL, true));
        setLowercaseUsername(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_LOWERCASE_USERNAME, true));
        setUseHints(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, "useHints", false));
        setAllowShowHide(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, "allowShowHide", ALLOW_SHOW_HIDE_DEFAULT));
        setShowHideInitialState(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, "showHideInitialState", SHOW_HIDE_INITIAL_STATE_DEFAULT));

        // Placements, the name rule and the password rule are read from child elements through
        // their factories. setNameRule also clears the attribute-name caches here.
        setPlacementContexts(newCollection(element, CFGPlacement.getFactory()));
        setNameRule(newInstance(element, CFGNameRule.getFactory()));
        setPasswordRule(newInstance(element, CFGPasswordRule.getFactory()));

        // Try to create a matching expression.
        XmlFactory factoryMatching = XmlFactory.newMatchingInstance(getNamespace());
        // The matching expression is parsed from this provisioning element itself, not from a
        // child. A parse or argument failure is recorded as a construction message, so
        // construction still completes and the expression is left unset.
        try {
            setMatchExistingExpression((MatchingExpression) factoryMatching.fromXml(element));
        } catch (ExpressionParseException epe) {
            getConstructionMessages().addConstructionMessage(epe);
        } catch (IllegalArgumentException iae) {
            getConstructionMessages().addConstructionMessage(iae);
        }

        // Find the "ProvisionIf" element.
        final Element elemProvIf = XMLUtil.getChildElementByTagNameNS(element, getNamespace(), TAG_NAME_PROVISION_IF);
        // ProvisionIf is optional. When present, its content is parsed with the general factory,
        // and failures are recorded in the same way as for the matching expression.
        if (elemProvIf != null) {
            // There is a "ProvisionIf" element, create a select expression.
            XmlFactory factoryGeneral = XmlFactory.newGeneralInstance(getNamespace());
            try {
                setProvisionIfExpression(factoryGeneral.fromXml(elemProvIf));
            } catch (ExpressionParseException epe) {
                getConstructionMessages().addConstructionMessage(epe);
            } catch (IllegalArgumentException iae) {
                getConstructionMessages().addConstructionMessage(iae);
            }
        }
    }

    /*
        CFGContractExecutable
     */

    protected ReferenceManager getReferenceManager() {
        return m_referenceManager;
    }

    protected XmlHasIsEnabledImpl getIsEnabledImpl() {
        return m_isEnabledImpl;
    }

    /** {@inheritDoc}. */
    public Collection<? extends CFGOReference> getReferences() {
        // Returns every reference held by the manager. The overload below filters them by type.
        return getReferenceManager().getReferences();
    }

    /** {@inheritDoc}. */
    public Collection<? extends CFGOReference> getReferences(ReferenceType referenceType) {
        return getReferenceManager().getReferences(referenceType);
    }

    /** {@inheritDoc}. */
    public String getJavaClass() {
        return IMPLEMENTATION_CLASS;
    }

    /** {@inheritDoc}. */
    public boolean isEnabled() {
        return getIsEnabledImpl().isEnabled();
    }

    /** {@inheritDoc}. */
    public void setEnabled(boolean isEnabled) {
        getIsEnabledImpl().setEnabled(isEnabled);
    }

    /*
        Instance content accessors.
     */

    public Collection<? extends CFGPlacement> getPlacementContexts() {
        // This is a read-only view, so callers change the placements only through
        // addPlacementContext or setPlacementContexts.
        return Collections.unmodifiableCollection(m_placementContexts);
    }

    public void setPlacementContexts(Collection<? extends CFGPlacement> placementContexts) {
        CollectionUtil.copy(m_placementContexts, placementContexts);
    }

    public void addPlacementContext(CFGPlacement placementContext) {
        // A null placement is ignored rather than stored.
        if (placementContext != null) {
            m_placementContexts.add(placementContext);
        }
    }

    public CFGNameRule getNameRule() {
        return m_nameRule;
    }

    public void setNameRule(CFGNameRule nameRule) {
        // Both attribute-name caches depend on the name rule's segments, so they are reset and
        // recomputed on the next get.
        m_nameRule = nameRule;

        // Reset these.
        m_requiredAttrNames.reset();
        m_optionalAttrNames.reset();
    }

    public CFGPasswordRule getPasswordRule() {
        return m_passwordRule;
    }

    public void setPasswordRule(CFGPasswordRule passwordRule) {
        m_passwordRule = passwordRule;
    }

    /**
     * @return  The names of the attributes that are required for this PrincipalProvisioning instance.
     */
    public Collection<? extends String> getRequiredAttributes() {
        // Computed on first use by m_requiredAttrNames. An empty list comes back when there are no
        // items and no name rule.
        return m_requiredAttrNames.get();
    }

    /**
     * @return  The names of the attributes that are optional for this PrincipalProvisioning instance.
     */
    public Collection<? extends String> getOptionalAttributes() {
        return m_optionalAttrNames.get();
    }

    public String getAuthSourceRefId() {
        // Stored in the reference manager as the AUTHENTICATION_SOURCE singleton, not as a field.
        return getReferenceManager().getSingletonRefId(ReferenceType.AUTHENTICATION_SOURCE);
    }

    public void setAuthSourceRefId(String authSourceRefId) {
        getReferenceManager().setSingletonRefId(authSourceRefId, ReferenceType.AUTHENTICATION_SOURCE);
    }

    public String getUserLookupRefId() {
        // The user lookup singleton. validate requires this or a matching expression when updating
        // existing principals.
        return getReferenceManager().getSingletonRefId(ReferenceType.USER_LOOKUP);
    }

    public void setUserLookupRefId(String userLookupRefId) {
        getReferenceManager().setSingletonRefId(userLookupRefId, ReferenceType.USER_LOOKUP);
    }

    public boolean isErrorPageOnFail() {
        return m_errorPageOnFail;
    }

    public void setErrorPageOnFail(boolean errorPageOnFail) {
        m_errorPageOnFail = errorPageOnFail;
    }

    public boolean isCreateNewPrincipal() {
        return m_createNewPrincipal;
    }

    public void setCreateNewPrincipal(boolean createNewPrincipal) {
        m_createNewPrincipal = createNewPrincipal;
    }

    public boolean isUpdateExistingPrincipal() {
        return m_updateExistingPrincipal;
    }

    public void setUpdateExistingPrincipal(boolean updateExistingPrincipal) {
        m_updateExistingPrincipal = updateExistingPrincipal;
    }

    public boolean isUseProvisionedPrincipal() {
        return m_useProvisionedPrincipal;
    }

    public void setUseProvisionedPrincipal(boolean useProvisionedPrincipal) {
        m_useProvisionedPrincipal = useProvisionedPrincipal;
    }

    public boolean isLowercaseUsername() {
        return m_lowercaseUsername;
    }

    public void setLowercaseUsername(boolean lowercaseUsername) {
        m_lowercaseUsername = lowercaseUsername;
    }

    public MatchingExpression getMatchExistingExpression() {
        return m_matchExistingExpression;
    }

    public void setMatchExistingExpression(MatchingExpression matchExistingExpression) {
        m_matchExistingExpression = matchExistingExpression;
    }

    public SelectExpression getProvisionIfExpression() {
        return m_provisionIfExpression;
    }

    public void setProvisionIfExpression(SelectExpression provisionIfExpression) {
        m_provisionIfExpression = provisionIfExpression;
    }

    public Collection<? extends CFGAttributeProvisioning> getAttrDefinitions() {
        // Returns the same collection items as getValues.
        return getValues();
    }

    /**
     * This implements the PrincipalAuthentication method. Provisioning always uses the "Continue" button.
     *
     * @return  True, always.
     */
    public boolean isUseContinueButton() {
        // The value is fixed rather than stored, and buildString reports it along with the stored
        // flags.
        return true;
    }

    /**
     * Here the {@link PrincipalAuthentication} contract is being implemented. Not all of the methods in it apply to
     * {@link CFGPrincipalProvisioning}.
     *
     * @param value Should the PDP use hints?
     */
    public void setUseHints(boolean value) {
        // Read from and written to the useHints attribute, with a default of false.
        m_useHints = value;
    }

    /**
     * This reports whether the PDP should attempt to use hints.
     *
     * @return The state of the UseHints flag.
     */
    public boolean isUseHints() {
        return m_useHints;
    }

    /**
     * Returns the maximum password length of the password rule, or Integer.MAX_VALUE if there is no password rule.
     *
     * @return the maximum length that a possible password may be.
     */
    public int getMaxPasswordLen() {
        // Example: a password rule with maxLength 64 yields 64, and with no rule the result is
        // Integer.MAX_VALUE.
        return getPasswordRule() != null
                ? getPasswordRule().getMaxLength()
                : Integer.MAX_VALUE;
    }

    public TernaryValue getAllowShowHide() {
        return m_allowShowHide;
    }

    public void setAllowShowHide(TernaryValue allowShowHide) {
        // Null is replaced by the default, so getAllowShowHide never returns null. The setter
        // below does the same for the initial state.
        m_allowShowHide = (allowShowHide != null) ? allowShowHide : ALLOW_SHOW_HIDE_DEFAULT;
    }

    public AuthFactorVisibility getShowHideInitialState() {
        return m_showHideInitialState;
    }

    public void setShowHideInitialState(AuthFactorVisibility showHideInitialState) {
        m_showHideInitialState = (showHideInitialState != null) ? showHideInitialState : SHOW_HIDE_INITIAL_STATE_DEFAULT;
    }

    /*
        CFGFactoryBase<CFGAttributeProvisioning>
     */

    /** {@inheritDoc}. */
    protected XMLBaseFactory<CFGAttributeProvisioning> getItemFactory() {
        // The collection superclass uses this factory to build its CFGAttributeProvisioning items.
        return CFGAttributeProvisioning.getFactory();
    }


    /*
        ValidationLevel
     */

    /** Validation definitions for this instance. */
    private final static Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(

            ATTR_DEF_ENABLED_DEFAULT_TRUE,
            new AttrDefBoolean(ATTR_SHOW_ERROR_PAGE_ON_FAILURE).defaultValue(false),
            new AttrDefBoolean(ATTR_CREATE_NEW_PRINCIPAL).defaultValue(true),
            new AttrDefBoolean(ATTR_UPDATE_EXISTING_PRINCIPAL).defaultValue(false),
            new AttrDefBoolean(ATTR_USE_PROVISIONED_PRINCIPAL).defaultValue(true),
            new AttrDefBoolean(ATTR_LOWERCASE_USERNAME).defaultValue(true),
            ATTR_DEF_USE_HINTS_DEFAULT_FALSE,
            ALLOW_SHOW_HIDE_DEF,
            SHOW_HIDE_INITIAL_STATE_DEF,

            new ElementDefStaticChild(CFGPlacement.getFactory().getQName(), Cardinality.ZEROORMORE),
            new ElementDefStaticChild(CFGNameRule.getFactory().getQName(), Cardinality.ZEROORONE),
            new ElementDefStaticChild(CFGPasswordRule.getFactory().getQName(), Cardinality.ZEROORONE),
            new ElementDefStaticChild(TAG_NAME_PROVISION_IF, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE),

            CFGOReference.ELEMENT_DEF_ZERO_OR_MORE,
            CFGAttribute.ELEMENT_DEF_ZERO_OR_MORE

    );

    /** {@inheritDoc}. */
    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> additional) {
        // A null result from the superclass is returned unchanged. Otherwise the
        // matching-expression items are merged in first, and then this class's attribute and child
        // definitions are added.
        Collection<ValidationItem> temp = super.getValidationItems(additional);
        if (null != temp) {
            // Supplement with our matching expression elements
            temp = XmlFactory.newMatchingInstance(getNamespace()).getValidationItems(temp);

            // Containees
            temp.addAll(VALIDATION_DEFINITIONS);
        }
        return temp;
    }

    /** {@inheritDoc}. */
    public void validate(ValidationMessages vmessages) {
        // A disabled instance produces no messages at all.
        if (isEnabled()) {
            // The entity context scopes every message below to this instance and is closed by
            // try-with-resources, even if a check throws.
            try (ValidationMessages messages = vmessages.pushEntityContext(this)) {
                super.validate(messages);

                // The references, placements, name rule and password rule are validated through
                // the shared validate helpers, each with the same scoped messages.
                validate(messages, getReferenceManager());
                validate(messages, getPlacementContexts());
                validate(messages, getNameRule());
                validate(messages, getPasswordRule());

                // All checks in this block apply only when updateExistingPrincipal is true, and
                // that includes validating the ProvisionIf expression.
                if (isUpdateExistingPrincipal()) {
                    // Either a user lookup or the matching expression. Both can be specified but a warning will be issued.
                    if (!StringUtil.isDefined(getUserLookupRefId()) && getMatchExistingExpression() == null) {
                        // Example: updateExistingPrincipal true, with no user lookup id and no
                        // matching expression, gives this error.
                        messages.addError("Either a matching expression or a reference to a user lookup instance must be supplied.");
                    }

                    if (StringUtil.isDefined(getUserLookupRefId()) && getMatchExistingExpression() != null) {
                        // Having both set is allowed, and only a warning is produced.
                        messages.addWarning("Both a matching expression and a reference to a user lookup are defined. The matching expression will be used.");
                    }

                    // The expression is checked by a matching factory bound to this element's
                    // namespace, the same kind used to parse it.
                    if (getMatchExistingExpression() != null) {
                        // Verify the matching expression.
                        XmlFactory.newMatchingInstance(getNamespace()).validate(messages, getMatchExistingExpression());
                    }

                    // The ProvisionIf expression is checked by the general factory, as it was
                    // parsed.
                    if (getProvisionIfExpression() != null) {
                        // Verify the "ProvisionIf" expression.
                        XmlFactory.newGeneralInstance(getNamespace()).validate(messages, getProvisionIfExpression());
                    }
                }

                // Handle disabling.
                ConfigUtil.disableIfError(this, messages);
            }
        }
    }

    /** {@inheritDoc}. */
    public void validate(ReferenceResolver resolver, ValidationMessages vmessages) {
        // Checks references against a resolver. Unlike validate(messages), it runs whether or not
        // the instance is enabled.
        try (ValidationMessages messages = vmessages.pushContext(this)) {
            // General reference categories.
            getReferenceManager().validate(resolver, messages);

            // Singletons.
            getReferenceManager().validateSingleton(resolver, messages, ReferenceType.AUTHENTICATION_SOURCE);
            // The authentication source is checked as a required singleton above, and the user
            // lookup as an optional one here.
            getReferenceManager().validateOptionalSingleton(resolver, messages, ReferenceType.USER_LOOKUP);
        }
    }


    /*
        XMLBase
        (Use of template method pattern; order children accordingly.)
     */

    @Override
    public Element createElement(Document document) {
        // The superclass writes the element first, and this method then adds attributes and
        // children in the order a reader expects.
        Element element = super.createElement(document);

        // Attributes
        getIsEnabledImpl().append(element);
        // Each default passed here equals the default the element constructor reads, so parsing
        // the written element gives back the same flags.
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SHOW_ERROR_PAGE_ON_FAILURE, isErrorPageOnFail(), false);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_CREATE_NEW_PRINCIPAL, isCreateNewPrincipal(), true);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_UPDATE_EXISTING_PRINCIPAL, isUpdateExistingPrincipal(), false);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_USE_PROVISIONED_PRINCIPAL, isUseProvisionedPrincipal(), true);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_LOWERCASE_USERNAME, isLowercaseUsername(), true);
        XMLUtil.setAttributeNS(element, Namespace.NULL, "useHints", isUseHints());
        XMLUtil.setAttributeNS(element, Namespace.NULL, "allowShowHide", getAllowShowHide(), CFGPrincipalProvisioning.ALLOW_SHOW_HIDE_DEFAULT);
        XMLUtil.setAttributeNS(element, Namespace.NULL, "showHideInitialState", getShowHideInitialState(), CFGPrincipalProvisioning.SHOW_HIDE_INITIAL_STATE_DEFAULT);

        // Containees
        append(element, getPlacementContexts());
        // append is given the rules even when they are null, since both are optional.
        append(element, getNameRule());
        append(element, getPasswordRule());

        // The matching expression is appended directly under this element, mirroring how the
        // constructor parses it from the element itself.
        if (getMatchExistingExpression() != null) {
            XmlFactory factoryMatch = XmlFactory.newMatchingInstance(getNamespace());
            try {
                element.appendChild(factoryMatch.toXml(document, getMatchExistingExpression()));
            } catch (ExpressionException e) {
                // Unlike parsing, which records failures as messages, a serialization failure is
                // thrown as XmlCreationException.
                throw new XmlCreationException("Error creating matching expression XML representation", e);
            }
        }

        // Add "ProvisionIf" expression if not null.
        if (getProvisionIfExpression() != null) {
            // Create a "ProvisionIf" child element.
            final Element elemProvIf = XMLUtil.appendChildNS(element, getNamespace(), TAG_NAME_PROVISION_IF);
            // The ProvisionIf wrapper is created first, and the expression XML is appended inside
            // it, matching the child the constructor looks for.
            XmlFactory factoryGeneral = XmlFactory.newGeneralInstance(getNamespace());
            try {
                elemProvIf.appendChild(factoryGeneral.toXml(document, getProvisionIfExpression()));
            } catch (ExpressionException e) {
                throw new XmlCreationException("Error creating select expression XML representation", e);
            }
        }

        return element;
    }

    /** {@inheritDoc}. */
    @Override
    protected void firstContent(Element element) {
        // Add reference group element.
        append(element, getReferenceManager());
        // The reference group is appended before the superclass content, so references come ahead
        // of the collection items in the output.
        super.firstContent(element);
    }

    /** {@inheritDoc}. */
    @Override
    public StringBuilder buildString(StringBuilder sb, int tab) {
        // The lines for this instance are indented one level deeper than the superclass header.
        sb = super.buildString(sb, tab);

        StringUtil.toString(sb, getIsEnabledImpl(), tab + 1);
        StringUtil.toString(sb, "Show error page on failure", isErrorPageOnFail(), tab + 1);
        StringUtil.toString(sb, "Create new principal", isCreateNewPrincipal(), tab + 1);
        StringUtil.toString(sb, "Update existing principal", isUpdateExistingPrincipal(), tab + 1);
        StringUtil.toString(sb, "Use provisioned principal", isUseProvisionedPrincipal(), tab + 1);
        StringUtil.toString(sb, "Force generated username to lowercase", isLowercaseUsername(), tab + 1);
        StringUtil.toString(sb, "Continue button", isUseContinueButton(), tab + 1);
        StringUtil.toString(sb, "Use hints", isUseHints(), tab + 1);
        StringUtil.toString(sb, "Allow show/hide", getAllowShowHide(), tab + 1);
        StringUtil.toString(sb, "Show/hide initial state", getShowHideInitialState(), tab + 1);
        StringUtil.toString(sb, getReferenceManager(), tab + 1);
        StringUtil.toString(sb, getPlacementContexts(), tab + 1);
        StringUtil.toString(sb, getNameRule(), tab + 1);
        StringUtil.toString(sb, getPasswordRule(), tab + 1);
        StringUtil.toString(sb, "Match existing expression", getMatchExistingExpression(), tab + 1);
        StringUtil.toString(sb, "Provision if expression", getProvisionIfExpression(), tab + 1);

        return sb;
    }

    /*
        Inner classes
     */

    /**
     * This represents a "placement context" where the principal provisioning data should be
     * placed. A context number of -1 marks a missing or invalid context number.
     */
    public static class CFGPlacement extends XMLBase {

        /*
            Types
         */

        private static final String ELEMENT_PLACEMENT = "Placement";
        private static final String ATTR_CONTEXT_NUMBER = "contextNumber";

        /**
         * Read back when the contextNumber attribute is missing. It is also the lower bound of the
         * schema range, and validate rejects any negative number.
         */
        private static final int BAD_CONTEXT_NUMBER = -1;

        /**
         * Builds placements through the private element constructor, keyed by the Placement
         * element name.
         */
        private static final XMLBaseFactory<CFGPlacement> FACTORY = new CFGFactoryBase<CFGPlacement>(ELEMENT_PLACEMENT) {
            @Override
            public CFGPlacement newInstance(Element element) {
                return new CFGPlacement(element);
            }
        };

        /**
         * Stand-alone factory for getting the XMLBaseFactory class for constructing a <b>CFGPlacement</b>
         * instance from Xml.
         */
        public static XMLBaseFactory<CFGPlacement> getFactory() {
            return FACTORY;
        }


        /*
            Data
         */

        private final int m_contextNumber;
        private SelectExpression m_expression;


        /*
            XMLBase
         */

        public CFGPlacement(int contextNumber) {
            // No range check is made here. A negative number is accepted and reported later by
            // validate.
            super(ELEMENT_PLACEMENT, CFGOConstants.CFGO_NS);

            m_contextNumber = contextNumber;
        }

        public CFGPlacement(CFGPlacement that) {
            super(that);

            // The context number is copied, and the selection expression is shared by reference
            // with the source.
            m_contextNumber = that.getContextNumber();
            setSelectionExpression(that.getSelectionExpression());
        }

        private CFGPlacement(Element element) {
            super(element);

            // A missing contextNumber attribute becomes -1, which validate reports as missing or
            // invalid.
            m_contextNumber = XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_CONTEXT_NUMBER, BAD_CONTEXT_NUMBER);

            // Try to create a selection expression.
            XmlFactory factory = XmlFactory.newGeneralInstance(getNamespace());
            // The selection expression is parsed from the placement element itself. A parse
            // failure is recorded as a construction message and leaves the expression unset.
            try {
                setSelectionExpression(factory.fromXml(element));
            } catch (ExpressionParseException epe) {
                getConstructionMessages().addConstructionMessage(epe);
            }
        }

        /**
         * Returns the context number where the principal provisioning data should be placed. A negative context
         * number is missing or invalid.
         * @return Context number where the principal provisioning data should be placed.
         */
        public int getContextNumber() {
            // Example: a Placement element without contextNumber returns -1 here.
            return m_contextNumber;
        }

        /**
         * Return the selection expression used to determine if the message context is appropriate for this
         * placement, and therefore whether or not to actually place the object.
         * @return A SelectExpression object to determine whether this placement should be made.
         */
        public SelectExpression getSelectionExpression() {
            return m_expression;
        }

        public void setSelectionExpression(SelectExpression expression) {
            m_expression = expression;
        }

        /*
            ValidationLevel
         */

        /** An XML Schema fragment for this instance. */
        private final static Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
                new AttrDefInteger(ATTR_CONTEXT_NUMBER, BAD_CONTEXT_NUMBER, Integer.MAX_VALUE).defaultValue(BAD_CONTEXT_NUMBER)
        );

        /** {@inheritDoc}. */
        @Override
        public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> additional) {
            // A null result from the superclass is returned unchanged. Otherwise the contextNumber
            // definition is added.
            Collection<ValidationItem> temp = super.getValidationItems(additional);
            if (null != temp) {
                // we have no containees

                // our defintions
                temp.addAll(VALIDATION_DEFINITIONS);
            }
            return temp;
        }

        /** {@inheritDoc}. */
        public void validate(ValidationMessages vmessages) {
            try (ValidationMessages messages = vmessages.pushContext(this)) {
                super.validate(messages);

                // Example: a context number of -1 or -5 adds an error, while 0 passes.
                if (getContextNumber() < 0) {
                    messages.addError("Missing or invalid context number.");
                }

                // The expression is optional. When one is set, it is checked with the general
                // factory that also parsed it.
                if (getSelectionExpression() != null) {
                    // Verify a select expression.
                    XmlFactory.newGeneralInstance(getNamespace()).validate(messages, getSelectionExpression());
                }
            }
        }


        /*
            XMLBase

            (Use of template method pattern; order children accordingly.)
        */

        @Override
        public Element createElement(Document document) {
            Element element = super.createElement(document);

            // The default -1 matches the constructor's fallback, so a number of -1 round-trips as
            // -1.
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_CONTEXT_NUMBER, getContextNumber(), BAD_CONTEXT_NUMBER);

            if (getSelectionExpression() != null) {
                XmlFactory factory = XmlFactory.newGeneralInstance(getNamespace());
                try {
                    element.appendChild(factory.toXml(document, getSelectionExpression()));
                } catch (ExpressionException e) {
                    throw new XmlCreationException("Error creating expression XML representation", e);
                }
            }

            return element;
        }

        @Override
        public StringBuilder buildString(StringBuilder sb, int tab) {
            sb = super.buildString(sb, tab);

            StringUtil.toString(sb, "Context number", getContextNumber(), tab + 1);
            StringUtil.toString(sb, "Selection expression", getSelectionExpression(), tab + 1);

            return sb;
        }


        /*
            Object methods
        */

        /** {@inheritDoc}. */
        public int hashCode() {
            int rc = super.hashCode();
            HashCodeUtil.hash(rc, getContextNumber());
            HashCodeUtil.hash(rc, getSelectionExpression());

            return rc;
        }

        /** {@inheritDoc}. */
        public boolean equals(Object that) {
            // An identical reference returns true at once. Otherwise the superclass equality must
            // hold and the other object must be a CFGPlacement with the same number and an equal
            // expression.
            if (this == that) {
                return true;
            }

            if (super.equals(that)) {
                if (that instanceof CFGPlacement) {
                    return  getContextNumber() == ((CFGPlacement)that).getContextNumber() &&
                            ObjectUtil.areReferencesEqual(getSelectionExpression(), ((CFGPlacement)that).getSelectionExpression());
                }
            }
            return false;
        }
    }


    /**
     * This represents a segment used when assembling a name. An ATTRIBUTE segment takes its value from the named
     * attribute, optionally extracted with a pattern and limited to a maximum length. A CONSTANT segment contributes a
     * fixed value. COUNTER and RANDOM segments generate a value in the given radix. Any segment may carry an optional
     * junction string.
     */
    public static class CFGSegment extends XMLBase {

        /*
            Types
         */

        public static final int LENGTH_UNLIMITED = Integer.MAX_VALUE;

        /**
         * Used when a counter segment is read from XML with no radix attribute.
         */
        public static final int DEFAULT_COUNTER_RADIX = 10;
        /**
         * Used by the RANDOM constructor shortcut and when a random segment is read from XML with
         * no radix attribute.
         */
        public static final int DEFAULT_RANDOM_RADIX = 36;

        /**
         * Each constant carries its XML spelling, which is written to and read from the type
         * attribute.
         */
        public enum SegmentType implements XMLEnum<SegmentType> {
            ATTRIBUTE("attribute"),
            CONSTANT("constant"),
            RANDOM("random"),
            COUNTER("counter");

            /** Current xml string. */
            private final String m_xmlValue;

            // Constructor.
            SegmentType(String xmlValue) {
                m_xmlValue = xmlValue;
            }

            /** {@inheritDoc}. */
            @Override
            public SegmentType fromXml(String xml) {
                // Matching is case-insensitive, and unknown text falls back to ATTRIBUTE. For
                // example, "Counter" gives COUNTER, and "foo" or an empty string gives ATTRIBUTE.
                SegmentType rc = ATTRIBUTE;

                // Look for a match...
                for (SegmentType type : values()) {
                    if (type.toXml().equalsIgnoreCase(xml)) {
                        rc = type;
                        break;
                    }
                }

                return rc;
            }

            /** {@inheritDoc}. */
            public String toXml() {
                return m_xmlValue;
            }

            /** {@inheritDoc}. */
            @Override
            public SegmentType[] enumValues() {
                return SegmentType.values();
            }

        }

        private static final String ELEMENT_SEGMENT = "Segment";
        private static final String ATTR_TYPE = "type";
        private static final String ATTR_REQUIRED = "required";
        private static final String ATTR_MAX_LENGTH = "maxLength";
        private static final String ATTR_RADIX = "radix";
        private static final String ATTR_JUNCTION = "junction";
        private static final String ATTR_PATTERN = "pattern";

        /**
         * Builds segments through the private element constructor, keyed by the Segment element
         * name.
         */
        private static final XMLBaseFactory<CFGSegment> FACTORY = new CFGFactoryBase<CFGSegment>(ELEMENT_SEGMENT) {
            @Override
            public CFGSegment newInstance(Element element) {
                return new CFGSegment(element);
            }
        };

        /**
         * Stand-alone factory for getting the XMLBaseFactory class for constructing a <b>CFGSegment</b>
         * instance from Xml.
         */
        public static XMLBaseFactory<CFGSegment> getFactory() {
            return FACTORY;
        }

        /*
            Data
         */
        private final SegmentType m_type;
        /**
         * Holds the attribute name for ATTRIBUTE segments and the fixed text for CONSTANT
         * segments. The getters below expose it only for the matching type.
         */
        private final String m_value;
        private final String m_pattern;
        private final boolean m_required;
        private final int m_maxLength;
        private final int m_radix;
        private final String m_junction;

        /*
            XMLBase
         */

        public CFGSegment(String attrName, boolean required) {
            // Builds an ATTRIBUTE segment with no pattern, unlimited length and no junction.
            this(attrName, null, required);
        }

        public CFGSegment(String attrName, int maxLength, boolean required) {
            this(attrName, maxLength, required, null);
        }

        public CFGSegment(String attrName, int maxLength, boolean required, String junction) {
            // The radix is given as 0 because the protected constructor keeps a radix only for
            // COUNTER and RANDOM segments.
            this(SegmentType.ATTRIBUTE, attrName, null, required, maxLength, 0, junction);
        }

        /**
         * Segment type of ATTRIBUTE whose value may be extracted from the attribute value with a pattern that has
         * at least one capture group.
         *
         * @param attrName name of the attribute.
         * @param pattern used to extract substring from candidate matching attribute values
         * @param required must this attribute be there or fail?
         */
        public CFGSegment(final String attrName, final String pattern, boolean required) {
            // The pattern must have at least one capture group to pass validate. The length is
            // unlimited and there is no junction.
            this(SegmentType.ATTRIBUTE, attrName, pattern, required, Integer.MAX_VALUE, 0, null);
        }

        public CFGSegment(String value) {
            this(value, null);
        }

        public CFGSegment(String value, String junction) {
            // Constant segments are always required, and their length and radix are forced to
            // Integer.MAX_VALUE and 0.
            this(SegmentType.CONSTANT, value, null, true, Integer.MAX_VALUE, 0, junction);
        }

        public CFGSegment(int radix, boolean required) {
            this(radix, required, null);
        }

        public CFGSegment(int radix, boolean required, String junction) {
            // A counter keeps the given radix, and its max length is always unlimited.
            this(SegmentType.COUNTER, null, null, required, Integer.MAX_VALUE, radix, junction);
        }

        public CFGSegment(boolean required, int maxLength) {
            // The random radix defaults to 36 and the junction to null.
            this(required, maxLength, DEFAULT_RANDOM_RADIX, null);
        }

        public CFGSegment(boolean required, int maxLength, int radix, String junction) {
            this(SegmentType.RANDOM, null, null, required, maxLength, radix, junction);
        }

        /**
         * Shared by all the public constructors. The type decides which of maxLength and radix are
         * kept, and a null type becomes ATTRIBUTE.
         */
        protected CFGSegment(SegmentType type, String value, String pattern, boolean required, int maxLength, int radix, String junction) {
            super(ELEMENT_SEGMENT, CFGOConstants.CFGO_NS);

            m_type = type != null ? type : SegmentType.ATTRIBUTE;

            m_value = value;
            m_pattern = pattern;
            m_required = required;

            // Basically, we force the max length and radix to default values in the object. It needs
            // to be based on the final type.
            int calcMaxLength = Integer.MAX_VALUE;
            int calcRadix = 0;
            // RANDOM has no break, so it falls into ATTRIBUTE and keeps both radix and maxLength.
            // ATTRIBUTE keeps only maxLength, COUNTER only radix, and CONSTANT neither.
            switch (getType()) {
                case RANDOM :
                    calcRadix = radix;

                case ATTRIBUTE :
                    calcMaxLength = maxLength;
                    break;

                case COUNTER :
                    calcRadix = radix;
                    break;

                default :
                    // No fixups needed.
                    break;
            }

            // A non-positive length becomes unlimited. For example, new CFGSegment(true, 0) gives
            // a RANDOM segment with maxLength Integer.MAX_VALUE and radix 36, while a CONSTANT
            // always ends with Integer.MAX_VALUE and radix 0.
            m_maxLength = (calcMaxLength > 0) ? calcMaxLength : Integer.MAX_VALUE;
            m_radix = calcRadix;

            m_junction = junction;
        }

        private CFGSegment(Element element) {
            super(element);

            // A missing or unrecognized type attribute yields ATTRIBUTE, so every element parses
            // into some segment.
            m_type = XMLUtil.getEnumAttributeNS(element, Namespace.NULL, CFGSegment.ATTR_TYPE, SegmentType.ATTRIBUTE);
            m_junction = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_JUNCTION);

            // Based on the type, fill in the things we must have, different based on the type.
            String tempPattern = null;
            String tempValue = null;
            // The radix starts at 10, so ATTRIBUTE and CONSTANT segments read from XML carry radix
            // 10 rather than the 0 set by the programmatic constructors.
            int tempRadix = DEFAULT_COUNTER_RADIX;
            boolean tempRequired;
            int tempMaxLength;
            // Only the attributes that apply to the type are read. For example, a COUNTER ignores
            // maxLength and pattern, and a CONSTANT reads only its text.
            switch (getType()) {
                case RANDOM :
                    tempRequired = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_REQUIRED, true);
                    tempMaxLength = XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_MAX_LENGTH, Integer.MAX_VALUE);
                    tempRadix = XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_RADIX, DEFAULT_RANDOM_RADIX);
                    break;

                case ATTRIBUTE :
                    tempPattern = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_PATTERN);
                    tempRequired = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_REQUIRED, true);
                    tempMaxLength = XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_MAX_LENGTH, Integer.MAX_VALUE);
                    // For an ATTRIBUTE segment, the element text is the attribute name.
                    tempValue = XMLUtil.getText(element);
                    break;

                case COUNTER :
                    tempRequired = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_REQUIRED, true);
                    tempRadix = XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_RADIX, DEFAULT_COUNTER_RADIX);

                    // Counters have no max length.
                    tempMaxLength = Integer.MAX_VALUE;
                    break;

                case CONSTANT :
                    tempValue = XMLUtil.getText(element);
                    // A constant is always required, whatever the XML says.
                    tempRequired = true;
                    tempMaxLength = Integer.MAX_VALUE;
                    break;

                // Every SegmentType constant has a case above, so this is reached only if a new
                // constant is added without one.
                default :
                    // This should never happen...
                    throw new IllegalStateException("Unimplemented segment type.");

            }
            m_pattern = tempPattern;
            m_value = tempValue;
            m_required = tempRequired;
            m_maxLength = tempMaxLength;
            m_radix = tempRadix;
        }

        public SegmentType getType() {
            return m_type;
        }

        public String getAttrName() {
            // Returns null for every type except ATTRIBUTE, which is why the attribute-name
            // allocators filter on type first.
            return getType() == SegmentType.ATTRIBUTE
                    ? m_value
                    : null;
        }

        public String getValue() {
            // Returns the shared m_value only for CONSTANT segments, and null otherwise.
            return getType() == SegmentType.CONSTANT
                    ? m_value
                    : null;
        }

        public String getPattern() {
            // A pattern is kept only for ATTRIBUTE segments. Other types return null, even if one
            // was passed in.
            return getType() == SegmentType.ATTRIBUTE
                    ? m_pattern
                    : null;
        }

        public boolean isRequired() {
            return m_required;
        }

        public int getMaxLength() {
            return m_maxLength;
        }

        public int getRadix() {
            return m_radix;
        }

        public String getJunction() {
            return m_junction;
        }

        /*
           ValidationLevel
        */

        /** An XML Schema fragment for this instance. */
        // junction is an always optional attribute for our sub-types
        private final static Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
                new AttrDefEnum(ATTR_TYPE, SegmentType.ATTRIBUTE).defaultValue(SegmentType.ATTRIBUTE),
                new AttrDefString(ATTR_JUNCTION),
                new AttrDefString(ATTR_PATTERN),
                new AttrDefBoolean(ATTR_REQUIRED),
                new AttrDefInteger(ATTR_MAX_LENGTH, 0, Integer.MAX_VALUE).defaultValue(Integer.MAX_VALUE),
                new AttrDefInteger(ATTR_RADIX, 0, Integer.MAX_VALUE).defaultValue(DEFAULT_RANDOM_RADIX)
        );

        /** {@inheritDoc}. */
        @Override
        public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> additional) {
            // A null result from the superclass is returned unchanged. Otherwise the attribute
            // definitions for all segment types are added together.
            Collection<ValidationItem> temp = super.getValidationItems(additional);
            if (null != temp) {
                // we have no containees

                // our defintions
                temp.addAll(VALIDATION_DEFINITIONS);
            }
            return temp;
        }

        /** {@inheritDoc}. */
        public void validate(ValidationMessages vmessages) {
            // The checks depend on the type, and each failed check adds its own error.
            try (ValidationMessages messages = vmessages.pushContext(this)) {
                super.validate(messages);

                // Depending on type...
                switch (getType()) {
                    case ATTRIBUTE:
                        // attr name is required.
                        if (!StringUtil.isDefined(getAttrName())) {
                            messages.addError("Missing attribute name.");
                        }
                        if(StringUtil.isDefined(getPattern())) {
                            try {
                                // The pattern is compiled, and groupCount gives its number of
                                // capture groups. For example, "(\\d+)" has 1 and passes, "\\d+"
                                // has 0 and fails, and "(" throws PatternSyntaxException, which is
                                // reported.
                                if (Pattern.compile(getPattern()).matcher("").groupCount() < 1) {
                                    messages.addError("At least one capture group must be specified in the pattern.");
                                }
                            } catch (PatternSyntaxException pse) {
                                messages.addError("Pattern error:\n" + pse.getMessage());
                            }
                        }
                        break;

                    case CONSTANT:
                        if (!StringUtil.isDefined(getValue())) {
                            messages.addError("Missing constant value.");
                        }
                        break;

                    case COUNTER:
                    case RANDOM:
                        // Both bounds are inclusive. For example, radix 2, 10 or 36 passes, while
                        // 0 or 37 is an error.
                        if ((getRadix() < 2) || (getRadix() > 36)) {
                            messages.addError("Radix must be between 2 and 36.");
                        }
                        break;
                }
            }
        }


        /*
            XMLBase
         */

        @Override
        public Element createElement(Document document) {
            Element element = super.createElement(document);

            // The type and the junction are written for every segment, and the remaining
            // attributes depend on the type, as when parsing.
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_TYPE, getType());
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_JUNCTION, getJunction());

            // Write depending on the type
            switch (getType()) {
                case RANDOM:
                    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_REQUIRED, isRequired(), true);
                    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_MAX_LENGTH, getMaxLength(), Integer.MAX_VALUE);
                    // Default 36 matches the reader's random default, so a radix of 36 reads back
                    // as 36.
                    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_RADIX, getRadix(), DEFAULT_RANDOM_RADIX);
                    break;

                case ATTRIBUTE:
                    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_PATTERN , getPattern());
                    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_MAX_LENGTH, getMaxLength(), Integer.MAX_VALUE);
                    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_REQUIRED, isRequired(), true);
                    // The attribute name goes into the element text, where the constructor reads
                    // it back.
                    XMLUtil.setText(element, getAttrName());
                    break;

                case COUNTER:
                    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_REQUIRED, isRequired(), true);
                    // Default 10 matches the reader's counter default, so a radix of 10 reads back
                    // as 10.
                    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_RADIX, getRadix(), DEFAULT_COUNTER_RADIX);
                    break;

                case CONSTANT:
                    // A constant writes only its text. The reader forces required and the length,
                    // so nothing more is needed.
                    XMLUtil.setText(element, getValue());
                    break;

                default :
                    // This should never happen...
                    throw new IllegalStateException("Unimplemented segment type.");
            }

            return element;
        }

        @Override
        public StringBuilder buildString(StringBuilder sb, int tab) {
            sb = super.buildString(sb, tab);

            StringUtil.toString(sb, "Type", getType(), tab + 1);
            StringUtil.toString(sb, "Attribute name", getAttrName(), tab + 1);
            StringUtil.toString(sb, "Pattern", getPattern(), tab + 1);
            StringUtil.toString(sb, "Value", getValue(), tab + 1);
            StringUtil.toString(sb, "Required", isRequired(), tab + 1);
            // Integer.MAX_VALUE is passed as the unlimited marker for the max length.
            StringUtil.toStringMaxLength(sb, "Max length", getMaxLength(), Integer.MAX_VALUE, tab + 1);
            // The radix is shown only for the two generated types, since it has no effect on
            // ATTRIBUTE or CONSTANT segments.
            if ((getType() == SegmentType.COUNTER) || (getType() == SegmentType.RANDOM)) {
                StringUtil.toString(sb, "Radix", getRadix(), tab + 1);
            }
            StringUtil.toString(sb, "Junction", getJunction(), tab + 1);

            return sb;
        }

    }


    /**
     * This represents a name rule consisting of {@link CFGSegment} values.
     */
    public static class CFGNameRule extends ConfigXmlCollection<CFGSegment> {

        /*
            Types
         */

        public static final int LENGTH_UNLIMITED = CFGSegment.LENGTH_UNLIMITED;

        private static final String ELEMENT_NAMERULE = "NameRule";
        private static final String ATTR_MAX_LENGTH = "maxLength";

        /**
         * Builds name rules through the private element constructor, keyed by the NameRule element
         * name.
         */
        private static final XMLBaseFactory<CFGNameRule> FACTORY = new CFGFactoryBase<CFGNameRule>(ELEMENT_NAMERULE) {
            @Override
            public CFGNameRule newInstance(Element element) {
                return new CFGNameRule(element);
            }
        };

        /**
         * Stand-alone factory for getting the XMLBaseFactory class for constructing a <b>CFGNameRule</b>
         * instance from Xml.
         */
        public static XMLBaseFactory<CFGNameRule> getFactory() {
            return FACTORY;
        }


        /*
            Data
         */
        private final int m_maxLength;

        /*
            XMLBase
         */

        public CFGNameRule() {
            // The default is LENGTH_UNLIMITED, which equals Integer.MAX_VALUE.
            this(LENGTH_UNLIMITED);
        }

        public CFGNameRule(int maxLength) {
            super(ELEMENT_NAMERULE, CFGOConstants.CFGO_NS);

            // A non-positive length means unlimited. For example, new CFGNameRule(0) and new
            // CFGNameRule(-3) both store Integer.MAX_VALUE.
            m_maxLength = maxLength > 0 ? maxLength : Integer.MAX_VALUE;
        }

        public CFGNameRule(CFGNameRule that) {
            super(that);

            // Only maxLength is copied here, and the segments are copied by the collection
            // superclass's copy constructor.
            m_maxLength = that.getMaxLength();
        }

        private CFGNameRule(Element element) {
            super(element);

            // A missing attribute gives LENGTH_UNLIMITED, and a value of 0 or below is also stored
            // as Integer.MAX_VALUE.
            int candidate = XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_MAX_LENGTH, LENGTH_UNLIMITED);
            m_maxLength = candidate > 0 ? candidate : Integer.MAX_VALUE;
        }

        public int getMaxLength() {
            return m_maxLength;
        }

        public Collection<? extends CFGSegment> getSegments() {
            // The segments are the collection's items, in the order the collection keeps them.
            return getValues();
        }

        public void setSegments(Collection<? extends CFGSegment> segments) {
            setValues(segments);
        }

        public void addSegment(CFGSegment segment) {
            // A null segment is ignored.
            if (segment != null) {
                addValue(segment);
            }
        }


        /*
            CFGFactoryBase<CFGSegment>
         */

        /** {@inheritDoc}. */
        protected XMLBaseFactory<CFGSegment> getItemFactory() {
            // The collection superclass uses this factory to build its CFGSegment items from child
            // elements.
            return CFGSegment.getFactory();
        }


        /*
            ValidationLevel
         */

        /** An XML Schema fragment for this instance. */
        // we contain any number of segments
        private final static Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
                new AttrDefInteger(ATTR_MAX_LENGTH, 0, Integer.MAX_VALUE).defaultValue(LENGTH_UNLIMITED),

                new ElementDefStaticChild(CFGSegment.getFactory().getQName(), Cardinality.ZEROORMORE)
        );

        /** {@inheritDoc}. */
        @Override
        public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> additional) {
            // A null result from the superclass is returned unchanged. Otherwise the maxLength and
            // Segment child definitions are added.
            Collection<ValidationItem> temp = super.getValidationItems(additional);
            if (null != temp) {
                // we use internal and not factory call for our containees

                // our defintions
                temp.addAll(VALIDATION_DEFINITIONS);
            }
            return temp;
        }

        /** {@inheritDoc}. */
        public void validate(ValidationMessages vmessages) {
            try (ValidationMessages messages = vmessages.pushContext(this)) {
                super.validate(messages);

                // An empty rule passes. Otherwise at least one segment must be required. For
                // example, two optional ATTRIBUTE segments fail, but adding a CONSTANT passes,
                // because constants are always required.
                if (!getSegments().isEmpty()) {
                    // If any segments, there must be at least one required one...
                    boolean foundRequired = false;
                    for (CFGSegment segment : getSegments()) {
                        if (segment.isRequired()) {
                            foundRequired = true;
                            break;
                        }
                    }
                    if (!foundRequired) {
                        messages.addError("At least one segment must be required.");
                    }
                }
            }
        }


        /*
            XMLBase

            (Use of template method pattern; order children accordingly.)
         */

        @Override
        public Element createElement(Document document) {
            // Only maxLength is added here, and the superclass writes the segments.
            Element element = super.createElement(document);

            // Attributes
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_MAX_LENGTH, getMaxLength(), Integer.MAX_VALUE);

            return element;
        }

        @Override
        public StringBuilder buildString(StringBuilder sb, int tab) {
            sb = super.buildString(sb, tab);

            // Integer.MAX_VALUE is passed as the unlimited marker for the max length.
            StringUtil.toStringMaxLength(sb, "Max length", getMaxLength(), Integer.MAX_VALUE, tab + 1);

            return sb;
        }

    }


    /**
     * This represents a character grouping used by a {@link CFGPasswordRule} where the min and max "occurrences"
     * or attributes represents how many characters from the group we should draw from for constructing a random password,
     * while the "Characters" attribute is a collection of aggregated Unicode code-points in the form "ABCDEFGHIJKL..." or
     * "\u0402\u00ca\u1C12\u4f55\uFF34...".
     */
    public static class CFGCharacters extends XMLBase {

        /*
            Types
         */

        public static final int NO_MAX = Integer.MAX_VALUE;
        /**
         * NO_MIN and NO_MAX are the extreme int values, marking a missing bound. They are also the
         * defaults when the attributes are absent.
         */
        public static final int NO_MIN = Integer.MIN_VALUE;

        private static final String ELEMENT_CHARACTERS = "Characters";
        private static final String ATTR_MIN_OCCURRENCES = "minOccurrences";
        private static final String ATTR_MAX_OCCURRENCES = "maxOccurrences";

        /**
         * Builds character groups through the private element constructor, keyed by the Characters
         * element name.
         */
        private static final XMLBaseFactory<CFGCharacters> FACTORY = new CFGFactoryBase<CFGCharacters>(ELEMENT_CHARACTERS) {
            @Override
            public CFGCharacters newInstance(Element element) {
                return new CFGCharacters(element);
            }
        };

        /**
         * Stand-alone factory for getting the XMLBaseFactory class for constructing a <b>CFGCharacters</b>
         * instance from Xml.
         */
        public static XMLBaseFactory<CFGCharacters> getFactory() {
            return FACTORY;
        }


        /*
            Data
         */
        private final String m_characters;
        private final int m_minOccurrences;
        private final int m_maxOccurrences;

        /*
            XMLBase
         */

        public CFGCharacters(String characters) {
            // A group with no minimum or maximum occurrence bound.
            this(characters, NO_MIN, NO_MAX);
        }

        public CFGCharacters(String characters, int minOccurrences, int maxOccurrences) {
            // The bounds are stored as given, and validate reports min greater than max.
            super(ELEMENT_CHARACTERS, CFGOConstants.CFGO_NS);

            m_characters = characters;
            m_minOccurrences = minOccurrences;
            m_maxOccurrences = maxOccurrences;
        }

        public CFGCharacters(CFGCharacters that) {
            super(that);

            m_characters = that.getCharacters();
            m_minOccurrences = that.getMinOccurrences();
            m_maxOccurrences = that.getMaxOccurrences();
        }

        private CFGCharacters(Element element) {
            super(element);

            // A missing attribute yields the matching sentinel, NO_MIN or NO_MAX.
            m_minOccurrences = XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_MIN_OCCURRENCES, NO_MIN);
            m_maxOccurrences = XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_MAX_OCCURRENCES, NO_MAX);

            // The characters are read from the element text.
            m_characters = XMLUtil.getText(element);
        }

        public String getCharacters() {
            return m_characters;
        }

        public int getMinOccurrences() {
            return m_minOccurrences;
        }

        public int getMaxOccurrences() {
            return m_maxOccurrences;
        }


        /*
            ValidationLevel
         */

        /** An XML Schema fragment for this instance. */
        private final static Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
                new AttrDefInteger(ATTR_MIN_OCCURRENCES).defaultValue(NO_MIN),
                new AttrDefInteger(ATTR_MAX_OCCURRENCES).defaultValue(NO_MAX),

                ContentDefTrimmedItem.REQUIRED_INSTANCE
        );

        /** {@inheritDoc}. */
        @Override
        public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> additional) {
            // A null result from the superclass is returned unchanged. Otherwise the occurrence
            // attributes and the required trimmed content are added.
            Collection<ValidationItem> temp = super.getValidationItems(additional);
            if (null != temp) {
                // we have no containees

                temp.addAll(VALIDATION_DEFINITIONS);
            }
            return temp;
        }

        /** {@inheritDoc}. */
        public void validate(ValidationMessages vmessages) {
            try (ValidationMessages messages = vmessages.pushContext(this)) {
                super.validate(messages);

                // The group must name at least one character.
                if (!StringUtil.isDefined(getCharacters())) {
                    messages.addError("No characters are defined.");
                }
                // Example: minOccurrences 5 with maxOccurrences 3 is an error, while two absent
                // bounds compare NO_MIN against NO_MAX and pass.
                if (getMinOccurrences() > getMaxOccurrences()) {
                    messages.addError("Minimum occurrences must be less than or equal to maximum occurrences.");
                }
            }
        }


        /*
            XMLBase
         */

        @Override
        public Element createElement(Document document) {
            Element element = super.createElement(document);

            // Each bound's default equals its sentinel, matching the defaults the element
            // constructor reads.
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_MIN_OCCURRENCES, getMinOccurrences(), NO_MIN);
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_MAX_OCCURRENCES, getMaxOccurrences(), NO_MAX);
            XMLUtil.setText(element, getCharacters());

            return element;
        }

        @Override
        public StringBuilder buildString(StringBuilder sb, int tab) {
            sb = super.buildString(sb, tab);

            // The sentinels are passed as the markers for a missing bound.
            StringUtil.toStringMaxLength(sb, "Min occurrences", getMinOccurrences(), NO_MIN, tab + 1);
            StringUtil.toStringMaxLength(sb, "Max occurrences", getMaxOccurrences(), NO_MAX, tab + 1);
            StringUtil.toString(sb, "Characters", getCharacters(), tab + 1);

            return sb;
        }

    }


    /**
     * This represents instructions for the construction of a random password, where the minimum and maximum length
     * of the password are specified, along with a collection consisting of one or more {@link CFGCharacters} constraints;
     * and whether or not the password should be generated.
     */
    public static class CFGPasswordRule extends XMLBase {

        /*
            Types
         */

        public static final int DEFAULT_MIN_LENGTH = 8;
        /**
         * DEFAULT_MIN_LENGTH and DEFAULT_MAX_LENGTH are the fallbacks when the XML omits minLength
         * or maxLength. The no-argument constructor uses 64 for both bounds.
         */
        public static final int DEFAULT_MAX_LENGTH = 64;

        private static final String ELEMENT_PASSWORDRULE = "PasswordRule";
        private static final String ATTR_MIN_LENGTH = "minLength";
        private static final String ATTR_MAX_LENGTH = "maxLength";
        private static final String ATTR_GENERATE = "generate";

        /**
         * Builds password rules through the private element constructor, keyed by the PasswordRule
         * element name.
         */
        private static final XMLBaseFactory<CFGPasswordRule> FACTORY = new CFGFactoryBase<CFGPasswordRule>(ELEMENT_PASSWORDRULE) {
            @Override
            public CFGPasswordRule newInstance(Element element) {
                return new CFGPasswordRule(element);
            }
        };

        /**
         * Stand-alone factory for getting the XMLBaseFactory class for constructing a <b>CFGPasswordRule</b>
         * instance from Xml.
         */
        public static XMLBaseFactory<CFGPasswordRule> getFactory() {
            return FACTORY;
        }


        /*
            Data
         */
        private final int m_minLength;
        private final int m_maxLength;
        private final boolean m_generate;

        private final Collection<CFGCharacters> m_characterGroups = new ArrayList<>();     // Use array list so ordering is preserved.


        /*
            XMLBase
         */

        public CFGPasswordRule() {
            // Example: new CFGPasswordRule() has minLength 64, maxLength 64, no groups, and
            // generate true.
            this(DEFAULT_MAX_LENGTH);
        }

        public CFGPasswordRule(final int length) {
            // A single length fixes both bounds, and generate is true.
            this(length, length, true, Collections.<CFGCharacters>emptyList());
        }

        public CFGPasswordRule(final Collection<? extends CFGCharacters> characterGroups) {
            // Both bounds are 64, and generate is true.
            this(DEFAULT_MAX_LENGTH, characterGroups);
        }

        public CFGPasswordRule(final int length, final Collection<? extends CFGCharacters> characterGroups) {
            this(length, length, true, characterGroups);
        }

        public CFGPasswordRule(final int minLength, final int maxLength) {
            // Generation is off here, because no groups are passed and generate is given as false.
            this(minLength, maxLength, false, Collections.<CFGCharacters>emptyList());
        }

        protected CFGPasswordRule(final int minLength, final int maxLength, final boolean generate, final Collection<? extends CFGCharacters> characterGroups) {
            super(ELEMENT_PASSWORDRULE, CFGOConstants.CFGO_NS);

            m_minLength = minLength;
            m_maxLength = maxLength;

            // The groups must be set before m_generate is computed, because the next step reads
            // them. Any group forces generate to true, so this constructor with groups and
            // generate false still yields true.
            setCharacterGroups(characterGroups);

            // If character groups were specified, than generate is by definition true. Otherwise, allow the incoming
            // value to take precedence.
            m_generate = !getCharacterGroups().isEmpty() || generate;
        }

        public CFGPasswordRule(final CFGPasswordRule that) {
            super(that);

            m_minLength = that.getMinLength();
            m_maxLength = that.getMaxLength();

            // Each group is rebuilt through its copy constructor, so the copy does not share group
            // instances with the source.
            for (CFGCharacters characterGroup : that.getCharacterGroups()) {
                addCharacterGroup(new CFGCharacters(characterGroup));
            }

            // generate is copied as stored rather than recomputed from the groups.
            m_generate = that.isGenerate();
        }

        private CFGPasswordRule(final Element element) {
            super(element);

            // A missing minLength gives 8, and a missing maxLength gives 64.
            m_minLength = XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_MIN_LENGTH, DEFAULT_MIN_LENGTH);
            m_maxLength = XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_MAX_LENGTH, DEFAULT_MAX_LENGTH);

            // The Characters child elements are read in document order into the list.
            setCharacterGroups(newCollection(element, CFGCharacters.getFactory()));

            // If character groups were specified, than generate is by definition true. Otherwise, allow the incoming
            // value to take precedence.
            m_generate = !getCharacterGroups().isEmpty() || XMLUtil.getBooleanAttributeNS(element , Namespace.NULL, ATTR_GENERATE, true);
        }

        public int getMinLength() {
            return m_minLength;
        }

        public int getMaxLength() {
            return m_maxLength;
        }

        public Collection<? extends CFGCharacters> getCharacterGroups() {
            // This is a read-only view, so changes go through setCharacterGroups or
            // addCharacterGroup.
            return Collections.unmodifiableCollection(m_characterGroups);
        }

        public void setCharacterGroups(final Collection<? extends CFGCharacters> characterGroups) {
            CollectionUtil.copy(m_characterGroups, characterGroups);
        }

        public void addCharacterGroup(final CFGCharacters characterGroup) {
            // A null group is ignored.
            if (characterGroup != null) {
                m_characterGroups.add(characterGroup);
            }
        }

        public void addCharacterGroup(final String characters) {
            // An undefined string is ignored. Otherwise the string becomes a group with no
            // occurrence bounds.
            if (StringUtil.isDefined(characters)) {
                addCharacterGroup(new CFGCharacters(characters));
            }
        }

        public boolean isGenerate() {
            return m_generate;
        }


        /*
            ValidationLevel
         */

        /** An XML Schema fragment for this instance. */
        private final static Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
                new AttrDefInteger(ATTR_MIN_LENGTH).defaultValue(DEFAULT_MIN_LENGTH),
                new AttrDefInteger(ATTR_MAX_LENGTH).defaultValue(DEFAULT_MAX_LENGTH),
                new AttrDefBoolean(ATTR_GENERATE).defaultValue(true),

                // we contain any number of character groups
                new ElementDefStaticChild(CFGCharacters.getFactory().getQName(), Cardinality.ZEROORMORE)
        );

        /** {@inheritDoc}. */
        @Override
        public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> additional) {
            // A null result from the superclass is returned unchanged. Otherwise the length,
            // generate and Characters child definitions are added.
            Collection<ValidationItem> temp = super.getValidationItems(additional);
            if (null != temp) {
                // we use internal and not factory call for our containees

                temp.addAll(VALIDATION_DEFINITIONS);
            }
            return temp;
        }

        /** {@inheritDoc}. */
        public void validate(ValidationMessages vmessages) {
            try (ValidationMessages messages = vmessages.pushContext(this)) {
                super.validate(messages);

                // Each character group runs its own validate before the totals are checked.
                validate(messages, getCharacterGroups());

                // Check min/max...
                if (getMinLength() > getMaxLength()) {
                    // Example: minLength 12 with maxLength 8 gives this error.
                    messages.addError("Mininum length is greater than maximum length.");
                }

                // Calculate minimum required characters and ensure it is equal to or less than the maximum length.
                int minSum = 0;
                int minMaxSum = getMaxLength();
                for (CFGCharacters characterGroup : getCharacterGroups()) {
                    // Only positive minimums count toward the total, so a group left at NO_MIN
                    // adds nothing.
                    if (characterGroup.getMinOccurrences() > 0) {
                        minSum += characterGroup.getMinOccurrences();
                    }
                    if (characterGroup.getMaxOccurrences() != Integer.MAX_VALUE) {
                        minMaxSum -= characterGroup.getMaxOccurrences();
                    }
                }
                // Example: groups with minOccurrences 3 and 4 need at least 7 characters, which is
                // an error when maxLength is 6.
                if (minSum > getMaxLength()) {
                    messages.addError("The total number of required characters from the defined character sets exceeds the maximum allowable length.");
                }
                if (minMaxSum < getMinLength()) {
                    messages.addError("The sum of maximum allowed characters from the defined character sets is less than the minimum allowable length.");
                }
            }
        }


        /*
            XMLBase
         */

        @Override
        public Element createElement(final Document document) {
            Element element = super.createElement(document);

            // Each default matches what the element constructor reads, so default values
            // round-trip unchanged.
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_MIN_LENGTH, getMinLength(), DEFAULT_MIN_LENGTH);
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_MAX_LENGTH, getMaxLength(), DEFAULT_MAX_LENGTH);
            // The groups are appended after the attributes, in list order.
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_GENERATE, isGenerate(), true);

            // Add groups.
            append(element, getCharacterGroups());

            return element;
        }

        @Override
        public StringBuilder buildString(StringBuilder sb, final int tab) {
            sb = super.buildString(sb, tab);

            // The lengths and the generate flag are written one level deeper than the header,
            // followed by the groups.
            StringUtil.toString(sb, "Min length", getMinLength(), tab + 1);
            StringUtil.toString(sb, "Max length", getMaxLength(), tab + 1);
            StringUtil.toString(sb, "Generate", isGenerate(), tab + 1);
            StringUtil.toString(sb, getCharacterGroups(), tab + 1);

            return sb;
        }

    }

}
