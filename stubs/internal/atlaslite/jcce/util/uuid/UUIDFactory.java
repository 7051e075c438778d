/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util.uuid;

import internal.atlaslite.jcce.exception.CoreLimitExceededException;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * Makes UUIDs of one version, as their 16 bytes in network order (RFC 4122).
 */
public final class UUIDFactory {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Map<UUIDVersion, UUIDFactory> INSTANCES = new EnumMap<>(UUIDVersion.class);

    static {
        for (UUIDVersion version : UUIDVersion.values()) {
            INSTANCES.put(version, new UUIDFactory(version));
        }
    }

    private final UUIDVersion m_version;

    private UUIDFactory(UUIDVersion version) {
        m_version = version;
    }

    /** The factory of the given version. */
    public static UUIDFactory getInstance(UUIDVersion version) {
        return INSTANCES.get(version);
    }

    /**
     * A new UUID, as 16 bytes with the version and the RFC 4122 variant bits set.
     *
     * @throws CoreLimitExceededException when the factory cannot make another UUID
     */
    public byte[] newUUID() throws CoreLimitExceededException {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        bytes[6] = (byte) ((bytes[6] & 0x0F) | (m_version.getNumber() << 4));
        bytes[8] = (byte) ((bytes[8] & 0x3F) | 0x80);
        return bytes;
    }

    /** The Java form of a UUID given as its 16 bytes. */
    public static UUID toJava(byte[] uuid) {
        if (uuid == null || uuid.length != 16) {
            throw new IllegalArgumentException("A UUID has 16 bytes");
        }
        ByteBuffer buffer = ByteBuffer.wrap(uuid);
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    /** The text form ("xxxxxxxx-xxxx-4xxx-yxxx-xxxxxxxxxxxx") of a new random (version 4) UUID. */
    public static String newRandomUUID() {
        return UUID.randomUUID().toString();
    }
}
