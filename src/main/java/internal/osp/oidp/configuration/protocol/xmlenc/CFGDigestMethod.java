/*
 * Configures a digest method as an algorithm-URI element named DigestMethod, using the shared base
 * for parsing, alias normalisation, serialisation and equality. Its only own rule is that a
 * defined algorithm should be one that XmlEnc recognises as a digest. The static factory builds
 * instances from DOM elements. ZERO_OR_ONE lets a parent declare this element as an optional
 * single child.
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

public class CFGDigestMethod extends CFGAlgorithmUriBase
{
	private static final String TAG_NAME = "DigestMethod"; 
	/**
	 * The factory is the only route to the private element constructor; parents call it to parse a
	 * child element.
	 */
	private static final XMLBaseFactory<CFGDigestMethod> FACTORY = new XMLBaseFactoryImpl<CFGDigestMethod>(CFGOConstants.CFGO_NS,TAG_NAME) {@Override public CFGDigestMethod newInstance(Element element){return new CFGDigestMethod(element);}};
	public static XMLBaseFactory<CFGDigestMethod> getFactory(){return FACTORY;}
	public static final ValidationItem ZERO_OR_ONE = new ElementDefStaticChild(CFGDigestMethod.getFactory().getQName(),Cardinality.ZEROORONE);

	public CFGDigestMethod()
	{
		// The cast selects the String constructor, giving an instance with no algorithm, which
		// isEmpty reports as empty.
		this((String)null);
	}

	public CFGDigestMethod(String algorithm)
	{
		super(algorithm, TAG_NAME);
	}

	public CFGDigestMethod(CFGDigestMethod method)
	{
		super(method);
	}

	private CFGDigestMethod(Element element)
	{
		super (element);
	}

	@Override
	protected void validateAlgorithm(String algorithm, ValidationMessages vals)
	{
		// A failed check adds only a warning, not an error.
		if (!XmlEnc.isDigestAlgorithm(this.getAlgorithm()))
		{
			vals.addWarning("Unrecognized message digest algorithm");
		}
	}
}
