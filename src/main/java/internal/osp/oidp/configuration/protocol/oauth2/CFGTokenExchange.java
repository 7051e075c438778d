/*
 * Models the token exchange part of an OAuth 2.0 provider configuration as a tree of XML-backed
 * objects: an exchange holds resources keyed by URI, and each resource holds output token
 * definitions keyed by token type. Each class can be built empty, copied from a prototype, or
 * parsed from a DOM element through its static factory, and createElement writes it back.
 * Structural and reference validation are separate passes; each skips disabled objects and
 * disables an object whose context recorded errors. getResource returns a copy of a resource with
 * the exchange-level actorClaimsMatch applied as a template.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateEnumValue;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.ConfigIdWithRefsAggregator;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.protocol.saml.CFGSAMLAccessSettings;
import internal.osp.oidp.configuration.protocol.saml1.CFGSAML1SPAccessSettings;
import internal.osp.oidp.configuration.protocol.saml2.CFGSAML2SPAccessSettings;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Top-level token exchange element. It owns an enabled flag (default true), an exchange-wide
 * actorClaimsMatch value, a keyed set of CFGResource children and one CFGMayAct child that is
 * never null.
 */
public class CFGTokenExchange extends XMLBase implements HasIsEnabled, HasReferenceValidation
{
    // Constants and enumerations
    private static final String TAG_NAME = "TokenExchange";

    /**
     * Attribute name shared by the exchange and CFGResource, so both levels read and write
     * actorClaimsMatch under the same XML name.
     */
    private static final String ATTR_ACTOR_CLAIMS_MATCH = "actorClaimsMatch";

    /**
     * XML-mapped match mode, where "one" maps to ONE and "all" maps to ALL; ONE is the default at
     * both the exchange and resource levels.
     */
    public enum ActorClaimsMatch implements XMLEnum<ActorClaimsMatch> {
        ONE("one"),
        ALL("all");

        ActorClaimsMatch(String xml)
        {
            m_xml = xml;
        }

        /**
         * Parsing is delegated to XMLEnumImpl, which receives this constant as a reference to the
         * enum type to search.
         */
        @Override
        public ActorClaimsMatch fromXml(String name) {
            return XMLEnumImpl.fromXml(name, this);
        }

        @Override
        public String toXml() {
            // Returns the literal given to the constant's constructor, which is the text written
            // to and read from the attribute.
            return m_xml;
        }

        @Override
        public ActorClaimsMatch[] enumValues() {
            return values();
        }

        private final String m_xml;
    }

    /**
     * Binds the "TokenExchange" tag to the private element constructor; parent parsers reach it
     * through getFactory.
     */
    private static final XMLBaseFactory<CFGTokenExchange> FACTORY =
        new CFGFactoryBase<CFGTokenExchange>(TAG_NAME) {
            @Override
            public CFGTokenExchange newInstance(Element elem) {
                return new CFGTokenExchange(elem);
            }
        };

    public static XMLBaseFactory<CFGTokenExchange> getFactory()
    {
        return FACTORY;
    }

    // Instance data and accessors
    private final XmlHasIsEnabledImpl m_isEnabledImpl;
    protected XmlHasIsEnabledImpl getIsEnabledImpl() { return m_isEnabledImpl; }

    /**
     * Resources are keyed by their id, which CFGResource.getId defines as the URI, so each URI
     * identifies at most one definition here.
     */
    private final ConfigIdWithRefsAggregator<CFGResource> m_resources;
    protected ConfigIdWithRefsAggregator<CFGResource> getResourceAggregator() { return m_resources; }

    /**
     * The field initializer runs before every constructor body, so the copy and element
     * constructors overwrite a value that already exists rather than creating one.
     */
    private final TemplateEnumValue<ActorClaimsMatch> m_actorClaimsMatch =
            new TemplateEnumValue<>(ATTR_ACTOR_CLAIMS_MATCH, ActorClaimsMatch.ONE);
    protected TemplateEnumValue<ActorClaimsMatch> getActorClaimsMatchValue() { return m_actorClaimsMatch; }

    /**
     * Kept non-null by setMayAct, which replaces null with an empty CFGMayAct; isEmpty, validate
     * and createElement call methods on it without a null check.
     */
    private CFGMayAct m_mayAct;

    // Constructors
    public CFGTokenExchange()
    {
        // A new exchange starts enabled, with no resources and an empty may-act block, and its
        // actorClaimsMatch comes from the field initializer.
        super(TAG_NAME, CFGOConstants.CFGO_NS);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
        m_resources = new ConfigIdWithRefsAggregator<>(this);
        setMayAct(null);
    }

