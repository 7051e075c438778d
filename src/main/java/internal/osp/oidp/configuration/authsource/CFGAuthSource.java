/*
 * Configuration of an authentication source: attribute data plus a reference to an instance data
 * store and the attributes that make up a principal's display name.
 */
package internal.osp.oidp.configuration.authsource;

import internal.osp.oidp.configuration.attr.CFGAttrData;

import java.util.Collection;

public interface CFGAuthSource extends CFGAttrData {

    String getInstanceDataStoreRefId();

    void setInstanceDataStoreRefId(String instanceDataStoreReferenceId);

    Collection<? extends String> getPrincipalDisplayNameAttrs();

    void setPrincipalDisplayNameAttrs(Collection<? extends String> principalDisplayNameAttrs);

    /**
     * Reports this interface as the class that holds the attribute mappings, for any
     * implementation that does not override it.
     */
    @Override
    default Class<?> getAttributeMappingContainingClass() {
        return CFGAuthSource.class;
    }

}
