/*
 * Holds the settings shared by every protocol configuration and moves them between objects and
 * XML. A protocol can be built from plain values, copied from another protocol, or parsed from a
 * DOM element. createElement writes the same attributes back, and getValidationItems declares them
 * for schema checks. All interface and persistent storage references live in one ReferenceManager,
 * which subclasses can extend with their own reference types. Validation is skipped while the
 * protocol is disabled. getId returns the protocol type, so the type also acts as the identifier.
 */
package internal.osp.oidp.configuration.protocol;

import internal.atlaslite.jcce.net.ReferrerPolicy;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateEnumValue;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGProtocolBase
extends CFGXmlBase
implements CFGProtocol
{
    /**
     * These attribute names are shared by the parser, the writer and the validation definitions,
     * so renaming one changes all three.
     */
    private static final String ATTR_SINGLE_USE_TOKEN_MAX_LIFETIME = "singleUseTokenMaxLifetime";
    private static final String ATTR_VALIDATE_MESSAGES_SCHEMA = "validateMessagesSchema";

    /**
     * Every protocol accepts these reference types, and the constructors merge any
     * subclass-specific types into this set.
     */
    private static final Collection<? extends ReferenceType> ALLOWABLE_REFERENCE_TYPES =
        CollectionUtil.finalCollection(
            ReferenceType.HTTP_INTERFACE,
            ReferenceType.PERSISTENT_STORAGE);

    /**
     * Every interface and persistent storage accessor delegates to this manager, so it is the only
     * record of the references.
     */
    private final ReferenceManager m_referenceManager;
    private final XmlHasIsEnabledImpl m_isEnabledImpl;
    private String m_displayName;
    /**
     * Kept in seconds and never negative, because the setter clamps negative values.
     */
    private int m_singleUseTokenMaxLifetime;
    private boolean m_validateMessagesSchema;
    /**
     * This holds the "httpReferrerPolicy" attribute and starts at DEFAULT_REFERRER_POLICY until a
     * value is set or parsed.
     */
    private final TemplateEnumValue<ReferrerPolicy> m_referrerPolicy =
        new TemplateEnumValue<>(
            "httpReferrerPolicy",
            DEFAULT_REFERRER_POLICY);

    //------------------------------------------------------------------------------------------------

    protected CFGProtocolBase(String displayName, String id)
    {
        // Passes null as the extra reference types.
        this(displayName, id, null);
    }

    protected CFGProtocolBase(
        String displayName,
        String id,
        Collection<? extends ReferenceType> referenceTypes)
    {
        // This constructor leaves the token lifetime at 0 and schema validation off, which matches
        // the defaults used when parsing.
        super(id);
        setDisplayName(displayName);

        m_referenceManager =
            new ReferenceManager(
                this,
                ReferenceManager.aggregateReferenceTypes(
                    ALLOWABLE_REFERENCE_TYPES,
                    referenceTypes));
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
    }

    /**
     * Copies each setting through its accessor rather than reading the base's fields directly.
     */
    @SuppressWarnings("CopyConstructorMissesField")
    protected CFGProtocolBase(CFGProtocolBase base)
    {
        super(base);
        // getDisplayName falls back to the id, so a base with no display name gives this copy a
        // display name equal to the base's type string.
        setDisplayName(base.getDisplayName());

        // The new manager is bound to this object but built from the base's references, so later
        // edits to either protocol stay separate.
        m_referenceManager = new ReferenceManager(this, base.getReferenceManager());
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, base.getIsEnabledImpl());
        setSingleUseTokenMaxLifetime(base.getSingleUseTokenMaxLifetime());
        setValidateMessagesSchema(base.isValidateMessagesSchema());
        getReferrerPolicyValue().copy(base.getReferrerPolicyValue());
    }

    protected CFGProtocolBase(Element element)
    {
        this(element, null);
    }

    /**
     * Any attribute missing from the element takes the same default the value constructor uses:
     * lifetime 0, schema validation false, and the default referrer policy.
     */
    protected CFGProtocolBase(Element element, Collection<? extends ReferenceType> referenceTypes)
    {
        super(element);

        m_referenceManager =
            new ReferenceManager(
                this,
                ReferenceManager.aggregateReferenceTypes(
                    ALLOWABLE_REFERENCE_TYPES,
                    referenceTypes),
                element);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);

        setDisplayName(
            XMLUtil.getAttributeNS(
                element,
                Namespace.NULL,
                "displayName"));
        // Reads a period in seconds, using 0 when the attribute is absent. The setter then turns
        // any negative value into 0.
        setSingleUseTokenMaxLifetime(
            XMLUtil.getIntegerPeriodAttributeNS(
                element,
                Namespace.NULL,
                ATTR_SINGLE_USE_TOKEN_MAX_LIFETIME,
                TimeUnit.SECONDS,
                0));
        setValidateMessagesSchema(
            XMLUtil.getBooleanAttributeNS(
                element,
                Namespace.NULL,
                ATTR_VALIDATE_MESSAGES_SCHEMA,
                false));
        getReferrerPolicyValue().set(element);
    }

    protected ReferenceManager getReferenceManager()
    {
        return m_referenceManager;
    }

    protected XmlHasIsEnabledImpl getIsEnabledImpl()
    {
        return m_isEnabledImpl;
    }

    protected TemplateEnumValue<ReferrerPolicy> getReferrerPolicyValue()
    {
        return m_referrerPolicy;
    }

    @Override
    public String getId()
    {
        // The id given to the constructor is not what this returns. Every protocol is identified
        // by its type string.
        return getType();
    }

    public String getDisplayName()
    {
        // An undefined name falls back to the id, which is the type. So a protocol with type "x"
        // and no name displays as "x".
        return StringUtil.isDefined(m_displayName) ? m_displayName : getId();
    }

    public void setDisplayName(String displayName)
    {
        // Undefined input is stored as null so that the getter's fallback applies.
        m_displayName = StringUtil.isDefined(displayName) ? displayName : null;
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

    @Override
    public abstract String getType();

    @Override
    public String getInterfaceRefId()
    {
        // Treats the HTTP interface as a single reference and returns its ref id through the
        // manager.
        return getReferenceManager().getSingletonRefId(ReferenceType.HTTP_INTERFACE);
    }

    @Override
    public void setInterfaceRefId(String refId)
    {
        getReferenceManager().setSingletonRefId(refId, ReferenceType.HTTP_INTERFACE);
    }

    @Override
    public Collection<? extends String> getInterfaceRefIds()
    {
        return getReferenceManager().getRefIds(ReferenceType.HTTP_INTERFACE);
    }

    @Override
    public void setInterfaceRefIds(Collection<? extends String> refIds)
    {
        getReferenceManager().setRefIds(refIds, ReferenceType.HTTP_INTERFACE);
    }

    /**
     * Undefined ref ids are silently ignored. Unlike addInterfaceReference, this does not remove
     * an existing entry first.
     */
    public void addInterfaceRefId(String refId)
    {
        if (StringUtil.isDefined(refId))
        {
            getReferenceManager().addReference(refId, ReferenceType.HTTP_INTERFACE);
        }
    }

    public boolean removeInterfaceRefId(String refId)
    {
        if (StringUtil.isDefined(refId))
        {
            // Returns true only when the manager actually removed and returned a reference.
            return getReferenceManager().removeReference(refId, ReferenceType.HTTP_INTERFACE) != null;
        }

        return false;
    }

    @Override
    public Collection<? extends CFGOReference> getInterfaceReferences()
    {
        return getReferenceManager().getReferences(ReferenceType.HTTP_INTERFACE);
    }

    @Override
    public CFGOReference getInterfaceReference(String refId)
    {
        return getReferenceManager().getReference(refId, ReferenceType.HTTP_INTERFACE);
    }

    @Override
    public void setInterfaceReferences(Collection<? extends CFGOReference> references)
    {
        getReferenceManager().setReferences(references, ReferenceType.HTTP_INTERFACE);
    }

    @Override
    public void addInterfaceReference(CFGOReference reference)
    {
        // Removing any reference with the same ref id first means re-adding replaces the entry
        // instead of duplicating it.
        removeInterfaceReference(reference);  // Perform duplicate check
        getReferenceManager().addReference(reference, ReferenceType.HTTP_INTERFACE);
    }

    @Override
    public boolean removeInterfaceReference(String refId)
    {
        // Unlike removeInterfaceRefId, this passes the ref id straight to the manager without
        // checking it first.
        return getReferenceManager().removeReference(refId, ReferenceType.HTTP_INTERFACE) != null;
    }

    @Override
    public boolean removeInterfaceReference(CFGOReference reference)
    {
        // A null reference simply returns false.
        return (reference != null) && removeInterfaceReference(reference.getRefId());
    }

    @Override
    public String getPersistentStorageRefId()
    {
        return getReferenceManager().getSingletonRefId(ReferenceType.PERSISTENT_STORAGE);
    }

    @Override
    public void setPersistentStorageRefId(String refId)
    {
        getReferenceManager().setSingletonRefId(refId, ReferenceType.PERSISTENT_STORAGE);
    }

    @Override
    public int getSingleUseTokenMaxLifetime()
    {
        return m_singleUseTokenMaxLifetime;
    }

    public void setSingleUseTokenMaxLifetime(int singleUseTokenMaxLifetime)
    {
        // Negative lifetimes are clamped, so -5 is stored as 0.
        m_singleUseTokenMaxLifetime = (singleUseTokenMaxLifetime >= 0) ? singleUseTokenMaxLifetime : 0;
    }

    @Override
    public boolean isValidateMessagesSchema()
    {
        return m_validateMessagesSchema;
    }

    public void setValidateMessagesSchema(boolean validateMessagesSchema)
    {
        m_validateMessagesSchema = validateMessagesSchema;
    }

    public boolean isReferrerPolicySet()
    {
        return getReferrerPolicyValue().isSet();
    }

    public ReferrerPolicy getReferrerPolicy()
    {
        return getReferrerPolicyValue().get();
    }

    public void setReferrerPolicy(ReferrerPolicy policy)
    {
        // Passing null resets the policy to DEFAULT_REFERRER_POLICY instead of clearing it.
        getReferrerPolicyValue().set(policy != null ? policy : DEFAULT_REFERRER_POLICY);
    }

    //------------------------------------------------------------------------------------------------

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
        CollectionUtil.finalCollection(
            ATTR_DEF_ENABLED_DEFAULT_TRUE,
            new AttrDefString("displayName"),
            new AttrDefInteger(
                    ATTR_SINGLE_USE_TOKEN_MAX_LIFETIME,
                    0,
                    Integer.MAX_VALUE)
                .period(TimeUnit.SECONDS)
                .defaultValue(0),
            new AttrDefBoolean(ATTR_VALIDATE_MESSAGES_SCHEMA)
                .defaultValue(false),
            ATTR_DEF_HTTP_REFERRER_POLICY,
            CFGOReference.ELEMENT_DEF_ZERO_OR_MORE);

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> validationItems)
    {
        // Adds this class's attribute definitions to whatever the superclass returned. A null
        // result from the superclass is passed through unchanged.
        Collection<ValidationItem> items = super.getValidationItems(validationItems);

        if (null != items)
        {
            items.addAll(VALIDATION_DEFINITIONS);
        }

        return items;
    }

    @Override
    public void validate(ValidationMessages messages)
    {
        // A disabled protocol produces no validation messages at all.
        if (isEnabled())
        {
            // Pushing a context ties each message to this protocol, and try-with-resources pops
            // the context even if a check throws.
            try (ValidationMessages context = messages.pushContext(this))
            {
                super.validate(context);

                // Checks the reference manager in the same context, after the superclass checks
                // have run.
                validate(context, getReferenceManager());
            }
        }
    }

    /**
     * Resolves each stored reference through the resolver. Persistent storage is checked as an
     * optional singleton, so a protocol may have no storage reference.
     */
    public void validate(
        ReferenceResolver referenceResolver,
        ValidationMessages messages)
    {
        if (isEnabled())
        {
            try (ValidationMessages context = messages.pushContext(this))
            {
                getReferenceManager().validate(referenceResolver, context);
                getReferenceManager().validateOptionalSingleton(
                    referenceResolver,
                    context,
                    ReferenceType.PERSISTENT_STORAGE);
            }
        }
    }

    //------------------------------------------------------------------------------------------------

    @Override
    protected void firstContent(Element content)
    {
        // Appending the references before the superclass content places them first among the
        // element's children.
        append(content, getReferenceManager());
        super.firstContent(content);
    }

    @Override
    public Element createElement(Document document)
    {
        Element element = super.createElement(document);

        // Writes the same attributes the element constructor reads, so a written element parses
        // back to equal settings.
        getIsEnabledImpl().append(element);
        XMLUtil.setAttributeNS(
            element,
            Namespace.NULL,
            "displayName",
            getDisplayName());
        // Passes 0 as the default value, the same default used when parsing.
        XMLUtil.setPeriodAttributeNS(
            element,
            Namespace.NULL,
            ATTR_SINGLE_USE_TOKEN_MAX_LIFETIME,
            TimeUnit.SECONDS,
            getSingleUseTokenMaxLifetime(),
            0);
        // Passes false as the default, the same default used when parsing.
        XMLUtil.setAttributeNS(
            element,
            Namespace.NULL,
            ATTR_VALIDATE_MESSAGES_SCHEMA,
            isValidateMessagesSchema(),
            false);
        getReferrerPolicyValue().append(element);

        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indentSize)
    {
        final StringBuilder sb = super.buildString(builder, indentSize);

        StringUtil.toString(sb, getIsEnabledImpl(), indentSize + 1);
        StringUtil.toString(sb, "Type", getType(), indentSize + 1);
        StringUtil.toString(sb, "Display name", getDisplayName(), getType(), indentSize + 1);
        // The lifetime is converted from seconds to milliseconds in long arithmetic, so 86400 s
        // becomes 86,400,000 ms. A value near Integer.MAX_VALUE seconds cannot overflow here,
        // though it would overflow as an int.
        StringUtil.toStringPeriod(
            sb,
            "Single-use token max lifetime",
            getSingleUseTokenMaxLifetime() * 1000L,
            0L,
            indentSize + 1);
        StringUtil.toString(
            sb,
            "Validate protocol messages schema",
            isValidateMessagesSchema(),
            indentSize + 1);
        // The referrer policy line is only written when the value is non-empty.
        StringUtil.toStringNotEmpty(sb, "HTTP referrer policy", getReferrerPolicyValue(), indentSize + 1);
        StringUtil.toString(sb, getReferenceManager(), indentSize + 1);

        return sb;
    }
}