    /**
     * Each resource is rebuilt through the CFGResource copy constructor and the may-act block
     * through the CFGMayAct copy constructor, so the two exchanges hold separate child objects.
     */
    public CFGTokenExchange(CFGTokenExchange proto)
    {
        super(proto);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, proto.getIsEnabledImpl());
        m_resources = new ConfigIdWithRefsAggregator<>(this);
        for (CFGResource resource: proto.getResourceDefs())
            addResourceDef(new CFGResource(resource));
        getActorClaimsMatchValue().copy(proto.getActorClaimsMatchValue());
        setMayAct(new CFGMayAct(proto.getMayAct()));
    }

    /**
     * The enabled flag, Resource children, actorClaimsMatch attribute and MayAct child are all
     * read from elem; a missing MayAct child reaches setMayAct as whatever newInstance returns,
     * and setMayAct turns null into an empty block.
     */
    private CFGTokenExchange(Element elem)
    {
        super(elem);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, elem);
        m_resources = new ConfigIdWithRefsAggregator<>(this, newCollection(elem, CFGResource.getFactory()));
        getActorClaimsMatchValue().set(elem);
        setMayAct(newInstance(elem, CFGMayAct.getFactory()));
    }

    /**
     * The enabled flag is not checked. An exchange counts as empty only when it has no resource
     * definitions, no actorClaimsMatch value and an empty may-act block.
     */
    public boolean isEmpty()
    {
        return getResourceAggregator().isEmpty()
                && getActorClaimsMatchValue().isEmpty()
                && getMayAct().isEmpty();
    }

    @Override
    public boolean isEnabled() { return getIsEnabledImpl().isEnabled(); }

    public void setEnabled(boolean enabled) { getIsEnabledImpl().setEnabled(enabled); }

    /**
     * Returns this exchange's own value. Callers that need the value a resource actually uses
     * should go through getResource, which merges the two levels.
     */
    public ActorClaimsMatch getActorClaimsMatch()
    {
        return getActorClaimsMatchValue().get();
    }

    public void setActorClaimsMatch(ActorClaimsMatch actorClaimsMatch)
    {
        getActorClaimsMatchValue().set(actorClaimsMatch);
    }

    public CFGResource getDefaultResource()
    {
        return getResource(CFGResource.DEFAULT_RESOURCE);
    }

    /**
     * Effective view of one resource. An undefined URI is treated as the default resource. A
     * missing or disabled non-default resource yields null. A missing or disabled default resource
     * is replaced by a new default resource, so the default always resolves. An enabled definition
     * is copied before the exchange-level actorClaimsMatch is applied as a template, so the stored
     * definition is left unchanged. For example, getResource(null) with no definitions returns a
     * fresh default resource.
     */
    public CFGResource getResource(String resourceUri)
    {
        if (!StringUtil.isDefined(resourceUri))
            resourceUri = CFGResource.DEFAULT_RESOURCE;
        // The lookup goes through the aggregator by id, which is the resource URI.
        CFGResource result = getResourceDef(resourceUri);
        if ((result == null) || !result.isEnabled())
        {
            if (CFGResource.DEFAULT_RESOURCE.equals(resourceUri))
            {
                // This synthesized default exists only in the returned object and is never added
                // to the aggregator.
                result = new CFGResource(CFGResource.DEFAULT_RESOURCE);
                result.getActorClaimsMatchValue().applyTemplate(getActorClaimsMatchValue());
            }
            else
                result = null;
        }
        else if ((result != null) && result.isEnabled())
        {
            // The copy has its own TemplateEnumValue, so applying the template on the next line
            // affects the copy only.
            result = new CFGResource(result);
            result.getActorClaimsMatchValue().applyTemplate(getActorClaimsMatchValue());
        }
        return result;
    }

    /**
     * These methods work on raw definitions, including disabled ones and without the
     * exchange-level template, unlike getResource and getDefaultResource.
     */
    public Collection<? extends CFGResource> getResourceDefs() { return getResourceAggregator().getValues(); }
    public CFGResource getResourceDef(String id) { return getResourceAggregator().getValue(id); }

    /**
     * Can return null or a disabled definition, whereas getDefaultResource always returns an
     * object.
     */
    public CFGResource getDefaultResourceDef()
    {
        return getResourceDef(CFGResource.DEFAULT_RESOURCE);
    }

    public void setResourceDefs(Collection<? extends CFGResource> resources) { getResourceAggregator().setValues(resources); }
    /**
     * The resource is stored under its URI as the key; how a duplicate URI is handled is up to
     * ConfigIdWithRefsAggregator.
     */
    public void addResourceDef(CFGResource res) { getResourceAggregator().addValue(res); }
    /**
     * Returns true only when the aggregator actually held and removed a value.
     */
    public boolean removeResourceDef(String id) { return getResourceAggregator().removeValue(id) != null; }
    public boolean removeResourceDef(CFGResource res) { return getResourceAggregator().removeValue(res) != null; }

    public CFGMayAct getMayAct() { return m_mayAct; }
    /**
     * Null is replaced by an empty block to keep getMayAct non-null.
     */
    public void setMayAct(CFGMayAct mayAct) { m_mayAct = (mayAct != null) ? mayAct : new CFGMayAct(); }

    @Override
    public void validate(ValidationMessages validationMessages)
    {
        // A disabled exchange produces no messages and is not validated further down, so its
        // resources are not checked either.
        if (!isEnabled())
            return;
        // The try-with-resources closes the pushed entity context when validation ends, so
        // messages recorded in it are attributed to this exchange.
        try (ValidationMessages contextMessages = validationMessages.pushEntityContext(this, getLoggableName()))
        {
            // Checks run in this order: own attributes, then each resource, then may-act.
            // disableIfError runs last so it sees every error recorded in this context.
            super.validate(contextMessages);
            validate(contextMessages, getResourceAggregator());
            validate(contextMessages, getMayAct());
            ConfigUtil.disableIfError(this, contextMessages);
        }
    }

    /**
     * Validates the references contained in this configuration object.
     *
     * @param resolver Resolver for the references contained in this object.
     * @param validationMessages An object to capture validation errors and warnings.
     */
    public void validate(ReferenceResolver resolver, ValidationMessages validationMessages)
    {
        // Reference pass, kept separate from the structural pass above; it also skips disabled
        // exchanges and disables this object if any reference error is recorded.
        if (!isEnabled())
            return;
        try (ValidationMessages contextMessages = validationMessages.pushEntityContext(this, getLoggableName()))
        {
            ReferenceUtil.validate(resolver, contextMessages, getResourceAggregator());
            ReferenceUtil.validate(resolver, contextMessages, getMayAct());
            ConfigUtil.disableIfError(this, contextMessages);
        }
    }

    /**
     * Schema for the element: an enabled attribute defaulting to true, actorClaimsMatch defaulting
     * to ONE, zero or more Resource children and at most one MayAct child.
     */
    private final static Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(
        ATTR_DEF_ENABLED_DEFAULT_TRUE,
        new AttrDefEnum(ATTR_ACTOR_CLAIMS_MATCH, ActorClaimsMatch.ONE).defaultValue(ActorClaimsMatch.ONE),
        new ElementDefStaticChild(CFGResource.getFactory().getQName(), Cardinality.ZEROORMORE),
        CFGMayAct.ZERO_OR_ONE
    );

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> validationDefs)
    {
        // Adds to the list the parent builds; a null list from the parent is returned unchanged.
        validationDefs = super.getValidationItems(validationDefs);
        if (validationDefs != null) validationDefs.addAll(VALIDATION_DEFS);
        return validationDefs;
    }

    @Override
    public Element createElement(Document document)
    {
        // Output order is the enabled flag, actorClaimsMatch, the resources, and then MayAct only
        // if it holds settings.
        Element elem = super.createElement(document);
        getIsEnabledImpl().append(elem);
        getActorClaimsMatchValue().append(elem);
        append(elem, getResourceAggregator());
        appendIfNotEmpty(elem, getMayAct());
        return elem;
    }

    @Override
    public StringBuilder buildString(StringBuilder buf, int indent)
    {
        // Children are written one indent level deeper than this object's own header.
        buf = super.buildString(buf, indent);
        StringUtil.toString(buf, getIsEnabledImpl(), indent+1);
        StringUtil.toString(buf, "Actor claims match mode", getActorClaimsMatchValue(), indent+1);
        StringUtil.toString(buf, getResourceAggregator(), indent+1);
        StringUtil.toStringNotEmpty(buf, getMayAct(), indent+1);
        return buf;
    }

    /**
     * One resource entry, identified by its URI. It carries its own enabled flag, an
     * actorClaimsMatch value, an ordered set of audiences and output token definitions keyed by
     * token type.
     */
    public static class CFGResource extends XMLBase implements HasIsEnabled, HasId, HasReferenceValidation
    {
        // Constants and enumerations
        private static final String TAG_NAME = "Resource";

        /**
         * Unqualified attribute; it is read and written with Namespace.NULL, not the element
         * namespace.
         */
        private static final String ATTR_URI = "uri";

        /**
         * Audience values are stored as repeated child elements in this element's namespace, not
         * as an attribute.
         */
        private static final String TAG_AUDIENCE = "Audience";

        /**
         * Fixed URI that setUri falls back to for an undefined value; a Resource element without a
         * uri attribute therefore becomes the default resource.
         */
        public static final String DEFAULT_RESOURCE = "urn:uuid:4ead6b79-a39d-4847-a45c-ac97552f1686";

        /**
         * Binds the "Resource" tag to the private element constructor; the outer class uses it to
         * parse children and to build the child definition's QName.
         */
        private static final XMLBaseFactory<CFGResource> FACTORY =
            new CFGFactoryBase<CFGResource>(TAG_NAME) {
                @Override
                public CFGResource newInstance(Element elem) {
                    return new CFGResource(elem);
                }
            };

        public static XMLBaseFactory<CFGResource> getFactory()
        {
            return FACTORY;
        }

        // Instance data and accessors
        private final XmlHasIsEnabledImpl m_isEnabledImpl;
        protected XmlHasIsEnabledImpl getIsEnabledImpl() { return m_isEnabledImpl; }

        private String m_uri;
        /**
         * Same attribute name and default as the exchange level; getResource layers the exchange
         * value onto a copy of this field.
         */
        private final TemplateEnumValue<ActorClaimsMatch> m_actorClaimsMatch =
            new TemplateEnumValue<>(ATTR_ACTOR_CLAIMS_MATCH, ActorClaimsMatch.ONE);
        protected TemplateEnumValue<ActorClaimsMatch> getActorClaimsMatchValue() { return m_actorClaimsMatch; }
        /**
         * LinkedHashSet keeps audiences in insertion order and drops duplicates, so adding "a",
         * "b", "a" leaves ["a", "b"].
         */
        private final Collection<String> m_audiences = new LinkedHashSet<>(CollectionUtil.getHashInitialCapacity(4));

        /**
         * Output tokens are keyed by token type, so a resource has at most one token definition
         * per type.
         */
        private final ConfigIdWithRefsAggregator<CFGOutputToken> m_outputTokens;
        protected ConfigIdWithRefsAggregator<CFGOutputToken> getOutputTokenAggregator() { return m_outputTokens; }


        // Constructors
        public CFGResource(String uri)
        {
            super(TAG_NAME, CFGOConstants.CFGO_NS);
            m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
            m_outputTokens = new ConfigIdWithRefsAggregator<>(this);
            // setUri falls back to DEFAULT_RESOURCE, so new CFGResource(null) builds the default
            // resource.
            setUri(uri);
        }

        /**
         * Copies each output token through its copy constructor and copies the URI, match value
         * and audiences. getResource relies on this copy so that applying a template leaves the
         * stored definition alone.
         */
        public CFGResource(CFGResource proto)
        {
            super(proto);
            m_isEnabledImpl = new XmlHasIsEnabledImpl(this, proto.getIsEnabledImpl());
            m_outputTokens = new ConfigIdWithRefsAggregator<>(this);
            for (CFGOutputToken token: proto.getOutputTokenDefs())
                addOutputTokenDef(new CFGOutputToken(token));
            setUri(proto.getUri());
            getActorClaimsMatchValue().copy(proto.getActorClaimsMatchValue());
            setAudiences(proto.getAudiences());
        }

        private CFGResource(Element elem)
        {
            super(elem);
            m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, elem);
            m_outputTokens = new ConfigIdWithRefsAggregator<>(this, newCollection(elem, CFGOutputToken.getFactory()));
            // A missing uri attribute gives the default resource through setUri.
            setUri(XMLUtil.getAttributeNS(elem, Namespace.NULL, ATTR_URI));
            getActorClaimsMatchValue().set(elem);
            // Collects the text of every Audience child in this element's namespace.
            setAudiences(XMLUtil.getAllNS(elem, getNamespace(), TAG_AUDIENCE));
        }

        @Override
        public boolean isEnabled() { return getIsEnabledImpl().isEnabled(); }

        public void setEnabled(boolean enabled) { getIsEnabledImpl().setEnabled(enabled); }

        /**
         * The id used by the parent aggregator is the URI, so changing the URI of a stored
         * resource changes the key it should be found under.
         */
        public String getId() { return getUri(); }

        public String getUri()
        {
            return m_uri;
        }

        public void setUri(String uri)
        {
            // Undefined input, whether null or not defined by StringUtil, becomes
            // DEFAULT_RESOURCE, so getUri never returns null.
            m_uri = (StringUtil.isDefined(uri)) ? uri : DEFAULT_RESOURCE;
        }

        public ActorClaimsMatch getActorClaimsMatch()
        {
            return getActorClaimsMatchValue().get();
        }

        public void setActorClaimsMatch(ActorClaimsMatch actorClaimsMatch)
        {
            getActorClaimsMatchValue().set(actorClaimsMatch);
        }

        /**
         * Enabled output tokens only. If none are disabled, the aggregator's own collection is
         * returned without allocating. Otherwise a filtered unmodifiable copy is returned in the
         * same order. For example, [A on, B off, C on] gives [A, C].
         */
        public Collection<? extends CFGOutputToken> getOutputTokens()
        {
            boolean disabled = false;
            for (CFGOutputToken token: getOutputTokenDefs())
            {
                if (!token.isEnabled())
                {
                    disabled = true;
                    break;
                }
            }
            // This fast path returns getOutputTokenDefs as it is, so callers get the aggregator's
            // collection and not a snapshot.
            if (!disabled) return getOutputTokenDefs();
            Collection<CFGOutputToken> result = new ArrayList<>(getOutputTokenDefs().size());
            for (CFGOutputToken token: getOutputTokenDefs())
                if (token.isEnabled()) result.add(token);
            return Collections.unmodifiableCollection(result);
        }

        /**
         * Looks up a token by type; a disabled definition is reported as null, the same as a
         * missing one.
         */
        public CFGOutputToken getOutputToken(String tokenType)
        {
            CFGOutputToken result = getOutputTokenDef(tokenType);
            if ((result != null) && !result.isEnabled()) result = null;
            return result;
        }

        /**
         * Raw accessors, which include disabled tokens, keyed by token type.
         */
        public Collection<? extends CFGOutputToken> getOutputTokenDefs() { return getOutputTokenAggregator().getValues(); }
        public CFGOutputToken getOutputTokenDef(String id) { return getOutputTokenAggregator().getValue(id); }
        public void setOutputTokenDefs(Collection<? extends CFGOutputToken> tokens) { getOutputTokenAggregator().setValues(tokens); }
        public void addOutputTokenDef(CFGOutputToken token) { getOutputTokenAggregator().addValue(token); }
        public boolean removeOutputTokenDef(String id) { return getOutputTokenAggregator().removeValue(id) != null; }
        public boolean removeOutputTokenDef(CFGOutputToken token) { return getOutputTokenAggregator().removeValue(token) != null; }

        /**
         * Read-only view backed by the live set, so later changes to the set show through the
         * returned collection.
         */
        public Collection<? extends String> getAudiences()
        {
            return Collections.unmodifiableCollection(m_audiences);
        }

        public void setAudiences(Collection<? extends String> audiences)
        {
            CollectionUtil.copy(m_audiences, audiences);
        }

        /**
         * Undefined audiences are ignored; a duplicate is dropped by the set.
         */
        public void addAudience(String audience)
        {
            if (StringUtil.isDefined(audience))
                m_audiences.add(audience);
        }

        /**
         * Returns true only if the audience was present.
         */
        public boolean removeAudience(String audience)
        {
            return m_audiences.remove(audience);
        }

        @Override
        public void validate(ValidationMessages validationMessages)
        {
            if (!isEnabled())
                return;
            // Unlike the exchange, this pushes a plain context, and no disableIfError step runs at
            // this level.
            try (ValidationMessages contextMessages = validationMessages.pushContext(this))
            {
                super.validate(contextMessages);
                // If no audience(s) specified and the default resource is being used, warn
                if (CollectionUtil.isEmpty(getAudiences()) && DEFAULT_RESOURCE.equals(getUri()))
                {
                    // Only a warning: a default resource with no audiences is still valid, because
                    // audiences may come from the exchange request.
                    contextMessages.addWarning("No explicit audience value(s) for default resource; unless " +
                            "audiences are specified by the token exchange request the issued tokens may not " +
                            "be considered valid by token consumers.");
                }
                // Each output token validates itself in a nested context and may disable itself.
                validate(contextMessages, getOutputTokenAggregator());
            }
        }

        /**
         * Validates the references contained in this configuration object.
         *
         * @param resolver Resolver for the references contained in this object.
         * @param validationMessages An object to capture validation errors and warnings.
         */
        public void validate(ReferenceResolver resolver, ValidationMessages validationMessages)
        {
            if (!isEnabled())
                return;
            try (ValidationMessages contextMessages = validationMessages.pushContext(this))
            {
                // Only output tokens carry references at this level; URI and audiences are not
                // resolved.
                ReferenceUtil.validate(resolver, contextMessages, getOutputTokenAggregator());
            }
        }

        /**
         * Schema: the enabled attribute defaults to true, uri is an optional string,
         * actorClaimsMatch defaults to ONE, and there are zero or more OutputToken children and
         * zero or more Audience children in this element's namespace.
         */
        private final static Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(
            ATTR_DEF_ENABLED_DEFAULT_TRUE,
            new AttrDefString(ATTR_URI),
            new AttrDefEnum(ATTR_ACTOR_CLAIMS_MATCH, ActorClaimsMatch.ONE).defaultValue(ActorClaimsMatch.ONE),
            new ElementDefStaticChild(CFGOutputToken.getFactory().getQName(), Cardinality.ZEROORMORE),
            new ElementDefStaticChild(TAG_AUDIENCE, getFactory().getNamespace(), Cardinality.ZEROORMORE)
        );

        @Override
        public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> validationDefs)
        {
            validationDefs = super.getValidationItems(validationDefs);
            if (validationDefs != null) validationDefs.addAll(VALIDATION_DEFS);
            return validationDefs;
        }

        @Override
        public Element createElement(Document document)
        {
            Element elem = super.createElement(document);
            getIsEnabledImpl().append(elem);
            // The URI is always written, including the default resource's fixed URI, because
            // getUri is never undefined.
            XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_URI, getUri());
            getActorClaimsMatchValue().append(elem);
            append(elem, getOutputTokenAggregator());
            // Writes one Audience child per value, in set order.
            XMLUtil.setAllNS(elem, getNamespace(), TAG_AUDIENCE, getAudiences());
            return elem;
        }

        @Override
        public StringBuilder buildString(StringBuilder buf, int indent)
        {
            buf = super.buildString(buf, indent);
            StringUtil.toString(buf, getIsEnabledImpl(), indent+1);
            StringUtil.toString(buf, "URI", getUri(), indent+1);
            StringUtil.toString(buf, "Actor claims match mode", getActorClaimsMatchValue(), indent+1);
            StringUtil.toStringLabeled(buf, "Audience", getAudiences(), indent+1);
            StringUtil.toString(buf, getOutputTokenAggregator(), indent+1);
            return buf;
        }
    }

    /**
     * One output token definition for a resource. It has a type, a lifetime, an encoding and
     * exactly one payload: an attribute mapping for access and ID tokens, or SAML 1 or SAML 2
     * settings. The setters keep type, encoding and payload consistent with one another, so the
     * order of calls matters.
     */
    public static class CFGOutputToken extends XMLBase implements HasIsEnabled, HasId, HasReferenceValidation
    {
        // Constants and enumerations
        private static final String TAG_NAME = "OutputToken";
        private static final String ATTR_TOKEN_TYPE = "tokenType";
        private static final String ATTR_TOKEN_TTL = "tokenTTL";
        private static final String ATTR_ENCODING = "encoding";

        /**
         * Used when the tokenTTL attribute is absent and whenever a TTL of zero or less is set.
         */
        private static final int DEFAULT_TOKEN_TTL = 120;

        /**
         * Which encodings are valid depends on the token type, as decided by
         * isTokenEncodingValidForType; DEFAULT is valid for every type and stands for the type's
         * own default.
         */
        public enum TokenEncoding implements XMLEnum<TokenEncoding> {
            DEFAULT("default"),       // Default (default token format for the given type)
            BASE64("base64"),         // Base64
            BASE64URL("base64url"),   // Base64 URL
            OPAQUE("opaque"),         // Opaque (access token only)
            JWT("jwt");               // JSON Web Token (access token or id token)

            TokenEncoding(String xml)
            {
                m_xml = xml;
            }

            @Override
            public TokenEncoding fromXml(String name) {
                return XMLEnumImpl.fromXml(name, this);
            }

            @Override
            public String toXml() {
                return m_xml;
            }

            @Override
            public TokenEncoding[] enumValues() {
                return values();
            }

            private final String m_xml;
        }

        /**
         * The only token types setTokenType keeps; any other value falls back to the ID token
         * type.
         */
        private static final Collection<? extends String> ALLOWED_TOKEN_TYPES = CollectionUtil.finalCollection(
            "urn:ietf:params:oauth:token-type:access_token",
            "urn:ietf:params:oauth:token-type:id_token",
            "urn:ietf:params:oauth:token-type:saml1",
            "urn:ietf:params:oauth:token-type:saml2"
        );

        /**
         * Binds the "OutputToken" tag to the private element constructor.
         */
        private static final XMLBaseFactory<CFGOutputToken> FACTORY =
            new CFGFactoryBase<CFGOutputToken>(TAG_NAME) {
                @Override
                public CFGOutputToken newInstance(Element elem) {
                    return new CFGOutputToken(elem);
                }
            };

        public static XMLBaseFactory<CFGOutputToken> getFactory()
        {
            return FACTORY;
        }

        // Instance data and accessors
        private final XmlHasIsEnabledImpl m_isEnabledImpl;
        protected XmlHasIsEnabledImpl getIsEnabledImpl() { return m_isEnabledImpl; }

        /**
         * Never null once a constructor has run, because every constructor calls setTokenType,
         * which always stores a defined value; the switch statements below depend on that.
         */
        private String m_tokenType;
        /**
         * Starts at 120 and stays positive, because setTokenTTL replaces non-positive values.
         */
        private int m_tokenTTL = DEFAULT_TOKEN_TTL;
        private TokenEncoding m_tokenEncoding;
        /**
         * Exactly one of the three payload fields is non-null at a time. Each payload setter fills
         * its own field and clears the other two.
         */
        private CFGOAuth2AttributeMapping m_attrMap;
        private CFGSAML2SPAccessSettings m_saml2AccessSettings;
        private CFGSAML1SPAccessSettings m_saml1AccessSettings;

        // Constructors
        public CFGOutputToken(String tokenType)
        {
            super(TAG_NAME, CFGOConstants.CFGO_NS);
            m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
            // setTokenType runs while the encoding is still null. The encoding check treats null
            // as DEFAULT, which every type accepts, and the call creates an empty payload for the
            // type.
            setTokenType(tokenType);
            // A null argument becomes DEFAULT.
            setTokenEncoding(null);
        }

        /**
         * Type, TTL and encoding are copied first so the encoding is checked against the final
         * type. Then only the payload matching that type is copied, replacing the empty one that
         * setTokenType created.
         */
        public CFGOutputToken(CFGOutputToken proto)
        {
            super(proto);
            m_isEnabledImpl = new XmlHasIsEnabledImpl(this, proto.getIsEnabledImpl());
            setTokenType(proto.getTokenType());
            setTokenTTL(proto.getTokenTTL());
            setTokenEncoding(proto.getTokenEncoding());
            if ("urn:ietf:params:oauth:token-type:access_token".equals(getTokenType())
                || "urn:ietf:params:oauth:token-type:id_token".equals(getTokenType()))
            {
                // A null payload in the prototype is passed as null, and setAttrMap turns it into
                // an empty mapping.
                setAttrMap((proto.getAttrMap() != null) ? CFGOAuth2AttributeMapping.copy(proto.getAttrMap()) : null);
            }
            else if ("urn:ietf:params:oauth:token-type:saml2".equals(getTokenType()))
            {
                setSAML2AccessSettings((proto.getSAML2AccessSettings() != null)
                        ? new CFGSAML2SPAccessSettings(proto.getSAML2AccessSettings())
                        : null);
            }
            else if ("urn:ietf:params:oauth:token-type:saml1".equals(getTokenType()))
            {
                setSAML1AccessSettings((proto.getSAML1AccessSettings() != null)
                        ? new CFGSAML1SPAccessSettings(proto.getSAML1AccessSettings())
                        : null);
            }
        }

        // Constructor support, XML
        private CFGOutputToken(Element elem)
        {
            // Reading order matters here: the type is set first, then the TTL and the encoding, so
            // the encoding is checked against the final type. After that only the payload child
            // for that type is parsed, and children for other types are ignored.
            super(elem);
            m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, elem);
            setTokenType(XMLUtil.getAttributeNS(elem, Namespace.NULL, ATTR_TOKEN_TYPE));
            // An absent attribute yields 120; a parsed value of zero or less is also replaced by
            // 120 in setTokenTTL.
            setTokenTTL(XMLUtil.getIntegerAttributeNS(elem, Namespace.NULL, ATTR_TOKEN_TTL, DEFAULT_TOKEN_TTL));
            // An absent attribute yields DEFAULT; an encoding the type does not accept, such as
            // "opaque" on an ID token, is reset to DEFAULT by setTokenEncoding.
            setTokenEncoding(XMLUtil.getEnumAttributeNS(elem, Namespace.NULL, ATTR_ENCODING, TokenEncoding.DEFAULT));
            if ("urn:ietf:params:oauth:token-type:access_token".equals(getTokenType())
                || "urn:ietf:params:oauth:token-type:id_token".equals(getTokenType()))
            {
                // A missing AttributeMapping child gives an empty mapping, through setAttrMap's
                // null handling.
                setAttrMap(newInstance(elem, CFGOAuth2AttributeMapping.getFactory()));
            }
            else if ("urn:ietf:params:oauth:token-type:saml2".equals(getTokenType()))
            {
                setSAML2AccessSettings(newInstance(elem, CFGSAML2SPAccessSettings.getFactory()));
            }
            else if ("urn:ietf:params:oauth:token-type:saml1".equals(getTokenType()))
            {
                setSAML1AccessSettings(newInstance(elem, CFGSAML1SPAccessSettings.getFactory()));
            }
        }

        /**
         * Empty means the encoding is the type's default and the payload for the type is empty.
         * TTL and the enabled flag are not considered.
         */
        @Override
        public boolean isEmpty()
        {
            if (!isDefaultTokenEncoding())
                return false;
            // The payload getters here cannot return null, because the setters keep the payload
            // for the current type non-null.
            switch (getTokenType())
            {
                case "urn:ietf:params:oauth:token-type:access_token":
                case "urn:ietf:params:oauth:token-type:id_token":
                    return getAttrMap().isEmpty();
                case "urn:ietf:params:oauth:token-type:saml1":
                    return getSAML1AccessSettings().isEmpty();
                case "urn:ietf:params:oauth:token-type:saml2":
                    return getSAML2AccessSettings().isEmpty();
                default:
                    // Any other token type counts as empty.
                    return true;
            }
        }

        @Override
        public boolean isEnabled() { return getIsEnabledImpl().isEnabled(); }

        public void setEnabled(boolean enabled) { getIsEnabledImpl().setEnabled(enabled); }

        /**
         * The id used by the resource's aggregator is the token type, so changing the type of a
         * stored token changes the key it should be found under.
         */
        public String getId() { return getTokenType(); }

        public String getTokenType()
        {
            return m_tokenType;
        }

        /**
         * Normalizes the type, drops an encoding the new type does not accept, and makes sure a
         * payload exists for the type. Switching family replaces the payload: id_token to saml2
         * creates empty SAML 2 settings and clears the attribute map, while access_token to
         * id_token keeps the existing map.
         */
        public void setTokenType(String tokenType)
        {
            // Default to ID token
            if (!StringUtil.isDefined(tokenType) || !ALLOWED_TOKEN_TYPES.contains(tokenType))
                tokenType = "urn:ietf:params:oauth:token-type:id_token";
            m_tokenType = (StringUtil.isDefined(tokenType))
                            ? tokenType
                            : "urn:ietf:params:oauth:token-type:id_token";
            // If the encoding isn't supported by the token type, reset it
            if (!isTokenEncodingValidForType(getTokenEncoding()))
                setTokenEncoding(null);
            // Make sure the default payload configurations exist in relation to
            // the token type
            switch (getTokenType())
            {
                case "urn:ietf:params:oauth:token-type:access_token":
                case "urn:ietf:params:oauth:token-type:id_token":
                default:
                    // setAttrMap(null) creates an empty mapping. Because the type is already an
                    // access or ID token, it does not call back into setTokenType, and it clears
                    // both SAML settings.
                    if (getAttrMap() == null)
                        setAttrMap(null);
                    break;
                // The SAML setters called with null create empty settings without calling back
                // into setTokenType, because the type already matches.
                case "urn:ietf:params:oauth:token-type:saml1":
                    if (getSAML1AccessSettings() == null)
                        setSAML1AccessSettings(null);
                    break;
                case "urn:ietf:params:oauth:token-type:saml2":
                    if (getSAML2AccessSettings() == null)
                        setSAML2AccessSettings(null);
            }
        }

        public int getTokenTTL()
        {
            return m_tokenTTL;
        }

        /**
         * Non-positive values fall back to the default, so 0 or -5 gives 120 and 300 stays 300.
         */
        public void setTokenTTL(int tokenTTL)
        {
            m_tokenTTL = (tokenTTL > 0) ? tokenTTL : DEFAULT_TOKEN_TTL;
        }

        public TokenEncoding getTokenEncoding()
        {
            return m_tokenEncoding;
        }

        /**
         * Resolves DEFAULT to a concrete encoding: JWT for access and ID tokens, BASE64 for SAML 1
         * and SAML 2.
         */
        public TokenEncoding getDefaultTokenEncodingForType()
        {
            switch (getTokenType())
            {
                case "urn:ietf:params:oauth:token-type:access_token":
                case "urn:ietf:params:oauth:token-type:id_token":
                    return TokenEncoding.JWT;
                case "urn:ietf:params:oauth:token-type:saml1":
                case "urn:ietf:params:oauth:token-type:saml2":
                default:
                    return TokenEncoding.BASE64;
            }
        }

        /**
         * Indicates if the configured token encoding is the default encoding for the token type.
         *
         * @return <code>true</code> if the default encoding is either set or implied and <code>false</code> otherwise.
         */
        public boolean isDefaultTokenEncoding()
        {
            // Treats an explicit default and DEFAULT as the same. For example, JWT on an ID token
            // counts as default, and BASE64URL on a SAML 2 token does not.
            switch (getTokenType())
            {
                case "urn:ietf:params:oauth:token-type:access_token":
                case "urn:ietf:params:oauth:token-type:id_token":
                    return (getTokenEncoding() == TokenEncoding.JWT) || (getTokenEncoding() == TokenEncoding.DEFAULT);
                case "urn:ietf:params:oauth:token-type:saml1":
                case "urn:ietf:params:oauth:token-type:saml2":
                default:
                    return (getTokenEncoding() == TokenEncoding.BASE64) || (getTokenEncoding() == TokenEncoding.DEFAULT);
            }
        }

        /**
         * Acceptance table: access tokens take OPAQUE, JWT or DEFAULT; ID tokens take JWT or
         * DEFAULT; SAML types take BASE64, BASE64URL or DEFAULT.
         */
        public boolean isTokenEncodingValidForType(TokenEncoding tokenEncoding)
        {
            // Null is checked as DEFAULT, which every type accepts, so a null encoding never
            // causes a reset.
            if (tokenEncoding == null) tokenEncoding = TokenEncoding.DEFAULT;
            switch (getTokenType())
            {
                case "urn:ietf:params:oauth:token-type:access_token":
                    return (tokenEncoding == TokenEncoding.OPAQUE)
                                || (tokenEncoding == TokenEncoding.JWT)
                                || (tokenEncoding == TokenEncoding.DEFAULT);
                case "urn:ietf:params:oauth:token-type:id_token":
                    return (tokenEncoding == TokenEncoding.JWT)
                                || (tokenEncoding == TokenEncoding.DEFAULT);
                case "urn:ietf:params:oauth:token-type:saml1":
                case "urn:ietf:params:oauth:token-type:saml2":
                default:
                    return (tokenEncoding == TokenEncoding.BASE64)
                            || (tokenEncoding == TokenEncoding.BASE64URL)
                            || (tokenEncoding == TokenEncoding.DEFAULT);
            }
        }

        /**
         * Any encoding that is null or not accepted by the current type is stored as DEFAULT, so
         * m_tokenEncoding is never null. For example, OPAQUE on an ID token becomes DEFAULT.
         */
        public void setTokenEncoding(TokenEncoding tokenEncoding)
        {
            // Default to 'default'
            if (tokenEncoding == null) tokenEncoding = TokenEncoding.DEFAULT;
            if (!isTokenEncodingValidForType(tokenEncoding))
                tokenEncoding = TokenEncoding.DEFAULT;
            m_tokenEncoding = tokenEncoding;
        }

        public CFGOAuth2AttributeMapping getAttrMap()
        {
            return m_attrMap;
        }

        /**
         * Installs an attribute mapping, with null giving an empty mapping. If the current type is
         * not an access or ID token, the type is switched to access token. Either way, both SAML
         * settings are cleared.
         */
        public void setAttrMap(CFGOAuth2AttributeMapping attrMap)
        {
            // Default to empty mapping
            if (attrMap == null) attrMap = new CFGOAuth2AttributeMapping();
            m_attrMap = attrMap;
            // If not an attribute-mapped token type (access or ID token), switch
            // to the access token type; assertion settings are cleared in any case
            if (!"urn:ietf:params:oauth:token-type:access_token".equals(getTokenType())
                    && !"urn:ietf:params:oauth:token-type:id_token".equals(getTokenType()))
            {
                // This nested setTokenType finds the mapping already set, so it does not call
                // setAttrMap again.
                setTokenType("urn:ietf:params:oauth:token-type:access_token");
            }
            // These fields are cleared directly rather than through the setters, because the SAML
            // setters would switch the type back.
            m_saml1AccessSettings = null;
            m_saml2AccessSettings = null;
        }

        /**
         * Returns the SAML settings that match the current type, or null for access and ID tokens.
         */
        public CFGSAMLAccessSettings<?,?> getSAMLAccessSettings()
        {
            switch (getTokenType())
            {
                case "urn:ietf:params:oauth:token-type:saml1":
                    return m_saml1AccessSettings;
                case "urn:ietf:params:oauth:token-type:saml2":
                    return m_saml2AccessSettings;
                default:
                    return null;
            }
        }

        public CFGSAML2SPAccessSettings getSAML2AccessSettings()
        {
            return m_saml2AccessSettings;
        }

        /**
         * Installs SAML 2 settings, with null giving empty settings. The type is forced to SAML 2
         * and the attribute map and SAML 1 settings are dropped.
         */
        public void setSAML2AccessSettings(CFGSAML2SPAccessSettings saml2AccessSettings)
        {
            // Default to empty settings
            if (saml2AccessSettings == null) saml2AccessSettings = new CFGSAML2SPAccessSettings();
            m_saml2AccessSettings = saml2AccessSettings;
            // Not a SAML 2.0 assertion token type
            if (!"urn:ietf:params:oauth:token-type:saml2".equals(getTokenType()))
                setTokenType("urn:ietf:params:oauth:token-type:saml2");
            // These fields are cleared directly; setAttrMap would switch the type away from SAML
            // 2.
            m_attrMap = null;
            m_saml1AccessSettings = null;
        }

        public CFGSAML1SPAccessSettings getSAML1AccessSettings()
        {
            return m_saml1AccessSettings;
        }

        /**
         * Installs SAML 1 settings, with null giving empty settings. The type is forced to SAML 1
         * and the attribute map and SAML 2 settings are dropped.
         */
        public void setSAML1AccessSettings(CFGSAML1SPAccessSettings saml1AccessSettings)
        {
            // Default to empty settings
            if (saml1AccessSettings == null) saml1AccessSettings = new CFGSAML1SPAccessSettings();
            m_saml1AccessSettings = saml1AccessSettings;
            // Not a SAML 1.x assertion token type
            if (!"urn:ietf:params:oauth:token-type:saml1".equals(getTokenType()))
                setTokenType("urn:ietf:params:oauth:token-type:saml1");
            m_attrMap = null;
            m_saml2AccessSettings = null;
        }

        @Override
        public void validate(ValidationMessages validationMessages)
        {
            if (!isEnabled())
                return;
            // A nested entity context groups these messages under the token inside the resource's
            // context.
            try (ValidationMessages contextMessages = validationMessages.pushNestedEntityContext(this))
            {
                super.validate(contextMessages);
                if (!StringUtil.isDefined(getTokenType()))
                    contextMessages.addError("Missing token type.");
                else if (!ALLOWED_TOKEN_TYPES.contains(getTokenType()))
                    contextMessages.addError("Token type \"" + getTokenType() + "\" is not supported.");
                // Only the payload for the current type is validated; SAML 2 also goes through the
                // extra token-exchange checks below.
                switch (getTokenType())
                {
                    case "urn:ietf:params:oauth:token-type:access_token":
                    case "urn:ietf:params:oauth:token-type:id_token":
                        validate(contextMessages, getAttrMap());
                        break;
                    case "urn:ietf:params:oauth:token-type:saml1":
                        validate(contextMessages, getSAML1AccessSettings());
                        break;
                    case "urn:ietf:params:oauth:token-type:saml2":
                        validate(contextMessages, getSAML2AccessSettings());
                        validateAccessSettings(contextMessages, getSAML2AccessSettings());
                }
                // Runs after the payload checks, so an error in any of them disables this token.
                ConfigUtil.disableIfError(this, contextMessages);
            }
        }

        /**
         * Extra rules for SAML 2 assertions issued by token exchange. The persistent NameID format
         * is refused: in mitigation mode it produces a warning and switches the format off in the
         * settings, and otherwise it records an error. A missing attribute map reference id always
         * records an error.
         */
        protected void validateAccessSettings(ValidationMessages validationMessages, CFGSAML2SPAccessSettings tokenSettings)
        {
            try (ValidationMessages contextMessages = validationMessages.pushContext(tokenSettings))
            {
                // The NameID checks are skipped when no ID format is configured.
                if (tokenSettings.getIdFormat() != null)
                {
                    try (ValidationMessages nameIdMessages = contextMessages.pushContext(tokenSettings.getIdFormat()))
                    {
                        if (tokenSettings.getIdFormat().getUsePersistent())
                        {
                            // Disable the persistent format when mitigating errors,
                            // otherwise flag the error
                            if (nameIdMessages.isMitigateErrors())
                            {
                                nameIdMessages.addWarning("Persistent NameID format is not supported " +
                                        "for token-exchange-generated assertions. The persistent NameID " +
                                        "format will be disabled.");
                                // This changes the configuration during validation, so after a
                                // mitigated run the settings no longer request persistent NameIDs.
                                tokenSettings.getIdFormat().setUsePersistent(false);
                            }
                            else
                                nameIdMessages.addError("Persistent NameID format is not supported for " +
                                        "token-exchange-generated assertions.");
                        }
                    }
                }
                if (!StringUtil.isDefined(tokenSettings.getAttributeMapRefId()))
                    contextMessages.addError("Missing reference to assertion attribute map.");
            }
        }

        /**
         * Validate the configuration item, including its references.
         *
         * @param resolver Resolver for the references contained in this object.
         * @param validationMessages An object to capture validation errors and warnings.
         */
        public void validate(ReferenceResolver resolver, ValidationMessages validationMessages)
        {
            // Reference pass: access and ID tokens have no references to resolve, and SAML tokens
            // delegate to their settings.
            if (!isEnabled())
                return;
            try (ValidationMessages contextMessages = validationMessages.pushContext(this))
            {
                switch (getTokenType())
                {
                    case "urn:ietf:params:oauth:token-type:access_token":
                    case "urn:ietf:params:oauth:token-type:id_token":
                        break;
                    case "urn:ietf:params:oauth:token-type:saml1":
                        ReferenceUtil.validate(resolver, contextMessages, getSAML1AccessSettings());
                        break;
                    case "urn:ietf:params:oauth:token-type:saml2":
                        ReferenceUtil.validate(resolver, contextMessages, getSAML2AccessSettings());
                }
            }
        }

        /**
         * Each payload child is allowed at most once; the definitions do not tie a child to a
         * token type.
         */
        private final static ValidationItem DEF_ATTR_MAP = new ElementDefStaticChild(CFGOAuth2AttributeMapping.getFactory().getQName(), Cardinality.ZEROORONE);
        private final static ValidationItem DEF_SAML1 = new ElementDefStaticChild(CFGSAML1SPAccessSettings.getFactory().getQName(), Cardinality.ZEROORONE);
        private final static ValidationItem DEF_SAML2 = new ElementDefStaticChild(CFGSAML2SPAccessSettings.getFactory().getQName(), Cardinality.ZEROORONE);

        /**
         * Schema: the enabled attribute defaults to true, tokenType is required, tokenTTL ranges
         * from 1 to Integer.MAX_VALUE with default 120, encoding defaults to DEFAULT, and the
         * three payload children are optional.
         */
        private final static Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(
            ATTR_DEF_ENABLED_DEFAULT_TRUE,
            new AttrDefString(ATTR_TOKEN_TYPE, Required.REQUIRED),
            new AttrDefInteger(ATTR_TOKEN_TTL, 1, Integer.MAX_VALUE).defaultValue(DEFAULT_TOKEN_TTL),
            new AttrDefEnum(ATTR_ENCODING, TokenEncoding.DEFAULT).defaultValue(TokenEncoding.DEFAULT),
            DEF_ATTR_MAP,
            DEF_SAML1,
            DEF_SAML2
        );

        @Override
        public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> validationDefs)
        {
            validationDefs = super.getValidationItems(validationDefs);
            if (validationDefs != null) validationDefs.addAll(VALIDATION_DEFS);
            return validationDefs;
        }

        @Override
        public Element createElement(Document document)
        {
            Element elem = super.createElement(document);
            getIsEnabledImpl().append(elem);
            // The type is always written, because it is never undefined.
            XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_TOKEN_TYPE, getTokenType());
            XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_TOKEN_TTL, getTokenTTL(), DEFAULT_TOKEN_TTL);
            // The encoding is written only when it differs from the type's default, so a SAML 2
            // token set to BASE64 is written without the attribute and reads back as DEFAULT.
            if (!isDefaultTokenEncoding())
                XMLUtil.setAttributeNS(elem, Namespace.NULL, ATTR_ENCODING, getTokenEncoding(), TokenEncoding.DEFAULT);
            // Only the payload for the current type is written, matching what the element
            // constructor reads back.
            switch (getTokenType())
            {
                case "urn:ietf:params:oauth:token-type:access_token":
                case "urn:ietf:params:oauth:token-type:id_token":
                    append(elem, getAttrMap());
                    break;
                case "urn:ietf:params:oauth:token-type:saml1":
                    append(elem, getSAML1AccessSettings());
                    break;
                case "urn:ietf:params:oauth:token-type:saml2":
                    append(elem, getSAML2AccessSettings());
            }
            return elem;
        }

        @Override
        public StringBuilder buildString(StringBuilder buf, int indent)
        {
            buf = super.buildString(buf, indent);
            StringUtil.toString(buf, getIsEnabledImpl(), indent+1);
            StringUtil.toString(buf, "Token type", getTokenType(), indent+1);
            StringUtil.toString(buf, "Token TTL (seconds)", getTokenTTL(), indent+1);
            StringUtil.toString(buf, "Token encoding", getTokenEncoding(), indent+1);
            // All three payload fields are passed in. Two of them are null, because the setters
            // clear the ones that do not match the current type.
            StringUtil.toString(buf, getAttrMap(), indent+1);
            StringUtil.toString(buf, getSAML1AccessSettings(), indent+1);
            StringUtil.toString(buf, getSAML2AccessSettings(), indent+1);
            return buf;
        }
    }
}
