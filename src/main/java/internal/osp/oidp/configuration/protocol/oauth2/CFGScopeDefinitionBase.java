/*
 * Abstract base for scope definitions, with the XML tag name chosen by the subclass. It holds a
 * name, an nId, enabled, mandatory and requireOwnerPermission flags, optional name and description
 * resource ids, and a mapping from client attribute names to local user attribute names. Three
 * constructors build it from values, from another definition, or from a DOM element, and all three
 * route the optional values through the setters. validate checks the settings only when enabled.
 * createElement writes the same attributes the element constructor reads, using the same defaults.
 * equals and hashCode cover the same seven values on top of the superclass.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.interfaces.base.HasNId;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The base type for scope definitions.
 */
public abstract class CFGScopeDefinitionBase extends CFGXmlBase implements HasScopeDefinition
{
  private final XmlHasIsEnabledImpl    m_isEnabledImpl;
  private final String                 m_name;
  /**
   * Set to -1 when the element has no nId attribute; validate treats any negative value as
   * missing.
   */
  private final int                    m_nId;
  /**
   * These initial values match the defaults used by the element constructor,
   * VALIDATION_DEFINITIONS and createElement.
   */
  private boolean                      m_mandatory = false;
  private boolean                      m_requireOwnerPermission = true;
  private String                       m_nameResourceId, m_descResourceId;
  private CFGOAuth2AttributeMapping    m_attributes;

  /**
   * Flags keep their field defaults and the resource ids stay null. Passing null to
   * setClientAttributes installs a new mapping from CFGOAuth2AttributeMapping.newInstance().
   */
  protected CFGScopeDefinitionBase(String displayName, int nId, String tagName)
  {
    super(tagName);
    m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);

