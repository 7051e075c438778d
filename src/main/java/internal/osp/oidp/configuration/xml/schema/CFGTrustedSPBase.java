package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * A base class for trusted service providers, which may be represented as either
 * concrete instances (by extending {@link CFGTrustedSP}) or templates (by
 * extending {@link CFGTrustedSPTemplate}).
 */
public abstract class CFGTrustedSPBase<T extends CFGAccessSettings<T, A>,
		                               A extends CFGAttributeBase<A>>
	       extends CFGTrustedEntity<T, A>
{
	/**
	 * Reference types that every trusted SP tracks on top of the base entity's own. Each
	 * constructor merges these with any extra types supplied by the caller.
	 */
	private static final Collection<? extends ReferenceType> ADDITIONAL_REFERENCE_TYPES =
			CollectionUtil.finalCollection(ReferenceType.AUTH_CONTRACT,
										   ReferenceType.AUTHORIZATION_POLICY);

	/** Constructor. */
	protected CFGTrustedSPBase(String entityId, String name, String description)
	{
		// Delegates with no extra reference types, so only ADDITIONAL_REFERENCE_TYPES are merged
		// in.
		this(entityId, name, description, null);
	}

	/** Constructor. */
	protected CFGTrustedSPBase(String id,
							   String name,
							   String description,
							   Collection<? extends ReferenceType> nonDefaultReferenceTypes)
	{
		super(id, name, description, ReferenceManager.aggregateReferenceTypes(ADDITIONAL_REFERENCE_TYPES,
																			  nonDefaultReferenceTypes));
	}

	/** Copy constructor. */
	protected CFGTrustedSPBase(CFGTrustedSPBase<? extends T, ? extends A> entity)
	{
		super(entity);
	}

	/** Constructs an instance from XML. */
	protected CFGTrustedSPBase(Element e)
	{
		this(e, null);
	}

	/** Constructs an instance from XML, adding the supplied reference types to the defaults. */
	protected CFGTrustedSPBase(Element e,
							   Collection<? extends ReferenceType> nonDefaultReferenceTypes)
	{
		super(e, ReferenceManager.aggregateReferenceTypes(ADDITIONAL_REFERENCE_TYPES,
														  nonDefaultReferenceTypes));
	}

	/**
	 * Final, so no SP subclass or template can ever report itself as an identity provider.
	 */
	@Override
	public final boolean isIDP()
	{
		return false;
	}

	/**
	 * Applies the supplied template. This method is intended to be overridden by subclasses,
	 * as necessary.
	 *
	 * @param tmpl The template that will be instantiated. This should be non-<code>null</code>.
	 */
	public void applyTemplate(CFGTrustedSPBase<? extends T, ? extends A> tmpl)
	{
		// Subclasses that add their own fields override this and call super, so the inherited
		// entity settings are still applied.
		super.applyTemplate(tmpl);
	}

	/**
	 * Sets the authorized contract refIds. Setting this to an empty collection indicates
	 * that the Service Provider can accept any authentication contract from the IDP.
	 *
	 * @param contractRefIds Can be empty, but cannot be <code>null</code>.
	 */
	public void setAuthorizedContractRefIds(Iterable<? extends String> contractRefIds)
	{
		getReferences().setRefIds(contractRefIds, ReferenceType.AUTH_CONTRACT);
	}

	/**
	 * Returns a collection of refIds of Authentication Contracts that the service provider
	 * can accept at the IDP.  The collection of refIds can be empty, but never
	 * <code>null</code>.
	 */
	public Collection<? extends String> getAuthorizedContractRefIds()
	{
		return getReferences().getRefIds(ReferenceType.AUTH_CONTRACT);
	}

	/**
	 * Sets the authorized contract references. Setting this to an empty collection indicates
	 * that the Service Provider can accept any authentication contract from the IDP.
	 *
	 * @param authContractReferences Can be empty, but cannot be <code>null</code>.
	 */
	public void setAuthorizedContractReferences(Iterable<? extends CFGOReference> authContractReferences)
	{
		getReferences().setReferences(authContractReferences, ReferenceType.AUTH_CONTRACT);
	}

	/**
	 * Returns a collection of references to Authentication Contracts that the service provider
	 * can accept at the IDP.  The collection of refIds can be empty, but never
	 * <code>null</code>.
	 */
	public Collection<? extends CFGOReference> getAuthorizedContractReferences()
	{
		return getReferences().getReferences(ReferenceType.AUTH_CONTRACT);
	}

	/**
	 * Adds an authorized contract reference.
	 *
	 * @param authContractRef cannot be <code>null</code>.
	 */
	public void addAuthorizedContractRef(CFGOReference authContractRef)
	{
		getReferences().addReference(authContractRef, ReferenceType.AUTH_CONTRACT);
	}

	/** Returns <code>true</code> if the specified reference ID is an authorized contract reference. */
	public boolean hasAuthorizedContractRef(String refId)
	{
		return getReferences().hasRefId(refId, ReferenceType.AUTH_CONTRACT);
	}

	/**
	 * Removes an authorized contract reference. Does NOT complain if the reference
	 * does not exist.
	 */
	public void removeAuthorizedContractRef(CFGOReference authContractRef)
	{
		getReferences().removeReference(authContractRef);
	}

	/**
	 * Returns the refId of the authorization policy.
	 *
	 * @return May return <code>null</code>
	 */
	public String getAuthPolicyRefId()
	{
		return getReferences().getSingletonRefId(ReferenceType.AUTHORIZATION_POLICY);
	}

	/**
	 * Sets the authorization policy refId. Can be <code>null</code> if it references a true/false
	 * policy.
	 */
	public void setAuthPolicyRefId(String authPolicy)
	{
		getReferences().setSingletonRefId(authPolicy, ReferenceType.AUTHORIZATION_POLICY);
	}

	@Override
	public void validate(ReferenceResolver refResolver, ValidationMessages messages)
	{
		// Disabled entities are skipped entirely. They add no errors or warnings and are never
		// passed to disableIfError.
		if (isEnabled())
		{
			// Messages added in this block are attributed to this entity. Try-with-resources pops
			// the context on exit, even when an exception is thrown.
			try (ValidationMessages subMessages = messages.pushEntityContext(this))
			{
				super.validate(refResolver, subMessages);

				final CFGOReference defaultAuthContractRef =
						getReferences().getDefault(ReferenceType.AUTH_CONTRACT);
				// The "{$AnyContract}" refId is rejected here only as the default. A default has
				// to name one specific contract.
				if ((defaultAuthContractRef != null) &&
					"{$AnyContract}".equals(defaultAuthContractRef.getRefId()))
				{
					subMessages.addError("The default authentication contract specifies \""
										 + "Any Contract" + "\". "
										 + "The default contract reference must refer to a "
										 + "specific contract.");
				}

				// A defined source means the metadata comes from a URL rather than being inline.
				// Templates always return null metadata, so they never get this warning.
				if ((getMetadata() != null) && StringUtil.isDefined(getMetadata().getSource()))
				{
					subMessages.addWarning("Using a metadata URL rather than the actual metadata "
										   + "for a Trusted Service Provider is not recommended "
										   + "because it requires that the Service Provider be "
										   + "running when this IDP is started.");
				}

				// Checks the single optional authorization-policy reference against the resolver.
				getReferences().validateOptionalSingleton(refResolver,
														  subMessages,
														  ReferenceType.AUTHORIZATION_POLICY);

				// Runs last so it sees every error added above, including those from
				// super.validate. The cast requires pushEntityContext to have returned
				// AuthValidationMessages; any other type throws ClassCastException.
				ConfigUtil.disableIfError(this, (AuthValidationMessages) subMessages,
										  m -> m.isIgnoreInvalidProtocolEntities());
			}
		}
	}
}
