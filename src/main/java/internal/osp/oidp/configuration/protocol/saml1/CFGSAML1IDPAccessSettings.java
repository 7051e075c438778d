/*
 * Holds the SAML 1 access settings used on the identity-provider side. On top of the inherited
 * settings it adds a templated "target" attribute and an ordered, duplicate-free set of
 * StatementReference child values. Instances are parsed from an element, copied, or merged from a
 * template through applyTemplate. XML output, validation items and the debug string all extend the
 * superclass's versions, with the inherited content first.
 */
package internal.osp.oidp.configuration.protocol.saml1;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateStringValue;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGIdFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGSAML1IDPAccessSettings extends CFGSAML1AccessSettings<CFGSAML1IDPAccessSettings>
{
    private static final String TAG_NAME = "AccessSettings";

    private static final String ATTR_TARGET  = "target";

    private static final String TAG_STATEMENT_REF  = "StatementReference";
    
    private static final XMLBaseFactory<CFGSAML1IDPAccessSettings> FACTORY = new CFGFactoryBase<CFGSAML1IDPAccessSettings>(TAG_NAME)
    {
        @Override
        public CFGSAML1IDPAccessSettings newInstance(Element element)
        {
            return new CFGSAML1IDPAccessSettings(element);
        }
    };

    public static XMLBaseFactory<CFGSAML1IDPAccessSettings> getFactory()
    {
        return FACTORY;
    }

    private final TemplateStringValue m_target = new TemplateStringValue(ATTR_TARGET);
    /**
     * LinkedHashSet keeps insertion order and drops repeats. For example, adding "a", "b", "a"
     * stores "a", "b", and they are written to XML in that order.
     */
    private final Collection<String>  m_statementRefs      = new LinkedHashSet<>();

    public CFGSAML1IDPAccessSettings()
    {
        super(TAG_NAME);
    }
    
    public CFGSAML1IDPAccessSettings(CFGSAML1IDPAccessSettings other)
    {
        super(other);
        // Copies the target state from other instead of sharing other's TemplateStringValue
        // object.
        getTargetValue().copy(other.getTargetValue());
        setRequestStatementReferences(other.getRequestStatementReferences());
    }

    private CFGSAML1IDPAccessSettings(Element input)
    {
        super(input);
        getTargetValue().set(input);
        // Reads every StatementReference child in this element's namespace.
        setRequestStatementReferences(XMLUtil.getAllNS(input, getNamespace(), TAG_STATEMENT_REF));
    }
    
    @Override
    public CFGSAML1IDPAccessSettings cloneTemplate()
    {
        // Returns a new instance built by the copy constructor.
        return new CFGSAML1IDPAccessSettings(this);
    }

    protected TemplateStringValue getTargetValue()
    {
        return m_target;
    }
    
    @Override
    public boolean isEmpty()
    {
        // Empty only when the inherited parts are empty, target is unset and there are no
        // statement references.
        return super.isEmpty() &&
               !getTargetValue().isSet() &&
                CollectionUtil.isEmpty(getRequestStatementReferences());
    }

    @Override
    public void applyTemplate(CFGSAML1IDPAccessSettings template)
    {
        super.applyTemplate(template);
        // Statement references are merged rather than replaced: the template's values are added
        // after the current ones, and the set drops repeats. For example, own {x} merged with
        // template {y, x} gives {x, y}.
        getTargetValue().applyTemplate(template.getTargetValue());
        for (String tmplateStatementRef : template.getRequestStatementReferences())
            addRequestStatementReference(tmplateStatementRef);
    }

    public String getTarget()
    {
        return getTargetValue().get();
    }

    public void setTarget(String target)
    {
        getTargetValue().set(target);
    }

    public Collection<? extends String> getRequestStatementReferences()
    {
        // Read-only view over the live set; later additions show through it.
        return Collections.unmodifiableCollection(m_statementRefs);
    }

    public void setRequestStatementReferences(
            Collection<? extends String> otherStatementRefs)
    {
        // Values go straight to CollectionUtil.copy and do not pass the isDefined filter that
        // addRequestStatementReference applies.
        CollectionUtil.copy(m_statementRefs, otherStatementRefs);
    }

    public void addRequestStatementReference(String value)
    {
        // Values that fail StringUtil.isDefined are ignored silently.
        if (StringUtil.isDefined(value))
            m_statementRefs.add(value);
    }

    public boolean removeRequestStatementReference(String value)
    {
        return m_statementRefs.remove(value);
    }
    
    /**
     * Schema rules: an optional target attribute, zero or more StatementReference children in the
     * CFGO namespace, and at most one id-format element.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
        new AttrDefString(ATTR_TARGET),

        new ElementDefStaticChild(TAG_STATEMENT_REF, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE),
        CFGIdFormat.ELEMENT_DEF_ZERO_OR_ONE
    );

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items)
    {
        Collection<ValidationItem> allItems = super.getValidationItems(items);
        if (null != allItems)
            allItems.addAll(VALIDATION_DEFINITIONS);
        return allItems;
    }

    @Override
    public Element createElement(Document doc)
    {
        Element element = super.createElement(doc);
        getTargetValue().append(element);
        // Each reference becomes its own child element, in set order.
        XMLUtil.appendChildrenNS(element, getNamespace(), TAG_STATEMENT_REF, getRequestStatementReferences());
        return element;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int level)
    {
        sb = super.buildString(sb, level);
        StringUtil.toString(sb, "Target", getTargetValue(), level + 1);
        StringUtil.toStringLabeled(sb, "Request statement references", getRequestStatementReferences(), level + 1);
        return sb;
    }
}
