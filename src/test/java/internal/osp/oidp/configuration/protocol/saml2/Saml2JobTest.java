/*
 * Covers the SAML 2 protocol configuration. Each test builds a service with saml2(), sp() and
 * idp(), loads and validates it, and uses at() to pick out the messages recorded under one
 * context-path item. The tests check that aliases resolve to full URIs and are written back as
 * aliases, and that response bindings and endpoints follow the binding rules. They also check
 * template merging on a copy, metadata, reference and contract checks, and encryption-algorithm
 * checks. A failing entity is disabled and its errors become warnings, so expected lists pair each
 * warning with a disable notice.
 */
package internal.osp.oidp.configuration.protocol.saml2;

import static internal.osp.oidp.configuration.ConfigTestSupport.errors;
import static internal.osp.oidp.configuration.ConfigTestSupport.load;
import static internal.osp.oidp.configuration.ConfigTestSupport.reload;
import static internal.osp.oidp.configuration.ConfigTestSupport.service;
import static internal.osp.oidp.configuration.ConfigTestSupport.validate;
import static internal.osp.oidp.configuration.ConfigTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.osp.oidp.configuration.xml.schema.CFGAssertionAttributeMapEntry;
import internal.osp.oidp.configuration.xml.schema.CFGAuthenticationService;
import internal.osp.oidp.configuration.xml.schema.CFGProtocolBinding;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Job: the SAML 2 protocol, loaded through the start's path (ServiceLoader, OidpProtocolFactory). */
class Saml2JobTest {

    /**
     * m1 has two entries, one with the URI alias as name format and one with a custom URN. m2 is
     * empty. The name-format test reads m1 back after a reload.
     */
    private static final String MAPS = "<c:AssertionAttributeMap id='m1' displayName='M1'>"
        + "<c:AssertionAttributeMapEntry localName='mail' nameFormat='URI'/>"
        + "<c:AssertionAttributeMapEntry localName='cn' nameFormat='urn:custom'/></c:AssertionAttributeMap>"
        + "<c:AssertionAttributeMap id='m2' displayName='M2'/>";

    /**
     * CDATA keeps the EntityDescriptor as text content. idp() adds it to each trusted IDP, so
     * every IDP has metadata.
     */
    private static final String MD = "<c:Metadata><![CDATA[<md:EntityDescriptor "
        + "xmlns:md='urn:oasis:names:tc:SAML:2.0:metadata' entityID='https://e.example.com'/>]]></c:Metadata>";

    /**
     * Points to m1, which MAPS declares.
     */
    private static final String MAP1 = "<c:Reference type='assertionAttributeMap' refId='m1'/>";

    private static String saml2(String attrs, String content) {
        // attrs is inserted straight into the SAML2Protocol start tag. An empty string adds no
        // attributes, while "enabled='false'" turns the protocol off.
        return service(MAPS + "<c:Authentication><c:Protocols><c:SAML2Protocol " + attrs + ">" + content
            + "</c:SAML2Protocol></c:Protocols></c:Authentication>");
    }

    private static String sp(String id, String content) {
        // Unlike idp(), this adds no metadata, so each test chooses the metadata per SP; u1 to u3
        // depend on this.
        return "<c:TrustedSP id='" + id + "' enabled='true'>" + content + "</c:TrustedSP>";
    }

    private static String idp(String id, String content) {
        return "<c:TrustedIDP id='" + id + "' enabled='true'>" + MD + content + "</c:TrustedIDP>";
    }

    /** "LEVEL text" of each message recorded under the item (a context path element). */
    private static List<String> at(ValidationMessages messages, String item) {
        // Matches the item in the middle or at the end of the path. The slashes prevent prefix
        // matches, so "TrustedSP(id=s1)" does not match "/TrustedSP(id=s10)/". A container item
        // such as "SAML2IDP" collects every message beneath it.
        return messages.getMessages().stream()
            .filter(m -> m.getContextPath().contains("/" + item + "/") || m.getContextPath().endsWith("/" + item))
            .map(m -> m.getLevel() + " " + m.getText()).collect(Collectors.toList());
    }

