/*
 * Configures one key-management algorithm entry: a required key type, an optional algorithm URI,
 * an enabled flag, and optional DigestMethod, MGF and OAEPparams children. Each child setter
 * installs an empty instance in place of null, so the getters never return null. isEmpty, the copy
 * constructor, validation and createElement all depend on that. Validation runs only while the
 * entry is enabled. It requires an RSA key type, checks that the algorithm is key-management and
 * RSA-based, validates the children, and lastly hands the collected messages to
 * ConfigUtil.disableIfError. createElement writes the enabled state and both attributes, but only
 * the children that are not empty.
 */
package internal.osp.oidp.configuration.protocol.xmlenc;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactoryImpl;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XmlEnc;
import internal.atlaslite.jcce.xml.w3c.XmlHasIsEnabledImpl;
import internal.osp.framework.configuration.schema.base.CFGOConstants;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGKeyManagementAlgorithm extends XMLBase implements HasIsEnabled
{
	private static final String TAG_NAME = "KeyManagementAlgorithm";
	private static final XMLBaseFactory<CFGKeyManagementAlgorithm> FACTORY = new XMLBaseFactoryImpl<CFGKeyManagementAlgorithm>(CFGOConstants.CFGO_NS,TAG_NAME) {@Override public CFGKeyManagementAlgorithm newInstance(Element element){return new CFGKeyManagementAlgorithm(element);}};
	public static XMLBaseFactory<CFGKeyManagementAlgorithm> getFactory(){return FACTORY;}
	/**
	 * A parent may hold any number of these entries.
	 */
	public static final ValidationItem ZERO_OR_MORE = new ElementDefStaticChild(CFGKeyManagementAlgorithm.getFactory().getQName(),Cardinality.ZEROORMORE);

	private static final String ATTR_KEY_TYPE = "keyType";
	/**
	 * The name is lower-case here, unlike the base class of the child elements, which writes
	 * "Algorithm".
	 */
	private static final String ATTR_ALGORITHM = "algorithm";
	private final XmlHasIsEnabledImpl m_isEnabledImpl;
	private String m_keyType;
	private String m_algorithm;
	private CFGDigestMethod m_digestMethod;
	private CFGMGF m_mgf;
	private CFGOAEPparams m_oaepParams;

	public CFGKeyManagementAlgorithm(String keyType, String algorithm)
	{
		super(TAG_NAME,CFGOConstants.CFGO_NS);
		// A new entry starts enabled.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this,true);
		this.setKeyType(keyType);
		this.setAlgorithm(algorithm);
		// Passing null makes each setter install an empty child, so no child field is null after
		// construction.
		this.setDigestMethod(null);
		this.setMGF(null);
		this.setOAEPparams(null);
	}

	public CFGKeyManagementAlgorithm (CFGKeyManagementAlgorithm alg)
	{
		super(alg);
		// The enabled state is taken from the source through the delegate's copy form.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this,alg.getIsEnabledImpl());
		this.setKeyType(alg.getKeyType());
		this.setAlgorithm(alg.getAlgorithm());
		// Each child is copied rather than shared, so later edits to one entry's children do not
		// reach the other. This relies on the source's getters never returning null.
		this.setDigestMethod(new CFGDigestMethod(alg.getDigestMethod()));
		this.setMGF(new CFGMGF(alg.getMGF()));
		this.setOAEPparams(new CFGOAEPparams(alg.getOAEPparams()));
	}

	private CFGKeyManagementAlgorithm(Element element)
	{
		super(element);
		// true is passed together with the element, matching the default used by the plain
		// constructor.
		m_isEnabledImpl = new XmlHasIsEnabledImpl(this,true,element);
		this.setKeyType(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_KEY_TYPE));
		this.setAlgorithm(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_ALGORITHM));
		// If no child element is found and this yields null, the setter substitutes an empty
		// child.
		this.setDigestMethod(newInstance(element, CFGDigestMethod.getFactory()));
		this.setMGF(newInstance(element, CFGMGF.getFactory()));
		this.setOAEPparams(newInstance(element, CFGOAEPparams.getFactory()));
	}


	protected XmlHasIsEnabledImpl getIsEnabledImpl()
	{
		return m_isEnabledImpl;
	}

	@Override
	public boolean isEnabled()
	{
		return this.getIsEnabledImpl().isEnabled();
	}

	public void setEnabled(boolean enabled)
	{
		this.getIsEnabledImpl().setEnabled(enabled);
	}

	/**
	 * The key type and the enabled flag are ignored here, so an entry that sets only a key type
	 * still counts as empty.
	 */
	public boolean isEmpty()
	{
		return !StringUtil.isDefined(this.getAlgorithm()) && this.getDigestMethod().isEmpty() && this.getMGF().isEmpty() && this.getOAEPparams().isEmpty();
	}

	public String getKeyType()
	{
		return m_keyType;
	}

	public void setKeyType(String keyType)
	{
		// The key type goes through StringUtil.notEmpty, but the algorithm does not.
		m_keyType=StringUtil.notEmpty(keyType);
	}

	public String getAlgorithm()
	{
		return m_algorithm;
	}

	/**
	 * Performs the same alias-to-URI mapping as the child elements. The raw input is kept when no
	 * URI is found.
	 */
	public void setAlgorithm(String algorithm)
	{
		String uri = XmlEnc.getAlgorithmFromAlias(algorithm);
		m_algorithm = StringUtil.isDefined(uri)?uri:algorithm;
	}

	public CFGDigestMethod getDigestMethod()
	{
		return m_digestMethod;
	}

	public void setDigestMethod(CFGDigestMethod digestMethod)
	{
		m_digestMethod = digestMethod!=null?digestMethod:new CFGDigestMethod();
	}

	public CFGMGF getMGF()
	{
		return m_mgf;
	}
	
	public void setMGF(CFGMGF mgf)
	{
		m_mgf=mgf!=null?mgf:new CFGMGF();
	}

	public CFGOAEPparams getOAEPparams()
	{
		return m_oaepParams;
	}

	public void setOAEPparams(CFGOAEPparams oaepParams)
	{
		m_oaepParams=oaepParams!=null?oaepParams:new CFGOAEPparams();
	}

	/**
	 * Example: key type "RSA" with an algorithm URI that has a known alias gives "RSA:" followed
	 * by that alias. With neither value set, it gives "<no type>:<no alg>".
	 */
	protected String getValidationNameQualifier()
	{
		StringBuilder bldr = new StringBuilder(128);
		if (StringUtil.isDefined(this.getKeyType()))
		{
			bldr.append(this.getKeyType());
		}
		else
		{
			bldr.append("<no type>");
		}
		bldr.append(':');
		if (StringUtil.isDefined(this.getAlgorithm()))
		{
			String alias = XmlEnc.getAliasFromAlgorithm(this.getAlgorithm());
			if (!StringUtil.isDefined(alias))
			{
				alias=this.getAlgorithm();
			}
			bldr.append(alias);
		}
		else
		{
			bldr.append("<no alg>");
		}
		return bldr.toString();
	}

	/**
	 * Only keyType is marked required. The algorithm and all three children are optional, and each
	 * child may appear at most once.
	 */
	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(ATTR_DEF_ENABLED_DEFAULT_TRUE,new AttrDefString(ATTR_KEY_TYPE,Required.REQUIRED),new AttrDefString(ATTR_ALGORITHM),CFGDigestMethod.ZERO_OR_ONE,CFGMGF.ZERO_OR_ONE,CFGOAEPparams.ZERO_OR_ONE);

	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> list)
	{
		Collection <ValidationItem> retVal = super.getValidationItems(list);
		if (null!=retVal){retVal.addAll(VALIDATION_DEFINITIONS);}
		return retVal;
	}


	@Override
	public void validate(ValidationMessages vals)
	{
		// A disabled entry is skipped entirely and adds no messages.
		if (this.isEnabled())
		{
			try(ValidationMessages vm = vals.pushNestedEntityContext(this))
			{
				super.validate(vm);
				if (!StringUtil.isDefined(this.getKeyType()))
				{
					vm.addError("Missing key type.");
				}
				else if (!"RSA".equalsIgnoreCase(this.getKeyType()))
				{
					vm.addError("Only RSA-based key management is supported.");
				}

				// A missing algorithm raises no error. Only a defined one is checked for its type.
				if (StringUtil.isDefined(this.getAlgorithm()))
				{
					if (!XmlEnc.isKeyManagementAlgorithm(this.getAlgorithm()))
					{
						vm.addError("Specified algorithm is not a key management algorithm.");
					}
					else if ("RSA".equalsIgnoreCase(this.getKeyType()) && !XmlEnc.isRSAAlgorithm(this.getAlgorithm()))
					{
						vm.addError("Specified algorithm is not RSA-based.");
					}
				}
				// Children are validated even when they are empty, because the getters always
				// return an instance.
				this.validate(vm,this.getDigestMethod());
				this.validate(vm, this.getMGF());
				this.validate(vm, this.getOAEPparams());
				// This comes last so that errors from the key type, the algorithm and all three
				// children are already in vm when it is consulted.
				ConfigUtil.disableIfError(this,vm);
			}
		}
	}
	
	@Override
	public Element createElement(Document doc)
	{
		Element retVal = super.createElement(doc);
		this.getIsEnabledImpl().append(retVal);
		XMLUtil.setAttributeNS(retVal, Namespace.NULL, ATTR_KEY_TYPE, this.getKeyType());
		// The stored URI is written as it is. Unlike the child elements, no alias is substituted.
		XMLUtil.setAttributeNS(retVal, Namespace.NULL, ATTR_ALGORITHM, this.getAlgorithm());
		// Empty children are left out. When the element is read back, they come back as empty
		// instances, so the two objects still compare equal.
		this.appendIfNotEmpty(retVal, this.getDigestMethod());
		this.appendIfNotEmpty(retVal, this.getMGF());
		this.appendIfNotEmpty(retVal, this.getOAEPparams());
		return retVal;
	}

	@Override
	public int hashCode()
	{
		// Fields are chained in the same order that equals compares them.
		return HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), this.getKeyType()), this.getAlgorithm()),this.getDigestMethod()),this.getMGF()),this.getOAEPparams());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this==obj)
		{
			return true;
		}

		if (super.equals(obj) && obj instanceof CFGKeyManagementAlgorithm)
		{
			// The children are never null, so their comparison comes down to the children's own
			// equality.
			return StringUtil.areReferencesEqual(this.getKeyType(),((CFGKeyManagementAlgorithm)obj).getKeyType()) && StringUtil.areReferencesEqual(this.getAlgorithm(), ((CFGKeyManagementAlgorithm)obj).getAlgorithm()) && ObjectUtil.areReferencesEqual(this.getDigestMethod(), ((CFGKeyManagementAlgorithm)obj).getDigestMethod()) && ObjectUtil.areReferencesEqual(this.getMGF(),((CFGKeyManagementAlgorithm)obj).getMGF()) && ObjectUtil.areReferencesEqual(this.getOAEPparams(), ((CFGKeyManagementAlgorithm) obj).getOAEPparams());
		}

		return false;
	}

	@Override
	public StringBuilder buildString(StringBuilder bldr,int indent)
	{
		StringBuilder sb = super.buildString(bldr, indent);
		StringUtil.toString(sb, this.getIsEnabledImpl(),indent+1);
		StringUtil.toString(sb, "Key type",this.getKeyType(),indent+1);
		StringUtil.toString(sb, "Algorithm", this.getAlgorithm(),indent+1);
		StringUtil.toStringNotEmpty(sb, this.getDigestMethod(), indent+1);
		StringUtil.toStringNotEmpty(sb,this.getMGF(),indent+1);
		StringUtil.toStringNotEmpty(sb, this.getOAEPparams(), indent+1);
		return sb;
	}
}
