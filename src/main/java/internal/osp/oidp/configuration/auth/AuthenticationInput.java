package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;

/**
 * Settings of an authentication input.
 */
public interface AuthenticationInput extends HasId
{
  //
  // Definitions
  //
  public static final String          ATTR_CONTINUE_BUTTON                  = "continueButton";
  /**
   * Each attribute has two definitions that differ only in their default, so each authentication
   * input can pick the one that suits it.
   */
  public static final ValidationItem  ATTR_DEF_CONTINUE_BUTTON_DEFAULT_TRUE = new AttrDefBoolean( ATTR_CONTINUE_BUTTON ).defaultValue( true );
  public static final ValidationItem  ATTR_DEF_CONTINUE_BUTTON_DEFAULT_FALSE= new AttrDefBoolean( ATTR_CONTINUE_BUTTON ).defaultValue( false );

  public static final String          ATTR_USE_HINTS                        = "useHints";
  public static final ValidationItem  ATTR_DEF_USE_HINTS_DEFAULT_TRUE       = new AttrDefBoolean( ATTR_USE_HINTS ).defaultValue( true );
  public static final ValidationItem  ATTR_DEF_USE_HINTS_DEFAULT_FALSE      = new AttrDefBoolean( ATTR_USE_HINTS ).defaultValue( false );

  /**
   * These defaults agree with ATTR_DEF_CONTINUE_BUTTON_DEFAULT_TRUE and
   * ATTR_DEF_USE_HINTS_DEFAULT_FALSE.
   */
  public static final boolean         CONTINUE_BUTTON_DEFAULT               = true;
  public static final boolean         USE_HINTS_DEFAULT                     = false;


  /**
   * @return true if a "Continue" button should be displayed for this authentication method.
   */
  public boolean isUseContinueButton();

  /**
   * @return true if hints should be used for this authentication method.
   */
  public boolean isUseHints();

}
