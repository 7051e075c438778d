/*
 * String constants for contract parameter names that identify an auth source and a user by id,
 * name or search, and for the error fields used at login.
 */
package internal.osp.oidp.configuration.protocol;

public abstract class ProtocolConstants
{
	// contract parameters
	
	public static final String URN_CONTRACT_PARAMETERS = "urn:uuid:519a6c73-f092-43d3-ab11-8d789ebc2f79";

	public static final String PARAM_UID_AUTH_SOURCE_ID = "auth_source_id";
	public static final String PARAM_UID_USER_ID = "user_id";
	public static final String PARAM_UID_USER_NAME = "user_name";
	public static final String PARAM_UID_USER_SEARCH = "user_search";

	// login fields
	
	public static final String FIELD_ERROR = "error";
	public static final String FIELD_ERROR_DESCRIPTION = "error_description";
}
