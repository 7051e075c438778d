/*
 * Loads authentication services holding authentication sources and their plugins through the
 * shared helpers. The tests check which class each source and plugin element becomes, which values
 * and defaults survive writing and re-reading, and the exact messages validation reports. The
 * source, ref and messages helpers build XML snippets and flatten messages into context-path and
 * text pairs, so whole lists can be compared. ALL_KINDS holds one source of each kind, each
 * referring to the data source ds, plus a decorated reference naming the default source. Some
 * tests validate with a mitigating collector to see errors turned into warnings.
 */
package internal.osp.oidp.configuration.authsource;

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
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.authsource.file.CFGFileAuthenticationSource;
import internal.osp.oidp.configuration.authsource.idp.CFGIDPAuthenticationSource;
import internal.osp.oidp.configuration.authsource.importedprincipal.CFGImportedPrincipalAuthenticationSource;
import internal.osp.oidp.configuration.authsource.jdbc.CFGJDBCIAuthenticationSource;
import internal.osp.oidp.configuration.authsource.ldap.CFGLDAPAuthenticationSource;
import internal.osp.oidp.configuration.authsource.oauth2.CFGOAuth2AuthenticationSource;
import internal.osp.oidp.configuration.authsource.oauth2.CFGOAuth2ClientAuthenticationSource;
import internal.osp.oidp.configuration.authsource.oauth2.oidc.CFGOpenIdAuthenticationSource;
import internal.osp.oidp.configuration.authsource.plugin.CFGDateValidityAuthPlugin;
import internal.osp.oidp.configuration.authsource.plugin.CFGPasswordAuthPlugin;
import internal.osp.oidp.configuration.authsource.plugin.CFGStatusAuthPlugin;
import internal.osp.oidp.configuration.authsource.plugin.jdbci.CFGJDBCProcAccountStatusPlugin;
import internal.osp.oidp.configuration.authsource.plugin.jdbci.CFGJDBCProcAuthPlugin;
import internal.osp.oidp.configuration.authsource.plugin.jdbci.CFGJDBCUserAuthPlugin;
import internal.osp.oidp.configuration.authsource.selection.CFGSelectionAuthenticationSource;
import internal.osp.oidp.configuration.authsource.spnego.CFGKerberosAuthenticationSource;
import internal.osp.oidp.configuration.authsource.x509.CFGX509AuthenticationSource;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;
import internal.osp.oidp.configuration.xml.schema.CFGAuthenticationService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Job 9: authentication sources (OidpAuthSourceFactory) and their plugins
 * (OidpAuthSourcePluginFactory), loaded through the service as the server loads them.
 */
class AuthSourcesJobTest {

    /**
     * The one data source every source below refers to as ds; no data-source error is expected for
     * any kind of source that refers to it.
     */
    private static final String DS = "<c:OAuth2ClientDataSource id='ds' displayName='DS'/>";

    /**
     * The two URL elements an OAuth2 source needs; without them validation reports one error for
     * each, as the source-checks test shows.
     */
    private static final String URLS = "<c:Url id='GetAuthCodeUrl' type='GetAuthCodeUrl'>https://as/auth</c:Url>"
        + "<c:Url id='ResolveAuthCodeUrl' type='ResolveAuthCodeUrl'>https://as/token</c:Url>";

    /** A source element of the kind, with the given attributes and children. */
    private static String source(String kind, String id, String attrs, String children) {
        // The element name is the kind plus AuthenticationSource and the display name repeats the
        // id; attrs goes in verbatim, so an empty string only leaves a space before the closing
        // bracket. For example, LDAP with id a and no children gives an empty
        // LDAPAuthenticationSource element with id a.
        return "<c:" + kind + "AuthenticationSource id='" + id + "' displayName='" + id + "' " + attrs + ">"
            + children + "</c:" + kind + "AuthenticationSource>";
    }

    /** A source element of the kind referring to the data source "ds". */
    private static String source(String kind, String id, String attrs) {
        // Shorthand whose only child is a reference to ds; a source that needs other children uses
        // the four-argument form and adds that reference itself.
        return source(kind, id, attrs, ref("dataSource", "ds"));
    }

