package internal.osp.oidp.configuration.attr;

import internal.atlaslite.jcce.xml.w3c.ExecutableConfig;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.oidp.configuration.xml.schema.CFGAttributeMapping;

/**
 * Defines interface for configuration of IDP attributes for runtime use.
 * Requires an underlying data source reference, supplies code to manipulate any
 * local (inline) attribute mapping.
 */
public interface CFGAttrData
		extends
			ExecutableConfig,
			HasAttrMappingConfig,
			HasReferenceValidation
{
	/**
	 * Gets ID of referenced data source from which to load attribute data.
	 * 
	 * @return reference ID of referenced data source
	 */
	@Override
	public String getDataSourceRefId();
	
	/**
	 * Sets ID of referenced data source from which to load attribute data.
	 * 
	 * @param refId
	 *        reference ID of referenced data source
	 */
	public void setDataSourceRefId(String refId);
	
	/**
	 * Gets configuration for locally-mapped attributes.
	 * 
	 * @return locally-mapped attribute configuration
	 */
	@Override
	public CFGAttributeMapping getAttributeMapping();
	
	/**
	 * Sets configuration for locally-mapped attributes.
	 * 
	 * @param mapping
	 *        locally-mapped attribute configuration
	 */
	public void setAttributeMapping(CFGAttributeMapping mapping);
	
	/**
	 * Gets implementing class that contains attribute mapping collection.
	 * The container class will be instantiated via
	 * {@linkplain CFGAttributeMapping#newInstance(Class)
	 * CFGAttributeMapping.newInstance(Class)}.
	 * 
	 * @return attribute mapping container class
	 */
	public Class<?> getAttributeMappingContainingClass();
}
