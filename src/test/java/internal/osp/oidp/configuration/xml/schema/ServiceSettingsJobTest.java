/*
 * Checks that an authentication service's own settings survive the whole configuration cycle,
 * driven through the ConfigTestSupport helpers. Each test builds a service document with service,
 * which wraps a settings fragment under a service whose id is idp. It then parses the document
 * with load and checks the outcome in one of three ways: validate and errors, write and reload, or
 * the copy constructor. Validation results are flattened by report into strings such as "ERROR
 * [context] text", so that expected messages and context paths can be matched exactly. The tests
 * share no state beyond the two constant fragments.
 */
package internal.osp.oidp.configuration.xml.schema;

import static internal.osp.oidp.configuration.ConfigTestSupport.errors;
import static internal.osp.oidp.configuration.ConfigTestSupport.load;
import static internal.osp.oidp.configuration.ConfigTestSupport.reload;
import static internal.osp.oidp.configuration.ConfigTestSupport.service;
import static internal.osp.oidp.configuration.ConfigTestSupport.validate;
import static internal.osp.oidp.configuration.ConfigTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Job: an authentication service's own settings (security, session, cluster, organization,
 * contact, user interface, logout, whitelists, throttling, health check, resource strings, image
 * sets, runtime files, user lookups, listeners, authorization policies, assertion attribute maps)
 * load, validate, resolve their references, write back and copy.
 */
class ServiceSettingsJobTest {

    /**
     * Two file authentication sources, f1 and f2, that authSource references in several tests
     * point at; without them those references would be reported as unknown.
     */
    private static final String FILE_SOURCES =
        "<c:FileAuthenticationSource id='f1' displayName='F1'><c:Reference type='dataSource' refId='{$none}'/></c:FileAuthenticationSource>"
        + "<c:FileAuthenticationSource id='f2' displayName='F2'><c:Reference type='dataSource' refId='{$none}'/></c:FileAuthenticationSource>";

