package internal.osp.framework.configuration.schema.cluster;

import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.concurrent.TimeUnit;

/**
 * An item that allows for clocks that differ between cluster members, by at most the number of
 * milliseconds in its maxClockSkew attribute (a period; a bare number is in milliseconds).
 */
public interface HasMaxClockSkew {

    String ATTR_MAX_CLOCK_SKEW = "maxClockSkew";

    /** Milliseconds allowed when the attribute is absent. */
    int DEFAULT_MAX_CLOCK_SKEW = 500;

    ValidationItem ATTR_DEF_MAX_CLOCK_SKEW =
            new AttrDefInteger(ATTR_MAX_CLOCK_SKEW, 0, Integer.MAX_VALUE).period(TimeUnit.MILLISECONDS)
                    .defaultValue(DEFAULT_MAX_CLOCK_SKEW);
}
