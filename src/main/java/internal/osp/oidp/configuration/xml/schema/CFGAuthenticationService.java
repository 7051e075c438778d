/*
 * Models the configuration of an authentication service. It can be built from defaults, copied
 * from another instance, or read from a DOM element, and createElement writes it back as a DOM
 * element. Fixed sections such as security, session and cluster are held in single fields.
 * Pluggable and id-keyed parts sit in aggregators, and the pluggable members are found through
 * ServiceLoader factories while the element is parsed. resolve maps a typed reference string onto
 * these parts, and the inner Resolver puts that lookup in front of an outer resolver when
 * references are validated. Both validate methods route messages through AuthValidationMessages,
 * so some errors on disabled or flagged entities can be downgraded to warnings before they reach
 * the caller's sink.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.net.ReferrerPolicy;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateEnumValue;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.ExecutableConfig;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.ConfigurationUtil;
import internal.osp.framework.configuration.HasExternalFile;
import internal.osp.framework.configuration.schema.HasReferrerPolicyConfig;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOExternalFile;
import internal.osp.framework.configuration.schema.base.CFGOHealthCheck;
import internal.osp.framework.configuration.schema.base.CFGOImageSet;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.CFGOResourceStringSet;
import internal.osp.framework.configuration.schema.base.ConfigIdWithRefsAggregator;
import internal.osp.framework.configuration.schema.base.DelegatingReferenceResolver;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.framework.configuration.service.CFGOService;
import internal.osp.framework.configuration.service.CFGOServiceBase;
import internal.osp.framework.configuration.validation.FlaggedEntity;
import internal.osp.oidp.configuration.attr.sink.AttrSinkFactory;
import internal.osp.oidp.configuration.attr.sink.CFGAttrSink;
import internal.osp.oidp.configuration.attr.source.AttrSourceFactory;
import internal.osp.oidp.configuration.attr.source.CFGAttrSource;
import internal.osp.oidp.configuration.attr.store.AttrStoreFactory;
import internal.osp.oidp.configuration.attr.store.CFGAttrStore;
import internal.osp.oidp.configuration.authsource.AuthSourceFactory;
import internal.osp.oidp.configuration.authsource.CFGAuthSource;
import internal.osp.oidp.configuration.authsource.CFGAuthSourceBase;
import internal.osp.oidp.configuration.authsource.x509.CFGX509AuthenticationSource;
import internal.osp.oidp.configuration.datasource.CFGDataSource;
import internal.osp.oidp.configuration.datasource.CFGNullDataSource;
import internal.osp.oidp.configuration.datasource.DataSourceFactory;
import internal.osp.oidp.configuration.instance.CFGInstanceStore;
import internal.osp.oidp.configuration.instance.InstanceStoreFactory;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;
import internal.osp.oidp.configuration.xml.schema.ui.CFGOriginWhitelist;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Central configuration object for the service: it resolves its own references and carries the
 * HTTP referrer policy. The class-wide deprecation suppression covers this class's own calls to
 * the deprecated getListenerAggregator in validate, createElement and buildString.
 */
@SuppressWarnings( "deprecation" )
public class CFGAuthenticationService extends CFGOServiceBase implements CFGOService, HasReferenceValidation, ReferenceResolver, HasReferrerPolicyConfig {

	/**
	 * Decorator passed to getSingletonRefId when looking up the default authentication source; it
	 * is public, so other code can use the same decorator string.
	 */
	public static final String DECORATOR_DEFAULT	= "default";
	/**
	 * Element name given both to the factory and to the superclass constructor, so parsing and
	 * serialization use one tag.
	 */
	private static final String TAG_NAME	= "AuthenticationService";

	/**
	 * Returned unchanged by getJavaClass; it is only a string here, so the compiler does not check
	 * that such a class exists.
	 */
	private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.NIDPAuthenticationService";
	/**
	 * One shared default cluster used only for the equals test in createElement; every instance
	 * compares against this same object, so it must not be modified.
	 */
	private static final CFGCluster DEFAULT_CLUSTER_CONFIG = new CFGCluster();

	/**
	 * Only authentication-source references are allowed in the reference managers built by the
	 * default and element constructors; the copy constructor takes its settings from the source's
	 * manager instead.
	 */
	private static final Collection<? extends ReferenceType> ALLOWED_REFERENCE_TYPES = CollectionUtil.finalCollection( ReferenceType.AUTHENTICATION_SOURCE );

	/**
	 * Factory registered under TAG_NAME; it is the route from a parsed element to an instance
	 * through the protected element constructor.
	 */
	private static final XMLBaseFactory<CFGAuthenticationService> FACTORY = new CFGFactoryBase<CFGAuthenticationService>( TAG_NAME ) {

		@Override
		public CFGAuthenticationService newInstance( final Element element ) {
			// Delegates all parsing to the element constructor, so this factory and that
			// constructor must stay in step.
			return new CFGAuthenticationService( element );
		}
	};

	/**
	 * Returns the one shared factory; callers do not get a new factory on each call.
	 */
	public static XMLBaseFactory<CFGAuthenticationService> getFactory() {
		return CFGAuthenticationService.FACTORY;
	}

	/**
	 * Referrer policy is held as a template value under the attribute name httpReferrerPolicy, so
	 * it can report whether it was explicitly set as well as its value; DEFAULT_REFERRER_POLICY is
	 * its fallback.
	 */
	private final TemplateEnumValue<ReferrerPolicy>					m_referrerPolicy			= new TemplateEnumValue<>( "httpReferrerPolicy", DEFAULT_REFERRER_POLICY );
	/**
	 * Organization, contact person, logout, authentication and the LDAP throttle have plain
	 * setters and may stay null; code that reads them must check for null.
	 */
	private CFGOrganization											m_organization;
	private CFGContactPerson										m_contactPerson;
	/**
	 * Security, session, cluster, user interface, health check and both whitelists are never null
	 * once a constructor finishes, because their setters replace null with a new default object.
	 */
	private CFGSecurity												m_security;
	private CFGSession												m_session;
	private CFGCluster												m_cluster;
	private CFGLogout												m_logout;
	private CFGUserInterface										m_ui;
	private CFGThrottleByLdapLoad									m_throttleByLdapLoad;
	private CFGOHealthCheck											m_healthCheck;
	private CFGTargetWhitelist										m_targetWhitelist;
	private CFGOriginWhitelist										m_originWhitelist;
	/**
	 * The WithRefs aggregators hold the parts whose references are checked in
	 * validate(ReferenceResolver, ValidationMessages); the plain aggregators below are only
	 * validated, serialized and looked up by id.
	 */
	private final ConfigIdWithRefsAggregator<CFGDataSource>			m_dataSources;
	private final ConfigIdWithRefsAggregator<CFGAuthSource>			m_authSources;
	private final ConfigIdWithRefsAggregator<CFGAttrStore>			m_attrStores;
	private final ConfigIdWithRefsAggregator<CFGAttrSource>			m_attrSources;
	private final ConfigIdWithRefsAggregator<CFGAttrSink>			m_attrSinks;
	private final ConfigIdWithRefsAggregator<CFGInstanceStore>		m_instanceStores;
	private final ConfigIdAggregator<CFGUserLookup>					m_userLookups;
	private final ConfigIdAggregator<CFGListener>					m_listeners;
	private final ConfigIdAggregator<CFGAuthorizationPolicy>		m_authPolicyList;
	private final ConfigIdAggregator<CFGAssertionAttributeMap>		m_assertionAttrMaps;
	private CFGAuthentication										m_authentication;
	private final ConfigIdAggregator<CFGOResourceStringSet>			m_resourceStringPool;
	private final ConfigIdAggregator<CFGOImageSet>					m_imagePool;
	/**
	 * A TreeSet without a comparator, so runtime files are kept in their natural order and two
	 * files that compare as equal are stored once.
	 */
	private final Collection<CFGOExternalFile>						m_runtimeFiles				= new TreeSet<>();
	/**
	 * Final and set in each constructor right after the superclass call; resolve, validation and
	 * serialization all read it through getReferenceManager.
	 */
	private final ReferenceManager									m_referenceManager;

	/**
	 * Builds an empty service with a fixed id and display name and all defaulted sections in
	 * place.
	 */
	public CFGAuthenticationService() {
		this( "auth", "Authentication Service" );
	}

