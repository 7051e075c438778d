/*
 * Tests how the authentication configuration loads, validates, writes back and copies: contracts,
 * contract groups, auth cards, brandings and every contract executable kind. Each test builds XML
 * from the small string helpers and turns it into a service through the support's service/load or
 * through auth. It then checks the error texts from validate and errors, or checks every message
 * with mitigation switched on through mitigated. Round-trip checks write a service, reload or copy
 * it, and require the second write to equal the first. SOURCES supplies the data source and the
 * two authentication sources that methods reference by id.
 */
package internal.osp.oidp.configuration.xml.schema;

import static internal.osp.oidp.configuration.ConfigTestSupport.errors;
import static internal.osp.oidp.configuration.ConfigTestSupport.load;
import static internal.osp.oidp.configuration.ConfigTestSupport.service;
import static internal.osp.oidp.configuration.ConfigTestSupport.validate;
import static internal.osp.oidp.configuration.ConfigTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.osp.framework.configuration.ConfigurationUtil;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.host.ConfigLoader;
import internal.osp.oidp.configuration.auth.AuthClassType;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Job "contracts and authentication methods": the Authentication element with its contracts,
 * contract groups, auth cards, brandings, captchas and contract executables.
 */
class ContractsJobTest {

    /** Sources the executables refer to. */
    private static final String SOURCES = "<c:FileDataSource id='ds' path='/tmp' filename='users.txt'>"
        + "<c:Field index='0' unique='true' use='naming'/><c:Field index='1' use='password'/></c:FileDataSource>"
        + "<c:FileAuthenticationSource id='file'>" + ref("dataSource", "ds") + "</c:FileAuthenticationSource>"
        + "<c:IDPAuthenticationSource id='idps'>" + ref("dataSource", "ds") + "</c:IDPAuthenticationSource>";

    /** Every contract executable kind, each with what its own checks ask for. */
    private static final String EXECUTABLES = exe("PasswordAuthentication", "pw", ref("authSource", "file")
            + "<c:DisplayLink url='https://help.example.com/' displayNameResourceId='help'/>")
        + exe("PasswordWithContractSelectAuthentication", "pwcs", ref("authSource", "file"))
        + exe("ProtectedPasswordAuthentication", "ppw", ref("authSource", "file"))
        + exe("SilentNamePasswordAuthentication", "snp", ref("authSource", "file"))
        + exe("ContractSelectAuthentication", "cs", "") + exe("X509Authentication", "x509", "")
        + exe("SpnegoAuthentication", "spn", ref("authContract", "pwc"))
        + exe("KerberosTokenAuthentication", "krb", "")
        + exe("IDPAuthentication", "idpa", ref("authSource", "idps"))
        + exe("IDPAdministratorMapping", "iam", "") + exe("IDPIntroduction", "intro", "")
        + exe("IDPSelection", "sel", "") + exe("OAuth2Authentication", "oa2", "")
        + exe("OpenIdAuthentication", "oidc", "") + "<c:RedirectAuthentication id='redir' target='https://sso.example.com/'/>"
        + exe("HttpBasicAuthentication", "hb", "") + exe("HttpProtectedBasicAuthentication", "hpb", "")
        + exe("BearerTokenAuthentication", "bt", "") + exe("SSPRChecks", "sspr", "")
        + exe("SelectPrincipal", "sp", ref("authSource", "file"))
        + exe("BootstrapUserConfig", "boot", ref("dataSource", "ds"))
        + exe("ImportPrincipal", "imp", ref("authSource", "file"))
        + exe("InterTenantAuthNotification", "itn", "")
        + "<c:PrincipalMapping id='pm' destNameAttrName='uid'>" + ref("authSource", "file", "destId")
        + "</c:PrincipalMapping>"
        + exe("PrincipalProvisioning", "pp", ref("authSource", "file"))
        + exe("PrincipalValidator", "pv", equalsUserAttr("status", "active"))
        + exe("RoleMapping", "rm", "<c:RoleName>admin</c:RoleName>" + equalsUserAttr("group", "admins"))
        + exe("RoleAssignment", "ra", "<c:RoleName>admin</c:RoleName><c:PrincipalId>alice</c:PrincipalId>");

