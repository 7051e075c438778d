/*
 * Configures an MS Live data source that adds no settings of its own. Every stored value, all XML
 * reading and writing, and all validation come from the OAuth2 base. This class only supplies the
 * tag name, the implementation class name that getJavaClass returns, and a factory that builds
 * instances from elements.
 */
package internal.osp.oidp.configuration.datasource.oauth2;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGAnnotatedAttrsFactoryBase;

import org.w3c.dom.Element;

public class CFGMSLiveDataSource extends CFGOAuth2DataSourceBase<CFGMSLiveDataSource>
{
  private static final String TAG_NAME = "MSLiveDataSource";
  private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.mslive.data.MSLiveDataSource";

  public static XMLBaseFactory<CFGMSLiveDataSource> getFactory() { return FACTORY; }

  public CFGMSLiveDataSource(String id, String name)
  {
    super(id, name, "MSLiveDataSource");
  }


  public CFGMSLiveDataSource(CFGMSLiveDataSource clone)
  {
    super(clone);
  }


  private CFGMSLiveDataSource(Element e)
  {
    super(e);
  }


  public String getJavaClass()
  {
    return "internal.osp.oidp.service.source.mslive.data.MSLiveDataSource";
  }


  /**
   * The only route to the private Element constructor, which passes the element straight to the
   * base.
   */
  private static final XMLBaseFactory<CFGMSLiveDataSource> FACTORY = new CFGAnnotatedAttrsFactoryBase<CFGMSLiveDataSource>("MSLiveDataSource", CFGMSLiveDataSource.class)
  {
    public CFGMSLiveDataSource newInstance(Element e)
    { return new CFGMSLiveDataSource(e); }
  };
}
