/*
 * Marks attribute-data configuration as a store, so its attribute mappings report CFGAttrStore as
 * their containing class.
 */
package internal.osp.oidp.configuration.attr.store;

import internal.osp.oidp.configuration.attr.CFGAttrData;

/**
 * Attribute Store
 *
 *
 */
public interface CFGAttrStore
        extends CFGAttrData
{

    @Override
    default Class<?> getAttributeMappingContainingClass()
    {
        return CFGAttrStore.class;
    }
}