    /** The warning for an item disabled because of its errors (which then count only as warnings). */
    private static String disabled(String item) {
        return "WARNING " + item + " is disabled due to configuration errors.";
    }

    private static CFGSAML2Protocol protocol(CFGAuthenticationService service) {
        // The protocol is looked up by the type string "saml2" and cast.
        return (CFGSAML2Protocol) service.getAuthentication().getProtocol("saml2");
    }

    private static CFGSAML2TrustedSP trustedSP(CFGSAML2IDP idp, String id) {
        // Throws NoSuchElementException and fails the test when no SP has the id.
        return idp.getTrustedSPs().stream().filter(s -> id.equals(s.getId())).findFirst().orElseThrow();
    }

    @Test
    void wholeJobLoadsValidatesWritesBackAndCopies() {
        // Protocol encryption settings, two templates, an SP with a URL source via t1, an SP with
        // inline metadata via t2 plus its own settings, accepted formats as aliases, and two IDPs.
        CFGAuthenticationService service = load(saml2("enableArtifacts='true' contentEncryptionAlgorithm='aes256-gcm'",
            "<c:KeyManagementAlgorithm keyType='RSA' algorithm='rsa-oaep'/>"
            + "<c:SAML2IDP handleEmptySLO='false'>"
            + "<c:TrustedSPTemplate id='t1' enabled='true'><c:AccessSettings responseBinding='post' encryptAssertions='true'>"
            + MAP1 + "<c:IdFormat usePersistent='true' default='persistent'/><c:AttributeMapEntry localName='mail' encrypt='true'/>"
            + "<c:Binding slo='false'>HTTP-POST</c:Binding><c:ServiceEndpoints><c:AssertionConsumerService>https://t/acs"
            + "</c:AssertionConsumerService></c:ServiceEndpoints></c:AccessSettings></c:TrustedSPTemplate>"
            + "<c:TrustedSPTemplate id='t2' enabled='true'><c:AccessSettings responseBinding='redirect'>"
            + "<c:Reference type='assertionAttributeMap' refId='m2'/></c:AccessSettings></c:TrustedSPTemplate>"
            + sp("s1", "<c:Reference type='trustedSPTemplate' refId='t1'/><c:Reference type='authContract' refId='{$AnyContract}'/>"
                + "<c:Metadata source='https://s1.example.com/md' autoUpdate='true'/>")
            + sp("s2", "<c:Reference type='trustedSPTemplate' refId='t2'/>" + MD
                + "<c:AccessSettings responseBinding='artifact' contentEncryptionAlgorithm='aes128-gcm'/>")
            + "</c:SAML2IDP><c:SAML2SP><c:AcceptIdFormat>persistent</c:AcceptIdFormat><c:AcceptIdFormat>emailAddress</c:AcceptIdFormat>"
            + idp("i1", "<c:AccessSettings identifierFormat='transient' consentType='obtained'>" + MAP1 + "</c:AccessSettings>")
            + idp("i2", "<c:AccessSettings requestedSubjectIdentifierFormat='auto'>" + MAP1
                + "<c:ServiceEndpoints><c:SingleSignOnService binding='HTTP-POST'>https://i2/sso</c:SingleSignOnService>"
                + "</c:ServiceEndpoints></c:AccessSettings>")
            + "</c:SAML2SP>"));
        ValidationMessages messages = validate(service);
        // Only errors must be absent; the INFORMATION message checked next is expected.
        assertEquals(List.of(), errors(messages));
        // s1 takes its name-id format from template t1
        assertTrue(at(messages, "TrustedSP(id=s1)").contains("INFORMATION Effective default response NameID format is "
            + "\"urn:oasis:names:tc:SAML:2.0:nameid-format:persistent\"."), at(messages, "TrustedSP(id=s1)").toString());

        CFGSAML2Protocol saml2 = protocol(service);
        assertEquals(2, saml2.getSAML2IDP().getTrustedSPTemplates().size());
        assertEquals(2, saml2.getSAML2IDP().getTrustedSPs().size());
        assertEquals(2, saml2.getSAML2SP().getTrustedIDPs().size());
        // The two accepted formats are both enabled and distinct, so both count.
        assertEquals(2, saml2.getSAML2SP().getEnabledAcceptedIdFormats().size());

        String xml = write(service);
        // A reload must write identical XML.
        assertEquals(xml, write(reload(service)));
        // The copy constructor must keep everything that is written.
        assertEquals(xml, write(new CFGAuthenticationService(service)));
    }

