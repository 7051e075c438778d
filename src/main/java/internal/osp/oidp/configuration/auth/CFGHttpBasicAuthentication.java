/*
 * Configuration element for HTTP basic authentication that adds only three things to
 * CFGBasicAuthBase: its tag name, a factory for parsing, and a fixed implementation class name.
 * Instances are built from an Element through the factory, copied through the copy constructor, or
 * created from an oid and a class name.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGHttpBasicAuthentication
    extends CFGBasicAuthBase
{
    private static final String TAG_NAME = "HttpBasicAuthentication";

    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.authentication.classes.system.BasicClass";

    /**
     * Factory that parses HttpBasicAuthentication elements through the private constructor.
     */
    private static final XMLBaseFactory<CFGHttpBasicAuthentication> FACTORY =
                    new CFGFactoryBase<CFGHttpBasicAuthentication>(TAG_NAME) {
                        @Override
                        public CFGHttpBasicAuthentication newInstance(final Element source)
                        {
                            return new CFGHttpBasicAuthentication(source);
                        }
                    };

    public static XMLBaseFactory<CFGHttpBasicAuthentication> getFactory()
    {
        return FACTORY;
    }

    public CFGHttpBasicAuthentication(final String oid,
                                      final String javaClass)
    {
        super(oid, javaClass, TAG_NAME);
    }

    public CFGHttpBasicAuthentication(final CFGHttpBasicAuthentication source)
    {
        super(source);
    }

    private CFGHttpBasicAuthentication(final Element source)
    {
        super(source);
    }

    /**
     * Reports the fixed IMPLEMENTATION_CLASS, whatever class name was handed to the constructor.
     */
    @Override
    public String getJavaClass()
    {
        return IMPLEMENTATION_CLASS;
    }
}