    private static String ref(String type, String refId) {
        return "<c:Reference type='" + type + "' refId='" + refId + "'/>";
    }

    /** "context: text" of each message at the level. */
    private static List<String> messages(ValidationMessages messages, ValidationMessage.Level level) {
        // Each entry reads context path, colon, text, for example
        // AuthenticationService(id=idp)/KerberosAuthenticationSource(id=k): Missing reference of
        // type 'data source'., so the expected lists state both where and what.
        return messages.getMessages().stream().filter(m -> m.getLevel() == level)
            .map(m -> m.getContextPath() + ": " + m.getText()).collect(Collectors.toList());
    }

    /**
     * The first reference marks ldap as the default source through its decorator. The JDBCI and
     * File sources carry three explicit plugins each, and jdbc turns automatic plugin
     * configuration off. The OpenId source sets the request-object method to request_uri and uses
     * the ID token for principal serialization.
     */
    private static final String ALL_KINDS = service(
        "<c:Reference type='authSource' refId='ldap' decorator='default'/>" + DS
            + source("LDAP", "ldap", "restrictToContexts='false'", ref("dataSource", "ds")
                + "<c:PrincipalDisplayNameAttr>cn</c:PrincipalDisplayNameAttr>"
                + "<c:NamingAttr name='uid' use='search'/><c:Context context='o=org' scope='sub'/>")
            + source("JDBCI", "jdbc", "pluginAutoConfig='false'", ref("dataSource", "ds")
                + "<c:JDBCUserAuthPlugin id='u' displayName='u' userNameLocalAttribute='login'/>"
                + "<c:JDBCProcAuthPlugin id='p' displayName='p' procedureName='check_pw'/>"
                + "<c:JDBCProcAccountStatusPlugin id='a' displayName='a' pluginOperation='CheckAccountActive'/>")
            + source("File", "file", "", ref("dataSource", "ds")
                + "<c:PasswordAuthPlugin id='pw' displayName='pw'/>"
                + "<c:StatusAuthPlugin id='st' displayName='st' accountStatusLocalAttribute='status'/>"
                + "<c:DateValidityAuthPlugin id='dv' displayName='dv' accountNotBeforeLocalAttribute='nb'"
                + " accountNotAfterLocalAttribute='na'/>")
            + source("X509", "x509", "default='true'")
            + source("Kerberos", "krb", "")
            + source("OAuth2", "oauth2", "", ref("dataSource", "ds") + "<c:Scope>email</c:Scope>" + URLS)
            + source("OAuth2Client", "client", "")
            + source("OpenId", "oidc", "requestObjectMethod='request_uri' cacheRequestObject='true'",
                ref("dataSource", "ds") + "<c:PrincipalSerialization idToken='true'/>"
                    + "<c:ClaimsParameter>{\"userinfo\":{\"email\":null}}</c:ClaimsParameter>")
            + source("IDP", "idp", "")
            + source("Selection", "sel", "")
            + source("ImportedPrincipal", "imp", ""));

