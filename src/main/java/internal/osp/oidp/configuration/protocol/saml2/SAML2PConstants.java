/*
 * Holds the fixed strings, XML names and lookup tables that SAML 2.0 protocol handling uses: HTTP
 * header and parameter values, the samlp and ecp namespaces, status, consent and
 * authentication-context URNs, element and attribute local names, and qualified names that pair
 * some protocol elements with the samlp namespace. Most URNs are built by joining the shared
 * urn:oasis:names:tc:SAML:2.0: root with a category segment and a final token. The class has no
 * methods or instance state; every member is static final and is set once during class
 * initialization, in declaration order. The maps at the end translate in both directions between
 * AuthClassType values, full SAML URNs and short aliases, and two collections list the accepted
 * authentication-context and consent URNs.
 */
package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.NamespacePrefix;
import internal.atlaslite.jcce.xml.w3c.NamespaceURI;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.osp.oidp.configuration.auth.AuthClassType;

import java.util.Collection;
import java.util.Map;

/**
 * All members are static and are read through the class name; nothing here needs an instance, and
 * the class keeps no per-request state.
 */
public class SAML2PConstants {

  /**
   * Shares the value "ID" with ATTR_ID below, but the two are separate constants, so changing one
   * leaves the other as it is.
   */
  public static final String HTTP_PARAM_ID = "ID";
  /**
   * Media type for SAML assertion content sent over HTTP.
   */
  public static final String HTTP_CONTENTTYPE_ASSERTION =
      "application/samlassertion+xml";
  /**
   * Value for an HTTP Cache-Control header; no-store tells caches, including the browser, not to
   * keep any copy of the response.
   */
  public static final String HTTP_CACHE_CONTROL = "no-cache, no-store";

  /**
   * The raw prefix and URI strings stay private and are wrapped into namespace objects below, so
   * callers see only the resulting Namespace.
   */
  private static final String SAMLP_NS_PREFIX_VALUE = "samlp";
  private static final String SAMLP_NS_URI_VALUE =
      "urn:oasis:names:tc:SAML:2.0:protocol";

  /**
   * The prefix and URI objects come from factory get calls rather than constructors, and both must
   * exist before SAMLP_NS is built from them.
   */
  private static final NamespacePrefix SAMLP_NS_PREFIX =
      NamespacePrefix.get(SAMLP_NS_PREFIX_VALUE);
  private static final NamespaceURI SAMLP_NS_URI =
      NamespaceURI.get(SAMLP_NS_URI_VALUE);

  /**
   * Every QName constant in this class is built from this namespace, so it must stay declared
   * above them, because static fields are initialized in textual order.
   */
  public static final Namespace SAMLP_NS = Namespace.get(SAMLP_NS_URI,
      SAMLP_NS_PREFIX);

  /**
   * Same pattern as the samlp namespace, here for the ECP single sign-on profile; no QName in this
   * class uses it.
   */
  private static final String ECP_NS_PREFIX_VALUE = "ecp";
  private static final String ECP_NS_URI_VALUE =
      "urn:oasis:names:tc:SAML:2.0:profiles:SSO:ecp";

  private static final NamespacePrefix ECP_NS_PREFIX =
      NamespacePrefix.get(ECP_NS_PREFIX_VALUE);
  private static final NamespaceURI ECP_NS_URI =
      NamespaceURI.get(ECP_NS_URI_VALUE);

  /**
   * Exposed for code that reads or writes ECP header elements; it is built from the private ecp
   * prefix and URI above.
   */
  public static final Namespace ECP_NS = Namespace.get(ECP_NS_URI,
      ECP_NS_PREFIX);

  /**
   * core status codes
   */
  private static final String OASIS_URI = "urn:oasis:names:tc:SAML:2.0:";
  /**
   * Shared root for every status code below; for example, STATUS_SUCCESS resolves to
   * urn:oasis:names:tc:SAML:2.0:status:Success. Every part is a literal, so each of these
   * concatenations is a compile-time constant.
   */
  private static final String STATUS_NS = OASIS_URI + "status:";
  public static final String STATUS_SUCCESS = STATUS_NS + "Success";
  public static final String STATUS_BADVER =
      STATUS_NS + "VersionMismatch";
  /**
   * Top-level failure codes: Requester and Responder state which side of the exchange caused the
   * error.
   */
  public static final String STATUS_REQUESTER =
      STATUS_NS + "Requester";

  public static final String STATUS_RESPONDER =
      STATUS_NS + "Responder";

  /**
   * Version codes for a request whose Version attribute the responder will not accept: too high,
   * too low or deprecated.
   */
  public static final String STATUS_VERHIGH =
      STATUS_NS + "RequestVersionTooHigh";

  public static final String STATUS_VERLOW =
      STATUS_NS + "RequestVersionTooLow";

  public static final String STATUS_VERDEP =
      STATUS_NS + "RequestVersionDeprecated";

  public static final String STATUS_REQUNSUP =
      STATUS_NS + "RequestUnsupported";

  public static final String STATUS_REQDENIED =
      STATUS_NS + "RequestDenied";

  /**
   * TooManyResponses uses the same status: root, giving
   * urn:oasis:names:tc:SAML:2.0:status:TooManyResponses.
   */
  public static final String STATUS_RESPOVERFLOW =
      STATUS_NS + "TooManyResponses";
  public static final String STATUS_AUTHNFAILED =
      STATUS_NS + "AuthnFailed";

