/*
 * Drives the OAuth 2.0 / OpenID Connect configuration through shared helpers that wrap a fragment
 * into a service document, load it, validate it and write it back. Most tests build a protocol
 * body as raw XML text, then assert on the exact wording of the validation messages, so a change
 * in message text or in an allowed-value list breaks them. One test round-trips a feature-rich
 * protocol through writing, reloading and copying. Another finds the service factory through
 * ServiceLoader and checks which attributes each password-bearing element factory treats as
 * secrets.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import static internal.osp.oidp.configuration.ConfigTestSupport.errors;
import static internal.osp.oidp.configuration.ConfigTestSupport.load;
import static internal.osp.oidp.configuration.ConfigTestSupport.reload;
import static internal.osp.oidp.configuration.ConfigTestSupport.service;
import static internal.osp.oidp.configuration.ConfigTestSupport.validate;
import static internal.osp.oidp.configuration.ConfigTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.service.ServiceFactory;
import internal.osp.oidp.configuration.ConfigTestSupport;
import internal.osp.oidp.configuration.service.OidpServiceFactory;
import internal.osp.oidp.configuration.xml.schema.CFGAuthenticationService;
import internal.osp.oidp.configuration.xml.schema.CFGBasicAuthentication;

import java.io.StringReader;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The OAuth 2.0 / OpenID Connect protocol (protocol.oauth2 and protocol.oauth2.oic), loaded the way
 * the server loads it.
 */
class OAuth2JobTest {

    /** A JWK set with one EC signing key. */
    private static final String SIG_KEYS = "{\"keys\":[{\"kty\":\"EC\",\"use\":\"sig\",\"crv\":\"P-256\","
        + "\"x\":\"pXjmKp28whc6XkkwXfupeRzMRwil-z9m6DOGwLTDaf8\","
        + "\"y\":\"8MTvXnBQ1PDtMGSNfrTrDk2ciHsY4QJdkEQbg8IjgKs\"}]}";

    /** A JWK set with one EC key for encryption only, which cannot verify signatures. */
    private static final String ENC_KEYS = "{\"keys\":[{\"kty\":\"EC\",\"use\":\"enc\",\"alg\":\"ECDH-ES\","
        + "\"crv\":\"P-256\",\"x\":\"LflnojUzGbf_MR8SWtJKe69BotZUElDzcMK9PGa7-5M\","
        + "\"y\":\"RYofhHtjXuAS3U5fKNHzk7fdP9EKwhTkCq7zDt0pRcY\"}]}";

    /**
     * A template with the authorization code grant and one redirect URL. It is shared by tests
     * that need a referenceable template "web" producing no messages of its own.
     */
    private static final String WEB_TEMPLATE = "<c:OAuth2ApplicationTemplate id='web' displayName='Web'"
        + " supportsAuthorizationCode='true'><c:RedirectUrlList><c:Url>https://apps.example.com/cb</c:Url>"
        + "</c:RedirectUrlList></c:OAuth2ApplicationTemplate>";

    /** A service whose only protocol is an OAuth2Protocol with the given attributes and content. */
    private static String oauth2(String attributes, String inner) {
        // Attributes and content are spliced in as raw text, so callers must pass well-formed XML
        // using the c: prefix.
        return service("<c:Authentication><c:Protocols><c:OAuth2Protocol " + attributes + ">" + inner
            + "</c:OAuth2Protocol></c:Protocols></c:Authentication>");
    }

    /** The texts of every message, errors and warnings, that validating a protocol with this content gives. */
    private static List<String> messages(String inner) {
        // The protocol element gets no attributes, so only the content differs between calls.
        return messagesOf(oauth2("", inner));
    }

    private static List<String> messagesOf(String xml) {
        // Messages of every severity are reduced to their text, which hides whether each was an
        // error or a warning. Tests that need errors only use errors instead.
        return validate(load(xml)).getMessages().stream().map(ValidationMessage::getText).collect(Collectors.toList());
    }

