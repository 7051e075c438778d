package internal.osp.oidp.configuration.protocol.saml1;

import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.oidp.configuration.protocol.saml.CFGAcceptIdFormatBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * SAML 1 'AcceptIdFormat' element.
 */
public class CFGSAML1AcceptIdFormat
        extends CFGAcceptIdFormatBase
{
    /**
     * Creates an instance populated with the identifier for the name identifier format.
     * <pre>
     *  EXAMPLE: urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress
     * </pre>
     * @param format of the name identifier format.
     */
    public CFGSAML1AcceptIdFormat(final String format)
    {
        super(format);
    }

    /**
     * Duplicate constructor.
     *
     * @param impl having values to duplicate.
     */
    public CFGSAML1AcceptIdFormat(final CFGAcceptIdFormatBase impl)
    {
        // Any CFGAcceptIdFormatBase can be copied. The copy then validates against the SAML 1
        // lists, not the source's.
        super(impl);
    }

    /**
     * Initializing constructor.
     *
     * @param element having contents.
     */
    private CFGSAML1AcceptIdFormat(final Element element)
    {
        // This constructor is private, so element parsing goes only through getFactory.
        super(element);
    }

    //--------------------------------------------------------------------------
    // CFGAcceptIdFormatBase
    //--------------------------------------------------------------------------

    @Override
    protected Collection<? extends String> getValidIdentifiers()
    {
        // Validation checks the format against this set after alias resolution.
        return SAMLConstants.VALID_NAME_FORMATS;
    }

    @Override
    protected Map<? extends String, ? extends String> getAliasToIdMap() {
        // Aliases in this map are resolved before validation, hashing and equality. An alias maps
        // to a valid identifier only if that identifier is in VALID_NAME_FORMATS.
        return SAMLConstants.ALIAS_TO_NAME_FORMAT ;
    }

    //--------------------------------------------------------------------------
    // XML Support
    //--------------------------------------------------------------------------

    private static final XMLBaseFactory<CFGSAML1AcceptIdFormat> FACTORY = new CFGFactoryBase<CFGSAML1AcceptIdFormat>(
            TAG_NAME)
    {
        @Override
        public CFGSAML1AcceptIdFormat newInstance(final Element element)
        {
            // The factory is registered for TAG_NAME elements and builds each one from its
            // element.
            return new CFGSAML1AcceptIdFormat(element);
        }
    };

    /**
     * @return factory to construct instances during XML parsing.
     */
    public static XMLBaseFactory<CFGSAML1AcceptIdFormat> getFactory()
    {
        return FACTORY;
    }
}
