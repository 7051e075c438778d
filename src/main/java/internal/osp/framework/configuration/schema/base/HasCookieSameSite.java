package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.ValidationItem;

/**
 * An item that sets a cookie and says which SameSite attribute it gets, in the cookieSameSite
 * attribute.
 */
public interface HasCookieSameSite {

    String ATTR_COOKIE_SAME_SITE = "cookieSameSite";

    ValidationItem ATTR_DEF_COOKIE_SAME_SITE =
            new AttrDefEnum<CookieSameSite>(ATTR_COOKIE_SAME_SITE, CookieSameSite.DEFAULT).defaultValue(CookieSameSite.DEFAULT);
}
