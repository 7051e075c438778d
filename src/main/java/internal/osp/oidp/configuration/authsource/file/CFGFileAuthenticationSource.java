/*
 * Configuration entry for a plugin-capable authentication source whose getJavaClass names the
 * FileAuthenticationSource service class. Instances come from an id and name, from a copy of
 * another instance, or from a parsed XML element. The XML path is reachable only through the
 * factory returned by getFactory, which is keyed on TAG_NAME.
 */
package internal.osp.oidp.configuration.authsource.file;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.authsource.CFGAuthSourceWithPlugins;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGFileAuthenticationSource extends CFGAuthSourceWithPlugins
{
  @SuppressWarnings("hiding")
  private static final String TAG_NAME = "FileAuthenticationSource";

  private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.file.FileAuthenticationSource";

  /**
   * Sole caller of the private Element constructor, so XML parsing has to go through getFactory.
   */
  private static final XMLBaseFactory<CFGFileAuthenticationSource> FACTORY = new CFGFactoryBase<CFGFileAuthenticationSource>(TAG_NAME) {
    @Override
    public CFGFileAuthenticationSource newInstance(final Element element) {
      return new CFGFileAuthenticationSource(element);
    }
  };

  public static XMLBaseFactory<CFGFileAuthenticationSource> getFactory() { return FACTORY; }

  public
  CFGFileAuthenticationSource(final String id, final String name)
  {
    super(id, name, TAG_NAME);
  }

  public
  CFGFileAuthenticationSource(final CFGFileAuthenticationSource copy)
  {
    super(copy);
  }

  private
  CFGFileAuthenticationSource(final Element element)
  {
    super(element);
  }

  @Override public String getJavaClass() { return IMPLEMENTATION_CLASS; }
}
