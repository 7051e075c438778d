package internal.osp.framework.configuration.schema.base;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * The kinds of configuration item that a reference can point at. The XML form is the value of the
 * type attribute of a reference element; the description names the kind in messages.
 */
public enum ReferenceType implements XMLEnum<ReferenceType> {
    ASSERTION_ATTRIBUTE_MAP("assertionAttributeMap", "assertion attribute map"),
    ATTRIBUTE_STORE("attributeStore", "attribute store"),
    AUTH_CARD("authCard", "authentication card"),
    AUTH_CONTRACT("authContract", "authentication contract"),
    AUTH_CONTRACT_OR_GROUP("authContractOrGroup", "authentication contract or contract group"),
    AUTHENTICATION_SOURCE("authSource", "authentication source"),
    AUTHORIZATION_POLICY("authorizationPolicy", "authorization policy"),
    CAPTCHA("captcha", "CAPTCHA"),
    CONTRACT_EXECUTABLE("contractExecutable", "contract executable"),
    DATA_SOURCE("dataSource", "data source"),
    HTTP_INTERFACE("httpInterface", "HTTP interface"),
    IMAGE_SET("imageSet", "image set"),
    INSTANCE_DATA_STORE("instanceDataStore", "instance data store"),
    OAUTH2_APPLICATION_TEMPLATE("oauth2ApplicationTemplate", "OAuth2 application template"),
    PERSISTENT_STORAGE("persistentStorage", "persistent storage"),
    PROTOCOL("protocol", "protocol"),
    RESOURCE_STRING("resourceString", "resource string"),
    SYMMETRIC_KEY("symmetricKey", "symmetric key"),
    TRUSTED_SP_TEMPLATE("trustedSPTemplate", "trusted service provider template"),
    UI_BRANDING("uiBranding", "UI branding"),
    URL("url", "URL"),
    USER_LOOKUP("userLookup", "user lookup");

    /** Every reference type, for items that accept references of any kind. */
    public static final Collection<ReferenceType> ALL_TYPES = Collections.unmodifiableSet(EnumSet.allOf(ReferenceType.class));

    private final String m_xml;
    private final String m_description;

    ReferenceType(String xml, String description) {
        m_xml = xml;
        m_description = description;
    }

    /**
     * @return the kind of item, in words, for messages
     */
    public String getDescription() {
        return m_description;
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public ReferenceType fromXml(String text) {
        return XMLEnumImpl.fromXml(text, this);
    }

    @Override
    public ReferenceType[] enumValues() {
        return values();
    }
}
