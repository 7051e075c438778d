/*
 * Checks that authentication-service configuration with data sources and stores loads, validates,
 * writes back and copies consistently, and that validation reports exact texts for bad settings.
 * Each test builds an XML fragment, passes it through the service and load helpers, and runs
 * validate. It then compares the error or warning texts, often against an exact count, so that any
 * extra or missing message fails the test. The texts helper at the end splits the messages by
 * level. Constants hold fragments that several tests share.
 */
package internal.osp.oidp.configuration.datasource;

import static internal.osp.oidp.configuration.ConfigTestSupport.errors;
import static internal.osp.oidp.configuration.ConfigTestSupport.load;
import static internal.osp.oidp.configuration.ConfigTestSupport.reload;
import static internal.osp.oidp.configuration.ConfigTestSupport.service;
import static internal.osp.oidp.configuration.ConfigTestSupport.validate;
import static internal.osp.oidp.configuration.ConfigTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.osp.oidp.configuration.datasource.file.CFGFileDataSource;
import internal.osp.oidp.configuration.datasource.jdbc.CFGJDBCIDataSource;
import internal.osp.oidp.configuration.datasource.ldap.CFGLDAPDataSource;
import internal.osp.oidp.configuration.datasource.oauth2.CFGFacebookDataSource;
import internal.osp.oidp.configuration.datasource.oauth2.CFGMSLiveDataSource;
import internal.osp.oidp.configuration.datasource.oauth2.CFGOAuth2ClientDataSource;
import internal.osp.oidp.configuration.datasource.oauth2.CFGOAuth2DataSource;
import internal.osp.oidp.configuration.datasource.oauth2.oidc.CFGOpenIdDataSource;
import internal.osp.oidp.configuration.datasource.reflect.CFGReflectionDataSource;
import internal.osp.oidp.configuration.datasource.saml.CFGSAML1DataSource;
import internal.osp.oidp.configuration.datasource.saml2.CFGOAuth2SAML2DataSource;
import internal.osp.oidp.configuration.datasource.saml2.CFGSAML2DataSource;
import internal.osp.oidp.configuration.datasource.spnego.CFGKerberosDataSource;
import internal.osp.oidp.configuration.datasource.x509.CFGX509DataSource;
import internal.osp.oidp.configuration.instance.CFGSingleAttrInstanceStore;
import internal.osp.oidp.configuration.xml.schema.CFGAuthenticationService;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Data sources, their attribute definitions and synthetic attributes, and instance stores, loaded
 * through the server's path (ServiceLoader, OidpServiceFactory, CFGAuthenticationService).
 */
class DataSourcesJobTest {

    /**
     * Declares the SAML1 and SAML2 protocols that the SAML data sources point to. Tests that use
     * those sources append it after their data-source XML.
     */
    private static final String PROTOCOLS =
        "<c:Authentication><c:Protocols><c:SAML1Protocol/><c:SAML2Protocol/></c:Protocols></c:Authentication>";

    /**
     * Protocol reference that the SAML2 and OAuth2-SAML2 sources reuse; the tests that use it
     * report no unknown-protocol error for 'saml2' once PROTOCOLS is present.
     */
    private static final String SAML2 = "<c:Reference type='protocol' refId='saml2'/>";

    /**
     * Minimal valid OAuth2 setup: a URL with id 'u', and a schema whose reference and single entry
     * point to it, with a JSON path on the first array element.
     */
    private static final String SCHEMA =
        "<c:Url id='u'>https://api.example.com/me</c:Url>"
        + "<c:OAuth2AttributeSchema><c:Reference type='url' refId='u'/>"
        + "<c:OAuth2AttributeSchemaEntry name='id' dataPath='$.ids[0]'><c:IdentityData classifier='system.guid'/>"
        + "</c:OAuth2AttributeSchemaEntry></c:OAuth2AttributeSchema>";

