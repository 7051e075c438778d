/*
 * Maps each authentication method kind to the string used for it in XML. toXml returns the text
 * given to the constant's constructor, and fromXml resolves text back to a constant through the
 * shared XMLEnumImpl helper, using this constant.
 */
package internal.osp.oidp.configuration.internal;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

public enum AuthMethodType
implements XMLEnum<AuthMethodType>
{
    UNSPECIFIED("unspecified"),
    USER_AUTHENTICATE("user-authenticate"),
    USER_MAP("user-map"),
    USER_PROVISION("user-provision"),
    NON_USER("non-user"),
    SECONDARY_AUTH("secondary-auth"),
    ;

    private final String m_value;

    private AuthMethodType(String value)
    {
        m_value = value;
    }

    /**
     * Works the same whichever constant it is called on; the receiver only gives the helper the
     * enum type to search.
     */
    public AuthMethodType fromXml(String value)
    {
        return XMLEnumImpl.fromXml(value, this);
    }

    public String toXml()
    {
        return m_value;
    }

    public AuthMethodType[] enumValues()
    {
        return AuthMethodType.values();
    }
}
