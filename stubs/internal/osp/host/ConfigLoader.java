/*
 * Stands in for the server's loader, which is not part of this project: it does the server's part
 * of loading a configuration file and no more.
 */
package internal.osp.host;

import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.DelegatingReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.service.CFGOService;
import internal.osp.framework.configuration.service.CFGOServiceBase;
import internal.osp.framework.configuration.service.ServiceFactory;

import java.io.File;
import java.io.StringWriter;
import java.util.ServiceLoader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Loads a configuration file whose root is a service element (such as AuthenticationService):
 * builds the service with the registered ServiceFactory that supports the root's name, validates
 * it, checks its references, prints the messages and writes the service back as XML.
 * <p>
 * Usage: {@code ConfigLoader <configuration.xml>}. Exits with 1 when the file can't be read or
 * the configuration holds validation errors, with 2 on wrong usage.
 */
public final class ConfigLoader {

    /**
     * The server's central resolver, which knows no item beyond the file: every reference that the
     * service can't resolve itself is unresolvable (a delegating resolver without a delegate).
     */
    public static final ReferenceResolver NO_OUTSIDE_ITEMS = new DelegatingReferenceResolver(null) {
    };

    private ConfigLoader() {
    }

    /** Parses the file, namespace-aware, and returns its root element. */
    public static Element parse(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(file).getDocumentElement();
    }

    /**
     * Builds the service with the first ServiceFactory, found with ServiceLoader, whose supported
     * elements hold the root's name.
     *
     * @return the service, or null when no factory supports the root
     */
    public static CFGOService construct(Element root) {
        for (ServiceFactory factory : ServiceLoader.load(ServiceFactory.class)) {
            if (factory.getSupportedElements().contains(XMLUtil.getQName(root))) {
                return factory.construct(root);
            }
        }
        return null;
    }

    /** Validates the service, then checks its references against the central resolver. */
    public static ValidationMessages validate(CFGOService service) {
        ValidationMessages messages = new ValidationMessages();
        service.validate(messages);
        service.validate(NO_OUTSIDE_ITEMS, messages);
        return messages;
    }

    /** Writes the service into a new document and returns that document as indented XML. */
    public static String write(CFGOService service) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        document.appendChild(((XMLBase) service).createElement(document));
        return toXml(document);
    }

    private static String toXml(Document document) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(out));
        return out.toString();
    }

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Usage: ConfigLoader <configuration.xml>");
            System.exit(2);
        }
        CFGOService service;
        try {
            Element root = parse(new File(args[0]));
            service = construct(root);
            if (service == null) {
                System.err.println("No service factory supports the element " + XMLUtil.getQName(root));
                System.exit(1);
                return;
            }
            if (service instanceof CFGOServiceBase) {
                ((CFGOServiceBase) service).setLocation(new File(args[0]).getAbsoluteFile().getParent());
            }
        } catch (Exception e) {
            System.err.println("Cannot read " + args[0] + ": " + e);
            System.exit(1);
            return;
        }
        ValidationMessages messages = validate(service);
        for (ValidationMessage message : messages.getMessages()) {
            System.out.println(message.getLevel() + " [" + message.getContextPath() + "] " + message.getText());
        }
        try {
            System.out.println(write(service));
        } catch (Exception e) {
            System.err.println("Cannot write the configuration back: " + e);
            System.exit(1);
        }
        System.exit(messages.hasAnyErrors() ? 1 : 0);
    }
}
