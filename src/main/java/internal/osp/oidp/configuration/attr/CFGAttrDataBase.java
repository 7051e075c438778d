package internal.osp.oidp.configuration.attr;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.ReferenceManager;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.xml.schema.CFGAttributeMapping;
import internal.osp.oidp.configuration.xml.schema.CFGBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base implementation of {@linkplain CFGAttrData} supplied for convenience.
 * <br/>This implementation encapsulates an enabled flag, a data source
 * reference, attribute mapping and child references to other executable
 * configuration objects.
 * 
 * @see CFGOReference
 */
public abstract class CFGAttrDataBase
		extends CFGBase
		implements CFGAttrData
{
	// define constants
	private static final Collection<? extends ReferenceType> BASE_REFERENCE_TYPES = CollectionUtil.finalCollection(new ReferenceType[] {ReferenceType.DATA_SOURCE});
	
	// define fields
	private final XmlHasIsEnabledImpl m_isEnabledImpl;
	private final ReferenceManager    m_referenceManager;
	/**
	 * Never null once construction finishes, because setAttributeMapping substitutes an empty
	 * instance for null. createElement and buildString rely on this.
	 */
	private CFGAttributeMapping       m_attributeMapping;
	
	/**
	 * Creates basic instance w/ ID, display name supplied, in enabled state.
	 * 
	 * @param id
	 *        element id
	 * @param displayName
	 *        element display name
	 * @param loggableName
	 *        element loggable name used when reporting errors
	 */
	protected CFGAttrDataBase(final String id, final String displayName, final String loggableName)
	{
		// Passes no reference types beyond BASE_REFERENCE_TYPES, so the data source is the only
		// reference type this instance accepts.
		this(id, displayName, loggableName, null);
	}
	
	/**
	 * Creates basic instance w/ ID, display name supplied, in enabled state.
	 * 
	 * @param id
	 *        element id
	 * @param displayName
	 *        element display name
	 * @param loggableName
	 *        element loggable name used when reporting errors
	 * @param referenceTypes
	 *        ({@linkplain ReferenceType} <tt>Collection</tt>) collection of
	 *        {@linkplain ReferenceType}s an instance of this class may
	 *        reference, in addition to {@linkplain #BASE_REFERENCE_TYPES those
	 *        supplied by this class}
	 */
	protected CFGAttrDataBase(final String id, final String displayName, final String loggableName, final Collection<? extends ReferenceType> referenceTypes)
	{
		super(id, displayName, loggableName);
		m_referenceManager = new ReferenceManager(
			this,
			ReferenceManager.aggregateReferenceTypes(BASE_REFERENCE_TYPES, referenceTypes)
		);
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true);
		// This calls getAttributeMappingContainingClass() during superclass construction, before
		// any subclass field is assigned. Implementations must not depend on subclass instance
		// state.
		setAttributeMapping(null);
	}
	
	/**
	 * Copy ctor builds from provided instance, copying elements by value.
	 * 
	 * @param that
	 *        instance from which to copy elements
	 */
	protected CFGAttrDataBase(final CFGAttrDataBase that)
	{
		super(that);
		m_referenceManager = new ReferenceManager(this, that.getReferenceManager());
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, that.getIsEnabledImpl());
		// The copy gets its own mapping object built from that's mapping, not a shared reference.
		setAttributeMapping(new CFGAttributeMapping(that.getAttributeMapping()));
	}
	
	/**
	 * XML ctor builds instance from XML Element supplied. Any errors encountered
	 * during construction will be collected as construction messages to be
	 * reported during validation.
	 * 
	 * @param element
	 *        <tt>Element</tt> from which instance is to be built
	 */
	protected CFGAttrDataBase(final Element element)
	{
		this(element, null);
	}
	
	/**
	 * XML ctor builds instance from XML Element supplied. Any errors encountered
	 * during construction will be collected as construction messages to be
	 * reported during validation.
	 * 
	 * @param element
	 *        <tt>Element</tt> from which instance is to be built
	 * @param referenceTypes
	 *        ({@linkplain ReferenceType} <tt>Collection</tt>) collection of
	 *        {@linkplain ReferenceType}s an instance of this class may
	 *        reference, in addition to {@linkplain #BASE_REFERENCE_TYPES those
	 *        supplied by this class}
	 */
	protected CFGAttrDataBase(final Element element, final Collection<? extends ReferenceType> referenceTypes)
	{
		super(element);
		m_referenceManager = new ReferenceManager(
			this,
			ReferenceManager.aggregateReferenceTypes(BASE_REFERENCE_TYPES, referenceTypes),
			element
		);
		// The enabled flag comes from the element, defaulting to true when it is absent.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this, true, element);
		
		// load mapping via Factory
		setAttributeMapping(
			newInstance(element, CFGAttributeMapping.getFactory(getAttributeMappingContainingClass()))
		);
	}
	
	/**
	 * Gets <tt>ReferenceManager</tt> managing
	 * {@linkplain internal.osp.framework.configuration.schema.base.CFGOReference}s
	 * for this element.
	 * 
	 * @return <tt>ReferenceManager</tt> managing inline child references
	 */
	protected ReferenceManager getReferenceManager()
	{
		return m_referenceManager;
	}
	
	/**
	 * Gets internal implementation of the enabled flag.
	 * 
	 * @return enabled flag implementation
	 */
	protected XmlHasIsEnabledImpl getIsEnabledImpl()
	{
		return m_isEnabledImpl;
	}
	
	/**
	 * A disabled instance skips both validate methods entirely, so it reports no errors, not even
	 * construction messages.
	 */
	@Override
	public boolean isEnabled()
	{
		return getIsEnabledImpl().isEnabled();
	}
	
	public void setEnabled(final boolean enabled)
	{
		getIsEnabledImpl().setEnabled(enabled);
	}
	
	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.attr.CFGAttrData#getDataSourceRefId()
	 */
	@Override
	public String getDataSourceRefId()
	{
		// The data source is held as a singleton reference of type DATA_SOURCE in the reference
		// manager, not as a separate field.
		return getReferenceManager().getSingletonRefId(ReferenceType.DATA_SOURCE);
	}
	
	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.attr.CFGAttrData#setDataSourceRefId(java.lang.String)
	 */
	@Override
	public void setDataSourceRefId(final String refId)
	{
		getReferenceManager().setSingletonRefId(refId, ReferenceType.DATA_SOURCE);
	}
	
	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.attr.CFGAttrData#getAttributeMapping()
	 */
	@Override
	public CFGAttributeMapping getAttributeMapping()
	{
		return m_attributeMapping;
	}
	
	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.attr.CFGAttrData#setAttributeMapping(internal.osp.oidp.configuration.xml.schema.CFGAttributeMapping)
	 */
	@Override
	public void setAttributeMapping(final CFGAttributeMapping mapping)
	{
		// A null mapping becomes an empty instance of the containing class, so clearing the
		// mapping never leaves a null behind.
		m_attributeMapping = (mapping != null) ? mapping : CFGAttributeMapping.newInstance(getAttributeMappingContainingClass());
	}
	
	// XML/validation methods
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
		new ValidationItem[] {
			// attrs
			ATTR_DEF_ENABLED_DEFAULT_TRUE,
			// elems
			CFGAttributeMapping.ELEMENT_DEF_ZERO_OR_ONE,
			CFGOReference.ELEMENT_DEF_ZERO_OR_MORE
		}
	);
	
	/* (non-Javadoc)
	 * @see internal.osp.oidp.configuration.xml.schema.CFGBase#getValidationItems(java.util.Collection)
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> items)
	{
		final Collection<ValidationItem> valItems = super.getValidationItems(items);
		// The superclass may return null. In that case nothing is added and null is passed on to
		// subclasses, which make the same check.
		if (null != valItems)
		{
			valItems.addAll(VALIDATION_DEFINITIONS);
		}
		return valItems;
	}
	
	@Override
	public void validate(final ValidationMessages messages)
	{
		if (isEnabled())
		{
			// Closing the pushed context at the end of the try block ends attribution to this
			// element. Messages are reported in this order: base checks, references, then mapping.
			try (final ValidationMessages contextMessages = messages.pushContext(this))
			{
				super.validate(contextMessages);
				validate(contextMessages, getReferenceManager());
				validate(contextMessages, getAttributeMapping());
			}
		}
	}

	/**
	 * This second pass needs a resolver to look up referenced objects. validate(messages) works
	 * without one and only checks this element's own content.
	 */
	public void validate(final ReferenceResolver resolver, final ValidationMessages messages)
	{
		if (isEnabled())
		{
			try (final ValidationMessages contextMessages = messages.pushContext(this))
			{
				getReferenceManager().validate(resolver, contextMessages);
				getReferenceManager().validateSingleton(resolver, contextMessages, ReferenceType.DATA_SOURCE);
			}
		}
	}
	
	@Override
	protected void firstContent(final Element element)
	{
		// References are written through the firstContent hook of CFGBase rather than in
		// createElement below.
		append(element, getReferenceManager());
	}
	
	@Override
	public Element createElement(final Document document)
	{
		// base element
		final Element element = super.createElement(document);
		// \- is enabled
		getIsEnabledImpl().append(element);
		// attribute mapping
		if (!getAttributeMapping().isEmpty())
		{
			// An empty mapping is left out of the XML, which matches its zero-or-one element
			// definition.
			append(element, getAttributeMapping());
		}
		return element;
	}
	
	@Override
	public StringBuilder buildString(final StringBuilder builder, final int indent)
	{
		final StringBuilder output = super.buildString(builder, indent);
		// Children are indented one level deeper than this element.
		StringUtil.toString(output, getIsEnabledImpl(), indent + 1);
		StringUtil.toString(output, getReferenceManager(), indent + 1);
		StringUtil.toString(output, getAttributeMapping(), indent + 1);
		return output;
	}
}
