/*
 * Configures an OAuth2 client data source. Unlike its neighbours, it extends CFGDataSourceBase
 * directly rather than the OAuth2 base, so it carries no client id, secret or attribute schemas.
 * It only names its tag and implementation class.
 */
package internal.osp.oidp.configuration.datasource.oauth2;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.datasource.CFGDataSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGOAuth2ClientDataSource extends CFGDataSourceBase
{
  private static final String TAG_NAME = "OAuth2ClientDataSource";
  private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.oauth2.OAuth2ClientDataSource";

  public static XMLBaseFactory<CFGOAuth2ClientDataSource> getFactory() { return FACTORY; }

  public CFGOAuth2ClientDataSource(String id, String name)
  {
    super(id, name, "OAuth2ClientDataSource");
  }


  public CFGOAuth2ClientDataSource(CFGOAuth2ClientDataSource clone)
  {
    super(clone);
  }


  private CFGOAuth2ClientDataSource(Element e)
  {
    super(e);
  }


  public String getJavaClass()
  {
    return "internal.osp.oidp.service.source.oauth2.OAuth2ClientDataSource";
  }


  /**
   * Uses CFGFactoryBase with just the tag name, unlike the other sources here, which pass their
   * class to CFGAnnotatedAttrsFactoryBase.
   */
  private static final XMLBaseFactory<CFGOAuth2ClientDataSource> FACTORY = new CFGFactoryBase<CFGOAuth2ClientDataSource>("OAuth2ClientDataSource")
  {
    public CFGOAuth2ClientDataSource newInstance(Element e)
    { return new CFGOAuth2ClientDataSource(e); }
  };
}
