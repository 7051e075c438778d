/*
 * Builds authentication services whose inner XML declares attribute stores, sources and sinks, and
 * runs them through the shared load, validate and write helpers. The tests check the class chosen
 * for each element, the values read back, and the exact error texts and contexts reported. Most
 * tests embed the two data sources so that data-source references resolve, then match messages
 * with assertContext, which compares error text and the names of the enclosing elements. The
 * transformation test instead parses a lone Transformation element through that class's own
 * factory and serialises it with toXml, outside any service.
 */
package internal.osp.oidp.configuration.attr;

import static internal.osp.oidp.configuration.ConfigTestSupport.errors;
import static internal.osp.oidp.configuration.ConfigTestSupport.load;
import static internal.osp.oidp.configuration.ConfigTestSupport.reload;
import static internal.osp.oidp.configuration.ConfigTestSupport.service;
import static internal.osp.oidp.configuration.ConfigTestSupport.validate;
import static internal.osp.oidp.configuration.ConfigTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.osp.oidp.configuration.ConfigTestSupport;
import internal.osp.oidp.configuration.attr.mapping.CFGMappingAttrDataBase;
import internal.osp.oidp.configuration.attr.mapping.ldap.CFGLDAPMappingAttrDataBase;
import internal.osp.oidp.configuration.attr.sink.ldap.CFGLDAPMappingAttributeSink;
import internal.osp.oidp.configuration.attr.sink.mapping.CFGMappingAttributeSink;
import internal.osp.oidp.configuration.attr.source.identity.CFGIdentityAttributeSource;
import internal.osp.oidp.configuration.attr.source.ldap.CFGLDAPMappingAttributeSource;
import internal.osp.oidp.configuration.attr.source.mapping.CFGMappingAttributeSource;
import internal.osp.oidp.configuration.attr.source.session.CFGSessionAttributeSource;
import internal.osp.oidp.configuration.attr.store.identity.CFGIdentityAttributeStore;
import internal.osp.oidp.configuration.attr.store.ldap.CFGLDAPMappingAttributeStore;
import internal.osp.oidp.configuration.attr.store.mapping.CFGMappingAttributeStore;
import internal.osp.oidp.configuration.attr.transform.CFGAttrTransformation;
import internal.osp.oidp.configuration.validation.AuthValidationMessages;
import internal.osp.oidp.configuration.xml.schema.CFGAttributeMapping;
import internal.osp.oidp.configuration.xml.schema.CFGAuthenticationService;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Attribute stores, sources and sinks (built by the Oidp*Factory classes found through
 * ServiceLoader), their attribute mappings and attribute value transformations.
 */
class AttributeStoresJobTest {

    /**
     * Two data sources that items refer to as ds1 and ds2; a test whose items refer to them must
     * include this string, otherwise reference checking reports an unknown data source, as the
     * references test shows for 'nope'.
     */
    private static final String DATA_SOURCES = "<c:ReflectionDataSource id='ds1' displayName='DS 1'/>"
        + "<c:ReflectionDataSource id='ds2' displayName='DS 2'/>";

    /**
     * The usual single reference to ds1, placed right after the opening tag of each item that
     * needs it.
     */
    private static final String DS1 = "<c:Reference type='dataSource' refId='ds1'/>";