	/**
	 * Builds an empty service: every aggregator starts empty, and the optional sections such as
	 * organization and authentication stay null.
	 */
	public CFGAuthenticationService( final String id, final String name ) {
		super( id, name, TAG_NAME, CFGOConstants.CFGO_NS );

		m_referenceManager = new ReferenceManager( this, ALLOWED_REFERENCE_TYPES );

		// Each aggregator gets this instance as its owner; the order of creation here has no
		// effect on the order of serialization, which createElement sets.
		m_dataSources = new ConfigIdWithRefsAggregator<>( this );
		m_authSources = new ConfigIdWithRefsAggregator<>( this );
		m_assertionAttrMaps = new ConfigIdAggregator<>( this );
		m_attrStores = new ConfigIdWithRefsAggregator<>( this );
		m_attrSources = new ConfigIdWithRefsAggregator<>( this );
		m_attrSinks = new ConfigIdWithRefsAggregator<>( this );
		m_instanceStores = new ConfigIdWithRefsAggregator<>( this );
		m_userLookups = new ConfigIdAggregator<>( this );
		m_listeners = new ConfigIdAggregator<>( this );
		m_authPolicyList = new ConfigIdAggregator<>( this );
		m_resourceStringPool = new ConfigIdAggregator<>( this );
		m_imagePool = new ConfigIdAggregator<>( this );

		// Passing null makes each setter install a fresh default object, which sets up the
		// never-null rule for these sections.
		setSecurity( null );
		setSession( null );
		setUserInterface( null );
		setThrottleByLdapLoad( null );
		setCluster( null );
		setTargetWhitelist( null );
		setOriginWhitelist( null );
		setHealthCheck( null );
	}

	/**
	 * Copy constructor: most parts are copied into new objects, so edits to the copy do not change
	 * the source. The health check, noted below, is the exception.
	 */
	public CFGAuthenticationService( final CFGAuthenticationService source ) {
		super( source );

		// The new manager is bound to this instance but takes its reference data from the source's
		// manager.
		m_referenceManager = new ReferenceManager( this, source.getReferenceManager() );

		m_dataSources = new ConfigIdWithRefsAggregator<>( this );
		m_authSources = new ConfigIdWithRefsAggregator<>( this );
		m_assertionAttrMaps = new ConfigIdAggregator<>( this );
		m_attrStores = new ConfigIdWithRefsAggregator<>( this );
		m_attrSources = new ConfigIdWithRefsAggregator<>( this );
		m_attrSinks = new ConfigIdWithRefsAggregator<>( this );
		m_instanceStores = new ConfigIdWithRefsAggregator<>( this );
		m_userLookups = new ConfigIdAggregator<>( this );
		m_listeners = new ConfigIdAggregator<>( this );
		m_authPolicyList = new ConfigIdAggregator<>( this );
		m_resourceStringPool = new ConfigIdAggregator<>( this );
		m_imagePool = new ConfigIdAggregator<>( this );

		// Copies the referrer policy from the source's template value into this instance's own
		// value object.
		getReferrerPolicyValue().copy( source.getReferrerPolicyValue() );

		// Runtime files are copied one by one into new CFGOExternalFile objects before being added
		// to this instance's set.
		for( final CFGOExternalFile file : source.getRuntimeFiles() ) {
			addRuntimeFile( new CFGOExternalFile( file ) );
		}
		// Security, cluster, session and user interface are never null on the source, so they are
		// copied without a null check; the null checks guard only the optional sections.
		setSecurity( new CFGSecurity( source.getSecurity() ) );
		setCluster( new CFGCluster( source.getCluster() ) );
		// Optional sections are copied only when present; otherwise the field keeps its initial
		// null.
		if( source.getOrganization() != null ) {
			setOrganization( new CFGOrganization( source.getOrganization() ) );
		}
		if( source.getContactPerson() != null ) {
			setContactPerson( new CFGContactPerson( source.getContactPerson() ) );
		}
		setSession( new CFGSession( source.getSession() ) );
		setUserInterface( new CFGUserInterface( source.getUserInterface() ) );
		// Pluggable parts are declared by their broad type, so they are copied through
		// ConfigurationUtil.copyOf; the fixed types below use their own copy constructors.
		for( final CFGDataSource dataSource : source.getDataSources() ) {
			addDataSource( ConfigurationUtil.copyOf( dataSource) );
		}
		for( final CFGAuthSource authSource : source.getAuthSources() ) {
			addAuthSource( ConfigurationUtil.copyOf( authSource) );
		}
		for( final CFGAssertionAttributeMap attrMap : source.getAssertionAttrMaps() ) {
			addAssertionAttrMap( new CFGAssertionAttributeMap( attrMap ) );
		}
		for( final CFGAttrStore attrStore : source.getAttrStores() ) {
			addAttrStore( ConfigurationUtil.copyOf( attrStore) );
		}
		for( final CFGAttrSource attrSource : source.getAttrSources() ) {
			addAttrSource( ConfigurationUtil.copyOf( attrSource) );
		}
		for( final CFGAttrSink attrSink : source.getAttrSinks() ) {
			addAttrSink( ConfigurationUtil.copyOf( attrSink) );
		}
		for( final CFGInstanceStore instanceStore : source.getInstanceStores() ) {
			addInstanceStore( ConfigurationUtil.copyOf( instanceStore) );
		}
		for( final CFGUserLookup userlookup : source.getUserLookups() ) {
			addUserLookup( new CFGUserLookup( userlookup ) );
		}
		for( final CFGListener listener : source.getListeners() ) {
			addListener( new CFGListener( listener ) );
		}
		for( final CFGAuthorizationPolicy authPolicy : source.getAuthPolicies() ) {
			addAuthPolicy( new CFGAuthorizationPolicy( authPolicy ) );
		}
		for( final CFGOResourceStringSet resstrset : source.getResourceStringSets() ) {
			addResourceStringSet( new CFGOResourceStringSet( resstrset ) );
		}
		for( final CFGOImageSet imageset : source.getImageSets() ) {
			addImageSet( new CFGOImageSet( imageset ) );
		}
		if( source.getAuthentication() != null ) {
			setAuthentication( new CFGAuthentication( source.getAuthentication() ) );
		}
		if( source.getThrottleByLdapLoad() != null ) {
			setThrottleByLdapLoad( new CFGThrottleByLdapLoad( source.getThrottleByLdapLoad() ) );
		}
		// The source's health check object is passed to the setter as is.
		setHealthCheck( source.getHealthCheck() );

		for( final CFGOExternalFile file : getRuntimeFiles() ) {
			addRuntimeFile( new CFGOExternalFile( file ) );
		}
		if( source.getLogout() != null ) {
			setLogout( new CFGLogout( source.getLogout() ) );
		}
		// The whitelists go through setters that also accept null, though the source's whitelists
		// are never null.
		setTargetWhitelist( new CFGTargetWhitelist( source.getTargetWhitelist() ) );
		setOriginWhitelist( new CFGOriginWhitelist( source.getOriginWhitelist() ) );
	}

	/**
	 * Reads an element. The reference manager and the referrer policy attribute come first, then
	 * each section via newInstance. Where newInstance yields null, the defaulting setters create a
	 * fresh object and the plain setters keep null.
	 */
	protected CFGAuthenticationService( final Element elem ) {
		super( elem );

		m_referenceManager = new ReferenceManager( this, ALLOWED_REFERENCE_TYPES, elem );

		// Loads the httpReferrerPolicy attribute from the element, if the element has one.
		getReferrerPolicyValue().set( elem );

		setSecurity( newInstance( elem, CFGSecurity.getFactory() ) );
		setCluster( newInstance( elem, CFGCluster.getFactory() ) );
		setOrganization( newInstance( elem, CFGOrganization.getFactory() ) );
		setContactPerson( newInstance( elem, CFGContactPerson.getFactory() ) );
		setSession( newInstance( elem, CFGSession.getFactory() ) );
		setUserInterface( newInstance( elem, CFGUserInterface.getFactory() ) );
		// Pluggable collections are built by newSources from ServiceLoader factories; the fixed
		// types use newCollection with their own factory.
		m_dataSources = new ConfigIdWithRefsAggregator<>( this, newDataSources( elem ) );
		m_authSources = new ConfigIdWithRefsAggregator<>( this, newAuthSources( elem ) );
		m_assertionAttrMaps = new ConfigIdAggregator<>( this, newCollection( elem, CFGAssertionAttributeMap.getFactory() ) );
		m_attrStores = new ConfigIdWithRefsAggregator<>( this, newAttrStores( elem ) );
		m_attrSources = new ConfigIdWithRefsAggregator<>( this, newAttrSources( elem ) );
		m_attrSinks = new ConfigIdWithRefsAggregator<>( this, newAttrSinks( elem ) );
		m_instanceStores = new ConfigIdWithRefsAggregator<>( this, newInstanceStores( elem ) );
		m_userLookups = new ConfigIdAggregator<>( this, newCollection( elem, CFGUserLookup.getFactory() ) );
		m_listeners = new ConfigIdAggregator<>( this, newCollection( elem, CFGListener.getFactory() ) );
		m_authPolicyList = new ConfigIdAggregator<>( this, newCollection( elem, CFGAuthorizationPolicy.getFactory() ) );
		m_resourceStringPool = new ConfigIdAggregator<>( this, newCollection( elem, CFGOResourceStringSet.getFactory() ) );
		m_imagePool = new ConfigIdAggregator<>( this, newCollection( elem, CFGOImageSet.getFactory() ) );
		// Authentication may come back null here when the element lacks it; resolve and
		// newValidationMessages check for that case.
		setAuthentication( newInstance( elem, CFGAuthentication.getFactory() ) );
		setThrottleByLdapLoad( newInstance( elem, CFGThrottleByLdapLoad.getFactory() ) );
		setHealthCheck( newInstance( elem, CFGOHealthCheck.getFactory() ) );
		// Runtime files are copied into the final TreeSet by setRuntimeFiles; the collection
		// returned by newCollection is not kept.
		setRuntimeFiles( newCollection( elem, CFGOExternalFile.getFactory() ) );
		setLogout( newInstance( elem, CFGLogout.getFactory() ) );
		setTargetWhitelist( newInstance( elem, CFGTargetWhitelist.getFactory() ) );
		setOriginWhitelist( newInstance( elem, CFGOriginWhitelist.getFactory() ) );
	}