    private static CFGOAuth2Protocol protocol(CFGAuthenticationService service) {
        // The cast assumes the entry stored under TYPE_OAUTH2 is a CFGOAuth2Protocol.
        return (CFGOAuth2Protocol) service.getAuthentication().getProtocol(CFGOAuth2Protocol.TYPE_OAUTH2);
    }

    @Test
    void protocolLoadsValidatesWritesBackAndCopies() {
        // Packs most protocol features into one document. It holds a template referenced at
        // protocol level as the dynamic registration default, an application with its own secret
        // and client-authentication settings, and a client group bound to that template with a
        // per-client PKCE override. It also carries protocol-level JWT profile, token exchange,
        // DPoP and resource indicator settings.
        CFGAuthenticationService service = load(oauth2("issuer='https://idp.example.com/osp'",
            "<c:Reference type='oauth2ApplicationTemplate' refId='web'/>"
                + "<c:OAuth2ApplicationTemplate id='web' displayName='Web' supportsAuthorizationCode='true'"
                + " dynamicClientRegistration='true'>"
                + "<c:RedirectUrlList><c:Url>https://apps.example.com/cb</c:Url></c:RedirectUrlList>"
                + "<c:AuthGrant name='profile' nId='1'><c:AttributeMapping>"
                + "<c:AttributeMapEntry localName='cn' clientName='name'/></c:AttributeMapping></c:AuthGrant>"
                + "<c:OpenIdConnect signatureAlgorithm='RS256'><c:Scope name='email' nId='2'/></c:OpenIdConnect>"
                + "<c:PKCE required='true'><c:ChallengeMethod name='S512' algorithm='sha512'/></c:PKCE>"
                + "<c:KeySet>" + SIG_KEYS + "</c:KeySet>"
                + "<c:AccessTokenFormat format='jwt' signatureAlgorithm='ES256' keyManagementAlgorithm='RSA-OAEP'/>"
                + "</c:OAuth2ApplicationTemplate>"
                + "<c:OAuth2Application clientId='portal' displayName='Portal' clientSecret='s3cret'"
                + " supportsAuthorizationCode='true'>"
                + "<c:RedirectUrlList><c:Url>https://portal.example.com/cb</c:Url></c:RedirectUrlList>"
                + "<c:OpenIdConnect signatureAlgorithm='HS256'/><c:UserInterface continueButton='false'/>"
                + "<c:DPoP required='true'/><c:TlsClientAuth type='tls_client_auth'>CN=portal</c:TlsClientAuth>"
                + "<c:MayAct><c:Claim name='role'><c:Value>admin</c:Value></c:Claim></c:MayAct>"
                + "<c:ResourceUri>urn:example:orders</c:ResourceUri>"
                + "<c:ResourceIndicators><c:Resource uri='urn:example:inventory' enabled='false'/></c:ResourceIndicators>"
                + "<c:UserInformation><c:ClientName>Portal</c:ClientName></c:UserInformation>"
                + "</c:OAuth2Application>"
                + "<c:OAuth2Clients><c:Reference type='oauth2ApplicationTemplate' refId='web'/>"
                + "<c:Client id='shop' secret='shop-secret'><c:TemplateOverride supportsImplicit='true'><c:PKCE allowPlain='false'/></c:TemplateOverride>"
                + "<c:ResourceUri>https://api.example.com/cart</c:ResourceUri></c:Client>"
                + "<c:Client id='blog' secret='blog-secret'/></c:OAuth2Clients>"
                + "<c:JwtProfile><c:ClientSecretJwt requireJti='true'/></c:JwtProfile>"
                + "<c:TokenExchange><c:Resource uri='https://api.example.com'><c:OutputToken"
                + " tokenType='urn:ietf:params:oauth:token-type:access_token'/><c:Audience>api</c:Audience>"
                + "</c:Resource></c:TokenExchange>"
                + "<c:DPoP nonceTTL='10m'/>"
                + "<c:ResourceIndicators><c:Resource uri='https://api.example.com' keyManagementAlgorithm='RSA-OAEP'/>"
                + "</c:ResourceIndicators>"));

        // Only errors must be absent. Messages of other severities are not checked here.
        assertEquals(List.of(), errors(validate(service)));
        CFGOAuth2Protocol protocol = protocol(service);
        // The inline JSON key set is parsed at load time and holds exactly the one key it
        // contains.
        assertEquals(1, protocol.getTemplate("web").getKeySet().getJWKS().getKeys().size());
        assertEquals("shop", protocol.getClientDefinition("shop").getKey().getClientId());
        // The template named by the protocol-level Reference is the one returned as the dynamic
        // registration default.
        assertEquals(protocol.getTemplate("web"), protocol.getDynamicApplicationTemplateDefault());

        String written = write(service);
        // These checks pin non-default values that must survive writing. The last one also fixes
        // the attribute order, with enabled written before uri.
        assertTrue(written.contains("continueButton=\"false\""), written);
        assertTrue(written.contains("<c:PKCE allowPlain=\"false\"/>"), written);
        assertTrue(written.contains("enabled=\"false\" uri=\"urn:example:inventory\""), written);
        // Writing, reloading the written text and writing again must give identical output, so any
        // drift in serialization shows here.
        assertEquals(written, write(reload(service)));
        // The copy made by the copy constructor is compared without prefixes, because it may bind
        // the same namespace to another prefix.
        assertEquals(unprefixed(written), unprefixed(write(new CFGAuthenticationService(service))));
    }

