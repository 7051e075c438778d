/*
 * Holds PKCE settings for the OAuth2 authorization code grant: two boolean attributes, allowPlain
 * and required, plus a set of extension challenge methods keyed by name. Instances come from three
 * paths: the no-argument constructor, a deep copy, or a parsed DOM element that the factory routes
 * to the private constructor. createElement writes the same attributes and child elements back to
 * XML. cloneTemplate and applyTemplate let one instance act as a template for another. The nested
 * CFGChallengeMethod holds one extension's name, hash algorithm and enabled flag, and its own
 * validation rejects reserved names and the NONE algorithm.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.crypto.HashAlgorithm;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGPKCE
        extends
        CFGXmlBase
        implements
        HasApplyTemplate<CFGPKCE>,
        HasCloneTemplate<CFGPKCE>
{
    /** Constant indicating SHA/256 code challenge method */
    public static final String CHALLENGE_METHOD_S256 = "S256";

    /** Constant indicating plain text code challenge method */
    public static final String CHALLENGE_METHOD_PLAIN = "plain";

    /**
     * XML names shared by parsing and writing: ELEMENT_PKCE is both the factory's tag and the
     * element name given to the base class, and the attribute names are the ones the two boolean
     * values read and append.
     */
    private static final String ELEMENT_PKCE = "PKCE";
    private static final String ATTR_ALLOW_PLAIN = "allowPlain";
    private static final String ATTR_REQUIRED = "required";

    /**
     * Lets parent parsers build a CFGPKCE from an element; newInstance is the only route to the
     * private element constructor.
     */
    private static final XMLBaseFactory<CFGPKCE> FACTORY =
            new CFGFactoryBase<CFGPKCE>(ELEMENT_PKCE)
            {
                @Override
                public CFGPKCE newInstance( final Element element )
                {
                    return new CFGPKCE( element );
                }
            };

    public static XMLBaseFactory<CFGPKCE> getFactory()
    {
        return FACTORY;
    }

    /**
     * An ElementDef suitable for use in a Validation definitions list where
     * {@code CFGO:PKCE} is expected, cardinality {@linkplain Cardinality#ZEROORONE ZERO OR ONE}
     */
    public static final ValidationItem ELEMENT_DEF_ZERO_OR_ONE =
            new ElementDefStaticChild( ELEMENT_PKCE, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE );

    /**
     * Extensions are stored by id, and CFGChallengeMethod.getId returns its name, so every lookup,
     * removal or replacement here uses the method name.
     */
    private final ConfigIdAggregator<CFGChallengeMethod> m_extensionMethods;
    private final TemplateBooleanValue m_allowPlain =
            new TemplateBooleanValue( ATTR_ALLOW_PLAIN, false );
    private final TemplateBooleanValue m_required =
            new TemplateBooleanValue( ATTR_REQUIRED, false );


    public CFGPKCE()
    {
        super( ELEMENT_PKCE );

        m_extensionMethods =
                new ConfigIdAggregator<>( this );
    }


    /**
     * Deep copy: each extension is rebuilt through the CFGChallengeMethod copy constructor, so the
     * copy never shares method objects with the source. The aggregator must be assigned before the
     * loop because addChallengeMethodExtension writes into it.
     */
    public CFGPKCE( final CFGPKCE source )
    {
        super( source );

        m_extensionMethods =
                new ConfigIdAggregator<>( this );

        getAllowPlainValue().copy( source.getAllowPlainValue() );
        getRequiredValue().copy( source.getRequiredValue() );

        // Each copied method goes through the same add path as any other addition, so it is keyed
        // by name exactly as in the source.
        for( final CFGChallengeMethod challengeMethod : source.getChallengeMethodExtensions() ) {
            addChallengeMethodExtension( new CFGChallengeMethod(challengeMethod) );
        }
    }


    /**
     * Child ChallengeMethod elements are parsed through the nested factory by newCollection, and
     * the two boolean values then read their attributes from the same element.
     */
    private CFGPKCE( final Element element )
    {
        super( element );

        m_extensionMethods =
                new ConfigIdAggregator<>( this, newCollection(element, CFGChallengeMethod.getFactory()) );

        getAllowPlainValue().set( element );
        getRequiredValue().set( element );
    }


    protected TemplateBooleanValue getAllowPlainValue()
    {
        return m_allowPlain;
    }

    protected TemplateBooleanValue getRequiredValue()
    {
        return m_required;
    }

    protected ConfigIdAggregator<CFGChallengeMethod> getMethodAggregator()
    {
        return m_extensionMethods;
    }


    /**
     * Uses the copy constructor, so the clone carries its own copies of every extension method.
     */
    @Override
    public CFGPKCE cloneTemplate()
    {
        return new CFGPKCE( this );
    }


    /**
     * Merges a template into this instance. Each boolean value resolves through
     * TemplateBooleanValue.applyTemplate, and a template extension is copied in only when no local
     * method has the same name, so local entries win. For example, with local methods X and a
     * template holding X and Y, only a copy of Y is added.
     */
    @Override
    public void applyTemplate( final CFGPKCE templateSource )
    {
        getAllowPlainValue().applyTemplate( templateSource.getAllowPlainValue() );
        getRequiredValue().applyTemplate( templateSource.getRequiredValue() );

        for( final CFGChallengeMethod template : templateSource.getChallengeMethodExtensions() ) {
            if( getChallengeMethodExtension(template.getName()) == null ) {
                addChallengeMethodExtension( new CFGChallengeMethod(template) );
            }
        }
    }


    public boolean isEmpty()
    {
        // A boolean counts as content whenever it is explicitly set, whether true or false. Only
        // an unset value reads as empty. So allowPlain="false" with no extensions gives false.
        return !getAllowPlainValue().isSet() &&
               !getRequiredValue().isSet() &&
               getChallengeMethodExtensions().isEmpty();
    }


    public boolean isAllowPlain()
    {
        return getAllowPlainValue().get();
    }

    public void setAllowPlain( final boolean value )
    {
        getAllowPlainValue().set( value );
    }


    public boolean isRequired()
    {
        return getRequiredValue().get();
    }

    public void setRequired( final boolean value )
    {
        getRequiredValue().set( value );
    }


    public Collection<? extends CFGChallengeMethod> getChallengeMethodExtensions()
    {
        return getMethodAggregator().getValues();
    }

    /**
     * Same collection filtered by ConfigUtil.getEnabledInstances; methods disabled in
     * configuration or by validation drop out here.
     */
    public Collection<? extends CFGChallengeMethod> getEnabledChallengeMethodExtensions()
    {
        return ConfigUtil.getEnabledInstances( getChallengeMethodExtensions() );
    }

    public void setChallengeMethodExtensions( final Collection<? extends CFGChallengeMethod> challengeMethodExtensions )
    {
        getMethodAggregator().setValues( challengeMethodExtensions );
    }

    /**
     * The id is the method name, so this returns null when no method has that name.
     */
    public CFGChallengeMethod getChallengeMethodExtension( final String id )
    {
        return getMethodAggregator().getValue( id );
    }

    public void addChallengeMethodExtension( final CFGChallengeMethod challengeMethod )
    {
        getMethodAggregator().addValue( challengeMethod );
    }

    public CFGChallengeMethod removeChallengeMethodExtension( final String id )
    {
        return getMethodAggregator().removeValue( id );
    }

    /**
     * Swaps in a method under its name and returns the one it displaced, or null when none
     * existed. A null argument changes nothing and returns null.
     */
    public CFGChallengeMethod replaceChallengeMethodExtension( final CFGChallengeMethod challengeMethod )
    {
        CFGChallengeMethod old = null;

        if( challengeMethod != null ) {
            old = removeChallengeMethodExtension( challengeMethod.getName() );
            addChallengeMethodExtension( challengeMethod );
        }

        return old;
    }


    /**
     * Runs base checks, then each extension's own validate through the aggregator, all under this
     * element's context. The information note is added only when required reads true.
     */
    @Override
    public void validate( final ValidationMessages messages )
    {
        try( final ValidationMessages vr = messages.pushContext(this) ) {
            super.validate( vr );
            validate( vr, getMethodAggregator() );

            if( isRequired() ) {
                vr.addInformation( "PKCE challenge is required for auth code grant requests." );
            }
        }
    }


    /**
     * Attributes are written before child elements; children come from the aggregator in its own
     * order.
     */
    @Override
    public Element createElement( final Document document )
    {
        final Element element = super.createElement( document );
        getAllowPlainValue().append( element );
        getRequiredValue().append( element );
        append( element, getMethodAggregator() );

        return element;
    }


    /**
     * Child values are printed one indent level deeper than this element's own header.
     */
    @Override
    public StringBuilder buildString( final StringBuilder sb, final int indent )
    {
        final StringBuilder sbLocal = super.buildString( sb, indent );
        StringUtil.toString( sbLocal, "Allow plain", getAllowPlainValue(), indent + 1 );
        StringUtil.toString( sbLocal, "Required", getRequiredValue(), indent + 1 );
        StringUtil.toString( sbLocal, getMethodAggregator(), indent + 1 );

        return sbLocal;
    }


    /**
     * A named, non-standard code challenge method with its hash algorithm. It can be built from a
     * name and algorithm, copied, or parsed, and can be switched off through its enabled flag.
     */
    public static final class CFGChallengeMethod
            extends
            CFGXmlBase
            implements
            HasId,
            HasIsEnabled
    {
        private static final String TAG_NAME = "ChallengeMethod";
        private static final String ATTR_NAME = "name";
        private static final String ATTR_ALGORITHM = "algorithm";


        /**
         * The two standard method names; an enabled extension using either one gets a validation
         * error.
         */
        private static final Collection<? extends String> RESERVED_METHOD_NAMES =
                CollectionUtil.finalHashSet( new String[]{
                        CHALLENGE_METHOD_S256,
                        CHALLENGE_METHOD_PLAIN
                } );

        private static final XMLBaseFactory<CFGChallengeMethod> FACTORY =
                new CFGFactoryBase<CFGChallengeMethod>(TAG_NAME)
                {
                    @Override
                    public CFGChallengeMethod newInstance( final Element element )
                    {
                        return new CFGChallengeMethod( element );
                    }
                };

        public static XMLBaseFactory<CFGChallengeMethod> getFactory()
        {
            return FACTORY;
        }

        private final XmlHasIsEnabledImpl m_isEnabledImpl;
        private final String m_name;
        private final HashAlgorithm m_algorithm;


        /**
         * Starts enabled. A null algorithm is stored as NONE, which validate then reports as an
         * error instead of leaving a null field.
         */
        public CFGChallengeMethod( final String name,
                                   final HashAlgorithm algorithm )
        {
            super( TAG_NAME );

            m_isEnabledImpl =
                    new XmlHasIsEnabledImpl( this, true );

            m_name = name;
            m_algorithm = algorithm != null ? algorithm : HashAlgorithm.NONE;
        }


        /**
         * The enabled state is copied from the source's implementation, not reset to true.
         */
        public CFGChallengeMethod( final CFGChallengeMethod source )
        {
            super( source );

            m_isEnabledImpl =
                    new XmlHasIsEnabledImpl( this, source.getIsEnabledImpl() );

            m_name = source.getName();
            m_algorithm = source.getAlgorithm();
        }


        /**
         * Reads name and algorithm from unqualified attributes; a missing algorithm falls back to
         * NONE, which validation later rejects.
         */
        private CFGChallengeMethod( final Element element )
        {
            super( element );

            m_isEnabledImpl =
                    new XmlHasIsEnabledImpl( this, true, element );

            m_name = XMLUtil.getAttributeNS( element, Namespace.NULL, ATTR_NAME );
            m_algorithm =
                    XMLUtil.getEnumAttributeNS( element,
                                                                Namespace.NULL,
                                                                ATTR_ALGORITHM,
                                                                HashAlgorithm.NONE );
        }


        protected XmlHasIsEnabledImpl getIsEnabledImpl()
        {
            return m_isEnabledImpl;
        }


        @Override
        public boolean isEnabled()
        {
            return getIsEnabledImpl().isEnabled();
        }

        public void setEnabled( final boolean value )
        {
            getIsEnabledImpl().setEnabled( value );
        }


        /**
         * Serves as the aggregator key, which is why the parent's lookups pass getName() where an
         * id is expected.
         */
        public String getId()
        {
            return getName();
        }


        public String getName()
        {
            return m_name;
        }


        public HashAlgorithm getAlgorithm()
        {
            return m_algorithm;
        }


        /**
         * Schema rules for this element: the enabled attribute, a required name string and a
         * required algorithm enum (given HashAlgorithm.SHA_256 as an extra argument).
         */
        private static final Collection<? extends ValidationItem> VALIDATION_DEFS =
                CollectionUtil.finalCollection( ATTR_DEF_ENABLED_DEFAULT_TRUE,
                                                new AttrDefString( ATTR_NAME, Required.REQUIRED ),
                                                new AttrDefEnum( ATTR_ALGORITHM,
                                                                 Required.REQUIRED,
                                                                 HashAlgorithm.SHA_256 ) );


        /**
         * {@inheritDoc}
         * <br><br>
         * <b>Overridden to supply non-null element definitions.</b>
         */
        @Override
        public Collection<ValidationItem> getValidationItems( final Collection<ValidationItem> predefined )
        {
            // The base result may be null; definitions are appended only when a collection came
            // back.
            final Collection<ValidationItem> results = super.getValidationItems( predefined );

            if( results != null ) {
                results.addAll( VALIDATION_DEFS );
            }

            return results;
        }


        /**
         * A disabled method skips every check. When enabled, a name of "S256" with SHA_256 yields
         * one error, and a name of "plain" with NONE yields two; the method and its messages are
         * then handed to ConfigUtil.disableIfError.
         */
        @Override
        public void validate( final ValidationMessages messages )
        {
            if( isEnabled() ) {
                try( final ValidationMessages vr = messages.pushNestedEntityContext(this) ) {
                    super.validate( vr );

                    if( RESERVED_METHOD_NAMES.contains( getName() ) ) {
                        vr.addError( "Method name \"" + getName() + "\" is reserved." );
                    }

                    if( getAlgorithm() == HashAlgorithm.NONE ) {
                        vr.addError( "Method algorithm may not be \"none\"." );
                    }

                    ConfigUtil.disableIfError( this, vr );
                }
            }
        }


        @Override
        public Element createElement( final Document document )
        {
            final Element element = super.createElement( document );
            getIsEnabledImpl().append( element );

            XMLUtil.setAttributeNS( element, Namespace.NULL, ATTR_NAME, getName() );
            // NONE is passed alongside the algorithm, the same value the element constructor uses
            // as its fallback when reading.
            XMLUtil.setAttributeNS( element, Namespace.NULL, ATTR_ALGORITHM, getAlgorithm(), HashAlgorithm.NONE );

            return element;
        }


        @Override
        public StringBuilder buildString( final StringBuilder sb, final int indent )
        {
            final StringBuilder sbLocal = super.buildString( sb, indent );
            StringUtil.toString( sbLocal, getIsEnabledImpl(), indent + 1 );
            StringUtil.toString( sbLocal, "Name", getName(), indent + 1 );
            StringUtil.toString( sbLocal, "Algorithm", getAlgorithm(), indent + 1 );

            return sbLocal;
        }
    }
}