	/**
	 * Protected accessor used for every internal read and write of the referrer policy, so a
	 * subclass overriding it changes all of them at once.
	 */
	protected TemplateEnumValue<ReferrerPolicy> getReferrerPolicyValue() {
		return m_referrerPolicy;
	}

	public String getJavaClass() {
		return CFGAuthenticationService.IMPLEMENTATION_CLASS;
	}

	protected ReferenceManager getReferenceManager() {
		return m_referenceManager;
	}

	/**
	 * True only when the template value reports that it was set, for instance from the element
	 * attribute or a setter call.
	 */
	public boolean isReferrerPolicySet() {
		return getReferrerPolicyValue().isSet();
	}

	public ReferrerPolicy getReferrerPolicy() {
		return getReferrerPolicyValue().get();
	}

	/**
	 * A null argument stores DEFAULT_REFERRER_POLICY rather than null.
	 */
	public void setReferrerPolicy( final ReferrerPolicy referrerPolicy ) {
		getReferrerPolicyValue().set( referrerPolicy != null ? referrerPolicy : DEFAULT_REFERRER_POLICY );
	}

	public CFGUserInterface getUserInterface() {
		return m_ui;
	}

	/**
	 * Null installs a new default user interface, keeping the field non-null.
	 */
	public void setUserInterface( final CFGUserInterface ui ) {
		m_ui = ui != null ? ui : new CFGUserInterface();
	}

	public CFGSecurity getSecurity() {
		return m_security;
	}

	/**
	 * Null installs a new default security section, keeping the field non-null.
	 */
	public void setSecurity( final CFGSecurity security ) {
		m_security = security != null ? security : new CFGSecurity();
	}

	/**
	 * Counts a reference as resolvable when resolve returns any object at all, because
	 * Object.class accepts every result; this method returns only TRUE or FALSE.
	 */
	@Override
	public TernaryValue isResolvable( final String reference, final ReferenceType referenceType ) {
		if( resolve( reference, referenceType, Object.class ) != null ) {
			return TernaryValue.TRUE;
		}
		return TernaryValue.FALSE;
	}

	/**
	 * Same rule for numeric ids, whose lookup resolve passes on to the authentication section.
	 */
	@Override
	public TernaryValue isResolvable( final int id, final ReferenceType referenceType ) {
		if( resolve( id, referenceType, Object.class ) != null ) {
			return TernaryValue.TRUE;
		}
		return TernaryValue.FALSE;
	}

	/**
	 * Looks up a typed reference among this service's parts, with placeholders for two special
	 * cases, then passes the outcome to ReferenceUtil.returnOrDelegate together with the
	 * authentication section. A null type or an undefined reference skips the lookup, so result
	 * stays null.
	 */
	@Override
	public <T> T resolve( final String reference, final ReferenceType referenceType, final Class<? extends T> valueType ) {
		Object result = null;

		if( referenceType != null && StringUtil.isDefined( reference ) ) {
			switch( referenceType ) {
				case ATTRIBUTE_STORE:
					result = getAttrStore( reference );
					break;
				case AUTHENTICATION_SOURCE:
					// The reserved name DEFAULT_AUTHENTICATION_SOURCE is replaced by the
					// configured default id: if that id is ldap1, the lookup becomes
					// getAuthSource("ldap1").
					if( "DEFAULT_AUTHENTICATION_SOURCE".equals( reference ) ) {
						result = getAuthSource( getDefaultAuthSourceRefId() );
					}
					else {
						result = getAuthSource( reference );
						// A name that is not an auth source but is a protocol known to the
						// authentication section resolves to a placeholder source with that name,
						// so references to protocols count as resolved. The null check covers a
						// service with no authentication section.
						if( result == null && getAuthentication() != null && getAuthentication().getProtocol( reference ) != null ) {
							result = new CFGNullAuthenticationSource( reference );
						}
					}
					break;
				case AUTHORIZATION_POLICY:
					result = getAuthPolicy( reference );
					break;
				case DATA_SOURCE:
					result = getDataSource( reference );
					// The literal {$none} resolves to a null data source only when no real data
					// source has that id; a real one wins because it is looked up first.
					if( result == null && "{$none}".equals( reference ) ) {
						result = new CFGNullDataSource( "{$none}", "{$none}" );
					}
					break;
				case ASSERTION_ATTRIBUTE_MAP:
					result = getAssertionAttrMap( reference );
					break;
				case IMAGE_SET:
					result = getImageSet( reference );
					break;
				case INSTANCE_DATA_STORE:
					result = getInstanceStore( reference );
					break;
				case RESOURCE_STRING:
					// Resource strings are searched set by set in aggregator order, and the first
					// non-null string wins. If no set has it, result ends as null, because each
					// pass overwrites it.
					for( final Iterator<? extends CFGOResourceStringSet> it = getResourceStringSets().iterator(); it.hasNext(); ) {
						result = it.next().getResourceString( reference );
						if( null != result ) {
							break;
						}
					}
					break;
				case USER_LOOKUP:
					result = getUserLookup( reference );
					break;
				// Any other reference type leaves result null before the delegation step below.
				default:
					break;
			}
		}

		return ReferenceUtil.returnOrDelegate( reference, referenceType, valueType, result, getAuthentication() );
	}

	/**
	 * Numeric ids are not looked up among this service's own parts; the authentication section
	 * answers them.
	 */
	@Override
	public <T> T resolve( final int id, final ReferenceType referenceType, final Class<? extends T> valueType ) {
		return getAuthentication().resolve( id, referenceType, valueType );
	}

	/**
	 * Reads nothing from the element and always returns an empty string.
	 */
	public String initialize( final Element elem ) throws Exception {
		return "";
	}

	/**
	 * Always null, as is getRolePolicy below.
	 */
	public String getContext() {
		return null;
	}

	public String getRolePolicy() {
		return null;
	}

	/**
	 * True only for an explicit TRUE; FALSE and any other debug value give false.
	 */
	public boolean isDebug() {
		return getDebug() == TernaryValue.TRUE;
	}

	public CFGSession getSession() {
		return m_session;
	}

	/**
	 * Null installs a new default session.
	 */
	public void setSession( final CFGSession session ) {
		m_session = session != null ? session : new CFGSession();
	}

	public CFGCluster getCluster() {
		return m_cluster;
	}

	/**
	 * Null installs a new default cluster; a cluster equal to DEFAULT_CLUSTER_CONFIG is left out
	 * by createElement.
	 */
	public void setCluster( final CFGCluster cluster ) {
		m_cluster = cluster != null ? cluster : new CFGCluster();
	}

	public CFGThrottleByLdapLoad getThrottleByLdapLoad() {
		return m_throttleByLdapLoad;
	}

	/**
	 * Unlike most section setters, this one keeps null, so the throttle section can be absent.
	 */
	public void setThrottleByLdapLoad( final CFGThrottleByLdapLoad throttleByLdapLoad ) {
		m_throttleByLdapLoad = throttleByLdapLoad;
	}

	/**
	 * Each of these protected hooks passes its factory service type to newSources; a subclass can
	 * override one to build that collection another way.
	 */
	protected Collection<? extends CFGDataSource> newDataSources( final Element elem ) {
		return newSources( elem, DataSourceFactory.class );
	}

