package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;

/**
 * A decorator-style resolver for managing extra resolutions related to trusted SP templates.
 */
public class TrustedSPTemplateResolver implements ReferenceResolver
{
	/** The supplier to reach out to for trusted SP templates */
	private final TrustedSPSupplier<?, ?, ?, ?> m_supplier;
	/** The wrapped resolver to delegate to if not found */
	private final ReferenceResolver m_delegate;

	/**
	 * Constructor to initialize the state of the object.
	 * @param supplier
	 *            The supplier of trusted SP templates
	 * @param delegate
	 *            The wrapped resolver to delegate to if not found
	 */
	public TrustedSPTemplateResolver(
		TrustedSPSupplier<?, ?, ?, ?> supplier,
		ReferenceResolver delegate)
	{
		m_supplier = supplier;
		m_delegate = delegate;
	}

	/**
	 * @return the supplier
	 */
	protected TrustedSPSupplier<?, ?, ?, ?> getSupplier()
	{
		return m_supplier;
	}

	/**
	 * @return the delegate
	 */
	protected ReferenceResolver getDelegate()
	{
		return m_delegate;
	}

	@Override
	public TernaryValue isResolvable(
		String id, ReferenceType type)
	{
		switch (type)
		{
			// A template known to the supplier resolves as TRUE. On a miss the call falls through
			// to the delegate, which may still know the ID.
			case TRUSTED_SP_TEMPLATE:
				if (null != getSupplier().getTrustedSPTemplate(id))
				{
					return TernaryValue.TRUE;
				}
				break;
			default:
				break;
		}

		return getDelegate().isResolvable(id, type);
	}

	@Override
	public TernaryValue isResolvable(
		int id,
		ReferenceType type)
	{
		// Integer IDs never reach the supplier, because templates are looked up only by string ID.
		return getDelegate().isResolvable(id, type);
	}

	@Override
	public <T> T resolve(
		String id,
		ReferenceType type, Class<? extends T> clazz)
	{
		switch (type)
		{
			// A template known to the supplier and assignable to clazz is returned. Otherwise the
			// call falls through to the delegate, which may still know the ID.
			case TRUSTED_SP_TEMPLATE:
			{
				CFGTrustedSPTemplate template = getSupplier().getTrustedSPTemplate(id);
				if ((null != template) && clazz.isAssignableFrom(template.getClass()))
				{
					return clazz.cast(template);
				}
				break;
			}
			default:
				break;
		}

		return getDelegate().resolve(id, type, clazz);
	}

	@Override
	public <T> T resolve(
		int id,
		ReferenceType type,
		Class<? extends T> clazz)
	{
		return getDelegate().resolve(id, type, clazz);
	}
}