    /** The XML without namespace prefixes: a copy may name the one namespace with another prefix. */
    private static String unprefixed(String xml) {
        // First removes every prefixed namespace declaration, then strips the prefix from each
        // opening or closing tag name. For example, ` xmlns:c="u"` disappears and "</c:PKCE>"
        // becomes "</PKCE>"; attribute names are not touched.
        return xml.replaceAll(" xmlns:\\w+=\"[^\"]*\"", "").replaceAll("(</?)\\w+:", "$1");
    }

    @Test
    void passwordAttrFactoriesListTheSecretsTheyRead() throws Exception {
        // Scans every ServiceFactory registered for ServiceLoader. If more than one
        // OidpServiceFactory were found, the last one would be kept.
        OidpServiceFactory factory = null;
        for (ServiceFactory candidate : ServiceLoader.load(ServiceFactory.class)) {
            if (candidate instanceof OidpServiceFactory) {
                factory = (OidpServiceFactory) candidate;
            }
        }
        assertNotNull(factory);
        // Factories are indexed by local element name. A repeated name would replace the earlier
        // entry, so exactly three distinct names are required.
        Map<String, XMLBaseFactory<?>> byName = new HashMap<>();
        for (XMLBaseFactory<?> item : factory.getPasswordAttrConfigFactories()) {
            byName.put(item.getLocalName(), item);
        }
        assertEquals(3, byName.size());
        // Compared as sets, so the order in which a factory lists its password attributes does not
        // matter.
        assertEquals(Set.of("clientSecret"), Set.copyOf(byName.get("OAuth2Application").getPasswordAttrs()));
        assertEquals(Set.of("secret"), Set.copyOf(byName.get("Client").getPasswordAttrs()));
        assertEquals(Set.of("sendPassword", "verifyPassword"),
            Set.copyOf(byName.get("BasicAuthentication").getPasswordAttrs()));

        // Each factory builds its object from a bare DOM element. The getters below must return
        // the literal values of the attributes declared as secrets.
        CFGOAuth2Application app = (CFGOAuth2Application) byName.get("OAuth2Application")
            .newInstance(element("<c:OAuth2Application clientId='a' clientSecret='app-secret'/>"));
        CFGOAuth2Client client = (CFGOAuth2Client) byName.get("Client")
            .newInstance(element("<c:Client id='c' secret='client-secret'/>"));
        CFGBasicAuthentication basic = (CFGBasicAuthentication) byName.get("BasicAuthentication")
            .newInstance(element("<c:BasicAuthentication sendUsername='u' sendPassword='p1' verifyPassword='p2'/>"));
        assertEquals("app-secret", app.getClientSecret());
        assertEquals("client-secret", client.getClientSecret());
        assertEquals("p1", basic.getSendPassword());
        assertEquals("p2", basic.getVerifyPassword());
    }

