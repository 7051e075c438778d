/*
 * Holds configuration shared by authentication sources: an optional single reference to an
 * instance data store, and a set of principal display name attributes, each with its own enabled
 * flag, kept in an ID aggregator. A source is built from scratch, copied, or parsed from an XML
 * element. createElement writes it back with the attribute children after the parent's content.
 * Validation has two passes, one over the entity's own content and one that resolves references,
 * and both do nothing while the source is disabled. The nested attribute type stores its name as
 * element text and uses that name as its ID in the aggregator.
 */
package internal.osp.oidp.configuration.authsource;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ContentDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ConfigIdAggregator;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.attr.CFGAttrDataBase;
import internal.osp.oidp.configuration.instance.CFGSingleAttrInstanceStore;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGXmlBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGAuthSourceBase extends CFGAttrDataBase implements CFGAuthSource {

    CFGSingleAttrInstanceStore instanceStore;

    /**
     * The reference type this class adds on top of any a subclass supplies; every constructor
     * merges the two before calling the parent.
     */
    private static final Collection<? extends ReferenceType> ADDITIONAL_REFERENCE_TYPES =
            CollectionUtil.finalCollection(ReferenceType.INSTANCE_DATA_STORE);

    /**********************    FIELDS BEGIN    **********************/
    private final ConfigIdAggregator<CFGPrincipalDisplayNameAttr> m_principalDisplayNameAttrs;

    /**********************    CONSTRUCTORS BEGIN  **********************/
    protected CFGAuthSourceBase(String id, String name, String description)
    {
        // Delegates with null in place of subclass-specific reference types, so only the instance
        // data store type is added.
        this(id, name, description,null);
    }

    protected CFGAuthSourceBase(String id, String name, String description, Collection<? extends ReferenceType> additionalReferenceTypes)
    {
        // The merged collection reaches the parent constructor, so the reference manager knows the
        // instance data store slot alongside any types a subclass adds.
        super(id, name, description, ReferenceManager.aggregateReferenceTypes(ADDITIONAL_REFERENCE_TYPES, additionalReferenceTypes));
        // Starts empty and is owned by this source; entries are added through
        // addPrincipalDisplayNameAttr or setPrincipalDisplayNameAttrs.
        m_principalDisplayNameAttrs=new ConfigIdAggregator<>(this);
    }

    /**
     * Copy constructor.
     *
     * @param data The entity to copy.
     */
    protected CFGAuthSourceBase(final CFGAuthSourceBase data) {
        super(data);
        m_principalDisplayNameAttrs=new ConfigIdAggregator<>(this);

        // Each entry is rebuilt with the attribute copy constructor, so the copy holds its own
        // entry objects and enabled flags instead of sharing those of the original.
        for(final CFGPrincipalDisplayNameAttr c: data.getPrincipalDisplayNameAttrAggregator().getValues()){
            getPrincipalDisplayNameAttrAggregator().addValue(new CFGPrincipalDisplayNameAttr(c));
        }
    }

    // XML.

    protected CFGAuthSourceBase(final Element element) {
        this(element, null);
    }

    protected CFGAuthSourceBase(final Element element, final Collection<? extends ReferenceType> additionalReferenceTypes)
    {
        super(element, ReferenceManager.aggregateReferenceTypes(ADDITIONAL_REFERENCE_TYPES, additionalReferenceTypes));
        // The aggregator is filled from the element's children through the attribute factory,
        // which matches the PrincipalDisplayNameAttr tag.
        m_principalDisplayNameAttrs=new ConfigIdAggregator<>(this,newCollection(element,CFGPrincipalDisplayNameAttr.getFactory()));
    }
    /**********************    CONSTRUCTORS END   **********************/


    /**********************    PUBLIC ACCESSOR METHODS BEGIN   **********************/
    protected ConfigIdAggregator<CFGPrincipalDisplayNameAttr> getPrincipalDisplayNameAttrAggregator(){
        // Protected so subclasses can reach the aggregator directly for validation or
        // serialization.
        return m_principalDisplayNameAttrs;
    }

    /**
     * Returns the ID of the instance data store.
     **/
    @Override
    public String getInstanceDataStoreRefId()
    {return getReferenceManager().getSingletonRefId(ReferenceType.INSTANCE_DATA_STORE);}

    /**
     * Sets the ID of the instance data store.
     **/
    @Override
    public void setInstanceDataStoreRefId(String referenceId)
    {getReferenceManager().setSingletonRefId(referenceId, ReferenceType.INSTANCE_DATA_STORE);}

    @Override
    public Collection<? extends String> getPrincipalDisplayNameAttrs() {
        // Returns early so an empty configuration allocates no list.
        if (getPrincipalDisplayNameAttrAggregator().getValues().isEmpty()) {
            return Collections.emptyList();
        }

        // Sized for every entry, although disabled entries are skipped below.
        final Collection<String> returnValue = new ArrayList<>(getPrincipalDisplayNameAttrAggregator().getValues().size());

        for (final CFGPrincipalDisplayNameAttr element: getPrincipalDisplayNameAttrAggregator().getValues()) {
            // Disabled entries are left out here but stay in the aggregator, are still written to
            // XML and are returned by getAllPrincipalDisplayNameAttrs. Example: with "cn" enabled
            // and "mail" disabled, this returns [cn], while the All variant returns [cn, mail].
            if (element.isEnabled()) {
                returnValue.add(element.getName());
            }
        }

        // Read-only view; callers change the list through the set, add, remove and replace
        // methods.
        return Collections.unmodifiableCollection(returnValue);
    }

    /**
     * Unlike getPrincipalDisplayNameAttrs, this includes disabled entries, in aggregator order.
     */
    public Collection<? extends String> getAllPrincipalDisplayNameAttrs() {
        if (getPrincipalDisplayNameAttrAggregator().getValues().isEmpty()) {
            return Collections.emptyList();
        }

        final Collection<String> returnValue = new ArrayList<>(getPrincipalDisplayNameAttrAggregator().getValues().size());

        for (final CFGPrincipalDisplayNameAttr element: getPrincipalDisplayNameAttrAggregator().getValues()) {
            returnValue.add(element.getName());
        }

        return Collections.unmodifiableCollection(returnValue);
    }

    @Override
    public void setPrincipalDisplayNameAttrs(Collection<? extends String> v) {
        // Clears every existing entry, disabled ones included, so a null or empty argument leaves
        // the list empty. Re-added names become new entries that start enabled, so any earlier
        // disabled flag is lost.
        getPrincipalDisplayNameAttrAggregator().setValues(null);
        if(!CollectionUtil.isEmpty(v)){
            for(final String vv:v){
                // Each name goes through addPrincipalDisplayNameAttr, so names that fail its check
                // are dropped silently.
                addPrincipalDisplayNameAttr(vv);
            }
        }
    }

    public void addPrincipalDisplayNameAttr(String v) {
        // Names for which StringUtil.isDefined is false are ignored. New entries start enabled
        // because the name constructor passes true.
        if (StringUtil.isDefined(v)) {
            getPrincipalDisplayNameAttrAggregator().addValue(new CFGPrincipalDisplayNameAttr(v));
        }
    }

    public boolean removePrincipalDisplayNameAttr(String v) {
        // Removal is by ID, which for these entries is the name itself. Returns false when no
        // entry had that name.
        return getPrincipalDisplayNameAttrAggregator().removeValue(v)!=null;
    }

    public boolean replacePrincipalDisplayNameAttr(String oldValue, String newValue) {
        // The removal runs first and its result alone is returned. The new name is added even when
        // the old one was absent. Example: replacing "mail" with "email" when "mail" is missing
        // returns false but still adds "email".
        final boolean removeSuccessful=removePrincipalDisplayNameAttr(oldValue);
        addPrincipalDisplayNameAttr(newValue);
        return removeSuccessful;
    }

    /**********************    PUBLIC ACCESSOR METHODS END   **********************/


    /**********************    INTERFACE METHODS BEGIN    **********************/
    // Validation.
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS=
            CollectionUtil.finalCollection(
                    CFGPrincipalDisplayNameAttr.ELEMENT_DEF_ZERO_OR_MORE
            );

    /**
     * The parent's items come first and this class's child definition is appended. A null buffer
     * from the parent is passed through unchanged.
     */
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> buffer) {
        buffer=super.getValidationItems(buffer);

        if(null!=buffer){
            buffer.addAll(VALIDATION_DEFINITIONS);
        }

        return buffer;
    }

    @Override
    public void validate(final ValidationMessages messages) {
        // A disabled source adds no messages at all.
        if (isEnabled()) {
            // Messages from the parent checks and from each entry are recorded under this source's
            // context, which try-with-resources closes afterwards.
            try (final ValidationMessages subMessages= messages.pushContext(this))
            {
                super.validate(subMessages);
                // Runs each entry's own validate, which can disable an entry that reports errors.
                validate(subMessages,getPrincipalDisplayNameAttrAggregator());
            }
        }
    }

    @Override
    public void validate(final ReferenceResolver resolver,final ValidationMessages messages){
        if(isEnabled()){
            try (final ValidationMessages subMessages= messages.pushContext(this))
            {
                super.validate(resolver, subMessages);
                // Checks the optional single instance data store reference against the resolver,
                // after the parent's reference checks.
                getReferenceManager().validateOptionalSingleton(resolver, subMessages, ReferenceType.INSTANCE_DATA_STORE);
            }
        }
    }

    // Creation.

    @Override
    public Element createElement(final Document document){
        final Element element=super.createElement(document);
        // Attribute children are appended after everything the parent wrote, so they follow the
        // parent's content in the element.
        append(element, getPrincipalDisplayNameAttrAggregator());
        return element;
    }

    @Override
    public StringBuilder buildString(final StringBuilder sb,final int tabLevel){
        StringBuilder localSB=super.buildString(sb,tabLevel);

        // The label lists only enabled names, because it uses getPrincipalDisplayNameAttrs. If
        // every entry is disabled, the label is still written but has no names.
        if (!getPrincipalDisplayNameAttrAggregator().getValues().isEmpty())
        {StringUtil.toStringLabeled(localSB, "Principal display name attributes", getPrincipalDisplayNameAttrs(),tabLevel+1);}

        return localSB;
    }

    /**********************    INTERFACE METHODS END    **********************/


    protected static class CFGPrincipalDisplayNameAttr extends CFGXmlBase implements HasId, HasIsEnabled{

        /**
         * One tag name is shared by the element definition, the factory and the name constructor,
         * so parsing, validation and output agree.
         */
        private static final String TAG_NAME="PrincipalDisplayNameAttr";

        /**
         * Zero-or-more child definition, which the outer class adds to its validation items.
         */
        public static final ElementDefStaticChild ELEMENT_DEF_ZERO_OR_MORE=
                new ElementDefStaticChild(TAG_NAME,CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE);

        /**
         * The outer XML constructor uses this factory to turn each matching child element into an
         * entry.
         */
        private static final XMLBaseFactory<CFGPrincipalDisplayNameAttr> FACTORY=
                new CFGFactoryBase<CFGPrincipalDisplayNameAttr>(TAG_NAME){
                    @Override
                    public CFGPrincipalDisplayNameAttr newInstance(final Element element) {
                        return new CFGPrincipalDisplayNameAttr(element);
                    }};

        public static XMLBaseFactory<CFGPrincipalDisplayNameAttr> getFactory(){
            return FACTORY;
        }

        /**********************    FIELDS BEGIN    **********************/
        private final XmlHasIsEnabledImpl m_isEnabledImpl;
        /**
         * Serves both as the element text and as the ID the aggregator uses to find and remove
         * entries.
         */
        private final String m_name;
        /**********************    FIELDS END    **********************/


        /**********************    CONSTRUCTORS BEGIN  **********************/
        public CFGPrincipalDisplayNameAttr(final String name){
            super(TAG_NAME);
            // Entries created from a name start enabled.
            m_isEnabledImpl=new XmlHasIsEnabledImpl(this, true);
            m_name=name;
        }

        /**
         * Copy constructor.
         *
         * @param data The object to copy.
         */
        public CFGPrincipalDisplayNameAttr(final CFGPrincipalDisplayNameAttr data) {
            super(data);
            // Copies the source entry's enabled state instead of resetting it.
            m_isEnabledImpl=new XmlHasIsEnabledImpl(this,data.getIsEnabledImpl());
            m_name=data.getName();
        }

        private CFGPrincipalDisplayNameAttr(final Element element)
        {
            super(element);
            // The enabled state is taken from the element, with true passed as with the name
            // constructor.
            m_isEnabledImpl=new XmlHasIsEnabledImpl(this, true,element);
            // The name is the element's text content.
            m_name=XMLUtil.getText(element);
        }
        /**********************    CONSTRUCTORS END   **********************/


        /**********************    INTERFACE METHODS BEGIN    **********************/
        // Attributes.

        protected XmlHasIsEnabledImpl getIsEnabledImpl() { return m_isEnabledImpl; }

        @Override
        public boolean isEnabled() { return getIsEnabledImpl().isEnabled(); }

        public void setEnabled(final boolean enabled) { getIsEnabledImpl().setEnabled(enabled); }

        public String getName() { return m_name; }

        // HasId.

        public String getId() { return getName(); }

        // Validation.
        private static final Collection<? extends ValidationItem> VALIDATION_DEFS=
                CollectionUtil.finalCollection(
                        ATTR_DEF_ENABLED_DEFAULT_TRUE,
                        new ContentDefString()
                );

        /**
         * Adds the enabled attribute, with its default of true, and a string-content definition to
         * the parent's items.
         */
        @Override
        public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> buffer) {
            buffer=super.getValidationItems(buffer);

            if(null!=buffer){
                buffer.addAll(VALIDATION_DEFS);
            }

            return buffer;
        }

        @Override
        public void validate(final ValidationMessages messages) {
            // A disabled entry is skipped, so it cannot raise errors.
            if (isEnabled()) {
                // Uses a nested-entity context, so messages are tied to this entry inside the
                // owning source's context.
                try (final ValidationMessages subMessages= messages.pushNestedEntityContext(this))
                {
                    super.validate(subMessages);
                    // Passes this entry and its messages to ConfigUtil.disableIfError. Since the
                    // outer getter filters on isEnabled, an entry whose flag changes here drops
                    // out of getPrincipalDisplayNameAttrs.
                    ConfigUtil.disableIfError(this,subMessages);
                }
            }
        }

        // Creation.
        @Override
        public Element createElement(final Document document) {
            final Element element = super.createElement(document);

            // The enabled attribute is written before the name is set as the text content.
            getIsEnabledImpl().append(element);

            XMLUtil.setText(element,getName());

            return element;
        }

        @Override
        public StringBuilder buildString(final StringBuilder sb,final int tabLevel) {
            StringBuilder localSB=super.buildString(sb,tabLevel);

            StringUtil.toString(localSB,getIsEnabledImpl(),tabLevel+1);

            // The name is printed one level deeper than the entry's own header.
            StringUtil.toString(localSB,"Name", getName(),tabLevel+1);

            return localSB;
        }
        /**********************    INTERFACE METHODS END    **********************/
    }
}
