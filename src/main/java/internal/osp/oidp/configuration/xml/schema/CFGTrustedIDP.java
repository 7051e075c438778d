/*
 * Specializes the trusted entity for identity providers, adding an auth-contract reference and a
 * maximum assertion lifetime. The constructors that create or parse an entity pass AUTH_CONTRACT
 * as an extra reference type; the clone constructor relies on copying the source's references. The
 * lifetime travels through the maxAssertionLifetime attribute, is validated as 0 to
 * Integer.MAX_VALUE with default 0, and is shown converted from seconds to milliseconds.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The configuration that represents a trusted IDP.
 */
public abstract class CFGTrustedIDP<T extends CFGAccessSettings<T,A>, A extends CFGAttributeBase<A>>
		extends CFGTrustedEntity<T,A>
{

	/** The XML tag name of a trusted IDP. */
	protected static final String TAG_NAME = "TrustedIDP";

	private static final String ATTR_MAX_ASSERTION_LIFETIME = "maxAssertionLifetime";

	/**
	 * Passed to the superclass so its reference manager is built with the auth-contract reference
	 * type.
	 */
	private static final Collection<? extends ReferenceType> ADDL_REFERENCE_TYPES = Collections.singleton(ReferenceType.AUTH_CONTRACT);

	/**
	 * Never negative; 0 is also the value used when the attribute is absent.
	 */
	private int m_maxAssertionLifetime;


	protected CFGTrustedIDP(final String tag, final String defName, final String defDescription)
	{
		super(tag, defName, defDescription, ADDL_REFERENCE_TYPES);
	}


	/*
	 * Clone Constructor
	 */
	protected CFGTrustedIDP(final CFGTrustedIDP<? extends T,? extends A> from)
	{
		super(from);
		this.setMaxAssertionLifetime(from.getMaxAssertionLifetime());
	}


	protected CFGTrustedIDP(final Element idp)
	{
		super(idp, ADDL_REFERENCE_TYPES);
		// A missing maxAssertionLifetime attribute reads as 0.
		this.setMaxAssertionLifetime(XMLUtil.getIntegerAttributeNS(idp, Namespace.NULL, ATTR_MAX_ASSERTION_LIFETIME, 0));
	}


	@Override
	public boolean isIDP()
	{
		return true;
	}


	/**
	 * Return the maximum assertion lifetime.
	 */
	public int getMaxAssertionLifetime()
	{
		return this.m_maxAssertionLifetime;
	}


	public void setMaxAssertionLifetime(final int maxAssertionLifetime)
	{
		// Clamps to zero or more: -5 becomes 0, 300 stays 300.
		this.m_maxAssertionLifetime = maxAssertionLifetime > 0 ? maxAssertionLifetime : 0;
	}

	public String getContractId()
	{
		return this.getReferences().getSingletonRefId(ReferenceType.AUTH_CONTRACT);
	}

	public void setContractId(final String contractId)
	{
		// Clearing first means a null or empty id removes any existing contract, while a defined
		// id replaces it.
		this.getReferences().clear(ReferenceType.AUTH_CONTRACT);
		if (StringUtil.isDefined(contractId))
			this.getReferences().setSingletonRefId(contractId, ReferenceType.AUTH_CONTRACT);
	}

	@Override
	public void validate(final ReferenceResolver resolver, final ValidationMessages messages)
	{
		if (!this.isEnabled())
			return;

		try (final ValidationMessages pop = messages.pushEntityContext(this)) {
			super.validate(resolver, pop);
			// After the base resolver checks, checks the optional single auth-contract reference;
			// disableIfError then runs again in this nested context.
			this.getReferences().validateOptionalSingleton(resolver, pop, ReferenceType.AUTH_CONTRACT);
			ConfigUtil.disableIfError(this, (AuthValidationMessages)pop, (m) -> m.isIgnoreInvalidProtocolEntities());
		}
	}

	private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(
		new AttrDefInteger(ATTR_MAX_ASSERTION_LIFETIME, 0, Integer.MAX_VALUE).defaultValue(0));

	@Override
	public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> definitions)
	{
		final Collection<ValidationItem> valDefs = super.getValidationItems(definitions);
		if (null != valDefs)
			valDefs.addAll(VALIDATION_DEFS);

		return valDefs;
	}


	@Override
	public Element createElement(final Document document)
	{
		final Element entity = super.createElement(document);
		// Written with 0 as the default value, the same default used when reading.
		XMLUtil.setAttributeNS(entity, Namespace.NULL, ATTR_MAX_ASSERTION_LIFETIME, this.getMaxAssertionLifetime(), 0);
		return entity;
	}


	@Override
	public StringBuilder buildString(final StringBuilder stringBuilder, final int indentLevel)
	{
		final StringBuilder builder = super.buildString(stringBuilder, indentLevel);
		// Multiplying by the long 1000L keeps the product in long arithmetic: 3600 becomes
		// 3,600,000, and Integer.MAX_VALUE times 1000 does not wrap as it would in int.
		StringUtil.toStringPeriod(builder, "Max assertion lifetime", this.getMaxAssertionLifetime() * 1000L, 0L, indentLevel + 1); // lifetime is held in seconds
		return builder;
	}


}
