package internal.osp.oidp.configuration.protocol.oauth2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasApplyTemplate;
import internal.atlaslite.jcce.xml.TemplateBooleanValue;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The <code>CFGDPoPBase</code> class contains common <code>OAuth2</code> DPoP configuration that
 * is shared between client and protocol DPoP configurations.
 */

public abstract class CFGDPoPBase
	extends XMLBase
	implements HasApplyTemplate<CFGDPoPBase>
{
	/**
	 * Protected so that the subclass factories register under this same DPoP tag name.
	 */
	protected static final String TAG_NAME="DPoP";

	/**
	 * These attribute names are shared by the TemplateBooleanValue members and VALIDATION_DEFS, so
	 * both must change together.
	 */
	private static final String ATTR_REQUIRED="required";
	private static final String ATTR_USE_NONCE="useNonce";

	////////////////////////////////////////////////////////////////////////////////
	//Statics

	public static final ElementDefStaticChild ZERO_OR_ONE=new ElementDefStaticChild(
		TAG_NAME
	,	CFGOConstants.CFGO_NS
	,	Cardinality.ZEROORONE
	);


	////////////////////////////////////////////////////////////////////////////////
	//Members

	private final TemplateBooleanValue m_required=new TemplateBooleanValue(ATTR_REQUIRED,false);
	/**
	 * The defaults here (required false, useNonce true) must match the AttrDefBoolean defaults in
	 * VALIDATION_DEFS.
	 */
	private final TemplateBooleanValue m_useNonce=new TemplateBooleanValue(ATTR_USE_NONCE,true);

	/*-------------------------------------------------------------------------*/
	////////////////////////////////////////////////////////////////////////////////
	//Initialization/Termination

	protected CFGDPoPBase()
	{
		super(TAG_NAME,CFGOConstants.CFGO_NS);
	}

	/*-------------------------------------------------------------------------*/
	/**
	 * Copy constructor.
	 *
	 * @param other the {@link CFGDPoPBase} object to create a copy of; cannot be {@code null}.
	 */

	protected CFGDPoPBase(CFGDPoPBase other)
	{
		super(other);
		// Both values are copied through the protected accessors, so an override of an accessor
		// also affects copying.
		getRequiredValue().copy(other.getRequiredValue());
		getUseNonceValue().copy(other.getUseNonceValue());
	}

	/*-------------------------------------------------------------------------*/
	/**
	 * Creates a new instance declared by the specified node.
	 * 
	 * @param eleDPoP the node that declares the {@link CFGDPoPBase} object that is
	 *          to be created.
	 */

	protected CFGDPoPBase(Element eleDPoP)
	{
		super(eleDPoP);
		// Both values are read from attributes of this element.
		getRequiredValue().set(eleDPoP);
		getUseNonceValue().set(eleDPoP);
	}

	/*-------------------------------------------------------------------------*/
	////////////////////////////////////////////////////////////////////////////////
	//Accessor Methods

	protected TemplateBooleanValue getRequiredValue() {return m_required;}
	protected TemplateBooleanValue getUseNonceValue() {return m_useNonce;}

	/*-------------------------------------------------------------------------*/
	/**
	 * @return true if an only if this instance is empty, i.e. no values have been explicitly set
	 */

	public boolean isEmpty()
	{
		// This tests whether each value was explicitly set, not what the value is.
		return !getRequiredValue().isSet()
			&& !getUseNonceValue().isSet()
		;
	}

	/*-------------------------------------------------------------------------*/
	@Override //HasApplyTemplate
	public void applyTemplate(CFGDPoPBase template)
	{
		// template must be non-null, since its values are dereferenced directly. How each value
		// merges is decided by TemplateBooleanValue.applyTemplate.
		getRequiredValue().applyTemplate(template.getRequiredValue());
		getUseNonceValue().applyTemplate(template.getUseNonceValue());
	}

	/*-------------------------------------------------------------------------*/
	/**
	 * Whether DPoP request protection is <em>REQUIRED</em> <br>
	 * <br>
	 * DEFAULT: false
	 * 
	 * @return {@code true} if and only if DPoP request protection is <em>REQUIRED</em>
	 */

	public boolean isRequired() {return getRequiredValue().get();}

	/*-------------------------------------------------------------------------*/
	/**
	 * Sets whether DPop request protection is <em>REQUIRED</em>.
	 * 
	 * @param required whether <em>DPoP</em> request protection is <em>REQUIRED</em>.
	 * 
	 * @see #isRequired()
	 */

	public void setRequired(boolean required) {getRequiredValue().set(required);}

	/*-------------------------------------------------------------------------*/
	/**
	 * Whether a <em>DPoP</em> nonce is used <br>
	 * <br>
	 * DEFAULT: true
	 * 
	 * @return {@code true} if and only if a <em>DPoP</em> nonce is used
	 */

	public boolean isUseNonce() {return getUseNonceValue().get();}

	/*-------------------------------------------------------------------------*/
	/**
	 * Sets whether a <em>DPoP</em> nonce is used.
	 * 
	 * @param useNonce whether a DPoP nonce is used.
	 * 
	 * @see #isUseNonce()
	 */

	public void setUseNonce(boolean useNonce) {getUseNonceValue().set(useNonce);}

  /*-------------------------------------------------------------------------*/
	////////////////////////////////////////////////////////////////////////////////
	//Validation

	private static final Collection<? extends ValidationItem> VALIDATION_DEFS=CollectionUtil.finalCollection(
			new AttrDefBoolean(ATTR_REQUIRED)
				.defaultValue(false)
	,	new AttrDefBoolean(ATTR_USE_NONCE)
			.defaultValue(true)
	);

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> vis)
	{
		// If the superclass returns null, no attribute definitions are added and null is passed
		// on.
		if((vis=super.getValidationItems(vis))!=null) {vis.addAll(VALIDATION_DEFS);}
		return vis;
	}

  /*-------------------------------------------------------------------------*/
	////////////////////////////////////////////////////////////////////////////////
	//XML Generation/Parsing

	/*-------------------------------------------------------------------------*/
	/**
	 * Generates and returns the XML representation
	 * <br>
	 * &lt;DPoP required='false' useNonce='true'&gt;
	 *
	 * @param doc the {@link Document} to be used as the generation context; cannot be {@code null}.
	 *
	 * @return the XML representation of this object in a newly created node that is a part of the document
	 */

	@Override
	public Element createElement(Document doc)
	{
		// Both attributes are added to the element produced by XMLBase.
		Element eleApplication=super.createElement(doc);
		getRequiredValue().append(eleApplication);
		getUseNonceValue().append(eleApplication);
		return eleApplication;
	}

  /*-------------------------------------------------------------------------*/
	////////////////////////////////////////////////////////////////////////////////
	//String generation

	/*-------------------------------------------------------------------------*/
	@Override
	public StringBuilder buildString(StringBuilder sb,int level)
	{
		// The labels are indented one level below the base output.
		sb=super.buildString(sb,level);
		StringUtil.toString(sb,"Required",getRequiredValue(),level+1);
		StringUtil.toString(sb,"Use nonce",getUseNonceValue(),level+1);
		return sb;
	}

	/*-------------------------------------------------------------------------*/
}
