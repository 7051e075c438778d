/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util.uuid;

/**
 * The UUID versions (RFC 4122) a {@link UUIDFactory} can make.
 */
public enum UUIDVersion {
    /** Random UUIDs: 122 random bits. */
    V4(4);

    private final int m_number;

    UUIDVersion(int number) {
        m_number = number;
    }

    /** The version number written into the UUID. */
    public int getNumber() {
        return m_number;
    }
}
