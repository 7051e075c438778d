package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.xml.schema.CFGContractExecutableBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
<p>Configuration for authenticating a bootstrap user.  This class uses the configured data source to get the
authentication data for the user to perform the authentication.</p>

*/

public class CFGBootstrapUserConfig
	extends CFGContractExecutableBase
	implements PrincipalSelection, PrincipalAuthentication
	{
	
	/**
	Configuration tag name for CFGBootstrapUserConfig
	*/
	private static final String TAG_NAME = "BootstrapUserConfig";
	
	/**
	Implementation class for this configuration object.
	*/
	private static final String IMPLEMENTATION_CLASS =
		"internal.osp.oidp.service.authentication.classes.system.BootstrapUserConfig";
	
	/**
	Reference types of this contract
	*/
	private static final Collection <? extends ReferenceType> BASE_REFERENCE_TYPES =
										CollectionUtil.finalCollection (ReferenceType.DATA_SOURCE);
	
	/**
	Factory for reading in objects of this type
	*/
	private static final XMLBaseFactory <CFGBootstrapUserConfig> FACTORY =
		new CFGFactoryBase <CFGBootstrapUserConfig> (TAG_NAME)
			{
			@Override
			public CFGBootstrapUserConfig newInstance
				(
				Element e
				)
				{
				return (new CFGBootstrapUserConfig (e));
				}
			};
			
	/**
	Get the factory that can read elements of this type
	
	@return	Factory that can read in elements of this type
	*/
	public static XMLBaseFactory <CFGBootstrapUserConfig> getFactory
		()
		{
		return (FACTORY);
		}
	
	/**
	true if show/hide is supported on the PDP
	*/
	private TernaryValue m_allowShowHide;
	
	/**
	The initial state of the show/hide support
	*/
	private AuthFactorVisibility m_showHideInitialState;
		
	/**
	true to use hints if present
	*/
	private boolean m_useHints = false;
	
	/**
	Maximum length of a principal name
	*/
	private int m_maxPrincipalNameLen = 512;
					
	/**
	Maximum length of a password
	*/
	private int m_maxPasswordLen = 512;
					
	/**
	Constructor
	
	@param id
		ID
	@param name
		name
	*/
	public CFGBootstrapUserConfig
		(
		String id,
		String name
		)
		{
		// The null and -1 arguments go through the setters, which replace them with defaults. A
		// new instance therefore starts with the show/hide defaults and limits of 512, never with
		// null or -1.
		super (id, name, BASE_REFERENCE_TYPES, TAG_NAME);
		
		// Show/hide state is set only through the setters, so the getters never return null.
		setAllowShowHide (null);
		setShowHideInitialState (null);
		setMaxPrincipalNameLen (-1);
		setMaxPasswordLen (-1);
		}
			
	/**
	Copy constructor
	
	@param src
	*/
	public CFGBootstrapUserConfig
		(
		CFGBootstrapUserConfig src
		)
		{
		super (src);

		// The source values were already normalized by its own setters, so they pass through
		// unchanged.
		setAllowShowHide (src.getAllowShowHide ());
		setShowHideInitialState (src.getShowHideInitialState ());
		setMaxPrincipalNameLen (src.getMaxPrincipalNameLen ());
		setMaxPasswordLen (src.getMaxPasswordLen ());
		setUseHints (src.isUseHints ());
		}
	
	/**
	Constructor used by the factory
	
	@param element
	*/
	private CFGBootstrapUserConfig
		(
		Element element
		)
		{
		super (element, BASE_REFERENCE_TYPES);
	
		// A missing attribute yields the PrincipalAuthentication default. The value returned has
		// the same enum type as that default.
		setAllowShowHide
			 (
			XMLUtil.getEnumAttributeNS
				 (element, Namespace.NULL, "allowShowHide", PrincipalAuthentication.ALLOW_SHOW_HIDE_DEFAULT)
			 );
		setShowHideInitialState
			 (
			XMLUtil.getEnumAttributeNS
				 (
				 element,
				 Namespace.NULL,
				 "showHideInitialState",
				 PrincipalAuthentication.SHOW_HIDE_INITIAL_STATE_DEFAULT
				 )
			 );
		// A zero or negative attribute value is turned into 512 by the setter. For example,
		// maxPrincipalNameLen="0" is read as 512.
		setMaxPrincipalNameLen
			 (
			XMLUtil.getIntegerAttributeNS (element, Namespace.NULL, "maxPrincipalNameLen", 512)
			 );
		
		setMaxPasswordLen
			 (
			XMLUtil.getIntegerAttributeNS (element, Namespace.NULL, "maxPasswordLen", 512)
			 );
		// Reading useHints here, copying it in the copy constructor and writing it in
		// createElement must stay in step.
		setUseHints (XMLUtil.getBooleanAttributeNS (element, Namespace.NULL, "useHints", false));
		}
	
	/**
	@see CFGContractExecutableBase#getJavaClass()
	*/
	@Override
	public String getJavaClass
		()
		{
		return (IMPLEMENTATION_CLASS);
		}
			
	/**
	@return	Reference ID for the data source
	*/
	public String getDataSourceRefId
		()
		{
		return (getReferenceManager ().getSingletonRefId (ReferenceType.DATA_SOURCE));
		}

	/**
	@param refId
		Reference ID of the data source
	*/
	public void setDataSourceRefId
			(
			String refId
			)
		{
		getReferenceManager ().setSingletonRefId (refId, ReferenceType.DATA_SOURCE);
		}
		
	/**
	@see PrincipalSelection#getAllowShowHide()
	*/
	@Override
	public TernaryValue getAllowShowHide
		()
		{
		return (m_allowShowHide);
		}
			
	/**
	@param	allowShowHide
		true if show/hide is supported
	*/
	public void setAllowShowHide
		(
		TernaryValue allowShowHide
		)
		{
		// Null maps to the default so that createElement and buildString always get a value.
		if (null == allowShowHide)
			{
			allowShowHide = PrincipalAuthentication.ALLOW_SHOW_HIDE_DEFAULT;
			}
		
		m_allowShowHide = allowShowHide;
		}
	
	/**
	@see PrincipalSelection#getShowHideInitialState()
	*/
	@Override
	public AuthFactorVisibility getShowHideInitialState
		()
		{
		return (m_showHideInitialState);
		}
			
	/**
	@param	showHideInitialState
		Initial state of the password input element
	*/
	public void setShowHideInitialState
		(
		AuthFactorVisibility showHideInitialState
		)
		{
		if (null == showHideInitialState)
			{
			showHideInitialState = PrincipalAuthentication.SHOW_HIDE_INITIAL_STATE_DEFAULT;
			}
		
		m_showHideInitialState = showHideInitialState;
		}
	
	/**
	@see PrincipalAuthentication#isUseContinueButton()
	*/
	@Override
	public boolean isUseContinueButton
		()
		{
		// A continue button is always used. It is neither read from nor written to XML.
		return (true);
		}

	/**
	@see PrincipalSelection#isUseHints()
	*/
	@Override
	public boolean isUseHints
		()
		{
		return (m_useHints);
		}
			
	/**
	@param	useHints
		true to use hints if they are present and supported
	*/
	public void setUseHints
		(
		boolean useHints
		)
		{
		m_useHints = useHints;
		}
			
	/**
	@see PrincipalAuthentication#getMaxPrincipalNameLen()
	*/
	@Override
	public int getMaxPrincipalNameLen
		()
		{
		return (m_maxPrincipalNameLen);
		}
			
	/**
	@param	maxPrincipalNameLen
		Maximum username length
	*/
	public void setMaxPrincipalNameLen
		(
		int maxPrincipalNameLen
		)
		{
		// Any value of 0 or less falls back to 512, for example -1 becomes 512 while 100 stays
		// 100. This is why the constructor can pass -1.
		if (maxPrincipalNameLen <= 0)
			{
			maxPrincipalNameLen = 512;
			}
		
		m_maxPrincipalNameLen = maxPrincipalNameLen;
		}
			
	/**
	@see PrincipalAuthentication#getMaxPasswordLen()
	*/
	@Override
	public int getMaxPasswordLen
		()
		{
		return (m_maxPasswordLen);
		}
			
	/**
	@param	maxPasswordLen
		Maximum length of the password
	*/
	public void setMaxPasswordLen
		(
		int maxPasswordLen
		)
		{
		// Same rule as the principal name limit: any value of 0 or less becomes 512.
		if (maxPasswordLen <= 0)
			{
			maxPasswordLen = 512;
			}
		
		m_maxPasswordLen = maxPasswordLen;
		}
	
	/**
	We don't use this.
	
	@see PrincipalAuthentication#getDuplicateResolution()
	*/
	@Override
	public CFGDuplicateResolution getDuplicateResolution
		()
		{
		return (null);
		}

	/**
	@see PrincipalAuthentication#getCaptchaConfigRefId()
	*/
	@Override
	public String getCaptchaConfigRefId
		()
		{
		return (null);
		}

	/**
	Additional validations made by this object.
	*/
	private static final Collection <? extends ValidationItem> VALIDATION_DEFS =
		CollectionUtil.finalCollection
		(
		PrincipalAuthentication.ALLOW_SHOW_HIDE_DEF,
		PrincipalAuthentication.SHOW_HIDE_INITIAL_STATE_DEF,
		PrincipalSelection.MAX_PRINCIPAL_NAME_LEN_DEF,
		PrincipalAuthentication.MAX_PASSWORD_LEN_DEF,
		ATTR_DEF_USE_HINTS_DEFAULT_FALSE
		);

	/**
	@see CFGContractExecutableBase#getValidationItems(Collection)
	 */
	@Override
	public Collection <ValidationItem> getValidationItems
		(
		Collection <ValidationItem> baseDefinitionMap
		)
		{
		// If the superclass returns null, nothing is added and null is returned.
		Collection <ValidationItem> map = super.getValidationItems (baseDefinitionMap);
		
		if (null != map)
			{
			map.addAll (VALIDATION_DEFS);
			}
			
		return (map);
		}

	/**
	@see CFGContractExecutableBase#validate(internal.osp.framework.configuration.schema.base.ReferenceResolver,
		ValidationMessages)
	*/
	@Override
	public void validate
		(
		ReferenceResolver resolver,
		ValidationMessages messages
		)
		{
		// A disabled configuration produces no validation messages at all, including none for a
		// missing data source.
		if (isEnabled ())
			{
			// try-with-resources closes the context returned by pushContext when the block ends,
			// even if validation throws.
			try (ValidationMessages vm = messages.pushContext (this))
				{
				// General reference checks run first. The DATA_SOURCE singleton is then checked on
				// its own, since this contract needs exactly that reference.
				getReferenceManager ().validate (resolver, vm);
				
				getReferenceManager ().validateSingleton
					 (
					 resolver,
					 vm,
					 ReferenceType.DATA_SOURCE
					 );
				}
			}
		}
	
	/**
	@see CFGContractExecutableBase#createElement(Document)
	*/
	@Override
	public Element createElement
		(
		Document document
		)
		{
		Element element = super.createElement (document);
		
		// These default arguments must match the defaults used when reading the element, or a
		// round trip could change the stored values.
		XMLUtil.setAttributeNS
			(
			element,
			Namespace.NULL,
			"allowShowHide",
			getAllowShowHide (),
			PrincipalAuthentication.ALLOW_SHOW_HIDE_DEFAULT
			);
		
		XMLUtil.setAttributeNS
			(
			element,
			Namespace.NULL,
			"showHideInitialState",
			getShowHideInitialState (),
			PrincipalAuthentication.SHOW_HIDE_INITIAL_STATE_DEFAULT
			);
		
		XMLUtil.setAttributeNS
			(
			element,
			Namespace.NULL,
			"maxPrincipalNameLen",
			getMaxPrincipalNameLen (),
			512
			);
		
		XMLUtil.setAttributeNS
			(
			element,
			Namespace.NULL,
			"maxPasswordLen",
			getMaxPasswordLen (),
			512
			);
		
		XMLUtil.setAttributeNS
			(
			element,
			Namespace.NULL,
			"useHints",
			isUseHints (),
			false
			);
		
		return (element);
		}
	
	/**
	@see CFGContractExecutableBase#buildString(StringBuilder, int)
	*/
	@Override
	public StringBuilder buildString
		(
		StringBuilder buf,
		int indent
		)
		{
		// The superclass output comes first. These fields follow one indent level deeper.
		buf = super.buildString (buf, indent);

		StringUtil.toString (buf, "Allow show/hide", getAllowShowHide (), indent + 1);
		StringUtil.toString (buf, "Show/hide initial state", getShowHideInitialState (), indent + 1);
		StringUtil.toString (buf, "Use hints", isUseHints (), indent + 1);
		StringUtil.toString (buf, "Maximum username length", getMaxPrincipalNameLen (), indent + 1);
		StringUtil.toString (buf, "Maximum password length", getMaxPasswordLen (), indent + 1);

		return (buf);
		}
	}
