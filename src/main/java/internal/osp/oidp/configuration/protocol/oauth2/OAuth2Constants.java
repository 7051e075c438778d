/*
 * Collects the fixed strings of the OAuth2 protocol layer: the protocol name and id, page names,
 * extension request parameter names and the short sub-error codes. Two fixed collections are built
 * from these names. REQUEST_PARAMETERS pairs logged request parameters with a sensitivity flag,
 * and OAUTH2_EXT_REQUEST_PARAMETERS lists the extension names that isExtensionParameter tests
 * against. The class declares no mutable state. Its members are coupled only through the
 * collections, which refer to the name constants, so each name is spelled in one place.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.encoding.EncodingType;
import internal.atlaslite.jcce.logging.LogItemDescriptor;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.osp.oidp.configuration.protocol.ProtocolConstants;

import java.util.Collection;

/**
 * Only isExtensionParameter has behaviour; every other member declared here is a static final
 * value, so callers use the class name and need no instance.
 */
public class OAuth2Constants extends ProtocolConstants
{
  /**
   * OAUTH_NAME is the mixed-case form and OAUTH_PROTOCOL_ID the all-lowercase form of the same
   * protocol label; the two are not interchangeable in string comparisons.
   */
  public static final String OAUTH_NAME = "OAuth2";
  public static final String OAUTH_PROTOCOL_ID = "oauth2";

  public static final String OAUTH_CLIENT_LANDINGPAD = "landingpad";
  public static final String OAUTH_POST_JSP = "oauth2post";

  /**
   * secondaryname appears in neither collection below, so isExtensionParameter returns false for
   * it and it has no entry in the logging list.
   */
  public static final String OAUTH_REQUEST_PARAM_SECONDARY_NAME = "secondaryname";

  /**
   * The outer and inner encodings are separate constants that both hold BASE64, so changing one
   * affects only the code that refers to that constant.
   */
  public static final EncodingType ENCODING_OUTER = EncodingType.BASE64;
  public static final EncodingType ENCODING_INNER = EncodingType.BASE64;

  /**
   * The same character separates fields in URL query strings and form bodies.
   */
  public static final String ENCODED_STRING_SEPARATOR = "&";

  public static final String OAUTHX_REQUEST_PARAM_REVOCATION_ID = "revocation_id";
  public static final String OAUTHX_REQUEST_PARAM_REVOCATION_DISPLAYNAME = "revocation_display_name";
  public static final String OAUTHX_REQUEST_PARAM_REVOCATION_DISPLAYNAME_ENCODED =
    "revocation_display_name_encoded";
  public static final String OAUTHX_REQUEST_PARAM_REVOCATION_DISPLAYNAME_ENCODING =
    "revocation_display_name_encoding";
  /**
   * The four revocation names and privateId all have logging entries in REQUEST_PARAMETERS.
   * privateId is absent from OAUTH2_EXT_REQUEST_PARAMETERS, so isExtensionParameter("privateId")
   * returns false while isExtensionParameter("revocation_id") returns true.
   */
  public static final String OAUTHX_REQUEST_PARAM_PRIVATE_ID = "privateId";

  // extension request parameters for intermediate page support

  public static final String OAUTHX_REQUEST_PARAM_OUTPUT = "output";
  /**
   * data, together with output and every name down to new_registration_access_token, is listed in
   * OAUTH2_EXT_REQUEST_PARAMETERS. A new name added to this group must also be added there, or
   * isExtensionParameter will not recognise it. None of these twelve names has an entry in
   * REQUEST_PARAMETERS except token.
   */
  public static final String OAUTHX_REQUEST_PARAM_DATA = "data";
  // optional time to live for this data
  public static final String OAUTHX_REQUEST_PARAM_TTL = "ttl";

  // optional parameters used to direct the flow of the page being called
  public static final String OAUTHX_REQUEST_PARAM_PARAMETERS = "parameters";

  // optional attribute names & values sent to the page
  public static final String OAUTHX_REQUEST_PARAM_ATTRIBUTES = "attributes";

