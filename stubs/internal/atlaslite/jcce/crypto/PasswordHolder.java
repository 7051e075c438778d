/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.crypto;

/**
 * Carries a password (or client secret) as entered, possibly null.
 */
public class PasswordHolder {
    private final String m_password;

    public PasswordHolder(String password) {
        m_password = password;
    }

    public String getPassword() {
        return m_password;
    }

    /**
     * Never shows the password itself.
     */
    @Override
    public String toString() {
        return m_password == null ? "PasswordHolder[none]" : "PasswordHolder[****]";
    }
}