    /**
     * Yields a plain reference, e.g. ref("authSource", "file") gives "<c:Reference
     * type='authSource' refId='file'/>"; the quotes are single so the result can sit inside
     * attribute-free element text.
     */
    private static String ref(String type, String refId) {
        return "<c:Reference type='" + type + "' refId='" + refId + "'/>";
    }

    /**
     * The decorator picks the reference's role, e.g. "default" or "Password" for default
     * contracts, "destId" for a principal mapping source, "Name"/"Description" for card resource
     * strings.
     */
    private static String ref(String type, String refId, String decorator) {
        return "<c:Reference type='" + type + "' refId='" + refId + "' decorator='" + decorator + "'/>";
    }

    /**
     * Every element it builds has the shape "<c:Tag id='..." which the regex in the whole-job test
     * relies on; an empty inner gives an element with no children, e.g. exe("X509Authentication",
     * "x509", "") gives "<c:X509Authentication id='x509'></c:X509Authentication>".
     */
    private static String exe(String tag, String id, String inner) {
        return "<c:" + tag + " id='" + id + "'>" + inner + "</c:" + tag + ">";
    }

    /**
     * Builds the operator expression that PrincipalValidator and RoleMapping need; without one
     * they report "Missing expression.".
     */
    private static String equalsUserAttr(String name, String value) {
        return "<c:Equals><c:UserAttr name='" + name + "'/><c:Constant>" + value + "</c:Constant></c:Equals>";
    }

    /**
     * A null uri omits the attribute altogether, which is how tests provoke "Missing contract
     * URI." and, under mitigation, a generated urn:uuid URI.
     */
    private static String contract(String id, String uri, String inner) {
        return "<c:AuthContract id='" + id + "'" + (uri == null ? "" : " uri='" + uri + "'") + ">" + inner
            + "</c:AuthContract>";
    }

    /** A service holding the sources, a password method and the given Authentication content. */
    private static CFGAuthenticationService auth(String attrs, String inner) {
        // The attrs string is pasted right after the element name, so it must start with a space,
        // e.g. " allowDisabledContracts='true'". The password method "pw" is always appended after
        // inner, so any inner element with id "pw" collides with it and is reported as a duplicate
        // identifier.
        return load(service(SOURCES + "<c:Authentication" + attrs + ">" + inner
            + exe("PasswordAuthentication", "pw", ref("authSource", "file")) + "</c:Authentication>"));
    }

    /** Validates as the server does, with the server's messages set to mitigate errors where the code can. */
    private static List<String> mitigated(CFGAuthenticationService service) {
        // A fresh messages object per call keeps mitigation scoped to this validation only.
        AuthValidationMessages messages = new AuthValidationMessages();
        // Must be set before validating: with it on, messages gain repair suffixes such as
        // "Truncating identifier." and the service is changed in place.
        messages.setMitigateErrors(true);
        service.validate(messages);
        // Both validation passes add to the same messages object, so the returned list holds the
        // texts of both.
        service.validate(ConfigLoader.NO_OUTSIDE_ITEMS, messages);
        // Levels are dropped, so warnings and errors are mixed; callers match on exact text.
        return messages.getMessages().stream().map(ValidationMessage::getText).collect(Collectors.toList());
    }

