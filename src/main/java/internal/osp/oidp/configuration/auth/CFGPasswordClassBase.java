package internal.osp.oidp.configuration.auth;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.xml.schema.CFGDisplayLink;
import internal.osp.oidp.configuration.xml.schema.CFGDisplayLinkBase;
import internal.osp.oidp.configuration.xml.schema.CFGForgotPassword;
import internal.osp.oidp.configuration.xml.schema.CFGSignInHelp;
import internal.osp.oidp.configuration.xml.schema.HasDisplayLinks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for instances of CFGAuthMethod related to authentication classes which use a password
 */
public abstract class CFGPasswordClassBase extends CFGPasswordAuthenticationBase implements HasDisplayLinks
{
    /**
     * A single shared instance is returned whenever no sign-in help entry exists. Changing it
     * would affect every object without its own entry.
     */
    private static final CFGSignInHelp DEFAULT_SIGN_IN_HELP = new CFGSignInHelp();

    /**
     * Never null after construction, because the setter replaces null with an empty rule.
     */
    private CFGForgotPassword m_forgotPassword;

    /**
     * Holds both CFGSignInHelp and CFGDisplayLink entries in one list, in insertion order.
     */
    private final List<CFGDisplayLinkBase> m_displayLinks = new ArrayList<CFGDisplayLinkBase>();

    /**
     * Construct an instance of CFGPasswordClassBase
     * @param id the id of this object
     * @param name the display name of this object
     * @param tagName the tag name of the element this object represents
     */
    protected CFGPasswordClassBase(String id, String name, String tagName)
    {
        this(id, name, Collections.emptyList(), tagName);
    }

    /**
     * Construct an instance of CFGPasswordClassBase
     * @param id the id of this object
     * @param name the display name of this object
     * @param referenceTypes the types of references this object has
     * @param tagName the tag name of the element this object represents
     */
    protected CFGPasswordClassBase(String id, String name, Collection<? extends ReferenceType> referenceTypes, String tagName)
    {
        // A null referenceTypes is treated as no extra reference types.
        super(id, name, referenceTypes != null ? referenceTypes : Collections.emptyList(), tagName);
        // Installs an empty forgot-password rule so getForgotPassword never returns null.
        setForgotPassword(null);
    }

    /**
     * Copy constructor
     * @param obj CFGPasswordClassBase object to copy
     */
    protected CFGPasswordClassBase(CFGPasswordClassBase obj)
    {
        super(obj);
        // Builds a new CFGForgotPassword from the source's instead of reusing its reference, and
        // adds each link's duplicate().
        setForgotPassword(new CFGForgotPassword(obj.getForgotPassword()));
        for (CFGDisplayLinkBase link : obj.getDisplayLinks())
            addDisplayLink(link.duplicate());
    }

    /**
     * De-serialization constructor
     * @param element XML DOM element containing an instance of CFGPasswordClassBase
     */
    protected CFGPasswordClassBase(Element element)
    {
        this(element, Collections.emptyList());
    }

    /**
     * De-serialization constructor
     * @param element XML DOM element containing an instance of CFGPasswordClassBase
     * @param referenceTypes types of references this object has
     */
    protected CFGPasswordClassBase(Element element, Collection<? extends ReferenceType> referenceTypes)
    {
        super(element, referenceTypes != null ? referenceTypes : Collections.emptyList());
        setForgotPassword(newInstance(element, CFGForgotPassword.getFactory()));
        // Sign-in help and display link children are read into the same list.
        setDisplayLinks(newCollection(element, CFGSignInHelp.getFactory(), CFGDisplayLink.getFactory()));
    }

    public CFGForgotPassword getForgotPassword()
    {
        return m_forgotPassword;
    }

    /**
     * Set the forgot password configuration
     * @param forgotPassword the forgot password rules (null will initialize to an empty rule)
     */
    public void setForgotPassword(CFGForgotPassword forgotPassword)
    {
        m_forgotPassword = forgotPassword != null ? forgotPassword : new CFGForgotPassword();
    }

    @Override
    public Collection<? extends CFGDisplayLinkBase> getDisplayLinks()
    {
        // This is a read-only view. Changes must go through the add, remove, replace and set
        // methods.
        return Collections.unmodifiableCollection(m_displayLinks);
    }

    @Override
    public void setDisplayLinks(Collection<? extends CFGDisplayLinkBase> displayLinks)
    {
        CollectionUtil.copy(m_displayLinks, displayLinks);
    }

    @Override
    public void addDisplayLink(CFGDisplayLinkBase displayLink)
    {
        m_displayLinks.add(displayLink);
    }

