package internal.osp.oidp.configuration.protocol.wsfed;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract base that adds the expirationDate attribute; each subclass supplies its own tag name.
 */
public abstract class CFGWsFedMeProvider extends CFGXmlBase
{
    private static final String ATTR_EXPIRATION_DATE = "expirationDate";

    private String m_expirationDate;

    /**
     * @param tagName the tag the element will represent
     */
    protected CFGWsFedMeProvider(final String tagName)
    {
        super(tagName);
    }

    /**
     * Copy constructor
     *
     * @param template The element
     */
    protected CFGWsFedMeProvider(CFGWsFedMeProvider template)
    {
        super(template);
        setExpirationDate(template.getExpirationDate());
    }

    /**
     * Constructs the object from an XML element
     *
     * @param element The element
     */
    protected CFGWsFedMeProvider(Element element)
    {
        super(element);
        // Read with the null namespace, matching how createElement writes it, so the value
        // round-trips unchanged.
        setExpirationDate(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_EXPIRATION_DATE));
    }


    /**
     * The xs:dateTime of when WS-MEX endpoint is to expire (e.g."2012-01-10T16:00:00Z")
     *
     * @return the xs:dateTime of when WS-MEX endpoint is to expire
     */
    public String getExpirationDate()
    {
        return m_expirationDate;
    }


    /**
     * The xs:dateTime of when WS-MEX endpoint is to expire (e.g."2012-01-10T16:00:00Z")
     *
     * @param expirationDate xs:dateTime of when WS-MEX endpoint is to expire
     */
    public void setExpirationDate(String expirationDate)
    {
        // Stored as given; this class does not parse it or check the dateTime format.
        m_expirationDate = expirationDate;
    }

    /**
     * Declares expirationDate as a plain string attribute for deserialization checks.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
            new AttrDefString(ATTR_EXPIRATION_DATE));

    /**
     * Returns a collection of definitions used to validate this element during deserialization.
     *
     * @param result Optional container in which to place the items.
     * @return The list of validation definitions for this element.
     */
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> result)
    {
        // Parent items are added first. If the parent returns null, nothing is added and null is
        // passed through.
        result = super.getValidationItems(result);
        if(null != result) result.addAll(VALIDATION_DEFINITIONS);
        return result;
    }

    /**
     * Creates a new DOM Element for this object.
     *
     * @param owner the owner document on which to create the element.
     * @return The new element.
     */
    @Override
    public Element createElement(Document owner)
    {
        Element result = super.createElement(owner);

        XMLUtil.setAttributeNS(result, Namespace.NULL, ATTR_EXPIRATION_DATE, getExpirationDate());

        return result;
    }


    /**
     * Builds a human readable string representation of this object.
     *
     * @param result The string to which to append builder to.
     * @param depth  the depth to apply to the representation
     * @return this buildString for chaining
     */
    @Override
    public StringBuilder buildString(StringBuilder result, int depth)
    {
        result = super.buildString(result, depth);
        // depth + 1 nests this line under the parent's output.
        StringUtil.toString(result, "Expiration date", getExpirationDate(), depth + 1);
        return result;
    }
}