	protected Collection<? extends CFGAuthSource> newAuthSources( final Element elem ) {
		return newSources( elem, AuthSourceFactory.class );
	}

	protected Collection<? extends CFGAttrStore> newAttrStores( final Element elem ) {
		return newSources( elem, AttrStoreFactory.class );
	}

	protected Collection<? extends CFGAttrSource> newAttrSources( final Element elem ) {
		return newSources( elem, AttrSourceFactory.class );
	}

	protected Collection<? extends CFGAttrSink> newAttrSinks( final Element elem ) {
		return newSources( elem, AttrSinkFactory.class );
	}

	protected Collection<? extends CFGInstanceStore> newInstanceStores( final Element elem ) {
		return newSources( elem, InstanceStoreFactory.class );
	}

	/**
	 * Builds pluggable parts from child elements. For each factory ServiceLoader finds, every
	 * child whose qualified name the factory supports is handed to construct, and non-null results
	 * are gathered in factory order, then document order. A child that two factories both support
	 * is constructed once by each.
	 */
	@SuppressWarnings( "unchecked" )
	protected <T extends ExecutableConfig, F extends ExecutableFactory<T>> Collection<? extends T> newSources( final Element elem, final Class<? extends F> serviceLoaderType ) {
		final Collection<T> list = new ArrayList<>();

		// Uses the thread's context class loader, so only factories visible to that loader are
		// found; ServiceLoader uses the system class loader when that loader is null.
		for( final F factory : ServiceLoader.load( serviceLoaderType, Thread.currentThread().getContextClassLoader() ) ) {
			for( final Element sourceElem : (Collection<Element>) XMLUtil.getChildElementsByQName( elem, factory.getSupportedElements() ) ) {
				final T configurable = factory.construct( sourceElem );
				// A null from construct means the factory produced nothing for this element; it is
				// skipped and left untagged.
				if( configurable != null ) {
					list.add( configurable );

					// Tags the element with the name of the service type that consumed it, under
					// the ServiceLoader class name as key; the null handler means nothing runs
					// when the node is later cloned, imported or deleted.
					sourceElem.setUserData( ServiceLoader.class.getName(), serviceLoaderType.getName(), null );
				}
			}
		}

		// Returns a fresh list, which is empty when no factory is found or no child matches.
		return list;
	}

	/**
	 * The protected aggregator accessors return the live aggregators that validation,
	 * serialization and the public methods below all share.
	 */
	protected ConfigIdWithRefsAggregator<CFGDataSource> getDataSourceAggregator() {
		return m_dataSources;
	}

	/**
	 * Each data source method forwards to the same aggregator; resolve checks getDataSource's
	 * result for null before falling back to the {$none} placeholder.
	 */
	public Collection<? extends CFGDataSource> getDataSources() {
		return getDataSourceAggregator().getValues();
	}

	public void setDataSources( final Collection<? extends CFGDataSource> data ) {
		getDataSourceAggregator().setValues( data );
	}

	public CFGDataSource getDataSource( final String id ) {
		return getDataSourceAggregator().getValue( id );
	}

	public void addDataSource( final CFGDataSource dataSource ) {
		getDataSourceAggregator().addValue( dataSource );
	}

	public CFGDataSource removeDataSource( final String id ) {
		return getDataSourceAggregator().removeValue( id );
	}

	public CFGDataSource removeDataSource( final CFGDataSource dataSource ) {
		return getDataSourceAggregator().removeValue( dataSource );
	}

	public CFGDataSource replaceDataSource( final CFGDataSource dataSource ) {
		return getDataSourceAggregator().replaceValue( dataSource );
	}

	/**
	 * Prefers an authentication-source singleton reference carrying the default decorator. When
	 * StringUtil.isDefined rejects that id, it falls back to the manager's default reference of
	 * the same type.
	 */
	public String getDefaultAuthSourceRefId() {
		String refId = getReferenceManager().getSingletonRefId( ReferenceType.AUTHENTICATION_SOURCE, DECORATOR_DEFAULT );
		if( !StringUtil.isDefined( refId ) ) {
			refId = getReferenceManager().getDefaultRefId( ReferenceType.AUTHENTICATION_SOURCE );
		}
		return refId;
	}

	/**
	 * Writes the default through the reference manager under AUTHENTICATION_SOURCE, the type that
	 * getDefaultAuthSourceRefId reads back.
	 */
	public void setDefaultAuthSourceRefId( final String refId ) {
		getReferenceManager().setDefaultReference( refId, ReferenceType.AUTHENTICATION_SOURCE );
	}

	protected ConfigIdWithRefsAggregator<CFGAuthSource> getAuthSourceAggregator() {
		return m_authSources;
	}

	public Collection<? extends CFGAuthSource> getAuthSources() {
		return getAuthSourceAggregator().getValues();
	}

	public void setAuthSources( final Collection<? extends CFGAuthSource> collection ) {
		getAuthSourceAggregator().setValues( collection );
	}

	/**
	 * Used by resolve for AUTHENTICATION_SOURCE references, both directly and after the
	 * DEFAULT_AUTHENTICATION_SOURCE redirection.
	 */
	public CFGAuthSource getAuthSource( final String id ) {
		return getAuthSourceAggregator().getValue( id );
	}

	public void addAuthSource( final CFGAuthSource authSource ) {
		getAuthSourceAggregator().addValue( authSource );
	}

	public CFGAuthSource removeAuthSource( final String id ) {
		return getAuthSourceAggregator().removeValue( id );
	}

	public CFGAuthSource removeAuthSource( final CFGAuthSource authSource ) {
		return getAuthSourceAggregator().removeValue( authSource );
	}

	public CFGAuthSource replaceAuthSource( final CFGAuthSource authSource ) {
		return getAuthSourceAggregator().replaceValue( authSource );
	}

	protected ConfigIdAggregator<CFGAssertionAttributeMap> getAssertionAttrMapAggregator() {
		return m_assertionAttrMaps;
	}

	/**
	 * Assertion attribute maps are validated and serialized, but unlike the WithRefs parts their
	 * references are not checked by the resolver-based validate.
	 */
	public Collection<? extends CFGAssertionAttributeMap> getAssertionAttrMaps() {
		return getAssertionAttrMapAggregator().getValues();
	}

	public void setAssertionAttrMaps( final Collection<? extends CFGAssertionAttributeMap> collection ) {
		getAssertionAttrMapAggregator().setValues( collection );
	}

	public CFGAssertionAttributeMap getAssertionAttrMap( final String id ) {
		return getAssertionAttrMapAggregator().getValue( id );
	}

	public void addAssertionAttrMap( final CFGAssertionAttributeMap assertionAttributeMap ) {
		getAssertionAttrMapAggregator().addValue( assertionAttributeMap );
	}

	public CFGAssertionAttributeMap removeAssertionAttrMap( final String id ) {
		return getAssertionAttrMapAggregator().removeValue( id );
	}

	public CFGAssertionAttributeMap removeAssertionAttrMap( final CFGAssertionAttributeMap assertionAttributeMap ) {
		return getAssertionAttrMapAggregator().removeValue( assertionAttributeMap );
	}

	public CFGAssertionAttributeMap replaceAssertionAttrMap( final CFGAssertionAttributeMap assertionAttributeMap ) {
		return getAssertionAttrMapAggregator().replaceValue( assertionAttributeMap );
	}

	protected ConfigIdWithRefsAggregator<CFGAttrStore> getAttrStoreAggregator() {
		return m_attrStores;
	}

	public Collection<? extends CFGAttrStore> getAttrStores() {
		return getAttrStoreAggregator().getValues();
	}

	public void setAttrStores( final Collection<? extends CFGAttrStore> collection ) {
		getAttrStoreAggregator().setValues( collection );
	}

	/**
	 * Used by resolve for ATTRIBUTE_STORE references.
	 */
	public CFGAttrStore getAttrStore( final String id ) {
		return getAttrStoreAggregator().getValue( id );
	}

	public void addAttrStore( final CFGAttrStore attrStore ) {
		getAttrStoreAggregator().addValue( attrStore );
	}

	public CFGAttrStore removeAttrStore( final String id ) {
		return getAttrStoreAggregator().removeValue( id );
	}

	public CFGAttrStore removeAttrStore( final CFGAttrStore attrStore ) {
		return getAttrStoreAggregator().removeValue( attrStore );
	}

	public CFGAttrStore replaceAttrStore( final CFGAttrStore attrStore ) {
		return getAttrStoreAggregator().replaceValue( attrStore );
	}

