/*
 * Abstract base for name/password authentication configuration that holds a fixed username,
 * maximum principal name and password lengths, and a password caching flag. The id/name
 * constructor keeps the field defaults, the copy constructor copies through getters and setters,
 * and the element constructor reads unprefixed XML attributes. createElement writes the same four
 * attributes back, getValidationItems appends their definitions to the superclass items, and
 * buildString prints them. The interface methods for hints, captcha, duplicate resolution,
 * show/hide and display links return fixed values or do nothing.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.xml.schema.CFGContractExecutableBase;
import internal.osp.oidp.configuration.xml.schema.CFGDisplayLinkBase;
import internal.osp.oidp.configuration.xml.schema.HasDisplayLinks;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGBasicAuthBase
	extends CFGContractExecutableBase
	implements NamePasswordAuthentication, HasFixedUsername, HasDisplayLinks
	{
		
	/**
	Additional reference types
	*/
	private static final Collection <? extends ReferenceType> ADDITIONAL_REFERENCE_TYPES =
											 CollectionUtil.finalCollection (ReferenceType.USER_LOOKUP);
	
	/**
	Maximum length of a username
	*/
	private int m_maxPrincipalNameLen = 512;
			
	/**
	Principal name when the name is immediately known or the userid is being determined from an
	external source
	*/
	private String m_fixedUsername;
			
	/**
	Maximum length of the password
	*/
	private int m_maxPasswordLen = 512;
			
	/**
	true if the password from the first time the authentication is executed is to be cached.
	*/
	private boolean m_cachePassword;
			
	/**
	Constructor
	
	@param id
	@param name
	@param tagName
	*/
	protected CFGBasicAuthBase
		(
		String id,
		String name,
		String tagName
		)
		{
		// Passes ADDITIONAL_REFERENCE_TYPES, which holds only the user lookup reference type, to
		// the superclass.
		super (id, name, ADDITIONAL_REFERENCE_TYPES, tagName);
		}
			
	/**
	Copy constructor
	
	@param source
	*/
	protected CFGBasicAuthBase
		(
		CFGBasicAuthBase source
		)
		{
		super (source);
		
		// Values go through the setters, so the copied fixed username passes through the same
		// StringUtil.notEmpty call as any other assigned value.
		setFixedUsername (source.getFixedUsername ());
		setMaxPrincipalNameLen (source.getMaxPrincipalNameLen ());
		setMaxPasswordLen (source.getMaxPasswordLen ());
		setCachePassword (source.isCachePassword ());
		}
			
	/**
	Constructor
	
	@param element
	*/
	protected CFGBasicAuthBase
		(
		Element element
		)
		{
		super (element, ADDITIONAL_REFERENCE_TYPES);
		
		// The attribute value goes through setFixedUsername and thus StringUtil.notEmpty, the same
		// path as a programmatic assignment.
		setFixedUsername (XMLUtil.getAttributeNS (element, Namespace.NULL, "fixedUsername"));
		// With the attribute absent, 512 applies. This matches the field initialiser and the
		// default passed in createElement, so an element without the attribute gives 512 either
		// way.
		setMaxPrincipalNameLen
			 (
			XMLUtil.getIntegerAttributeNS (element, Namespace.NULL, "maxPrincipalNameLen", 512)
			 );
		
		setMaxPasswordLen
			 (
			XMLUtil.getIntegerAttributeNS (element, Namespace.NULL, "maxPasswordLen", 512)
			 );
			 
		// Caching stays off unless the element sets cachePassword, matching the false default of
		// the boolean definition in VALIDATION_DEFINITIONS.
		setCachePassword
			 (
			XMLUtil.getBooleanAttributeNS (element, Namespace.NULL, "cachePassword", false)
			 );
		}
	
	/**
	@see NamePasswordAuthentication#getFixedUsername()
	*/
	@Override
	public String getFixedUsername
		()
		{
		return (m_fixedUsername);
		}
			
	/**
	@param	username
		Fixed username
	*/
	public void setFixedUsername
		(
		String username
		)
		{
		m_fixedUsername = StringUtil.notEmpty (username);
		}
			
	/**
	@see NamePasswordAuthentication#getMaxPrincipalNameLen()
	*/
	@Override
	public int getMaxPrincipalNameLen
		()
		{
		return (m_maxPrincipalNameLen);
		}
			
	/**
	@param	maxPrincipalNameLen
		Maximum length of a username
	*/
	public void setMaxPrincipalNameLen
		(
		int maxPrincipalNameLen
		)
		{
		// Stored as given with no range check, so zero or negative values are kept unchanged.
		m_maxPrincipalNameLen = maxPrincipalNameLen;
		}
			
	/**
	@see NamePasswordAuthentication#getMaxPasswordLen()
	*/
	@Override
	public int getMaxPasswordLen
		()
		{
		return (m_maxPasswordLen);
		}
			
	/**
	@param	maxPasswordLen
		Maximum length of a password
	*/
	public void setMaxPasswordLen
		(
		int maxPasswordLen
		)
		{
		// Stored as given with no range check, so zero or negative values are kept unchanged.
		m_maxPasswordLen = maxPasswordLen;
		}
			
	/**
	@see NamePasswordAuthentication#isCachePassword()
	*/
	@Override
	public boolean isCachePassword
		()
		{
		return (m_cachePassword);
		}
			
	/**
	@param	cachePassword
		true to cache the password, false to always prompt
	*/
	public void setCachePassword
		(
		boolean cachePassword
		)
		{
		m_cachePassword = cachePassword;
		}
	
	/**
	We don't use this.
	
	@see PrincipalAuthentication#getDuplicateResolution()
	*/
	@Override
	public CFGDuplicateResolution getDuplicateResolution
		()
		{
		// Duplicate resolution is not configurable here, so callers always get null.
		return (null);
		}

	@Override
	public String getCaptchaConfigRefId
		()
		{
		return (null);
		}

	/**
	 * The continue button, hints and show/hide are fixed at false, false and UNDEFINED, with no
	 * field or attribute behind them.
	 */
	@Override
	public boolean isUseContinueButton
		()
		{
		return (false);
		}

	@Override
	public boolean isUseHints
		()
		{
		return (false);
		}

	@Override
	public TernaryValue getAllowShowHide
		()
		{
		return (TernaryValue.UNDEFINED);
		}

	@Override
	public AuthFactorVisibility getShowHideInitialState
		()
		{
		return (AuthFactorVisibility.UNDEFINED);
		}

	/**
	@see HasDisplayLinks#getDisplayLinks()
	*/
	@Override
	public Collection <? extends CFGDisplayLinkBase> getDisplayLinks
		()
		{
		// Display links are not kept by this class: the getter always returns an empty list, and
		// the mutators below ignore their arguments.
		return (Collections.emptyList ());
		}

	@Override
	public void setDisplayLinks
		(Collection <? extends CFGDisplayLinkBase>
		displayLinks
		)
		{
		// Do nothing
		}

	@Override
	public void addDisplayLink
		(
		CFGDisplayLinkBase displayLink
		)
		{
		// Do nothing
		}

	@Override
	public CFGDisplayLinkBase removeDisplayLink
		(
		String displayLinkID
		)
		{
		// Not supported, so nothing is ever removed
		
		return (null);
		}

	/**
	 * Returns null for any argument, as the other remove and replace methods do, meaning that
	 * nothing was removed or replaced.
	 */
	@Override
	public CFGDisplayLinkBase removeDisplayLink
		(
		CFGDisplayLinkBase displayLink
		)
		{
		return (null);
		}

	@Override
	public CFGDisplayLinkBase replaceDisplayLink
		(
		CFGDisplayLinkBase displayLink
		)
		{
		return (null);
		}

	@Override
	public CFGDisplayLinkBase replaceDisplayLink
		(
		CFGDisplayLinkBase displayLinkToReplace,
		CFGDisplayLinkBase newDisplayLink
		)
		{
		return (null);
		}

	/**
	Addition validation items that are to be checked
	*/
	private static final Collection <? extends ValidationItem> VALIDATION_DEFINITIONS =
			CollectionUtil.finalCollection
			(
			HasFixedUsername.ATTR_DEF_OPTIONAL,
			PrincipalSelection.MAX_PRINCIPAL_NAME_LEN_DEF,
			PrincipalAuthentication.MAX_PASSWORD_LEN_DEF,
			new AttrDefBoolean ("cachePassword").defaultValue (false)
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
		// The superclass items come first. The four definitions for this class's attributes are
		// appended only when the superclass returns a non-null collection, so a null result is
		// passed on unchanged.
		Collection <ValidationItem> map = super.getValidationItems (baseDefinitionMap);
		
		if (null != map)
			{
			map.addAll (VALIDATION_DEFINITIONS);
			}
			
		return (map);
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
	
		// The attributes written here use the same names and defaults as the element constructor,
		// so an element built from an instance can be read back by that constructor.
		XMLUtil.setAttributeNS (element, Namespace.NULL, "fixedUsername", getFixedUsername ());
		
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
			"cachePassword",
			isCachePassword (),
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
		// The superclass output is built first, then each field of this class is added one indent
		// level deeper.
		buf = super.buildString (buf, indent);
		
		StringUtil.toString (buf, "Fixed username", getFixedUsername (), indent + 1);
		StringUtil.toString (buf, "Max principal name length", getMaxPrincipalNameLen (), indent + 1);
		StringUtil.toString (buf, "Max password length", getMaxPasswordLen (), indent + 1);
		StringUtil.toString (buf, "Cache password", isCachePassword (), indent + 1);
	
		return (buf);
		}
	}
