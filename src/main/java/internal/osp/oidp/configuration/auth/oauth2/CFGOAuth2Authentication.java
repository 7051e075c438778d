package internal.osp.oidp.configuration.auth.oauth2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* Describes a tenant instance of an OAUTH2 authentication implementation.
*/
public class CFGOAuth2Authentication
extends CFGOAuth2AuthenticationBase
{

    /*
    /* <OAuth2Authentication target="" useLandingPage="false" pictureUrlTemplate="">
    /*
    /***************************************************************************************************************/
    private static final String TAG_NAME= "OAuth2Authentication";
    private static final String TAG_SCOPE= "Scope";
    private static final String TAG_PICTURE_FIELD= "PictureField";
    private static final String ATTR_PICTURE_URL_TEMPLATE= "pictureUrlTemplate";

    private static final String IMPLEMENTATION_CLASS= "internal.osp.oidp.service.authentication.classes.oauth2.OAuth2AuthenticationClass";

    /**
     * Base definitions of factory constants.
     */
    private static final XMLBaseFactory<CFGOAuth2Authentication> FACTORY=
            new CFGFactoryBase<CFGOAuth2Authentication>(TAG_NAME)
            {
                @Override
                public CFGOAuth2Authentication newInstance(Element xmlContainer)
                {
                    // The XML constructor is private and reached only through this factory.
                    return new CFGOAuth2Authentication(xmlContainer);
                }
            };

    /**
     * Gets the factory to create instances of this type from an XML node.
     *
     * @return The factory
     */
    public static XMLBaseFactory<CFGOAuth2Authentication> getFactory()
    {
        return (FACTORY);
    }

    /* attributes and elements */
    //pictureUrlTemplate
    private String m_pictureUrlTemplate;

    //PictureField*
    private final Collection<String> m_pictureFieldNames=
            new TreeSet<>(StringUtil.CASE_IGNORE_COMPARATOR);

    //Scope*
    private final Collection<String> m_scopeValues=
            new LinkedHashSet<>();

    /**
     * Creates a new instance.
     *
     * @param configId The configuration ID
     * @param displayName A display name given to the configuration
     */
    @SuppressWarnings("WeakerAccess")
    public CFGOAuth2Authentication(String configId,
                                   String displayName)
    {
        super(configId,displayName,TAG_NAME);
    }

    /**
     * Creates a copy of the given instance.
     *
     * @param o The instance to copy.
     */
    public CFGOAuth2Authentication(CFGOAuth2Authentication o)
    {
        super(o);

        setPictureUrlTemplate(o.getPictureUrlTemplate());
        // Scope values go into this instance's own final LinkedHashSet. The copy never shares the
        // set object with o, and scopes keep their order.
        setScopeValues(o.getScopeValues());
        // Picture field names go into a TreeSet with a case-ignoring comparator. "Email" and
        // "email" are one entry, and iteration is sorted, not in insertion order.
        setPictureFieldNames(o.getPictureFieldNames());
    }

    /**
     * Creates an instance from the given configuration node.
     *
     * @param xmlNode The source node
     */
    private CFGOAuth2Authentication(Element xmlNode)
    {
        super(xmlNode);

        setPictureUrlTemplate(XMLUtil.getAttributeNS(xmlNode,Namespace.NULL,ATTR_PICTURE_URL_TEMPLATE));
        // Scope elements are read in document order, and the LinkedHashSet keeps that order. A
        // second identical scope is dropped.
        setScopeValues(XMLUtil.getAllNS(xmlNode,getNamespace(),TAG_SCOPE));
        setPictureFieldNames(XMLUtil.getAllNS(xmlNode,getNamespace(),TAG_PICTURE_FIELD));
    }

    @Override
    public String getJavaClass()
    {
        return (IMPLEMENTATION_CLASS);
    }

    /**
     * Gets the collection of scopes to send in the login request.
     *
     * @return The collection
     */
    public Collection<? extends String> getScopeValues()
    {
        // Read-only view of the live set. It reflects later changes, but callers must use the add,
        // remove and set methods to change it.
        return (Collections.unmodifiableCollection(m_scopeValues));
    }
    /**
     * Sets the collection of scopes to send in the login request.
     *
     * @param scopes The source collection
     */
    public void setScopeValues(Collection<? extends String> scopes)
    {
        // The field is final, so the same set object is kept and only its contents come from
        // scopes.
        CollectionUtil.copy(m_scopeValues,scopes);
    }
    /**
     * Adds a scope value to the login request.
     *
     * @param scope The value to add.
     */
    public void addScopeValue(String scope)
    {
        // An undefined scope is ignored silently, and an exact duplicate leaves the set unchanged.
        if (StringUtil.isDefined(scope))
            m_scopeValues.add(scope);
    }
    /**
     * Removes the given scope value from the login request.
     *
     * @param scope The value to remove
     *
     * @return <code>true</code> if it was removed; <code>false</code> otherwise
     */
    public boolean removeScopeValue(String scope)
    {
        return (m_scopeValues.remove(scope));
    }
    /**
     * Replaces an existing scope value with the given value.
     *
     * @param oldScope The existing value to remove
     * @param newScope The value to add
     *
     * @return <code>true</code> if the old value was removed; <code>false</code> otherwise
     */
    public boolean replaceScopeValue(String oldScope,
                                     String newScope)
    {
        // Remove first, then add. The new value is added even when oldScope was absent, and the
        // result reports only the removal.
        final boolean removed=
                removeScopeValue(oldScope);

        // The added value goes to the end of the order. Replacing "email" in [openid, email,
        // profile] with "mail" gives [openid, profile, mail]. If newScope is undefined, oldScope
        // is only removed.
        addScopeValue(newScope);

        return (removed);
    }

    /**
     * Gets a custom picture URL template when fields are used to build it.
     *
     * @return The template
     */
    public String getPictureUrlTemplate()
    {
        return (m_pictureUrlTemplate);
    }
    /**
     * Sets a custom picture URL template when fields are used to build it.
     *
     * @param template The template
     */
    public void setPictureUrlTemplate(String template)
    {
        // No default or check is applied. Null is kept as is.
        m_pictureUrlTemplate=
                template;
    }

    /**
     * Gets the collection of picture field names.
     *
     * @return The collection
     */
    public Collection<? extends String> getPictureFieldNames()
    {
        return (Collections.unmodifiableCollection(m_pictureFieldNames));
    }
    /**
     * Sets the collection of picture field names.
     *
     * @param tags The collection
     */
    public void setPictureFieldNames(Collection<? extends String> tags)
    {
        CollectionUtil.copy(m_pictureFieldNames,tags);
    }
    /**
     * Adds the given tag to the collection of tags.
     *
     * @param tagName The name to add
     */
    public void addPictureFieldName(String tagName)
    {
        // An undefined name is ignored. A name differing from an existing one only in case is
        // treated as a duplicate and not added.
        if (StringUtil.isDefined(tagName))
            m_pictureFieldNames.add(tagName);
    }
    /**
     * Removes the given tag from the collection of tags.
     *
     * @param tagName The name to remove
     *
     * @return <code>true</code> if it was removed; <code>false</code> otherwise
     */
    public boolean removePictureFieldName(String tagName)
    {
        // Removal matches without regard to case, so "EMAIL" removes "email".
        return (m_pictureFieldNames.remove(tagName));
    }
    /**
     * Replaces the given field with another one in the list.
     *
     * @param oldTagName The name to remove
     * @param newTagName The name to add
     *
     * @return <code>true</code> if the old tag existed; <code>false</code> otherwise
     */
    public boolean replacePictureFieldName(String oldTagName,
                                           String newTagName)
    {
        // Because matching ignores case, replacing "email" with "Email" first removes the old
        // entry, and the set then holds the new spelling "Email".
        final boolean exists=
                removePictureFieldName(oldTagName);

        addPictureFieldName(newTagName);

        return (exists);
    }
    /**
     * Determines if the given value exists in the collection of fields.
     *
     * @param tagName Value to locate
     *
     * @return <code>true</code> if it exists; <code>false</code> otherwise
     */
    public boolean isPictureFieldName(String tagName)
    {
        // contains goes through the set's comparator, so this check also ignores case.
        return (getPictureFieldNames().contains(tagName));
    }

    /*
    /* validation
    /*
    /******************************************************/

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS=
            CollectionUtil.finalCollection(new ValidationItem[] {
                    new AttrDefString(ATTR_PICTURE_URL_TEMPLATE),
                    new ElementDefStaticChild(TAG_SCOPE,CFGOConstants.CFGO_NS,Cardinality.ZEROORMORE),
                    new ElementDefStaticChild(TAG_PICTURE_FIELD,CFGOConstants.CFGO_NS,Cardinality.ZEROORMORE)});

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> collection)
    {
        final Collection<ValidationItem> c=
                super.getValidationItems(collection);

        // The base class may return null; then nothing is added.
        if (null!=c)
            c.addAll(VALIDATION_DEFINITIONS);

        return (c);
    }

    @Override
    public Element createElement(Document xmlFactory)
    {
        // The base element already carries target and useLandingPage. The attributes and child
        // elements of this class are added after them.
        final Element e=
                super.createElement(xmlFactory);

    /* set attributes */
    /* picture URL template */

        XMLUtil.setAttributeNS(e,Namespace.NULL,ATTR_PICTURE_URL_TEMPLATE,getPictureUrlTemplate());

    /* child elements */
    /* scopes */

        XMLUtil.setAllNS(e,getNamespace(),TAG_SCOPE,getScopeValues());

    /* tag names */

        XMLUtil.setAllNS(e,getNamespace(),TAG_PICTURE_FIELD,getPictureFieldNames());

        return (e);
    }

    @Override
    public StringBuilder buildString(StringBuilder out,
                                     int indent)
    {
        final StringBuilder b=
                super.buildString(out,indent);

        // Scopes are printed in request order. Picture field names come later in sorted order.
        StringUtil.toStringLabeled(b,TAG_SCOPE,getScopeValues(),1+indent);

        StringUtil.toString(b,
                            "Picture URL template",
                            getPictureUrlTemplate(),
                            1+indent);

        StringUtil.toStringLabeled(b,
                                   "Picture field names",
                                   getPictureFieldNames(),
                                   1+indent);

        return (b);
    }
}
