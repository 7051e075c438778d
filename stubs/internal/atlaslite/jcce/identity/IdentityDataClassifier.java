/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.identity;

/**
 * Classifies identity data by type and subtype; when several attributes carry the same
 * classification, the lower priority value is preferred.
 */
public class IdentityDataClassifier {
    private final IdentityDataType m_type;
    private final IdentityDataSubtype m_subtype;
    private final int m_priority;

    /**
     * A classifier with the lowest priority ({@link Integer#MAX_VALUE}).
     */
    public IdentityDataClassifier(IdentityDataType type, IdentityDataSubtype subtype) {
        this(type, subtype, Integer.MAX_VALUE);
    }

    public IdentityDataClassifier(IdentityDataType type, IdentityDataSubtype subtype, int priority) {
        m_type = type;
        m_subtype = subtype;
        m_priority = priority;
    }

    public IdentityDataType getType() {
        return m_type;
    }

    public IdentityDataSubtype getSubtype() {
        return m_subtype;
    }

    public int getPriority() {
        return m_priority;
    }

    /**
     * The classifier as written in configuration, {@code type.subtype}, followed by the priority
     * when one is set, for example {@code system.guid (priority 1)}.
     */
    public String getLoggableName() {
        final StringBuilder sb = new StringBuilder();
        sb.append(m_type != null ? m_type.toXml() : IdentityDataType.UNKNOWN.toXml());
        sb.append('.');
        sb.append(m_subtype != null ? m_subtype.toXml() : IdentityDataSubtype.UNKNOWN.toXml());
        if (m_priority != Integer.MAX_VALUE) {
            sb.append(" (priority ").append(m_priority).append(')');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getLoggableName();
    }
}
