package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A URL given by patterns for its parts rather than in full, for example to accept redirect URIs
 * on a range of hosts. Scheme, host, path and query string are regular expressions, each matched
 * against the whole part; a part without a pattern matches anything. The port mode says how the
 * port is matched:
 *
 * <pre>
 * &lt;cfgo:UrlParts scheme="https" host="app[0-9]+\.example\.com" portMode="match" port="8443" path="/cb/.*"/&gt;
 * </pre>
 *
 * The host "magic" stands for this machine: {@link #performMagic(CFGOUrlParts)} turns such parts
 * into one part for each name of this machine.
 */
public class CFGOUrlParts extends XMLBase implements HasIsEnabled {

    /**
     * How the port of a URI is matched.
     */
    public enum PortMode implements XMLEnum<PortMode> {
        /** Any port, or none, matches. */
        IGNORE("ignore"),
        /** Only a URI without an explicit port matches. */
        ABSENT("absent"),
        /** The port, or the usual port of the scheme when there is none, must be the configured one. */
        MATCH("match"),
        /** A URI without an explicit port matches; an explicit port must be the configured one. */
        OPTIONAL("optional");

        private final String m_xml;

        PortMode(String xml) {
            m_xml = xml;
        }

        @Override
        public String toXml() {
            return m_xml;
        }

        @Override
        public PortMode fromXml(String text) {
            return XMLEnumImpl.fromXml(text, this);
        }

        @Override
        public PortMode[] enumValues() {
            return values();
        }
    }

    public static final String TAG_NAME = "UrlParts";

    /** The host that stands for the names of this machine. */
    public static final String MAGIC_HOST = "magic";

    private static final String ATTR_SCHEME = "scheme";
    private static final String ATTR_HOST = "host";
    private static final String ATTR_PORT_MODE = "portMode";
    private static final String ATTR_PORT = "port";
    private static final String ATTR_PATH = "path";
    private static final String ATTR_QUERY = "query";
    private static final String ATTR_CASE_SENSITIVE = "caseSensitive";
    private static final String ATTR_ENABLED = "enabled";

    private static final PortMode DEFAULT_PORT_MODE = PortMode.IGNORE;
    private static final int NO_PORT = 0;

    private static final XMLBaseFactory<CFGOUrlParts> FACTORY =
            new XMLBaseFactoryImpl<CFGOUrlParts>(CFGOConstants.CFGO_NS, TAG_NAME) {
                @Override
                public CFGOUrlParts newInstance(Element element) {
                    return new CFGOUrlParts(element);
                }
            };

    public static XMLBaseFactory<CFGOUrlParts> getFactory() {
        return FACTORY;
    }

    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE =
            new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE);

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new ValidationItem[] {
                new AttrDefString(ATTR_SCHEME),
                new AttrDefString(ATTR_HOST),
                new AttrDefEnum<PortMode>(ATTR_PORT_MODE, DEFAULT_PORT_MODE).defaultValue(DEFAULT_PORT_MODE),
                new AttrDefInteger(ATTR_PORT, 1, 65535),
                new AttrDefString(ATTR_PATH),
                new AttrDefString(ATTR_QUERY),
                new AttrDefBoolean(ATTR_CASE_SENSITIVE).defaultValue(false),
                ATTR_DEF_ENABLED_DEFAULT_TRUE
            });

    private final String m_scheme;
    private String m_host;
    private final PortMode m_portMode;
    private final int m_port;
    private final String m_path;
    private final String m_query;
    private final boolean m_caseSensitive;
    private final boolean m_enabled;

    /**
     * Copy constructor.
     */
    public CFGOUrlParts(CFGOUrlParts other) {
        super(other);
        m_scheme = other.m_scheme;
        m_host = other.m_host;
        m_portMode = other.m_portMode;
        m_port = other.m_port;
        m_path = other.m_path;
        m_query = other.m_query;
        m_caseSensitive = other.m_caseSensitive;
        m_enabled = other.m_enabled;
    }

    private CFGOUrlParts(Element element) {
        super(element);
        m_scheme = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_SCHEME));
        m_host = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_HOST));
        final String mode = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_PORT_MODE);
        m_portMode = StringUtil.isDefined(mode) ? DEFAULT_PORT_MODE.fromXml(mode.trim()) : DEFAULT_PORT_MODE;
        if (StringUtil.isDefined(mode) && !m_portMode.toXml().equalsIgnoreCase(mode.trim())) {
            getConstructionMessages().addConstructionError("Unknown port mode '" + mode + "'.");
        }
        final int port = XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_PORT, NO_PORT);
        m_port = port > 0 ? port : NO_PORT;
        m_path = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_PATH));
        m_query = StringUtil.notEmpty(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_QUERY));
        m_caseSensitive = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_CASE_SENSITIVE, false);
        m_enabled = XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_ENABLED, true);
    }

    /**
     * Replaces a part whose host is {@link #MAGIC_HOST} by one part for each name of this machine:
     * the loopback names and addresses, and the host name and canonical name of the machine. The
     * other parts of the copies are those of the given part.
     *
     * @return the parts standing for this machine; for a part with another host, a copy of it
     * @throws CoreException when the name of this machine cannot be found
     */
    public static Collection<? extends CFGOUrlParts> performMagic(CFGOUrlParts magic) throws CoreException {
        final List<CFGOUrlParts> result = new ArrayList<>();
        if (!MAGIC_HOST.equals(magic.getHost())) {
            result.add(new CFGOUrlParts(magic));
            return result;
        }
        final Set<String> hosts = new LinkedHashSet<>();
        hosts.add(Pattern.quote("localhost"));
        hosts.add(Pattern.quote("127.0.0.1"));
        hosts.add("\\[?" + Pattern.quote("::1") + "\\]?");
        try {
            final InetAddress local = InetAddress.getLocalHost();
            hosts.add(Pattern.quote(local.getHostName()));
            hosts.add(Pattern.quote(local.getCanonicalHostName()));
        } catch (UnknownHostException e) {
            throw new CoreException("Cannot find the name of this machine for the host \"" + MAGIC_HOST + "\"", e);
        }
        for (String host : hosts) {
            final CFGOUrlParts part = new CFGOUrlParts(magic);
            part.setHost(host);
            result.add(part);
        }
        return result;
    }

    /**
     * @return the pattern of the scheme, or null for any scheme
     */
    public String getScheme() {
        return m_scheme;
    }

    /**
     * @return the pattern of the host, or null for any host
     */
    public String getHost() {
        return m_host;
    }

    private void setHost(String host) {
        m_host = StringUtil.notEmpty(host);
    }

    public PortMode getPortMode() {
        return m_portMode;
    }

    /**
     * @return the port matched under {@link PortMode#MATCH} and {@link PortMode#OPTIONAL}, or 0
     */
    public int getPortValue() {
        return m_port;
    }

    /**
     * @return the pattern of the raw path, or null for any path
     */
    public String getPath() {
        return m_path;
    }

    /**
     * @return the pattern of the raw query string, or null for any query
     */
    public String getQueryString() {
        return m_query;
    }

    /**
     * @return true when the patterns are matched with case; false when case is ignored
     */
    public boolean isCaseSensitive() {
        return m_caseSensitive;
    }

    /**
     * @return false when the configuration disables the item, or validation has disabled it
     */
    @Override
    public boolean isEnabled() {
        return m_enabled && getMarkupItem(DisableItem.class) == null;
    }

    /**
     * Appends the parts in the form of a URL, with "*" for a part that matches anything, for
     * example {@code https://app[0-9]+\.example\.com:8443/cb/.*}.
     */
    public StringBuilder appendShortString(StringBuilder sb) {
        if (sb == null) {
            sb = new StringBuilder();
        }
        sb.append(m_scheme != null ? m_scheme : "*").append("://").append(m_host != null ? m_host : "*");
        switch (m_portMode) {
            case MATCH:
                sb.append(':').append(m_port);
                break;
            case OPTIONAL:
                sb.append("[:").append(m_port).append(']');
                break;
            case ABSENT:
                break;
            default:
                sb.append(":*");
                break;
        }
        sb.append(m_path != null ? m_path : "/*");
        if (m_query != null) {
            sb.append('?').append(m_query);
        }
        return sb;
    }

    @Override
    public Element createElement(Document document) {
        final Element element = super.createElement(document);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SCHEME, m_scheme);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_HOST, m_host);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_PORT_MODE, m_portMode, DEFAULT_PORT_MODE);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_PORT, m_port, NO_PORT);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_PATH, m_path);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_QUERY, m_query);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_CASE_SENSITIVE, m_caseSensitive, false);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ENABLED, m_enabled, true);
        return element;
    }

    /**
     * Writes the parts as a JSON object with the names of the attributes.
     */
    @Override
    public void createJson(JSONHandler json) throws IOException {
        json.startObject();
        nameValue(json, ATTR_SCHEME, m_scheme);
        nameValue(json, ATTR_HOST, m_host);
        nameValue(json, ATTR_PORT_MODE, m_portMode.toXml());
        if (m_port != NO_PORT) {
            json.name(ATTR_PORT);
            json.value(Integer.valueOf(m_port));
        }
        nameValue(json, ATTR_PATH, m_path);
        nameValue(json, ATTR_QUERY, m_query);
        json.name(ATTR_CASE_SENSITIVE);
        json.value(m_caseSensitive);
        json.name(ATTR_ENABLED);
        json.value(m_enabled);
        json.endObject();
    }

    private static void nameValue(JSONHandler json, String name, String value) throws IOException {
        if (value != null) {
            json.name(name);
            json.value(value);
        }
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        items = super.getValidationItems(items);
        if (items != null) {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    /**
     * Each pattern must compile, and the port modes that compare a port need one.
     */
    @Override
    public void validate(ValidationMessages messages) {
        try (ValidationMessages context = messages.pushNestedEntityContext(this)) {
            super.validate(context);
            if (m_enabled) {
                checkPattern(context, ATTR_SCHEME, m_scheme);
                checkPattern(context, ATTR_HOST, m_host);
                checkPattern(context, ATTR_PATH, m_path);
                checkPattern(context, ATTR_QUERY, m_query);
                if ((m_portMode == PortMode.MATCH || m_portMode == PortMode.OPTIONAL) && m_port == NO_PORT) {
                    context.addError("The port mode \"" + m_portMode.toXml() + "\" needs a port.");
                }
            }
        }
    }

    private static void checkPattern(ValidationMessages messages, String name, String regex) {
        if (regex != null) {
            try {
                Pattern.compile(regex);
            } catch (PatternSyntaxException e) {
                messages.addError("Invalid pattern in " + name + ": " + e.getDescription() + " in '" + regex + "'.");
            }
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indent) {
        sb = super.buildString(sb, indent);
        StringUtil.toString(sb, "Pattern", appendShortString(new StringBuilder()).toString(), indent + 1);
        StringUtil.toString(sb, "Case-sensitive", Boolean.valueOf(m_caseSensitive), indent + 1);
        StringUtil.toString(sb, "Enabled", Boolean.valueOf(m_enabled), indent + 1);
        return sb;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_scheme, m_host, m_portMode, Integer.valueOf(m_port), m_path, m_query,
                Boolean.valueOf(m_caseSensitive), Boolean.valueOf(m_enabled));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        final CFGOUrlParts other = (CFGOUrlParts) obj;
        return Objects.equals(m_scheme, other.m_scheme) && Objects.equals(m_host, other.m_host)
                && m_portMode == other.m_portMode && m_port == other.m_port && Objects.equals(m_path, other.m_path)
                && Objects.equals(m_query, other.m_query) && m_caseSensitive == other.m_caseSensitive
                && m_enabled == other.m_enabled;
    }
}