    /**
     * Uses one configuration with every data-source kind, an attribute store and an instance
     * store, so one run covers loading, validation, class mapping, reload, write-back and the copy
     * constructor.
     */
    @Test
    void everyKindLoadsValidatesWritesBackAndCopies() {
        // The fragment is meant to be fully valid; any setting that draws an error shows up in the
        // empty-list assertion right after.
        CFGAuthenticationService service = load(service(
            "<c:LDAPDataSource id='ldap' displayName='L' adminName='cn=admin' adminPassword='pw' dirType='activeDirectory' readTimeout='750ms'"
            + " instanceStoreAttributeName='info'><c:Server host='ldap.example.com' port='636' secureConnection='true' bindTimeout='500ms'/>"
            + "<c:SyntheticAttribute name='fixed'><c:Value>a</c:Value><c:Value>b</c:Value></c:SyntheticAttribute>"
            + "<c:SyntheticAttribute name='local' type='boolean'><c:Definition useDefaultValues='false'>"
            + "<c:Equals><c:RequestAttr name='Request.Ip'/><c:Constant>10.0.0.1</c:Constant></c:Equals>"
            + "<c:OnTrue><c:Value>yes</c:Value></c:OnTrue></c:Definition></c:SyntheticAttribute>"
            + "<c:SyntheticAttribute name='display'><c:Construction><c:Attribute name='givenName' index='0'/>"
            + "<c:Text> </c:Text><c:Attribute name='sn' select='^[A-Z]' splitter=','/></c:Construction></c:SyntheticAttribute>"
            + "<c:AttributeInfo name='guid' inEncoding='base64' charSet='ISO-8859-1'/></c:LDAPDataSource>"
            + "<c:JDBCIDataSource id='jdbc' displayName='J' jndiEnvName='java:comp/env' jndiDataSourceName='jdbc/u'>"
            + "<c:Table name='users' primary='true'><c:Column name='id' primaryKey='true' use='naming'/></c:Table>"
            + "<c:Table name='groups'><c:Column name='uid'><c:ForeignKey table='users' column='id'/></c:Column></c:Table>"
            + "</c:JDBCIDataSource>"
            + "<c:FileDataSource id='file' displayName='F' path='data' filename='users.csv' fieldSeparator=';'>"
            + "<c:Field index='0' unique='true' use='naming'/><c:Field index='1' use='password'/></c:FileDataSource>"
            + "<c:ReflectionDataSource id='refl' displayName='R' useAttributeManager='false'>"
            + "<c:RequestAttribute name='ip' valueName='Request.Ip'/></c:ReflectionDataSource>"
            + "<c:X509DataSource id='x509' displayName='X' revalidateClientCerts='true'>"
            + "<c:RevocationChecking revocationMethod='ocsp' OCSPUrl='http://ocsp.example.com/' CRLUsernameLDAP='cn=crl'/>"
            + "</c:X509DataSource>"
            + "<c:KerberosDataSource id='krb' displayName='K' realm='EXAMPLE.COM' kdc='kdc.example.com'>"
            + "<c:ServicePrincipal>HTTP/idp.example.com</c:ServicePrincipal></c:KerberosDataSource>"
            + "<c:OAuth2DataSource id='oauth2' displayName='O' clientId='c' clientSecret='s' scopeSeparator=','>" + SCHEMA
            + "<c:HTTPHeader id='h' name='Accept' value='application/json'><c:Reference type='url' refId='u'/></c:HTTPHeader>"
            + "</c:OAuth2DataSource>"
            + "<c:OAuth2ClientDataSource id='client' displayName='C'/>"
            + "<c:FacebookDataSource id='fb' displayName='FB' clientId='f' clientSecret='s' graphApiVersion='v19.0'/>"
            + "<c:MSLiveDataSource id='live' displayName='M' clientId='m' clientSecret='s'/>"
            + "<c:OpenIdDataSource id='oidc' displayName='OI' clientId='o' clientSecret='s' issuer='https://op.example.com'"
            + " maxClockSkew='2s' clientJwtRsaKeyWrappingAlgorithm='RSA-OAEP'>"
            + "<c:RequestParameters><c:NamedValue name='prompt'>login</c:NamedValue></c:RequestParameters></c:OpenIdDataSource>"
            + "<c:SAML1DataSource id='saml1' displayName='S1'><c:Reference type='protocol' refId='saml'/></c:SAML1DataSource>"
            + "<c:SAML2DataSource id='saml2' displayName='S2' forwardAssertionWindow='20s'>" + SAML2 + "</c:SAML2DataSource>"
            + "<c:OAuth2SAML2DataSource id='os2' displayName='OS2'>" + SAML2 + "</c:OAuth2SAML2DataSource>"
            + "<c:IdentityAttributeStore id='store' displayName='St'><c:Reference type='dataSource' refId='ldap'/>"
            + "</c:IdentityAttributeStore>"
            + "<c:SingleAttrInstanceStore id='inst' displayName='I' attrName='instanceData'>"
            + "<c:Reference type='attributeStore' refId='store'/></c:SingleAttrInstanceStore>" + PROTOCOLS));

        // An empty error list is the precondition for the checks below; warnings are not looked at
        // here.
        assertEquals(List.of(), errors(validate(service)));
        // Collecting classes into a set ignores order and duplicates, so the comparison checks
        // only which kinds are present.
        Set<Class<?>> kinds = service.getDataSources().stream().map(Object::getClass).collect(Collectors.toSet());
        // The set holds fourteen classes, one per data-source element in the fragment. The two
        // stores are not in it, so they do not come back from getDataSources.
        assertEquals(Set.of(CFGLDAPDataSource.class, CFGJDBCIDataSource.class, CFGFileDataSource.class,
            CFGReflectionDataSource.class, CFGX509DataSource.class, CFGKerberosDataSource.class, CFGOAuth2DataSource.class,
            CFGOAuth2ClientDataSource.class, CFGFacebookDataSource.class, CFGMSLiveDataSource.class,
            CFGOpenIdDataSource.class, CFGSAML1DataSource.class, CFGSAML2DataSource.class, CFGOAuth2SAML2DataSource.class),
            kinds);
        // Looked up by its id 'inst'; the cast holds because the element is a
        // SingleAttrInstanceStore.
        CFGSingleAttrInstanceStore store = (CFGSingleAttrInstanceStore) service.getInstanceStore("inst");
        assertEquals("store", store.getStoreReferenceId());
        // The LDAP source declares three synthetic attributes, none with enabled='false', so all
        // three count as enabled.
        assertEquals(3, service.getDataSource("ldap").getEnabledSyntheticAttrs().size());

        // Reload and compare both the written XML and toString, so a setting lost on either the
        // write or the read path makes one of them differ.
        CFGAuthenticationService reread = reload(service);
        assertEquals(write(service), write(reread));
        assertEquals(service.toString(), reread.toString());
        // The copy constructor must give the same written XML and the same toString as the source
        // it copies.
        CFGAuthenticationService copy = new CFGAuthenticationService(service);
        assertEquals(write(service), write(copy));
        assertEquals(service.toString(), copy.toString());
    }

