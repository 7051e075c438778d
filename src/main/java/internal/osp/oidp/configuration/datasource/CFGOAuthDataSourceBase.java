/*
 * Defines an abstract data source configuration that adds two id-keyed collections to
 * CFGDataSourceBase: URLs, and HTTP headers that each point at a URL by id. The collections start
 * empty, are deep-copied from another instance, or are read from the child elements of a DOM
 * element. Validation checks each collection, then uses the inner UrlResolver to confirm that
 * every header's URL reference names a URL held by this same instance. The self-bounded T lets
 * setters return the concrete subclass for chaining.
 */
package internal.osp.oidp.configuration.datasource;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.osp.framework.configuration.schema.base.CFGOHTTPHeader;
import internal.osp.framework.configuration.schema.base.CFGOUrl;
import internal.osp.framework.configuration.schema.base.ConfigIdWithRefsAggregator;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGOAuthDataSourceBase<T extends CFGOAuthDataSourceBase<T>>
  extends CFGDataSourceBase
  {
  /**
   * Both aggregators are built with this as owner and keep their values keyed by id.
   */
  private final ConfigIdAggregator<CFGOUrl> m_urls;
  private final ConfigIdWithRefsAggregator<CFGOHTTPHeader> m_httpHeaders;

  protected CFGOAuthDataSourceBase(String id,String name,String elementName)
    {
    super(id,name,elementName);
    m_urls = new ConfigIdAggregator<>(this);
    m_httpHeaders = new ConfigIdWithRefsAggregator<>(this);
    }

  @SuppressWarnings("unchecked")
  protected T castThis()
    {
    return (T)this;
    }

  /**
   * Each URL and header is rebuilt through its copy constructor, so the new data source owns
   * separate objects.
   */
  protected CFGOAuthDataSourceBase(CFGOAuthDataSourceBase<?> source)
    {
    super(source);

    m_urls = new ConfigIdAggregator<>(this);
    for (CFGOUrl sourceUrl : source.getURLs())
      {
      getUrlAggregator().addValue(new CFGOUrl(sourceUrl));
      }

    m_httpHeaders = new ConfigIdWithRefsAggregator<>(this);
    for (CFGOHTTPHeader sourceHeader : source.getHTTPHeaders())
      {
      getHeaderAggregator().addValue(new CFGOHTTPHeader(sourceHeader));
      }
    }

  /**
   * Both collections are filled from the matching child elements of the source, through each
   * type's factory.
   */
  protected CFGOAuthDataSourceBase(Element source)
    {
    super(source);
    m_urls = new ConfigIdAggregator<>(this,newCollection(source,CFGOUrl.getFactory()));
    m_httpHeaders = new ConfigIdWithRefsAggregator<>(this,newCollection(source,CFGOHTTPHeader.getFactory()));
    }

  protected ConfigIdAggregator<CFGOUrl> getUrlAggregator()
    {
    return m_urls;
    }

  protected ConfigIdWithRefsAggregator<CFGOHTTPHeader> getHeaderAggregator()
    {
    return m_httpHeaders;
    }

  public Collection<? extends CFGOUrl> getURLs()
    {
    return getUrlAggregator().getValues();
    }

  public Collection<? extends CFGOUrl> getEnabledURLs()
    {
    return ConfigUtil.getEnabledInstances(getURLs());
    }

  /**
   * Returns null both when no URL has this key and when the matching URL is disabled.
   */
  public CFGOUrl getUrl(String key)
    {
    CFGOUrl result = getUrlAggregator().getValue(key);
    return ((result != null) && result.isEnabled()) ? result : null;
    }

  /**
   * Returns the first enabled URL, in the aggregator's iteration order, whose type equals the
   * argument. URLs with no type are skipped, and a null argument matches nothing.
   */
  public CFGOUrl getUrlByType(String type)
    {
    for(CFGOUrl url : getURLs())
      {
      if(url.isEnabled() && StringUtil.isDefined(url.getType()))
        {
        if(url.getType().equals(type))
          {
          return url;
          }
        }
      }

    return null;
    }

  public T setURLs(Collection<? extends CFGOUrl> values)
    {
    getUrlAggregator().setValues(values);
    return castThis();
    }

  /**
   * Removes any URL stored under the same id first, so the new object replaces it. A null argument
   * is ignored.
   */
  public T setURL(CFGOUrl object)
    {
    if (null != object)
      {
      getUrlAggregator().removeValue(object.getId());
      addURL(object);
      }
    return castThis();
    }

  public T addURL(CFGOUrl object)
    {
    getUrlAggregator().addValue(object);
    return castThis();
    }

  public Collection<? extends CFGOHTTPHeader> getHTTPHeaders()
    {
    return getHeaderAggregator().getValues();
    }

  public Collection<? extends CFGOHTTPHeader> getEnabledHTTPHeaders()
    {
    return ConfigUtil.getEnabledInstances(getHTTPHeaders());
    }

  public static Collection<? extends CFGOHTTPHeader> getHTTPHeadersFor(CFGOUrl urlInstance,Collection<? extends CFGOHTTPHeader> headers)
    {
    return getHTTPHeadersFor(urlInstance.getId(),headers);
    }

  /**
   * Keeps only enabled headers whose URL reference equals urlRefId, in the order of the given
   * collection. The result is a new list, so changing it leaves the aggregator unchanged.
   */
  public static Collection<? extends CFGOHTTPHeader> getHTTPHeadersFor(String urlRefId,Collection<? extends CFGOHTTPHeader> headers)
    {
    Collection<CFGOHTTPHeader> result = new ArrayList<>();

    for(CFGOHTTPHeader header : headers)
      {
      if(header.isEnabled() && header.getUrlRefId().equals(urlRefId))
        {
        result.add(header);
        }
      }

    return result;
    }

  public T setHTTPHeaders(Collection<? extends CFGOHTTPHeader> headers)
    {
    getHeaderAggregator().setValues(headers);
    return castThis();
    }

  /**
   * A null collection is ignored, and each element goes through addHTTPHeader, so null elements
   * are skipped.
   */
  public T addHTTPHeaders(Collection<? extends CFGOHTTPHeader> headers)
    {
    if (null != headers)
      {
      for(CFGOHTTPHeader header : headers)
        {
        addHTTPHeader(header);
        }
      }
    return castThis();
    }

  public T addHTTPHeader(CFGOHTTPHeader header)
    {
    if (null != header)
      {
      getHeaderAggregator().addValue(header);
      }
    return castThis();
    }

  private static final Collection<? extends ValidationItem> VALIDATION_ITEMS =
    CollectionUtil.<ValidationItem>finalCollection(
      CFGOUrl.ELEMENT_DEF_ZERO_OR_MORE,
      CFGOHTTPHeader.ELEMENT_DEF_ZERO_OR_MORE);

  @Override
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> definitions)
    {
    definitions = super.getValidationItems(definitions);
    if(null != definitions)
      {
      definitions.addAll(VALIDATION_ITEMS);
      }

    return definitions;
    }

  @Override
  public void validate(ValidationMessages messages)
    {
    // As in the other configuration types, a disabled data source is not validated.
    if(isEnabled())
      {
      try(ValidationMessages contextMessages = messages.pushContext(this))
        {
        super.validate(contextMessages);

        // Validate things that aren't references.
        validate(contextMessages,getUrlAggregator());
        validate(contextMessages,getHeaderAggregator());

        // Validate references.
        if(!getHTTPHeaders().isEmpty())
          {
          // Header references are resolved against this data source's own URLs, so a header that
          // names a URL id absent here is reported by the aggregator.
          getHeaderAggregator().validate(new UrlResolver(),contextMessages);
          }
        }
      }
    }

  // ==== XmlCreator ==================================================

  @Override
  public Element createElement(Document document)
    {
    Element result = super.createElement(document);
    append(result,getUrlAggregator());
    append(result,getHeaderAggregator());

    return result;
    }

  // ==== ToString ====================================================

  @Override
  public StringBuilder buildString(StringBuilder toBuildOn, int baseIndent)
    {
    toBuildOn = super.buildString(toBuildOn, baseIndent);

    StringUtil.toString(toBuildOn, this.getUrlAggregator(),baseIndent + 1);
    StringUtil.toString(toBuildOn, this.getHeaderAggregator(),baseIndent + 1);
    return toBuildOn;
    }

  /**
   * Resolves only string keys of type URL, against the enclosing instance's URL aggregator.
   * Integer keys and every other reference type do not resolve.
   */
  protected class UrlResolver
    implements ReferenceResolver
    {
    public UrlResolver()
      {
      }

    @Override
    public TernaryValue isResolvable(String stringKey, ReferenceType type)
      {
      switch (type)
        {
        case URL:
          // Resolvable exactly when resolve finds a URL under the key; a disabled URL still counts
          // because the aggregator is queried directly.
          return (resolve(stringKey, type, CFGOUrl.class) != null) ? TernaryValue.TRUE : TernaryValue.FALSE;

        default:
          return TernaryValue.FALSE;
        }
      }

    @Override
    public TernaryValue isResolvable(int integerKey, ReferenceType type)
      {
      return TernaryValue.FALSE;
      }

    @Override
    @SuppressWarnings("unchecked")
    public <X> X resolve(String stringKey, ReferenceType type, Class<? extends X> c)
      {
      CanAppend appendable = null;

      switch (type)
        {
        case URL:
          appendable = getUrlAggregator().getValue(stringKey);
          break;

        default:
        }

      // Returns the value only when it is an instance of the requested class, so a lookup for an
      // unrelated type gives null instead of a ClassCastException.
      return ((null != appendable) && c.isAssignableFrom(appendable.getClass())) ? (X)appendable : null;
      }

    @Override
    public <X> X resolve(int integerKey, ReferenceType type, Class<? extends X> c)
      {
      return null;
      }
    }
  }
// [EoF]