    /** One item of every store, source and sink type, each with its own kind of mapping. */
    private static final String ALL_KINDS = DATA_SOURCES
        + "<c:IdentityAttributeStore id='is' displayName='Identity store'>" + DS1
        + "<c:AttributeMapping><c:AttributeMapEntry localName='mail' nativeName='email' required='true'/>"
        + "<c:AttributeMapEntry sourceName='cn' targetName='commonName' cachable='true'/>"
        + "<c:AttributeMapEntry localName='country' defaultValue='NL'/></c:AttributeMapping>"
        + "</c:IdentityAttributeStore>"
        + "<c:MappingAttributeStore id='ms' displayName='Mapping store'>"
        + "<c:Reference type='dataSource' refId='ds2'/>"
        + "<c:Equals><c:LookupAttr name='uid'/><c:UserAttr name='sAMAccountName'/></c:Equals>"
        + "<c:AttributeMapping oneToOne='true'><c:AttributeMapEntry localName='phone' nativeName='tel'/>"
        + "</c:AttributeMapping></c:MappingAttributeStore>"
        + "<c:LDAPMappingAttributeStore id='ls' displayName='LDAP store'>" + DS1
        + "<c:SearchFilter>(objectClass=person)</c:SearchFilter>"
        + "<c:Context context='ou=people,o=example' scope='sub'/><c:Context context='ou=staff,o=example'/>"
        + "</c:LDAPMappingAttributeStore>"
        + "<c:IdentityAttributeSource id='isrc' displayName='Identity source'>" + DS1 + "</c:IdentityAttributeSource>"
        + "<c:LDAPMappingAttributeSource id='lsrc' displayName='LDAP source'>" + DS1
        + "<c:SearchFilter>(uid=*)</c:SearchFilter></c:LDAPMappingAttributeSource>"
        + "<c:MappingAttributeSource id='msrc' displayName='Mapping source'>" + DS1
        + "<c:Or><c:Equals><c:LookupAttr name='uid'/><c:RequestAttr name='Request.User'/></c:Equals>"
        + "<c:GreaterThan type='number'><c:LookupAttr name='level'/><c:Constant>3</c:Constant></c:GreaterThan>"
        + "</c:Or></c:MappingAttributeSource>"
        + "<c:SessionAttributeSource id='ssrc' displayName='Session source'>"
        + "<c:AttributeMapping><c:AttributeMapEntry localName='sid' nativeName='id'/></c:AttributeMapping>"
        + "</c:SessionAttributeSource>"
        + "<c:LDAPMappingAttributeSink id='lsink' displayName='LDAP sink'>" + DS1
        + "<c:SearchFilter>(cn=x)</c:SearchFilter></c:LDAPMappingAttributeSink>"
        + "<c:MappingAttributeSink id='msink' displayName='Mapping sink'><c:Reference type='dataSource' refId='ds2'/>"
        + "<c:Equals><c:LookupAttr name='uid'/><c:Constant>x</c:Constant></c:Equals></c:MappingAttributeSink>";

