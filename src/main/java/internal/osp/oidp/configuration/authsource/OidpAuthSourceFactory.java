/*
 * Collects the configuration factories for each built-in authentication source type and hands them
 * to the executable factory base, which builds CFGAuthSource objects from them. It also implements
 * AuthSourceFactory, so the source types are offered under that interface.
 */
package internal.osp.oidp.configuration.authsource;

import internal.atlaslite.jcce.ConfigItemFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactoryImpl;
import internal.osp.oidp.configuration.authsource.file.CFGFileAuthenticationSource;
import internal.osp.oidp.configuration.authsource.idp.CFGIDPAuthenticationSource;
import internal.osp.oidp.configuration.authsource.importedprincipal.CFGImportedPrincipalAuthenticationSource;
import internal.osp.oidp.configuration.authsource.jdbc.CFGJDBCIAuthenticationSource;
import internal.osp.oidp.configuration.authsource.ldap.CFGLDAPAuthenticationSource;
import internal.osp.oidp.configuration.authsource.oauth2.CFGOAuth2AuthenticationSource;
import internal.osp.oidp.configuration.authsource.oauth2.CFGOAuth2ClientAuthenticationSource;
import internal.osp.oidp.configuration.authsource.oauth2.oidc.CFGOpenIdAuthenticationSource;
import internal.osp.oidp.configuration.authsource.selection.CFGSelectionAuthenticationSource;
import internal.osp.oidp.configuration.authsource.spnego.CFGKerberosAuthenticationSource;
import internal.osp.oidp.configuration.authsource.x509.CFGX509AuthenticationSource;

import java.util.Collection;

public class OidpAuthSourceFactory extends ExecutableFactoryImpl<CFGAuthSource> implements AuthSourceFactory {
    private static final Collection<? extends ConfigItemFactory<? extends CFGAuthSource>> FACTORIES;
    static {
        // Fixed collection with one factory for each source type, in the order listed.
        FACTORIES=CollectionUtil.finalCollection(
                CFGLDAPAuthenticationSource.getFactory(),
                CFGOAuth2ClientAuthenticationSource.getFactory(),
                CFGFileAuthenticationSource.getFactory(),
                CFGJDBCIAuthenticationSource.getFactory(),
                CFGOAuth2AuthenticationSource.getFactory(),
                CFGKerberosAuthenticationSource.getFactory(),

                CFGIDPAuthenticationSource.getFactory(),

                CFGX509AuthenticationSource.getFactory(),
                CFGSelectionAuthenticationSource.getFactory(),
                CFGOpenIdAuthenticationSource.getFactory(),

                CFGImportedPrincipalAuthenticationSource.getFactory()
        );
    }

    public OidpAuthSourceFactory(){
        // The raw Collection cast passes the wildcard-typed list to the parent constructor as an
        // unchecked conversion.
        super((Collection) FACTORIES);
    }
}