    /**
     * One element for each section, with values that show up in the written XML. ExternalFile
     * lists b.jar before a.jar, so the written a.jar entry shows that files are reordered.
     * Durations are given as bare numbers: inactivityTimeout='20' is expected back as 1200s (20 ×
     * 60), while maxClockSkew='1000' and throttle='5000' come back with an ms suffix.
     */
    private static final String SETTINGS = "<c:Reference type='authSource' refId='f1' decorator='default'/>"
        + "<c:Organization name='Example' displayName='Example Inc.' url='https://example.com'/>"
        + "<c:ContactPerson contactType='technical' givenName='Ann' surName='Lee' emailAddress='ann@example.com'/>"
        + "<c:Security phishingCheck='standard' minDelay='100' maxDelay='2000'><c:HttpCustomHeader>X-One</c:HttpCustomHeader>"
        + "<c:HttpCustomHeader enabled='false'>X-Two</c:HttpCustomHeader></c:Security>"
        + "<c:UserInterface xFrameOptions='DENY'><c:Meta type='named' name='robots'>noindex</c:Meta>"
        + "<c:Meta type='http-equiv' name='refresh'>30</c:Meta><c:Meta type='charset'>UTF-8</c:Meta><c:SmartBanner enabled='false'/></c:UserInterface>"
        + "<c:Cluster maxClockSkew='1000'><c:ClusterCookie cookieSameSite='lax' cookiePath='/nidp'/></c:Cluster>"
        + "<c:Sessions inactivityTimeout='20' maxSessionDataInstances='5'/>"
        + "<c:Logout showLogoutConfirmation='true'><c:RedirectUrl returnParamName='target'>https://app.example.com/bye</c:RedirectUrl>"
        + "<c:RedirectUrl final='true'>https://example.com/done</c:RedirectUrl></c:Logout>"
        + FILE_SOURCES
        + "<c:AssertionAttributeMap id='map1' displayName='Map 1' authTrackingIdAttrName='uid'>"
        + "<c:AssertionAttributeMapEntry localName='uid' samlName='urn:oid:0.9.2342.19200300.100.1.1'/>"
        + "<c:AssertionAttributeMapEntry localName='mail' nameFormat='basic'/></c:AssertionAttributeMap>"
        + "<c:UserLookup id='ul1' displayName='By mail'><c:Equals><c:LookupAttr name='mail'/><c:UserAttr name='email'/></c:Equals></c:UserLookup>"
        + "<c:UserLookup id='ul2' displayName='By uid'><c:SearchFilter>(&amp;(objectClass=person)(uid=jdoe))</c:SearchFilter></c:UserLookup>"
        + "<c:Listener id='lis1' displayName='L1' javaClass='com.example.One' order='1'/>"
        + "<c:Authentication><c:AuthContract id='c1' displayName='C1' uri='urn:c1'><c:Reference type='userLookup' refId='ul2'/></c:AuthContract>"
        + "<c:AuthCard id='card1' displayName='Card 1'><c:Reference type='imageSet' refId='img1'/>"
        + "<c:Reference type='authorizationPolicy' refId='pol1'/><c:Reference type='resourceString' refId='card.name' decorator='Name'/></c:AuthCard>"
        + "<c:UIBranding id='brand1' displayName='Brand'><c:NamedValue name='color'>blue</c:NamedValue></c:UIBranding></c:Authentication>"
        + "<c:ImageSet id='img1' name='Logo'><c:Image src='images/logo.png'/><c:Image locale='de' src='images/logo_de.png'/></c:ImageSet>"
        + "<c:ResourceStringSet id='rs1' name='Texts'><c:ResourceString id='card.name'>Password</c:ResourceString>"
        + "<c:ResourceString id='card.name' locale='de'>Passwort</c:ResourceString></c:ResourceStringSet>"
        + "<c:ThrottleByLdapLoad threshold='80' rejectNewRequests='false' throttle='5000'/>"
        + "<c:HealthCheck interval='120'/>"
        + "<c:ExternalFile path='lib/b.jar'/><c:ExternalFile path='lib/a.jar'/>"
        + "<c:AuthorizationPolicy id='pol1' displayName='Office'><c:Or>"
        + "<c:Equals><c:RequestAttr name='Request.Ip'/><c:Constant>10.0.0.1</c:Constant></c:Equals>"
        + "<c:LessThan type='number'><c:RequestAttr name='Server.TimeOfDay'/><c:Constant>18:00</c:Constant></c:LessThan>"
        + "</c:Or></c:AuthorizationPolicy>"
        + "<c:TargetWhitelist mode='manual'><c:RedirectUrlList><c:Url>https://app.example.com/</c:Url></c:RedirectUrlList></c:TargetWhitelist>"
        + "<c:OriginWhitelist mode='mixed'><c:Origin>https://app.example.com</c:Origin><c:Origin>https://b.example.com:8443</c:Origin></c:OriginWhitelist>";

    /** Each message as "LEVEL [context] text". */
    private static List<String> report(ValidationMessages messages) {
        // Joins level, context path and text in a fixed layout, so assertions compare whole lines
        // and a failure can print the full list.
        return messages.getMessages().stream()
            .map(m -> m.getLevel() + " [" + m.getContextPath() + "] " + m.getText()).collect(Collectors.toList());
    }

    /** The XML without namespace prefixes and declarations: a copied item may use another prefix. */
    private static String unprefixed(String xml) {
        // The first pattern drops prefixed namespace declarations such as xmlns:c="..."; the
        // second strips the prefix from start and end tags, so "</c:Url>" becomes "</Url>".
        // Prefixed attributes and default xmlns declarations are left as they are.
        return xml.replaceAll(" xmlns:\\w+=\"[^\"]*\"", "").replaceAll("<(/?)\\w+:", "<$1");
    }