    /**
     * One item of every type in a single service must load with no errors, map each element to its
     * own class, and come through writing, re-reading and the copy constructor unchanged.
     */
    @Test
    void everyKindLoadsValidatesWritesBackAndCopies() {
        CFGAuthenticationService service = load(service(ALL_KINDS));
        assertEquals(List.of(), errors(validate(service)));

        // The getters keep document order, so each expected class list follows the element order
        // in ALL_KINDS.
        assertEquals(List.of(CFGIdentityAttributeStore.class, CFGMappingAttributeStore.class, CFGLDAPMappingAttributeStore.class),
            service.getAttrStores().stream().map(Object::getClass).collect(Collectors.toList()));
        assertEquals(List.of(CFGIdentityAttributeSource.class, CFGLDAPMappingAttributeSource.class,
            CFGMappingAttributeSource.class, CFGSessionAttributeSource.class),
            service.getAttrSources().stream().map(Object::getClass).collect(Collectors.toList()));
        assertEquals(List.of(CFGLDAPMappingAttributeSink.class, CFGMappingAttributeSink.class),
            service.getAttrSinks().stream().map(Object::getClass).collect(Collectors.toList()));

        // The round trip is checked three ways: the reread model equals the original, writing it
        // again yields identical text, and it still validates without errors.
        String xml = write(service);
        CFGAuthenticationService again = reload(service);
        assertEquals(service, again);
        assertEquals(xml, write(again));
        assertEquals(List.of(), errors(validate(again)));
        // The copy constructor gets the same checks: the copy must equal the original and write
        // the same text.
        CFGAuthenticationService copy = new CFGAuthenticationService(service);
        assertEquals(service, copy);
        assertEquals(xml, write(copy));

        // values read back from the written XML
        assertEquals("ds1", again.getAttrStore("is").getDataSourceRefId());
        // Values come from the rewritten XML: local names follow document order, and the entry
        // given as sourceName cn with targetName commonName is read as local name cn with native
        // name commonName.
        CFGAttributeMapping mapping = again.getAttrStore("is").getAttributeMapping();
        assertEquals(List.of("mail", "cn", "country"), List.copyOf(mapping.getAllLocalNames()));
        assertTrue(mapping.getByLocalName("mail").isRequired());
        assertFalse(mapping.getByLocalName("mail").isCachable(), "stores default entries to not cachable");
        assertTrue(mapping.getByLocalName("cn").isCachable());
        assertEquals("commonName", mapping.getByLocalName("cn").getNativeAttrName());
        // The writer emits that entry with localName and nativeName, not the sourceName and
        // targetName spelling it was read with.
        assertTrue(xml.contains("localName=\"cn\" nativeName=\"commonName\""), xml);
        assertEquals("NL", mapping.getByLocalName("country").getDefaultValue());
        // oneToOne holds only where the XML sets it: true on the mapping store's mapping, false on
        // the identity store's.
        assertTrue(again.getAttrStore("ms").getAttributeMapping().isOneToOne());
        assertFalse(mapping.isOneToOne());
        // The mapping source built an expression from its Or element; the LDAP store, given only a
        // SearchFilter, holds that filter text, no expression and both Context elements.
        assertNotNull(((CFGMappingAttrDataBase) again.getAttrSource("msrc")).getExpression());
        assertEquals("(objectClass=person)", ((CFGMappingAttrDataBase) again.getAttrStore("ls")).getSearchFilter().toString());
        assertNull(((CFGMappingAttrDataBase) again.getAttrStore("ls")).getExpression());
        assertEquals(2, ((CFGLDAPMappingAttrDataBase) again.getAttrStore("ls")).getSearchContexts().size());
        // The session source has no data-source reference, yet its single map entry is kept.
        assertEquals(1, again.getAttrSource("ssrc").getAttributeMapping().getValues().size());
    }

    /**
     * A filter written with a newline and indentation around it passes validation, is written back
     * trimmed to the filter alone, and that written form loads and writes again to the same text.
     */
    @Test
    void searchFilterLaidOutOnItsOwnLineIsRead() {
        CFGAuthenticationService service = load(service(DATA_SOURCES + "<c:LDAPMappingAttributeSink id='s' displayName='S'>"
            + DS1 + "<c:SearchFilter>\n  (uid=sink*)\n</c:SearchFilter></c:LDAPMappingAttributeSink>"));
        assertEquals(List.of(), errors(validate(service)));
        String xml = write(service);
        assertTrue(xml.contains("<c:SearchFilter>(uid=sink*)</c:SearchFilter>"), xml);
        assertEquals(xml, write(load(xml)));
    }

    /**
     * The reference has a type but no refId; exactly one error is expected, with no
     * missing-reference or unknown-data-source message besides it, even though this service
     * declares no data sources. The SearchFilter keeps the sink's expression-or-filter check
     * quiet.
     */
    @Test
    void referenceWithoutIdentifierIsReportedOnce() {
        assertEquals(List.of("Reference without an identifier: data source reference."), errors(validate(load(service(
            "<c:MappingAttributeSink id='s' displayName='S'><c:Reference type='dataSource'/>"
            + "<c:SearchFilter>(uid=x)</c:SearchFilter></c:MappingAttributeSink>")))));
    }

