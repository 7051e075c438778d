/*
 * Configuration element for authentication through an identity provider. It holds five boolean
 * switches and an optional auth card reference, on top of the references that
 * CFGContractExecutableBase manages. The factory parses an Element through the private
 * constructor, and createElement writes the flags back out. Both use the same defaults: false for
 * the first three flags and true for requestSubject and passThroughLoginHint. The auth card is
 * tracked by the base reference manager because AUTH_CARD is passed in as an additional reference
 * type. validate requires at least one referenced auth source and checks the optional card
 * reference.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.xml.schema.CFGContractExecutableBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGIDPAuthentication
    extends CFGContractExecutableBase
{
    private static final String TAG_NAME = "IDPAuthentication";

    /**
     * Fixed class name that getJavaClass reports for this element.
     */
    private static final String IMPLEMENTATION_CLASS =
                    "internal.osp.oidp.service.protocol.authentication.classes.IDPAuthenticationClass";

    private static final String ATTR_BEARER_ONLY = "bearerOnly";
    private static final String ATTR_AUTH_CARD_ID_FROM_PARAMETER = "authCardIdFromParameter";
    private static final String ATTR_ALLOW_CLIENT_CARD_SELECTION = "allowClientCardSelection";
    private static final String ATTR_REQUEST_SUBJECT = "requestSubject";
    private static final String ATTR_PASS_THROUGH_LOGIN_HINT = "passThroughLoginHint";

    public static final String PARAMETER_AUTH_CARD_ID = "internal.osp.oidp.idp.auth-card-id";

    private static final XMLBaseFactory<CFGIDPAuthentication> FACTORY =
                    new CFGFactoryBase<CFGIDPAuthentication>(TAG_NAME) {
                        @Override
                        public CFGIDPAuthentication newInstance(final Element source)
                        {
                            return new CFGIDPAuthentication(source);
                        }
                    };

    public static XMLBaseFactory<CFGIDPAuthentication> getFactory()
    {
        return FACTORY;
    }

    /**
     * Registers AUTH_CARD with the base, so its reference manager handles the singleton card
     * reference used by getAuthCardRefId and the related setters.
     */
    private static final Collection<? extends ReferenceType> ADDITIONAL_REFERENCE_TYPES =
                    CollectionUtil.finalCollection(ReferenceType.AUTH_CARD);

    private boolean m_bearerOnly;
    private boolean m_authCardIdFromParameter;
    private boolean m_allowClientCardSelection;
    /**
     * These two initializers of true match the parse defaults in the Element constructor, so an
     * instance built in code agrees with one parsed from an element that lacks these attributes.
     */
    private boolean m_requestSubject = true;
    private boolean m_passThroughLoginHint = true;

    /**
     * Creates an instance with no references held here; the boolean fields start at their
     * initializers.
     */
    public CFGIDPAuthentication(final String oid,
                                final String javaClass)
    {
        super(oid, javaClass, ADDITIONAL_REFERENCE_TYPES, TAG_NAME);
    }

    /**
     * Copy constructor: the base copies its references and state, then each of the five flags is
     * copied.
     */
    public CFGIDPAuthentication(final CFGIDPAuthentication source)
    {
        super(source);

        setBearerOnly(source.isBearerOnly());
        setAuthCardIdFromParameter(source.isAuthCardIdFromParameter());
        setAllowClientCardSelection(source.isAllowClientCardSelection());
        setRequestSubject(source.isRequestSubject());
        setPassThroughLoginHint(source.isPassThroughLoginHint());
    }

    /**
     * Reads each flag with no namespace. A missing attribute takes the default given here: false
     * for the first three and true for requestSubject and passThroughLoginHint.
     */
    private CFGIDPAuthentication(final Element source)
    {
        super(source, ADDITIONAL_REFERENCE_TYPES);

        setBearerOnly(XMLUtil.getBooleanAttributeNS(source, Namespace.NULL, ATTR_BEARER_ONLY, false));
        setAuthCardIdFromParameter(XMLUtil.getBooleanAttributeNS(source, Namespace.NULL, ATTR_AUTH_CARD_ID_FROM_PARAMETER, false));
        setAllowClientCardSelection(XMLUtil.getBooleanAttributeNS(source, Namespace.NULL, ATTR_ALLOW_CLIENT_CARD_SELECTION, false));
        setRequestSubject(XMLUtil.getBooleanAttributeNS(source, Namespace.NULL, ATTR_REQUEST_SUBJECT, true));
        setPassThroughLoginHint(XMLUtil.getBooleanAttributeNS(source, Namespace.NULL, ATTR_PASS_THROUGH_LOGIN_HINT, true));
    }

    @Override
    public String getJavaClass()
    {
        return IMPLEMENTATION_CLASS;
    }

    public boolean isBearerOnly()
    {
        return m_bearerOnly;
    }

    public void setBearerOnly(final boolean bearerOnly)
    {
        m_bearerOnly = bearerOnly;
    }

    public boolean isAuthCardIdFromParameter()
    {
        return m_authCardIdFromParameter;
    }

    public void setAuthCardIdFromParameter(final boolean authCardIdFromParameter)
    {
        m_authCardIdFromParameter = authCardIdFromParameter;
    }

    public boolean isAllowClientCardSelection()
    {
        return m_allowClientCardSelection;
    }

    public void setAllowClientCardSelection(final boolean allowClientCardSelection)
    {
        m_allowClientCardSelection = allowClientCardSelection;
    }

    public boolean isRequestSubject()
    {
        return m_requestSubject;
    }

    public void setRequestSubject(final boolean requestPrincipal)
    {
        m_requestSubject = requestPrincipal;
    }

    public boolean isPassThroughLoginHint()
    {
        return m_passThroughLoginHint;
    }

    public void setPassThroughLoginHint(final boolean passThroughLoginHint)
    {
        m_passThroughLoginHint = passThroughLoginHint;
    }

    /**
     * Reads the single AUTH_CARD reference held by the base reference manager.
     */
    public String getAuthCardRefId()
    {
        return getReferenceManager().getSingletonRefId(ReferenceType.AUTH_CARD);
    }

    /**
     * Replaces the single AUTH_CARD reference with refId.
     */
    public void setAuthCardRefId(final String refId)
    {
        getReferenceManager().setSingletonRefId(refId, ReferenceType.AUTH_CARD);
    }

    /**
     * Drops any AUTH_CARD reference and leaves the card unset, which validate accepts because the
     * reference is optional.
     */
    public void removeAuthCardRefId()
    {
        getReferenceManager().clear(ReferenceType.AUTH_CARD);
    }

    /**
     * Boolean attribute definitions whose defaults repeat those used by parsing and by
     * createElement; a change to one default has to be made in all three places.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
                    CollectionUtil.finalCollection(new AttrDefBoolean(ATTR_BEARER_ONLY).defaultValue(false),
                                                   new AttrDefBoolean(ATTR_AUTH_CARD_ID_FROM_PARAMETER).defaultValue(false),
                                                   new AttrDefBoolean(ATTR_ALLOW_CLIENT_CARD_SELECTION).defaultValue(false),
                                                   new AttrDefBoolean(ATTR_REQUEST_SUBJECT).defaultValue(true),
                                                   new AttrDefBoolean(ATTR_PASS_THROUGH_LOGIN_HINT).defaultValue(true));

    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> additions)
    {
        // A null from the base is passed through unchanged.
        final Collection<ValidationItem> items = super.getValidationItems(additions);

        if (null != items)
        {
            items.addAll(VALIDATION_DEFINITIONS);
        }

        return items;
    }

    @Override
    public void validate(final ReferenceResolver resolver,
                         final ValidationMessages messages)
    {
        // A context is pushed for this element and closed by try-with-resources.
        try (ValidationMessages contextMessages = messages.pushContext(this))
        {
            super.validate(resolver, contextMessages);

            // getAuthSourceRefIds comes from the base; an empty set is reported as an error after
            // the base validation has run.
            if (getAuthSourceRefIds().isEmpty())
            {
                contextMessages.addError("At least one IDPAuthenticationSource must be referenced.");
            }

            // Checks the AUTH_CARD reference as an optional singleton, resolving it through
            // resolver.
            getReferenceManager().validateOptionalSingleton(resolver, contextMessages, ReferenceType.AUTH_CARD);
        }
    }

    @Override
    public Element createElement(final Document factory)
    {
        final Element element = super.createElement(factory);

        // For each attribute, the last argument is the same default that parsing uses.
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_BEARER_ONLY, isBearerOnly(), false);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_AUTH_CARD_ID_FROM_PARAMETER, isAuthCardIdFromParameter(), false);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_ALLOW_CLIENT_CARD_SELECTION, isAllowClientCardSelection(), false);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_REQUEST_SUBJECT, isRequestSubject(), true);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_PASS_THROUGH_LOGIN_HINT, isPassThroughLoginHint(), true);

        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder buffer,
                                     final int depth)
    {
        buffer = super.buildString(buffer, depth);

        StringUtil.toString(buffer, "Bearer only", isBearerOnly(), depth + 1);
        StringUtil.toString(buffer, "Auth card identifier from parameter", isAuthCardIdFromParameter(), false, depth + 1);
        // Client card selection is printed only when the card id comes from a parameter, so
        // otherwise the output omits it even when it is set.
        if (isAuthCardIdFromParameter())
        {
            StringUtil.toString(buffer, "Allow client card selection", isAllowClientCardSelection(), depth + 1);
        }
        StringUtil.toString(buffer, "Request subject if have selected principal", isRequestSubject(), depth + 1);
        StringUtil.toString(buffer, "Pass-through login_hint", isPassThroughLoginHint(), depth + 1);

        return buffer;
    }
}
