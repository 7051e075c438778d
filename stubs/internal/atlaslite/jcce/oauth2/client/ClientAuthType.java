/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.oauth2.client;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * How an OAuth 2.0 client authenticates to the token endpoint. The XML values are the registered
 * "token_endpoint_auth_method" names (RFC 7591, OpenID Connect Core section 9); STRONGEST lets the
 * client pick the strongest method that both sides support.
 */
public enum ClientAuthType implements XMLEnum<ClientAuthType> {
    STRONGEST("strongest"),
    CLIENT_SECRET_BASIC("client_secret_basic"),
    CLIENT_SECRET_POST("client_secret_post"),
    CLIENT_SECRET_JWT("client_secret_jwt"),
    PRIVATE_KEY_JWT("private_key_jwt");

    private final String m_xml;

    ClientAuthType(String xml) {
        m_xml = xml;
    }

    /**
     * An unknown or null value gives this constant.
     */
    @Override
    public ClientAuthType fromXml(String xml) {
        return XMLEnumImpl.fromXml(xml, this);
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public ClientAuthType[] enumValues() {
        return values();
    }
}