    /**
     * Full settings: the service must validate cleanly, write stably, read back equal and copy
     * deeply.
     */
    @Test
    void serviceSettingsLoadValidateWriteBackAndCopy() {
        CFGAuthenticationService service = load(service(SETTINGS));
        // The comparison is with an empty list, so the check fails on any error, and the failure
        // shows the error texts.
        assertEquals(List.of(), errors(validate(service)));

        String xml = write(service);
        // Reloading goes through the written XML, so a field the writer leaves out or the reader
        // ignores makes the two services unequal.
        CFGAuthenticationService again = reload(service);
        assertEquals(service, again);
        // Writing the reloaded service must give the same text, character for character, so the
        // written form is stable after one round.
        assertEquals(xml, write(again));
        // Every section is written with its values (a value the writer dropped would also be missing
        // after reading again).
        for (String written : List.of("refId=\"f1\"", "url=\"https://example.com\"", "surName=\"Lee\"", "phishingCheck=\"standard\"",
            "enabled=\"false\">X-Two<", "name=\"refresh\" type=\"http-equiv\">30<", "type=\"charset\">UTF-8<", "<c:SmartBanner enabled=\"false\"/>",
            "maxClockSkew=\"1000ms\"", "cookiePath=\"/nidp\"", "inactivityTimeout=\"1200s\"", "showLogoutConfirmation=\"true\"",
            "final=\"true\">https://example.com/done<", "authTrackingIdAttrName=\"uid\"", "attrname-format:basic",
            "<c:LookupAttr name=\"mail\"/>", "(uid=jdoe))</c:SearchFilter>", "order=\"1\"", ">blue</c:NamedValue>",
            "locale=\"de\" src=\"images/logo_de.png\"", "locale=\"de\">Passwort<", "threshold=\"80\" throttle=\"5000ms\"",
            "interval=\"120s\"", "path=\"lib/a.jar\"", "<c:Constant>18:00</c:Constant>", "mode=\"manual\"",
            ">https://app.example.com/</c:Url>", "mode=\"mixed\"", ">https://b.example.com:8443</")) {
            // The failure text is built by a supplier, only when the check fails.
            assertTrue(xml.contains(written), () -> written + " not in " + xml);
        }

        // Copy constructor; the steps below check both equality and independence from the
        // original.
        CFGAuthenticationService copy = new CFGAuthenticationService(service);
        assertEquals(service, copy);
        // The copy may be written with a different namespace prefix, so both texts are compared
        // without prefixes.
        assertEquals(unprefixed(xml), unprefixed(write(copy)));
        // The copy is validated on its own; its references must still resolve within the copy.
        assertEquals(List.of(), errors(validate(copy)));
        // Changing the copy leaves the original as it was.
        copy.getOriginWhitelist().addOrigin("https://new.example.com");
        // These three changes cover a list member, a plain field set to null and a nested object.
        copy.getTargetWhitelist().setConfigMode(null);
        copy.getUserInterface().getSmartBanner().setEnabled(true);
        // Exact text equality with the first write shows that none of the three changes reached
        // the original.
        assertEquals(xml, write(service));
    }