    @Test
    void redirectUrisAreCheckedAgainstTheClientType() {
        // The client is confidential because it has a secret, and it lists three faulty redirect
        // URLs. One has a fragment, one uses a private-use scheme that is not a reversed domain
        // name, and one is https with no authority, so each gives its own message.
        List<String> confidential = messages("<c:OAuth2Application clientId='app' displayName='App' clientSecret='s'"
            + " supportsAuthorizationCode='true'><c:RedirectUrlList><c:Url>https://app.example.com/cb#x</c:Url>"
            + "<c:Url>myapp:/cb</c:Url><c:Url>https:/cb</c:Url></c:RedirectUrlList></c:OAuth2Application>");
        assertTrue(confidential.contains("Fragment not allowed in redirect_uri value: https://app.example.com/cb#x"));
        assertTrue(confidential.contains("Private-use URI scheme requires public client (RFC 8252)."));
        assertTrue(confidential.contains(
            "Private-use URI scheme must be a reversed, fully-qualified domain name (RFC 8252)."));
        assertTrue(confidential.contains("Redirect URI missing authority."));

        // A public client may use a private-use scheme written as a reversed domain name, and then
        // nothing is reported.
        List<String> nativeApp = messages("<c:OAuth2Application clientId='app' displayName='App' type='public'"
            + " supportsAuthorizationCode='true'><c:RedirectUrlList><c:Url>com.example.app:/cb</c:Url>"
            + "</c:RedirectUrlList></c:OAuth2Application>");
        assertEquals(List.of(), nativeApp);

        // This application has no secret and no type, and the message reports it as a public
        // client. Enabling implicit with no redirect URL gives both that message and the general
        // missing-redirect message.
        List<String> noRedirect = messages("<c:OAuth2Application clientId='app' displayName='App'"
            + " supportsImplicit='true'/>");
        assertTrue(noRedirect.contains("A public client that supports the implicit or authorization code grant"
            + " types must have a registered redirect URI."));
        assertTrue(noRedirect.contains("No valid redirect URI is defined."));

        // A client without redirect URIs uses the ones of its template; a template without any fails.
        assertEquals(List.of(), messages(WEB_TEMPLATE + "<c:OAuth2Clients>"
            + "<c:Reference type='oauth2ApplicationTemplate' refId='web'/><c:Client id='c1' secret='s'/>"
            + "</c:OAuth2Clients>"));
        // The bare template has no redirect URLs, so once the client override enables
        // authorization code there is nothing to inherit.
        assertTrue(messages("<c:OAuth2ApplicationTemplate id='bare' displayName='Bare'/><c:OAuth2Clients>"
            + "<c:Reference type='oauth2ApplicationTemplate' refId='bare'/><c:Client id='c1' secret='s'>"
            + "<c:TemplateOverride supportsAuthorizationCode='true'/></c:Client></c:OAuth2Clients>")
            .contains("No valid redirect URI is defined."));
    }

