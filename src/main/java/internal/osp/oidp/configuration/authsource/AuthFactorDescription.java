/*
 * Identifies an authentication factor by its type and an optional identifier and acts as a value
 * object. equals and hashCode both depend on exactly these two fields, so instances work as map
 * keys and set members. toString, which getLoggableName reuses, prints the type and, when
 * StringUtil.isDefined accepts the identifier, a colon and the identifier.
 */
package internal.osp.oidp.configuration.authsource;

import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

public class AuthFactorDescription implements HasLoggableName {

    /**
     * Shared password description with no identifier, reused by
     * CFGAuthPlugin.PASSWORD_DESCRIPTION.
     */
    public static final AuthFactorDescription PASSWORD_DESCRIPTION = new AuthFactorDescription(AuthFactor.Type.Password);

    private final AuthFactor.Type m_type;
    private final String m_identifier;

    public AuthFactorDescription(AuthFactor.Type type, String identifier) {
        m_type = type;
        m_identifier = identifier;
    }

    public AuthFactorDescription(AuthFactor.Type type) {
        this(type, null);
    }

    public AuthFactor.Type getType() {
        return m_type;
    }

    public String getIdentifier() {
        return m_identifier;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(getType().toString());
        if(StringUtil.isDefined(getIdentifier())) {
            // For example, type OneTimePassword with identifier sms prints OneTimePassword:sms.
            result.append(':').append(getIdentifier());
        }
        return result.toString();
    }

    @Override
    public String getLoggableName() {
        return toString();
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        // Hashes the same two fields that equals compares, so equal descriptions always get equal
        // hashes.
        hashCode = HashCodeUtil.hash(hashCode, getType());
        hashCode = HashCodeUtil.hash(hashCode, getIdentifier());
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof AuthFactorDescription) {
            AuthFactorDescription other = (AuthFactorDescription) obj;
            return (getType() == other.getType()) && StringUtil.areReferencesEqual(getIdentifier(), other.getIdentifier());
        } else {
            return false;
        }

    }
}
