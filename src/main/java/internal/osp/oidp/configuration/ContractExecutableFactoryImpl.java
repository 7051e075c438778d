/*
 * Abstract base for contract executable factories: it passes a subclass's list of per-item XML
 * factories to the generic executable factory, so a subclass only has to supply that list.
 */
package internal.osp.oidp.configuration;

import internal.atlaslite.jcce.xml.w3c.ExecutableFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGContractExecutable;

import java.util.Collection;

/**
 * Base class implementation for factory creating contract executables
 * 
 *
 */
public abstract class ContractExecutableFactoryImpl extends ExecutableFactoryImpl<CFGContractExecutable> implements ContractExecutableFactory {

    protected ContractExecutableFactoryImpl(Collection<? extends XMLBaseFactory<? extends CFGContractExecutable>> itemFactories) {
        // The raw Collection cast drops the wildcard element type so the argument fits the
        // superclass constructor; it changes only the static type and does not check the elements.
        super((Collection) itemFactories);
    }
}