    /**
     * Four entries: the first lacks a local name, the second has neither native name nor default,
     * the third is disabled and the fourth has only a default. The first yields two errors, one
     * naming the two attributes that can supply the local name and one for the missing local name;
     * the second yields one; the disabled entry is not checked, so three in total.
     */
    @Test
    void mapEntriesNeedALocalNameAndANativeNameOrDefault() {
        ValidationMessages messages = validate(load(service(DATA_SOURCES
            + "<c:IdentityAttributeStore id='is' displayName='S'>" + DS1 + "<c:AttributeMapping>"
            + "<c:AttributeMapEntry nativeName='email'/>"
            + "<c:AttributeMapEntry localName='cn'/>"
            + "<c:AttributeMapEntry localName='off' enabled='false'/>"
            + "<c:AttributeMapEntry localName='ok' defaultValue='x'/>"
            + "</c:AttributeMapping></c:IdentityAttributeStore>")));

        assertEquals(List.of("At least one of the attributes \"localName\", \"sourceName\" is required.",
            "Missing local attribute name.", "Must have native attribute name, default value, or both."), errors(messages));
        // An entry without a local name shows as <undefined> in its context name, and its context
        // also lists the enclosing store.
        assertContext(messages, "Missing local attribute name.", "IdentityAttributeStore(id=is)", "AttributeMapEntry(<undefined>=email)");
        assertContext(messages, "Must have native attribute name, default value, or both.", "AttributeMapEntry(cn=<undefined>)");
    }

    /**
     * Entries map a to n, b to n and a to m. Both runs report the repeated local name a; only with
     * oneToOne is the shared native name n also reported, as one error listing both local names
     * under the mapping's context.
     */
    @Test
    void mappingRejectsDuplicateLocalNamesAndSharedNativeNamesWhenOneToOne() {
        String entries = "<c:AttributeMapEntry localName='a' nativeName='n'/>"
            + "<c:AttributeMapEntry localName='b' nativeName='n'/>"
            + "<c:AttributeMapEntry localName='a' nativeName='m'/>";
        ValidationMessages oneToOne = validate(load(service(DATA_SOURCES
            + "<c:IdentityAttributeSource id='src' displayName='S'>" + DS1
            + "<c:AttributeMapping oneToOne='true'>" + entries + "</c:AttributeMapping></c:IdentityAttributeSource>")));
        List<String> errors = errors(oneToOne);
        assertEquals(2, errors.size(), errors::toString);
        assertEquals("Duplicate identifier \"a\".", errors.get(0));
        assertTrue(errors.get(1).startsWith("Native attribute name \"n\" maps to more than one local attribute name:"), errors.get(1));
        assertTrue(errors.get(1).contains("Local name: a") && errors.get(1).contains("Local name: b"), errors.get(1));
        assertContext(oneToOne, errors.get(1), "IdentityAttributeSource(id=src)", "AttributeMapping");

        // without oneToOne a native name may serve several local names
        assertEquals(List.of("Duplicate identifier \"a\"."), errors(validate(load(service(DATA_SOURCES
            + "<c:IdentityAttributeSource id='src' displayName='S'>" + DS1
            + "<c:AttributeMapping>" + entries + "</c:AttributeMapping></c:IdentityAttributeSource>")))));
    }