  // optional user id. if this is present, it may be used by pages
  public static final String OAUTHX_REQUEST_PARAM_USER_ID = "user_id";
  // optional user name. if this is present, it may be used by pages
  public static final String OAUTHX_REQUEST_PARAM_USER_NAME = "user_name";
  // optional search bases that may be used by pages
  public static final String OAUTHX_REQUEST_PARAM_USER_SEARCH = "user_search";

  // optional authentication source id that may be used by pages
  public static final String OAUTHX_REQUEST_PARAM_AUTH_SOURCE_ID = "auth_source_id";

  // optional entry id that may be used by pages
  public static final String OAUTHX_REQUEST_PARAM_ENTRY_ID = "entry_id";

  // optional parameter to assist in pages
  public static final String OAUTHX_REQUEST_PARAM_TOKEN = "token";

  // optional parameter to indicate the new registration access token
  public static final String OAUTHX_REQUEST_PARAM_NEW_REGISTRATION_ACCESS_TOKEN =
    "new_registration_access_token";

  /**
   * The constants that follow hold the short codes used as values of this parameter. Each code
   * string differs from every other one, so a received code maps back to exactly one constant.
   */
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR = "sub_error";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NOTOKEN = "notoken";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_EXPIREDTOKEN = "exptoken";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_INVALIDTOKEN = "invtoken";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_TAMPEREDTOKEN = "temperedtoken";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_REVOKEDTOKEN = "revtoken";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NOPRINCIPAL = "noprincipal";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_MULTIPLEPRINCIPALS =
    "multiplenoprincipals";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NOCLIENT = "noclient";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_WRONGCLIENT = "wrongclient";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_INVALIDCLIENT = "invclient";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_INVALIDKEYID = "invalidkeyid";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NOAUTHSRC = "noauthsrc";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NOGRANTTYPE = "nogranttype";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_BADGRANTTYPE = "invgranttype";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NORESPONSETYPE = "noresptype";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_BADRESPONSETYPE = "invresptype";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NOAUTHCODE = "noauthcode";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_INVALIDAUTHCODE =
    "invauthcode";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NOTOKENREVOCATIONIDS =
    "notokenrevids";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NOATTRIBUTES = "noattributes";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_SCOPESYNTAX = "scopesyntax";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_SCOPEVALUE = "scopevalue";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_UNSUPPORTED = "unsupported";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_UNMAPPEDATTRIBUTES =
    "unmappedattributes";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NOAUTHORIZEDATTRIBUTES =
    "notauthorizedattributes";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NOAUTHHDR = "noauthhdr";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_INVALIDAUTHHDR =
    "invauthhdr";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_INVALIDREDIRURI =
    "invrediruri";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NOREDIRURI = "norediruri";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_EXCEPTION = "exception";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_INVALID_CONFIG = "invconfig";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NO_REDIR_URI_CONFIG =
    "norediruriconfig";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NO_ACCESS = "noaccess";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NO_CREDS = "nocreds";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_INVALID_CREDS = "invcreds";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_INTERNAL_DATA = "intdata";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NO_INTREQPKG = "nointrpkg";

  /**
   * The PKCE codes here, and several later ones, leave _VALUE_ out of the constant name. They are
   * still codes of the same sub_error family as the _VALUE_ constants above.
   */
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_PKCE_INVALID_CHALLENGE =
    "pkceinvc";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_PKCE_INVALID_METHOD = "pkceinvm";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_PKCE_MISSING_VERIFIER = "pkcenov";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_PKCE_INVALID_VERIFIER = "pkceinvv";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_INVALID_METHOD = "invmtd";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_INVALID_ACR = "invacr";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_USER_CANCELED = "usrcan";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_PKCE_REQUIRED = "pkcereq";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_PKCE_INTROSPECT_SAME_TOKEN =
    "introsamet";
  /**
   * nodata and invttl carry the same subjects as the data and ttl extension request parameters
   * declared above.
   */
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_NO_DATA = "nodata";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_VALUE_INVALID_TTL = "invttl";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_MISSING_PARAM = "noparam";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_MULTIPLE_CLIENT_AUTH =
    "multclauth";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_TOKEN_REPLAY = "tknreplay";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_TOKEN_NOT_YET_VALID = "tknnbf";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_INV_PARAM = "invparam";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_BAD_PARAM = "badparam";

  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_SIGNED_REQ_OBJ_REQ = "sreqoreq";
  public static final String OAUTHX_RESPONSE_PARAM_SUB_ERROR_MISSING_DPOP = "nodpop";

