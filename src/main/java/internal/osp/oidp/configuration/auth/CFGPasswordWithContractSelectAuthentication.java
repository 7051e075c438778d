/*
 * Holds configuration for a password authentication that can also point at authentication
 * contracts, adding one boolean flag, showContractSelectOnly, to the password, forgot-password and
 * display-link settings of its base classes. The id/name constructor and the XML element
 * constructor both pass AUTH_CONTRACT as an extra reference type, and every contract id method
 * works through the inherited reference manager under that type. Validation items, XML output and
 * string output each take the superclass result first and then add this class's single attribute,
 * so the flag always comes after the inherited data.
 */
package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Configuration information for an instance of password authentication
 */
public class CFGPasswordWithContractSelectAuthentication extends CFGPasswordClassBase
{
    private static final String TAG_NAME = "PasswordWithContractSelectAuthentication";

    private static final String ATTR_SHOW_CONTRACT_SELECT_ONLY = "showContractSelectOnly";

    /**
     * Returned unchanged by getJavaClass for every instance of this configuration type.
     */
    private static final String IMPLEMENTATION_CLASS = "internal.osp.oidp.service.authentication.classes.system.PasswordWithContractSelectClass";

    /**
     * Given to the id/name and element constructors so contract references are tracked alongside
     * any inherited reference types.
     */
    private static final Collection<? extends ReferenceType> ADDITIONAL_REFERENCE_TYPES =
            CollectionUtil.finalCollection(ReferenceType.AUTH_CONTRACT);

    /**
     * Builds instances through the private element constructor, which code outside the class
     * cannot call directly.
     */
    private static final XMLBaseFactory<CFGPasswordWithContractSelectAuthentication> FACTORY =
            new CFGFactoryBase<CFGPasswordWithContractSelectAuthentication>(TAG_NAME)
            {
                @Override
                public CFGPasswordWithContractSelectAuthentication newInstance(Element element)
                {
                    return new CFGPasswordWithContractSelectAuthentication(element);
                }
            };

    /**
     * Get an object which creates an instance of this object from an XML DOM Element
     * @return factory
     */
    public static XMLBaseFactory<CFGPasswordWithContractSelectAuthentication> getFactory()
    {
        return FACTORY;
    }

    /**
     * Starts as false, the same default used when reading, validating and writing the attribute.
     */
    private boolean m_showContractSelectOnly = false;

    /**
     * Construct an instance of CFGPasswordWithContractSelectAuthentication
     * @param id the id
     * @param name the display name
     */
    public CFGPasswordWithContractSelectAuthentication(String id, String name)
    {
        super(id, name, ADDITIONAL_REFERENCE_TYPES, TAG_NAME);
    }

    /**
     * Copy constructor
     * @param obj the object to copy
     */
    public CFGPasswordWithContractSelectAuthentication(CFGPasswordWithContractSelectAuthentication obj)
    {
        super(obj);
        setShowContractSelectOnly(obj.isShowContractSelectOnly());
    }

    /**
     * De-serialization constructor
     * @param element XML DOM element containing an instance of CFGPasswordWithContractSelectAuthentication
     */
    private CFGPasswordWithContractSelectAuthentication(Element element)
    {
        super(element, ADDITIONAL_REFERENCE_TYPES);
        // The flag is false when the element carries no showContractSelectOnly attribute.
        setShowContractSelectOnly(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_SHOW_CONTRACT_SELECT_ONLY, false));
    }

    @Override
    public String getJavaClass()
    {
        return IMPLEMENTATION_CLASS;
    }

    public boolean isShowContractSelectOnly() {
        return m_showContractSelectOnly;
    }

    public void setShowContractSelectOnly(boolean showContractSelectOnly) {
        this.m_showContractSelectOnly = showContractSelectOnly;
    }

    public Collection<? extends String> getContractRefIds()
    {
        return getReferenceManager().getRefIds(ReferenceType.AUTH_CONTRACT);
    }

    public void setContractRefIds(Collection<? extends String> refIds)
    {
        getReferenceManager().setRefIds(refIds, ReferenceType.AUTH_CONTRACT);
    }

    public void addContractRefId(String refId)
    {
        getReferenceManager().addReference(refId, ReferenceType.AUTH_CONTRACT);
    }

    public boolean removeContractRefId(String refId)
    {
        // Gives true only when removeReference returns a non-null result; a null result becomes
        // false.
        return getReferenceManager().removeReference(refId, ReferenceType.AUTH_CONTRACT) != null;
    }

    /**
     * Replaces the existing Authentication Contract with the specified authCtxRefId with a new id
     * @param authCtxRefId Authentication Contract to replace.
     * @param withAuthCtxRefId Authentication Contract ref id to replace with.
     * @return returns true if found & replaced an existing authCtxRefId or false otherwise
     */
    public boolean replaceContractRefId(String authCtxRefId, String withAuthCtxRefId)
    {
        // Removal runs before adding, and the new id is added even when the old one is not found,
        // so a false result still leaves withAuthCtxRefId added. For example, replacing an absent
        // id A with B returns false but adds B.
        final boolean removedAuthCtxRefId = removeContractRefId(authCtxRefId);
        addContractRefId(withAuthCtxRefId);
        return removedAuthCtxRefId;
    }

    /**
     * Holds only this class's attribute; inherited definitions are added by the superclass calls
     * in getValidationItems.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(
                    new AttrDefBoolean(ATTR_SHOW_CONTRACT_SELECT_ONLY).defaultValue(false)
            );
    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
    {
        items = super.getValidationItems(items);
        // If the superclass returns null, nothing is added and null is passed back to the caller.
        if (null != items)
            items.addAll(VALIDATION_DEFINITIONS);
        return items;
    }

    @Override
    public Element createElement(Document document)
    {
        Element element = super.createElement(document);
        // Set on the element after the superclass has filled in its own attributes and children.
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_SHOW_CONTRACT_SELECT_ONLY, isShowContractSelectOnly(), false);
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int levels)
    {
        builder = super.buildString(builder, levels);
        // Indented one level below the given level, like the entries written by the base classes.
        StringUtil.toString(builder, "Show contract select only", isShowContractSelectOnly(), levels + 1);
        return builder;
    }
}
