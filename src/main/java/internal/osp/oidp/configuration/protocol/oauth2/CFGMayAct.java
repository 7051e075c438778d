/*
 * Holds one MayAct configuration entry that is read from and written to XML: an enabled flag, a
 * subject with authentication source and user lookup references, a username and an attribute
 * mapping, a client_id flag, and named claims with string values. Each of the three classes is
 * parsed from a DOM element through its factory and a private constructor, written back by
 * createElement, and copied through a copy constructor. applyTemplate merges a template into an
 * existing instance part by part. Validation runs in two passes, validate(msgs) for structure and
 * validate(resolver, msgs) for references; both are skipped while the entry is disabled and both
 * end with ConfigUtil.disableIfError. setSubject and setAttributeMap replace null with an empty
 * object, so getSubject and getAttributeMap never return null.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.TemplateStringValue;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>This class represents an OAuth2 MayAct configuration value, as follows:</p>
 * 
 * <pre><code>
 * {@code
 * <Subject enabled=".."> (0..1, default = empty)
 *  <AuthenticationSourceRef refId=".."/> (zero or more, default = empty)
 *  <UserLookupRef refId=".."/> (0..1, default = empty)
 *  <Username>..</Username> (0..1, default = empty)
 * </Subject>
 * <ClientId enabled=".."/> (0..1, default = absent, i.e. not set)
 * <Claim name=".." enabled=".."> (zero or more, default = empty)
 *   <Value>..</Value> (one or more)
 * </Claim>
 *  }
 * </code></pre>
 * 
 * 
 */
