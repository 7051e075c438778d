/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * Definition of an optional attribute holding a TCP port number, 1 to 65535.
 */
public class AttrDefTCPPort extends AttrDefItem {

    private static final int MIN_PORT = 1;
    private static final int MAX_PORT = 65535;

    public AttrDefTCPPort(String name) {
        super(name, Namespace.NULL, null, null, null);
    }

    /**
     * Sets the port that applies when the attribute is absent.
     *
     * @return this definition
     */
    public AttrDefTCPPort defaultValue(int port) {
        setDefaultValue(Integer.toString(port));
        return this;
    }

    @Override
    protected void validateValue(String value, ValidationMessages messages) {
        int port;
        try {
            port = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            port = -1;
        }
        if (port < MIN_PORT || port > MAX_PORT) {
            addInvalidValue(value, "a port number from " + MIN_PORT + " to " + MAX_PORT, messages);
        }
    }
}
