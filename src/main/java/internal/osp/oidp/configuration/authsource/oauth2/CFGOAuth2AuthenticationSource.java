package internal.osp.oidp.configuration.authsource.oauth2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOUrl;
import internal.osp.oidp.configuration.authsource.CFGAuthSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class defines the configuration for an OAuth2 Authentication Source.
 */
public class CFGOAuth2AuthenticationSource extends CFGAuthSourceBase
{
    /**
     * The name of the GetAuthCodeUrl URL.
     */
    public static final String CFG_GET_AUTHCODE_URL = "GetAuthCodeUrl";
    /**
     * The name of the ResolveAuthCodeUrl URL.
     */
    public static final String CFG_RESOLVE_AUTHCODE_URL = "ResolveAuthCodeUrl";
    /**
     * The name of this tag.
     */
    private static final String TAG_NAME = "OAuth2AuthenticationSource";
    /**
     * The name of the element containing the scope.
     */
    private static final String TAG_SCOPE = "Scope";
    /**
     * The class that implements this authentication source service.
     */
    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.oauth2.OAuth2AuthenticationSource";
    /**
     * The factory to create this object from a configuration.
     */
    private static final XMLBaseFactory<CFGOAuth2AuthenticationSource> FACTORY = new CFGFactoryBase<CFGOAuth2AuthenticationSource>(TAG_NAME) {
            @Override
            public CFGOAuth2AuthenticationSource newInstance(Element element)
            {
                return new CFGOAuth2AuthenticationSource(element);
            }
        };
    /**
     * The container for all the URLs
     */
    private final ConfigIdAggregator<CFGOUrl>   m_urls;

    /**
     * Returns the factory for this base class to newInstance the derived
     * class.
     */
    public static XMLBaseFactory<CFGOAuth2AuthenticationSource> getFactory()
    {
        return FACTORY;
    }

    /**
     * The collection of scope values.
     */
    private final Collection<String> m_scopeValues = new LinkedHashSet<String>();

    /**
     * This Constructor creates an empty source.
     *
     * @param id The ID to assign to the new instance.
     * @param name The name to assign to the new instance.
     */
    public CFGOAuth2AuthenticationSource(String id, String name)
    {
        super(id, name, TAG_NAME);
        m_urls = new ConfigIdAggregator<>(this);
    }

    /**
     * This is the copy constructor.
     *
     * @param source The instance to initialize from.
     */
    public CFGOAuth2AuthenticationSource(CFGOAuth2AuthenticationSource source)
    {
        super(source);
        // The copy gets its own aggregator bound to this instance. It is filled with new CFGOUrl
        // objects built from the source's URLs, not the source's own instances.
        m_urls = new ConfigIdAggregator<>(this);

        for (CFGOUrl url : source.getURLs())
        {
            getUrlAggregator().addValue(new CFGOUrl(url));
        }
        // The source's scope view is read-only, so it is copied into this instance's own set.
        setScopeValues(source.getScopeValues());
    }

    /**
     * This constructor creates an instance initialized from the specified XML configuration
     * element.
     *
     * @param element The XML configuration element.
     */
    private CFGOAuth2AuthenticationSource(Element element)
    {
        super(element);
        // m_scopeValues is set by its field initializer once super() returns, so it is ready here
        // even though m_urls is not yet assigned.
        setScopeValues(XMLUtil.getAllNS(element, getNamespace(), TAG_SCOPE));
        m_urls = new ConfigIdAggregator<>(this, newCollection(element, CFGOUrl.getFactory()));
    }

    @Override
    public String getJavaClass()
    {
        return IMPLEMENTATION_CLASS;
    }

    /**
     * This gets the URLs container.
     *
     * @return The URLs container.
     */
    protected ConfigIdAggregator<CFGOUrl> getUrlAggregator()
    {
        return m_urls;
    }

    /**
     * This gets the collection of scope values.
     */
    public Collection<? extends String> getScopeValues()
    {
        // A read-only view: callers must change scopes through the add, remove, replace or set
        // methods. The view reflects later changes.
        return Collections.unmodifiableCollection(m_scopeValues);
    }

    /**
     * This sets the collection of scope values.
     *
     * @param values The collection of values to assign.
     */
    public void setScopeValues(Collection<? extends String> values)
    {
        CollectionUtil.copy(m_scopeValues, values);
    }

    /**
     * This adds the value to the collection of scope values.
     *
     * @param scopeValue The value to add.
     */
    public void addScopeValue(String scopeValue)
    {
        // Null or undefined values are ignored. The LinkedHashSet drops duplicates and keeps
        // insertion order, so scopes are written out in the order first added.
        if (StringUtil.isDefined(scopeValue))
        {
            m_scopeValues.add(scopeValue);
        }
    }

    /**
     * This removes the value from the collection of scope values.
     *
     * @param scopeValue The value to remove.
     */
    public boolean removeScopeValue(String scopeValue)
    {
        // False when the value was not present.
        return m_scopeValues.remove(scopeValue);
    }

    /**
     * This replaces an existing value of scope value
     *
     * @param oldValue The value to remove
     * @param newValue The value to add
     */
    public boolean replaceScopeValue(String oldValue, String newValue)
    {
        // Returns whether the old value was present, not whether the new one was added. An
        // undefined newValue just removes the old one. A newValue already in the set leaves a
        // single copy.
        boolean retval = removeScopeValue(oldValue);
        addScopeValue(newValue);
        return retval;
    }

    /**
     * This gets the collection of all URLs.
     *
     * @return The collection of all URLs.
     */
    public Collection<? extends CFGOUrl> getURLs()
    {
        return getUrlAggregator().getValues();
    }


