/*
 * Covers the SAML 1 and WS-Federation configuration and the security-token overrides. Each test
 * builds service XML from small string helpers, loads it, validates it and compares the messages,
 * usually as "LEVEL text" lists in document order. Several tests also check that output is stable:
 * writing, reloading and writing again, or copying and writing, must give the same text. Template
 * tests apply a template to a copy made with the copy constructor, so the loaded SP can be checked
 * afterwards. The last test parses the overrides with a namespace-aware DOM and serializes them
 * with a default Transformer.
 */
package internal.osp.oidp.configuration.protocol.saml1;

import static internal.osp.oidp.configuration.ConfigTestSupport.NS;
import static internal.osp.oidp.configuration.ConfigTestSupport.errors;
import static internal.osp.oidp.configuration.ConfigTestSupport.load;
import static internal.osp.oidp.configuration.ConfigTestSupport.reload;
import static internal.osp.oidp.configuration.ConfigTestSupport.service;
import static internal.osp.oidp.configuration.ConfigTestSupport.validate;
import static internal.osp.oidp.configuration.ConfigTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.osp.oidp.configuration.protocol.wsfed.CFGWsFedIDP;
import internal.osp.oidp.configuration.protocol.wsfed.CFGWsFedProtocol;
import internal.osp.oidp.configuration.protocol.wsfed.CFGWsFedTrustedSP;
import internal.osp.oidp.configuration.xml.schema.CFGAuthenticationService;
import internal.osp.oidp.configuration.xml.schema.CFGTrustedEntity;
import internal.osp.oidp.configuration.xml.schema.securitytoken.override.CFGNameIdentifierValue.IdentifierType;
import internal.osp.oidp.configuration.xml.schema.securitytoken.override.CFGProtocol;
import internal.osp.oidp.configuration.xml.schema.securitytoken.override.CFGSecurityTokenModifiers;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** Job: the SAML 1 and WS-Federation protocols, their shared base and the security-token overrides. */
class Saml1WsFedJobTest {

    /**
     * Refers to map1, which protocols() declares before the Authentication element, so an entity
     * carrying this reference passes the attribute-map check.
     */
    private static final String MAP_REF = "<c:Reference type='assertionAttributeMap' refId='map1'/>";
    /**
     * Inline metadata given as escaped text content. It meets the rule that an entity needs either
     * metadata or a metadata source URL.
     */
    private static final String MD = "<c:Metadata>&lt;md/&gt;</c:Metadata>";
    /**
     * Endpoint and signing certificate. Together with a providerId they are the WS-Fed alternative
     * to metadata, as the missing-metadata message checked in the WS-Fed test lists.
     */
    private static final String PARAMS = "<c:Endpoint>https://sts.example/</c:Endpoint><c:SigningCertificate>MIIB</c:SigningCertificate>";

    /** A service with one assertion attribute map and the given protocol elements. */
    private static String protocols(String inner) {
        // The map is placed before Authentication so that each MAP_REF in inner resolves. The
        // whole string is then passed to service() for the outer document.
        return service("<c:AssertionAttributeMap id='map1' displayName='Map'/><c:Authentication><c:Protocols>" + inner
            + "</c:Protocols></c:Authentication>");
    }

    private static String saml1Idp(String inner) {
        return protocols("<c:SAML1Protocol><c:SAML1IDP>" + inner + "</c:SAML1IDP></c:SAML1Protocol>");
    }

    private static String templateRef(String id) {
        // An SP is linked to a template by id. An id with no matching template gives the "Unknown
        // trusted service provider template" error.
        return "<c:Reference type='trustedSPTemplate' refId='" + id + "'/>";
    }

    /** An enabled trusted SP (or template, by tag) with the given attributes and content. */
    private static String entity(String tag, String id, String content) {
        // Attribute values use single quotes, so tag, id and content must not break them. For
        // example, entity("TrustedSP", "a", "X") gives <c:TrustedSP id='a'
        // enabled='true'>X</c:TrustedSP>.
        return "<c:" + tag + " id='" + id + "' enabled='true'>" + content + "</c:" + tag + ">";
    }