    @Test
    void wholeJobLoadsValidatesWritesBackAndCopies() {
        // One Authentication holding everything at once: group "grp" is the default and lists
        // contract pwc and card card1, pwc declares an equivalency to urn:c:x509 which x509c owns,
        // and all executables of EXECUTABLES are present.
        CFGAuthenticationService service = load(service(SOURCES + "<c:Authentication>"
            + ref("authContractOrGroup", "grp", "default") + "<c:UIBranding id='brand'/><c:Captcha id='cap'/>"
            + contract("pwc", "urn:c:pw", ref("contractExecutable", "pw") + ref("uiBranding", "brand")
                + "<c:AuthCard id='card1'/><c:AuthContractEquivalencyList><c:AuthContractEquivalency"
                + " equivalentTo='urn:c:x509'>" + ref("authSource", "file") + "</c:AuthContractEquivalency>"
                + "</c:AuthContractEquivalencyList><c:StepUpNotification notify='false'/>")
            + contract("x509c", "urn:c:x509", ref("contractExecutable", "x509"))
            + "<c:ExternalHandler id='eh'/><c:AuthContractGroup id='grp' uri='urn:g:1'>"
            + "<c:AuthContractGroupEntry order='1' default='true'>" + ref("authContract", "pwc")
            + "</c:AuthContractGroupEntry><c:AuthContractGroupEntry order='2'>" + ref("authCard", "card1")
            + "</c:AuthContractGroupEntry></c:AuthContractGroup>" + EXECUTABLES + "</c:Authentication>"));

        // The whole valid job must produce no errors; warnings are allowed since errors keeps only
        // error-level messages.
        assertEquals(List.of(), errors(validate(service)));
        CFGAuthentication auth = service.getAuthentication();
        Set<String> expected = new TreeSet<>();
        // Collects the tag of each top-level executable; Reference elements start with "type=" and
        // nested DisplayLink, RoleName or Equals carry no id, so only executables match.
        Matcher tags = Pattern.compile("<c:(\\w+) id=").matcher(EXECUTABLES);
        while (tags.find()) {
            expected.add("CFG" + tags.group(1));
        }
        // Guards the regex: a missed or added executable changes this count.
        assertEquals(28, expected.size());
        // Each loaded executable's class name must be "CFG" plus its XML tag; set comparison
        // ignores order and repeats.
        assertEquals(expected, auth.getContractExecutables().stream().map(e -> e.getClass().getSimpleName())
            .collect(Collectors.toCollection(TreeSet::new)));
        assertTrue(auth.getLocalAuthContract("pwc").isEnabled());
        // Resolving the default reference's id as contract-or-group must return the very group
        // instance looked up by id.
        assertSame(auth.getAuthContractGroupById("grp"),
            auth.resolve("grp", ReferenceType.AUTH_CONTRACT_OR_GROUP, Object.class));

        String xml = write(service);
        // Write, reload, write again: the second output must be identical, so no attribute is lost
        // or reordered.
        assertEquals(xml, write(load(xml)));
        assertEquals(List.of(), errors(validate(load(xml))));
        // Both the copy constructor and ConfigurationUtil.copyOf must carry every part of the
        // service, shown by identical output.
        assertEquals(xml, write(new CFGAuthenticationService(service)));
        assertEquals(xml, write(ConfigurationUtil.copyOf(service)));
    }

    @Test
    void contractChecksReportDuplicatesMissingUrisAndUnresolvedMethods() {
        // Four contracts in document order: a (urn:same), b (urn:same, two brandings), a again (no
        // URI, unknown method) and d (no method at all).
        CFGAuthenticationService service = auth("", contract("a", "urn:same", ref("contractExecutable", "pw"))
            + contract("b", "urn:same", ref("contractExecutable", "pw") + ref("uiBranding", "u1")
                + ref("uiBranding", "u2"))
            + contract("a", null, ref("contractExecutable", "nope")) + contract("d", "urn:d", "")
            + "<c:UIBranding id='u1'/><c:UIBranding id='u2'/>");
        ValidationMessages messages = validate(service);
        List<String> errors = errors(messages);

        assertTrue(errors.contains("Two or more contracts have the same contract URI: urn:same"), errors::toString);
        assertTrue(errors.contains("Missing contract URI."), errors::toString);
        assertTrue(errors.contains("Duplicate identifier \"a\"."), errors::toString);
        assertTrue(errors.contains("Unknown contract executable 'nope'."), errors::toString);
        assertTrue(errors.contains("Only one reference of type 'UI branding' is allowed, found 2."), errors::toString);
        // Exactly five errors: contract d's lack of a method is only a warning.
        assertEquals(5, errors.size(), errors::toString);
        // a contract without an enabled method is switched off, with a warning under its context
        List<CFGAuthContract> contracts = List.copyOf(service.getAuthentication().getAuthLocalContracts());
        assertFalse(contracts.get(3).isEnabled());
        assertFalse(contracts.get(2).isEnabled());
        // b stays enabled despite its branding error, since it still has the enabled method pw.
        assertTrue(contracts.get(1).isEnabled());
        // The warning is matched by level and context path as well, not only by text.
        assertTrue(messages.getMessages().stream().anyMatch(m -> !m.isError()
            && m.getContextPath().endsWith("Authentication/AuthContract(id=d)")
            && m.getText().equals("Contains no enabled contract executable. Forcing this contract to \"disabled\".")));
    }