    m_name = displayName;
    m_nId = nId;
    setClientAttributes(null);
  }

  /**
   * The attribute mapping is passed through CFGOAuth2AttributeMapping.copy, and the enabled state
   * is derived from the other definition's helper.
   */
  protected CFGScopeDefinitionBase(CFGScopeDefinitionBase other)
  {
    super(other);
    m_isEnabledImpl = new XmlHasIsEnabledImpl(this, other.getIsEnabledImpl());
    m_name = other.getName();
    m_nId = other.getNId();
    setMandatory(other.isMandatory());
    setRequireOwnerPermission(other.isRequireOwnerPermission());
    setNameResourceId(other.getNameResourceId());
    setDescResourceId(other.getDescResourceId());
    setClientAttributes(CFGOAuth2AttributeMapping.copy(other.getClientAttributes()));
  }

  protected CFGScopeDefinitionBase(Element element)
  {
    super(element);
    m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);

    // "id" is accepted as an alternative attribute name for "name"
    m_name = XMLUtil.getAttributeNS(element, Namespace.NULL,
      XMLUtil.getAttrNameNS(element, Namespace.NULL, "name", "id"));
    // A missing nId becomes -1, which validate reports as an error.
    m_nId = XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, "nId", -1);

    setMandatory(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, "mandatory", false));
    setRequireOwnerPermission(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, "requireOwnerPermission", true));
    setNameResourceId(XMLUtil.getAttributeNS(element, Namespace.NULL, "nameResourceId"));
    setDescResourceId(XMLUtil.getAttributeNS(element, Namespace.NULL, "descriptionResourceId"));

    // If no mapping child is read and null comes back, setClientAttributes substitutes a new
    // mapping.
    setClientAttributes(newInstance(element, CFGOAuth2AttributeMapping.getFactory()));
  }

  protected XmlHasIsEnabledImpl getIsEnabledImpl()
  { return m_isEnabledImpl; }

  @Override
  public String getName()
  { return m_name; }

  public String getId()
  { return getName(); }

  @Override
  public boolean isEnabled()
  { return getIsEnabledImpl().isEnabled(); }

  public void setEnabled(boolean isEnabled)
  { getIsEnabledImpl().setEnabled(isEnabled); }

  @Override
  public int getNId()
  { return m_nId; }

  @Override
  public boolean isMandatory()
  { return m_mandatory; }

  public void setMandatory(boolean mandatory)
  { m_mandatory = mandatory; }

  @Override
  public boolean isRequireOwnerPermission()
  { return m_requireOwnerPermission; }

  public void setRequireOwnerPermission(boolean requireOwnerPermission)
  { m_requireOwnerPermission = requireOwnerPermission; }

  @Override
  public String getNameResourceId()
  { return m_nameResourceId; }

  /**
   * StringUtil.notEmpty normalises the value before storing it, and the description id setter does
   * the same.
   */
  public void setNameResourceId(String nameResourceId)
  { m_nameResourceId = StringUtil.notEmpty(nameResourceId); }

  @Override
  public String getDescResourceId()
  { return m_descResourceId; }

  public void setDescResourceId(String descResourceId)
  { m_descResourceId = StringUtil.notEmpty(descResourceId); }

  @Override
  public boolean contains(String localClientAttrName)
  { return getClientAttributes().getByLocalName(localClientAttrName) != null; }

  @Override
  public CFGOAuth2AttributeMapping getClientAttributes()
  { return m_attributes; }

  public void setClientAttributes(CFGOAuth2AttributeMapping attributes)
  { m_attributes = attributes != null ? attributes : CFGOAuth2AttributeMapping.newInstance(); }

  /**
   * Replaces any entry that has the same client name, so a name keeps at most one mapping. For
   * example, adding email→mail and then email→userMail leaves only email→userMail. A null argument
   * is ignored.
   */
  public void addClientAttribute(CFGOAuth2AttributeMapEntry attr)
  {
    if (attr != null)
    {
      CFGOAuth2AttributeMapEntry tmp = m_attributes.getByClientName(attr.getClientAttrName());
      if (tmp != null)
        m_attributes.removeValue(tmp);
      m_attributes.addValue(attr);
    }
  }

  public void addClientAttribute(String clientAttrName, String localUserAttrName)
  {
    // Both names must be defined; otherwise the call does nothing and nothing is reported.
    if (StringUtil.isDefined(clientAttrName) && StringUtil.isDefined(localUserAttrName))
      addClientAttribute(CFGOAuth2AttributeMapEntry.newInstance(clientAttrName, localUserAttrName));
  }

  /**
   * Looks up by local name and removes at most one entry per call. Returns the removed entry, or
   * null if there was no match.
   */
  public CFGOAuth2AttributeMapEntry removeClientAttribute(String localAttrName)
  {
    CFGOAuth2AttributeMapEntry ret = m_attributes.getByLocalName(localAttrName);
    if (ret != null)
      m_attributes.removeValue(ret);
    return ret;
  }

  @Override
  public boolean isEmpty()
  { return getClientAttributes().isEmpty(); }

  /**
   * Builds a label such as "profile,nId=3" for name "profile" and nId 3. With nId -1 the label is
   * just "profile".
   */
  public String getValidationNameQualifier()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(getName());
    if (getNId() >= 0)
      sb.append(",nId=").append(getNId());
    return sb.toString();
  }

  /**
   * Requires name and nId. The boolean defaults match the field initialisers, and the attribute
   * mapping may appear at most once.
   */
  private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
      CollectionUtil.finalCollection(
          new AttrDefString("name", Required.REQUIRED),
          HasIsEnabled.ATTR_DEF_ENABLED_DEFAULT_TRUE,
          HasNId.ATTR_DEF_REQUIRED_NID,
          new AttrDefBoolean("mandatory").defaultValue(false),
          new AttrDefBoolean("requireOwnerPermission").defaultValue(true),
          new AttrDefString("nameResourceId"),
          new AttrDefString("descriptionResourceId"),
          CFGOAuth2AttributeMapping.ZERO_OR_ONE);

  @Override
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> ret)
  {
    ret = super.getValidationItems(ret);
    if (ret != null)
      ret.addAll(VALIDATION_DEFINITIONS);
    return ret;
  }

  @Override
  public void validate(ValidationMessages messages)
  {
    if (isEnabled())
    {
      try (ValidationMessages nested = messages.pushNestedEntityContext(this))
      {
        super.validate(nested);
        // The attribute mapping is validated in the same nested context, so its errors also count
        // for disableIfError below.
        validate(nested, getClientAttributes());

        if (!StringUtil.isDefined(getName()))
          nested.addError("Missing name.");
        if (getNId() < 0)
          nested.addError("Missing or invalid external reference identifier (\"nId\").");

        // The two resource ids are expected as a pair; setting only one gives a warning, not an
        // error.
        if (StringUtil.isDefined(getNameResourceId()) && !StringUtil.isDefined(getDescResourceId()))
          nested.addWarning("Name resource identifier is specified but there is no description resource identifier.");
        if (!StringUtil.isDefined(getNameResourceId()) && StringUtil.isDefined(getDescResourceId()))
          nested.addWarning("Description resource identifier is specified but there is no name resource identifier.");

        // This warns when the scope needs no owner permission and maps no attributes.
        if (!isRequireOwnerPermission() && getClientAttributes().isEmpty())
          nested.addWarning("A scope definition without attributes that does not require user permission is meaningless.");

        // This runs after all checks, including the mapping's, so it sees every error in the
        // nested context.
        ConfigUtil.disableIfError(this, nested);
    }
  }
  }

  @Override
  public Element createElement(Document document)
  {
    Element ret = super.createElement(document);
    getIsEnabledImpl().append(ret);

    // The trailing -1, true and false are the same defaults the element constructor reads with.
    XMLUtil.setAttributeNS(ret, Namespace.NULL, "nId", getNId(), -1);
    XMLUtil.setAttributeNS(ret, Namespace.NULL, "name", getName());
    XMLUtil.setAttributeNS(ret, Namespace.NULL, "requireOwnerPermission", isRequireOwnerPermission(), true);
    XMLUtil.setAttributeNS(ret, Namespace.NULL, "mandatory", isMandatory(), false);
    XMLUtil.setAttributeNS(ret, Namespace.NULL, "nameResourceId", getNameResourceId());
    XMLUtil.setAttributeNS(ret, Namespace.NULL, "descriptionResourceId", getDescResourceId());

    // The mapping is written as a child element after the attributes.
    append(ret, getClientAttributes());
    return ret;
  }

  @Override
  public int hashCode()
  {
    // Folds the superclass hash with the same seven values that equals compares, in a fixed order.
    return HashCodeUtil.hash(
           HashCodeUtil.hash(
           HashCodeUtil.hash(
           HashCodeUtil.hash(
           HashCodeUtil.hash(
           HashCodeUtil.hash(
           HashCodeUtil.hash(
           super.hashCode(), getName()), getNId()), getClientAttributes()), isMandatory()), isRequireOwnerPermission()), getNameResourceId()), getDescResourceId());
  }

  @Override
  public boolean equals(Object other)
  {
    // Accepts any HasScopeDefinition that the superclass equality also accepts, and reads its
    // values through the interface getters.
    if (super.equals(other) && other instanceof HasScopeDefinition)
    {
      HasScopeDefinition def = (HasScopeDefinition)other;
      return
        StringUtil.areReferencesEqual(getName(), def.getName()) &&
        getNId() == def.getNId() &&
        ObjectUtil.areReferencesEqual(getClientAttributes(), def.getClientAttributes()) &&
        isMandatory() == def.isMandatory() &&
        isRequireOwnerPermission() == def.isRequireOwnerPermission() &&
        StringUtil.areReferencesEqual(getNameResourceId(), def.getNameResourceId()) &&
        StringUtil.areReferencesEqual(getDescResourceId(), def.getDescResourceId());
    }
    else
      return false;
  }

  @Override
  public StringBuilder buildString(StringBuilder sb, int depth)
  {
    sb = super.buildString(sb, depth);
    StringUtil.toString(sb, getIsEnabledImpl(), depth + 1);
    StringUtil.toString(sb, "Name", getName(), depth + 1);
    StringUtil.toString(sb, "External reference identifier", Integer.valueOf(getNId()), depth + 1);
    StringUtil.toString(sb, "Mandatory", Boolean.valueOf(isMandatory()), depth + 1);
    StringUtil.toString(sb, "Require owner permission", Boolean.valueOf(isRequireOwnerPermission()), depth + 1);
    StringUtil.toString(sb, "Name resource identifier", getNameResourceId(), depth + 1);
    StringUtil.toString(sb, "Description resource identifier", getDescResourceId(), depth + 1);
    StringUtil.toString(sb, getClientAttributes(), depth + 1);
    return sb;
  }

  }
