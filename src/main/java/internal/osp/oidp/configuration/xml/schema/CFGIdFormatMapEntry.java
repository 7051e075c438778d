package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Maps a from format to a to format, with an optional result format; each entry can be enabled or
 * disabled.
 */
public class CFGIdFormatMapEntry extends CFGIdFormatBase
{
	private static final String			TAG_NAME		= "IdFormatMapEntry";

	private static final String			ATTR_FROM		= "from";
	private static final String			ATTR_TO			= "to";
	private static final String			ATTR_RESULT		= "result";

	private static final XMLBaseFactory<CFGIdFormatMapEntry> FACTORY = new CFGFactoryBase<CFGIdFormatMapEntry>(TAG_NAME)
	{
		@Override
		public CFGIdFormatMapEntry newInstance(Element e)
		{
			return new CFGIdFormatMapEntry(e);
		}
	};

	public static XMLBaseFactory<CFGIdFormatMapEntry> getFactory()
	{
		return FACTORY;
	}

	/**
	 * Validation rule allowing zero or more of this child element
	 */
	public static final ValidationItem ELEMENT_DEF_ZERO_OR_MORE = new ElementDefStaticChild(getFactory().getQName(), Cardinality.ZEROORMORE);

	// ///////////////////////////////////////////
	// Instance properties
	// ///////////////////////////////////////////
	private String m_from;
	private String m_to;
	private String m_result;

	// ////////////////////////////////////////////////////////////////////////////////
	// Constructors
	// ////////////////////////////////////////////////////////////////////////////////

	/**
	 * Convenience constructor; creates a mapping from one format to another.
	 * 
	 * @param from
	 *            The source format
	 * @param to
	 *            The target format
	 */
	public CFGIdFormatMapEntry(String from, String to)
	{
		super(TAG_NAME);

		setFrom(from);
		setTo(to);
	}

	/**
	 * Copy constructor
	 * 
	 * @param obj
	 *            The object to copy
	 */
	public CFGIdFormatMapEntry(CFGIdFormatMapEntry obj)
	{
		super(obj);

		setFrom(obj.getFrom());
		setTo(obj.getTo());
		setResult(obj.getResult());
	}

	/**
	 * XML constructor
	 * 
	 * @param e
	 */
	private CFGIdFormatMapEntry(Element e)
	{
		super(e);

		setFrom(XMLUtil.getAttributeNS(e, Namespace.NULL, ATTR_FROM));
		setTo(XMLUtil.getAttributeNS(e, Namespace.NULL, ATTR_TO));
		setResult(XMLUtil.getAttributeNS(e, Namespace.NULL, ATTR_RESULT));
	}

	public String getId()
	{
		// The id is the aliased from format, so an entry written with an alias has the same id as
		// one written with the full name.
		return getEffectiveFrom();
	}

	public String getFrom()
	{
		return m_from;
	}

	/**
	 * Check for null/empty (both are invalid)
	 * 
	 * @param from
	 *            The format to set
	 */
	public void setFrom(String from)
	{
		m_from = StringUtil.notEmpty(from);
	}

	/**
	 * Apply URI aliasing, if applicable
	 * 
	 * @return the effective format
	 */
	public String getEffectiveFrom()
	{
		return getEffectiveFormat(getFrom());
	}

	/**
	 * Used to match a from format, applying URI aliasing to both sides
	 * 
	 * @param from
	 *            The from format for comparison
	 * @return true if match
	 */
	public boolean isFrom(String from)
	{
		// Returns false when either side is null or empty, so two unset formats never match;
		// aliases are resolved on both sides before comparing.
		return (StringUtil.isDefined(from) && StringUtil.isDefined(getFrom()) && getEffectiveFormat(from).equals(getEffectiveFormat(getFrom())));
	}

	public String getTo()
	{
		return m_to;
	}

	/**
	 * Any value is valid
	 * 
	 * @param to
	 *            The format to set
	 */
	public void setTo(String to)
	{
		// Stored as given, with no empty check, unlike from and result.
		m_to = to;
	}

	/**
	 * Apply URI aliasing, if applicable
	 * 
	 * @return the effective format
	 */
	public String getEffectiveTo()
	{
		return getEffectiveFormat(getTo());
	}

