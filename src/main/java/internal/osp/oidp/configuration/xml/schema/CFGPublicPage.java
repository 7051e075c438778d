package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import org.w3c.dom.Element;

/**
 * Single-value element named PublicPage in the CFGO namespace.
 */
public class CFGPublicPage
        extends CFGSingleValue {

    /**
     * Fixed explicitly, so serialized forms stay compatible as long as the value is kept.
     */
    public static final long serialVersionUID                           = 2252069021L;
    private static final String ELEMENT_PUBLIC_PAGE                     = "PublicPage";

    private static final XMLBaseFactory<CFGPublicPage> FACTORY
            = new CFGFactoryBase<CFGPublicPage>( ELEMENT_PUBLIC_PAGE ) {
        @Override
        public CFGPublicPage newInstance( Element element )
        {
            return new CFGPublicPage( element );
        }
    };

    public static XMLBaseFactory<CFGPublicPage> getFactory() {
        return FACTORY;
    }

    /**
     * Lets a parent element accept any number of PublicPage children, including none.
     */
    public static final ValidationItem ELEMENT_DEF_ZERO_OR_MORE  
            = new ElementDefStaticChild( ELEMENT_PUBLIC_PAGE, CFGOConstants.CFGO_NS,
            Cardinality.ZEROORMORE );

    /**
     * Constructs this object with the given deployed value.
     *
     * @param deployedValue The deployed value of this object.
     */
    public CFGPublicPage( String deployedValue )
    {
        super( deployedValue, ELEMENT_PUBLIC_PAGE );
    }

    /**
     * Constructs this object with the data in the given element.
     *
     * @param element The element to extract data from.
     */
    protected CFGPublicPage( Element element )
    {
        super( element );
    }

    /**
     * The copy constructor.
     *
     * @param source The object to copy.
     */
    public CFGPublicPage( CFGPublicPage source )
    {
        super( source );
    }
}
