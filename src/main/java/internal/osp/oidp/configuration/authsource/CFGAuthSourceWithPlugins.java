/*
 * Adds a set of authentication plugins and a three-state pluginAutoConfig setting to the shared
 * auth source configuration. When a source is built from XML, plugins are found through
 * ServiceLoader: each AuthPluginFactory visible to the context class loader picks out the child
 * elements it supports and builds plugins from them. Whether auto configuration is in effect
 * depends on the setting and the plugin list together, because any value except FALSE counts only
 * while no plugins are configured. Validation reports the conflicting case where auto
 * configuration is TRUE yet plugins are listed.
 */
package internal.osp.oidp.configuration.authsource;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.ReferenceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ServiceLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGAuthSourceWithPlugins extends CFGAuthSourceBase {

    /**
     * Fields
     **/

    private static final String ATTR_PLUGIN_AUTO_CONFIG = "pluginAutoConfig";

    /**
     * Never null: it starts UNDEFINED, and every constructor assigns it through the setter, which
     * maps null to UNDEFINED.
     */
    private TernaryValue m_pluginAutoConfig=TernaryValue.UNDEFINED;

    private final ConfigIdAggregator<CFGAuthPlugin> m_authPlugins;

    /**
     * Constructors
     **/

    protected CFGAuthSourceWithPlugins(final String id, final String name, final String description) {
        this(id, name, description, null);
    }

    protected CFGAuthSourceWithPlugins(final String id, final String name, final String description,
                                       final Collection<? extends ReferenceType> additionalReferenceTypes) {
        super(id, name, description, additionalReferenceTypes);
        m_authPlugins=new ConfigIdAggregator<>(this);

    }

    // CLONEABLE.

    protected CFGAuthSourceWithPlugins(final CFGAuthSourceWithPlugins data) {
        super(data);
        m_authPlugins=new ConfigIdAggregator<>(this);

        // The three-state value is copied as-is, so UNDEFINED stays distinct from TRUE or FALSE in
        // the copy.
        setPluginAutoConfig(data.getPluginAutoConfig());
        for (final CFGAuthPlugin element: data.getAuthPlugins()) {
            // Each plugin is added through cloneItem rather than by reference.
            addAuthPlugin(element.cloneItem());
        }
    }

    // XML.

    protected CFGAuthSourceWithPlugins(final Element element) {
        this(element, null);
    }

    protected CFGAuthSourceWithPlugins(final Element element,final Collection<? extends ReferenceType> additionalReferenceTypes)
    {
        super(element,additionalReferenceTypes);
        // newAuthPlugins runs during construction. Because it is protected and can be overridden,
        // an override runs before the subclass's own field initializers.
        m_authPlugins=new ConfigIdAggregator<>(this,newAuthPlugins(element));

        // A missing attribute yields UNDEFINED.
        setPluginAutoConfig(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_PLUGIN_AUTO_CONFIG, TernaryValue.UNDEFINED));
    }
    /**********************    CONSTRUCTORS END   **********************/


    /**********************    PUBLIC ACCESSOR METHODS BEGIN   **********************/
    protected ConfigIdAggregator<CFGAuthPlugin> getPluginAggregator(){
        return m_authPlugins;
    }

    /**
     * Builds the authentication plugins from the child elements handled by the available plugin factories.
     **/
    protected Collection<? extends CFGAuthPlugin> newAuthPlugins(final Element element)
    {
        final Collection<CFGAuthPlugin> authPlugins = new ArrayList<>();
        // Factories are looked up afresh on every call through the current thread's context class
        // loader, so which plugins can be built depends on the calling thread.
        final ServiceLoader<AuthPluginFactory> loader = ServiceLoader.load(AuthPluginFactory.class, Thread.currentThread().getContextClassLoader());

        for (final AuthPluginFactory authPluginFactory : loader)
        {
            // Each factory selects children by its own supported qualified names. If two factories
            // support the same element, both build a plugin from it.
            final Collection<? extends Element> childElements = XMLUtil.getChildElementsByQName(element, authPluginFactory.getSupportedElements());

            for (final Element childElement : childElements)
            {
                final CFGAuthPlugin returnValue = authPluginFactory.construct(childElement);

                // A null result means the factory built nothing for that child, and it is skipped.
                if (returnValue != null)
                {
                    authPlugins.add(returnValue);
                    // Records user data on the child, keyed by the ServiceLoader class name, with
                    // the factory interface name as the value and no handler.
                    childElement.setUserData(ServiceLoader.class.getName(),AuthPluginFactory.class.getName(),null);
                }
            }
        }

        return authPlugins;
    }

    /**
     * Returns {@code true} if the authentication plugins are automatically configured.
     **/
    public boolean isPluginAutoConfig()
    {
        // Example: UNDEFINED with no plugins gives true, TRUE with one plugin gives false, and
        // FALSE gives false regardless of plugins.
        return (getPluginAutoConfig() != TernaryValue.FALSE) && getAuthPlugins().isEmpty();
    }

    protected TernaryValue getPluginAutoConfig()
    {
        return m_pluginAutoConfig;
    }

    public void setPluginAutoConfig(final TernaryValue pluginAutoConfig)
    {
        m_pluginAutoConfig = pluginAutoConfig;
        // Maps null to UNDEFINED so that comparisons and output never see a null setting.
        if(null==m_pluginAutoConfig){
            m_pluginAutoConfig=TernaryValue.UNDEFINED;
        }
    }

    public Collection<? extends CFGAuthPlugin> getAuthPlugins()
    {
        // Returned as the aggregator gives them, without the read-only wrapping used for display
        // names.
        return getPluginAggregator().getValues();
    }

    public void setAuthPlugins(final Collection<? extends CFGAuthPlugin> authPlugins)
    {
        // Replaces the whole plugin list.
        getPluginAggregator().setValues(authPlugins);
    }


    public void addAuthPlugin(final CFGAuthPlugin v)
    {
        // A null plugin is ignored.
        if(v!=null) {
            getPluginAggregator().addValue(v);
        }
    }


    public boolean removeAuthPlugin(final CFGAuthPlugin v)
    {
        // Null gives false without touching the aggregator; otherwise the result is whether a
        // plugin was removed.
        return v!=null&&getPluginAggregator().removeValue(v)!=null;
    }

    /**
     * Removes the plugin with the given ID.
     */
    public boolean removeAuthPlugin(final String name){
        // Looks the plugin up by its ID.
        return getPluginAggregator().removeValue(name)!=null;
    }


    /**********************    INTERFACE METHODS BEGIN    **********************/
    // Validation.
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS=
            CollectionUtil.finalCollection(
                    new AttrDefEnum(ATTR_PLUGIN_AUTO_CONFIG,TernaryValue.TRUE).defaultValue(TernaryValue.UNDEFINED),
                    AuthPluginFactory.ELEMENT_DEF_ZERO_OR_MORE
            );
    /**
     * Adds the pluginAutoConfig attribute definition, with default UNDEFINED, and the zero-or-more
     * plugin element definition after the parent's items.
     */
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> buffer) {
        buffer=super.getValidationItems(buffer);

        if(null!=buffer){
            buffer.addAll(VALIDATION_DEFINITIONS);
        }

        return buffer;
    }

    @Override
    public void validate(final ValidationMessages messages)
    {
        // Unlike the parent, this pushes a context without checking isEnabled. super.validate then
        // does its own enabled check and pushes a further context inside this one.
        try (final ValidationMessages subMessages= messages.pushContext(this))
        {
            super.validate(subMessages);

            // Only an explicit TRUE conflicts with listed plugins. Example: TRUE with one plugin
            // gives a warning when errors are mitigated and an error otherwise, while UNDEFINED
            // with plugins gives nothing.
            if ((getPluginAutoConfig() == TernaryValue.TRUE) && !getAuthPlugins().isEmpty())
            {
                if (subMessages.isMitigateErrors())
                {subMessages.addWarning("Automatic configuration of authentication plugins is explicitly set but one or more plugin configurations is explicitly set. Only explicitly-set plugins will be used.");}

                else
                {subMessages.addError("Automatic configuration of authentication plugins is explicitly set but one or more plugin configurations is explicitly set.");}
            }

            // Plugin entries are validated even when the source itself is disabled.
            validate(subMessages, getPluginAggregator());
        }
    }


    // Creation.
    @Override
    public Element createElement(final Document document) {
        final Element element = super.createElement(document);

        // The field is never null, so this writes the attribute in every case, UNDEFINED included.
        if (getPluginAutoConfig() != null)
        {XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_PLUGIN_AUTO_CONFIG, getPluginAutoConfig());}

        // Append plug-ins.
        append(element,getPluginAggregator());

        return element;
    }

    @Override
    public StringBuilder buildString(final StringBuilder sb,final int tabLevel) {
        StringBuilder localSB=super.buildString(sb,tabLevel);

        // Prints the derived isPluginAutoConfig result, not the stored three-state value.
        StringUtil.toString(localSB,"Plugin auto configure", Boolean.valueOf(this.isPluginAutoConfig()),tabLevel+1);

        StringUtil.toString(localSB,getPluginAggregator(),tabLevel+1);
        return localSB;
    }
    /**********************    INTERFACE METHODS END    **********************/
}
