package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.protocol.oauth2.CFGRedirectUrlList;
import internal.osp.oidp.configuration.xml.schema.ui.WhitelistConfigMode;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds an enabled flag, a configuration mode and a URL list. The setters replace null with the
 * default mode or an empty list, so the getters never return null.
 */
public class CFGTargetWhitelist extends CFGXmlBase implements HasIsEnabled
{
    private static final String TAG_NAME = "TargetWhitelist";

    private static final String ATTR_MODE = "mode";

    /**
     * Factory for creating instances of {@link CFGTargetWhitelist} on
     * demand.
     * <p>
     * The factory is configured for the {@link #TAG_NAME} tag name and can
     * create new instances of {@link CFGTargetWhitelist} on demand.
     *
     * @return The factory for {@link CFGTargetWhitelist} instances;
     *         guaranteed not to be {@code null}.
     */
    public static XMLBaseFactory<CFGTargetWhitelist> getFactory()
    {
        return FACTORY;
    }

    /**
     * The default configuration mode for the whitelist's URL list.
     */
    public final static WhitelistConfigMode DEFAULT_CONFIG_MODE = WhitelistConfigMode.AUTO;

    /**
     * Uses TAG_NAME directly rather than FACTORY, so it does not depend on FACTORY being
     * initialised first.
     */
    public final static ValidationItem ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(
        TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);

    private final XmlHasIsEnabledImpl m_isEnabledImpl;
    private WhitelistConfigMode m_mode;
    private CFGRedirectUrlList m_urlList;

    /**
     * Constructor; creates an empty object, suitable for unmarshalling from an
     * XML document.
     */
    public CFGTargetWhitelist()
    {
        super(TAG_NAME);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
        // Null is passed on purpose: the setters turn it into DEFAULT_CONFIG_MODE and an empty
        // list.
        setConfigMode(null);
        setUrlList(null);
    }

    /**
     * Constructor; creates a new instance from the values of an existing
     * instance.
     *
     * @param source The source instance for initialisation; must not be
     *               {@code null}.
     */
    public CFGTargetWhitelist(CFGTargetWhitelist source)
    {
        super(source);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, source.getIsEnabledImpl());
        setConfigMode(source.getConfigMode());
        // Builds a new list object from the source's list instead of reusing the source's
        // reference.
        setUrlList(new CFGRedirectUrlList(source.getUrlList()));
    }

    /**
     * Constructor; creates a new instance and unmarshals its values from an XML
     * element.
     *
     * @param element The source element for initialisation; must not be
     *                {@code null}.
     */
    private CFGTargetWhitelist(Element element)
    {
        super(element);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
        // A missing mode attribute yields DEFAULT_CONFIG_MODE.
        setConfigMode(
            XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_MODE, DEFAULT_CONFIG_MODE));
        // If no list is produced, setUrlList stores an empty list.
        setUrlList(newInstance(element, CFGRedirectUrlList.getFactory()));
    }

    protected XmlHasIsEnabledImpl getIsEnabledImpl()
    {
        return m_isEnabledImpl;
    }

    /**
     * Checks if the instance holds only default values: enabled, the default
     * configuration mode and an empty URL list.
     *
     * @return {@code true} if only default values are held, {@code false} otherwise.
     */
    public boolean isEmpty()
    {
        // These are the same defaults createElement compares against or skips (the mode default
        // and an empty list). A disabled instance is never empty.
        return isEnabled() &&
           getConfigMode() == DEFAULT_CONFIG_MODE &&
           getUrlList().isEmpty();
    }

    @Override
    public boolean isEnabled()
    {
        return getIsEnabledImpl().isEnabled();
    }

    public void setEnabled(boolean enabled)
    {
        getIsEnabledImpl().setEnabled(enabled);
    }

    /**
     * Gets the configuration mode; by default this is
     * {@link #DEFAULT_CONFIG_MODE}.
     *
     * @return The configuration mode.
     */
    public WhitelistConfigMode getConfigMode()
    {
        return m_mode;
    }

    /**
     * Sets the configuration mode; if {@code null} is specified, then
     * {@link #DEFAULT_CONFIG_MODE} is set.
     *
     * @param mode The configuration mode to set.
     */
    public void setConfigMode(WhitelistConfigMode mode)
    {
        m_mode = mode != null ? mode : DEFAULT_CONFIG_MODE;
    }

    /**
     * Gets the list of URL patterns.
     *
     * @return The list of URLs; never {@code null}.
     */
    public CFGRedirectUrlList getUrlList()
    {
        return m_urlList;
    }

    /**
     * Sets the list of URL patterns; if {@code null} is specified,
     * then a new, empty list is set.
     *
     * @param urlList The list of URLs to set.
     */
    public void setUrlList(CFGRedirectUrlList urlList)
    {
        m_urlList = urlList != null ? urlList : new CFGRedirectUrlList();
    }

    @Override
    public void validate(ValidationMessages messages)
    {
        // A disabled whitelist is not validated at all, so none of its errors are reported.
        if(isEnabled())
        {
            // The try-with-resources closes the entity context when the block exits, even on an
            // exception.
            try(ValidationMessages entityMessages =messages.pushEntityContext(this, getLoggableName()))
            {
                super.validate(entityMessages);
                validate(entityMessages, getUrlList());
                //  If we have an error, disable the target whitelist.
                ConfigUtil.disableIfError(this, entityMessages);
            }
        }
    }

    /**
     * The enabled flag defaults to true, mode defaults to DEFAULT_CONFIG_MODE, and the URL list
     * element may appear at most once.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_ITEMS =
        CollectionUtil.finalCollection(ATTR_DEF_ENABLED_DEFAULT_TRUE,
            new AttrDefEnum(ATTR_MODE, DEFAULT_CONFIG_MODE).defaultValue(
                DEFAULT_CONFIG_MODE),
            CFGRedirectUrlList.ELEMENT_DEF_ZERO_OR_ONE);

    @Override
    public Collection<ValidationItem> getValidationItems(
        Collection<ValidationItem> items)
    {
        items = super.getValidationItems(items);
        // If the base class returns null, null is passed back unchanged.
        if(items != null)
        {
            items.addAll(VALIDATION_ITEMS);
        }
        return items;
    }

    @Override
    public Element createElement(Document document)
    {
        Element element = super.createElement(document);
        getIsEnabledImpl().append(element);
        // The default passed here is the same one used when reading the attribute in the element
        // constructor.
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_MODE, getConfigMode(),
            DEFAULT_CONFIG_MODE);
        // An empty list is not written. When the element is read back, the missing list becomes an
        // empty one again.
        appendIfNotEmpty(element, getUrlList());
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent)
    {
        builder = super.buildString(builder, indent);
        StringUtil.toString(builder, getIsEnabledImpl(), indent + 1);
        StringUtil.toString(builder, "Configuration mode", getConfigMode(), indent + 1);
        StringUtil.toString(builder, getUrlList(), indent + 1);
        return builder;
    }

    /**
     * The factory for {@link CFGTargetWhitelist} instances.
     */
    private static final XMLBaseFactory<CFGTargetWhitelist> FACTORY =
        new CFGFactoryBase<CFGTargetWhitelist>(TAG_NAME)
        {
            @Override
            public CFGTargetWhitelist newInstance(Element element)
            {
                return new CFGTargetWhitelist(element);
            }
        };
}