    @Test
    void algorithmsTheCodeRejects() {
        // Puts a rejected algorithm into four settings: a password-based id_token key wrap, "none"
        // for userinfo signing, HS256 for JWT access tokens and A128KW for a resource indicator.
        // The full-text checks copy the allowed-value lists verbatim.
        List<String> oidc = messages("<c:OAuth2ApplicationTemplate id='t' displayName='T'>"
            + "<c:OpenIdConnect keyManagementAlgorithm='PBES2-HS256+A128KW' userInfoSignatureAlgorithm='none'/>"
            + "<c:AccessTokenFormat format='jwt' signatureAlgorithm='HS256'/>"
            + "<c:ResourceIndicators><c:Resource uri='https://api.example.com' keyManagementAlgorithm='A128KW'/>"
            + "</c:ResourceIndicators></c:OAuth2ApplicationTemplate>");
        assertTrue(oidc.contains("The algorithm specified for id_token key wrapping is not supported:"
            + " PBES2-HS256+A128KW. The value must be one of none,default,dir,RSA1_5,RSA-OAEP,RSA-OAEP-256,ECDH-ES,"
            + "ECDH-ES+A128KW,ECDH-ES+A192KW,ECDH-ES+A256KW,A128KW,A192KW,A256KW,A128GCMKW,A192GCMKW,A256GCMKW."),
            oidc.toString());
        // Only the start of the message is matched, so the list of allowed values that follows may
        // change without breaking this check.
        assertTrue(oidc.stream().anyMatch(m -> m.startsWith("The algorithm specified for userinfo signing is not"
            + " supported: none.")), oidc.toString());
        assertTrue(oidc.contains("Unsupported signature algorithm; must be one of: default, RS256, RS384, RS512,"
            + " ES256, ES384, ES512, PS256, PS384, PS512"), oidc.toString());
        assertTrue(oidc.stream().anyMatch(m -> m.startsWith("Unsupported key management algorithm; must be one of:")),
            oidc.toString());

        // Public clients have no secret to key a symmetric algorithm, also when it comes from their template.
        List<String> inherited = messages("<c:OAuth2ApplicationTemplate id='t' displayName='T'>"
            + "<c:OpenIdConnect signatureAlgorithm='HS384' keyManagementAlgorithm='A128KW'/>"
            + "</c:OAuth2ApplicationTemplate><c:OAuth2Clients><c:Reference type='oauth2ApplicationTemplate'"
            + " refId='t'/><c:Client id='pub'/></c:OAuth2Clients>");
        // The algorithms come from template t, and client pub has no secret. The check therefore
        // has to look at the settings the client inherits, not only its own element.
        assertTrue(inherited.contains("Public client may not specify the symmetric HMAC algorithm 'HS384' because"
            + " there is no client secret."), inherited.toString());
        assertTrue(inherited.contains("Public client may not specify the symmetric key wrapping algorithm 'A128KW'"
            + " because there is no client secret."), inherited.toString());
    }

    @Test
    void keySetsAreParsedAndMustHoldUsableKeys() {
        // This key set is Base64 of the same JSON text. Loading decodes it and yields the same key
        // with use "sig".
        CFGOAuth2Protocol protocol = protocol(load(oauth2("", "<c:OAuth2ApplicationTemplate id='t' displayName='T'>"
            + "<c:KeySet>" + Base64.getEncoder().encodeToString(SIG_KEYS.getBytes()) + "</c:KeySet>"
            + "</c:OAuth2ApplicationTemplate>")));
        assertEquals("sig", protocol.getTemplate("t").getKeySet().getJWKS().getKeys().get(0).getUse());

        // A truncated JSON text gives a parse error. The key-material message is expected
        // alongside it, even though KeySet is marked enabled.
        List<String> malformed = messages("<c:OAuth2ApplicationTemplate id='t' displayName='T'>"
            + "<c:KeySet enabled='true'>{\"keys\":[{\"kty\":</c:KeySet></c:OAuth2ApplicationTemplate>");
        assertTrue(malformed.stream().anyMatch(m -> m.startsWith("Error parsing JWKS")), malformed.toString());
        assertTrue(malformed.contains("No key material specified: One of a JSON Web Key Set (JWKS), a URI reference"
            + " to a JWKS, or an enabled KeyStore instance must be specified."), malformed.toString());

        // A confidential client without a secret needs a template key set that can verify its signatures.
        String client = "<c:OAuth2Clients><c:Reference type='oauth2ApplicationTemplate' refId='t'/>"
            + "<c:Client id='c1' type='confidential'/></c:OAuth2Clients>";
        // Client c1 is declared confidential but has no secret. With a template key set holding
        // only an encryption key, a missing secret is reported; with the signing key set at 334
        // the same client validates with no messages.
        assertTrue(messages("<c:OAuth2ApplicationTemplate id='t' displayName='T'><c:KeySet>" + ENC_KEYS
            + "</c:KeySet></c:OAuth2ApplicationTemplate>" + client).contains("Missing secret."));
        assertEquals(List.of(), messages("<c:OAuth2ApplicationTemplate id='t' displayName='T'><c:KeySet>" + SIG_KEYS
            + "</c:KeySet></c:OAuth2ApplicationTemplate>" + client));
    }

