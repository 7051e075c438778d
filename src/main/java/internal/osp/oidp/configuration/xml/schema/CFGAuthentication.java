package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ElementDefDynamicChild;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.ConfigurationUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.DelegatingReferenceResolver;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.CFGUtil;
import internal.osp.oidp.configuration.ContractExecutableFactory;
import internal.osp.oidp.configuration.auth.AuthClassType;
import internal.osp.oidp.configuration.auth.CFGCaptcha;
import internal.osp.oidp.configuration.protocol.CFGProtocol;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The <code>Authentication</code> configuration element: contracts, contract groups,
 * auth cards, protocols, contract executables, UI brandings and CAPTCHA configurations.
 */
public class CFGAuthentication
	extends CFGXmlBase
	implements HasReferenceValidation, ReferenceResolver, HasAuthCards
{
	/**
	 * The default refid tag for source authentication classes.
	 */
	public static final String DEFAULT_AUTHENTICATION_SOURCE_REFID_TAG = "DEFAULT_AUTHENTICATION_SOURCE";

	/**
	 * The quotes make MessageFormat emit the braces literally, so only {0} is a placeholder:
	 * getAutoAuthClassId("abc") gives "{$auto}-abc-class". Any apostrophe added to these templates
	 * must be doubled, or it starts a quoted section.
	 */
	private static final String TEMPLATE_AUTO_AUTH_CLASS_ID = "'{'$auto'}'-{0}-class";
	private static final String TEMPLATE_AUTO_AUTH_METHOD_ID = "'{'$auto'}'-{0}-method";
	private static final String TEMPLATE_AUTO_AUTH_CLASS_DISPLAY_NAME = "(Auto) {0} Class";
	private static final String TEMPLATE_AUTO_AUTH_METHOD_DISPLAY_NAME = "(Auto) {0} Method";

	/**
	 * The encoded DN is inserted as is; braces or quotes inside it are not interpreted.
	 */
	public static String getAutoAuthClassId(final String p_encodedDN)
	{
		return MessageFormat.format(TEMPLATE_AUTO_AUTH_CLASS_ID, p_encodedDN);
	}
	public static String getAutoAuthMethodId(final String p_encodedDN)
	{
		return MessageFormat.format(TEMPLATE_AUTO_AUTH_METHOD_ID, p_encodedDN);
	}
	/**
	 * Example: getAutoAuthClassDisplayName("Foo") returns "(Auto) Foo Class".
	 */
	public static String getAutoAuthClassDisplayName(final String p_localName)
	{
		return MessageFormat.format(TEMPLATE_AUTO_AUTH_CLASS_DISPLAY_NAME, p_localName);
	}
	public static String getAutoAuthMethodDisplayName(final String p_localName)
	{
		return MessageFormat.format(TEMPLATE_AUTO_AUTH_METHOD_DISPLAY_NAME, p_localName);
	}

	// ---------------------------------------------------------------------------------------------

	private static final String TAG_NAME = "Authentication";
	private static final String ATTR_ALLOW_DISABLED_CONTRACTS = "allowDisabledContracts";

	private boolean m_allowDisabledContracts = false;

	private static final String DECORATOR_DEFAULT_CONTRACT        = "default";                  // The "default" contract
	@Deprecated
	private static final String DEPRECATED_DECORATOR_DEFAULT_CONTRACT          = "defaultContract";                  // The "default" contract
	@Deprecated
	private static final String DECORATOR_DEFAULT_CONTRACT_NAME_PASSWORD       = "defaultContractNP";                // Name/password contract
	@Deprecated
	private static final String DECORATOR_DEFAULT_CONTRACT_SECURE_NAME_PASSWORD = "defaultContractSNP"; // Secure Name/Password contract
	@Deprecated
	private static final String DECORATOR_DEFAULT_CONTRACT_509                 = "defaultContract509";               // X.509 contract
	@Deprecated
	private static final String DECORATOR_DEFAULT_CONTRACT_KERBEROS            = "defaultContractKRB";               // Kerberos contract
	@Deprecated
	private static final String DECORATOR_DEFAULT_CONTRACT_TOKEN               = "defaultContractToken";             // Token contract
	@Deprecated
	private static final String DECORATOR_DEFAULT_CONTRACT_SMARTCARD           = "defaultContractSC";                // Smartcard contract
	@Deprecated
	private static final String DECORATOR_DEFAULT_CONTRACT_SMARTCARD_PKI       = "defaultContractSCPKI";             // Smartcard PKI Contract
	@Deprecated
	private static final String DECORATOR_DEFAULT_CONTRACT_OTHER               = "defaultContractOther";             // Other contract type
	private static final String DECORATOR_CONTRACT_INTER_TENANT                = "interTenant";                      // Inter tenant contract

	/**
	 * Mapping of deprecated decorators to the corresponding auth class type.
	 * In : defaultContractXXX; Out : AuthClassType
	 */
	@Deprecated
	private static final Collection<? extends Map.Entry<String, AuthClassType>> DECORATOR_TO_AUTH_ENTRIES = CollectionUtil.finalCollection(new Map.Entry[]{
			CollectionUtil.newEntry(DECORATOR_DEFAULT_CONTRACT_NAME_PASSWORD,       AuthClassType.PASSWORD),
			CollectionUtil.newEntry(DECORATOR_DEFAULT_CONTRACT_SECURE_NAME_PASSWORD,AuthClassType.PROTECTED_PASSWORD),
			CollectionUtil.newEntry(DECORATOR_DEFAULT_CONTRACT_509,                 AuthClassType.X509),
			CollectionUtil.newEntry(DECORATOR_DEFAULT_CONTRACT_KERBEROS,            AuthClassType.KERBEROS),
			CollectionUtil.newEntry(DECORATOR_DEFAULT_CONTRACT_TOKEN,               AuthClassType.TOKEN),
			CollectionUtil.newEntry(DECORATOR_DEFAULT_CONTRACT_SMARTCARD,           AuthClassType.SMARTCARD),
			CollectionUtil.newEntry(DECORATOR_DEFAULT_CONTRACT_SMARTCARD_PKI,       AuthClassType.SMARTCARDPKI),
			CollectionUtil.newEntry(DECORATOR_DEFAULT_CONTRACT_OTHER,               AuthClassType.OTHER)

	});

	private static final Collection<? extends ReferenceType> ALLOWED_REFERENCE_TYPES = CollectionUtil.finalCollection(new ReferenceType[]{ReferenceType.AUTH_CONTRACT_OR_GROUP});

	/**
	 * Static element definition to select zero or one instance of {@link CFGAuthentication}
	 * as a child element.
	 */
	public static final ValidationItem ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(
		TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE
	);

	// ---------------------------------------------------------------------------------------------

	/**
	 * Get the DOM Factory used to construct instances of {@link CFGAuthentication}.
	 * @return The factory. Never <code>null</code>.
	 */
	public static XMLBaseFactory<CFGAuthentication> getFactory() { return FACTORY; }

	// ---------------------------------------------------------------------------------------------

	/**
	 * Construct a new {@link CFGAuthentication} instance.
	 */
	public CFGAuthentication()
	{
		// This constructor sets an empty protocol list, so m_protocols is never null.
		super(TAG_NAME);
		setProtocols(null);

		// References are limited to AUTH_CONTRACT_OR_GROUP, the only type the decorators in this
		// class use.
		m_references = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES);
		m_authCards = new AuthCardsContainer(this);

		m_contractExecutables = new ConfigIdAggregator<>(this);
		m_brandings = new ConfigIdAggregator<>(this);
		m_captchas = new ConfigIdAggregator<>(this);
	}

	/**
	 * Creates an <strong>independent</strong> copy of the specified
	 * configuration, so changes to the configuration reflected by this
	 * copy do not change the state of the origin.
	 * @param p_source The configuration to copy. Cannot be <code>null</code>.
	 */
	public CFGAuthentication(final CFGAuthentication p_source)
	{
		super(p_source);

		m_references = new ReferenceManager(this, p_source.getReferences());
		m_authCards = new AuthCardsContainer(this, p_source.getAuthCards());

		// The aggregators are final and must be assigned before the add calls below use them. The
		// list fields were already initialised by their declarations once super(p_source)
		// returned.
		m_contractExecutables = new ConfigIdAggregator<>(this);

		setAllowDisabledContracts(p_source.isAllowDisabledContracts());
		for(CFGAuthContract nt_authContract: p_source.getAuthLocalContracts()) {
			addAuthLocalContract(new CFGAuthContract(nt_authContract));
		}
		for(CFGAuthContractGroup nt_authContractGroup: p_source.getAuthContractGroups()) {
			addAuthContractGroup(new CFGAuthContractGroup(nt_authContractGroup));
		}
		for(CFGExternalHandler nt_externalHandler: p_source.getExternalHandlers()) {
			addExternalHandler(new CFGExternalHandler(nt_externalHandler));
		}
		for(CFGContractExecutable nt_contractExecutable: p_source.getContractExecutables()) {
			// Contract executables have varying concrete types, so they are copied through
			// ConfigurationUtil.copyOf instead of a copy constructor.
			addContractExecutable(ConfigurationUtil.copyOf(nt_contractExecutable));
		}

		m_brandings = new ConfigIdAggregator<>(this);
		for(CFGUIBranding nt_branding: p_source.getUIBrandings()){
			addUIBranding(new CFGUIBranding(nt_branding));
		}

		m_captchas = new ConfigIdAggregator<>(this);
		for(CFGCaptcha nt_captcha: p_source.getCaptchaConfigs()){
			addCaptchaConfig(new CFGCaptcha(nt_captcha));
		}

		setProtocols(new CFGProtocols(p_source.getProtocols()));
	}

	/**
	 * Construct an instance from the specified element.
	 * @param p_element The element. Cannot be <code>null</code>.
	 */
	private CFGAuthentication(final Element p_element)
	{
		super(p_element);

		m_references = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES, p_element);

		m_authCards = new AuthCardsContainer(this, newCollection(p_element, CFGAuthCard.getFactory()));

		// The attribute defaults to false when absent, matching the field default and the
		// validation definition.
		setAllowDisabledContracts(XMLUtil.getBooleanAttributeNS(p_element, Namespace.NULL, ATTR_ALLOW_DISABLED_CONTRACTS, false));
		setAuthLocalContracts(newCollection(p_element, CFGAuthContract.getFactory()));
		setExternalHandlers(newCollection(p_element, CFGExternalHandler.getFactory()));
		setAuthContractGroups(newCollection(p_element, CFGAuthContractGroup.getFactory()));
		setProtocols(newInstance(p_element, CFGProtocols.getFactory()));

		m_contractExecutables = new ConfigIdAggregator<>(this, newContractExecutables(p_element));
		m_brandings = new ConfigIdAggregator<>(this, newCollection(p_element, CFGUIBranding.getFactory()));
		m_captchas = new ConfigIdAggregator<>(this, newCollection(p_element, CFGCaptcha.getFactory()));

		// Handle the deprecated defaultContract decorators:

		String   id = getReferences().getSingletonRefId(ReferenceType.AUTH_CONTRACT_OR_GROUP, DEPRECATED_DECORATOR_DEFAULT_CONTRACT);
		// The legacy "defaultContract" decorator is migrated first. Its reference is removed under
		// the old decorator and set again under "default", so after construction only the current
		// decorator remains. A deprecation warning is recorded and loading continues.
		if(StringUtil.isDefined(id)) {
			getConstructionMessages().addConstructionWarning(
				"The default contract decorator value "+
					"\""+DEPRECATED_DECORATOR_DEFAULT_CONTRACT+"\" is deprecated and support "+
					"for the value will be removed. Use instead "+
					"\""+DECORATOR_DEFAULT_CONTRACT+"\" as the decorator value."
			);

			getReferences().removeByDecorator(ReferenceType.AUTH_CONTRACT_OR_GROUP, DEPRECATED_DECORATOR_DEFAULT_CONTRACT);
			setDefaultContractRefId(id);
		}

		// Each legacy per-type decorator is moved to the decorator given by AuthClassType.toXml().
		// setDefaultContractRefId(String, AuthClassType) clears that type first, so a legacy entry
		// replaces any reference that already used the new decorator for the same type.
		for(Map.Entry<String, AuthClassType> nt_entry: DECORATOR_TO_AUTH_ENTRIES) {
			id = getReferences().getSingletonRefId(ReferenceType.AUTH_CONTRACT_OR_GROUP, nt_entry.getKey());
			if(StringUtil.isDefined(id)) {

				getConstructionMessages().addConstructionWarning(
					"The default contract decorator value "+
						"\""+nt_entry.getKey()+"\" is deprecated and support "+
						"for the value will be removed. Use instead "+
						"\""+nt_entry.getValue().toXml()+"\" as the decorator value."
				);

				// The old-decorator reference is removed before the new one is set; otherwise both
				// would remain.
				getReferences().removeByDecorator(ReferenceType.AUTH_CONTRACT_OR_GROUP, nt_entry.getKey());
				setDefaultContractRefId(id, nt_entry.getValue());
			}
		}

	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * Get the reference manager belonging exclusively to this element.
	 * @return The manager. Never <code>null</code>.
	 */
	protected ReferenceManager getReferences() { return m_references; }

	/**
	 * Collects any available {@link CFGContractExecutable} instances.
	 * @param p_element The containing element. Never <code>null</code>.
	 * @return A collection of {@link CFGContractExecutable} instances.
	 * May be empty, but not <code>null</code>.
	 */
	protected Collection<? extends CFGContractExecutable> newContractExecutables(Element p_element)
	{
		final Collection<CFGContractExecutable> nl_configurations = new ArrayList<>();

		// Factories are found through the thread's context class loader, so the available contract
		// executable types depend on what that loader can see at construction time. Each factory
		// is offered only its own supported child elements; an element matched by two factories is
		// constructed by both.
		final ClassLoader nt_classLoader = Thread.currentThread().getContextClassLoader();
		final ServiceLoader<ContractExecutableFactory> nt_factories = ServiceLoader.load(
			ContractExecutableFactory.class, nt_classLoader
		);

		for(ContractExecutableFactory nt_factory: nt_factories) {
			for(Element nt_element: XMLUtil.getChildElementsByQName(p_element, nt_factory.getSupportedElements())) {
				CFGContractExecutable nl_configuration = nt_factory.construct(nt_element);
				// A null result means the factory declines the element; it is then neither
				// collected nor tagged.
				if(null!=nl_configuration) {
					nl_configurations.add(nl_configuration);
					// Marks the element as consumed by a contract executable factory. The value is
					// the same string given to ElementDefDynamicChild in VALIDATION_DEFINITIONS,
					// so the two must change together.
					nt_element.setUserData(ServiceLoader.class.getName(), ContractExecutableFactory.class.getName(), null);
				}
			}
		}

		return nl_configurations;
	}
	
	/**
	 * Get the aggregator used to manage multiple {@link CFGContractExecutable} 
	 * instances.
	 * @return The aggregator. Never <code>null</code>.
	 */
	protected ConfigIdAggregator<CFGContractExecutable> getContractExecutableAggregator() { return m_contractExecutables; }

	/**
	 * Get the aggregator used to manage multiple {@link CFGUIBranding} instances.
	 * @return The aggregator. Never <code>null</code>.
	 */
	protected ConfigIdAggregator<CFGUIBranding> getBrandingAggregator() { return m_brandings; }

	/**
	 * Get the aggregator used to manage multiple {@link CFGCaptcha} instances.
	 * @return The aggregator. Never <code>null</code>.
	 */
	protected ConfigIdAggregator<CFGCaptcha> getCaptchaAggregator() { return m_captchas; }

	// ---------------------------------------------------------------------------------------------

	/**
	 * Get whether contracts with the <em>disabled</em> flag set are included
	 * in environments in which this configuration is used.
	 */
	public boolean isAllowDisabledContracts() { return m_allowDisabledContracts; }

	/**
	 * Set whether contracts with the <em>disabled</em> flag set may be included
	 * in environments in which this configuration is used.
	 * @param p_value <code>true</code> to include, <code>false</code> to
	 * exclude.
	 */
	public void setAllowDisabledContracts(final boolean p_value) { m_allowDisabledContracts = p_value; }

	/**
	 * Get the list of protocols used by this configuration.
	 */
	public CFGProtocols getProtocols() { return m_protocols; }

	/**
	 * Set the list of protocols to use. <code>null</code> sets an empty list.
	 */
	public void setProtocols(final CFGProtocols p_protocols)
	{
		m_protocols = (p_protocols!=null)? p_protocols : new CFGProtocols();
	}

	/**
	 * Get the protocol with the specified id.
	 * @param protocolId The id of the protocol.
	 * @return The protocol configuration object. Could be <code>null</code>.
	 */
	public CFGProtocol getProtocol(String protocolId)
	{
		CFGProtocol nl_protocol = null;
		// setProtocols never stores null, so this is only a guard; no protocol is found then.
		if (null != getProtocols()){
			nl_protocol = getProtocols().getProtocol(protocolId);
		}
		return nl_protocol;
	}
	
	/**
	 * Get the auth card container for the global space.
	 * @return The auth card container. Never <code>null</code>.
	 */
	public CFGAuthCards getAuthCards() { return m_authCards; }

	/**
	 * Get the mapping of auth classes to default contract ids.
	 * @return The mapping from auth classes to their ids. Never
	 * <code>null</code>. May be empty in case no mapping has been
	 * defined.
	 */
	public Map<? extends AuthClassType, ? extends String> getDefaultContractRefIds()
	{
		final Collection<? extends CFGOReference> nt_refs = getReferences().getReferences(ReferenceType.AUTH_CONTRACT_OR_GROUP);

		// Returns a shared immutable empty map rather than a new one.
		if(nt_refs.isEmpty()) return Collections.emptyMap();

		final Map<AuthClassType, String> nl_map = new HashMap<>();
		String nt_deco;
		AuthClassType nt_type;
		for(CFGOReference nt_ref: nt_refs) {
			nt_deco = nt_ref.getDecorator();
			if(StringUtil.isDefined(nt_deco)) {
				// Decorators that name no auth class type, such as "default" or "interTenant",
				// come back as INVALID and are left out. If two references share a type decorator,
				// the one iterated last wins.
				nt_type = AuthClassType.INVALID.fromXml(nt_deco);
				if(nt_type!=AuthClassType.INVALID) {
					nl_map.put(nt_type, nt_ref.getRefId());
				}
			}
		}

		return Collections.unmodifiableMap(nl_map);
	}

	/**
	 * Get the id of the "default" auth contract.
	 * @return The default auth contract id or
	 * <code>null</code> if there is no such default.
	 */
	public String getDefaultContractRefId() {
		return getReferences().getSingletonRefId(ReferenceType.AUTH_CONTRACT_OR_GROUP, DECORATOR_DEFAULT_CONTRACT);
	}

	/**
	 * Set the "default" auth contract, using its id.
	 * @param p_id The id of the default contract to use.
	 * Use <code>null</code> to clear an existing value.
	 */
	public void setDefaultContractRefId(final String p_id)
	{
		getReferences().setSingletonRefId(p_id, ReferenceType.AUTH_CONTRACT_OR_GROUP, DECORATOR_DEFAULT_CONTRACT);
	}

	/**
	 * Get the default auth contract id associated with the specified auth class.
	 * @param p_type The auth class type. May be <code>null</code>.
	 * @return The default auth contract id for the specified auth class or
	 * <code>null</code> if there is no such default.
	 */
	public String getDefaultContractRefId(final AuthClassType p_type)
	{
		String nl_id = null;
		if(p_type != null)
			nl_id = getReferences().getSingletonRefId(
				ReferenceType.AUTH_CONTRACT_OR_GROUP, p_type.toXml());
		return nl_id;
	}

	/**
	 * Set the default auth contract, using its id, to use for the specified type.
	 * To clear the defined default, pass a <code>null</code> or empty <code>p_id</code>.
	 * @param p_id The id of the default contract to use for the type.
	 * @param p_type The auth class type.
	 * <code>p_type</code> can be <code>null</code>, in which case nothing is changed.
	 */
	public void setDefaultContractRefId(final String p_id, final AuthClassType p_type)
	{
		// Clearing first keeps at most one reference per type decorator through this method, and a
		// null or empty p_id only clears.
		if(null!=p_type)
		{
			clearDefaultContractRefId(p_type);
			if(StringUtil.isDefined(p_id))
			{
				getReferences().addReference(p_id, ReferenceType.AUTH_CONTRACT_OR_GROUP, p_type.toXml());
			}
		}
	}

	/**
	 * Clear (remove) a default contract from the auth source contracts.
	 * @param p_type The auth class type of the contract.
	 */
	public void clearDefaultContractRefId(final AuthClassType p_type)
	{
		if(null != p_type) getReferences().removeByDecorator(ReferenceType.AUTH_CONTRACT_OR_GROUP, p_type.toXml());

	}

    /**
     * Get the default InterTenant contract id.
     * @return The default InterTenant contract id or <code>null</code> if there is no such default.
     */
    public String getDefaultInterTenantContractRefId() {
        return getReferences().getSingletonRefId(ReferenceType.AUTH_CONTRACT_OR_GROUP, DECORATOR_CONTRACT_INTER_TENANT);
    }

    /**
	 * Set the default InterTenant contract id.
	 * To clear the defined default, simply pass an "empty string" <code>p_id</code>.	
	 * @param p_id The id of the default InterTenant contract. Could be <code>null</code>.
	 */
	public void setDefaultInterTenantContractRefId(final String p_id)
	{
		// Every interTenant reference is removed first; a defined id is then added as a
		// reference with that decorator.
		getReferences().removeByDecorator(ReferenceType.AUTH_CONTRACT_OR_GROUP, DECORATOR_CONTRACT_INTER_TENANT);
		if(StringUtil.isDefined(p_id)) {
			getReferences().addReference(p_id, ReferenceType.AUTH_CONTRACT_OR_GROUP, DECORATOR_CONTRACT_INTER_TENANT);
		}
	}
	
	// ---------------------------------------------------------------------------------------------

	/**
	 * Set the external handler list.
	 * @deprecated This method is deprecated and will be removed. There is no replacement.
	 */
	@Deprecated
	public void setExternalHandlers(final Collection<? extends CFGExternalHandler> list) {
		CollectionUtil.copy(m_externalHandlers, list);
	}
	/**
	 * Get the external handler list.
	 * @deprecated This method is deprecated and will be removed. There is no replacement.
	 */
	@Deprecated
	public Collection<? extends CFGExternalHandler> getExternalHandlers() {
		return Collections.unmodifiableCollection(m_externalHandlers);
	}
	/** Add an external handler.
	 * @deprecated This method is deprecated and will be removed. There is no replacement.
	 */
	@Deprecated
	public void addExternalHandler(final CFGExternalHandler p_source) { m_externalHandlers.add(p_source); }
	/** Remove an external handler.
	 * @deprecated This method is deprecated and will be removed. There is no replacement.
	 */
    @Deprecated
    public boolean removeExternalHandler(final CFGExternalHandler p_contract)
	{
		// A null argument returns false without touching the list.
		return null != p_contract && m_externalHandlers.remove(p_contract);
	}

	/**
	 * An local (deployed with policies in tenant) {@link CFGAuthContract contract} list.
	 */
	public Collection<? extends CFGAuthContract> getAuthLocalContracts() { return Collections.unmodifiableCollection(m_authLocalContracts); }

	public void setAuthLocalContracts(final Collection<? extends CFGAuthContract> p_contracts) {
		CollectionUtil.copy(m_authLocalContracts, p_contracts);
	}
	public void addAuthLocalContract(final CFGAuthContract p_contract) { m_authLocalContracts.add(p_contract); }

	/**
	 * Get an auth local {@link CFGAuthContract contract} by id.
	 * @return The local {@link CFGAuthContract contract} or <code>null</code> if it is not found.
	 */
	public CFGAuthContract getLocalAuthContract(final String p_name) {
		return CollectionUtil.findById(p_name, getAuthLocalContracts());
	}

	/**
	 * Removes a local {@link CFGAuthContract contract} by id.
	 * @return <code>true</code> if the contract was found and removed, otherwise
	 * <code>false</code>.
	 */
	public boolean removeAuthLocalContract(final String p_name) {
		return CollectionUtil.removeById(p_name, m_authLocalContracts) != null;
	}

	/**
	 * Adds the specified {@link CFGAuthContract contract} to the list of local auth contracts.
	 * If another contract exists with the same id, the other is removed from the list.
	 */
	public void replaceAuthLocalContract(final CFGAuthContract p_contract) {
		// The replacement is appended, so it moves to the end of the list. p_contract must not be
		// null, since its id is read first.
		CollectionUtil.removeById(p_contract.getId(), m_authLocalContracts);
		addAuthLocalContract(p_contract);
	}

	/**
	 * Gets the contract with the specified uri.
	 * @param p_uri The uri of the contract.
	 * @return The contract with that id. If there is no match, <code>null</code> is returned.
	 */
	public CFGAuthContract getAuthLocalContractByUri(final String p_uri) {

		// An undefined uri returns null without scanning; otherwise the first contract in list
		// order with an equal uri wins.
		if(StringUtil.isDefined(p_uri)) {
			for(CFGAuthContract auth : getAuthLocalContracts())  {
				if(p_uri.equals(auth.getUri()))
					return auth;
			}
		}
		return null;
	}

	/**
	 * Get the {@link CFGAuthContractGroup auth group} with the specified id.
	 * Null is returned in the group is not found.
	 */
	public CFGAuthContractGroup getAuthContractGroupById(final String p_id) {
		return CollectionUtil.findById(p_id, getAuthContractGroups());
	}

	/**
	 * Get the {@link CFGAuthContractGroup auth group} with the specified uri.
	 * Null is returned in the group is not found.
	 */
	public CFGAuthContractGroup getAuthContractGroupByUri(final String p_uri) {
		for(final CFGAuthContractGroup nt_group : getAuthContractGroups()) {
			if(nt_group.getUri().equals(p_uri)) return nt_group;
		}
		return null;
	}

	/**
	 * Get the local {@link CFGAuthContractGroup contract group} list.
	 * Never <code>null</code>; may be empty.
	 */
	public Collection<? extends CFGAuthContractGroup> getAuthContractGroups() {
		return Collections.unmodifiableCollection(m_authContractGroups);
	}

	/**
	 * Set the local auth contract groups to use, replacing any others.
	 */
	public void setAuthContractGroups(final Collection<? extends CFGAuthContractGroup> p_contracts) {
		CollectionUtil.copy(m_authContractGroups, p_contracts);
	}

	/**
	 * Remove the local auth contract group with the specified id
	 */
	public boolean removeAuthContractGroup(final String p_name) {
		return CollectionUtil.removeById(p_name, m_authContractGroups) != null;
	}

	/**
	 * Add the specified {@link CFGAuthContractGroup contract group} to the list of local auth contract groups.
	 */
	public void addAuthContractGroup(final CFGAuthContractGroup p_contract) {
			m_authContractGroups.add(p_contract);
	}

	/**
	 * Get an local {@link CFGAuthContract contract} <strong>by id</strong> only.
	 * If there is such a contract defined for this tenant, then it is returned.
	 * @param contractId The id of the contract to get.
	 * @return The {@link CFGAuthContract contract} or <code>null</code> if it is
	 * not found.
	 */
	public CFGAuthContract getAuthLocalContract(String contractId) {
		return CollectionUtil.findById(contractId, getAuthLocalContracts());
	}

	// ---------------------------------------------------------------------------------------------
	// Contract Executables *********************************************************************** //

	/**
	 * Get the collection of contract executables that are an instance of the
	 * specified class or interface.
	 * @param p_class The class or interface filter. Cannot be <code>null</code>.
	 * {@link Class#isAssignableFrom(Class)} is used to match entries.
	 * @return The filtered collection. Never <code>null</code>. May be empty.
	 */
	public <T extends CFGContractExecutable> Collection<? extends T> getContractExecutablesByType(final Class<? extends CFGContractExecutable> p_class)
	{
		final Collection<? extends CFGContractExecutable> nt_all = getContractExecutables();

		final Collection<CFGContractExecutable> nl_filtered;

		if(!nt_all.isEmpty()) {
			nl_filtered = new ArrayList<>();
			for(CFGContractExecutable nt_exe: nt_all) {
				// isAssignableFrom is tested on the runtime class, so subclasses and
				// implementations of p_class match as well.
				if(p_class.isAssignableFrom(nt_exe.getClass()))
					nl_filtered.add(nt_exe);
			}
		} else {
			// When nothing is configured, an immutable empty list is returned without scanning.
			nl_filtered = Collections.emptyList();
		}

		return Collections.unmodifiableCollection((Collection<? extends T>) nl_filtered);
	}

	/**
	 * Replace any executables that are an instances of the specified class or
	 * interface, using the specified filter, with the specified collection of
	 * values.
	 * @param p_values The new collection of values to use. May be <code>null</code> or
	 * {@link Collection#isEmpty() empty}.
	 * @param p_class The class or interface filter. Cannot be <code>null</code>.
	 */
	public <T extends CFGContractExecutable> void setContractExecutablesByType(final Collection<? extends T> p_values, final Class<? extends T> p_class)
	{
		if(!getContractExecutables().isEmpty()) {
			// Works on a copy, because the aggregator's values are replaced as a whole through
			// setContractExecutables.
			final Collection<CFGContractExecutable> nl_remain = new ArrayList<>(getContractExecutables());
			final Iterator<CFGContractExecutable> nt_scan = nl_remain.iterator();
			while(nt_scan.hasNext()) {
				if(p_class.isAssignableFrom(nt_scan.next().getClass()))
					nt_scan.remove();
			}
			setContractExecutables(nl_remain);
		}

		// addContractExecutables removes by id before adding, so a new value also replaces an
		// executable of another type that has the same id. With null p_values, only the removal
		// happens.
		addContractExecutables(p_values);
	}

	/**
	 * Get all the {@link CFGContractExecutable contract executable} configurations
	 * for this tenant.
	 * @return Collection of {@link CFGContractExecutable contract executables}.
	 */
	public Collection<? extends CFGContractExecutable> getContractExecutables() {
		return getContractExecutableAggregator().getValues();
	}

	/**
	 * Replace the internal encapsulated collection of {@link CFGContractExecutable contract executables}
	 * with the supplied values.
	 * @param p_contractExecutables the new values to add.
	 */
	public void setContractExecutables(final Collection<? extends CFGContractExecutable> p_contractExecutables) {
		getContractExecutableAggregator().setValues(p_contractExecutables);
	}

	/**
	 * Add the supplied values to the internal encapsulated collection of {@link CFGContractExecutable contract executables}.
	 * @param p_contractExecutables the new values to add.
	 */
	public void addContractExecutables(final Collection<? extends CFGContractExecutable>p_contractExecutables) {
		if(null!=p_contractExecutables){
			for(CFGContractExecutable nt_executable: p_contractExecutables){
				// Remove-then-add gives replace semantics; with duplicate ids inside
				// p_contractExecutables, the last one stays. Each element must be non-null because
				// its id is read.
				removeContractExecutable(nt_executable.getId());
				addContractExecutable(nt_executable);
			}
		}
	}

	/**
	 * Return the {@link CFGContractExecutable contract executable} with the specified <code>p_id</code>.
	 * @param p_id The id of the {@link CFGContractExecutable contract executable}.
	 * @return The {@link CFGContractExecutable contract executable} with the specified id. Null if not found.
	 */
	public CFGContractExecutable getContractExecutable(final String p_id) {
		return getContractExecutableAggregator().getValue(p_id);
	}

	/**
	 * Get the configuration instance for the executable having a specific
	 * id and type matching the specified class.
	 * @param p_id The id to search for. Cannot be <code>null</code>.
	 * @param p_class The subclass of {@link CFGContractExecutable contract executable}
	 * to expect.
	 * @return The executable or <code>null</code> if there is no configuration
	 * for the specified <code>p_id</code>, or its concrete type doesn't match
	 * the specified class.
	 */
	public <T extends CFGContractExecutable> T getContractExecutable(final String p_id, final Class<? extends T> p_class)
	{
		CFGContractExecutable nl_result = null;

		final CFGContractExecutable nt_config = getContractExecutable(p_id);
		if(null!=nt_config) {
			// A type mismatch yields null instead of a ClassCastException, so the unchecked cast
			// below cannot fail.
			if(p_class.isAssignableFrom(nt_config.getClass())) {
				nl_result = nt_config;
			}
		}

		@SuppressWarnings("unchecked") final
		T castResult = (T)nl_result;

		return castResult;
	}

	/**
	 * Add a {@link CFGContractExecutable contract executable} to this authentication tenant.
	 * @param p_CFGContractExecutable the {@link CFGContractExecutable contract executable} to add.
	 */
	public void addContractExecutable(final CFGContractExecutable p_CFGContractExecutable) {
		getContractExecutableAggregator().addValue(p_CFGContractExecutable);
	}

	/**
	 * Remove a {@link CFGContractExecutable contract executable} from this tenant.
	 * @param p_id the id of the {@link CFGContractExecutable contract executable} to remove.
	 * @return the removed {@link CFGContractExecutable contract executable} if any, null otherwise.
	 */
	public CFGContractExecutable removeContractExecutable(final String p_id) {
		return getContractExecutableAggregator().removeValue(p_id);
	}

	/**
	 * Remove a {@link CFGContractExecutable contract executable} from this tenant.
	 * @param p_executable the {@link CFGContractExecutable contract executable} to remove.
	 * @return the removed {@link CFGContractExecutable contract executable} with the same id
	 * if any, null otherwise.
	 */
	public CFGContractExecutable removeContractExecutable(final CFGContractExecutable p_executable) {
		return getContractExecutableAggregator().removeValue(p_executable);
	}

	/**
	 * Replace or add a {@link CFGContractExecutable contract executable} to the existing tenant authentication.
	 * @param p_executable the {@link CFGContractExecutable contract executable} to add.
	 * @return the existing {@link CFGContractExecutable contract executable} with the same id
	 * that was replaced if any, null otherwise.
	 */
	public CFGContractExecutable replaceContractExecutable(final CFGContractExecutable p_executable) {
		return getContractExecutableAggregator().replaceValue(p_executable);
	}

	// ---------------------------------------------------------------------------------------------
	// UI Brandings ******************************************************************************* //

	/** Get the list of {@link CFGUIBranding branding} configurations. */
	public Collection<? extends CFGUIBranding> getUIBrandings()
	{
		return getBrandingAggregator().getValues();
	}

	/** Set the local {@link CFGUIBranding branding} configurations, replacing any others. */
	public void setUIBrandings(final Collection<? extends CFGUIBranding> p_brandings)
	{
		getBrandingAggregator().setValues(p_brandings);
	}

	/**
	 * Adds the specified branding configurations to the existing tenant authentication
	 * configurations.
	 */
	public void addUIBrandings(final Collection<? extends CFGUIBranding> p_brandings)
	{
		if(null==p_brandings || p_brandings.isEmpty()) return;

		for(CFGUIBranding nt_branding: p_brandings) {
			// Same replace-by-id semantics as addContractExecutables; a null or empty collection
			// is a no-op.
			removeUIBranding(nt_branding.getId());
			addUIBranding(nt_branding);
		}
	}

	/** Get the branding configuration for the specified id, if any. */
	public CFGUIBranding getUIBranding(final String p_id)
	{
		return getBrandingAggregator().getValue(p_id);
	}

	/** Adds the specified branding to the list of branding configurations. */
	public void addUIBranding(final CFGUIBranding p_uiBranding)
	{
		getBrandingAggregator().addValue(p_uiBranding);
	}

	/** Remove a {@link CFGUIBranding branding} configuration for the specified id, if any. */
	public CFGUIBranding removeUIBranding(final String p_id)
	{
		return getBrandingAggregator().removeValue(p_id);
	}

	/**
	 * Remove any {@link CFGUIBranding branding} configuration having the same id as the
	 * the specified instance, and return that instance.
	 * @param p_branding The branding configuration to remove.
	 * @return The removed configuration or <code>null</code> if it has not been
	 * defined.
	 */
	public CFGUIBranding removeUIBranding(final CFGUIBranding p_branding)
	{
		return getBrandingAggregator().removeValue(p_branding);
	}

	/**
	 * Remove any branding configuration having the same {@link CFGUIBranding id}
	 * as the specified instance, and add the value.
	 * @param p_value The value to replace any existing.
	 * @return The value previously assigned to the same id or <code>null</code>
	 * if there was no previous value.
	 */
	public CFGUIBranding replaceUIBranding(final CFGUIBranding p_value)
	{
		return getBrandingAggregator().replaceValue(p_value);
	}

	// ---------------------------------------------------------------------------------------------
	// CAPTCHA Configurations ********************************************************************* //

	/** Get the current list of {@link CFGCaptcha CAPTCHA's} configured for this tenant. */
	public Collection<? extends CFGCaptcha> getCaptchaConfigs()
	{
		return getCaptchaAggregator().getValues();
	}

	/** Set the list of {@link CFGCaptcha CAPTCHA configurations} to use, replacing any others. */
	public void setCaptchaConfigs(final Collection<? extends CFGCaptcha> p_captchas)
	{
		getCaptchaAggregator().setValues(p_captchas);
	}

	/** Add a {@link CFGCaptcha collection of configurations} for zero or more CAPTCHA providers. */
	public void addCaptchaConfigs(final Collection<? extends CFGCaptcha> p_captchas)
	{
		if(null==p_captchas || p_captchas.isEmpty()) return;

		for(final CFGCaptcha nt_config: p_captchas) {
			// Same replace-by-id semantics; with duplicate ids in p_captchas, the last one stays.
			removeCaptchaConfig(nt_config.getId());
			addCaptchaConfig(nt_config);
		}
	}

	/**
	 * Get the {@link CFGCaptcha configuration} for the CAPTCHA provider entry having
	 * the specified id.
	 * @return The specified configuration, or <code>null</code> if there is
	 * no configuration for the specified CAPTCHA provider.
	 */
	public CFGCaptcha getCaptchaConfig(final String p_id)
	{
		return getCaptchaAggregator().getValue(p_id);
	}

	/**
	 * Add a {@link CFGCaptcha CAPTCHA provider configuration}.
	 * @param p_captcha The configuration to add.
	 */
	public void addCaptchaConfig(final CFGCaptcha p_captcha)
	{
		getCaptchaAggregator().addValue(p_captcha);
	}

	/**
	 * Remove the {@link CFGCaptcha CAPTCHA provider configuration} for the entry
	 * having the specified id, if any, and return it.
	 * @param p_id The id of the configuration to remove.
	 * @return The removed configuration, or <code>null</code> if there is no matching
	 * configuration.
	 */
	public CFGCaptcha removeCaptchaConfig(final String p_id)
	{
		return getCaptchaAggregator().removeValue(p_id);
	}

	/**
	 * Remove any {@link CFGCaptcha configuration} having the same id as the
	 * the specified instance, and return that instance.
	 * @param p_captchaProvider The configuration to remove.
	 * @return The removed configuration or <code>null</code> if it has not been
	 * defined.
	 */
	public CFGCaptcha removeCaptchaConfig(final CFGCaptcha p_captchaProvider)
	{
		return getCaptchaAggregator().removeValue(p_captchaProvider);
	}

	/**
	 * Remove any {@link CFGCaptcha configuration} having the same id as the
	 * the specified instance, and add the specified configuration.
	 * @param p_value The configuration to set for the specified id.
	 * @return The previously defined configuration or <code>null</code> if
	 * there was no configuration for the specified CAPTCHA provider.
	 */
	public CFGCaptcha replaceCaptchaConfig(final CFGCaptcha p_value)
	{
		return getCaptchaAggregator().replaceValue(p_value);
	}

	// ---------------------------------------------------------------------------------------------
	// XMLBase Implementation ********************************************************************* //

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Element createElement( Document p_doc )
	{
		final Element nl_element = super.createElement(p_doc);

		XMLUtil.setAttributeNS(nl_element, Namespace.NULL, ATTR_ALLOW_DISABLED_CONTRACTS, isAllowDisabledContracts(), false );

		// Child elements are written in this order, after the references added in firstContent.
		append(nl_element, getBrandingAggregator());
		append(nl_element, getAuthLocalContracts());
		append(nl_element, getExternalHandlers());
		append(nl_element, getProtocols());
		append(nl_element, getAuthCards());
		append(nl_element, getAuthContractGroups());
		append(nl_element, getContractExecutableAggregator());
		append(nl_element, getCaptchaAggregator());

		return nl_element;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void firstContent(Element p_element)
	{
		// References are appended before the superclass content, so they precede every child
		// written in createElement.
		append(p_element, getReferences());

		super.firstContent(p_element);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TernaryValue isResolvable(String p_refId, ReferenceType p_type)
	{
		// Object.class accepts any match, so this only asks whether resolve finds something.
		if(null!=resolve(p_refId, p_type, Object.class)){
			return TernaryValue.TRUE;
		}
		return TernaryValue.FALSE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TernaryValue isResolvable(int p_index, ReferenceType p_type)
	{
		// Index-based references are never resolvable here; Resolver falls back to its delegate
		// for them.
		return TernaryValue.FALSE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> T resolve(String p_refId, ReferenceType p_type, Class<? extends T> p_class)
	{
		T nl_result = null;

		if(null!=p_type && StringUtil.isDefined(p_refId)){
			Object nl_object = null;
			switch(p_type)
			{
				case AUTH_CARD:
					nl_object = getAuthCard(p_refId);
					break;
				case CONTRACT_EXECUTABLE:
					nl_object = getContractExecutable(p_refId);
					break;
				case AUTH_CONTRACT:
					// "{$AnyContract}" always resolves: a new contract is built from the ref id on
					// each call, with no lookup.
					if ("{$AnyContract}".equals(p_refId)) nl_object = new CFGAuthContract(p_refId, p_refId, p_refId);
					else nl_object = getLocalAuthContract(p_refId);
					break;
				case AUTH_CONTRACT_OR_GROUP:
					// A local contract wins over a contract group with the same id.
					nl_object = getLocalAuthContract(p_refId);
					if (nl_object == null) {
						nl_object = getAuthContractGroupById(p_refId);
					}
					break;
				case CAPTCHA:
					nl_object = getCaptchaConfig(p_refId);
					break;
				case PROTOCOL:
					nl_object = getProtocol(p_refId);
					break;
				case UI_BRANDING:
					nl_object = getUIBranding(p_refId);
					break;
				// Types not listed leave nl_object null, and returnOrDelegate alone decides the
				// result.
				default:
					break;
			}
			// No delegate is passed here; the Resolver inner class supplies delegation instead.
			nl_result = ReferenceUtil.returnOrDelegate(p_refId, p_type, p_class, nl_object, null);
		}

		return nl_result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> T resolve(int p_index, ReferenceType p_type, Class<? extends T> p_class)
	{
		return null;
	}

	/**
	 * The auth cards encapsulated by this auth configuration.
	 */
	private final AuthCardsContainer m_authCards;
	private final Collection<CFGExternalHandler> m_externalHandlers = new ArrayList<>();
	private final Collection<CFGAuthContract> m_authLocalContracts = new ArrayList<>();
	private final Collection<CFGAuthContractGroup> m_authContractGroups = new ArrayList<>();
	private CFGProtocols m_protocols;
	private final ConfigIdAggregator<CFGUIBranding> m_brandings;
	private final ConfigIdAggregator<CFGContractExecutable> m_contractExecutables;
	private final ConfigIdAggregator<CFGCaptcha> m_captchas;
	final private ReferenceManager m_references;

	/**
	 * The Factory used to construct instances. Cannot be <code>null</code>.
	 */
	private final static XMLBaseFactory<CFGAuthentication> FACTORY = new CFGFactoryBase<CFGAuthentication>(TAG_NAME) {
		@Override
		public CFGAuthentication newInstance(Element p_element) {
			return new CFGAuthentication(p_element);
		}
	};

	// ---------------------------------------------------------------------------------------------
	// HasValidate implementation ***************************************************************** //

	/**
	 * The list of {@link ValidationItem ValidationItems} that define the validation
	 * items for this element.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new ValidationItem[]{
			new AttrDefBoolean(ATTR_ALLOW_DISABLED_CONTRACTS).defaultValue(false),
		CFGOReference.ELEMENT_DEF_ZERO_OR_MORE,
		new ElementDefStaticChild(CFGProtocols.getFactory().getQName(), Cardinality.ZEROORONE),
		new ElementDefStaticChild("UIBranding", CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE),
		new ElementDefStaticChild(CFGCaptcha.getFactory().getQName(), Cardinality.ZEROORMORE),
		CFGAuthCard.ELEMENT_DEF_ZERO_OR_MORE,
		new ElementDefStaticChild(CFGAuthContract.getFactory().getQName(), Cardinality.ZEROORMORE),
		new ElementDefStaticChild(CFGExternalHandler.getFactory().getQName(), Cardinality.ZEROORMORE, Deprecation.DEPRECATED, "<ExternalHandler> is deprecated and will be removed. There is no replacement."),
		new ElementDefStaticChild(CFGAuthContractGroup.getFactory().getQName(), Cardinality.ZEROORMORE),
		new ElementDefDynamicChild(ContractExecutableFactory.class.getName(),Cardinality.ZEROORMORE)
	});

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> p_items)
	{
		final Collection<ValidationItem> nl_collection = super.getValidationItems(p_items);
		// When the superclass returns null, no items are added and null is returned.
		if(null!=nl_collection)
		{
			nl_collection.addAll(VALIDATION_DEFINITIONS);
		}
		return nl_collection;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void validate(ValidationMessages p_messages)
	{
		try(ValidationMessages nl_context = p_messages.pushContext(this))
		{
			super.validate(nl_context);

			// references . . . . . . . . . . . . . . . . . . . . . . . .

			validate(nl_context, getReferences());

			// Auth contracts . . . . . . . . . . . . . . . . . . . . . .

			validate(nl_context, getAuthLocalContracts());
			validateNoDuplicateIds(nl_context, getAuthLocalContracts());

			// Protocols. . . . . . . . . . . . . . . . . . . . . . . . .

			validate(nl_context, getProtocols());

			// Auth cards . . . . . . . . . . . . . . . . . . . . . . . .

			validate(nl_context, getAuthCards());

			// Auth contract groups . . . . . . . . . . . . . . . . . . .

			validate(nl_context, getAuthContractGroups());
			validateNoDuplicateIds(nl_context, getAuthContractGroups());

			// Contract executables . . . . . . . . . . . . . . . . . . .

			validate(nl_context, getContractExecutableAggregator());

			// UI Branding  . . . . . . . . . . . . . . . . . . . . . . .

			validate(nl_context, getBrandingAggregator());

			// CAPTCHA  . . . . . . . . . . . . . . . . . . . . . . . . .

			validate(nl_context, getCaptchaAggregator());

			// Validation of ids. . . . . . . . . . . . . . . . . . . .
			// Validate for duplicate IDs in all AuthCards
			validateNoDuplicateIds(nl_context, getAllAuthCards());

			// Auth contracts with same URI . . . . . . . . . . . . . . . .

			Map<String, Collection<CFGAuthContract>> nt_authContracts = new HashMap<>();

			// Contracts are grouped by URI in list order, so the first element of each bucket is
			// the earliest contract in the list. A HashMap accepts a null key, so contracts
			// without a URI share one bucket.
			for(CFGAuthContract nt_local : getAuthLocalContracts() ) {
				Collection<CFGAuthContract> nt_contractWithURIbucket = nt_authContracts.get(nt_local.getUri());
				if(null == nt_contractWithURIbucket) {
					nt_contractWithURIbucket = new ArrayList<>();
					nt_authContracts.put(nt_local.getUri(), nt_contractWithURIbucket);
				}
				nt_contractWithURIbucket.add(nt_local);
			}
			
			for(Collection<CFGAuthContract> nt_contracts : nt_authContracts.values()) {
				if(nt_contracts.size() > 1) {
					// In mitigation mode, validation changes the configuration: every contract
					// after the first in a bucket gets a new random URI. Otherwise one error is
					// reported per duplicated URI and nothing is changed.
					if(nl_context.isMitigateErrors()) {
						nl_context.addWarning("Two or more contracts have the same contract URI: "+CollectionUtil.getFirst(nt_contracts).getUri()+". A randomly-generated URI will be set on contracts other than the first.").toString();
						Iterator<CFGAuthContract> nt_scan = nt_contracts.iterator();
						// Skip the first contract
						nt_scan.next();
						while(nt_scan.hasNext()) {
							nt_scan.next().setUri(CFGAuthContract.getRandomUri());
						}
					} else {
						nl_context.addError("Two or more contracts have the same contract URI: "+CollectionUtil.getFirst(nt_contracts).getUri());
					}
				}
			}
		}
	}

	public void validate(final ReferenceResolver p_resolver, final ValidationMessages p_messages) {

		try(ValidationMessages nl_context = p_messages.pushContext(this))
		{
			// Lookups go first to this element's own cards, executables, contracts, groups,
			// CAPTCHAs, protocols and brandings, and only then to p_resolver.
			Resolver nl_resolver = new Resolver(p_resolver);

			getReferences().validate(nl_resolver, nl_context);

			ReferenceUtil.validate(nl_resolver, nl_context, getAuthLocalContracts());
			ReferenceUtil.validate(nl_resolver, nl_context, getProtocols());
			ReferenceUtil.validate(nl_resolver, nl_context, getAuthCards());
			ReferenceUtil.validate(nl_resolver, nl_context, getAuthContractGroups());
			ReferenceUtil.validateAny(nl_resolver, nl_context, getContractExecutableAggregator());

			// Every AUTH_CONTRACT_OR_GROUP reference is checked, whatever its decorator, including
			// interTenant and per-type defaults.
			for(CFGOReference nt_ref: getReferences().getReferences(ReferenceType.AUTH_CONTRACT_OR_GROUP)) {
				if(!isDefaultContractResolvable(nt_ref)) {
					if(nl_context.isMitigateErrors()) {
						nl_context.addWarning("Default Contract with ref id \""+nt_ref.getRefId()+"\" " +
							"and decorator \""+nt_ref.getDecorator()+" is disabled or unresolvable.");
					} else {
						nl_context.addError("Default Contract with ref id \""+nt_ref.getRefId()+"\" " +
							"and decorator \""+nt_ref.getDecorator()+" is disabled or unresolvable.");
					}
				}
			}
		}
	}

	/**
	 * Gets the authentication card with the specified ID.  Null is returned if no
	 * card is found.
	 */
	// Interface HasAuthCards
	@Override
	public CFGAuthCard getAuthCard(String p_id) {
		return CollectionUtil.findById(p_id, getAllAuthCards());
	}

	/**
	 * Get all of the authentication methods from the entire tenant configuration.
	 */
	// Interface HasAuthCards
	@Override
	public Iterable<? extends CFGAuthCard> getAllAuthCards() {
		// Cards come from the global container, every local contract and the protocols;
		// getAuthCard and the duplicate-id check in validate both search this combined set.
		Collection<HasAuthCards> nt_haveAuthCards = new ArrayList<>();
		nt_haveAuthCards.add(getAuthCards());
		nt_haveAuthCards.addAll(getAuthLocalContracts());
		nt_haveAuthCards.add(getProtocols());
		return CFGUtil.getAllAuthCards(nt_haveAuthCards);
	}

	/**
	 * Check whether the default contract reference resolves to a usable local
	 * contract or contract group.
	 * @param p_ref The reference corresponding to the default contract element.
	 * @return <code>true</code> when the ref id is not defined, or it matches a local
	 * contract or contract group that is enabled (or disabled ones are allowed for
	 * non-"default" decorators); <code>false</code> otherwise.
	 */
	private boolean isDefaultContractResolvable(final CFGOReference p_ref) {

		final String nt_refId = p_ref.getRefId();

		if(!StringUtil.isDefined(nt_refId)) return true; // nothing referenced, nothing to resolve

		// With allowDisabledContracts true, a disabled contract under a per-type or interTenant
		// decorator passes, but the same contract under "default" fails. With the flag false, both
		// need an enabled target. A contract is checked before a group with the same id.
		final CFGAuthContract nt_localAuth = getAuthLocalContract(nt_refId);
		if(nt_localAuth != null) {
			// The default contract element either has a decorator that is NOT the "default contract"
			// and is local, or is supposed to be the "default contract" (in which we cannot have
			// disabled contracts), or disabled contracts are allowed...
			if(!DECORATOR_DEFAULT_CONTRACT.equals(p_ref.getDecorator()) && isAllowDisabledContracts()) {
				return true;
			}
			return nt_localAuth.isEnabled();
		}

		final CFGAuthContractGroup nt_authGroup = getAuthContractGroupById(nt_refId);
		if(nt_authGroup != null) {
			// The default contract element either has a decorator that is NOT the "default contract"
			// and is local, or is supposed to be the "default contract" (in which we cannot have
			// disabled contract groups, or disabled contract groups are allowed...
			if(!DECORATOR_DEFAULT_CONTRACT.equals(p_ref.getDecorator()) && isAllowDisabledContracts()) {
				return true;
			}
			return nt_authGroup.isEnabled();
		}

		// The reference matches neither a local contract nor a contract group.
		return false;
	}

	@Override
	public StringBuilder buildString( StringBuilder p_builder, int p_tabs )
	{
		StringBuilder nl_builder = super.buildString( p_builder, p_tabs );

		StringUtil.toString(nl_builder, "Allow disabled contracts", isAllowDisabledContracts(), p_tabs+1 );
		StringUtil.toString(nl_builder, getReferences(), p_tabs+1);
		StringUtil.toString(nl_builder, getBrandingAggregator(), p_tabs+1);
		StringUtil.toString(nl_builder, getAuthLocalContracts(), p_tabs+1 );
		StringUtil.toString(nl_builder, getExternalHandlers(), p_tabs+1 );
		StringUtil.toString(nl_builder, getAuthContractGroups(), p_tabs+1 );
		StringUtil.toString(nl_builder, getProtocols(), p_tabs+1 );
		StringUtil.toString(nl_builder, getAuthCards(), p_tabs+1);
		StringUtil.toString(nl_builder, getContractExecutableAggregator(), p_tabs+1);
		StringUtil.toString(nl_builder, getCaptchaAggregator(), p_tabs+1);

		return nl_builder;
	}

	/**
	 * Internal resolver.
	 */
	private class Resolver extends DelegatingReferenceResolver {

		Resolver(final ReferenceResolver p_delegate) { super(p_delegate); }

		@Override
		public TernaryValue isResolvable(String p_refId, ReferenceType p_type) {
			// Only a local TRUE short-circuits; a local FALSE defers to the delegate's answer.
			if(TernaryValue.TRUE==CFGAuthentication.this.isResolvable(p_refId, p_type))
				return TernaryValue.TRUE;
			return super.isResolvable(p_refId, p_type);
		}

		@Override
		public TernaryValue isResolvable(int p_index, ReferenceType p_type) {
			if(TernaryValue.TRUE==CFGAuthentication.this.isResolvable(p_index, p_type))
				return TernaryValue.TRUE;
			return super.isResolvable(p_index, p_type);
		}

		@Override
		public <T> T resolve(String p_refId, ReferenceType p_type, Class<? extends T> p_class) {

			// A local match is returned with an unchecked cast to T; otherwise the delegate is
			// asked.
			final Object nt_object = CFGAuthentication.this.resolve(p_refId, p_type, p_class);

			if(null!=nt_object) {
				return (T)nt_object;
			}

			return getDelegate().resolve(p_refId, p_type, p_class);
		}

		@Override
		public <T> T resolve(int p_index, ReferenceType p_type, Class<? extends T> p_class) {

			// The local index lookup always returns null, so this always reaches the delegate.
			final Object nt_object = CFGAuthentication.this.resolve(p_index, p_type, p_class);

			if(null!=nt_object) {
				return (T)nt_object;
			}

			return getDelegate().resolve(p_index, p_type, p_class);
		}
	}
}