    @Test
    void responseBindingsAndEndpointsGoThroughTheBindingTable() {
        // SP a tests endpoints with aliased and custom bindings. SPs b to f each carry one
        // response-binding case.
        CFGAuthenticationService service = load(saml2("", "<c:SAML2IDP>"
            + sp("a", MD + "<c:AccessSettings responseBinding='POST'>" + MAP1 + "<c:ServiceEndpoints>"
                + "<c:AssertionConsumerService binding='HTTP-POST'>https://a/1</c:AssertionConsumerService>"
                + "<c:AssertionConsumerService binding='post'>https://a/2</c:AssertionConsumerService>"
                + "<c:AssertionConsumerService binding='Artifact'>https://a/3</c:AssertionConsumerService>"
                + "<c:SingleLogoutService binding='urn:x:custom'>https://a/4</c:SingleLogoutService>"
                + "</c:ServiceEndpoints></c:AccessSettings>")
            + sp("b", MD + "<c:AccessSettings responseBinding='HTTP-Artifact'>" + MAP1 + "</c:AccessSettings>")
            + sp("c", MD + "<c:AccessSettings responseBinding='soap'>" + MAP1 + "</c:AccessSettings>")
            + sp("d", MD + "<c:AccessSettings responseBinding='redirect'>" + MAP1
                + "<c:Binding sso='false'>HTTP-Redirect</c:Binding></c:AccessSettings>")
            + sp("e", MD + "<c:AccessSettings responseBinding='paos'>" + MAP1 + "</c:AccessSettings>")
            + sp("f", MD + "<c:AccessSettings>" + MAP1 + "<c:Binding sso='false'>post</c:Binding></c:AccessSettings>")
            + "</c:SAML2IDP>"));
        ValidationMessages messages = validate(service);
        String none = "INFORMATION No Subject NameID will be returned in authentication responses.";
        // SP a's 'POST' and its endpoints produce only the NameID information message.
        assertEquals(List.of(none), at(messages, "TrustedSP(id=a)"));
        // an SP with a wrong binding is disabled, so its error is reported as a warning
        assertEquals(List.of(none, "WARNING Artifact cannot be used for the default IDP response binding because artifact "
            + "resolution is not enabled.", disabled("TrustedSP(id=b)")), at(messages, "TrustedSP(id=b)"));
        // Unlike the others, c gets no NameID information message, only the invalid-value warning
        // and its disable notice.
        assertEquals(List.of("WARNING soap is not a valid value for response binding.", disabled("TrustedSP(id=c)")),
            at(messages, "TrustedSP(id=c)"));
        assertEquals(List.of(none, "WARNING HTTP-Redirect cannot be used for the default IDP response binding because "
            + "HTTP-Redirect is disabled for outbound Single Sign On (SSO) messages.", disabled("TrustedSP(id=d)")),
            at(messages, "TrustedSP(id=d)"));
        assertEquals(List.of(none, "WARNING Unsupported binding specified as the default IDP response binding.",
            disabled("TrustedSP(id=e)")), at(messages, "TrustedSP(id=e)"));
        assertEquals(List.of(none, "WARNING An explicit binding other than HTTP-POST must be specified as the response "
            + "binding because HTTP-POST (the default) is disabled for outbound Single Sign On (SSO) messages.",
            disabled("TrustedSP(id=f)")), at(messages, "TrustedSP(id=f)"));

        // endpoints are keyed by the full binding, whatever alias named it, and written back by alias
        String xml = write(service);
        // The endpoint written as 'Artifact' comes back as the alias 'artifact', while the unknown
        // URN is kept as written.
        assertTrue(xml.contains("binding=\"artifact\">https://a/3<"), xml);
        assertTrue(xml.contains("binding=\"urn:x:custom\">https://a/4<"), xml);
        // Loads the written XML again, so the endpoints below are checked after a full round trip.
        CFGSAML2ServiceEndpoints endpoints = trustedSP(protocol(load(xml)).getSAML2IDP(), "a").getAccessSettings()
            .getServiceEndpoints();
        assertEquals("https://a/2", endpoints.getAssertionConsumerServiceEndpoint(null));
        // An alias in the file is looked up with the full binding constant.
        assertEquals("https://a/3", endpoints.getAssertionConsumerServiceEndpoint(SAML2Constants.BINDING_HTTP_ARTIFACT));
        assertEquals("https://a/4", endpoints.getSingleLogoutServiceEndpoint("urn:x:custom"));
    }