    /**
     * Reference resolution against the service's own pools, and the errors for references that do
     * not resolve.
     */
    @Test
    void referencesResolveInTheServicePoolsAndUnknownOnesAreReported() {
        // Two authSource references compete for the default: f2 is marked default='true' and f1
        // carries decorator='default'. Resource set rs1 is disabled, and rs2 lists the de text
        // before the text with no locale.
        CFGAuthenticationService service = load(service("<c:Reference type='authSource' refId='f2' default='true'/>"
            + "<c:Reference type='authSource' refId='f1' decorator='default'/>" + FILE_SOURCES
            + "<c:ResourceStringSet id='rs1' enabled='false'><c:ResourceString id='t.desc'>Description</c:ResourceString></c:ResourceStringSet>"
            + "<c:ResourceStringSet id='rs2'><c:ResourceString id='t.name' locale='de'>Name (de)</c:ResourceString>"
            + "<c:ResourceString id='t.name'>Name</c:ResourceString></c:ResourceStringSet>"));
        assertEquals(List.of(), errors(validate(service)));
        // The reference decorated "default" wins over the one marked default.
        assertEquals("f1", service.getDefaultAuthSourceRefId());
        // assertSame checks that the DEFAULT_AUTHENTICATION_SOURCE key resolves to the very
        // instance held under f1, not to an equal copy.
        assertSame(service.getAuthSource("f1"),
            service.resolve("DEFAULT_AUTHENTICATION_SOURCE", ReferenceType.AUTHENTICATION_SOURCE, Object.class));
        // The text for any language is taken first; a disabled set still resolves.
        assertEquals("Name", service.resolve("t.name", ReferenceType.RESOURCE_STRING, String.class));
        // t.desc exists only in the disabled set rs1.
        assertEquals("Description", service.resolve("t.desc", ReferenceType.RESOURCE_STRING, String.class));

        // Five faults: a default that names no source, three authSource references, a user lookup
        // reference at service level, and unknown refIds under AuthContract and AuthCard.
        CFGAuthenticationService broken = load(service("<c:Reference type='authSource' refId='nosuch' decorator='default'/>"
            + "<c:Reference type='authSource' refId='f1'/><c:Reference type='authSource' refId='f2'/>"
            + "<c:Reference type='userLookup' refId='ul1'/>" + FILE_SOURCES
            + "<c:UserLookup id='ul1'><c:SearchFilter>(uid=x)</c:SearchFilter></c:UserLookup>"
            + "<c:Authentication><c:AuthContract id='c1' uri='urn:c1'><c:Reference type='userLookup' refId='ghost'/></c:AuthContract>"
            + "<c:AuthCard id='card1'><c:Reference type='resourceString' refId='no.text' decorator='Name'/></c:AuthCard></c:Authentication>"));
        ValidationMessages messages = validate(broken);
        // The flattened form lets each message be matched together with its context path.
        List<String> report = report(messages);
        assertTrue(report.contains("ERROR [AuthenticationService(id=idp)] Unknown authentication source 'nosuch'."), report::toString);
        // The message counts 2 although three authSource references are given; one of the three
        // carries decorator='default'.
        assertTrue(report.contains("ERROR [AuthenticationService(id=idp)] "
            + "Only one reference of type 'authentication source' is allowed, found 2."), report::toString);
        assertTrue(report.contains("ERROR [AuthenticationService(id=idp)] "
            + "References of type 'user lookup' are not allowed here: user lookup reference 'ul1'."), report::toString);
        assertTrue(report.contains("ERROR [AuthenticationService(id=idp)/Authentication/AuthContract(id=c1)] Unknown user lookup 'ghost'."),
            report::toString);
        // Only the start and end of the path are fixed, so any elements between Authentication/
        // and AuthCard still match.
        assertTrue(report.stream().anyMatch(m -> m.startsWith("ERROR [AuthenticationService(id=idp)/Authentication/")
            && m.endsWith("AuthCard(id=card1)] Unknown resource string 'no.text'.")), report::toString);
        // Exactly five errors, so none of the faults above may give rise to a further error.
        assertEquals(5, errors(messages).size(), report::toString);
    }

