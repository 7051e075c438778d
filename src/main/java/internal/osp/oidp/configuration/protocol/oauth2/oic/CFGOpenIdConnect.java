/*
 * Holds the OpenID Connect settings of one configuration element: an enabled flag, two boolean
 * token options, nine JWT algorithm choices for ID tokens, userinfo responses and request objects,
 * and a collection of CFGScope children. Each setting lives in a template value object. The
 * private element constructor reads these from XML and createElement writes them back, while the
 * copy constructor and applyTemplate merge them and buildString prints them, all in the same field
 * order. The three iterable getters combine the ID token and userinfo choices while filtering out
 * placeholder values. validate checks only an enabled instance: it reports or resets each
 * explicitly set algorithm that its enum marks unsupported, then delegates to the scopes.
 */
package internal.osp.oidp.configuration.protocol.oauth2.oic;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.interfaces.base.HasIsSupported;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateEnumValue;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.protocol.oauth2.jwt.ContentEncryptionAlgorithm;
import internal.osp.oidp.configuration.protocol.oauth2.jwt.HasJWTConfiguration;
import internal.osp.oidp.configuration.protocol.oauth2.jwt.KeyManagementAlgorithm;
import internal.osp.oidp.configuration.protocol.oauth2.jwt.SignatureAlgorithm;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGOpenIdConnect extends CFGXmlBase implements HasIsEnabled, HasApplyTemplate<CFGOpenIdConnect>, HasCloneTemplate<CFGOpenIdConnect>, HasJWTConfiguration
{
	/** The default signing algorithm */
	public static final SignatureAlgorithm SIGNATURE_ALGORITHM_DEFAULT = SignatureAlgorithm.DEFAULT;
	
	/**
	 * XML element name used by the no-argument constructor, the factory and the static child
	 * definition, so changing it renames the element in all three places.
	 */
	private static final String TAG_NAME = "OpenIdConnect"; //$NON-NLS-1$
	
	/**
	 * Attribute names for the nine algorithm settings. Each is shared by the field that reads and
	 * writes it and by its entry in VALIDATION_DEFINITIONS, so the two must stay equal.
	 */
	private static final String ATTR_SIGNATURE_ALG = "signatureAlgorithm"; //$NON-NLS-1$
	private static final String ATTR_KEY_MANAGEMENT_ALG = "keyManagementAlgorithm"; //$NON-NLS-1$
	private static final String ATTR_CONTENT_ENCRYPTION_ALG = "contentEncryptionAlgorithm"; //$NON-NLS-1$
	private static final String ATTR_USER_INFO_SIGNATURE_ALG = "userInfoSignatureAlgorithm"; //$NON-NLS-1$
	private static final String ATTR_USER_INFO_KEY_MANAGEMENT_ALG = "userInfoKeyManagementAlgorithm"; //$NON-NLS-1$
	private static final String ATTR_USER_INFO_CONTENT_ENCRYPTION_ALG = "userInfoContentEncryptionAlgorithm"; //$NON-NLS-1$
	private static final String ATTR_REQUEST_OBJECT_SIGNATURE_ALG = "requestObjectSignatureAlgorithm"; //$NON-NLS-1$
	private static final String ATTR_REQUEST_OBJECT_KEY_MANAGEMENT_ALG = "requestObjectKeyManagementAlgorithm"; //$NON-NLS-1$
	private static final String ATTR_REQUEST_OBJECT_CONTENT_ENCRYPTION_ALG = "requestObjectContentEncryptionAlgorithm"; //$NON-NLS-1$
	private static final String ATTR_ALL_CLAIMS_IN_ID_TOKEN = "allClaimsInIdToken"; //$NON-NLS-1$
	private static final String ATTR_NO_ID_TOKEN_REFRESH = "noIdTokenRefresh"; //$NON-NLS-1$

	
	/**
	 * Defaults to true, so the instance reads as enabled unless told otherwise. The attribute name
	 * is written inline rather than as a constant.
	 */
	private final TemplateBooleanValue m_enabled = new TemplateBooleanValue("enabled", true); //$NON-NLS-1$
	
	/**
	 * The ID token and userinfo triples default to signature DEFAULT, key management NONE and
	 * content encryption DEFAULT. The iterable getters treat the first two of those as nothing
	 * chosen.
	 */
	private final TemplateEnumValue<SignatureAlgorithm> m_idTokenSigAlg = new TemplateEnumValue<SignatureAlgorithm>(ATTR_SIGNATURE_ALG, SignatureAlgorithm.DEFAULT);
	private final TemplateEnumValue<KeyManagementAlgorithm> m_idTokenKMAlg = new TemplateEnumValue<KeyManagementAlgorithm>(ATTR_KEY_MANAGEMENT_ALG, KeyManagementAlgorithm.NONE);
	private final TemplateEnumValue<ContentEncryptionAlgorithm> m_idTokenCEAlg = new TemplateEnumValue<ContentEncryptionAlgorithm>(ATTR_CONTENT_ENCRYPTION_ALG, ContentEncryptionAlgorithm.DEFAULT);
	
	private final TemplateEnumValue<SignatureAlgorithm> m_userInfoSigAlg = new TemplateEnumValue<SignatureAlgorithm>(ATTR_USER_INFO_SIGNATURE_ALG, SignatureAlgorithm.DEFAULT);
	private final TemplateEnumValue<KeyManagementAlgorithm> m_userInfoKMAlg = new TemplateEnumValue<KeyManagementAlgorithm>(ATTR_USER_INFO_KEY_MANAGEMENT_ALG, KeyManagementAlgorithm.NONE);
	private final TemplateEnumValue<ContentEncryptionAlgorithm> m_userInfoCEAlg = new TemplateEnumValue<ContentEncryptionAlgorithm>(ATTR_USER_INFO_CONTENT_ENCRYPTION_ALG, ContentEncryptionAlgorithm.DEFAULT);

	/**
	 * Unlike the other two triples, request object key management defaults to
	 * KeyManagementAlgorithm.DEFAULT rather than NONE, matching its validation definition below.
	 */
	private final TemplateEnumValue<SignatureAlgorithm> m_requestObjectSigAlg = new TemplateEnumValue<SignatureAlgorithm>(ATTR_REQUEST_OBJECT_SIGNATURE_ALG, SignatureAlgorithm.DEFAULT);
	private final TemplateEnumValue<KeyManagementAlgorithm> m_requestObjectKMAlg = new TemplateEnumValue<KeyManagementAlgorithm>(ATTR_REQUEST_OBJECT_KEY_MANAGEMENT_ALG, KeyManagementAlgorithm.DEFAULT);
	private final TemplateEnumValue<ContentEncryptionAlgorithm> m_requestObjectCEAlg = new TemplateEnumValue<ContentEncryptionAlgorithm>(ATTR_REQUEST_OBJECT_CONTENT_ENCRYPTION_ALG, ContentEncryptionAlgorithm.DEFAULT);
	
	private final TemplateBooleanValue m_allClaimsInIdToken = new TemplateBooleanValue(ATTR_ALL_CLAIMS_IN_ID_TOKEN, false);
	private final TemplateBooleanValue m_noIdTokenRefresh = new TemplateBooleanValue(ATTR_NO_ID_TOKEN_REFRESH, false);
	
	/**
	 * Final, so each constructor must assign it. Lookups go by the name string passed to getScope
	 * and removeScope.
	 */
	private final ConfigIdAggregator<CFGScope> m_scopes;
	
	/**
	 * Builds instances from parsed elements through the private constructor; code outside this
	 * class has no other way to read an instance from an element.
	 */
	private static final XMLBaseFactory<CFGOpenIdConnect> FACTORY = new CFGFactoryBase<CFGOpenIdConnect>(CFGOpenIdConnect.TAG_NAME)
	{
		@Override
		public CFGOpenIdConnect newInstance(Element elem)
		{
			return new CFGOpenIdConnect(elem);
		}
	};
	
	public static XMLBaseFactory<CFGOpenIdConnect> getFactory()
	{
		return FACTORY;
	}
	
	/**
	 * Definition a parent element can list to allow at most one OpenIdConnect child in the CFGO
	 * namespace.
	 */
	public static final ValidationItem ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(CFGOpenIdConnect.TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);
	
	/**
	 * Creates an instance whose values keep their field defaults and whose scope collection starts
	 * empty. The copy constructor relies on this call to create m_scopes before adding scopes.
	 */
	public CFGOpenIdConnect()
	{
		super(TAG_NAME);
		m_scopes = new ConfigIdAggregator<CFGScope>(this);
	}
	
	/**
	 * Reads each attribute value from the element, then collects every child that CFGScope's
	 * factory builds into the scope collection. The value order here matches createElement and the
	 * copy constructor.
	 */
	private CFGOpenIdConnect(Element elem)
	{
		super(elem);
		getEnabledValue().set(elem);
		getAllClaimsInIdTokenValue().set(elem);
		getNoIdTokenRefreshValue().set(elem);
		getIdTokenSigAlgValue().set(elem);
		getIdTokenKMAlgValue().set(elem);
		getIdTokenCEAlgValue().set(elem);
		getUserInfoSigAlgValue().set(elem);
		getUserInfoKMAlgValue().set(elem);
		getUserInfoCEAlgValue().set(elem);
		getRequestObjectSigAlgValue().set(elem);
		getRequestObjectKMAlgValue().set(elem);
		getRequestObjectCEAlgValue().set(elem);
		m_scopes = new ConfigIdAggregator<CFGScope>(this, newCollection(elem, CFGScope.getFactory()));
	}
	
	/**
	 * Copies every value from src and adds one new CFGScope per source scope, so the two instances
	 * hold separate scope objects. Calling this() first is required because addScope needs
	 * m_scopes to exist.
	 */
	public CFGOpenIdConnect(CFGOpenIdConnect src)
	{
		this();
		getEnabledValue().copy(src.getEnabledValue());
		getAllClaimsInIdTokenValue().copy(src.getAllClaimsInIdTokenValue());
		getNoIdTokenRefreshValue().copy(src.getNoIdTokenRefreshValue());
		getIdTokenSigAlgValue().copy(src.getIdTokenSigAlgValue());
		getIdTokenKMAlgValue().copy(src.getIdTokenKMAlgValue());
		getIdTokenCEAlgValue().copy(src.getIdTokenCEAlgValue());
		getUserInfoSigAlgValue().copy(src.getUserInfoSigAlgValue());
		getUserInfoKMAlgValue().copy(src.getUserInfoKMAlgValue());
		getUserInfoCEAlgValue().copy(src.getUserInfoCEAlgValue());
		getRequestObjectSigAlgValue().copy(src.getRequestObjectSigAlgValue());
		getRequestObjectKMAlgValue().copy(src.getRequestObjectKMAlgValue());
		getRequestObjectCEAlgValue().copy(src.getRequestObjectCEAlgValue());
		
		for (CFGScope srcScope : src.getScopes())
		{
			addScope(new CFGScope(srcScope));
		}
	}

	/**
	 * The protected accessors below hand out the value objects themselves, and every method of
	 * this class goes through them. A subclass that overrides one therefore redirects every read,
	 * write, copy, merge and serialization of that setting.
	 */
	protected TemplateBooleanValue getEnabledValue()
	{
		return m_enabled;
	}

	protected TemplateBooleanValue getAllClaimsInIdTokenValue()
	{
		return m_allClaimsInIdToken;
	}

	protected TemplateBooleanValue getNoIdTokenRefreshValue()
	{
		return m_noIdTokenRefresh;
	}

	protected TemplateEnumValue<SignatureAlgorithm> getIdTokenSigAlgValue()
	{
		return m_idTokenSigAlg;
	}

	protected TemplateEnumValue<KeyManagementAlgorithm> getIdTokenKMAlgValue()
	{
		return m_idTokenKMAlg;
	}

	protected TemplateEnumValue<ContentEncryptionAlgorithm> getIdTokenCEAlgValue()
	{
		return m_idTokenCEAlg;
	}

	protected TemplateEnumValue<SignatureAlgorithm> getUserInfoSigAlgValue()
	{
		return m_userInfoSigAlg;
	}

	protected TemplateEnumValue<KeyManagementAlgorithm> getUserInfoKMAlgValue()
	{
		return m_userInfoKMAlg;
	}

	protected TemplateEnumValue<ContentEncryptionAlgorithm> getUserInfoCEAlgValue()
	{
		return m_userInfoCEAlg;
	}

	protected TemplateEnumValue<SignatureAlgorithm> getRequestObjectSigAlgValue()
	{
		return m_requestObjectSigAlg;
	}

	protected TemplateEnumValue<KeyManagementAlgorithm> getRequestObjectKMAlgValue()
	{
		return m_requestObjectKMAlg;
	}

	protected TemplateEnumValue<ContentEncryptionAlgorithm> getRequestObjectCEAlgValue()
	{
		return m_requestObjectCEAlg;
	}

	protected ConfigIdAggregator<CFGScope> getScopeAggregator()
	{
		return m_scopes;
	}

	/**
	 * True only when none of the twelve values reports isSet and there are no scopes.
	 */
	public boolean isEmpty()
	{
		return !getEnabledValue().isSet() &&
		!getAllClaimsInIdTokenValue().isSet() &&
		!getNoIdTokenRefreshValue().isSet() &&
		!getIdTokenSigAlgValue().isSet() &&
		!getIdTokenKMAlgValue().isSet() &&
		!getIdTokenCEAlgValue().isSet() &&
		!getUserInfoSigAlgValue().isSet() &&
		!getUserInfoKMAlgValue().isSet() &&
		!getUserInfoCEAlgValue().isSet() &&
		!getRequestObjectSigAlgValue().isSet() &&
		!getRequestObjectKMAlgValue().isSet() &&
		!getRequestObjectCEAlgValue().isSet() &&
		CollectionUtil.isEmpty(getScopes());
	}
	
	/**
	 * Returns a fresh instance built by the copy constructor.
	 */
	@Override
	public CFGOpenIdConnect cloneTemplate()
	{
		return new CFGOpenIdConnect(this);
	}
	
	/**
	 * Merges the template into this instance value by value through each value's own
	 * applyTemplate. It then adds a new copy of each template scope whose name is not already
	 * present here; scopes already present are left untouched, even if their contents differ.
	 */
	@Override
	public void applyTemplate(CFGOpenIdConnect template)
	{
		getEnabledValue().applyTemplate(template.getEnabledValue());
		getAllClaimsInIdTokenValue().applyTemplate(template.getAllClaimsInIdTokenValue());
		getNoIdTokenRefreshValue().applyTemplate(template.getNoIdTokenRefreshValue());
		getIdTokenSigAlgValue().applyTemplate(template.getIdTokenSigAlgValue());
		getIdTokenKMAlgValue().applyTemplate(template.getIdTokenKMAlgValue());
		getIdTokenCEAlgValue().applyTemplate(template.getIdTokenCEAlgValue());
		getUserInfoSigAlgValue().applyTemplate(template.getUserInfoSigAlgValue());
		getUserInfoKMAlgValue().applyTemplate(template.getUserInfoKMAlgValue());
		getUserInfoCEAlgValue().applyTemplate(template.getUserInfoCEAlgValue());
		getRequestObjectSigAlgValue().applyTemplate(template.getRequestObjectSigAlgValue());
		getRequestObjectKMAlgValue().applyTemplate(template.getRequestObjectKMAlgValue());
		getRequestObjectCEAlgValue().applyTemplate(template.getRequestObjectCEAlgValue());
		
		// Example: this holds scopes named a and b, and the template holds b and c; only a new c
		// scope is added.
		for (CFGScope templateScope : template.getScopes())
		{
			if (getScope(templateScope.getName()) == null)
			{
				addScope(new CFGScope(templateScope));
			}
		}
	}

	/**
	 * Satisfies HasIsEnabled; validate skips all checks when this returns false.
	 */
	@Override
	public boolean isEnabled()
	{
		return getEnabledValue().get();
	}
	
	public void setEnabled(boolean enabled)
	{
		getEnabledValue().set(enabled);
	}

	public boolean isAllClaimsInIdToken()
	{
		return getAllClaimsInIdTokenValue().get();
	}
	
	public void setAllClaimsInIdToken(boolean allClaimsInIdToken)
	{
		getAllClaimsInIdTokenValue().set(allClaimsInIdToken);
	}
	
	public boolean isNoIdTokenRefresh()
	{
		return getNoIdTokenRefreshValue().get(); 
	}
	
	public void setNoIdTokenRefresh(boolean noIdTokenRefresh)
	{
		getNoIdTokenRefreshValue().set(noIdTokenRefresh);
	}
	
	/**
	 * Yields the ID token signature algorithm, then the userinfo one, skipping any that is null or
	 * DEFAULT; the request object algorithm is not included. Example: with ID token DEFAULT and
	 * userinfo X, the result is X alone. With both set to X, X is yielded twice, since duplicates
	 * are not removed.
	 */
	public Iterable<? extends SignatureAlgorithm> getSignatureAlgorithms()
	{
		return new Iterable<SignatureAlgorithm>()
		{
			@Override
			public Iterator<SignatureAlgorithm> iterator()
			{
				return new Iterator<SignatureAlgorithm>()
				{
					// Each call to iterator() builds a fresh iterator over the two value objects.
					// get() is read lazily in hasNext, so an iteration reflects the values at the
					// time it runs.
					private final Iterator<? extends TemplateEnumValue<SignatureAlgorithm>> m_it = CollectionUtil.<TemplateEnumValue<SignatureAlgorithm>>finalCollection(getIdTokenSigAlgValue(), getUserInfoSigAlgValue()).iterator();
					private SignatureAlgorithm m_current;
					
					@Override
					public boolean hasNext()
					{
						// Advances until m_current holds a usable value or the source is
						// exhausted. Because m_current is kept between calls, calling hasNext
						// repeatedly does not skip elements.
						while ((m_current == null || m_current == SignatureAlgorithm.DEFAULT) && m_it.hasNext()) 
						{
							m_current = m_it.next().get();
						}
						return m_current != null && m_current != SignatureAlgorithm.DEFAULT;
					}

					@Override
					public SignatureAlgorithm next()
					{
						if (!hasNext())
						{
							throw new NoSuchElementException();
						}
						SignatureAlgorithm rv = m_current;
						// Clearing m_current makes the next hasNext fetch the following source
						// value instead of returning this one again.
						m_current = null;
						return rv;
					}
				};
			}
		};
	}
	
	/**
	 * Same scheme as getSignatureAlgorithms, over the ID token and userinfo key management values,
	 * but NONE is what gets skipped; a DEFAULT value here is yielded.
	 */
	public Iterable<? extends KeyManagementAlgorithm> getKeyManagementAlgorithms()
	{
		return new Iterable<KeyManagementAlgorithm>()
		{
			@Override
			public Iterator<KeyManagementAlgorithm> iterator()
			{
				return new Iterator<KeyManagementAlgorithm>()
				{
					private final Iterator<? extends TemplateEnumValue<KeyManagementAlgorithm>> m_it = CollectionUtil.<TemplateEnumValue<KeyManagementAlgorithm>>finalCollection(getIdTokenKMAlgValue(), getUserInfoKMAlgValue()).iterator();
					private KeyManagementAlgorithm m_current;
					
					@Override
					public boolean hasNext()
					{
						while ((m_current == null || m_current == KeyManagementAlgorithm.NONE) && m_it.hasNext()) 
						{
							m_current = m_it.next().get();
						}
						return m_current != null && m_current != KeyManagementAlgorithm.NONE;
					}

					@Override
					public KeyManagementAlgorithm next()
					{
						if (!hasNext())
						{
							throw new NoSuchElementException();
						}
						KeyManagementAlgorithm rv = m_current;
						m_current = null;
						return rv;
					}
				};
			}
		};
	}
	
	/**
	 * Same scheme for content encryption, except that only null is skipped, so a DEFAULT value is
	 * yielded like any other.
	 */
	public Iterable<? extends ContentEncryptionAlgorithm> getContentEncryptionAlgorithms()
	{
		return new Iterable<ContentEncryptionAlgorithm>()
		{
			@Override
			public Iterator<ContentEncryptionAlgorithm> iterator()
			{
				return new Iterator<ContentEncryptionAlgorithm>()
				{
					private final Iterator<? extends TemplateEnumValue<ContentEncryptionAlgorithm>> m_it = CollectionUtil.<TemplateEnumValue<ContentEncryptionAlgorithm>>finalCollection(getIdTokenCEAlgValue(), getUserInfoCEAlgValue()).iterator();
					private ContentEncryptionAlgorithm m_current;
					
					@Override
					public boolean hasNext()
					{
						// No placeholder check here, unlike the signature and key management
						// iterators.
						while ((m_current == null) && m_it.hasNext()) 
						{
							m_current = m_it.next().get();
						}
						return m_current != null;
					}

					@Override
					public ContentEncryptionAlgorithm next()
					{
						if (!hasNext())
						{
							throw new NoSuchElementException();
						}
						ContentEncryptionAlgorithm rv = m_current;
						m_current = null;
						return rv;
					}
				};
			}
		};
	}
	
	/**
	 * The HasJWTConfiguration getters and the setters beside them work on the ID token triple
	 * only. The userinfo and request object values have their own accessors below.
	 */
	@Override
	public SignatureAlgorithm getSignatureAlgorithm()
	{
		return getIdTokenSigAlgValue().get();
	}
	
	public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm)
	{
		getIdTokenSigAlgValue().set(signatureAlgorithm);
	}

	@Override
	public KeyManagementAlgorithm getKeyManagementAlgorithm()
	{
		return getIdTokenKMAlgValue().get();
	}
	
	public void setKeyManagementAlgorithm(KeyManagementAlgorithm keyManagementAlgorithm)
	{
		getIdTokenKMAlgValue().set(keyManagementAlgorithm);
	}

	@Override
	public ContentEncryptionAlgorithm getContentEncryptionAlgorithm()
	{
		return getIdTokenCEAlgValue().get();
	}
	
	public void setContentEncryptionAlgorithm(ContentEncryptionAlgorithm contentEncryptionAlgorithm)
	{
		getIdTokenCEAlgValue().set(contentEncryptionAlgorithm);
	}

	public SignatureAlgorithm getUserInfoSignatureAlgorithm()
	{
		return getUserInfoSigAlgValue().get();
	}

	public void setUserInfoSignatureAlgorithm(SignatureAlgorithm algorithm)
	{
		getUserInfoSigAlgValue().set(algorithm);
	}

	public KeyManagementAlgorithm getUserInfoKeyManagementAlgorithm()
	{
		return getUserInfoKMAlgValue().get();
	}

	public void setUserInfoKeyManagementAlgorithm(KeyManagementAlgorithm algorithm)
	{
		getUserInfoKMAlgValue().set(algorithm);
	}

	public ContentEncryptionAlgorithm getUserInfoContentEncryptionAlgorithm()
	{
		return getUserInfoCEAlgValue().get();
	}

	public void setUserInfoContentEncryptionAlgorithm(ContentEncryptionAlgorithm algorithm)
	{
		getUserInfoCEAlgValue().set(algorithm);
	}

	public SignatureAlgorithm getRequestObjectSignatureAlgorithm()
	{
		return getRequestObjectSigAlgValue().get();
	}

	public void setRequestObjectSignatureAlgorithm(SignatureAlgorithm algorithm)
	{
		getRequestObjectSigAlgValue().set(algorithm);
	}

	public KeyManagementAlgorithm getRequestObjectKeyManagementAlgorithm()
	{
		return getRequestObjectKMAlgValue().get();
	}

	public void setRequestObjectKeyManagementAlgorithm(KeyManagementAlgorithm algorithm)
	{
		getRequestObjectKMAlgValue().set(algorithm);
	}

	public ContentEncryptionAlgorithm getRequestObjectContentEncryptionAlgorithm()
	{
		return getRequestObjectCEAlgValue().get();
	}

	public void setRequestObjectContentEncryptionAlgorithm(ContentEncryptionAlgorithm algorithm)
	{
		getRequestObjectCEAlgValue().set(algorithm);
	}
	
	/**
	 * Delegates to the aggregator, which also backs getScope, addScope and removeScope.
	 */
	public Collection<? extends CFGScope> getScopes()
	{
		return getScopeAggregator().getValues();
	}
	
	public void setScopes(Collection<? extends CFGScope> scopes)
	{
		getScopeAggregator().setValues(scopes);
	}
	
	public CFGScope getScope(String name)
	{
		return getScopeAggregator().getValue(name);
	}
	
	/**
	 * applyTemplate calls getScope before this to avoid adding a second scope with the same name.
	 */
	public void addScope(CFGScope scope)
	{
		getScopeAggregator().addValue(scope);
	}
	
	public CFGScope removeScope(String scopeName)
	{
		return getScopeAggregator().removeValue(scopeName);
	}
	
	/**
	 * Writes the values as attributes in the same order the element constructor reads them, then
	 * appends the scopes as child elements.
	 */
	@Override
	public Element createElement(Document doc)
	{
		Element idpOIDC = super.createElement(doc);
		getEnabledValue().append(idpOIDC);
		getAllClaimsInIdTokenValue().append(idpOIDC);
		getNoIdTokenRefreshValue().append(idpOIDC);
		getIdTokenSigAlgValue().append(idpOIDC);
		getIdTokenKMAlgValue().append(idpOIDC);
		getIdTokenCEAlgValue().append(idpOIDC);
		getUserInfoSigAlgValue().append(idpOIDC);
		getUserInfoKMAlgValue().append(idpOIDC);
		getUserInfoCEAlgValue().append(idpOIDC);
		getRequestObjectSigAlgValue().append(idpOIDC);
		getRequestObjectKMAlgValue().append(idpOIDC);
		getRequestObjectCEAlgValue().append(idpOIDC);
		append(idpOIDC, getScopeAggregator());
		return idpOIDC;
	}
	
	/**
	 * Prints each setting one indent level deeper than the base output. Enabled is printed as the
	 * resolved boolean, while the others pass the value objects themselves.
	 */
	@Override
	public StringBuilder buildString(StringBuilder str, int indent)
	{
		StringBuilder rv = super.buildString(str, indent);
		StringUtil.toString(rv, "Enabled", isEnabled(), indent + 1); //$NON-NLS-1$
		StringUtil.toString(rv, "Place all claims in id_token", getAllClaimsInIdTokenValue(), indent + 1); //$NON-NLS-1$
		StringUtil.toString(rv, "No ID Token in refresh token result", getNoIdTokenRefreshValue(), indent + 1); //$NON-NLS-1$
		StringUtil.toString(rv, "id_token signature algorithm", getIdTokenSigAlgValue(), indent + 1); //$NON-NLS-1$
		StringUtil.toString(rv, "id_token key wrapping algorithm", getIdTokenKMAlgValue(), indent + 1); //$NON-NLS-1$
		StringUtil.toString(rv, "id_token content encryption algorithm", getIdTokenCEAlgValue(), indent + 1); //$NON-NLS-1$
		StringUtil.toString(rv, "userinfo signature algorithm", getUserInfoSigAlgValue(), indent + 1); //$NON-NLS-1$
		StringUtil.toString(rv, "userinfo key wrapping algorithm", getUserInfoKMAlgValue(), indent + 1); //$NON-NLS-1$
		StringUtil.toString(rv, "userinfo content encryption algorithm", getUserInfoCEAlgValue(), indent + 1); //$NON-NLS-1$
		StringUtil.toString(rv, "request and request_uri signature algorithm", getRequestObjectSigAlgValue(), indent + 1); //$NON-NLS-1$
		StringUtil.toString(rv, "request and request_uri key wrapping algorithm", getRequestObjectKMAlgValue(), indent + 1); //$NON-NLS-1$
		StringUtil.toString(rv, "request and request_uri content encryption algorithm", getRequestObjectCEAlgValue(), indent + 1); //$NON-NLS-1$
		StringUtil.toString(rv, getScopeAggregator(), indent + 1);
		return rv;
	}
	
	/**
	 * Attribute rules appended to the base class rules. Each default mirrors the matching field
	 * initializer, including KeyManagementAlgorithm.DEFAULT for the request object key management
	 * attribute, and any number of Scope children is allowed.
	 */
	@SuppressWarnings("nls")
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
			CollectionUtil.<ValidationItem>finalCollection(
		ATTR_DEF_ENABLED_DEFAULT_TRUE,
		new AttrDefBoolean(ATTR_ALL_CLAIMS_IN_ID_TOKEN).defaultValue(false),
		new AttrDefBoolean(ATTR_NO_ID_TOKEN_REFRESH).defaultValue(false),
		new AttrDefEnum(ATTR_SIGNATURE_ALG, SignatureAlgorithm.DEFAULT).defaultValue(SignatureAlgorithm.DEFAULT),
		new AttrDefEnum(ATTR_KEY_MANAGEMENT_ALG, KeyManagementAlgorithm.NONE).defaultValue(KeyManagementAlgorithm.NONE),
		new AttrDefEnum(ATTR_CONTENT_ENCRYPTION_ALG, ContentEncryptionAlgorithm.DEFAULT).defaultValue(ContentEncryptionAlgorithm.DEFAULT),
		new AttrDefEnum(ATTR_USER_INFO_SIGNATURE_ALG, SignatureAlgorithm.DEFAULT).defaultValue(SignatureAlgorithm.DEFAULT),
		new AttrDefEnum(ATTR_USER_INFO_KEY_MANAGEMENT_ALG, KeyManagementAlgorithm.NONE).defaultValue(KeyManagementAlgorithm.NONE),
		new AttrDefEnum(ATTR_USER_INFO_CONTENT_ENCRYPTION_ALG, ContentEncryptionAlgorithm.DEFAULT).defaultValue(ContentEncryptionAlgorithm.DEFAULT),
		new AttrDefEnum(ATTR_REQUEST_OBJECT_SIGNATURE_ALG, SignatureAlgorithm.DEFAULT).defaultValue(SignatureAlgorithm.DEFAULT),
		new AttrDefEnum(ATTR_REQUEST_OBJECT_KEY_MANAGEMENT_ALG, KeyManagementAlgorithm.DEFAULT).defaultValue(KeyManagementAlgorithm.DEFAULT),
		new AttrDefEnum(ATTR_REQUEST_OBJECT_CONTENT_ENCRYPTION_ALG, ContentEncryptionAlgorithm.DEFAULT).defaultValue(ContentEncryptionAlgorithm.DEFAULT),
		new ElementDefStaticChild("Scope", CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE)
	);
	
	/**
	 * Adds this class's rules to whatever the superclass returns; a null result from the
	 * superclass is passed through unchanged.
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> defs)
	{
		defs = super.getValidationItems(defs);
		if (null != defs)
		{
			defs.addAll(VALIDATION_DEFINITIONS);
		}		
		return defs;
	}

	/**
	 * MessageFormat patterns: {0} is the token kind, {1} the configured value's XML form, and {2}
	 * the comma-separated list of supported values.
	 */
	@SuppressWarnings("nls")
	private static final String TEMPLATE_SIG_ALG_UNSUPPORTED = "The algorithm specified for {0} signing is not supported: {1}. The value must be one of {2}.";
	@SuppressWarnings("nls")
	private static final String TEMPLATE_KW_ALG_UNSUPPORTED = "The algorithm specified for {0} key wrapping is not supported: {1}. The value must be one of {2}.";
	@SuppressWarnings("nls")
	private static final String TEMPLATE_CE_ALG_UNSUPPORTED = "The algorithm specified for {0} content encryption is not supported: {1}. The value must be one of {2}.";

	/**
	 * Acts only on a value that is set and whose enum reports it unsupported. It lists every
	 * supported constant of the same enum, taken from enumValues of the current value. If the
	 * messages object mitigates errors, it warns and resets the value; otherwise it records an
	 * error and leaves the value as is.
	 */
	private <E extends Enum<E> & XMLEnum<E> & HasIsSupported> void validateSupported(ValidationMessages messages, TemplateEnumValue<E> value, String template, String target)
	{
		if (value.isSet() && !value.get().isSupported())
		{
			StringBuilder description = new StringBuilder(512);
			// missAdd stays true until the first supported value is written, so commas go only
			// between entries: supported A, B and C give "A,B,C".
			boolean missAdd = true;
			for (E validValue : value.get().enumValues())
			{
				if (validValue.isSupported())
				{
					if (!missAdd)
					{
						description.append(',');
					}
					
					description.append(validValue.toXml());
					missAdd = false;
				}
			}
			// The message is formatted before reset, so {1} still shows the unsupported value that
			// was configured.
			if (messages.isMitigateErrors())
			{
				@SuppressWarnings("nls")
				String mitigatedTemplate = template + " The algorithm will be set to the default.";
				messages.addWarning(MessageFormat.format(mitigatedTemplate, target, value.get().toXml(), description.toString()));
				value.reset();
			}
			else
			{
				// Without mitigation the unsupported value stays in place and only the error
				// records it.
				messages.addError(MessageFormat.format(template, target, value.get().toXml(), description.toString()));
			}
		}
	}

	/**
	 * A disabled instance is not validated at all, including its scopes and the base class checks.
	 */
	@Override
	public void validate(ValidationMessages messages)
	{
		if (isEnabled())
		{
			// Messages within this block are attributed to this element's context, which
			// try-with-resources closes when the block ends, even if a check throws.
			try (ValidationMessages cfgoMessages = messages.pushContext(this))
			{
				super.validate(cfgoMessages);
				validateSupported(cfgoMessages, getIdTokenSigAlgValue(), TEMPLATE_SIG_ALG_UNSUPPORTED, "id_token");
				validateSupported(cfgoMessages, getIdTokenKMAlgValue(), TEMPLATE_KW_ALG_UNSUPPORTED, "id_token");
				validateSupported(cfgoMessages, getIdTokenCEAlgValue(), TEMPLATE_CE_ALG_UNSUPPORTED, "id_token");
				validateSupported(cfgoMessages, getUserInfoSigAlgValue(), TEMPLATE_SIG_ALG_UNSUPPORTED, "userinfo");
				validateSupported(cfgoMessages, getUserInfoKMAlgValue(), TEMPLATE_KW_ALG_UNSUPPORTED, "userinfo");
				validateSupported(cfgoMessages, getUserInfoCEAlgValue(), TEMPLATE_CE_ALG_UNSUPPORTED, "userinfo");
				validateSupported(cfgoMessages, getRequestObjectSigAlgValue(), TEMPLATE_SIG_ALG_UNSUPPORTED, "request/request_uri");
				validateSupported(cfgoMessages, getRequestObjectKMAlgValue(), TEMPLATE_KW_ALG_UNSUPPORTED, "request/request_uri");
				validateSupported(cfgoMessages, getRequestObjectCEAlgValue(), TEMPLATE_CE_ALG_UNSUPPORTED, "request/request_uri");
				// Scopes are validated last, inside the same context as the algorithm checks.
				getScopeAggregator().validate(cfgoMessages);
			}
		}
	}
}
