/*
 * Configuration element for password authentication that adds only three things to
 * CFGPasswordClassBase: its tag name, a parsing factory, and a fixed implementation class name.
 * Instances come from an Element through the factory, from the copy constructor, or from an oid
 * and a class name.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Element;

public class CFGPasswordAuthentication
    extends CFGPasswordClassBase
{
    private static final String TAG_NAME = "PasswordAuthentication";

    private static final String IMPLEMENTATION_CLASS =
                    "internal.osp.oidp.service.authentication.classes.system.PasswordClass";

    /**
     * Factory that parses PasswordAuthentication elements through the private constructor.
     */
    private static final XMLBaseFactory<CFGPasswordAuthentication> FACTORY =
                    new CFGFactoryBase<CFGPasswordAuthentication>(TAG_NAME) {
                        @Override
                        public CFGPasswordAuthentication newInstance(final Element source)
                        {
                            return new CFGPasswordAuthentication(source);
                        }
                    };

    public static XMLBaseFactory<CFGPasswordAuthentication> getFactory()
    {
        return FACTORY;
    }

    public CFGPasswordAuthentication(final String oid,
                                     final String javaClass)
    {
        super(oid, javaClass, TAG_NAME);
    }

    public CFGPasswordAuthentication(final CFGPasswordAuthentication source)
    {
        super(source);
    }

    private CFGPasswordAuthentication(final Element source)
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
