/*
 * Provides an instance store factory that knows one store kind, the single attribute store, by
 * passing its factory to the generic executable factory.
 */
package internal.osp.oidp.configuration.instance;

import internal.atlaslite.jcce.ConfigItemFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactoryImpl;

import java.util.Collection;

public class OidpInstanceStoreFactory extends ExecutableFactoryImpl<CFGInstanceStore> implements InstanceStoreFactory {
	private static final Collection<? extends ConfigItemFactory<? extends CFGInstanceStore>> FACTORIES = CollectionUtil.finalCollection(CFGSingleAttrInstanceStore.getFactory());
	
	/**
	 * The raw cast lets the wildcard-typed collection match the superclass constructor's
	 * parameter.
	 */
	public OidpInstanceStoreFactory() { super((Collection) FACTORIES); }

}
