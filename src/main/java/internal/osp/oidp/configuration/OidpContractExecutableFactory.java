/*
 * Concrete contract executable factory that registers a fixed list of item factories and passes it
 * to the base factory. The list has one factory per contract executable type, including principal
 * mapping, provisioning and validation, role mapping and assignment, and the various
 * authentication and identity provider kinds. The list is built once in a static field and shared
 * by every instance. Constructing the factory therefore does no per-instance work beyond the
 * superclass constructor. Supporting another contract executable type here means adding that
 * class's factory to the list.
 */
package internal.osp.oidp.configuration;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.auth.CFGBearerTokenAuthentication;
import internal.osp.oidp.configuration.auth.CFGBootstrapUserConfig;
import internal.osp.oidp.configuration.auth.CFGContractSelectAuthentication;
import internal.osp.oidp.configuration.auth.CFGHttpBasicAuthentication;
import internal.osp.oidp.configuration.auth.CFGHttpProtectedBasicAuthentication;
import internal.osp.oidp.configuration.auth.CFGIDPAuthentication;
import internal.osp.oidp.configuration.auth.CFGPasswordAuthentication;
import internal.osp.oidp.configuration.auth.CFGPasswordWithContractSelectAuthentication;
import internal.osp.oidp.configuration.auth.CFGProtectedPasswordAuthentication;
import internal.osp.oidp.configuration.auth.CFGSelectPrincipal;
import internal.osp.oidp.configuration.auth.CFGSilentNamePasswordAuthentication;
import internal.osp.oidp.configuration.auth.idp.CFGIDPAdministratorMapping;
import internal.osp.oidp.configuration.auth.idp.CFGIDPIntroduction;
import internal.osp.oidp.configuration.auth.idp.CFGIDPSelection;
import internal.osp.oidp.configuration.auth.importedprincipal.CFGImportPrincipal;
import internal.osp.oidp.configuration.auth.oauth2.CFGOAuth2Authentication;
import internal.osp.oidp.configuration.auth.oauth2.oidc.CFGOpenIdAuthentication;
import internal.osp.oidp.configuration.auth.redirect.CFGRedirectAuthentication;
import internal.osp.oidp.configuration.auth.spnego.CFGKerberosTokenAuthentication;
import internal.osp.oidp.configuration.auth.spnego.CFGSpnegoAuthentication;
import internal.osp.oidp.configuration.auth.sspr.CFGSSPRChecks;
import internal.osp.oidp.configuration.xml.schema.CFGContractExecutable;
import internal.osp.oidp.configuration.xml.schema.CFGInterTenantAuthNotification;
import internal.osp.oidp.configuration.xml.schema.CFGPrincipalMapping;
import internal.osp.oidp.configuration.xml.schema.CFGPrincipalProvisioning;
import internal.osp.oidp.configuration.xml.schema.CFGPrincipalValidator;
import internal.osp.oidp.configuration.xml.schema.CFGRoleAssignment;
import internal.osp.oidp.configuration.xml.schema.CFGRoleMapping;
import internal.osp.oidp.configuration.xml.schema.CFGX509Authentication;

import java.util.Collection;

/**
 * Contract executable factory holding the OIDP item factories
 * 
 *
 */
public class OidpContractExecutableFactory extends ContractExecutableFactoryImpl {

    /**
     * Each entry is the static getFactory() of one contract executable class. The entries are
     * gathered in a raw XMLBaseFactory array, which is why the result is typed as a wildcard
     * collection. CollectionUtil.finalCollection wraps the array once, during class
     * initialization. Because every getFactory() call runs inside this static initializer, each
     * listed class's factory must be available when OidpContractExecutableFactory is first
     * initialized. An exception from any of them would make initialization of this class fail.
     */
    private static final Collection<? extends XMLBaseFactory<? extends CFGContractExecutable>> ITEM_FACTORIES = CollectionUtil.finalCollection(new XMLBaseFactory[] {
            CFGPrincipalMapping.getFactory(),
            CFGPrincipalProvisioning.getFactory(),
            CFGPrincipalValidator.getFactory(),
            CFGRoleMapping.getFactory(),
            CFGRoleAssignment.getFactory(),
            CFGSelectPrincipal.getFactory(),
            CFGX509Authentication.getFactory(),
            CFGPasswordAuthentication.getFactory(),
            CFGPasswordWithContractSelectAuthentication.getFactory(),
            CFGProtectedPasswordAuthentication.getFactory(),
            CFGSilentNamePasswordAuthentication.getFactory(),
            CFGContractSelectAuthentication.getFactory(),
            CFGSSPRChecks.getFactory(),
            CFGSpnegoAuthentication.getFactory(),
            CFGKerberosTokenAuthentication.getFactory(),
            CFGIDPAuthentication.getFactory(),
            CFGOAuth2Authentication.getFactory(),
            CFGHttpBasicAuthentication.getFactory(),
            CFGHttpProtectedBasicAuthentication.getFactory(),
            CFGBearerTokenAuthentication.getFactory(),
            CFGIDPAdministratorMapping.getFactory(),
            CFGRedirectAuthentication.getFactory(),
            CFGIDPIntroduction.getFactory(),
            CFGIDPSelection.getFactory(),
            CFGBootstrapUserConfig.getFactory(),
            CFGOpenIdAuthentication.getFactory(),
            CFGInterTenantAuthNotification.getFactory(),
            CFGImportPrincipal.getFactory() });

    /**
     * A no-argument constructor, so callers need no knowledge of the item list. It only forwards
     * the shared static collection to ContractExecutableFactoryImpl, which casts it for
     * ExecutableFactoryImpl.
     */
    public OidpContractExecutableFactory() {
        super(ITEM_FACTORIES);
    }
}