    /**
     * Puts each invalid synthetic-attribute form into its own element of one reflection source, so
     * every rule yields its own message in a single validation run.
     */
    @Test
    void syntheticAndRequestAttributeRules() {
        // 'both' mixes constant values with a definition, 'none' has neither, and 'regex' has an
        // Attribute with no name and broken patterns. 'ip' is also declared as a request
        // attribute, and 'off' is disabled despite having two value forms.
        String inner = "<c:ReflectionDataSource id='r' displayName='R'>"
            + "<c:SyntheticAttribute name='both'><c:Value>x</c:Value><c:Definition>"
            + "<c:Equals><c:UserAttr name='a'/><c:Constant>b</c:Constant></c:Equals></c:Definition></c:SyntheticAttribute>"
            + "<c:SyntheticAttribute name='none'/>"
            + "<c:SyntheticAttribute name='noValues'><c:Definition useDefaultValues='false'>"
            + "<c:Equals><c:UserAttr name='a'/><c:Constant>b</c:Constant></c:Equals></c:Definition></c:SyntheticAttribute>"
            + "<c:SyntheticAttribute name='noExpr'><c:Definition/></c:SyntheticAttribute>"
            + "<c:SyntheticAttribute name='empty'><c:Construction/></c:SyntheticAttribute>"
            + "<c:SyntheticAttribute name='regex'><c:Construction><c:Attribute select='(' splitter='['/></c:Construction>"
            + "</c:SyntheticAttribute>"
            + "<c:SyntheticAttribute name='ip'><c:Value>1</c:Value></c:SyntheticAttribute>"
            + "<c:RequestAttribute name='ip' valueName='Request.Ip'/>"
            + "<c:SyntheticAttribute name='off' enabled='false'><c:Value>x</c:Value><c:Construction/></c:SyntheticAttribute>"
            + "</c:ReflectionDataSource>";
        // Full message objects are kept so that levels and context paths can be checked, not just
        // texts.
        CFGAuthenticationService service = load(service(inner));
        List<ValidationMessage> messages = validate(service).getMessages();
        // The error texts only; warnings such as 'No value.' are checked apart from them.
        List<String> errors = texts(messages, true);

        // Passing errors::toString as the message supplier prints the whole list when the
        // assertion fails.
        assertTrue(errors.contains("Only one of the following may be defined: A value definition, a value construction,"
            + " or constant value(s)."), errors::toString);
        // An attribute with no value form at all draws a warning, not an error.
        assertTrue(texts(messages, false).contains("No value."));
        // With useDefaultValues='false' and no OnTrue or OnFalse values, the definition has no
        // value to yield.
        assertTrue(errors.contains("At least one value must be defined"));
        assertTrue(errors.contains("Missing expression."));
        assertTrue(errors.contains("At least one construction component must be specified."));
        // These three texts are checked together and in any order; the nameless Attribute inside a
        // Construction gives rise to them.
        assertTrue(errors.containsAll(List.of("Missing name.", "Missing required attribute \"name\".",
            "At least one of the elements <cfgo:Attribute>, <cfgo:Text> is required.")), errors::toString);
        assertTrue(errors.stream().anyMatch(e -> e.startsWith("Invalid regular expression for select: ")));
        assertTrue(errors.stream().anyMatch(e -> e.startsWith("Invalid regular expression for splitter: ")));
        // The synthetic attribute 'ip' and the request attribute 'ip' share an identifier, and
        // that is reported as a duplicate.
        assertTrue(errors.contains("Duplicate identifier \"ip\"."), errors::toString);
        // The texts asserted above are ten distinct errors: conflict, no values, no expression,
        // empty construction, the three naming ones, two regex ones and the duplicate. So a count
        // of ten means 'off' adds nothing, even with both a value and a construction.
        assertEquals(10, errors.size(), errors::toString);
        // The conflict is reported under the attribute's own context; the disabled attribute is not checked.
        assertTrue(messages.stream().anyMatch(m -> m.isError() && m.getText().startsWith("Only one")
            && m.getContextPath().contains("SyntheticAttribute(both)")));
        // The cast to CFGDataSourceBase gives access to getSyntheticAttribute, which returns null
        // for the disabled 'off'.
        CFGDataSourceBase source = (CFGDataSourceBase) service.getDataSource("r");
        assertNull(source.getSyntheticAttribute("off"));
    }

