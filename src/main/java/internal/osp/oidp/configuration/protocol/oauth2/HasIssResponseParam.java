/*
 * Describes objects carrying the useIssuerResponseParameter flag: its attribute name, a boolean
 * validation item defaulting to true, a getter and setter, and a separate query of whether the
 * value is set.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;

/**
 * Interface to support reading/writing the <code>useIssuerResponseParameter</code> parameter.
 */
public interface HasIssResponseParam
{
  String ATTR_USE_ISSUER_RESPONSE_PARAM = "useIssuerResponseParameter";

  ValidationItem ATTR_DEF_USE_ISSUER_RESPONSE_PARAM =
    new AttrDefBoolean(ATTR_USE_ISSUER_RESPONSE_PARAM).defaultValue(true);

  boolean isUseIssuerResponseParam();
  void setUseIssuerResponseParam(boolean useIssuerResponseParam);
  boolean isUseIssuerResponseParamSet();
  }