    @Test
    void legacyContractTimeoutIsInMinutes() {
        // The legacy timeout attribute counts minutes: 45 minutes is 45 × 60 = 2700 seconds, which
        // is over the limit for AAL2.
        CFGAuthenticationService service = auth("", "<c:AuthContract id='a' uri='urn:a' timeout='45' aal='AAL2'>"
            + ref("contractExecutable", "pw") + "</c:AuthContract>");
        assertTrue(validate(service).getMessages().stream().anyMatch(m -> m.getText().startsWith(
            "The configured session inactivity time out is larger than the maximum allowed by the configured AAL.")));
        // Writing converts the legacy value to the current attribute in seconds, 2700s.
        assertTrue(write(service).contains("inactivityTimeout=\"2700s\""), write(service));
    }

    @Test
    void defaultContractMustNameAnEnabledContractOrGroup() {
        // Inserts enabled='false' right after the tag name of an otherwise valid contract.
        String off = contract("off", "urn:off", ref("contractExecutable", "pw")).replace("<c:AuthContract",
            "<c:AuthContract enabled='false'");
        // Names the same disabled contract twice, once as the overall default and once as the
        // password default.
        String defaults = ref("authContractOrGroup", "off", "default") + ref("authContractOrGroup", "off", "Password");

        // An unknown target gives two errors, one for the unresolved reference and one for the
        // unusable default.
        assertEquals(List.of("Unknown authentication contract or contract group 'nope'.",
            "Default Contract with ref id \"nope\" and decorator \"default is disabled or unresolvable."),
            errors(validate(auth("", ref("authContractOrGroup", "nope", "default")))));
        // Without allowDisabledContracts both defaults naming a disabled contract are errors.
        assertEquals(List.of("Default Contract with ref id \"off\" and decorator \"default is disabled or unresolvable.",
            "Default Contract with ref id \"off\" and decorator \"Password is disabled or unresolvable."),
            errors(validate(auth("", defaults + off))));
        // allowing disabled contracts lets a per-type default name one, but never the "default" one
        assertEquals(List.of("Default Contract with ref id \"off\" and decorator \"default is disabled or unresolvable."),
            errors(validate(auth(" allowDisabledContracts='true'", defaults + off))));

        // deprecated decorators are moved to the current ones, with a warning each
        CFGAuthenticationService legacy = auth("", ref("authContractOrGroup", "a", "defaultContract")
            + ref("authContractOrGroup", "a", "defaultContractNP") + contract("a", "urn:a", ref("contractExecutable", "pw")));
        // Two legacy decorators must validate without errors, leaving one warning each.
        ValidationMessages messages = validate(legacy);
        assertEquals(List.of(), errors(messages));
        assertEquals(2, messages.getMessages().stream().filter(m -> m.getText().startsWith(
            "The default contract decorator value \"defaultContract")).count());
        // defaultContract became the overall default and defaultContractNP the password-type
        // default, both naming a.
        CFGAuthentication auth = legacy.getAuthentication();
        assertEquals("a", auth.getDefaultContractRefId());
        assertEquals("a", auth.getDefaultContractRefId(AuthClassType.PASSWORD));
        String xml = write(legacy);
        // Write-back uses only the current decorators; the old names are gone entirely.
        assertTrue(xml.contains("decorator=\"default\"") && xml.contains("decorator=\"Password\""), xml);
        assertFalse(xml.contains("defaultContract"), xml);
    }