    /**
     * Each section's own checks, reported under the context path of the item that failed.
     */
    @Test
    void sectionChecksReportUnderTheItemsContext() {
        // One fault or more per section: Meta tags that lack a name, lack content or have a name
        // they may not have, a legacy cookie, a tracking attribute missing from the map plus a
        // duplicate local name, lookups and policies with no expression, one disabled lookup and
        // one disabled policy, a URL with a fragment and an origin with a path.
        String inner = "<c:UserInterface><c:Meta type='named'>x</c:Meta><c:Meta type='http-equiv' name='refresh'/>"
            + "<c:Meta type='charset' name='x'>UTF-8</c:Meta></c:UserInterface>"
            + "<c:Cluster><c:ClusterCookie legacyCookie='true'/></c:Cluster>"
            + "<c:AssertionAttributeMap id='m1' authTrackingIdAttrName='guid'><c:AssertionAttributeMapEntry localName='uid'/>"
            + "<c:AssertionAttributeMapEntry localName='uid' samlName='other'/></c:AssertionAttributeMap>"
            + "<c:UserLookup id='ul1'/><c:UserLookup id='ul2' enabled='false'/>"
            + "<c:UserLookup id='ul3'><c:Equals><c:UserAttr name='a'/><c:UserAttr name='b'/></c:Equals></c:UserLookup>"
            + "<c:Listener id='lis1' javaClass='com.example.One'/>"
            + "<c:AuthorizationPolicy id='p1'/><c:AuthorizationPolicy id='p2'><c:Not/></c:AuthorizationPolicy>"
            + "<c:AuthorizationPolicy id='p3' enabled='false'/>"
            + "<c:TargetWhitelist><c:RedirectUrlList><c:Url>https://app.example.com/cb#frag</c:Url></c:RedirectUrlList></c:TargetWhitelist>"
            + "<c:OriginWhitelist><c:Origin>https://ok.example.com</c:Origin><c:Origin>https://bad.example.com/path</c:Origin></c:OriginWhitelist>";
        List<String> report = report(validate(load(service(inner))));
        // Common start of every context path below, which begins under the service with id idp.
        String at = "[AuthenticationService(id=idp)/";
        // Policy p1 is expected to give two messages, one text with a final period and one
        // without.
        for (String expected : List.of(
            "ERROR " + at + "UserInterface/Meta] Missing name.",
            "ERROR " + at + "UserInterface/Meta] Missing content",
            "ERROR " + at + "UserInterface/Meta] HTML meta name not allowed",
            "WARNING " + at + "Cluster/ClusterCookie] Attribute legacyCookie: The legacy session cookie format is deprecated and support "
                + "for it will be removed in the future. Please plan your upgrade cycle(s) to eliminate using the legacy session cookie format.",
            "ERROR " + at + "AssertionAttributeMap(id=m1)] "
                + "Specified tracking identifier attribute name is not the local name of an attribute in the map.",
            "ERROR " + at + "AssertionAttributeMap(id=m1)/AssertionAttributeMapEntry(uid->other)] Duplicate identifier 'uid'. The item is disabled.",
            "ERROR " + at + "UserLookup(id=ul1)] Must have either a child matching expression or a child search filter.",
            "WARNING " + at + "Listener(id=lis1)] <Listener> is deprecated and will be removed. There is no replacement.",
            "ERROR " + at + "AuthorizationPolicy(id=p1)] Missing expression",
            "ERROR " + at + "AuthorizationPolicy(id=p1)] Missing expression.",
            "ERROR " + at + "OriginWhitelist] 'https://bad.example.com/path' is not a valid origin string.")) {
            // contains is used rather than list equality, so other messages in the report do not
            // fail this loop.
            assertTrue(report.contains(expected), () -> expected + " not in " + report);
        }
        // ul3 compares two user attributes; only the level and context of the message are fixed.
        assertTrue(report.stream().anyMatch(m -> m.startsWith("ERROR " + at + "UserLookup(id=ul3)]")), report::toString);
        assertTrue(report.stream().anyMatch(m -> m.startsWith("ERROR " + at + "AuthorizationPolicy(id=p2)]")), report::toString);
        // The context is matched by its start only, so any element below TargetWhitelist is
        // accepted.
        assertTrue(report.stream().anyMatch(m -> m.startsWith("ERROR " + at + "TargetWhitelist")
            && m.endsWith("Fragment not allowed in redirect_uri value: https://app.example.com/cb#frag")), report::toString);
        // Disabled items, and a disabled service, are not checked.
        assertFalse(report.stream().anyMatch(m -> m.contains("ul2") || m.contains("p3")), report::toString);
        // Adds enabled='false' to the first id='idp', which is the service element built by
        // service.
        String disabled = service(inner).replaceFirst("id='idp'", "id='idp' enabled='false'");
        // No message at all is expected, not even the warnings, because the service itself is
        // disabled.
        assertEquals(List.of(), report(validate(load(disabled))));
    }