    /**
     * Calls the service's own validate with a collector that mitigates errors, instead of the
     * shared helper. Of a and b, which share native name n, one stays active; the other is
     * disabled, stays among the mapping's values, and drops out of the local-name and native-name
     * lookups, so two local names remain, c among them. One error still remains, next to a warning
     * announcing the disabling.
     */
    @Test
    void mitigatedOneToOneMappingDisablesAndDropsTheExtraEntries() {
        CFGAuthenticationService service = load(service(DATA_SOURCES
            + "<c:MappingAttributeSink id='sink' displayName='S'>" + DS1 + "<c:SearchFilter>(uid=1)</c:SearchFilter>"
            + "<c:AttributeMapping oneToOne='true'><c:AttributeMapEntry localName='a' nativeName='n'/>"
            + "<c:AttributeMapEntry localName='b' nativeName='n'/><c:AttributeMapEntry localName='c' nativeName='o'/>"
            + "</c:AttributeMapping></c:MappingAttributeSink>"));
        AuthValidationMessages messages = new AuthValidationMessages();
        messages.setMitigateErrors(true);
        service.validate(messages);

        assertEquals(List.of("Maps to same local name as another native name."), errors(messages));
        assertTrue(messages.getMessages().stream().anyMatch(m -> m.isWarning()
            && m.getText().contains("All but the first entry will be disabled")), messages::toString);
        CFGAttributeMapping mapping = service.getAttrSink("sink").getAttributeMapping();
        assertEquals(2, mapping.getAllLocalNames().size(), mapping::toString);
        assertTrue(mapping.getAllLocalNames().contains("c"));
        assertEquals(1, mapping.getAllByNativeName("n").size());
        assertEquals(1, mapping.getValues().stream().filter(e -> !e.isEnabled()).count());
    }

    /**
     * Five items test the rule that a mapping item holds an expression or a search filter, not
     * both and not neither. Errors per item: neither 1, both 1, nolookup 1 for an Equals without a
     * LookupAttr, broken 2 and badfilter 2, giving the seven counted at the end.
     */
    @Test
    void mappingItemsNeedExactlyOneOfExpressionAndSearchFilter() {
        String oneOf = "Must have one of: an expression defined with operator elements, or a SearchFilter element.";
        String lookup = "<c:LookupAttr name='uid'/>";
        ValidationMessages messages = validate(load(service(DATA_SOURCES
            + "<c:MappingAttributeStore id='neither' displayName='N'>" + DS1 + "</c:MappingAttributeStore>"
            + "<c:LDAPMappingAttributeSource id='both' displayName='B'>" + DS1
            + "<c:Equals>" + lookup + "<c:Constant>x</c:Constant></c:Equals><c:SearchFilter>(uid=1)</c:SearchFilter>"
            + "</c:LDAPMappingAttributeSource>"
            + "<c:MappingAttributeSink id='nolookup' displayName='L'>" + DS1
            + "<c:Equals><c:UserAttr name='uid'/><c:Constant>x</c:Constant></c:Equals></c:MappingAttributeSink>"
            + "<c:LDAPMappingAttributeSink id='broken' displayName='X'>" + DS1
            + "<c:Equals>" + lookup + "</c:Equals><c:SearchFilter>(uid=1)</c:SearchFilter></c:LDAPMappingAttributeSink>"
            + "<c:LDAPMappingAttributeStore id='badfilter' displayName='F'>" + DS1
            + "<c:SearchFilter>(uid=1</c:SearchFilter></c:LDAPMappingAttributeStore>")));

        assertContext(messages, oneOf, "MappingAttributeStore(id=neither)");
        assertContext(messages, oneOf, "LDAPMappingAttributeSource(id=both)");
        assertContext(messages, "Incomplete matching expression: <Equals> must compare exactly one <LookupAttr>, not 0.",
            "MappingAttributeSink(id=nolookup)");
        // a malformed expression is reported from construction, and the filter after it is not read
        assertContext(messages, "Comparison <Equals> is missing its second value.", "LDAPMappingAttributeSink(id=broken)");
        // With its filter unread, the broken sink is left with neither an expression nor a filter,
        // so it also gets the one-of error.
        assertContext(messages, oneOf, "LDAPMappingAttributeSink(id=broken)");
        // a search filter that does not parse is reported, not thrown
        assertTrue(messages.getMessages().stream().anyMatch(m -> m.isError() && m.getText().contains("(uid=1")
            && m.getContext().contains("LDAPMappingAttributeStore(id=badfilter)")), messages::toString);
        // The unparsable filter is not kept, so that store too is left with neither part and gets
        // the one-of error besides the parse error.
        assertContext(messages, oneOf, "LDAPMappingAttributeStore(id=badfilter)");
        assertEquals(7, errors(messages).size(), () -> errors(messages).toString());
    }