    @Test
    void contractGroupChecksUriDefaultsAndEntries() {
        // a group with errors is disabled and its references are not checked; group g4 has only wrong references
        ValidationMessages messages = validate(auth("", contract("a", "urn:a", ref("contractExecutable", "pw"))
            + "<c:AuthContractGroup id='g1'><c:AuthContractGroupEntry order='1'>" + ref("authContract", "a")
            + "</c:AuthContractGroupEntry><c:AuthContractGroupEntry order='2'>" + ref("authorizationPolicy", "pol")
            + "</c:AuthContractGroupEntry></c:AuthContractGroup>"
            + "<c:AuthContractGroup id='g2' uri='urn:g2'><c:AuthContractGroupEntry order='1' default='true'>"
            + ref("authContract", "a") + "</c:AuthContractGroupEntry><c:AuthContractGroupEntry order='2'"
            + " default='true'>" + ref("authContract", "a") + "</c:AuthContractGroupEntry></c:AuthContractGroup>"
            + "<c:AuthContractGroup id='g2' uri='urn:g3'><c:AuthContractGroupEntry default='true'>"
            + ref("authContract", "a") + "</c:AuthContractGroupEntry></c:AuthContractGroup>"
            + "<c:AuthContractGroup id='g4' uri='urn:g4'><c:AuthContractGroupEntry order='1' default='true'>"
            + ref("authContract", "a") + ref("authorizationPolicy", "pol") + "</c:AuthContractGroupEntry>"
            + "<c:AuthContractGroupEntry order='2'>" + ref("authContract", "nope") + "</c:AuthContractGroupEntry>"
            + "</c:AuthContractGroup>"));
        List<String> errors = errors(messages);

        // Matched over all messages, not only errors; g1's note has no URI in parentheses because
        // it has none.
        assertTrue(messages.getMessages().stream().map(ValidationMessage::getText).collect(Collectors.toList())
            .containsAll(List.of("AuthContractGroup is disabled due to configuration errors.",
                "AuthContractGroup(urn:g2) is disabled due to configuration errors.")), messages.getMessages()::toString);
        assertTrue(errors.contains("Missing contract group URI."), errors::toString);
        assertTrue(errors.contains("No entries marked as \"default\"."), errors::toString);
        assertTrue(errors.contains("Multiple entries marked as \"default\". Only a single default entry is allowed."),
            errors::toString);
        // An entry whose only reference is an authorization policy counts as having neither a
        // contract nor a card.
        assertTrue(errors.contains(
            "Has neither an authentication contract reference nor an authentication card reference."), errors::toString);
        assertTrue(errors.contains("Unknown authorization policy 'pol'."), errors::toString);
        assertTrue(errors.contains("Unknown authentication contract 'nope'."), errors::toString);
        assertTrue(errors.contains("Duplicate identifier \"g2\"."), errors::toString);
    }

    @Test
    void authCardChecksIdLengthDuplicatesAndDecorators() {
        // One character over the maximum, which the messages show to be 256.
        String longId = "x".repeat(CFGAuthCard.MAX_AUTH_CARD_ID_LENGTH + 1);
        // "card" is declared inside contract a and again at top level, making a duplicate; c2's
        // resource string is both unknown and has a decorator outside Description and Name.
        String cards = contract("a", "urn:a", ref("contractExecutable", "pw") + "<c:AuthCard id='card'/>")
            + "<c:AuthCard id='card'/><c:AuthCard id='" + longId + "'/><c:AuthCard id='c2'>"
            + ref("resourceString", "rs", "Other") + "</c:AuthCard>";

        // Compared exactly and in order, so these four cases each produce one error.
        assertEquals(List.of("Card identifier is too long (maximum length is 256).", "Duplicate identifier \"card\".",
            "Unknown resource string 'rs'.", "Invalid decorator attribute value. Got Other. Expected one of "
                + "[Description, Name]."), errors(validate(auth("", cards))));

        // with errors mitigated the identifier is cut to the maximum length and the decorator ignored
        CFGAuthenticationService service = auth("", cards);
        List<String> texts = mitigated(service);
        assertTrue(texts.contains("Card identifier is too long (maximum length is 256). Truncating identifier."),
            texts::toString);
        assertTrue(texts.contains("Invalid decorator attribute value. Got Other. Expected one of [Description, Name]."
            + " Reference will be ignored."), texts::toString);
        // After truncation the card is found under its first 256 characters.
        assertEquals(longId.substring(0, 256),
            service.getAuthentication().getAuthCard(longId.substring(0, 256)).getId());
    }

