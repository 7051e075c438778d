package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsSupported;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateEnumValue;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.protocol.oauth2.jwt.ContentEncryptionAlgorithm;
import internal.osp.oidp.configuration.protocol.oauth2.jwt.HasJWTConfiguration;
import internal.osp.oidp.configuration.protocol.oauth2.jwt.KeyManagementAlgorithm;
import internal.osp.oidp.configuration.protocol.oauth2.jwt.SignatureAlgorithm;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Custom access token format settings.
 */
public class CFGOAuth2AccessTokenFormat
	extends XMLBase
	implements HasApplyTemplate<CFGOAuth2AccessTokenFormat>, HasCloneTemplate<CFGOAuth2AccessTokenFormat>, HasJWTConfiguration
	{
	/**
	 * These attribute names are the XML wire format. Renaming one breaks existing configurations
	 * and must be matched in VALIDATION_ITEMS.
	 */
	private static final	String	TAG_NAME					= "AccessTokenFormat";
	private static final	String	ATTR_FORMAT					= "format";
	private static final	String	ATTR_SIGNATURE_ALG			= "signatureAlgorithm";
	private static final	String	ATTR_KEY_MANAGEMENT_ALG		= "keyManagementAlgorithm";
	private static final	String	ATTR_CONTENT_ENCRYPTION_ALG	= "contentEncryptionAlgorithm";
	private static final	String	ATTR_ENCRYPT_PRIVATE_DATA	= "encryptPrivateData";
	private static final	String	ATTR_ADD_JTI_CLAIM			= "addJtiClaim";
	private static final	String	ATTR_RFC_9068				= "rfc9068";

	/**
	 * Access token format.
	 */
	public enum Format
		implements XMLEnum<Format>
		{
		/**
		 * Opaque access token format.
		 */
		OPAQUE("opaque"),

		/**
		 * JWT access token format.
		 */
		JWT("jwt");

		/**
		 * The literal written to and read from the "format" attribute, such as "opaque" or "jwt".
		 */
		private final	String	m_xml;

		private Format(final String value)
			{
			m_xml = value;
			}

		@Override
		public Format fromXml(final String value)
			{
			// The constant is used only as a sample to reach the enum's values. The result is the
			// constant whose XML literal matches value.
			return XMLEnumImpl.fromXml(value, this);
			}

		@Override
		public String toXml()
			{
			return m_xml;
			}

		@Override
		public Format[] enumValues()
			{
			return values();
			}
		}

	/**
	 * Builds instances from parsed XML through the private Element constructor.
	 */
	private static final	XMLBaseFactory<CFGOAuth2AccessTokenFormat>	FACTORY	=
		new CFGFactoryBase<>(TAG_NAME)
		{
		@Override
		public CFGOAuth2AccessTokenFormat newInstance(final Element element)
			{
			return new CFGOAuth2AccessTokenFormat(element);
			}
		};

	/**
	 * Returns the {@link XMLBaseFactory} for {@link CFGOAuth2AccessTokenFormat}s.
	 *
	 * @return The factory.
	 */
	public static XMLBaseFactory<CFGOAuth2AccessTokenFormat> getFactory()
		{
		return FACTORY;
		}

	/**
	 * {@link ValidationItem} for validating zero or one {@link CFGOAuth2AccessTokenFormat}s.
	 */
	public static final	ValidationItem	ZERO_OR_ONE	= new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORONE);

	/**
	 * These defaults must stay equal to the defaultValue entries in VALIDATION_ITEMS, or
	 * validation and runtime will disagree on an absent attribute. Format defaults to JWT, key
	 * management to NONE and rfc9068 to true.
	 */
	private final	TemplateEnumValue<Format>						m_format				=
		new TemplateEnumValue<>(ATTR_FORMAT, Format.JWT);
	private final	TemplateEnumValue<SignatureAlgorithm>			m_sigAlg				=
		new TemplateEnumValue<>(ATTR_SIGNATURE_ALG, SignatureAlgorithm.DEFAULT);
	private final	TemplateEnumValue<KeyManagementAlgorithm>		m_kmAlg					=
		new TemplateEnumValue<>(ATTR_KEY_MANAGEMENT_ALG, KeyManagementAlgorithm.NONE);
	private final	TemplateEnumValue<ContentEncryptionAlgorithm>	m_ceAlg					=
		new TemplateEnumValue<>(ATTR_CONTENT_ENCRYPTION_ALG, ContentEncryptionAlgorithm.DEFAULT);
	private final	TemplateBooleanValue							m_encryptPrivateData	=
		new TemplateBooleanValue(ATTR_ENCRYPT_PRIVATE_DATA, false);
	private final	TemplateBooleanValue							m_addJtiClaim			=
		new TemplateBooleanValue(ATTR_ADD_JTI_CLAIM, false);
	private final	TemplateBooleanValue							m_rfc9068				=
		new TemplateBooleanValue(ATTR_RFC_9068, true);

	/**
	 * Constructs a new, empty {@link CFGOAuth2AccessTokenFormat}.
	 */
	public CFGOAuth2AccessTokenFormat()
		{
		super(TAG_NAME, CFGOConstants.CFGO_NS);
		}

	/**
	 * Constructs a {@link CFGOAuth2AccessTokenFormat} as a copy of the {@code fmt} parameter.
	 *
	 * @param fmt The {@link CFGOAuth2AccessTokenFormat} to copy.
	 */
	public CFGOAuth2AccessTokenFormat(final CFGOAuth2AccessTokenFormat fmt)
		{
		// Every template value must be copied here. A field added to the class also needs a line
		// in the Element constructor, isEmpty, applyTemplate, createElement and buildString.
		super(fmt);

		getFormatValue().copy(fmt.getFormatValue());
		getSigAlgValue().copy(fmt.getSigAlgValue());
		getKMAlgValue().copy(fmt.getKMAlgValue());
		getCEAlgValue().copy(fmt.getCEAlgValue());
		getEncryptPrivateDataValue().copy(fmt.getEncryptPrivateDataValue());
		getAddJtiClaimValue().copy(fmt.getAddJtiClaimValue());
		getRFC9068Value().copy(fmt.getRFC9068Value());
		}

	/**
	 * Constructs a new {@link CFGOAuth2AccessTokenFormat} from an XML DOM {@link Element}.
	 *
	 * @param element The {@link Element}.
	 */
	private CFGOAuth2AccessTokenFormat(final Element element)
		{
		super(element);

		// Each value reads only its own attribute, so the order of these calls does not matter.
		getFormatValue().set(element);
		getSigAlgValue().set(element);
		getKMAlgValue().set(element);
		getCEAlgValue().set(element);
		getEncryptPrivateDataValue().set(element);
		getAddJtiClaimValue().set(element);
		getRFC9068Value().set(element);
		}

	/**
	 * Returns the underlying format {@link TemplateEnumValue}.
	 *
	 * @return The underlying format {@link TemplateEnumValue}.
	 */
	protected TemplateEnumValue<Format> getFormatValue()
		{
		return m_format;
		}

	/**
	 * Returns the underlying signature algorithm {@link TemplateEnumValue}.
	 *
	 * @return The underlying signature algorithm {@link TemplateEnumValue}.
	 */
	protected TemplateEnumValue<SignatureAlgorithm> getSigAlgValue()
		{
		return m_sigAlg;
		}

	/**
	 * Returns the underlying key management algorithm {@link TemplateEnumValue}.
	 *
	 * @return The underlying key management algorithm {@link TemplateEnumValue}.
	 */
	protected TemplateEnumValue<KeyManagementAlgorithm> getKMAlgValue()
		{
		return m_kmAlg;
		}

	/**
	 * Returns the underlying content encryption algorithm {@link TemplateEnumValue}.
	 *
	 * @return The underlying content encryption algorithm {@link TemplateEnumValue}.
	 */
	protected TemplateEnumValue<ContentEncryptionAlgorithm> getCEAlgValue()
		{
		return m_ceAlg;
		}

	/**
	 * Returns the underlying encrypt private data {@link TemplateBooleanValue}.
	 *
	 * @return The underlying encrypt private data {@link TemplateBooleanValue}.
	 */
	protected TemplateBooleanValue getEncryptPrivateDataValue()
		{
		return m_encryptPrivateData;
		}

	/**
	 * Returns the underlying add JTI claim {@link TemplateBooleanValue}.
	 *
	 * @return The underlying add JTI claim {@link TemplateBooleanValue}.
	 */
	protected TemplateBooleanValue getAddJtiClaimValue()
		{
		return m_addJtiClaim;
		}

	/**
	 * Returns the underlying RFC 9068 {@link TemplateBooleanValue}.
	 *
	 * @return The underlying RFC 9068 {@link TemplateBooleanValue}.
	 */
	protected TemplateBooleanValue getRFC9068Value()
		{
		return m_rfc9068;
		}

	/**
	 * Returns true if this {@link CFGOAuth2AccessTokenFormat} is empty.
	 *
	 * @return True if this {@link CFGOAuth2AccessTokenFormat} is empty.
	 */
	public boolean isEmpty()
		{
		// This tests isSet, not the value. An attribute written out equal to its default still
		// makes the object non-empty.
		return	!(	getFormatValue().isSet() ||
					getSigAlgValue().isSet() ||
					getKMAlgValue().isSet() ||
					getCEAlgValue().isSet() ||
					getEncryptPrivateDataValue().isSet() ||
					getAddJtiClaimValue().isSet() ||
					getRFC9068Value().isSet());
		}

	@Override
	public CFGOAuth2AccessTokenFormat cloneTemplate()
		{
		return new CFGOAuth2AccessTokenFormat(this);
		}

	@Override
	public void applyTemplate(final CFGOAuth2AccessTokenFormat template)
		{
		// Every field is merged from the same template, so a field left out here silently keeps
		// its own value.
		getFormatValue().applyTemplate(template.getFormatValue());
		getSigAlgValue().applyTemplate(template.getSigAlgValue());
		getKMAlgValue().applyTemplate(template.getKMAlgValue());
		getCEAlgValue().applyTemplate(template.getCEAlgValue());
		getEncryptPrivateDataValue().applyTemplate(template.getEncryptPrivateDataValue());
		getAddJtiClaimValue().applyTemplate(template.getAddJtiClaimValue());
		getRFC9068Value().applyTemplate(template.getRFC9068Value());
		}

	/**
	 * Returns the access token format.
	 *
	 * @return The access token format.
	 */
	public Format getFormat()
		{
		return getFormatValue().get();
		}

	/**
	 * Sets the access token format.
	 *
	 * @param fmt The access token format.
	 */
	public void setFormat(final Format fmt)
		{
		getFormatValue().set(fmt);
		}

	@Override
	public SignatureAlgorithm getSignatureAlgorithm()
		{
		return getSigAlgValue().get();
		}

	/**
	 * Sets the signature algorithm.
	 *
	 * @param alg The signature algorithm.
	 */
	public void setSignatureAlgorithm(final SignatureAlgorithm alg)
		{
		getSigAlgValue().set(alg);
		}

	@Override
	public KeyManagementAlgorithm getKeyManagementAlgorithm()
		{
		return getKMAlgValue().get();
		}

	/**
	 * Sets the key management algorithm.
	 *
	 * @param alg The key management algorithm.
	 */
	public void setKeyManagementAlgorithm(final KeyManagementAlgorithm alg)
		{
		getKMAlgValue().set(alg);
		}

	@Override
	public ContentEncryptionAlgorithm getContentEncryptionAlgorithm()
		{
		return getCEAlgValue().get();
		}

	/**
	 * Sets the content encryption algorithm.
	 *
	 * @param alg The content encryption algorithm.
	 */
	public void setContentEncryptionAlgorithm(final ContentEncryptionAlgorithm alg)
		{
		getCEAlgValue().set(alg);
		}

	/**
	 * Returns true if private data is to be encrypted.
	 *
	 * @return True if private data is to be encrypted.
	 */
	public boolean isEncryptPrivateData()
		{
		return getEncryptPrivateDataValue().get();
		}

	/**
	 * Sets if private data is to be encrypted.
	 *
	 * @param add_encrypt True if private data is to be encrypted.
	 */
	public void setEncryptPrivateData(final boolean add_encrypt)
		{
		getEncryptPrivateDataValue().set(add_encrypt);
		}

	/**
	 * Returns true if the {@code jti} claim is to be added to the access token.
	 *
	 * @return True if the {@code jti} claim is to be added to the access token.
	 */
	public boolean isAddJtiClaim()
		{
		return getAddJtiClaimValue().get();
		}

	/**
	 * Sets if the {@code jti} claim is to be added to the access token.
	 *
	 * @param add_jti Set to true if the {@code jti} claim is to be added to the access token.
	 */
	public void setAddJtiClaim(final boolean add_jti)
		{
		getAddJtiClaimValue().set(add_jti);
		}

	/**
	 * RFC 9068 compliance switch.
	 *
	 * @return True if entity should be RFC 9068 compliant.
	 */
	public boolean isRFC9068()
		{
		return getRFC9068Value().get();
		}

	/**
	 * Sets the RFC 9068 compliance switch.
	 *
	 * @param rfc_9068 Set to true if entity should be RFC 9068 compliant.
	 */
	public void setRFC9068(final boolean rfc_9068)
		{
		getRFC9068Value().set(rfc_9068);
		}

	/**
	 * The attribute definitions used by the schema validator. Defaults here mirror the field
	 * initializers above.
	 */
	private static final	Collection<? extends ValidationItem>	VALIDATION_ITEMS	=
		CollectionUtil.<AttrDefItem>finalCollection(
			new AttrDefEnum(ATTR_FORMAT, Format.JWT).defaultValue(Format.JWT),
			new AttrDefEnum(ATTR_SIGNATURE_ALG, SignatureAlgorithm.DEFAULT).defaultValue(SignatureAlgorithm.DEFAULT),
			new AttrDefEnum(ATTR_KEY_MANAGEMENT_ALG, KeyManagementAlgorithm.NONE).
				defaultValue(KeyManagementAlgorithm.NONE),
			new AttrDefEnum(ATTR_CONTENT_ENCRYPTION_ALG, ContentEncryptionAlgorithm.DEFAULT).
				defaultValue(ContentEncryptionAlgorithm.DEFAULT),
			new AttrDefBoolean(ATTR_ENCRYPT_PRIVATE_DATA).defaultValue(false),
			new AttrDefBoolean(ATTR_ADD_JTI_CLAIM).defaultValue(false),
			new AttrDefBoolean(ATTR_RFC_9068).defaultValue(true));

	@Override
	public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> children)
		{
		// get validation items from super
		final Collection<ValidationItem> ret = super.getValidationItems(children);

		// If super returns null, nothing is added and null is passed on to the caller.
		if(null != ret)
			{
			// add attribute items
			ret.addAll(VALIDATION_ITEMS);
			}

		return ret;
		}

	/**
	 * sample serves only to reach enumValues(), so any constant of the enum gives the same list.
	 * The list keeps declaration order and holds the XML literals of supported values only.
	 */
	private static <T extends Enum<T> & XMLEnum<? extends T> & HasIsSupported> Collection<? extends String> getSupportedAlgorithms(
		final T sample)
		{
		final Collection<String>	ret	= new ArrayList<>(sample.enumValues().length);

		for(final T alg: sample.enumValues())
			{
			if(alg.isSupported())
				{
				ret.add(alg.toXml());
				}
			}

		return ret;
		}

	@Override
	public void validate(final ValidationMessages messages)
		{
		// The context is closed by try-with-resources, so it is popped even if a check throws.
		try(	final ValidationMessages entityMessages = messages.pushContext(this))
			{
			super.validate(entityMessages);

			// Signature algorithms must be both supported and asymmetric. A supported symmetric
			// algorithm is rejected too, which is why getSupportedAlgorithms, which ignores
			// symmetry, is not used for the list.
			if(	!getSignatureAlgorithm().isSupported() ||
				getSignatureAlgorithm().isSymmetric())
				{
				final Collection<String>	algorithms	= new ArrayList<>();

				for(final SignatureAlgorithm algorithm: SignatureAlgorithm.values())
					{
					if(	algorithm.isSupported() &&
						!algorithm.isSymmetric())
						{
						algorithms.add(algorithm.toXml());
						}
					}

				// In mitigation mode a bad value produces a warning and is replaced. Otherwise an
				// error is recorded and the configured value is left unchanged.
				if(entityMessages.isMitigateErrors())
					{
					entityMessages.addWarning(	"Unsupported signature algorithm; must be one of: " +
												StringUtil.toSingleString(algorithms) + ". " +
												"The signature algorithm will be set to \"default\".");
					setSignatureAlgorithm(SignatureAlgorithm.DEFAULT);
					}
				else
					{
					entityMessages.addError(	"Unsupported signature algorithm; must be one of: " +
												StringUtil.toSingleString(algorithms));
					}
				}

			// The three algorithm checks are independent. Mitigating one does not skip the ones
			// after it, so a single call can report up to three problems.
			if(!getKeyManagementAlgorithm().isSupported())
				{
				final Collection<? extends String>	algorithms	=
					getSupportedAlgorithms(getKeyManagementAlgorithm());

				if(entityMessages.isMitigateErrors())
					{
					entityMessages.addWarning(	"Unsupported key management algorithm; must be one of: " +
												StringUtil.toSingleString(algorithms) + ". " +
												"The key management algorithm will be set to \"default\".");
					setKeyManagementAlgorithm(KeyManagementAlgorithm.DEFAULT);
					}
				else
					{
					entityMessages.addError(	"Unsupported key management algorithm; must be one of: " +
												StringUtil.toSingleString(algorithms));
					}
				}

			if(!getContentEncryptionAlgorithm().isSupported())
				{
				final Collection<? extends String>	algorithms	=
					getSupportedAlgorithms(getContentEncryptionAlgorithm());

				if(entityMessages.isMitigateErrors())
					{
					entityMessages.addWarning(	"Unsupported content encryption algorithm: must be one of: " +
												StringUtil.toSingleString(algorithms) + ". " +
												"The content encryption algorithm will be set to \"default\".");
					setContentEncryptionAlgorithm(ContentEncryptionAlgorithm.DEFAULT);
					}
				else
					{
					entityMessages.addError("Unsupported content encryption algorithm: must be one of: " +
											StringUtil.toSingleString(algorithms));
					}
				}
			}
		}

	@Override
	public Element createElement(final Document document)
		{
		// create the element with super
		final Element element = super.createElement(document);

		// append template values
		getFormatValue().append(element);
		getSigAlgValue().append(element);
		getKMAlgValue().append(element);
		getCEAlgValue().append(element);
		getEncryptPrivateDataValue().append(element);
		getAddJtiClaimValue().append(element);
		getRFC9068Value().append(element);

		// return the element
		return element;
		}

	@Override
	public StringBuilder buildString(final StringBuilder builder,final int indent)
		{
		final StringBuilder	ret	= super.buildString(builder, indent);

		// Format is always printed. The remaining values are printed only when not empty.
		StringUtil.toString(ret, "Format", getFormatValue(), indent + 1);
		StringUtil.toStringNotEmpty(ret, "Signature algorithm", getSigAlgValue(), indent + 1);
		StringUtil.toStringNotEmpty(ret, "Key management algorithm", getKMAlgValue(), indent + 1);
		StringUtil.toStringNotEmpty(ret, "Content encryption algorithm", getCEAlgValue(), indent + 1);
		StringUtil.toStringNotEmpty(ret, "Encrypt private data", getEncryptPrivateDataValue(), indent + 1);
		StringUtil.toStringNotEmpty(ret, "Add jti claim", getAddJtiClaimValue(), indent + 1);
		StringUtil.toStringNotEmpty(ret, "RFC 9068 compliance", getRFC9068Value(), indent + 1);

		return ret;
		}
	}