    @Test
    void nameIdFormatsAndAttributeNameFormatsTakeAliasesAndReportUnknownValues() {
        // g uses a mixed-case alias, h an unknown default. The accepted formats mix an alias, its
        // full URN, a mixed-case alias and an unknown value. i1 uses valid aliases in odd case, i2
        // invalid values.
        CFGAuthenticationService service = load(saml2("", "<c:SAML2IDP>"
            + sp("g", MD + "<c:AccessSettings>" + MAP1 + "<c:IdFormat useTransient='true' default='Transient'/></c:AccessSettings>")
            + sp("h", MD + "<c:AccessSettings>" + MAP1 + "<c:IdFormat default='bogus'/></c:AccessSettings>")
            + "</c:SAML2IDP><c:SAML2SP>"
            + "<c:AcceptIdFormat>persistent</c:AcceptIdFormat>"
            + "<c:AcceptIdFormat>urn:oasis:names:tc:SAML:2.0:nameid-format:persistent</c:AcceptIdFormat>"
            + "<c:AcceptIdFormat>EmailAddress</c:AcceptIdFormat><c:AcceptIdFormat>bogus</c:AcceptIdFormat>"
            + idp("i1", "<c:AccessSettings identifierFormat='X509SubjectName' requestedSubjectIdentifierFormat='AUTO' "
                + "consentType='current-explicit'>" + MAP1 + "</c:AccessSettings>")
            + idp("i2", "<c:AccessSettings identifierFormat='bogus' requestedSubjectIdentifierFormat='nosuch' consentType='maybe'>"
                + MAP1 + "</c:AccessSettings>")
            + "</c:SAML2SP>"));
        ValidationMessages messages = validate(service);
        // 'Transient' in mixed case resolves to the full transient URN.
        assertEquals(List.of("INFORMATION Effective default response NameID format is "
            + "\"urn:oasis:names:tc:SAML:2.0:nameid-format:transient\"."), at(messages, "TrustedSP(id=g)"));
        assertEquals(List.of("WARNING Invalid \"default\" format: bogus", disabled("TrustedSP(id=h)")),
            at(messages, "TrustedSP(id=h)"));
        // an alias and its full format are one accepted format; an unknown one is reported and disabled
        assertEquals(2, protocol(service).getSAML2SP().getEnabledAcceptedIdFormats().size());
        assertEquals(List.of("WARNING Invalid NameID format identifier: bogus", disabled("AcceptIdFormat(bogus)")),
            at(messages, "AcceptIdFormat(bogus)"));
        // X509SubjectName, 'AUTO' and 'current-explicit' are all accepted, so i1 has no message at
        // any level.
        assertEquals(List.of(), at(messages, "TrustedIDP(id=i1)"));
        // Each of i2's three invalid values gets its own warning, in attribute order, and then a
        // single disable notice.
        assertEquals(List.of(
            "WARNING Specified NameIDPolicy format \"bogus\" is neither a valid SAML 2.0 name-id format nor a valid alias.",
            "WARNING Specified requested Subject NameID format \"nosuch\" is neither a valid SAML 2.0 name-id format nor "
                + "a valid alias.",
            "WARNING maybe is neither a valid SAML 2.0 consent type URI nor a valid alias.",
            disabled("TrustedIDP(id=i2)")), at(messages, "TrustedIDP(id=i2)"));

        // A reload is used so the name formats are checked as they come back from written XML.
        List<String> nameFormats = reload(service).getAssertionAttrMap("m1").getMapEntries().stream()
            .map(CFGAssertionAttributeMapEntry::getNameFormat).collect(Collectors.toList());
        // The 'URI' alias expands to the full constant, while the unknown 'urn:custom' is kept
        // unchanged.
        assertEquals(List.of(SAML2Constants.ANF_URI, "urn:custom"), nameFormats);
    }

