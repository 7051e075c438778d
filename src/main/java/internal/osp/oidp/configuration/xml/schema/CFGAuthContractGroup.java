/*
 * Models a group of authentication contract entries as an XML configuration element with a URI
 * attribute and an enabled flag. Child elements are parsed through the entry factory into a
 * TreeSet sorted by each entry's order, so iteration, the default lookup and validation all follow
 * that order. createElement writes the enabled state and URI back onto the superclass element.
 * Validation runs in two passes: validate(vm) checks the URI and the number of default entries,
 * and validate(rr, vm) checks entry references. Both passes run only while the group is enabled
 * and end with ConfigUtil.disableIfError.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.exception.CoreLimitExceededException;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.uri.urn.GenericURN;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;
import internal.atlaslite.jcce.util.uuid.UUIDVersion;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.HasReferenceValidation;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceUtil;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Authentication Contract Group object.
 * 
 */
public class CFGAuthContractGroup
        extends CFGHasIdXmlCollection<CFGAuthContractGroupEntry>
        implements HasReferenceValidation, HasIsEnabled {
    private static final String TAG_NAME = "AuthContractGroup";

    /**
     * Read and written with Namespace.NULL, so the attribute is unqualified.
     */
    private static final String ATTR_URI = "uri";

    /**
     * Sorts entries by ascending order, so orders 5, 1, 3 iterate as 1, 3, 5. A TreeSet treats a
     * compare result of 0 as the same element, so an entry whose order equals one already held is
     * not added.
     */
    private static final Comparator<? super CFGAuthContractGroupEntry> ENTRY_COMPARATOR = new Comparator<CFGAuthContractGroupEntry>() {
        @Override
        public int compare(CFGAuthContractGroupEntry o1, CFGAuthContractGroupEntry o2) {
            return o1.getOrder() - o2.getOrder();
        }
    };

    /**
     * Builds groups from parsed elements through the protected Element constructor; callers reach
     * it through getFactory.
     */
    private static final XMLBaseFactory<CFGAuthContractGroup> FACTORY = new CFGFactoryBase<CFGAuthContractGroup>(TAG_NAME) {

        @Override
        public CFGAuthContractGroup newInstance(Element e) {
            return new CFGAuthContractGroup(e);
        }
    };

    public static XMLBaseFactory<CFGAuthContractGroup> getFactory() {
        return FACTORY;
    }

    /**
     * Holds the enabled state; all three constructors start it from true or copy it from another
     * group.
     */
    private final XmlHasIsEnabledImpl m_isEnabledImpl;

    /**
     * Can be null or empty until validate replaces it with a generated URN in mitigation mode.
     */
    private String m_uri;

    public CFGAuthContractGroup(String name, String uri) {
        super(name, uri, TAG_NAME);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
    }

    /**
     * Copy constructor: takes the enabled state from the other group's helper and copies its URI
     * string.
     */
    public CFGAuthContractGroup(CFGAuthContractGroup c) {
        super(c);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, c.getIsEnabledImpl());
        setUri(c.getUri());
    }

    /**
     * Parsing constructor: reads the enabled state from e with true as the starting value, and
     * reads the unqualified uri attribute.
     */
    protected CFGAuthContractGroup(Element e) {
        super(e);
        m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, e);
        setUri(XMLUtil.getAttributeNS(e, Namespace.NULL, ATTR_URI));
    }

    protected XmlHasIsEnabledImpl getIsEnabledImpl() {
        return m_isEnabledImpl;
    }

    /**
     * Returning a comparator-backed TreeSet here is what makes the entry collection sorted by
     * order.
     */
    protected Collection<CFGAuthContractGroupEntry> newCollection() {
        return new TreeSet<>(ENTRY_COMPARATOR);
    }

    /**
     * Child entry elements are built through the entry class's factory.
     */
    protected XMLBaseFactory<CFGAuthContractGroupEntry> getItemFactory() {
        return CFGAuthContractGroupEntry.getFactory();
    }

    /**
     * @return the enabled
     */
    @Override
    public boolean isEnabled() {
        return getIsEnabledImpl().isEnabled();
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        getIsEnabledImpl().setEnabled(enabled);
    }

    /**
     * @return the uri
     */
    public String getUri() {
        return m_uri;
    }

    /**
     * @param uri the uri to set
     */
    public void setUri(String uri) {
        m_uri = uri;
    }

    public Collection<? extends CFGAuthContractGroupEntry> getAuthContractGroupEntries() {
        return getValues();
    }

    public Collection<? extends CFGAuthContractGroupEntry> getEnabledAuthContractGroupEntries() {
        return ConfigUtil.getEnabledInstances(getAuthContractGroupEntries());
    }

    /**
     * Replaces the whole entry set through setValues, so the new entries are re-sorted by order.
     */
    public void setAuthContractEquivalencies(Collection<? extends CFGAuthContractGroupEntry> it) {
        setValues(it);
    }

    /**
     * Returns the first enabled entry marked default, in order. Example: order 0 enabled and not
     * default, order 1 disabled and default, order 2 enabled and default gives order 2. If none
     * qualifies, it falls back to the first entry in order, whether or not that entry is enabled.
     */
    public CFGAuthContractGroupEntry getDefault() {
        for (CFGAuthContractGroupEntry e : getAuthContractGroupEntries()) {
            if (e.isEnabled() && e.getDefault()) {
                return e;
            }
        }
        return CollectionUtil.getFirst(getAuthContractGroupEntries());
    }

    @Override
    public Element createElement(Document doc) {
        Element e = super.createElement(doc);
        getIsEnabledImpl().append(e);
        XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_URI, getUri());
        return e;
    }

    /**
     * The URI is the name used to tell this group apart in validation messages.
     */
    protected String getValidationNameQualifier() {
        return getUri();
    }

    /**
     * Declares the enabled attribute defaulting to true, a string uri attribute and one or more
     * entry child elements.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(ATTR_DEF_ENABLED_DEFAULT_TRUE,
            new AttrDefString(ATTR_URI),
            new ElementDefStaticChild(CFGAuthContractGroupEntry.getFactory().getQName(), Cardinality.ONEORMORE));

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items) {
        // The shared definitions are added only when the superclass returns a collection; a null
        // result is passed back unchanged.
        Collection<ValidationItem> retVal = super.getValidationItems(items);
        if (null != retVal) {
            retVal.addAll(VALIDATION_DEFINITIONS);
        }
        return retVal;
    }

    @Override
    public void validate(ValidationMessages vm) {
        // A disabled group skips every check, including those on its entries.
        if (isEnabled()) {
            try (ValidationMessages newVM = vm.pushEntityContext(this)) {
                super.validate(newVM);
                // A missing URI is either replaced or reported. In mitigation mode the group gets
                // a urn with NID "uuid" and a random version 4 UUID, and a warning is added;
                // otherwise an error is recorded.
                if (!StringUtil.isDefined(getUri())) {
                    if (newVM.isMitigateErrors()) {
                        GenericURN urn = new GenericURN();
                        urn.setNID("uuid");
                        try {
                            urn.setNSS(UUIDFactory.toJava(UUIDFactory.getInstance(UUIDVersion.V4).newUUID()).toString());
                        } catch (CoreLimitExceededException e) {
                            // If a UUID cannot be produced, the current time in milliseconds keeps
                            // the generated name distinct.
                            urn.setNSS("Unexpected_" + System.currentTimeMillis());
                        }
                        setUri(urn.toString());
                        newVM.addWarning("Missing contract group URI. Using temporary, unique URN: " + getUri());
                    } else {
                        newVM.addError("Missing contract group URI.");
                    }
                }
                // An empty group skips the default count, so it gets no default warning or error
                // here.
                if (!getAuthContractGroupEntries().isEmpty()) {
                    int defaultCount = 0;
                    for (CFGAuthContractGroupEntry entry : getAuthContractGroupEntries()) {
                        validate(newVM, entry);
                        // The default flag is counted only for enabled entries, as getDefault
                        // only looks at enabled entries.
                        if (entry.isEnabled() && entry.getDefault()) {
                            defaultCount++;
                        }
                    }
                    // With no entry marked default, getDefault falls back to the first entry in
                    // order; mitigation mode only warns about this.
                    if (0 == defaultCount) {
                        if (newVM.isMitigateErrors()) {
                            newVM.addWarning("No entries marked as \"default\". The first entry"
                                    + " in order will be considered the default.");
                        } else {
                            newVM.addError("No entries marked as \"default\".");
                        }
                    } else if (1 < defaultCount) {
                        // With several defaults, getDefault returns the first enabled marked entry
                        // in order. Strict mode reports this as an error.
                        if (newVM.isMitigateErrors()) {
                            newVM.addWarning("Multiple entries marked as \"default\". Only a single default entry"
                                    + " is allowed; only the first entry in order that is so marked will be treated as"
                                    + " the default.");
                        } else {
                            newVM.addError("Multiple entries marked as \"default\". Only a single default entry"
                                    + " is allowed.");
                        }
                    }
                }
                // Called after all checks so that errors from the group and its entries are all
                // taken into account.
                ConfigUtil.disableIfError(this, newVM);
            }
        }
    }

    /**
     * Reference pass, separate from validate(vm) because it needs a ReferenceResolver. All entries
     * are handed to ReferenceUtil under this group's context.
     */
    public void validate(ReferenceResolver rr, ValidationMessages vm) {
        if (isEnabled()) {
            try (ValidationMessages newVM = vm.pushEntityContext(this)) {
                ReferenceUtil.validate(rr, newVM, getAuthContractGroupEntries());
                ConfigUtil.disableIfError(this, newVM);
            }
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int indent) {
        // Adds the enabled state and the URI, each indented one level deeper than the superclass
        // output.
        StringBuilder retVal = super.buildString(builder, indent);
        StringUtil.toString(retVal, getIsEnabledImpl(), indent + 1);
        StringUtil.toString(retVal, "URI", getUri(), indent + 1);
        return retVal;
    }

}
