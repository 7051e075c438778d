/*
 * Models one AuthCard configuration element: an endpoint URL, comma-separated endpoint and
 * user-agent type lists, a smart link, show and authRequired flags, and references to image sets,
 * an authorization policy and Name/Description resource strings, all kept in a ReferenceManager.
 * Instances come from the two public constructors or from the factory, which parses a DOM element;
 * createElement writes the same six attributes back out and firstContent appends the references.
 * validate checks the id length and may switch getId to a shortened form, and the resolver
 * overload checks references and resource-string decorators.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Schema Element AuthCard 
 */
public class CFGAuthCard 
	extends CFGBaseNamedValues
	implements HasReferenceValidation
{
	/**
	 * Upper bound for the card id; validate reports longer ids, and when errors are mitigated
	 * getId then cuts the id to this many characters.
	 */
	public static final int MAX_AUTH_CARD_ID_LENGTH = 256;
	
	private static final String TAG_NAME = "AuthCard"; 
	private static final String ATTR_ENDPOINT_URL = "endpointUrl";
	private static final String ATTR_ENDPOINT_TYPE = "endpointType";
	private static final String ATTR_USER_AGENT_TYPE = "userAgentType";
	private static final String ATTR_SHOW = "show";
	private static final String ATTR_LINK = "smartlink";
	public static final String ATTR_AUTH_REQUIRED = "authRequired";
	public static final String USERAGENT_TYPE_VALUE_BROWSER = "desktop~browser";
	public static final String TYPE_ATTRIBUTES_SEPARATOR = ",";
	/**
	 * Used only when parsing an element that has no authRequired attribute; the two-argument
	 * public constructor sets true directly.
	 */
	public static final boolean AUTHREQUIRED_DEFAULT = true;
	public static final String DESCRIPTION_DECORATOR = "Description";
	public static final String NAME_DECORATOR = "Name";

	/**
	 * Reference types that the ReferenceManager of every card built here is limited to.
	 */
	private static final Collection<? extends ReferenceType> ALLOWED_REFERENCE_TYPES =
			CollectionUtil.finalCollection(
					ReferenceType.IMAGE_SET,
					ReferenceType.RESOURCE_STRING,
					ReferenceType.AUTHORIZATION_POLICY);

	/**
	 * The only decorators the resolver validation below accepts on resource-string references.
	 */
	private static final Collection<? extends String> ALLOWED_DECORATORS =
			CollectionUtil.finalCollection(
					DESCRIPTION_DECORATOR,
					NAME_DECORATOR);

	/**
	 * Builds cards from parsed DOM elements; it is the only caller of the private element
	 * constructor.
	 */
	private static final XMLBaseFactory<CFGAuthCard> FACTORY = new CFGFactoryBase<CFGAuthCard>(TAG_NAME) 
	{
		@Override
		public CFGAuthCard newInstance(Element elem) 
		{
			return new CFGAuthCard(elem);
		}
	};
	
	public static XMLBaseFactory<CFGAuthCard> getFactory()
	{
		return FACTORY;
	}
	
	/**
	 * Child-element definition that lets a parent element contain any number of AuthCard elements
	 * in the CFGO namespace.
	 */
	public static final ValidationItem ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE);
	
	//-----------------------------------------------------------------------------
	// Public Constructors
	//-----------------------------------------------------------------------------

	public CFGAuthCard(String id, String name)
	{
		super(id, name, TAG_NAME);
		// m_references is final, so each constructor has to create its own manager before any
		// reference accessor runs.
		m_references = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES);
		// Needed because m_authRequired has no field initializer and would otherwise start false,
		// unlike the parsed default of true.
		setAuthRequired(true);
	}
	
	public CFGAuthCard(CFGAuthCard other)
	{
		super(other);
		m_references = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES);
		// All of the other card's references are handed over in one call; the name and description
		// setters below then clear and set those two resource-string references again.
		m_references.setReferences(other.getReferences().getReferences());
		setEndpointUrl(other.getEndpointUrl());
		setEndpointTypes(other.getEndpointTypes());
		setUserAgentTypes(other.getUserAgentTypes());
		setNameRefId(other.getNameRefId());
		setDescriptionRefId(other.getDescriptionRefId());
		setSmartLink(other.getSmartLink());
		setShow(other.isShow());
		setAuthRequired(other.getAuthRequired());
	}	
	
	//-----------------------------------------------------------------------------
	// Private Constructors
	//-----------------------------------------------------------------------------

	private CFGAuthCard(Element element)
	{
		super(element);
		m_references = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES, element);
		setEndpointUrl(XMLUtil.getAttributeNS(element,  Namespace.NULL, ATTR_ENDPOINT_URL));
		// The comma-separated attribute is split into the list, so an attribute value "a,b"
		// becomes the two entries a and b.
		setEndpointTypes(StringUtil.fromSingleString(XMLUtil.getAttributeNS(element,  Namespace.NULL, ATTR_ENDPOINT_TYPE), TYPE_ATTRIBUTES_SEPARATOR));
		setUserAgentTypes(StringUtil.fromSingleString(XMLUtil.getAttributeNS(element,  Namespace.NULL, ATTR_USER_AGENT_TYPE), TYPE_ATTRIBUTES_SEPARATOR));
		setSmartLink(XMLUtil.getAttributeNS(element,  Namespace.NULL, ATTR_LINK));
		// A missing show attribute defaults to true, matching the field initializer and the
		// validation definition.
		setShow(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_SHOW, true));
		setAuthRequired(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_AUTH_REQUIRED, AUTHREQUIRED_DEFAULT));
	}
	
	//-----------------------------------------------------------------------------
	// Protected Accessors and Overrides
	//-----------------------------------------------------------------------------

	protected ReferenceManager getReferences()
	{
		return m_references;
	}
	
	/**
	 * Overridden to truncate the card id to a length of {@value #MAX_AUTH_CARD_ID_LENGTH} if m_truncateId is true.
	 */
	@Override
	public String getId()
	{
		// m_truncateId is set only by validate after it found the id longer than 256 characters,
		// so for a 300-character id this keeps the first 256 and drops the last 44.
		return (!m_truncateId) ? (super.getId()) : (super.getId().substring(0, MAX_AUTH_CARD_ID_LENGTH));
	}	
	

	//-----------------------------------------------------------------------------
	// Public Methods and Properties
	//-----------------------------------------------------------------------------
	
	public String getNameRefId()
	{
		return getReferences().getSingletonRefId(ReferenceType.RESOURCE_STRING, NAME_DECORATOR);
	}
	
	public void setNameRefId(String refId)
	{
		// Existing Name-decorated resource-string references are cleared first, then the new id is
		// set with the same type and decorator; the description setter follows the same two steps.
		getReferences().clear(ReferenceType.RESOURCE_STRING, NAME_DECORATOR);
		getReferences().setSingletonRefId(refId, ReferenceType.RESOURCE_STRING, NAME_DECORATOR);
	}
	
	public String getDescriptionRefId()
	{
		return getReferences().getSingletonRefId(ReferenceType.RESOURCE_STRING, DESCRIPTION_DECORATOR);
	}

	public void setDescriptionRefId(String refId)
	{
		getReferences().clear(ReferenceType.RESOURCE_STRING, DESCRIPTION_DECORATOR);
		getReferences().setSingletonRefId(refId, ReferenceType.RESOURCE_STRING, DESCRIPTION_DECORATOR);
	}
	
	public String getEndpointUrl()
	{
		return m_endpointUrl;
	}
	
	public void setEndpointUrl(String url)
	{
		// The URL is passed through StringUtil.notEmpty before it is stored; the smart link setter
		// does the same.
		this.m_endpointUrl = StringUtil.notEmpty(url);
	}
	
	public Collection<? extends String> getEndpointTypes()
	{
		// Returns a read-only view of the internal list, so callers cannot add to it and must go
		// through setEndpointTypes.
		return Collections.unmodifiableCollection(m_endpointTypes);
	}
	
	public void setEndpointTypes(Collection<? extends String> endpointTypes)
	{
		// The field is final, so the entries are copied into the existing internal list and the
		// caller's collection is never kept.
		CollectionUtil.copy(m_endpointTypes, endpointTypes);
	}
	
	public Collection<? extends String> getUserAgentTypes()
	{
		return Collections.unmodifiableCollection(m_userAgentTypes);
	}
	
	public void setUserAgentTypes(Collection<? extends String> userAgentTypes)
	{
		CollectionUtil.copy(m_userAgentTypes, userAgentTypes);
	}
	
	public Collection<? extends String> getImageSetRefIds()
	{
		return getReferences().getRefIds(ReferenceType.IMAGE_SET);
	}
	
	public void setImageSetRefIds(Iterable<? extends String> refIds)
	{
		getReferences().setRefIds(refIds, ReferenceType.IMAGE_SET);
	}

	public Collection<? extends CFGOReference> getImageSetReferences()
	{
		return getReferences().getReferences(ReferenceType.IMAGE_SET);
	}

	public void setImageSetReferences(Iterable<? extends CFGOReference> references)
	{
		getReferences().setReferences(references, ReferenceType.IMAGE_SET);
	}

	public String getAuthPolicyRefId()
	{
		return getReferences().getSingletonRefId(ReferenceType.AUTHORIZATION_POLICY);
	}
	
	public void setAuthPolicyRefId(String refId)
	{
		// Unlike the name and description setters, this sets the policy reference without clearing
		// first.
		getReferences().setSingletonRefId(refId, ReferenceType.AUTHORIZATION_POLICY);
	}

	public String getSmartLink()
	{
		return m_smartLink;
	}
	
	public void setSmartLink(String link)
	{
		this.m_smartLink = StringUtil.notEmpty(link);
	}
	
	
	public boolean isShow()
	{
		return m_show;
	}
	
	public void setShow(boolean show)
	{
		this.m_show = show;
	}
	
	public boolean getAuthRequired()
	{
		return m_authRequired;
	}
	
	public void setAuthRequired(boolean authRequired)
	{
		this.m_authRequired = authRequired;
	}
	
	@Override
	public Element createElement(Document doc)
	{
		// The base element is created first, then the card's attributes are added, with the type
		// lists joined by the comma separator.
		Element elem = super.createElement(doc);
		XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_ENDPOINT_URL, getEndpointUrl());
		XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_ENDPOINT_TYPE, StringUtil.toSingleString(getEndpointTypes(), TYPE_ATTRIBUTES_SEPARATOR));
		XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_USER_AGENT_TYPE, StringUtil.toSingleString(getUserAgentTypes(), TYPE_ATTRIBUTES_SEPARATOR));
		XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_LINK, getSmartLink());
		XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_SHOW, isShow());
		XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_AUTH_REQUIRED, getAuthRequired());
		return elem;
	}

	@Override
	protected void firstContent(Element elem)
	{
		// References are appended before the base class's first content, so reference children
		// come ahead of whatever the parent writes.
		append(elem, getReferences());
		super.firstContent(elem);
	}
	
	@Override
	public StringBuilder buildString(StringBuilder sb, int tabDepth)
	{
		// The card's own fields are printed one tab level deeper than the base output.
		sb = super.buildString(sb, tabDepth);
		StringUtil.toString(sb, "Endpoint Url", getEndpointUrl(), tabDepth + 1);
		StringUtil.toString(sb, "Endpoint Type(s)", StringUtil.toSingleString(getEndpointTypes(), TYPE_ATTRIBUTES_SEPARATOR), tabDepth + 1);
		StringUtil.toString(sb, "UserAgent Type(s)", StringUtil.toSingleString(getUserAgentTypes(), TYPE_ATTRIBUTES_SEPARATOR), tabDepth + 1);
		StringUtil.toString(sb, "SmartLink", getSmartLink(), tabDepth + 1);
		StringUtil.toString(sb, "Show", isShow(), tabDepth + 1);
		StringUtil.toString(sb, "Authentication Required", getAuthRequired(), tabDepth + 1);
		StringUtil.toString(sb, getReferences(), tabDepth + 1);
		return sb;
	}
	
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> validationItems)
	{
		// If the base class returns null, null is passed back with no definitions added.
		validationItems = super.getValidationItems(validationItems);
		if (null != validationItems)			
		{
			validationItems.addAll(VALIDATION_DEFINITIONS);
		}
		return validationItems;
	}
	
	@Override
	public void validate(ValidationMessages messages)
	{
		// The pushed context is closed by try-with-resources when validation ends, including when
		// an exception is thrown.
		try (ValidationMessages cm = messages.pushContext(this))
		{
			super.validate(cm);

			// getId is read after the base validation; once m_truncateId is set it returns 256
			// characters, so a later validate no longer reports the length.
			if(getId() != null && getId().length() > MAX_AUTH_CARD_ID_LENGTH)
			{
				if(cm.isMitigateErrors())
				{
					cm.addWarning("Card identifier is too long (maximum length is " + MAX_AUTH_CARD_ID_LENGTH + "). Truncating identifier.");
					// From here on getId returns the shortened id instead of the stored one.
					m_truncateId = true;
				}
				else
				{
					cm.addError("Card identifier is too long (maximum length is " + MAX_AUTH_CARD_ID_LENGTH + ").");
				}
			}
				
			validate(cm, getReferences());
		}
	}

	public void validate(ReferenceResolver resolver, ValidationMessages messages)
	{
		try (ValidationMessages cm = messages.pushContext(this))
		{
			// All references are validated against the resolver first, then the authorization
			// policy is checked as an optional single reference.
			getReferences().validate(resolver, cm);
			getReferences().validateOptionalSingleton(resolver, cm, ReferenceType.AUTHORIZATION_POLICY);

			// Every resource-string reference must carry the Name or Description decorator; any
			// other value yields a warning in mitigation mode and an error otherwise.
			for (CFGOReference objRef : getReferences().getReferences(ReferenceType.RESOURCE_STRING))
			{
				if (!CollectionUtil.isObjectIn(objRef.getDecorator(), ALLOWED_DECORATORS))
				{
					if (cm.isMitigateErrors())
					{
						cm.addWarning("Invalid decorator attribute value. Got " + objRef.getDecorator() + ". Expected one of [" + StringUtil.toSingleString(ALLOWED_DECORATORS) + "]. Reference will be ignored.");
					}
					else
					{
						cm.addError("Invalid decorator attribute value. Got "+ objRef.getDecorator() + ". Expected one of [" + StringUtil.toSingleString(ALLOWED_DECORATORS) +  "].");
					}
				}
			}
		}
	}
	
	//-----------------------------------------------------------------------------
	// Private/Protected Implementation
	//-----------------------------------------------------------------------------

	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
			CollectionUtil.finalCollection(
					new AttrDefString(ATTR_ENDPOINT_URL),
					new AttrDefString(ATTR_ENDPOINT_TYPE),
					new AttrDefString(ATTR_USER_AGENT_TYPE),
					new AttrDefString(ATTR_LINK),
					new AttrDefBoolean(ATTR_SHOW).defaultValue(true),	
					new AttrDefBoolean(ATTR_AUTH_REQUIRED).defaultValue(true),
					CFGOReference.ELEMENT_DEF_ZERO_OR_MORE);

	/**
	 * Holds the image-set, authorization-policy and Name/Description resource-string references;
	 * each constructor creates it.
	 */
	private final ReferenceManager m_references;
	private String m_endpointUrl;
	private final Collection<String> m_endpointTypes = new ArrayList<>();
	private final Collection<String> m_userAgentTypes = new ArrayList<>();
	private String m_smartLink;
	/**
	 * Starts true, so a card counts as shown unless something sets it otherwise.
	 */
	private boolean m_show = true;
	/**
	 * No initializer; each constructor assigns it explicitly.
	 */
	private boolean m_authRequired;
	/**
	 * False until validate truncates; while true, getId returns the shortened id.
	 */
	private boolean m_truncateId;
}