    /** An enabled WS-Fed trusted entity with a provider id, an endpoint and a signing certificate. */
    private static String withParams(String tag, String id, String content) {
        // The providerId is "urn:" followed by the id, so withParams("TrustedSP", "wsp2", ...)
        // gives providerId='urn:wsp2'. PARAMS goes before content, so the endpoint and certificate
        // come ahead of any AccessSettings.
        return "<c:" + tag + " id='" + id + "' enabled='true' providerId='urn:" + id + "'>" + PARAMS + content + "</c:" + tag + ">";
    }

    private static List<String> texts(ValidationMessages messages) {
        // Keeps only the text, for checks that must hold whatever the level, such as an empty list
        // or a contains test.
        return messages.getMessages().stream().map(ValidationMessage::getText).collect(Collectors.toList());
    }

    /** "LEVEL text" of every message. */
    private static List<String> levelled(ValidationMessages messages) {
        // The level is kept because the tests must tell a real ERROR apart from an error that
        // became a WARNING when its entity was disabled.
        return messages.getMessages().stream().map(m -> m.getLevel() + " " + m.getText()).collect(Collectors.toList());
    }

    private static String disabled(String item) {
        // The item is the label used in the context path, such as "TrustedSP(id=c)" or
        // "AcceptIdFormat(bogus)".
        return "WARNING " + item + " is disabled due to configuration errors.";
    }

    private static <T extends CFGTrustedEntity<?, ?>> T byId(Collection<? extends T> items, String id) {
        // Throws NoSuchElementException when no item has the id, which fails the test. If ids
        // repeat, the first one in iteration order is returned.
        return items.stream().filter(i -> id.equals(i.getId())).findFirst().orElseThrow();
    }

    private static CFGSAML1Protocol saml1(CFGAuthenticationService service) {
        // Looks the protocol up by its type constant and casts it. An object of another class
        // under that type would throw ClassCastException.
        return (CFGSAML1Protocol) service.getAuthentication().getProtocol(CFGSAML1Protocol.TYPE_SAML);
    }

    private static CFGWsFedProtocol wsFed(CFGAuthenticationService service) {
        return (CFGWsFedProtocol) service.getAuthentication().getProtocol(CFGWsFedProtocol.TYPE_WSFED);
    }

