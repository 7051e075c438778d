package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.attr.sink.CFGAttrSink;
import internal.osp.oidp.configuration.attr.source.CFGAttrSource;
import internal.osp.oidp.configuration.attr.store.CFGAttrStore;
import internal.osp.oidp.configuration.authsource.CFGAuthSource;
import internal.osp.oidp.configuration.authsource.importedprincipal.CFGImportedPrincipalAuthenticationSource;
import internal.osp.oidp.configuration.protocol.oauth2.CFGOAuth2ApplicationBase;
import internal.osp.oidp.configuration.protocol.oauth2.HasScopeDefinition;
import internal.osp.oidp.configuration.protocol.oauth2.oic.CFGScope;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A collection of {@link CFGAttributeMapEntry}s mapping <em>local</em> attribute names to
 * <em>native</em> (i.e. provider specific) attribute names.<br>
 * <br>
 * Configuration of a {@link CFGAttributeMapping} also controls whether the attribute mapping
 * expresses a one-to-one relationship between the local and native vocabularies.
 *
 * @see CFGAttributeMapEntry
 */
public class CFGAttributeMapping
  extends XMLBase
{
  //
  // Private static constants
  //

  private static final String TAG_NAME = "AttributeMapping";
  /**
   * Read with an absent attribute defaulting to true only when the configured one-to-one default
   * is TRUE. An UNDEFINED default behaves as false.
   */
  private static final String ATTR_ONE_TO_ONE = "oneToOne";

  public static final ValidationItem ELEMENT_DEF_ONE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ONE);
  public static final ValidationItem ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);
  public static final ValidationItem ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE);

  /**
   * Per-owner defaults, as (one-to-one default, cachable default, use source/target). The owner
   * class is matched with isAssignableFrom, so subclasses and implementors of a listed type match
   * too. A class matching several keys gets whichever entry the map yields first. Keep the values
   * for overlapping keys (for example the OAuth2 application and scope definition types)
   * identical.
   */
  private static final Map<? extends Class<?>, ? extends Configuration> ATTR_MAPPING_USES = CollectionUtil.finalHashMap(CollectionUtil.newEntry(CFGAuthSource.class, new Configuration(TernaryValue.UNDEFINED, TernaryValue.FALSE, false)),
                                                                                                                      CollectionUtil.newEntry(CFGAttrStore.class, new Configuration(TernaryValue.UNDEFINED, TernaryValue.FALSE, false)),
                                                                                                                      CollectionUtil.newEntry(CFGAttrSource.class, new Configuration(TernaryValue.UNDEFINED, TernaryValue.FALSE, false)),
                                                                                                                      CollectionUtil.newEntry(CFGAttrSink.class, new Configuration(TernaryValue.UNDEFINED, TernaryValue.FALSE, false)),
                                                                                                                      CollectionUtil.newEntry(CFGOAuth2ApplicationBase.class, new Configuration(TernaryValue.TRUE, TernaryValue.FALSE, false)),
                                                                                                                      CollectionUtil.newEntry(CFGScope.class, new Configuration(TernaryValue.TRUE, TernaryValue.FALSE, false)),
                                                                                                                      CollectionUtil.newEntry(CFGPrincipalMapping.class, new Configuration(TernaryValue.UNDEFINED, TernaryValue.FALSE, false)),
                                                                                                                      CollectionUtil.newEntry(HasScopeDefinition.class, new Configuration(TernaryValue.TRUE, TernaryValue.FALSE, false)),
                                                                                                                      CollectionUtil.newEntry(CFGImportedPrincipalAuthenticationSource.class, new Configuration(TernaryValue.UNDEFINED, TernaryValue.TRUE, false)));

  //
  // Public static users
  //

  public static XMLBaseFactory<CFGAttributeMapping> getFactory(Class<?> clazz)
  {
    // Fallbacks for an owner class that matches no key: no one-to-one default, not cachable, no
    // source/target.
    TernaryValue oneToOneDefault = TernaryValue.UNDEFINED;
    TernaryValue cachableDefault = TernaryValue.FALSE;
    boolean useSourceTarget = false;

    for (Map.Entry<? extends Class<?>, ? extends Configuration> k : ATTR_MAPPING_USES.entrySet())
    {
      // The first match wins and the loop stops. A later, more specific key is never consulted.
      if (k.getKey().isAssignableFrom(clazz))
      {
        oneToOneDefault = k.getValue().getOneToOneDefault();
        cachableDefault = k.getValue().getCachableDefault();
        useSourceTarget = k.getValue().isUseSourceTarget();

        break;
      }
    }

    // Copies are needed because the loop-assigned locals are not effectively final and cannot be
    // captured by the anonymous factory.
    final TernaryValue oneToOneDefault0 = oneToOneDefault;
    final TernaryValue cachableDefault0 = cachableDefault;
    final boolean useSourceTarget0 = useSourceTarget;

    return new CFGFactoryBase<CFGAttributeMapping>(TAG_NAME)
    {
      @Override
      public CFGAttributeMapping newInstance(Element e)
      {
        return new CFGAttributeMapping(e, oneToOneDefault0, cachableDefault0, useSourceTarget0);
      }
    };
  }

  public static CFGAttributeMapping newInstance(Class<?> clazz)
  {
    for (Map.Entry<? extends Class<?>, ? extends Configuration> k : ATTR_MAPPING_USES.entrySet())
    {
      if (k.getKey().isAssignableFrom(clazz))
      {
        // Programmatic instances start as one-to-one only when the default is TRUE. UNDEFINED and
        // FALSE both start as false.
        return new CFGAttributeMapping(k.getValue().getOneToOneDefault() == TernaryValue.TRUE, k.getValue().getOneToOneDefault(), k.getValue().getCachableDefault(), k.getValue().isUseSourceTarget());
      }
    }

    return new CFGAttributeMapping(false, TernaryValue.UNDEFINED, TernaryValue.FALSE, false);
  }

  //
  // Private data members
  //

  // Default for whether the attributes in this attribute mapping should be cached
  private final TernaryValue m_cachableDefault;
  private final TernaryValue m_oneToOneDefault;
  private final boolean m_oneToOne;
  private final boolean m_useSourceTarget;
  /**
   * A set of all entries in insertion order. Entries equal by equals() collapse to one. This order
   * is the order written back to XML.
   */
  private final Collection<CFGAttributeMapEntry> m_values = new LinkedHashSet<CFGAttributeMapEntry>();
  /**
   * Keyed by local name. The first entry added for a name keeps the slot, and entries without a
   * defined local name are absent.
   */
  private final Map<String, CFGAttributeMapEntry> m_localToNative = new LinkedHashMap<String, CFGAttributeMapEntry>();
  /**
   * Keyed by native name. Each bucket is a HashSet, so the order of entries within a bucket, and
   * thus which one counts as first, does not follow insertion order.
   */
  private final Map<String, Collection<CFGAttributeMapEntry>> m_nativeToLocal = new LinkedHashMap<String, Collection<CFGAttributeMapEntry>>();

  //
  // Constructors
  //

  private CFGAttributeMapping(boolean oneToOne, TernaryValue oneToOneDefault, TernaryValue cachableDefault, boolean useSourceTarget)
  {
    super(TAG_NAME, CFGOConstants.CFGO_NS);

    m_oneToOne = oneToOne;
    m_oneToOneDefault = oneToOneDefault;
    m_cachableDefault = cachableDefault;
    m_useSourceTarget = useSourceTarget;
  }

  private CFGAttributeMapping(Element e, TernaryValue oneToOneDefault, TernaryValue cachableDefault, boolean useSourceTarget)
  {
    super(e);

    // The defaults must be assigned before the getters below read them to compute the one-to-one
    // default and to build the entry factory.
    m_oneToOneDefault = oneToOneDefault;
    m_cachableDefault = cachableDefault;
    m_useSourceTarget = useSourceTarget;

    // Determine the default value for one to one
    boolean oneToOneDefault0 = (getOneToOneDefault() == TernaryValue.TRUE);

    // Determine if the attribute mapping is one-to-one
    m_oneToOne = XMLUtil.getBooleanAttributeNS(e, Namespace.NULL, ATTR_ONE_TO_ONE, oneToOneDefault0);

    // Read-in the attribute map entries
    setValues(newCollection(e, CFGAttributeMapEntry.getFactory(getCachableDefault(), isUseSourceTarget())));
  }
  /**
   * Copy constructor
   */
  public CFGAttributeMapping(CFGAttributeMapping c)
  {
    super(c);

    // Store and or re-initialize defaults
    m_oneToOneDefault = c.getOneToOneDefault();
    m_cachableDefault = c.getCachableDefault();
    m_useSourceTarget = c.isUseSourceTarget();

    m_oneToOne = c.isOneToOne();

    // Clone the map entries
    for(CFGAttributeMapEntry k : c.getValues())
    {
      addMapEntry(new CFGAttributeMapEntry(k));
    }
  }

  /**
   * Creates a new map entry inheriting the defaults configured on this attribute mapping.
   */
  public CFGAttributeMapEntry newMapEntry(String localAttrName, String nativeAttrName)
  {
    return new CFGAttributeMapEntry(localAttrName, nativeAttrName, getCachableDefault(), isUseSourceTarget());
  }

  /**
   * Creates a new map entry inheriting the defaults configured on this attribute mapping.
   */
  public CFGAttributeMapEntry newMapEntry(String localAttrName, String nativeAttrName, String validationName)
  {
    return new CFGAttributeMapEntry(localAttrName, nativeAttrName, getCachableDefault(), isUseSourceTarget(), validationName);
  }

  /**
   * Determines the default setting for whether the attribute mapping uses a one-to-one relationship
   * between local and native names, or not.
   */
  protected TernaryValue getOneToOneDefault()
  {
    return m_oneToOneDefault;
  }

  /**
   * Determines the default setting for whether the mapped attributes should be cached.
   */
  protected TernaryValue getCachableDefault()
  {
    return m_cachableDefault;
  }

  /**
   * Determines whether map entries in this mapping support source/target
   */
  protected boolean isUseSourceTarget()
  {
    return m_useSourceTarget;
  }

  /**
   * Retrieves a map of local attribute names to {@link CFGAttributeMapEntry} objects.
   */
  protected Map<String, CFGAttributeMapEntry> getLocalToNativeMapping()
  {
    return m_localToNative;
  }

  /**
   * Retrieves a map of native attribute names to {@link CFGAttributeMapEntry} objects.
   */
  protected Map<String, Collection<CFGAttributeMapEntry>> getNativeToLocalMapping()
  {
    return m_nativeToLocal;
  }

  /**
   * Determines whether the attribute mapping expresses a one-to-one relationship between local
   * attribute names and native attribute names.
   */
  public boolean isOneToOne()
  {
    return m_oneToOne;
  }

  /**
   * Determines whether this {@link CFGAttributeMapping} contains any attribute map entries.
   */
  public boolean isEmpty()
  {
    return getValues().isEmpty();
  }

  /**
   * Returns the un-modifiable collection of {@link CFGAttributeMapEntry}s contained in this
   * object.
   */
  public Collection<? extends CFGAttributeMapEntry> getValues()
  {
    // Return the collection of values un-modifiable to prevent the caller from corrupting the
    // object...use the add, set and clear functions
    return Collections.unmodifiableCollection(m_values);
  }
  /**
   * Set the collection of mappings.  This operation resets the mapping before adding values
   */
  public void setValues(Collection<? extends CFGAttributeMapEntry> entries)
  {
    // All three collections are reset together so the lookup maps never refer to entries outside
    // m_values.
    m_values.clear();
    m_localToNative.clear();
    getLocalToNativeMapping().clear();
    getNativeToLocalMapping().clear();

    addValues(entries);
  }
  /**
   * Adds all attribute mappings
   */
  public void addValues(Collection<? extends CFGAttributeMapEntry> entries)
  {
    if (!CollectionUtil.isEmpty(entries))
    {
      for (CFGAttributeMapEntry k : entries)
      {
        addValue(k);
      }
    }
  }
  /**
   * Adds an attribute mapping and updates the local and native lookup maps
   */
  public void addValue(CFGAttributeMapEntry mapEntry)
  {
    // Null entries are ignored
    if (mapEntry == null)
    {
      return;
    }

    // Store off current size for change detection
    int size = getValues().size();
    // Prevent duplication through set operation
    m_values.add(mapEntry);

    // If something has changed, update internal members
    if (getValues().size() > size)
    {
      // Ensure local names are defined and that there isn't already an entry for the local
      // attribute name.  Adding duplicates here would stomp pre-existing entries.
      if (StringUtil.isDefined(mapEntry.getLocalAttrName()) &&
          !getLocalToNativeMapping().containsKey(mapEntry.getLocalAttrName()))
      {
        getLocalToNativeMapping().put(mapEntry.getLocalAttrName(), mapEntry);
      }

      if (StringUtil.isDefined(mapEntry.getNativeAttrName()))
      {
        Collection<CFGAttributeMapEntry> entries = getNativeToLocalMapping().get(mapEntry.getNativeAttrName());

        if (entries == null)
        {
          entries = new HashSet<CFGAttributeMapEntry>();
          getNativeToLocalMapping().put(mapEntry.getNativeAttrName(), entries);
        }

        entries.add(mapEntry);
      }
    }
  }
  /**
   * Removes an attribute mapping and updates the local and native lookup maps
   *
   * @return TRUE if the element was removed, false otherwise.
   */
  public boolean removeValue(CFGAttributeMapEntry mapEntry)
  {
    // Lookup maps are only touched when the entry was actually present.
    if (m_values.remove(mapEntry))
    {
      getLocalToNativeMapping().remove(mapEntry.getLocalAttrName(), mapEntry);

      Collection<CFGAttributeMapEntry> entries = getNativeToLocalMapping().get(mapEntry.getNativeAttrName());

      if (entries != null)
      {
        entries.remove(mapEntry);
	
	// An empty bucket is dropped so getAllNativeNames lists only native names that still have
	// entries.
	if (entries.isEmpty())
	{
	  getNativeToLocalMapping().remove(mapEntry.getNativeAttrName());
	}
      }

      return true;
    }

    return false;
  }
  /**
   * Replaces an attribute mapping
   *
   * @return TRUE if a previous element was removed, false otherwise.
   */
  public boolean replaceValue(CFGAttributeMapEntry mapEntry)
  {
    // Removes first so the new entry can take the local-name slot, which addValue never
    // overwrites. The return value reports whether an equal entry existed before.
    boolean b = removeValue(mapEntry);

    addValue(mapEntry);

    return b;
  }

  /**
   * Returns the map entries registered by local attribute name.
   */
  public Collection<? extends CFGAttributeMapEntry> getMapEntries()
  {
    // Unlike getValues, this holds one entry per defined local name, in the order the names were
    // first added.
    return getLocalToNativeMapping().values();
  }
  /**
   * Same as {@link CFGAttributeMapping#addValue(CFGAttributeMapEntry)}.
   */
  public void addMapEntry(CFGAttributeMapEntry entry)
  {
    addValue(entry);
  }
  /**
   * Same as {@link CFGAttributeMapping#setValues(Collection)}.
   */
  public void setMapEntries(Collection<? extends CFGAttributeMapEntry> entries)
  {
    setValues(entries);
  }
  /**
   * Same as {@link CFGAttributeMapping#removeValue(CFGAttributeMapEntry)}.
   */
  public void removeMapEntry(CFGAttributeMapEntry entry)
  {
    removeValue(entry);
  }

  /**
   * Given a native attribute name, will return one or more CFGAttributeMapEntry objects, each with
   * different <u><em>local</em></u> attribute names that map to the same <u><em>native</em></u>
   * attribute name.
   */
  public Collection<? extends CFGAttributeMapEntry> getAllByNativeName(String nativeName)
  {
    // Returns a read-only view of the live bucket, or an empty list for an unknown or null name.
    Collection<CFGAttributeMapEntry> entries = getNativeToLocalMapping().get(nativeName);

    if (entries != null)
    {
      return Collections.unmodifiableCollection(entries);
    }

    return Collections.emptyList();
  }
  /**
   * Given a native attribute name, will return one and only one CFGAttributeMapEntry objects with
   * a single <u><em>local</em></u> attribute name that maps to the same <u><em>native</em></u>
   * attribute name.  Only the first entry is returned.  If there is no local name that maps to the
   * requested native attribute name, then a null value is returned.
   */
  public CFGAttributeMapEntry getFirstByNativeName(String nativeName)
  {
    // Returns null when no entry maps to the native name. With several entries, which one comes
    // first follows HashSet iteration, not insertion order.
    return CollectionUtil.getFirst(getAllByNativeName(nativeName));
  }

  /**
   * Given a <u><em>local</em></u> attribute name, returns the corresponding
   * CFGAttributeMapEntry representing the target <u><em>native</em></u> attribute name.
   */
  public CFGAttributeMapEntry getByLocalName(String localName)
  {
    return getLocalToNativeMapping().get(localName);
  }
  /**
   * Same as {@link #getByLocalName(String)}.
   */
  public CFGAttributeMapEntry getBySourceName(String sourceName)
  {
    return getByLocalName(sourceName);
  }

  /**
   * Retrieves all of the un-modifiable <u><em>local</em></u> attribute names contained within this
   * attribute mapping.
   */
  public Collection<? extends String> getAllLocalNames()
  {
    return Collections.unmodifiableCollection(getLocalToNativeMapping().keySet());
  }
  /**
   * Retrieves all of the un-modifiable <u><em>native</em></u> attribute names contained within this
   * attribute mapping.
   */
  public Collection<? extends String> getAllNativeNames()
  {
    return Collections.unmodifiableCollection(getNativeToLocalMapping().keySet());
  }

  @Override
  public Element createElement(Document doc)
  {
    Element e = super.createElement(doc);

    // Set the oneToOne value
    if (getOneToOneDefault() == TernaryValue.UNDEFINED)
    {
      XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_ONE_TO_ONE, isOneToOne());
    }
    else
    {
      XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_ONE_TO_ONE, isOneToOne(), (getOneToOneDefault() == TernaryValue.TRUE));
    }

    //
    // Append the attribute mappings
    //
    append(e, getValues());

    return e;
  }

  //
  // Validation
  //

  private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new ElementDefStaticChild(CFGAttributeMapEntry.getFactory().getQName(), Cardinality.ZEROORMORE));

  /**
   * The oneToOne attribute's declared default uses the same rule as the reading constructor: true
   * only when the default is TRUE.
   */
  @Override
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
  {
    items = super.getValidationItems(items);

    if (null != items)
    {
      items.addAll(VALIDATION_DEFINITIONS);

      //
      // Optional one:one attribute, defaulting to the configured one:one default
      //
      items.add(new AttrDefBoolean(ATTR_ONE_TO_ONE).defaultValue((getOneToOneDefault() == TernaryValue.TRUE)));
    }

    return items;
  }


  @Override
  public void validate(ValidationMessages messages)
  {
    try (ValidationMessages entity = messages.pushNestedEntityContext(this))
    {
      super.validate(entity);

      validate(entity, getValues());

      // Local names must be unique across entries, which matches the local lookup map holding only
      // one entry per name.
      validateNoDuplicateIds(entity,
                             getValues(),
                             CFGAttributeMapEntry::getLocalAttrName);

      // If this is a one:one mapping, a native name may only map to a single local name
      if (isOneToOne())
      {
        // Each native bucket with more than one entry breaks the one-to-one rule.
        for(Collection<CFGAttributeMapEntry> nativeAttributes : getNativeToLocalMapping().values())
        {
          if (nativeAttributes.size() > 1)
          {
            StringBuilder entry = new StringBuilder();

            entry.append("Native attribute name \"").append(CollectionUtil.getFirst(nativeAttributes).getNativeAttrName()).append("\" maps to more than one local attribute name:\n");

            for(CFGAttributeMapEntry localEntry : nativeAttributes)
            {
              StringUtil.toString(entry, "Local name", localEntry.getLocalAttrName(), 1);
            }

            // With mitigation the first entry of each offending bucket is kept and the rest are
            // flagged and disabled. Without mitigation a single error lists all the local names.
            if (entity.isMitigateErrors())
            {
              StringUtil.message(entry, "All but the first entry will be disabled", 1);

              entity.addWarning(entry.toString());

              // Skip first entry
              Iterator<CFGAttributeMapEntry> iter = nativeAttributes.iterator();

              // Safe because the bucket holds more than one entry.
              iter.next();

              while(iter.hasNext())
              {
                CFGAttributeMapEntry localEntry = iter.next();

                // Seed the entry context
                try (ValidationMessages offender = entity.pushEntityContext(localEntry, localEntry.getValidationName()))
                {
                  offender.addError("Maps to same local name as another native name.");

                  // Disable duplicates iff errors are mitigated
                  ConfigUtil.disableIfError(localEntry, offender);
                }
              }
            }
            else
            {
              entity.addError(entry.toString());
            }
          }
        }
      }

      //
      // If errors are mitigated, then remove all entries that are not enabled...
      //
      if (entity.isMitigateErrors())
      {
        Iterator<Map.Entry<String, CFGAttributeMapEntry>> i = getLocalToNativeMapping().entrySet().iterator();

        while(i.hasNext())
        {
          if (!i.next().getValue().isEnabled())
          {
            // Removal goes through the iterator to avoid a ConcurrentModificationException while
            // iterating the map.
            i.remove();
          }
        }

        Iterator<Map.Entry<String, Collection<CFGAttributeMapEntry>>> j = getNativeToLocalMapping().entrySet().iterator();

        while(j.hasNext())
        {
          Map.Entry<String, Collection<CFGAttributeMapEntry>> nativeEntry = j.next();

          Iterator<CFGAttributeMapEntry> k = nativeEntry.getValue().iterator();

          while(k.hasNext())
          {
            if (!k.next().isEnabled())
            {
              k.remove();
            }
          }

          // If there are no more local attribute names mapping to the native name, then remove
          // it altogether...
          if (CollectionUtil.isEmpty(nativeEntry.getValue()))
          {
            j.remove();
          }
        }
      }
    }
  }

  @Override
  public StringBuilder buildString(StringBuilder s, int indent)
  {
    s = super.buildString(s, indent);

    // 1:1 default setting
    StringUtil.toString(s, "1:1 default", getOneToOneDefault(), indent + 1);
    // 1:1 setting
    StringUtil.toString(s, "1:1", isOneToOne(), indent + 1);
    // Use source/target
    StringUtil.toString(s, "Use source/target", isUseSourceTarget(), indent + 1);
    // Attribute mappings
    StringUtil.toString(s, getValues(), indent + 1);

    return s;
  }


  /**
   * A private inner class configuring the behavior of an {@link CFGAttributeMapping}.
   */
  private static class Configuration
  {
    private final TernaryValue m_oneToOneDefault;
    private final TernaryValue m_cachableDefault;
    private final boolean m_useSourceTarget;

    /**
     * Immutable holder for the defaults that one owner type applies to its attribute mappings.
     */
    Configuration(TernaryValue oneToOneDefault, TernaryValue cachableDefault, boolean useSourceTarget)
    {
      m_oneToOneDefault = oneToOneDefault;
      m_cachableDefault = cachableDefault;
      m_useSourceTarget = useSourceTarget;
    }

    /**
     * Gets a {@link TernaryValue} configuring the default for attribute mappings' 1:1 relationship
     * (i.e. use one-to-one map entries only) behavior
     */
    public TernaryValue getOneToOneDefault()
    {
      return m_oneToOneDefault;
    }

    /**
     * Gets a {@link TernaryValue} configuring the default for attribute maps' map entries
     */
    public TernaryValue getCachableDefault()
    {
      return m_cachableDefault;
    }

    /**
     * Determines whether mapping entries configured on a {@link CFGAttributeMapping} using this
     * {@link Configuration} support source/target semantics.
     */
    public boolean isUseSourceTarget()
    {
      return m_useSourceTarget;
    }
  }
}