    /**
     * Attribute values that cannot be read as their type are reported, together with the values
     * the attribute accepts.
     */
    @Test
    void valuesThatDoNotReadAsTheirTypeAreReported() {
        String at = "ERROR [AuthenticationService(id=idp)/";
        // Exactly four errors, in this order. Sessions comes before UserInterface in the fragment
        // but is reported after it. The upper bound 2147483647 is Integer.MAX_VALUE.
        assertEquals(List.of(at + "Security] Invalid value \"bogus\" for attribute \"phishingCheck\": expected one of off, standard,"
                + " standardLogOnly, substring, substringLogOnly.",
            at + "UserInterface] Invalid value \"SOMETIMES\" for attribute \"xFrameOptions\": expected one of DENY, SAMEORIGIN, ALLOW-FROM.",
            at + "UserInterface] Invalid value \"maybe\" for attribute \"cookiesHttpOnly\": expected one of true, false, undefined.",
            at + "Sessions] Invalid value \"thirty minutes\" for attribute \"inactivityTimeout\": expected a period from 1 to"
                + " 2147483647 seconds."),
            report(validate(load(service("<c:Security phishingCheck='bogus'/><c:Sessions inactivityTimeout='thirty minutes'/>"
                + "<c:UserInterface xFrameOptions='SOMETIMES' cookiesHttpOnly='maybe'/>")))));
    }

    @Test
    void mitigatedValidationWarnsAndDisablesInsteadOfFailing() {
        // Same kinds of fault as in the section checks: a Meta with no name, a tracking attribute
        // that is not in the map, a lookup with no expression, and the origin 'bad'.
        CFGAuthenticationService service = load(service(
            "<c:UserInterface><c:Meta type='named'>x</c:Meta><c:Meta type='named' name='robots'>noindex</c:Meta></c:UserInterface>"
            + "<c:AssertionAttributeMap id='m1' authTrackingIdAttrName='guid'><c:AssertionAttributeMapEntry localName='uid'/></c:AssertionAttributeMap>"
            + "<c:UserLookup id='ul1'/>"
            + "<c:OriginWhitelist><c:Origin>https://ok.example.com</c:Origin><c:Origin>bad</c:Origin></c:OriginWhitelist>"));
        AuthValidationMessages messages = new AuthValidationMessages();
        // Mitigation must be switched on before validate is called, since validate writes into
        // this messages object.
        messages.setMitigateErrors(true);
        // Called on the service directly with the messages built here, so that the mitigation
        // setting takes effect.
        service.validate(messages);
        List<String> report = report(messages);
        // With mitigation on, the message text gains a note on what is done about the fault.
        assertTrue(report.contains("WARNING [AuthenticationService(id=idp)/OriginWhitelist] 'bad' is not a valid origin string. It will be ignored."),
            report::toString);
        assertTrue(report.contains("WARNING [AuthenticationService(id=idp)/AssertionAttributeMap(id=m1)] Specified tracking identifier "
            + "attribute name is not the local name of an attribute in the map. Authentication tracking across the local provider and "
            + "the remote provider may not work."), report::toString);
        // The invalid origin is left out of the valid list, while the valid one is kept.
        assertEquals(List.of("https://ok.example.com"), List.copyOf(service.getOriginWhitelist().getValidOriginList()));
        // A lookup with no expression is disabled rather than reported as an error.
        assertFalse(service.getUserLookup("ul1").isEnabled());
        // The Meta with no name is left out of the enabled tags, so only robots remains.
        assertEquals(1, service.getUserInterface().getEnabledMetaTags().size());
        assertEquals("robots", service.getUserInterface().getEnabledMetaTags().iterator().next().getName());
    }