    @Test
    void trustedSPTakesItsTemplateWhichMustExist() {
        // t1 sets most fields and t2 is disabled. s1 overrides part of t1, s2 names a missing
        // template, s3 uses the disabled t2 and s4 has neither a template nor a map.
        CFGAuthenticationService service = load(saml2("", "<c:SAML2IDP>"
            + "<c:TrustedSPTemplate id='t1' enabled='true' nameResourceId='res1'>"
            + "<c:Reference type='authContract' refId='{$AnyContract}'/>"
            + "<c:AccessSettings responseBinding='redirect' encryptAssertions='true'>" + MAP1
            + "<c:KeyManagementAlgorithm keyType='RSA' algorithm='rsa-oaep'/><c:AttributeMapEntry localName='mail' encrypt='true'/>"
            + "<c:Binding slo='false'>post</c:Binding>"
            + "<c:ServiceEndpoints><c:AssertionConsumerService>https://t1/acs</c:AssertionConsumerService>"
            + "<c:SingleLogoutService>https://t1/slo</c:SingleLogoutService></c:ServiceEndpoints></c:AccessSettings>"
            + "<c:LoginParameters><c:NamedValue name='lang'>en</c:NamedValue></c:LoginParameters>"
            + "</c:TrustedSPTemplate><c:TrustedSPTemplate id='t2' enabled='false'/>"
            + sp("s1", "<c:Reference type='trustedSPTemplate' refId='t1'/>" + MD + "<c:AccessSettings responseBinding='post'>"
                + "<c:AttributeMapEntry localName='mail' sso='false'/><c:Binding enabled='false' sso='false'>post</c:Binding>"
                + "<c:ServiceEndpoints><c:AssertionConsumerService>https://s1/acs</c:AssertionConsumerService>"
                + "</c:ServiceEndpoints></c:AccessSettings>"
                + "<c:LoginParameters><c:NamedValue name='lang'/><c:NamedValue name='realm'>a</c:NamedValue></c:LoginParameters>")
            + sp("s2", "<c:Reference type='trustedSPTemplate' refId='nosuch'/>" + MD)
            + sp("s3", "<c:Reference type='trustedSPTemplate' refId='t2'/>" + MD)
            + sp("s4", MD)
            + "</c:SAML2IDP>"));
        ValidationMessages messages = validate(service);
        String none = "INFORMATION No Subject NameID will be returned in authentication responses.";
        // s1 gets its map reference from t1, so only the NameID information remains.
        assertEquals(List.of(none), at(messages, "TrustedSP(id=s1)"));
        assertTrue(at(messages, "TrustedSP(id=s2)").contains("ERROR Unknown trusted service provider template 'nosuch'."),
            at(messages, "TrustedSP(id=s2)").toString());
        // s3, whose template is disabled, yields no message at all. s4, which is just as bare,
        // does get reported.
        assertEquals(List.of(), at(messages, "TrustedSP(id=s3)"));
        // s4 has no template to supply a map reference, so it is disabled.
        assertEquals(List.of("WARNING Missing reference to assertion attribute map.", none, disabled("TrustedSP(id=s4)")),
            at(messages, "TrustedSP(id=s4)"));

        CFGSAML2IDP idp = protocol(service).getSAML2IDP();
        CFGSAML2TrustedSP stored = trustedSP(idp, "s1");
        // A copy is made so that the checks at the end can show the stored SP is unchanged.
        CFGSAML2TrustedSP merged = new CFGSAML2TrustedSP(stored);
        merged.applyTemplate(idp.getTrustedSPTemplate("t1"));
        CFGSAML2SPAccessSettings settings = merged.getAccessSettings();
        // The SP's own 'post' beats t1's 'redirect'.
        assertEquals("post", settings.getResponseBinding());
        // The SP sets no map reference, so m1 comes from t1.
        assertEquals("m1", settings.getAttributeMapRefId());
        assertTrue(settings.getEncryptAssertions());
        // the template's "mail" is merged into the SP's own: its unset encrypt flag is filled, its sso="false" stays
        assertEquals(List.of("mail"), settings.getEncryptAttributeNames());
        // With sso='false' kept from the SP, mail is not among the plain attribute names.
        assertEquals(List.of(), settings.getAttributeNames());
        // The SP defines no key management algorithm, so t1's single one is taken.
        assertEquals(1, settings.getKeyManagementAlgorithms().size());
        // Endpoints merge by service type: the SP's ACS is kept, and the SLO it lacks comes from
        // t1.
        assertEquals("https://s1/acs", settings.getServiceEndpoints().getAssertionConsumerServiceEndpoint(null));
        assertEquals("https://t1/slo", settings.getServiceEndpoints().getSingleLogoutServiceEndpoint(null));
        // the SP's disabled binding takes the template's unset flag and stays disabled
        CFGProtocolBinding binding = settings.getBindings().iterator().next();
        // Order: enabled, SSO, SLO. The SP set enabled and sso to false, and slo=false comes from
        // t1.
        assertEquals(List.of(false, false, false), List.of(binding.isEnabled(), binding.isAllowedForSSO(), binding.isAllowedForSLO()));
        // an empty parameter takes the template's value; setting one replaces it whatever its case
        merged.getLoginParameters().setParameter("Realm", "b");
        // lang was empty on the SP, so it takes t1's "en". realm, set as "Realm", replaced the
        // SP's "a".
        assertEquals(Arrays.asList("en", "b"), Arrays.asList(merged.getLoginParameters().getParameter("lang"),
            merged.getLoginParameters().getParameter("realm")));
        // The name resource id and the any-contract reference come only from t1.
        assertEquals("res1", merged.getNameResourceId());
        assertEquals(List.of("{$AnyContract}"), List.copyOf(merged.getAuthorizedContractRefIds()));
        // the stored SP keeps only its own settings
        assertNull(stored.getAccessSettings().getAttributeMapRefId());
        assertNull(stored.getNameResourceId());
    }

