package internal.osp.oidp.configuration.auth.importedprincipal;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.authsource.importedprincipal.CFGImportedPrincipalAuthenticationSource;
import internal.osp.oidp.configuration.xml.schema.CFGContractExecutableBase;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Use an authenticated request identity to identify a tenant user.
 */
@SuppressWarnings("WeakerAccess")
public class CFGImportPrincipal
extends CFGContractExecutableBase
{

    /* <ImportPrincipal usernameAttr="identity[contact.email]" /> */
    private static final String TAG_NAME= "ImportPrincipal";
    /**
     * Fully qualified name of the runtime class for this configuration. It is kept as a string and
     * handed out by getJavaClass, so a rename of that class must be mirrored here.
     */
    private static final String IMPLEMENTATION_CLASS= "internal.osp.oidp.service.authentication.importedprincipal.ImportPrincipal";

    private static final String ATTR_USERNAME_ATTR= "usernameAttr";

    public static final String DEFAULT_USERNAME_ATTR= "identity[contact.email]";

    /**
     * Base definitions of factory constants.
     */
    private static final XMLBaseFactory<CFGImportPrincipal> FACTORY=
            new CFGFactoryBase<CFGImportPrincipal>(TAG_NAME)
            {
                @Override
                public CFGImportPrincipal newInstance(Element xmlContainer)
                {
                    return new CFGImportPrincipal(xmlContainer);
                }
            };

    /**
     * Gets the factory to create instances of this type from an XML node.
     *
     * @return The factory
     */
    public static XMLBaseFactory<CFGImportPrincipal> getFactory()
    {
        return (FACTORY);
    }

    /* attributes */
    private String m_usernameAttr;

    /**
     * Creates a new <code>CFGImportPrincipal</code> object.
     *
     * @param configId The configuration ID
     * @param displayName A display name given to the configuration
     */
    public CFGImportPrincipal(String configId, String displayName)
    {
        super(configId,displayName,Collections.emptyList(),TAG_NAME);

        // Passing null on purpose routes through the setter's fallback, so a new instance starts
        // with DEFAULT_USERNAME_ATTR rather than null.
        setUsernameAttr(null);
    }

    /**
     * Creates a copy of the given instance.
     *
     * @param p The object to be cloned
     */
    public CFGImportPrincipal(CFGImportPrincipal p)
    {
        super(p);

        setUsernameAttr(p.getUsernameAttr());
    }

    /**
     * Creates a new instance from the given XML node.
     *
     * @param xmlNode The source node.
     */
    private CFGImportPrincipal(Element xmlNode)
    {
        super(xmlNode,Collections.emptyList());

        // When the attribute is absent from the XML, the setter stores DEFAULT_USERNAME_ATTR
        // instead.
        setUsernameAttr(XMLUtil.getAttributeNS(xmlNode,Namespace.NULL,ATTR_USERNAME_ATTR));
    }

    @Override
    public String getJavaClass()
    {
        return (IMPLEMENTATION_CLASS);
    }

    /**
     * Gets the reference ID of the authentication source of this entity.
     *
     * @return The reference ID of the singleton resource
     */
    public String getAuthSourceRefId()
    {
        return (getReferenceManager().getSingletonRefId(ReferenceType.AUTHENTICATION_SOURCE));
    }
    /**
     * Sets the given reference ID as the single authentication source for this entity.
     *
     * @param refId The reference ID
     */
    public void setAuthSourceRefId(String refId)
    {
        // Sets the single authentication-source reference of this entity; validate later checks it
        // as a singleton.
        getReferenceManager().setSingletonRefId(refId,ReferenceType.AUTHENTICATION_SOURCE);
    }

    /**
     * Gets the attribute name that will contain the incoming username.
     *
     * @return The name
     */
    public String getUsernameAttr()
    {
        return (m_usernameAttr);
    }
    /**
     * Sets the name of the attribute containing the incoming username.
     *
     * @param name The name
     */
    public void setUsernameAttr(String name)
    {
        // A name that StringUtil.isDefined rejects, including null, falls back to the default.
        // Every constructor calls this setter, so getUsernameAttr never returns null.
        m_usernameAttr= StringUtil.isDefined(name) ? name : DEFAULT_USERNAME_ATTR;
    }

    /* inherited methods */
    @Override
    public void validate(ReferenceResolver resolver, ValidationMessages messages)
    {
        // A disabled configuration is not validated at all, including its authentication-source
        // reference.
        if (isEnabled())
        {
            // try-with-resources closes the pushed context even when a check throws, so messages
            // from later siblings are not nested under this entity.
            try (ValidationMessages m= messages.pushContext(this))
            {
                super.validate(resolver,m);

                // The singleton check runs before resolution, so a missing or repeated reference
                // is reported before the resolver is asked for its type.
                getReferenceManager().validateSingleton(resolver,m,ReferenceType.AUTHENTICATION_SOURCE);

                // The referenced source is resolved as a CFGImportedPrincipalAuthenticationSource.
                resolver.resolve(getAuthSourceRefId(),ReferenceType.AUTHENTICATION_SOURCE,CFGImportedPrincipalAuthenticationSource.class);
            }
        }
    }

    /*
    /* validation
    /*
    /******************************************************/

    private static final Collection<? extends ValidationItem> VALIDATION_DEFS=
            CollectionUtil.finalCollection(new AttrDefString[] {new AttrDefString(ATTR_USERNAME_ATTR)});

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> collection)
    {
        final Collection<ValidationItem> c=
                super.getValidationItems(collection);

        // The base class may return null; this class then adds nothing.
        if (null!=c)
            c.addAll(VALIDATION_DEFS);

        return (c);
    }

    @Override
    public Element createElement(Document xmlFactory)
    {
        final Element e=
                super.createElement(xmlFactory);

        // The value is never null because of the setter's default. A file that omitted
        // usernameAttr is therefore written back with the default stated explicitly.
        XMLUtil.setAttributeNS(e,
                               Namespace.NULL,
                               ATTR_USERNAME_ATTR,
                               getUsernameAttr());

        return (e);
    }

    @Override
    public StringBuilder buildString(StringBuilder out,
                                     int indent)
    {
        StringUtil.toStringSimpleClass(out,this,indent);

        StringUtil.toString(out,
                            "Username attribute",
                            getUsernameAttr(),
                            1+indent);

        return (out);
    }
}