    @Test
    void templatesClientsAndReferences() {
        List<String> unknown = messages("<c:OAuth2Clients><c:Reference type='oauth2ApplicationTemplate'"
            + " refId='nowhere'/><c:Client id='c1' secret='s'/></c:OAuth2Clients>");
        assertTrue(unknown.contains("Unknown OAuth2 application template 'nowhere'."), unknown.toString());

        // A protocol-level Reference makes "web" the dynamic registration default, but
        // WEB_TEMPLATE lacks dynamicClientRegistration='true', unlike the template in the
        // round-trip test.
        List<String> dynamicDefault = messages("<c:Reference type='oauth2ApplicationTemplate' refId='web'/>"
            + WEB_TEMPLATE);
        assertTrue(dynamicDefault.contains("Client template \"web\" is referenced as the dynamic client registration"
            + " default but is not marked as usable for dynamic client registration."), dynamicDefault.toString());

        List<String> duplicate = messages(WEB_TEMPLATE + "<c:OAuth2Application clientId='dup' displayName='D'"
            + " clientSecret='s'/><c:OAuth2Clients><c:Reference type='oauth2ApplicationTemplate' refId='web'/>"
            + "<c:Client id='dup' secret='s'/></c:OAuth2Clients>");
        // The application's clientId and the client's id clash, and the clash is reported once for
        // each of the two entries.
        assertEquals(2, duplicate.stream().filter("Duplicate client identifier."::equals).count(),
            duplicate.toString());
        // applications without a client id are reported as such, not as duplicates of each other
        List<String> noIds = messages("<c:OAuth2Application displayName='A' clientSecret='s'/>"
            + "<c:OAuth2Application displayName='B' clientSecret='s'/>");
        assertTrue(noIds.contains("Missing identifier."), noIds.toString());
        // An application with no clientId is reported only as missing its identifier, so two of
        // them do not count as duplicates.
        assertFalse(noIds.contains("Duplicate client identifier."), noIds.toString());
        // a client without an id is an error, not a warning, when invalid protocol entities are not ignored
        List<String> strict = errors(validate(load(service("<c:Authentication><c:Protocols ignoreInvalidEntities='false'>"
            + "<c:OAuth2Protocol>" + WEB_TEMPLATE + "<c:OAuth2Clients><c:Reference type='oauth2ApplicationTemplate'"
            + " refId='web'/><c:Client secret='s'/></c:OAuth2Clients></c:OAuth2Protocol></c:Protocols></c:Authentication>"))));
        // With ignoreInvalidEntities='false' on Protocols, the missing client id shows up among
        // the errors.
        assertTrue(strict.contains("Missing required attribute \"id\"."), strict.toString());

        List<String> anyContract = messages("<c:OAuth2Application clientId='app' displayName='App' clientSecret='s'>"
            + "<c:Reference type='authContract' refId='{$AnyContract}' default='true'/></c:OAuth2Application>");
        // The reserved "{$AnyContract}" reference is refused when marked as the default.
        assertTrue(anyContract.contains("The default authentication contract specifies \"Any Contract\". The"
            + " default contract reference must refer to a specific contract."), anyContract.toString());

        // A supplier with errors is disabled and takes no part in the reference check; a valid one needs its source.
        List<String> suppliers = messages("<c:ClientSupplier id='s1' displayName='S1' clientType='public'"
            + " supportsClientCredentials='true' supportsImplicit='true'/><c:ClientSupplier id='s2' displayName='S2'/>");
        // s1 is public yet enables client credentials, and it enables implicit with no
        // redirect-URI attribute, so it is disabled. s2 has no such errors but lacks its source
        // reference, and exactly one such message is expected, which shows the disabled s1 is
        // skipped in that check.
        assertTrue(suppliers.contains("The client credentials grant type requires a confidential client."));
        assertTrue(suppliers.contains("An attribute from which to obtain redirect URIs is required when the"
            + " authorization code or the implicit grant type is enabled."));
        assertTrue(suppliers.contains("ClientSupplier(id=s1) is disabled due to configuration errors."),
            suppliers.toString());
        assertEquals(1, suppliers.stream().filter(m -> m.startsWith("Missing reference of type 'authentication source'"))
            .count(), suppliers.toString());
    }

