/*
 * Contract for executable contract configurations: it names three attributes,
 * authTrackingIdAttrName, authType and mergeAttributes, together with their validation
 * definitions. Its default methods return empty reference collections, a null tracking attribute
 * name, UNSPECIFIED and true. These defaults match the validation defaults, so an implementation
 * need only override the values it actually stores.
 */
package internal.osp.oidp.configuration.xml.schema;

import internal.atlaslite.jcce.validation.items.AttrDefBoolean;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.ExecutableConfig;
import internal.osp.framework.configuration.schema.base.CFGOReference;
import internal.osp.framework.configuration.schema.base.ReferenceType;
import internal.osp.oidp.configuration.internal.AuthMethodType;

import java.util.Collection;
import java.util.Collections;

public interface CFGContractExecutable extends ExecutableConfig {
	String ATTR_AUTH_TRACKING_ID_ATTR_NAME = "authTrackingIdAttrName";
	AttrDefString ATTR_DEF_AUTH_TRACKING_ID_ATTR_NAME = new AttrDefString(ATTR_AUTH_TRACKING_ID_ATTR_NAME);

	String ATTR_AUTH_TYPE = "authType";
	/**
	 * authType validates as an AuthMethodType value defaulting to UNSPECIFIED, matching
	 * getAuthMethodType's default.
	 */
	ValidationItem ATTR_DEF_AUTH_TYPE = new AttrDefEnum(ATTR_AUTH_TYPE, AuthMethodType.UNSPECIFIED).defaultValue(AuthMethodType.UNSPECIFIED);

	String ATTR_MERGE_ATTRIBUTES = "mergeAttributes";
	/**
	 * mergeAttributes defaults to true, matching isMergeAttributes below.
	 */
	ValidationItem ATTR_DEF_MERGE_ATTRIBUTES = new AttrDefBoolean(ATTR_MERGE_ATTRIBUTES).defaultValue(true);

	/**
	 * Implementations without reference storage report no references of any type.
	 */
	default Collection<? extends CFGOReference> getReferences() {
		return Collections.emptyList();
	}

	default Collection<? extends CFGOReference> getReferences(ReferenceType ai_refType) {
		return Collections.emptyList();
	}

	default String getAuthTrackingIdAttrName() {
		return null;
	}

	default AuthMethodType getAuthMethodType() {
		return AuthMethodType.UNSPECIFIED;
	}

	default boolean isMergeAttributes() {
		return true;
	}

	default Collection<? extends CFGOReference> getUserLookups() {
		return Collections.emptyList();
	}

	default Collection<? extends CFGOReference> getAuthenticationSourceReferences() {
		return Collections.emptyList();
	}



}