    @Test
    void metadataAndReferencesOfTrustedEntitiesAreChecked() {
        // u1 auto-updates from an http URL, u2 auto-updates inline content with no source, and u3
        // has no metadata. u4 makes Any Contract the default contract, and i1 refers to an unknown
        // map.
        CFGAuthenticationService service = load(saml2("", "<c:SAML2IDP>"
            + sp("u1", "<c:Metadata source='http://u1.example.com/md' autoUpdate='true'/>")
            + sp("u2", "<c:Metadata autoUpdate='true'>PG1kOkVudGl0eURlc2NyaXB0b3IvPg==</c:Metadata>")
            + sp("u3", "")
            + sp("u4", MD + "<c:Reference type='authContract' refId='{$AnyContract}' default='true'/>"
                + "<c:AccessSettings>" + MAP1 + "</c:AccessSettings>")
            + "</c:SAML2IDP><c:SAML2SP>"
            + idp("i1", "<c:AccessSettings><c:Reference type='assertionAttributeMap' refId='nomap'/></c:AccessSettings>")
            + "</c:SAML2SP>"));
        ValidationMessages messages = validate(service);
        assertEquals(List.of("WARNING Automatic update of metadata can only be accomplished using a secure (HTTPS) URL.",
            "WARNING TrustedSP(id=u1) is disabled due to configuration errors."), at(messages, "TrustedSP(id=u1)"));
        // Index 0 is the first message overall, recorded on u1's Metadata element.
        assertTrue(messages.getMessages().get(0).getContextPath().endsWith("/TrustedSP(id=u1)/Metadata"));
        // Only the first message for u2 is checked; any disable notice after it is ignored.
        assertEquals("WARNING A metadata source URL must be specified if \"auto update\" is specified.",
            at(messages, "TrustedSP(id=u2)").get(0));
        assertEquals("WARNING Either metadata or a URL source for metadata must be specified.",
            at(messages, "TrustedSP(id=u3)").get(0));
        // The default-contract problem stays an ERROR.
        assertTrue(errors(messages).contains("The default authentication contract specifies \"Any Contract\". "
            + "The default contract reference must refer to a specific contract."), errors(messages).toString());
        // An unknown map reference is reported as an ERROR under i1.
        assertTrue(at(messages, "TrustedIDP(id=i1)").contains("ERROR Unknown assertion attribute map 'nomap'."),
            at(messages, "TrustedIDP(id=i1)").toString());
    }

