/*
 * Configures TLS client authentication for SOAP by adding a free-text subject value to the
 * inherited choice of certificate field. The value lives in the element's text content: the
 * private Element constructor reads it with XMLUtil.getText, and createElement writes it back with
 * XMLUtil.setText after the base has added its attributes. The static FACTORY builds instances
 * from parsed elements, and cloneTemplate goes through the copy constructor. validate requires the
 * value whenever the field is anything other than NONE.
 */
package internal.osp.oidp.configuration.protocol;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.HasCloneTemplate;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.TlsClientAuthCertField;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGSOAPTlsClientAuth extends CFGSOAPTlsClientAuthBase<CFGSOAPTlsClientAuth>
	implements HasCloneTemplate<CFGSOAPTlsClientAuth>
{
	/**
	 * Builds an instance for each element named TAG_NAME by calling the private Element
	 * constructor, which outside code cannot call directly.
	 */
	private static final XMLBaseFactory<CFGSOAPTlsClientAuth> FACTORY 
		= new CFGFactoryBase<CFGSOAPTlsClientAuth>(TAG_NAME)
	{
		@Override
		public CFGSOAPTlsClientAuth newInstance(Element item)
		{
			return new CFGSOAPTlsClientAuth(item);
		}
	};

	public static XMLBaseFactory<CFGSOAPTlsClientAuth> getFactory()
	{
		return FACTORY;
	}

	public CFGSOAPTlsClientAuth()
	{
		super();
	}

	public CFGSOAPTlsClientAuth(CFGSOAPTlsClientAuth src)
	{
		super(src);
		setSubjectValue(src.getSubjectValue());
	}

	private CFGSOAPTlsClientAuth(Element item)
	{
		super(item);
		setSubjectValue(XMLUtil.getText(item));
	}

	@Override
	public boolean isEmpty()
	{
		// The item is empty only when the base field is empty and no subject value is defined, so
		// text content alone makes it non-empty.
		return super.isEmpty()
			&& !StringUtil.isDefined(getSubjectValue());
	}

	@Override
	public CFGSOAPTlsClientAuth cloneTemplate()
	{
		return new CFGSOAPTlsClientAuth(this);
	}

	public String getSubjectValue()
	{
		return m_subjectValue;
	}

	public void setSubjectValue(String subjectValue)
	{
		m_subjectValue = StringUtil.notEmpty(subjectValue);
	}
	private String m_subjectValue;

	@Override
	public void validate(ValidationMessages messages)
	{
		try (ValidationMessages vm = messages.pushContext(this))
		{
			super.validate(vm);

			// must be set unless field used is NONE
			if ((getSubjectValueField() != TlsClientAuthCertField.NONE)
			&& !StringUtil.isDefined(getSubjectValue()))
			{
				// For example, field SUBJECT_DN with no text content adds this error, while field
				// NONE with no text adds nothing.
				vm.addError("Missing subject value.");
			}
		}
	}

	@Override
	public Element createElement(Document doc)
	{
		Element item = super.createElement(doc);
		XMLUtil.setText(item, getSubjectValue());
		return item;
	}

	@Override
	public StringBuilder buildString(StringBuilder builder, int indentLevel)
	{
		builder = super.buildString(builder, indentLevel);
		StringUtil.toString(builder,
			"Subject value",
			getSubjectValue(),
			indentLevel + 1);
		return builder;
	}
}
