package internal.osp.oidp.configuration.attr;

import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.osp.oidp.configuration.xml.schema.CFGAttributeMapping;

/**
 * Defines interface for any configuration element supporting attribute mapping.
 * Requires an underlying data source reference, supplies code to manipulate any
 * local (inline) attribute mapping.
 */
public interface HasAttrMappingConfig
		extends
			HasId,
			HasDisplayName,
			HasLoggableName
{
	/**
	 * Gets ID of referenced data source from which to load attribute data.
	 * 
	 * @return reference ID of referenced data source
	 */
	public String getDataSourceRefId();
	
	/**
	 * Gets configuration for locally-mapped attributes.
	 * 
	 * @return locally-mapped attribute configuration
	 */
	public CFGAttributeMapping getAttributeMapping();
}
