/*
 * Holds the access settings of a SAML 2.0 identity provider configuration and converts them to and
 * from XML. Scalar options live in template value holders, and class and declaration references
 * live in two ordered, duplicate-free string sets. Instances are built three ways: empty, copied
 * from a template (cloneTemplate uses this), or parsed from an element (FACTORY uses this). The
 * constructors, isEmpty, applyTemplate, createElement and buildString each walk every holder and
 * both sets, so a new option has to be added to each of them. validate checks formats and consent
 * type against SAML2Constants and SAML2PConstants tables, and either resets bad values with a
 * warning or reports errors.
 */
package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateEnumValue;
import internal.atlaslite.jcce.xml.TemplateIntValue;
import internal.atlaslite.jcce.xml.TemplateStringValue;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.auth.AuthClassType;
import internal.osp.oidp.configuration.xml.schema.CFGAttribute;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Binds the generic base to this class and to CFGAttribute, so the base's attribute hooks build
 * CFGAttribute instances.
 */
public class CFGSAML2IDPAccessSettings
	extends
		CFGSAML2AccessSettings<CFGSAML2IDPAccessSettings,CFGAttribute>
	{
	@Override
	protected XMLBaseFactory<CFGAttribute>
getAttrFactory(
	)
	{
	return CFGAttribute.getFactory();
	}

	@Override
	protected CFGAttribute
newAttribute(
	final String	ns
	)
	{
	return new CFGAttribute(ns);
	}

	/**
	 * Maps the requestContextType attribute text to constants. validate uses the chosen constant
	 * to decide whether class references or declaration references apply.
	 */
	public static enum RequestContextType
		implements
			XMLEnum<RequestContextType>
		{
		NONE("none"),
		CLASS_REF("classRef"),
		DECL_REF("declRef");

		private final String	m_xmlValue;

		private
	RequestContextType(
		final String	value
		)
		{
		this.m_xmlValue = value;
		}

		@Override
		public RequestContextType
	fromXml(
		final String	xml
		)
		{
		// The match ignores case, so "CLASSREF" gives CLASS_REF. Any text that matches no constant
		// gives NONE, and so does null, because equalsIgnoreCase(null) is false. fromXml is an
		// instance method, so it can be called on any constant, for example
		// NONE.fromXml("declRef").
		RequestContextType	result = NONE;
		for (RequestContextType possible : values())
			{
			if (possible.toXml().equalsIgnoreCase(xml))
				{
				result = possible;
				break;
				}
			}
		return result;
		}

		@Override
		public String
	toXml(
	)
		{
		return this.m_xmlValue;
		}

		@Override
		public RequestContextType[]
	enumValues(
	)
		{
		return RequestContextType.values();
		}
		}

	public static XMLBaseFactory<CFGSAML2IDPAccessSettings>
getFactory(
	)
		{
		  return FACTORY;
		}

		/**
		 * Registered under the tag "AccessSettings", the same name the public no-argument
		 * constructor passes. newInstance reaches the private element constructor, which this
		 * anonymous subclass can call because it is nested in this class.
		 */
		private static final XMLBaseFactory<CFGSAML2IDPAccessSettings>	FACTORY
			= new CFGFactoryBase<CFGSAML2IDPAccessSettings>(
			  "AccessSettings"
			)
		{
		@Override
		public CFGSAML2IDPAccessSettings
	newInstance(
			Element	e
		)
			{
			return new CFGSAML2IDPAccessSettings(e);
			}
		};



/**
 * Acts as the fallback returned by getRequestedSubjectIdentifierFormat when nothing is set.
 * validate also accepts it in any letter case.
 */
public static final String AUTO_REQUESTED_SUBJECT_IDENTIFIER_FORMAT = "auto";

	private static final String	ATTR_REQUEST_CONTEXT_TYPE	= "requestContextType";
	private static final String	ATTR_AUTO_INTRO	= "autoIntro";
	private static final String	ATTR_FORCE_AUTH_AT_IDP	= "forceAuthAtIDP";
	private static final String	ATTR_CREATE_FEDS_AT_LOGIN	= "createFedsAtLogin";
	/**
	 * The XML attribute name differs from the field and accessor names. The accepted range,
	 * declared in VALIDATION_DEFINITIONS, is -1 to Integer.MAX_VALUE.
	 */
	private static final String	ATTR_PROXY_INDIRECTS	= "allowIDPProxyIndirects";
	private static final String	ATTR_IDENTIFIER_FORMAT	= "identifierFormat";
	private static final String	ATTR_REQUESTED_SUBJECT_IDENTIFIER_FORMAT	= "requestedSubjectIdentifierFormat";
	public static final String	ATTR_OMIT_REQUESTED_SUBJECT	= "omitRequestedSubject";

	private static final String	ATTR_CONTEXT_COMPARISON_TYPE	= "contextComparisonType";
	private static final String	ATTR_CONSENT_TYPE	= "consentType";

    private static final String	TAG_CLASS_REF	= "ClassReference";
    private static final String	TAG_DECL_REF	= "DeclReference";

	/**
	 * Defaults to NONE. With that default, validate ignores both reference sets and only reports
	 * that it did so.
	 */
	private final TemplateEnumValue<RequestContextType> m_requestContextType =
			new TemplateEnumValue<>(
				CFGSAML2IDPAccessSettings.ATTR_REQUEST_CONTEXT_TYPE,
				RequestContextType.NONE
				);

	private final TemplateEnumValue<AuthnContextComparisonType> m_contextComparisonType =
		new TemplateEnumValue<>(
			CFGSAML2IDPAccessSettings.ATTR_CONTEXT_COMPARISON_TYPE,
			AuthnContextComparisonType.UNSPECIFIED
			);

	private final TemplateBooleanValue m_autoIntro =
		new TemplateBooleanValue(
			CFGSAML2IDPAccessSettings.ATTR_AUTO_INTRO,
			false
			);

	private final TemplateBooleanValue m_forceAuthAtIDP =
		new TemplateBooleanValue(
			CFGSAML2IDPAccessSettings.ATTR_FORCE_AUTH_AT_IDP,
			false
			);

	private final TemplateBooleanValue m_createFedsAtLogin =
		new TemplateBooleanValue(
			CFGSAML2IDPAccessSettings.ATTR_CREATE_FEDS_AT_LOGIN,
			false
			);

	/**
	 * The default of -1 equals the lower bound of this attribute's AttrDefInteger, so the unset
	 * value is also a valid one.
	 */
	private final TemplateIntValue m_allowIDPProxyIndirects =
		new TemplateIntValue(
			CFGSAML2IDPAccessSettings.ATTR_PROXY_INDIRECTS,
			-1
			);

	private final TemplateStringValue m_identifierFormat =
		new TemplateStringValue(
			CFGSAML2IDPAccessSettings.ATTR_IDENTIFIER_FORMAT
			);

	/**
	 * The holder's default is "auto". The public getter also returns "auto" on its own whenever
	 * the holder is not set.
	 */
	private final TemplateStringValue	m_requestedSubjectIdentifierFormat	= new TemplateStringValue(
		CFGSAML2IDPAccessSettings.ATTR_REQUESTED_SUBJECT_IDENTIFIER_FORMAT,
		CFGSAML2IDPAccessSettings.AUTO_REQUESTED_SUBJECT_IDENTIFIER_FORMAT
	);

//Allow hiding requested subject
	private final TemplateBooleanValue m_omitRequestedSubject =
			new TemplateBooleanValue(
				CFGSAML2IDPAccessSettings.ATTR_OMIT_REQUESTED_SUBJECT,
				false
			);

	private final TemplateStringValue m_consentType =
		new TemplateStringValue(
			CFGSAML2IDPAccessSettings.ATTR_CONSENT_TYPE
			);

	/**
	 * LinkedHashSet keeps first-insertion order and drops duplicates. createElement writes the
	 * ClassReference children in this order.
	 */
	private final Collection<String>
		m_classRefs = new LinkedHashSet<>();

	/**
	 * Same ordering and duplicate rules as m_classRefs, but for DeclReference children.
	 */
	private final Collection<String>
		m_declRefs = new LinkedHashSet<>();

	public
CFGSAML2IDPAccessSettings(
	)
		{
		super(
			"AccessSettings"
			);
		}

	/**
	 * Copies every scalar holder and both reference sets from template. The sets are separate
	 * objects per instance, so later changes to the template's sets do not reach this copy.
	 */
	public
	CFGSAML2IDPAccessSettings(
	final CFGSAML2IDPAccessSettings template
	)
		{
		super(template);

		this.getRequestContextTypeValue()
			.copy(
				template.getRequestContextTypeValue()
				);

		this.getAutoIntroValue()
			.copy(
				template.getAutoIntroValue()
				);

		this.getForceAuthAtIDPValue()
			.copy(
				template.getForceAuthAtIDPValue()
				);

		this.getCreateFedsAtLoginValue()
			.copy(
				template.getCreateFedsAtLoginValue()
				);

		this.getAllowIDPProxyIndirectsValue()
			.copy(
				template.getAllowIDPProxyIndirectsValue()
				);

		this.getIdentifierFormatValue()
			.copy(
				template.getIdentifierFormatValue()
				);

		this.getRequestedSubjectIdentifierFormatValue()
			.copy(
				template.getRequestedSubjectIdentifierFormatValue()
				);

		this.getOmitRequestedSubjectValue()
		.copy(
			template.getOmitRequestedSubjectValue()
			);

		this.getConsentTypeValue()
			.copy(
				template.getConsentTypeValue()
				);

		// Goes through setRequestClassReferences, not addRequestClassReference, so the
		// StringUtil.isDefined check in the add method is not applied here.
		this.setRequestClassReferences(
			template.getRequestClassReferences()
			);

		this.getContextComparisonTypeValue()
			.copy(
				template.getContextComparisonTypeValue()
				);

		  this.setRequestDeclReferences(
		      template.getRequestDeclReferences()
		      );
	     }

	/**
	 * Reads each attribute holder from e. It then gathers the text of the ClassReference and
	 * DeclReference child elements in this object's namespace, using XMLUtil.getAllNS.
	 */
	private
	CFGSAML2IDPAccessSettings(
	final Element	e
	)
		{
		super(e);

		this.getRequestContextTypeValue()
			.set(e);

		this.getAutoIntroValue()
			.set(e);

		this.getForceAuthAtIDPValue()
			.set(e);

		this.getCreateFedsAtLoginValue()
			.set(e);

		this.getAllowIDPProxyIndirectsValue()
			.set(e);

		this.getIdentifierFormatValue()
			.set(e);

		this.getRequestedSubjectIdentifierFormatValue()
			.set(e);

		this.getOmitRequestedSubjectValue()
		.set(e);

		this.getConsentTypeValue()
			.set(e);

		this.getContextComparisonTypeValue()
			.set(e);

		// As in the copy constructor, the set methods fill the sets without the isDefined check
		// that the add methods apply.
		this.setRequestClassReferences(
			XMLUtil.getAllNS(e,
				this.getNamespace(),
				CFGSAML2IDPAccessSettings.TAG_CLASS_REF
				)
			);

		  this.setRequestDeclReferences(
		      XMLUtil.getAllNS(e,
		          this.getNamespace(),
		          CFGSAML2IDPAccessSettings.TAG_DECL_REF
		          )
		      );
	     }

	/**
	 * Returns the holder itself rather than its value, so the constructors and the other methods
	 * can call set, copy, isSet, reset and append on it.
	 */
	protected
	TemplateEnumValue<RequestContextType>
getRequestContextTypeValue(
	)
		{
		return this.m_requestContextType;
		}

	protected
	TemplateBooleanValue
getAutoIntroValue(
	)
		{
		return this.m_autoIntro;
		}

	protected
	TemplateBooleanValue
getForceAuthAtIDPValue(
	)
		{
		return this.m_forceAuthAtIDP;
		}

	protected
	TemplateBooleanValue
	getCreateFedsAtLoginValue(
	)
		{
		return this.m_createFedsAtLogin;
		}

	protected
	TemplateIntValue
getAllowIDPProxyIndirectsValue(
	)
		{
		return this.m_allowIDPProxyIndirects;
		}

	protected
	TemplateStringValue
getIdentifierFormatValue(
	)
		{
		return this.m_identifierFormat;
		}

 protected TemplateStringValue getRequestedSubjectIdentifierFormatValue(
  )
   {
   return m_requestedSubjectIdentifierFormat;
   }

 //Allow hiding requested subject
 protected TemplateBooleanValue getOmitRequestedSubjectValue(
  )
   {
   return m_omitRequestedSubject;
   }

	protected
	TemplateStringValue
getConsentTypeValue(
	)
		{
		return this.m_consentType;
		}

	protected
	TemplateEnumValue<AuthnContextComparisonType>
getContextComparisonTypeValue(
	)
		{
		  return this.m_contextComparisonType;
		}

	@Override
	public boolean
isEmpty(
	)
		{
		// Holders are tested with isSet, not by value, so an option explicitly set to its default
		// still makes the object non-empty. Every check has to pass together with the base check.
		return super.isEmpty()
				&& !this.getRequestContextTypeValue().isSet()
				&& !this.getAutoIntroValue().isSet()
				&& !this.getForceAuthAtIDPValue().isSet()
				&& !this.getCreateFedsAtLoginValue().isSet()
				&& !this.getAllowIDPProxyIndirectsValue().isSet()
				&& !this.getIdentifierFormatValue().isSet()
        && !this.getRequestedSubjectIdentifierFormatValue().isSet()
        && !this.getOmitRequestedSubjectValue().isSet()
				&& !this.getConsentTypeValue().isSet()
				&& !this.getContextComparisonTypeValue().isSet()
				&& CollectionUtil.isEmpty(this.getRequestClassReferences())
				&& CollectionUtil.isEmpty(this.getRequestDeclReferences());
		}

	@Override
  public void
  applyTemplate(
  	CFGSAML2IDPAccessSettings	parent
  )
      {
      // The base part is merged first. Each scalar holder then gets applyTemplate with the
      // parent's matching holder, and this object has no merge rule of its own.
      super.applyTemplate(parent);

      this.getRequestContextTypeValue()
          .applyTemplate(parent.getRequestContextTypeValue());

      this.getAutoIntroValue()
          .applyTemplate(parent.getAutoIntroValue());

      this.getForceAuthAtIDPValue()
          .applyTemplate(parent.getForceAuthAtIDPValue());

      this.getCreateFedsAtLoginValue()
      .applyTemplate(parent.getCreateFedsAtLoginValue());

      this.getAllowIDPProxyIndirectsValue()
          .applyTemplate(parent.getAllowIDPProxyIndirectsValue());

      this.getIdentifierFormatValue()
          .applyTemplate(parent.getIdentifierFormatValue());

      this.getRequestedSubjectIdentifierFormatValue()
       .applyTemplate(parent.getRequestedSubjectIdentifierFormatValue());

      this.getOmitRequestedSubjectValue()
      .applyTemplate(parent.getOmitRequestedSubjectValue());

      this.getConsentTypeValue()
          .applyTemplate(parent.getConsentTypeValue());

      this.getContextComparisonTypeValue()
          .applyTemplate(parent.getContextComparisonTypeValue());

      // Class and declaration references are merged from the parent here, and they are added after
      // this object's own. They go through the add methods, so undefined strings are skipped
      // and duplicates of existing entries collapse in the set.
      for  (String classReference : parent.getRequestClassReferences())
        {
        this.addRequestClassReference(classReference);
        }
      for  (String declReference : parent.getRequestDeclReferences())
        {
        this.addRequestDeclReference(declReference);
        }
      }

	public
	RequestContextType
getRequestContextType(
	)
		{
		return this.getRequestContextTypeValue()
				.get();
		}

	public void
setRequestContextType(
	final RequestContextType	value
	)
		{
		this.getRequestContextTypeValue()
				.set(value);
		}

	public AuthnContextComparisonType
getContextComparisonType(
	)
		{
		return this.getContextComparisonTypeValue()
				.get();
		}

	public void
setContextComparisonType(
	AuthnContextComparisonType	value
	)
		{
		this.getContextComparisonTypeValue()
				.set(value);
		}

	public boolean
getAutoIntro(
	)
		{
		return this.getAutoIntroValue()
				.get();
		}

	public void
setAutoIntro(
	final boolean Value
	)
		{
		this.getAutoIntroValue()
				.set(Value);
		}

	public boolean
getForceAuthAtIDP(
	)
		{
		return this.getForceAuthAtIDPValue()
				.get();
		}

	public void
setForceAuthAtIDP(
	final boolean	value
	)
		{
		this.getForceAuthAtIDPValue()
				.set(value);
		}

	public boolean
getCreateFedsAtLogin(
	)
		{
		return this.getCreateFedsAtLoginValue()
				.get();
		}

	public void
setCreateFedsAtLogin(
	final boolean value
	)
		{
		this.getCreateFedsAtLoginValue()
				.set(value);
		}

	public int
getAllowIDPProxyIndirects(
	)
		{
		return this.getAllowIDPProxyIndirectsValue()
				.get();
		}

	public void
setAllowIDPProxyIndirects(
	final int	value
	)
		{
		this.getAllowIDPProxyIndirectsValue()
				.set(value);
		}

	public String
getIdentifierFormat(
	)
		{
		return this.getIdentifierFormatValue()
				.get();
		}

	public void
setIdentifierFormat(
	final String	value
	)
		{
		this.getIdentifierFormatValue()
				.set(value);
		}

 /**
  * If the holder is set, its stored text is returned unchanged. Otherwise the result is always
  * "auto". For example, a freshly built instance returns "auto", and after
  * setRequestedSubjectIdentifierFormat("x") it returns "x".
  */
 public String getRequestedSubjectIdentifierFormat(
  )
   {
   if (getRequestedSubjectIdentifierFormatValue().isSet())
    return getRequestedSubjectIdentifierFormatValue().get();

   return AUTO_REQUESTED_SUBJECT_IDENTIFIER_FORMAT;
   }

 public void setRequestedSubjectIdentifierFormat(
   String identifierFormat)
   {
   getRequestedSubjectIdentifierFormatValue().set(
     identifierFormat);
   }

 //Allow hiding requested subject
 public boolean isOmitRequestedSubject(
  )
   {
   return getOmitRequestedSubjectValue().get();
   }

 public void setOmitRequestedSubject(
   boolean val)
   {
   getOmitRequestedSubjectValue().set(val);
   }

	public String
getConsentType(
	)
		{
		return this.getConsentTypeValue()
				.get();
		}

	public void
setConsentType(
	final String	value
	)
		{
		this.getConsentTypeValue()
				.set(value);
		}

	/**
	 * Returns a read-only view of the live set, not a snapshot, so later adds and removes show
	 * through it. Calling a mutator on the view throws UnsupportedOperationException.
	 */
	public Collection<? extends String>
getRequestClassReferences(
	)
		{
		return Collections.unmodifiableCollection(
				this.m_classRefs
				);
		}

	public void
setRequestClassReferences(
	final Collection<? extends String>	c
	)
		{
		CollectionUtil.copy(this.m_classRefs,	c);
		}

	/**
	 * A value already present is ignored by the set and keeps its original position.
	 */
	public void
addRequestClassReference(
	final String	value
	)
		{
		/*
		** Only allow non-empty class references.
		*/
		if (StringUtil.isDefined(value))
			{
			this.m_classRefs.add(value);
			}
		}

	/**
	 * Returns true only if the value was in the set. The check needs an exact, case-sensitive
	 * match.
	 */
	public boolean
removeRequestClassReference(
	final String	element
	)
		{
		return this.m_classRefs.remove(element);
		}

	/**
	 * A read-only live view, like getRequestClassReferences.
	 */
	public Collection<? extends String>
getRequestDeclReferences(
  )
    {
    return Collections.unmodifiableCollection(
        this.m_declRefs
        );
    }

  public void
  setRequestDeclReferences(
  final Collection<? extends String>  c
  )
    {
    CollectionUtil.copy(
        this.m_declRefs,  c
        );
    }

  /**
   * Same rules as addRequestClassReference: undefined strings are skipped and duplicates collapse.
   */
  public void
  addRequestDeclReference(
  final String  value
  )
    {
    /*
    ** Only allow non-empty declaration references.
    */
    if (StringUtil.isDefined(value))
      {
      m_declRefs.add(
          value
          );
      }
    }

  public boolean
  removeRequestDeclReference(
  final String  element
  )
    {
    return m_declRefs.remove(element);
    }

	/**
	 * Uses the copy constructor, so the clone has its own holders and sets.
	 */
	@Override
	public CFGSAML2IDPAccessSettings
cloneTemplate(
	)
		{
		return new CFGSAML2IDPAccessSettings(this);
		}

	/**
	 * The defaults declared here match the defaults of the matching holders: NONE, false, -1 and
	 * UNSPECIFIED. The two child elements may occur zero or more times and are declared in
	 * CFGOConstants.CFGO_NS.
	 */
	private static final Collection<? extends ValidationItem>
		VALIDATION_DEFINITIONS  = CollectionUtil.finalCollection(
		new AttrDefEnum(
				CFGSAML2IDPAccessSettings.ATTR_REQUEST_CONTEXT_TYPE,
				RequestContextType.NONE
				)
				.defaultValue(RequestContextType.NONE),
		new AttrDefBoolean(CFGSAML2IDPAccessSettings.ATTR_AUTO_INTRO)
			.defaultValue(false),
		new AttrDefBoolean(CFGSAML2IDPAccessSettings.ATTR_FORCE_AUTH_AT_IDP)
			.defaultValue(false),
		new AttrDefBoolean(CFGSAML2IDPAccessSettings.ATTR_CREATE_FEDS_AT_LOGIN)
			.defaultValue(false),
		new AttrDefInteger(
			CFGSAML2IDPAccessSettings.ATTR_PROXY_INDIRECTS,
			-1,
			Integer.MAX_VALUE
			)
			.defaultValue(-1),
		new AttrDefString(CFGSAML2IDPAccessSettings.ATTR_IDENTIFIER_FORMAT),
		new AttrDefString(CFGSAML2IDPAccessSettings.ATTR_REQUESTED_SUBJECT_IDENTIFIER_FORMAT),
		new AttrDefBoolean(CFGSAML2IDPAccessSettings.ATTR_OMIT_REQUESTED_SUBJECT).defaultValue(false),
		new AttrDefString(CFGSAML2IDPAccessSettings.ATTR_CONSENT_TYPE),
   new AttrDefEnum(CFGSAML2IDPAccessSettings.ATTR_CONTEXT_COMPARISON_TYPE, AuthnContextComparisonType.UNSPECIFIED)
    .defaultValue(AuthnContextComparisonType.UNSPECIFIED),	
   new ElementDefStaticChild(
			CFGSAML2IDPAccessSettings.TAG_CLASS_REF,
			CFGOConstants.CFGO_NS,
			Cardinality.ZEROORMORE
			),
    new ElementDefStaticChild(
        CFGSAML2IDPAccessSettings.TAG_DECL_REF,
        CFGOConstants.CFGO_NS,
        Cardinality.ZEROORMORE
        )
		);

	@Override
	public Collection<ValidationItem>
getValidationItems(
	Collection<ValidationItem> parent
	)
		{
		// Extends the base's list. A null result from the base is passed back unchanged, with
		// nothing added.
		Collection<ValidationItem>	result = super.getValidationItems(parent);
		if (null != result)
			{
			result.addAll(VALIDATION_DEFINITIONS);
			}
		return result;
		}

	@Override
	public void
validate(
	final ValidationMessages	validationMessages
	)
		{
		// The context is pushed for this object and closed by try-with-resources when the block
		// exits. Messages added inside the block are therefore recorded under this object's
		// context.
		try (ValidationMessages messages =	 validationMessages.pushContext(this))
			{
			super.validate(messages);

			// Checked only when set. A format passes if it is a SAML 2.0 name format or an alias
			// key. For example, an unknown "foo" with mitigation turned on gets a warning and the
			// holder is reset. Without mitigation it gets an error and the value stays as it is.
			if (this.getIdentifierFormatValue().isSet())
				{
				final String	format = this.getIdentifierFormat();
				if (!SAML2Constants.VALID_NAME_FORMATS.contains(format) && !SAML2Constants.ALIAS_TO_NAME_FORMAT.containsKey(format))
					{
					if (messages.isMitigateErrors())
						{
						messages.addWarning(
							"Specified NameIDPolicy format \""
									+ format
									+ "\" is neither a valid SAML 2.0 name-id format nor a valid alias. "
									+ "Resetting format."
									);
						this.getIdentifierFormatValue()
							.reset();
						}
					else
						{
						messages.addError(
							"Specified NameIDPolicy format \""
									+ format
									+ "\" is neither a valid SAML 2.0 name-id format nor a valid alias."
									);
						}
					}
				}

			// Same check as the identifier format, but "auto" in any letter case also passes, so
			// "AUTO" gives no message. Because the holder is set here, the getter returns the
			// stored text, not the fallback.
			if (this.getRequestedSubjectIdentifierFormatValue().isSet())
				{
				final String	requestedSubjectIdentifierFormat = this.getRequestedSubjectIdentifierFormat();
				if (!SAML2Constants.VALID_NAME_FORMATS.contains(requestedSubjectIdentifierFormat)
				    && !SAML2Constants.ALIAS_TO_NAME_FORMAT.containsKey(requestedSubjectIdentifierFormat)
				    && !CFGSAML2IDPAccessSettings.AUTO_REQUESTED_SUBJECT_IDENTIFIER_FORMAT
				      .equalsIgnoreCase(requestedSubjectIdentifierFormat))
					{
					if (messages.isMitigateErrors())
						{
						messages.addWarning(
							"Specified requested Subject NameID format \""
							    + requestedSubjectIdentifierFormat
									+ "\" is neither a valid SAML 2.0 name-id format nor a valid alias. "
									+ "Resetting format."
									);
						this
						  .getRequestedSubjectIdentifierFormatValue()
							.reset();
						}
					else
						{
						messages.addError(
							"Specified requested Subject NameID format \""
							    + requestedSubjectIdentifierFormat
									+ "\" is neither a valid SAML 2.0 name-id format nor a valid alias."
									);
						}
					}
				}

			// The consent type passes if it is a known consent URI or a consent alias key.
			// Otherwise it follows the same choice between warning plus reset and error.
			if (this.getConsentTypeValue()
					.isSet())
				{
				final String	consentType = this.getConsentType();
				if (!SAML2PConstants.VALID_CONSENT_TYPES.contains(consentType) && !SAML2PConstants.CONSENT_ALIAS_TO_CONSENT.containsKey(consentType))
					{
					if (messages.isMitigateErrors())
						{
						messages.addWarning(
							consentType
							+ " is neither a valid SAML 2.0 consent type URI nor a valid alias. Resetting consent "
							+ "type URI."
							);
						this.getConsentTypeValue()
							.reset();
						}
					else
						{
						messages.addError(
							consentType
							+ " is neither a valid SAML 2.0 consent type URI nor a valid alias."
							);
						}
					}
				}

			// Class references are only examined when the request context type is CLASS_REF. Any
			// other type produces a single "Ignoring" information message.
			if (!CollectionUtil.isEmpty(this.getRequestClassReferences()))
				{
				if (CFGSAML2IDPAccessSettings.RequestContextType.CLASS_REF == this.getRequestContextType())
					{
					// Each reference is resolved in order: first as a SAML authn context type (no
					// message), then through AC_ALIAS_TO_AC_TYPE, then as an AuthClassType and its
					// mapped SAML type. This loop only adds information messages. It never raises
					// errors and never changes the set.
					for (String  classRef : this.getRequestClassReferences())
						{
						/*
						** Accept aliases and auth class types besides the SAML authn context types.
						*/
						if (!SAML2PConstants.AUTHN_CONTEXT_TYPES.contains(classRef))
							{
							final String classRefMapped = SAML2PConstants.AC_ALIAS_TO_AC_TYPE.get(classRef);
							if (StringUtil.isDefined(classRefMapped))
								{
								messages.addInformation("Mapping '" + classRef + "' to '" + classRefMapped +"'.");
								}
							else
								{
								/*
								** Look in the other list.
								*/
								AuthClassType caller = AuthClassType.INVALID.fromXml(classRef);
								if (caller != AuthClassType.INVALID)
									{
									/*
									** Check if the callers value maps to something else..
									*/
									String samlAuthnCallerValueMapped = SAML2PConstants.AUTH_CLASS_TYPE_TO_SAML_AUTHN_TYPE.get(caller);
									if (StringUtil.isDefined(samlAuthnCallerValueMapped))
										{
										messages.addInformation("Mapping '" + classRef + "' to '" + samlAuthnCallerValueMapped  +"'.");
										}
									else
										{
										messages.addInformation("Using unmapped '" + classRef + "'.");
										}
									}
								else
									{
									messages.addInformation("Using unmapped '" + classRef + "'.");
									}
								}
							}
						}
					}
				else
					{
					messages.addInformation("Ignoring request class references because the effective value for '"
							+ CFGSAML2IDPAccessSettings.ATTR_REQUEST_CONTEXT_TYPE
							+ "' is '" + this.getRequestContextType().toXml() + "'."
								);
					}
					}

      // Declaration references get no content check at all. The only message is the notice that
      // they are ignored when the request context type is not DECL_REF.
      if (!CollectionUtil.isEmpty(this.getRequestDeclReferences())
          && (CFGSAML2IDPAccessSettings.RequestContextType.DECL_REF
            != this.getRequestContextType()))
        {
        messages.addInformation(
            "Ignoring request context declaration references because the effective value for '"
              + CFGSAML2IDPAccessSettings.ATTR_REQUEST_CONTEXT_TYPE
              + "' is '" + this.getRequestContextType().toXml() + "'."
              );
        }
			}
		}

	@Override
	public Element
createElement(
	final Document	dom
	)
		{
		// The base builds the element first. The scalar holders then append their attributes, and
		// the two reference sets become child elements, written in set insertion order.
		final Element	result = super.createElement(dom);

		this.getRequestContextTypeValue()
				.append(result);
		this.getContextComparisonTypeValue()
		  .append(result);
		this.getAutoIntroValue()
			.append(result);
		this.getForceAuthAtIDPValue()
			.append(result);
    this.getCreateFedsAtLoginValue()
			.append(result);
		this.getAllowIDPProxyIndirectsValue()
			.append(result);
		this.getIdentifierFormatValue()
			.append(result);

    this.getRequestedSubjectIdentifierFormatValue()
     .append(result);

    this.getOmitRequestedSubjectValue()
    .append(result);
    this.getConsentTypeValue()
			.append(result);

		// Child elements use this object's namespace, which is the same one the element
		// constructor reads them from.
		XMLUtil.appendChildrenNS(
			result,
			this.getNamespace(),
			CFGSAML2IDPAccessSettings.TAG_CLASS_REF,
			this.getRequestClassReferences()
			);

		XMLUtil.appendChildrenNS(
      result,
      getNamespace(),
      CFGSAML2IDPAccessSettings.TAG_DECL_REF,
      this.getRequestDeclReferences()
      );

		return result;
		}

  @Override
  public
  StringBuilder
  buildString(
	  final StringBuilder		builder,
		int					indent
	)
    {
    // The base writes its part first. Each option of this class follows one indent level deeper,
    // under a label of its own.
    StringBuilder	result = super.buildString(
  	  builder,
	    indent
	    );

    StringUtil.toStringNotEmpty(
  	  result,
	    "Request context type",
	    this.getRequestContextTypeValue(),
	    indent+1
	    );

    StringUtil.toStringNotEmpty(
      result,
      "Context comparison type",
      this.getContextComparisonTypeValue(),
      indent+1
      );

    StringUtil.toStringNotEmpty(
  	  result,
	    "Auto intro",
	    this.getAutoIntroValue(),
	    indent+1
	    );

    StringUtil.toStringNotEmpty(
  	  result,
	    "Force authentication at IDP",
	    this.getForceAuthAtIDPValue(),
	    indent+1
	    );

    StringUtil.toStringNotEmpty(
      result,
      "Create federation at login",
      this.getCreateFedsAtLoginValue(),
      indent+1
      );

    StringUtil.toStringNotEmpty(
  	  result,
	    "Proxy count",
	    this.getAllowIDPProxyIndirectsValue(),
	    indent+1
	    );

    StringUtil.toStringNotEmpty(
  	  result,
	    "Identifier format",
	    this.getIdentifierFormatValue(),
	    indent+1
	    );

    StringUtil.toStringNotEmpty(
      result,
      "Requested subject identifier format",
      this.getRequestedSubjectIdentifierFormatValue(),
      indent + 1
      );

    StringUtil.toStringNotEmpty(
      result,
      "Omit requested subject",
      this.getOmitRequestedSubjectValue(),
      indent + 1
      );

    StringUtil.toStringNotEmpty(
  	  result,
	    "Consent type",
	    this.getConsentTypeValue(),
	    indent+1
	    );

    // The reference sets are written with toStringLabeled instead of toStringNotEmpty, in
    // insertion order.
    StringUtil.toStringLabeled(
  	  result,
	    "Request class references",
	    this.getRequestClassReferences(),
	    indent+1
	    );

    StringUtil.toStringLabeled(
      result,
      "Request context declaration references",
      this.getRequestDeclReferences(),
      indent+1
      );

    return result;
	}
}
