/*
 * Models one entry of an OAuth2 attribute schema, built on the common OAuth attribute entry base,
 * and adds two optional string attributes: a scope and a Java class name. Instances are created
 * from a native name, as copies, or from XML through the factory. The extra attributes are
 * included in equality, hashing, XML output, string output and validation definitions. Validation
 * runs only for enabled entries, and the resulting messages are then handed to
 * ConfigUtil.disableIfError.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.datasource.CFGOAuthAttrEntryBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGOAuth2AttributeSchemaEntry
        extends CFGOAuthAttrEntryBase<CFGOAuth2AttributeSchemaEntry>
        implements HasId
{
    private static final String TAG_NAME = "OAuth2AttributeSchemaEntry";
    private static final String ATTR_JAVA_CLASS = "javaClass";
    private static final String ATTR_SCOPE = "scope";
    private String m_scope;
    private String m_javaClassName;
    
    /**
     * Creates entries from XML elements named after TAG_NAME using the private element
     * constructor.
     */
    private static final XMLBaseFactory<CFGOAuth2AttributeSchemaEntry> FACTORY 
            = new CFGFactoryBase<CFGOAuth2AttributeSchemaEntry>(TAG_NAME) {
        @Override
        public CFGOAuth2AttributeSchemaEntry newInstance(Element element)
        {
            return new CFGOAuth2AttributeSchemaEntry(element);
        }
    };
    
    public static XMLBaseFactory<CFGOAuth2AttributeSchemaEntry> getFactory()
    {
        return FACTORY;
    }
    
    public CFGOAuth2AttributeSchemaEntry(String nativeName) 
    {
        this(nativeName, null);
    }

    /**
     * The native name goes to the base class as the identifier. The value type is explicitly reset
     * to null after the Java class name is set.
     */
    public CFGOAuth2AttributeSchemaEntry(String nativeName, String javaClassName) 
    {
        super(nativeName, TAG_NAME);
        setJavaClass(javaClassName);
        setValueType(null);
    }
    
    /**
     * The base copy handles the inherited state; only scope and Java class name are copied here,
     * both through their normalizing setters.
     */
    public CFGOAuth2AttributeSchemaEntry(CFGOAuth2AttributeSchemaEntry that) 
    {
        super(that);
        setScope(that.getScope());
        setJavaClass(that.getJavaClass());
    }

    private CFGOAuth2AttributeSchemaEntry(Element element) 
    {
        super(element);
        setScope(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_SCOPE));
        setJavaClass(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_JAVA_CLASS));
    }

    public String getScope()
    {
        return m_scope;
    }

    public CFGOAuth2AttributeSchemaEntry setScope(String scope)
    {
        m_scope = StringUtil.notEmpty(scope);
        return this;
    }   
    
    public String getJavaClass()
    {
        return m_javaClassName;
    }

    /**
     * The class name is stored only as a string after passing through StringUtil.notEmpty; no
     * class is loaded or checked here.
     */
    public CFGOAuth2AttributeSchemaEntry setJavaClass(String javaClass)
    {
        m_javaClassName = StringUtil.notEmpty(javaClass);
        return this;
    }

    @Override
    public int hashCode()
    {
        // Folds scope and then Java class name into the base hash, matching the fields that equals
        // compares beyond super.equals.
        return HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), getScope()), getJavaClass());
    }

    @Override
    public boolean equals(Object that)
    {
        if (this == that) {
            return true;
        }
        // Base equality is checked first, then the type, so an object of another class is rejected
        // even when the base says it is equal.
        if (!super.equals(that) 
                || that instanceof CFGOAuth2AttributeSchemaEntry == false) {
            return false;
        }
        
        final CFGOAuth2AttributeSchemaEntry typedThat = (CFGOAuth2AttributeSchemaEntry) that;
        return StringUtil.areReferencesEqual(getScope(), typedThat.getScope())
                && StringUtil.areReferencesEqual(getJavaClass(), typedThat.getJavaClass());
    }

    private final static Collection<? extends ValidationItem> VALIDATION_DEFINITIONS
            = CollectionUtil.finalCollection(new AttrDefString(ATTR_SCOPE),
                              new AttrDefString(ATTR_JAVA_CLASS));

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
    {
        items = super.getValidationItems(items);
        if (null != items) {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    @Override
    public void validate(ValidationMessages validationMessages) 
    {
        // Disabled entries are not validated at all. For enabled entries, the base checks report
        // into an entity context, and the collected messages are then passed to
        // ConfigUtil.disableIfError together with this entry.
        if (isEnabled()) {
            try (ValidationMessages pushed = validationMessages.pushEntityContext(this)) {
                super.validate(pushed);
                ConfigUtil.disableIfError(this, pushed);
            }
        }
    }

    @Override
    public Element createElement(Document doc)
    {
        // Adds the scope and javaClass attributes, without a namespace, to the element built by
        // the base class.
        Element element = super.createElement(doc);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SCOPE, getScope());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_JAVA_CLASS, getJavaClass());
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent)
    {
        builder = super.buildString(builder, indent);
        StringUtil.toString(builder, "Scope", getScope(), indent + 1);
        StringUtil.toString(builder, "Java classname", getJavaClass(), indent + 1);
        return builder;
    }

}