	protected ConfigIdWithRefsAggregator<CFGAttrSource> getAttrSourceAggregator() {
		return m_attrSources;
	}

	/**
	 * Attribute sources are not reachable through resolve; they are only validated, serialized,
	 * reference-checked and looked up here.
	 */
	public Collection<? extends CFGAttrSource> getAttrSources() {
		return getAttrSourceAggregator().getValues();
	}

	public void setAttrSources( final Collection<? extends CFGAttrSource> collection ) {
		getAttrSourceAggregator().setValues( collection );
	}

	public CFGAttrSource getAttrSource( final String id ) {
		return getAttrSourceAggregator().getValue( id );
	}

	public void addAttrSource( final CFGAttrSource attrSource ) {
		getAttrSourceAggregator().addValue( attrSource );
	}

	public CFGAttrSource removeAttrSource( final String id ) {
		return getAttrSourceAggregator().removeValue( id );
	}

	public CFGAttrSource removeAttrSource( final CFGAttrSource attrSource ) {
		return getAttrSourceAggregator().removeValue( attrSource );
	}

	public CFGAttrSource replaceAttrSource( final CFGAttrSource attrSource ) {
		return getAttrSourceAggregator().replaceValue( attrSource );
	}

	protected ConfigIdWithRefsAggregator<CFGAttrSink> getAttrSinkAggregator() {
		return m_attrSinks;
	}

	/**
	 * Attribute sinks, like sources, are not reachable through resolve.
	 */
	public Collection<? extends CFGAttrSink> getAttrSinks() {
		return getAttrSinkAggregator().getValues();
	}

	public void setAttrSinks( final Collection<? extends CFGAttrSink> collection ) {
		getAttrSinkAggregator().setValues( collection );
	}

	public CFGAttrSink getAttrSink( final String id ) {
		return getAttrSinkAggregator().getValue( id );
	}

	public void addAttrSink( final CFGAttrSink attrSink ) {
		getAttrSinkAggregator().addValue( attrSink );
	}

	public CFGAttrSink removeAttrSink( final String id ) {
		return getAttrSinkAggregator().removeValue( id );
	}

	public CFGAttrSink removeAttrSink( final CFGAttrSink attrSink ) {
		return getAttrSinkAggregator().removeValue( attrSink );
	}

	public CFGAttrSink replaceAttrSink( final CFGAttrSink attrSink ) {
		return getAttrSinkAggregator().replaceValue( attrSink );
	}

	protected ConfigIdWithRefsAggregator<CFGInstanceStore> getInstanceStoreAggregator() {
		return m_instanceStores;
	}

	public Collection<? extends CFGInstanceStore> getInstanceStores() {
		return getInstanceStoreAggregator().getValues();
	}

	public void setInstanceStores( final Collection<? extends CFGInstanceStore> collection ) {
		getInstanceStoreAggregator().setValues( collection );
	}

	/**
	 * Used by resolve for INSTANCE_DATA_STORE references.
	 */
	public CFGInstanceStore getInstanceStore( final String id ) {
		return getInstanceStoreAggregator().getValue( id );
	}

	public void addInstanceStore( final CFGInstanceStore store ) {
		getInstanceStoreAggregator().addValue( store );
	}

	public CFGInstanceStore removeInstanceStore( final String id ) {
		return getInstanceStoreAggregator().removeValue( id );
	}

	public CFGInstanceStore removeInstanceStore( final CFGInstanceStore store ) {
		return getInstanceStoreAggregator().removeValue( store );
	}

	public CFGInstanceStore replaceInstanceStore( final CFGInstanceStore store ) {
		return getInstanceStoreAggregator().replaceValue( store );
	}

	protected ConfigIdAggregator<CFGUserLookup> getUserLookupAggregator() {
		return m_userLookups;
	}

	public Collection<? extends CFGUserLookup> getUserLookups() {
		return getUserLookupAggregator().getValues();
	}

	public void setUserLookups( final Collection<? extends CFGUserLookup> collection ) {
		getUserLookupAggregator().setValues( collection );
	}

	/**
	 * Used by resolve for USER_LOOKUP references.
	 */
	public CFGUserLookup getUserLookup( final String id ) {
		return getUserLookupAggregator().getValue( id );
	}

	public void addUserLookup( final CFGUserLookup userLookup ) {
		getUserLookupAggregator().addValue( userLookup );
	}

	public CFGUserLookup removeUserLookup( final String id ) {
		return getUserLookupAggregator().removeValue( id );
	}

	public CFGUserLookup removeUserLookup( final CFGUserLookup userLookup ) {
		return getUserLookupAggregator().removeValue( userLookup );
	}

	/**
	 * This overloads replaceAttrSink by parameter type, so the static type of the argument decides
	 * which aggregator changes: a CFGUserLookup goes to the user lookups.
	 */
	public CFGUserLookup replaceAttrSink( final CFGUserLookup userLookup ) {
		return getUserLookupAggregator().replaceValue( userLookup );
	}

	/**
	 * Deprecated accessor still used by validate, createElement and buildString; the class-level
	 * suppression hides those warnings.
	 */
	@Deprecated
	protected ConfigIdAggregator<CFGListener> getListenerAggregator() {
		return m_listeners;
	}

	public Collection<? extends CFGListener> getListeners() {
		return getListenerAggregator().getValues();
	}

	public void setListeners( final Collection<? extends CFGListener> collection ) {
		getListenerAggregator().setValues( collection );
	}

	public CFGListener getListener( final String id ) {
		return getListenerAggregator().getValue( id );
	}

	public void addListener( final CFGListener listener ) {
		getListenerAggregator().addValue( listener );
	}

	public CFGListener removeListener( final String id ) {
		return getListenerAggregator().removeValue( id );
	}

	public CFGListener removeListener( final CFGListener listener ) {
		return getListenerAggregator().removeValue( listener );
	}

	public CFGListener replaceListener( final CFGListener listener ) {
		return getListenerAggregator().replaceValue( listener );
	}

	protected ConfigIdAggregator<CFGAuthorizationPolicy> getAuthPolicyAggregator() {
		return m_authPolicyList;
	}

	public Collection<? extends CFGAuthorizationPolicy> getAuthPolicies() {
		return getAuthPolicyAggregator().getValues();
	}

	public void setAuthPolicies( final Collection<? extends CFGAuthorizationPolicy> authPolicies ) {
		getAuthPolicyAggregator().setValues( authPolicies );
	}

	/**
	 * Used by resolve for AUTHORIZATION_POLICY references.
	 */
	public CFGAuthorizationPolicy getAuthPolicy( final String id ) {
		return getAuthPolicyAggregator().getValue( id );
	}

	public void addAuthPolicy( final CFGAuthorizationPolicy authPolicy ) {
		getAuthPolicyAggregator().addValue( authPolicy );
	}

	public CFGAuthorizationPolicy removeAuthPolicy( final String id ) {
		return getAuthPolicyAggregator().removeValue( id );
	}

	public CFGAuthorizationPolicy removeAuthPolicy( final CFGAuthorizationPolicy authPolicy ) {
		return getAuthPolicyAggregator().removeValue( authPolicy );
	}

	public CFGAuthorizationPolicy replaceAuthPolicy( final CFGAuthorizationPolicy authPolicy ) {
		return getAuthPolicyAggregator().replaceValue( authPolicy );
	}

	protected ConfigIdAggregator<CFGOResourceStringSet> getResourceStringSetAggregator() {
		return m_resourceStringPool;
	}

	public Collection<? extends CFGOResourceStringSet> getResourceStringSets() {
		return getResourceStringSetAggregator().getValues();
	}

	/**
	 * Filters the full set through ConfigUtil.getEnabledInstances; resolve itself searches all
	 * resource string sets, enabled or not.
	 */
	public Collection<? extends CFGOResourceStringSet> getEnabledResourceStringSets() {
		return ConfigUtil.getEnabledInstances( getResourceStringSets() );
	}

	public void setResourceStringSets( final Collection<? extends CFGOResourceStringSet> resourceStringSets ) {
		getResourceStringSetAggregator().setValues( resourceStringSets );
	}

	public CFGOResourceStringSet getResourceStringSet( final String id ) {
		return getResourceStringSetAggregator().getValue( id );
	}

	public void addResourceStringSet( final CFGOResourceStringSet resourceStringSet ) {
		getResourceStringSetAggregator().addValue( resourceStringSet );
	}

	public CFGOResourceStringSet removeResourceStringSet( final String id ) {
		return getResourceStringSetAggregator().removeValue( id );
	}

	public CFGOResourceStringSet removeResourceStringSet( final CFGOResourceStringSet resourceStringSet ) {
		return getResourceStringSetAggregator().removeValue( resourceStringSet );
	}

