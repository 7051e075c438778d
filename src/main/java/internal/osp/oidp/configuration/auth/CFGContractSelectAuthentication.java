/*
 * Configures the system step that picks an authentication contract: it fixes the implementation
 * class name and adds AUTH_CONTRACT as a reference type. The methods read and change the list of
 * contract reference ids kept by the inherited reference manager, and a static factory builds
 * instances from XML elements.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.xml.schema.CFGContractExecutableBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Element;

public class CFGContractSelectAuthentication
  extends CFGContractExecutableBase
{
  private static final String TAG_NAME = "ContractSelectAuthentication";

  /**
   * Fully qualified name returned by getJavaClass for this executable.
   */
  private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.authentication.classes.system.ContractSelectAuthenticationClass";

  /**
   * Passed to the superclass by both the new-instance and element constructors so the reference
   * manager accepts AUTH_CONTRACT references.
   */
  private static final Collection<? extends ReferenceType> ADDITIONAL_REFERENCE_TYPES = CollectionUtil.finalCollection(new ReferenceType[]
  {
    ReferenceType.AUTH_CONTRACT
  });

  private static final XMLBaseFactory<CFGContractSelectAuthentication> FACTORY = new CFGFactoryBase<CFGContractSelectAuthentication>(TAG_NAME)
  {
    @Override
    public CFGContractSelectAuthentication newInstance(Element element) { return new CFGContractSelectAuthentication(element); }
  };
  public static XMLBaseFactory<CFGContractSelectAuthentication> getFactory() { return FACTORY; }

  public CFGContractSelectAuthentication(String namespace, String name)
  {
    super(namespace, name, ADDITIONAL_REFERENCE_TYPES, TAG_NAME);
  }

  public CFGContractSelectAuthentication(CFGContractSelectAuthentication other)
  {
    super(other);
  }

  private CFGContractSelectAuthentication(Element element)
  {
    super(element, ADDITIONAL_REFERENCE_TYPES);
  }

  @Override
  public String getJavaClass() { return IMPLEMENTATION_CLASS; }

  public Collection<? extends String> getContractRefIds() { return getReferenceManager().getRefIds(ReferenceType.AUTH_CONTRACT); }
  public void setContractRefIds(Collection<? extends String> refIds) { getReferenceManager().setRefIds(refIds, ReferenceType.AUTH_CONTRACT); }
  public void addContractRefId(String refId) { getReferenceManager().addReference(refId, ReferenceType.AUTH_CONTRACT); }
  /**
   * True only when removeReference returns a non-null value, that is, when the id was present.
   */
  public boolean removeContractRefId(String refId) { return getReferenceManager().removeReference(refId, ReferenceType.AUTH_CONTRACT) != null; }
  /**
   * Adds dst even when src was absent; the result only reports whether src was removed, so
   * replacing "a" with "b" when "a" is missing still adds "b" and returns false.
   */
  public boolean replaceContractRefId(String src, String dst) { boolean removed = removeContractRefId(src); addContractRefId(dst); return removed; }
}
