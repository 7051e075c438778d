/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.validation.HasValidation;

/**
 * The configuration of something that runs: an item, identified and possibly disabled, that names
 * the Java class implementing it. Such items are built by pluggable {@link ExecutableFactory}
 * instances.
 */
public interface ExecutableConfig extends HasId, HasIsEnabled, HasValidation, HasBuildString, CanAppend {

    /**
     * The name of the Java class that carries out this configuration.
     */
    String getJavaClass();
}
