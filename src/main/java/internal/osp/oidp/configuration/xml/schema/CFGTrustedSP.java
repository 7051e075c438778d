/*
 * Specializes the trusted SP base for service providers that may point at an SP template. Every
 * constructor except the clone one adds TRUSTED_SP_TEMPLATE to the reference types, merging it
 * with any types a subclass passes. The template reference is read and written as a single
 * reference id and checked as an optional singleton during the resolver validation pass.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * The configuration that represents a trusted SP.
 */
public abstract class CFGTrustedSP<T extends CFGAccessSettings<T,A>, A extends CFGAttributeBase<A>>
		extends CFGTrustedSPBase<T,A>
{

	/** The tag name when this instance is written as XML. */
	protected static final String TAG_NAME = "TrustedSP";

	/**
	 * Single-entry collection holding the SP-template reference type, merged into or used as the
	 * reference types handed to the superclass.
	 */
	private static final Collection<? extends ReferenceType> ADDITIONAL_REFERENCE_TYPES = CollectionUtil.finalCollection(ReferenceType.TRUSTED_SP_TEMPLATE);
	

	protected CFGTrustedSP(final String tag, final String defName, final String defDescription)
	{
		super(tag, defName, defDescription, ADDITIONAL_REFERENCE_TYPES);
	}

	protected CFGTrustedSP(final String tag, final String defName, final String defDescription, final Collection<? extends ReferenceType> referenceTypes)
	{
		// aggregateReferenceTypes merges this class's type with the caller's, so subclasses can
		// add their own reference types without losing the template one.
		super(tag, defName, defDescription, ReferenceManager.aggregateReferenceTypes(ADDITIONAL_REFERENCE_TYPES, referenceTypes));
	}


	/*
	 * Clone Constructor
	 */
	protected CFGTrustedSP(final CFGTrustedSP<? extends T, ? extends A> sp)
	{
		// The clone constructor passes no reference types; references come with the copied source.
		super(sp);
	}


	protected CFGTrustedSP(final Element sp)
	{
		super(sp, ADDITIONAL_REFERENCE_TYPES);
	}


	protected CFGTrustedSP(final Element sp, final Collection<? extends ReferenceType> referenceTypes)
	{
		super(sp, ReferenceManager.aggregateReferenceTypes(ADDITIONAL_REFERENCE_TYPES, referenceTypes));
	}

	public String getTemplateRefId()
	{
		return this.getReferences().getSingletonRefId(ReferenceType.TRUSTED_SP_TEMPLATE);
	}

	public void setTemplateRefId(final String templateRefId)
	{
		// Unlike setContractId in the IDP class, this neither clears existing template references
		// nor tests the id for being defined first.
		this.getReferences().setSingletonRefId(templateRefId, ReferenceType.TRUSTED_SP_TEMPLATE);
	}

	@Override
	public void validate(final ReferenceResolver resolver, final ValidationMessages messages)
	{
		if (!this.isEnabled())
			return;

		try (final ValidationMessages pop = messages.pushEntityContext(this)) {
			super.validate(resolver, pop);
			// After the base resolver checks, checks the optional single SP-template reference;
			// disableIfError then runs again in this nested context.
			this.getReferences().validateOptionalSingleton(resolver, pop, ReferenceType.TRUSTED_SP_TEMPLATE);
			ConfigUtil.disableIfError(this, (AuthValidationMessages)pop, (m) -> m.isIgnoreInvalidProtocolEntities());
		}
	}

}