  /**
   * sub-status codes
   */
  public static final String STATUS_ERRNAMEVAL =
      STATUS_NS + "InvalidAttrNameOrValue";
  /**
   * Sub-status codes share the status: root with the top-level codes; this class does not tie any
   * sub-status to a particular top-level code.
   */
  public static final String STATUS_INVNAMIDPOL =
      STATUS_NS + "InvalidNameIDPolicy";
  public static final String STATUS_NOAUTHNCTX =
      STATUS_NS + "NoAuthnContext";
  public static final String STATUS_NOAVAILIDP =
      STATUS_NS + "NoAvailableIDP";
  public static final String STATUS_NOPASSIVE =
      STATUS_NS + "NoPassive";
  public static final String STATUS_NOSUPIDP =
      STATUS_NS + "NoSupportedIDP";
  public static final String STATUS_EXPROXYCNT =
      STATUS_NS + "ProxyCountExceeded";
  public static final String STATUS_RESNOTREC =
      STATUS_NS + "ResourceNotRecognized";
  public static final String STATUS_UNATTRPROF =
      STATUS_NS + "UnknownAttrProfile";
  public static final String STATUS_UNPRIN =
      STATUS_NS + "UnknownPrincipal";
  public static final String STATUS_UNSUPBINDT =
      STATUS_NS + "UnsupportedBinding";

  /**
   * partial logout status code
   */
  public static final String STATUS_PARTLOGOUT =
      STATUS_NS + "PartialLogout";

  /**
   * consent URNs
   */
  private static final String CONSENT_URI = OASIS_URI + "consent:";
  /**
   * Consent URNs are the consent: root plus one token; CONSENT_PRIOR, for example, is
   * urn:oasis:names:tc:SAML:2.0:consent:prior.
   */
  public static final String CONSENT_UNSPEC =
      CONSENT_URI + "unspecified";
  public static final String CONSENT_OBTAINED =
      CONSENT_URI + "obtained";
  public static final String CONSENT_PRIOR =
      CONSENT_URI + "prior";
  public static final String CONSENT_IMPLICIT =
      CONSENT_URI + "current-implicit";
  public static final String CONSENT_EXPLICIT =
      CONSENT_URI + "current-explicit";
  public static final String CONSENT_UNAVAIL =
      CONSENT_URI + "unavailable";
  public static final String CONSENT_INAPP =
      CONSENT_URI + "inapplicable";

  /**
   * Each alias is exactly the token appended to CONSENT_URI in the matching URN above, so an alias
   * and its URN differ only by that root; the consent maps at the end pair them up.
   */
  public static final String CONSENT_ALIAS_UNSPEC = "unspecified";
  public static final String CONSENT_ALIAS_OBTAINED = "obtained";
  public static final String CONSENT_ALIAS_PRIOR = "prior";
  public static final String CONSENT_ALIAS_IMPLICIT = "current-implicit";
  public static final String CONSENT_ALIAS_EXPLICIT = "current-explicit";
  public static final String CONSENT_ALIAS_UNAVAIL = "unavailable";
  public static final String CONSENT_ALIAS_INAPP = "inapplicable";

  /**
   * defaults for status messages
   */
  public static final String SAMLP_STATUS_MSG_ARTIFACT_NOT_FOUND =
      "Requested artifact not found:";

  /**
   * Unlike the artifact message above, which ends in a colon with no trailing space so any text
   * added after it follows directly, this default is a complete sentence.
   */
  public static final String SAMLP_STATUS_MSG_PARSE_ERROR =
      "Unable to parse the request.";

  /**
   * This default is a single camel-case token rather than a readable sentence.
   */
  public static final String SAMLP_STATUS_MSG_NOT_AUTHENTICATED =
      "notAuthenticated";

  /**
   * elements
   */
  public static final String ELM_REQUEST = "Request";
  /**
   * Element names here are bare local names with no prefix; where a QName is also defined, it
   * pairs the name with SAMLP_NS so an element can be matched on namespace and local name
   * together.
   */
  public static final String ELM_RESPONSE = "Response";
  public static final QName QNAME_RESPONSE =
      new QName(ELM_RESPONSE, SAMLP_NS);

  /**
   * Local names without a QName constant can only be matched by name, with the namespace checked
   * elsewhere.
   */
  public static final String ELM_ASSERTION_ART = "AssertionArtifact";

  public static final String ELM_AUTHNREQUEST = "AuthnRequest";
  public static final QName QNAME_AUTHN_REQUEST =
      new QName(ELM_AUTHNREQUEST, SAMLP_NS);

  public static final String ELM_ATTRQUERY = "AttributeQuery";
  public static final QName QNAME_ATTR_QUERY =
      new QName(ELM_ATTRQUERY, SAMLP_NS);

  /**
   * Declared only as a local name; no QName for this query exists in this class.
   */
  public static final String ELM_AUTHQUERY = "AuthorizationDecisionQuery";

  public static final String ELM_ASSERTION_IDREQ = "AssertionIDRequest";
  public static final QName QNAME_ASSERTION_ID_REQ =
      new QName(ELM_ASSERTION_IDREQ, SAMLP_NS);

  public static final String ELM_STATUS = "Status";

  /**
   * StatusCode and StatusMessage are children of the Status element named above.
   */
  public static final String ELM_STATUSCODE = "StatusCode";
  public static final String ELM_STATUSMSG = "StatusMessage";

  public static final String ELM_STATUSDET = "StatusDetail";
  /**
   * Only StatusDetail among the status elements has a QName here.
   */
  public static final QName QNAME_STATUS_DETAIL =
      new QName(ELM_STATUSDET, SAMLP_NS);