    @Test
    void providersNeedABindingAndArtifactsFollowTheProtocol() {
        // %s is a slot in the SAML2IDP start tag for provider-level attributes. The IDP turns off
        // SSO by POST and Redirect, the SP turns off SLO by POST and Redirect, and w1 denies SSO
        // on both of its bindings.
        String content = "<c:SAML2IDP %s ssoPost='false' ssoRedirect='false'>"
            + sp("v1", MD + "<c:AccessSettings responseBinding='artifact'>" + MAP1 + "</c:AccessSettings>")
            + "</c:SAML2IDP><c:SAML2SP sloPost='false' sloRedirect='false'>"
            + idp("w1", "<c:AccessSettings>" + MAP1 + "<c:Binding sso='false'>post</c:Binding>"
                + "<c:Binding sso='false'>redirect</c:Binding></c:AccessSettings>")
            + "</c:SAML2SP>";
        // An empty slot lets the IDP take enableArtifacts from the protocol.
        ValidationMessages messages = validate(load(saml2("enableArtifacts='true'", String.format(content, ""))));
        // v1 may answer by artifact: the IDP leaves enableArtifacts to the protocol
        assertEquals(List.of(
            "ERROR At least one of HTTP-POST, HTTP-Redirect, or HTTP-Artifact must be enabled for Single Sign On (SSO).",
            "INFORMATION No Subject NameID will be returned in authentication responses."), at(messages, "SAML2IDP"));
        // The SP-side SLO error stays an ERROR, while w1's SSO problem becomes a warning because
        // w1 is disabled.
        assertEquals(List.of(
            "ERROR At least one of HTTP-POST, HTTP-Redirect, or HTTP-Artifact must be enabled for Single Logout (SLO).",
            "WARNING At least one binding must be enabled for Single Sign On (SSO)", disabled("TrustedIDP(id=w1)")),
            at(messages, "SAML2SP"));

        // the provider's own enableArtifacts wins over the protocol's
        messages = validate(load(saml2("enableArtifacts='true'", String.format(content, "enableArtifacts='false'"))));
        // With enableArtifacts='false' on the IDP, v1's artifact response binding is rejected even
        // though the protocol enables artifacts.
        assertTrue(at(messages, "TrustedSP(id=v1)").contains("WARNING Artifact cannot be used for the default IDP response "
            + "binding because artifact resolution is not enabled."), at(messages, "TrustedSP(id=v1)").toString());

        // a disabled protocol is not checked at all
        messages = validate(load(saml2("enabled='false'", String.format(content, ""))));
        // The same content that gave errors above gives no messages at all once the protocol is
        // disabled.
        assertEquals(List.of(), messages.getMessages());
    }