    @Test
    void methodsCheckTheirOwnRulesAndReferences() {
        // The appended pw collides with BootstrapUserConfig "pw"; spn has no contract reference,
        // while spn2 names the placeholder "{$AnyContract}".
        List<String> errors = errors(validate(auth("", exe("RoleMapping", "rm", "<c:RoleName>r</c:RoleName>")
            + exe("PrincipalValidator", "pv", "")
            + exe("PrincipalMapping", "pm1", ref("authSource", "file", "destId"))
            + "<c:PrincipalMapping id='pm2' destNameAttrName='uid'>" + ref("authSource", "file", "destId")
            + "<c:SearchFilter>(uid=x)</c:SearchFilter></c:PrincipalMapping>"
            + exe("PrincipalMapping", "pm3", "<c:SearchFilter>(uid=x)</c:SearchFilter>")
            + exe("PasswordAuthentication", "pw2", ref("authSource", "nope"))
            + exe("IDPAuthentication", "idpa", "") + exe("SpnegoAuthentication", "spn", "")
            + exe("SpnegoAuthentication", "spn2", ref("authContract", "{$AnyContract}"))
            + "<c:PrincipalProvisioning id='pp' updateExistingPrincipal='true'>" + ref("authSource", "file")
            + "</c:PrincipalProvisioning>" + exe("BootstrapUserConfig", "pw", ref("dataSource", "ds")))));

        // An exact, ordered list: only one missing-contract error appears and no unknown-contract
        // one, so the placeholder on spn2 is accepted.
        assertEquals(List.of("Missing expression.", "Missing expression.",
            "Must have one of: an expression defined with operator elements, or a SearchFilter element, or a "
                + "Destiniation ID Name attribute.",
            "Only one of the following elements allowed: an expression defined with operator elements, or a "
                + "SearchFilter element, or a Destiniation ID Name attribute.",
            "Must have one of: an expression defined with operator elements, or a SearchFilter element, or a "
                + "Destiniation ID Name attribute.",
            "Either a matching expression or a reference to a user lookup instance must be supplied.",
            "Duplicate identifier \"pw\".",
            "Missing reference of type 'authentication source' with decorator 'destId'.",
            "Unknown authentication source 'nope'.",
            "At least one enabled authentication source must be referenced.",
            "At least one IDPAuthenticationSource must be referenced.",
            "Missing reference of type 'authentication contract'."), errors);
    }

    @Test
    void passwordMethodWritesAndValidatesEachDisplayLinkOnce() {
        // The link has a URL but no display name resource id.
        CFGAuthenticationService service = auth("", exe("PasswordAuthentication", "help",
            ref("authSource", "file") + "<c:DisplayLink url='https://help.example.com/a'/>"));
        // Exactly one such message proves the link is validated once, not once per pass.
        assertEquals(1, validate(service).getMessages().stream()
            .filter(m -> m.getText().equals("Missing display name resource identifier.")).count());
        String xml = write(service);
        // Splitting on the element start gives n + 1 parts for n links, e.g. "a<c:DisplayLink b"
        // splits into two parts, so 2 means exactly one link was written.
        assertEquals(2, xml.split("<c:DisplayLink ").length, xml);
        assertEquals(xml, write(load(xml)));
    }

    @Test
    void writeBackOfFrameTargetGroupEntryOrderZeroAndEmptyRuleResultReadsWithoutError() {
        // Three write-back cases in one service: a sign-in help link with a frame target, a group
        // entry with order 0, and a rule whose Result is empty; the Java text "\\s+" puts \s+ into
        // the XML.
        String xml = write(load(service(SOURCES + "<c:Logout><c:LandingPage><c:SignInHelp url='https://help.example.org/'"
            + " target='helpFrame' displayNameResourceId='help'/></c:LandingPage></c:Logout><c:Authentication>"
            + contract("a", "urn:a", ref("contractExecutable", "pw")) + "<c:AuthContractGroup id='g' uri='urn:g'>"
            + "<c:AuthContractGroupEntry order='0' default='true'>" + ref("authContract", "a")
            + "</c:AuthContractGroupEntry></c:AuthContractGroup><c:PrincipalProvisioning id='pp'>" + ref("authSource", "file")
            + "<c:AttributeMapEntry localName='cn' targetAttrName='cn'><c:Transformation><c:Rule><c:Pattern>\\s+"
            + "</c:Pattern><c:Result></c:Result></c:Rule></c:Transformation></c:AttributeMapEntry></c:PrincipalProvisioning>"
            + exe("PasswordAuthentication", "pw", ref("authSource", "file")) + "</c:Authentication>")));
        assertTrue(xml.contains("target=\"helpFrame\""), xml);
        // The written form must reload without errors and write identically again.
        assertEquals(List.of(), errors(validate(load(xml))));
        assertEquals(xml, write(load(xml)));
    }

