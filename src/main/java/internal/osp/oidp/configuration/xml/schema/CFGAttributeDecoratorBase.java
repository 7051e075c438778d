/*
 * Adds an optional decorator ID to a configuration attribute element in the CFGAttributeBase
 * hierarchy, with T as the concrete subclass type. The ID is fixed by a constructor, taken from an
 * argument, another instance, or the element's "decorator" attribute in the null namespace, and is
 * only read after that. Each override calls the superclass first and then adds the decorator to
 * the validation definitions, the written element, the debug string, equality and the hash code.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGAttributeDecoratorBase<T extends CFGAttributeDecoratorBase<T>>
extends CFGAttributeBase<T>
{
    protected CFGAttributeDecoratorBase(final String xmlTagName)
    {
        // Delegates with a null decorator ID, so instances built this way carry none.
        this(xmlTagName, null);
    }

    /**
     * Create a new decorator.
     *
     * @param xmlTagName   XML tag name
     * @param decoratorId  Decorator ID
     */
    protected CFGAttributeDecoratorBase(final String xmlTagName, final String decoratorId)
    {
        super(xmlTagName);
        m_decorator = StringUtil.notEmpty(decoratorId);
    }

    /**
     * Copy constructor.
     *
     * @param other  Instance to copy
     */
    protected CFGAttributeDecoratorBase(final CFGAttributeDecoratorBase<?> other)
    {
        super(other);
        m_decorator = other.getDecorator();
    }

    /**
     * DOM element constructor.
     *
     * @param element  DOM element to use
     */
    protected CFGAttributeDecoratorBase(final Element element)
    {
        super(element);
        // Reads the same unnamespaced "decorator" attribute that createElement writes, so an
        // instance written to XML and read back keeps its ID.
        m_decorator = XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_DECORATOR);
    }

    /*--------------------------------------------------------------------------------------------
     * Decorator
    --------------------------------------------------------------------------------------------*/

    private static final String ATTR_DECORATOR = "decorator";

    /**
     * Final and set once per constructor, so the decorator cannot change after construction.
     */
    private final String m_decorator;

    /**
     * Get the decorator ID.
     *
     * @return  Decorator ID, or <b>null</b>
     */
    public String getDecorator()
    {
        return m_decorator;
    }

    /*--------------------------------------------------------------------------------------------
     * Validation
    --------------------------------------------------------------------------------------------*/

    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
        CollectionUtil.finalCollection(
            new AttrDefString(ATTR_DECORATOR));

    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> items)
    {
        final Collection<ValidationItem> results = super.getValidationItems(items);
        // The superclass may return null; then nothing is added and the null is passed on to the
        // caller.
        if (null != results)
        {
            results.addAll(VALIDATION_DEFINITIONS);
        }
        return results;
    }

    /*--------------------------------------------------------------------------------------------
     * XML
    --------------------------------------------------------------------------------------------*/

    @Override
    public Element createElement(
        final Document document)
    {
        final Element element = super.createElement(document);
        // Added after the superclass has built the element, so the decorator sits alongside the
        // inherited attributes on the same element.
        XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_DECORATOR, getDecorator());
        return element;
    }

    /*--------------------------------------------------------------------------------------------
     * toString
    --------------------------------------------------------------------------------------------*/

    @Override
    public StringBuilder buildString(
        final StringBuilder builder,
        final int indent)
    {
        final StringBuilder result = super.buildString(builder, indent);
        // Indent plus one nests the decorator line under the superclass's output for this object.
        StringUtil.toString(result, "Decorator", getDecorator(), indent + 1);
        return result;
    }

    /*--------------------------------------------------------------------------------------------
     * equals
    --------------------------------------------------------------------------------------------*/

    @Override
    public boolean equals(
        final Object that)
    {
        if (this == that)
        {
            return true;
        }
        // The decorator is compared only when the inherited fields already match, and the
        // instanceof check lets the cast below go through for any subclass.
        if (super.equals(that)
            && that instanceof CFGAttributeDecoratorBase<?> )
        {
            return StringUtil.areReferencesEqual(getDecorator(), ((CFGAttributeDecoratorBase<?>)that).getDecorator());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Mixes in the same decorator ID that equals compares, so objects that are equal also get
        // equal hash codes.
        return HashCodeUtil.hash(super.hashCode(), getDecorator());
    }
}
