package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The configuration for the X509Class mechanism
 */
public class CFGX509Authentication extends CFGContractExecutableBase {
	/* ----- Constants and Definitions ----- */


	/** The name of the Java class that implements the contract */
	private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.authentication.classes.x509.X509Class";
	
	private static final String TAG_NAME = "X509Authentication";

	/* XML Representation Items */
	private static final String ATTR_REQUIRE_BROWSER_CLOSE_AFTER_LOGOUT = "requireBrowserCloseAfterLogout";
	private static final String ATTR_PROXY_CERT_HEADER_NAME = "proxyCertHeaderName";
	private static final String ATTR_PROXY_CERT_DELIMITER = "proxyCertDelimiter";

	/** The default value for the proxy certificate header delimiter. */
	public static final String DEFAULT_PROXY_CERT_DELIMITER = ",";

	/** The value signifying that no delimiter is in use for the proxy certificate header. */
	public static final String NO_PROXY_CERT_DELIMITER = "none";

	/** The additional reference types to extend the supplied ones */
	private static final Collection<? extends ReferenceType> ADDITIONAL_REFERENCE_TYPES =
		CollectionUtil.finalCollection(ReferenceType.AUTH_CONTRACT);

	private static final XMLBaseFactory<CFGX509Authentication> FACTORY = new CFGFactoryBase<CFGX509Authentication>(TAG_NAME) {

		@Override
		public CFGX509Authentication newInstance(
			Element element) {
			return new CFGX509Authentication(element);
		}
	};

	public static XMLBaseFactory<CFGX509Authentication> getFactory() {
		return FACTORY;
	}

	/* ----- Instance Variables ----- */

	private boolean m_requireBrowserCloseAfterLogout = true;

	private String /*@Nullable*/ m_proxyCertHeaderName;

	private String /*@Nullable*/ m_proxyCertDelimiter = DEFAULT_PROXY_CERT_DELIMITER;


	/* ----- Constructors ----- */

	/**
	 * @param id
	 *            The element's id
	 * @param name
	 *            The element's name
	 */
	public CFGX509Authentication(String id,
		String name)
	{
		super(id, name, ADDITIONAL_REFERENCE_TYPES, TAG_NAME);
	}

	/**
	 * Copy constructor for deep clone
	 * @param other
	 *            The instance to copy from
	 */
	public CFGX509Authentication(CFGX509Authentication other)
	{
		super(other);

		// Goes through the setters so the same normalisation applies as when parsing.
		setRequireBrowserCloseAfterLogout(other.isRequireBrowserCloseAfterLogout());
		setProxyCertHeaderName(other.getProxyCertHeaderName());
		setProxyCertDelimiter(other.getProxyCertDelimiter());
	}

