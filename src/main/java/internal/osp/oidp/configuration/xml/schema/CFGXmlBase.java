package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import org.w3c.dom.Element;

/**
 * A base class for XML configuration elements and attributes. It enforces the use of a particular namespace and the
 * element name as constructor-only properties.
 */
public abstract class CFGXmlBase extends XMLBase
{
	/**
	 * Constructor to initialize the state of the object.
	 * @param localname
	 *            QName local part
	 */
	protected CFGXmlBase(
		String localname)
	{
		// The namespace is fixed to CFGO, so subclasses supply only the local name.
		super(localname, CFGOConstants.CFGO_NS);
	}

	/**
	 * A copy of the component, ignore namespace and name alterations.
	 * @param other
	 *            The element to copy from
	 */
	protected CFGXmlBase(
		CFGXmlBase other)
	{
		// The copy takes its name and namespace from the source.
		super(other);
	}

	/**
	 * Constructor to initialize the state of the object from XML.
	 * @param element
	 *            The element to initialize from
	 */
	protected CFGXmlBase(
		Element element)
	{
		// Name and namespace come from the parsed element, not from CFGO.
		super(element);
	}
}
