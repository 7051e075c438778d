/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.nimbusds.jose.Algorithm;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.KeyType;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads, checks and writes JSON Web Key sets (RFC 7517). The JSON text is read with
 * {@link JSONParser}; each key is parsed by the Nimbus JOSE library.
 * <p>
 * By default a key that cannot be parsed makes the whole set fail and a parsed set is validated
 * at once. {@link #setIgnoreBadKeys(boolean)} makes the factory skip such keys instead, and
 * {@link #setValidate(boolean)} turns the validation off (it can be run later with
 * {@link #validate(JWKeySet)}).
 */
public class JWKeySetFactory {
    private static final String KEYS = "keys";
    private static final JsonFactory JSON_FACTORY = new JsonFactory();
    private static final JWKeySetFactory DEFAULT = new JWKeySetFactory();

    private boolean m_ignoreBadKeys;
    private boolean m_validate = true;

    protected JWKeySetFactory() {
    }

    /**
     * The shared factory with the default settings: bad keys are refused and sets are validated.
     * Its settings are not meant to be changed; use {@link #getNewInstance()} for other settings.
     */
    public static JWKeySetFactory getInstance() {
        return DEFAULT;
    }

    /**
     * A new factory with the default settings, free to be changed.
     */
    public static JWKeySetFactory getNewInstance() {
        return new JWKeySetFactory();
    }

    public void setIgnoreBadKeys(boolean ignoreBadKeys) {
        m_ignoreBadKeys = ignoreBadKeys;
    }

    public void setValidate(boolean validate) {
        m_validate = validate;
    }

    /**
     * Parses a JWK set.
     *
     * @throws JSONParseException if the text is not well-formed JSON
     * @throws JWValidationException if the JSON is not a JWK set, a key cannot be parsed (unless
     *         bad keys are ignored), or the set fails validation (when validating)
     */
    public JWKeySet newInstance(String json) throws JSONParseException, JWValidationException {
        if (json == null) {
            throw new JSONParseException("No JSON value found");
        }
        final TreeBuilder tree = new TreeBuilder();
        final JSONParser parser = JSONParserFactory.newInstance().newParser(new StringReader(json));
        parser.setHandler(tree);
        parser.parse();

        if (!(tree.getRoot() instanceof Map)) {
            throw new JWValidationException("A JWK set must be a JSON object.");
        }
        @SuppressWarnings("unchecked")
        final Map<String, Object> root = (Map<String, Object>) tree.getRoot();
        final Object keysMember = root.get(KEYS);
        if (!(keysMember instanceof List)) {
            throw new JWValidationException("A JWK set must have a \"keys\" array.");
        }

        final List<JWKey> keys = new ArrayList<>();
        int position = 0;
        for (Object element : (List<?>) keysMember) {
            try {
                keys.add(parseKey(element, position));
            } catch (JWValidationException e) {
                if (!m_ignoreBadKeys) {
                    throw e;
                }
            }
            position++;
        }

        final Map<String, Object> additional = new LinkedHashMap<>(root);
        additional.remove(KEYS);
        final JWKeySet set = new JWKeySet(keys, additional);
        if (m_validate) {
            validate(set);
        }
        return set;
    }

    private static JWKey parseKey(Object element, int position) throws JWValidationException {
        if (!(element instanceof Map)) {
            throw new JWValidationException("Key " + position + " is not a JSON object.");
        }
        @SuppressWarnings("unchecked")
        final Map<String, Object> member = (Map<String, Object>) element;
        try {
            return new JWKey(JWK.parse(member));
        } catch (ParseException | RuntimeException e) {
            throw new JWValidationException("Key " + position + " is not a valid JWK: " + e.getMessage(), e);
        }
    }

    /**
     * Checks a parsed set: it must hold at least one key, key IDs must be unique among keys of the
     * same type, and a key's registered "alg" must suit its key type and its "use".
     */
    public void validate(JWKeySet set) throws JWValidationException {
        if (set == null || set.getKeys().isEmpty()) {
            throw new JWValidationException("The key set contains no keys.");
        }
        final Set<String> ids = new HashSet<>();
        int position = 0;
        for (JWKey key : set.getKeys()) {
            final JWK jwk = key.getJWK();
            final KeyType keyType = jwk.getKeyType();
            final String kid = jwk.getKeyID();
            if (kid != null && !ids.add(keyType.getValue() + ' ' + kid)) {
                throw new JWValidationException("Key " + position + ": key ID \"" + kid
                    + "\" is used by more than one " + keyType.getValue() + " key.");
            }
            final String alg = key.getAlgorithm();
            if (alg != null) {
                if (!suitsKeyType(alg, keyType)) {
                    throw new JWValidationException("Key " + position + ": algorithm \"" + alg
                        + "\" cannot be used with key type \"" + keyType.getValue() + "\".");
                }
                if (!suitsUse(alg, key.getUse())) {
                    throw new JWValidationException("Key " + position + ": algorithm \"" + alg
                        + "\" does not agree with use \"" + key.getUse() + "\".");
                }
            }
            position++;
        }
    }

    /**
     * Unregistered algorithm names are not judged.
     */
    private static boolean suitsKeyType(String alg, KeyType keyType) {
        if (JWA.isRSAAlgorithm(alg)) {
            return KeyType.RSA.equals(keyType);
        }
        if (JWA.isECAlgorithm(alg) && !JWA.isSignatureAlgorithm(alg)) {
            // ECDH key agreement works with both EC and OKP (X25519, X448) keys.
            return KeyType.EC.equals(keyType) || KeyType.OKP.equals(keyType);
        }
        final KeyType expected = KeyType.forAlgorithm(new Algorithm(alg));
        return expected == null || expected.equals(keyType);
    }

    private static boolean suitsUse(String alg, String use) {
        if ("sig".equals(use)) {
            return !isEncryptionAlgorithm(alg);
        }
        if ("enc".equals(use)) {
            return !JWA.isSignatureAlgorithm(alg);
        }
        return true;
    }

    private static boolean isEncryptionAlgorithm(String alg) {
        final JWEAlgorithm jwe = new JWEAlgorithm(alg);
        return JWEAlgorithm.Family.ASYMMETRIC.contains(jwe) || JWEAlgorithm.Family.SYMMETRIC.contains(jwe)
            || JWEAlgorithm.Family.PBES2.contains(jwe);
    }

    /**
     * Writes the set as JSON, private key material included, so that the text parses back into
     * the same set.
     *
     * @param pretty true for indented output over several lines
     */
    public String toString(JWKeySet set, boolean pretty) throws IOException {
        final StringWriter out = new StringWriter();
        try (JsonGenerator generator = JSON_FACTORY.createGenerator(out)) {
            if (pretty) {
                generator.useDefaultPrettyPrinter();
            }
            write(generator, set.toJWKSet().toJSONObject(false));
        }
        return out.toString();
    }

    private static void write(JsonGenerator generator, Object value) throws IOException {
        if (value == null) {
            generator.writeNull();
        } else if (value instanceof Map) {
            generator.writeStartObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                generator.writeFieldName(String.valueOf(entry.getKey()));
                write(generator, entry.getValue());
            }
            generator.writeEndObject();
        } else if (value instanceof Collection) {
            generator.writeStartArray();
            for (Object element : (Collection<?>) value) {
                write(generator, element);
            }
            generator.writeEndArray();
        } else if (value instanceof Object[]) {
            generator.writeStartArray();
            for (Object element : (Object[]) value) {
                write(generator, element);
            }
            generator.writeEndArray();
        } else if (value instanceof Boolean) {
            generator.writeBoolean((Boolean) value);
        } else if (value instanceof Number) {
            writeNumber(generator, (Number) value);
        } else {
            generator.writeString(value.toString());
        }
    }

    private static void writeNumber(JsonGenerator generator, Number number) throws IOException {
        if (number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte) {
            generator.writeNumber(number.longValue());
        } else if (number instanceof java.math.BigInteger) {
            generator.writeNumber((java.math.BigInteger) number);
        } else if (number instanceof java.math.BigDecimal) {
            generator.writeNumber((java.math.BigDecimal) number);
        } else {
            generator.writeNumber(number.doubleValue());
        }
    }

    /**
     * Builds maps, lists and scalar values from the parser's events.
     */
    private static final class TreeBuilder implements JSONHandler {
        private final Deque<Object> m_open = new ArrayDeque<>();
        private String m_name;
        private Object m_root;

        Object getRoot() {
            return m_root;
        }

        /**
         * Adds a value to the innermost open container, under the last member name when that is an
         * object.
         */
        private void add(Object value) {
            final Object parent = m_open.peek();
            if (parent == null) {
                m_root = value;
            } else if (parent instanceof Map) {
                @SuppressWarnings("unchecked")
                final Map<String, Object> map = (Map<String, Object>) parent;
                map.put(m_name, value);
            } else {
                @SuppressWarnings("unchecked")
                final List<Object> list = (List<Object>) parent;
                list.add(value);
            }
        }

        private void open(Object container) {
            add(container);
            m_open.push(container);
        }

        private void close() {
            m_open.pop();
        }

        @Override
        public void startObject() {
            open(new LinkedHashMap<String, Object>());
        }

        @Override
        public void endObject() {
            close();
        }

        @Override
        public void startArray() {
            open(new ArrayList<Object>());
        }

        @Override
        public void endArray() {
            close();
        }

        @Override
        public void name(String name) {
            m_name = name;
        }

        @Override
        public void value(String value) {
            add(value);
        }

        @Override
        public void value(Number value) {
            add(value);
        }

        @Override
        public void value(boolean value) {
            add(Boolean.valueOf(value));
        }

        @Override
        public void nullValue() {
            add(null);
        }
    }
}
