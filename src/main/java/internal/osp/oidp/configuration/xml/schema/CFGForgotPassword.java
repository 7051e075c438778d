/*
 * A ForgotPassword link element: a CFGDisplayLinkBase whose display-name and title resource id
 * getters fall back to fixed default ids when none is set. The base class reads these values
 * through the getters, so the defaults also appear in createElement, buildString, equals, hashCode
 * and validation. Instances are built empty, from values, by copy, or from a DOM element through
 * the factory.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import org.w3c.dom.Element;

public class CFGForgotPassword extends CFGDisplayLinkBase
{
    private static final String	ELEMENT_FORGOTPASSWORD	= "ForgotPassword";
    private static final String DEFAULT_RESOURCE_ID = "OIDPENDUSER.50061";
    private static final String	DEFAULT_TITLE_RESOURCE_ID = "OIDPENDUSER.50079";

    /**
     * Child definition that allows at most one ForgotPassword element in the CFGO namespace.
     */
    public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(ELEMENT_FORGOTPASSWORD, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);

    private static final XMLBaseFactory<CFGForgotPassword> FACTORY = new CFGFactoryBase<CFGForgotPassword>(ELEMENT_FORGOTPASSWORD)
    {
        @Override
        public CFGForgotPassword newInstance(Element element)
        {
            return new CFGForgotPassword(element);
        }
    };

    public static XMLBaseFactory<CFGForgotPassword> getFactory()
    {
        return FACTORY;
    }

    public CFGForgotPassword()
    {
        // Every argument is null, and the base turns the null target into BLANK.
        this(null, null, null);
    }

    public CFGForgotPassword(final String url, final LinkTarget target, final String displayNameResourceId)
    {
        super(url, target, displayNameResourceId, ELEMENT_FORGOTPASSWORD);
    }

    public CFGForgotPassword(CFGForgotPassword forgotPassword)
    {
        super(forgotPassword);
    }

    private CFGForgotPassword(Element element)
    {
        super(element);
    }

    @Override
    public String getDisplayNameResourceId()
    {
        // The stored value itself is not changed; only reads substitute the default, so after
        // setDisplayNameResourceId(null) this still returns DEFAULT_RESOURCE_ID.
        return StringUtil.isDefined(super.getDisplayNameResourceId()) ? super.getDisplayNameResourceId() : DEFAULT_RESOURCE_ID;
    }

    @Override
    public String getTitleResourceId()
    {
        return StringUtil.isDefined(super.getTitleResourceId()) ? super.getTitleResourceId() : DEFAULT_TITLE_RESOURCE_ID;
    }

    @Override
    public CFGDisplayLinkBase duplicate()
    {
        return new CFGForgotPassword(this);
    }
}
