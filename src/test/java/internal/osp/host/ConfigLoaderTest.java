/*
 * Reads the sample configuration file through the loader's parse and construct steps, expects an
 * authentication service that validates without errors, then writes it, reads the text back and
 * expects an equal service that keeps its default authentication source.
 */
package internal.osp.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import internal.osp.framework.configuration.service.CFGOService;
import internal.osp.oidp.configuration.ConfigTestSupport;
import internal.osp.oidp.configuration.xml.schema.CFGAuthenticationService;

import java.io.File;

import org.junit.jupiter.api.Test;

class ConfigLoaderTest {

    @Test
    void exampleLoadsValidatesAndReadsBackEqual() throws Exception {
        CFGOService service = ConfigLoader.construct(ConfigLoader.parse(new File("example.xml")));
        assertInstanceOf(CFGAuthenticationService.class, service);
        // The message supplier validates a second time only when the assertion fails, so the error
        // listing is built only when it is needed.
        assertFalse(ConfigLoader.validate(service).hasAnyErrors(), () -> ConfigLoader.validate(service).toString());
        CFGAuthenticationService reread = ConfigTestSupport.load(ConfigLoader.write(service));
        assertEquals(service, reread);
        assertEquals("corpDirectory", reread.getDefaultAuthSourceRefId());
    }
}
