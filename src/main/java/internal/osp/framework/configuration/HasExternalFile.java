package internal.osp.framework.configuration;

import java.io.File;
import java.util.Collection;

/**
 * A configuration item that needs files outside the configuration document at run time. Relative
 * paths are taken relative to the location of the configuration.
 */
public interface HasExternalFile {

    Collection<? extends File> getExternalFiles();
}
