/*
 * Holds the settings of a principal-selection step in the authentication configuration: a fixed
 * username, a maximum principal name length, continue-button and hints flags, a page name, an
 * optional duplicate-resolution child, an ordered list of display links, and a CAPTCHA singleton
 * reference. Instances come from a name and description, from a copy, or from an XML element, and
 * the name and element constructors add CAPTCHA and USER_LOOKUP to the supported reference types.
 * createElement writes the same attributes and children back, and buildString renders them as
 * text. Validation runs in two passes, a structural one and one against resolved references. Each
 * pass runs only when the entity is enabled and ends with ConfigUtil.disableIfError.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.xml.schema.CFGContractExecutableBase;
import internal.osp.oidp.configuration.xml.schema.CFGDisplayLink;
import internal.osp.oidp.configuration.xml.schema.CFGDisplayLinkBase;
import internal.osp.oidp.configuration.xml.schema.CFGSignInHelp;
import internal.osp.oidp.configuration.xml.schema.HasDisplayLinks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGPrincipalSelection extends CFGContractExecutableBase
		implements PrincipalSelection, HasReferenceValidation, HasFixedUsername, HasDisplayLinks
{
	/**
	 * Returned by getSignInHelp when the list holds no sign-in help, so that method never returns
	 * null. This one instance is shared by every object of this class and is never placed in a
	 * list.
	 */
	private static final CFGSignInHelp DEFAULT_SIGN_IN_HELP = new CFGSignInHelp();
	/**
	 * These types are merged with any types a subclass passes in, so CAPTCHA and USER_LOOKUP
	 * references are accepted by every subclass.
	 */
	private static final Collection<? extends ReferenceType> ADDITIONAL_REFERENCE_TYPES
			= CollectionUtil.finalCollection(ReferenceType.CAPTCHA, ReferenceType.USER_LOOKUP);

	/**
	 * One ordered list holds both sign-in help and plain display links. createElement writes them
	 * in this order, and getSignInHelp takes the first sign-in help it finds.
	 */
	private final List<CFGDisplayLinkBase> m_displayLinks = new ArrayList<>();
	/**
	 * Validation accepts 0 to Integer.MAX_VALUE with a default of 512, and
	 * getEffectiveMaxPrincipalNameLen turns any value not above 0 into Integer.MAX_VALUE.
	 */
	private int m_maxPrincipalNameLen = MAX_PRINCIPAL_NAME_LEN_DEFAULT;
	private String m_fixedUsername;
	/**
	 * The defaults here match the XML fallbacks in the element constructor: continueButton true,
	 * useHints false.
	 */
	private boolean m_useContinueButton = true;
	private boolean m_useHints = false;
	/**
	 * May stay null, so the copy constructor checks for it before making a copy.
	 */
	private CFGDuplicateResolution m_duplicateResolution;
	private String m_pageName;

	protected CFGPrincipalSelection(
			String name,
			String description,
			String tagName)
	{
		// Passing null reference types leaves only CAPTCHA and USER_LOOKUP as the additional
		// types.
		this(name, description, null, tagName);
	}

	protected CFGPrincipalSelection(
			String name,
			String description,
			Iterable<? extends ReferenceType> referenceTypes,
			String tagName)
	{
		// Types from the caller are combined with CAPTCHA and USER_LOOKUP, and null yields only
		// those two.
		super(name, description,
				referenceTypes != null ? CollectionUtil.aggregate(referenceTypes, ADDITIONAL_REFERENCE_TYPES)
						: ADDITIONAL_REFERENCE_TYPES,
				tagName);
	}

	protected CFGPrincipalSelection(CFGPrincipalSelection source)
	{
		super(source);
		setFixedUsername(source.getFixedUsername());
		setMaxPrincipalNameLen(source.getMaxPrincipalNameLen());
		setUseContinueButton(source.isUseContinueButton());
		setUseHints(source.isUseHints());
		if (source.getDuplicateResolution() != null)
		{
			// The duplicate resolution is copied through its own copy constructor, so the two
			// objects do not share that child.
			setDuplicateResolution(new CFGDuplicateResolution(source.getDuplicateResolution()));
		}
		setAuthSourceReferences(source.getAuthSourceReferences());
		setPageName(source.getPageName());
		// Each link is copied through duplicate(), so the two objects do not share link instances.
		// The list is filled directly: a subclass's own addDisplayLink has no list yet.
		for (CFGDisplayLinkBase displayLink : source.getDisplayLinks())
		{
			m_displayLinks.add(displayLink.duplicate());
		}
	}

	/**
	 * Constructs this object by reading the appropriate data from an
	 *    {@link Element}.  The list of supported additional reference types is initialized with
	 *    {@link ReferenceType#CAPTCHA}, and {@link ReferenceType#USER_LOOKUP}.
	 * @param element the element containing the XML data.
	 */
	protected CFGPrincipalSelection(Element element)
	{
		this(element, ADDITIONAL_REFERENCE_TYPES);
	}

	/**
	 * Constructs this object by reading the appropriate data from an
	 *    {@link Element}.
	 * @param element the element containing the XML data.
	 * @param referenceTypes the list of supported additional reference types.
	 */
	protected CFGPrincipalSelection(
			Element element,
			Iterable<? extends ReferenceType> referenceTypes)
	{
		super(element, referenceTypes != null ? CollectionUtil.aggregate(referenceTypes, ADDITIONAL_REFERENCE_TYPES)
				: ADDITIONAL_REFERENCE_TYPES);
		// Attributes missing from the element fall back to the defaults given here: 512 for the
		// name length, true for continueButton, false for useHints.
		setFixedUsername(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_FIXED_USERNAME));
		setMaxPrincipalNameLen(XMLUtil.getIntegerAttributeNS(element, Namespace.NULL,
				ATTR_MAX_PRINCIPAL_NAME_LEN, MAX_PRINCIPAL_NAME_LEN_DEFAULT));
		setUseContinueButton(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL,
				"continueButton", true));
		setUseHints(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, "useHints", false));
		setPageName(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_PAGE_NAME));

		// The duplicate-resolution child is built through its factory from the matching child
		// element.
		setDuplicateResolution(newInstance(element, CFGDuplicateResolution.getFactory()));
		// Sign-in help and plain display links are both read into the one list, in document order.
		// The list is filled directly: a subclass's own setDisplayLinks has no list yet.
		m_displayLinks.addAll(newCollection(element, CFGSignInHelp.getFactory(), CFGDisplayLink.getFactory()));
	}

	@Override
	public String getCaptchaConfigRefId()
	{
		// The CAPTCHA reference is kept as a singleton in the reference manager, and the setter
		// and removeCaptchaConfigReference work on that same entry.
		return getReferenceManager().getSingletonRefId(ReferenceType.CAPTCHA);
	}

	public void setCaptchaConfigRefId(String refId)
	{
		getReferenceManager().setSingletonRefId(refId, ReferenceType.CAPTCHA);
	}

	public void removeCaptchaConfigReference()
	{
		getReferenceManager().clear(ReferenceType.CAPTCHA);
	}

	@Override
	public String getFixedUsername()
	{
		return m_fixedUsername;
	}

	public void setFixedUsername(String fixedUsername)
	{
		m_fixedUsername = StringUtil.notEmpty(fixedUsername);
	}

	@Override
	public int getMaxPrincipalNameLen()
	{
		return m_maxPrincipalNameLen;
	}

	public void setMaxPrincipalNameLen(int maxPrincipalNameLen)
	{
		// No range check is made here, so a value out of range shows up only during validation.
		m_maxPrincipalNameLen = maxPrincipalNameLen;
	}

	@Override
	public boolean isUseContinueButton()
	{
		return m_useContinueButton;
	}

	public void setUseContinueButton(boolean useContinueButton)
	{
		m_useContinueButton = useContinueButton;
	}

	@Override
	public boolean isUseHints()
	{
		return m_useHints;
	}

	public void setUseHints(boolean useHints)
	{
		m_useHints = useHints;
	}

	@Override
	public String getPageName()
	{
		return m_pageName;
	}

	public void setPageName(String pageName)
	{
		m_pageName = StringUtil.notEmpty(pageName);
	}

	@Override
	public CFGDuplicateResolution getDuplicateResolution()
	{
		return m_duplicateResolution;
	}

	public void setDuplicateResolution(CFGDuplicateResolution duplicateResolution)
	{
		m_duplicateResolution = duplicateResolution;
	}

	@Override
	public Collection<? extends CFGDisplayLinkBase> getDisplayLinks()
	{
		// This is a read-only view over the live list, so later changes show through it. Links are
		// changed only through the add, remove, replace and setSignInHelp methods.
		return Collections.unmodifiableCollection(m_displayLinks);
	}

	@Override
	public void setDisplayLinks(Collection<? extends CFGDisplayLinkBase> displayLinks)
	{
		CollectionUtil.copy(m_displayLinks, displayLinks);
	}

	@Override
	public void addDisplayLink(CFGDisplayLinkBase displayLink)
	{
		// Appends at the end with no check for a repeated URL, so two links can share one URL.
		m_displayLinks.add(displayLink);
	}

	@Override
	public CFGDisplayLinkBase removeDisplayLink(String url)
	{
		// Removes every link whose URL matches and returns the last one removed, or null if none
		// matched. For example, with URLs a, b, a, removing a leaves [b] and returns the third
		// entry.
		CFGDisplayLinkBase removedDisplayLink = null;
		for (Iterator<CFGDisplayLinkBase> iterator = m_displayLinks.iterator(); iterator.hasNext(); )
		{
			CFGDisplayLinkBase thisDisplayLink = iterator.next();
			if (StringUtil.areReferencesEqual(thisDisplayLink.getUrl(), url))
			{
				removedDisplayLink = thisDisplayLink;
				iterator.remove();
			}
		}
		return removedDisplayLink;
	}

	@Override
	public CFGDisplayLinkBase removeDisplayLink(CFGDisplayLinkBase displayLink)
	{
		// Same as the URL form, but matches with equals. It removes all equal links and returns
		// the last of them, or null.
		CFGDisplayLinkBase removedDisplayLink = null;
		for (Iterator<CFGDisplayLinkBase> iterator = m_displayLinks.iterator(); iterator.hasNext(); )
		{
			CFGDisplayLinkBase thisDisplayLink = iterator.next();
			if (thisDisplayLink.equals(displayLink))
			{
				removedDisplayLink = thisDisplayLink;
				iterator.remove();
			}
		}
		return removedDisplayLink;
	}

	@Override
	public CFGDisplayLinkBase replaceDisplayLink(CFGDisplayLinkBase displayLink)
	{
		// The matching link is not kept in its place: all links with that URL are removed and the
		// new one is appended at the end.
		CFGDisplayLinkBase removedDisplayLink = removeDisplayLink(displayLink.getUrl());
		addDisplayLink(displayLink);
		return removedDisplayLink;
	}

	@Override
	public CFGDisplayLinkBase replaceDisplayLink(
			CFGDisplayLinkBase oldDisplayLink,
			CFGDisplayLinkBase newDisplayLink)
	{
		// The new link goes to the end of the list even when the old one was found earlier in it.
		CFGDisplayLinkBase removedDisplayLink = removeDisplayLink(oldDisplayLink);
		addDisplayLink(newDisplayLink);
		return removedDisplayLink;
	}

	public CFGSignInHelp getSignInHelp()
	{
		// Returns the first sign-in help in list order, or the shared default when the list holds
		// none.
		for (CFGDisplayLinkBase displayLink : getDisplayLinks())
		{
			if (displayLink instanceof CFGSignInHelp)
			{
				return (CFGSignInHelp) displayLink;
			}
		}
		return DEFAULT_SIGN_IN_HELP;
	}

	/**
	 * Replaces the first sign-in help in place and removes any later ones, leaving at most one.
	 * Null removes them all. If the list holds none, the new one is added at the end.
	 */
	public void setSignInHelp(CFGSignInHelp signInHelp)
	{
		for (ListIterator<CFGDisplayLinkBase> iterator = m_displayLinks.listIterator(); iterator.hasNext(); )
		{
			CFGDisplayLinkBase displayLink = iterator.next();
			if (displayLink instanceof CFGSignInHelp)
			{
				if (signInHelp != null)
				{
					iterator.set(signInHelp);
					// Clearing the argument after the first replacement sends every later sign-in
					// help to the remove branch and skips the append below. For example, [help1,
					// link, help2] with a new help becomes [new, link].
					signInHelp = null;
				}
				else
				{
					iterator.remove();
				}
			}
		}
		// Reached with a non-null value only when the list held no sign-in help to replace.
		if (signInHelp != null)
			m_displayLinks.add(signInHelp);
	}

	/**
	 * These are added to the parent's items by getValidationItems. Duplicate resolution, display
	 * link and sign-in help are each declared as zero or one element.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS
			= CollectionUtil.finalCollection(
					HasFixedUsername.ATTR_DEF_OPTIONAL,
					new AttrDefInteger(ATTR_MAX_PRINCIPAL_NAME_LEN, 0, Integer.MAX_VALUE)
							.defaultValue(MAX_PRINCIPAL_NAME_LEN_DEFAULT),
					ATTR_DEF_CONTINUE_BUTTON_DEFAULT_TRUE,
					ATTR_DEF_USE_HINTS_DEFAULT_FALSE,
					new AttrDefString(ATTR_PAGE_NAME),
					CFGDuplicateResolution.ELEMENT_DEF_ZERO_OR_ONE,
					CFGDisplayLink.ELEMENT_DEF_ZERO_OR_ONE,
					CFGSignInHelp.ELEMENT_DEF_ZERO_OR_ONE);

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> parentValidationItems)
	{
		Collection<ValidationItem> validationItems = super.getValidationItems(parentValidationItems);
		// If the parent returns null, nothing is added and null is passed on.
		if (null != validationItems)
		{
			validationItems.addAll(VALIDATION_DEFINITIONS);
		}
		return validationItems;
	}


	@Override
	public void validate(ValidationMessages parentValidationMessages)
	{
		// A disabled entity skips validation entirely. Messages are collected under this entity's
		// context, which the try-with-resources closes.
		if (isEnabled())
		{
			try (ValidationMessages validationMessages = parentValidationMessages.pushEntityContext(this))
			{
				super.validate(validationMessages);

				// Child elements are checked after the base class, and all of them before
				// disableIfError, so their errors count toward it.
				validate(validationMessages, getDuplicateResolution());
				validate(validationMessages, getDisplayLinks());

				ConfigUtil.disableIfError(this, validationMessages);
			}
		}
	}

	@Override
	public void validate(
			ReferenceResolver referencedObjects,
			ValidationMessages parentValidationMessages)
	{
		if (isEnabled())
		{
			try (ValidationMessages validationMessages = parentValidationMessages.pushEntityContext(this))
			{
				super.validate(referencedObjects, validationMessages);
				// The entity needs at least one enabled authentication source among the resolved
				// references. Otherwise an error is added and disableIfError is applied.
				if (getEnabledAuthSourceConfigs(referencedObjects).isEmpty())
				{
					validationMessages.addError("At least one enabled authentication source must be referenced.");
				}

				// Entity-specific validation
				getReferenceManager()
						.validateOptionalSingleton(referencedObjects, validationMessages, ReferenceType.CAPTCHA);

				ConfigUtil.disableIfError(this, validationMessages);
			}
		}
	}

	@Override
	public Element createElement(Document document)
	{
		Element e = super.createElement(document);
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_FIXED_USERNAME, getFixedUsername());
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_MAX_PRINCIPAL_NAME_LEN, getMaxPrincipalNameLen(),
				MAX_PRINCIPAL_NAME_LEN_DEFAULT);
		XMLUtil.setAttributeNS(e, Namespace.NULL, "continueButton", isUseContinueButton());
		XMLUtil.setAttributeNS(e, Namespace.NULL, "useHints", isUseHints());
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_PAGE_NAME, getPageName());
		// Children are written with the duplicate resolution first, then the display links in list
		// order, which is the form the element constructor reads back.
		append(e, getDuplicateResolution());
		append(e, getDisplayLinks());
		return e;
	}

	@Override
	public StringBuilder buildString(StringBuilder builder, int indentLevel)
	{
		// Each field of this class is written one indent level below the base output.
		StringBuilder b = super.buildString(builder, indentLevel);
		StringUtil.toString(b, "Fixed username", getFixedUsername(), indentLevel + 1);
		StringUtil.toString(b, "Max principal name length", getMaxPrincipalNameLen(), indentLevel + 1);
		StringUtil.toString(b, "Continue button", isUseContinueButton(), indentLevel + 1);
		StringUtil.toString(b, "Use hints", isUseHints(), indentLevel + 1);
		StringUtil.toString(b, "Page name", getPageName(), indentLevel + 1);
		StringUtil.toString(b, getDuplicateResolution(), indentLevel + 1);
		StringUtil.toString(b, getDisplayLinks(), indentLevel + 1);
		return b;
	}
}
