package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A list of fully-defined OAuth2 Clients.
 */
public class CFGOAuth2Clients 
  extends CFGXmlBase
  implements HasReferenceValidation, Iterable<CFGOAuth2Client>, HasIsEnabled
{
  ////////////////////////////  
  // Static Members
  ////////////////////////////
  private static final String TAG_NAME = "OAuth2Clients"; // NON-NLS
  private static final String IS_DISABLED_TEMPLATE = "{0} is disabled due to configuration errors. All clients defined under this <Clients> are also disabled";
  
  // References
  private static final Collection<? extends ReferenceType> ALLOWABLE_REFERENCE_TYPES = CollectionUtil.finalCollection(new ReferenceType[] { ReferenceType.OAUTH2_APPLICATION_TEMPLATE });

  /////////////////////////
  //  Factory
  /////////////////////////
  private static final XMLBaseFactory<CFGOAuth2Clients> FACTORY = 
    new CFGFactoryBase<CFGOAuth2Clients>(TAG_NAME) { 

    @Override
    public CFGOAuth2Clients newInstance(Element element)
    {
      return new CFGOAuth2Clients(element);
    } };
  
  /**
   * Returns the static factory instance. 
   * @return The static factory instance. 
   */
  public static XMLBaseFactory<CFGOAuth2Clients> getFactory()
  {
    return FACTORY;
  }
  
  ////////////////////////////  
  // Data Members
  ////////////////////////////
  private final ReferenceManager m_references;
  private final XmlHasIsEnabledImpl m_isEnabledImpl;
  
  // These are explicitly defined OAuth2 clients
  private final Collection<CFGOAuth2Client> m_rawClients = new ArrayList<>();
  /**
   * m_rawClients keeps every definition in order, including ones that repeat a client ID.
   * m_clients maps each ID to one of those same instances. Every map value is also in the raw
   * list.
   */
  private final Map<String, CFGOAuth2Client> m_clients = new HashMap<>();
  
  ////////////////////////////  
  // Life Cycle
  ////////////////////////////
  /**
   * Creates a new instance. 
   * @param templateRefId The ID of the application template reference. 
   */
  public CFGOAuth2Clients(String templateRefId)
  {
    super(TAG_NAME);
    m_references = new ReferenceManager((XMLBase)this, (Collection)ALLOWABLE_REFERENCE_TYPES);
    m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
    setTemplateRefId(templateRefId);
  }
  
  /////////////////////////
  //  XMLCloneable support
  /////////////////////////
  /**
   * Copy constructor. 
   * @param impl The template instance. 
   */
  public CFGOAuth2Clients(CFGOAuth2Clients impl)
  {
    super(impl);
    
    m_references = new ReferenceManager(this, impl.getReferences());
    m_isEnabledImpl = new XmlHasIsEnabledImpl(this, impl.getIsEnabledImpl());
    
    // Each raw client is deep-copied and the copies are passed to setClients. The copy builds its own list
    // and map instead of sharing the source's.
    Collection<CFGOAuth2Client> clients = new ArrayList<>();
    for (CFGOAuth2Client client : impl.getRawClients())
      clients.add(new CFGOAuth2Client(client));
    setClients(clients);
  }
  
  /////////////////////////
  //  XML support
  /////////////////////////  
  /**
   * Factory constructor. 
   * @param element The XML element. 
   */
  private CFGOAuth2Clients(Element element)
  {
    super(element);
    m_references = new ReferenceManager((XMLBase)this, (Collection)ALLOWABLE_REFERENCE_TYPES, element);
    m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
    setClients(newCollection(element, CFGOAuth2Client.getFactory()));
  }

  ///////////////////////////
  //  Reference Manager Support
  ///////////////////////////
  protected ReferenceManager getReferences()
  {
    return m_references;
  }

  ///////////////////////
  //  Properties
  ///////////////////////
  protected XmlHasIsEnabledImpl getIsEnabledImpl()
  {
    return m_isEnabledImpl;
  }

  
  @Override
  public boolean isEnabled()
  {
    return getIsEnabledImpl().isEnabled();
  }

  
  public void setEnabled(boolean newEnabled)
  {
    getIsEnabledImpl().setEnabled(newEnabled);
  }

  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (!super.equals(obj)) return false;

    // Equality uses the references and the mapped clients in any order. Raw-only duplicates do not
    // take part. hashCode uses the same fields, so it stays consistent with equals.
    if (obj instanceof CFGOAuth2Clients)
    {
      CFGOAuth2Clients impl = (CFGOAuth2Clients)obj;
      return
          getReferences().equals(impl.getReferences()) &&
          CollectionUtil.equalsIgnoreOrder(getClients(), impl.getClients());
    }
    else return (false);
  }

  
  @Override
  public int hashCode()
  {
    int hc = super.hashCode();
    hc = HashCodeUtil.hash(hc, getReferences().hashCode());
    hc = HashCodeUtil.hashIgnoreOrder(hc, getClients());
    
    return (hc);
  }
  
  /**
   * Sets the full list of OAuth 2 clients.
   * @param clients The OAuth 2 clients. 
   * @see #isEnabled()
   */
  public void setClients(Collection<? extends CFGOAuth2Client> clients)
  {
    // The map keeps the first definition for each ID. Later definitions with the same ID stay only
    // in the raw list. For example, with raw [A(id "x"), B(id "x")], getClient("x") returns A,
    // while iterator() still yields both.
    CollectionUtil.copy(m_rawClients, clients);
    
    // compute a map
    m_clients.clear();
    for (CFGOAuth2Client client : m_rawClients)
    {
      // only put the first occurrences
      if (!m_clients.containsKey(client.getClientId()))
        m_clients.put(client.getClientId(), client);
    }
  }
  
  /**
   * Adds a client (if there is a client already with the same ID, it is replaced). 
   * @param client The client to add (or update). 
   * @return If the client already exists, this is the replaced client (or {@code null} if none). 
   */
  public CFGOAuth2Client addClient(CFGOAuth2Client client)
  {
    // Removing by ID first keeps the replaced instance out of the raw list. The new client is
    // appended at the end, so replacing a client moves it to the end of iteration order.
    CFGOAuth2Client oldClient = removeClient(client.getClientId());
    m_clients.put(client.getClientId(), client);
    m_rawClients.add(client);
    return (oldClient);
  }
  
  /**
   * Removes a client. 
   * @param clientId The client ID to remove. 
   * @return If the client exists, this is the removed client (or {@code null} if none). 
   */
  public CFGOAuth2Client removeClient(String clientId)
  {
    // Only the instance held in the map is removed from the raw list. Other raw definitions with
    // the same ID remain there.
    CFGOAuth2Client oldClient = m_clients.remove(clientId);
    if (oldClient != null)
      m_rawClients.remove(oldClient);
    
    return (oldClient);
  }
  
  /**
   * Gets the client with this ID. 
   * @param clientId The client ID to search for. 
   * @return The client or {@code null} if none is found with this ID. 
   * @see #getClients()
   * @see #getRawClients()
   */
  public CFGOAuth2Client getClient(String clientId)
  {
    return (m_clients.get(clientId));
  }
  
  /**
   * Returns all fully enumerated clients. 
   * @return All fully enumerated clients.
   * @see #getRawClients()
   * @see #getClient(String)
   */
  public Collection<? extends CFGOAuth2Client> getClients()
  {
    // This is a read-only live view of the map values, so it reflects later addClient and
    // removeClient calls.
    return (Collections.unmodifiableCollection(m_clients.values()));
  }
  
  @Override
  public Iterator<CFGOAuth2Client> iterator()
  {
    // Iteration runs over the raw list, duplicates included, unlike getClients. The view is
    // read-only, so Iterator.remove throws UnsupportedOperationException.
    return (Collections.unmodifiableCollection(m_rawClients).iterator());
  }
  
  /**
   * Returns {@code true} if there are no configured clients. 
   * @return {@code true} if there are no configured clients. 
   */
  public boolean isEmpty()
  {
    // The raw list is checked, since the map can lose an ID while other raw definitions with that
    // ID remain.
    return (m_rawClients.isEmpty());
  }
  
  /**
   * Returns the raw client definitions. 
   * @return The raw client definitions. 
   * @see #getClients()
   * @see #getClient(String)
   */
  public Collection<? extends CFGOAuth2Client> getRawClients()
  {
    return (Collections.unmodifiableCollection(m_rawClients));
  }
  
  /**
   * Returns the ID of the referenced application template. 
   * @return The template ID or {@code null} if none is defined. 
   * @see #setTemplateRefId(String)
   */
  public String getTemplateRefId()
  {
    return getReferences().getSingletonRefId(ReferenceType.OAUTH2_APPLICATION_TEMPLATE);
  }

  /**
   * Sets the ID of the referenced application template. 
   * @param newTemplateID The template ID or {@code null}. 
   * @see #getTemplateRefId()
   */
  public void setTemplateRefId(String newTemplateID) throws IllegalArgumentException
  {
    getReferences().setSingletonRefId(newTemplateID, ReferenceType.OAUTH2_APPLICATION_TEMPLATE);
  }

  ///////////////////////
  //  XmlBase Support
  ///////////////////////
  @Override
  public Element createElement(Document doc)
  {
    Element element = super.createElement(doc);

    getIsEnabledImpl().append(element);
    // Only the mapped clients are written. Duplicate IDs read from XML are therefore dropped when
    // the element is recreated.
    append(element, getClients());

    return (element);
  }

  @Override
  protected void firstContent(Element element)
  {
    // References are written ahead of the base class's first content.
    append(element, getReferences());
    super.firstContent(element);
  }
  
  /////////////////////////
  //  VALIDATION Support
  /////////////////////////
  @Override
  public void validate(ValidationMessages messages)
  {
    if (isEnabled())
    {
      // The messages must be AuthValidationMessages, or the cast on the disable call throws
      // ClassCastException. Errors in this block disable the whole container and report
      // IS_DISABLED_TEMPLATE.
      try(ValidationMessages subMessages = messages.pushEntityContext(this, "clients")) // NON-NLS
      {
        super.validate(subMessages);
        validate(subMessages, getReferences());
        ConfigUtil.disableIfError(this, (AuthValidationMessages)subMessages, IS_DISABLED_TEMPLATE, (m) -> m.isIgnoreInvalidProtocolEntities());
      }

      try (ValidationMessages subMessages = messages.pushContext(this))
      {
        // Structural validation covers every raw definition. Reference validation below walks only
        // the mapped clients.
        validate(subMessages, getRawClients());
      }
    }
  }

  public void validate(ReferenceResolver resolver, ValidationMessages messages)
  {
    // check references
    try (ValidationMessages subMessages = messages.pushEntityContext(this, "clients")) // NON-NLS
    {
      // general reference validation
      getReferences().validate(resolver, subMessages);

      // singleton reference validation
      getReferences().validateSingleton(resolver, subMessages, ReferenceType.OAUTH2_APPLICATION_TEMPLATE);
      // Reference errors disable the container using the same template and callback as the
      // structural checks.
      ConfigUtil.disableIfError(this, (AuthValidationMessages)subMessages, IS_DISABLED_TEMPLATE, (m) -> m.isIgnoreInvalidProtocolEntities());
    }

    // check the rest
    try (ValidationMessages subMessages = messages.pushContext(this))
    {
      for(CFGOAuth2Client client : getClients())
      {
        // validate the client
        client.validate(resolver, subMessages);

        // also validate the client against the template
        CFGOAuth2ApplicationTemplate template = resolver.resolve(getTemplateRefId(), ReferenceType.OAUTH2_APPLICATION_TEMPLATE, CFGOAuth2ApplicationTemplate.class);
        // A template that does not resolve or is disabled only skips the template check here. The
        // missing reference is reported in the block above.
        if (template != null && template.isEnabled())
        {
          client.validate(template, subMessages);
        }
      }
    }
  }
  
  /////////////////////////
  //  ConfigObject Support
  /////////////////////////
  @Override
  public StringBuilder buildString(StringBuilder builder, int level)
  {
    builder = super.buildString(builder, level);
    builder = StringUtil.toString(builder, getReferences(), level + 1);
    builder = StringUtil.toString(builder, getIsEnabledImpl(), level + 1);
    builder = StringUtil.toString(builder, getRawClients(), level + 1);

    return (builder);
  }
  
}   // end of class