    @Test
    void redirectWithoutTargetIsReported() {
        // Exactly one error: the missing target is the redirect method's only problem.
        assertEquals(List.of("Missing required attribute \"target\"."),
            errors(validate(auth("", "<c:RedirectAuthentication id='redir'/>"))));
    }

    @Test
    void definitionsReportRepeatedChildrenAndDeprecatedAttributes() {
        // Level and text are joined so one list can check both the warning and the error.
        List<String> report = validate(auth("", "<c:AuthContract id='a' uri='urn:a' timeout='5'>"
            + ref("contractExecutable", "pw") + "<c:StepUpNotification/><c:StepUpNotification/></c:AuthContract>"))
            .getMessages().stream().map(m -> m.getLevel() + " " + m.getText()).collect(Collectors.toList());
        // The repeated-element error names the element with the cfgo prefix even though the input
        // uses c.
        assertTrue(report.containsAll(List.of("WARNING Attribute \"timeout\" is deprecated. Use instead \"inactivityTimeout\"",
            "ERROR Element <cfgo:StepUpNotification> may occur at most 1 time(s) but occurs 2 times.")), report::toString);
    }

    @Test
    void mitigationRepairsWhatItCanAndDisablesTheRest() {
        // Default reference to g1, which has no URI and no default entry; a and b share urn:same;
        // c has no URI and only rm, which lacks its expression.
        CFGAuthenticationService service = auth("", ref("authContractOrGroup", "g1", "default")
            + contract("a", "urn:same", ref("contractExecutable", "pw"))
            + contract("b", "urn:same", ref("contractExecutable", "pw"))
            + contract("c", null, ref("contractExecutable", "rm"))
            + exe("RoleMapping", "rm", "<c:RoleName>r</c:RoleName>")
            + "<c:AuthContractGroup id='g1'><c:AuthContractGroupEntry order='1'>" + ref("authContract", "a")
            + "</c:AuthContractGroupEntry></c:AuthContractGroup>");
        List<String> texts = mitigated(service);
        CFGAuthentication auth = service.getAuthentication();

        // duplicate and missing URIs are replaced by random URNs, the first holder keeps its URI
        assertTrue(texts.contains("Two or more contracts have the same contract URI: urn:same. A randomly-generated URI"
            + " will be set on contracts other than the first."), texts::toString);
        // The first contract holding a shared URI keeps it.
        assertEquals("urn:same", auth.getLocalAuthContract("a").getUri());
        assertTrue(auth.getLocalAuthContract("b").getUri().startsWith("urn:uuid:"));
        // The URIs generated for b and c differ from each other.
        assertNotEquals(auth.getLocalAuthContract("b").getUri(), auth.getLocalAuthContract("c").getUri());
        assertTrue(auth.getLocalAuthContract("c").getUri().startsWith("urn:uuid:"));
        // the role mapping in error is disabled, and so is the contract that only had it
        assertFalse(auth.getContractExecutable("rm").isEnabled());
        // c loses its only method, so it is disabled too.
        assertFalse(auth.getLocalAuthContract("c").isEnabled());
        // the group gets a URN and a warning for its missing default; it stays usable as the default
        assertTrue(auth.getAuthContractGroupById("g1").getUri().startsWith("urn:uuid:"));
        assertTrue(texts.contains("No entries marked as \"default\". The first entry in order will be considered the"
            + " default."), texts::toString);
        assertTrue(auth.getAuthContractGroupById("g1").isEnabled(), texts::toString);
        // No default-contract error appears, since the repaired, still enabled g1 remains a valid
        // default.
        assertFalse(texts.stream().anyMatch(t -> t.startsWith("Default Contract")), texts::toString);
    }
}
