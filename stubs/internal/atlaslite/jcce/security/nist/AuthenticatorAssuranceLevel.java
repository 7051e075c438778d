/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.security.nist;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * Authenticator Assurance Levels of NIST SP 800-63B, with the reauthentication limits of its
 * section 4: AAL1 at least every 30 days; AAL2 every 12 hours or after 30 minutes of inactivity;
 * AAL3 every 12 hours or after 15 minutes of inactivity. NONE sets no limit. Limits are in
 * minutes; {@link Integer#MAX_VALUE} means no limit.
 */
public enum AuthenticatorAssuranceLevel implements XMLEnum<AuthenticatorAssuranceLevel> {
    NONE("none", Integer.MAX_VALUE, Integer.MAX_VALUE),
    AAL1("aal1", 30 * 24 * 60, Integer.MAX_VALUE),
    AAL2("aal2", 12 * 60, 30),
    AAL3("aal3", 12 * 60, 15);

    private final String m_xml;
    private final int m_maxSessionAge;
    private final int m_maxSessionInactivity;

    AuthenticatorAssuranceLevel(String xml, int maxSessionAge, int maxSessionInactivity) {
        m_xml = xml;
        m_maxSessionAge = maxSessionAge;
        m_maxSessionInactivity = maxSessionInactivity;
    }

    /**
     * The longest a session may last before reauthentication, in minutes.
     */
    public int getMaxSessionAge() {
        return m_maxSessionAge;
    }

    /**
     * The longest a session may be idle before reauthentication, in minutes.
     */
    public int getMaxSessionInactivity() {
        return m_maxSessionInactivity;
    }

    /**
     * An unknown or null value gives this constant.
     */
    @Override
    public AuthenticatorAssuranceLevel fromXml(String xml) {
        return XMLEnumImpl.fromXml(xml, this);
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public AuthenticatorAssuranceLevel[] enumValues() {
        return values();
    }
}
