/*
 * Defines the ExternalHandler entry, a CFGPluginBase subclass built from values, by copy, or from
 * a DOM element through the static factory. The factory's anonymous CFGFactoryBase is the only
 * caller of the private element constructor. Validation runs the inherited checks in this entry's
 * own context and then always adds a deprecation warning.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.ExecutableConfig;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;

import org.w3c.dom.Element;

/**
 * The <code>ExternalHandler</code> configuration entry definition.
 */
public class CFGExternalHandler
extends CFGPluginBase
implements ExecutableConfig
{
    public static final String TAG_NAME = "ExternalHandler";

    private static final XMLBaseFactory<CFGExternalHandler> FACTORY = new CFGFactoryBase<CFGExternalHandler>(TAG_NAME)
    {
        @Override
        public CFGExternalHandler newInstance(final Element element)
        {
            return new CFGExternalHandler(element);
        }
    };

    public static XMLBaseFactory<CFGExternalHandler> getFactory()
    {
        return FACTORY;
    }

    public CFGExternalHandler(final String id, final String name, final String destinationId, final boolean enabled)
    {
        super(id, name, destinationId, TAG_NAME);

        // Set after super returns, so the flag passed in is the state the new entry ends up with.
        setEnabled(enabled);
    }

    public CFGExternalHandler(final CFGExternalHandler handler)
    {
        super(handler);
    }

    private CFGExternalHandler(final Element element)
    {
        super(element);
    }

    @Override
    public void validate(final ValidationMessages messages)
    {
        try (ValidationMessages subMessages = messages.pushContext(this))
        {
            super.validate(subMessages);

            subMessages.addWarning("<" + TAG_NAME + "> is deprecated and will be removed. There is no replacement.");
        }
    }
}
