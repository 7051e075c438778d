package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.interfaces.base.HasIsSupported;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.uri.UriDeconstructor;
import internal.atlaslite.jcce.uri.UriUtil;
import internal.atlaslite.jcce.uri.urn.GenericURN;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.TcpUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateEnumValue;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.protocol.oauth2.jwt.ContentEncryptionAlgorithm;
import internal.osp.oidp.configuration.protocol.oauth2.jwt.KeyManagementAlgorithm;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Configuration for the OAuth 2.0 Resource Indicators extension.</p>
 */
public class CFGResourceIndicators extends XMLBase implements HasApplyTemplate<CFGResourceIndicators>, HasCloneTemplate<CFGResourceIndicators>
{
    private static final String TAG_NAME = "ResourceIndicators";

    /**
     * The CFGResourceIndicators factory.
     */
    private static final XMLBaseFactory<? extends CFGResourceIndicators> FACTORY = new CFGFactoryBase<>(TAG_NAME)
    {
        @Override
        public CFGResourceIndicators newInstance(Element container)
        {
            return new CFGResourceIndicators(container);
        }
    };

    /**
     * Static fields initialise in text order. FACTORY must stay above ZERO_OR_ONE, whose
     * initializer calls this method; otherwise the factory would still be null at that point.
     */
    public static XMLBaseFactory<? extends CFGResourceIndicators> getFactory()
    {
        return FACTORY;
    }

