/*
 * Models one IdFormatAttribute XML element that maps an identifier format to a principal attribute
 * name. Instances are built from a DOM element through the factory, from two strings, or as a
 * copy, and createElement writes them back as two attributes. Identity, lookup by format, equality
 * and hashing all go through the effective form of the format rather than the raw text. Validation
 * runs only through the overload that takes a caller-supplied format validator; the plain override
 * does nothing.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGIdFormatAttribute extends CFGIdFormatBase
{
  private static final String TAG_NAME = "IdFormatAttribute";
  private static final String ATTR_FORMAT = "format";
  private static final String ATTR_ATTRIBUTE_NAME = "attributeName";

  private static final XMLBaseFactory<CFGIdFormatAttribute> FACTORY = new CFGFactoryBase<CFGIdFormatAttribute>(TAG_NAME)
  {
    @Override
    public CFGIdFormatAttribute newInstance(final Element element)
    {
      return new CFGIdFormatAttribute(element);
    }
  };

  public static XMLBaseFactory<CFGIdFormatAttribute> getFactory()
  {
    return FACTORY;
  }

  /**
   * Lets a parent's validation definitions accept zero or more of these elements under the
   * factory's qualified name.
   */
  public static final ValidationItem ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE);

  private String m_format;
  private String m_attrName;

  public CFGIdFormatAttribute(final String format, final String attrName)
  {
    super(TAG_NAME);
    setFormat(format);
    setAttrName(attrName);
  }

  public CFGIdFormatAttribute(final CFGIdFormatAttribute original)
  {
    super(original);
    setFormat(original.getFormat());
    setAttrName(original.getAttrName());
  }

  private CFGIdFormatAttribute(final Element element)
  {
    super(element);
    // Both attributes are read in the null namespace, the same one createElement writes to, so a
    // written element reads back the same values.
    setFormat(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_FORMAT));
    setAttrName(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_ATTRIBUTE_NAME));
  }

  /**
   * The identity is the effective form of the format, not the raw text, so it matches the keys
   * CFGIdFormat passes to its aggregator when removing or looking up by format.
   */
  public String getId()
  {
    return getEffectiveFormat();
  }

  public String getFormat()
  {
    return m_format;
  }

  public void setFormat(final String format)
  {
    m_format = StringUtil.notEmpty(format);
  }

  public boolean isFormat(final String format)
  {
    // Returns false when either side is undefined; otherwise only the effective forms are
    // compared, so two raw strings with the same effective form match.
    if (StringUtil.isDefined(format) && StringUtil.isDefined(getFormat()))
    {
      return getEffectiveFormat(format).equals(getEffectiveFormat(getFormat()));
    }
    return false;
  }

  public String getEffectiveFormat()
  {
    return getEffectiveFormat(getFormat());
  }

  public String getAttrName()
  {
    return m_attrName;
  }

  public void setAttrName(final String attrName)
  {
    m_attrName = StringUtil.notEmpty(attrName);
  }

  private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
    new AttrDefString(ATTR_FORMAT, Required.REQUIRED),
    new AttrDefString(ATTR_ATTRIBUTE_NAME));

  @Override
  public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> xsdDefinitions)
  {
    final Collection<ValidationItem> xsdItems = super.getValidationItems(xsdDefinitions);
    if (null != xsdItems)
    {
      xsdItems.addAll(VALIDATION_DEFINITIONS);
    }
    return xsdItems;
  }

  public void validate(final ValidationMessages messages, final CFGIdFormat.HasIdFormatValidator hasValidator)
  {
    // Disabled entries are skipped entirely and add no messages.
    if (isEnabled())
    {
      try (final ValidationMessages errors = messages.pushNestedEntityContext(this))
      {
        super.validate(errors);
        if (StringUtil.isDefined(getFormat()) && !hasValidator.isValidFormat(getFormat()))
        {
          errors.addError("Invalid identifier format: " + getFormat());
        }
        // A defined format with no attribute name is reported only as information, not as an
        // error.
        if (!StringUtil.isDefined(getAttrName()) && StringUtil.isDefined(getFormat()))
        {
          errors.addInformation("A randomly-generated identifier will be used for " + getEffectiveFormat(getFormat()));
        }
        // Runs last, after every message for this entry has been recorded in the pushed context.
        ConfigUtil.disableIfError(this, errors);
      }
    }
  }

  /**
   * Because this does nothing, the base validate runs only from the two-argument overload above.
   */
  @Override
  public void validate(final ValidationMessages messages)
  {
    // Prevent inappropriate validation use. Use #validate(ValidationMessages, HasIdFormatValidator)
  }

  @Override
  public Element createElement(final Document parentDoc)
  {
    final Element element = super.createElement(parentDoc);
    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_FORMAT, getFormat());
    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ATTRIBUTE_NAME, getAttrName());
    return element;
  }

  @Override
  public int hashCode()
  {
    // Hashes the effective format and the attribute name ignoring case, matching equals so that
    // equal objects hash alike.
    return HashCodeUtil.hashIgnoreCase(HashCodeUtil.hash(super.hashCode(), getEffectiveFormat(getFormat())), getAttrName());
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // The instanceof test must pass before the casts below are reached.
    boolean result = super.equals(obj) && obj instanceof CFGIdFormatAttribute;
    if (result)
    {
      // Formats are compared by effective form, attribute names ignoring case, so "mail" and
      // "Mail" make equal objects.
      result = StringUtil.areReferencesEqual(getEffectiveFormat(getFormat()), getEffectiveFormat(((CFGIdFormatAttribute)obj).getFormat())) &&
               StringUtil.areReferencesEqualIgnoreCase(getAttrName(), ((CFGIdFormatAttribute)obj).getAttrName());
    }
    return result;
  }

  @Override
  public StringBuilder buildString(final StringBuilder sb, final int tabIndex)
  {
    final StringBuilder result = super.buildString(sb, tabIndex);
    StringUtil.toString(result, "Format identifier", getFormat(), tabIndex + 1);
    StringUtil.toString(result, "Attribute local name", getAttrName(), tabIndex + 1);
    return result;
  }
}
