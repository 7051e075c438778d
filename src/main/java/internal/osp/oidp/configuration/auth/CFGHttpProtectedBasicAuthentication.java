/*
 * Configuration element for protected HTTP basic authentication that differs from its basic
 * counterpart only in its tag name and the implementation class it reports. Everything else comes
 * from CFGBasicAuthBase. Instances come from an Element through the factory, from the copy
 * constructor, or from an oid and a class name.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGHttpProtectedBasicAuthentication
    extends CFGBasicAuthBase
{
    private static final String TAG_NAME = "HttpProtectedBasicAuthentication";

    private static final String IMPLEMENTATION_CLASS =
                    "internal.osp.oidp.service.authentication.classes.system.ProtectedBasicClass";

    /**
     * Factory that parses HttpProtectedBasicAuthentication elements through the private
     * constructor.
     */
    private static final XMLBaseFactory<CFGHttpProtectedBasicAuthentication> FACTORY =
                    new CFGFactoryBase<CFGHttpProtectedBasicAuthentication>(TAG_NAME) {
                        @Override
                        public CFGHttpProtectedBasicAuthentication newInstance(final Element source)
                        {
                            return new CFGHttpProtectedBasicAuthentication(source);
                        }
                    };

    public static XMLBaseFactory<CFGHttpProtectedBasicAuthentication> getFactory()
    {
        return FACTORY;
    }

    public CFGHttpProtectedBasicAuthentication(final String oid,
                                               final String javaClass)
    {
        super(oid, javaClass, TAG_NAME);
    }

    public CFGHttpProtectedBasicAuthentication(final CFGHttpProtectedBasicAuthentication source)
    {
        super(source);
    }

    private CFGHttpProtectedBasicAuthentication(final Element source)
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