    @Test
    void scopeDefinitionsMayNotClash() {
        // Grants "email" and "other" share nId 1, and the OpenID scope reuses the name "email"
        // while mapping claim email to a second local name. Grant noNId lacks an nId, and its
        // mapping entry lacks a localName.
        List<String> clash = messages("<c:OAuth2Application clientId='app' displayName='App' clientSecret='s'>"
            + "<c:AuthGrant name='email' nId='1'><c:AttributeMapping><c:AttributeMapEntry localName='mail'"
            + " clientName='email'/></c:AttributeMapping></c:AuthGrant><c:AuthGrant name='other' nId='1'/>"
            + "<c:AuthGrant name='noNId'><c:AttributeMapping><c:AttributeMapEntry clientName='x'/></c:AttributeMapping>"
            + "</c:AuthGrant><c:OpenIdConnect><c:Scope name='email' nId='2'><c:AttributeMapping>"
            + "<c:AttributeMapEntry localName='altMail' clientName='email'/></c:AttributeMapping></c:Scope>"
            + "</c:OpenIdConnect></c:OAuth2Application>");
        assertTrue(clash.contains("Duplicate external reference identifier '1'."), clash.toString());
        assertTrue(clash.contains("Duplicate name 'email'."), clash.toString());
        // The expected text lists altMail before mail, which is not the order the mappings appear
        // in the XML.
        assertTrue(clash.contains("Claim name 'email' is mapped to more than one local attribute name: altMail, mail"),
            clash.toString());
        assertTrue(clash.contains("Missing or invalid external reference identifier (\"nId\")."), clash.toString());
        assertTrue(clash.contains("Missing local attribute name."), clash.toString());

        // The scopes of a disabled OpenID Connect take no part.
        assertEquals(List.of(), messages("<c:OAuth2Application clientId='app' displayName='App' clientSecret='s'>"
            + "<c:AuthGrant name='email' nId='1'/><c:OpenIdConnect enabled='false'><c:Scope name='email' nId='1'/>"
            + "</c:OpenIdConnect></c:OAuth2Application>"));

        // A public client gets grants needing no owner permission only when it allows no user interaction.
        String grant = "><c:AuthGrant name='api' nId='1' requireOwnerPermission='false'><c:AttributeMapping>"
            + "<c:AttributeMapEntry localName='uid' clientName='uid'/></c:AttributeMapping></c:AuthGrant>"
            + "</c:OAuth2Application>";
        // With no secret and no allowNoUserInteraction, a grant with
        // requireOwnerPermission='false' is refused. Setting allowNoUserInteraction='true' on the
        // same application removes that message.
        assertTrue(messages("<c:OAuth2Application clientId='app' displayName='App'" + grant).stream()
            .anyMatch(m -> m.startsWith("A public client may not have any non-interactive authorization grants")));
        assertTrue(messages("<c:OAuth2Application clientId='app' displayName='App' allowNoUserInteraction='true'"
            + grant).stream().noneMatch(m -> m.startsWith("A public client may not have")));
    }

