package internal.osp.oidp.configuration.datasource;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.validation.items.ElementDefDynamicChild;
import internal.atlaslite.jcce.xml.w3c.ExecutableFactory;

/**
 * The data source factory is an extension of a {@link internal.atlaslite.jcce.xml.w3c.ExecutableFactory ExecutableFactory}
 * for generic {@link CFGDataSource data source} instances.
 */
public interface DataSourceFactory
  extends ExecutableFactory<CFGDataSource>
  {
  /**
   * Validation rule that allows any number of child elements handled by this factory, keyed by the
   * interface's class name.
   */
  public static final ElementDefDynamicChild ELEMENT_DEF_ZERO_OR_MORE =
    new ElementDefDynamicChild(DataSourceFactory.class.getName(),Cardinality.ZEROORMORE);
  }
// [EoF]
