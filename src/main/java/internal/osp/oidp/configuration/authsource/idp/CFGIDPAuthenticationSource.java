/*
 * Configuration entry whose getJavaClass names the TrustedProviderAuthenticationSource service
 * class. It extends the plain base class rather than the plugin-capable one. Instances come from
 * an id and name, from a copy, or from an XML element passed to the factory's newInstance.
 */
package internal.osp.oidp.configuration.authsource.idp;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.authsource.CFGAuthSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGIDPAuthenticationSource extends CFGAuthSourceBase
{
  /**
   * The suppression is needed because this constant hides a TAG_NAME field inherited from the
   * superclass; this value is the one given to super and to the factory.
   */
  @SuppressWarnings("hiding")
  private static final String TAG_NAME = "IDPAuthenticationSource";

  private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.protocol.TrustedProviderAuthenticationSource";

  private static final XMLBaseFactory<CFGIDPAuthenticationSource> FACTORY = new CFGFactoryBase<CFGIDPAuthenticationSource>(TAG_NAME) {
    @Override
    public CFGIDPAuthenticationSource newInstance(final Element element) {
      return new CFGIDPAuthenticationSource(element);
    }
  };

  public static XMLBaseFactory<CFGIDPAuthenticationSource> getFactory() { return FACTORY; }

  public
  CFGIDPAuthenticationSource(final String id, final String name)
  {
    super(id, name, TAG_NAME);
  }

  public
  CFGIDPAuthenticationSource(final CFGIDPAuthenticationSource copy)
  {
    super(copy);
  }

  private
  CFGIDPAuthenticationSource(final Element element)
  {
    super(element);
  }

  @Override
  public String getJavaClass() { return IMPLEMENTATION_CLASS; }
}