    /**
     * Expected errors: unknown data source on unknown, missing reference on missing, two
     * references on two, a disallowed attribute-store reference on wrongtype and an unknown store
     * on inst2, five in all. A refId of {$none} satisfies the reference, the disabled item is not
     * checked, the session source needs no data source, and inst1 refers to the existing store
     * none; the loop checks that none of these four appears in any context path.
     */
    @Test
    void referencesResolveDataSourcesAndAttributeStores() {
        ValidationMessages messages = validate(load(service(DATA_SOURCES
            + "<c:IdentityAttributeStore id='unknown' displayName='U'><c:Reference type='dataSource' refId='nope'/>"
            + "</c:IdentityAttributeStore>"
            + "<c:IdentityAttributeStore id='none' displayName='N'><c:Reference type='dataSource' refId='{$none}'/>"
            + "</c:IdentityAttributeStore>"
            + "<c:IdentityAttributeStore id='off' displayName='O' enabled='false'><c:Reference type='dataSource' refId='nope'/>"
            + "</c:IdentityAttributeStore>"
            + "<c:IdentityAttributeSource id='missing' displayName='M'/>"
            + "<c:IdentityAttributeSource id='two' displayName='T'>" + DS1 + "<c:Reference type='dataSource' refId='ds2'/>"
            + "</c:IdentityAttributeSource>"
            + "<c:IdentityAttributeSource id='wrongtype' displayName='W'>" + DS1
            + "<c:Reference type='attributeStore' refId='none'/></c:IdentityAttributeSource>"
            + "<c:SessionAttributeSource id='session' displayName='S'/>"
            + "<c:SingleAttrInstanceStore id='inst1' displayName='I' attrName='x'><c:Reference type='attributeStore' refId='none'/>"
            + "</c:SingleAttrInstanceStore>"
            + "<c:SingleAttrInstanceStore id='inst2' displayName='J' attrName='x'><c:Reference type='attributeStore' refId='gone'/>"
            + "</c:SingleAttrInstanceStore>")));

        assertContext(messages, "Unknown data source 'nope'.", "IdentityAttributeStore(id=unknown)");
        assertContext(messages, "Missing reference of type 'data source'.", "IdentityAttributeSource(id=missing)");
        assertContext(messages, "Only one reference of type 'data source' is allowed, found 2.", "IdentityAttributeSource(id=two)");
        List<String> errors = errors(messages);
        assertTrue(errors.stream().anyMatch(e -> e.startsWith("References of type 'attribute store' are not allowed here")), errors::toString);
        assertContext(messages, "Unknown attribute store 'gone'.", "SingleAttrInstanceStore(id=inst2)");
        assertEquals(5, errors.size(), errors::toString);
        for (ValidationMessage message : messages.getMessages()) {
            String path = message.getContextPath();
            // Each id is matched together with its closing parenthesis, so only that exact id
            // matches, not another id that merely begins with it.
            assertFalse(path.contains("id=none)") || path.contains("id=off)") || path.contains("id=session)")
                || path.contains("id=inst1)"), message::toString);
        }
    }

