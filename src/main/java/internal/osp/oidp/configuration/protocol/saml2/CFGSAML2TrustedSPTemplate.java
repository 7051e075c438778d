package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGTrustedSPTemplate;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * SP profile for SAML2.
 */
public class CFGSAML2TrustedSPTemplate extends CFGTrustedSPTemplate<CFGSAML2SPAccessSettings,CFGSAML2SPAttribute>
{

	// /////////////////////////////////////////////////////////////////////////
	// Constant and Static Vars
	// /////////////////////////////////////////////////////////////////////////

	private final static Collection<? extends ReferenceType> ADDL_REFERENCE_TYPES
			= CollectionUtil.finalCollection(ReferenceType.AUTHENTICATION_SOURCE);

	/**
	 * Factory for the "TrustedSPTemplate" tag. The XML constructor is private, so templates read
	 * from XML are built only through here.
	 */
	private final static XMLBaseFactory<CFGSAML2TrustedSPTemplate> FACTORY
			= new CFGFactoryBase<CFGSAML2TrustedSPTemplate>("TrustedSPTemplate") {
		@Override
		public CFGSAML2TrustedSPTemplate newInstance(Element fromElement) {
			return new CFGSAML2TrustedSPTemplate(fromElement);
		}
	};

	// /////////////////////////////////////////////////////////////////////////
	// Static Helpers
	// /////////////////////////////////////////////////////////////////////////

	public static XMLBaseFactory<CFGSAML2TrustedSPTemplate> getFactory() {
		// A single shared instance, used to parse TrustedSPTemplate child elements.
		return FACTORY;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Construction
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * @param refId reference id.
	 * @param name  display name.
	 */
	public CFGSAML2TrustedSPTemplate(String refId,String name) {
		// The tag matches the factory's tag so a written template is read back the same way. It
		// carries the same extra auth-source reference type as CFGSAML2TrustedSP.
		super(refId,name,"TrustedSPTemplate",ADDL_REFERENCE_TYPES);
	}

	/**
	 * Copy instance.
	 *
	 * @param other other instance.
	 */
	public CFGSAML2TrustedSPTemplate(CFGSAML2TrustedSPTemplate other) {
		// No local state, so the copy is entirely the base class's.
		super(other);
	}

	/**
	 * Create an instance from XML.
	 *
	 * @param fromElement source xml element.
	 */
	private CFGSAML2TrustedSPTemplate(Element fromElement) {
		// Uses the same extra reference types as the public constructor, so auth-source references
		// in the XML are kept.
		super(fromElement,ADDL_REFERENCE_TYPES);
	}

	// /////////////////////////////////////////////////////////////////////////
	// Abstract Implementations
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Get protocol id prefix for use in constructing entity ids.
	 */
	@Override
	protected String getProtocolId() {
		// Must stay equal to the "saml2" prefix that CFGSAML2TrustedSP uses for entity ids.
		return "saml2";
	}

	/**
	 * Get factory for access settings type.
	 * @return factory.
	 */
	@Override
	protected XMLBaseFactory<? extends CFGSAML2SPAccessSettings> getAccessSettingsFactory() {
		return CFGSAML2SPAccessSettings.getFactory();
	}

	/**
	 * Create the protocol-specific access settings instance.
	 * @return access settings.
	 */
	@Override
	protected CFGSAML2SPAccessSettings newAccessSettings() {
		return new CFGSAML2SPAccessSettings();
	}

	@Override
	public boolean isMetadataRequired() {
		// A template never requires metadata, unlike a concrete SAML2 SP, which returns true.
		return false;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Reference Access
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Get reference ids to auth sources supported.
	 * @return ref ids.
	 */
	public Collection<? extends String> getAuthSourceRefIds() {
		// These accessors act on the base class's shared reference set, limited to
		// AUTHENTICATION_SOURCE.
		return getReferences().getRefIds(ReferenceType.AUTHENTICATION_SOURCE);
	}

	/**
	 * Get references to auth sources supported.
	 * @return refs.
	 */
	public Collection<? extends CFGOReference> getAuthSourceReferences() {
		return getReferences().getReferences(ReferenceType.AUTHENTICATION_SOURCE);
	}

	/**
	 * Set reference ids to auth sources supported.
	 * @param refIds ref ids.
	 */
	public void setAuthSourceRefIds(Collection<? extends String> refIds) {
		getReferences().setRefIds(refIds,ReferenceType.AUTHENTICATION_SOURCE);
	}

	/**
	 * Set references to auth sources supported.
	 * @param refs references.
	 */
	public void setAuthSourceReferences(Collection<? extends CFGOReference> refs) {
		getReferences().setReferences(refs,ReferenceType.AUTHENTICATION_SOURCE);
	}

	/**
	 * Add reference id to a source supported.
	 * @param refId ref id to add.
	 */
	public void addAuthSourceRefId(String refId) {
		getReferences().addReference(refId,ReferenceType.AUTHENTICATION_SOURCE);
	}

	/**
	 * Add reference to a source supported.
	 * @param ref reference to add.
	 */
	public void addAuthSourceReference(CFGOReference ref) {
		getReferences().addReference(ref,ReferenceType.AUTHENTICATION_SOURCE);
	}

	/**
	 * Remove reference id to auth source supported.
	 * @param refId ref id to remove.
	 * @return true if removed.
	 */
	public boolean removeAuthSourceRefId(String refId) {
		// True only if an auth-source reference with this id was present and removed.
		return getReferences().removeReference(refId,ReferenceType.AUTHENTICATION_SOURCE) != null;
	}

	/**
	 * Remove reference to auth source supported.
	 * @param ref reference to remove.
	 * @return the removed reference, or null if no reference was removed.
	 */
	public CFGOReference removeAuthSourceRef(CFGOReference ref) {
		// No reference type is passed here, unlike removeAuthSourceRefId.
		return getReferences().removeReference(ref);
	}


	// /////////////////////////////////////////////////////////////////////////
	// HasValidation
	// /////////////////////////////////////////////////////////////////////////

	private final static Collection<? extends ValidationItem> VALIDATION_DEFS =
			CollectionUtil.finalCollection(new ElementDefStaticChild(CFGSAML2SPAccessSettings.getFactory().getQName(),
					Cardinality.ZEROORONE));

	/**
	 * Allows zero or one access-settings child in addition to the base items.
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> _out) {
		Collection<ValidationItem> out = super.getValidationItems(_out);
		// A null result from the base is returned unchanged.
		if (null!= out)
			out.addAll(VALIDATION_DEFS);

		return out;
	}

}
