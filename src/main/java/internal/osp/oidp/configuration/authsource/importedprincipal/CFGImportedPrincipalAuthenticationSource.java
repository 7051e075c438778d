/*
 * Configuration entry whose getJavaClass names the ImportedPrincipalAuthenticationSource service
 * class, built on the plain base class without plugins. Instances come from an id and name, from a
 * copy, or from an XML element. The element path runs only through the factory keyed on TAG_NAME,
 * which wraps the private constructor.
 */
package internal.osp.oidp.configuration.authsource.importedprincipal;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.authsource.CFGAuthSourceBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGImportedPrincipalAuthenticationSource extends CFGAuthSourceBase
{
  @SuppressWarnings("hiding")
  private static final String TAG_NAME = "ImportedPrincipalAuthenticationSource";

  private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.source.importedprincipal.ImportedPrincipalAuthenticationSource";

  private static final XMLBaseFactory<CFGImportedPrincipalAuthenticationSource> FACTORY = new CFGFactoryBase<CFGImportedPrincipalAuthenticationSource>(TAG_NAME) {
    @Override
    public CFGImportedPrincipalAuthenticationSource newInstance(final Element element) {
      return new CFGImportedPrincipalAuthenticationSource(element);
    }
  };

  public static XMLBaseFactory<CFGImportedPrincipalAuthenticationSource> getFactory() { return FACTORY; }

  public
  CFGImportedPrincipalAuthenticationSource(String id, String name)
  {
    super(id, name, TAG_NAME);
  }

  public
  CFGImportedPrincipalAuthenticationSource(CFGImportedPrincipalAuthenticationSource copy)
  {
    super(copy);
  }

  private
  CFGImportedPrincipalAuthenticationSource(Element element)
  {
    super(element);
  }

  @Override public String getJavaClass() { return IMPLEMENTATION_CLASS; }

  /**
   * Returns the runtime class rather than this class literal, so a subclass instance reports the
   * subclass; it overrides the inherited answer to which class holds the attribute mappings.
   */
  @Override public Class<?> getAttributeMappingContainingClass() { return getClass(); }
}
