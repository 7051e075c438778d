/*
 * Models an authorization policy configuration element and its nested Authority, IdToken and
 * UserData children, building them from XML DOM elements, validating them and writing them back to
 * XML. Each type has a static factory whose newInstance routes an Element to a private
 * constructor, a copy constructor, and getValidationItems, which declares the allowed attributes
 * and children. Each also has validate, which skips disabled elements and reports into a pushed
 * message context, and createElement, which writes the state back. A policy carries an enabled
 * flag, a select expression parsed by XmlFactory and an optional Authority. The Authority carries
 * URL, agent type, and IdToken and UserData children that share CFGUserDataBase for their enabled
 * flag and attribute mapping. Several setters swap null for a default object, so those getters
 * stay non-null and callers can skip null checks.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.expressions.select.ExpressionException;
import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.xml.XmlFactory;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlCreationException;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.protocol.oauth2.CFGOAuth2AttributeMapping;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Defines an authorization policy.
 */
public class CFGAuthorizationPolicy extends CFGBase implements HasCloneTemplate<CFGAuthorizationPolicy>, HasIsEnabled {

    /**
     * Local element name; the factory uses it to match elements, and the public constructor uses
     * it to name new ones.
     */
    private static final String TAG_NAME = "AuthorizationPolicy";
    
    /**
     * Anonymous factory bound to the tag name; its newInstance is the only route to the private
     * Element constructor. ELEMENT_DEF_ZERO_OR_MORE also uses it to get the qualified element
     * name.
     */
    private static final XMLBaseFactory<CFGAuthorizationPolicy> FACTORY = new CFGFactoryBase<CFGAuthorizationPolicy>(TAG_NAME) {
        @Override
        public CFGAuthorizationPolicy newInstance(Element element) {
            return new CFGAuthorizationPolicy(element);
        }
    };

    /**
     * Gets the factory used to create instances of this class from XML DOM elements.
     */
    public static XMLBaseFactory<CFGAuthorizationPolicy> getFactory() {
        return FACTORY;
    }
    
	/**
	 * Validation item snippet that defines that zero or more instances of CFGAuthorizationPolicy may occur within
	 * this element. 
	 */
	public static final ValidationItem ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild(CFGAuthorizationPolicy.getFactory().getQName(), Cardinality.ZEROORMORE);
    
    /**
     * Delegate that holds the enabled flag, reads it from the element and appends it on output; it
     * is final, so every constructor must create it.
     */
    private final XmlHasIsEnabledImpl m_isEnabledImpl;
    /**
     * Stays null when the element had no child element or the expression failed to parse; validate
     * tolerates null only if an authority is present.
     */
    private SelectExpression m_expression;
    /**
     * Optional; null when no Authority child was read or none was set.
     */
    private CFGAuthority m_authority;
    
    /**
     * Creates a new instance.
     */
    public CFGAuthorizationPolicy(String namespace, String prefix) {
        // A new policy starts enabled, with no expression and no authority. Until one of the two
        // is set, validate reports a missing expression.
        super(namespace, prefix, TAG_NAME);
    
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
    }