    @Test
    void bothProtocolsLoadValidateWriteBackAndCopy() {
        // Touches every level of both protocols: protocol attributes, TLS client auth, templates,
        // SPs that use a template or set their own settings, accepted formats, IDPs with inline or
        // URL metadata, and WS-Fed entities that give parameters instead of metadata.
        CFGAuthenticationService service = load(protocols(
            "<c:SAML1Protocol signatureDigestAlgorithm='sha256' SOAPSecurityMethod='mutual'>"
            + "<c:TlsClientAuth certHeaderName='X-Cert' mdOmitNonMutualAuth='false'/>"
            + "<c:SAML1IDP allArtifactProfile='false' expirationDate='2030-01-01'>"
            + entity("TrustedSPTemplate", "tplA", "<c:AccessSettings responseBinding='post'>" + MAP_REF
                + "<c:Audience>urn:a</c:Audience></c:AccessSettings>")
            + entity("TrustedSPTemplate", "tplB",
                "<c:AccessSettings responseBinding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact'/>")
            + entity("TrustedSP", "sp1", templateRef("tplA") + MD)
            + entity("TrustedSP", "sp2", MD + "<c:AccessSettings SOAPSecurityMethod='mutual'>" + MAP_REF
                + "<c:TlsClientAuth subjectValueField='subjectDN'>CN=sp2</c:TlsClientAuth></c:AccessSettings>")
            + "</c:SAML1IDP><c:SAML1SP rolledKeysInMetadata='true'>"
            + "<c:AcceptIdFormat>emailAddress</c:AcceptIdFormat>"
            + "<c:AcceptIdFormat>urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName</c:AcceptIdFormat>"
            + entity("TrustedIDP", "idp1", MD + "<c:AccessSettings target='https://t.example/'>" + MAP_REF
                + "<c:StatementReference>st1</c:StatementReference></c:AccessSettings>")
            + entity("TrustedIDP", "idp2", "<c:Metadata source='https://idp2.example/md'/><c:AccessSettings>"
                + MAP_REF + "</c:AccessSettings>")
            + "</c:SAML1SP></c:SAML1Protocol>"
            + "<c:WSFedProtocol signMetadata='false'><c:WSFedIDP expirationDate='2031-01-01'>"
            + entity("TrustedSPTemplate", "wA", "<c:AccessSettings nameExtractionPattern='([^#]*)'>" + MAP_REF
                + "</c:AccessSettings>")
            + entity("TrustedSPTemplate", "wB", "<c:AccessSettings signatureDigestAlgorithm='sha256'/>")
            + entity("TrustedSP", "wsp1", templateRef("wA") + MD)
            + withParams("TrustedSP", "wsp2", "<c:AccessSettings>" + MAP_REF + "</c:AccessSettings>")
            + "</c:WSFedIDP><c:WSFedSP>"
            + withParams("TrustedIDP", "widp1", "<c:AccessSettings>" + MAP_REF + "</c:AccessSettings>")
            + entity("TrustedIDP", "widp2", MD + "<c:AccessSettings>" + MAP_REF + "</c:AccessSettings>")
            + "</c:WSFedSP></c:WSFedProtocol>"));

        // texts() includes INFORMATION messages too, so this asserts that validation reports
        // nothing at all for a fully valid configuration.
        assertEquals(List.of(), texts(validate(service)));
        CFGSAML1Protocol saml1 = saml1(service);
        // Each collection is expected to hold exactly the two entries written, so nothing was
        // dropped or merged while loading.
        assertEquals(2, saml1.getSAML1IDP().getTrustedSPTemplates().size());
        assertEquals(2, saml1.getSAML1IDP().getTrustedSPs().size());
        assertEquals(2, saml1.getSAML1SP().getAcceptedIdFormats().size());
        assertEquals(2, saml1.getSAML1SP().getTrustedIDPs().size());
        CFGWsFedProtocol wsFed = wsFed(service);
        assertEquals(2, wsFed.getWsFedIDP().getTrustedSPTemplates().size());
        assertEquals(2, wsFed.getWsFedIDP().getTrustedSPs().size());
        assertEquals(2, wsFed.getWsFedSP().getTrustedIDPs().size());

        String written = write(service);
        // Nested text (the TLS subject, the statement reference, the certificate) and a nested
        // attribute must all survive writing.
        assertTrue(written.contains("CN=sp2") && written.contains("certHeaderName=\"X-Cert\"")
            && written.contains("<c:StatementReference>st1") && written.contains("MIIB"), written);
        // A reload must write the same text, so writing loses nothing that loading reads.
        assertEquals(written, write(reload(service)));
        // The copy constructor must keep everything that is written.
        assertEquals(written, write(new CFGAuthenticationService(service)));
    }

