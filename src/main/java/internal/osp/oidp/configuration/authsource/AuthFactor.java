/*
 * A single authentication factor that can be read, typed, marked as handled and closed.
 */
package internal.osp.oidp.configuration.authsource;

public interface AuthFactor extends AutoCloseable {

    enum Type {Password, OneTimePassword, Biometric, Other}

    byte[] getData();

    boolean checkExpiry();

    Type getType();

    String getIdentifier();

    boolean isHandled();

    void setHandled();

    void close();

}