    /**
     * Mixes a broken OAuth2 source, a bare one, a disabled one and an OpenID source, so the
     * message count sums across all of them.
     */
    @Test
    void attributeEntriesUrlsAndOAuthSettingsAreChecked() {
        // o1 has a bad JSON path, a header pointing at an unknown URL, a schema with no URL
        // reference and an unknown charset. o2 has client settings only, and the OpenID source has
        // no issuer and an RSA algorithm in the symmetric slot.
        CFGAuthenticationService service = load(service(
            "<c:OAuth2DataSource id='o1' displayName='O1' clientId='c' clientSecret='s'>"
            + "<c:Url id='u'>https://api.example.com/me</c:Url>"
            + "<c:HTTPHeader id='h' name='Accept' value='x'><c:Reference type='url' refId='nope'/></c:HTTPHeader>"
            + "<c:OAuth2AttributeSchema><c:Reference type='url' refId='u'/>"
            + "<c:OAuth2AttributeSchemaEntry name='mail' dataPath='emails[0'/></c:OAuth2AttributeSchema>"
            + "<c:OAuth2AttributeSchema scope='x'><c:OAuth2AttributeSchemaEntry name='a'/></c:OAuth2AttributeSchema>"
            + "<c:AttributeInfo name='photo' charSet='no-such-charset'/></c:OAuth2DataSource>"
            + "<c:OAuth2DataSource id='o2' displayName='O2' clientId='c' clientSecret='s'/>"
            + "<c:OAuth2DataSource id='o3' displayName='O3' enabled='false'/>"
            + "<c:OpenIdDataSource id='oi' displayName='OI' clientId='c' clientSecret='s'"
            + " clientJwtSymmetricKeyWrappingAlgorithm='RSA-OAEP'><c:RedirectUrl/></c:OpenIdDataSource>"));
        List<ValidationMessage> messages = validate(service).getMessages();
        List<String> errors = texts(messages, true);

        // The JSON path error is tied to the entry's own context, so the test matches on text
        // prefix and context path together.
        assertTrue(messages.stream().anyMatch(m -> m.isError() && m.getText().startsWith("JSON path error: ")
            && m.getContextPath().contains("OAuth2AttributeSchemaEntry(mail)")), errors::toString);
        // The header's reference to 'nope' does not resolve to the URL 'u'.
        assertTrue(errors.contains("Unknown URL 'nope'."), errors::toString);
        // The schema with scope='x' has no URL reference.
        assertTrue(errors.contains("Missing reference of type 'URL'."), errors::toString);
        // The bad charset is an error in validation, yet the source still loads and writes back.
        assertTrue(errors.contains("Unrecognized charset specifier: no-such-charset"));
        // The unknown charset is written back as the default one.
        assertTrue(write(service).contains("<c:AttributeInfo name=\"photo\"/>"));
        // Reported for a source that has no URL at all, as o2 has.
        assertTrue(errors.contains("At least one URL must be configured."));
        assertTrue(errors.contains("At least one attribute schema must be configured."));
        // The missing issuer draws two texts, a schema-level one and a semantic one.
        assertTrue(errors.containsAll(List.of("Missing issuer URI.", "Missing required attribute \"issuer\".")));
        // An empty RedirectUrl draws two missing-end-session errors, one for the URL and one for
        // the return parameter name.
        assertTrue(errors.containsAll(List.of("Invalid algorithm identifier for client JWT symmetric key wrapping.",
            "Missing end session endpoint URL.", "Missing end session endpoint return parameter name.")), errors::toString);
        // Eleven is the sum of the distinct texts asserted above, so nothing else may be reported.
        assertEquals(11, errors.size(), errors::toString);
        // The disabled source (no client settings, no URL, no schema) is not checked at all.
        assertTrue(messages.stream().noneMatch(m -> m.getContextPath().contains("id=o3")));
    }

