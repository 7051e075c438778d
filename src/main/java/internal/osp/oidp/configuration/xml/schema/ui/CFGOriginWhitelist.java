/*
 * Holds the allowed origin strings of an OriginWhitelist element as Origin child strings kept by
 * the collection base, together with an enabled flag and a configuration mode. validate checks
 * each origin with CorsUtil.isValidOrigin, reports failures as warnings or errors and sets
 * m_haveInvalidOrigins. getValidOriginList reads that flag, so it filters only after validate has
 * found a bad origin; before that it returns the full list.
 */
package internal.osp.oidp.configuration.xml.schema.ui;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.net.CorsUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigObjectCollection;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGOriginWhitelist
extends  ConfigObjectCollection<String>
implements HasIsEnabled
{
    private static final String TAG_NAME = "OriginWhitelist";
    private static final String ATTR_MODE = "mode";

    public static final String TAG_NAME_ORIGIN = "Origin";

    /**
     * Used whenever the mode is null or the mode attribute is absent, and passed as the default
     * when the mode is written out.
     */
    public static final WhitelistConfigMode DEFAULT_CONFIG_MODE = WhitelistConfigMode.AUTO;

    private static final XMLBaseFactory<CFGOriginWhitelist> FACTORY = new CFGFactoryBase<CFGOriginWhitelist>(
        TAG_NAME)
    {
        @Override
        public CFGOriginWhitelist newInstance(Element element)
        {
            return new CFGOriginWhitelist(element);
        }
    };

    public static XMLBaseFactory<CFGOriginWhitelist> getFactory()
    {
        return FACTORY;
    }

    /**
     * Permits at most one OriginWhitelist child, using the qualified name from the factory.
     */
    public static final ValidationItem ELEMENT_DEF_ZERO_OR_ONE = new ElementDefStaticChild(
        CFGOriginWhitelist.getFactory().getQName(),
        Cardinality.ZEROORONE);

    private final XmlHasIsEnabledImpl m_isEnabledImpl;
    private WhitelistConfigMode m_mode;
    /**
     * Set by validate when any origin fails the check; when it is false, getValidOriginList
     * returns the stored list without filtering.
     */
    private boolean m_haveInvalidOrigins;

    public CFGOriginWhitelist()
    {
        super(TAG_NAME, CFGOConstants.CFGO_NS);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
        // A null mode becomes DEFAULT_CONFIG_MODE (AUTO).
        setConfigMode(null);
        setOriginList(null);
    }

    public CFGOriginWhitelist(CFGOriginWhitelist source)
    {
        super(source);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, source.getIsEnabledImpl());
        setConfigMode(source.getConfigMode());
        setOriginList(source.getOriginList());
    }

    private CFGOriginWhitelist(Element element)
    {
        super(element);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
        // A missing mode attribute gives DEFAULT_CONFIG_MODE.
        setConfigMode(XMLUtil.getEnumAttributeNS(
            element,
            Namespace.NULL,
            ATTR_MODE,
            DEFAULT_CONFIG_MODE));
    }

    protected XmlHasIsEnabledImpl getIsEnabledImpl()
    {
        return m_isEnabledImpl;
    }

    protected boolean isHaveInvalidOrigins()
    {
        return m_haveInvalidOrigins;
    }

    protected void setHaveInvalidOrigins(boolean have)
    {
        m_haveInvalidOrigins = have;
    }

    /**
     * Each value is read and written as an Origin element in the CFGO namespace.
     */
    protected ObjectFactory<String> getObjectFactory()
    {
        return getStringFactory(CFGOConstants.CFGO_NS, TAG_NAME_ORIGIN);
    }

    protected String getValueLabel()
    {
        return "Origins";
    }

    @Override
    public boolean isEmpty()
    {
        // Counts as empty only when there are no values and the other settings are at their
        // defaults, enabled and mode AUTO. For example, a disabled whitelist with no origins is
        // not empty.
        return super.isEmpty() && isEnabled() && getConfigMode() == DEFAULT_CONFIG_MODE;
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

    public WhitelistConfigMode getConfigMode()
    {
        return m_mode;
    }

    public void setConfigMode(WhitelistConfigMode mode)
    {
        m_mode = (mode != null) ? mode : DEFAULT_CONFIG_MODE;
    }

    @Override
    public void validate(ValidationMessages messages)
    {
        // Disabled whitelists are neither checked nor flagged.
        if (isEnabled())
        {
            try (ValidationMessages vm = messages.pushContext(this))
            {
                super.validate(vm);
                for (String origin : getOriginList())
                {
                    if (!CorsUtil.isValidOrigin(origin))
                    {
                        // The flag is set here and nowhere is it set back to false.
                        setHaveInvalidOrigins(true);
                        // In mitigation mode a bad origin is only a warning, and the text says it
                        // will be ignored, which matches the filtering in getValidOriginList.
                        // Otherwise it is an error.
                        if (vm.isMitigateErrors())
                        {
                            vm.addWarning(
                                "'" + origin + "' is not a valid origin string. It will be ignored.");
                        }
                        else
                        {
                            vm.addError("'" + origin + "' is not a valid origin string.");
                        }
                    }
                }
            }
        }
    }

    public Collection<? extends String> getOriginList()
    {
        return getValues();
    }

    public Collection<? extends String> getValidOriginList()
    {
        if (!isHaveInvalidOrigins())
        {
            return getOriginList();
        }

        // Copies only the origins that pass CorsUtil.isValidOrigin into an unmodifiable list sized
        // for the full list. For example, three stored origins with one invalid give a list of
        // two.
        Collection<String> list = new ArrayList<String>(getOriginList().size());
        for (String value : getOriginList())
        {
            if (CorsUtil.isValidOrigin(value))
            {
                list.add(value);
            }
        }
        return Collections.unmodifiableCollection(list);
    }

    public void setOriginList(Collection<? extends String> value)
    {
        setValues(value);
    }

    public void addOrigin(String origin)
    {
        // Null or undefined origins are dropped without any message.
        if (StringUtil.isDefined(origin))
        {
            addValue(origin);
        }
    }

    public boolean removeOrigin(String origin)
    {
        // Returns the result of removeValue.
        return removeValue(origin);
    }

    /**
     * Attribute definitions: enabled defaults to true and mode defaults to AUTO.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_ITEMS =
        CollectionUtil.finalCollection(new AttrDefItem[] {
            ATTR_DEF_ENABLED_DEFAULT_TRUE,
            new AttrDefEnum(ATTR_MODE, DEFAULT_CONFIG_MODE).defaultValue(DEFAULT_CONFIG_MODE)});

    @Override
    public Collection<ValidationItem> getValidationItems(
        Collection<ValidationItem> toReturn)
    {
        // The definitions are appended to the superclass list; if the superclass returns null,
        // null is returned unchanged.
        toReturn = super.getValidationItems(toReturn);
        if (null != toReturn)
        {
            toReturn.addAll(VALIDATION_ITEMS);
        }
        return toReturn;
    }

    @Override
    public Element createElement(Document document)
    {
        Element element = super.createElement(document);
        getIsEnabledImpl().append(element);
        // The mode is written with DEFAULT_CONFIG_MODE passed as its default value.
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_MODE, getConfigMode(), DEFAULT_CONFIG_MODE);
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int level)
    {
        // The enabled flag and mode are appended one level deeper than the superclass output.
        builder = super.buildString(builder, level);
        StringUtil.toString(builder, getIsEnabledImpl(), level + 1);
        StringUtil.toString(builder, "Configuration mode", getConfigMode(), level + 1);
        return builder;
    }
}