  // requested authentication context
  public static final String ELM_REQAUTHNCONTEXT = "RequestedAuthnContext";

  /**
   * Attribute of RequestedAuthnContext; its allowed values are the VALUE_EXACT through
   * VALUE_BETTER strings further down.
   */
  public static final String ATTR_AUTHNCTXCOMP = "Comparison";

  /**
   * attributes
   */
  public static final String ATTR_ID = "ID";
  /**
   * Attributes common to protocol request and response messages; Consent takes one of the consent
   * URNs defined above.
   */
  public static final String ATTR_VERSION = "Version";
  public static final String ATTR_ISSUE_INST = "IssueInstant";
  public static final String ATTR_DESTINATION = "Destination";
  public static final String ATTR_CONSENT = "Consent";

  public static final String ELM_SCOPING = "Scoping";
  /**
   * ProxyCount is an attribute of the Scoping element declared just above it.
   */
  public static final String ATTR_PROXYCOUNT = "ProxyCount";

  public static final String ELM_REQUESTERID = "RequesterID";

  /**
   * IDPList holds IDPEntry children and may name a GetComplete location for the rest of the list.
   */
  public static final String ELM_IDPLIST = "IDPList";
  public static final String ELM_GETCOMPLETE = "GetComplete";
  public static final String ELM_IDPENTRY = "IDPEntry";

  /**
   * Attributes of an IDPEntry element: the provider identifier, a readable name and a location.
   */
  public static final String ATTR_PROVIDERID = "ProviderID";
  public static final String ATTR_NAME = "Name";
  public static final String ATTR_LOC = "Loc";

  public static final String ELM_NAMEID_POLICY = "NameIDPolicy";

  /**
   * AuthnRequest attributes; ForceAuthn and IsPassive carry boolean values.
   */
  public static final String ATTR_FORCEAUTHN = "ForceAuthn";
  public static final String ATTR_ISPASSIVE = "IsPassive";
  public static final String ATTR_PROTOCOLBINDING = "ProtocolBinding";
  public static final String ATTR_INRESPTO = "InResponseTo";
  /**
   * Value is the attribute of a StatusCode element that holds the code URN, for example
   * STATUS_SUCCESS.
   */
  public static final String ATTR_STATVAL = "Value";

  /**
   * An AuthnRequest can name its assertion consumer either by index or by URL, so both attribute
   * names are kept.
   */
  public static final String ATTR_CONSUMER_INDEX =
      "AttributeConsumingServiceIndex";
  public static final String ATTR_ASRTCON_INDEX =
      "AssertionConsumerServiceIndex";
  public static final String ATTR_ASRTCON_URL =
      "AssertionConsumerServiceURL";

  public static final String ATTR_PROVIDER_NAME = "ProviderName";

  // authentication context comparison values
  public static final String VALUE_EXACT = "exact";
  /**
   * Allowed values of the Comparison attribute on RequestedAuthnContext.
   */
  public static final String VALUE_MINIMUM = "minimum";
  public static final String VALUE_MAXIMUM = "maximum";
  public static final String VALUE_BETTER = "better";

  /**
   * Attributes of the NameIDPolicy element.
   */
  public static final String ATTR_FORMAT = "Format";
  public static final String ATTR_SP_NAME_QUAL = "SPNameQualifier";
  public static final String ATTR_ALLOW_CREATE = "AllowCreate";

  // Logout related
  public static final String ELM_LOGOUTREQUEST = "LogoutRequest";
  /**
   * Logout request and response both get QNames in the samlp namespace, so either can be
   * recognized by its qualified name.
   */
  public static final QName QNAME_LOGOUT_REQUEST =
      new QName(ELM_LOGOUTREQUEST, SAMLP_NS);

  public static final String ELM_LOGOUTRESPONSE = "LogoutResponse";
  public static final QName QNAME_LOGOUT_RESPONSE =
      new QName(ELM_LOGOUTRESPONSE, SAMLP_NS);

  public static final String ELM_SESSION_INDEX = "SessionIndex";
  /**
   * NotOnOrAfter is the expiry attribute carried on a logout request.
   */
  public static final String ATTR_NOTONORAFTER =
      "NotOnOrAfter";

  // artifact
  public static final String ELM_ARTIFACTREQUEST = "ArtifactResolve";
  /**
   * The local name is ArtifactResolve even though the constant says REQUEST; this QName matches
   * that ArtifactResolve element.
   */
  public static final QName QNAME_ARTIFACT_REQUEST =
      new QName(ELM_ARTIFACTREQUEST, SAMLP_NS);

  public static final String ELM_ARTIFACTRESPONSE = "ArtifactResponse";
  public static final QName QNAME_ARTIFACT_RESPONSE =
      new QName(ELM_ARTIFACTRESPONSE, SAMLP_NS);

  /**
   * Artifact is the child element of ArtifactResolve that carries the artifact value.
   */
  public static final String ELM_ARTIFACT = "Artifact";

  // name ID management
  public static final String ELM_NAMEIDREQUEST = "ManageNameIDRequest";
  /**
   * Name ID management and mapping messages each have a QName so they can be matched by namespace
   * and local name.
   */
  public static final QName QNAME_NAME_ID_REQUEST =
      new QName(ELM_NAMEIDREQUEST, SAMLP_NS);

