/*
 * Declares the password-entry attributes with their validation definitions and defaults: the
 * maximum password length, the ternary allowShowHide setting and the initial show/hide state.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.ValidationItem;

public interface PrincipalAuthentication extends AuthenticationInput
{
	String ATTR_MAX_PASSWORD_LEN = "maxPasswordLen";
	int MAX_PASSWORD_LEN_DEFAULT = 512;
	/**
	 * Validation accepts 0, and getEffectiveMaxPasswordLen treats that value as unlimited.
	 */
	ValidationItem MAX_PASSWORD_LEN_DEF
			= new AttrDefInteger(ATTR_MAX_PASSWORD_LEN, 0, Integer.MAX_VALUE).defaultValue(MAX_PASSWORD_LEN_DEFAULT);
	String ATTR_ALLOW_SHOW_HIDE = "allowShowHide";
	TernaryValue ALLOW_SHOW_HIDE_DEFAULT = TernaryValue.UNDEFINED;
	ValidationItem ALLOW_SHOW_HIDE_DEF
			= new AttrDefEnum(ATTR_ALLOW_SHOW_HIDE, TernaryValue.UNDEFINED).defaultValue(ALLOW_SHOW_HIDE_DEFAULT);
	String ATTR_SHOW_HIDE_INITIAL_STATE = "showHideInitialState";
	AuthFactorVisibility SHOW_HIDE_INITIAL_STATE_DEFAULT = AuthFactorVisibility.UNDEFINED;
	ValidationItem SHOW_HIDE_INITIAL_STATE_DEF
			= new AttrDefEnum(ATTR_SHOW_HIDE_INITIAL_STATE, AuthFactorVisibility.UNDEFINED)
					.defaultValue(SHOW_HIDE_INITIAL_STATE_DEFAULT);

	int getMaxPasswordLen();

	/**
	 * Any value not above 0 means unlimited. For example, 0 gives Integer.MAX_VALUE and 256 gives
	 * 256.
	 */
	default int getEffectiveMaxPasswordLen()
	{
		return getMaxPasswordLen() > 0 ? getMaxPasswordLen() : Integer.MAX_VALUE;
	}

	TernaryValue getAllowShowHide();

	AuthFactorVisibility getShowHideInitialState();
}
