/*
 * Holds an optional OAEP parameter byte string as an XML element whose text content is the Base64
 * form of the bytes. setParams stores null for a zero-length array, so the field is either null or
 * non-empty. isEmpty, createElement and buildString therefore treat missing and empty alike.
 * Parsing decodes the text, and malformed Base64 is recorded as a construction error instead of
 * being thrown. The bytes count in equality by content.
 */
package internal.osp.oidp.configuration.protocol.xmlenc;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGOAEPparams extends XMLBase
{
	private static final String TAG_NAME = "OAEPparams";
	private static final XMLBaseFactory<CFGOAEPparams> FACTORY = new XMLBaseFactoryImpl<CFGOAEPparams>(CFGOConstants.CFGO_NS,TAG_NAME) {@Override public CFGOAEPparams newInstance(Element element){return new CFGOAEPparams(element);}};
	public static XMLBaseFactory<CFGOAEPparams> getFactory(){return FACTORY;}
	public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild(CFGOAEPparams.getFactory().getQName(),Cardinality.ZEROORONE);

	/**
	 * Either null or a non-empty array, never zero-length.
	 */
	private byte[] m_params;

	public CFGOAEPparams()
	{
		// The cast selects the byte[] constructor, giving an empty instance.
		this((byte[])null);
	}

	public CFGOAEPparams(byte[] params)
	{
		super(TAG_NAME,CFGOConstants.CFGO_NS);
		this.setParams(params);
	}

	public CFGOAEPparams(CFGOAEPparams pparams)
	{
		super(pparams);
		// Bytes are copied only when the source has some. Otherwise the field stays null, which
		// matches the invariant.
		if (!ArrayUtil.isEmpty(pparams.getParams()))
		{
			// The copy keeps later changes to the source's array out of this instance.
			this.setParams(Arrays.copyOf(pparams.getParams(),pparams.getParams().length));
		}
	}

	private CFGOAEPparams(Element element)
	{
		super(element);
		String base64 = XMLUtil.getText(element);
		// Empty or absent text leaves the params null, so the element reads as empty.
		if (StringUtil.isDefined(base64))
		{
			try
			{
				this.setParams(Base64Util.decode(base64));
			}
			catch(IllegalArgumentException iae)
			{
				this.getConstructionMessages().addConstructionError("Invalid Base64 string: " + base64, iae);
			}
		}
	}

	public boolean isEmpty()
	{
		return ArrayUtil.isEmpty(this.getParams());
	}

	public byte[] getParams()
	{
		return m_params;
	}

	public void setParams(byte[] params)
	{
		// Example: new byte[0] is stored as null, just as null is, so isEmpty is true either way.
		m_params = params!=null && !ArrayUtil.isEmpty(params)?params:null;
	}
	
	@Override
	public Element createElement(Document doc)
	{
		Element retval = super.createElement(doc);
		if (!ArrayUtil.isEmpty(this.getParams()))
		{
			// Nothing is written for empty params, so the element has no text, and reading it back
			// again yields empty params.
			XMLUtil.setText(retval, Base64Util.encode(this.getParams()));
		}
		return retval;
	}

	@Override
	public int hashCode()
	{
		return HashCodeUtil.hash(super.hashCode(), this.getParams());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this==obj)
		{
			return true;
		}

		if (super.equals(obj) && obj instanceof CFGOAEPparams)
		{
			// Arrays.equals compares contents, and treats two null arrays as equal, so two empty
			// instances match.
			return Arrays.equals(this.getParams(),((CFGOAEPparams)obj).getParams());
		}

		return false;
	}

	@Override
	public StringBuilder buildString(StringBuilder bldr,int indent)
	{
		StringBuilder sb = super.buildString(bldr, indent);
		if (!ArrayUtil.isEmpty(this.getParams()))
		{
			StringUtil.toString(sb, "Parameters", Base64Util.encode(this.getParams()),indent+1);
		}
		
		return sb;
	}
}
