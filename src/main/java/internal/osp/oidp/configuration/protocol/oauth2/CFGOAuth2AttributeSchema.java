/*
 * Models an OAuth2 attribute schema as a configuration element that can be built empty, from a
 * list of entries, as a copy, or from an XML element through its factory. It holds a scope, a
 * decorator, its references (only URL references are allowed), and an aggregator of schema
 * entries. Queries return single entries by id, or filtered and sorted lists of enabled entries
 * chosen by classifier. Writing to XML, string building and validation each cover the references,
 * the two attributes and the entries together. URL-reference validation takes a resolver, and its
 * strictness depends on whether a decorator is set.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasDecorator;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGOAuth2AttributeSchema 
        extends CFGXmlBase
        implements HasReferenceValidation, HasDecorator
{    
    private static final String TAG_NAME = "OAuth2AttributeSchema";
    private static final String ATTR_SCOPE = "scope";
    private static final String ATTR_DECORATOR = "decorator";

    /**
     * Passed to every newly built ReferenceManager, so URL is the only reference type this schema
     * accepts.
     */
    private static final Collection<? extends ReferenceType> ALLOWED_REFERENCE_TYPES 
            = CollectionUtil.finalCollection(ReferenceType.URL);
    
    /**
     * Builds instances from XML elements named after TAG_NAME and returns them through the private
     * element constructor.
     */
    private static final XMLBaseFactory<CFGOAuth2AttributeSchema> FACTORY
            = new CFGFactoryBase<CFGOAuth2AttributeSchema>(TAG_NAME) {
        @Override
        public CFGOAuth2AttributeSchema newInstance(Element element)
        {
            return new CFGOAuth2AttributeSchema(element);
        }
    };

    public static XMLBaseFactory<CFGOAuth2AttributeSchema> getFactory()
    {
        return FACTORY;
    }    

    public CFGOAuth2AttributeSchema() 
    {
        this(null, null);
    }

    public CFGOAuth2AttributeSchema(Collection<? extends CFGOAuth2AttributeSchemaEntry> entries)
    {
        this(null, entries);
    }

    /**
     * The two final holders are created before setScope runs; the decorator is left unset here.
     */
    public CFGOAuth2AttributeSchema(String scope, Collection<? extends CFGOAuth2AttributeSchemaEntry> entries)
    {
        super(TAG_NAME);
        m_references = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES);
        m_entries = new ConfigIdAggregator<>(this, entries);
        setScope(scope);
    }

    /**
     * Makes a fresh copy of each entry with the entry copy constructor, so later edits to this
     * schema's entries do not touch the source schema's entry objects.
     */
    public CFGOAuth2AttributeSchema(CFGOAuth2AttributeSchema that)
    {
        super(that);
        m_references = new ReferenceManager(this, that.getReferences());
        m_entries = new ConfigIdAggregator<>(this);
        for (CFGOAuth2AttributeSchemaEntry thatEntry : that.getSchemaEntries()) {
            m_entries.addValue(new CFGOAuth2AttributeSchemaEntry(thatEntry));
        }
        setScope(that.getScope());
        setDecorator(that.getDecorator());
    }

    /**
     * Reads the nested entry elements through the entry factory and the reference data from the
     * same element; scope and decorator come from attributes that have no namespace.
     */
    private CFGOAuth2AttributeSchema(Element element)
    {
        super(element);
        m_references = new ReferenceManager(this, ALLOWED_REFERENCE_TYPES, element);
        m_entries = new ConfigIdAggregator<>(this, newCollection(element, CFGOAuth2AttributeSchemaEntry.getFactory()));
        setScope(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_SCOPE));
        setDecorator(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_DECORATOR));
    }

    protected ReferenceManager getReferences()
    {
        return m_references;
    }

    protected ConfigIdAggregator<CFGOAuth2AttributeSchemaEntry> getEntryAggregator()
    {
        return m_entries;
    }

    public String getScope()
    {
        return m_scope;
    }

    /**
     * Scope is passed through StringUtil.notEmpty before it is stored, unlike the decorator, which
     * is stored exactly as given.
     */
    public CFGOAuth2AttributeSchema setScope(String scope)
    {
        m_scope = StringUtil.notEmpty(scope);
        return this;
    }
    
    public String getDecorator()
    {
        return m_decorator;
    }

    public CFGOAuth2AttributeSchema setDecorator(String decorator)
    {
        m_decorator = decorator;
        return this;
    }

    public String getUrlRefId()
    {
        return getReferences().getSingletonRefId(ReferenceType.URL);
    }

    public CFGOAuth2AttributeSchema setUrlRefId(String refId)
    {
        getReferences().setSingletonRefId(refId, ReferenceType.URL);
        return this;
    }

    public CFGOAuth2AttributeSchemaEntry get(String id)
    {
        return getEntryAggregator().getValue(id);
    }

    /**
     * Returns null both when no entry has this id and when the entry exists but is disabled, so
     * callers cannot tell those two cases apart.
     */
    public CFGOAuth2AttributeSchemaEntry getEnabled(String id)
    {
        CFGOAuth2AttributeSchemaEntry entry = get(id);        
        return null == entry || !entry.isEnabled() ? null : entry;
    }

    public Collection<? extends CFGOAuth2AttributeSchemaEntry> getSchemaEntries()
    {
        return getEntryAggregator().getValues();
    }

    /**
     * Keeps only enabled entries whose identity data carries the GUID classifier; entries without
     * identity data are skipped. The list is then sorted by GUID_COMPARATOR, and an empty schema
     * yields an empty list.
     */
    public List<? extends CFGOAuth2AttributeSchemaEntry> getOrderedGuidEntries()
    {
        List<CFGOAuth2AttributeSchemaEntry> guids = new ArrayList<>();
        for (CFGOAuth2AttributeSchemaEntry entry : getSchemaEntries()) {
            if (entry.isEnabled() && entry.getIdentityData() != null) {
                if (entry.getIdentityData().hasClassifier(CFGOAuth2AttributeSchemaEntry.GUID_CLASSIFIER)) {
                    guids.add(entry);
                }
            }
        }
        Collections.sort(guids, CFGOAuth2AttributeSchemaEntry.GUID_COMPARATOR);
        return guids;
    }

    /**
     * Collects enabled entries that carry any of the username, user id, preferred name or email
     * classifiers. Because the test is an OR, an entry with several of these classifiers is added
     * once, not once per classifier. The list is then sorted by NAME_COMPARATOR.
     */
    public List<CFGOAuth2AttributeSchemaEntry> getOrderedUserNameEntries()
    {
        List<CFGOAuth2AttributeSchemaEntry> names = new ArrayList<>();
        for (CFGOAuth2AttributeSchemaEntry entry : getSchemaEntries()) {
            if (entry.isEnabled() && entry.getIdentityData() != null) {
                if (entry.getIdentityData().hasClassifier(CFGOAuth2AttributeSchemaEntry.USERNAME_CLASSIFIER)
                    || entry.getIdentityData().hasClassifier(CFGOAuth2AttributeSchemaEntry.USER_ID_CLASSIFIER)
                    || entry.getIdentityData().hasClassifier(CFGOAuth2AttributeSchemaEntry.PREFERRED_NAME_CLASSIFIER)
                    || entry.getIdentityData().hasClassifier(CFGOAuth2AttributeSchemaEntry.EMAIL_CLASSIFIER)) {
                    names.add(entry);
                }
            }
        }
        Collections.sort(names, CFGOAuth2AttributeSchemaEntry.NAME_COMPARATOR);
        return names;
    }

    public CFGOAuth2AttributeSchema setSchemaEntries(Collection<? extends CFGOAuth2AttributeSchemaEntry> entries)
    {
        getEntryAggregator().setValues(entries);
        return this;
    }

    public CFGOAuth2AttributeSchema addSchemaEntry(CFGOAuth2AttributeSchemaEntry entry)
    {
        getEntryAggregator().addValue(entry);
        return this;
    }
    
    /**
     * Uses the same aggregator lookup as get, so the native name given here is matched against the
     * entry id key.
     */
    public boolean containsNativeName(String nativeName)
    {
        return null == getEntryAggregator().getValue(nativeName) ? false : true;
    }

    @Override
    public Element createElement(Document doc)
    {
        // The base element comes first; the scope and decorator attributes follow, and the entry
        // children are appended after them.
        Element element = super.createElement(doc);
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SCOPE, getScope());
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_DECORATOR, getDecorator());
        append(element, getEntryAggregator());
        return element;        
    }

    @Override
    protected void firstContent(Element element)
    {
        // Puts the reference elements ahead of whatever content the base class writes first, which
        // keeps references at the start of the element.
        append(element, getReferences());
        super.firstContent(element);
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent) 
    {
        builder = super.buildString(builder, indent);
        StringUtil.toString(builder, getReferences(), indent + 1);
        StringUtil.toString(builder, "Scope", getScope(), indent + 1);
        StringUtil.toString(builder, "Decorator", getDecorator(), indent + 1);
        StringUtil.toString(builder, getEntryAggregator(), indent + 1);
        return builder;
    }

    /**
     * Declares scope and decorator as string attributes, zero or more schema entry children, and
     * zero or more reference elements.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS 
            = CollectionUtil.finalCollection(
                new AttrDefString(ATTR_SCOPE),
                new AttrDefString(ATTR_DECORATOR),
                new ElementDefStaticChild(CFGOAuth2AttributeSchemaEntry.getFactory().getQName(), 
                                        Cardinality.ZEROORMORE),
                CFGOReference.ELEMENT_DEF_ZERO_OR_MORE
            );

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
    {
        // If the base class returns null, nothing is added and null is passed back to the caller.
        items = super.getValidationItems(items);
        if (null != items) {
            items.addAll(VALIDATION_DEFINITIONS);
        }
        return items;
    }

    @Override
    public void validate(ValidationMessages msgs)
    {
        // Messages from the base, reference and entry checks are all recorded under this schema's
        // pushed context, which is closed when the try block ends.
        try (ValidationMessages pushed = msgs.pushContext(this)) {
            super.validate(pushed);
            validate(pushed, getReferences());
            validate(pushed, getEntryAggregator());
        }
    }

    /**
     * Checks each reference against the resolver. Without a defined decorator, exactly one URL
     * reference is required; with a decorator such as "x", the URL reference becomes optional.
     */
    public void validate(ReferenceResolver resolver, ValidationMessages msgs)
    {
        try (ValidationMessages pushed = msgs.pushContext(this)) {
            getReferences().validate(resolver, pushed);
            if (!StringUtil.isDefined(getDecorator())) {
                getReferences().validateSingleton(resolver, pushed, ReferenceType.URL);
            } else {
                getReferences().validateOptionalSingleton(resolver, pushed, ReferenceType.URL);
            }
        }
    }

    private final ReferenceManager m_references;
    private final ConfigIdAggregator<CFGOAuth2AttributeSchemaEntry> m_entries;
    private String m_scope;
    private String m_decorator;
}
