/*
 * Declares a boolean suppressNonStandardOutput setting: its attribute name, a validation item that
 * defaults it to false, and accessors to read it, write it and ask whether it was explicitly set.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;

public interface HasSuppressNonStandardOutput
{
  public static final String ATTR_SUPPRESS_NON_STANDARD_OUTPUT = "suppressNonStandardOutput";
  public static final ValidationItem ATTR_DEF_SUPPRESS_NON_STANDARD_OUTPUT =
    new AttrDefBoolean(ATTR_SUPPRESS_NON_STANDARD_OUTPUT).defaultValue(false);

  public boolean isSuppressNonStandardOutput();

  public void setSuppressNonStandardOutput(boolean value);

  public boolean isSuppressNonStandardOutputSet();
}
