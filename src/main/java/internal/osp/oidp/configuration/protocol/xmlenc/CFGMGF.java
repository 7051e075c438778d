/*
 * Configures a mask generation function as an algorithm-URI element named MGF, with parsing, alias
 * normalisation, serialisation and equality inherited from the shared base. Its only own rule is a
 * warning when a defined algorithm is not one that XmlEnc recognises as an MGF algorithm. The
 * factory and the ZERO_OR_ONE item let a parent parse it and declare it as an optional single
 * child.
 */
package internal.osp.oidp.configuration.protocol.xmlenc;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XmlEnc;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import org.w3c.dom.Element;

public class CFGMGF extends CFGAlgorithmUriBase
{
	private static final String TAG_NAME = "MGF";
	/**
	 * Parents reach the private element constructor through this factory.
	 */
	private static final XMLBaseFactory<CFGMGF> FACTORY = new XMLBaseFactoryImpl<CFGMGF>(CFGOConstants.CFGO_NS,TAG_NAME) {@Override public CFGMGF newInstance(Element element){return new CFGMGF(element);}};
	public static XMLBaseFactory<CFGMGF> getFactory(){return FACTORY;}
	public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild(CFGMGF.getFactory().getQName(),Cardinality.ZEROORONE);

	public CFGMGF(String algorithm)
	{
		super(algorithm,TAG_NAME);
	}

	public CFGMGF()
	{
		// The cast selects the String constructor, so the new instance has no algorithm and counts
		// as empty.
		this((String)null);
	}

	public CFGMGF(CFGMGF mgf)
	{
		super(mgf);
	}


	private CFGMGF(Element element)
	{
		super(element);
	}

	@Override
	protected void validateAlgorithm(String algorithm, ValidationMessages vals)
	{
		// An unrecognised value only adds a warning, so it produces no error.
		if (!XmlEnc.isMGFAlgorithm(this.getAlgorithm()))
		{
			vals.addWarning("Unrecognized message generation function algorithm");
		}
	}

}