    @Test
    void saml1AcceptedIdFormatsResolveAliasesAndRejectOthers() {
        // Six entries: an alias in upper case, its full URN, another alias, a SAML 2 URN, an empty
        // entry and a disabled bogus entry.
        CFGAuthenticationService service = load(protocols("<c:SAML1Protocol><c:SAML1SP>"
            + "<c:AcceptIdFormat>EMAILADDRESS</c:AcceptIdFormat>"
            + "<c:AcceptIdFormat>urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress</c:AcceptIdFormat>"
            + "<c:AcceptIdFormat>transient</c:AcceptIdFormat>"
            + "<c:AcceptIdFormat>urn:oasis:names:tc:SAML:2.0:nameid-format:persistent</c:AcceptIdFormat>"
            + "<c:AcceptIdFormat/>"
            + "<c:AcceptIdFormat enabled='false'>bogus</c:AcceptIdFormat>"
            + "</c:SAML1SP></c:SAML1Protocol>"));

        // Of the six entries, EMAILADDRESS and its full name merge into one, leaving five stored.
        ValidationMessages messages = validate(service);
        // an alias (in any case) and its full name are one format, kept once
        assertEquals(5, saml1(service).getSAML1SP().getAcceptedIdFormats().size());
        // a wrong format disables its entry, which turns the error of this protocol entity into a warning
        String persistent = "urn:oasis:names:tc:SAML:2.0:nameid-format:persistent";
        // The disabled 'bogus' entry produces no message. Only the SAML 2 URN and the empty entry
        // are reported, each as a warning followed by its disable notice, in document order.
        assertEquals(List.of("WARNING Invalid NameID format identifier: " + persistent,
            disabled("AcceptIdFormat(" + persistent + ")"), "WARNING Missing NameID format identifier.",
            disabled("AcceptIdFormat(mis-configured (empty))")), levelled(messages));
        // Index 2 is the missing-format warning. Its context path labels the empty entry as
        // "mis-configured (empty)".
        assertTrue(messages.getMessages().get(2).getContextPath().endsWith("/SAML1SP/AcceptIdFormat(mis-configured (empty))"),
            messages.getMessages().get(2).getContextPath());

        // Calls the validator directly. The Shibboleth URN and the alias "nameidentifier" pass,
        // while the SAML 2 alias "persistent" is rejected.
        SAMLIdFormatValidator validator = new SAMLIdFormatValidator();
        assertTrue(validator.isValidFormat("urn:mace:shibboleth:1.0:nameIdentifier"));
        assertTrue(validator.isValidFormat("nameidentifier"));
        assertFalse(validator.isValidFormat("persistent"));
    }

    @Test
    void saml1ResponseBindingsAndIdFormatsOfTrustedSps() {
        // Template t and SPs a to f differ only in response binding or default id format. Each SP
        // has metadata and a map reference, so those are the only things that can fail.
        ValidationMessages messages = validate(load(saml1Idp(
            entity("TrustedSPTemplate", "t", "<c:AccessSettings responseBinding='redirect'>"
                + "<c:IdFormat default='X509SubjectName'/></c:AccessSettings>")
            + entity("TrustedSP", "a", MD + "<c:AccessSettings responseBinding='post'>" + MAP_REF + "</c:AccessSettings>")
            + entity("TrustedSP", "b", MD + "<c:AccessSettings responseBinding='HTTP-Artifact'>" + MAP_REF + "</c:AccessSettings>")
            + entity("TrustedSP", "c", MD + "<c:AccessSettings responseBinding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect'>"
                + MAP_REF + "</c:AccessSettings>")
            + entity("TrustedSP", "d", MD + "<c:AccessSettings responseBinding='bogus'>" + MAP_REF + "</c:AccessSettings>")
            + entity("TrustedSP", "e", MD + "<c:AccessSettings>" + MAP_REF + "<c:IdFormat default='X509SubjectName'/></c:AccessSettings>")
            + entity("TrustedSP", "f", MD + "<c:AccessSettings>" + MAP_REF + "<c:IdFormat default='nope'/></c:AccessSettings>"))));

        // SAML 2 aliases resolve, but only the SAML 1 bindings pass; a template needs no id format mapping;
        // an SP with an error is disabled (its error becomes a warning), a template is not
        assertEquals(List.of("ERROR Invalid response binding identifier: redirect",
            "WARNING Invalid response binding identifier: urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect",
            disabled("TrustedSP(id=c)"), "WARNING Invalid response binding identifier: bogus", disabled("TrustedSP(id=d)"),
            "WARNING \"Default\" format \"urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName\" requires a mapping to a principal attribute.",
            disabled("TrustedSP(id=e)"), "WARNING Invalid \"default\" format: nope", disabled("TrustedSP(id=f)")),
            levelled(messages));
        // Index 3 is the 'bogus' warning for SP d. It is recorded on the AccessSettings element
        // beneath the SP, not on the SP itself.
        assertTrue(messages.getMessages().get(3).getContextPath().endsWith("/SAML1IDP/TrustedSP(id=d)/AccessSettings"),
            messages.getMessages().get(3).getContextPath());
    }

