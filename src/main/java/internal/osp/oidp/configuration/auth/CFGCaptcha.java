/*
 * Holds the Captcha configuration element: whether it is on, which CAPTCHA type is used, how many
 * attempts are allowed before one is required, and an optional ReCaptcha2 child with keys, theme
 * and widget options. An instance is built from a namespace and name, copied from another
 * instance, or read from a DOM element through the static factory; each setter normalizes null to
 * a default, so getters never return null enums. The validation definitions describe the allowed
 * attributes and children, validate() checks the settings only while enabled, and createElement()
 * writes the same attributes back to XML. The nested classes follow the same read, validate and
 * write pattern for the key-bearing child.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGCaptcha
  extends CFGBase
  implements HasIsEnabled
{
  /**
   * Maps each CAPTCHA type to the exact string stored in the XML type attribute.
   */
  public enum CaptchaType implements XMLEnum<CaptchaType>
  {
    NONE("none"),
    RECAPTCHA("reCAPTCHA"),
    RECAPTCHA2("reCAPTCHA2"),
    HCAPTCHA2("hCAPTCHA2");

    private final String m_xml;
    private CaptchaType(String type) { m_xml = type; }

    /**
     * Matches value case-insensitively against each constant's XML string and returns the receiver
     * when nothing matches, so the receiver acts as the fallback: NONE.fromXml("recaptcha2") gives
     * RECAPTCHA2, while NONE.fromXml("other") gives NONE.
     */
    @Override
    public CaptchaType fromXml(String value)
    {
      CaptchaType result = this;
      for (CaptchaType type : values()) {
        if (type.toXml().equalsIgnoreCase(value)) {
          result = type;
          break;
        }
      }
      return result;
    }

    @Override
    public String toXml() { return m_xml; }

    @Override
    public CaptchaType[] enumValues() { return values(); }
  }

  private static final String TAG_NAME = "Captcha";

  private final XmlHasIsEnabledImpl m_isEnabledImpl;

  /**
   * Shared factory that builds an instance from a parsed element whose tag is TAG_NAME, through
   * the private element constructor.
   */
  private static final XMLBaseFactory<CFGCaptcha> FACTORY = new CFGFactoryBase<CFGCaptcha>(TAG_NAME)
  {
    @Override
    public CFGCaptcha newInstance(Element element) { return new CFGCaptcha(element); }
  };
  public static XMLBaseFactory<CFGCaptcha> getFactory() { return FACTORY; }

  private static final String ATTR_TYPE = "type";
  private CaptchaType m_type;

  private static final String ATTR_ATTEMPTS_BEFORE = "attemptsBeforeRequired";
  /**
   * Parsed and validated in the range 0 to Integer.MAX_VALUE, with 0 as the default.
   */
  private int m_attemptsBeforeRequired;


  /**
   * Starts enabled, with type NONE (setType maps null to NONE), zero attempts and no ReCaptcha2
   * child.
   */
  public CFGCaptcha(String namespace, String name)
  {
    super(namespace, name, TAG_NAME);
    this.m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);

    setType(null);
    setAttemptsBeforeRequired(0);
  }

  /**
   * Copies every field, giving the copy its own ReCaptcha2 child through that class's copy
   * constructor so the two objects share no child instance.
   */
  public CFGCaptcha(CFGCaptcha other)
  {
    super(other);
    this.m_isEnabledImpl = new XmlHasIsEnabledImpl(this, other.getIsEnabledImpl());

    setType(other.getType());
    setReCaptcha2((null != other.getReCaptcha2Internal()) ? new CFGCaptcha.CFGReCaptcha2(other.getReCaptcha2Internal()) : null);

    setAttemptsBeforeRequired(other.getAttemptsBeforeRequired());
  }

  /**
   * Reads the type, the optional ReCaptcha2 child and the attempts count from the element, falling
   * back to NONE and 0 when the attributes are absent.
   */
  private CFGCaptcha(Element element)
  {
    super(element);

    this.m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);

    // setType rejects RECAPTCHA (v1); in that case the message is kept as a construction warning
    // and the type becomes RECAPTCHA2, so loading the element does not fail.
    try {
      setType(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_TYPE, CaptchaType.NONE));
    }
    catch (IllegalArgumentException e) {
      getConstructionMessages().addConstructionWarning(e.getMessage());
      setType(CaptchaType.RECAPTCHA2);
    }
    setReCaptcha2(newInstance(element, CFGReCaptcha2.getFactory()));

    setAttemptsBeforeRequired(XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_ATTEMPTS_BEFORE, 0));
  }

  protected XmlHasIsEnabledImpl getIsEnabledImpl() { return m_isEnabledImpl; }

  @Override
  public boolean isEnabled() { return getIsEnabledImpl().isEnabled(); }
  public void setEnabled(boolean value) { getIsEnabledImpl().setEnabled(value); }

  public CaptchaType getType() { return m_type; }
  /** Configure the CAPTCHA type.
   *
   * @param value The CAPTCHA type. If unspecified {@link CaptchaType#NONE} is used.
   * @throws IllegalArgumentException If the specified type is unsupported.
   */
  public void setType(CaptchaType value) throws IllegalArgumentException
  {
    if ((null != value)
      && (CaptchaType.RECAPTCHA == value)) {
      throw new IllegalArgumentException("Google reCAPTCHA v1 is no longer supported.");
    }
    m_type = ((null != value) ? value : CaptchaType.NONE);
  }

  public int getAttemptsBeforeRequired() { return m_attemptsBeforeRequired; }
  public void setAttemptsBeforeRequired(int attemptsBeforeRequired) { this.m_attemptsBeforeRequired = attemptsBeforeRequired; }

  /**
   * Gives the child through its base type only for the two types that use it; for NONE it returns
   * null even when a child is stored.
   */
  public CFGCaptcha.CFGReCaptchaBase getReCaptchaCommon()
  {
    switch(getType()) {
      case HCAPTCHA2:
      case RECAPTCHA2:
        return getReCaptcha2Internal();

      default:
        return null;
    }
  }

  /**
   * Same type check as getReCaptchaCommon but typed as CFGReCaptcha2; code that must reach the
   * stored child whatever the type uses getReCaptcha2Internal.
   */
  public CFGReCaptcha2 getReCaptcha2()
  {
    switch(getType()) {
      case HCAPTCHA2:
      case RECAPTCHA2:
        return getReCaptcha2Internal();

      default:
        return null;
    }
  }

  protected CFGCaptcha.CFGReCaptcha2 getReCaptcha2Internal() { return m_recaptcha2; }
  public void setReCaptcha2(CFGCaptcha.CFGReCaptcha2 recaptcha2) { this.m_recaptcha2 = recaptcha2; } private CFGCaptcha.CFGReCaptcha2 m_recaptcha2;

  /**
   * Schema for this element: the shared enabled attribute defaulting to true, type defaulting to
   * NONE, attempts from 0 upward defaulting to 0, and at most one ReCaptcha2 child.
   */
  private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new ValidationItem[]
  { // useful constants
    ATTR_DEF_ENABLED_DEFAULT_TRUE,
    // attributes
    new AttrDefEnum(ATTR_TYPE, CaptchaType.NONE).defaultValue(CaptchaType.NONE),
    new AttrDefInteger(ATTR_ATTEMPTS_BEFORE, 0, Integer.MAX_VALUE).defaultValue(0),
    // child elements
    CFGCaptcha.CFGReCaptcha2.ELEMENT_DEF_ZERO_OR_ONE
  });

  @Override
  public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
  {
    Collection<ValidationItem> dst = super.getValidationItems(items);
    if (null != dst) {
      dst.addAll(VALIDATION_DEFINITIONS);
    }
    return dst;
  }

  @Override
  public void validate(ValidationMessages messages)
  {
    if (!isEnabled()) {
      return; // don't validate if disabled
    }

    // All messages are recorded under this entity's context, and the try-with-resources closes
    // that context when validation ends.
    try (ValidationMessages contextMessages = messages.pushEntityContext(this)) {
      super.validate(contextMessages);

      // Only HCAPTCHA2 and RECAPTCHA2 need the child; for NONE no child check runs.
      switch(getType()) {
        case HCAPTCHA2:
        case RECAPTCHA2:
          if (null == getReCaptcha2Internal()) {
            contextMessages.addError("reCAPTCHA or hCaptcha 2.0 is specified but no configuration was supplied.");
          }
          else {
            validate(contextMessages, getReCaptcha2Internal());
          }
          break;
      }

      // Runs after every check above, so it sees all errors recorded for this entity.
      ConfigUtil.disableIfError(this, contextMessages);
    }
  }

  @Override
  public Element createElement(Document document)
  {
    Element element = super.createElement(document);

    getIsEnabledImpl().append(element);
    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_TYPE, getType(), CaptchaType.NONE);
    XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ATTEMPTS_BEFORE, getAttemptsBeforeRequired(), 0);
    append(element, getReCaptcha2Internal());

    return element;
  }

  @Override
  public StringBuilder buildString(StringBuilder builder, int indent)
  {
    builder = super.buildString(builder, indent);

    StringUtil.toString(builder, getIsEnabledImpl(), indent + 1);
    StringUtil.toString(builder, "Type", getType(), indent + 1);
    StringUtil.toString(builder, "Attempts before required", getAttemptsBeforeRequired(), indent + 1);

    StringUtil.toString(builder, getReCaptcha2Internal(), indent + 1);

    return builder;
  }

  /**
   * Shared part of a CAPTCHA provider's settings: a theme attribute plus PublicKey and PrivateKey
   * child elements in the same namespace as the element.
   */
  public abstract static class CFGReCaptchaBase
    extends XMLBase
  {
    private static final String ATTR_THEME = "theme";
    private static final String TAG_PUBLIC_KEY = "PublicKey";

    private static final String TAG_PRIVATE_KEY = "PrivateKey";

    protected CFGReCaptchaBase(String name)
    {
      super(name, CFGOConstants.CFGO_NS);
    }

    protected CFGReCaptchaBase(CFGCaptcha.CFGReCaptchaBase other)
    {
      super(other);
      setTheme(other.getTheme());
      setPublicKey(other.getPublicKey());
      setPrivateKey(other.getPrivateKey());
    }

    /**
     * The theme attribute is read with no namespace, while both key elements are looked up in the
     * element's own namespace.
     */
    protected CFGReCaptchaBase(Element element)
    {
      super(element);
      setTheme(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_THEME));
      setPublicKey(XMLUtil.getNS(element, getNamespace(), TAG_PUBLIC_KEY));
      setPrivateKey(XMLUtil.getNS(element, getNamespace(), TAG_PRIVATE_KEY));
    }

    /**
     * Called from setTheme, and so from the constructors of this base class before any subclass
     * field is set; an override must not rely on instance state, which holds for CFGReCaptcha2
     * since it returns a static constant.
     */
    protected abstract String getDefaultTheme();

    public String getTheme() { return m_theme; }
    /**
     * An undefined value, as judged by StringUtil.isDefined, is replaced by the subclass default
     * theme, so getTheme returns the default rather than the given value.
     */
    public void setTheme(String value) { m_theme = (StringUtil.isDefined(value) ? value : getDefaultTheme()); } private String m_theme;

    public String getPublicKey() { return m_publicKey; }
    public void setPublicKey(String value) { m_publicKey = value; } private String m_publicKey;

    public String getPrivateKey() { return m_privateKey; }
    public void setPrivateKey(String value) { m_privateKey = value; } private String m_privateKey;

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new ValidationItem[]
    { // attributes
      new AttrDefString(ATTR_THEME),
      // child elements
      new ElementDefStaticChild(TAG_PUBLIC_KEY, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE),
      new ElementDefStaticChild(TAG_PRIVATE_KEY, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE)
    });

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
    {
      Collection<ValidationItem> dst = super.getValidationItems(items);
      if (null != dst) {
        dst.addAll(VALIDATION_DEFINITIONS);
      }
      return dst;
    }

    @Override
    public void validate(ValidationMessages messages)
    {
      try (ValidationMessages contextMessages = messages.pushContext(this)) {
        super.validate(contextMessages);
        if (!StringUtil.isDefined(getPrivateKey())) {
          contextMessages.addError("Missing private key value.");
        }
        if (!StringUtil.isDefined(getPublicKey())) {
          contextMessages.addError("Missing public key value.");
        }
      }
    }

    @Override
    public Element createElement(Document document)
    {
      Element element = super.createElement(document);
      XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_THEME, getTheme(), getDefaultTheme());
      if (StringUtil.isDefined(getPublicKey())) {
        XMLUtil.setNS(element, getNamespace(), TAG_PUBLIC_KEY, getPublicKey());
      }
      if (StringUtil.isDefined(getPrivateKey())) {
        XMLUtil.setNS(element, getNamespace(), TAG_PRIVATE_KEY, getPrivateKey());
      }
      return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent)
    {
      builder = super.buildString(builder, indent);
      StringUtil.toString(builder, "Theme", getTheme(), indent + 1);
      StringUtil.toString(builder, "Public key", getPublicKey(), indent + 1);
      StringUtil.toStringSensitive(builder, "Private key", getPrivateKey(), indent + 1);
      return builder;
    }
  }

  /**
   * The ReCaptcha2 element, used for both RECAPTCHA2 and HCAPTCHA2 types, adding the dataType and
   * dataSize options to the keys and theme; its theme defaults to "light".
   */
  public static class CFGReCaptcha2
    extends CFGCaptcha.CFGReCaptchaBase
  {
    public static final String RECAPTCHA2_THEME_VALUE_LIGHT = "light";
    public static final String RECAPTCHA2_THEME_VALUE_WHITE = "dark";

    private static final String TAG_NAME = "ReCaptcha2";

    private static final XMLBaseFactory<CFGReCaptcha2> FACTORY = new CFGFactoryBase<CFGReCaptcha2>(TAG_NAME)
    {
      @Override
      public CFGReCaptcha2 newInstance(Element element) { return new CFGReCaptcha2(element); }
    };
    public static XMLBaseFactory<CFGReCaptcha2> getFactory() { return FACTORY; }

    /**
     * Shared definition allowing at most one ReCaptcha2 child, used in the parent's validation
     * definitions.
     */
    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);

    private static final String RECAPTCHA_THEME_VALUE_DEFAULT = RECAPTCHA2_THEME_VALUE_LIGHT;

    private static final String ATTR_DATA_TYPE = "dataType";

    public enum DataType implements XMLEnum<DataType>
    {
      DEFAULT("default"),
      AUDIO("audio"),
      IMAGE("image");

      private final String m_xml;
      private DataType(String type) { m_xml = type; }

      /**
       * Case-insensitive match on the XML string; an unknown value gives back the receiver, for
       * example DEFAULT.fromXml("AUDIO") gives AUDIO and DEFAULT.fromXml("video") gives DEFAULT.
       */
      @Override
      public DataType fromXml(String value)
      {
        DataType result = this;
        for (DataType type : values()) {
          if (type.toXml().equalsIgnoreCase(value)) {
            result = type;
            break;
          }
        }
        return result;
      }

      @Override
      public String toXml() { return m_xml; }

      @Override
      public DataType[] enumValues() { return values(); }
    }
    private DataType m_dataType;

    private static final String ATTR_DATA_SIZE = "dataSize";
    public enum DataSize implements XMLEnum<DataSize>
    {
      DEFAULT("default"),
      COMPACT("compact"),
      NORMAL("normal");

      private final String m_xml;
      private DataSize(String type) { m_xml = type; }

      /**
       * Same lookup as DataType.fromXml: a case-insensitive match, or the receiver when nothing
       * matches.
       */
      @Override
      public DataSize fromXml(String value)
      {
        DataSize result = this;
        for (DataSize type : values()) {
          if (type.toXml().equalsIgnoreCase(value)) {
            result = type;
            break;
          }
        }
        return result;
      }

      @Override
      public String toXml() { return m_xml; }

      @Override
      public DataSize[] enumValues() { return values(); }
    }
    private DataSize m_dataSize;

    /**
     * Passing null to both setters leaves dataType and dataSize at DEFAULT.
     */
    public CFGReCaptcha2()
    {
      super(TAG_NAME);
      setDataType(null);
      setDataSize(null);
    }

    public CFGReCaptcha2(CFGCaptcha.CFGReCaptcha2 other)
    {
      super(other);
      setDataType(other.getDataType());
      setDataSize(other.getDataSize());
    }

    /**
     * Missing or unknown dataType and dataSize attributes fall back to DEFAULT.
     */
    private CFGReCaptcha2(Element element)
    {
      super(element);
      setDataType(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_DATA_TYPE, DataType.DEFAULT));
      setDataSize(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_DATA_SIZE, DataSize.DEFAULT));
    }

    @Override
    protected String getDefaultTheme() { return RECAPTCHA_THEME_VALUE_DEFAULT; }

    public DataType getDataType() { return m_dataType; }
    /**
     * Null becomes DEFAULT, so getDataType never returns null.
     */
    public void setDataType(CFGCaptcha.CFGReCaptcha2.DataType value) { m_dataType = ((null != value) ? value : DataType.DEFAULT); }

    public DataSize getDataSize() { return m_dataSize; }
    /**
     * Null becomes DEFAULT, so getDataSize never returns null.
     */
    public void setDataSize(CFGCaptcha.CFGReCaptcha2.DataSize value) { m_dataSize = ((null != value) ? value : DataSize.DEFAULT); }

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new AttrDefEnum[]
    {
      new AttrDefEnum(ATTR_DATA_TYPE, DataType.DEFAULT).defaultValue(DataType.DEFAULT),
      new AttrDefEnum(ATTR_DATA_SIZE, DataSize.DEFAULT).defaultValue(DataSize.DEFAULT),
    });

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
    {
      Collection<ValidationItem> dst = super.getValidationItems(items);
      if (null != dst) {
        dst.addAll(VALIDATION_DEFINITIONS);
      }
      return dst;
    }

    @Override
    public Element createElement(Document document)
    {
      Element element = super.createElement(document);
      XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_DATA_TYPE, getDataType(), DataType.DEFAULT);
      XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_DATA_SIZE, getDataSize(), DataSize.DEFAULT);
      return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent)
    {
      builder = super.buildString(builder, indent);
      StringUtil.toString(builder, "Data type", getDataType(), indent + 1);
      StringUtil.toString(builder, "Data size", getDataSize(), indent + 1);
      return builder;
    }
  }
}
