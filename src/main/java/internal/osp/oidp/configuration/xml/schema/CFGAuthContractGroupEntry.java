/*
 * Represents one member of a contract group: an order, a default flag, an enabled flag and a
 * ReferenceManager that accepts only contract, card and authorization policy references. The
 * owning group sorts entries by order and picks its default from the enabled entries' default
 * flags. Entries are parsed through FACTORY and written back by createElement, with the references
 * emitted as the first content. validate(vm) requires a contract or card reference. validate(rr,
 * vm) checks each of the three reference types as an optional singleton.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Authentication Contract group entry object.
 * 
 */
public class CFGAuthContractGroupEntry
        extends CFGXmlBase
        implements HasReferenceValidation, HasIsEnabled {
    private static final String TAG_NAME = "AuthContractGroupEntry";

    private static final String ATTR_ORDER = "order";

    private static final String ATTR_DEFAULT = "default";

    /**
     * Used as the starting value, the parse fallback, the serialization default and the declared
     * validation default of the default flag.
     */
    private static final boolean DEFAULT_DEFAULT = false;

    /**
     * Only these reference types are passed to each ReferenceManager.
     */
    private static final Collection<? extends ReferenceType> ALLOWED_REFERENCE_TYPES = CollectionUtil.finalCollection(
            ReferenceType.AUTH_CONTRACT,
            ReferenceType.AUTH_CARD,
            ReferenceType.AUTHORIZATION_POLICY);

    private static final XMLBaseFactory<CFGAuthContractGroupEntry> FACTORY = new CFGFactoryBase<CFGAuthContractGroupEntry>(TAG_NAME) {

        @Override
        public CFGAuthContractGroupEntry newInstance(Element e) {
            return new CFGAuthContractGroupEntry(e);
        }
    };

    public static XMLBaseFactory<CFGAuthContractGroupEntry> getFactory() {
        return FACTORY;
    }

    private final ReferenceManager m_references;
    private final XmlHasIsEnabledImpl m_isEnabledImpl;

    private int m_order;

    private boolean m_default;

    /**
     * A new entry is enabled, not default, and has order 0 because the int field is left
     * unassigned.
     */
    public CFGAuthContractGroupEntry() {
        super(TAG_NAME);
        m_references = new ReferenceManager((XMLBase) this, (Collection) ALLOWED_REFERENCE_TYPES);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
        setDefault(DEFAULT_DEFAULT);
    }

    /**
     * Private, so parsed entries come only from FACTORY. A missing order reads as 0 and a missing
     * default reads as false.
     */
    private CFGAuthContractGroupEntry(Element e) {
        super(e);
        m_references = new ReferenceManager((XMLBase) this, (Collection) ALLOWED_REFERENCE_TYPES, e);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, e);
        setOrder(XMLUtil.getIntegerAttributeNS(e, Namespace.NULL, ATTR_ORDER, 0));
        setDefault(XMLUtil.getBooleanAttributeNS(e, Namespace.NULL, ATTR_DEFAULT, DEFAULT_DEFAULT));
    }

    /**
     * Copy constructor: builds a fresh manager and loads it with the other entry's reference list,
     * then copies the enabled state, order and default flag.
     */
    public CFGAuthContractGroupEntry(CFGAuthContractGroupEntry e) {
        super(e);
        m_references = new ReferenceManager((XMLBase) this, (Collection) ALLOWED_REFERENCE_TYPES);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, e.getIsEnabledImpl());
        getReferences().setReferences(e.getReferences().getReferences());
        setOrder(e.getOrder());
        setDefault(e.getDefault());
    }

    protected ReferenceManager getReferences() {
        return m_references;
    }

    protected XmlHasIsEnabledImpl getIsEnabledImpl() {
        return m_isEnabledImpl;
    }

    /**
     * @return the enabled
     */
    @Override
    public boolean isEnabled() {
        return getIsEnabledImpl().isEnabled();
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        getIsEnabledImpl().setEnabled(enabled);
    }

    /**
     * No range check here; the declared validation item limits order to 0 through
     * Integer.MAX_VALUE.
     */
    public void setOrder(int order) {
        m_order = order;
    }

    public int getOrder() {
        return m_order;
    }

    /**
     * Each reference type is held as a single ID; the getter returns null when none is set, which
     * validate and getValidationNameQualifier rely on.
     */
    public String getAuthPolicyRefId() {
        return getReferences().getSingletonRefId(ReferenceType.AUTHORIZATION_POLICY);
    }

    public void setAuthPolicyRefId(String authPolicyRefId) {
        getReferences().setSingletonRefId(authPolicyRefId, ReferenceType.AUTHORIZATION_POLICY);
    }

    public void setAuthContractReferenceId(String authContractReferenceId) {
        getReferences().setSingletonRefId(authContractReferenceId, ReferenceType.AUTH_CONTRACT);
    }

    public String getAuthContractReferenceId() {
        return getReferences().getSingletonRefId(ReferenceType.AUTH_CONTRACT);
    }

    public void setAuthCardReferenceId(String authCardReferenceId) {
        getReferences().setSingletonRefId(authCardReferenceId, ReferenceType.AUTH_CARD);
    }

    public String getAuthCardReferenceId() {
        return getReferences().getSingletonRefId(ReferenceType.AUTH_CARD);
    }

    public void setDefault(boolean theDefault) {
        m_default = theDefault;
    }

    public boolean getDefault() {
        return m_default;
    }

    /**
     * Names the entry in messages by its contract reference, else its card reference, else a fixed
     * placeholder. Example: card "c1" with no contract gives "c1".
     */
    protected String getValidationNameQualifier() {
        String retVal = getAuthContractReferenceId();
        if (retVal == null) {
            retVal = getAuthCardReferenceId();
        }
        if (retVal == null) {
            retVal = "mis-configured: no reference";
        }
        return retVal;
    }

    @Override
    public Element createElement(Document doc) {
        Element e = super.createElement(doc);
        getIsEnabledImpl().append(e);
        // Order and default are written with 0 and DEFAULT_DEFAULT passed as their default values.
        XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_ORDER, getOrder(), 0);
        XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_DEFAULT, getDefault(), DEFAULT_DEFAULT);
        return e;
    }

    /**
     * The references are appended before the superclass content, so they come first among the
     * child elements.
     */
    @Override
    protected void firstContent(Element e) {
        append(e, getReferences());
        super.firstContent(e);
    }

    /**
     * Declares the enabled, default and required order attributes, plus zero or more reference
     * child elements.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(ATTR_DEF_ENABLED_DEFAULT_TRUE,
            new AttrDefBoolean(ATTR_DEFAULT).defaultValue(DEFAULT_DEFAULT),
            new AttrDefInteger(ATTR_ORDER, Required.REQUIRED, 0, Integer.MAX_VALUE).defaultValue(0),
            CFGOReference.ELEMENT_DEF_ZERO_OR_MORE);

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        Collection<ValidationItem> retVal = super.getValidationItems(items);
        if (null != retVal) {
            retVal.addAll(VALIDATION_DEFINITIONS);
        }
        return retVal;
    }

    @Override
    public void validate(ValidationMessages vm) {
        // A disabled entry is not checked and cannot be disabled again by disableIfError.
        if (isEnabled()) {
            try (ValidationMessages newVM = vm.pushNestedEntityContext(this)) {
                super.validate(newVM);
                validate(newVM, getReferences());
                // An authorization policy reference alone does not satisfy this rule; a contract
                // or a card reference is required.
                if ((null == getAuthContractReferenceId())
                        && (null == getAuthCardReferenceId())) {
                    newVM.addError("Has neither an authentication contract reference nor an authentication card reference.");
                }
                ConfigUtil.disableIfError(this, newVM);
            }
        }
    }

    /**
     * Unlike validate(vm), this pass does not test isEnabled. It runs the manager's own check and
     * then checks each of the three reference types as an optional singleton.
     */
    public void validate(ReferenceResolver rr, ValidationMessages vm) {
        try (ValidationMessages newVM = vm.pushContext(this)) {
            getReferences().validate(rr, newVM);
            getReferences().validateOptionalSingleton(rr, newVM, ReferenceType.AUTH_CARD);
            getReferences().validateOptionalSingleton(rr, newVM, ReferenceType.AUTH_CONTRACT);
            getReferences().validateOptionalSingleton(rr, newVM, ReferenceType.AUTHORIZATION_POLICY);
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent) {
        // Adds the enabled state, order, default flag and references, each one level deeper than
        // the superclass output.
        StringBuilder retVal = super.buildString(builder, indent);
        StringUtil.toString(retVal, getIsEnabledImpl(), indent + 1);
        StringUtil.toString(retVal, "Order", Integer.valueOf(getOrder()), indent + 1);
        StringUtil.toString(retVal, "Default", Boolean.valueOf(getDefault()), indent + 1);
        StringUtil.toString(retVal, getReferences(), indent + 1);
        return retVal;
    }

}
