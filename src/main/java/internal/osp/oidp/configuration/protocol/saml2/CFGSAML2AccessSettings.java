/*
 * Holds SAML 2.0 access settings as template-aware values, together with key management algorithms
 * keyed by key type, protocol bindings kept in an identifier aggregator, and one service-endpoints
 * child. An instance is built empty, copied from another instance, or read from an XML element. It
 * is written back through createElement and firstContent and rendered as indented text by
 * buildString. applyTemplate merges a template of the same concrete type into the values,
 * bindings, algorithms and endpoints. validate checks the encryption algorithm and response
 * binding and then its children, while validateSendBindings separately checks that HTTP-POST,
 * HTTP-Redirect or HTTP-Artifact cover SSO, SLO and artifact transport, repairing by enabling
 * HTTP-POST when errors are mitigated.
 */
package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateEnumValue;
import internal.atlaslite.jcce.xml.TemplateIntValue;
import internal.atlaslite.jcce.xml.TemplateStringValue;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XmlEnc;
import internal.atlaslite.jcce.xml.w3c.XmlEncryptedKeyPlacement;
import internal.atlaslite.jcce.xml.w3c.XmlKeyIdentification;
import internal.osp.oidp.configuration.protocol.CFGProtocolEncryptableBase;
import internal.osp.oidp.configuration.protocol.saml.CFGSAMLAccessSettings;
import internal.osp.oidp.configuration.protocol.xmlenc.CFGKeyManagementAlgorithm;
import internal.osp.oidp.configuration.xml.schema.CFGAttributeBase;
import internal.osp.oidp.configuration.xml.schema.CFGProtocolBinding;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The self-referencing type parameter T lets applyTemplate accept a template of the same concrete
 * subclass and read its protected value accessors.
 */