public class CFGMayAct
    extends XMLBase
    implements HasIsEnabled,
               HasApplyTemplate<CFGMayAct>,
               HasCloneTemplate<CFGMayAct>,
               HasReferenceValidation
{
    /**
     * The XML local name of this element; the factory and the default constructor both use it, so
     * parsed and newly built instances carry the same tag.
     */
    private final static String
        TAG_NAME = "MayAct";

    // ElementDef - optional
    private static final XMLBaseFactory<CFGMayAct>
    FACTORY = new CFGFactoryBase<CFGMayAct>(TAG_NAME)
    {

        // Anonymous factory that turns a parsed MayAct element into an instance through the
        // private Element constructor; it is declared before ZERO_OR_ONE because that static field
        // calls getFactory() during class initialization and would see null if the order were
        // reversed.
        @Override
        public CFGMayAct newInstance(final Element element_)
        {
            return new CFGMayAct(element_);
        }
    };

    /**
     * Exposes the shared factory; ZERO_OR_ONE takes its QName from here.
     */
    public static XMLBaseFactory<CFGMayAct> getFactory()
    {
        return FACTORY;
    }

    
    /**********************************************************************
     *
     * Cardinality definitions
     *
     **********************************************************************/

    public static final ValidationItem ZERO_OR_ONE =
        new ElementDefStaticChild(getFactory().getQName(),
                                     Cardinality.ZEROORONE);
    
    // ElementDef - optional
    private final static String
        TAG_CLIENT_ID = "ClientId";

    
    // <... enabled=".." ../>
    private final TemplateBooleanValue
        m_enabled = new TemplateBooleanValue("enabled",
                                             true);
    
    // <ClientId enabled=".."/> (0..1), set only when present and enabled
    private final TemplateBooleanValue
        m_clientId = new TemplateBooleanValue(TAG_CLIENT_ID,
                                              false);
    
    // <Subject/>
    private CFGSubject
        m_subject;

    // <Claim name=".." enabled=".."><Value>...</Value></Claim> - zero or more
    private final ConfigIdAggregator<CFGClaim>
        m_claims;

    /**
     * Builds an empty MayAct with no claims and a new empty subject; enabled starts at its
     * initializer default of true and the client_id flag at false.
     */
    public CFGMayAct()
    {
        super(TAG_NAME,
              CFGOConstants.CFGO_NS);
        m_claims = new ConfigIdAggregator<>(this);
        // Passing null makes setSubject install a fresh CFGSubject, which sets up the rule that
        // getSubject never returns null.
        setSubject(null);
    }
    
    /**
     * Copy: each claim is rebuilt through the CFGClaim copy constructor and the subject through
     * the CFGSubject copy constructor, so the copy holds its own claim and subject objects.
     */
    public CFGMayAct(final CFGMayAct toCopy_)
    {
        super(toCopy_);
        m_claims = new ConfigIdAggregator<>(this);
        for(final CFGClaim c: toCopy_.getClaims())
        {
            addClaim(new CFGClaim(c));
        }
        // The enabled and client_id values start from their field-initializer defaults and are
        // then copied from toCopy_'s values.
        getEnabledValue().copy(toCopy_.getEnabledValue());
        getClientIdValue().copy(toCopy_.getClientIdValue());
        // toCopy_.getSubject() is never null, so the subject copy constructor always receives an
        // instance.
        setSubject(new CFGSubject(toCopy_.getSubject()));
    }
    
    /**
     * Parses a MayAct element: the Claim children become the aggregator's first contents, then the
     * enabled attribute and the Subject child are read, and ClientId is read by hand below.
     */
    private CFGMayAct(final Element element_)
    {
        super(element_);
        m_claims = new ConfigIdAggregator<>(this,
                                                   newCollection(element_,
                                                                    CFGClaim.getFactory()));
        getEnabledValue().set(element_);
        // If newInstance finds no Subject child and yields null, setSubject substitutes an empty
        // subject.
        setSubject(newInstance(element_,
                                  CFGSubject.getFactory()));
        final Element cid = XMLUtil.getChildElementNS(element_,
                                                      getNamespace(),
                                                      TAG_CLIENT_ID);
        // The flag is set only when a ClientId child exists and its enabled attribute reads true,
        // with false as the default. Example: <ClientId/> and <ClientId enabled="false"/> both
        // leave the flag at its initial false, while <ClientId enabled="true"/> sets it.
        if(cid != null)
        {
            if(XMLUtil.getBooleanAttributeNS(cid,
                                             Namespace.NULL,
                                             "enabled",
                                             false))
            {
                getClientIdValue().set(true);
            }
        }
    }

    /**
     * The accessors for the template values are protected and return the TemplateBooleanValue
     * itself, which also offers isSet, isEmpty, copy and applyTemplate beyond the plain boolean
     * that isEnabled and isSetClientId return.
     */
    protected TemplateBooleanValue getEnabledValue()
    {
        return m_enabled;
    }

    protected TemplateBooleanValue getClientIdValue()
    {
        return m_clientId;
    }

    /**
     * Merges a template into this instance: enabled, subject and client_id delegate to their own
     * applyTemplate, and claims are matched by id, which is the claim name. A claim found on both
     * sides is merged in place; a claim found only in the template is added as a copy, so the
     * template's claim objects are not shared. Example: local claims {aud} and template claims
     * {aud, scope} give aud merged and a copy of scope added.
     */
    @Override
    public void applyTemplate(final CFGMayAct template_)
    {
        getEnabledValue().applyTemplate(template_.getEnabledValue());
        // getSubject is never null on either side, so this call needs no null check.
        getSubject().applyTemplate(template_.getSubject());
        getClientIdValue().applyTemplate(template_.getClientIdValue());
        // claims
        CFGClaim v;
        for(final CFGClaim c: template_.getClaims())
        {
            // getValue looks the claim up by id, and CFGClaim.getId returns the claim name.
            v = getClaimsAggregator().getValue(c.getId());
            if(v != null)
            {
                v.applyTemplate(c);
            }
            else
            {
                addClaim(new CFGClaim(c));
            }
        }
    }

    /**
     * Clones through the copy constructor.
     */
    @Override
    public CFGMayAct cloneTemplate()
    {
        return new CFGMayAct(this);
    }

    protected ConfigIdAggregator<CFGClaim> getClaimsAggregator()
    {
        return m_claims;
    }

    /**
     * Empty means all four parts report empty: the enabled value, the subject, the client_id value
     * and the claim collection.
     */
    public boolean isEmpty()
    {
        return getEnabledValue().isEmpty() &&
               getSubject().isEmpty() &&
               getClientIdValue().isEmpty() &&
               getClaimsAggregator().isEmpty();
    }

    @Override
    public boolean isEnabled()
    {
        // Enabled only when the flag is true and no DisableItem markup item is attached to this
        // object.
        return getEnabledValue().get() && getMarkupItem(DisableItem.class) == null;
    }

    public void setEnabled(final boolean enabled_)
    {
        getEnabledValue().set(enabled_);
    }
    
    /**
     * <p>Returns the <i>OAuth2 subject</i> configuration.</p><p>&nbsp;</p>
     * 
     * @return  an <code>CFGSubject</code> object, never <code>null</code>
     * 
     */
    public CFGSubject getSubject()
    {
        return m_subject;
    }

    /**
     * A null argument installs a fresh empty CFGSubject, so callers may pass null to reset the
     * subject and getSubject stays non-null.
     */
    public void setSubject(final CFGSubject subject_)
    {
        m_subject = subject_ != null ? subject_ : new CFGSubject();
    }

    /**
     * <p>Indicates whether the client_id flag is set.</p>
     * 
     * @return  <code>true</code> if the client_id flag is set, <code>false</code> otherwise
     */
    public boolean isSetClientId()
    {
        // Returns the stored flag, which is false unless an enabled ClientId was read or
        // setClientId(true) was called.
        return getClientIdValue().get();
    }

    /**
     * <p>Sets or clears the client_id flag.</p>
     * 
     * @param flag_ - <code>true</code> to set the client_id flag, 
     *                <code>false</code> otherwise
     */
    public void setClientId(final boolean flag_)
    {
        getClientIdValue().set(flag_);
    }

    /**
     * <p>Resets the client_id flag to its initial value, <code>false</code>.</p>
     */
    public void resetClientId()
    {
        // Resets by copying a newly created value with default false instead of calling
        // set(false); createElement writes ClientId only when isSet reports true, so that state,
        // and not the boolean alone, decides whether the element is written.
        getClientIdValue().copy(new TemplateBooleanValue(TAG_CLIENT_ID,
                                                         false));
    }
    
    public Collection<? extends CFGClaim> getClaims()
    {
        // Returns the claims held by the aggregator, which files them under their names.
        return getClaimsAggregator().getValues();
    }
    
    public void setClaims(final Collection<? extends CFGClaim> claims_)
    {
        // Replaces the whole claim set through the aggregator.
        getClaimsAggregator().setValues(claims_);
    }
    
    public void addClaim(final CFGClaim claim_)
    {
        // A null claim is ignored; any other claim goes to the aggregator.
        if (claim_ != null)
        {
            getClaimsAggregator().addValue(claim_);
        }
    }

    public boolean removeClaim(final CFGClaim this_)
    {
        // Returns true only when the aggregator's removeValue returned a non-null value, meaning
        // something was removed.
        return getClaimsAggregator().removeValue(this_) != null;
    }

    public boolean removeClaim(final String id_)
    {
        // Removes by id, which for a claim is its name, so removeClaim("scope") removes the claim
        // named scope.
        return getClaimsAggregator().removeValue(id_) != null;
    }


    /**********************************************************************
     *
     * Validation methods
     *
     **********************************************************************/

    @Override
    public void validate(final ValidationMessages msgs_)
    {
        // Structural pass: when disabled nothing runs, so a disabled MayAct and its children add
        // no messages. Otherwise the base checks, the subject and every claim report into the
        // nested context pushed for this entity, and try-with-resources closes that context before
        // the method returns.
        if (isEnabled())
        {
            try (final ValidationMessages msgs = msgs_.pushNestedEntityContext(this))
            {
                super.validate(msgs);
                validate(msgs,getSubject());
                validate(msgs,getClaims());
                // Runs after every child check, so it is given all the messages recorded in this
                // nested context.
                ConfigUtil.disableIfError(this,
                                          msgs);
            }
        }
    }

    public void validate(final ReferenceResolver idResolver_,
                         final ValidationMessages msgs_)
    {
        // Reference pass: only the subject carries references, so claims are not visited here;
        // like validate(msgs), it is skipped entirely when disabled.
        if (isEnabled())
        {
            try (final ValidationMessages msgs = msgs_.pushNestedEntityContext(this))
            {
                ReferenceUtil.validate(idResolver_,
                                       msgs,
                                       getSubject());
                ConfigUtil.disableIfError(this,
                                          msgs);
            }
        }
    }

    
    /**********************************************************************
     *
     * Schema definition methods
     *
     **********************************************************************/

    private static final Collection<? extends ValidationItem>
        VALIDATION_DEFS = CollectionUtil.finalCollection(new ValidationItem[]
                                                            { ATTR_DEF_ENABLED_DEFAULT_TRUE,
                                                              new ElementDefStaticChild(CFGSubject.getFactory().getQName(),
                                                                                        Cardinality.ZEROORONE),
                                                              new ElementDefStaticChild(TAG_CLIENT_ID,
                                                                                        CFGOConstants.CFGO_NS,
                                                                                        Cardinality.ZEROORONE),
                                                              new ElementDefStaticChild(CFGClaim.getFactory().getQName(),
                                                                                        Cardinality.ZEROORMORE)
                                                            });

    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> defs_)
    {
        // The base class may return null, and then nothing is added and null is returned.
        // Otherwise VALIDATION_DEFS is appended: the enabled attribute with default true, an
        // optional Subject, an optional ClientId and any number of Claim children.
        final Collection<ValidationItem> defs = super.getValidationItems(defs_);
        if(defs != null)
        {
            defs.addAll(VALIDATION_DEFS);
        }
        return defs;
    }

    
    /**********************************************************************
     *
     * XMLBase methods
     *
     **********************************************************************/

    @Override
    public Element createElement(final Document doc_)
    {
        // Writes the parts in a fixed order: the enabled value, then the Subject only when it is
        // not empty, then ClientId only when it is set, then the claims.
        final Element e = super.createElement(doc_);
        getEnabledValue().append(e);
        appendIfNotEmpty(e,
                         getSubject());
        // The ClientId element is written only when the value is set, and its enabled attribute
        // carries the flag's value. This matches the constructor, which turns the flag on only
        // when it reads enabled="true".
        if(getClientIdValue().isSet())
        {
            XMLUtil.setAttributeNS(XMLUtil.appendChildNS(e,
                                                         getNamespace(),
                                                         TAG_CLIENT_ID),
                                   Namespace.NULL,
                                   "enabled",
                                   getClientIdValue().get());
        }
        append(e,
               getClaims());
        return e;
    }
    
    /**********************************************************************
     *
     * HasString method(s)
     *
     **********************************************************************/
    
    @Override
    public StringBuilder buildString(final StringBuilder sb_,
                                     final int indent_)
    {
        // Adds a labelled entry for each of enabled, subject, client_id and claims, at indent_+1.
        final StringBuilder b = super.buildString(sb_,
                                                  indent_);
        StringUtil.toString(b,
                            "Enabled",
                            getEnabledValue(),
                            indent_+1);
        StringUtil.toString(b,
                            getSubject(),
                            indent_+1);
        StringUtil.toString(b,
                            "Set client_id",
                            getClientIdValue(),
                            indent_+1);
        StringUtil.toString(b,
                            getClaims(),
                            indent_+1);
        return b;
    }
    
    /**********************************************************************
     *
     * Internal static class definitions
     *
     **********************************************************************/

    public static class CFGSubject
        extends XMLBase
        implements HasIsEnabled,
                   HasApplyTemplate<CFGSubject>,
                   HasReferenceValidation
    {
        /**
         * Tag names for the subject element and its optional Username child; TAG_USERNAME also
         * names the username template value.
         */
        private final static String
            TAG_NAME = "Subject",
            TAG_USERNAME = "Username";
        
        /**
         * Restricts the ReferenceManager built by the default and Element constructors to
         * authentication source and user lookup references.
         */
        private final static Collection<? extends ReferenceType>
            ALLOWED_REF_TYPES = CollectionUtil.finalCollection(new ReferenceType[]
                                                                   { ReferenceType.AUTHENTICATION_SOURCE,
                                                                     ReferenceType.USER_LOOKUP });
        
        // ElementDef - optional
        private static final XMLBaseFactory<CFGSubject>
        FACTORY = new CFGFactoryBase<CFGSubject>(TAG_NAME)
        {
            
            // Factory hook: parses a Subject element through the private Element constructor.
            @Override
            public CFGSubject newInstance(final Element element_)
            {
                return new CFGSubject(element_);
            }
        };
        
        public static XMLBaseFactory<CFGSubject> getFactory()
        {
            return FACTORY;
        }

        // <AuthenticationSourceRef/><UserLookupRef/>
        private final ReferenceManager
            m_references;
        
        // <... enabled=".." ../>
        private final TemplateBooleanValue
            m_enabled = new TemplateBooleanValue("enabled",
                                                 true);
        
        // <Username>..</Username> (0..1, default = empty)
        private final TemplateStringValue
            m_username = new TemplateStringValue(TAG_USERNAME);
        
        // attribute mapping (0..1)
        private CFGOAuth2AttributeMapping
            m_attrMap;
        
        /**
         * Builds an empty subject with no references, enabled defaulting to true, no username, and
         * an empty attribute mapping installed through setAttributeMap(null).
         */
        public CFGSubject()
        {
            super(TAG_NAME,
                  CFGOConstants.CFGO_NS);
            m_references = new ReferenceManager(this,
                                                ALLOWED_REF_TYPES);
            setAttributeMap(null);
        }
        
        /**
         * Copies the references, enabled flag and username from toCopy_; the attribute mapping
         * goes through CFGOAuth2AttributeMapping.copy and then setAttributeMap, which replaces a
         * null result with an empty mapping.
         */
        public CFGSubject(final CFGSubject toCopy_)
        {
            super(toCopy_);
            m_references = new ReferenceManager(this,
                                                toCopy_.getReferences());
            getEnabledValue().copy(toCopy_.getEnabledValue());
            getUsernameValue().copy(toCopy_.getUsernameValue());
            setAttributeMap(CFGOAuth2AttributeMapping.copy(toCopy_.getAttributeMap()));
        }
        
        /**
         * Parses a Subject element: references are read by the ReferenceManager limited to the
         * allowed types, then the enabled attribute, the Username text when that child exists, and
         * an optional attribute mapping child.
         */
        private CFGSubject(final Element element_)
        {
            super(element_);
            m_references = new ReferenceManager(this,
                                                ALLOWED_REF_TYPES,
                                                element_);
            getEnabledValue().set(element_);
            final Element username = XMLUtil.getChildElementNS(element_,
                                                               getNamespace(),
                                                               TAG_USERNAME);
            // Without a Username child the value is left as it is, keeping the default of a newly
            // created TemplateStringValue.
            if(username != null)
            {
                getUsernameValue().set(XMLUtil.getText(username));
            }
            setAttributeMap(newInstance(element_,
                                        CFGOAuth2AttributeMapping.getFactory()));
        }

        protected ReferenceManager getReferences()
        {
            return m_references;
        }

        protected TemplateBooleanValue getEnabledValue()
        {
            return m_enabled;
        }

        protected TemplateStringValue getUsernameValue()
        {
            return m_username;
        }

        /**
         * Merges a template subject. User lookup is handled as single-valued, so a local user
         * lookup is kept in place of the template's. Other references are added as copies when not
         * already contained. The enabled flag and username are then merged through their own
         * applyTemplate, and attribute map entries are added last.
         */
        @Override
        public void applyTemplate(final CFGSubject template_)
        {
            // references
            for(final CFGOReference ref: template_.getReferences().getReferences())
            {
                if(ref.getType() == ReferenceType.USER_LOOKUP)
                {
                    // inherit user lookup only if not already defined locally
                    if(CollectionUtil.isEmpty(getReferences().getReferences(ReferenceType.USER_LOOKUP)))
                    {
                        getReferences().addReference(new CFGOReference(ref));
                    }
                }
                else if(!getReferences().contains(ref))
                {
                    getReferences().addReference(new CFGOReference(ref));
                }
            }
            getEnabledValue().applyTemplate(template_.getEnabledValue());
            getUsernameValue().applyTemplate(template_.getUsernameValue());
            // Only enabled template entries are considered, and each is copied in only when
            // neither its client name nor its local name is already mapped here. Example: with a
            // local mapping email to mail, a template entry email to userMail is skipped because
            // the client name clashes, and name to mail is skipped because the local name clashes.
            for(final CFGOAuth2AttributeMapEntry e: template_.getAttributeMap().getEnabledValues())
            {
                if(getAttributeMap().getByClientName(e.getClientAttrName()) == null &&
                   getAttributeMap().getByLocalName(e.getLocalAttrName()) == null)
                {
                    getAttributeMap().addValue(new CFGOAuth2AttributeMapEntry(e));
                }
            }
        }

        public boolean isEmpty()
        {
            // Empty means no references and empty enabled, username and attribute mapping values;
            // CFGMayAct.createElement relies on this through appendIfNotEmpty to leave out an
            // empty Subject.
            return getReferences().isEmpty() &&
                   getEnabledValue().isEmpty() &&
                   getUsernameValue().isEmpty() &&
                   getAttributeMap().isEmpty();
        }

        @Override
		public boolean isEnabled()
        {
            // Enabled only when the flag is true and no DisableItem markup item is attached.
            return getEnabledValue().get() && getMarkupItem(DisableItem.class) == null;
        }

        public void setEnabled(final boolean enabled_)
        {
            getEnabledValue().set(enabled_);
        }

        
        public Collection<? extends String> getAuthSourceRefIds()
        {
            // Returns only the authentication source ids; user lookup ids sit in the same manager
            // under their own type.
            return getReferences().getRefIds(ReferenceType.AUTHENTICATION_SOURCE);
        }

        public void setAuthSourceRefIds(final Collection<? extends String> authSourceRefIds_)
        {
            // Replaces the ids of the authentication source type only; user lookup references are
            // left alone.
            getReferences().setRefIds(authSourceRefIds_,
                                      ReferenceType.AUTHENTICATION_SOURCE);
        }

        public void addAuthSourceRefId(final String authSourceRefId_)
        {
            getReferences().addReference(authSourceRefId_,
                                         ReferenceType.AUTHENTICATION_SOURCE);
        }

        public boolean removeAuthSourceRefId(final String authSourceRefId_)
        {
            // Returns true when the manager's removeReference returned non-null for a matching
            // authentication source reference.
            return getReferences().removeReference(authSourceRefId_,
                                                   ReferenceType.AUTHENTICATION_SOURCE) != null;
        }

        public String getUserLookupRefId()
        {
            // Reads the single user lookup id that the manager keeps for that type.
            return getReferences().getSingletonRefId(ReferenceType.USER_LOOKUP);
        }

        public void setUserLookupRefId(final String userLookupRefId_)
        {
            // A defined id replaces the single user lookup reference; null or any value
            // StringUtil.isDefined rejects clears every user lookup reference instead.
            if (StringUtil.isDefined(userLookupRefId_))
            {
                getReferences().setSingletonRefId(userLookupRefId_,
                                                  ReferenceType.USER_LOOKUP);
            }
            else
            {
                getReferences().clear(ReferenceType.USER_LOOKUP);
            }
        }

        public String getUsername()
        {
            return getUsernameValue().get();
        }

        public void setUsername(final String this_)
        {
            getUsernameValue().set(this_);
        }
        
        public void resetUsername()
        {
            // Resets by copying a newly created TemplateStringValue with the same name instead of
            // setting a value; createElement writes Username only when isSet is true.
            getUsernameValue().copy(new TemplateStringValue(TAG_USERNAME));
        }

        public CFGOAuth2AttributeMapping getAttributeMap()
        {
            return m_attrMap;
        }

        public void setAttributeMap(final CFGOAuth2AttributeMapping attrMap_)
        {
            // Null installs an empty mapping, so getAttributeMap never returns null and
            // applyTemplate, validate and isEmpty can use it directly.
            m_attrMap = attrMap_ != null ? attrMap_ : new CFGOAuth2AttributeMapping();
        }


        /**********************************************************************
         *
         * Validation methods
         *
         **********************************************************************/

        @Override
        public void validate(final ValidationMessages msgs_)
        {
            // Skipped when disabled; otherwise the base checks, the references and the attribute
            // mapping report into this subject's nested context before ConfigUtil.disableIfError
            // receives those messages.
            if (isEnabled())
            {
                try (final ValidationMessages msgs = msgs_.pushNestedEntityContext(this))
                {
                    super.validate(msgs);
                    validate(msgs,getReferences());
                    validate(msgs,getAttributeMap());
                    ConfigUtil.disableIfError(this,
                                              msgs);
                }
            }
        }

        public void validate(final ReferenceResolver idResolver_,
                             final ValidationMessages msgs_)
        {
            // Resolves every reference through idResolver_, then checks user lookup again with
            // validateOptionalSingleton, since the manager stores it like any other reference
            // type.
            if (isEnabled())
            {
                try (final ValidationMessages msgs = msgs_.pushNestedEntityContext(this))
                {
                    ReferenceUtil.validate(idResolver_,
                                           msgs,
                                           getReferences());
                    getReferences().validateOptionalSingleton(idResolver_,
                                                              msgs,
                                                              ReferenceType.USER_LOOKUP);
                    ConfigUtil.disableIfError(this,
                                              msgs);
                }
            }
        }

        
        /**********************************************************************
         *
         * Schema definition methods
         *
         **********************************************************************/

        private static final Collection<? extends ValidationItem>
            VALIDATION_DEFS = CollectionUtil.finalCollection(new ValidationItem[]
                                                                { CFGOReference.ELEMENT_DEF_ZERO_OR_MORE,
                                                                  ATTR_DEF_ENABLED_DEFAULT_TRUE,
                                                                  new ElementDefStaticChild(TAG_USERNAME,
                                                                                            CFGOConstants.CFGO_NS,
                                                                                            Cardinality.ZEROORONE),
                                                                  CFGOAuth2AttributeMapping.ZERO_OR_ONE
                                                                });

        @Override
        public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> defs_)
        {
            // A null from the base class is returned unchanged; otherwise this adds references
            // (zero or more), the enabled attribute with default true, an optional Username and an
            // optional attribute mapping.
            final Collection<ValidationItem> defs = super.getValidationItems(defs_);
            if(defs != null)
            {
                defs.addAll(VALIDATION_DEFS);
            }
            return defs;
        }

        
        /**********************************************************************
         *
         * XMLBase methods
         *
         **********************************************************************/

        @Override
        protected void firstContent(final Element e_)
        {
            // References are appended here in the firstContent override, not in createElement,
            // which adds the enabled value, the username and the attribute mapping.
            super.firstContent(e_);
            append(e_,
                   getReferences());
        }
        
        @Override
        public Element createElement(final Document document_)
        {
            final Element e = super.createElement(document_);
            getEnabledValue().append(e);
            // Username is written only when its value is set, so a subject without one produces no
            // empty Username element.
            if(getUsernameValue().isSet())
            {
                XMLUtil.setText(XMLUtil.appendChildNS(e,
                                                      getNamespace(),
                                                      TAG_USERNAME),
                                getUsernameValue().get());
            }
            // An empty attribute mapping is left out of the element.
            appendIfNotEmpty(e,
                             getAttributeMap());
            return e;
        }
        
        /**********************************************************************
         *
         * HasString method(s)
         *
         **********************************************************************/
        
        @Override
        public StringBuilder buildString(final StringBuilder sb_,
                                         final int indent_)
        {
            // Lists enabled, references, username and, only when not empty, the attribute mapping,
            // at indent_+1.
            final StringBuilder b = super.buildString(sb_,
                                                      indent_);
            StringUtil.toString(b,
                                "Enabled",
                                getEnabledValue(),
                                indent_+1);
            StringUtil.toString(b,
                                getReferences(),
                                indent_+1);
            StringUtil.toString(b,
                                "Username",
                                getUsernameValue(),
                                indent_+1);
            StringUtil.toStringNotEmpty(b,
                                        getAttributeMap(),
                                        indent_+1);
            return b;
        }
    }   //class CFGSubject

    
    public static class CFGClaim
        extends XMLBase
        implements HasIsEnabled,
                   HasId,
                   HasApplyTemplate<CFGClaim>
    {
        /**
         * The claim's element name, the name of its naming attribute and the tag of each value
         * child.
         */
        private final static String
            TAG_NAME = "Claim",
            ATTR_NAME = "name",
            TAG_VALUE = "Value";
        
        // ElementDef - zero or more
        private static final XMLBaseFactory<CFGClaim>
        FACTORY = new CFGFactoryBase<CFGClaim>(TAG_NAME)
        {
            // Factory hook: parses a Claim element through the private Element constructor.
            @Override
            public CFGClaim newInstance(final Element element_)
            {
                return new CFGClaim(element_);
            }
        };
        
        public static XMLBaseFactory<CFGClaim> getFactory()
        {
            return FACTORY;
        }

        // <Claim name=".."/> (required)
        private final String
            m_name;
        
        // <... enabled=".." ../>
        private final TemplateBooleanValue
            m_enabled = new TemplateBooleanValue("enabled",
                                                 true);

        // <Value>..</Value>
        private final Collection<String>
            m_values = new ArrayList<>();

        /**
         * Builds a claim with the given name, enabled defaulting to true and no values; the name
         * is final and serves as the id, so it cannot change after construction.
         */
        public CFGClaim(final String name_)
        {
            super(TAG_NAME,
                  CFGOConstants.CFGO_NS);
            m_name = name_;
        }
        
        /**
         * Copies the name, enabled flag and values; the values go into this claim's own list, so a
         * later addValue or removeValue on either claim leaves the other unchanged.
         */
        public CFGClaim(final CFGClaim toCopy_)
        {
            super(toCopy_);
            m_name = toCopy_.getName();
            getEnabledValue().copy(toCopy_.getEnabledValue());
            setValues(toCopy_.getValues());
        }
        
        /**
         * Reads the name attribute, the enabled attribute and the text of the Value children.
         */
        private CFGClaim(final Element element_)
        {
            super(element_);
            m_name = XMLUtil.getAttributeNS(element_,
                                            Namespace.NULL,
                                            ATTR_NAME);
            getEnabledValue().set(element_);
            setValues(XMLUtil.getAllNS(element_,
                                       getNamespace(),
                                       TAG_VALUE));
        }
        
        protected TemplateBooleanValue getEnabledValue()
        {
            return m_enabled;
        }

        @Override
        public boolean isEmpty()
        {
            // Empty means an empty enabled value and no values; the name is not considered, so a
            // named claim without values still counts as empty.
            return getEnabledValue().isEmpty() && CollectionUtil.isEmpty(getValues());
        }

        @Override
        public void applyTemplate(final CFGClaim template_)
        {
            // Merges a template claim: enabled through its applyTemplate, then each template value
            // not already present is appended. Example: local values [a] and template [a, b] give
            // [a, b]; values already present locally are never removed.
            getEnabledValue().applyTemplate(template_.getEnabledValue());
            for(final String v: template_.getValues())
            {
                if(!getValues().contains(v))
                {
                    addValue(v);
                }
            }
        }

        @Override
		public boolean isEnabled()
        {
            return getEnabledValue().get() && getMarkupItem(DisableItem.class) == null;
        }

        public void setEnabled(final boolean enabled_)
        {
            getEnabledValue().set(enabled_);
        }

        public String getId()
        {
            // The id is the name; CFGMayAct.applyTemplate and removeClaim(String) look claims up
            // by it.
            return getName();
        }

        public String getName()
        {
            return m_name;
        }
        
        public Collection<? extends String> getValues()
        {
            // Returns a read-only view, so callers change values only through setValues, addValue
            // and removeValue; the view shows later changes to the list.
            return Collections.unmodifiableCollection(m_values);
        }
        
        public void setValues(final Collection<? extends String> values_)
        {
            // Refills this claim's own list from values_ through CollectionUtil.copy; m_values is
            // final, so the list object stays the same and views returned earlier by getValues
            // show the new contents.
            CollectionUtil.copy(m_values,
                                values_);
        }
        
        public void addValue(final String value_)
        {
            // Values StringUtil.isDefined rejects are ignored; duplicates are not checked, so the
            // same value can be added twice.
            if (StringUtil.isDefined(value_))
            {
                m_values.add(value_);
            }
        }

        public boolean removeValue(final String value_)
        {
            // Removes every occurrence of the value but reports only whether the first remove
            // found one. Example: values [a, b, a] and removeValue("a") leave [b] and return true;
            // removeValue("c") returns false and changes nothing.
            boolean removed = false;
            if (StringUtil.isDefined(value_))
            {
                removed = m_values.remove(value_);
                while(m_values.remove(value_)) {}
            }
            return removed;
        }
            
        protected String getValidationNameQualifier()
        {
            // Builds the string name=<name>; a claim named scope gives name=scope, and a null name
            // gives name=null through string concatenation.
            return ATTR_NAME+"="+getName();
        }
        

        /**********************************************************************
         *
         * Validation methods
         *
         **********************************************************************/

        @Override
        public void validate(final ValidationMessages msgs_)
        {
            // Skipped when disabled; otherwise it runs the base checks, adds a warning when the
            // value list is empty, and then passes the nested messages to
            // ConfigUtil.disableIfError.
            if (isEnabled())
            {
                try (final ValidationMessages msgs = msgs_.pushNestedEntityContext(this))
                {
                    super.validate(msgs);
                    if(CollectionUtil.isEmpty(getValues()))
                    {
                        msgs.addWarning("No values for claim.");
                    }
                    ConfigUtil.disableIfError(this,
                                              msgs);
                }
            }
        }

        
        /**********************************************************************
         *
         * Schema definition methods
         *
         **********************************************************************/

        private static final Collection<? extends ValidationItem>
            VALIDATION_DEFS = CollectionUtil.finalCollection(new ValidationItem[]
                                                                { new AttrDefString(ATTR_NAME,
                                                                                    Required.REQUIRED),
                                                                  ATTR_DEF_ENABLED_DEFAULT_TRUE,
                                                                  new ElementDefStaticChild(TAG_VALUE,
                                                                                            CFGOConstants.CFGO_NS,
                                                                                            Cardinality.ONEORMORE)
                                                                });

        @Override
        public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> defs_)
        {
            // A null from the base class is returned unchanged; otherwise this adds the required
            // name attribute, the enabled attribute with default true and one or more Value
            // children.
            final Collection<ValidationItem> defs = super.getValidationItems(defs_);
            if(defs != null)
            {
                defs.addAll(VALIDATION_DEFS);
            }
            return defs;
        }
        

        /**********************************************************************
         *
         * XMLBase methods
         *
         **********************************************************************/

        @Override
        public Element createElement(final Document doc_)
        {
            // Writes the name attribute, then the enabled value, then the Value children from
            // getValues.
            final Element e = super.createElement(doc_);
            XMLUtil.setAttributeNS(e,
                                   Namespace.NULL,
                                   ATTR_NAME,
                                   getName());
            getEnabledValue().append(e);
            XMLUtil.setAllNS(e,
                             getNamespace(),
                             TAG_VALUE,
                             getValues());
            return e;
        }
        
        /**********************************************************************
         *
         * HasString method(s)
         *
         **********************************************************************/
        
        @Override
        public StringBuilder buildString(final StringBuilder sb_,
                                         final int indent_)
        {
            // Lists the name, enabled and the labelled values at indent_+1.
            final StringBuilder b = super.buildString(sb_,
                                                      indent_);
            StringUtil.toString(b,
                                "Name",
                                getName(),
                                indent_+1);
            StringUtil.toString(b,
                                "Enabled",
                                getEnabledValue(),
                                indent_+1);
            StringUtil.toStringLabeled(b,
                                       "Values",
                                       getValues(),
                                       indent_+1);
            return b;
        }
    }   //class CFGClaim
}   //class CFGMayAct