    /**
     * Validation definition for zero or one {@link CFGResourceIndicators}.
     */
    public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORONE);

    /**
     * The collection of resources.
     */
    private final ConfigIdAggregator<CFGResource> m_resources;

    /**
     * Constructor.
     */
    public CFGResourceIndicators()
    {
        super(TAG_NAME, CFGOConstants.CFGO_NS);
        m_resources = new ConfigIdAggregator<>(this);
    }

    /**
     * Copy constructor.
     * @param template The configuration object to copy.
     */
    public CFGResourceIndicators(CFGResourceIndicators template)
    {
        super(template);
        // The new aggregator is owned by this object and filled with copies of the template's resources.
        final List<CFGResource> resources = new ArrayList<>();
        for (CFGResource resource : template.getAllResources())
        {
            resources.add(new CFGResource(resource));
        }
        m_resources = new ConfigIdAggregator<>(this, resources);
    }

    /**
     * Instantiating constructor.
     * @param container The {@link CFGResourceIndicators} container.
     */
    private CFGResourceIndicators(Element container)
    {
        super(container);
        // Resource children of the element are built through the CFGResource factory.
        m_resources = new ConfigIdAggregator<>(this, newCollection(container, CFGResource.getFactory()));
    }

    /**
     * Gets the list of resources.
     * @return The list of resources.
     */
    protected ConfigIdAggregator<CFGResource> getResourceAggregator()
    {
        return m_resources;
    }

    /**
     * Tests whether the list of resources is empty.
     * @return <code>true</code> if the list of resources is empty; otherwise, <code>false</code>.
     */
    public boolean isEmpty()
    {
        // This counts every resource, whether enabled or not.
        return getResourceAggregator().isEmpty();
    }

    @Override
    public void applyTemplate(CFGResourceIndicators template)
    {
        // First, merge the template into our resources that have the same URI. Then add copies of
        // the template resources we lack. This order keeps newly added copies from being merged
        // with their own source.
        for (CFGResource resource : getAllResources())
        {
            final CFGResource templateResource = template.getResource(resource.getUri());
            if (templateResource != null)
            {
                resource.applyTemplate(templateResource);
            }
        }
        for (CFGResource resource : template.getAllResources())
        {
            // A template resource without a URI has no ID to be stored under, so it is not copied.
            if (resource.getUri() == null)
            {
                continue;
            }

            if (getResource(resource.getUri()) == null)
            {
                // The template resource is copied, so the two configurations never share an
                // instance.
                this.addResource(new CFGResource(resource));
            }
        }
    }

    @Override
    public CFGResourceIndicators cloneTemplate()
    {
        return new CFGResourceIndicators(this);
    }

    /**
     * Test whether the given request URI matches any of the configured resources.
     * @param requestURI The request URI to test.
     * @return <code>true</code> if the request URI matches any of the configured resources.
     */
    public boolean uriMatches(String requestURI)
    {
        return getResourceByRequestUri(requestURI) != null;
    }

    /**
     * Test whether the given URN matches any of the configured resources.
     * @param urnToMatch The URN to test.
     * @return <code>true</code> if the URN matches any of the configured resources.
     */
    public boolean urnMatches(GenericURN urnToMatch)
    {
        return getResource(urnToMatch) != null;
    }

    /**
     * Test whether the given URL matches any of the configured resources.
     * @param deconstructedUri The parsed URL to test.
     * @return <code>true</code> if the URL matches any of the configured resources.
     */
    public boolean uriMatches(UriDeconstructor deconstructedUri)
    {
        return getResource(deconstructedUri) != null;
    }

    /**
     * Gets the collection of enabled resources.
     * @return A (possibly empty) collection of resources.
     */
    public Collection<? extends CFGResource> getResources()
    {
        // Disabled resources are filtered out here. Every matching lookup goes through this
        // method.
        return ConfigUtil.getEnabledInstances(getAllResources());
    }

    /**
     * Get the resource associated with the given <code>id</code>.
     * @param id The resource ID to get.
     * @return The resource with the given ID (if any).
     */
    public CFGResource getResource(String id)
    {
        // This is an exact ID (URI string) lookup with no matching rules, and it also returns
        // disabled resources.
        return getResourceAggregator().getValue(id);
    }

    /**
     * Get the first resource matching the given request uri.
     * @param requestUri The request uri to match.
     * @return The first matched CFGResource, or <code>null</code> if none found.
     */
    public CFGResource getResourceByRequestUri(String requestUri)
    {
        // An undefined request URI or an empty set of enabled resources gives null. Otherwise the
        // first enabled resource that matches wins, in aggregator order, so overlapping base URIs
        // resolve by position.
        final Collection<? extends CFGResource> rsrcs = getResources();
        if (StringUtil.isDefined(requestUri) && !CollectionUtil.isEmpty(rsrcs))
        {
            for (CFGResource rsrc : rsrcs)
            {
                if (rsrc.uriMatches(requestUri))
                {
                    return rsrc;
                }
            }
        }
        return null;
    }

    /**
     * Get the first resource matching the given URN.
     * @param urnToMatch The URN to match.
     * @return The first matched CFGResource, or <code>null</code> if none found.
     */
    public CFGResource getResource(GenericURN urnToMatch)
    {
        // A null URN gives null. The first enabled match wins, in aggregator order.
        final Collection<? extends CFGResource> resources = getResources();
        if (urnToMatch != null && !CollectionUtil.isEmpty(resources))
        {
            for (CFGResource resource : resources)
            {
                if (resource.urnMatches(urnToMatch))
                {
                    return resource;
                }
            }
        }

        return null;
    }

    /**
     * Get the first resource matching the given URI.
     * @param deconstructedUri The URI to match.
     * @return The first matched CFGResource, or <code>null</code> if none found.
     */
    public CFGResource getResource(UriDeconstructor deconstructedUri)
    {
        // A null URI gives null. The first enabled match wins, in aggregator order.
        final Collection<? extends CFGResource> resources = getResources();
        if (deconstructedUri != null && !CollectionUtil.isEmpty(resources))
        {
            for (CFGResource resource : resources)
            {
                if (resource.uriMatches(deconstructedUri))
                {
                    return resource;
                }
            }
        }

        return null;
    }

    /**
     * Sets the resources.
     * @param resources The resource to be set.
     */
    public void setResources(Collection<? extends CFGResource> resources)
    {
        getResourceAggregator().setValues(resources);
    }

    /**
     * Adds a resource.
     * @param resource The resource to be added.
     */
    public void addResource(CFGResource resource)
    {
        getResourceAggregator().replaceValue(resource);
    }

    /**
     * Removes a resource.
     * @param id The ID of the resource to be removed.
     * @return The removed resource.
     */
    public CFGResource removeResource(String id)
    {
        return getResourceAggregator().removeValue(id);
    }

    /**
     * Removes a resource.
     * @param resource The resource to be removed.
     * @return The removed resource.
     */
    public CFGResource removeResource(CFGResource resource)
    {
        return getResourceAggregator().removeValue(resource);
    }

    /**
     * Gets the collection of all resources.
     * @return A (possibly empty) collection of resources.
     */
    public Collection<? extends CFGResource> getAllResources()
    {
        return getResourceAggregator().getValues();
    }

    @Override
    public void validate(ValidationMessages messages)
    {
        // Try-with-resources closes the pushed context even when a resource's validation throws.
        try (ValidationMessages config = messages.pushContext(this))
        {
            getResourceAggregator().validate(config);
        }
    }

    /**
     * Validation definitions.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFS =
        CollectionUtil.finalCollection(
                CFGResource.ZERO_OR_MORE
        );

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> defs)
    {
        final Collection<ValidationItem> localDefs = super.getValidationItems(defs);
        // The superclass may return null, in which case nothing is added and null is passed on.
        if (localDefs != null)
        {
            localDefs.addAll(VALIDATION_DEFS);
        }
        return localDefs;
    }

    @Override
    public Element createElement(Document doc)
    {
        final Element container = super.createElement(doc);

        // Append the resources.
        getResourceAggregator().append(container);

        return container;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent)
    {
        sb = super.buildString(sb, indent);

        // Append the resources.
        StringUtil.toString(sb, getResourceAggregator(), indent + 1);

        return sb;
    }

    /**
     * A resource.
     */
    public static class CFGResource extends XMLBase implements HasId, HasIsEnabled, HasApplyTemplate<CFGResource>
    {
        private static final String TAG_NAME = "Resource";

        /**
         * Indicates whether the URI is a base URI. That is, whether or not subpaths of the base are allowed.
         */
        private static final String ATTR_BASE = "base";

        /**
         * The resource URI.
         */
        private static final String ATTR_URI = "uri";

        /**
         * The key management algorithm attribute.
         */
        private static final String ATTR_KEY_MANAGEMENT_ALG = "keyManagementAlgorithm";

        /**
         * The content encryption algorithm attribute.
         */
        private static final String ATTR_CONTENT_ENCRYPTION_ALG = "contentEncryptionAlgorithm";

        /**
         * The CFGResource factory.
         */
        private static final XMLBaseFactory<? extends CFGResource> FACTORY = new CFGFactoryBase<>(TAG_NAME)
        {
            @Override
            public CFGResource newInstance(Element container)
            {
                return new CFGResource(container);
            }
        };

        /**
         * FACTORY must stay above ZERO_OR_MORE, because static fields initialise in text order and
         * that initializer calls this method.
         */
        public static XMLBaseFactory<? extends CFGResource> getFactory()
        {
            return FACTORY;
        }

        /**
         * Validation definition for zero or more {@link CFGResource}.
         */
        public static final ValidationItem ZERO_OR_MORE = new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE);

        /**
         * Whether or not the resource is enabled.
         */
        private final XmlHasIsEnabledImpl m_enabled;

        /**
         * Indicates whether the URI is a base URI. That is, whether or not subpaths of the base are allowed.
         */
        private final TemplateBooleanValue m_base = new TemplateBooleanValue(ATTR_BASE, true);

        /**
         * The resource URI.
         */
        private String m_uri;

        /**
         * The key management algorithm.
         */
        private final TemplateEnumValue<KeyManagementAlgorithm> m_kmAlg = new TemplateEnumValue<>(
            ATTR_KEY_MANAGEMENT_ALG,
            KeyManagementAlgorithm.NONE
        );

        /**
         * The content encryption algorithm.
         */
        private final TemplateEnumValue<ContentEncryptionAlgorithm> m_ceAlg = new TemplateEnumValue<>(
            ATTR_CONTENT_ENCRYPTION_ALG,
            ContentEncryptionAlgorithm.DEFAULT
        );

        /**
         * The key set for asymmetric key distribution and/or advertisement.
         */
        private CFGKeySet m_keySet;

        /**
         * The parsed form of the resource URI, using URN rules.
         */
        private final LazyAllocator<GenericURN> m_parsedUrn = new LazyAllocator<>(new LazyAllocator.HasAllocate<>()
        {
            @Override
            public GenericURN allocate()
            {
                return UriUtil.getParsedUrn(getUri());
            }
        });

        /**
         * The parsed form of the resource URI, using URI rules.
         */
        private final LazyAllocator<UriDeconstructor> m_parsedUri = new LazyAllocator<>(new LazyAllocator.HasAllocate<>()
        {
            @Override
            public UriDeconstructor allocate()
            {
                return UriUtil.getParsedUri(getUri());
            }
        });

        /**
         * Default constructor.
         */
        public CFGResource()
        {
            this(null, true);
        }

        /**
         * Constructor.
         * @param uri The initial resource URI (may be <code>null</code>).
         */
        public CFGResource(final String uri)
        {
            this(uri, true);
        }

        /**
         * Constructor.
         * @param uri The initial resource URI (may be <code>null</code>).
         * @param base The initial value of whether the resource will be compared using base path matching rather than full path matching.
         */
        public CFGResource(final String uri, final boolean base)
        {
            super(TAG_NAME, CFGOConstants.CFGO_NS);
            // A new resource starts enabled and, unless stated otherwise, as a base URI. The
            // algorithms keep their field defaults, NONE and DEFAULT.
            m_enabled = new XmlHasIsEnabledImpl(this, true);
            setBase(base);
            setUri(uri);
            // Passing null installs an empty key set, so getKeySet is non-null from construction
            // on.
            setKeySet(null);
        }

        /**
         * Copy constructor.
         * @param template The configuration object to copy.
         */
        public CFGResource(CFGResource template)
        {
            super(template);
            m_enabled = new XmlHasIsEnabledImpl(this, template.getEnabledImpl());
            getBaseValue().copy(template.getBaseValue());
            setUri(template.getUri());
            getKMAlgValue().copy(template.getKMAlgValue());
            getCEAlgValue().copy(template.getCEAlgValue());
            // The copy gets its own CFGKeySet instance rather than the template's.
            setKeySet(new CFGKeySet(template.getKeySet()));
        }

        /**
         * Instantiating constructor.
         * @param container The {@link CFGResource} container.
         */
        private CFGResource(Element container)
        {
            super(container);
            // Without an enabled attribute in the element, the resource is enabled, as in
            // VALIDATION_DEFS.
            m_enabled = new XmlHasIsEnabledImpl(this, true, container);
            getBaseValue().set(container);
            setUri(XMLUtil.getAttributeNS(container, Namespace.NULL, ATTR_URI));
            getKMAlgValue().set(container);
            getCEAlgValue().set(container);
            // If no key set is produced from the element, setKeySet substitutes an empty one.
            setKeySet(newInstance(container, CFGKeySet.getFactory()));
        }

        /**
         * Accesses the enabled implementation.
         * @return The enabled implementation.
         */
        protected XmlHasIsEnabledImpl getEnabledImpl()
        {
            return m_enabled;
        }

        /**
         * The base value.
         * @return The base value.
         */
        protected TemplateBooleanValue getBaseValue()
        {
            return m_base;
        }

        /**
         * Gets the key management algorithm.
         * @return The key management algorithm.
         */
        protected TemplateEnumValue<KeyManagementAlgorithm> getKMAlgValue()
        {
            return m_kmAlg;
        }

        /**
         * Gets the content encryption algorithm.
         * @return The content encryption algorithm.
         */
        protected TemplateEnumValue<ContentEncryptionAlgorithm> getCEAlgValue()
        {
            return m_ceAlg;
        }

        @Override
        public boolean isEnabled()
        {
            return getEnabledImpl().isEnabled();
        }

        @Override
        public String getId()
        {
            // The URI doubles as the ID. Aggregator lookups, removeResource(String) and
            // applyTemplate pairing all key on the exact URI string, so setUri also changes the
            // ID.
            return getUri();
        }

        @Override
        public void applyTemplate(CFGResource template)
        {
            getBaseValue().applyTemplate(template.getBaseValue());
            getKMAlgValue().applyTemplate(template.getKMAlgValue());
            getCEAlgValue().applyTemplate(template.getCEAlgValue());
            // Only base, the algorithms and the key set are taken from the template. The URI and
            // the enabled state stay our own. getKeySet never returns null, so no check is needed.
            getKeySet().applyTemplate(template.getKeySet());
        }

        /**
         * Test whether the given URI matches this configuration.
         * @param uri The URI to test.
         * @return <code>true</code> if the given URI matches this configuration, <code>false</code> if not.
         */
        public boolean uriMatches(String uri)
        {
            if (isEnabled())
            {
                // A URN and a non-URN never match each other. Each kind is compared only against
                // the same kind, and a disabled resource never matches.
                if (!UriUtil.isUrn(uri))
                {
                    if (!UriUtil.isUrn(getUri()))
                    {
                        return uriMatches(new GenericURI(uri));
                    }
                    else
                    {
                        // The given URI is not a URN, but ours is. Not a match.
                        return false;
                    }
                }
                else
                {
                    // The given URI is a URN; only a URN of ours can match.
                    if (UriUtil.isUrn(getUri()))
                    {
                        return urnMatches(new GenericURN(uri));
                    }
                }
            }
            return false;
        }

        /**
         * Test whether the given URN matches this configuration.
         * @param urn The URN to test.
         * @return <code>true</code> if the URN matches this configuration.
         */
        public boolean urnMatches(GenericURN urn)
        {
            if (isEnabled())
            {
                // The URN is parsed once and cached until setUri resets it.
                final GenericURN myUrn = m_parsedUrn.get();
                if (myUrn != null && urn != null)
                {
                    // Only the namespace ID and the namespace-specific string take part, and both
                    // compare case-sensitively.
                    return myUrn.getNID().equals(urn.getNID()) && myUrn.getNSS().equals(urn.getNSS());
                }
            }

            return false;
        }

        /**
         * Test whether the given URI matches this configuration.
         * @param uri The deconstructed URI to test.
         * @return <code>true</code> if the URI matches this configuration.
         */
        public boolean uriMatches(UriDeconstructor uri)
        {
            if (isEnabled())
            {
                // Checks run from scheme to host, port and path, and each returns false on the
                // first difference. Our parsed form is cached until setUri resets it. A URI that
                // does not parse leaves it null, and the result is then always false.
                final UriDeconstructor myUri = m_parsedUri.get();
                if (myUri != null && uri != null)
                {
                    // Scheme must match.
                    if (!myUri.getScheme().equals(uri.getScheme()))
                    {
                        return false;
                    }

                    // Host must match.
                    final boolean hostMatches =
                        myUri.getHost() != null ? myUri.getHost().equalsIgnoreCase(uri.getHost()) : uri.getHost() == null;
                    // A configured URI with no host matches only a given URI that also has no
                    // host. Host names compare ignoring case.
                    if (!hostMatches)
                    {
                        return false;
                    }

                    // TCP port must match.
                    if (TcpUtil.getPort(myUri.getScheme(), myUri.getPort()) != TcpUtil.getPort(uri.getScheme(), uri.getPort()))
                    {
                        // Ports compare by what TcpUtil.getPort returns for each side with its own
                        // scheme, not by the raw port fields.
                        return false;
                    }

                    // Path must partially or fully match.
                    final Iterator<String> myPathValues = myUri.getPathComponents().iterator();
                    final Iterator<String> uriPathValues = uri.getPathComponents().iterator();
                    // A configured path must be a whole prefix of the given path, compared
                    // component by component and ignoring case. For example, with a configured
                    // path of [v1], a request path of [v1, users] matches only when base is set,
                    // and [v1] matches either way. A configured [v1, users] never matches a
                    // request of [v1], because our path has not ended. An empty configured path
                    // with base set matches any path on the same scheme, host and port.
                    boolean pathMatches = true;
                    // The loop stops at the first differing component. The checks after it then
                    // decide whether one path ran out before the other.
                    while (myPathValues.hasNext() && uriPathValues.hasNext() && pathMatches)
                    {
                        pathMatches &= myPathValues.next().equalsIgnoreCase(uriPathValues.next());
                    }

                    // Our path must have ended.
                    pathMatches = pathMatches && !myPathValues.hasNext();

                    // We have successfully matched if the given URI has no path left, or we are a base URI.
                    return pathMatches && (!uriPathValues.hasNext() || isBase());
                }
            }

            return false;
        }

        /**
         * Gets whether the configured resource indicates whether the URI is a base URI. That is, whether or not subpaths of the base are allowed.
         * @return <code>true</code> when the URI is a base URI. That is, whether or not subpaths of the base are allowed.
         */
        public boolean isBase()
        {
            return getBaseValue().get();
        }

        /**
         * Sets whether the URI is a base URI. That is, whether or not subpaths of the base are allowed.
         * @param base <code>true</code> when the URI is a base URI. That is, whether or not subpaths of the base are allowed.
         */
        public void setBase(boolean base)
        {
            getBaseValue().set(base);
        }

        /**
         * Gets the resource.
         * @return The resource URI.
         */
        public String getUri()
        {
            return m_uri;
        }

        /**
         * Sets the resource.
         * @param uri The resource URI to be set.
         */
        public void setUri(String uri)
        {
            m_uri = StringUtil.notEmpty(uri);
            // Both cached parsed forms must be dropped here. Otherwise matching would keep using
            // the previous URI. The allocator fields are initialised before any constructor body
            // runs, so the constructors can call this safely.
            m_parsedUri.reset();
            m_parsedUrn.reset();
        }

        /**
         * Gets the key management algorithm.
         * @return The key management algorithm.
         */
        public KeyManagementAlgorithm getKeyManagementAlgorithm()
        {
            return getKMAlgValue().get();
        }

        /**
         * Sets the key management algorithm.
         * @param kMAlg The key management algorithm to be set.
         */
        public void setKeyManagementAlgorithm(KeyManagementAlgorithm kMAlg)
        {
            getKMAlgValue().set(kMAlg);
        }

        /**
         * Gets the content encryption algorithm.
         * @return The content encryption algorithm.
         */
        public ContentEncryptionAlgorithm getContentEncryptionAlgorithm()
        {
            return getCEAlgValue().get();
        }

        /**
         * Sets the content encryption algorithm.
         * @param cEAlg The content encryption algorithm to be set.
         */
        public void setContentEncryptionAlgorithm(ContentEncryptionAlgorithm cEAlg)
        {
            getCEAlgValue().set(cEAlg);
        }

        /**
         * Gets the key set.
         * @return The key set.
         */
        public CFGKeySet getKeySet()
        {
            return m_keySet;
        }

        /**
         * Sets the key set.
         * @param keySet The key set to be set.
         */
        public void setKeySet(CFGKeySet keySet)
        {
            // This keeps getKeySet non-null for applyTemplate, validate and createElement.
            m_keySet = keySet != null ? keySet : new CFGKeySet();
        }

        /**
         * Helper method to return a collection of supported asymmetric algorithms of the same enumeration as the given algorithm.
         * @param alg The algorithm used to determine the type of algorithms to return.
         * @return A collection of supported algorithms of the requested type.
         * @param <T> The algorithm type.
         */
        private static <T extends Enum<T> & XMLEnum<? extends T> & HasIsSupported> Collection<? extends String> getSupportedAlgorithms(T alg)
        {
            // The result lists only values from alg's own enum that are both supported and
            // asymmetric. The list is used in messages only, and the capacity is sized for every
            // value.
            final Collection<String> algs = new ArrayList<>(alg.enumValues().length);
            for(T enumVal : alg.enumValues())
            {
                if(enumVal.isSupported() && JWA.isAsymmetricKeyAlgorithm(enumVal.toXml()))
                {
                    algs.add(enumVal.toXml());
                }
            }
            return algs;
        }

        @Override
        public void validate(ValidationMessages messages)
        {
            if (isEnabled())
            {
                // Every error added under this context disables the resource once all checks have
                // run. A disabled resource is then skipped by getResources and by every matching
                // method.
                try (ValidationMessages config = messages.pushNestedEntityContext(this))
                {
                    super.validate(config);

                    // Validate the resource URI.
                    if (!StringUtil.isDefined(getUri()))
                    {
                        config.addError("Missing URI.");
                    }
                    else if (!getUri().startsWith("urn:"))
                    {
                        // The URN split here is the literal lowercase "urn:" prefix, while
                        // matching decides with UriUtil.isUrn.
                        final GenericURI uri = new GenericURI(getUri());
                        if (StringUtil.isDefined(uri.getFragment()))
                        {
                            config.addError("OAuth 2.0 resource URIs must not have a fragment.");
                        }
                        if (!StringUtil.isDefined(uri.getScheme()))
                        {
                            config.addError("OAuth 2.0 resource URIs must be absolute.");
                        }
                        for (String path : uri.getPathComponents())
                        {
                            // OAuth 2.0 resource URIs must be absolute.
                            if (".".equals(path) || "..".equals(path))
                            {
                                // A path component that is exactly "." or ".." is reported. Each
                                // such component adds its own error.
                                config.addError("OAuth 2.0 resource URIs must be absolute.");
                            }
                        }
                    }
                    else
                    {
                        // Validate as a URN.
                        final GenericURN uri = new GenericURN(getUri());
                        if (!StringUtil.isDefined(uri.getNID()))
                        {
                            config.addError("Missing URN namespace.");
                        }
                        if (!StringUtil.isDefined(uri.getNSS()))
                        {
                            config.addError("Missing URN namespace-specific string.");
                        }
                        if (StringUtil.isDefined(uri.getFragment()))
                        {
                            config.addError("OAuth 2.0 resource URIs must not have a fragment.");
                        }
                    }

                    // Validate the key management algorithm.
                    if (!getKeyManagementAlgorithm().isSupported() ||
                            getKeyManagementAlgorithm() != KeyManagementAlgorithm.DEFAULT &&
                            getKeyManagementAlgorithm() != KeyManagementAlgorithm.NONE &&
                            !JWA.isAsymmetricKeyAlgorithm(getKeyManagementAlgorithm().toXml()))
                    {
                        // The key management algorithm must be supported. It must also be DEFAULT,
                        // NONE or an asymmetric key algorithm. When errors are mitigated, it is
                        // reset to DEFAULT with a warning instead of an error, so this alone does
                        // not disable the resource.
                        if (config.isMitigateErrors())
                        {
                            config.addWarning(
                                "Unsupported key management algorithm; must be one of: " +
                                    StringUtil.toSingleString(getSupportedAlgorithms(getKeyManagementAlgorithm())) + ". The key management algorithm will be set to \"default\"."
                            );
                            setKeyManagementAlgorithm(KeyManagementAlgorithm.DEFAULT);
                        }
                        else
                        {
                            config.addError(
                                "Unsupported key management algorithm; must be one of: " +
                                    StringUtil.toSingleString(getSupportedAlgorithms(getKeyManagementAlgorithm()))
                            );
                        }
                    }

                    // Validate the content encryption algorithm.
                    if (!getContentEncryptionAlgorithm().isSupported())
                    {
                        // The content encryption algorithm only has to be supported. Mitigation
                        // resets it to DEFAULT in the same way.
                        if (config.isMitigateErrors())
                        {
                            config.addWarning(
                                "Unsupported content encryption algorithm: must be one of: " +
                                    StringUtil.toSingleString(getSupportedAlgorithms(getContentEncryptionAlgorithm())) + ". The content encryption algorithm will be set to \"default\"."
                            );
                            setContentEncryptionAlgorithm(ContentEncryptionAlgorithm.DEFAULT);
                        }
                        else
                        {
                            config.addError(
                                "Unsupported content encryption algorithm: must be one of: " +
                                    StringUtil.toSingleString(getSupportedAlgorithms(getContentEncryptionAlgorithm()))
                            );
                        }
                    }

                    // Validate the key set.
                    getKeySet().validate(config);

                    // Disable this resource if it generated any errors.
                    ConfigUtil.disableIfError(this, config);
                }
            }
        }

        /**
         * Validation definitions.
         */
        private static final Collection<? extends ValidationItem> VALIDATION_DEFS =
            CollectionUtil.finalCollection(
                HasIsEnabled.ATTR_DEF_ENABLED_DEFAULT_TRUE,
                new AttrDefBoolean(ATTR_BASE).defaultValue(true),
                new AttrDefString(ATTR_URI, Required.REQUIRED),
                new AttrDefEnum(ATTR_KEY_MANAGEMENT_ALG, KeyManagementAlgorithm.NONE).defaultValue(KeyManagementAlgorithm.NONE),
                new AttrDefEnum(ATTR_CONTENT_ENCRYPTION_ALG, ContentEncryptionAlgorithm.DEFAULT).defaultValue(ContentEncryptionAlgorithm.DEFAULT),
                CFGKeySet.ZERO_OR_ONE
            );

        @Override
        public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> defs)
        {
            final Collection<ValidationItem> localDefs = super.getValidationItems(defs);
            // The superclass may return null, in which case nothing is added and null is passed
            // on.
            if (localDefs != null)
            {
                localDefs.addAll(VALIDATION_DEFS);
            }
            return localDefs;
        }

        @Override
        public Element createElement(Document doc)
        {
            final Element container = super.createElement(doc);
            getEnabledImpl().append(container);
            getBaseValue().append(container);
            XMLUtil.setAttributeNS(container, Namespace.NULL, ATTR_URI, getUri());
            getKMAlgValue().append(container);
            getCEAlgValue().append(container);
            // The KeySet child is written only when it holds something, so an empty default
            // produces no element.
            appendIfNotEmpty(container, getKeySet());
            return container;
        }

        @Override
        public StringBuilder buildString(StringBuilder sb, int indent)
        {
            sb = super.buildString(sb, indent);
            StringUtil.toString(sb, "Enabled", isEnabled(), indent + 1);
            StringUtil.toString(sb, "Is base URI", getBaseValue(), indent + 1);
            StringUtil.toString(sb, "URI", getUri(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Key management algorithm", getKMAlgValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, "Content encryption algorithm", getCEAlgValue(), indent + 1);
            StringUtil.toStringNotEmpty(sb, getKeySet(), indent + 1);

            return sb;
        }
    }
}
