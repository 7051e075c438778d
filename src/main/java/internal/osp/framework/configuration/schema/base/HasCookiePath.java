package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;

/**
 * An item that sets a cookie and may restrict it to a path, in the cookiePath attribute.
 */
public interface HasCookiePath {

    String ATTR_COOKIE_PATH = "cookiePath";

    ValidationItem ATTR_DEF_COOKIE_PATH = new AttrDefString(ATTR_COOKIE_PATH);
}