	public CFGOResourceStringSet replaceResourceStringSet( final CFGOResourceStringSet resourceStringSet ) {
		return getResourceStringSetAggregator().replaceValue( resourceStringSet );
	}

	protected ConfigIdAggregator<CFGOImageSet> getImageSetAggregator() {
		return m_imagePool;
	}

	public Collection<? extends CFGOImageSet> getImageSets() {
		return getImageSetAggregator().getValues();
	}

	/**
	 * Enabled image sets only; resolve's IMAGE_SET lookup goes through getImageSet over all sets.
	 */
	public Collection<? extends CFGOImageSet> getEnabledImageSets() {
		return ConfigUtil.getEnabledInstances( getImageSets() );
	}

	/**
	 * Replaces the image sets held by the aggregator with the given collection.
	 */
	public void setImagesSets( final Collection<? extends CFGOImageSet> imageSets ) {
		getImageSetAggregator().setValues( imageSets );
	}

	public CFGOImageSet getImageSet( final String id ) {
		return getImageSetAggregator().getValue( id );
	}

	public void addImageSet( final CFGOImageSet image ) {
		getImageSetAggregator().addValue( image );
	}

	public CFGOImageSet removeImageSet( final String id ) {
		return getImageSetAggregator().removeValue( id );
	}

	public CFGOImageSet removeImageSet( final CFGOImageSet image ) {
		return getImageSetAggregator().removeValue( image );
	}

	public CFGOImageSet replaceImageSet( final CFGOImageSet image ) {
		return getImageSetAggregator().replaceValue( image );
	}

	public CFGAuthentication getAuthentication() {
		return m_authentication;
	}

	/**
	 * May be null; resolve and newValidationMessages check for that before use.
	 */
	public void setAuthentication( final CFGAuthentication authentication ) {
		m_authentication = authentication;
	}

	public CFGOrganization getOrganization() {
		return m_organization;
	}

	/**
	 * Organization may be null; the organization getters near the end then supply fixed fallback
	 * text.
	 */
	public void setOrganization( final CFGOrganization organization ) {
		m_organization = organization;
	}

	public CFGContactPerson getContactPerson() {
		return m_contactPerson;
	}

	/**
	 * Contact person may be null; the contact getters near the end then supply fallback text.
	 */
	public void setContactPerson( final CFGContactPerson contactPerson ) {
		m_contactPerson = contactPerson;
	}

	public CFGOHealthCheck getHealthCheck() {
		return m_healthCheck;
	}

	/**
	 * Null installs a new default health check, keeping it non-null for appendIfNotEmpty in
	 * createElement.
	 */
	public void setHealthCheck( final CFGOHealthCheck healthCheck ) {
		m_healthCheck = healthCheck != null ? healthCheck : new CFGOHealthCheck();
	}

	/**
	 * Returns a read-only view of the live set, so callers see later additions, but any attempt to
	 * change it through the view throws UnsupportedOperationException.
	 */
	public Collection<? extends CFGOExternalFile> getRuntimeFiles() {
		return Collections.unmodifiableCollection( m_runtimeFiles );
	}

	/**
	 * The final set is filled through CollectionUtil.copy; the set object itself never changes.
	 */
	public void setRuntimeFiles( final Collection<? extends CFGOExternalFile> runtimeFiles ) {
		CollectionUtil.copy( m_runtimeFiles, runtimeFiles );
	}

	/**
	 * Null is ignored; a file that compares equal to one already held is not added again.
	 */
	public void addRuntimeFile( final CFGOExternalFile file ) {
		if( file != null ) {
			m_runtimeFiles.add( file );
		}
	}

	/**
	 * Null is ignored; removal matches by the TreeSet's comparison, not by identity.
	 */
	public void removeRuntimeFile( final CFGOExternalFile file ) {
		if( file != null ) {
			m_runtimeFiles.remove( file );
		}
	}

	public CFGLogout getLogout() {
		return m_logout;
	}

	/**
	 * Logout may be null; createElement still passes it to append.
	 */
	public void setLogout( final CFGLogout logout ) {
		m_logout = logout;
	}

	public CFGTargetWhitelist getTargetWhitelist() {
		return m_targetWhitelist;
	}

	/**
	 * Null installs a new default target whitelist.
	 */
	public void setTargetWhitelist( CFGTargetWhitelist targetWhitelist ) {

		if( targetWhitelist == null ) {
			targetWhitelist = new CFGTargetWhitelist();
		}

		m_targetWhitelist = targetWhitelist;
	}

	public CFGOriginWhitelist getOriginWhitelist() {
		return m_originWhitelist;
	}

	/**
	 * Null installs a new default origin whitelist.
	 */
	public void setOriginWhitelist( CFGOriginWhitelist originWhitelist ) {
		if( originWhitelist == null ) {
			originWhitelist = new CFGOriginWhitelist();
		}

		m_originWhitelist = originWhitelist;
	}

	/**
	 * Adds one source's external files to the accumulator and creates a TreeSet only when the
	 * source has files, so the accumulator stays null until the first file. A relative file is
	 * placed under getLocation() when that is set: location /etc/idp and keys/a.jks give
	 * /etc/idp/keys/a.jks. Absolute paths, and all paths when the location is null, are kept as
	 * given.
	 */
	private Collection<File> getExternalFiles( Collection<File> files, final HasExternalFile source ) {
		final Collection<? extends File> externalFiles = source.getExternalFiles();

		if( !CollectionUtil.isEmpty( externalFiles ) ) {
			if( files == null ) {
				files = new TreeSet<>();
			}

			for( File file : externalFiles ) {
				if( !file.isAbsolute() && getLocation() != null ) {
					file = new File( getLocation(), file.getPath() );
				}

				files.add( file );
			}
		}

		return files;
	}

	/**
	 * Collects external files from data sources, auth sources and the authentication section's
	 * contract executables that implement HasExternalFile, sorted and de-duplicated by the
	 * TreeSet. With none found, it returns an empty list instead of null.
	 */
	public Collection<? extends File> getExternalFiles() {
		Collection<File> files = null;

		for( final CFGDataSource dataSource : getDataSources() ) {
			if( dataSource instanceof HasExternalFile ) {
				files = getExternalFiles( files, (HasExternalFile) dataSource );
			}
		}

		for( final CFGAuthSource authSource : getAuthSources() ) {
			if( authSource instanceof HasExternalFile ) {
				files = getExternalFiles( files, (HasExternalFile) authSource );
			}
		}

		for( final CFGContractExecutable executable : getAuthentication().getContractExecutables() ) {
			if( executable instanceof HasExternalFile ) {
				files = getExternalFiles( files, (HasExternalFile) executable );
			}
		}

		return files != null ? files : Collections.emptyList();
	}