    @Test
    void protocolAndNestedSettingsAreChecked() {
        // The protocol body is empty, so the issuer check gives the only message and the whole
        // list can be compared.
        assertEquals(List.of("Issuer URI scheme must be https."),
            messagesOf(oauth2("issuer='http://idp.example.com'", "")));
        assertEquals(List.of("Issuer URI must have a host component."),
            messagesOf(oauth2("issuer='https:///osp'", "")));

        // One fragment sets off many nested checks. It has a non-https request URI origin, a
        // reserved PKCE method name, a method with no algorithm, resource URIs with "..", a
        // fragment, an empty URN body and a .well-known path, an empty TLS client auth, a trusted
        // issuer with no issuer URI, and a token exchange producing a SAML token.
        List<String> nested = messages("<c:OAuth2ApplicationTemplate id='t' displayName='T'"
            + " requestUriOrigin='ftp://files.example.com'>"
            + "<c:PKCE><c:ChallengeMethod name='S256' algorithm='sha256'/><c:ChallengeMethod name='X'/></c:PKCE>"
            + "<c:ResourceUri>https://api.example.com/a/../b#f</c:ResourceUri><c:ResourceUri>urn:x</c:ResourceUri>"
            + "<c:ResourceUri>https://api.example.com/.well-known/x</c:ResourceUri>"
            + "<c:TlsClientAuth type='tls_client_auth'/></c:OAuth2ApplicationTemplate>"
            + "<c:OAuth2Application clientId='app' displayName='App' clientSecret='s'><c:JwtProfile><c:BearerJwt>"
            + "<c:TrustedIssuer><c:KeySet jwks_uri='https://k.example.com'/></c:TrustedIssuer></c:BearerJwt>"
            + "</c:JwtProfile></c:OAuth2Application>"
            + "<c:TokenExchange><c:Resource uri='https://api.example.com'><c:OutputToken"
            + " tokenType='urn:ietf:params:oauth:token-type:saml2'/></c:Resource></c:TokenExchange>");
        // Each expected text is checked by containment, so further messages from the same fragment
        // do not fail the test.
        for (String expected : List.of("Invalid request_uri origin.", "Method name \"S256\" is reserved.",
            "Method algorithm may not be \"none\".", "OAuth 2.0 resource URIs must not have a fragment.",
            "OAuth 2.0 resource URIs must be absolute.", "Missing URN namespace-specific string.",
            "Missing subject value.", "Missing issuer URI", "Missing reference to assertion attribute map.")) {
            assertTrue(nested.contains(expected), expected + " in " + nested);
        }
        // Only the ".." segment makes a URI not absolute, not a segment that merely begins with a dot.
        assertEquals(1, nested.stream().filter("OAuth 2.0 resource URIs must be absolute."::equals).count(), nested::toString);
    }

    @Test
    void attributeSchemasReferToTheirSourceUrls() {
        // Schema a refers to a defined URL and b has no reference at all. Schema c has only a
        // decorator, and e refers to an unknown id. Only b and e give errors, so a decorator is
        // accepted in place of a URL reference.
        CFGAuthenticationService service = load(service("<c:OAuth2DataSource id='social' displayName='Social'"
            + " clientId='idp' clientSecret='x'><c:Url id='profile'>https://social.example.com/me</c:Url>"
            + "<c:OAuth2AttributeSchema scope='a'><c:Reference type='url' refId='profile'/></c:OAuth2AttributeSchema>"
            + "<c:OAuth2AttributeSchema scope='b'/><c:OAuth2AttributeSchema scope='c' decorator='d'/>"
            + "<c:OAuth2AttributeSchema scope='e'><c:Reference type='url' refId='nowhere'/></c:OAuth2AttributeSchema>"
            + "</c:OAuth2DataSource>"));
        // Compared as an ordered list, so the errors must come out in this order.
        assertEquals(List.of("Missing reference of type 'URL'.", "Unknown URL 'nowhere'."), errors(validate(service)));
    }

    private static Element element(String xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets the c: prefix resolve once the declaration below is added.
        dbf.setNamespaceAware(true);
        // Adds the xmlns:c declaration right after the first tag name, so "<c:Client id='c'/>"
        // gains the declaration before id. Only the root element is rewritten, which is enough
        // because callers pass a single element.
        String withNs = xml.replaceFirst("^<c:(\\w+)", "<c:$1 xmlns:c='" + ConfigTestSupport.NS + "'");
        return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(withNs))).getDocumentElement();
    }
}
