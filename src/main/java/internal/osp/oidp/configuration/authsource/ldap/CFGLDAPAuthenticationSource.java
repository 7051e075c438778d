/*
 * Configuration for an LDAP authentication source made of three parts: an ordered set of naming
 * attributes, an ordered set of search contexts and a restrictToContexts flag. The XML constructor
 * reads these parts from the element and its children. createElement writes them back in the same
 * order, and validate and buildString walk them after the superclass state. The nested
 * CFGNamingAttr type holds one attribute name with its set of uses, and falls back to both search
 * and create whenever that set would be empty. Copying builds new child objects rather than
 * sharing the originals.
 */
package internal.osp.oidp.configuration.authsource.ldap;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.ldap.jndi.util.SearchScope;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefDelimitedEnums;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.oidp.configuration.authsource.CFGAuthSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGContext;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGLDAPAuthenticationSource extends CFGAuthSourceBase
{
  @SuppressWarnings("hiding")
  private static final String TAG_NAME = "LDAPAuthenticationSource";

  /**
   * XML attribute behind m_restrictToContexts; the field, the XML constructor and the validation
   * definition all use true as the default.
   */
  private static final String ATTR_RESTRICT_TO_CONTEXTS = "restrictToContexts";

  private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.ldap.LDAPAuthenticationSource";

  private static final XMLBaseFactory<CFGLDAPAuthenticationSource> FACTORY = new CFGFactoryBase<CFGLDAPAuthenticationSource>(TAG_NAME) {
    @Override
    public CFGLDAPAuthenticationSource newInstance(final Element element) {
      return new CFGLDAPAuthenticationSource(element);
    }
  };

  public static XMLBaseFactory<CFGLDAPAuthenticationSource> getFactory() { return FACTORY; }

  /**
   * Final, so each constructor must create it, and each passes this as the owner.
   */
  private final ConfigIdAggregator<CFGNamingAttr> m_namingAttrs;
  /**
   * The LinkedHashSet keeps insertion order and stores no entry equal to one already present.
   */
  private final Collection<CFGContext> m_searchContexts = new LinkedHashSet<>();
  private boolean m_restrictToContexts = true;

  public
  CFGLDAPAuthenticationSource(final String id, final String name)
  {
    super(id, name, TAG_NAME);
    m_namingAttrs = new ConfigIdAggregator<>(this);
  }

  public
  CFGLDAPAuthenticationSource(final CFGLDAPAuthenticationSource copy)
  {
    // Deep copy: each naming attribute and context is cloned through its copy constructor, so
    // edits to the new source never reach the original's children.
    super(copy);

    m_namingAttrs = new ConfigIdAggregator<>(this);
    for (CFGNamingAttr namingAttr : copy.getNamingAttrAggregator().getValues()) {
      getNamingAttrAggregator().addValue(new CFGNamingAttr(namingAttr));
    }

    for (CFGContext context : copy.getSearchContexts()) {
      addSearchContext(new CFGContext(context));
    }
    setRestrictToContexts(copy.isRestrictToContexts());
  }

  private
  CFGLDAPAuthenticationSource(final Element element)
  {
    super(element);

    // Naming attributes and contexts are read from child elements through their factories; the
    // flag read passes true, the same default the field uses.
    m_namingAttrs = new ConfigIdAggregator<>(this, newCollection(element, CFGNamingAttr.getFactory()));
    setSearchContexts(newCollection(element, CFGContext.getFactory()));
    setRestrictToContexts(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_RESTRICT_TO_CONTEXTS, true));
  }

  @Override public String getJavaClass() { return IMPLEMENTATION_CLASS; }

  protected ConfigIdAggregator<CFGNamingAttr> getNamingAttrAggregator() { return m_namingAttrs; }
  public Collection<? extends CFGNamingAttr> getNamingAttrs() { return getNamingAttrAggregator().getValues(); }
  public void setNamingAttrs(Collection<? extends CFGNamingAttr> namingAttrs) { getNamingAttrAggregator().setValues(namingAttrs); }
  public void addNamingAttr(CFGNamingAttr namingAttr) { getNamingAttrAggregator().addValue(namingAttr); }
  /**
   * A null or undefined name is dropped silently rather than creating a nameless entry.
   */
  public void addNamingAttr(String namingAttr) {
    if (StringUtil.isDefined(namingAttr)) {
      addNamingAttr(new CFGNamingAttr(namingAttr));
    }
  }

  public CFGNamingAttr removeNamingAttr(CFGNamingAttr namingAttr) { return getNamingAttrAggregator().removeValue(namingAttr); }
  public CFGNamingAttr removeNamingAttr(String namingAttr) { return getNamingAttrAggregator().removeValue(namingAttr); }

  public boolean isRestrictToContexts() { return m_restrictToContexts; }
  public void setRestrictToContexts(boolean restrictToContexts) { m_restrictToContexts = restrictToContexts; }

  /**
   * Read-only view of the live set; change it only through the set, add and remove methods.
   */
  public Collection<? extends CFGContext> getSearchContexts() { return Collections.unmodifiableCollection(m_searchContexts); }
  public void setSearchContexts(Collection<? extends CFGContext> searchContexts) { CollectionUtil.copy(m_searchContexts, searchContexts); }
  /**
   * A null argument is ignored.
   */
  public void addSearchContext(CFGContext searchContext) { if (null != searchContext) { m_searchContexts.add(searchContext); } }
  public void addSearchContext(String context, SearchScope scope)
  {
    // Both a defined context string and a scope are required; otherwise the call does nothing.
    if (StringUtil.isDefined(context) && (null != scope)) {
      addSearchContext(new CFGContext(context, scope));
    }
  }

  public boolean removeSearchContext(CFGContext searchContext) { return m_searchContexts.remove(searchContext); }
  /**
   * Matches the context string with equals and the scope with ==, removes only the first match in
   * insertion order and returns true. An undefined context or a null scope returns false without
   * scanning.
   */
  public boolean removeSearchContext(String context, SearchScope scope)
  {
    if (StringUtil.isDefined(context) && (null != scope)) {
      for (Iterator<CFGContext> iterator = m_searchContexts.iterator(); iterator.hasNext(); ) {
        CFGContext searchContext = iterator.next();
        if (context.equals(searchContext.getContext()) && (scope == searchContext.getScope())) {
          iterator.remove();
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void validate(ValidationMessages messages)
  {
    // A disabled source skips validation entirely, including its naming attributes and contexts.
    if (isEnabled()) {
      // Messages from the superclass, references, naming attributes and contexts are collected
      // under a context for this source, which try-with-resources closes afterwards.
      try (ValidationMessages subMessages = messages.pushContext(this)) {
        super.validate(subMessages);
        validate(subMessages, getReferenceManager());
        validate(subMessages, getNamingAttrAggregator());
        validate(subMessages, getSearchContexts());
      }
    }
  }

  // ********** XML **********

  private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
    CollectionUtil.finalCollection(
      new AttrDefBoolean(ATTR_RESTRICT_TO_CONTEXTS).defaultValue(true),
      CFGOReference.ELEMENT_DEF_ZERO_OR_MORE,
      CFGNamingAttr.ELEMENT_DEF_ZERO_OR_MORE,
      CFGContext.ELEMENT_DEF_ZERO_OR_MORE);

  @Override
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> includes)
  {
    // A null list from the superclass is returned unchanged instead of receiving this class's
    // definitions.
    Collection<ValidationItem> items = super.getValidationItems(includes);
    if (null != items) { items.addAll(VALIDATION_DEFINITIONS); }
    return items;
  }

  @Override
  public Element createElement(Document owner)
  {
    Element element = super.createElement(owner);
    // The attribute is written before the child elements, and naming attributes are appended ahead
    // of search contexts.
    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_RESTRICT_TO_CONTEXTS, isRestrictToContexts(), true);
    append(element, getNamingAttrAggregator());
    append(element, getSearchContexts());
    return element;
  }

  @Override
  public StringBuilder buildString(StringBuilder builder, int level)
  {
    // Values added here are indented one level deeper than the superclass output.
    builder = super.buildString(builder, level);
    StringUtil.toString(builder, "Restrict to contexts", isRestrictToContexts(), level + 1);
    StringUtil.toString(builder, getNamingAttrAggregator(), level + 1);
    StringUtil.toString(builder, getSearchContexts(), level + 1);
    return builder;
  }

  // ********** Internal Types **********

  public static class CFGNamingAttr extends XMLBase implements HasId, HasIsEnabled
  {
    /**
     * Nested element describing one naming attribute: its name, which doubles as its id, an
     * enabled flag and the set of uses it serves.
     */
    private static final String TAG_NAME = "NamingAttr";

    private static final String ATTR_NAME = "name";
    private static final String ATTR_USE = "use";

    /**
     * Each constant maps to the lowercase string used in the use attribute.
     */
    public enum AttrUse implements XMLEnum<AttrUse>
    {
      CREATE("create"),
      SEARCH("search");

      private final String m_xml;

      AttrUse(String xml)
      {
        m_xml = xml;
      }

      @Override
      public AttrUse fromXml(String value)
      {
        // Delegates to XMLEnumImpl with this constant as the receiver; setUses(String) always
        // calls it on SEARCH.
        return XMLEnumImpl.fromXml(value, this);
      }

      @Override
      public String toXml()
      {
        return m_xml;
      }

      @Override
      public AttrUse[] enumValues()
      {
        return AttrUse.values();
      }
    }

    /**
     * Used whenever the use set would be empty, and compared ignoring order when deciding whether
     * to write the use attribute.
     */
    private static final Collection<? extends AttrUse> DEFAULT_USES = CollectionUtil.finalCollection(AttrUse.SEARCH, AttrUse.CREATE);

    private static final XMLBaseFactory<CFGNamingAttr> FACTORY = new CFGFactoryBase<CFGNamingAttr>(TAG_NAME) {
      @Override
      public CFGNamingAttr newInstance(final Element element) {
        return new CFGNamingAttr(element);
      }
    };

    public static XMLBaseFactory<CFGNamingAttr> getFactory() { return FACTORY; }

    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE);

    private final XmlHasIsEnabledImpl m_isEnabledImpl;

    private final String m_name;
    /**
     * Sized for every enum constant; as a set it drops duplicate uses and keeps insertion order,
     * which usesToString follows.
     */
    private final Collection<AttrUse> m_uses = new LinkedHashSet<>(CollectionUtil.getHashInitialCapacity(AttrUse.values().length));

    public CFGNamingAttr(String name) {
      super(TAG_NAME, CFGOConstants.CFGO_NS);
      // Unlike the other two constructors, this one does not call setUses, so the use set starts
      // empty.
      m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
      m_name = name;
    }

    public CFGNamingAttr(CFGNamingAttr copy) {
      super(copy);
      m_isEnabledImpl = new XmlHasIsEnabledImpl(this, copy.getIsEnabledImpl());
      m_name = copy.getName();
      setUses(copy.getUses());
    }

    private CFGNamingAttr(Element element) {
      super(element);
      m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
      m_name = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_NAME);
      // The raw use attribute goes through the string parser below, so an undefined value yields
      // the defaults.
      setUses(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_USE));
    }

    protected XmlHasIsEnabledImpl getIsEnabledImpl() { return m_isEnabledImpl; }

    @Override public boolean isEnabled() { return getIsEnabledImpl().isEnabled(); }
    public void setEnabled(boolean enabled) { getIsEnabledImpl().setEnabled(enabled); }

    public String getName() { return m_name; }

    /**
     * The id is the name, so two entries with the same name share an id.
     */
    public String getId() { return getName(); }

    public Collection<? extends AttrUse> getUses() { return Collections.unmodifiableCollection(m_uses); }
    /**
     * After copying, an empty set is refilled with DEFAULT_USES, so the set holds at least one use
     * from here on; removeUse calls this with null to trigger that refill.
     */
    public void setUses(Collection<? extends AttrUse> uses) {
      CollectionUtil.copy(m_uses, uses);
      if (CollectionUtil.isEmpty(getUses())) {
        m_uses.addAll(DEFAULT_USES);
      }
    }

    protected void setUses(String uses)
    {
      // Example: "create, search" splits on a comma with at most one horizontal whitespace
      // character on each side, giving "create" and "search", which become CREATE then SEARCH. A
      // token that yields SEARCH without reading "search" in any case discards everything gathered
      // so far and uses DEFAULT_USES instead. An undefined string leaves the list empty, which
      // setUses also turns into the defaults.
      Collection<AttrUse> useCollection = new ArrayList<>(AttrUse.values().length);
      if (StringUtil.isDefined(uses)) {
        for (String use : uses.split("\\h?,\\h?")) {
          AttrUse attrUse = AttrUse.SEARCH.fromXml(use);
          if ((AttrUse.SEARCH == attrUse) && !AttrUse.SEARCH.toXml().equalsIgnoreCase(use)) {
            useCollection.clear();
            useCollection.addAll(DEFAULT_USES);
            break;
          }
          useCollection.add(attrUse);
        }
      }
      setUses(useCollection);
    }

    protected void appendUses(Element element)
    {
      // Omits the attribute when the uses equal the defaults in any order, so a default entry
      // round-trips without a use attribute.
      if (!CollectionUtil.equalsIgnoreOrder(getUses(), DEFAULT_USES)) {
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_USE, usesToString());
      }
    }

    protected String usesToString()
    {
      // Joins the toXml values with bare commas in set order; CREATE then SEARCH gives
      // "create,search".
      StringBuilder builder = new StringBuilder();
      boolean first = true;
      for (AttrUse use : getUses()) {
        if (!first) { builder.append(','); }
        builder.append(use.toXml());
        first = false;
      }
      return builder.toString();
    }

    public void addUse(AttrUse use)
    {
      // Null is ignored, and adding a use that is already present changes nothing.
      if (null != use) {
        m_uses.add(use);
      }
    }

    public boolean removeUse(AttrUse use)
    {
      boolean removed = false;
      if (null != use) {
        removed = m_uses.remove(use);
        // Removing the last use refills the defaults: with uses {CREATE}, removeUse(CREATE)
        // returns true and leaves {SEARCH, CREATE}.
        if (CollectionUtil.isEmpty(getUses())) {
          setUses((Collection<AttrUse>)null);
        }
      }
      return removed;
    }

    /**
     * Falls back to a fixed placeholder when the name is undefined.
     */
    protected String getValidationNameQualifier() { return StringUtil.isDefined(getName()) ? getName() : "<misconfigured: no name>"; }

    /**
     * The name is required; use is a delimited list of AttrUse values that defaults to create and
     * search, the same members as DEFAULT_USES.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
      CollectionUtil.finalCollection(
        ATTR_DEF_ENABLED_DEFAULT_TRUE,
        new AttrDefString(ATTR_NAME, Required.REQUIRED),
        new AttrDefDelimitedEnums(ATTR_USE, AttrUse.SEARCH).defaultValue(AttrUse.CREATE, AttrUse.SEARCH));

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> includes)
    {
      Collection<ValidationItem> items = super.getValidationItems(includes);
      // A null list from the superclass is passed back unchanged.
      if (null != items) { items.addAll(VALIDATION_DEFINITIONS); }
      return items;
    }

    @Override
    public void validate(ValidationMessages messages)
    {
      if (isEnabled()) {
        // Runs the base checks under a nested context for this entry, then passes the collected
        // messages to ConfigUtil.disableIfError; disabled entries are not checked.
        try (ValidationMessages subMessages = messages.pushNestedEntityContext(this)) {
          super.validate(subMessages);
          ConfigUtil.disableIfError(this, subMessages);
        }
      }
    }

    @Override
    public Element createElement(Document owner)
    {
      Element element = super.createElement(owner);
      // Writes the enabled state, then the name, then the uses, the last only when they differ
      // from the defaults.
      getIsEnabledImpl().append(element);
      XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_NAME, getName());
      appendUses(element);
      return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int level) {
      builder = super.buildString(builder, level);
      StringUtil.toString(builder, getIsEnabledImpl(), level + 1);
      StringUtil.toString(builder, "Name", getName(), level + 1);
      // Unlike createElement, this always prints the uses, defaults included.
      StringUtil.toString(builder, "Use", usesToString(), level + 1);
      return builder;
    }
  }
}