	/**
	 * Used to match a to format, applying URI aliasing to both sides
	 * 
	 * @param to
	 *            The to format for comparison
	 * @return true if match
	 */
	public boolean isTo(String to)
	{
		// Same rule as isFrom: false when either side is undefined, and aliases are resolved on
		// both sides.
		return (StringUtil.isDefined(to) && StringUtil.isDefined(getTo()) && getEffectiveFormat(to).equals(getEffectiveFormat(getTo())));
	}

	public String getResult()
	{
		return m_result;
	}

	/**
	 * Check for null/empty (both are invalid)
	 * 
	 * @param result
	 *            The format to set
	 */
	public void setResult(String result)
	{
		m_result = StringUtil.notEmpty(result);
	}

	/**
	 * Apply URI aliasing, if applicable
	 * 
	 * @return the effective format
	 */
	public String getEffectiveResult()
	{
		return getEffectiveFormat(getResult());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		if (!super.equals(obj) || !(obj instanceof CFGIdFormatMapEntry))
		{
			return false;
		}

		CFGIdFormatMapEntry mapEntry = (CFGIdFormatMapEntry) obj;
		// Compares the aliased values, so an alias and its full name count as equal; hashCode
		// hashes the same aliased values to stay consistent.
		return StringUtil.areReferencesEqual(getEffectiveFrom(), mapEntry.getEffectiveFrom()) && StringUtil
																						.areReferencesEqual(getEffectiveTo(), mapEntry.getEffectiveTo())
				&& StringUtil.areReferencesEqual(getEffectiveResult(), mapEntry.getEffectiveResult());
	}

	@Override
	public int hashCode()
	{
		int hash = super.hashCode();
		// Must use the same effective values that equals compares, or equal entries could hash
		// differently.
		hash = HashCodeUtil.hash(hash, getEffectiveFrom());
		hash = HashCodeUtil.hash(hash, getEffectiveTo());
		hash = HashCodeUtil.hash(hash, getEffectiveResult());

		return hash;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// XMLBase methods
	// ////////////////////////////////////////////////////////////////////////////////

	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
																														new AttrDefString(ATTR_FROM, Required.REQUIRED),
																														new AttrDefString(ATTR_TO, Required.REQUIRED),
																														new AttrDefString(ATTR_RESULT));

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> recycledCollection)
	{
		Collection<ValidationItem> collection = super.getValidationItems(recycledCollection);
		if (null != collection)
			collection.addAll(VALIDATION_DEFINITIONS);

		return collection;
	}

	public void validate(ValidationMessages messages, CFGIdFormat.HasIdFormatValidator validator)
	{
		// A disabled entry is skipped completely, including the base validation.
		if (isEnabled())
		{
			try (ValidationMessages nestedVm = messages.pushNestedEntityContext(this))
			{
				super.validate(nestedVm);

				// Raw values are checked, not aliased ones; undefined values are skipped here and
				// left to the required-attribute definitions.
				if (StringUtil.isDefined(getFrom()))
				{
					if (!validator.isValidFormat(getFrom()))
						nestedVm.addError("Invalid from format: " + getFrom());
				}

				if (StringUtil.isDefined(getTo()))
				{
					if (!validator.isValidFormat(getTo()))
						nestedVm.addError("Invalid to format: " + getTo());
				}

				if (StringUtil.isDefined(getResult()))
				{
					if (!validator.isValidFormat(getResult()))
						nestedVm.addError("Invalid result format: " + getResult());
				}

				// Runs after every check, so errors from all three attributes are recorded before
				// the entry may be disabled.
				ConfigUtil.disableIfError(this, nestedVm);
			}
		}
	}

	@Override
	public Element createElement(Document document)
	{
		Element e = super.createElement(document);

		// Raw values are written, not aliased ones, so an alias read from XML is written back as
		// it was.
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_FROM, getFrom());
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_TO, getTo());
		XMLUtil.setAttributeNS(e, Namespace.NULL, ATTR_RESULT, getResult());

		return e;
	}

	@Override
	public StringBuilder buildString(StringBuilder buf, int pad)
	{
		StringBuilder result = super.buildString(buf, pad);

		StringUtil.toString(result, "From format", getFrom(), pad + 1);
		StringUtil.toString(result, "To format", getTo(), pad + 1);
		StringUtil.toString(result, "Result format", getResult(), pad + 1);

		return result;
	}
}
