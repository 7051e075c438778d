/*
 * Declares a display-name holder whose name comes from a localization resource id, along with the
 * attribute name for that id and a string validation rule for it.
 */
package internal.osp.oidp.configuration;

import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;

public interface HasL10NName extends HasDisplayName {

    public static final String ATTR_NAME_RESOURCE_ID = "nameResourceId";

    public static final ValidationItem ATTR_DEF_NAME_RESOURCE_ID = new AttrDefString(ATTR_NAME_RESOURCE_ID);

    public String getNameResourceId();

}
