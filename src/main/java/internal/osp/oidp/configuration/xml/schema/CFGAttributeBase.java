/*
 * Abstract base for "AttributeMapEntry" elements, each made of a local attribute name, an optional
 * attribute transformation and an enabled flag. The local name also serves as the id. Subclasses
 * pass themselves as T, which ties the HasCloneTemplate type to the concrete class. Instances come
 * from a local name, a copy or a parsed Element, and the XML, validation, equality, hash and text
 * methods all cover the local name and the transformation together.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.oidp.configuration.attr.transform.CFGAttrTransformation;
import internal.osp.oidp.configuration.attr.transform.HasAttrTransformation;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The self-referencing bound on T lets cloneTemplate return the concrete subclass type rather than
 * the base type.
 */
public abstract class CFGAttributeBase<T extends CFGAttributeBase<T>> 
extends CFGXmlBase
implements HasCloneTemplate<T>, HasId, HasAttrTransformation, HasIsEnabled
{
	protected static final String TAG_NAME = "AttributeMapEntry";
	private static final String ATTR_LOCAL_NAME = "localName";
	
	public static final ValidationItem ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild( TAG_NAME, CFGOConstants.CFGO_NS, Cardinality.ZEROORMORE );
	
	private final XmlHasIsEnabledImpl m_isEnabledImpl;
	private final String m_localName;
	/**
	 * Not final and may be null, which means the entry has no transformation.
	 */
	private CFGAttrTransformation m_transformation;
	
	protected CFGAttributeBase( String attrLocalName )
	{
		super( TAG_NAME );
		m_isEnabledImpl = new XmlHasIsEnabledImpl( this, true );
		m_localName = attrLocalName;
		// Starts with no transformation.
		setAttrTransformation( null );
	}
	
	protected CFGAttributeBase( CFGAttributeBase<?> base )
	{
		super( base );
		m_isEnabledImpl = new XmlHasIsEnabledImpl( this, base.getIsEnabledImpl() );
		m_localName = base.getAttrLocalName();
		// The transformation is copied only when present, so the copy never shares it with the
		// source; otherwise the field keeps its default of null.
		if (null != base.getAttrTransformation())
			setAttrTransformation( new CFGAttrTransformation(base.getAttrTransformation()) );
	}
	
	protected CFGAttributeBase( Element elem )
	{
		super( elem );
		m_isEnabledImpl = new XmlHasIsEnabledImpl( this, true, elem );
		m_localName = XMLUtil.getAttributeNS( elem, Namespace.NULL, ATTR_LOCAL_NAME );
		// Reads at most one transformation child, which agrees with the ZERO_OR_ONE definition
		// below.
		setAttrTransformation( newInstance( elem, CFGAttrTransformation.getFactory() ) );
	}
	
	protected XmlHasIsEnabledImpl getIsEnabledImpl()
	{
		return m_isEnabledImpl;
	}

	@Override
	public boolean isEnabled()
	{
		return(getIsEnabledImpl().isEnabled());
	}
	
	public void setEnabled( boolean enabled )
	{
		getIsEnabledImpl().setEnabled( enabled );
	}

	public String getAttrLocalName()
	{
		return m_localName;
	}
	
	/**
	 * The id is the local name, so two entries with the same local name also have the same id.
	 */
	public String getId()
	{
		return getAttrLocalName();
	}
	
	@Override
	public CFGAttrTransformation getAttrTransformation()
	{
		return m_transformation;
	}
	
	protected String getValidationNameQualifier()
	{
		if (StringUtil.isDefined( getAttrLocalName() ))
			return(getAttrLocalName());		// just use the local name for error reporting
		else
			return("mis-configured:no name");
	}
	
	public void setAttrTransformation( CFGAttrTransformation transformer )
	{
		m_transformation = transformer;
	}
	
	/**
	 * Allowed content: the enabled attribute defaulting to true, a required local-name attribute,
	 * and at most one transformation child.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
		CollectionUtil.finalCollection( new ValidationItem[] {
				CFGAttributeBase.ATTR_DEF_ENABLED_DEFAULT_TRUE,
				new AttrDefString( ATTR_LOCAL_NAME, Required.REQUIRED ),
				CFGAttrTransformation.ZERO_OR_ONE
			});
	
	@Override
	public Collection<ValidationItem> getValidationItems( Collection<ValidationItem> validationItems )
	{
		Collection<ValidationItem> items = super.getValidationItems( validationItems );
		if (null != items)
			items.addAll( VALIDATION_DEFINITIONS );
		return(items);
	}
	
	@Override
	public void validate( ValidationMessages vmsgs )
	{
		// A disabled entry skips validation entirely, so it is neither checked nor passed to
		// disableIfError.
		if (isEnabled())
		{
			try (ValidationMessages context = vmsgs.pushNestedEntityContext( this ))
			{
				super.validate( context );
				// The transformation is validated in the same nested context, so its messages are
				// in that context when disableIfError runs on the next line.
				validate( context, getAttrTransformation() );
	
				ConfigUtil.disableIfError( this, context );
			}
		}
	}
	
	@Override
	public Element createElement(Document document) {
		Element elem = super.createElement(document);
		getIsEnabledImpl().append( elem );
		XMLUtil.setAttributeNS( elem, Namespace.NULL, ATTR_LOCAL_NAME, getAttrLocalName() );
		append( elem, getAttrTransformation() );
		return elem;
	}

	@Override
	public int hashCode()
	{
		// Hashes the same two fields that equals compares after the superclass.
		return(HashCodeUtil.hash( HashCodeUtil.hash( super.hashCode(), getAttrLocalName() ), getAttrTransformation() ));
	}
	
	@Override
	public boolean equals( Object other )
	{
		if (this == other)
			return(true);
		
		if (!(super.equals(other)))
			return(false);
		
		if (other instanceof CFGAttributeBase<?>)
		{
			CFGAttributeBase<?> that = (CFGAttributeBase<?>) other;
			return(StringUtil.areReferencesEqual( this.getAttrLocalName(), that.getAttrLocalName() ) &&
			       ObjectUtil.areReferencesEqual( this.getAttrTransformation(), that.getAttrTransformation() ));
		}
		
		return(false);
	}
	
	@Override
	public StringBuilder buildString( StringBuilder buf, int indentIncrement )
	{
		buf = super.buildString(buf, indentIncrement);
		StringUtil.toString( buf, getIsEnabledImpl(), indentIncrement+1 );
		StringUtil.toString( buf, "Attribute local name", getAttrLocalName(), indentIncrement+1 );
		StringUtil.toString( buf, getAttrTransformation(), indentIncrement+1 );
		return(buf);
	}
}
