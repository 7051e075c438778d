package internal.osp.framework.configuration.schema.cluster;

import internal.atlaslite.jcce.xml.TemplateIntPeriodValue;

/**
 * An item whose maximum clock skew is held in a template value, which knows whether it was set
 * and reads and writes the attribute.
 */
public interface HasMaxClockSkewTemplate extends HasMaxClockSkew {

    TemplateIntPeriodValue getMaxClockSkewValue();
}
