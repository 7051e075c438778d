package internal.osp.oidp.configuration.protocol.oauth2.oic;

import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;

/**
 * Constants associated with OpenID Connect support.
 */
public interface OpenIdConnectConstants
{
    /**
     * ACR.
     */
    String MARKUP_KEY_OIDC_ACR = "oidc.acr";

    /**
     * URN Contract Parameters.
     */
    String URN_CONTRACT_PARAMETERS_FLAG = "{$cp}";

    /**
     * OpenId Connect Error : Value invalid
     */
    String OPEN_ID_CONNECTX_RESPONSE_PARAM_SUB_ERROR_VALUE_INVALID_OIC = "invoic";

    /**
     * OpenId Connect Error : Claim value not supported
     */
    String OPEN_ID_CONNECTX_RESPONSE_PARAM_SUB_ERROR_CLAIM_VALUE_NOT_SUPPORTED = "cvnosup";

    /**
     * OpenId Connect Error : Invalid claims
     */
    String OPEN_ID_CONNECTX_RESPONSE_PARAM_SUB_ERROR_INVALID_CLAIMS = "invclms";

    /**
     * OpenId Connect Error : Invalid Response Mode
     */
    String OPEN_ID_CONNECTX_RESPONSE_PARAM_SUB_ERROR_INVALID_RESPONSE_MODE = "invrspm";

    /**
     * OpenId Connect Error : Unable to re-authenticate
     */
    String OPEN_ID_CONNECTX_RESPONSE_PARAM_SUB_ERROR_UNABLE_REAUTH = "ureauth";

    /**
     * OpenId Connect Error : No interaction
     */
    String OPEN_ID_CONNECTX_RESPONSE_PARAM_SUB_ERROR_NO_INTERACT = "nointer";

    /**
     * OpenId Connect Error : Invalid max age
     */
    String OPEN_ID_CONNECTX_RESPONSE_PARAM_SUB_ERROR_INVALID_MAX_AGE = "invmxa";

    /**
     * OpenId Connect Error : Nonce required
     */
    String OPEN_ID_CONNECTX_RESPONSE_PARAM_SUB_ERROR_NONCE_REQUIRED = "noncrq";

    /**
     * OpenId Connect Error : Wrong Principal
     */
    String OPEN_ID_CONNECTX_RESPONSE_PARAM_SUB_ERROR_WRONG_PRINCIPAL = "wrprin";

    /**
     * OpenId Connect: Scope used when wrapping the JWT in an opaque AuthCode value.
     */
    String OAUTH2_AUTHCODE_NV_SCOPE = "ac_scope";

    /**
     * OpenId Connect: Nonce used to wrap the JWT in an opaque AuthCode value.
     */
    String OPEN_ID_CONNECT_AUTHCODE_NV_NONCE = "ac_oic_nonce";

    /**
     * JWT : NetIQ version
     */
    int NETIQ_JWT_VERSION = 1;

    /**
     * JWT : Tag Name
     */
    String OPEN_ID_CONNECT_JWT_TAG_NAME = "id_token";

    /**
     * JWT : Issuer
     */
    String OPEN_ID_CONNECT_JWT_ISS = JWTClaimDefinition.ISSUER.getClaimName();

    /**
     * JWT : Subject
     */
    String OPEN_ID_CONNECT_JWT_SUB = JWTClaimDefinition.SUBJECT.getClaimName();

    /**
     * JWT : Audience
     */
    String OPEN_ID_CONNECT_JWT_AUD = JWTClaimDefinition.AUDIENCE.getClaimName();

    /**
     * JWT : Expires
     */
    String OPEN_ID_CONNECT_JWT_EXP = JWTClaimDefinition.EXPIRATION_TIME.getClaimName();

    /**
     * JWT : IssuedAt
     */
    String OPEN_ID_CONNECT_JWT_IAT = JWTClaimDefinition.ISSUED_AT.getClaimName();

    /**
     * JWT : AuthTime
     */
    String OPEN_ID_CONNECT_JWT_AUTHTIME = "auth_time";

    /**
     * JWT : Nonce
     */
    String OPEN_ID_CONNECT_JWT_NONCE = "nonce";

    /**
     * JWT : ACR
     */
    String OPEN_ID_CONNECT_JWT_ACR = "acr";

    /**
     * JWT : AMR
     */
    String OPEN_ID_CONNECT_JWT_AMR = "amr";

    /**
     * JWT : AZP
     */
    String OPEN_ID_CONNECT_JWT_AZP = "azp";

    /**
     * JWT : ATHASH
     */
    String OPEN_ID_CONNECT_JWT_ATHASH = "at_hash";

    /**
     * JWT : CHASH
     */
    String OPEN_ID_CONNECT_JWT_CHASH = "c_hash";

    /**
     * JWT : xNetIQ : Version
     */
    String OPEN_ID_CONNECT_JWT_XNETIQ_VERSION = "xnetiq_ver";

    /**
     * JWT : xNetIQ : Authentication Source ID
     */
    String OPEN_ID_CONNECT_JWT_XNETIQ_AUTHSRC_ID = "xnetiq_asid";

    /**
     * JWT : xNetIQ : User Global User GUID
     */
    String OPEN_ID_CONNECT_JWT_XNETIQ_UGUID = "xnetiq_uguid";

    /**
     * JWT : xNetIQ : Principal Encoding
     */
    String OPEN_ID_CONNECT_JWT_XNETIQ_PRINCIPAL_ENCODING = "xnetiq_penc";

    /**
     * JWT : xNetIQ : Cryptograhic ID
     */
    String OPEN_ID_CONNECT_JWT_XNETIQ_CID = "xnetiq_cid";
}