  // request parameters for logging; the boolean marks values that are sensitive
  public static final Collection<? extends LogItemDescriptor> REQUEST_PARAMETERS =
    CollectionUtil.finalCollection(new LogItemDescriptor[] {
      new LogItemDescriptor("client_id", false),
      new LogItemDescriptor("client_secret", true),
      new LogItemDescriptor("redirect_uri", false),
      new LogItemDescriptor("response_type", false),
      new LogItemDescriptor("scope", false),
      new LogItemDescriptor("state", false),
      new LogItemDescriptor("username", false),
      new LogItemDescriptor("password", true),
      new LogItemDescriptor("grant_type", false),
      new LogItemDescriptor("code", false),
      new LogItemDescriptor("access_token", true),
      new LogItemDescriptor("refresh_token", true),
      new LogItemDescriptor("token", false),
      new LogItemDescriptor("assertion", false),
      new LogItemDescriptor(OAUTHX_REQUEST_PARAM_REVOCATION_ID, false),
      new LogItemDescriptor(OAUTHX_REQUEST_PARAM_REVOCATION_DISPLAYNAME, false),
      new LogItemDescriptor(OAUTHX_REQUEST_PARAM_REVOCATION_DISPLAYNAME_ENCODED, false),
      new LogItemDescriptor(OAUTHX_REQUEST_PARAM_REVOCATION_DISPLAYNAME_ENCODING, false),
      new LogItemDescriptor(OAUTHX_REQUEST_PARAM_PRIVATE_ID, false), });

  public static final String OAUTHX_REQUEST_LOGIN_PARAMETERS = "LoginParameters";

  /**
   * Holds sixteen names: the four revocation parameters and the twelve intermediate-page
   * parameters declared above. privateId and secondaryname are left out. The array is wrapped by
   * CollectionUtil.finalCollection, and the field is final, so the reference cannot be reassigned.
   */
  public static final Collection<? extends String> OAUTH2_EXT_REQUEST_PARAMETERS =
    CollectionUtil.finalCollection(new String[] {
      OAUTHX_REQUEST_PARAM_REVOCATION_ID, OAUTHX_REQUEST_PARAM_REVOCATION_DISPLAYNAME,
      OAUTHX_REQUEST_PARAM_REVOCATION_DISPLAYNAME_ENCODED,
      OAUTHX_REQUEST_PARAM_REVOCATION_DISPLAYNAME_ENCODING,
      OAUTHX_REQUEST_PARAM_OUTPUT, OAUTHX_REQUEST_PARAM_DATA,
      OAUTHX_REQUEST_PARAM_TTL, OAUTHX_REQUEST_PARAM_PARAMETERS,
      OAUTHX_REQUEST_PARAM_ATTRIBUTES, OAUTHX_REQUEST_PARAM_USER_ID,
      OAUTHX_REQUEST_PARAM_USER_NAME, OAUTHX_REQUEST_PARAM_USER_SEARCH,
      OAUTHX_REQUEST_PARAM_AUTH_SOURCE_ID, OAUTHX_REQUEST_PARAM_ENTRY_ID,
      OAUTHX_REQUEST_PARAM_TOKEN, OAUTHX_REQUEST_PARAM_NEW_REGISTRATION_ACCESS_TOKEN });

  /**
   * Answers by membership in OAUTH2_EXT_REQUEST_PARAMETERS. "ttl" gives true and "client_id" gives
   * false. "token" gives true because OAUTHX_REQUEST_PARAM_TOKEN holds that value, even though the
   * same name also appears as an ordinary entry in REQUEST_PARAMETERS.
   */
  public static boolean isExtensionParameter(String value)
  {
    return OAUTH2_EXT_REQUEST_PARAMETERS.contains(value);
  }
}
