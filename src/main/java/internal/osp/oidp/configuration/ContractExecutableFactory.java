package internal.osp.oidp.configuration;

import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;
import internal.osp.oidp.configuration.xml.schema.CFGContractExecutable;

/**
 * Factory for creating contract executables
 * 
 *
 */
public interface ContractExecutableFactory extends ExecutableFactory<CFGContractExecutable> {

}
