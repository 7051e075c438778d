/*
 * Configures an instance store that names one attribute through attrName and may also point at a
 * symmetric key, on top of the attribute store reference kept by the base class. Its factory
 * creates instances from elements tagged SingleAttrInstanceStore, and getJavaClass reports the
 * class name of the runtime store. attrName is read from and written to the element with no
 * namespace, so createElement produces what the element constructor reads back.
 */
package internal.osp.oidp.configuration.instance;

import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.osp.framework.configuration.schema.base.ReferenceResolver;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CFGSingleAttrInstanceStore extends CFGInstanceStoreBase {
	private static final String TAG_NAME = "SingleAttrInstanceStore";
	
	private static final String ATTR_ATTR_NAME = "attrName";
	
	private static final String IMPLEMENTATION_NAME = "internal.osp.oidp.service.principal.store.SingleAttrStore";
	
	/**
	 * These types are added to the base attribute store type, so the reference manager here tracks
	 * both kinds.
	 */
	private static final Collection<? extends ReferenceType> ADDITIONAL_REFERENCE_TYPES = 
					CollectionUtil.finalCollection(ReferenceType.SYMMETRIC_KEY);
	
	/**
	 * newInstance calls the private element constructor, which is reachable only because this
	 * anonymous factory is declared inside the class.
	 */
	private static final XMLBaseFactory<CFGSingleAttrInstanceStore> FACTORY = new CFGFactoryBase<CFGSingleAttrInstanceStore>(TAG_NAME)
	{
		@Override
		public CFGSingleAttrInstanceStore newInstance(Element element)
		{
			return new CFGSingleAttrInstanceStore(element);
		}
	};

	public static XMLBaseFactory<CFGSingleAttrInstanceStore> getFactory() { return FACTORY; }
	
	private String m_attrName;
	
	public CFGSingleAttrInstanceStore(String uid, String name) { 
		super(uid, name, TAG_NAME, ADDITIONAL_REFERENCE_TYPES); 
	}
	
	public CFGSingleAttrInstanceStore(CFGSingleAttrInstanceStore that){
		super(that);
		// The base copy constructor has already copied the references and the enabled flag, which
		// leaves only attrName to copy.
		setAttrName(that.getAttrName()); 
	}

	private CFGSingleAttrInstanceStore(Element element) {
		super(element, ADDITIONAL_REFERENCE_TYPES);
		setAttrName(XMLUtil.getAttributeNS(element, Namespace.NULL, ATTR_ATTR_NAME));
	}

	
	@Override
	public String getJavaClass() {
		return IMPLEMENTATION_NAME;
	}
	
	
	public String getAttrName() { return m_attrName; }
	public void setAttrName(String name) { m_attrName = name; }
	
	/**
	 * Returns the symmetric key reference id; defaults to 120 when none is set.
	 */
	public int getEncryptionKeyRefNId() { 
		return getReferenceManager().getSingletonRefNId(ReferenceType.SYMMETRIC_KEY, 120);
	}
	
	public void setEncryptionKeyRefNId(int type) {
		// -1 is the only value that removes the key reference; any other number, negative or not,
		// is stored as the key id.
		if (type == -1) {
			getReferenceManager().clear(ReferenceType.SYMMETRIC_KEY);
		}
		else {
			getReferenceManager().setSingletonRefNId(type, ReferenceType.SYMMETRIC_KEY);
		}
	}

	private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS = CollectionUtil.finalCollection(
			new AttrDefString(ATTR_ATTR_NAME, Required.REQUIRED));
	
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> collection) {
		collection = super.getValidationItems(collection);
		if (null != collection) collection.addAll(VALIDATION_DEFINITIONS);
		return collection;
	}
	
	@Override
	public void validate(ValidationMessages messages) {
		if (isEnabled()) {
			try (ValidationMessages vms =  messages.pushEntityContext(this)) {
				// The parent checks run inside this entity's context before the error check here.
				super.validate(vms);
				ConfigUtil.disableIfError(this, vms);
			}
		}
	}
	
	@Override
	public void validate(ReferenceResolver resolver, ValidationMessages messages)
	{
		if (isEnabled()) {
			try (ValidationMessages vms =  messages.pushContext(this)) {
				// Base reference checks, including the attribute store, run first; the symmetric
				// key is then checked as an optional singleton.
				super.validate(resolver, vms);
				getReferenceManager().validateOptionalSingleton(resolver, vms, ReferenceType.SYMMETRIC_KEY);
			}
		}
	}

	@Override
	public Element createElement(Document document) {
		Element result = super.createElement(document);
		XMLUtil.setAttributeNS(result, Namespace.NULL, ATTR_ATTR_NAME, getAttrName());
		return result;
	}
	
	@Override
	public StringBuilder buildString(StringBuilder builder, int indent) {
		builder = super.buildString(builder, indent);
		StringUtil.toString(builder, "Attribute name", getAttrName(), indent + 1);
		return builder;
	}
}
