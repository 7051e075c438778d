package internal.osp.framework.configuration.schema;

import internal.atlaslite.jcce.net.ReferrerPolicy;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.ValidationItem;

/**
 * An item that says which HTTP Referrer-Policy its pages are sent with, in its
 * httpReferrerPolicy attribute.
 */
public interface HasReferrerPolicyConfig {

    String ATTR_HTTP_REFERRER_POLICY = "httpReferrerPolicy";

    /** The policy used when none is configured. */
    ReferrerPolicy DEFAULT_REFERRER_POLICY = ReferrerPolicy.STRICT_ORIGIN_WHEN_CROSS_ORIGIN;

    ValidationItem ATTR_DEF_HTTP_REFERRER_POLICY =
            new AttrDefEnum<ReferrerPolicy>(ATTR_HTTP_REFERRER_POLICY, DEFAULT_REFERRER_POLICY).defaultValue(DEFAULT_REFERRER_POLICY);
}