    /**
     * The service must validate cleanly and yield one class per source element, in document order.
     */
    @Test
    void everyKindLoadsValidatesWritesBackAndCopies() {
        CFGAuthenticationService service = load(ALL_KINDS);
        assertEquals(List.of(), errors(validate(service)));

        List<Class<?>> kinds = new ArrayList<>();
        service.getAuthSources().forEach(s -> kinds.add(s.getClass()));
        assertEquals(List.of(CFGLDAPAuthenticationSource.class, CFGJDBCIAuthenticationSource.class,
            CFGFileAuthenticationSource.class, CFGX509AuthenticationSource.class, CFGKerberosAuthenticationSource.class,
            CFGOAuth2AuthenticationSource.class, CFGOAuth2ClientAuthenticationSource.class,
            CFGOpenIdAuthenticationSource.class, CFGIDPAuthenticationSource.class,
            CFGSelectionAuthenticationSource.class, CFGImportedPrincipalAuthenticationSource.class), kinds);
        // Plugins are gathered from jdbc and then from file, so the expected list holds the three
        // JDBC plugins followed by the three file plugins, each group in document order.
        List<Class<?>> plugins = new ArrayList<>();
        for (String id : List.of("jdbc", "file")) {
            ((CFGAuthSourceWithPlugins) service.getAuthSource(id)).getAuthPlugins().forEach(p -> plugins.add(p.getClass()));
        }
        assertEquals(List.of(CFGJDBCUserAuthPlugin.class, CFGJDBCProcAuthPlugin.class,
            CFGJDBCProcAccountStatusPlugin.class, CFGPasswordAuthPlugin.class, CFGStatusAuthPlugin.class,
            CFGDateValidityAuthPlugin.class), plugins);

        // The reread model must equal the original, write identical text and still validate; a
        // copy made by the copy constructor must equal it and write the same text.
        String xml = write(service);
        CFGAuthenticationService again = reload(service);
        assertEquals(service, again);
        assertEquals(xml, write(again));
        assertEquals(List.of(), errors(validate(again)));
        CFGAuthenticationService copy = new CFGAuthenticationService(service);
        assertEquals(service, copy);
        assertEquals(xml, write(copy));
    }

    @Test
    void valuesAndDefaultsSurviveTheRoundTrip() {
        // Loads and then reloads once, so every value checked below comes from the XML as written
        // back, not as first read.
        CFGAuthenticationService service = reload(load(ALL_KINDS));

        CFGLDAPAuthenticationSource ldap = (CFGLDAPAuthenticationSource) service.getAuthSource("ldap");
        assertFalse(ldap.isRestrictToContexts());
        assertEquals(List.of("cn"), List.copyOf(ldap.getPrincipalDisplayNameAttrs()));
        // use='search' comes back as the single use SEARCH.
        assertEquals("[SEARCH]", ldap.getNamingAttrs().iterator().next().getUses().toString());
        assertEquals("o=org", ldap.getSearchContexts().iterator().next().getContext());

        CFGAuthSourceWithPlugins jdbc = (CFGAuthSourceWithPlugins) service.getAuthSource("jdbc");
        assertFalse(jdbc.isPluginAutoConfig());
        List<CFGAuthPlugin> plugins = List.copyOf(jdbc.getAuthPlugins());
        assertEquals("login", ((CFGJDBCUserAuthPlugin) plugins.get(0)).getUserNameLocalAttribute());
        CFGJDBCProcAuthPlugin proc = (CFGJDBCProcAuthPlugin) plugins.get(1);
        assertEquals("check_pw", proc.getProcedureName());
        // Only procedureName was given, so the template checked here is the one applied when the
        // XML sets none.
        assertEquals("'{'?= call {0} (?, ?)'}'", proc.getSQLTemplate());
        CFGJDBCProcAccountStatusPlugin status = (CFGJDBCProcAccountStatusPlugin) plugins.get(2);
        // The account-status plugin set no procedure name, so it gets validate_account, and its
        // pluginOperation attribute becomes the single operation CheckAccountActive.
        assertEquals("validate_account", status.getProcedureName());
        assertEquals(List.of(CFGAuthPlugin.Operation.CheckAccountActive), List.copyOf(status.getOperations()));

        List<CFGAuthPlugin> filePlugins = List.copyOf(((CFGAuthSourceWithPlugins) service.getAuthSource("file")).getAuthPlugins());
        assertEquals("status", ((CFGStatusAuthPlugin) filePlugins.get(1)).getStatusLocalAttr());
        assertEquals("na", ((CFGDateValidityAuthPlugin) filePlugins.get(2)).getNotAfterLocalAttr());

        // The X509 default flag, the OAuth2 scope and its resolve URL come back unchanged, and
        // request_uri is read as the URI request-object method.
        assertTrue(((CFGX509AuthenticationSource) service.getAuthSource("x509")).isDefault());
        CFGOAuth2AuthenticationSource oauth2 = (CFGOAuth2AuthenticationSource) service.getAuthSource("oauth2");
        assertEquals(List.of("email"), List.copyOf(oauth2.getScopeValues()));
        assertEquals("https://as/token", oauth2.getResolveAuthCodeUrl());
        CFGOpenIdAuthenticationSource oidc = (CFGOpenIdAuthenticationSource) service.getAuthSource("oidc");
        assertEquals(CFGOpenIdAuthenticationSource.RequestObjectMethod.URI, oidc.getRequestObjectMethod());
        assertTrue(oidc.isCacheRequestObject());
        assertTrue(oidc.getPrincipalSerialization().isUseIdToken());

        // Defaults are left out of the XML: the stored-procedure defaults, the LDAP naming
        // attribute's default uses, a principal serialization that holds only defaults.
        String xml = write(load(service(DS + source("JDBCI", "j", "", ref("dataSource", "ds")
            + "<c:JDBCProcAuthPlugin id='p' displayName='p' procedureName=''/>")
            + source("LDAP", "l", "", ref("dataSource", "ds") + "<c:NamingAttr name='uid' use='create,bogus'/>")
            + source("OpenId", "o", "", ref("dataSource", "ds") + "<c:PrincipalSerialization refreshToken='true'/>"))));
        // The procedure plugin was given an empty procedureName, and neither that attribute nor an
        // sqlTemplate attribute may be written. The naming attribute listed create with an
        // unrecognised value, yet no use attribute may appear, so it is written with its name
        // alone. The serialization that set only refreshToken is not written at all.
        assertFalse(xml.contains("procedureName") || xml.contains("sqlTemplate"), xml);
        assertFalse(xml.contains("use=") || xml.contains("PrincipalSerialization"), xml);
        assertTrue(xml.contains("<c:NamingAttr name=\"uid\"/>"), xml);
    }

