package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGDPoPProtocol
	extends CFGDPoPBase
{
	private static final String ATTR_NONCE_TTL="nonceTTL";

	/**
	 * This is in minutes. It is also the value stored for any requested TTL below 1.
	 */
	public static final int DEFAULT_NONCE_TTL=5;

	//
	//--------------------------------------------------------------------
	//Factory
	//--------------------------------------------------------------------
	//

	private static final XMLBaseFactory<CFGDPoPProtocol> FACTORY=new CFGFactoryBase<CFGDPoPProtocol>(TAG_NAME)
	{
		/*-----------------------------------------------------------------*/
		/**
		 * Creates and returns a new instance declared by the specified node.
		 * 
		 * @param eleDPoP the node that declares the {@link CFGDPoPProtocol} object that is
		 *          to be returned.
		 */

		@Override
		public CFGDPoPProtocol newInstance(Element eleDPoP) {return new CFGDPoPProtocol(eleDPoP);}
		/*-----------------------------------------------------------------*/
	};

	public static XMLBaseFactory<CFGDPoPProtocol> getFactory() {return FACTORY;}

	////////////////////////////////////////////////////////////////////////////////
	// Members

	private int m_nonceTTL;

	////////////////////////////////////////////////////////////////////////////////
	// Constructors/Initialization

	public CFGDPoPProtocol() {setNonceTTL(0);}

	public CFGDPoPProtocol(CFGDPoPProtocol other)
	{
		super(other);
		// Passing through the setter re-applies the rule that values below 1 become the default.
		setNonceTTL(other.getNonceTTL());
	}

	private CFGDPoPProtocol(Element elementNonce)
	{
		super(elementNonce);
		// The attribute is read as a period in minutes, defaulting to DEFAULT_NONCE_TTL when
		// absent. Because it then goes through setNonceTTL, a value of 0 or a negative value also
		// becomes 5.
		setNonceTTL(XMLUtil.getIntegerPeriodAttributeNS(elementNonce,Namespace.NULL,ATTR_NONCE_TTL,TimeUnit.MINUTES,CFGDPoPProtocol.DEFAULT_NONCE_TTL));
	}

	/**
	 * A TTL equal to the default counts as empty, so an explicit nonceTTL of 5 cannot be told
	 * apart from an absent one.
	 */
	@Override
	public boolean isEmpty() {return super.isEmpty() && getNonceTTL()==CFGDPoPProtocol.DEFAULT_NONCE_TTL;}

	////////////////////////////////////////////////////////////////////////////////
	// Accessor Methods

	/**
	 * Returns the lifetime, in minutes, of DPoP nonce.<br>
	 * The default, {@link #DEFAULT_NONCE_TTL} is {@value #DEFAULT_NONCE_TTL}.
	 *
	 * @return The lifetime, in minutes, of any DPoP nonce.
	 */

	public int getNonceTTL() {return m_nonceTTL;}

	/**
	 * Sets the lifetime, in minutes, of any DPoP nonce.
	 *
	 * @param nonceTTL the lifetime, in minutes, of any DPoP nonce. If {@literal < 1}, the default, {@link #DEFAULT_NONCE_TTL}
	 *
	 * @see #getNonceTTL()
	 */

	public void setNonceTTL(int nonceTTL) {m_nonceTTL=(nonceTTL<1)?DEFAULT_NONCE_TTL:nonceTTL;}

	////////////////////////////////////////////////////////////////////////////////
	// Validation

	private static final Collection<? extends ValidationItem> VALIDATION_DEFS=CollectionUtil.finalCollection(
			new AttrDefInteger(ATTR_NONCE_TTL,Required.OPTIONAL,1,Integer.MAX_VALUE).period(TimeUnit.MINUTES).defaultValue(CFGDPoPProtocol.DEFAULT_NONCE_TTL)
	);

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> vis)
	{
		if((vis=super.getValidationItems(vis))!=null) {vis.addAll(VALIDATION_DEFS);}
		return vis;
	}

	////////////////////////////////////////////////////////////////////////////////
	// XML Generation

	/*-------------------------------------------------------------------------*/
	/**
	 * Generates and returns the XML representation
	 * <br>
	 * &lt;DPoP nonceTTL='1'&gt;
	 * 
	 * @param doc the {@link Document} to be used as the generation context; cannot be {@code null}.
	 * 
	 * @return the XML representation of this object in a newly created node that is a part of the document
	 */

	@Override
	public Element createElement(Document doc)
	{
		Element eleNonce=super.createElement(doc);
		// The TTL is written back as a period in minutes, which is the unit the element
		// constructor reads.
		XMLUtil.setPeriodAttributeNS(eleNonce,Namespace.NULL,ATTR_NONCE_TTL,TimeUnit.MINUTES,getNonceTTL(),Integer.MAX_VALUE);
		return eleNonce;
	}

	////////////////////////////////////////////////////////////////////////////////
	//String generation

	/*-------------------------------------------------------------------------*/
	@Override
	public StringBuilder buildString(StringBuilder sb,int level)
	{
		sb=super.buildString(sb,level);
		// Minutes are converted to milliseconds, so 5 becomes 300000. The long literal keeps the
		// product from overflowing an int above 35791 minutes.
		StringUtil.toStringPeriod(sb,"Nonce lifetime)",getNonceTTL()*60000l,level+1);
		return sb;
	}
}
