/*
 * Defines an abstract XML-backed configuration entry that binds an attribute name to an optional
 * JSON data path, a value type and optional identity data. Each field is filled by one of three
 * constructors: defaults, a deep copy of another entry, or the attributes and child of a DOM
 * element. createElement writes the same attributes back, and validate checks the entry and turns
 * it off on error. Two shared comparators put entries whose identity data has a GUID or a
 * name-like classifier first, ordered by priority. Setters return this cast to T so calls can be
 * chained.
 */
package internal.osp.oidp.configuration.datasource;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.identity.IdentityDataClassifier;
import internal.atlaslite.jcce.identity.IdentityDataSubtype;
import internal.atlaslite.jcce.identity.IdentityDataType;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.json.tree.PathFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.oidp.configuration.xml.schema.CFGIdentityData;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.text.ParseException;
import java.util.Collection;
import java.util.Comparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * T is not bounded, so castThis always succeeds through erasure; a subclass that binds T to
 * another type fails only where the caller assigns the result.
 */
public abstract class CFGOAuthAttrEntryBase<T>
  extends CFGXmlBase
  implements HasId, HasIsEnabled
  {
  /**
   * Only GuidComparator reads this classifier; the next four are the name-like classifiers that
   * NameComparator tests.
   */
  public static final IdentityDataClassifier GUID_CLASSIFIER = new IdentityDataClassifier(IdentityDataType.SYSTEM,IdentityDataSubtype.GUID);
  public static final IdentityDataClassifier USERNAME_CLASSIFIER = new IdentityDataClassifier(IdentityDataType.SYSTEM,IdentityDataSubtype.USERNAME);
  public static final IdentityDataClassifier USER_ID_CLASSIFIER = new IdentityDataClassifier(IdentityDataType.SYSTEM,IdentityDataSubtype.USER_ID);
  public static final IdentityDataClassifier PREFERRED_NAME_CLASSIFIER = new IdentityDataClassifier(IdentityDataType.SYSTEM,IdentityDataSubtype.PREFERRED_NAME);
  public static final IdentityDataClassifier EMAIL_CLASSIFIER = new IdentityDataClassifier(IdentityDataType.CONTACT,IdentityDataSubtype.EMAIL);
  /**
   * Typed as a comparator of a supertype of CFGOAuthAttrEntryBase<?>, so it can sort lists of any
   * concrete entry subclass.
   */
  public static final Comparator<? super CFGOAuthAttrEntryBase<?>> GUID_COMPARATOR = new GuidComparator();
  public static final Comparator<? super CFGOAuthAttrEntryBase<?>> NAME_COMPARATOR = new NameComparator();

  /**
   * Each constant carries the token written to and read from the valueType XML attribute.
   */
  public static enum ValueType
    implements XMLEnum<ValueType>
    {
    STRING("string"),
    INTEGER("integer"),
    BOOLEAN("boolean"),
    DATE("date");

    private final String m_xmlValue;

    ValueType(String xmlValue)
      {
      m_xmlValue = xmlValue;
      }

    @Override
    public String toXml()
      {
      return m_xmlValue;
      }

    @Override
    public ValueType[] enumValues()
      {
      return values();
      }

    @Override
    public ValueType fromXml(String value)
      {
      // STRING is passed along with the text, the same value the rest of this class treats as the
      // default type.
      return XMLEnumImpl.fromXml(value,STRING);
      }
    }

  private static final String ATTR_NAME = "name";
  private static final String ATTR_DATA_PATH = "dataPath";
  private static final String ATTR_VALUE_TYPE = "valueType";

  /**
   * Holds the enabled flag, defaulting to true. It is appended to the XML element, printed by
   * buildString and checked before validation runs.
   */
  private final XmlHasIsEnabledImpl m_isEnabledImpl;
  /**
   * Final and also returned as the id, so it cannot change after construction; equals, hashCode
   * and the comparators' fallback all use it.
   */
  private final String m_name;
  private String m_dataPath;
  private ValueType m_valueType;
  private CFGIdentityData m_identityData;

  /**
   * An entry built here is enabled, has type STRING because setValueType turns null into STRING,
   * and has no data path or identity data.
   */
  protected CFGOAuthAttrEntryBase(String name,String elementName)
    {
    super(elementName);
    m_isEnabledImpl = new XmlHasIsEnabledImpl(this,true);

    m_name = name;
    setValueType(null);
    }

  /**
   * Identity data is copied into a new CFGIdentityData, so later edits to the copy's identity data
   * leave the source untouched.
   */
  protected CFGOAuthAttrEntryBase(CFGOAuthAttrEntryBase<?> source)
    {
    super(source);
    m_isEnabledImpl = new XmlHasIsEnabledImpl(this,source.getIsEnabledImpl());

    m_name = source.getName();
    setDataPath(source.getDataPath());
    setValueType(source.getValueType());

    if(source.getIdentityData() != null)
      {
      setIdentityData(new CFGIdentityData(source.getIdentityData()));
      }
    }

  /**
   * When the valueType attribute is absent, the STRING default from getEnumAttributeNS applies,
   * and setValueType also maps a null result to STRING.
   */
  protected CFGOAuthAttrEntryBase(Element source)
    {
    super(source);
    m_isEnabledImpl = new XmlHasIsEnabledImpl(this,true,source);

    m_name = XMLUtil.getAttributeNS(source,Namespace.NULL,ATTR_NAME);
    setDataPath(XMLUtil.getAttributeNS(source,Namespace.NULL,ATTR_DATA_PATH));
    setValueType(XMLUtil.getEnumAttributeNS(source,Namespace.NULL,ATTR_VALUE_TYPE,ValueType.STRING));
    setIdentityData(newInstance(source,CFGIdentityData.getFactory()));
    }

  /**
   * Unchecked: the cast is erased, so nothing is checked at runtime.
   */
  @SuppressWarnings("unchecked")
  private T castThis()
    {
    return (T)this;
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

  public void setEnabled(boolean enabled)
    {
    getIsEnabledImpl().setEnabled(enabled);
    }

  public String getName()
    {
    return m_name;
    }

  /**
   * The id is the name, so aggregators keyed by id look entries up by name.
   */
  @Override
  public String getId()
    {
    return getName();
    }

  public String getDataPath()
    {
    return m_dataPath;
    }

  public T setDataPath(String dataPath)
    {
    m_dataPath = dataPath;
    return castThis();
    }

  public ValueType getValueType()
    {
    return m_valueType;
    }

  /**
   * Every write to m_valueType passes through here, so getValueType never returns null.
   */
  public T setValueType(ValueType valueType)
    {
    m_valueType = (valueType == null) ? ValueType.STRING : valueType;
    return castThis();
    }

  public CFGIdentityData getIdentityData()
    {
    return m_identityData;
    }

  public T setIdentityData(CFGIdentityData identityData)
    {
    m_identityData = identityData;
    return castThis();
    }

  // ==== Object ======================================================

  @Override
  public int hashCode()
    {
    // Uses the same fields as equals, plus the superclass hash, so equal entries hash alike.
    int result = super.hashCode();
    result = HashCodeUtil.hash(result,getName());
    result = HashCodeUtil.hash(result,getDataPath());
    result = HashCodeUtil.hash(result,getValueType());
    return HashCodeUtil.hash(result,getIdentityData());
    }

  @Override
  public boolean equals(Object rhs)
    {
    if(this == rhs)
      {
      return true;
      }
    else if(super.equals(rhs) && (rhs instanceof CFGOAuthAttrEntryBase))
      {
      CFGOAuthAttrEntryBase<?> that = (CFGOAuthAttrEntryBase<?>)rhs;
      // Value types are enum constants, so == is enough; identity data is compared through
      // ObjectUtil rather than directly.
      return StringUtil.areReferencesEqual(this.getName(),that.getName())
                && StringUtil.areReferencesEqual(this.getDataPath(),that.getDataPath())
                && (this.getValueType() == that.getValueType())
                && ObjectUtil.areReferencesEqual(this.getIdentityData(),that.getIdentityData());
      }
    else
      {
      return false;
      }
    }

  // ==== ValidatedItem ===============================================

  private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
    CollectionUtil.<ValidationItem>finalCollection(
      ATTR_DEF_ENABLED_DEFAULT_TRUE,
      new AttrDefString(ATTR_NAME,Required.REQUIRED),
      new AttrDefString(ATTR_DATA_PATH),
      new AttrDefEnum(ATTR_VALUE_TYPE,ValueType.STRING).defaultValue(ValueType.STRING),
      CFGIdentityData.ZERO_OR_ONE);

  @Override
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> definitions)
    {
    // The superclass fills the collection first. If it returns null, nothing is added and null is
    // passed on.
    definitions = super.getValidationItems(definitions);
    if(null != definitions)
      {
      definitions.addAll(VALIDATION_DEFINITIONS);
      }

    return definitions;
    }

  protected String getValidationNameQualifier()
    {
    // Gives validation messages a readable label even when the required name is missing.
    return StringUtil.isDefined(getName()) ? getName() : "misconfigured: no name";
    }

  @Override
  public void validate(ValidationMessages messages)
    {
    // A disabled entry is not validated at all, so its errors are never reported.
    if(isEnabled())
      {
      try(ValidationMessages contextMessages = messages.pushContext(this))
        {
        super.validate(contextMessages);

        // The path is parsed only to check its syntax; the result is discarded and a
        // ParseException becomes an error message.
        if(StringUtil.isDefined(getDataPath())) {
          try
            {
            PathFactory.parseJsonPath(getDataPath());
            }
          catch (ParseException e)
            {
            contextMessages.addError("JSON path error: " + e.getMessage());
            }
          }

        validate(contextMessages,getIdentityData());
        // Runs after the superclass, path and identity-data checks, so it sees every error those
        // steps added to this context.
        ConfigUtil.disableIfError(this,contextMessages);
        }
      }
    }

  // ==== XmlCreator ==================================================

  @Override
  public Element createElement(Document document)
    {
    Element result = super.createElement(document);

    getIsEnabledImpl().append(result);
    XMLUtil.setAttributeNS(result,Namespace.NULL,ATTR_NAME,getName());
    XMLUtil.setAttributeNS(result,Namespace.NULL,ATTR_DATA_PATH,getDataPath());
    // STRING is passed alongside the value, mirroring the default used when the attribute is read
    // back.
    XMLUtil.setAttributeNS(result,Namespace.NULL,ATTR_VALUE_TYPE,getValueType(),ValueType.STRING);
    append(result,getIdentityData());

    return result;
    }

  // ==== ToString ====================================================

  @Override
  public StringBuilder buildString(StringBuilder toBuildOn, int baseIndent)
    {
    toBuildOn = super.buildString(toBuildOn, baseIndent);
    // Fields are indented one level deeper than the header written by the superclass.
    StringUtil.toString(toBuildOn, this.getIsEnabledImpl(),baseIndent + 1);
    StringUtil.toString(toBuildOn, "Name", this.getName(),baseIndent + 1);
    StringUtil.toString(toBuildOn, "Data path", this.getDataPath(),baseIndent + 1);
    StringUtil.toString(toBuildOn, "Value type", this.getValueType(),baseIndent + 1);
    StringUtil.toString(toBuildOn, this.getIdentityData(),baseIndent + 1);
    return toBuildOn;
    }
  
  /**
   * Compares entries based on GUID priority.
   */
  private static class GuidComparator
    implements Comparator<CFGOAuthAttrEntryBase<?>>
    {
    /**
     * Example: GUID entries with priorities 2 and 5 give 2 - 5 = -3, so the priority-2 entry sorts
     * first. A GUID entry against a non-GUID entry gives -1, so GUID entries come first. Two
     * non-GUID entries fall back to name order.
     */
    @Override
    public int compare(CFGOAuthAttrEntryBase<?> o1,CFGOAuthAttrEntryBase<?> o2)
      {
      if(o1 == o2)
        {
        return 0;
        }
      else if((o1.getIdentityData() != null) && o1.getIdentityData().hasClassifier(GUID_CLASSIFIER))
        {
        int priority = o1.getIdentityData().getPriority();

        if((o2.getIdentityData() != null) && o2.getIdentityData().hasClassifier(GUID_CLASSIFIER))
          {
          return priority - o2.getIdentityData().getPriority();
          }
        else
          {
          return -1;
          }
        }
      else if((o2.getIdentityData() != null) && o2.getIdentityData().hasClassifier(IdentityDataType.SYSTEM,IdentityDataSubtype.GUID))
        {
        return 1;
        }
      else // default to name compare
        {
        return o1.getName().compareTo(o2.getName());
        }
      }
    }
  
  /**
   * Compares entries based on the priority of name-like identity data.
   */
  private static class NameComparator
    implements Comparator<CFGOAuthAttrEntryBase<?>>
    {
    /**
     * An entry counts as name-like when its identity data has any of the username, user id,
     * preferred name or email classifiers. Name-like entries sort before others and by ascending
     * priority among themselves; two entries that are not name-like are ordered by name.
     */
    @Override
    public int compare(CFGOAuthAttrEntryBase<?> o1,CFGOAuthAttrEntryBase<?> o2)
      {
      if(o1 == o2)
        {
        return 0;
        }
      else if((o1.getIdentityData() != null) && (o1.getIdentityData().hasClassifier(USERNAME_CLASSIFIER)
              || o1.getIdentityData().hasClassifier(USER_ID_CLASSIFIER) || o1.getIdentityData().hasClassifier(PREFERRED_NAME_CLASSIFIER) || o1.getIdentityData().hasClassifier(EMAIL_CLASSIFIER)))
        {
        int priority = o1.getIdentityData().getPriority();

        if((o2.getIdentityData() != null) && (o2.getIdentityData().hasClassifier(USERNAME_CLASSIFIER) 
                || o2.getIdentityData().hasClassifier(USER_ID_CLASSIFIER) || o2.getIdentityData().hasClassifier(PREFERRED_NAME_CLASSIFIER) || o2.getIdentityData().hasClassifier(EMAIL_CLASSIFIER)))
          {
          // The classifiers of the two entries may differ; only their priorities are compared, so
          // a priority-1 email entry sorts before a priority-3 username entry.
          return priority - o2.getIdentityData().getPriority();
          }
        else
          {
          return -1;
          }
        }
      else if((o2.getIdentityData() != null) && (o2.getIdentityData().hasClassifier(USERNAME_CLASSIFIER)
              || o2.getIdentityData().hasClassifier(USER_ID_CLASSIFIER) || o2.getIdentityData().hasClassifier(PREFERRED_NAME_CLASSIFIER) || o2.getIdentityData().hasClassifier(EMAIL_CLASSIFIER)))
        {
        return 1;
        }
      else // default to name compare
        {
        return o1.getName().compareTo(o2.getName());
        }
      }
    }

  }
// [EoF]
