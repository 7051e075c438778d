/*
 * Common base for TlsClientAuth configuration elements in the CFGO namespace. It keeps one enum
 * attribute, subjectValueField, in a TemplateEnumValue holder. The constructors fill that holder
 * in three ways: with the subclass default, by copying another instance, or by reading an
 * element's attributes. isEmpty, applyTemplate, createElement and buildString all delegate to the
 * holder. Subclasses extend isEmpty, createElement and buildString by calling super first and then
 * adding their own values.
 */
package internal.osp.oidp.configuration.protocol;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.TemplateEnumValue;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.osp.framework.configuration.TlsClientAuthCertField;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CFGTlsClientAuthBase<T extends CFGTlsClientAuthBase<T>>
	extends XMLBase
{
	protected static final String TAG_NAME = "TlsClientAuth";
	
	private static final String ATTR_SUBJECT_VALUE_FIELD
		= "subjectValueField";
	
	/**
	 * Validation definition for a TlsClientAuth child in the CFGO namespace with cardinality zero
	 * or one.
	 */
	public static final ValidationItem ZERO_OR_ONE
		= new ElementDefStaticChild(TAG_NAME,
			CFGOConstants.CFGO_NS,
			Cardinality.ZEROORONE);

	protected CFGTlsClientAuthBase()
	{
		super(TAG_NAME, CFGOConstants.CFGO_NS);
	}

	protected CFGTlsClientAuthBase(CFGTlsClientAuthBase<T> src)
	{
		super(src);
		getSubjectValueFieldValue().copy(src.getSubjectValueFieldValue());
	}

	protected CFGTlsClientAuthBase(Element src)
	{
		super(src);
		getSubjectValueFieldValue().set(src);
	}
	
	/**
	 * This method is called from the m_subjectValueField initializer while the base is still being
	 * constructed. Overrides must therefore not read subclass instance fields, because those
	 * fields are not set yet.
	 */
	protected abstract TlsClientAuthCertField getCertFieldDefault();

	protected TemplateEnumValue<TlsClientAuthCertField> getSubjectValueFieldValue()
	{
		return m_subjectValueField;
	}
	/**
	 * The initializer runs after the XMLBase super call and before each constructor body, so the
	 * copy and set calls in the bodies always find the holder in place.
	 */
	private final TemplateEnumValue<TlsClientAuthCertField> m_subjectValueField
		= new TemplateEnumValue<>(ATTR_SUBJECT_VALUE_FIELD, getCertFieldDefault());

	public boolean isEmpty()
	{
		return getSubjectValueFieldValue().isEmpty();
	}

	/**
	 * Hands the source's holder to TemplateEnumValue.applyTemplate; the wildcard parameter accepts
	 * a source of any subclass type.
	 */
	public void applyTemplate(CFGTlsClientAuthBase<?> sourceBase)
	{
		getSubjectValueFieldValue().applyTemplate(sourceBase.getSubjectValueFieldValue());
	}

	public TlsClientAuthCertField getSubjectValueField()
	{
		return getSubjectValueFieldValue().get();
	}

	public boolean isSubjectValueFieldSet()
	{
		return getSubjectValueFieldValue().isSet();
	}

	public void setSubjectValueField(TlsClientAuthCertField subjectValue)
	{
		getSubjectValueFieldValue().set(subjectValue);
	}

	private static final Collection<? extends ValidationItem> VALIDATION_DEFS
		= CollectionUtil.finalCollection(
			new AttrDefEnum<>(ATTR_SUBJECT_VALUE_FIELD, TlsClientAuthCertField.SUBJECT_DN)
				.defaultValue(TlsClientAuthCertField.SUBJECT_DN)
		);

	@Override
	public Collection<ValidationItem> getValidationItems(
		Collection<ValidationItem> validationItems)
	{
		validationItems = super.getValidationItems(validationItems);
		// When the base returns null, nothing is added and the null is returned.
		if (validationItems != null)
		{
			validationItems.addAll(VALIDATION_DEFS);
		}
		return validationItems;
	}

	@Override
	public Element createElement(Document doc)
	{
		Element item = super.createElement(doc);
		getSubjectValueFieldValue().append(item);
		return item;
	}

	@Override
	public StringBuilder buildString(StringBuilder builder, int indentLevel)
	{
		builder = super.buildString(builder, indentLevel);
		StringUtil.toString(builder,
			"Subject value field",
			getSubjectValueFieldValue(),
			indentLevel + 1);
		return builder;
	}
}
