package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.security.nist.AuthenticatorAssuranceLevel;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.concurrent.TimeUnit;

/**
 * An interface to standardize how session limits are specified.
 */
public interface HasSessionLimits
{
	/* ----- Constants and Definitions ----- */

	/** The XML attribute name to use for the inactivity timeout */
	String ATTR_INACTIVITY_TIMEOUT = "inactivityTimeout";
	/** The XML attribute name to use for the maximum session time */
	String ATTR_MAX_SESSION_AGE = "maxSessionAge";
	/** The definition of the maximum session age attribute */
	ValidationItem ATTR_DEF_MAX_SESSION_AGE = new AttrDefInteger(ATTR_MAX_SESSION_AGE, 1, Integer.MAX_VALUE)
		.period(TimeUnit.MINUTES)
		.defaultValue(Integer.MAX_VALUE);

	/** The XML attribute name to use for the authentication assurance level */
	String ATTR_AAL = "aal";
	/** The definition of the AAL */
	ValidationItem ATTR_DEF_AAL = new AttrDefEnum(
		ATTR_AAL, AuthenticatorAssuranceLevel.NONE
	).defaultValue(AuthenticatorAssuranceLevel.NONE);

	/* ----- Interface Methods ----- */

	/**
	 * Getter for the number of minutes of inactivity since the client's last request at which point the session should
	 * be considered expired.
	 * @return The number of minutes of inactivity since the client's last request at which point the session should be
	 *         considered expired
	 */
	int getInactivityTimeout();

	/**
	 * Setter for the number of minutes of inactivity since the client's last request at which point the session should
	 * be considered expired.
	 * @param value
	 *            The number of minutes of inactivity since the client's last request at which point the session should
	 *            be considered expired
	 */
	void setInactivityTimeout(
		int value);

	/**
	 * Getter for the maximum length of time that a session can exist before it must be discarded in number of minutes.
	 * @return The maximum length of time that a session can exist before it must be discarded in number of minutes
	 */
	int getMaxSessionAge();

	/**
	 * Setter for the maximum length of time that a session can exist before it must be discarded in number of minutes.
	 * @param value
	 *            The maximum length of time that a session can exist before it must be discarded in number of minutes
	 */
	void setMaxSessionAge(
		int value);

	/**
	 * Getter for the authenticator assurance level.
	 * @return The {@link AuthenticatorAssuranceLevel} or NONE
	 */
	AuthenticatorAssuranceLevel getAAL();

	/**
	 * Setter for the authenticator assurance level.
	 * @param value
	 *            The {@link AuthenticatorAssuranceLevel}, may also be NONE
	 */
	void setAAL(
		AuthenticatorAssuranceLevel value);
}