    /**
     * Expected: a disallowed protocol reference on s, unknown data source and unknown instance
     * data store on l, a missing data source on k, and two data-source references on i, where
     * {$none} counts as one of the two. No message is expected for none, whose only reference is
     * {$none}, or for the disabled off. The disallowed-type error is expected first even though s
     * comes after l in the document.
     */
    @Test
    void referencesResolveAndUnknownOnesAreReportedUnderTheSource() {
        ValidationMessages messages = validate(load(service(DS
            + source("LDAP", "l", "", ref("dataSource", "missing") + ref("instanceDataStore", "nostore"))
            + source("Kerberos", "k", "", "")
            + source("IDP", "i", "", ref("dataSource", "ds") + ref("dataSource", "{$none}"))
            + source("Selection", "s", "", ref("dataSource", "ds") + ref("protocol", "p"))
            + source("Selection", "none", "", ref("dataSource", "{$none}"))
            + source("File", "off", "enabled='false'", ref("dataSource", "missing")))));

        assertEquals(List.of(
            "AuthenticationService(id=idp)/SelectionAuthenticationSource(id=s): "
                + "References of type 'protocol' are not allowed here: protocol reference 'p'.",
            "AuthenticationService(id=idp)/LDAPAuthenticationSource(id=l): Unknown data source 'missing'.",
            "AuthenticationService(id=idp)/LDAPAuthenticationSource(id=l): Unknown instance data store 'nostore'.",
            "AuthenticationService(id=idp)/KerberosAuthenticationSource(id=k): Missing reference of type 'data source'.",
            "AuthenticationService(id=idp)/IDPAuthenticationSource(id=i): "
                + "Only one reference of type 'data source' is allowed, found 2."),
            messages(messages, ValidationMessage.Level.ERROR));
    }

