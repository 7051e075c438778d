package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateStringValue;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds the IdFormat element: two format switches, a default format and three collections keyed by
 * effective format. It can be cloned as a template or have a template applied to it.
 */
public class CFGIdFormat extends CFGXmlBase implements HasApplyTemplate<CFGIdFormat>, HasCloneTemplate<CFGIdFormat>
{
  /**
   * Decides whether a format string is acceptable. validate uses it for the default format and
   * passes it on to every child entry's validation.
   */
  public interface HasIdFormatValidator
  {
    boolean isValidFormat(String format);
  }

  private static final String TAG_NAME = "IdFormat";
  private static final String ATTR_USE_TRANSIENT = "useTransient";
  private static final String ATTR_USE_PERSISTENT = "usePersistent";
  private static final String ATTR_DEFAULT = "default";

  private static final XMLBaseFactory<CFGIdFormat> FACTORY = new CFGFactoryBase<>(TAG_NAME)
  {
    @Override
    public CFGIdFormat newInstance(final Element element)
    {
      return new CFGIdFormat(element);
    }
  };

  /**
   * At most one IdFormat element may appear under its parent.
   */
  public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);

  /**
   * Formats in this set can be the default only if an enabled IdFormatAttribute maps them to a
   * principal attribute. validate compares the effective default against this set, not the raw
   * attribute value.
   */
  private static final Collection<? extends String> REQUIRES_ATTR = CollectionUtil.finalHashSet("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified",
    "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress", "urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName",
    "urn:oasis:names:tc:SAML:1.1:nameid-format:WindowsDomainQualifiedName", "urn:oasis:names:tc:SAML:2.0:nameid-format:kerberos");

  public static XMLBaseFactory<CFGIdFormat> getFactory()
  {
    return FACTORY;
  }

  private final TemplateBooleanValue m_useTransient = new TemplateBooleanValue(ATTR_USE_TRANSIENT, false);
  private final TemplateBooleanValue m_usePersistent = new TemplateBooleanValue(ATTR_USE_PERSISTENT, false);
  private final TemplateStringValue m_default = new TemplateStringValue(ATTR_DEFAULT);

  private final ConfigIdAggregator<CFGIdFormatAttribute> m_idFormatAttrMappings;
  private final ConfigIdAggregator<CFGIdFormatMapEntry> m_idFormatToIdFormat;
  private final ConfigIdAggregator<CFGRequestedSubjectId> m_requestedSubjectIds;

  public CFGIdFormat()
  {
    super(TAG_NAME);
    m_requestedSubjectIds = new ConfigIdAggregator<>(this);
    m_idFormatAttrMappings = new ConfigIdAggregator<>(this);
    m_idFormatToIdFormat = new ConfigIdAggregator<>(this);
  }

  /**
   * The aggregators must exist before the add calls below, which use them. Every entry is rebuilt
   * as a new instance rather than shared with the template, so later edits to one object do not
   * reach the other.
   */
  public CFGIdFormat(final CFGIdFormat template)
  {
    super(template);
    m_requestedSubjectIds = new ConfigIdAggregator<>(this);
    m_idFormatAttrMappings = new ConfigIdAggregator<>(this);
    m_idFormatToIdFormat = new ConfigIdAggregator<>(this);
    getUseTransientValue().copy(template.getUseTransientValue());
    getUsePersistentValue().copy(template.getUsePersistentValue());
    getDefaultValue().copy(template.getDefaultValue());
    for (final CFGIdFormatAttribute mapEntry : template.getIdFormatAttributes())
    {
      addIdFormatAttribute(new CFGIdFormatAttribute(mapEntry));
    }
    for (final CFGIdFormatMapEntry entry : template.getIdFormatMapEntries())
    {
      addIdFormatMapEntry(new CFGIdFormatMapEntry(entry));
    }
    for (final CFGRequestedSubjectId reqSubjectId : template.getRequestedSubjectIdAggregator().getValues())
    {
      addRequestedSubjectId(reqSubjectId.cloneTemplate());
    }
  }

  /**
   * Attribute values and child collections are read straight from the element; no duplicate
   * removal happens here, unlike the add methods.
   */
  private CFGIdFormat(final Element element)
  {
    super(element);
    getUseTransientValue().set(element);
    getUsePersistentValue().set(element);
    getDefaultValue().set(element);
    m_requestedSubjectIds = new ConfigIdAggregator<>(this, newCollection(element, CFGRequestedSubjectId.getFactory()));
    m_idFormatAttrMappings = new ConfigIdAggregator<>(this, newCollection(element, CFGIdFormatAttribute.getFactory()));
    m_idFormatToIdFormat = new ConfigIdAggregator<>(this, newCollection(element, CFGIdFormatMapEntry.getFactory()));
  }

  protected TemplateBooleanValue getUseTransientValue()
  {
    return m_useTransient;
  }

  protected TemplateBooleanValue getUsePersistentValue()
  {
    return m_usePersistent;
  }

  protected TemplateStringValue getDefaultValue()
  {
    return m_default;
  }

  protected ConfigIdAggregator<CFGRequestedSubjectId> getRequestedSubjectIdAggregator()
  {
    return m_requestedSubjectIds;
  }

  protected ConfigIdAggregator<CFGIdFormatAttribute> getIdFormatAttrMappingsAggregator()
  {
    return m_idFormatAttrMappings;
  }

  protected ConfigIdAggregator<CFGIdFormatMapEntry> getIdFormatToIdFormatAggregator()
  {
    return m_idFormatToIdFormat;
  }

  /**
   * Counts every entry, disabled or not, because the getters return all values, not only enabled
   * ones.
   */
  public boolean isEmpty()
  {
    return !getUseTransientValue().isSet()
           && !getUsePersistentValue().isSet()
           && !getDefaultValue().isSet()
           && getIdFormatAttributes().isEmpty()
           && getIdFormatMapEntries().isEmpty()
           && getRequestedSubjectIds().isEmpty();
  }

  /**
   * The template only fills gaps: a local entry that exists for the same format (or "from" format)
   * is kept. The lookups skip disabled entries, so a disabled local entry counts as missing and is
   * replaced by the template's copy.
   */
  @Override
  public void applyTemplate(final CFGIdFormat applyingTemplate)
  {
    getUseTransientValue().applyTemplate(applyingTemplate.getUseTransientValue());
    getUsePersistentValue().applyTemplate(applyingTemplate.getUsePersistentValue());
    getDefaultValue().applyTemplate(applyingTemplate.getDefaultValue());
    for (final CFGIdFormatAttribute mapEntry : applyingTemplate.getIdFormatAttributes())
    {
      if (getIdFormatAttributeByFormat(mapEntry.getFormat()) == null)
      {
        addIdFormatAttribute(new CFGIdFormatAttribute(mapEntry));
      }
    }
    for (final CFGIdFormatMapEntry entry : applyingTemplate.getIdFormatMapEntries())
    {
      if (getIdFormatMapEntryByFrom(entry.getFrom()) == null)
      {
        addIdFormatMapEntry(new CFGIdFormatMapEntry(entry));
      }
    }
    for (final CFGRequestedSubjectId sid : applyingTemplate.getRequestedSubjectIds())
    {
      if (getRequestedSubjectId(sid.getFormat()) == null)
      {
        addRequestedSubjectId(sid.cloneTemplate());
      }
    }
  }

  @Override
  public CFGIdFormat cloneTemplate()
  {
    return new CFGIdFormat(this);
  }

  /**
   * If transient format is to be used when requested subject identifier
   * matches transient identifier pattern. If false ID values that match transient identifier
   * pattern are never turned into SAML subjects with SAML transient identifier
   * format.
   *
   * @return true if transient format is turned on.
   */
  public boolean getUseTransient()
  {
    return getUseTransientValue().get();
  }

  /**
   * If transient format is to be used when requested subject identifier
   * matches transient identifier pattern. If false ID values that match transient identifier
   * pattern are never turned into SAML subjects with SAML transient identifier
   * format.
   *
   * @param useTransient If transient format is to be used when requested subject identifier
   *                     matches transient identifier pattern.
   */
  public void setUseTransient(final boolean useTransient)
  {
    getUseTransientValue().set(useTransient);
  }

  /**
   * getUsePersistent returns true if persistent format values are allowed to be
   * turned into subjects with persistent identifier format.
   *
   * @return true if persistent format is turned on.
   */
  public boolean getUsePersistent()
  {
    return getUsePersistentValue().get();
  }

  /**
   * If persistent format values are allowed to be turned into subjects with persistent
   * identifier format.
   *
   * @param usePersistent If persistent format is to be used
   */
  public void setUsePersistent(final boolean usePersistent)
  {
    getUsePersistentValue().set(usePersistent);
  }

  /**
   * getDefault returns the default format that is used if it is not specified for
   * a name/subject identifier.
   *
   * @return getDefault returns the default format that is used if it is not specified for
   * a name/subject identifier.
   */
  public String getDefault()
  {
    return getDefaultValue().get();
  }

  /**
   * setDefault sets the default format that is used if it is not specified for
   * a name/subject identifier.
   *
   * @param idformatDefault A default format
   */
  public void setDefault(final String idformatDefault)
  {
    getDefaultValue().set(idformatDefault);
  }

  /**
   * Normalized form of the default, used by all the default-format consistency checks in validate.
   */
  public String getEffectiveDefault()
  {
    return CFGIdFormatBase.getEffectiveFormat(getDefault());
  }

  /**
   * getIdFormatAttributes returns a collection of attribute mapping from identifier format to
   * principal attributes to be used as identifier format value.
   *
   * @return getIdFormatAttrMappings returns collection of attribute mapping from identifier format
   * to principal attributes to be used as identifier format value.
   */
  public Collection<? extends CFGIdFormatAttribute> getIdFormatAttributes()
  {
    return getIdFormatAttrMappingsAggregator().getValues();
  }

  /**
   * getEnabledIdFormatAttributes returns only the enabled attribute mappings from identifier format
   * to principal attributes to be used as identifier format value.
   *
   * @return getEnabledIdFormatAttributes returns enabled attribute mapping from identifier format
   * to principal attributes to be used as identifier format value.
   */
  public Collection<? extends CFGIdFormatAttribute> getEnabledIdFormatAttributes()
  {
    return ConfigUtil.getEnabledInstances(getIdFormatAttributes());
  }

  /**
   * setIdFormatAttributes provide a collection of Attribute mapping from identifier
   * format to principal attributes to be used as identifier format value.
   *
   * @param mappings A collection of attribute mapping from identifier format to
   *                 principal attributes to be used as identifier format value.
   */
  public void setIdFormatAttributes(final Collection<? extends CFGIdFormatAttribute> mappings)
  {
    getIdFormatAttrMappingsAggregator().setValues(mappings);
  }

  /**
   * addIdFormatAttribute add a single attribute mapping from identifier format to
   * principal attributes to be used as identifier format value.
   *
   * @param mapping A attribute mapping from identifier format to principal attributes to
   *                be used as identifier format value.
   */
  public void addIdFormatAttribute(final CFGIdFormatAttribute mapping)
  {
    // Removing by format first keeps at most one mapping per effective format, so adding replaces
    // any existing one. A null mapping is ignored.
    if (mapping != null)
    {
      removeIdFormatAttribute(mapping.getFormat());
      getIdFormatAttrMappingsAggregator().addValue(mapping);
    }
  }

  /**
   * removeIdFormatAttribute removes a single attribute mapping from identifier format to
   * principal attributes to be used as identifier format value.
   *
   * @param format The identifier format of the attribute mapping to remove.
   * @return An attribute mapping from identifier format to principal
   * attributes to be used as identifier format value.
   */
  public CFGIdFormatAttribute removeIdFormatAttribute(final String format)
  {
    // An undefined format removes nothing and returns null.
    if (StringUtil.isDefined(format))
    {
      return getIdFormatAttrMappingsAggregator().removeValue(CFGIdFormatAttribute.getEffectiveFormat(format));
    }
    return null;
  }

  public CFGIdFormatAttribute getIdFormatAttributeByFormat(final String format)
  {
    CFGIdFormatAttribute mapping = null;
    if (StringUtil.isDefined(format))
    {
      mapping = getIdFormatAttrMappingsAggregator().getValue(CFGIdFormatAttribute.getEffectiveFormat(format));
    }
    // A disabled mapping is reported as absent, so callers see only enabled mappings.
    return mapping != null && mapping.isEnabled() ? mapping : null;
  }

  /**
   * getIdFormatMapEntries returns a collection of identifier format map entries.
   *
   * @return A collection of identifier format map entries.
   */
  public Collection<? extends CFGIdFormatMapEntry> getIdFormatMapEntries()
  {
    return getIdFormatToIdFormatAggregator().getValues();
  }

  /**
   * getEnabledIdFormatMapEntries returns a collection of enabled identifier format map entries.
   *
   * @return A collection of enabled identifier format map entries.
   */
  public Collection<? extends CFGIdFormatMapEntry> getEnabledIdFormatMapEntries()
  {
    return ConfigUtil.getEnabledInstances(getIdFormatMapEntries());
  }

  /**
   * setIdFormatMapEntries provide a collection of Identifier Format Mappings
   * used to convert one format to another.
   *
   * @param maps A collection of format to format mappings
   */
  public void setIdFormatMapEntries(final Collection<? extends CFGIdFormatMapEntry> maps)
  {
    getIdFormatToIdFormatAggregator().setValues(maps);
  }

  /**
   * addIdFormatMapEntry Adds a format to format mapping
   *
   * @param entry Format to format mapping to add
   */
  public void addIdFormatMapEntry(final CFGIdFormatMapEntry entry)
  {
    if (entry != null)
    {
      // Same replace-by-key rule as addIdFormatAttribute, keyed on the "from" format.
      removeIdFormatMapEntry(entry.getFrom());
      getIdFormatToIdFormatAggregator().addValue(entry);
    }
  }

  /**
   * removeIdFormatMapEntry remove a single format to format mapping from
   * the configuration.
   *
   * @param from Identifier of format to format mapping entry format specifier to be removed
   * from the list of format to format mappings.
   * @return A single format to format mapping that has been removed or null if there was no value that matches
   */
  public CFGIdFormatMapEntry removeIdFormatMapEntry(final String from)
  {
    if (StringUtil.isDefined(from))
    {
      return getIdFormatToIdFormatAggregator().removeValue(CFGIdFormatMapEntry.getEffectiveFormat(from));
    }
    return null;
  }

  /**
   * getIdFormatMapEntryByFrom Gets format to format mapping that matches from format.
   *
   * @param from Name to find.
   * @return A format to format mapping that matches name, null if not found.
   */
  public CFGIdFormatMapEntry getIdFormatMapEntryByFrom(final String from)
  {
    CFGIdFormatMapEntry entry = null;
    if (StringUtil.isDefined(from))
    {
      entry = getIdFormatToIdFormatAggregator().getValue(CFGIdFormatMapEntry.getEffectiveFormat(from));
    }
    // A disabled entry is reported as absent.
    return entry != null && entry.isEnabled() ? entry : null;
  }

  /**
   * Retrieve the collection of requested subject identifiers supported.
   *
   * @return Return the collection of Requested Subject Identifiers
   */
  public Collection<? extends CFGRequestedSubjectId> getRequestedSubjectIds()
  {
    return getRequestedSubjectIdAggregator().getValues();
  }

  public Collection<? extends CFGRequestedSubjectId> getEnabledRequestedSubjectIds()
  {
    return ConfigUtil.getEnabledInstances(getRequestedSubjectIds());
  }

  /**
   * Retrieve the enabled requested subject identifier matching the given format.
   *
   * @param format the Requested Subject Identifier format to find.
   * @return The matching Requested Subject Identifier, null if not found or not enabled.
   */
  public CFGRequestedSubjectId getRequestedSubjectId(final String format)
  {
    // Unlike the other lookups, the format is normalized without a defined-value check first.
    final CFGRequestedSubjectId requestedSubjectId = getRequestedSubjectIdAggregator().getValue(CFGRequestedSubjectId.getEffectiveFormat(format));
    // A disabled entry is reported as absent.
    return requestedSubjectId != null && requestedSubjectId.isEnabled() ? requestedSubjectId : null;
  }

  /**
   * Replace the existing collection of requested subject identifier formats with
   * the provided collection of requested subject formats.
   *
   * @param requestedSubjectIds Provide the collection of requested subject identifiers.
   */
  public void setRequestedSubjectIds(final Collection<? extends CFGRequestedSubjectId> requestedSubjectIds)
  {
    getRequestedSubjectIdAggregator().setValues(requestedSubjectIds);
  }

  /**
   * Add a single requested subject identifier to the collection of requested subject
   * identifier formats supported by the configuration.
   *
   * @param requestedSubjectId A requested subject identifier format to add.
   */
  public void addRequestedSubjectId(final CFGRequestedSubjectId requestedSubjectId)
  {
    if (requestedSubjectId != null)
    {
      // Replaces any entry with the same effective format; a null argument is ignored.
      removeRequestedSubjectId(requestedSubjectId.getFormat());
      getRequestedSubjectIdAggregator().addValue(requestedSubjectId);
    }
  }

  /**
   * Remove a Requested Subject Identifier by format.
   *
   * @param format the Requested Subject Identifier format to remove.
   */
  public CFGRequestedSubjectId removeRequestedSubjectId(final String format)
  {
    if (StringUtil.isDefined(format))
    {
      return getRequestedSubjectIdAggregator().removeValue(CFGRequestedSubjectId.getEffectiveFormat(format));
    }
    return null;
  }

  /**
   * Remove a Requested Subject Identifier.
   *
   * @param requestedSubjectId the Requested Subject Identifier to remove.
   */
  public CFGRequestedSubjectId removeRequestedSubjectId(final CFGRequestedSubjectId requestedSubjectId)
  {
    if (requestedSubjectId != null)
    {
      return removeRequestedSubjectId(requestedSubjectId.getFormat());
    }
    return null;
  }

  /**
   * The boolean defaults here match the false defaults of the template values above.
   */
  private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
    new AttrDefBoolean(ATTR_USE_TRANSIENT).defaultValue(false),
    new AttrDefBoolean(ATTR_USE_PERSISTENT).defaultValue(false),
    new AttrDefString(ATTR_DEFAULT),
    CFGIdFormatAttribute.ELEMENT_DEF_ZERO_OR_MORE,
    CFGIdFormatMapEntry.ELEMENT_DEF_ZERO_OR_MORE,
    CFGRequestedSubjectId.ELEMENT_DEF_ZERO_OR_MORE);

  @Override
  public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> xsdDefinitions)
  {
    final Collection<ValidationItem> xsdItems = super.getValidationItems(xsdDefinitions);
    // The superclass may return null; in that case nothing is added and null is returned.
    if (null != xsdItems)
    {
      xsdItems.addAll(VALIDATION_DEFINITIONS);
    }
    return xsdItems;
  }

  /**
   * In mitigate-errors mode, an inconsistent default is reset with a warning instead of failing
   * with an error. scimReadOnly skips the cross-checks against mappings and switches, but the
   * format-validity check still runs.
   */
  public void validate(final ValidationMessages messages, final HasIdFormatValidator hasValidator, final boolean scimReadOnly)
  {
    try (final ValidationMessages errors = messages.pushContext(this))
    {
      super.validate(errors);
      if (StringUtil.isDefined(getDefault()))
      {
        if (!hasValidator.isValidFormat(getDefault()))
        {
          if (errors.isMitigateErrors())
          {
            errors.addWarning("Invalid \"" + ATTR_DEFAULT + "\" format: " + getDefault() + ". Resetting default format.");
            getDefaultValue().reset();
          }
          else
          {
            errors.addError("Invalid \"" + ATTR_DEFAULT + "\" format: " + getDefault());
          }
        }
        // Only the first matching rule of this chain applies. The mapping rule is tested before
        // the persistent and transient rules.
        if (!scimReadOnly)
        {
          // The required mapping must be enabled, because getIdFormatAttributeByFormat ignores
          // disabled ones.
          if (REQUIRES_ATTR.contains(getEffectiveDefault()) && getIdFormatAttributeByFormat(getEffectiveDefault()) == null)
          {
            if (errors.isMitigateErrors())
            {
              errors.addWarning("\"Default\" format \"" + getEffectiveDefault() + "\" requires a mapping to a principal attribute. Resetting default format.");
              getDefaultValue().reset();
            }
            else
            {
              errors.addError("\"Default\" format \"" + getEffectiveDefault() + "\" requires a mapping to a principal attribute.");
            }
          }
          else if ("urn:oasis:names:tc:SAML:2.0:nameid-format:persistent".equals(getEffectiveDefault()) && !getUsePersistent())
          {
            if (errors.isMitigateErrors())
            {
              errors.addWarning("\"Default\" format specifies \"persistent\" but persistent format is not enabled. Resetting default format.");
              getDefaultValue().reset();
            }
            else
            {
              errors.addError("\"Default\" format specifies \"persistent\" but persistent format is not enabled.");
            }
          }
          else if ("urn:oasis:names:tc:SAML:2.0:nameid-format:transient".equals(getEffectiveDefault()) && !getUseTransient())
          {
            if (errors.isMitigateErrors())
            {
              errors.addWarning("\"Default\" format specifies \"transient\" but transient format is not enabled. Resetting default format.");
              getDefaultValue().reset();
            }
            else
            {
              errors.addError("\"Default\" format specifies \"transient\" but transient format is not enabled.");
            }
          }
        }
      }
      // Mainly for Requested Subject ID aggregated data. For simplicity iterate over get
      // method rather than mixing aggregate method and bean definitions.
      getRequestedSubjectIdAggregator().validate(errors);
      // Each entry's validation needs the format validator, which the aggregator's own validation
      // does not get.
      for (final CFGRequestedSubjectId reqSubId : getRequestedSubjectIds())
      {
        reqSubId.validate(errors, hasValidator);
      }

      // Mainly for Identifier Format Attribute mappings aggregated data. For simplicity iterate
      // over get method rather than mixing aggregate method and bean definitions.
      getIdFormatAttrMappingsAggregator().validate(errors);
      for (final CFGIdFormatAttribute idFormatMap : getIdFormatAttributes())
      {
        idFormatMap.validate(errors, hasValidator);
      }

      // Mainly for Identifier Format to Format mappings aggregated data. For simplicity iterate
      // over get method rather than mixing aggregate method and bean definitions.
      getIdFormatToIdFormatAggregator().validate(errors);
      for (final CFGIdFormatMapEntry idFormatMap : getIdFormatMapEntries())
      {
        idFormatMap.validate(errors, hasValidator);
      }
    }
  }

  @Override
  public Element createElement(final Document parentDoc)
  {
    // Attributes are written first, then the children in the same order as the validation
    // definitions.
    final Element element = super.createElement(parentDoc);
    getUseTransientValue().append(element);
    getUsePersistentValue().append(element);
    getDefaultValue().append(element);
    append(element, getIdFormatAttributes());
    append(element, getIdFormatMapEntries());
    getRequestedSubjectIdAggregator().append(element);
    return element;
  }

  @Override
  public StringBuilder buildString(final StringBuilder sb, final int tabIndex)
  {
    final StringBuilder result = super.buildString(sb, tabIndex);
    StringUtil.toString(result, "Use Transient", getUseTransientValue(), tabIndex + 1);
    StringUtil.toString(result, "Use Persistent", getUsePersistentValue(), tabIndex + 1);
    StringUtil.toString(result, "Default", getDefaultValue(), tabIndex + 1);
    StringUtil.toString(result, getIdFormatAttributes(), tabIndex + 1);
    StringUtil.toString(result, getIdFormatMapEntries(), tabIndex + 1);
    StringUtil.toString(result, getRequestedSubjectIdAggregator(), tabIndex + 1);
    return result;
  }
}