  public static final String ELM_NAMEIDRESPONSE = "ManageNameIDResponse";
  public static final QName QNAME_NAME_ID_RESPONSE =
      new QName(ELM_NAMEIDRESPONSE, SAMLP_NS);

  public static final String ELM_NAMEIDMAPREQUEST = "NameIDMappingRequest";
  public static final QName QNAME_NAME_ID_MAP_REQUEST =
      new QName(ELM_NAMEIDMAPREQUEST, SAMLP_NS);

  public static final String ELM_NAMEIDMAPRESPONSE = "NameIDMappingResponse";
  public static final QName QNAME_NAME_ID_MAP_RESPONSE =
      new QName(ELM_NAMEIDMAPRESPONSE, SAMLP_NS);

  /**
   * A ManageNameIDRequest carries one of NewID, NewEncryptedID or Terminate.
   */
  public static final String ELM_NEWID = "NewID";

  public static final String ELM_NEW_ENCRYPTEDID = "NewEncryptedID";

  public static final String ELM_TERMINATE = "Terminate";

  public static final String ELM_EXTENSIONS = "Extensions";

  /**
   * RelayState is the opaque value passed back unchanged alongside a protocol message in HTTP
   * bindings.
   */
  public static final String ELM_RELAYSTATE = "RelayState";

  /**
   * Both of these attribute names are lower-case, unlike the SAML attribute names declared above.
   */
  public static final String ATTR_SERVICE = "service";
  public static final String ATTR_RESPCONURL = "responseConsumerURL";

  /**
   * authentication context class URNs
   */
  private static final String SAML_AUTHN_CONTEXT = OASIS_URI +
      "ac:classes:";

  /**
   * Authentication context class URNs are the ac:classes: root plus a class name;
   * AUTHN_CONTEXT_PASSWORD, for example, is urn:oasis:names:tc:SAML:2.0:ac:classes:Password.
   */
  public static final String AUTHN_CONTEXT_PREVIOUS_SESSION =
      SAML_AUTHN_CONTEXT + "PreviousSession";

  public static final String AUTHN_CONTEXT_IP =
      SAML_AUTHN_CONTEXT + "InternetProtocol";

  public static final String AUTHN_CONTEXT_PASSWORD =
      SAML_AUTHN_CONTEXT + "Password";

  public static final String AUTHN_CONTEXT_PASSWORD_SSL =
      SAML_AUTHN_CONTEXT + "PasswordProtectedTransport";

  public static final String AUTHN_CONTEXT_X509 =
      SAML_AUTHN_CONTEXT + "X509";

  public static final String AUTHN_CONTEXT_KERBEROS =
      SAML_AUTHN_CONTEXT + "Kerberos";

  public static final String AUTHN_CONTEXT_SMARTCARD =
      SAML_AUTHN_CONTEXT + "Smartcard";

  public static final String AUTHN_CONTEXT_SMARTCARDPKI =
      SAML_AUTHN_CONTEXT + "SmartcardPKI";

  public static final String AUTHN_CONTEXT_TIMESYNCTOKEN =
      SAML_AUTHN_CONTEXT + "TimeSyncToken";

  public static final String AUTHN_CONTEXT_UNSPECIFIED =
      SAML_AUTHN_CONTEXT + "unspecified";

  /**
   * Mobile classes follow the same pattern as the others, such as
   * urn:oasis:names:tc:SAML:2.0:ac:classes:MobileTwoFactorContract.
   */
  public static final String AUTHN_CONTEXT_MOBILE_ONE_FACTOR_UNREGISTERED =
      SAML_AUTHN_CONTEXT + "MobileOneFactorUnregistered";
  public static final String AUTHN_CONTEXT_MOBILE_TWO_FACTOR_UNREGISTERED =
      SAML_AUTHN_CONTEXT + "MobileTwoFactorUnregistered";

  public static final String AUTHN_CONTEXT_MOBILE_ONE_FACTOR_CONTRACT =
      SAML_AUTHN_CONTEXT + "MobileOneFactorContract";
  public static final String AUTHN_CONTEXT_MOBILE_TWO_FACTOR_CONTRACT =
      SAML_AUTHN_CONTEXT + "MobileTwoFactorContract";

  public static final String AUTHN_CONTEXT_SOFTWARE_PKI =
      SAML_AUTHN_CONTEXT + "SoftwarePKI";
  public static final String AUTHN_CONTEXT_TELEPHONY =
      SAML_AUTHN_CONTEXT + "Telephony";
  public static final String AUTHN_CONTEXT_NOMAD_TELEPHONY =
      SAML_AUTHN_CONTEXT + "NomadTelephony";
  public static final String AUTHN_CONTEXT_PERSONAL_TELEPHONY =
      SAML_AUTHN_CONTEXT + "PersonalTelephony";
  public static final String AUTHN_CONTEXT_AUTHENTICATED_TELEPHONY =
      SAML_AUTHN_CONTEXT + "AuthenticatedTelephony";

  /**
   * Each AC_ALIAS_ value is exactly the class name appended to SAML_AUTHN_CONTEXT in the
   * AUTHN_CONTEXT_ URN with the same suffix.
   */
  public static final String AC_ALIAS_PREVIOUS_SESSION =
      "PreviousSession";
  public static final String AC_ALIAS_IP =
      "InternetProtocol";
  public static final String AC_ALIAS_PASSWORD =
      "Password";
  public static final String AC_ALIAS_PASSWORD_SSL =
      "PasswordProtectedTransport";
  public static final String AC_ALIAS_X509 =
      "X509";
  public static final String AC_ALIAS_KERBEROS =
      "Kerberos";
  public static final String AC_ALIAS_SMARTCARD =
      "Smartcard";
  public static final String AC_ALIAS_SMARTCARDPKI =
      "SmartcardPKI";
  public static final String AC_ALIAS_TIMESYNCTOKEN =
      "TimeSyncToken";
  public static final String AC_ALIAS_UNSPECIFIED =
      "unspecified";