    @Test
    void encryptionAlgorithmsAreCheckedAndWrittenByAlias() {
        // Protocol: deprecated cipher and digest, and a DSA key type. x1: unknown cipher and a
        // non-key-management algorithm. x2: two algorithms for RSA written in different case. x3:
        // a key wrap that is not RSA-based.
        CFGAuthenticationService service = load(saml2("contentEncryptionAlgorithm='tripledes-cbc' signatureDigestAlgorithm='sha1'",
            "<c:KeyManagementAlgorithm keyType='DSA' algorithm='rsa-oaep'/><c:SAML2IDP>"
            + sp("x1", MD + "<c:AccessSettings contentEncryptionAlgorithm='foo'>" + MAP1
                + "<c:KeyManagementAlgorithm keyType='RSA' algorithm='aes128-cbc'/></c:AccessSettings>")
            + sp("x2", MD + "<c:AccessSettings>" + MAP1 + "<c:KeyManagementAlgorithm keyType='RSA' algorithm='kw-aes128'/>"
                + "<c:KeyManagementAlgorithm keyType='rsa' algorithm='rsa-oaep'/></c:AccessSettings>")
            + sp("x3", MD + "<c:AccessSettings>" + MAP1 + "<c:KeyManagementAlgorithm keyType='RSA' algorithm='kw-aes128'/>"
                + "</c:AccessSettings>")
            + "</c:SAML2IDP>"));
        ValidationMessages messages = validate(service);
        // a wrong key management algorithm is disabled, so its error is reported as a warning
        List<String> protocolMessages = at(messages, "SAML2Protocol(id=saml2)").subList(0, 4);
        assertEquals(List.of("WARNING Specified signature digest algorithm 'sha1' is deprecated.",
            "WARNING Deprecated XML content encryption algorithm: http://www.w3.org/2001/04/xmlenc#tripledes-cbc",
            "WARNING Only RSA-based key management is supported.", disabled("KeyManagementAlgorithm(DSA:rsa-oaep)")),
            protocolMessages);
        assertTrue(at(messages, "TrustedSP(id=x1)").containsAll(List.of("WARNING Unknown XML content encryption algorithm: foo",
            "WARNING Specified algorithm is not a key management algorithm.", disabled("KeyManagementAlgorithm(RSA:aes128-cbc)"))),
            at(messages, "TrustedSP(id=x1)").toString());
        // 'RSA' and 'rsa' count as one key type, which gives two algorithms for it.
        assertTrue(at(messages, "TrustedSP(id=x2)").contains(
            "WARNING Multiple key management algorithms for specified for key type 'rsa'."), at(messages, "TrustedSP(id=x2)").toString());
        assertTrue(at(messages, "TrustedSP(id=x3)").contains("WARNING Specified algorithm is not RSA-based."),
            at(messages, "TrustedSP(id=x3)").toString());

        CFGSAML2Protocol saml2 = protocol(reload(service));
        // The alias 'tripledes-cbc' is stored as the full XML Encryption URI.
        assertEquals("http://www.w3.org/2001/04/xmlenc#tripledes-cbc", saml2.getContentEncryptionAlgorithm());
        // The same value is written back as the alias.
        assertTrue(write(service).contains("contentEncryptionAlgorithm=\"tripledes-cbc\""));
    }
}
