package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.HasLogoutRedirect;

import org.w3c.dom.Element;

/**
 * RedirectUrl element that carries the logout redirect settings of its base class.
 */
public class CFGRedirectUrl
        extends CFGLogoutRedirectBase implements HasLogoutRedirect {

    private static final String TAG_NAME = "RedirectUrl";

    /**
     * Held as a string rather than a class literal, so renaming or moving the adapter class is not
     * caught at compile time.
     */
    private static final String ADAPTER_CLASS = "internal.osp.oidp.service.session.RedirectUrlAdapter";

    private static final XMLBaseFactory<CFGRedirectUrl> FACTORY
            = new CFGFactoryBase<CFGRedirectUrl>( TAG_NAME ) {
        @Override
        public CFGRedirectUrl newInstance( Element element )
        {
            return new CFGRedirectUrl( element );
        }
    };

    public static XMLBaseFactory<CFGRedirectUrl> getFactory() {
        return FACTORY;
    }

    /**
     * Built from the factory's QName so the element name is defined in one place. FACTORY must
     * stay declared above this field. Otherwise getFactory returns null during static
     * initialisation and this line throws.
     */
    public static final ValidationItem ZERO_OR_MORE = new ElementDefStaticChild( getFactory().getQName(), Cardinality.ZEROORMORE );

    /**
     * Same element, limited to at most one occurrence.
     */
    public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild( getFactory().getQName(), Cardinality.ZEROORONE );

    /**
     * Constructs this object with the default tag name.
     */
    public CFGRedirectUrl() {
        super( TAG_NAME );
    }

    /**
     * The copy constructor.
     *
     * @param source The source object to copy.
     */
    public CFGRedirectUrl( CFGRedirectUrl source ) {
        super( source );
    }

    /**
     * The copy constructor.
     *
     * @param source The source object to copy.
     */
    public CFGRedirectUrl( HasLogoutRedirect source ) {
        // Copies from any HasLogoutRedirect and always uses the RedirectUrl tag, whatever element
        // the source came from.
        super( source, TAG_NAME );
    }

    /**
     * Constructs this object with the attributes and child elements of the
     * given element.
     *
     * @param source The source element to extract the data values from.
     */
    private CFGRedirectUrl( Element source ) {
        super( source );
    }

    @Override
    public String getAdapterClassName() {
        return ADAPTER_CLASS;
    }

}
