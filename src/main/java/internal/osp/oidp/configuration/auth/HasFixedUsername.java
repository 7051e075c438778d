/*
 * Declares the fixedUsername attribute name, its optional validation definition and the getter
 * that reads it.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.items.AttrDefString;

public interface HasFixedUsername
{
	String ATTR_FIXED_USERNAME = "fixedUsername";
	AttrDefString ATTR_DEF_OPTIONAL = new AttrDefString(ATTR_FIXED_USERNAME, Required.OPTIONAL);

	String getFixedUsername();
}
