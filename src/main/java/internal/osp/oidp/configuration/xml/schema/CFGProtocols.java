/*
 * Models the Protocols configuration element: six signing and publishing flags, three optional
 * HTTP domains, a templated ignore-invalid-entities flag, and a collection of protocol
 * configurations held in a ConfigIdAggregator. Instances come from an empty constructor, a copy
 * constructor that passes each domain and protocol through a copying step, or the factory's
 * element constructor. The element constructor reads the attributes and asks every ProtocolFactory
 * found by ServiceLoader to build protocols from matching child elements. createElement writes the
 * same attributes back and appends the protocols. Validation covers the domains and protocols, and
 * the auth-card lookups search across the cards of every protocol.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.net.HttpDomain;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefDynamicChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.ConfigurationUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.CFGUtil;
import internal.osp.oidp.configuration.protocol.CFGProtocol;
import internal.osp.oidp.configuration.protocol.ProtocolFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ServiceLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds all of the protocol configuration for the IDP. Creates all of the
 * protocol classes through the registered protocol factories.
 */
public class CFGProtocols
        extends XMLBase
        implements HasReferenceValidation, HasAuthCards {
    private static final String TAG_NAME = "Protocols";

    public static final int ASSERTION_LIFE_DEFAULT = 5;

    private static final String ATTR_REQUIRE_SIGNED_AUTHN_REQUESTS = "requireSignedAuthnRequests";
    private static final String ATTR_REQUIRE_SIGNED_ASSERTIONS = "requireSignedAssertions";
    private static final String ATTR_SIGN_AUTHN_REQUESTS = "signAuthnRequests";
    private static final String ATTR_USE_IDP_PUBLISHING = "useIDPPublishing";
    private static final String ATTR_USE_IDP_DISCOVERY = "useIDPDiscovery";
    private static final String ATTR_SHOW_LOGOUTS = "showLogouts";
    private static final String ATTR_IDP_PUBLISH_DOMAIN = "IDPPublishDomain";
    private static final String ATTR_IDP_SERVICE_DOMAIN = "IDPServiceDomain";
    private static final String ATTR_SP_SERVICE_DOMAIN = "SPServiceDomain";
    private static final String ATTR_IGNORE_INVALID_ENTITIES = "ignoreInvalidEntities";

    /**
     * The anonymous factory is the route by which an XML element named Protocols reaches the
     * private element constructor; callers obtain it through getFactory.
     */
    private static final XMLBaseFactory<CFGProtocols> FACTORY
            = new CFGFactoryBase<CFGProtocols>( TAG_NAME )
            {
                @Override
                public CFGProtocols newInstance( Element element )
                {
                    return new CFGProtocols( element );
                }

            };

    public static XMLBaseFactory<CFGProtocols> getFactory()
    {
        return FACTORY;
    }

    private boolean m_requireSignedAuthnRequests;
    private boolean m_requireSignedAssertions;
    private boolean m_signAuthnRequests;
    private boolean m_useIDPPublishing;
    private boolean m_useIDPDiscovery;
    private boolean m_showLogoutConfirmation;
    private HttpDomain m_idpPublishDomain;
    private HttpDomain m_idpServiceDomain;
    private HttpDomain m_spServiceDomain;
    /**
     * Built with the attribute name and true, matching the true default that the validation
     * definitions below declare for the same attribute. The element constructor, the copy
     * constructor, createElement and buildString all work on this object itself rather than on a
     * plain boolean.
     */
    private TemplateBooleanValue m_ignoreInvalidEntities = new TemplateBooleanValue( ATTR_IGNORE_INVALID_ENTITIES, true );
    /**
     * Final and created in every constructor with this object as owner; every public protocol
     * method reaches it through getProtocolAggregator.
     */
    private final ConfigIdAggregator<CFGProtocol> m_protocols;

    public CFGProtocols()
    {
        super( TAG_NAME, CFGOConstants.CFGO_NS );

        // An empty aggregator, so a default instance starts with no protocols, all flags false and
        // all three domains null.
        m_protocols = new ConfigIdAggregator<>( this );
    }

    public CFGProtocols( CFGProtocols source )
    {
        super( source );

        // Must exist before the protocol loop at the end of this constructor, because addProtocol
        // goes through getProtocolAggregator and would otherwise find no aggregator.
        m_protocols = new ConfigIdAggregator<>( this );

        this.setRequireSignedAuthnRequests( source.getRequireSignedAuthnRequests() );
        this.setRequireSignedAssertions( source.getRequireSignedAssertions() );
        this.setSignAuthnRequests( source.getSignAuthnRequests() );
        this.setUseIDPPublishing( source.getUseIDPPublishing() );
        this.setUseIDPDiscovery( source.getUseIDPDiscovery() );
        this.setShowLogoutConfirmation( source.isShowLogoutConfirmation() );

        // Each non-null domain is passed to the HttpDomain constructor that takes a domain, then
        // stored with the protected overload. A null source domain leaves this field null, because
        // the String setters are not called here.
        if ( source.getIDPPublishDomain() != null )
        {
            this.setIDPPublishDomain( new HttpDomain( source.getIDPPublishDomain() ) );
        }

        if ( source.getIDPServiceDomain() != null )
        {
            this.setIDPServiceDomain( new HttpDomain( source.getIDPServiceDomain() ) );
        }

        if ( source.getSPServiceDomain() != null )
        {
            this.setSPServiceDomain( new HttpDomain( source.getSPServiceDomain() ) );
        }

        // Copied as a whole TemplateBooleanValue rather than through isIgnoreInvalidEntities and
        // setIgnoreInvalidEntities, so whatever the value object holds beyond the boolean, such as
        // its isSet state, comes from the source.
        this.getIgnoreInvalidEntitiesValue().copy( source.getIgnoreInvalidEntitiesValue() );

        for ( CFGProtocol protocol : source.getProtocols() )
        {
            // Each source protocol goes through ConfigurationUtil.copyOf before being added, in
            // the order the source aggregator returns them.
            this.addProtocol( ConfigurationUtil.copyOf( protocol ) );
        }
    }

    private CFGProtocols( Element element )
    {
        super( element );

        // A missing boolean attribute falls back to false, the same default that
        // VALIDATION_DEFINITIONS declares for these six flags.
        this.setRequireSignedAuthnRequests( XMLUtil.getBooleanAttributeNS( element, Namespace.NULL, ATTR_REQUIRE_SIGNED_AUTHN_REQUESTS, false ) );
        this.setRequireSignedAssertions( XMLUtil.getBooleanAttributeNS( element, Namespace.NULL, ATTR_REQUIRE_SIGNED_ASSERTIONS, false ) );
        this.setSignAuthnRequests( XMLUtil.getBooleanAttributeNS( element, Namespace.NULL, ATTR_SIGN_AUTHN_REQUESTS, false ) );
        this.setUseIDPPublishing( XMLUtil.getBooleanAttributeNS( element, Namespace.NULL, ATTR_USE_IDP_PUBLISHING, false ) );
        this.setUseIDPDiscovery( XMLUtil.getBooleanAttributeNS( element, Namespace.NULL, ATTR_USE_IDP_DISCOVERY, false ) );
        this.setShowLogoutConfirmation( XMLUtil.getBooleanAttributeNS( element, Namespace.NULL, ATTR_SHOW_LOGOUTS, false ) );
        // Domain attributes are read as plain strings. The String setters wrap a non-null value in
        // a labelled HttpDomain and store null otherwise.
        this.setIDPPublishDomain( XMLUtil.getAttributeNS( element, Namespace.NULL, ATTR_IDP_PUBLISH_DOMAIN ) );
        this.setIDPServiceDomain( XMLUtil.getAttributeNS( element, Namespace.NULL, ATTR_IDP_SERVICE_DOMAIN ) );
        this.setSPServiceDomain( XMLUtil.getAttributeNS( element, Namespace.NULL, ATTR_SP_SERVICE_DOMAIN ) );
        // The template value reads its own attribute from the element, so its default of true and
        // its set state are decided inside TemplateBooleanValue.
        this.getIgnoreInvalidEntitiesValue().set( element );

        // Protocols are built last and passed straight into the final aggregator, seeding it with
        // every protocol constructed from the child elements.
        m_protocols = new ConfigIdAggregator<>( this, newProtocols( element ) );
    }

    /**
     * Loads ProtocolFactory providers through the thread's context class loader. Each factory is
     * offered the child elements whose qualified names it lists as supported, and a null result
     * means that factory declined the element. Results are ordered by factory iteration order,
     * then by child order. If two factories list the same element, both are offered it and each
     * can add a protocol.
     */
    private static Collection<? extends CFGProtocol> newProtocols( Element element )
    {
        Collection<CFGProtocol> protocols = new ArrayList<>();

        ServiceLoader<ProtocolFactory> factories = ServiceLoader.load(
                ProtocolFactory.class,
                Thread.currentThread().getContextClassLoader() );

        for ( ProtocolFactory factory : factories )
        {
            for ( Element childElement : XMLUtil.getChildElementsByQName( element, factory.getSupportedElements() ) )
            {
                CFGProtocol service = factory.construct( childElement );
                // Only elements that produced a protocol are tagged. The stored value is the same
                // ProtocolFactory class name that the dynamic-child validation definition below
                // uses.
                if ( service != null )
                {
                    protocols.add( service );
                    // mark the element as handled by a protocol factory
                    childElement.setUserData( ServiceLoader.class.getName(), ProtocolFactory.class.getName(), null );
                }
            }
        }

        return protocols;
    }

    /**
     * Protected so a subclass can supply the aggregator; getProtocols, setProtocols, getProtocol,
     * addProtocol, replaceProtocol, createElement, validate and buildString all go through this
     * accessor.
     */
    protected ConfigIdAggregator<CFGProtocol> getProtocolAggregator()
    {
        return m_protocols;
    }

    protected TemplateBooleanValue getIgnoreInvalidEntitiesValue()
    {
        return m_ignoreInvalidEntities;
    }

    public Collection<? extends CFGProtocol> getProtocols()
    {
        return this.getProtocolAggregator().getValues();
    }

    /**
     * The whole collection is handed to the aggregator's setValues; how existing entries and
     * duplicates are handled is decided there.
     */
    public void setProtocols( Collection<? extends CFGProtocol> protocols )
    {
        this.getProtocolAggregator().setValues( protocols );
    }

    /**
     * Looks up one protocol by name through the aggregator; what comes back for an unknown name
     * depends on getValue.
     */
    public CFGProtocol getProtocol( String name )
    {
        return this.getProtocolAggregator().getValue( name );
    }

    public void addProtocol( CFGProtocol protocol )
    {
        this.getProtocolAggregator().addValue( protocol );
    }

    public void replaceProtocol( CFGProtocol protocol )
    {
        this.getProtocolAggregator().replaceValue( protocol );
    }

    /**
     * Returns the same field as getSPServiceDomain.
     */
    public HttpDomain getSPIntroDomain()
    {
        return m_spServiceDomain;
    }

    /**
     * Returns the same field as getIDPPublishDomain.
     */
    public HttpDomain getIDPIntroDomain()
    {
        return m_idpPublishDomain;
    }

    /**
     * Returns the IDP service domain field, the same one getIDPServiceDomain returns.
     */
    public HttpDomain getIDPIntroCommonDomain()
    {
        return m_idpServiceDomain;
    }
    
    public boolean getRequireSignedAuthnRequests()
    {
        return m_requireSignedAuthnRequests;
    }
    
    public boolean getRequireSignedAssertions()
    {
        return m_requireSignedAssertions;
    }
    
    public boolean getSignAuthnRequests()
    {
        return m_signAuthnRequests;
    }

    public boolean getUseIDPPublishing()
    {
        return m_useIDPPublishing;
    }

    public boolean getUseIDPDiscovery()
    {
        return m_useIDPDiscovery;
    }

    /**
     * Backed by the showLogouts attribute, not by an attribute named after the method.
     */
    public boolean isShowLogoutConfirmation()
    {
        return m_showLogoutConfirmation;
    }
    
    public void setShowLogoutConfirmation( boolean showLogouts )
    {
        m_showLogoutConfirmation = showLogouts;
    }

    public HttpDomain getIDPPublishDomain()
    {
        return m_idpPublishDomain;
    }

    public HttpDomain getIDPServiceDomain()
    {
        return m_idpServiceDomain;
    }

    public HttpDomain getSPServiceDomain()
    {
        return m_spServiceDomain;
    }

    public void setRequireSignedAuthnRequests( boolean requireSignedAuthnRequests )
    {
        m_requireSignedAuthnRequests = requireSignedAuthnRequests;
    }
    
    public void setRequireSignedAssertions( boolean requireSignedAssertions )
    {
        m_requireSignedAssertions = requireSignedAssertions;
    }
    
    public void setSignAuthnRequests( boolean signAuthnRequests )
    {
        m_signAuthnRequests = signAuthnRequests;
    }
    
    public void setUseIDPPublishing( boolean useIDPPublishing )
    {
        m_useIDPPublishing = useIDPPublishing;
    }

    public void setUseIDPDiscovery( boolean useIDPDiscovery )
    {
        m_useIDPDiscovery = useIDPDiscovery;
    }

    /**
     * A null server clears the domain. Otherwise the string is wrapped with the label "IDP Publish
     * Domain", which the other two String setters replace with their own labels.
     */
    public void setIDPPublishDomain( String server )
    {
        m_idpPublishDomain = server != null
                ? new HttpDomain( "IDP Publish Domain", server )
                : null;
    }

    /**
     * Stores the given object as is, without wrapping or copying; the copy constructor uses this
     * overload after building its own HttpDomain.
     */
    protected void setIDPPublishDomain( HttpDomain domain )
    {
        m_idpPublishDomain = domain;
    }

    public void setIDPServiceDomain( String server )
    {
        m_idpServiceDomain = server != null
                ? new HttpDomain( "IDP Service Domain", server )
                : null;
    }

    protected void setIDPServiceDomain( HttpDomain domain )
    {
        m_idpServiceDomain = domain;
    }

    public void setSPServiceDomain( String server )
    {
        m_spServiceDomain = server != null
                ? new HttpDomain( "SP Service Domain", server )
                : null;
    }

    protected void setSPServiceDomain( HttpDomain domain )
    {
        m_spServiceDomain = domain;
    }

    public boolean isIgnoreInvalidEntities()
    {
        return this.getIgnoreInvalidEntitiesValue().get();
    }

    public void setIgnoreInvalidEntities( boolean value )
    {
        this.getIgnoreInvalidEntitiesValue().set( value );
    }

    /**
     * Delegates to TemplateBooleanValue.isSet, letting callers tell a value held by the template
     * object apart from a plain reading of isIgnoreInvalidEntities.
     */
    public boolean isIgnoreInvalidEntitiesSet()
    {
        return this.getIgnoreInvalidEntitiesValue().isSet();
    }

    /**
     * Writes every boolean flag, including false ones. Each domain is written through toXml when
     * present and as null otherwise. The ignore-invalid-entities value then appends its own
     * attribute, and the protocols are appended as child elements last.
     */
    @Override
    public Element createElement( Document doc )
    {
        Element elm = super.createElement( doc );

        XMLUtil.setAttributeNS( elm, Namespace.NULL, ATTR_REQUIRE_SIGNED_AUTHN_REQUESTS, this.getRequireSignedAuthnRequests() );
        XMLUtil.setAttributeNS( elm, Namespace.NULL, ATTR_REQUIRE_SIGNED_ASSERTIONS, this.getRequireSignedAssertions() );
        XMLUtil.setAttributeNS( elm, Namespace.NULL, ATTR_SIGN_AUTHN_REQUESTS, this.getSignAuthnRequests() );
        XMLUtil.setAttributeNS( elm, Namespace.NULL, ATTR_USE_IDP_PUBLISHING, this.getUseIDPPublishing() );
        XMLUtil.setAttributeNS( elm, Namespace.NULL, ATTR_USE_IDP_DISCOVERY, this.getUseIDPDiscovery() );
        XMLUtil.setAttributeNS( elm, Namespace.NULL, ATTR_SHOW_LOGOUTS, this.isShowLogoutConfirmation() );
        XMLUtil.setAttributeNS( elm, Namespace.NULL, ATTR_IDP_PUBLISH_DOMAIN, this.getIDPPublishDomain() != null
                ? this.getIDPPublishDomain().toXml()
                : null );
        XMLUtil.setAttributeNS( elm, Namespace.NULL, ATTR_IDP_SERVICE_DOMAIN, this.getIDPServiceDomain() != null
                ? this.getIDPServiceDomain().toXml()
                : null );
        XMLUtil.setAttributeNS( elm, Namespace.NULL, ATTR_SP_SERVICE_DOMAIN, this.getSPServiceDomain() != null
                ? this.getSPServiceDomain().toXml()
                : null );

        this.getIgnoreInvalidEntitiesValue().append( elm );
        this.append( elm, this.getProtocolAggregator() );

        return elm;
    }

    /**
     * Mirrors the attributes read by the element constructor: the six flags default to false, the
     * three domains are plain strings, ignoreInvalidEntities defaults to true, and any number of
     * protocol children are accepted as dynamic children keyed by the ProtocolFactory class name.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS
            = CollectionUtil.finalCollection(
                    new AttrDefBoolean( ATTR_REQUIRE_SIGNED_AUTHN_REQUESTS ).defaultValue( false ),
                    new AttrDefBoolean( ATTR_REQUIRE_SIGNED_ASSERTIONS ).defaultValue( false ),
                    new AttrDefBoolean( ATTR_SIGN_AUTHN_REQUESTS ).defaultValue( false ),
                    new AttrDefBoolean( ATTR_USE_IDP_PUBLISHING ).defaultValue( false ),
                    new AttrDefBoolean( ATTR_USE_IDP_DISCOVERY ).defaultValue( false ),
                    new AttrDefBoolean( ATTR_SHOW_LOGOUTS ).defaultValue( false ),
                    new AttrDefString( ATTR_IDP_PUBLISH_DOMAIN ),
                    new AttrDefString( ATTR_IDP_SERVICE_DOMAIN ),
                    new AttrDefString( ATTR_SP_SERVICE_DOMAIN ),
                    new AttrDefBoolean( ATTR_IGNORE_INVALID_ENTITIES ).defaultValue( true ),
                    new ElementDefDynamicChild( ProtocolFactory.class.getName(), Cardinality.ZEROORMORE )
            );

    @Override
    public Collection<ValidationItem> getValidationItems( Collection<ValidationItem> defs )
    {
        // When the superclass returns null, null is passed back without these definitions being
        // added.
        Collection<ValidationItem> items = super.getValidationItems( defs );
        if ( null != items )
        {
            items.addAll( VALIDATION_DEFINITIONS );
        }

        return items;
    }

    @Override
    public void validate( ValidationMessages messages )
    {
        // The pushed context is closed by try-with-resources once every nested check has run. The
        // superclass checks run first, then the protocols, then the three domains, all reporting
        // under this object's context.
        try ( ValidationMessages contextMessages = messages.pushContext( this ) )
        {
            super.validate( contextMessages );
            validate( contextMessages, this.getProtocolAggregator() );
            validate( contextMessages, this.getIDPPublishDomain() );
            validate( contextMessages, this.getIDPServiceDomain() );
            validate( contextMessages, this.getSPServiceDomain() );
        }
    }

    /**
     * Reference checks run only over the protocols; the flags and domains are not passed to
     * ReferenceUtil.
     */
    public void validate( ReferenceResolver resolver, ValidationMessages messages )
    {
        try ( ValidationMessages contextMessages = messages.pushContext( this ) )
        {
            ReferenceUtil.validate( resolver, contextMessages, this.getProtocols() );
        }
    }

    @Override // HasAuthCards
    public CFGAuthCard getAuthCard( String id )
    {
        // Searches the full auth-card list rebuilt from every protocol on each call, so the cost
        // grows with the number of protocols and cards.
        return CollectionUtil.findById( id, this.getAllAuthCards() );
    }

    @Override // HasAuthCards
    public Iterable<? extends CFGAuthCard> getAllAuthCards()
    {
        // Collects cards from the current protocols each time, so cards from added or replaced
        // protocols appear without any cached state to refresh.
        return CFGUtil.getAllAuthCards( this.getProtocols() );
    }

    @Override
    public StringBuilder buildString( StringBuilder sb, int level )
    {
        // The superclass output comes first. The protocols and each setting are then written one
        // level deeper, with the showLogouts flag under the label "Single Logout Method".
        sb = super.buildString( sb, level );

        StringUtil.toString( sb, this.getProtocolAggregator(), level + 1 );

        StringUtil.toString( sb, "Require Signed Authn Requests", this.getRequireSignedAuthnRequests(), level + 1 );
        StringUtil.toString( sb, "Require Signed Assertions", this.getRequireSignedAssertions(), level + 1 );
        StringUtil.toString( sb, "Sign Authn Requests", this.getSignAuthnRequests(), level + 1 );
        StringUtil.toString( sb, "Use IDP Publishing", this.getUseIDPPublishing(), level + 1 );
        StringUtil.toString( sb, "Use IDP Discovery", this.getUseIDPDiscovery(), level + 1 );
        StringUtil.toString( sb, "Single Logout Method", this.isShowLogoutConfirmation(), level + 1 );
        StringUtil.toString( sb, "IDP Publish Domain", this.getIDPPublishDomain(), level + 1 );
        StringUtil.toString( sb, "IDP Service Domain", this.getIDPServiceDomain(), level + 1 );
        StringUtil.toString( sb, "SP Service Domain", this.getSPServiceDomain(), level + 1 );
        StringUtil.toString( sb, "Ignore invalid entities", this.getIgnoreInvalidEntitiesValue(), level + 1 );

        return sb;
    }
}