    /**
     * Looks up the URL for the given type.
     *
     * @param type The type of the URL to look up.
     *
     * @return The URL value configured for the given type, or {@code null} if it doesn't exist.
     */
    public CFGOUrl getUrl(String type)
    {
        CFGOUrl retval = getUrlAggregator().getValue(type);
        // A disabled URL is reported as absent, the same as a missing one.
        return ((retval != null) && (retval.isEnabled()) ? retval : null);
    }

    /**
     * This sets the collection of URLs.
     *
     * @param urls The collection of URLs to assign.
     */
    public void setURLs(Collection<? extends CFGOUrl> urls)
    {
        getUrlAggregator().setValues(urls);
    }

    /**
     * This adds a new URL to the collection.
     *
     * @param url The URL to add.
     */
    public void addURL(CFGOUrl url)
    {
        getUrlAggregator().addValue(url);
    }

    /**
     * This gets the URL for getting an authorization grant.
     *
     * @return The URL.
     */
    public String getGetAuthCodeUrl()
    {
        CFGOUrl retval = getUrlAggregator().getValue(CFG_GET_AUTHCODE_URL);
        return ((retval != null) && (retval.isEnabled()) ? retval.getUrl() : null);
    }

    /**
     * This sets the URL for getting an authorization grant.
     *
     * @param url The URL to assign.
     */
    public void setGetAuthCodeUrl(String url)
    {
        // Removing first makes this a replace. A null or undefined url leaves no GetAuthCodeUrl
        // entry at all.
        getUrlAggregator().removeValue(CFG_GET_AUTHCODE_URL);
        if (StringUtil.isDefined(url))
        {
            // The constant serves as both id and type, so getValue(CFG_GET_AUTHCODE_URL) and
            // isType find this entry.
            getUrlAggregator().addValue(new CFGOUrl(CFG_GET_AUTHCODE_URL, CFG_GET_AUTHCODE_URL, url));
        }
    }

    /**
     * This gets the URL for resolving an authorization grant.
     *
     * @return The URL.
     */
    public String getResolveAuthCodeUrl()
    {
        CFGOUrl retval = getUrlAggregator().getValue(CFG_RESOLVE_AUTHCODE_URL);
        return ((retval != null) && (retval.isEnabled()) ? retval.getUrl() : null);
    }

    /**
     * This sets the URL for resolving an authorization grant.
     *
     * @param url The URL to assign.
     */
    public void setResolveAuthCodeUrl(String url)
    {
        // As with the get URL, an undefined url clears the entry rather than storing an empty one.
        getUrlAggregator().removeValue(CFG_RESOLVE_AUTHCODE_URL);
        if (StringUtil.isDefined(url))
        {
            getUrlAggregator().addValue(new CFGOUrl(CFG_RESOLVE_AUTHCODE_URL, CFG_RESOLVE_AUTHCODE_URL, url));
        }
    }

    /**
     * This is the element definition for the scope element.
     */
    private static final ElementDefStaticChild ELEMENT_DEF_SCOPE = new ElementDefStaticChild(TAG_SCOPE, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE);
    /**
     * This collection stores the validation items.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(CFGOUrl.ELEMENT_DEF_ZERO_OR_MORE,
                                                                                                                     ELEMENT_DEF_SCOPE);

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> validation)
    {
        Collection<ValidationItem> retval = super.getValidationItems(validation);
        // A null result from the base is passed back unchanged, with no definitions added.
        if (null != retval)
        {
            retval.addAll(VALIDATION_DEFINITIONS);
        }
        return retval;
    }

    @Override
    public void validate(ValidationMessages validation)
    {
        // A disabled source produces no messages at all, not even for missing URLs.
        if (isEnabled())
        {
            // The pushed context ties these messages to this source and is closed when the block
            // ends.
            try (ValidationMessages valmessages = validation.pushContext(this))
            {
                super.validate(valmessages);

                validate(valmessages, getUrlAggregator());
                String get = null, resolve = null;
                // A URL of either type counts here even when disabled, though the getters hide
                // disabled URLs. If a type appears more than once, the last entry in iteration
                // order wins.
                for (CFGOUrl entry : getURLs())
                {
                    if (entry.isType(CFG_GET_AUTHCODE_URL))
                    {
                        get = entry.getUrl();
                    }
                    else if (entry.isType(CFG_RESOLVE_AUTHCODE_URL))
                    {
                        resolve = entry.getUrl();
                    }
                }
                // Both URLs are required; each missing one is reported separately.
                if (!StringUtil.isDefined(get))
                {
                    valmessages.addError("No get authentication code URL specified.");
                }
                if (!StringUtil.isDefined(resolve))
                {
                    valmessages.addError("No resolve authentication code URL specified.");
                }
            }
        }
    } // close method validate

    @Override
    public Element createElement(Document doc)
    {
        Element retval = super.createElement(doc);
        // Scope elements are written before the URL elements.
        XMLUtil.setAllNS(retval, getNamespace(), TAG_SCOPE, getScopeValues());
        append(retval, getUrlAggregator());
        return retval;
    }

    @Override
    public StringBuilder buildString(StringBuilder buf, int depth)
    {
        buf = super.buildString(buf, depth);
        // Children are indented one level below this source's own fields.
        StringUtil.toStringLabeled(buf, TAG_SCOPE, getScopeValues(), depth + 1);
        StringUtil.toString(buf, getUrlAggregator(), depth + 1);
        return buf;
    }
} // close class CFGOAuth2AuthenticationSource