	/* validation */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
			ATTR_DEF_HTTP_REFERRER_POLICY,
			CFGOReference.ELEMENT_DEF_ZERO_OR_MORE,
			CFGCluster.ELEMENT_DEF_ZERO_OR_ONE,
			CFGAuthentication.ELEMENT_DEF_ZERO_OR_ONE,
			CFGOrganization.ELEMENT_DEF_ZERO_OR_ONE,
			CFGContactPerson.ELEMENT_DEF_ZERO_OR_ONE,
			CFGUserInterface.ZERO_OR_ONE,
			CFGThrottleByLdapLoad.ELEMENT_DEF_ZERO_OR_ONE,
			CFGOHealthCheck.ELEMENT_DEF_ZERO_OR_ONE,
			CFGSecurity.ELEMENT_DEF_ZERO_OR_ONE,
			CFGSession.ELEMENT_DEF_ZERO_OR_ONE,
			CFGLogout.ELEMENT_DEF_ZERO_OR_ONE,
			CFGOImageSet.ELEMENT_DEF_ZERO_OR_MORE,
			CFGAuthorizationPolicy.ELEMENT_DEF_ZERO_OR_MORE,
			CFGOResourceStringSet.ELEMENT_DEF_ZERO_OR_MORE,
			CFGListener.ELEMENT_DEF_ZERO_OR_MORE,
			CFGUserLookup.ELEMENT_DEF_ZERO_OR_MORE,
			CFGAssertionAttributeMap.ELEMENT_DEF_ZERO_OR_MORE,
			CFGOExternalFile.ELEMENT_DEF_ZERO_OR_MORE,
			DataSourceFactory.ELEMENT_DEF_ZERO_OR_MORE,
			AuthSourceFactory.ELEMENT_DEF_ZERO_OR_MORE,
			AttrStoreFactory.ELEMENT_DEF_ZERO_OR_MORE,
			AttrSourceFactory.ELEMENT_DEF_ZERO_OR_MORE,
			AttrSinkFactory.ELEMENT_DEF_ZERO_OR_MORE,
			InstanceStoreFactory.ELEMENT_DEF_ZERO_OR_MORE,
			CFGTargetWhitelist.ELEMENT_DEF_ZERO_OR_ONE,
			CFGOriginWhitelist.ELEMENT_DEF_ZERO_OR_ONE
			);

	/**
	 * Adds this element's allowed attributes and children to the superclass's items; if the
	 * superclass returns null, null is passed on unchanged.
	 */
	@Override
	public Collection<ValidationItem> getValidationItems( Collection<ValidationItem> items ) {
		items = super.getValidationItems( items );

		if( null != items ) {
			items.addAll( VALIDATION_DEFINITIONS );
		}

		return items;
	}

	/**
	 * Validates this service and its parts when enabled. A caller's plain sink is swapped for a
	 * new AuthValidationMessages so the protocol and flagged-entity rules apply, and the gathered
	 * messages are copied back at the end.
	 */
	@Override
	public void validate( ValidationMessages messages ) {
		// A disabled service adds no messages at all, not even the superclass's.
		if( !isEnabled() ) {
			return;
		}

		ValidationMessages originalMessages = null;
		if( !(messages instanceof AuthValidationMessages) ) {
			originalMessages = messages;
			// messages now points at the wrapper, and a non-null originalMessages records that a
			// copy back is needed.
			messages = newValidationMessages();
		}

		// Every check runs inside this service's context, and the try block closes that context
		// before the messages are copied back.
		try( final ValidationMessages pushed = messages.pushContext( this ) ) {
			super.validate( pushed );

			validate( pushed, getReferenceManager() );
			validate( pushed, getSecurity() );
			validate( pushed, getAuthPolicyAggregator() );
			validate( pushed, getDataSourceAggregator() );
			validate( pushed, getImageSetAggregator() );
			validate( pushed, getResourceStringSetAggregator() );
			// Passes the authentication section even when it is null, like the other optional
			// sections in this list.
			validate( pushed, getAuthentication() );
			validate( pushed, getAuthSourceAggregator() );
			validate( pushed, getAssertionAttrMapAggregator() );
			validate( pushed, getAttrStoreAggregator() );
			validate( pushed, getAttrSourceAggregator() );
			validate( pushed, getAttrSinkAggregator() );
			validate( pushed, getInstanceStoreAggregator() );
			validate( pushed, getUserLookupAggregator() );
			validate( pushed, getListenerAggregator() );
			validate( pushed, getCluster() );
			validate( pushed, getRuntimeFiles() );
			validate( pushed, getLogout() );
			validate( pushed, getOrganization() );
			validate( pushed, getContactPerson() );
			validate( pushed, getUserInterface() );
			validate( pushed, getSession() );
			validate( pushed, getTargetWhitelist() );
			validate( pushed, getOriginWhitelist() );
			validate( pushed, getHealthCheck() );

			// attempting to verify that a maximum of one X509 authentication source is marked as default
			int isDefaultCount = 0;
			// Counts X509 sources flagged as default; other source types are not counted. Three
			// X509 sources with two flagged give a count of 2 and one warning; zero or one flagged
			// adds nothing.
			for( final CFGAuthSource authSource : getAuthSources() ) {
				if( authSource instanceof CFGX509AuthenticationSource ) {
					if( ((CFGX509AuthenticationSource) authSource).isDefault() ) {
						isDefaultCount = isDefaultCount + 1;
					}
				}
			}
			if( isDefaultCount > 1 ) {
				pushed.addWarning( "More than one X509 authentication source is marked as default. Only the first so marked will be treated as the default." );
			}
		}

		// Runs only when a wrapper was made; a caller passing AuthValidationMessages gets messages
		// added directly, with no downgrading here.
		if( originalMessages != null ) {
			copyValidationMessages( originalMessages, (AuthValidationMessages) messages );
		}
	}

	/**
	 * Checks references using a Resolver that asks this service first and centralResolver second,
	 * so names defined here need not exist centrally. The same wrapping and copy-back of messages
	 * as in validate applies.
	 */
	public void validate( final ReferenceResolver centralResolver, ValidationMessages messages ) {
		if( !isEnabled() ) {
			return;
		}

		ValidationMessages originalMessages = null;
		if( !(messages instanceof AuthValidationMessages) ) {
			originalMessages = messages;
			messages = newValidationMessages();
		}

		try( final ValidationMessages pushed = messages.pushContext( this ) ) {

			// A new Resolver is built on each call around the given central resolver.
			final ReferenceResolver resolver = new Resolver( centralResolver );
			final ReferenceManager referenceManager = getReferenceManager();

			referenceManager.validate( resolver, pushed );
			referenceManager.validateOptionalSingleton( resolver, pushed, ReferenceType.AUTHENTICATION_SOURCE );

			// Reference checks run only for authentication, the WithRefs aggregators and the
			// cluster; the other parts are not reference-checked here.
			ReferenceUtil.validate( resolver, pushed, getAuthentication() );
			ReferenceUtil.validate( resolver, pushed, getDataSourceAggregator() );
			ReferenceUtil.validate( resolver, pushed, getAuthSourceAggregator() );
			ReferenceUtil.validate( resolver, pushed, getAttrStoreAggregator() );
			ReferenceUtil.validate( resolver, pushed, getAttrSourceAggregator() );
			ReferenceUtil.validate( resolver, pushed, getAttrSinkAggregator() );
			ReferenceUtil.validate( resolver, pushed, getInstanceStoreAggregator() );
			ReferenceUtil.validate( resolver, pushed, getCluster() );
		}

		if( originalMessages != null ) {
			copyValidationMessages( originalMessages, (AuthValidationMessages) messages );
		}
	}

	/**
	 * The messages that wrap a plain message sink: invalid protocol entities are ignored unless the
	 * Protocols element says otherwise.
	 */
	private AuthValidationMessages newValidationMessages() {
		final AuthValidationMessages messages = new AuthValidationMessages();
		// Without an authentication section, the ignore flag keeps the default of
		// AuthValidationMessages.
		if( getAuthentication() != null ) {
			messages.setIgnoreInvalidProtocolEntities( getAuthentication().getProtocols().isIgnoreInvalidEntities() );
		}
		return messages;
	}

	/**
	 * Copies every message into the original sink in order and downgrades some errors to warnings.
	 * An error tied to a protocol id is a candidate only when invalid protocol entities are
	 * ignored; an error without one is a candidate only when general error mitigation is on. A
	 * candidate becomes a warning only if its entity carries DisableItem or FlaggedEntity markup.
	 */
	private void copyValidationMessages( ValidationMessages original, final AuthValidationMessages revised ) {
		final boolean mitigateInvalidProtocolEntityValidationErrors = revised.isIgnoreInvalidProtocolEntities();
		final boolean mitigateValidationErrors = revised.isMitigateErrors();

		for( ValidationMessage message : revised.getMessages() ) {
			if( message.isError() ) {
				final String protocolConfigId = AuthValidationMessages.getProtocolId( message );

				// The && operators bind tighter than ||, so this reads as (ignore protocol
				// entities and has an id) or (mitigate errors and has no id). With only mitigation
				// on, a protocol error stays an error.
				if( mitigateInvalidProtocolEntityValidationErrors && protocolConfigId != null || mitigateValidationErrors && protocolConfigId == null ) {
					final XMLBase entityConfig = AuthValidationMessages.getEntityConfig( message );

					// Errors whose entity config cannot be found are copied unchanged.
					if( entityConfig != null ) {
						// errors on disabled or flagged entities are downgraded to warnings
						if( entityConfig.getMarkupItem( DisableItem.class ) != null || entityConfig.getMarkupItem( FlaggedEntity.class ) != null ) {
							// A new message is built at WARNING level from the old one; the
							// original message object is not changed.
							message = new ValidationMessage( message, ValidationMessage.Level.WARNING );
						}
					}
				}
			}

			original.add( message );
		}
	}

	/* serialization */
	@Override
	public Element createElement( final Document doc ) {
		// Writes the service element: the referrer policy attribute first, then children in a
		// fixed order. Most always-present sections go through appendIfNotEmpty, the cluster goes
		// through an equality test, and optional sections go through append.
		final Element elem = super.createElement( doc );

		getReferrerPolicyValue().append( elem );
		append( elem, getOrganization() );
		append( elem, getContactPerson() );
		append( elem, getSecurity() );
		appendIfNotEmpty( elem, getUserInterface() );
		// A cluster that equals the shared default CFGCluster is left out of the output.
		if( !DEFAULT_CLUSTER_CONFIG.equals( getCluster() ) ) {
			append( elem, getCluster() );
		}
		appendIfNotEmpty( elem, getSession() );
		append( elem, getLogout() );
		append( elem, getDataSourceAggregator() );
		append( elem, getAuthSourceAggregator() );
		append( elem, getAssertionAttrMapAggregator() );
		append( elem, getAttrStoreAggregator() );
		append( elem, getAttrSourceAggregator() );
		append( elem, getAttrSinkAggregator() );
		append( elem, getInstanceStoreAggregator() );
		append( elem, getUserLookupAggregator() );
		append( elem, getListenerAggregator() );
		append( elem, getAuthentication() );
		append( elem, getImageSetAggregator() );
		append( elem, getResourceStringSetAggregator() );
		append( elem, getThrottleByLdapLoad() );
		appendIfNotEmpty( elem, getHealthCheck() );
		append( elem, getRuntimeFiles() );
		append( elem, getAuthPolicyAggregator() );
		appendIfNotEmpty( elem, getTargetWhitelist() );
		appendIfNotEmpty( elem, getOriginWhitelist() );

		return elem;
	}

	/**
	 * Puts the reference manager's content before whatever the superclass writes first, so
	 * references lead the element's content.
	 */
	@Override
	protected void firstContent( final Element elem ) {
		getReferenceManager().append( elem );
		super.firstContent( elem );
	}

	/* String representation */
	@Override
	public StringBuilder buildString( StringBuilder buf, final int level ) {
		buf = super.buildString( buf, level );

		StringUtil.toStringNotEmpty( buf, "HTTP referrer policy", getReferrerPolicyValue(), level + 1 );
		StringUtil.toString( buf, getReferenceManager(), level + 1 );
		StringUtil.toString( buf, getSession(), level + 1 );
		StringUtil.toString( buf, getSecurity(), level + 1 );
		StringUtil.toString( buf, getCluster(), level + 1 );
		StringUtil.toString( buf, getUserInterface(), level + 1 );
		StringUtil.toString( buf, getDataSourceAggregator(), level + 1 );
		StringUtil.toString( buf, getAuthSourceAggregator(), level + 1 );
		StringUtil.toString( buf, getAssertionAttrMapAggregator(), level + 1 );
		StringUtil.toString( buf, getAttrStoreAggregator(), level + 1 );
		StringUtil.toString( buf, getAttrSourceAggregator(), level + 1 );
		StringUtil.toString( buf, getAttrSinkAggregator(), level + 1 );
		StringUtil.toString( buf, getInstanceStoreAggregator(), level + 1 );
		StringUtil.toString( buf, getAuthentication(), level + 1 );
		StringUtil.toString( buf, getOrganization(), level + 1 );
		StringUtil.toString( buf, getContactPerson(), level + 1 );
		StringUtil.toString( buf, getImageSetAggregator(), level + 1 );
		StringUtil.toString( buf, getResourceStringSetAggregator(), level + 1 );
		StringUtil.toString( buf, getUserLookupAggregator(), level + 1 );
		StringUtil.toString( buf, getThrottleByLdapLoad(), level + 1 );
		StringUtil.toString( buf, getHealthCheck(), level + 1 );
		StringUtil.toString( buf, getAuthPolicyAggregator(), level + 1 );
		StringUtil.toString( buf, getListenerAggregator(), level + 1 );
		StringUtil.toString( buf, getRuntimeFiles(), level + 1 );
		StringUtil.toString( buf, getLogout(), level + 1 );
		StringUtil.toString( buf, getTargetWhitelist(), level + 1 );
		StringUtil.toString( buf, getOriginWhitelist(), level + 1 );

		return buf;
	}


	/**
	 * @return The organization name for the engine.
	 */
	public String getOrgName() {
		// Falls back to a fixed placeholder only when the organization or its name is null; an
		// empty name is returned as is.
		if( ( m_organization != null ) && ( m_organization.getName() != null ) ) { return m_organization.getName(); }

		return "Sample Organization";
	}

	/**
	 * @return The organization display name for the engine.
	 */
	public String getOrgDisplayName() {
		// Same fallback rule as getOrgName, applied to the display name.
		if( ( m_organization != null ) && ( m_organization.getDisplayName() != null ) ) { return m_organization.getDisplayName(); }

		return "Sample Organization";
	}

	/**
	 * @return The organization URL for the engine.
	 */
	public String getOrgURL() {
		// Same fallback rule, applied to the URL, with a fixed host name as the placeholder.
		if( ( m_organization != null ) && ( m_organization.getUrl() != null ) ) { return m_organization.getUrl(); }

		return "www.vendor.example";
	}

	/**
	 * @return The contact person type for the engine.
	 */
	public String getContactType() {
		// Each contact getter returns the field when both the contact and the field are non-null;
		// otherwise it returns the word other.
		if( ( m_contactPerson != null ) && ( m_contactPerson.getContactType() != null ) ) { return m_contactPerson.getContactType(); }

		return "other";
	}

	/**
	 * @return The contact company for the engine.
	 */
	public String getContactCompany() {
		if( ( m_contactPerson != null ) && ( m_contactPerson.getCompanyName() != null ) ) { return m_contactPerson.getCompanyName(); }

		return "other";
	}

	/**
	 * @return The contact person given name for the engine.
	 */
	public String getContactGivenName() {
		if( ( m_contactPerson != null ) && ( m_contactPerson.getGivenName() != null ) ) { return m_contactPerson.getGivenName(); }

		return "other";
	}

	/**
	 * @return The contact person surname for the engine.
	 */
	public String getContactSurName() {
		if( ( m_contactPerson != null ) && ( m_contactPerson.getSurname() != null ) ) { return m_contactPerson.getSurname(); }

		return "other";
	}

	/**
	 * @return The contact person email address for the engine.
	 */
	public String getContactEmail() {
		if( ( m_contactPerson != null ) && ( m_contactPerson.getEmailAddress() != null ) ) { return m_contactPerson.getEmailAddress(); }

		return "other";
	}

	/**
	 * @return The contact person phone number for the engine.
	 */
	public String getContactTelephone() {
		if( ( m_contactPerson != null ) && ( m_contactPerson.getTelephoneNumber() != null ) ) { return m_contactPerson.getTelephoneNumber(); }

		return "other";
	}

	/**
	 * Puts this service in front of another resolver during reference validation; each method asks
	 * this service first and only then asks the delegate.
	 */
	private class Resolver extends DelegatingReferenceResolver {
		Resolver( final ReferenceResolver resolver ) {
			super( resolver );
		}

		@Override
		public TernaryValue isResolvable( final String reference, final ReferenceType referenceType ) {
			// Only a TRUE from this service ends the check; a FALSE defers to the delegate, which
			// gives the final answer.
			if( TernaryValue.TRUE == CFGAuthenticationService.this.isResolvable( reference, referenceType ) ) {
				return TernaryValue.TRUE;
			}

			return super.isResolvable( reference, referenceType );
		}

		@Override
		public TernaryValue isResolvable( final int id, final ReferenceType referenceType ) {
			if( TernaryValue.TRUE == CFGAuthenticationService.this.isResolvable( id, referenceType ) ) {
				return TernaryValue.TRUE;
			}

			return super.isResolvable( id, referenceType );
		}

		@Override
		public <T> T resolve( final String reference, final ReferenceType referenceType, final Class<? extends T> valueType ) {
			// A non-null result from this service wins, including the placeholders that resolve
			// builds; only null falls through to the delegate.
			final T result = CFGAuthenticationService.this.resolve( reference, referenceType, valueType );
			return (result != null) ? result : (T) getDelegate().resolve( reference, referenceType, valueType );
		}

		@Override
		public <T> T resolve( final int id, final ReferenceType referenceType, final Class<? extends T> valueType ) {
			// For numeric ids, this service's answer comes from its authentication section,
			// because the outer resolve(int) forwards there.
			final T result = CFGAuthenticationService.this.resolve( id, referenceType, valueType );
			return (result != null) ? result : (T) getDelegate().resolve( id, referenceType, valueType );
		}
	}

	/**
	 * Placeholder source that resolve returns for a reference naming a known protocol but no
	 * configured source; the same string is used for all three constructor arguments.
	 */
	private static class CFGNullAuthenticationSource extends CFGAuthSourceBase {

		CFGNullAuthenticationSource( final String id ) {
			super( id, id, id );
		}

		@SuppressWarnings( { "rawtypes", "unchecked" } )
		@Override
		public String getJavaClass() {
			// Reports this placeholder's own class name as its Java class.
			return this.getClass().getName();
		}
	}
}
