package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.exception.CoreLimitExceededException;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.security.nist.AuthenticatorAssuranceLevel;
import internal.atlaslite.jcce.uri.urn.GenericURN;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;
import internal.atlaslite.jcce.util.uuid.UUIDVersion;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefLong;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGAuthContract extends CFGBaseNamedValues implements HasReferenceValidation, HasAuthCards, HasIsEnabled,
        HasSessionLimits {
    /**
     * Placeholder use contract URI standing for any contract.
     */
    public static final String ANYCONTRACT = "{$AnyContract}";

    /**
     * The hard-coded use contract URI for bearer token authentication.
     */
    public static final String WELL_KNOWN_BEARER_TOKEN_CONTRACT_URI = "urn:uuid:b1f60b0f-fef1-4072-9b97-a4ca6440d835";

    /**
     * The hard-coded use contract URI for inter-tenant authentication.
     * @see CFGAuthContract#getInterTenantIds()
     */
    public static final String AUTO_INTER_TENANT_CONTRACT_URI = "urn:uuid:1d4e914b-3cba-4ccc-981f-d81ea32064a4";

    /**
     * The XML tag name.
     */
    private static final String TAG_NAME = "AuthContract";

    private static final String ATTR_EXPIRED_PASSWORD_URL = "expiredPasswordUrl";

    private static final String ATTR_URI = "uri";

    private static final String ATTR_SHOW_EXPIRED_PASSWORD_UI = "showExpiredPasswordUi";

    private static final String ATTR_CHECK_TRUST_LEVELS = "checkTrustLevels";

    private static final String ATTR_TRUST_LEVEL = "trustLevel";

    private static final String ATTR_TIMEOUT = "timeout";

    private static final String ATTR_ENDLESS_LOOP_WINDOW = "endlessLoopWindow";

    private static final String ATTR_ENDLESS_LOOP_THRESHOLD = "endlessLoopThreshold";

    private static final String ATTR_INTER_TENANT_IDS = "interTenantIds";

    private static final String ATTR_ALLOW_STEP_UP = "allowStepUp";

    /**
     * The collection of supported reference types.
     */
    private static final Collection<? extends ReferenceType> ALLOWED_REFERENCE_TYPES = CollectionUtil.finalCollection(
            ReferenceType.AUTHENTICATION_SOURCE, ReferenceType.CONTRACT_EXECUTABLE, ReferenceType.USER_LOOKUP,
            ReferenceType.UI_BRANDING, ReferenceType.AUTH_CONTRACT);

    /**
     * Element parsing goes only through this factory, since the Element constructor is private.
     */
    private static final XMLBaseFactory<CFGAuthContract> FACTORY = new CFGFactoryBase<CFGAuthContract>(
            TAG_NAME) {
        @Override
        public CFGAuthContract newInstance(Element element) {
            return new CFGAuthContract(element);
        }
    };

    /**
     * A collection of reference identifiers.
     */
    private final ReferenceManager m_references;

    private final XmlHasIsEnabledImpl m_isEnabledImpl;

    private String m_expiredPasswordUrl;

    private String m_uri;

    private boolean m_showExpiredPasswordUi;

    private boolean m_checkTrustLevels;

    private int m_trustLevel;

    private int m_inactivityTimeout;

    private int m_maxSessionAge;

    private AuthenticatorAssuranceLevel m_aal;

    private final AuthCardsContainer m_authCards;

    private long m_endlessLoopWindow;

    private int m_endlessLoopThresholdCount;

    private boolean m_allowStepUp;

    private CFGAuthContractEquivalencyList m_contractEquivalencies;

    private Collection<String> m_interTenantIds;

    private CFGStepUpNotification m_stepUpNotification;

    /**
     * Retrieves the factory for this XML base.
     *
     * @return The factory for this XML base.
     */
    public static XMLBaseFactory<CFGAuthContract> getFactory() {
        return FACTORY;
    }

    /** Creates a new authentication contract. */
    public CFGAuthContract(String id, String name, String uri) {
        super(id, name, TAG_NAME);
        m_references = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES);
        /* Add an empty list of is-enabled flags; default: enabled. */
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
        /* Add an empty list of authentication cards. */
        m_authCards = new AuthCardsContainer(this);
        /* Assign the given URI. */
        setUri(uri);
        /* Assign the default values to the remaining private properties. */
        setExpiredPasswordUrl(null);
        setAuthContractEquivalencyList(null);
        setEnabled(true);
        setStepUpNotification(null);
        setInactivityTimeout(0);
        setMaxSessionAge(0);
        setAAL(null);
    }

    /** Creates a copy of the given authentication contract. */
    public CFGAuthContract(CFGAuthContract src) {
        // Enabled state comes over with the copied is-enabled helper, so setEnabled() is not
        // called here. The inter-tenant ids are copied into this object's own set, not shared with
        // the source.
        super(src);
        m_references = new ReferenceManager(this, src.getReferences());
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, src.getIsEnabledImpl());
        m_authCards = new AuthCardsContainer(this, src.getAuthCards());
        if (src.getAuthContractEquivalencyList() != null) {
            // The equivalency list is copied rather than shared, so later edits to the source do
            // not reach this copy.
            setAuthContractEquivalencyList(
                    new CFGAuthContractEquivalencyList(src.getAuthContractEquivalencyList()));
        } else {
            setAuthContractEquivalencyList(null);
        }
        setCheckTrustLevels(src.isCheckTrustLevels());
        setEndLessLoopThresholdCount(src.getEndlessLoopThresholdCount());
        setEndLessLoopWindow(src.getEndlessLoopWindow());
        setExpiredPasswordUrl(src.getExpiredPasswordUrl());
        setShowExpiredPasswordUi(src.isShowExpiredPasswordUi());
        setInactivityTimeout(src.getInactivityTimeout());
        setMaxSessionAge(src.getMaxSessionAge());
        setAAL(src.getAAL());
        setTrustLevel(src.getTrustLevel());
        setUri(src.getUri());
        setInterTenantIds(src.getInterTenantIds());
        setAllowStepUp(src.isAllowStepUp());
        // This argument is never null, because setStepUpNotification() replaces null with an empty
        // instance.
        setStepUpNotification(new CFGStepUpNotification(src.getStepUpNotification()));
    }

    /**
     * Creates a new authentication contract.
     *
     * @param element The element that contains tags and attributes.
     */
    private CFGAuthContract(Element element) {
        super(element);
        /* Add a reference manager. */
        m_references = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES, element);
        /* Add a collection of is-enabled flags. Default: enabled. */
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
        /* Add a collection of authentication cards. */
        m_authCards = new AuthCardsContainer(this,
                newCollection(element, CFGAuthCard.getFactory()));
        /* Parse and assign all other properties. */
        setExpiredPasswordUrl(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_EXPIRED_PASSWORD_URL));
        // An empty URI is stored as the result of StringUtil.notEmpty(). When it is undefined,
        // validate() later assigns a random URN.
        setUri(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_URI));
        setShowExpiredPasswordUi(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL,
                ATTR_SHOW_EXPIRED_PASSWORD_UI, false));
        setCheckTrustLevels(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL,
                ATTR_CHECK_TRUST_LEVELS, false));
        setTrustLevel(XMLUtil.getIntegerAttributeNS(element, Namespace.NULL,
                ATTR_TRUST_LEVEL, 0));
        /* Backward compatible: fall back to the legacy timeout attribute, given in minutes. */
        if (!XMLUtil.hasAttributeNS(element, Namespace.NULL, "inactivityTimeout")
                && XMLUtil.hasAttributeNS(element, Namespace.NULL, ATTR_TIMEOUT)) {
            setInactivityTimeout(XMLUtil.getIntegerPeriodAttributeNS(element, Namespace.NULL,
                    ATTR_TIMEOUT, TimeUnit.SECONDS, TimeUnit.MINUTES, Integer.MAX_VALUE));
        } else {
            setInactivityTimeout(XMLUtil.getIntegerPeriodAttributeNS(element, Namespace.NULL,
                    "inactivityTimeout", TimeUnit.SECONDS, TimeUnit.MINUTES, Integer.MAX_VALUE));
        }
        setMaxSessionAge(XMLUtil.getIntegerPeriodAttributeNS(element, Namespace.NULL,
                "maxSessionAge", TimeUnit.MINUTES, Integer.MAX_VALUE));
        // A missing "aal" attribute defaults to NONE.
        setAAL(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, "aal",
                AuthenticatorAssuranceLevel.NONE));
        // The window is read in milliseconds and defaults to 0, which means off.
        setEndLessLoopWindow(XMLUtil.getLongPeriodAttributeNS(element, Namespace.NULL,
                ATTR_ENDLESS_LOOP_WINDOW, TimeUnit.MILLISECONDS, 0L));
        setEndLessLoopThresholdCount(XMLUtil.getIntegerAttributeNS(element, Namespace.NULL,
                ATTR_ENDLESS_LOOP_THRESHOLD, 0));
        // The attribute is a comma-separated list of inter-tenant identifiers.
        setInterTenantIds(
                StringUtil.fromSingleString(XMLUtil.getAttributeNS(element, Namespace.NULL,
                        ATTR_INTER_TENANT_IDS), ","));
        setAllowStepUp(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL,
                ATTR_ALLOW_STEP_UP, false));
        setAuthContractEquivalencyList(newInstance(element,
                CFGAuthContractEquivalencyList.getFactory()));
        setStepUpNotification(newInstance(element, CFGStepUpNotification.getFactory()));
    }

    protected ReferenceManager getReferences() {
        return m_references;
    }

    protected XmlHasIsEnabledImpl getIsEnabledImpl() {
        return m_isEnabledImpl;
    }

    @Override
    public boolean isEnabled() {
        return getIsEnabledImpl().isEnabled();
    }

    public void setEnabled(boolean isEnabled) {
        getIsEnabledImpl().setEnabled(isEnabled);
    }

    /** Returns the expired password URL. */
    public String getExpiredPasswordUrl() {
        return m_expiredPasswordUrl;
    }

    /** Assigns the expired password URL. */
    public void setExpiredPasswordUrl(String expiredPasswordUrl) {
        m_expiredPasswordUrl = StringUtil.notEmpty(expiredPasswordUrl);
    }

    /** Returns the URI for accessing this use contract. */
    public String getUri() {
        return m_uri;
    }

    /** Assigns the use URI for accessing this use contract. */
    public void setUri(String uri) {
        m_uri = StringUtil.notEmpty(uri);
    }

    /** Returns true if expired password UI should be shown to user */
    public boolean isShowExpiredPasswordUi() {
        return m_showExpiredPasswordUi;
    }

    /** Assigns whether should show expired password UI to user */
    public void setShowExpiredPasswordUi(boolean showExpiredPasswordUi) {
        m_showExpiredPasswordUi = showExpiredPasswordUi;
    }

    /** Returns whether attribute user input trust levels should be accounted for when accumulated. */
    public boolean isCheckTrustLevels() {
        return m_checkTrustLevels;
    }

    /** Assigns whether to check accumulated attribute user input trust levels. */
    public void setCheckTrustLevels(boolean checkTrustLevels) {
        m_checkTrustLevels = checkTrustLevels;
    }

    /** Returns an attribute user-input trust level. */
    public int getTrustLevel() {
        return m_trustLevel;
    }

    /** Assigns an attribute user-input trust level. */
    public void setTrustLevel(int trustLevel) {
        // Negative levels are stored as 0, which is also the parse default and the lowest value
        // validation accepts.
        m_trustLevel = (trustLevel >= 0) ? trustLevel : 0;
    }

    @Override
    public int getInactivityTimeout() {
        return m_inactivityTimeout;
    }

    @Override
    public void setInactivityTimeout(int inactivityTimeout) {
        // Zero or negative means no limit and is stored as Integer.MAX_VALUE. That is why the
        // constructor's setInactivityTimeout(0) yields an unlimited timeout. Parsing and
        // serialisation use the same Integer.MAX_VALUE default, so "unlimited" round-trips.
        m_inactivityTimeout = (inactivityTimeout > 0) ? inactivityTimeout : Integer.MAX_VALUE;
    }

    @Override
    public int getMaxSessionAge() {
        return m_maxSessionAge;
    }

    @Override
    public void setMaxSessionAge(int maxSessionAge) {
        // Same rule as the inactivity timeout: 0 or less is stored as Integer.MAX_VALUE, meaning
        // unlimited. The value is in minutes.
        m_maxSessionAge = (maxSessionAge > 0) ? maxSessionAge : Integer.MAX_VALUE;
    }

    @Override
    public AuthenticatorAssuranceLevel getAAL() {
        return m_aal;
    }

    @Override
    public void setAAL(AuthenticatorAssuranceLevel aal) {
        // Null means no AAL, stored as NONE. With NONE, the AAL checks in validate() are skipped.
        m_aal = (aal != null) ? aal : AuthenticatorAssuranceLevel.NONE;
    }

    /**
     * Gets the session's inactivity timeout; same as {@link CFGAuthContract#getInactivityTimeout()}.
     *
     * @return inactivity Timeout.
     */
    public int getTimeout() {
        return getInactivityTimeout();
    }

    /**
     * Sets the session's inactivity timeout; same as {@link CFGAuthContract#setInactivityTimeout(int)}.
     *
     * @param timeout session's inactivity timeout
     */
    public void setTimeout(int timeout) {
        setInactivityTimeout(timeout);
    }

    /** Returns true if step up authentication is allowed. */
    public boolean isAllowStepUp() {
        return m_allowStepUp;
    }

    /** Assigns whether step up authentication is allowed. */
    public void setAllowStepUp(boolean allowStepUp) {
        m_allowStepUp = allowStepUp;
    }

    /** Returns the container of authentication cards. */
    public CFGAuthCards getAuthCards() {
        return m_authCards;
    }

    /**
     * Returns the collection of reference identifiers pointing to contract executables.
     *
     * @return The collection of reference identifiers pointing to contract executables.
     */
    public Collection<? extends String> getContractExecutableRefIds() {
        return getReferences().getRefIds(ReferenceType.CONTRACT_EXECUTABLE);
    }

    /**
     * Sets the list of contract executable reference identifiers.
     *
     * @param refIds The list of contract executable reference identifiers.
     */
    public void setContractExecutableRefIds(Iterable<? extends String> refIds) {
        getReferences().setRefIds(refIds, ReferenceType.CONTRACT_EXECUTABLE);
    }

    /**
     * Adds a reference identifier pointing to a contract executable.
     *
     * @param refId The reference identifier to add.
     */
    public void addContractExecutableRefId(String refId) {
        // Undefined identifiers are ignored rather than creating an empty reference.
        if (StringUtil.isDefined(refId)) {
            addContractExecutableReference(new CFGOReference(refId, ReferenceType.CONTRACT_EXECUTABLE));
        }
    }

    /**
     * Returns the collection of references pointing to contract executables.
     *
     * @return The collection of references pointing to contract executables.
     */
    public Collection<? extends CFGOReference> getContractExecutableReferences() {
        return getReferences().getReferences(ReferenceType.CONTRACT_EXECUTABLE);
    }

    /**
     * Sets the list of contract executable references.
     *
     * @param references The list of contract executable references.
     */
    public void setContractExecutableReferences(Iterable<? extends CFGOReference> references) {
        getReferences().setReferences(references, ReferenceType.CONTRACT_EXECUTABLE);
    }

    /**
     * Adds a reference pointing to a contract executable.
     *
     * @param reference A reference pointing to a contract executable.
     */
    public void addContractExecutableReference(CFGOReference reference) {
        getReferences().addReference(reference, ReferenceType.CONTRACT_EXECUTABLE);
    }

    /**
     * Returns true, if the given reference identifier references a contract executable.
     *
     * @param refId The reference identifier to test
     * @return True, if the reference identifier references a contract executable.
     */
    public boolean hasContractExecutableReference(String refId) {
        return getReferences().hasRefId(refId, ReferenceType.CONTRACT_EXECUTABLE);
    }

    /**
     * Removes a contract executable reference identifier from reference manager.
     *
     * @param refId The reference identifier to remove
     * @return The removed reference.
     */
    public CFGOReference removeContractExecutableReference(String refId) {
        return getReferences().removeReference(refId, ReferenceType.CONTRACT_EXECUTABLE);
    }

    /**
     * Returns all authentication source reference identifiers.
     *
     * @return The collection of authentication source reference identifiers.
     */
    public Collection<? extends String> getAuthenticationSourceRefIds() {
        return getReferences().getRefIds(ReferenceType.AUTHENTICATION_SOURCE);
    }

    /**
     * Sets the list of authentication source reference identifiers.
     *
     * @param refIds The new list of authentication source reference identifiers.
     */
    public void setAuthenticationSourceRefIds(Iterable<? extends String> refIds) {
        getReferences().setRefIds(refIds, ReferenceType.AUTHENTICATION_SOURCE);
    }

    /**
     * Returns the list of references pointing to authentication sources.
     *
     * @return The list of references pointing to authentication sources.
     */
    public Collection<? extends CFGOReference> getAuthenticationSourceReferences() {
        return getReferences().getReferences(ReferenceType.AUTHENTICATION_SOURCE);
    }

    /**
     * Sets the list of references pointing to authentication sources.
     *
     * @param references The list of references pointing to authentication sources.
     */
    public void setAuthenticationSourceReferences(Iterable<? extends CFGOReference> references) {
        getReferences().setReferences(references, ReferenceType.AUTHENTICATION_SOURCE);
    }

    /**
     * Replaces an existing authentication source reference with a new one.
     *
     * @param reference The new reference.
     */
    public void replaceAuthenticationSourceReference(CFGOReference reference) {
        // The existing entry with the same reference identifier is removed first, so the
        // replacement does not leave a duplicate. A null reference is ignored.
        if (reference != null) {
            getReferences().removeReference(reference.getRefId(), ReferenceType.AUTHENTICATION_SOURCE);
            getReferences().addReference(reference);
        }
    }

    /**
     * Returns true if this contract points to the given authentication source.
     *
     * @param refId The authentication source reference identifier.
     * @return True if this contract points to the given authentication source.
     */
    public boolean hasAuthenticationSourceReference(String refId) {
        return getReferences().hasRefId(refId, ReferenceType.AUTHENTICATION_SOURCE);
    }

    /**
     * Adds a new authentication source reference to the list of references pointing to authentication sources.
     *
     * @param refId The reference identifier to add.
     */
    public void addAuthenticationSourceReference(String refId) {
        getReferences().addReference(new CFGOReference(refId, ReferenceType.AUTHENTICATION_SOURCE));
    }

    /**
     * Adds a copy of the given reference to the list of references pointing to authentication sources.
     *
     * @param reference The reference to add.
     */
    public void addAuthenticationSourceReference(CFGOReference reference) {
        // A copy of the argument is stored, so later changes to the caller's reference do not
        // affect this contract.
        getReferences().addReference(new CFGOReference(reference));
    }

    /**
     * Removes a reference identifier from the list of authentication source reference identifiers.
     *
     * @param refId The reference identifier to remove.
     * @return The removed reference.
     */
    public CFGOReference removeAuthenticationSourceReference(String refId) {
        return getReferences().removeReference(refId, ReferenceType.AUTHENTICATION_SOURCE);
    }

    /**
     * Removes a reference from the list of authentication source references.
     *
     * @param reference The reference to remove.
     * @return The removed reference, or null.
     */
    public CFGOReference removeAuthenticationSourceReference(CFGOReference reference) {
        CFGOReference removedReference = null;
        // A null reference is ignored and yields null.
        if (reference != null) {
            removedReference = getReferences().removeReference(reference);
        }
        return removedReference;
    }

    /**
     * Returns the reference identifier pointing to UI branding.
     *
     * @return The reference identifier pointing to UI branding.
     */
    public String getUIBrandingReference() {
        return getReferences().getSingletonRefId(ReferenceType.UI_BRANDING);
    }

    /**
     * Assigns a UI branding reference identifier.
     *
     * @param refId The UI branding reference identifier.
     */
    public void setUIBrandingReference(String refId) {
        getReferences().setSingletonRefId(refId, ReferenceType.UI_BRANDING);
    }

    /**
     * Removes a UI branding reference identifier.
     *
     * @param refId The UI branding reference identifier to remove.
     * @return True, if the UI branding reference identifier has been removed.
     */
    public boolean removeUIBrandingReference(String refId) {
        // Returns true only when a reference with that identifier was actually removed.
        return getReferences().removeReference(refId, ReferenceType.UI_BRANDING) != null;
    }

    /**
     * Returns the endless loop detection window length.
     *
     * @return The endless loop detection window length, or 0 for off.
     */
    public long getEndlessLoopWindow() {
        return m_endlessLoopWindow;
    }

    /**
     * Assigns the endless loop detection window.
     *
     * @param endlessLoopWindow The endless loop detection window.
     */
    public void setEndLessLoopWindow(long endlessLoopWindow) {
        // Negative windows become 0, which means detection is off. The window is in milliseconds.
        m_endlessLoopWindow = (endlessLoopWindow >= 0) ? endlessLoopWindow : 0L;
    }

    /**
     * Returns the endless loop threshold count.
     *
     * @return The endless loop threshold count, or 0 for off.
     */
    public int getEndlessLoopThresholdCount() {
        return m_endlessLoopThresholdCount;
    }

    /**
     * Assigns the endless loop threshold count.
     *
     * @param endlessLoopCount The endless loop threshold count.
     */
    public void setEndLessLoopThresholdCount(int endlessLoopCount) {
        // Negative counts become 0, which means detection is off.
        m_endlessLoopThresholdCount = (endlessLoopCount >= 0) ? endlessLoopCount : 0;
    }

    /** Returns the list of use contract equivalencies. */
    public CFGAuthContractEquivalencyList getAuthContractEquivalencyList() {
        return m_contractEquivalencies;
    }

    /** Assigns the list of use contract equivalencies. */
    public void
            setAuthContractEquivalencyList(CFGAuthContractEquivalencyList contractEquivalencies) {
        // Null is replaced by an empty list, so the getter never returns null. The null check in
        // getAuthContractEquivalencies() therefore never fails once construction is done.
        m_contractEquivalencies =
                (contractEquivalencies != null) ? contractEquivalencies : new CFGAuthContractEquivalencyList();
    }

    /**
     * Returns the collection of equivalency configuration objects for a given use contract.
     *
     * @param uri The URI of the use contract for which the equivalencies are requested.
     * 
     * @return The collection of equivalency configuration objects.
     */
    public Collection<? extends CFGAuthContractEquivalency> getAuthContractEquivalencies(String uri) {
        // An undefined URI returns an immutable empty list rather than querying the equivalency
        // list.
        if ((null != getAuthContractEquivalencyList()) && StringUtil.isDefined(uri)) {
            return getAuthContractEquivalencyList().getAuthContractEquivalencies(uri);
        }
        return Collections.emptyList();
    }

    /**
     * Returns the collection of user lookup references.
     *
     * @return The collection of user lookup references.
     */
    public Collection<? extends CFGOReference> getUserLookups() {
        return getReferences().getReferences(ReferenceType.USER_LOOKUP);
    }

    /**
     * Assigns the list of user lookup references.
     *
     * @param userLookupReferences The list of user lookup references.
     */
    public void setUserLookups(Iterable<? extends CFGOReference> userLookupReferences) {
        getReferences().setReferences(userLookupReferences,
                ReferenceType.USER_LOOKUP);
    }

    /**
     * Adds a new decorated user lookup reference identifier.
     *
     * @param userLookupRefId The user lookup reference identifier to add.
     * @param decorator The optional decorator value.
     */
    public void addUserLookupReference(String userLookupRefId, String decorator) {
        getReferences().addReference(userLookupRefId, ReferenceType.USER_LOOKUP, decorator);
    }

    /**
     * Adds a new user lookup reference; references carrying a decorator are ignored.
     *
     * @param userLookupReference The user lookup reference to add.
     */
    public void addUserLookupReference(CFGOReference userLookupReference) {
        // References carrying a decorator are silently dropped here. Decorated lookups must go
        // through the String overload instead.
        if ((userLookupReference != null)
                && !StringUtil.isDefined(userLookupReference.getDecorator())) {
            getReferences().addReference(userLookupReference, ReferenceType.USER_LOOKUP);
        }
    }

    /**
     * Retrieves the inter-tenant identifiers of this use contract.
     *
     * @return Unmodifiable collection of inter-tenant identifiers; empty if none are assigned.
     */
    public Collection<? extends String> getInterTenantIds() {
        // The returned collection is a read-only view, not a snapshot, so it reflects later
        // changes to this contract.
        return (m_interTenantIds != null)
                ? Collections.unmodifiableCollection(m_interTenantIds)
                : Collections.emptyList();
    }

    /**
     * Replaces the inter-tenant identifiers of this use contract.
     *
     * @param tenantIds The new inter-tenant identifiers; null or empty clears the list.
     */
    public void setInterTenantIds(Collection<? extends String> tenantIds) {
        // The current set is cleared before the argument is read. Passing this object's own
        // getInterTenantIds() view therefore leaves the list empty. Null or empty input clears the
        // list; the set itself is created lazily.
        if (m_interTenantIds != null) {
            m_interTenantIds.clear();
        }
        if (!CollectionUtil.isEmpty(tenantIds)) {
            if (m_interTenantIds == null) {
                // LinkedHashSet keeps insertion order and drops duplicates. Parsing "a,b,a" keeps
                // [a, b], and writing joins them again as "a,b".
                m_interTenantIds = new LinkedHashSet<String>();
            }
            m_interTenantIds.addAll(tenantIds);
        }
    }

    /**
     * Adds an inter-tenant identifier to this use contract.
     *
     * @param tenantId The inter-tenant identifier; ignored if not defined.
     */
    public void addInterTenantId(String tenantId) {
        // Undefined identifiers are ignored, and adding an existing identifier leaves the set
        // unchanged.
        if (StringUtil.isDefined(tenantId)) {
            if (m_interTenantIds == null) {
                m_interTenantIds = new LinkedHashSet<String>();
            }
            m_interTenantIds.add(tenantId);
        }
    }

    /**
     * Remove inter-tenant use contract identifier from list of inter-tenant use contracts.
     *
     * @param tenantId Identifier of tenant to remove from list.
     * @return Returns true if the item was contained in the collection.
     */
    public boolean removeInterTenantId(String tenantId) {
        // Returns false when the identifier is undefined or no set exists yet.
        if (StringUtil.isDefined(tenantId) && (m_interTenantIds != null)) {
            return m_interTenantIds.remove(tenantId);
        }
        return false;
    }

    /**
     * Returns the step up notification configuration object.
     *
     * @return The step up notification configuration object.
     */
    public CFGStepUpNotification getStepUpNotification() {
        return m_stepUpNotification;
    }

    /**
     * Assigns the step up notification configuration object
     *
     * @param stepUpNotification The step up notification configuration object.
     */
    public void setStepUpNotification(CFGStepUpNotification stepUpNotification) {
        // Null is replaced by an empty notification object, so callers and the copy constructor
        // can use the getter without a null check.
        m_stepUpNotification = (stepUpNotification != null) ? stepUpNotification : new CFGStepUpNotification();
    }

    /** {@inheritDoc} */
    @Override
    public Element createElement(Document document) {
        Element element = super.createElement(document);
        getIsEnabledImpl().append(element);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_EXPIRED_PASSWORD_URL, getExpiredPasswordUrl());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_URI, getUri());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SHOW_EXPIRED_PASSWORD_UI, isShowExpiredPasswordUi(),
                false);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_CHECK_TRUST_LEVELS, isCheckTrustLevels(), false);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_TRUST_LEVEL, getTrustLevel(), 0);
        // The unit arguments match the parse call, so the stored seconds round-trip.
        // Integer.MAX_VALUE is passed as the default, the same value setInactivityTimeout() stores
        // for "unlimited".
        XMLUtil.setPeriodAttributeNS(element, Namespace.NULL, "inactivityTimeout", TimeUnit.SECONDS,
                TimeUnit.MINUTES, getInactivityTimeout(), Integer.MAX_VALUE);
        XMLUtil.setPeriodAttributeNS(element, Namespace.NULL, "maxSessionAge", TimeUnit.MINUTES,
                getMaxSessionAge(), Integer.MAX_VALUE);
        XMLUtil.setAttributeNS(element, Namespace.NULL, "aal", getAAL(), AuthenticatorAssuranceLevel.NONE);
        XMLUtil.setPeriodAttributeNS(element, Namespace.NULL, ATTR_ENDLESS_LOOP_WINDOW, TimeUnit.MILLISECONDS,
                getEndlessLoopWindow(), 0L);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ENDLESS_LOOP_THRESHOLD, getEndlessLoopThresholdCount(),
                0);
        // The inter-tenant identifiers are joined with "," to mirror the split done when parsing.
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_INTER_TENANT_IDS,
                StringUtil.toSingleString(getInterTenantIds(), ","));
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ALLOW_STEP_UP, isAllowStepUp(), false);
        // Empty containers and the empty default objects created for null are not written. Parsing
        // them back then produces the same defaults again.
        appendIfNotEmpty(element, getAuthCards());
        appendIfNotEmpty(element, getAuthContractEquivalencyList());
        appendIfNotEmpty(element, getStepUpNotification());
        return element;
    }

    /** {@inheritDoc} */
    @Override
    protected void firstContent(Element element) {
        // References are written before the base class content. This fixes their position as the
        // first children of the element.
        append(element, getReferences());
        super.firstContent(element);
    }

    /** {@inheritDoc} */
    @Override
    public StringBuilder buildString(StringBuilder builder, int indent) {
        builder = super.buildString(builder, indent);
        StringUtil.toString(builder, getIsEnabledImpl(), indent + 1);
        StringUtil.toString(builder, "Expired password service URL", getExpiredPasswordUrl(),
                indent + 1);
        StringUtil.toString(builder, "URI identifier", getUri(), indent + 1);
        StringUtil.toString(builder, "Show password expired UI",
                Boolean.valueOf(isShowExpiredPasswordUi()), Boolean.valueOf(false), indent + 1);
        StringUtil.toString(builder, "Check trust levels", Boolean.valueOf(isCheckTrustLevels()),
                Boolean.valueOf(false), indent + 1);
        StringUtil.toString(builder, "Trust level", Integer.valueOf(getTrustLevel()), Integer.valueOf(0),
                indent + 1);
        // The inactivity timeout is in seconds and max session age in minutes, hence the factors
        // 1000 and 60000 to reach milliseconds. The long arithmetic avoids int overflow: 60000L *
        // Integer.MAX_VALUE is about 1.29e14.
        StringUtil.toStringPeriod(builder, "Inactivity timeout", getInactivityTimeout() * 1000L, 1000L * Integer.MAX_VALUE,
                indent + 1);
        StringUtil.toStringPeriod(builder, "Max session age", getMaxSessionAge() * 60000L, 60000L * Integer.MAX_VALUE,
                indent + 1);
        StringUtil.toStringPeriod(builder, "Endless loop detection window", getEndlessLoopWindow(), 0L,
                indent + 1);
        StringUtil.toString(builder, "Endless loop detection threshold",
                Integer.valueOf(getEndlessLoopThresholdCount()), Integer.valueOf(0), indent + 1);
        StringUtil.toString(builder, "Inter-tenant authentication identifiers",
                StringUtil.toSingleString(getInterTenantIds()), indent + 1);
        StringUtil.toString(builder, "Allow step up authentication", Boolean.valueOf(isAllowStepUp()), indent + 1);
        StringUtil.toString(builder, getReferences(), indent + 1);
        StringUtil.toString(builder, getAuthCards(), indent + 1);
        StringUtil.toString(builder, getAuthContractEquivalencyList(), indent + 1);
        StringUtil.toString(builder, getStepUpNotification(), indent + 1);
        return builder;
    }

    /**
     * The general validation definition for an authentication contract.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            /* Simple attribute definitions. */
            ATTR_DEF_ENABLED_DEFAULT_TRUE,
            new AttrDefString(ATTR_EXPIRED_PASSWORD_URL),
            new AttrDefString(ATTR_URI),
            new AttrDefBoolean(ATTR_SHOW_EXPIRED_PASSWORD_UI).defaultValue(false),
            new AttrDefBoolean(ATTR_CHECK_TRUST_LEVELS).defaultValue(false),
            new AttrDefInteger(ATTR_TRUST_LEVEL, 0, Integer.MAX_VALUE).defaultValue(0),
            new AttrDefInteger("inactivityTimeout", 1, Integer.MAX_VALUE).period(TimeUnit.SECONDS,
                    TimeUnit.MINUTES).defaultValue(Integer.MAX_VALUE),
            ATTR_DEF_MAX_SESSION_AGE,
            ATTR_DEF_AAL,
            new AttrDefInteger(ATTR_TIMEOUT, Namespace.NULL, Required.OPTIONAL, Deprecation.DEPRECATED,
                    "Use instead \"inactivityTimeout\"", 0, Integer.MAX_VALUE).period(TimeUnit.MINUTES)
                            .defaultValue(Integer.MAX_VALUE),
            new AttrDefLong(ATTR_ENDLESS_LOOP_WINDOW, 0L, Long.MAX_VALUE).period(TimeUnit.MILLISECONDS).defaultValue(0L),
            new AttrDefInteger(ATTR_ENDLESS_LOOP_THRESHOLD, 0, Integer.MAX_VALUE).defaultValue(0),
            new AttrDefString(ATTR_INTER_TENANT_IDS),
            new AttrDefBoolean(ATTR_ALLOW_STEP_UP).defaultValue(false),
            /* Element definitions for references. */
            CFGOReference.ELEMENT_DEF_ZERO_OR_MORE,
            /* Element definition for authentication cards. */
            CFGAuthCard.ELEMENT_DEF_ZERO_OR_MORE,
            /* Element definition for contract equivalencies. */
            new ElementDefStaticChild(CFGAuthContractEquivalencyList.getFactory().getQName(), Cardinality.ZEROORONE),
            CFGStepUpNotification.ZERO_OR_ONE);

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        items = super.getValidationItems(items);
        // Definitions are added only when the base class returns a collection; null is passed back
        // unchanged.
        if (null != items) {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    /**
     * Returns a random, globally unique URN based on a version 4 UUID.
     * 
     * @return a random, globally unique URN.
     */
    public static String getRandomUri() {
        // The result has the form "urn:uuid:" followed by the random UUID's text. validate() uses
        // it when the URI is missing.
        final GenericURN uri = new GenericURN();
        uri.setNID("uuid");
        try {
            uri.setNSS(UUIDFactory.toJava(UUIDFactory.getInstance(UUIDVersion.V4).newUUID()).toString());
        } catch (CoreLimitExceededException e) {
            /* Fall back to a time-based value. */
            uri.setNSS("Unexpected_" + System.currentTimeMillis());
        }
        return uri.toString();
    }

    @Override
    public void validate(ValidationMessages messages) {
        // Disabled contracts skip every check, including the missing-URI fill-in. The context is
        // popped when the try block closes.
        if (isEnabled()) {
            try (ValidationMessages context = messages.pushContext(this)) {
                super.validate(context);
                validate(context, getReferences());
                // A missing URI is replaced by a random URN in both modes, so this object is
                // changed during validation. With error mitigation on, this only raises a warning;
                // otherwise the error still stands, even though a URI is now set.
                if (!StringUtil.isDefined(getUri())) {
                    setUri(getRandomUri());
                    if (context.isMitigateErrors()) {
                        context.addWarning("Missing contract URI. Using temporary, unique URN: " + getUri());
                    } else {
                        context.addError("Missing contract URI.");
                    }
                }
                /* Check max session age and inactivity timeout if AAL specified. */
                if (getAAL() != AuthenticatorAssuranceLevel.NONE) {
                    // Inactivity timeout is held in seconds, while the AAL limit is scaled by 60,
                    // so it is taken to be in minutes. For example, an AAL limit of 15 becomes 900
                    // seconds, and a timeout of 1200 produces the message. Integer.MAX_VALUE means
                    // no limit and is never reported.
                    if (getInactivityTimeout() != Integer.MAX_VALUE
                            && getInactivityTimeout() > getAAL().getMaxSessionInactivity() * 60L) {
                        context.addInformation("The configured session inactivity time out is larger than the maximum allowed by "
                                + "the configured AAL. The AAL value will be used instead.");
                    }
                    // Max session age and the AAL limit are compared as they are, both in minutes.
                    // The unlimited value Integer.MAX_VALUE is skipped. These findings are only
                    // information; nothing here changes the stored values.
                    if (getMaxSessionAge() != Integer.MAX_VALUE && getMaxSessionAge() > getAAL().getMaxSessionAge()) {
                        context.addInformation("The configured maximum session age is larger than the maximum allowed by the "
                                + "configured AAL. The AAL value will be used instead.");
                    }
                }
                validate(context, getAuthContractEquivalencyList());
                validate(context, getStepUpNotification());
            }
        }
    }

    /**
     * Runs only for enabled contracts and checks that references, auth cards and executables
     * resolve against the given resolver.
     */
    public void validate(ReferenceResolver resolver, ValidationMessages messages) {
        if (isEnabled()) {
            try (ValidationMessages context = messages.pushContext(this)) {
                getReferences().validate(resolver, context);
                ReferenceUtil.validate(resolver, context, getAuthCards());
                // The contract stays enabled only if at least one referenced executable resolves
                // and reports enabled. An empty reference list, or references that resolve to
                // null, leads to the disable markup below. The loop stops at the first enabled
                // executable.
                boolean foundEnabledExecutables = false;
                for (String refId : getContractExecutableRefIds()) {
                    HasIsEnabled executable = resolver.resolve(refId, ReferenceType.CONTRACT_EXECUTABLE,
                            HasIsEnabled.class);
                    if (executable != null && executable.isEnabled()) {
                        foundEnabledExecutables = true;
                        break;
                    }
                }
                if (!foundEnabledExecutables) {
                    /* Disable the use contract. */
                    addMarkupItem(new DisableItem(this));
                    context.addWarning(
                            "Contains no enabled contract executable. Forcing this contract to \"disabled\".");
                }
                // At most one UI branding reference is allowed, and having none is accepted.
                getReferences().validateOptionalSingleton(resolver, context, ReferenceType.UI_BRANDING);
            }
        }
    }

    @Override
    public CFGAuthCard getAuthCard(String id) {
        return getAuthCards().getAuthCard(id);
    }

    @Override
    public Iterable<? extends CFGAuthCard> getAllAuthCards() {
        return getAuthCards().getAllAuthCards();
    }
}
