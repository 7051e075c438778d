/*
 * Registers the XML factories for the supported data source types in one list. The generic
 * ExecutableFactoryImpl machinery uses that list to build CFGDataSource instances from
 * configuration elements. The fourteen factories cover Kerberos, file, SAML 1 and 2, OAuth2 with
 * SAML2, JDBC, X.509, several OAuth2 variants, LDAP, reflection and OpenID Connect. To support a
 * new data source type, add its factory to ITEM_FACTORIES.
 */
package internal.osp.oidp.configuration.datasource;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.datasource.file.CFGFileDataSource;
import internal.osp.oidp.configuration.datasource.jdbc.CFGJDBCIDataSource;
import internal.osp.oidp.configuration.datasource.ldap.CFGLDAPDataSource;
import internal.osp.oidp.configuration.datasource.oauth2.CFGFacebookDataSource;
import internal.osp.oidp.configuration.datasource.oauth2.CFGMSLiveDataSource;
import internal.osp.oidp.configuration.datasource.oauth2.CFGOAuth2ClientDataSource;
import internal.osp.oidp.configuration.datasource.oauth2.CFGOAuth2DataSource;
import internal.osp.oidp.configuration.datasource.oauth2.oidc.CFGOpenIdDataSource;
import internal.osp.oidp.configuration.datasource.reflect.CFGReflectionDataSource;
import internal.osp.oidp.configuration.datasource.saml.CFGSAML1DataSource;
import internal.osp.oidp.configuration.datasource.saml2.CFGOAuth2SAML2DataSource;
import internal.osp.oidp.configuration.datasource.saml2.CFGSAML2DataSource;
import internal.osp.oidp.configuration.datasource.spnego.CFGKerberosDataSource;
import internal.osp.oidp.configuration.datasource.x509.CFGX509DataSource;

import java.util.Collection;

/**
 * The OIDP data source factory associates XML elements in CFGDataSource factories with the data source factories.
 */
public class OidpDataSourceFactory
  extends ExecutableFactoryImpl<CFGDataSource>
  implements DataSourceFactory
  {
  /**
   * The XML definitions for supported data sources.
   */
  private static final Collection<? extends XMLBaseFactory<? extends CFGDataSource>> ITEM_FACTORIES =
    CollectionUtil.<XMLBaseFactory<? extends CFGDataSource>>finalCollection(
      CFGKerberosDataSource.getFactory()
    , CFGFileDataSource.getFactory()
    , CFGSAML2DataSource.getFactory()
    , CFGSAML1DataSource.getFactory()
    , CFGOAuth2SAML2DataSource.getFactory()
    , CFGJDBCIDataSource.getFactory()
    , CFGX509DataSource.getFactory()
     ,CFGOAuth2DataSource.getFactory()
     ,CFGFacebookDataSource.getFactory()
    , CFGMSLiveDataSource.getFactory()
    , CFGLDAPDataSource.getFactory()
    , CFGOAuth2ClientDataSource.getFactory()
    , CFGReflectionDataSource.getFactory()
    , CFGOpenIdDataSource.getFactory()
    );

  /**
   * The raw cast is needed because the list's wildcard element type does not match the superclass
   * constructor's parameter type. The compiler therefore does not check element types here, so
   * every entry must really produce CFGDataSource instances.
   */
  @SuppressWarnings({"unchecked","rawtypes"})
  public OidpDataSourceFactory()
    {
    super((Collection) ITEM_FACTORIES);
    }
  }
// [EoF]