    @Test
    void saml1TrustedSpsGetTheEntityChecksOfSaml2AndWsFed() {
        // Every SP gets a valid map reference, so the failures come only from metadata, reference
        // type and duplicate id.
        String settings = "<c:AccessSettings>" + MAP_REF + "</c:AccessSettings>";
        // The duplicate-id check stays an ERROR and comes after the per-SP warnings. It does not
        // disable either 'twice' entry, since no disable notice follows it.
        assertEquals(List.of("WARNING Either metadata or a URL source for metadata must be specified.", disabled("TrustedSP(id=noMd)"),
            "WARNING References of type 'data source' are not allowed here: data source reference 'map1'.",
            disabled("TrustedSP(id=ds)"), "ERROR Duplicate identifier \"twice\"."),
            levelled(validate(load(saml1Idp(entity("TrustedSP", "noMd", settings)
                + entity("TrustedSP", "ds", "<c:Reference type='dataSource' refId='map1'/>" + MD + settings)
                + entity("TrustedSP", "twice", MD + settings) + entity("TrustedSP", "twice", MD + settings))))));
    }

    @Test
    void saml1TrustedSpTakesItsTemplateAndAnUnknownTemplateIsReported() {
        // "full" holds an invalid binding, a map reference and an audience. "off" is disabled,
        // "usesNone" points to a missing template and "noMap" has no template and no map.
        CFGAuthenticationService service = load(saml1Idp(
            entity("TrustedSPTemplate", "full", "<c:AccessSettings responseBinding='bogus'>" + MAP_REF
                + "<c:Audience>urn:t</c:Audience></c:AccessSettings>")
            + "<c:TrustedSPTemplate id='off' enabled='false'/>"
            + entity("TrustedSP", "usesFull", templateRef("full") + MD)
            + entity("TrustedSP", "ownBinding", templateRef("full") + MD + "<c:AccessSettings responseBinding='post'/>")
            + entity("TrustedSP", "usesOff", templateRef("off") + MD)
            + entity("TrustedSP", "usesNone", templateRef("nope") + MD)
            + entity("TrustedSP", "noMap", MD)));

        // the template's settings count for its SPs (map reference, binding), unless an SP sets its own;
        // an SP whose template is disabled is left out; an SP with an error is disabled, and only the errors found
        // while checking its structure become warnings
        assertEquals(List.of("ERROR Invalid response binding identifier: bogus", "WARNING Invalid response binding identifier: bogus",
            disabled("TrustedSP(id=usesFull)"), "WARNING Missing reference to assertion attribute map.",
            disabled("TrustedSP(id=noMap)"), "ERROR Unknown trusted service provider template 'nope'.",
            disabled("TrustedSP(id=usesNone)")), levelled(validate(service)));

        // The remaining checks use the loaded objects and run after validate() has already merged
        // templates for checking.
        CFGSAML1IDP idp = saml1(service).getSAML1IDP();
        CFGSAML1TrustedSP usesFull = byId(idp.getTrustedSPs(), "usesFull");
        // The loaded SP sets no binding, so null here shows the template's 'bogus' was merged only
        // for validation, not stored.
        assertNull(usesFull.getAccessSettings().getResponseBinding(), "validation must not change the stored SP");
        assertTrue(usesFull.getAccessSettings().getAudiences().isEmpty());

        // Template application changes the object it is called on, so a copy is used to keep the
        // loaded SP unchanged.
        CFGSAML1TrustedSP applied = new CFGSAML1TrustedSP(byId(idp.getTrustedSPs(), "ownBinding"));
        applied.applyTemplate(idp.getTrustedSPTemplate("full"));
        // The SP's own 'post' survives the merge, while the map reference and audience it lacks
        // come from "full".
        assertEquals("post", applied.getAccessSettings().getResponseBinding());
        assertEquals("map1", applied.getAccessSettings().getAttributeMapRefId());
        assertEquals(List.of("urn:t"), List.copyOf(applied.getAccessSettings().getAudiences()));
    }

