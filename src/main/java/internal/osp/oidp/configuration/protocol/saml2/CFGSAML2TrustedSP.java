package internal.osp.oidp.configuration.protocol.saml2;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.XMLBaseFactory;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.xml.schema.CFGFactoryBase;
import internal.osp.oidp.configuration.xml.schema.CFGTrustedSP;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * CFGSAML2TrustedSP represents a single SAML SP managed by this application.
 */
public class CFGSAML2TrustedSP extends CFGTrustedSP<CFGSAML2SPAccessSettings,CFGSAML2SPAttribute>
{

	// /////////////////////////////////////////////////////////////////////////
	// Constant and Static Vars
	// /////////////////////////////////////////////////////////////////////////

	private final static Collection<? extends ReferenceType> ADDL_REFERENCE_TYPES
			= CollectionUtil.finalCollection(ReferenceType.AUTHENTICATION_SOURCE);

	/**
	 * Factory for the "TrustedSP" tag. The XML constructor is private, so SPs read from XML are
	 * built only through this factory.
	 */
	private final static XMLBaseFactory<CFGSAML2TrustedSP> FACTORY
			= new CFGFactoryBase<CFGSAML2TrustedSP>("TrustedSP") {
		@Override
		public CFGSAML2TrustedSP newInstance(Element fromElement) {
			return new CFGSAML2TrustedSP(fromElement);
		}
	};

	// /////////////////////////////////////////////////////////////////////////
	// Static Helpers
	// /////////////////////////////////////////////////////////////////////////

	public static XMLBaseFactory<CFGSAML2TrustedSP> getFactory() {
		// A single shared instance. Callers use it to parse TrustedSP child elements.
		return FACTORY;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Construction
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * @param refId reference id.
	 * @param name  display name.
	 */
	public CFGSAML2TrustedSP(String refId,String name) {
		// "TrustedSP" is the same tag the factory reads, so an SP written from this instance is
		// read back by FACTORY. ADDL_REFERENCE_TYPES adds authentication-source references to the
		// kinds the base class keeps.
		super(refId,name,"TrustedSP",ADDL_REFERENCE_TYPES);
	}

	/**
	 * Copy instance.
	 *
	 * @param other other instance.
	 */
	public CFGSAML2TrustedSP(CFGSAML2TrustedSP other) {
		// The class has no fields of its own, so copying is left entirely to the base class.
		super(other);
	}

	/**
	 * Create an instance from XML.
	 *
	 * @param fromElement source xml element.
	 */
	private CFGSAML2TrustedSP(Element fromElement) {
		// Passes the same extra reference types as the public constructor, so auth-source
		// references in the XML are loaded and not dropped.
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
		// The base class uses this as the entity id prefix. The template class returns the same
		// "saml2" value.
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

	/**
	 * SAML SPs MUST include metadata.
	 * @return true
	 */
	@Override
	public boolean isMetadataRequired() {
		// A concrete SP always needs metadata. CFGSAML2TrustedSPTemplate returns false here.
		return true;
	}


	// /////////////////////////////////////////////////////////////////////////
	// Reference Access
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Get reference ids to auth sources supported.
	 * @return ref ids.
	 */
	public Collection<? extends String> getAuthSourceRefIds() {
		// All auth-source accessors below work on the base class's shared reference set, limited
		// to AUTHENTICATION_SOURCE.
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
		// True only when removeReference returned a reference, meaning an auth-source entry with
		// this id existed.
		return getReferences().removeReference(refId,ReferenceType.AUTHENTICATION_SOURCE) != null;
	}

	/**
	 * Remove reference to auth source supported.
	 * @param ref reference to remove.
	 * @return the removed reference, or null if no reference was removed.
	 */
	public CFGOReference removeAuthSourceRef(CFGOReference ref) {
		// Unlike the id variant, no reference type is passed here.
		return getReferences().removeReference(ref);
	}


	// /////////////////////////////////////////////////////////////////////////
	// HasValidation
	// /////////////////////////////////////////////////////////////////////////

	private final static Collection<? extends ValidationItem> VALIDATION_DEFS =
			CollectionUtil.finalCollection(new ElementDefStaticChild(CFGSAML2SPAccessSettings.getFactory().getQName(),
					Cardinality.ZEROORONE));

	/**
	 * Adds to the base items a rule allowing at most one access-settings child element
	 * (ZEROORONE).
	 */
	@Override
	public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> _out) {
		Collection<ValidationItem> out = super.getValidationItems(_out);
		// The base call may return null. In that case nothing is added and null is passed on.
		if (null!= out)
			out.addAll(VALIDATION_DEFS);

		return out;
	}

}