    /**
     * The valid transformation has a regex splitter, retains unmatched values and holds a Pattern
     * rule, a Value rule and a rule with only a Result. It must validate cleanly, survive a toXml
     * round trip and the copy constructor, and report the pattern or value text as each rule's
     * selector.
     */
    @Test
    void transformationChecksItsSplitterAndRules() throws Exception {
        CFGAttrTransformation valid = transformation("<c:Transformation splitter='[,;]' retainUnmatched='true'>"
            + "<c:Rule><c:Pattern>^adm.*</c:Pattern><c:Result>admin</c:Result></c:Rule>"
            + "<c:Rule><c:Value>u</c:Value><c:Result>user</c:Result></c:Rule>"
            + "<c:Rule><c:Result>none</c:Result></c:Rule></c:Transformation>");
        ValidationMessages none = new ValidationMessages();
        valid.validate(none);
        assertEquals(List.of(), errors(none));
        CFGAttrTransformation again = transformation(toXml(valid));
        assertEquals(valid, again);
        assertEquals(List.of("^adm.*", "u"), again.getRules().stream().limit(2)
            .map(CFGAttrTransformation.CFGRule::getSelector).collect(Collectors.toList()));
        assertTrue(again.getRules().iterator().next().isPattern());
        assertTrue(again.isRetainUnmatched());
        assertEquals(valid, new CFGAttrTransformation(valid));

        // Three faults are expected in this order: the splitter ( is not a valid regular
        // expression, nor is the pattern [a, and the second rule has both Pattern and Value. With
        // the collector built with true, the test expects the transformation to be disabled after
        // validation.
        CFGAttrTransformation invalid = transformation("<c:Transformation splitter='(' >"
            + "<c:Rule><c:Pattern>[a</c:Pattern><c:Result>x</c:Result></c:Rule>"
            + "<c:Rule><c:Pattern>a</c:Pattern><c:Value>b</c:Value><c:Result>y</c:Result></c:Rule></c:Transformation>");
        ValidationMessages messages = new ValidationMessages(true);
        invalid.validate(messages);
        List<String> errors = errors(messages);
        assertEquals(3, errors.size(), errors::toString);
        assertTrue(errors.get(0).startsWith("Splitter expression is invalid: "), errors.get(0));
        assertTrue(errors.get(1).startsWith("Invalid regular expression: "), errors.get(1));
        assertEquals("Either a child Pattern or a child Value element may be present; not both.", errors.get(2));
        assertFalse(invalid.isEnabled(), "an invalid transformation is disabled when errors are mitigated");

        // a disabled transformation is not checked
        ValidationMessages disabled = new ValidationMessages();
        // Its splitter is just as invalid, yet no message of any level is produced.
        transformation("<c:Transformation enabled='false' splitter='('/>").validate(disabled);
        assertTrue(disabled.getMessages().isEmpty(), disabled::toString);
    }

    /** Asserts that an error with the text was reported under contexts holding each given name. */
    private static void assertContext(ValidationMessages messages, String text, String... contexts) {
        // Matches the exact text at error level and requires every given name among the message's
        // context entries, such as IdentityAttributeStore(id=is) or
        // AttributeMapEntry(cn=<undefined>); the failure text is built only when the assertion
        // fails.
        assertTrue(messages.getMessages().stream().anyMatch(m -> m.isError() && m.getText().equals(text)
            && m.getContext().containsAll(List.of(contexts))),
            () -> "no error \"" + text + "\" under " + List.of(contexts) + " in " + messages);
    }

    /**
     * Builds a transformation straight from a lone element through the class's factory. The
     * namespace declaration is added to the first Transformation tag unless the text already
     * declares the prefix, as output from toXml does, so both hand-written snippets and
     * written-back text parse with the namespace-aware builder.
     */
    private static CFGAttrTransformation transformation(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        String wrapped = xml.contains("xmlns:c=") ? xml
            : xml.replaceFirst("<c:Transformation", "<c:Transformation xmlns:c='" + ConfigTestSupport.NS + "'");
        return CFGAttrTransformation.getFactory().newInstance(
            factory.newDocumentBuilder().parse(new InputSource(new StringReader(wrapped))).getDocumentElement());
    }

    /**
     * Serialises an item by letting it create its element in a fresh document and running an
     * identity transformer over that document. The XML declaration the transformer writes in front
     * is stripped, so the text can be parsed again by transformation.
     */
    private static String toXml(XMLBase item) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        document.appendChild(item.createElement(document));
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(out));
        return out.toString().replaceFirst("^<\\?xml[^>]*\\?>", "");
    }
}