    /**
     * Removes every link whose URL matches refId, not just the first one. Returns the last one
     * removed, or null if none matched.
     */
    @Override
    public CFGDisplayLinkBase removeDisplayLink(String refId)
    {
        CFGDisplayLinkBase removedLink = null;

        for (Iterator<CFGDisplayLinkBase> iterator = m_displayLinks.iterator(); iterator.hasNext(); )
        {
            CFGDisplayLinkBase node = iterator.next();
            if (StringUtil.areReferencesEqual(node.getUrl(), refId))
            {
                removedLink = node;
                iterator.remove();
            }
        }
        return removedLink;
    }

    /**
     * Same as above, but matching uses equals(). Returns the last removed entry, or null.
     */
    @Override
    public CFGDisplayLinkBase removeDisplayLink(CFGDisplayLinkBase displayLink)
    {
        CFGDisplayLinkBase result = null;

        for (Iterator<CFGDisplayLinkBase> iterator = m_displayLinks.iterator(); iterator.hasNext(); )
        {
            CFGDisplayLinkBase link = iterator.next();
            if (link.equals(displayLink))
            {
                result = link;
                iterator.remove();
            }
        }
        return result;
    }

    /**
     * The replacement is appended to the end of the list rather than put in the removed link's
     * position. It is added even when nothing matched.
     */
    @Override
    public CFGDisplayLinkBase replaceDisplayLink(CFGDisplayLinkBase replacementLink)
    {
        CFGDisplayLinkBase removedLink = removeDisplayLink(replacementLink.getUrl());
        addDisplayLink(replacementLink);
        return removedLink;
    }

    /**
     * Removes all entries equal to the given CFGDisplayLink and adds the new entity
     * to the end of the list.
     *
     * @param removeLink CFGDisplayLink object to remove
     * @param addLink CFGDisplayLink object to add to the end of the list
     * @return last removed entry
     */
    @Override
    public CFGDisplayLinkBase replaceDisplayLink(CFGDisplayLinkBase removeLink, CFGDisplayLinkBase addLink)
    {
        CFGDisplayLinkBase removedLink = removeDisplayLink(removeLink);
        addDisplayLink(addLink);
        return removedLink;
    }

    /**
     * Returns the first CFGSignInHelp in list order.
     */
    @Override
    public CFGSignInHelp getSignInHelp()
    {
        for (CFGDisplayLinkBase link : getDisplayLinks())
        {
            if (link instanceof CFGSignInHelp)
                return (CFGSignInHelp)link;
        }
        return DEFAULT_SIGN_IN_HELP;
    }

    /**
     * Replaces the first CFGSignInHelp entry in place, keeping its position, and removes any later
     * ones. Passing null removes them all.
     */
    @Override
    public void setSignInHelp(CFGSignInHelp signInHelp)
    {
        for (ListIterator<CFGDisplayLinkBase> iterator = m_displayLinks.listIterator(); iterator.hasNext(); )
        {
            CFGDisplayLinkBase link = iterator.next();
            if (link instanceof CFGSignInHelp)
            {
                if (signInHelp != null)
                {
                    iterator.set(signInHelp);
                    // Clearing the argument makes every later sign-in help entry fall into the
                    // remove branch.
                    signInHelp = null;
                }
                else iterator.remove();
            }
        }
        if (signInHelp != null)
            m_displayLinks.add(signInHelp);
    }

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(
                    CFGForgotPassword.ELEMENT_DEF_ZERO_OR_ONE,
                    CFGDisplayLink.ELEMENT_DEF_ZERO_OR_ONE,
                    CFGSignInHelp.ELEMENT_DEF_ZERO_OR_ONE
            );

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
    {
        items = super.getValidationItems(items);
        if (null != items)
            items.addAll(VALIDATION_DEFINITIONS);
        return items;
    }

    @Override
    public void validate(ValidationMessages messages)
    {
        // A disabled object is not validated at all, including the superclass checks.
        if (isEnabled())
        {
            // Child messages are recorded under this object's context. The context is closed when
            // the block exits.
            try (ValidationMessages childMessages = messages.pushContext(this))
            {
                super.validate(childMessages);
                // An empty rule is skipped here, matching createElement, which does not write it.
                if (!getForgotPassword().isEmpty())
                    validate(childMessages, getForgotPassword());
            }
        }
    }

    @Override
    public Element createElement(Document document)
    {
        Element element = super.createElement(document);
        // An empty rule is not written. On read, setForgotPassword turns a null result back into
        // an empty rule.
        if (!getForgotPassword().isEmpty())
            append(element, getForgotPassword());
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder builder, int levels)
    {
        builder = super.buildString(builder, levels);
        if (!getForgotPassword().isEmpty())
            StringUtil.toString(builder, getForgotPassword(), levels + 1);
        return builder;
    }
}
