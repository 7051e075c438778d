package internal.osp.oidp.configuration;

import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.osp.host.ConfigLoader;
import internal.osp.oidp.configuration.xml.schema.CFGAuthenticationService;

import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Loads a configuration the way the server does (ServiceLoader, OidpServiceFactory,
 * CFGAuthenticationService), through the start's ConfigLoader.
 */
public final class ConfigTestSupport {

    /** The configuration namespace, declared with prefix "c" by {@link #service(String)}. */
    public static final String NS = "urn:internal:osp:framework:configuration:1.0";

    private ConfigTestSupport() {
    }

    /** An AuthenticationService document holding the given inner XML (prefix "c"). */
    public static String service(String inner) {
        return "<c:AuthenticationService xmlns:c='" + NS + "' id='idp' displayName='IDP'>" + inner
            + "</c:AuthenticationService>";
    }

    /** Builds the service from the XML text, as the server does. */
    public static CFGAuthenticationService load(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return (CFGAuthenticationService) ConfigLoader.construct(
                factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Validates the service and checks its references, as the server does. */
    public static ValidationMessages validate(CFGAuthenticationService service) {
        return ConfigLoader.validate(service);
    }

    /** The texts of the error messages. */
    public static List<String> errors(ValidationMessages messages) {
        return messages.getMessages().stream().filter(ValidationMessage::isError)
            .map(ValidationMessage::getText).collect(Collectors.toList());
    }

    /** The service written back as XML. */
    public static String write(CFGAuthenticationService service) {
        try {
            return ConfigLoader.write(service);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The service written back and read again. */
    public static CFGAuthenticationService reload(CFGAuthenticationService service) {
        return load(write(service));
    }
}
