package internal.osp.oidp.configuration.auth.spnego;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGContractExecutableBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collections;

import org.w3c.dom.Element;

/**
 * Implementation of the use of a Kerberos token during processing of a SPNEGO request.
 */
public class CFGKerberosTokenAuthentication
  extends CFGContractExecutableBase
{
  private static final String TAG_NAME = "KerberosTokenAuthentication";
  private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.authentication.classes.spnego.KerberosTokenClass";

  private static final XMLBaseFactory<CFGKerberosTokenAuthentication> FACTORY = new CFGFactoryBase<CFGKerberosTokenAuthentication>(TAG_NAME)
  {
    @Override
    public CFGKerberosTokenAuthentication newInstance(Element elem)
    {
      return new CFGKerberosTokenAuthentication(elem);
    }
  };
  /**
   * Accessor to the factory that generates instances of this class.
   * @return the factory
   */
  public static XMLBaseFactory<CFGKerberosTokenAuthentication> getFactory()
  {
    return FACTORY;
  }

  /**
   * Constructs an instance of this class with the provided parameters.
   * @param id
   * @param name
   */
  public CFGKerberosTokenAuthentication(
    String id,
    String name)
  {
    // An empty list means no reference types beyond the standard executable ones. By contrast,
    // SPNEGO adds a fallback contract reference.
    super(id, name, Collections.emptyList(), TAG_NAME);
  }

  /**
   * Copy constructor.
   * @param that
   */
  public CFGKerberosTokenAuthentication(CFGKerberosTokenAuthentication that)
  {
    super(that);
  }

  /**
   * Constructs an instance of this class corresponding to the provided configuration element.
   * @param elem
   */
  private CFGKerberosTokenAuthentication(Element elem)
  {
    // The element path passes the same empty list, so instances built either way track the same
    // reference types.
    super(elem, Collections.emptyList());
  }

  @Override
  public String getJavaClass()
  {
    return IMPLEMENTATION_CLASS;
  }
}
