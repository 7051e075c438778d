package internal.osp.oidp.configuration.datasource;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.ExecutableConfig;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.oidp.configuration.datasource.synattr.CFGSyntheticAttribute;

import java.util.Collection;

/**
 * Supplies data regarding a user or resource actor (an object or a person).
 * 
 */
public interface CFGDataSource extends ExecutableConfig, HasReferenceValidation {
	/**
	 * Reserved id constant. Compare it by value with equals, not by reference.
	 */
	public static final String ID_NONE = "{$none}";

	/**
	 * Description of the attributes provided by this provider.
	 * 
	 * @return	Zero to many <tt>CFGAttributeInfo</tt>.
	 */
	public Collection<? extends CFGAttributeInfo> getAttrInfo ();
	
	/**
	 * The collection of synthetic signon provider attributes that this signon provider is capable of producing.
	 * 
	 * @return	Zero to many <tt>CFGSyntheticAttribute</tt>.
	 */
	public Collection<? extends CFGSyntheticAttribute> getSyntheticAttrs ();
	
	/**
	 * Returns the enabled subset of <tt>getSyntheticAttrs ()</tt>.
	 * 
	 * @return	Zero to many <tt>CFGSyntheticAttribute</tt>.
	 */
	default Collection<? extends CFGSyntheticAttribute> getEnabledSyntheticAttrs () {
		// Recomputed on each call, so the result reflects the enable state at that moment.
		return ConfigUtil.getEnabledInstances ( getSyntheticAttrs () );
	}
	
	/**
	 * Empty by default, so implementers that resolve references override it.
	 */
	default void validate ( final ReferenceResolver referenceResolver, ValidationMessages messages ) {
	}
}