  public static final String AC_ALIAS_MOBILE_ONE_FACTOR_UNREGISTERED =
      "MobileOneFactorUnregistered";

  public static final String AC_ALIAS_MOBILE_TWO_FACTOR_UNREGISTERED =
      "MobileTwoFactorUnregistered";

  public static final String AC_ALIAS_MOBILE_ONE_FACTOR_CONTRACT =
      "MobileOneFactorContract";
  /**
   * Named without ALIAS_, yet it holds the same kind of short class name as the aliases above it.
   */
  public static final String AC_MOBILE_TWO_FACTOR_CONTRACT =
      "MobileTwoFactorContract";

  /**
   * From here on the AC_ values hold full URNs, not short names; each has the same value as the
   * AUTHN_CONTEXT_ constant with the same suffix, so the alias maps below use the URN as both key
   * and value for these five.
   */
  public static final String AC_SOFTWARE_PKI =
      SAML_AUTHN_CONTEXT + "SoftwarePKI";
  public static final String AC_TELEPHONY =
      SAML_AUTHN_CONTEXT + "Telephony";
  public static final String AC_NOMAD_TELEPHONY =
      SAML_AUTHN_CONTEXT + "NomadTelephony";
  public static final String AC_PERSONAL_TELEPHONY =
      SAML_AUTHN_CONTEXT + "PersonalTelephony";
  public static final String AC_AUTHENTICATED_TELEPHONY =
      SAML_AUTHN_CONTEXT + "AuthenticatedTelephony";

  /**
   * Holds the fourteen URNs listed here; the SoftwarePKI and the four telephony classes declared
   * above are not among them, so a membership test for any of those returns false.
   */
  public static final Collection<? extends String> AUTHN_CONTEXT_TYPES =
      CollectionUtil.finalHashSet(
          AUTHN_CONTEXT_PREVIOUS_SESSION,
          AUTHN_CONTEXT_IP,
          AUTHN_CONTEXT_PASSWORD,
          AUTHN_CONTEXT_PASSWORD_SSL,
          AUTHN_CONTEXT_X509,
          AUTHN_CONTEXT_KERBEROS,
          AUTHN_CONTEXT_SMARTCARD,
          AUTHN_CONTEXT_SMARTCARDPKI,
          AUTHN_CONTEXT_TIMESYNCTOKEN,
          AUTHN_CONTEXT_UNSPECIFIED,
          AUTHN_CONTEXT_MOBILE_ONE_FACTOR_UNREGISTERED,
          AUTHN_CONTEXT_MOBILE_TWO_FACTOR_UNREGISTERED,
          AUTHN_CONTEXT_MOBILE_ONE_FACTOR_CONTRACT,
          AUTHN_CONTEXT_MOBILE_TWO_FACTOR_CONTRACT);