    /**
     * Three separate configurations cover the JNDI rules, the direct JDBC rules with table
     * references, and duplicate or missing primary tables.
     */
    @Test
    void jdbcSettingsAndTablesTheCodeRejects() {
        // JNDI mode is chosen by jndiDataSourceName; setting direct-connection fields as well
        // draws one error per field.
        List<String> jndi = errors(validate(load(service(
            "<c:JDBCIDataSource id='j' displayName='J' jndiDataSourceName='jdbc/u' adminUserName='sa' adminUserPassword='pw'"
            + " dbUrl='jdbc:h2:mem:x' dbClass='org.h2.Driver'><c:Table name='t'><c:Column name='c'/></c:Table>"
            + "</c:JDBCIDataSource>"))));
        // assertEquals on the list pins both the exact texts and their order, and rules out any
        // other error.
        assertEquals(List.of("DB administrator name must not be specified when using a JNDI data source.",
            "DB administrator password must not be specified when using a JNDI data source.",
            "JDBC connection URL must not be specified when using a JNDI data source.",
            "JDBC driver class name must not be specified when using a JNDI data source."), jndi);

        // a table with a wrong column is disabled and takes no part in the alias and foreign key checks
        List<ValidationMessage> directMessages = validate(load(service(
            "<c:JDBCIDataSource id='j' displayName='J' jndiEnvName='java:comp/env'>"
            + "<c:Table name='a' alias='x'><c:Column name='id'><c:ForeignKey table='zz' column='id'/></c:Column></c:Table>"
            + "<c:Table name='b' alias='x'><c:Column name='k'><c:ForeignKey table='a' column='nope'/></c:Column></c:Table>"
            + "<c:Table name='c'><c:Column name='id' type='no-such-type'/></c:Table>"
            + "</c:JDBCIDataSource>"))).getMessages();
        // Here the source has neither a JNDI data source name nor a URL, so it is treated as a
        // direct connection. The four connection settings are therefore reported missing, and
        // jndiEnvName is rejected.
        List<String> direct = texts(directMessages, true);
        // The disabling note comes as a warning, while the unknown type that causes it is the
        // error 'Invalid data type specified.'.
        assertTrue(texts(directMessages, false).contains("Table(c) is disabled due to configuration errors."),
            directMessages::toString);
        // Tables a and b share alias 'x'. None is marked primary, so 'No primary table specified.'
        // also applies.
        assertTrue(direct.containsAll(List.of("No DB administrator name specified.", "No DB administrator password specified.",
            "No JDBC connection URL specified.", "No JDBC driver class name specified.",
            "JNDI environment context name must not be specified when using a JDBC URL.",
            "Invalid data type specified.", "No primary table specified.",
            "One or more table aliases are specified more than once.")), direct::toString);
        // The foreign key texts name the referencing table and column in the form
        // Table(a)/Column(id).
        assertTrue(direct.contains("Foreign key table name 'zz' referenced by Table(a)/Column(id) does not exist."),
            direct::toString);
        assertTrue(direct.contains("Foreign key column name 'nope' for table 'a' referenced by Table(b)/Column(k) does not exist."),
            direct::toString);

        // the primary table without a key is disabled; the other two still clash
        List<String> tables = errors(validate(load(service(
            "<c:JDBCIDataSource id='j' displayName='J' jndiDataSourceName='jdbc/u'>"
            + "<c:Table name='a' primary='true'><c:Column name='c' primaryKey='true'/></c:Table>"
            + "<c:Table name='a' primary='true'><c:Column name='c' primaryKey='true'/></c:Table>"
            + "<c:Table name='noKey' primary='true'><c:Column name='c'/></c:Table>"
            + "<c:Table name='off' enabled='false'/></c:JDBCIDataSource>"
            + "<c:JDBCIDataSource id='e' displayName='E' jndiDataSourceName='jdbc/e'/>"))));
        // The two 'a' tables clash on both primary flag and name, and source 'e' has no tables.
        // 'off' has enabled='false' and leaves the other checks unaffected.
        assertTrue(tables.containsAll(List.of("More than one primary table specified.",
            "One or more table names are specified more than once.", "No enabled table(s) specified.")), tables::toString);
        // Matched by prefix because the text carries more detail after 'No primary key defined.'.
        assertTrue(tables.stream().anyMatch(e -> e.startsWith("No primary key defined.")), tables::toString);
    }