    /**
     * Values are normalised while reading, and sections left at their defaults are not written.
     */
    @Test
    void readingNormalisesValuesAndWritingLeavesDefaultsOut() {
        // Wrapped in reload, so every value below must hold after a write and a read as well.
        CFGAuthenticationService service = reload(load(service(
            "<c:Security minDelay='5000' maxDelay='1000'/>"
            + "<c:UserInterface><c:Meta type='named' name='robots'>first</c:Meta><c:Meta type='named' name='ROBOTS'>second</c:Meta></c:UserInterface>"
            + "<c:Cluster maxClockSkew='500'/><c:Sessions defaultTimeout='600'/>"
            + "<c:Logout><c:RedirectUrl final='true'>https://a.example.com/1</c:RedirectUrl>"
            + "<c:RedirectUrl returnParamName='t'>https://b.example.com/</c:RedirectUrl><c:RedirectUrl>https://c.example.com/</c:RedirectUrl>"
            + "<c:RedirectUrl final='true'>https://d.example.com/2</c:RedirectUrl></c:Logout>"
            + "<c:ThrottleByLdapLoad threshold='150' throttle='900000'/>"
            + "<c:ExternalFile path='b.jar'/><c:ExternalFile path='a.jar'/><c:ExternalFile path='b.jar'/>")));
        // The minimum delay is capped at the maximum.
        assertEquals(1000, service.getSecurity().getMinDelay());
        // The maximum keeps its own value; only the minimum moved, from 5000 down to 1000.
        assertEquals(1000, service.getSecurity().getMaxDelay());
        // Meta entries are kept once per type and name, ignoring case.
        assertEquals(List.of("first"), service.getUserInterface().getEnabledMetaTags().stream()
            .map(meta -> meta.getContent()).collect(Collectors.toList()));
        // The legacy session timeout is in seconds.
        assertEquals(600, service.getSession().getInactivityTimeout());
        // A cluster without a cookie has clustering off, and is written back as such.
        assertFalse(service.getCluster().isEnabled());
        // Turning clustering off yields a message at INFORMATION level, not a warning or an error.
        assertTrue(report(validate(service)).contains("INFORMATION [AuthenticationService(id=idp)/Cluster] No clustering is enabled."));
        // Logout keeps returning URLs with a parameter, then only the last final URL.
        assertEquals(List.of("https://b.example.com/", "https://d.example.com/2"), service.getLogout().getRedirectUrls().stream()
            .map(url -> url.getUrl()).collect(Collectors.toList()));
        // The final URL d.example.com/2 survives, so the logout section still has a final URL.
        assertTrue(service.getLogout().hasFinal());
        // A threshold of 150 is held at 100.
        assertEquals(100, service.getThrottleByLdapLoad().getThreshold());
        // A throttle of 900000 ms is held at 600000 ms.
        assertEquals(600000L, service.getThrottleByLdapLoad().getThrottle());
        // Input b.jar, a.jar, b.jar comes out as a.jar, b.jar: the files are sorted and the
        // duplicate is dropped.
        assertEquals(List.of("a.jar", "b.jar"), service.getRuntimeFiles().stream()
            .map(file -> file.getPath()).collect(Collectors.toList()));

        // Sections left at their defaults are not written.
        String xml = write(load(service("<c:UserInterface/><c:Cluster><c:ClusterCookie/></c:Cluster><c:Sessions/>"
            + "<c:HealthCheck/><c:TargetWhitelist/><c:OriginWhitelist/>")));
        // A plain substring check, so "Cluster" also rules out ClusterCookie being written.
        for (String section : List.of("UserInterface", "Cluster", "Sessions", "HealthCheck", "TargetWhitelist", "OriginWhitelist")) {
            assertFalse(xml.contains(section), xml);
        }
        // With no Cluster element, clustering is on, unlike the Cluster without a cookie above.
        assertTrue(load(service("")).getCluster().isEnabled());

        // A sole HTTP-only setting is written, and an authority without IdToken keeps the default scope.
        service = reload(load(service("<c:UserInterface cookiesHttpOnly='true'/><c:AuthorizationPolicy id='p1' displayName='P'>"
            + "<c:Authority url='https://auth.example.com/'/></c:AuthorizationPolicy>")));
        // A HTTP-only setting given alone in UserInterface is still written and read back as TRUE.
        assertEquals(TernaryValue.TRUE, service.getUserInterface().getCookiesHttpOnly());
        // Copied into a list so that the order of the default scope values is checked too.
        assertEquals(List.of("profile", "email", "phone", "address"),
            List.copyOf(service.getAuthPolicy("p1").getAuthority().getIdTokenDef().getScope()));
    }
}