  /**
   * Gives a SAML class URN for each AuthClassType listed, many-to-one: HOTP and TOTP both give
   * TimeSyncToken, SMS and TELEPHONE both give NomadTelephony, and most biometric and other types
   * with no closer class give unspecified. The wildcard type means callers can read but the
   * compiler rejects a put of any non-null key.
   */
  public static final Map<? extends AuthClassType, ? extends String> AUTH_CLASS_TYPE_TO_SAML_AUTHN_TYPE =
      CollectionUtil.finalHashMap(
          CollectionUtil.newEntry(AuthClassType.PREVIOUS_SESSION,
              AUTHN_CONTEXT_PREVIOUS_SESSION),
          CollectionUtil.newEntry(AuthClassType.TOKEN,
              AUTHN_CONTEXT_PREVIOUS_SESSION),
          CollectionUtil.newEntry(AuthClassType.INTERNET_PROTOCOL,
              AUTHN_CONTEXT_IP),
          CollectionUtil.newEntry(AuthClassType.PASSWORD,
              AUTHN_CONTEXT_PASSWORD),
          CollectionUtil.newEntry(AuthClassType.PROTECTED_PASSWORD,
              AUTHN_CONTEXT_PASSWORD_SSL),
          CollectionUtil.newEntry(AuthClassType.X509,
              AUTHN_CONTEXT_X509),
          CollectionUtil.newEntry(AuthClassType.KERBEROS,
              AUTHN_CONTEXT_KERBEROS),
          CollectionUtil.newEntry(AuthClassType.SPNEGO_KERBEROS,
              AUTHN_CONTEXT_KERBEROS),
          CollectionUtil.newEntry(AuthClassType.SMARTCARD,
              AUTHN_CONTEXT_SMARTCARD),
          CollectionUtil.newEntry(AuthClassType.SMARTCARDPKI,
              AUTHN_CONTEXT_SMARTCARDPKI),
          CollectionUtil.newEntry(AuthClassType.HOTP,
              AUTHN_CONTEXT_TIMESYNCTOKEN),
          CollectionUtil.newEntry(AuthClassType.TOTP,
              AUTHN_CONTEXT_TIMESYNCTOKEN),
          CollectionUtil.newEntry(AuthClassType.MOBILE_ONE_FACTOR_UNREGISTERED,
              AUTHN_CONTEXT_MOBILE_ONE_FACTOR_UNREGISTERED),
          CollectionUtil.newEntry(AuthClassType.MOBILE_TWO_FACTOR_UNREGISTERED,
              AUTHN_CONTEXT_MOBILE_TWO_FACTOR_UNREGISTERED),
          CollectionUtil.newEntry(AuthClassType.MOBILE_ONE_FACTOR_CONTRACT,
              AUTHN_CONTEXT_MOBILE_ONE_FACTOR_CONTRACT),
          CollectionUtil.newEntry(AuthClassType.MOBILE_TWO_FACTOR_CONTRACT,
              AUTHN_CONTEXT_MOBILE_TWO_FACTOR_CONTRACT),
          CollectionUtil.newEntry(AuthClassType.BIOMETRIC,
              AUTHN_CONTEXT_UNSPECIFIED),
          CollectionUtil.newEntry(AuthClassType.BIOMETRIC_FACE,
              AUTHN_CONTEXT_UNSPECIFIED),
          CollectionUtil.newEntry(AuthClassType.BIOMETRIC_FINGERPRINT,
              AUTHN_CONTEXT_UNSPECIFIED),
          CollectionUtil.newEntry(AuthClassType.BIOMETRIC_IRIS,
              AUTHN_CONTEXT_UNSPECIFIED),
          CollectionUtil.newEntry(AuthClassType.BIOMETRIC_RETINA,
              AUTHN_CONTEXT_UNSPECIFIED),
          CollectionUtil.newEntry(AuthClassType.BIOMETRIC_VOICEPRINT,
              AUTHN_CONTEXT_UNSPECIFIED),
          CollectionUtil.newEntry(AuthClassType.GEOLOCATION,
              AUTHN_CONTEXT_UNSPECIFIED),
          CollectionUtil.newEntry(AuthClassType.HARDWARE_KEY,
              AUTHN_CONTEXT_UNSPECIFIED),
          CollectionUtil.newEntry(AuthClassType.SOFTWARE_KEY,
              AUTHN_CONTEXT_SOFTWARE_PKI),
          CollectionUtil.newEntry(AuthClassType.KNOWLEDGE_BASED,
              AUTHN_CONTEXT_UNSPECIFIED),
          CollectionUtil.newEntry(AuthClassType.MULTI_CHANNEL,
              AUTHN_CONTEXT_UNSPECIFIED),
          CollectionUtil.newEntry(AuthClassType.PIN,
              AUTHN_CONTEXT_UNSPECIFIED),
          CollectionUtil.newEntry(AuthClassType.RISK_BASED,
              AUTHN_CONTEXT_UNSPECIFIED),
          CollectionUtil.newEntry(AuthClassType.SMS,
              AUTHN_CONTEXT_NOMAD_TELEPHONY),
          CollectionUtil.newEntry(AuthClassType.TELEPHONE,
              AUTHN_CONTEXT_NOMAD_TELEPHONY),
          CollectionUtil.newEntry(AuthClassType.USER_PRESENCE,
              AUTHN_CONTEXT_UNSPECIFIED),
          CollectionUtil.newEntry(AuthClassType.OTHER,
              AUTHN_CONTEXT_UNSPECIFIED));

  /**
   * Reverse direction, URN to AuthClassType. Where several types share a URN in the forward map,
   * this one lists a single type for most, so a round trip can change the type: HOTP goes to
   * TimeSyncToken and back to TOTP, TELEPHONE to NomadTelephony and back to SMS, BIOMETRIC to
   * unspecified and back to OTHER. The Telephony, PersonalTelephony and AuthenticatedTelephony
   * URNs have no entry.
   */
  public static final Map<? extends String, ? extends AuthClassType> SAML_AUTHN_TYPE_TO_AUTH_CLASS_TYPE_TO =
      CollectionUtil.finalHashMap(
          CollectionUtil.newEntry(AUTHN_CONTEXT_PREVIOUS_SESSION,
              AuthClassType.PREVIOUS_SESSION),
          CollectionUtil.newEntry(AUTHN_CONTEXT_IP,
              AuthClassType.INTERNET_PROTOCOL),
          CollectionUtil.newEntry(AUTHN_CONTEXT_PASSWORD,
              AuthClassType.PASSWORD),
          CollectionUtil.newEntry(AUTHN_CONTEXT_PASSWORD_SSL,
              AuthClassType.PROTECTED_PASSWORD),
          CollectionUtil.newEntry(AUTHN_CONTEXT_X509,
              AuthClassType.X509),
          CollectionUtil.newEntry(AUTHN_CONTEXT_KERBEROS,
              AuthClassType.KERBEROS),
          CollectionUtil.newEntry(AUTHN_CONTEXT_KERBEROS,
              AuthClassType.SPNEGO_KERBEROS),
          CollectionUtil.newEntry(AUTHN_CONTEXT_SMARTCARD,
              AuthClassType.SMARTCARD),
          CollectionUtil.newEntry(AUTHN_CONTEXT_SMARTCARDPKI,
              AuthClassType.SMARTCARDPKI),
          CollectionUtil.newEntry(AUTHN_CONTEXT_TIMESYNCTOKEN,
              AuthClassType.TOTP),
          CollectionUtil.newEntry(AUTHN_CONTEXT_MOBILE_ONE_FACTOR_UNREGISTERED,
              AuthClassType.MOBILE_ONE_FACTOR_UNREGISTERED),
          CollectionUtil.newEntry(AUTHN_CONTEXT_MOBILE_TWO_FACTOR_UNREGISTERED,
              AuthClassType.MOBILE_TWO_FACTOR_UNREGISTERED),
          CollectionUtil.newEntry(AUTHN_CONTEXT_MOBILE_ONE_FACTOR_CONTRACT,
              AuthClassType.MOBILE_ONE_FACTOR_CONTRACT),
          CollectionUtil.newEntry(AUTHN_CONTEXT_MOBILE_TWO_FACTOR_CONTRACT,
              AuthClassType.MOBILE_TWO_FACTOR_CONTRACT),
          CollectionUtil.newEntry(AUTHN_CONTEXT_SOFTWARE_PKI,
              AuthClassType.SOFTWARE_KEY),
          CollectionUtil.newEntry(AUTHN_CONTEXT_NOMAD_TELEPHONY,
              AuthClassType.SMS),
          CollectionUtil.newEntry(AUTHN_CONTEXT_UNSPECIFIED,
              AuthClassType.OTHER));