	/**
	 * @param element
	 *            The {@link Element} to build from
	 */
	private CFGX509Authentication(Element element)
	{
		super(element, ADDITIONAL_REFERENCE_TYPES);

		// An absent attribute means true, matching the field initialiser and the validation
		// default.
		setRequireBrowserCloseAfterLogout(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_REQUIRE_BROWSER_CLOSE_AFTER_LOGOUT, true));
		setProxyCertHeaderName(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_PROXY_CERT_HEADER_NAME));
		// An absent delimiter falls back to ",". The value "none" is stored as given and is not
		// interpreted here.
		setProxyCertDelimiter(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_PROXY_CERT_DELIMITER, DEFAULT_PROXY_CERT_DELIMITER));
	}

	@Override
	public String getJavaClass() {
		return IMPLEMENTATION_CLASS;
	}

	/**
	 * @return The fallback authentication contract ID
	 */
	public String getFallbackContractId()
	{
		// The fallback is kept as a singleton AUTH_CONTRACT reference, which is why
		// ADDITIONAL_REFERENCE_TYPES lists AUTH_CONTRACT.
		return getReferenceManager().getSingletonRefId(ReferenceType.AUTH_CONTRACT);
	}

	/**
	 * Set the configuration ID of the fallback authentication contract.
	 * @param contractId
	 *            The contract ID to use
	 */
	public void setFallbackContractId(
		String /*@Nullable*/ contractId)
	{
		// An undefined ID removes the reference instead of storing an empty one.
		if (StringUtil.isDefined(contractId))
			getReferenceManager().setSingletonRefId(contractId, ReferenceType.AUTH_CONTRACT);
		else
			removeFallbackContractId();
	}

	/**
	 * Remove the fallback authentication contract ID.
	 */
	public void removeFallbackContractId()
	{
		getReferenceManager().clear(ReferenceType.AUTH_CONTRACT);
	}
	
	public boolean isRequireBrowserCloseAfterLogout() {
		return m_requireBrowserCloseAfterLogout;
	}

	public void setRequireBrowserCloseAfterLogout(
		boolean requireBrowserCloseAfterLogout) {
		m_requireBrowserCloseAfterLogout = requireBrowserCloseAfterLogout;
	}
	
	public String /*@Nullable*/ getProxyCertHeaderName() {
		return m_proxyCertHeaderName;
	}

	public void setProxyCertHeaderName(
		String /*@Nullable*/ proxyCertHeaderName) {
		// Input is passed through StringUtil.notEmpty before it is stored.
		m_proxyCertHeaderName = StringUtil.notEmpty(proxyCertHeaderName);
	}

	public String /*@Nullable*/ getProxyCertDelimiter() {
		return m_proxyCertDelimiter;
	}

	public void setProxyCertDelimiter(
		String /*@Nullable*/ proxyCertDelimiter) {
		// An undefined value resets the field to ",", so the setter never stores null. To turn the
		// delimiter off, use NO_PROXY_CERT_DELIMITER rather than null.
		m_proxyCertDelimiter = StringUtil.isDefined(proxyCertDelimiter) ? proxyCertDelimiter : DEFAULT_PROXY_CERT_DELIMITER;
	}

	/* ----- Implementation Methods and Types ----- */

	/** The configuration definitions to use for attribute and child element parsing */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(new AttrDefItem[] {
		new AttrDefBoolean(ATTR_REQUIRE_BROWSER_CLOSE_AFTER_LOGOUT).defaultValue(true),
		new AttrDefString(ATTR_PROXY_CERT_HEADER_NAME),
		new AttrDefString(ATTR_PROXY_CERT_DELIMITER)
	});

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> into)
	{
		into = super.getValidationItems(into);

		if (null != into)
		{
			into.addAll(VALIDATION_DEFINITIONS);
		}

		return into;
	}

	@Override
	public void validate(ReferenceResolver referenceResolver, ValidationMessages messages)
	{
		try (ValidationMessages context = messages.pushContext(this))
		{
			super.validate(referenceResolver, context);

			// The fallback contract is optional, so it is only checked if it is present.
			getReferenceManager().validateOptionalSingleton(referenceResolver, context, ReferenceType.AUTH_CONTRACT);
		}
	}

	@Override
	public Element createElement(
		Document document)
	{
		Element element = super.createElement(document);

		// Passes the same default, true, that parsing uses, keeping writing and reading in step.
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_REQUIRE_BROWSER_CLOSE_AFTER_LOGOUT,
				isRequireBrowserCloseAfterLogout(), true);
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_PROXY_CERT_HEADER_NAME, getProxyCertHeaderName());
		// Passes the same default, ",", that parsing uses for an absent attribute.
		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_PROXY_CERT_DELIMITER, getProxyCertDelimiter(),
				DEFAULT_PROXY_CERT_DELIMITER);

		return element;
	}

	@Override
	public StringBuilder buildString(StringBuilder into, int indent)
	{
		into = super.buildString(into, indent);

		StringUtil.toString(into, "Require browser close after logout", Boolean.valueOf(isRequireBrowserCloseAfterLogout()), indent + 1);
		StringUtil.toString(into, "Proxy certificate header name", getProxyCertHeaderName(), indent + 1);
		StringUtil.toString(into, "Proxy certificate delimiter", getProxyCertDelimiter(), indent + 1);

		return into;
	}
}
