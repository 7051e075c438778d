/*
 * Configuration entry whose getJavaClass names the JDBCIAuthenticationSource service class, with
 * plugin support inherited from its superclass. Instances come from an id and name, from a copy,
 * or from a parsed XML element. The element path runs only through the factory, whose newInstance
 * wraps the private constructor.
 */
package internal.osp.oidp.configuration.authsource.jdbc;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.authsource.CFGAuthSourceWithPlugins;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGJDBCIAuthenticationSource extends CFGAuthSourceWithPlugins
{
  /**
   * Hides an inherited TAG_NAME, hence the suppression; the factory and the id-and-name
   * constructor both use this value.
   */
  @SuppressWarnings("hiding")
  private static final String TAG_NAME = "JDBCIAuthenticationSource";

  private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.jdbci.JDBCIAuthenticationSource";

  private static final XMLBaseFactory<CFGJDBCIAuthenticationSource> FACTORY = new CFGFactoryBase<CFGJDBCIAuthenticationSource>(TAG_NAME) {
    @Override
    public CFGJDBCIAuthenticationSource newInstance(final Element element) {
      return new CFGJDBCIAuthenticationSource(element);
    }
  };

  public static XMLBaseFactory<CFGJDBCIAuthenticationSource> getFactory() { return FACTORY; }

  public
  CFGJDBCIAuthenticationSource(final String id, final String name)
  {
    super(id, name, TAG_NAME);
  }

  public
  CFGJDBCIAuthenticationSource(final CFGJDBCIAuthenticationSource copy)
  {
    super(copy);
  }

  private
  CFGJDBCIAuthenticationSource(final Element element)
  {
    super(element);
  }

  @Override public String getJavaClass() {
    return IMPLEMENTATION_CLASS;
  }
}
