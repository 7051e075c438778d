package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.net.XFrameOption;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.ui.CFGHtmlMeta;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The <code>UserInterface</code> tag is used to setup things like:
 *
 * - public pages
 * - X-Frame-Options
 * - header meta tags
 * - the smart banner
 */
public class CFGUserInterface
       extends CFGXmlBase
{
	private static final String TAG_NAME = "UserInterface";
	private static final String ATTR_X_FRAME_OPTIONS       = "xFrameOptions";
	private static final String ATTR_X_FRAME_ALLOWED_FROM  = "xFrameAllowedFrom";
	private static final String ATTR_NO_DEFAULT_PUBLIC_PAGES = "noDefaultPublicPages";
	private static final String ATTR_COOKIES_HTTP_ONLY       = "cookiesHttpOnly";

	public static XMLBaseFactory<CFGUserInterface> getFactory()
	{
		return FACTORY;
	}

	public CFGUserInterface()
	{
		super(TAG_NAME);

		// INVALID serves as "not set". The setter substitutes it for null, isEmpty treats it as
		// empty, and the validation definitions use it as the default.
		setXFrameOption(XFrameOption.INVALID);
		setCookiesHttpOnly(TernaryValue.UNDEFINED);
		// Null installs a fresh default CFGSmartBanner, so getSmartBanner never returns null.
		setSmartBanner(null);
	}

	public CFGUserInterface(CFGUserInterface copy)
	{
		super(copy);

		// Meta tags are rebuilt one by one with new CFGHtmlMeta below, and the smart banner is
		// copied. Public pages are handed over as they are.
		setPublicPages(copy.getPublicPages());
		setXFrameOption(copy.getXFrameOption());
		setXFrameAllowedFrom(copy.getXFrameAllowedFrom());
		setNoDefaultPublicPages(copy.isNoDefaultPublicPages());
		setCookiesHttpOnly(copy.getCookiesHttpOnly());
		for (CFGHtmlMeta meta : copy.getMetaTags())
		{
			addMetaTag(new CFGHtmlMeta(meta));
		}
		setSmartBanner(new CFGSmartBanner(copy.getSmartBanner()));
	}

	private CFGUserInterface(Element e)
	{
		super(e);

		setPublicPages(newCollection(e, CFGPublicPage.getFactory()));
		// If fromValue yields null, the setter turns it into INVALID.
		setXFrameOption(XFrameOption.fromValue(XMLUtil.getAttributeNS(e, Namespace.NULL,
		                                                              ATTR_X_FRAME_OPTIONS)));
		setXFrameAllowedFrom(XMLUtil.getAttributeNS(e, Namespace.NULL, ATTR_X_FRAME_ALLOWED_FROM));
		// A missing attribute reads as false.
		setNoDefaultPublicPages(XMLUtil.getBooleanAttributeNS(e,
							   	   					   		  Namespace.NULL,
							   	   					   		  ATTR_NO_DEFAULT_PUBLIC_PAGES,
							   	   					   		  false));
		setCookiesHttpOnly(XMLUtil.getEnumAttributeNS(e,
		                                                             Namespace.NULL,
		                                                             ATTR_COOKIES_HTTP_ONLY,
		                                                             TernaryValue.UNDEFINED));
		setMetaTags(newCollection(e, CFGHtmlMeta.getFactory()));
		// A null result here makes the setter install a default banner.
		setSmartBanner(newInstance(e, CFGSmartBanner.getFactory()));
	}

	/**
	 * True when no attribute or child holds a setting. getSmartBanner is never null, so the last
	 * call cannot fail.
	 */
	public boolean isEmpty()
	{
		return (getXFrameOption() == XFrameOption.INVALID)   &&
			   !StringUtil.isDefined(getXFrameAllowedFrom()) &&
			   !isNoDefaultPublicPages()                     &&
			   (getCookiesHttpOnly() == TernaryValue.UNDEFINED)  &&
			   getPublicPages().isEmpty()                    &&
			   getMetaTags().isEmpty()                       &&
			   getSmartBanner().isEmpty();
	}

	/**
	 * Returns the public pages.
	 *
	 * @return Never <code>null</code>, but may be empty.
	 */
	public Collection<? extends CFGPublicPage> getPublicPages()
	{
		// Read-only view. Changes go through the set, add and remove methods.
		return Collections.unmodifiableCollection(m_publicPageCollection);
	}

	public void setPublicPages(Collection<? extends CFGPublicPage> publicPages)
	{
		CollectionUtil.copy(m_publicPageCollection, publicPages);
	}

	public void addPublicPages(Collection<? extends CFGPublicPage> publicPages)
	{
		if (publicPages != null)
		{
			// The backing LinkedHashSet drops pages equal to ones already present and keeps
			// insertion order.
			m_publicPageCollection.addAll(publicPages);
		}
	}


	/**
	 * Adds the specified <code>CFGPublicPage</code>.
	 *
	 * @param publicPage Can be <code>null</code>.
	 */
	public void addPublicPage(CFGPublicPage publicPage)
	{
		if (null != publicPage)
		{
			m_publicPageCollection.add(publicPage);
		}
	}


	/**
	 * Removes the specified <code>CFGPublicPage</code>. This method returns
	 * <code>true</code> if the item was found and removed from the collection.
	 *
	 * @return <code>true</code> if the supplied item was found and removed.
	 */
	public boolean removePublicPage(CFGPublicPage publicPageToRemove)
	{
		// A null argument returns false without touching the set.
		if ((null != publicPageToRemove) && (m_publicPageCollection.remove(publicPageToRemove)))
			return true;
		else
			return false;
	}


	/**
	 * Replaces an existing <code>CFGPublicPage</code> object. This method removes
	 * <code>existingPublicPage</code> from the collection and adds
	 * <code>publicPageToReplaceIt</code> to it.
	 *
	 * @return <code>true</code> if the public page to replace was found and removed.
	 */
	public boolean replacePublicPage(CFGPublicPage      publicPageToReplaceIt,
			                   	     CFGPublicPage      existingPublicPage)
	{
		// Removing before adding means that when both arguments are equal, the page ends up in the
		// set. The add runs even when the existing page is not found.
		final boolean bExistingFound = removePublicPage(existingPublicPage);


		addPublicPage(publicPageToReplaceIt);

		return bExistingFound;
	}

	/**
	 * Returns <code>true</code> if the system's default public pages should not
	 * be added.
	 */
	public boolean isNoDefaultPublicPages()
	{
		return m_bNoDefaultPublicPages;
	}

	public void setNoDefaultPublicPages(boolean bNoDefaultPublicPages)
	{
		m_bNoDefaultPublicPages = bNoDefaultPublicPages;
	}

	public XFrameOption getXFrameOption()
	{
		return m_xFrameOption;
	}

	public void setXFrameOption(XFrameOption xFrameOption)
	{
		// Null maps to INVALID, so the getter never returns null and the == comparison in equals
		// holds.
		m_xFrameOption = (xFrameOption != null) ? xFrameOption : XFrameOption.INVALID;
	}

	public String getXFrameAllowedFrom()
	{
		return m_xFrameAllowedFrom;
	}

	public void setXFrameAllowedFrom(String xFrameAllowedFrom)
	{
		m_xFrameAllowedFrom = xFrameAllowedFrom;
	}

	public TernaryValue getCookiesHttpOnly()
	{
		return m_cookiesHttpOnly;
	}

	public void setCookiesHttpOnly(TernaryValue cookiesHttpOnly)
	{
		// Null maps to UNDEFINED, so the getter never returns null.
		m_cookiesHttpOnly = (cookiesHttpOnly != null) ? cookiesHttpOnly : TernaryValue.UNDEFINED;
	}

	/**
	 * Meta tags to include in pages that are generated by OIDP.  OIDP does not inspect
	 * these tags, so you can add whatever is appropriate and necessary.  Disabled
	 * tags are included.
	 *
	 * @return Never <code>null</code>, but may be empty.
	 */
	private Collection<? extends CFGHtmlMeta> getMetaTags()
	{
		// Includes disabled tags. Callers outside this class get only enabled ones through
		// getEnabledMetaTags.
		return Collections.unmodifiableCollection(m_metaTags);
	}

	/**
	 * Returns all enabled <code>CFGHtmlMeta</code> objects.
	 */
	public Collection<? extends CFGHtmlMeta> getEnabledMetaTags()
	{
		return ConfigUtil.getEnabledInstances(getMetaTags());
	}

	/**
	 * Meta tags to include in pages that are generated by OIDP.  OIDP does not inspect
	 * these tags, so you can add whatever is appropriate and necessary.
	 *
	 * @param metaTags Cannot be <code>null</code>, but can be empty.
	 */
	public void setMetaTags(Collection<? extends CFGHtmlMeta> metaTags)
	{
		CollectionUtil.copy(m_metaTags, metaTags);
	}

	/**
	 * Adds a meta tag to the collection of tags to include in pages that are
	 * displayed to users.
	 *
	 * @param metaTag Can be <code>null</code>.
	 */
	public void addMetaTag(CFGHtmlMeta metaTag)
	{
		if (metaTag != null)
		{
			// The TreeSet compares by type and name. A tag whose type and name match an existing
			// tag is not added, and the existing tag stays.
			m_metaTags.add(metaTag);
		}
	}

	public void addMetaTags(Collection<? extends CFGHtmlMeta> metaTags)
	{
		if (metaTags != null)
		{
			m_metaTags.addAll(metaTags);
		}
	}

	/**
	 * Removes the specified meta tag. This method returns <code>true</code> if the item
	 * is found and removed from the collection.
	 *
	 * @return <code>true</code> if the supplied item was found and removed.
	 */
	public boolean removeMetaTag(CFGHtmlMeta metaTag)
	{
		return (metaTag != null) && m_metaTags.remove(metaTag);
	}

	/**
	 * Removes the specified meta tag. This method returns <code>true</code> if the item
	 * is found and removed from the collection.
	 *
	 * @return <code>true</code> if the supplied item was found and removed.
	 */
	public boolean removeMetaTag(CFGHtmlMeta.Type type, String name)
	{
		// The probe tag only needs the right type and name, because the set matches by
		// TYPE_AND_NAME_COMPARATOR. Removing with type T and name "x" removes the stored T/"x" tag
		// whatever its third value is.
		return (type != null) &&
			   StringUtil.isDefined(name) &&
			   removeMetaTag(new CFGHtmlMeta(type, name, name));
	}

	/**
	 * Get the smart banner configuration.  Never <code>null</code>.
	 */
	public CFGSmartBanner getSmartBanner()
	{
		return m_smartBanner;
	}

	/**
	 * Sets the smart banner configuration.  If <code>null</code>, a default smart banner
	 * is used.
	 */
	public void setSmartBanner(CFGSmartBanner smartBanner)
	{
		m_smartBanner = (smartBanner != null) ? smartBanner : new CFGSmartBanner();
	}

	@Override
	public Element createElement(Document doc)
	{
		final Element e = super.createElement(doc);

		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_X_FRAME_OPTIONS, getXFrameOption().getValue());
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_X_FRAME_ALLOWED_FROM,
				               getXFrameAllowedFrom());
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_NO_DEFAULT_PUBLIC_PAGES,
							   isNoDefaultPublicPages(), false);
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_COOKIES_HTTP_ONLY,
							   getCookiesHttpOnly(), TernaryValue.UNDEFINED);

		append(e, getPublicPages());
		append(e, getMetaTags());
		// The banner element is written only when it has content, which fits its zero-or-one
		// cardinality.
		appendIfNotEmpty(e, getSmartBanner());

		return e;
	}

	/**
	 * These defaults match the constructor and the XML reader: INVALID, false and UNDEFINED.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
	CollectionUtil.finalCollection
	(
		new AttrDefString(ATTR_X_FRAME_ALLOWED_FROM),
		new AttrDefEnum(ATTR_X_FRAME_OPTIONS, XFrameOption.INVALID)
					  .defaultValue(XFrameOption.INVALID),
		new AttrDefBoolean(ATTR_NO_DEFAULT_PUBLIC_PAGES)
					  	  .defaultValue(false),
		new AttrDefEnum(ATTR_COOKIES_HTTP_ONLY, TernaryValue.UNDEFINED)
					    .defaultValue(TernaryValue.UNDEFINED),
	   CFGPublicPage.ELEMENT_DEF_ZERO_OR_MORE,
	   CFGHtmlMeta.ELEMENT_DEF_ZERO_OR_MORE,
	   CFGSmartBanner.ZERO_OR_ONE
	);

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> exclude)
	{
		final Collection<ValidationItem> validationList = super.getValidationItems(exclude);

		// If the base class returns null, nothing is added and null is returned.
		if (null != validationList)
		{
			validationList.addAll(VALIDATION_DEFINITIONS);
		}
	   return validationList;
	}

	@Override
	public void validate(ValidationMessages messages)
	{
		// Child messages are attributed to this element. The context is popped on exit.
		try (ValidationMessages subMessages = messages.pushContext(this))
		{
			super.validate(subMessages);

			validate(subMessages, getPublicPages());
			validate(subMessages, getMetaTags());
			validate(subMessages, getSmartBanner());
		}
	}

	@Override
	public int hashCode()
	{
		int nHashCode = super.hashCode();

		HashCodeUtil.hash(nHashCode, getPublicPages());
		HashCodeUtil.hash(nHashCode, getXFrameOption());
		HashCodeUtil.hash(nHashCode, getXFrameAllowedFrom());
		HashCodeUtil.hash(nHashCode, isNoDefaultPublicPages());
		HashCodeUtil.hash(nHashCode, getCookiesHttpOnly());
		HashCodeUtil.hash(nHashCode, getMetaTags());
		HashCodeUtil.hash(nHashCode, getSmartBanner());

		return nHashCode;
	}

	@Override
	public boolean equals(Object o)
	{
		// Public pages and meta tags are compared ignoring order. Enums are compared with ==,
		// which works because the setters never store null.
		return super.equals(o) &&
			   (o instanceof CFGUserInterface) &&
			   CollectionUtil.equalsIgnoreOrder(getPublicPages(),
			   									((CFGUserInterface) o).getPublicPages()) &&
			   (getXFrameOption() == ((CFGUserInterface) o).getXFrameOption()) &&
			   (isNoDefaultPublicPages() == ((CFGUserInterface) o).isNoDefaultPublicPages()) &&
			   StringUtil.areReferencesEqual(getXFrameAllowedFrom(),
									         ((CFGUserInterface) o).getXFrameAllowedFrom()) &&
			   (getCookiesHttpOnly() ==((CFGUserInterface) o).getCookiesHttpOnly()) &&
			   CollectionUtil.equalsIgnoreOrder(getMetaTags(),
				   									((CFGUserInterface) o).getMetaTags()) &&
			   ObjectUtil.areReferencesEqual(getSmartBanner(),
				   									((CFGUserInterface) o).getSmartBanner());
	}

	@Override
	public StringBuilder buildString(StringBuilder sb, int nIndentLevel)
	{
		sb = super.buildString(sb, nIndentLevel);

		StringUtil.toString(sb, "X-Frame-Options",
							    getXFrameOption().getValue(),
							    XFrameOption.INVALID,
				                nIndentLevel + 1);
		StringUtil.toString(sb, "X-Frame Allowed From", getXFrameAllowedFrom(), nIndentLevel + 1);
		StringUtil.toString(sb, "Cookies are HTTP only", getCookiesHttpOnly(),
						    TernaryValue.UNDEFINED, nIndentLevel + 1);
		StringUtil.toString(sb, "No default public pages", Boolean.valueOf(isNoDefaultPublicPages()),
				            Boolean.valueOf(false), nIndentLevel + 1);
		StringUtil.toString(sb, getPublicPages(), nIndentLevel + 1);
		StringUtil.toString(sb, getMetaTags(), nIndentLevel + 1);
		StringUtil.toString(sb, getSmartBanner(), nIndentLevel + 1);

		return sb;
	} // buildString

	/**
	 * Insertion order is kept, so pages are written out in the order they were read or added.
	 */
	private final Collection<CFGPublicPage> m_publicPageCollection =
		new LinkedHashSet<CFGPublicPage>();

	private XFrameOption m_xFrameOption = XFrameOption.INVALID;
	private String m_xFrameAllowedFrom;
	private boolean m_bNoDefaultPublicPages;
	/**
	 * Has no initializer, but every constructor sets it through setCookiesHttpOnly, so it is never
	 * null after construction.
	 */
	private TernaryValue m_cookiesHttpOnly;
	/**
	 * Ordered and deduplicated by type and name. Output is sorted regardless of input order, and
	 * tags with the same key collapse to the first one.
	 */
	private final Collection<CFGHtmlMeta> m_metaTags =
		new TreeSet<CFGHtmlMeta>(CFGHtmlMeta.TYPE_AND_NAME_COMPARATOR);
	/**
	 * Every constructor sets it through setSmartBanner, so it is never null after construction.
	 */
	private CFGSmartBanner m_smartBanner;

	private static final XMLBaseFactory<CFGUserInterface> FACTORY =
		new CFGFactoryBase<CFGUserInterface>(TAG_NAME)
		{
			@Override
			public CFGUserInterface newInstance(Element e)
			{
				return new CFGUserInterface(e);
			}
		};

	/**
	 * Validates that at most one <code>UserInterface</code> element is present.
	 */
	public static final ValidationItem ZERO_OR_ONE =
		new ElementDefStaticChild(TAG_NAME,
								  CFGOConstants.CFGO_NS,
								  Cardinality.ZEROORONE);

}
