/*
 * Holds whether a step-up notification is shown and an optional user message to show with it. It
 * is read from the notify attribute and an optional child message element, deep-copied by the copy
 * constructor and written back by createElement. When notify is off, validation does nothing.
 * Otherwise it checks the base and the child message inside a pushed context.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;
import internal.osp.framework.configuration.schema.base.CFGOUserMessage;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * When a login policy results in a step-up of authentication, there may be a notification displayed in the portal page
 * when they are completed.
 */
public class CFGStepUpNotification extends XMLBase
{
	private static final String TAG_NAME = "StepUpNotification";
	private static final String ATTR_NOTIFY = "notify";

	private static final XMLBaseFactory<CFGStepUpNotification> FACTORY = new CFGFactoryBase<CFGStepUpNotification>(TAG_NAME)
	{
		@Override
		public CFGStepUpNotification newInstance(Element element) { return new CFGStepUpNotification(element); }
	};

	public static XMLBaseFactory<CFGStepUpNotification> getFactory() { return FACTORY; }

	/**
	 * Depends on FACTORY being initialised first, which its position above guarantees.
	 */
	public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORONE);

	/**
	 * Defaults to true, matching the parse default and the default passed when writing.
	 */
	private boolean m_notify = true;  // Should we notify in the portal page

	/**
	 * Package-private, so classes in this package can read or set it without the accessors.
	 */
	CFGOUserMessage m_userMessage;  // The message to display, may be null

	public CFGStepUpNotification()
	{
		super(TAG_NAME, CFGOConstants.CFGO_NS);
	}

	public CFGStepUpNotification(CFGStepUpNotification source)
	{
		super(source);

		setNotify(source.isNotify());
		// The message is copied, not shared, so editing the copy does not change the source. A
		// null message stays null.
		if (source.getUserMessage() != null)
			setUserMessage(new CFGOUserMessage(source.getUserMessage()));
	}

	private CFGStepUpNotification(Element element)
	{
		super(element);

		setNotify(XMLUtil.getBooleanAttributeNS(element, Namespace.NULL, ATTR_NOTIFY, true));
		// The optional child message is created through its own factory.
		setUserMessage(newInstance(element, CFGOUserMessage.getFactory()));
	}

	/**
	 * Empty means the notify default is kept and no message is configured.
	 */
	public boolean isEmpty()  { return isNotify() && getUserMessage() == null; }

	public boolean isNotify()  { return m_notify; }

	public void setNotify(boolean notify)  { m_notify = notify; }

	public CFGOUserMessage getUserMessage()  { return m_userMessage; }

	/**
	 * Returns the message only when it exists and is enabled, and null otherwise, so callers check
	 * only for null.
	 */
	public CFGOUserMessage getEnabledUserMessage()  { return m_userMessage != null && m_userMessage.isEnabled() ? m_userMessage : null; }

	public void setUserMessage(CFGOUserMessage userMessage)  { m_userMessage = userMessage; }

	/**
	 * Declares notify as a boolean defaulting to true and allows zero or one user-message child.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFS = CollectionUtil.finalCollection(
		new AttrDefBoolean(ATTR_NOTIFY).defaultValue(true),
		CFGOUserMessage.ZERO_OR_ONE
	);

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> validationInfo)
	{
		validationInfo = super.getValidationItems(validationInfo);
		if (validationInfo != null)
			validationInfo.addAll(VALIDATION_DEFS);
		return validationInfo;
	}

	@Override
	public void validate(ValidationMessages messages)
	{
		// When notify is off, validation returns at once, skipping both the base checks and the
		// message.
		if (!isNotify()) return;

		try (ValidationMessages ctx = messages.pushContext(this))
		{
			super.validate(ctx);
			// The child message is validated in the same pushed context as this element.
			validate(ctx, getUserMessage());
		}
	}

	@Override
	public Element createElement(Document doc)
	{
		Element element = super.createElement(doc);

		XMLUtil.setAttributeNS(element, Namespace.NULL, ATTR_NOTIFY, isNotify(), true);
		// The message is appended as a child element after the notify attribute is set.
		append(element, getUserMessage());

		return element;
	}

	@Override
	public StringBuilder buildString(StringBuilder builder, int offset)
	{
		builder = super.buildString(builder, offset);

		StringUtil.toString(builder, "Notify", isNotify(), offset+1);
		StringUtil.toString(builder, getUserMessage(), offset+1);

		return builder;
	}
}