    @Test
    void theDefaultAuthenticationSource() {
        // The decorated reference picks b even though a is declared first; resolving
        // DEFAULT_AUTHENTICATION_SOURCE returns that same instance, not a copy, and the choice
        // survives the round trip.
        CFGAuthenticationService byDecorator = load(service(
            "<c:Reference type='authSource' refId='b' decorator='default'/>" + DS
                + source("LDAP", "a", "") + source("LDAP", "b", "")));
        assertEquals(List.of(), errors(validate(byDecorator)));
        assertEquals("b", byDecorator.getDefaultAuthSourceRefId());
        assertSame(byDecorator.getAuthSource("b"),
            byDecorator.resolve("DEFAULT_AUTHENTICATION_SOURCE", ReferenceType.AUTHENTICATION_SOURCE, CFGAuthSource.class));
        assertEquals("b", reload(byDecorator).getDefaultAuthSourceRefId());

        // Without a decorated reference the one marked default counts, then the only one.
        CFGAuthenticationService byFlag = load(service("<c:Reference type='authSource' refId='a'/>"
            + "<c:Reference type='authSource' refId='b' default='true'/>" + DS + source("LDAP", "a", "") + source("LDAP", "b", "")));
        // Here b carries default='true'. In the single-reference case a counts even though no
        // source named a is declared, and with no reference at all, resolving the default gives
        // null.
        assertEquals("b", byFlag.getDefaultAuthSourceRefId());
        assertEquals("a", load(service("<c:Reference type='authSource' refId='a'/>")).getDefaultAuthSourceRefId());
        assertNull(load(service("")).resolve("DEFAULT_AUTHENTICATION_SOURCE", ReferenceType.AUTHENTICATION_SOURCE,
            CFGAuthSource.class));

        // An unknown decorated default is an error at service level, while two X509 sources both
        // marked default draw only a warning; with just one marked there is no message of any
        // level.
        ValidationMessages unknown = validate(load(service(
            "<c:Reference type='authSource' refId='nosuch' decorator='default'/>"
                + DS + source("X509", "x1", "default='true'") + source("X509", "x2", "default='true'"))));
        assertEquals(List.of("AuthenticationService(id=idp): Unknown authentication source 'nosuch'."),
            messages(unknown, ValidationMessage.Level.ERROR));
        assertEquals(List.of("AuthenticationService(id=idp): More than one X509 authentication source is marked as default."
            + " Only the first so marked will be treated as the default."), messages(unknown, ValidationMessage.Level.WARNING));
        assertTrue(validate(load(service(DS + source("X509", "x1", "default='true'") + source("X509", "x2", ""))))
            .getMessages().isEmpty());
    }

    @Test
    void pluginAutoConfigurationAgainstExplicitPlugins() {
        // A File source with pluginAutoConfig true and an explicit PasswordAuthPlugin conflicts.
        // Plain validation reports an error under the source; a mitigating collector reports no
        // error and instead a warning that adds that only the explicit plugins will be used.
        String conflict = service(DS + source("File", "f", "pluginAutoConfig='true'",
            ref("dataSource", "ds") + "<c:PasswordAuthPlugin id='pw' displayName='pw'/>"));
        String text = "Automatic configuration of authentication plugins is explicitly set but one or more plugin"
            + " configurations is explicitly set";
        assertEquals(List.of("AuthenticationService(id=idp)/FileAuthenticationSource(id=f): " + text + "."),
            messages(validate(load(conflict)), ValidationMessage.Level.ERROR));

        AuthValidationMessages mitigated = new AuthValidationMessages();
        mitigated.setMitigateErrors(true);
        load(conflict).validate(mitigated);
        assertEquals(List.of(), errors(mitigated));
        assertEquals(List.of("AuthenticationService(id=idp)/FileAuthenticationSource(id=f): " + text
            + ". Only explicitly-set plugins will be used."), messages(mitigated, ValidationMessage.Level.WARNING));

        // Explicit plugins turn automatic configuration off; without them only an explicit false does.
        CFGAuthenticationService service = load(service(DS + source("JDBCI", "auto", "")
            + source("JDBCI", "on", "pluginAutoConfig='true'") + source("JDBCI", "off", "pluginAutoConfig='false'")
            + source("JDBCI", "plugins", "", ref("dataSource", "ds") + "<c:JDBCUserAuthPlugin id='u' displayName='u'/>")));
        assertEquals(List.of(), errors(validate(service)));
        // Expected per source: unset with no plugins gives true, explicit true gives true,
        // explicit false gives false, and unset with a plugin gives false; each value is read
        // after a round trip.
        List<Boolean> auto = new ArrayList<>();
        for (String id : List.of("auto", "on", "off", "plugins")) {
            auto.add(((CFGAuthSourceWithPlugins) reload(service).getAuthSource(id)).isPluginAutoConfig());
        }
        assertEquals(List.of(true, true, false, false), auto);

        // A copied source holds copies of the plugins, not the same ones.
        CFGJDBCIAuthenticationSource original = (CFGJDBCIAuthenticationSource) service.getAuthSource("plugins");
        CFGJDBCIAuthenticationSource copy = new CFGJDBCIAuthenticationSource(original);
        CFGJDBCUserAuthPlugin copiedPlugin = (CFGJDBCUserAuthPlugin) copy.getAuthPlugins().iterator().next();
        copiedPlugin.setUserNameLocalAttribute("changed");
        assertNull(((CFGJDBCUserAuthPlugin) original.getAuthPlugins().iterator().next()).getUserNameLocalAttribute());
    }