public abstract class CFGSAML2AccessSettings<T extends CFGSAML2AccessSettings<T, A>, A extends CFGAttributeBase<A>>
		extends CFGSAMLAccessSettings<T, A>
		implements HasArtifactLifetime
{
		/**
		 * These attribute names are shared by the template values below and by
		 * VALIDATION_DEFINITIONS, so renaming one keeps reading, writing and validation in step.
		 */
		private static final String	ATTR_RESPONSE_BINDING		 = "responseBinding";
		private static final String	ATTR_ENCRYPT_NAME_IDS		 = "encryptNameIDs";
		private static final String	ATTR_IGNORE_CONSENT			 = "ignoreConsent";

		private final TemplateStringValue							m_responseBinding				 = new TemplateStringValue(ATTR_RESPONSE_BINDING);
		private final TemplateBooleanValue							m_encryptNameIds				 = new TemplateBooleanValue(ATTR_ENCRYPT_NAME_IDS,
																																					false);
		private final TemplateBooleanValue							m_ignoreConsent					 = new TemplateBooleanValue(ATTR_IGNORE_CONSENT, false);
		/**
		 * Uses the nested subclass so that the stored value is an algorithm identifier while the
		 * XML attribute carries its alias where one is known.
		 */
		private final TemplateStringValue							m_contentEncryptionAlgorithm	 = new CEAlgTemplateValue();
		private final TemplateEnumValue<XmlKeyIdentification>		m_encryptionKeyIdentification	 = new TemplateEnumValue<>("encryptionKeyInfoMethod",
																																					XmlKeyIdentification.DEFAULT);
		private final TemplateEnumValue<XmlEncryptedKeyPlacement>	m_encryptedKeyPlacement			 = new TemplateEnumValue<>("encryptedKeyPlacement",
																																					XmlEncryptedKeyPlacement.DESCENDANT);

		/**
		 * Default of 120 seconds; setArtifactTTL falls back to the same 120 for any value below 1.
		 */
		private final TemplateIntValue																								m_artifactTTL							 = new TemplateIntValue("artifactTTL",
																																																		120);
		/**
		 * Default of 5 seconds; setClusterArtifactWait falls back to the same 5 for negative
		 * values.
		 */
		private final TemplateIntValue																								m_clusterArtifactWait			 = new TemplateIntValue("clusterArtifactWait",
																																																		5);
		/**
		 * The case-insensitive comparator makes key types such as "RSA" and "rsa" the same key, so
		 * a later put replaces the earlier algorithm.
		 */
		private final Map<String, CFGKeyManagementAlgorithm>													m_keyManagementAlgorithms	 = new TreeMap<String, CFGKeyManagementAlgorithm>(StringUtil.CASE_IGNORE_COMPARATOR);
		private final ConfigIdAggregator<CFGProtocolBinding>													m_bindings;
		/**
		 * Never null once a constructor finishes, because every assignment goes through
		 * setServiceEndpoints, which substitutes an empty instance for null.
		 */
		private CFGSAML2ServiceEndpoints																							m_serviceEndpoints;

		protected CFGSAML2AccessSettings(	final String name)
		{
			super(name);

			m_bindings = new ConfigIdAggregator<CFGProtocolBinding>(this);
			// Installs an empty endpoints object so isEmpty, applyTemplate and createElement can
			// dereference getServiceEndpoints without a null check.
			setServiceEndpoints(null);
		}

		protected CFGSAML2AccessSettings(	final CFGSAML2AccessSettings<T, A> source)
		{
			super(source);

			m_bindings = new ConfigIdAggregator<CFGProtocolBinding>(this);

			// Each binding is re-created through its copy constructor rather than shared with the
			// source; addBinding removes any entry with the same identifier first.
			for (final CFGProtocolBinding binding : source.getBindings())
			{
				addBinding(new CFGProtocolBinding(binding));
			}

			getResponseBindingValue().copy(source.getResponseBindingValue());
			getEncryptNameIdsValue().copy(source.getEncryptNameIdsValue());
			getIgnoreConsentValue().copy(source.getIgnoreConsentValue());
			getContentEncryptionAlgorithmValue().copy(source.getContentEncryptionAlgorithmValue());
			getEncryptionKeyIdentificationValue().copy(source.getEncryptionKeyIdentificationValue());
			getEncryptedKeyPlacementValue().copy(source.getEncryptedKeyPlacementValue());
			getArtifactTTLValue().copy(source.getArtifactTTLValue());
			getClusterArtifactWaitValue().copy(source.getClusterArtifactWaitValue());

			// addKeyManagementAlgorithm skips entries without a key type, so algorithms the source
			// holds under placeholder keys are not carried into the copy.
			for (final CFGKeyManagementAlgorithm kma : source.getKeyManagementAlgorithms())
			{
				addKeyManagementAlgorithm(new CFGKeyManagementAlgorithm(kma));
			}

			// source.getServiceEndpoints() is non-null by the setter's fallback, so the copy
			// constructor always receives an instance.
			final CFGSAML2ServiceEndpoints	endpoints	= new CFGSAML2ServiceEndpoints(source.getServiceEndpoints());

			setServiceEndpoints(endpoints);
		}

		protected CFGSAML2AccessSettings(	final Element parentNode)
		{
			super(parentNode);

			// Binding child elements are read through the binding factory and handed straight to
			// the aggregator.
			m_bindings = new ConfigIdAggregator<CFGProtocolBinding>(this,
																															newCollection(parentNode,
																																						CFGProtocolBinding.getFactory()));
			getResponseBindingValue().set(parentNode);
			getEncryptNameIdsValue().set(parentNode);
			getIgnoreConsentValue().set(parentNode);
			getArtifactTTLValue().set(parentNode);
			getClusterArtifactWaitValue().set(parentNode);

			Collection<CFGKeyManagementAlgorithm> kmas = newCollection(parentNode,
																																CFGKeyManagementAlgorithm.getFactory());

			// When newCollection yields null, the algorithm map is left empty rather than cleared.
			if (kmas != null)
			{
				// Case-insensitive duplicate detection matches the map's comparator: "RSA"
				// followed by "rsa" records an error, and only the later one survives
				// setKeyManagementAlgorithms.
				final Collection<String> keyTypes = new TreeSet<String>(StringUtil.CASE_IGNORE_COMPARATOR);

				for (final CFGKeyManagementAlgorithm kma : kmas)
				{
					if (StringUtil.isDefined(kma.getKeyType()))
					{
						if (keyTypes.contains(kma.getKeyType()))
						{
							// Duplicates are recorded as construction errors and reading
							// continues, so the object is still built.
							getConstructionMessages().addConstructionError("Multiple key management algorithms for specified for key type '"
																															+ kma.getKeyType()
																															+ "'.");
						}

						keyTypes.add(kma.getKeyType());
					}
				}

				// All parsed algorithms are passed, including those without a key type, which
				// setKeyManagementAlgorithms keeps under placeholder keys.
				setKeyManagementAlgorithms(kmas);
			}

			getContentEncryptionAlgorithmValue().set(parentNode);
			getEncryptionKeyIdentificationValue().set(parentNode);
			getEncryptedKeyPlacementValue().set(parentNode);

			// If no endpoints element is present and newInstance yields null, setServiceEndpoints
			// replaces it with an empty instance.
			setServiceEndpoints(newInstance(parentNode, CFGSAML2ServiceEndpoints.getFactory()));
		}

		protected ConfigIdAggregator<CFGProtocolBinding> getBindingsAggregator()
		{
			return m_bindings;
		}

		protected TemplateStringValue getResponseBindingValue()
		{
			return m_responseBinding;
		}

		protected TemplateBooleanValue getEncryptNameIdsValue()
		{
			return m_encryptNameIds;
		}

		protected TemplateBooleanValue getIgnoreConsentValue()
		{
			return m_ignoreConsent;
		}

		protected TemplateStringValue getContentEncryptionAlgorithmValue()
		{
			return m_contentEncryptionAlgorithm;
		}

		protected TemplateEnumValue<XmlKeyIdentification> getEncryptionKeyIdentificationValue()
		{
			return m_encryptionKeyIdentification;
		}

		protected TemplateEnumValue<XmlEncryptedKeyPlacement> getEncryptedKeyPlacementValue()
		{
			return m_encryptedKeyPlacement;
		}

		protected TemplateIntValue getArtifactTTLValue()
		{
			return m_artifactTTL;
		}

		protected TemplateIntValue getClusterArtifactWaitValue()
		{
			return m_clusterArtifactWait;
		}

		@Override
		public boolean isEmpty()
		{
			// True only when the superclass is empty, none of the eight template values is set,
			// there are no algorithms or bindings, and the endpoints object is itself empty.
			return super.isEmpty() && !getResponseBindingValue().isSet() && !getEncryptNameIdsValue().isSet()
							&& !getIgnoreConsentValue().isSet() && !getContentEncryptionAlgorithmValue().isSet()
							&& !getEncryptionKeyIdentificationValue().isSet() && !getEncryptedKeyPlacementValue().isSet()
							&& !getArtifactTTLValue().isSet() && !getClusterArtifactWaitValue().isSet() &&
							CollectionUtil.isEmpty(getKeyManagementAlgorithms()) && getBindings().isEmpty() &&
							getServiceEndpoints().isEmpty();
		}

		@Override
		public void applyTemplate(final T template)
		{
			super.applyTemplate(template);

			getResponseBindingValue().applyTemplate(template.getResponseBindingValue());
			getEncryptNameIdsValue().applyTemplate(template.getEncryptNameIdsValue());
			getIgnoreConsentValue().applyTemplate(template.getIgnoreConsentValue());
			getContentEncryptionAlgorithmValue().applyTemplate(template.getContentEncryptionAlgorithmValue());
			getEncryptionKeyIdentificationValue().applyTemplate(template.getEncryptionKeyIdentificationValue());
			getEncryptedKeyPlacementValue().applyTemplate(template.getEncryptedKeyPlacementValue());
			getArtifactTTLValue().applyTemplate(template.getArtifactTTLValue());
			getClusterArtifactWaitValue().applyTemplate(template.getClusterArtifactWaitValue());

			// Template algorithms are copied in only for key types absent here, matched
			// case-insensitively, so local algorithms win over the template.
			for (final CFGKeyManagementAlgorithm kma : template.getKeyManagementAlgorithms())
			{
				if (!m_keyManagementAlgorithms.containsKey(kma.getKeyType()))
				{
					addKeyManagementAlgorithm(new CFGKeyManagementAlgorithm(kma));
				}
			}

			for (final CFGProtocolBinding binding : template.getBindings())
			{
				// getBinding returns null for a disabled local binding, which is then looked up by its
				// identifier, so the template merges into it instead of addBinding replacing it.
				CFGProtocolBinding thisBinding = getBinding(binding.getBinding());

				// A disabled local binding makes getBinding return null, so the aggregator is
				// queried directly by the template binding's identifier.
				if (thisBinding == null)
				{
					thisBinding = getBindingsAggregator().getValue(binding.getBinding());
				}

				if (thisBinding != null)
				{
					thisBinding.applyTemplate(binding);
				}
				else
				{
					// A binding found neither way is copied from the template instead of being
					// shared with it.
					addBinding(new CFGProtocolBinding(binding));
				}
			}

			// Endpoints are never null on either side, so the merge is delegated unconditionally.
			getServiceEndpoints().applyTemplate(template.getServiceEndpoints());
		}

		public String getResponseBinding()
		{
			return getResponseBindingValue().get();
		}

		public void setResponseBinding(	final String responseBinding)
		{
			getResponseBindingValue().set(responseBinding);
		}

		public boolean getEncryptNameIds()
		{
			return getEncryptNameIdsValue().get();
		}

		public void setEncryptNameIds(final boolean encryptNameIds)
		{
			getEncryptNameIdsValue().set(encryptNameIds);
		}

		public boolean isIgnoreConsent()
		{
			return getIgnoreConsentValue().get();
		}

		public void setIgnoreConsent(	final boolean ignoreConsent)
		{
			getIgnoreConsentValue().set(ignoreConsent);
		}

		public Collection<? extends CFGKeyManagementAlgorithm> getKeyManagementAlgorithms()
		{
			// Read-only view of the map values in case-insensitive key-type order; callers change
			// the set only through the add, remove and set methods.
			return CollectionUtil.unmodifiableCollection(m_keyManagementAlgorithms.values());
		}

		public Collection<? extends CFGKeyManagementAlgorithm> getEnabledKeyManagementAlgorithms()
		{
			return ConfigUtil.getEnabledInstances(getKeyManagementAlgorithms());
		}

		public void setKeyManagementAlgorithms(	final Collection<? extends CFGKeyManagementAlgorithm> algorithms)
		{
			m_keyManagementAlgorithms.clear();

			// A null or empty argument leaves the map cleared.
			if (!CollectionUtil.isEmpty(algorithms))
			{
				int i = 1;

				for (final CFGKeyManagementAlgorithm algorithm : algorithms)
				{
					final String keyType = algorithm.getKeyType();
					String key = keyType;

					// Algorithms without a key type are kept under a numbered placeholder key
					if (!StringUtil.isDefined(key))
					{
						// With two algorithms lacking a key type, the first is stored under
						// "{bad-1}" and the second under "{bad-2}", since i is incremented only
						// for such entries.
						key = '{' + "bad-" + i++ + '}';
					}

					m_keyManagementAlgorithms.put(key, algorithm);
				}
			}
		}

		public void addKeyManagementAlgorithm(final CFGKeyManagementAlgorithm algorithm)
		{
			// Null algorithms and those without a defined key type are silently ignored; an
			// existing entry with the same key type, in any letter case, is replaced.
			if (algorithm != null && StringUtil.isDefined(algorithm.getKeyType()))
			{
				m_keyManagementAlgorithms.put(algorithm.getKeyType(), algorithm);
			}
		}

		public CFGKeyManagementAlgorithm removeKeyManagementAlgorithm(final String keyType)
		{
			// Returns the removed algorithm, or null when no entry matches the key type
			// case-insensitively.
			return m_keyManagementAlgorithms.remove(keyType);
		}

		public String getContentEncryptionAlgorithm()
		{
			return getContentEncryptionAlgorithmValue().get();
		}

		public void setContentEncryptionAlgorithm(final String algorithm)
		{
			getContentEncryptionAlgorithmValue().set(algorithm);
		}

		public XmlKeyIdentification getEncryptionKeyIdentification()
		{
			return getEncryptionKeyIdentificationValue().get();
		}

		public void setEncryptionKeyIdentification(	final XmlKeyIdentification encryptionKeyIdentification)
		{
			getEncryptionKeyIdentificationValue().set(encryptionKeyIdentification);
		}

		public XmlEncryptedKeyPlacement getEncryptedKeyPlacement()
		{
			return getEncryptedKeyPlacementValue().get();
		}

		public void setEncryptedKeyPlacement(	final XmlEncryptedKeyPlacement encryptedKeyPlacement)
		{
			getEncryptedKeyPlacementValue().set(encryptedKeyPlacement);
		}

		public boolean isArtifactTTLSet()
		{
			return getArtifactTTLValue().isSet();
		}

		@Override
		public int getArtifactTTL()
		{
			return getArtifactTTLValue().get();
		}

		@Override
		public void setArtifactTTL(	int artifactTTL)
		{
			// For example 0 or -5 becomes 120, matching the field's default.
			if (artifactTTL < 1)
			{
				artifactTTL = 120;
			}

			getArtifactTTLValue().set(artifactTTL);
		}

		public boolean isClusterArtifactWaitSet()
		{
			return getClusterArtifactWaitValue().isSet();
		}

		@Override
		public int getClusterArtifactWait()
		{
			return getClusterArtifactWaitValue().get();
		}

		@Override
		public void setClusterArtifactWait(	int clusterArtifactWait)
		{
			// Zero is kept; -1 becomes 5, matching the field's default.
			if (clusterArtifactWait < 0)
			{
				clusterArtifactWait = 5;
			}

			getClusterArtifactWaitValue().set(clusterArtifactWait);
		}

		public Collection<? extends CFGProtocolBinding> getBindings()
		{
			return getBindingsAggregator().getValues();
		}

		public Collection<? extends CFGProtocolBinding> getEnabledBindings()
		{
			return ConfigUtil.getEnabledInstances(getBindings());
		}

		public void setBindings(final Collection<? extends CFGProtocolBinding> bindings)
		{
			getBindingsAggregator().setValues(bindings);
		}

		/**
		 * Resolves an alias to its binding identifier, looks that identifier up, and if nothing is
		 * stored under it tries each alias of the identifier in turn, stopping at the first hit.
		 */
		public CFGProtocolBinding getBinding(	final String binding)
		{
			String key = SAML2Constants.ALIAS_TO_BINDING.get(binding);

			if (key == null)
			{
				key = binding;
			}

			CFGProtocolBinding result = getBindingsAggregator().getValue(key);

			if (result == null)
			{
				final Collection<String> aliases = SAML2Constants.BINDING_TO_ALIASES.get(key);

				if (aliases != null)
				{
					for (final String alias : aliases)
					{
						result = getBindingsAggregator().getValue(alias);

						if (result != null)
						{
							break;
						}
					}
				}
			}

			// A binding that exists but is disabled is reported as null, so callers cannot tell it
			// apart from a missing one.
			return result != null && result.isEnabled() ? result : null;
		}

		public void addBinding(	final CFGProtocolBinding binding)
		{
			// Removing by identifier first keeps at most one binding per identifier in the
			// aggregator.
			removeBinding(binding);
			getBindingsAggregator().addValue(binding);
		}

		/**
		 * Removes by identifier only, with no alias resolution, and returns the removed binding or
		 * null.
		 */
		public CFGProtocolBinding removeBinding(	final String binding)
		{
			return getBindingsAggregator().removeValue(binding);
		}

		public CFGProtocolBinding removeBinding(final CFGProtocolBinding binding)
		{
			CFGProtocolBinding result = null;

			if (binding != null)
			{
				result = removeBinding(binding.getId());
			}

			return result;
		}

		public CFGSAML2ServiceEndpoints getServiceEndpoints()
		{
			return m_serviceEndpoints;
		}

		public void setServiceEndpoints(final CFGSAML2ServiceEndpoints serviceEndpoints)
		{
			// Null is replaced with a fresh empty instance so the field is never null.
			m_serviceEndpoints = serviceEndpoints != null
																	? serviceEndpoints
																	: new CFGSAML2ServiceEndpoints();
		}

		/**
		 * Declares the attributes and child elements this level adds, with their cardinalities, on
		 * top of the superclass's validation items.
		 */
		private static final Collection<? extends ValidationItem>	VALIDATION_DEFINITIONS	 = CollectionUtil.finalCollection(	new AttrDefString(
																																																												ATTR_RESPONSE_BINDING),
																																																				new AttrDefBoolean(
																																																														ATTR_ENCRYPT_NAME_IDS)
																																																																.defaultValue(false),
																																																				new AttrDefBoolean(
																																																														ATTR_IGNORE_CONSENT)
																																																																.defaultValue(false),
																																																				CFGProtocolEncryptableBase.ATTR_DEF_CONTENT_ENCRYPTION_ALGORITHM,
																																																				CFGProtocolEncryptableBase.ATTR_DEF_ENCRYPTION_KEY_INFO_METHOD,
																																																				CFGProtocolEncryptableBase.ATTR_DEF_ENCRYPTED_KEY_PLACEMENT,
																																																				ATTR_DEF_ARTIFACT_TTL,
																																																				ATTR_DEF_CLUSTER_ARTIFACT_WAIT,
																																																				CFGKeyManagementAlgorithm.ZERO_OR_MORE,
																																																				CFGProtocolBinding.ELEMENT_DEF_ZERO_OR_MORE,
																																																				CFGSAML2ServiceEndpoints.ZERO_OR_ONE);

		@Override
		public Collection<ValidationItem> getValidationItems(	final Collection<ValidationItem> vis)
		{
			final Collection<ValidationItem> result = super.getValidationItems(vis);

			// If the superclass yields null, no definitions are added and null is returned.
			if (null != result)
			{
				result.addAll(VALIDATION_DEFINITIONS);
			}

			return result;
		}

		@Override
		public void validate(	final ValidationMessages messages)
		{
			// The pushed context is closed when the block ends, so messages from the superclass
			// and the child validations below are recorded under this element.
			try (final ValidationMessages m = messages.pushContext(this))
			{
				super.validate(m);

				// The content encryption algorithm is checked only when explicitly set.
				if (getContentEncryptionAlgorithmValue().isSet())
				{
					CFGProtocolEncryptableBase.validateContentEncryptionAlgorithm(m,
																																				getContentEncryptionAlgorithm());
				}

				// An empty response binding or "none", compared ignoring case, skips the check.
				if (StringUtil.isDefined(getResponseBinding()) &&
						!"none".equalsIgnoreCase(getResponseBinding()))
				{
					// Aliases are mapped to binding identifiers before checking
					// VALID_RESPONSE_BINDINGS, so either form is accepted.
					String key = SAML2Constants.ALIAS_TO_BINDING.get(getResponseBinding());

					if (key == null)
					{
						key = getResponseBinding();
					}

					if (!SAML2Constants.VALID_RESPONSE_BINDINGS.contains(key))
					{
						// In mitigation mode the invalid value is reported as a warning and
						// cleared through setResponseBinding(null) instead of failing validation.
						if (m.isMitigateErrors())
						{
							m.addWarning(	getResponseBinding() +
															" is not a valid value for response binding. Resetting the response binding.");
							setResponseBinding(null);
						}
						else
						{
							m.addError(getResponseBinding() + " is not a valid value for response binding.");
						}
					}
				}

				// Algorithms, bindings and endpoints validate themselves under the same pushed
				// context.
				validate(m, getKeyManagementAlgorithms());
				validate(m, getBindingsAggregator());
				validate(m, getServiceEndpoints());
			}
		}

		/**
		 * A missing or disabled POST or Redirect binding counts as allowing SSO and SLO, whereas a
		 * missing or disabled artifact binding does not. For example, POST disallowing SSO with no
		 * Redirect binding still passes, because redirect is null.
		 */
		public void validateSendBindings(	final boolean areArtifactsEnabled,
																			final ValidationMessages messages)
		{
			try (final ValidationMessages m = messages.pushContext(this))
			{
				CFGProtocolBinding post = getBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
				boolean atLeastOneSsoBinding = post == null || post.isAllowedForSSO();
				boolean atLeastOneSloBinding = post == null || post.isAllowedForSLO();
				final CFGProtocolBinding redirect = getBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");

				if (!atLeastOneSsoBinding)
				{
					atLeastOneSsoBinding = redirect == null || redirect.isAllowedForSSO();
				}

				if (!atLeastOneSloBinding)
				{
					atLeastOneSloBinding = redirect == null || redirect.isAllowedForSLO();
				}

				CFGProtocolBinding httpArtifact = null;

				if (areArtifactsEnabled)
				{
					httpArtifact = getBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact");

					if (!atLeastOneSsoBinding)
					{
						atLeastOneSsoBinding = httpArtifact != null && httpArtifact.isAllowedForSSO();
					}

					if (!atLeastOneSloBinding)
					{
						atLeastOneSloBinding = httpArtifact != null && httpArtifact.isAllowedForSLO();
					}
				}

				if (!atLeastOneSsoBinding)
				{
					if (m.isMitigateErrors())
					{
						m.addWarning(	"At least one binding must be enabled for Single Sign On (SSO). Enabling HTTP-POST for SSO.");
						// getBinding for POST is non-null here: SSO coverage can only be false
						// when post was found, enabled, and disallowed SSO.
						getBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST").setAllowedForSSO(true);
					}
					else
					{
						m.addError("At least one binding must be enabled for Single Sign On (SSO)");
					}
				}

				if (!atLeastOneSloBinding)
				{
					if (m.isMitigateErrors())
					{
						m.addWarning(	"At least one binding must be enabled for Single Log Off (SLO). Enabling HTTP-POST for SLO.");
						// The same reasoning holds for SLO: reaching this branch requires an
						// enabled POST binding that disallowed SLO.
						getBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST").setAllowedForSLO(true);
					}
					else
					{
						m.addError("At least one binding must be enabled for Single Log Off (SLO)");
					}
				}

				// Artifact transport is checked only when artifacts are enabled and the enabled
				// HTTP-Artifact binding is used for SSO or SLO; POST and Redirect are looked up
				// again at this point.
				if (areArtifactsEnabled && httpArtifact != null &&
						(httpArtifact.isAllowedForSSO() || httpArtifact.isAllowedForSLO()))
				{
					post = getBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
					// As above, a missing or disabled POST or Redirect binding counts as allowing
					// artifact transport.
					boolean atLeastOneArtifactBinding = post == null || post.isAllowedForArtifact();
					CFGProtocolBinding redirectBinding = getBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");

					if (!atLeastOneArtifactBinding)
					{
						atLeastOneArtifactBinding = redirectBinding == null || redirectBinding.isAllowedForArtifact();
					}

					if (!atLeastOneArtifactBinding)
					{
						if (m.isMitigateErrors())
						{
							m.addWarning(	"Either or both of the HTTP-POST or HTTP-Redirect bindings must be enabled for artifact transport. Enabling HTTP-POST for artifacts.");
							// POST is non-null here because the flag stays false only when an
							// enabled POST binding disallows artifacts.
							getBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST").setAllowedForArtifact(true);
						}
						else
						{
							m.addError(	"Either or both of the HTTP-POST or HTTP-Redirect bindings must be enabled for artifact transport.");
						}
					}
				}
			}
		}

		@Override
		protected void firstContent(final Element parentNode)
		{
			super.firstContent(parentNode);

			// Key management algorithm elements are appended after whatever the superclass places
			// first in the element.
			append(parentNode, getKeyManagementAlgorithms());
		}

		@Override
		public Element createElement(	final Document document)
		{
			final Element result = super.createElement(document);

			// The eight attributes are written in a fixed order, then the binding elements, and
			// the endpoints element only when it is not empty.
			getResponseBindingValue().append(result);
			getEncryptNameIdsValue().append(result);
			getIgnoreConsentValue().append(result);
			getContentEncryptionAlgorithmValue().append(result);
			getEncryptionKeyIdentificationValue().append(result);
			getEncryptedKeyPlacementValue().append(result);
			getArtifactTTLValue().append(result);
			getClusterArtifactWaitValue().append(result);
			append(result, getBindingsAggregator());
			appendIfNotEmpty(result, getServiceEndpoints());

			return result;
		}

		@Override
		public StringBuilder buildString(	final StringBuilder builder,
																			int indent)
		{
			final StringBuilder result = super.buildString(builder, indent);

			// The fields of this level are rendered one indentation step deeper than the
			// superclass header.
			indent++;

			StringUtil.toString(result, "Authentication response binding", getResponseBindingValue(), indent);
			StringUtil.toString(result, "Encrypt name identifiers", getEncryptNameIdsValue(), indent);
			StringUtil.toString(result, "Ignore consent", getIgnoreConsentValue(), indent);
			StringUtil.toString(result, "Content encryption algorithm", getContentEncryptionAlgorithmValue(), indent);
			StringUtil.toString(result, "Encryption key identification method", getEncryptionKeyIdentificationValue(),
								indent);
			// Encrypted key placement and service endpoints are rendered only when not empty; the
			// other values are always rendered.
			StringUtil.toStringNotEmpty(result,
												"Encrypted key placement",
												getEncryptedKeyPlacementValue(),
												indent);
			StringUtil.toString(result, "Artifact lifetime (seconds)", getArtifactTTLValue(), indent);
			StringUtil.toString(result, "Cluster artifact wait (seconds)", getClusterArtifactWaitValue(), indent);
			StringUtil.toString(result, getKeyManagementAlgorithms(), indent);
			StringUtil.toString(result, getBindingsAggregator(), indent);
			StringUtil.toStringNotEmpty(result, getServiceEndpoints(), indent);

			return result;
		}

		/**
		 * Stores the full algorithm identifier in memory but writes the alias known to XmlEnc into
		 * XML; values without a mapping pass through unchanged in both directions.
		 */
		private static class CEAlgTemplateValue
				extends TemplateStringValue
		{
			public CEAlgTemplateValue()
			{
				super("contentEncryptionAlgorithm");
			}

			@Override
			protected void writeAttribute(final Element parent,
																		final QName attribute,
																		final String value)
			{
				// On output the identifier is swapped for its alias; if XmlEnc has no alias, the
				// stored value is written as is.
				String alias = XmlEnc.getAliasFromAlgorithm(value);

				if (!StringUtil.isDefined(alias))
				{
					alias = value;
				}

				super.writeAttribute(parent, attribute, alias);
			}

			@Override
			protected void setValue(final String value)
			{
				// On input an alias is expanded to its algorithm identifier, so alias and
				// identifier forms of the attribute both end up stored as the identifier.
				String valueToSet = XmlEnc.getAlgorithmFromAlias(value);

				if (!StringUtil.isDefined(valueToSet))
				{
					valueToSet = value;
				}

				super.setValue(valueToSet);
			}
		}
}
