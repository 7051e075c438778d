/*
 * Represents one XML configuration element in the CFGO namespace whose only own value is an
 * algorithm URI. setAlgorithm turns a known alias into its URI before storing it. The element
 * constructor accepts the attribute as "Algorithm" or "algorithm", and createElement writes it
 * back under "Algorithm", using the alias when one is known. validate runs the base checks and
 * then the subclass hook validateAlgorithm, but only when an algorithm is defined. equals and
 * hashCode extend the base state with the stored algorithm.
 */
package internal.osp.oidp.configuration.protocol.xmlenc;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlEnc;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

abstract class CFGAlgorithmUriBase extends XMLBase
{
	private static final String ATTR_ALGORITHM = "Algorithm";
	private static final String ATTR_ALGORITHM_ALIAS = "algorithm";

	/**
	 * Holds the value as it stands after setAlgorithm's alias-to-URI mapping, so every getter,
	 * comparison and output starts from that form.
	 */
	private String m_alg;

	protected CFGAlgorithmUriBase(String tagName)
	{
		this(null, tagName);
	}

	protected CFGAlgorithmUriBase(String algorithm, String tagName)
	{
		super(tagName,CFGOConstants.CFGO_NS);
		setAlgorithm(algorithm);
	}

	protected CFGAlgorithmUriBase(CFGAlgorithmUriBase base)
	{
		super(base);
		this.setAlgorithm(base.getAlgorithm());
	}

	protected CFGAlgorithmUriBase(Element element)
	{
		super (element);
		// the attribute may also be written with its lower-case alias
		this.setAlgorithm(XMLUtil.getAttributeNS(element, Namespace.NULL,XMLUtil.getAttrNameNS(element,Namespace.NULL,ATTR_ALGORITHM,ATTR_ALGORITHM_ALIAS)));
	}

	/**
	 * An element without an algorithm has no content of its own, so it counts as empty.
	 */
	public boolean isEmpty()
	{
		return !StringUtil.isDefined(this.getAlgorithm());
	}

	/**
	 * Gives validation messages a label, falling back to a fixed placeholder when no algorithm is
	 * set.
	 */
	protected String getValidationNameQualifier()
	{
		return StringUtil.isDefined(this.getAlgorithm())?this.getAlgorithm():"<not-defined>";
	}

	public String getAlgorithm()
	{
		return m_alg;
	}

	/**
	 * If XmlEnc maps the input as an alias, the URI is kept. Otherwise the raw input is kept, so
	 * an unknown string survives unchanged and a later validateAlgorithm can flag it.
	 */
	public void setAlgorithm(String algorithm)
	{
		String uri = XmlEnc.getAlgorithmFromAlias(algorithm);
		m_alg=StringUtil.notEmpty(StringUtil.isDefined(uri)?uri:algorithm);
	}

	/**
	 * Both spellings are declared so that schema validation accepts either attribute name that the
	 * element constructor can read.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_ITEMS = CollectionUtil.finalCollection(new AttrDefString (ATTR_ALGORITHM),new AttrDefString(ATTR_ALGORITHM_ALIAS)); 

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> list)
	{
		Collection<ValidationItem> retVal = super.getValidationItems(list);
		// The base result may be null, so items are added only when there is a collection to add
		// them to.
		if (null!=retVal){retVal.addAll(VALIDATION_ITEMS);}
		return retVal;
	}

	protected abstract void validateAlgorithm (String algorithm, ValidationMessages vals);
	
	@Override
	public void validate(ValidationMessages vals)
	{
		// The pushed context ties every message from the base checks and from validateAlgorithm to
		// this element.
		try(ValidationMessages vm = vals.pushContext(this))
		{
			super.validate(vm);
			// An absent algorithm is not checked here, so an empty element adds no algorithm
			// message.
			if (StringUtil.isDefined(this.getAlgorithm()))
			{
				this.validateAlgorithm(this.getAlgorithm(), vm);
			}
		}
	}

	@Override
	public Element createElement(Document doc)
	{
		Element retVal = super.createElement(doc);
		// The stored URI is written as its alias when XmlEnc knows one, and as the URI otherwise.
		// A value read as an alias is therefore written back as that same alias, always under the
		// capitalised attribute name.
		String alias = XmlEnc.getAliasFromAlgorithm(this.getAlgorithm());
		if (!StringUtil.isDefined(alias))
		{
			alias = this.getAlgorithm();
		}
		XMLUtil.setAttributeNS(retVal, Namespace.NULL, ATTR_ALGORITHM, alias );
		return retVal;
	}

	@Override
	public int hashCode()
	{
		return HashCodeUtil.hash(super.hashCode(), this.getAlgorithm());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this==obj)
		{
			return true;
		}

		if (super.equals(obj) && obj instanceof CFGAlgorithmUriBase)
		{
			// Both sides were normalised by setAlgorithm, so a value given as an alias and one
			// given as its URI compare equal.
			return StringUtil.areReferencesEqual(this.getAlgorithm(),((CFGAlgorithmUriBase)obj).getAlgorithm());
		}

		return false;
	}

	@Override
	public StringBuilder buildString(StringBuilder bldr,int indent)
	{
		StringBuilder sb = super.buildString(bldr, indent);
		StringUtil.toString(sb, ATTR_ALGORITHM, this.getAlgorithm(),indent+1);
		return sb;
	}
}