    /**
     * Creates a copy of the specified instance.
     */
    public CFGAuthorizationPolicy(CFGAuthorizationPolicy src) {
        // The enabled state is taken from the source delegate. The expression is copied through
        // copyOf, and the authority through the CFGAuthority copy constructor, which builds new
        // IdToken and UserData children. Members that are null in the source stay null here.
        super(src);
        
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, src.getIsEnabledImpl());
        if( src.getExpression() != null ) {
            setExpression(src.getExpression().copyOf());
        }
        if( src.getAuthority() != null ) {
            setAuthority(new CFGAuthority(src.getAuthority()));
        }
    }
    
    /**
     * Creates an instance from an XML element.
     */
    private CFGAuthorizationPolicy(Element element) {
        // Parse problems are not thrown: a failed expression parse or a missing child element is
        // recorded in the construction messages and the policy is still built, with a null
        // expression. The enabled attribute defaults to true when absent.
        super(element);
        
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
        SelectExpression expression = null;
        // The first child element is used only as a presence check; the parse itself is handed the
        // whole policy element.
        Element child = XMLUtil.getFirstChildElement(element);
        if( child != null ) {
            XmlFactory factory = XmlFactory.newGeneralInstance(getNamespace());
            try {
                expression = factory.fromXml(element);
            } catch( ExpressionParseException e ) {
                getConstructionMessages().addConstructionMessage(e);
            }
        } else {
            // Recorded as a construction error; the expression stays null and is stored that way
            // by setExpression below.
            getConstructionMessages().addConstructionError("Missing expression");
        }
        setExpression(expression);
        // The authority is whatever the CFGAuthority factory's newInstance returns for this
        // element, stored through setAuthority without any default substitution.
        setAuthority(newInstance(element, CFGAuthority.getFactory()));
    }

    /**
     * Subclasses and this class go through the getter, so enabled reads, writes, output and string
     * building all use the one delegate.
     */
    protected XmlHasIsEnabledImpl getIsEnabledImpl() {
        return m_isEnabledImpl; 
    }
    
    @Override 
    public boolean isEnabled() {
        return getIsEnabledImpl().isEnabled();
    }
    
    public void setEnabled(boolean enabled) {
        getIsEnabledImpl().setEnabled(enabled);
    }

    /**
     * Gets the post-parse expression that defines when the authorization policy is used for a given user request.
     */
    public SelectExpression getExpression() {
        return m_expression;
    }

    /**
     * Sets the post-parse expression that defines when the authorization policy is used for a given user request.
     */
    public void setExpression(SelectExpression expr) {
        // No null check, so clearing the expression is allowed; validate and createElement both
        // check for null before using it.
        m_expression = expr;
    }
    
    /**
     * Gets the authority definition.
     */
    public CFGAuthority getAuthority() { 
        return m_authority; 
    }
    
    /**
     * Sets the authority definition.
     */
    public void setAuthority(CFGAuthority authority) { 
        m_authority = authority; 
    }
    
    @Override
    public CFGAuthorizationPolicy cloneTemplate() {
        // Cloning goes through the copy constructor, so the clone gets its own copied expression
        // and authority objects.
        return new CFGAuthorizationPolicy(this);
    }

    /**
     * Static rules: the enabled attribute defaulting to true, and at most one Authority child. The
     * expression's own rules are added in getValidationItems because they come from an XmlFactory
     * built for this element's namespace.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = 
            CollectionUtil.finalCollection(new ValidationItem[]{ATTR_DEF_ENABLED_DEFAULT_TRUE,
                            new ElementDefStaticChild(CFGAuthority.getFactory().getQName(), Cardinality.ZEROORONE)});
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        // Superclass items come first. If the superclass returns null, null is passed back
        // unchanged and no policy or expression items are added.
        items = super.getValidationItems(items);
        if( null != items ) {
            items.addAll(VALIDATION_DEFINITIONS);
            XmlFactory factory = XmlFactory.newGeneralInstance(getNamespace());
            items = factory.getValidationItems(items);
        }
        return items;
    }

    @Override
    public void validate(ValidationMessages ctx) {
        // A disabled policy is skipped entirely, including its authority and expression, so it can
        // never report errors or be disabled again here.
        if( !isEnabled() ) {
            return;
        }
        
        // Messages are scoped to this policy through try-with-resources, so the context is closed
        // even when a nested validate throws.
        try( ValidationMessages messages = ctx.pushEntityContext(this) ) {
            super.validate(messages);
            validate(messages, getAuthority());
            
            // An error is raised only when both parts are absent. A policy with an authority but
            // no expression passes, and one with an expression but no authority passes too.
            if( getExpression() != null ) {
                XmlFactory factory = XmlFactory.newGeneralInstance(getNamespace());
                factory.validate(messages, getExpression());
            } else if( getAuthority() == null ) {
                messages.addError("Missing expression.");
            }
            
            // Called last so that it sees every message added above, including those from the
            // authority and the expression factory.
            ConfigUtil.disableIfError(this, messages);
        }
    }

    @Override
    public Element createElement(Document doc) {
        // Output order is enabled attribute, then expression XML, then authority. An
        // ExpressionException during conversion is rethrown as an XmlCreationException that keeps
        // the original cause.
        Element element = super.createElement(doc);
        getIsEnabledImpl().append(element);
        
        if( getExpression() != null ) {
            XmlFactory factory = XmlFactory.newGeneralInstance(getNamespace());
            try {
                element.appendChild(factory.toXml(doc, getExpression()));
            } catch(ExpressionException e) {
                throw new XmlCreationException("Error creating expression XML representation", e);
            }
        }
        
        append(element, getAuthority());
        
        return element;
    }
    
    @Override
    public int hashCode() {
        // Folds the expression and the authority into the superclass hash; equals compares the
        // same two fields, which keeps the pair consistent.
        int hash = super.hashCode();
        hash = HashCodeUtil.hash(hash, getExpression());
        hash = HashCodeUtil.hash(hash, getAuthority());
        return hash;
    }
    
    @Override
    public boolean equals(Object obj) {
        if( this == obj ) {
            return true;
        }
        
        // The superclass comparison runs before the instanceof test; the field checks then compare
        // expression and authority through ObjectUtil, so two null members count as matching.
        if( super.equals(obj) && (obj instanceof CFGAuthorizationPolicy) ) {
            return ObjectUtil.areReferencesEqual(getExpression(), ((CFGAuthorizationPolicy) obj).getExpression())
                    && ObjectUtil.areReferencesEqual(getAuthority(), ((CFGAuthorizationPolicy) obj).getAuthority());
        }
        
        return false;
    }
    
    @Override
    public StringBuilder buildString(StringBuilder bldr, int indent) {
        // Nested values print at indent plus one, so the authority's own output sits one level
        // below the policy's lines.
        bldr = super.buildString(bldr, indent);
        StringUtil.toString(bldr, getIsEnabledImpl(), indent+1);
        StringUtil.toString(bldr, "Expression", getExpression(), indent+1);
        StringUtil.toString(bldr, getAuthority(), indent+1);
        return bldr;
    }
    
    /**
     * Information about an authorization service provider for policy enforcement.
     */
    public static class CFGAuthority extends XMLBase implements HasIsEnabled {
        
        /**
         * Local element name of the authority child, in the CFGO namespace.
         */
        private static final String TAG_NAME = "Authority";
        
        /**
         * The supported agent types.
         */
        public enum AgentType implements XMLEnum<AgentType> {
            /**
             * The string given to each constant is its XML attribute value. GENERIC is the default
             * used when reading, writing and setting null.
             */
            GENERIC("generic"),
            OPA("opa"),
            AUTHZSVC("authzsvc");
            
            private final String m_xml;
            
            AgentType(String xml) {
                m_xml = xml;
            }

            @Override
            public AgentType fromXml(String str) {
                // Lookup is delegated to XMLEnumImpl, with this constant supplying the set of
                // values to search.
                return XMLEnumImpl.fromXml(str, this);
            }

            @Override
            public String toXml() {
                return m_xml;
            }

            @Override
            public AgentType[] enumValues() {
                return values();
            }
        };
        
        /**
         * Factory for Authority children; the policy's Element constructor and its validation
         * rules both use it.
         */
        private static final XMLBaseFactory<CFGAuthority> FACTORY = new CFGFactoryBase<CFGAuthority>(TAG_NAME) {
            @Override
            public CFGAuthority newInstance(Element element) {
                return new CFGAuthority(element);
            }
        };

        /**
         * Gets the factory used to create instances of this class from XML DOM elements.
         */
        public static XMLBaseFactory<CFGAuthority> getFactory() {
            return FACTORY;
        }
        
        /**
         * Attribute names shared by the reader, writer and validation rules, so renaming one here
         * changes all three together.
         */
        private static final String ATTR_URL = "url";
        private static final String ATTR_AGENT = "agent";
        
        /**
         * A plain boolean rather than the XmlHasIsEnabledImpl delegate used elsewhere, so
         * createElement writes the enabled attribute explicitly. The field initializer makes the
         * String constructor start enabled.
         */
        private boolean m_enabled = true;
        private String m_url; 
        private AgentType m_agent;
        private CFGIdToken m_idTokenDef;
        private CFGUserData m_userDataDef;
        
        /**
         * Creates a new instance with the specified authority URL.
         */
        public CFGAuthority(String url) {
            // Each setter is passed null on purpose: setAgent then stores GENERIC, and the two
            // child setters store fresh default IdToken and UserData instances.
            super(TAG_NAME, CFGOConstants.CFGO_NS);
            
            setUrl(url);
            setAgent(null);
            setIdTokenDef(null);
            setUserDataDef(null);
        }

        /**
         * Copies the specified source into this instance.
         */
        public CFGAuthority(CFGAuthority src) {
            // The children are rebuilt with their copy constructors, so the copy owns its own
            // IdToken and UserData objects.
            super(src);
        
            setEnabled(src.isEnabled());
            setUrl(src.getUrl());
            setAgent(src.getAgent());
            setIdTokenDef(new CFGIdToken(src.getIdTokenDef()));
            setUserDataDef(new CFGUserData(src.getUserDataDef()));
        }
        
        /**
         * Creates an instance from an XML element.
         */
        private CFGAuthority(Element element) {
            // The enabled attribute defaults to true and the agent to GENERIC when absent.
            // Children come from their factories, and the setters replace a null result with a
            // default instance.
            super(element);
            
            setEnabled(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, "enabled", true));
            setUrl(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_URL));
            
            setAgent(XMLUtil.getEnumAttributeNS(element, Namespace.NULL, ATTR_AGENT, AgentType.GENERIC));
            
            setIdTokenDef(this.newInstance(element, CFGIdToken.getFactory()));
            setUserDataDef(this.newInstance(element, CFGUserData.getFactory()));
        }

        @Override
        public boolean isEnabled() {
            return m_enabled;
        }

        public void setEnabled(boolean enabled) {
            m_enabled = enabled;
        }
        
        public String getUrl() {
            return m_url;
        }
        
        public void setUrl(String url) {
            m_url = url;
        }

        public AgentType getAgent() {
            return m_agent;
        }
        
        public void setAgent(AgentType agent) {
            // This setter is the only writer of m_agent, so getAgent never returns null.
            m_agent = null != agent ? agent : AgentType.GENERIC;
        }
        
        public CFGIdToken getIdTokenDef() {
            return m_idTokenDef; 
        }
        
        public void setIdTokenDef(CFGIdToken idTokenDef) {
            // A null argument becomes a new CFGIdToken with a 20-second TTL and the default scope.
            // This setter is the only writer of the field, so getIdTokenDef never returns null.
            m_idTokenDef = null != idTokenDef ? idTokenDef : new CFGIdToken();
        }
        
        public CFGUserData getUserDataDef() {
            return m_userDataDef;
        }
        
        public void setUserDataDef(CFGUserData userDataDef) {
            // The same null-to-default rule as the id token, so getUserDataDef never returns null.
            m_userDataDef = null != userDataDef ? userDataDef : new CFGUserData();
        }

        /**
         * Declares the enabled attribute, a string url, an agent enum defaulting to GENERIC, and
         * at most one IdToken and one UserData child.
         */
        private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(new ValidationItem[]{ATTR_DEF_ENABLED_DEFAULT_TRUE,
                                                                                                    new AttrDefString(ATTR_URL),
                                                                                                    new AttrDefEnum(ATTR_AGENT, AgentType.GENERIC).defaultValue(AgentType.GENERIC),
                                                                                                    new ElementDefStaticChild(CFGIdToken.getFactory().getQName(), Cardinality.ZEROORONE),
                                                                                                    new ElementDefStaticChild(CFGUserData.getFactory().getQName(), Cardinality.ZEROORONE)});
        @Override
        public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
            items = super.getValidationItems(items);
            if( null != items ) {
                items.addAll(VALIDATION_DEFS);
            }
            return items;
        }

        @Override
        public void validate(ValidationMessages ctx) {
            // Disabled authorities are skipped, so their URL and children are not checked.
            if( !isEnabled() ) {
                return;
            }
            try( ValidationMessages messages = ctx.pushContext(this) ) {
                super.validate(messages);
                
                // The URL is the one required value; anything StringUtil.isDefined rejects gives
                // an error.
                if( !StringUtil.isDefined(getUrl()) ) {
                    messages.addError("Missing authority endpoint URL.");
                }
                
                // Children are validated under this authority's context, after the URL check.
                validate(messages, getIdTokenDef());
                validate(messages, getUserDataDef());
            }
        }

        @Override
        public Element createElement(Document doc) {
            Element element = super.createElement(doc);
            
            // The defaults passed with enabled and agent match the ones the Element constructor
            // reads with, so a written element reads back to the same values.
            XMLUtil.setAttributeNS(element, Namespace.NULL, "enabled", isEnabled(), true);
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_URL, getUrl());
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_AGENT, getAgent(), AgentType.GENERIC);
            
            // The child is written when it holds data or is disabled. An enabled child with a
            // 20-second TTL, the default scope and an empty mapping counts as empty and is left
            // out; if the read yields null, setIdTokenDef supplies an equal default.
            if( !getIdTokenDef().isEmpty() || !getIdTokenDef().isEnabled() ) {
                append(element, getIdTokenDef());
            }

            // The same rule for user data, except that its emptiness depends only on the attribute
            // mapping.
            if( !getUserDataDef().isEmpty() || !getUserDataDef().isEnabled() ) {
                append(element, getUserDataDef());
            }
            
            return element;
        }
        
        @Override
        public int hashCode() {
            // Combines URL, agent and both children on top of the superclass hash; equals checks
            // the same four values.
            int hash = super.hashCode();
            hash = HashCodeUtil.hash(hash, getUrl());
            hash = HashCodeUtil.hash(hash, getAgent());
            hash = HashCodeUtil.hash(hash, getIdTokenDef());
            hash = HashCodeUtil.hash(hash, getUserDataDef());
            return hash;
        }
        
        @Override
        public boolean equals(Object obj) {
            if( this == obj ) {
                return true;
            }
            
            if( super.equals(obj) && (obj instanceof CFGAuthority) ) {
                // The agent is compared with == because it is an enum; the children are compared
                // through their own equals by way of ObjectUtil.
                return StringUtil.areReferencesEqual(getUrl(), ((CFGAuthority) obj).getUrl())
                        && getAgent() == ((CFGAuthority) obj).getAgent()
                        && ObjectUtil.areReferencesEqual(getIdTokenDef(), ((CFGAuthority) obj).getIdTokenDef())
                        && ObjectUtil.areReferencesEqual(getUserDataDef(), ((CFGAuthority) obj).getUserDataDef());
            }
            
            return false;
        }
        
        @Override
        public StringBuilder buildString(StringBuilder bldr, int indent) {
            bldr = super.buildString(bldr, indent);
            
            // The enabled flag and URL are always printed. Children print only when not empty, so
            // default children add no lines.
            StringUtil.toString(bldr, "Enabled", Boolean.valueOf(isEnabled()), indent+1);
            StringUtil.toString(bldr, "URL", getUrl(), indent+1);
            StringUtil.toString(bldr, "Agent type", getAgent(), indent+1);
            StringUtil.toStringNotEmpty(bldr, getIdTokenDef(), indent+1);
            StringUtil.toStringNotEmpty(bldr, getUserDataDef(), indent+1);
            
            return bldr;
        }
    }

    /**
     * Abstract definition of authorization policy definition types. 
     */
    public static abstract class CFGUserDataBase extends XMLBase implements HasIsEnabled {

        /**
         * Delegate holding the enabled flag for both user data kinds, defaulting to true.
         */
        private final XmlHasIsEnabledImpl m_isEnabledImpl;
        /**
         * Setter-controlled: a null argument is replaced by a fresh mapping, so isEmpty and
         * createElement can call into it without a null check.
         */
        private CFGOAuth2AttributeMapping m_attributeMapping;
        
        /**
         * Creates a new instance with the specified name.
         */
        protected CFGUserDataBase(String name) {
            // Subclasses pass their tag name; the namespace is fixed to the CFGO namespace.
            super(name, CFGOConstants.CFGO_NS);
            m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
            setAttributeMapping(null);
        }
        
        /**
         * Creates a copy of the source instance.
         */
        protected CFGUserDataBase(CFGUserDataBase src) {
            super(src);
            // The mapping is duplicated through CFGOAuth2AttributeMapping.copy, and the result
            // still passes through the null-to-default setter.
            m_isEnabledImpl = new XmlHasIsEnabledImpl(this, src.getIsEnabledImpl());
            setAttributeMapping(CFGOAuth2AttributeMapping.copy(src.getAttributeMapping()));
        }
        
        /**
         * Creates a new instance from an XML definition.
         */
        protected CFGUserDataBase(Element element) {
            super(element);
            
            // The enabled attribute defaults to true; the mapping comes from its factory and falls
            // back to a new one through the setter.
            m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
            setAttributeMapping(this.newInstance(element, CFGOAuth2AttributeMapping.getFactory()));
        }

        protected XmlHasIsEnabledImpl getIsEnabledImpl() {
            return m_isEnabledImpl;
        }
        
        @Override
        public boolean isEnabled() {
            return getIsEnabledImpl().isEnabled();
        }

        /**
         * Depends only on the mapping, not on the enabled flag; that is why CFGAuthority also
         * checks isEnabled before leaving a child out. CFGIdToken widens this test.
         */
        public boolean isEmpty() {
            return getAttributeMapping().isEmpty();
        }
        
        public CFGOAuth2AttributeMapping getAttributeMapping() { 
            return m_attributeMapping; 
        }
        
        public void setAttributeMapping(CFGOAuth2AttributeMapping attributes) {
            m_attributeMapping = null != attributes ? attributes : CFGOAuth2AttributeMapping.newInstance(); 
        }

        /**
         * Rules shared by both subclasses: an enabled attribute defaulting to true and at most one
         * attribute mapping child.
         */
        private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(new ValidationItem[]{ATTR_DEF_ENABLED_DEFAULT_TRUE,
                                                                                                    CFGOAuth2AttributeMapping.ZERO_OR_ONE});
        @Override
        public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
            items = super.getValidationItems(items);
            if( null != items ) {
                items.addAll(VALIDATION_DEFS);
            }
            return items;
        }
        
        @Override
        public void validate(ValidationMessages ctx) {
            // Disabled instances skip mapping validation, and the subclass validate methods return
            // early the same way.
            if( !isEnabled() ) {
                return;
            }
            // The plain context here is pushed inside the nested entity context that the
            // subclasses push first.
            try( ValidationMessages messages = ctx.pushContext(this) ) {
                super.validate(messages);
                validate(messages, getAttributeMapping());
            }
        }

        @Override
        public int hashCode() {
            int hash = super.hashCode();
            hash = HashCodeUtil.hash(hash, getAttributeMapping());
            return hash;
        }
        
        @Override
        public boolean equals(Object obj) {
            if( this == obj ) {
                return true;
            }
            
            // Only the mapping is compared at this level; subclasses add their own type check and
            // fields.
            if( super.equals(obj) && (obj instanceof CFGUserDataBase) ) {
                return ObjectUtil.areReferencesEqual(getAttributeMapping(), ((CFGUserDataBase) obj).getAttributeMapping());
            }
            
            return false;
        }

        @Override
        public Element createElement(Document doc) {
            Element element = super.createElement(doc);
            
            // The mapping element is added only when not empty, so a default instance writes just
            // its tag and the enabled attribute.
            getIsEnabledImpl().append(element);
            appendIfNotEmpty(element, getAttributeMapping());
            
            return element;
        }

        @Override
        public StringBuilder buildString(StringBuilder bldr, int indent) {
            bldr = super.buildString(bldr, indent);
            
            StringUtil.toString(bldr, getIsEnabledImpl(), indent+1);
            StringUtil.toStringNotEmpty(bldr, getAttributeMapping(), indent+1);
            
            return bldr;
        }
    }

    /**
     * XML definition of user data that is not part of the id token.
     */
    public static class CFGUserData extends CFGUserDataBase {

        /**
         * Local element name for user data that is not part of the id token.
         */
        private static final String TAG_NAME = "UserData";
        
        /**
         * Factory used by CFGAuthority to read an optional UserData child.
         */
        private static final XMLBaseFactory<CFGUserData> FACTORY = new CFGFactoryBase<CFGUserData>(TAG_NAME) {
            @Override
            public CFGUserData newInstance(Element element) {
                return new CFGUserData(element);
            }
        };

        /**
         * Gets the factory used to create instances of this class from XML DOM elements.
         */
        public static XMLBaseFactory<CFGUserData> getFactory() {
            return FACTORY;
        }
        
        /**
         * Creates a new, empty instance.
         */
        public CFGUserData() { 
            // Starts enabled with an empty attribute mapping, so isEmpty is true until a mapping
            // is filled in.
            super(TAG_NAME);
        }
        
        /**
         * Creates a copy of the source instance.
         */
        public CFGUserData(CFGUserData src) {
            super(src);
        }

        /**
         * Creates a new instance from an XML definition.
         */
        private CFGUserData(Element element) {
            super(element);
        }
        
        @Override
        public boolean equals(Object obj) {
            // The extra type check makes a CFGIdToken with the same mapping compare unequal from
            // this side.
            return super.equals(obj) && (obj instanceof CFGUserData);
        }
        
        @Override
        public void validate(ValidationMessages ctx) {
            if( !isEnabled() ) {
                return;
            }
            // The nested entity context replaces the base class's plain context at this level.
            // disableIfError runs after the mapping checks so it can act on their errors.
            try( ValidationMessages messages = ctx.pushNestedEntityContext(this) ) {
                super.validate(messages);
                
                ConfigUtil.disableIfError(this, messages);
            }
        }
        
        @Override
        public Element createElement(Document doc) {
            // Plain delegation to the base class writer.
            return super.createElement(doc);
        }
        
        @Override
        public StringBuilder buildString(StringBuilder bldr, int indent) {
            return super.buildString(bldr, indent);
        }
    }
    
    /**
     * XML definition of id token attribute fetching.
     */
    public static class CFGIdToken extends CFGUserDataBase {

        /**
         * Local element name for id token settings.
         */
        private static final String TAG_NAME = "IdToken";
        
        private static final XMLBaseFactory<CFGIdToken> FACTORY = new CFGFactoryBase<CFGIdToken>(TAG_NAME) {
            @Override
            public CFGIdToken newInstance(Element element) {
                return new CFGIdToken(element);
            }
        };

        /**
         * Gets the factory used to create instances of this class from XML DOM elements.
         */
        public static XMLBaseFactory<CFGIdToken> getFactory() {
            return FACTORY;
        }

        /**
         * XML attribute names for the token lifetime and the whitespace-separated scope list.
         */
        private static final String ATTR_TTL = "tokenTTL";
        private static final String ATTR_SCOPE = "scope";
        
        /**
         * The same four values as DEFAULT_SCOPE_VALUES, joined by single spaces; it is the
         * attribute default both when reading and when writing.
         */
        private static final String DEFAULT_SCOPE = "profile email phone address";
        
        /**
         * String value to clear out the scope values.
         */
        public static final String VALUE_NONE = "none";
        
        /**
         * Lifetime in seconds used when the attribute is absent and whenever a non-positive value
         * is set.
         */
        private static final int DEFAULT_TOKEN_TTL = 20;
        
        /**
         * VALID_SCOPE_VALUES lists the values validation accepts; VALUE_NONE is not among them,
         * but validate lets it pass when it is the only invalid value.
         */
        private static final Collection<? extends String> 
            VALID_SCOPE_VALUES = CollectionUtil.finalCollection(new String[]{"openid", "profile", "email", "phone", "address", "offline_access"}),
            DEFAULT_SCOPE_VALUES = CollectionUtil.finalCollection(new String[]{"profile","email","phone","address"});
        
        /**
         * Always positive after any setter call, because setTokenTTL replaces values of zero or
         * below.
         */
        private int m_ttl;
        /**
         * An insertion-ordered set, so duplicates are dropped and the written attribute keeps the
         * order values were added in; callers only get a read-only view.
         */
        private final Collection<String> m_scope;
        
        /**
         * Creates a new empty instance.
         */
        public CFGIdToken() { 
            super(TAG_NAME);
            m_scope = new LinkedHashSet<>(CollectionUtil.getHashInitialCapacity(3));
            // Passing 0 selects the 20-second default. A new instance starts with the default
            // scope values, the same ones the XML path falls back to.
            setTokenTTL(0);
            setScope(DEFAULT_SCOPE_VALUES);
        }
        
        /**
         * Copies the source instance to this instance.
         */
        public CFGIdToken(CFGIdToken src) {
            // The scope is copied value by value into this instance's own set through setScope, so
            // changes to one token do not reach the other.
            super(src);
            m_scope = new LinkedHashSet<>(CollectionUtil.getHashInitialCapacity(3));
            setTokenTTL(src.getTokenTTL());
            setScope(src.getScope());
        }

        /**
         * Creates a new instance from an XML definition.
         */
        private CFGIdToken(Element element) {
            // A missing TTL attribute gives 20, and a zero or negative one is turned into 20 by
            // setTokenTTL. The scope string is trimmed and split on runs of whitespace: " email
            // phone " becomes [email, phone].
            super(element);
            m_scope = new LinkedHashSet<>(CollectionUtil.getHashInitialCapacity(3));
            setTokenTTL(XMLUtil.getIntegerAttributeNS(element, Namespace.NULL, ATTR_TTL, DEFAULT_TOKEN_TTL));
            
            String scope = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_SCOPE, DEFAULT_SCOPE);
            // When the attribute value is one that StringUtil.isDefined rejects, setScope is never
            // called here, so the set stays as created.
            if( StringUtil.isDefined(scope) ) {
                String[] values = scope.trim().split("\\s+");
                if( !ArrayUtil.isEmpty(values) ) {
                    setScope(Arrays.asList(values));
                }
            }
        }

        @Override
        public boolean isEmpty() {
            // Adds to the mapping check: the TTL must be 20 and the scope must hold the default
            // four values in any order. For example, [email, profile, address, phone] with TTL 20
            // and an empty mapping counts as empty.
            return super.isEmpty() 
                     && (getTokenTTL() == DEFAULT_TOKEN_TTL)
                     && CollectionUtil.equalsIgnoreOrder(getScope(), DEFAULT_SCOPE_VALUES);
        }
        
        /**
         * Gets the lifetime of the token in seconds.
         */
        public int getTokenTTL() {
            return m_ttl;
        }
        
        /**
         * Sets the lifetime of the token in seconds.
         */
        public void setTokenTTL(int ttl) {
            // Examples: 30 stays 30, while 0 or -5 become 20.
            m_ttl = (0 < ttl) ? ttl : DEFAULT_TOKEN_TTL;
        }

        /**
         * Gets the scope value(s).
         */
        public Collection<? extends String> getScope() {
            // The view reflects later changes, but it cannot be modified; changes must go through
            // setScope, addScope or removeScope.
            return Collections.unmodifiableCollection(m_scope); 
        }
        
        /**
         * Sets the collection of scope value(s).
         */
        public void setScope(Collection<? extends String> scope) {
            // When the scope is empty after the copy, VALUE_NONE is added, so an empty input is
            // stored as [none].
            CollectionUtil.copy(m_scope, scope);
            if( CollectionUtil.isEmpty(getScope()) ) {
                addScope(VALUE_NONE);
            }
        }
        
        /**
         * Adds a scope value.
         */
        public void addScope(String value) {
            // Values rejected by StringUtil.isDefined are ignored, and adding an existing value
            // leaves the set unchanged.
            if( StringUtil.isDefined(value) ) {
                m_scope.add(value);
            }
        }
        
        /**
         * Removes an existing scope value. Returns true if removed.
         */
        public boolean removeScope(String value) {
            // Returns false both for an undefined argument and for a value that was not present.
            if( StringUtil.isDefined(value) ) {
                return m_scope.remove(value);
            }
        
            return false;
        }
        
        /**
         * The TTL must be an integer from 1 up to Integer.MAX_VALUE, defaulting to 20; scope is a
         * free string, and its values are checked in validate.
         */
        private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(new AttrDefItem[]{new AttrDefInteger(ATTR_TTL, 1, Integer.MAX_VALUE).defaultValue(DEFAULT_TOKEN_TTL),
                                                                                                    new AttrDefString(ATTR_SCOPE)});
        @Override
        public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
            items = super.getValidationItems(items);
            if( null != items ) {
                items.addAll(VALIDATION_DEFS);
            }
            return items;
        }

        @Override
        public void validate(ValidationMessages ctx) {
            if( !isEnabled() ) {
                return;
            }
            
            try( ValidationMessages messages = ctx.pushNestedEntityContext(this) ) { 
                super.validate(messages);
                
                // Invalid values are gathered in scope order, and the set is created only once the
                // first one is found.
                Collection<String> invalid_values = null;
                for( String query_value : getScope() ) {
                    if( !VALID_SCOPE_VALUES.contains(query_value) ) {
                        if( null == invalid_values ) {
                            invalid_values = new LinkedHashSet<>();
                        }
                        invalid_values.add(query_value);
                    }
                }
                
                // Reports unless the only invalid value is none. [none] passes; [email, foo]
                // reports foo; [none, foo] reports both because two values are invalid.
                if( !CollectionUtil.isEmpty(invalid_values) 
                        && ((invalid_values.size() > 1) || !VALUE_NONE.equals(CollectionUtil.getFirst(invalid_values)))  ) {
                    // In mitigation mode the problem is a warning and the scope is repaired. [foo,
                    // bar] are all invalid and become the default four values, while [email, none,
                    // foo] drops none and foo, leaving [email].
                    if( messages.isMitigateErrors() ) {
                        // if all values are invalid, then use the default scope
                        if( getScope().size() == invalid_values.size() ) {
                            messages.addWarning("Invalid scope value(s): " + StringUtil.toSingleString(invalid_values) 
                                                + ". Scope will be replaced with the default scope.");
                            setScope(DEFAULT_SCOPE_VALUES);
                        } else {
                            messages.addWarning("Invalid scope value(s): " + StringUtil.toSingleString(invalid_values)
                                                + ". Invalid values will be removed.");
                            for( String invalid_value : invalid_values ) {
                                removeScope(invalid_value);
                            }
                        }
                    } else {
                        // Without mitigation the scope is left unchanged and an error is added,
                        // which disableIfError below then acts on.
                        messages.addError("Invalid scope value(s): " + StringUtil.toSingleString(invalid_values) + ".");
                    }
                }
                
                // Runs after any repair, so a scope fixed under mitigation produced only warnings.
                ConfigUtil.disableIfError(this, messages);
            }
        }
        
        @Override
        public int hashCode() {
            // Adds the TTL and the scope to the base mapping hash; equals compares the same two
            // fields.
            int hash = super.hashCode();
            hash = HashCodeUtil.hash(hash, getTokenTTL());
            hash = HashCodeUtil.hash(hash, getScope());
            return hash;
        }
        
        @Override
        public boolean equals(Object obj) {
            if( this == obj ) {
                return true;
            }
            
            if( super.equals(obj) && (obj instanceof CFGIdToken) ) {
                // The scope is compared without regard to order: [email, phone] equals [phone,
                // email].
                return (getTokenTTL() == ((CFGIdToken) obj).getTokenTTL())
                       && CollectionUtil.equalsIgnoreOrder(getScope(), ((CFGIdToken) obj).getScope());
            }
            
            return false;
        }

        @Override
        public Element createElement(Document doc) {
            Element element = super.createElement(doc);
            // The defaults passed with each attribute match those used when reading. The scope is
            // joined with single spaces, which the read side splits again, so [email, phone] is
            // written as "email phone" and reads back unchanged.
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_TTL, getTokenTTL(), DEFAULT_TOKEN_TTL);
            XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SCOPE, StringUtil.toSingleString(getScope(), " "), DEFAULT_SCOPE);
            return element;
        }

        @Override
        public StringBuilder buildString(StringBuilder bldr, int indent) {
            bldr = super.buildString(bldr, indent);
            // The scope is printed as one joined string rather than element by element.
            StringUtil.toString(bldr, "Token lifetime (seconds)", Integer.valueOf(getTokenTTL()), indent+1);
            StringUtil.toString(bldr, "Scope", StringUtil.toSingleString(getScope()), indent+1);
            return bldr;
        }
    }
}
