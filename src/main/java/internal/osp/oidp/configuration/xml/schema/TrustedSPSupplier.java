package internal.osp.oidp.configuration.xml.schema;

import java.util.Collection;

/**
 * A support interface to represent a supplier for {@link CFGTrustedSP} instances.
 */
public interface TrustedSPSupplier<A extends CFGAccessSettings<A, AS>, S extends CFGTrustedSP<? extends A, ? extends AS>, T extends CFGTrustedSPTemplate<? extends A, ? extends AS>, AS extends CFGAttributeBase<AS>>
{
	/**
	 * Get all explicit {@link CFGTrustedSP} instances.
	 * @return A collection of the trusted SP instances
	 */
	Collection<? extends S> getTrustedSPs();

	/**
	 * Looks up the named trusted SP template.
	 * @param id
	 *            The instance ID to lookup
	 * @return The trusted SP template or null if there isn't one with the matching ID
	 */
	T getTrustedSPTemplate(
		String id);

	/**
	 * Duplicates one of the trusted SP instances supplied by this supplier and returns a new one.
	 * @param trustedSP
	 *            The trusted SP instance to duplicate
	 * @return The new trusted SP instance
	 */
	S duplicate(
		S trustedSP);
}