  /**
   * Turns a short alias into its full URN, e.g. "X509" into
   * urn:oasis:names:tc:SAML:2.0:ac:classes:X509. Keys are ordered and matched with
   * StringUtil.CASE_IGNORE_COMPARATOR instead of equals and hashCode, so lookups follow that
   * comparator. The last five entries map a full URN to itself, so a caller passing one of those
   * URNs gets it back as it was, while the short name "Telephony" is not a key.
   */
  public static final Map<? extends String, ? extends String> AC_ALIAS_TO_AC_TYPE =
      CollectionUtil.finalTreeMap(StringUtil.CASE_IGNORE_COMPARATOR,
          CollectionUtil.newEntry(AC_ALIAS_PREVIOUS_SESSION,
              AUTHN_CONTEXT_PREVIOUS_SESSION),
          CollectionUtil.newEntry(AC_ALIAS_IP,
              AUTHN_CONTEXT_IP),
          CollectionUtil.newEntry(AC_ALIAS_PASSWORD,
              AUTHN_CONTEXT_PASSWORD),
          CollectionUtil.newEntry(AC_ALIAS_PASSWORD_SSL,
              AUTHN_CONTEXT_PASSWORD_SSL),
          CollectionUtil.newEntry(AC_ALIAS_X509,
              AUTHN_CONTEXT_X509),
          CollectionUtil.newEntry(AC_ALIAS_KERBEROS,
              AUTHN_CONTEXT_KERBEROS),
          CollectionUtil.newEntry(AC_ALIAS_SMARTCARD,
              AUTHN_CONTEXT_SMARTCARD),
          CollectionUtil.newEntry(AC_ALIAS_SMARTCARDPKI,
              AUTHN_CONTEXT_SMARTCARDPKI),
          CollectionUtil.newEntry(AC_ALIAS_TIMESYNCTOKEN,
              AUTHN_CONTEXT_TIMESYNCTOKEN),
          CollectionUtil.newEntry(AC_ALIAS_UNSPECIFIED,
              AUTHN_CONTEXT_UNSPECIFIED),
          CollectionUtil.newEntry(AC_ALIAS_MOBILE_ONE_FACTOR_UNREGISTERED,
              AUTHN_CONTEXT_MOBILE_ONE_FACTOR_UNREGISTERED),
          CollectionUtil.newEntry(AC_ALIAS_MOBILE_TWO_FACTOR_UNREGISTERED,
              AUTHN_CONTEXT_MOBILE_TWO_FACTOR_UNREGISTERED),
          CollectionUtil.newEntry(AC_ALIAS_MOBILE_ONE_FACTOR_CONTRACT,
              AUTHN_CONTEXT_MOBILE_ONE_FACTOR_CONTRACT),
          CollectionUtil.newEntry(AC_MOBILE_TWO_FACTOR_CONTRACT,
              AUTHN_CONTEXT_MOBILE_TWO_FACTOR_CONTRACT),
          CollectionUtil.newEntry(AC_SOFTWARE_PKI,
              AC_SOFTWARE_PKI),
          CollectionUtil.newEntry(AC_TELEPHONY,
              AC_TELEPHONY),
          CollectionUtil.newEntry(AC_NOMAD_TELEPHONY,
              AC_NOMAD_TELEPHONY),
          CollectionUtil.newEntry(AC_PERSONAL_TELEPHONY,
              AC_PERSONAL_TELEPHONY),
          CollectionUtil.newEntry(AC_AUTHENTICATED_TELEPHONY,
              AC_AUTHENTICATED_TELEPHONY)
      );

