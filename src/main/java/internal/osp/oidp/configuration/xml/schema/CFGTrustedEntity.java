/*
 * Holds the configuration shared by trusted partner entities and moves it between an XML element,
 * a live object, a template and a text dump. The element constructor reads attributes and child
 * elements into template values, references, metadata, access settings, named values and login
 * parameters; createElement writes them back, and buildString renders them as indented text.
 * applyTemplate fills in from a template entity what this one leaves unset, and the clone
 * constructor copies another entity. Validation runs as two passes, validate(messages) and
 * validate(resolver, messages), and each ends by handing its messages to
 * ConfigUtil.disableIfError. Subclasses supply the protocol id, the access-settings factory and
 * empty instance, and whether metadata is required.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateStringValue;
import internal.atlaslite.jcce.xml.TemplateUtil;
import internal.atlaslite.jcce.xml.w3c.ConfigNamedValues;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOBaseNamedValues;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.HasL10NName;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The configuration instance that represents a trusted entity like an IDP.
 */
public abstract class CFGTrustedEntity<T extends CFGAccessSettings<T,A>, A extends CFGAttributeBase<A>>
		extends CFGOBaseNamedValues
		implements HasReferenceValidation, HasAuthCards, HasIsEnabled, HasL10NName, HasApplyTemplate<CFGTrustedEntity<? extends T,? extends A>>
{

	/**
	 * Attribute names shared by the XML reader, the writer and the validation definitions, so a
	 * rename here changes all three together.
	 */
	private static final String
		ATTR_PROVIDER_ID = "providerId", // internal
		ATTR_VALIDATE_METADATA_CERT = "validateMetadataCert", // t=CFGTrustedEntity,n=Validate a certificate that may exist in metadata
		ATTR_VALIDATE_METADATA_SCHEMA = "validateMetadataSchema"; // t=CFGTrustedEntity,n=Validate the metadata document against its schema


	/**
	 * Each default feeds both the TemplateBooleanValue field and its AttrDefBoolean definition, so
	 * the runtime fallback and the validated default stay equal.
	 */
	private static final boolean
		VALIDATE_METADATA_CERT_DEFAULT = true,
		VALIDATE_METADATA_SCHEMA_DEFAULT = false;

	/** Default value for ignoring the single logout endpoint. */
	public static final boolean IGNORE_SLO_ENDPOINT_DEFAULT = false;
	
	private static final String ATTR_IGNORE_SLO_ENDPOINT = "ignoreSLOEndpoint"; // t=Trusted Entity,n=Do not use the SP initiated single logout endpoint


	/** The name of the user defined attribute as referenced by the authorization policy. */
	public static final String NAME_AUTHZ_POLICY_REF_ID = "internal.osp.oidp.authz.policy.refid";


	/**
	 * Each value carries its own attribute name and default; isSet on it lets the isValidate...Set
	 * methods tell a given value from a defaulted one.
	 */
	private final TemplateBooleanValue
		m_validateMetadataCert = new TemplateBooleanValue(ATTR_VALIDATE_METADATA_CERT, VALIDATE_METADATA_CERT_DEFAULT),
		m_validateMetadataSchema = new TemplateBooleanValue(ATTR_VALIDATE_METADATA_SCHEMA, VALIDATE_METADATA_SCHEMA_DEFAULT);

	/**
	 * Built with false in the constructors that create a fresh or parsed entity, in line with
	 * ATTR_DEF_ENABLED_DEFAULT_FALSE in the validation definitions.
	 */
	private final XmlHasIsEnabledImpl m_isEnabledImpl;
	/**
	 * Read from the providerId attribute; while it holds null, getProviderId returns the implicit
	 * id instead.
	 */
	private final TemplateStringValue m_explicitProviderId = new TemplateStringValue(ATTR_PROVIDER_ID);

	/** run time only and identifies the provider identifier that represents this trusted entity. */
	private String m_implicitProviderId;

	private final TemplateBooleanValue m_ignoreSLOEndpoint = new TemplateBooleanValue(ATTR_IGNORE_SLO_ENDPOINT, IGNORE_SLO_ENDPOINT_DEFAULT);
	/**
	 * Plain string rather than a template value, so it has no default; applyTemplate copies the
	 * template's value only when this one is undefined.
	 */
	private String m_nameResId;
	/**
	 * May be null; unlike access settings and login parameters, no empty instance is substituted.
	 */
	private CFGMetadata m_metadata;
	/**
	 * Never null after the non-clone constructors, because setAccessSettings replaces null with
	 * newAccessSettings().
	 */
	private T m_accessSettings;
	/**
	 * Never null after the non-clone constructors, because setLoginParameters replaces null with a
	 * new CFGLoginParameters.
	 */
	private CFGLoginParameters m_loginParameters;
	/**
	 * Final and created in every constructor; firstContent writes its elements ahead of the other
	 * children.
	 */
	private final ReferenceManager m_references;


	protected CFGTrustedEntity(final String tag, final String defName, final String defDescription)
	{
		this(tag, defName, defDescription, null);
	}


	protected CFGTrustedEntity(final String tag, final String defName, final String defDescription, final Collection< ? extends ReferenceType> referenceTypes)
	{
		super(tag, defName, defDescription);
		// The setAccessSettings call that follows invokes the abstract newAccessSettings during
		// construction, so a subclass implementation runs before that subclass's own fields are
		// initialized.
		this.m_isEnabledImpl = new XmlHasIsEnabledImpl(this, false);
		// No explicit provider id is set here, so getProviderId falls back to the implicit id.
		// Installs empty access settings, because later code calls methods on them without a null check.
		this.setAccessSettings(null);
		this.m_references = new ReferenceManager(this, referenceTypes);
		// Installs an empty CFGLoginParameters in the same way as the access settings.
		this.setLoginParameters(null);
	}


	/**
	 * Clone Constructor
	 */
	protected CFGTrustedEntity(final CFGTrustedEntity< ? extends T, ? extends A> from)
	{
		super(from);
		// Takes its references from the source's manager and its enabled state from the source's
		// implementation.
		this.m_references = new ReferenceManager(this, from.getReferences());
		this.m_isEnabledImpl = new XmlHasIsEnabledImpl(this, from.getIsEnabledImpl());
		// The template values are this entity's own final instances, so each one copies the
		// source's value rather than sharing the source's object.
		this.getValidateMetadataCertValue().copy(from.getValidateMetadataCertValue());
		this.getValidateMetadataSchemaValue().copy(from.getValidateMetadataSchemaValue());
		this.getExplicitProviderIdValue().copy(from.getExplicitProviderIdValue());
		this.getIgnoreSLOEndpointValue().copy(from.getIgnoreSLOEndpointValue());
		this.setNameResourceId(from.getNameResourceId());
		// Metadata is copied through the CFGMetadata copy constructor and stays null when the
		// source has none.
		if (null != from.getMetadata())
			this.setMetadata(new CFGMetadata(from.getMetadata()));
		// Unlike the other constructors, this one does not pass through the null-replacing setters
		// when the source's access settings or login parameters are null, so those fields stay
		// null.
		if (null != from.getAccessSettings())
			this.setAccessSettings(from.getAccessSettings().cloneTemplate());
		if (null != from.getLoginParameters())
			this.setLoginParameters(new CFGLoginParameters(from.getLoginParameters()));
	}


	protected CFGTrustedEntity(final Element entity)
	{
		this(entity, null);
	}

	protected CFGTrustedEntity(final Element entity, final Collection< ? extends ReferenceType> referenceTypes)
	{
		super(entity);
		// References and the enabled flag are read from the element itself.
		this.m_references = new ReferenceManager(this, referenceTypes, entity);
		this.m_isEnabledImpl = new XmlHasIsEnabledImpl(this, false, entity);
		// Each template value reads its own attribute from the element.
		this.getValidateMetadataCertValue().set(entity);
		this.getValidateMetadataSchemaValue().set(entity);
		this.getExplicitProviderIdValue().set(entity);
		this.getIgnoreSLOEndpointValue().set(entity);
		// Read directly as a plain attribute, so an absent nameResourceId leaves whatever XMLUtil
		// returns for a missing attribute.
		this.setNameResourceId(XMLUtil.getAttributeNS(entity, Namespace.NULL, "nameResourceId"));
		// newInstance builds the child through the given factory; a missing metadata child leaves
		// metadata unset, while missing access settings or login parameters are replaced with
		// empty instances by their setters.
		this.setMetadata(newInstance(entity, CFGMetadata.getFactory()));
		this.setAccessSettings(newInstance(entity, this.getAccessSettingsFactory()));
		// Named values are parsed in this entity's namespace, whereas the validation definitions
		// declare NameValue in CFGO_NS.
		this.setNamedValues(newCollection(entity, ConfigNamedValues.getFactory(this.getNamespace())));
		this.setLoginParameters(newInstance(entity, CFGLoginParameters.getFactory()));
	}

	/**
	 * Return the is enabled implementation.
	 */
	protected XmlHasIsEnabledImpl getIsEnabledImpl()
	{
		return this.m_isEnabledImpl;
	}

	/**
	 * Return the protocol identifier that identifies the specific entity.
	 */
	protected abstract String getProtocolId();


	private TemplateBooleanValue getIgnoreSLOEndpointValue()
	{
		return this.m_ignoreSLOEndpoint;
	}


	/**
	 * Return true if this trusted entity is an IDP.
	 */
	public abstract boolean isIDP();


	/**
	 * Return the access settings factory.
	 */
	protected abstract XMLBaseFactory< ? extends T> getAccessSettingsFactory();


	/**
	 * Return the new access settings instance.
	 */
	protected abstract T newAccessSettings();


	/**
	 * Return true if the metadata is required for this entity.
	 */
	public abstract boolean isMetadataRequired();


	/**
	 * Return the references.
	 */
	protected ReferenceManager getReferences()
	{
		return this.m_references;
	}


	/**
	 * Return an explicitly configured provider identifier.
	 */
	protected TemplateStringValue getExplicitProviderIdValue()
	{
		return this.m_explicitProviderId;
	}


	@Override
	public void applyTemplate(final CFGTrustedEntity<? extends T,? extends A> template)
	{
		// Each template value merges with the template's value of the same attribute.
		this.getValidateMetadataCertValue().applyTemplate(template.getValidateMetadataCertValue());
		this.getValidateMetadataSchemaValue().applyTemplate(template.getValidateMetadataSchemaValue());
		this.getExplicitProviderIdValue().applyTemplate(template.getExplicitProviderIdValue());
		this.getIgnoreSLOEndpointValue().applyTemplate(template.getIgnoreSLOEndpointValue());

		// The template's name resource id is used only when this entity has none, so an explicit
		// name always wins.
		if (!StringUtil.isDefined(this.getNameResourceId()))
			this.setNameResourceId(template.getNameResourceId());

		// The merge result goes through the setters, so a null result still leaves an empty
		// instance in place.
		this.setAccessSettings(TemplateUtil.applyTemplate(this.getAccessSettings(), template.getAccessSettings()));
		this.setLoginParameters(TemplateUtil.applyTemplate(this.getLoginParameters(), template.getLoginParameters()));

		// Template references are added as new CFGOReference copies, and only when not already
		// contained, so applying the same template twice adds no duplicates. Metadata, enabled
		// state and named values are not taken from the template.
		for (final CFGOReference ref : template.getReferences().getReferences()) {
			if (!this.getReferences().contains(ref))
				this.getReferences().addReference(new CFGOReference(ref));
		}
	}


	/**
	 * Return the metadata instance.
	 * 
	 * @return the metadata instance or null if no metadata is defined.
	 */
	public CFGMetadata getMetadata()
	{
		return this.m_metadata;
	}


	@Override
	public boolean isEnabled()
	{
		return this.getIsEnabledImpl().isEnabled();
	}

	public void setEnabled(final boolean enabled)
	{
		this.getIsEnabledImpl().setEnabled(enabled);
	}
	

	@Override
	public String getNameResourceId()
	{
		return this.m_nameResId;
	}


	public void setNameResourceId(final String nameResourceId)
	{
		this.m_nameResId = nameResourceId;
	}


	/**
	 * Return the access settings.
	 */
	public T getAccessSettings()
	{
		return this.m_accessSettings;
	}

	public void setAccessSettings(T accessSettings)
	{
		this.m_accessSettings = accessSettings != null ? accessSettings : this.newAccessSettings();
	}
	

	/**
	 * Return the provider identifier of this entity.
	 */
	public String getProviderId()
	{		
		// Any non-null explicit id wins, even an empty one: explicit "a" with implicit "b" returns
		// "a"; with no explicit id it returns "b", or null if setImplicitProviderId was never
		// called.
		if (this.getExplicitProviderIdValue().get() != null)
			return this.getExplicitProviderIdValue().get();

		return this.getImplicitProviderId();
	}


	/**
	 * Return the implicitly derived provider identifier.
	 */
	public String getImplicitProviderId()
	{
		// Run time only: createElement never writes it, and neither the clone constructor nor
		// applyTemplate copies it.
		return this.m_implicitProviderId;
	}


	/**
	 * Set the implicitly derived provider identifier of this entity.
	 */
	public void setImplicitProviderId(final String providerId)
	{
		this.m_implicitProviderId = providerId;
	}

	/**
	 * Sets the explicit id, which getProviderId then prefers over the implicit one.
	 */
	public void setProviderId(final String providerId)
	{
		this.getExplicitProviderIdValue().set(providerId);
	}

	public void setMetadata(final CFGMetadata cfgMetadata)
	{
		this.m_metadata = cfgMetadata;
	}


	protected TemplateBooleanValue getValidateMetadataCertValue()
	{
		return this.m_validateMetadataCert;
	}

	
	protected TemplateBooleanValue getValidateMetadataSchemaValue()
	{
		return this.m_validateMetadataSchema;
	}

	/**
	 * Return if metadata certificates should be validated.
	 */
	public boolean isValidateMetadataCert()
	{
		// Returns the value's current setting, which is the default true when the attribute was
		// never given.
		return this.getValidateMetadataCertValue().get();
	}

	public void setValidateMetadataCert(final boolean validateMetadataCert)
	{
		this.getValidateMetadataCertValue().set(validateMetadataCert);
	}
	
	public boolean isValidateMetadataCertSet()
	{
		return this.getValidateMetadataCertValue().isSet();
	}
	

	/**
	 * Return if metadata configuration documents should be validated against their schema.
	 */
	public boolean isValidateMetadataSchema()
	{
		// Returns the value's current setting, which is the default false when the attribute was
		// never given.
		return this.getValidateMetadataSchemaValue().get();
	}


	public void setValidateMetadataSchema(final boolean validateMetadataSchema)
	{
		this.getValidateMetadataSchemaValue().set(validateMetadataSchema);
	}
	
	public boolean isValidateMetadataSchemaSet()
	{
		return this.getValidateMetadataSchemaValue().isSet();
	}	
	
	
	/**
	 * Set if the SP initiated single logout endpoint should be ignored.
	 */
	public void setIgnoreSLOEndpoint(final boolean ignoreSLOEndpoint)
	{
		this.getIgnoreSLOEndpointValue().set(ignoreSLOEndpoint);
	}



	/**
	 * Return the ignore SP initiated single logout endpoint setting.
	 */
	public boolean isIgnoreSLOEndpoint()
	{
		return this.getIgnoreSLOEndpointValue().get();
	}

	/**
	 * Return the login parameters.
	 */
	public CFGLoginParameters getLoginParameters()
	{
		return this.m_loginParameters;
	}


	public void setLoginParameters(final CFGLoginParameters loginParameters)
	{
		this.m_loginParameters = loginParameters != null ? loginParameters : new CFGLoginParameters();
	}


	/**
	 * Puts the reference elements in front of whatever the superclass writes as its first content.
	 */
	@Override
	protected void firstContent(final Element entity)
	{
		append(entity, this.getReferences());
		super.firstContent(entity);
	}


	@Override
	public Element createElement(final Document document)
	{
		final Element entity = super.createElement(document);
		// Attributes are written first, then child elements in the order metadata, access
		// settings, login parameters.
		this.getIsEnabledImpl().append(entity);
		this.getValidateMetadataCertValue().append(entity);
		this.getValidateMetadataSchemaValue().append(entity);
		this.getExplicitProviderIdValue().append(entity);
		this.getIgnoreSLOEndpointValue().append(entity);
		XMLUtil.setAttributeNS(entity, Namespace.NULL, "nameResourceId", this.getNameResourceId());
		append(entity, this.getMetadata());
		// Empty access settings are left out, so the placeholder instance never reaches the XML;
		// reading it back yields a fresh empty instance through setAccessSettings.
		if (!this.getAccessSettings().isEmpty())
			append(entity, this.getAccessSettings());
		append(entity, this.getLoginParameters());
		return entity;
	}


	/**
	 * Allows, on top of the superclass's items, these attributes plus zero or more references,
	 * zero or one metadata, zero or more NameValue elements and zero or one login parameters.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(

		new AttrDefBoolean(ATTR_VALIDATE_METADATA_CERT).defaultValue(VALIDATE_METADATA_CERT_DEFAULT),
		new AttrDefBoolean(ATTR_VALIDATE_METADATA_SCHEMA).defaultValue(VALIDATE_METADATA_SCHEMA_DEFAULT),
		new AttrDefString(ATTR_PROVIDER_ID),
		new AttrDefBoolean(ATTR_IGNORE_SLO_ENDPOINT).defaultValue(IGNORE_SLO_ENDPOINT_DEFAULT),
		ATTR_DEF_ENABLED_DEFAULT_FALSE,
		ATTR_DEF_NAME_RESOURCE_ID,
		CFGOReference.ELEMENT_DEF_ZERO_OR_MORE,
		new ElementDefStaticChild(CFGMetadata.getFactory().getQName(), Cardinality.ZEROORONE), // metadata
		new ElementDefStaticChild(ConfigNamedValues.getFactory(CFGOConstants.CFGO_NS).getQName(), Cardinality.ZEROORMORE), // NameValue
		CFGLoginParameters.ZERO_OR_ONE);

	@Override
	public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> definitions)
	{
		final Collection<ValidationItem> results = super.getValidationItems(definitions);
		// A null result from the superclass is returned unchanged, with nothing added.
		if (null != results)
			results.addAll(VALIDATION_DEFINITIONS);

		return results;
	}


	@Override
	public void validate(final ValidationMessages messages)
	{
		// A disabled entity is not validated at all, so no message is recorded for it.
		if (!this.isEnabled())
			return;

		// The pushed context is closed by try-with-resources on every exit path, including
		// exceptions thrown by the checks.
		try (final ValidationMessages pop = messages.pushEntityContext(this)) {
			super.validate(pop);
			validate(pop, this.getAccessSettings());
			validate(pop, this.getMetadata());

			// && binds tighter than ||, so this reads required AND (metadata null OR (source
			// undefined AND content undefined)); a metadata object whose source and content are
			// both undefined fails just like a missing one.
			if (this.isMetadataRequired() && (null == this.getMetadata() || !StringUtil.isDefined(this.getMetadata().getSource()) && !StringUtil.isDefined(this.getMetadata().getMetadata())))
				pop.addError("Either metadata or a URL source for metadata must be specified.");

			validate(pop, this.getReferences());
			validate(pop, this.getLoginParameters());

			// The cast requires the pushed context to be an AuthValidationMessages at run time,
			// otherwise it throws ClassCastException.
			ConfigUtil.disableIfError(this, (AuthValidationMessages)pop, (m) -> m.isIgnoreInvalidProtocolEntities());
		}
	}


	/**
	 * Second pass, checking references, access settings and login parameters against a resolver;
	 * getLoginParameters is called without a null check here.
	 */
	public void validate(final ReferenceResolver resolver, final ValidationMessages messages)
	{
		if (!this.isEnabled())
			return;

		try (final ValidationMessages pop = messages.pushEntityContext(this)) {
			this.getReferences().validate(resolver, pop);
			ReferenceUtil.validate(resolver, pop, this.getAccessSettings());
			this.getLoginParameters().validate(resolver, pop);

			ConfigUtil.disableIfError(this, (AuthValidationMessages)pop, (m) -> m.isIgnoreInvalidProtocolEntities());
		}

	}


	/**
	 * Access settings are dereferenced without a null check, relying on the non-null substitution
	 * done by setAccessSettings.
	 */
	@Override
	public CFGAuthCard getAuthCard(final String idpId)
	{
		return this.getAccessSettings().getAuthCard(idpId);
	}


	@Override
	public Iterable<? extends CFGAuthCard> getAllAuthCards()
	{
		return this.getAccessSettings().getAllAuthCards();
	}

	
	@Override
	public StringBuilder buildString(final StringBuilder stringBuilder, final int indentLevel)
	{
		final StringBuilder builder = super.buildString(stringBuilder, indentLevel);
		StringUtil.toString(builder, this.getIsEnabledImpl(), indentLevel + 1);
		// References are written at the entity's own indent level, while the other parts are
		// indented one level deeper.
		StringUtil.toString(builder, this.getReferences(), indentLevel);
		// Shows the effective id from getProviderId, so an implicit id appears when no explicit
		// one is set.
		StringUtil.toString(builder, "Provider identifier", this.getProviderId(), indentLevel + 1);
		StringUtil.toString(builder, "Ignore SLO endpoint", this.getIgnoreSLOEndpointValue(), indentLevel + 1);
		StringUtil.toString(builder, "App name resource identifier", this.getNameResourceId(), indentLevel + 1);
		StringUtil.toString(builder, "Validate metadata certificate(s)", this.getValidateMetadataCertValue(), indentLevel + 1);
		StringUtil.toString(builder, "Validate metadata schema", this.getValidateMetadataSchemaValue(), indentLevel + 1);
		StringUtil.toString(builder, this.getMetadata(), indentLevel + 1);
		// Empty access settings and login parameters are left out of the text.
		StringUtil.toStringNotEmpty(builder, this.getAccessSettings(), indentLevel + 1);
		StringUtil.toStringNotEmpty(builder, this.getLoginParameters(), indentLevel + 1);
		return builder;
	}


}