    @Test
    void wsFedProviderParametersNamePatternAndTemplates() {
        // Two templates (one with an unclosed regex group), SPs given by parameters, by a source
        // URL, by an endpoint without a certificate and by a template, and an IDP with metadata
        // but no map.
        CFGAuthenticationService service = load(protocols("<c:WSFedProtocol><c:WSFedIDP>"
            + entity("TrustedSPTemplate", "bad", "<c:AccessSettings nameExtractionPattern='(bad'/>")
            + entity("TrustedSPTemplate", "good", "<c:AccessSettings nameExtractionPattern='(.*)#.*'>" + MAP_REF
                + "</c:AccessSettings>")
            + withParams("TrustedSP", "params", "<c:AccessSettings>" + MAP_REF + "</c:AccessSettings>")
            + entity("TrustedSP", "source", "<c:Metadata source='https://s.example/md'/><c:AccessSettings>" + MAP_REF
                + "</c:AccessSettings>")
            + entity("TrustedSP", "noCert", "<c:Endpoint>https://sts.example/</c:Endpoint><c:AccessSettings>" + MAP_REF
                + "</c:AccessSettings>")
            + entity("TrustedSP", "fromGood", templateRef("good") + MD)
            + "</c:WSFedIDP><c:WSFedSP>" + entity("TrustedIDP", "i", MD) + "</c:WSFedSP></c:WSFedProtocol>"));

        ValidationMessages messages = validate(service);
        // Only the broken template pattern stays an error. Templates are not disabled, while every
        // failing SP or IDP is, which turns its errors into warnings.
        List<String> errors = errors(messages);
        assertEquals(1, errors.size(), errors.toString());
        // The message begins with the fixed text followed by the regex parser's description, so
        // only the prefix is compared.
        assertTrue(errors.get(0).startsWith("The name extraction regular expression is invalid: Unclosed group"), errors.get(0));
        // a trusted IDP needs a map reference; lacking it, it is disabled
        assertTrue(levelled(messages).containsAll(List.of("WARNING Missing reference to assertion attribute map.",
            disabled("TrustedIDP(id=i)"))), levelled(messages).toString());
        // The disabled state is stored on the loaded entity, not only reported.
        assertFalse(byId(wsFed(service).getWsFedSP().getTrustedIDPs(), "i").isEnabled());
        // without metadata, an id, an endpoint and a certificate are all needed; the SP is disabled
        assertTrue(texts(messages).contains("Missing metadata; one of the following must be supplied: a metadata document, "
            + "a metadata source URL, or all of a provider identifier, endpoint URL, and signing certificate."));
        CFGWsFedIDP idp = wsFed(service).getWsFedIDP();
        // noCert has an endpoint but no certificate or providerId, so it lacks a full parameter
        // set and is disabled.
        assertFalse(byId(idp.getTrustedSPs(), "noCert").isEnabled());
        // params gets all three values from withParams, and source gets a metadata URL, so both
        // stay enabled.
        assertTrue(byId(idp.getTrustedSPs(), "params").isEnabled() && byId(idp.getTrustedSPs(), "source").isEnabled());

        CFGWsFedTrustedSP applied = new CFGWsFedTrustedSP(byId(idp.getTrustedSPs(), "params"));
        // The SP sets no pattern, and this is the value the getter returns before any template is
        // applied.
        assertEquals("(.*)@.*", applied.getAccessSettings().getNameExtractionPattern());
        applied.applyTemplate(idp.getTrustedSPTemplate("good"));
        // The template's pattern replaces that value, so an unset pattern does not block a
        // template from filling it.
        assertEquals("(.*)#.*", applied.getAccessSettings().getNameExtractionPattern());
    }

