/*
 * Holds an ordered set of attribute map entries plus two lookups that find an entry by local name
 * or by client name. addValue fills both lookups with the first entry seen for each name, and
 * removeValue clears a lookup key only when that key points at the removed entry. validate checks
 * each entry, disables duplicates by local name and then by client name, and rebuilds both lookups
 * from enabled entries only, so name lookups reflect disabled state only after validate has run.
 * Entries are read from child elements by the entry factory and written back in insertion order.
 */
package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.ConfigurationUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.attr.transform.CFGAttrTransformation;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGOAuth2AttributeMapping
    extends XMLBase {
    //==================================================================================================================
    //  Member Variables
    //

    /**
     * XML tag name
     */
    private static final String TAG_NAME       = "AttributeMapping";

    private static final XMLBaseFactory<CFGOAuth2AttributeMapping> FACTORY = new CFGFactoryBase<CFGOAuth2AttributeMapping>(TAG_NAME) {
        @Override
        public CFGOAuth2AttributeMapping newInstance(final Element element) {
            return new CFGOAuth2AttributeMapping(element);
        }
    };

    public static XMLBaseFactory<CFGOAuth2AttributeMapping> getFactory() {
        return FACTORY;
    }

    /**
     * Cardinality definitions for containers that require exactly one mapping or allow at most
     * one.
     */
    public static final ValidationItem ONE       = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ONE);

    public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild(TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORONE);

    /**
     * The map entry values
     */
    private final Collection<CFGOAuth2AttributeMapEntry> m_values = new LinkedHashSet<>();

    /**
     * Map of the local name to client map entries
     */
    private final Map<String, CFGOAuth2AttributeMapEntry> m_localToClient   = new HashMap<>();

    /**
     * Map of the client name to local map entries
     */
    private final Map<String, CFGOAuth2AttributeMapEntry> m_clientToLocal   = new HashMap<>();



    //==================================================================================================================
    //  Class Methods
    //

    public static CFGOAuth2AttributeMapping  newInstance() {
        return new CFGOAuth2AttributeMapping();
    }

    public static CFGOAuth2AttributeMapping  copy(final CFGOAuth2AttributeMapping source) {
        return new CFGOAuth2AttributeMapping(source);
    }


    //==================================================================================================================
    //  Constructors
    //

    protected CFGOAuth2AttributeMapping() {
        super(TAG_NAME, CFGOConstants.CFGO_NS);
    }

    /**
     * Each entry is deep-copied, so the copy shares no entries with the source.
     */
    protected CFGOAuth2AttributeMapping(final CFGOAuth2AttributeMapping source) {
        super(source);

        for (final CFGOAuth2AttributeMapEntry value : source.getValues()) {
            addValue(CFGOAuth2AttributeMapEntry.copy(value));
        }
    }

    private CFGOAuth2AttributeMapping(final Element element) {
        super(element);
        addValues(newCollection(element, CFGOAuth2AttributeMapEntry.getFactory()));
    }

    /**
     * Only creates the entry; the caller must pass it to addValue for it to join this mapping.
     */
    public CFGOAuth2AttributeMapEntry newMapEntry(final String localAttrName, final String clientAttrName) {
        return CFGOAuth2AttributeMapEntry.newInstance(localAttrName, clientAttrName);
    }

    protected Map<String, CFGOAuth2AttributeMapEntry> getLocalToClientMapping() {
        return m_localToClient;
    }

    protected Map<String, CFGOAuth2AttributeMapEntry> getClientToLocalMapping() {
        return m_clientToLocal;
    }


    public boolean isEmpty() {
        return getValues().isEmpty();
    }

    /**
     * Read-only view; changes must go through setValues, addValue or removeValue so the lookups
     * stay in step with the set.
     */
    public Collection<? extends CFGOAuth2AttributeMapEntry> getValues() {
        return Collections.unmodifiableCollection(m_values);
    }


    public Collection<? extends CFGOAuth2AttributeMapEntry> getEnabledValues() {
        return ConfigUtil.getEnabledInstances(getValues());
    }


    /**
     * All three collections are cleared first, so the lookups are rebuilt from the new values
     * alone.
     */
    public void setValues(final Collection<? extends CFGOAuth2AttributeMapEntry> values) {
        m_values.clear();
        getLocalToClientMapping().clear();
        getClientToLocalMapping().clear();

        addValues(values);
    }

    public void addValues(final Collection<? extends CFGOAuth2AttributeMapEntry> values) {
        if (CollectionUtil.isEmpty(values) == false) {
            for (final CFGOAuth2AttributeMapEntry value : values) {
                addValue(value);
            }
        }
    }

    public void addValue(final CFGOAuth2AttributeMapEntry value) {
        if (value != null) {
            // Comparing sizes detects whether the set accepted the entry. For example, re-adding
            // an equal entry leaves the size at 3, so the lookups are not touched.
            final int   size = getValues().size();

            m_values.add(value);
            if (getValues().size() > size) {
                // The first entry with a given name keeps the lookup slot; a later entry with the
                // same name stays in the set but is not reachable by name until validate rebuilds
                // the lookups.
                if (StringUtil.isDefined(value.getLocalAttrName()) && getLocalToClientMapping().containsKey(value.getLocalAttrName()) == false) {
                    getLocalToClientMapping().put(value.getLocalAttrName(), value);
                }
                if (StringUtil.isDefined(value.getClientAttrName()) && getClientToLocalMapping().containsKey(value.getClientAttrName()) == false) {
                    getClientToLocalMapping().put(value.getClientAttrName(), value);
                }
            }
        }
    }


    public boolean removeValue(final CFGOAuth2AttributeMapEntry value) {
        boolean    removed = false;

        if (value != null) {
            removed = m_values.remove(value);

            if (removed == true) {
                // A key is removed only if it maps to this entry, so another entry holding that
                // name keeps its slot. A same-named entry that was shadowed is not promoted until
                // validate runs.
                if (value.equals(getLocalToClientMapping().get(value.getLocalAttrName()))) {
                    getLocalToClientMapping().remove(value.getLocalAttrName());
                }
                if (value.equals(getClientToLocalMapping().get(value.getClientAttrName()))) {
                    getClientToLocalMapping().remove(value.getClientAttrName());
                }
            }
        }

        return removed;
    }

    /**
     * Removes a stored entry equal to the given one, comparing all fields equals checks, then adds
     * the given instance. It returns whether such an entry existed, but the add happens either
     * way.
     */
    public boolean replaceValue(final CFGOAuth2AttributeMapEntry value) {
        boolean     replaced = false;

        if (value != null) {
            replaced = removeValue(value);
            addValue(value);
        }

        return replaced;
    }


    /**
     * Returns null when no entry is registered under the name.
     */
    public CFGOAuth2AttributeMapEntry getByClientName(final String clientName) {
        return getClientToLocalMapping().get(clientName);
    }

    public CFGOAuth2AttributeMapEntry getByLocalName(final String localName) {
        return getLocalToClientMapping().get(localName);
    }

    public Collection<? extends String> getAllLocalNames() {
        return Collections.unmodifiableCollection(getLocalToClientMapping().keySet());
    }

    public Collection<? extends String> getAllClientNames() {
        return Collections.unmodifiableCollection(getClientToLocalMapping().keySet());
    }


    /**
     * Returns the transformation only when an entry exists and its transformation is present,
     * enabled and non-empty; otherwise returns null.
     */
    public CFGAttrTransformation getAttrTransformation(final String localName) {
        CFGAttrTransformation  transformation = null;
        final CFGOAuth2AttributeMapEntry entry = getByLocalName(localName);

        if (entry != null && entry.getAttrTransformation() != null && entry.getAttrTransformation().isEnabled() == true && entry.getAttrTransformation().isEmpty() == false) {
            transformation = entry.getAttrTransformation();
        }


        return transformation;
    }

    @Override
    public void validate(final ValidationMessages messages) {
        try (ValidationMessages mappingMessages = messages.pushNestedEntityContext(this)) {
            super.validate(mappingMessages);

            // Validating each entry disables any entry with errors before duplicate checks run.
            validate(mappingMessages, getValues());


            // Duplicates are handled by local name first and then by client name, through
            // ConfigurationUtil.disableDuplicateIds.
            ConfigurationUtil.disableDuplicateIds(getValues(), mappingMessages, (entry) -> entry.getLocalAttrName());
            ConfigurationUtil.disableDuplicateIds(getValues(), mappingMessages, (entry) -> entry.getClientAttrName());


            // The lookups are rebuilt from enabled entries only, so disabled or duplicate entries
            // can no longer be found by name after validation.
            getLocalToClientMapping().clear();
            getClientToLocalMapping().clear();
            for (final CFGOAuth2AttributeMapEntry entry : getEnabledValues()) {
                getLocalToClientMapping().put(entry.getLocalAttrName(), entry);
                getClientToLocalMapping().put(entry.getClientAttrName(), entry);
            }
        }
    }


    /**
     * Allows any number of AttributeMapEntry children.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_ITEMS = CollectionUtil.finalCollection(
            CFGOAuth2AttributeMapEntry.ZERO_OR_MORE
    );


    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> items) {
        final Collection<ValidationItem> defined = super.getValidationItems(items);

        if (defined != null) {
            defined.addAll(VALIDATION_ITEMS);
        }

        return defined;
    }
    @Override
    public Element createElement(final Document document) {
        final Element element = super.createElement(document);

        // Every entry is written, including disabled ones, in insertion order.
        append(element, getValues());

        return element;
    }

    @Override
    public StringBuilder  buildString(final StringBuilder builder, final int indent) {
        final StringBuilder  result = super.buildString(builder, indent);

        // Entries are listed one indent level deeper than the mapping.
        StringUtil.toString(result, getValues(), indent + 1);

        return result;
    }
}