    /**
     * A single validation covers two LDAP sources, a file source, a Kerberos source and a SAML2
     * source, so both error and warning lists mix all five.
     */
    @Test
    void ldapFileKerberosAndIdpSourceChecks() {
        // l1 has no admin settings, an unknown directory type and only a disabled server; l2 uses
        // the custom type without a plugin class. The file source has no path, a two-character
        // separator, a repeated field 0 and a bad date format.
        List<ValidationMessage> messages = validate(load(service(
            "<c:LDAPDataSource id='l1' displayName='L1' dirType='someDirectory'><c:Server host='h' enabled='false'/>"
            + "</c:LDAPDataSource>"
            + "<c:LDAPDataSource id='l2' displayName='L2' adminName='a' adminPassword='p' dirType='custom'>"
            + "<c:Server host='h' port='389' secureConnection='true'/></c:LDAPDataSource>"
            + "<c:FileDataSource id='f' displayName='F' filename='u.csv' fieldSeparator='||'>"
            + "<c:Field index='0'/><c:Field index='0'/><c:Field index='1' type='date' dateFormat='yyyy-MM-dd qqq'/>"
            + "</c:FileDataSource>"
            + "<c:KerberosDataSource id='k' displayName='K' realm='EXAMPLE.COM' krbConf='/no/such/krb5.conf'/>"
            + "<c:SAML2DataSource id='s' displayName='S' forwardAssertionWindow='100' allowReplay='true'>" + SAML2
            + "</c:SAML2DataSource>" + PROTOCOLS))).getMessages();
        List<String> errors = texts(messages, true);
        List<String> warnings = texts(messages, false);

        assertTrue(errors.containsAll(List.of("Missing required attribute \"adminName\".",
            "Missing admin username.", "Missing admin password.",
            "Unknown directory type specified.", "At least one enabled server must be defined.",
            "Missing directory type plugin classname.")), errors::toString);
        // Port 389 with secureConnection='true' draws a warning, not an error.
        assertTrue(warnings.containsAll(List.of("Secure connection is specified but port is 389.",
            "No instance store attribute name is specified and no default is available.")), warnings::toString);
        // Both fields lack use and unique flags, so naming, password and key checks all fail
        // besides the duplicate index.
        assertTrue(errors.containsAll(List.of("Missing file path.", "Invalid separator '||': must be a single character.",
            "No naming field specified.", "No password field specified.",
            "No way to uniquely identify records. Specify a field that holds a unique key or a set of fields that"
            + " together form a unique key.", "More than one field definition is specified for field 0.")),
            errors::toString);
        // a field with an error is disabled (and then not counted among the fields)
        assertTrue(errors.contains("Specified date format \"yyyy-MM-dd qqq cannot be parsed as a SimpleDateFormat string."),
            errors::toString);
        // The date field is named by index and type, Field(1,date), in the disabling warning.
        assertTrue(warnings.contains("Field(1,date) is disabled due to configuration errors."), warnings::toString);
        // A realm without a KDC draws one error, and a krbConf path that does not exist draws
        // another.
        assertTrue(errors.containsAll(List.of("Both realm and KDC must be defined.",
            "Specified KRB 5 configuration file must exist and must be readable.")), errors::toString);
        // A forwardAssertionWindow of 100 milliseconds is below the 500-millisecond minimum, so it
        // draws a warning, not an error.
        assertTrue(warnings.contains("Specified forward assertion value of 100 milliseconds is less than the minimum"
            + " allowed value; the minimum value of 500 milliseconds will be used."), warnings::toString);
        // The fifteen distinct texts asserted above leave room for exactly one more error entry in
        // the sixteen.
        assertEquals(16, errors.size(), errors::toString);
        assertTrue(warnings.contains("The \"allowReplay\" testing attribute is set to \"true\". Do not use this in production."));
    }