    @Test
    void theSourcesOwnChecks() {
        // OAuth2 source none has no URLs and gets one error for each, get-code before resolve.
        // offUrl, whose get-code URL is disabled, draws no error. With the OpenId claims parameter
        // that is not JSON, that makes three errors in all.
        ValidationMessages messages = validate(load(service(DS
            + source("OAuth2", "none", "")
            + source("OAuth2", "offUrl", "", ref("dataSource", "ds") + URLS.replace("type='GetAuthCodeUrl'",
                "type='GetAuthCodeUrl' enabled='false'"))
            + source("OpenId", "bad", "", ref("dataSource", "ds") + "<c:ClaimsParameter>{bad</c:ClaimsParameter>"))));
        List<String> errors = messages(messages, ValidationMessage.Level.ERROR);
        assertEquals(3, errors.size(), errors.toString());
        assertEquals("AuthenticationService(id=idp)/OAuth2AuthenticationSource(id=none): "
            + "No get authentication code URL specified.", errors.get(0));
        assertEquals("AuthenticationService(id=idp)/OAuth2AuthenticationSource(id=none): "
            + "No resolve authentication code URL specified.", errors.get(1));
        assertTrue(errors.get(2).startsWith("AuthenticationService(id=idp)/OpenIdAuthenticationSource(id=bad): "
            + "Invalid claims parameter value: "), errors.get(2));

        // The claims parameter is handed on only once it has been validated as JSON.
        CFGAuthenticationService oidc = load(service(DS + source("OpenId", "good", "",
            ref("dataSource", "ds") + "<c:ClaimsParameter>{\"id_token\":{}}</c:ClaimsParameter>")
            + source("OpenId", "bad", "", ref("dataSource", "ds") + "<c:ClaimsParameter>{bad</c:ClaimsParameter>")));
        // Before validation neither source exposes a validated claims parameter. Mitigated
        // validation stores the JSON text for good, leaves bad at null, and turns its error into a
        // single warning.
        CFGOpenIdAuthenticationSource good = (CFGOpenIdAuthenticationSource) oidc.getAuthSource("good");
        CFGOpenIdAuthenticationSource bad = (CFGOpenIdAuthenticationSource) oidc.getAuthSource("bad");
        assertNull(good.getValidatedClaimsParameter());
        AuthValidationMessages mitigated = new AuthValidationMessages();
        mitigated.setMitigateErrors(true);
        oidc.validate(mitigated);
        assertEquals("{\"id_token\":{}}", good.getValidatedClaimsParameter());
        assertNull(bad.getValidatedClaimsParameter());
        assertEquals(List.of(), errors(mitigated));
        List<String> warnings = messages(mitigated, ValidationMessage.Level.WARNING);
        assertEquals(1, warnings.size(), warnings.toString());
        assertTrue(warnings.get(0).endsWith("; no claims parameter will be sent with authorization requests."));
    }
}