  /**
   * Turns a full URN into its short alias, e.g. AUTHN_CONTEXT_X509 into "X509", by an exact-match
   * lookup. For SoftwarePKI and the four telephony classes the value is the full URN, not a short
   * name, so the "alias" returned for those is the URN itself.
   */
  public static final Map<? extends String, ? extends String> AC_TYPE_TO_AC_ALIAS =
      CollectionUtil.finalHashMap(
          CollectionUtil.newEntry(AUTHN_CONTEXT_PREVIOUS_SESSION,
              AC_ALIAS_PREVIOUS_SESSION),
          CollectionUtil.newEntry(AUTHN_CONTEXT_IP,
              AC_ALIAS_IP),
          CollectionUtil.newEntry(AUTHN_CONTEXT_PASSWORD,
              AC_ALIAS_PASSWORD),
          CollectionUtil.newEntry(AUTHN_CONTEXT_PASSWORD_SSL,
              AC_ALIAS_PASSWORD_SSL),
          CollectionUtil.newEntry(AUTHN_CONTEXT_X509,
              AC_ALIAS_X509),
          CollectionUtil.newEntry(AUTHN_CONTEXT_KERBEROS,
              AC_ALIAS_KERBEROS),
          CollectionUtil.newEntry(AUTHN_CONTEXT_SMARTCARD,
              AC_ALIAS_SMARTCARD),
          CollectionUtil.newEntry(AUTHN_CONTEXT_SMARTCARDPKI,
              AC_ALIAS_SMARTCARDPKI),
          CollectionUtil.newEntry(AUTHN_CONTEXT_TIMESYNCTOKEN,
              AC_ALIAS_TIMESYNCTOKEN),
          CollectionUtil.newEntry(AUTHN_CONTEXT_UNSPECIFIED,
              AC_ALIAS_UNSPECIFIED),
          CollectionUtil.newEntry(AUTHN_CONTEXT_MOBILE_ONE_FACTOR_UNREGISTERED,
              AC_ALIAS_MOBILE_ONE_FACTOR_UNREGISTERED),
          CollectionUtil.newEntry(AUTHN_CONTEXT_MOBILE_TWO_FACTOR_UNREGISTERED,
              AC_ALIAS_MOBILE_TWO_FACTOR_UNREGISTERED),
          CollectionUtil.newEntry(AUTHN_CONTEXT_MOBILE_ONE_FACTOR_CONTRACT,
              AC_ALIAS_MOBILE_ONE_FACTOR_CONTRACT),
          CollectionUtil.newEntry(AUTHN_CONTEXT_MOBILE_TWO_FACTOR_CONTRACT,
              AC_MOBILE_TWO_FACTOR_CONTRACT),
          CollectionUtil.newEntry(AUTHN_CONTEXT_SOFTWARE_PKI,
              AC_SOFTWARE_PKI),
          CollectionUtil.newEntry(AC_TELEPHONY,
              AC_TELEPHONY),
          CollectionUtil.newEntry(AC_NOMAD_TELEPHONY,
              AC_NOMAD_TELEPHONY),
          CollectionUtil.newEntry(AC_PERSONAL_TELEPHONY,
              AC_PERSONAL_TELEPHONY),
          CollectionUtil.newEntry(AC_AUTHENTICATED_TELEPHONY,
              AC_AUTHENTICATED_TELEPHONY)
      );

  public static final int INITIAL_AC_TYPE_COUNT = 19;

  /**
   * Turns a consent alias such as "prior" into its URN; like the authentication-context alias map,
   * it looks keys up through StringUtil.CASE_IGNORE_COMPARATOR.
   */
  public static final Map<? extends String, ? extends String> CONSENT_ALIAS_TO_CONSENT =
      CollectionUtil.finalTreeMap(StringUtil.CASE_IGNORE_COMPARATOR,
          CollectionUtil.newEntry(CONSENT_ALIAS_UNSPEC,
              CONSENT_UNSPEC),
          CollectionUtil.newEntry(CONSENT_ALIAS_OBTAINED,
              CONSENT_OBTAINED),
          CollectionUtil.newEntry(CONSENT_ALIAS_PRIOR,
              CONSENT_PRIOR),
          CollectionUtil.newEntry(CONSENT_ALIAS_IMPLICIT,
              CONSENT_IMPLICIT),
          CollectionUtil.newEntry(CONSENT_ALIAS_EXPLICIT,
              CONSENT_EXPLICIT),
          CollectionUtil.newEntry(CONSENT_ALIAS_UNAVAIL,
              CONSENT_UNAVAIL),
          CollectionUtil.newEntry(CONSENT_ALIAS_INAPP,
              CONSENT_INAPP));

  /**
   * Exact inverse of the alias map above: seven URN-to-alias pairs, one for each consent value, so
   * converting an alias to a URN and back gives the alias as written in the constants.
   */
  public static final Map<? extends String, ? extends String> CONSENT_TO_CONSENT_ALIAS =
      CollectionUtil.finalHashMap(
          CollectionUtil.newEntry(CONSENT_UNSPEC,
              CONSENT_ALIAS_UNSPEC),
          CollectionUtil.newEntry(CONSENT_OBTAINED,
              CONSENT_ALIAS_OBTAINED),
          CollectionUtil.newEntry(CONSENT_PRIOR,
              CONSENT_ALIAS_PRIOR),
          CollectionUtil.newEntry(CONSENT_IMPLICIT,
              CONSENT_ALIAS_IMPLICIT),
          CollectionUtil.newEntry(CONSENT_EXPLICIT,
              CONSENT_ALIAS_EXPLICIT),
          CollectionUtil.newEntry(CONSENT_UNAVAIL,
              CONSENT_ALIAS_UNAVAIL),
          CollectionUtil.newEntry(CONSENT_INAPP,
              CONSENT_ALIAS_INAPP));

  /**
   * Holds the seven full consent URNs only; the short alias "prior" is not a member, so it must
   * first go through CONSENT_ALIAS_TO_CONSENT, whose result
   * urn:oasis:names:tc:SAML:2.0:consent:prior is a member.
   */
  public static final Collection<? extends String> VALID_CONSENT_TYPES =
      CollectionUtil.finalHashSet(
          CONSENT_UNSPEC, CONSENT_OBTAINED, CONSENT_PRIOR,
          CONSENT_IMPLICIT, CONSENT_EXPLICIT,
          CONSENT_UNAVAIL, CONSENT_INAPP);

}