    /**
     * Resolves references from SAML sources to protocols, from attribute stores to data sources,
     * and from instance stores to attribute stores, through both unknown and missing ones.
     */
    @Test
    void referencesResolveAndUnknownOnesAreReported() {
        // The '{$none}' data-source reference and the instance store pointing at 'none' draw no
        // errors. The exact list below shows that.
        List<String> errors = errors(validate(load(service(
            "<c:SAML2DataSource id='s1' displayName='S1'><c:Reference type='protocol' refId='nope'/></c:SAML2DataSource>"
            + "<c:SAML1DataSource id='s2' displayName='S2'/>"
            + "<c:IdentityAttributeStore id='none' displayName='N'><c:Reference type='dataSource' refId='{$none}'/>"
            + "</c:IdentityAttributeStore>"
            + "<c:IdentityAttributeStore id='bad' displayName='B'><c:Reference type='dataSource' refId='gone'/>"
            + "</c:IdentityAttributeStore>"
            + "<c:SingleAttrInstanceStore id='i1' displayName='I1' attrName='a'><c:Reference type='attributeStore' refId='none'/>"
            + "</c:SingleAttrInstanceStore>"
            + "<c:SingleAttrInstanceStore id='i2' displayName='I2' attrName='a'><c:Reference type='attributeStore' refId='x'/>"
            + "</c:SingleAttrInstanceStore>"
            + "<c:SingleAttrInstanceStore id='i3' displayName='I3' attrName='a'/>" + PROTOCOLS))));

        // The five errors come in element order: s1, s2, bad, i2, then i3, which has no reference
        // at all.
        assertEquals(List.of("Unknown protocol 'nope'.", "Missing reference of type 'protocol'.",
            "Unknown data source 'gone'.", "Unknown attribute store 'x'.", "Missing reference of type 'attribute store'."),
            errors);
    }

    /** The texts of the errors (or, with false, of the warnings). */
    private static List<String> texts(List<ValidationMessage> messages, boolean error) {
        // Warnings are picked by Level.WARNING rather than by not being errors, so messages at any
        // other level fall into neither list.
        return messages.stream().filter(m -> error ? m.isError() : m.getLevel() == ValidationMessage.Level.WARNING)
            .map(ValidationMessage::getText).collect(Collectors.toList());
    }
}
