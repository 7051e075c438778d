/*
 * Declares the principal-name length attribute, its default and limits, and the page-name
 * attribute, along with getters for the duplicate resolution and the CAPTCHA reference.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.ValidationItem;

public interface PrincipalSelection extends AuthenticationInput
{
	String ATTR_MAX_PRINCIPAL_NAME_LEN = "maxPrincipalNameLen";
	int MAX_PRINCIPAL_NAME_LEN_DEFAULT = 512;
	/**
	 * This definition requires at least 1, while a length of 0 or less is still mapped to
	 * unlimited below.
	 */
	ValidationItem MAX_PRINCIPAL_NAME_LEN_DEF
			= new AttrDefInteger(ATTR_MAX_PRINCIPAL_NAME_LEN, 1, Integer.MAX_VALUE)
					.defaultValue(MAX_PRINCIPAL_NAME_LEN_DEFAULT);
	String ATTR_PAGE_NAME = "pageName";

	int getMaxPrincipalNameLen();

	default int getEffectiveMaxPrincipalNameLen()
	{
		return getMaxPrincipalNameLen() > 0 ? getMaxPrincipalNameLen() : Integer.MAX_VALUE;
	}

	CFGDuplicateResolution getDuplicateResolution();

	String getCaptchaConfigRefId();

	/**
	 * Returns null unless an implementation overrides it.
	 */
	default String getPageName()
	{
		return null;
	}
}