    @Test
    void sharedProtocolBaseSigningSoapSecurityAndDisabledProtocols() {
        // Protocol-level sha1 digest and unknown C14n URN. A 'mutual' SP with an empty
        // TlsClientAuth, and a 'basic' SP with no HTTP Basic settings.
        ValidationMessages messages = validate(load(protocols(
            "<c:SAML1Protocol signatureDigestAlgorithm='sha1' signatureC14nAlgorithm='urn:nope'><c:SAML1IDP>"
            + entity("TrustedSP", "mutual", MD + "<c:AccessSettings SOAPSecurityMethod='mutual'>" + MAP_REF
                + "<c:TlsClientAuth subjectValueField='subjectDN'/></c:AccessSettings>")
            + entity("TrustedSP", "basic", MD + "<c:AccessSettings SOAPSecurityMethod='basic'>" + MAP_REF
                + "</c:AccessSettings>")
            + "</c:SAML1IDP></c:SAML1Protocol>")));
        // Protocol warnings come first, then each SP's warning and disable notice, in document
        // order.
        assertEquals(List.of("WARNING Specified signature digest algorithm 'sha1' is deprecated.",
            "WARNING Unknown XML Canonicalization algorithm: urn:nope", "WARNING Missing subject value.",
            disabled("TrustedSP(id=mutual)"), "WARNING Missing HTTP Basic auth configuration.",
            disabled("TrustedSP(id=basic)")), levelled(messages));

        // a disabled SAML 1 protocol is not checked at all; WS-Fed still checks its references
        String sp = entity("TrustedSP", "sp", templateRef("nope") + MD);
        // The SP refers to a missing template, yet no message of any level appears.
        assertEquals(List.of(), texts(validate(load(protocols(
            "<c:SAML1Protocol enabled='false'><c:SAML1IDP>" + sp + "</c:SAML1IDP></c:SAML1Protocol>")))));
        // The same SP under a disabled WS-Fed protocol still yields the unknown-template error,
        // and no other error.
        assertEquals(List.of("Unknown trusted service provider template 'nope'."), errors(validate(load(protocols(
            "<c:WSFedProtocol enabled='false'><c:WSFedIDP>" + sp + "</c:WSFedIDP></c:WSFedProtocol>")))));
    }

    @Test
    void securityTokenOverridesLoadWriteBackAndReplaceByType() throws Exception {
        // The saml entry has a format and an attribute-typed value. The wsfed entry's value has no
        // type attribute.
        CFGSecurityTokenModifiers modifiers = parseModifiers("<c:SecurityTokenModifiers xmlns:c='" + NS + "'>"
            + "<c:Protocol type='saml'><c:NameIdentifierFormat>urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress"
            + "</c:NameIdentifierFormat><c:NameIdentifierValue type='attribute'>mail</c:NameIdentifierValue></c:Protocol>"
            + "<c:Protocol type='wsfed'><c:NameIdentifierValue>fixed</c:NameIdentifierValue></c:Protocol>"
            + "</c:SecurityTokenModifiers>");

        // The lookup ignores case: "SAML" finds the entry typed 'saml', and later "saml" finds the
        // replacement typed "SAML".
        CFGProtocol saml = modifiers.getProtocol("SAML");
        assertEquals("urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress", saml.getNameIdentifierFormat().getFormat());
        assertEquals(IdentifierType.ATTRIBUTE, saml.getNameIdentifierValue().getType());
        // A value with no type attribute reads as CONSTANT.
        assertEquals(IdentifierType.CONSTANT, modifiers.getProtocol("wsfed").getNameIdentifierValue().getType());

        String written = xml(modifiers);
        // CONSTANT is not written out, so an absent type and the default type give the same XML.
        assertFalse(written.contains("constant"), written);
        // A second parse and write must reproduce the first output exactly.
        assertEquals(written, xml(parseModifiers(written)));

        CFGProtocol replacement = new CFGProtocol();
        replacement.setType("SAML");
        // Putting a protocol whose type matches an existing one, ignoring case, removes that entry
        // and appends the new one at the end. That is why the order becomes wsfed, then SAML.
        modifiers.putProtocol(replacement);
        assertEquals(List.of("wsfed", "SAML"), modifiers.getProtocols().stream().map(CFGProtocol::getType)
            .collect(Collectors.toList()));
        assertSame(replacement, modifiers.getProtocol("saml"));
    }

    private static CFGSecurityTokenModifiers parseModifiers(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so that the c: prefix resolves to NS when the modifiers
        // are read from the element.
        factory.setNamespaceAware(true);
        return CFGSecurityTokenModifiers.getFactory().newInstance(
            factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
    }

    private static String xml(XMLBase item) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // The item builds its own element inside the new document, which becomes the only root.
        document.appendChild(item.createElement(document));
        StringWriter out = new StringWriter();
        // A default identity transform. It is used only to compare two serializations with each
        // other, so its exact formatting does not matter.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
        return out.toString();
    }
}
