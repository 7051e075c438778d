package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOUrl;
import internal.osp.framework.configuration.schema.base.CFGOUrlParts;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Configuration object hierarchy for the lists of redirect URL/URL Parts entries.
 */
public class CFGRedirectUrlList
        extends
        CFGXmlBase
{
    // -------------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------------

    private static final String TAG_NAME = "RedirectUrlList";

    /**
     * An ElementDef suitable for use in a Validation definitions list where
     * {@code CFGO:RedirectUrlList} is expected, cardinality {@link Cardinality#ZEROORONE}
     */
    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_ONE =
            new ElementDefStaticChild( TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE );


    // -------------------------------------------------------------------------------
    // Factory
    // -------------------------------------------------------------------------------

    private static final XMLBaseFactory<CFGRedirectUrlList> FACTORY =
            new CFGFactoryBase<CFGRedirectUrlList>(TAG_NAME)
            {
                @Override
                public CFGRedirectUrlList newInstance( final Element element )
                {
                    return new CFGRedirectUrlList( element );
                }
            };

    public static XMLBaseFactory<CFGRedirectUrlList> getFactory()
    {
        return FACTORY;
    }


    // -------------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------------

    private final Collection<CFGOUrl> m_urls;
    private final Collection<CFGOUrlParts> m_urlParts;


    public CFGRedirectUrlList()
    {
        this( (Collection<? extends CFGOUrl>)null,   // URLs
              null );  // URL Parts
    }

    public CFGRedirectUrlList( final String url )
    {
        // A null url is still wrapped as a one-element list and becomes one entry.
        this( Collections.singleton(url) );
    }

    public CFGRedirectUrlList( final Collection<? extends String> urls )
    {
        this( toCFGOUrls(urls), null );
    }

    public CFGRedirectUrlList( final Collection<? extends CFGOUrl> urls,
                               final Collection<? extends CFGOUrlParts> urlParts )
    {
        super( TAG_NAME );

        // Both lists must exist before the setters run, because the setters write into them.
        m_urls = new ArrayList<>();
        m_urlParts = new ArrayList<>();

        setUrls( urls );
        setUrlParts( urlParts );
    }

    /**
     * Copy constructor
     */
    public CFGRedirectUrlList( final CFGRedirectUrlList source )
    {
        super( source );

        m_urls = new ArrayList<>();
        m_urlParts = new ArrayList<>();

        // URLs and parts are copied one by one, and the copies are added directly. Magic expansion
        // is not run again on the copied parts.
        for( final CFGOUrl cfgoUrl : source.getUrls() ) {
            addUrl( new CFGOUrl(cfgoUrl) );
        }

        for( final CFGOUrlParts cfgoUrlParts : source.getUrlParts() ) {
            addUrlParts( new CFGOUrlParts(cfgoUrlParts) );
        }
    }


    /**
     * Construction from XML
     */
    private CFGRedirectUrlList( final Element element )
    {
        super( element );

        m_urls = new ArrayList<>();
        m_urlParts = new ArrayList<>();

        // URL parts go through setUrlParts, so "magic" hosts are expanded at load time.
        setUrls( newCollection(element, CFGOUrl.getFactory()) );
        setUrlParts( newCollection(element, CFGOUrlParts.getFactory()) );
    }


    /**
     * Converts the supplied URIs to CFGOUrls with generated GUID IDs.
     *
     * @param uris Collection of URIs; accepts NULL/empty
     *
     * @return CFGOUrls for the URIs; non-null
     */
    public static Collection<? extends CFGOUrl> toCFGOUrls( final Collection<? extends String> uris )
    {
        final Collection<? extends CFGOUrl> result;

        // Null or empty input returns a shared immutable empty list, so callers must not add to
        // the result.
        if( CollectionUtil.isEmpty(uris) ) {
            result = Collections.emptyList();
        }
        else {
            final Collection<CFGOUrl> urls = new ArrayList<>( uris.size() );

            for( final String uri : uris ) {
                // Each URI gets a fresh random UUID as its id, and the same string is passed for
                // both remaining arguments. Two calls with the same input therefore give entries
                // with different ids.
                urls.add( new CFGOUrl(UUIDFactory.newRandomUUID(), uri, uri) );
            }

            result = urls;
        }

        return result;
    }


    // -------------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------------

    /**
     * Determines if there are no list entries.
     *
     * @return {@code true} if there are no enabled or disabled list entries.
     */
    public boolean isEmpty()
    {
        return getUrls().isEmpty() && getUrlParts().isEmpty();
    }


    /**
     * Determines if there are no enabled list entries.
     *
     * @return {@code true} if there are no enabled list entries.
     */
    public boolean isEnabledEmpty()
    {
        // Unlike isEmpty, disabled entries are ignored here, so a list of only disabled entries
        // returns true.
        for( final CFGOUrl cfgoUrl : getUrls() ) {
            if( cfgoUrl.isEnabled() ) {
                return false;
            }
        }

        for( final CFGOUrlParts cfgoUrlParts : getUrlParts() ) {
            if( cfgoUrlParts.isEnabled() ) {
                return false;
            }
        }

        return true;
    }


    /**
     * Determines if the enabled URIs contain a single URI.
     *
     * @return {@code true} if and only if there is a single enabled URI.
     */
    public boolean isSingleRedirectUri()
    {
        // True needs exactly one enabled URL and no enabled URL parts. One URL with no parts gives
        // true. No URLs with one part gives false, as do two URLs.
        return getEnabledUrls().size() == 1 && getEnabledUrlParts().isEmpty();
    }


    /**
     * RedirectURLs list accessor.
     *
     * @return Collection of RedirectUrl objects; will be empty for none; never NULL.
     */
    public Collection<? extends CFGOUrl> getUrls()
    {
        // This is a read-only view that reflects later changes. Changes go only through the add
        // and set methods.
        return Collections.unmodifiableCollection( m_urls );
    }


    /**
     * Indicates whether or not enabled RedirectUrls are defined
     *
     * @return TRUE if at least one enabled RedirectUrl is defined
     */
    public boolean isEnabledUrl()
    {
        for( final CFGOUrl url : getUrls() ) {
            if( url.isEnabled() ) {
                return true;
            }
        }

        return false;
    }


    /**
     * Enabled RedirectURLs accessor.
     *
     * @return Collection of enabled RedirectUrl objects; will be empty for none; never NULL.
     */
    public Collection<? extends CFGOUrl> getEnabledUrls()
    {
        return ConfigUtil.getEnabledInstances( getUrls() );
    }


    /**
     * RedirectURLs list mutator
     */
    public void setUrls( final Collection<? extends CFGOUrl> urls )
    {
        // The current URLs are replaced with the given ones.
        CollectionUtil.copy( m_urls, urls );
    }


    /**
     * Adds the specified RedirectUrl to the list of configurations.
     *
     * @param url new RedirectUrl configuration
     */
    public void addUrl( final CFGOUrl url )
    {
        // A null URL is ignored.
        if( url != null ) {
            m_urls.add( url );
        }
    }


    /**
     * RedirectUrlParts list accessor.
     *
     * @return Collection of RedirectUrlParts objects; will be empty for none; never NULL.
     */
    public Collection<? extends CFGOUrlParts> getUrlParts()
    {
        return Collections.unmodifiableCollection( m_urlParts );
    }


    /**
     * Indicates whether or not enabled RedirectUrlParts are defined
     *
     * @return TRUE if at least one enabled RedirectUrlParts is defined
     */
    public boolean isEnabledUrlPart()
    {
        for( final CFGOUrlParts urlPart : getUrlParts() ) {
            if( urlPart.isEnabled() ) {
                return true;
            }
        }

        return false;
    }


    /**
     * Enabled RedirectUrlParts list accessor.
     *
     * @return Collection of enabled RedirectUrlParts objects; will be empty for none; never NULL.
     */
    public Collection<? extends CFGOUrlParts> getEnabledUrlParts()
    {
        return ConfigUtil.getEnabledInstances( getUrlParts() );
    }


    /**
     * RedirectUrlParts list mutator.
     * <br><br>
     * <b>Note:</b> Performs "magic variable" substitution.
     */
    public void setUrlParts( final Collection<? extends CFGOUrlParts> urlParts )
    {
        // Clearing comes first, so null input leaves the list empty rather than unchanged.
        m_urlParts.clear();

        if( urlParts != null ) {
            for( final CFGOUrlParts urlPart : urlParts ) {
                // A part whose host is exactly "magic" is replaced by every part that performMagic
                // returns.
                if( urlPart.getHost() != null && "magic".equals( urlPart.getHost() ) ) {
                    try {
                        m_urlParts.addAll( CFGOUrlParts.performMagic( urlPart ) );
                    }
                    catch( final CoreException ce ) {
                        // A failed expansion drops that part and records the error as a
                        // construction message. The remaining parts still load.
                        getConstructionMessages().addConstructionMessage( ce );
                    }
                }
                else {
                    m_urlParts.add( urlPart );
                }
            }
        }
    }


    /**
     * Adds the specified RedirectUrlParts to the list of configurations.
     *
     * @param urlParts new RedirectUrlParts configuration
     */
    public void addUrlParts( final CFGOUrlParts urlParts )
    {
        // The part is added as given, with no null check and no magic expansion.
        m_urlParts.add( urlParts );
    }


    /**
     * Size accessor.
     *
     * @return Total number of enabled Url entries
     */
    public int size()
    {
        // Only enabled entries of both kinds are counted. For example, 2 enabled URLs, 1 disabled
        // URL and 1 enabled part give 3.
        return (getEnabledUrls().size() + getEnabledUrlParts().size());
    }


    // -------------------------------------------------------------------------------
    // XMLObject Abstract methods
    // -------------------------------------------------------------------------------

    @Override
    public Element createElement( final Document document )
    {
        final Element element = super.createElement( document );
        // URL children are written before URL-part children.
        append( element, getUrls() );
        append( element, getUrlParts() );

        return element;
    }


    // -------------------------------------------------------------------------------
    // JSONObject Abstract methods
    // -------------------------------------------------------------------------------

    @Override
    protected void createJson( final JSONHandler json )
            throws IOException
    {
        super.createJson( json );
        // The base output is written first. This then opens the object that holds the two arrays.
        json.startObject();


        final Collection<? extends CFGOUrl> urls = getUrls();

        // An empty list writes no key at all. The array name is the same local name the factory
        // uses for the XML element.
        if( !urls.isEmpty() ) {
            json.name( CFGOUrl.getFactory().getLocalName() );
            json.startArray();
            for( final CFGOUrl url : urls ) {
                url.createJson( json );
            }
            json.endArray();
        }


        final Collection<? extends CFGOUrlParts> urlParts = getUrlParts();

        if( !urlParts.isEmpty() ) {
            json.name( CFGOUrlParts.getFactory().getLocalName() );
            json.startArray();
            for( final CFGOUrlParts part : urlParts ) {
                part.createJson( json );
            }
            json.endArray();
        }


        json.endObject();
    }


    // -------------------------------------------------------------------------------
    // HasStringBuilder abstract methods
    // -------------------------------------------------------------------------------


    @Override
    public StringBuilder buildString( final StringBuilder sb, final int indent )
    {
        final StringBuilder sbLocal = super.buildString( sb, indent );

        StringUtil.toString( sbLocal, getUrls(), indent + 1 );
        StringUtil.toString( sbLocal, getUrlParts(), indent + 1 );

        return sbLocal;
    }


    // -------------------------------------------------------------------------------
    // HasValidationItems abstract methods
    // -------------------------------------------------------------------------------

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection( CFGOUrl.ELEMENT_DEF_ZERO_OR_MORE,
                                            CFGOUrlParts.ELEMENT_DEF_ZERO_OR_MORE );


    /**
     * {@inheritDoc}
     * <p>
     * <b>Overridden to supply non-null element definitions.</b>
     */
    @Override
    public Collection<ValidationItem> getValidationItems( final Collection<ValidationItem> predefined )
    {
        final Collection<ValidationItem> results = super.getValidationItems( predefined );

        // The base may return null. In that case nothing is added and null is passed on.
        if( null != results ) {
            results.addAll( VALIDATION_DEFINITIONS );
        }

        return results;
    }


    // -------------------------------------------------------------------------------
    // HasValidate abstract methods
    // -------------------------------------------------------------------------------

    @Override
    public void validate( final ValidationMessages messages )
    {
        try( final ValidationMessages vr = messages.pushNestedEntityContext(this) ) {
            super.validate( vr );

            // RedirectUrl validation (no fragment)
            validate( vr, getUrls() );
            // Only enabled URLs with a defined value are checked for a fragment. A value such as
            // app/cb#x yields the fragment "x" and is rejected.
            for( final CFGOUrl cfgoUrl : getEnabledUrls() ) {
                // Report use of fragment in redirectURI... not permitted.
                if( StringUtil.isDefined(cfgoUrl.getUrl()) ) {
                    final String fragment = new GenericURI( cfgoUrl.getUrl() ).getFragment();

                    if( StringUtil.isDefined(fragment) ) {
                        // The error is recorded in the offending URL's own context, and
                        // disableIfError is called for that URL with those messages.
                        try( final ValidationMessages vr2 = vr.pushEntityContext(cfgoUrl) ) {
                            vr2.addError( "Fragment not allowed in redirect_uri value: " + cfgoUrl.getUrl() );
                            ConfigUtil.disableIfError( cfgoUrl, vr2 );
                        }
                    }
                }
            }

            // RedirectUrlParts validation
            validate( vr, getUrlParts() );
        }
    }
}
