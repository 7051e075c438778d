/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;

/**
 * A DNS domain that HTTP cookies or services are scoped to, such as {@code example.com} or
 * {@code .example.com}, with a label that names the setting in messages.
 */
public class HttpDomain implements HasValidation {
    private static final int MAX_LENGTH = 253;
    private static final int MAX_LABEL_LENGTH = 63;

    private final String m_label;
    private final String m_domain;

    /**
     * @param label  names the setting, for messages
     * @param domain the domain as configured
     */
    public HttpDomain(String label, String domain) {
        m_label = label;
        m_domain = domain;
    }

    public HttpDomain(HttpDomain that) {
        this(that.m_label, that.m_domain);
    }

    /**
     * The domain as configured.
     */
    public String toXml() {
        return m_domain;
    }

    /**
     * True when the domain is a DNS name (one leading dot allowed): labels of 1 to 63 letters,
     * digits and hyphens that neither start nor end with a hyphen, 253 characters at most.
     */
    private boolean isValid() {
        if (m_domain == null) {
            return false;
        }
        final String name = m_domain.startsWith(".") ? m_domain.substring(1) : m_domain;
        if (name.isEmpty() || name.length() > MAX_LENGTH) {
            return false;
        }
        for (String label : name.split("\\.", -1)) {
            if (!isValidLabel(label)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidLabel(String label) {
        if (label.isEmpty() || label.length() > MAX_LABEL_LENGTH
            || label.charAt(0) == '-' || label.charAt(label.length() - 1) == '-') {
            return false;
        }
        for (int i = 0; i < label.length(); i++) {
            final char c = label.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-')) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void validate(ValidationMessages messages) {
        if (!isValid()) {
            messages.addError((m_label != null ? m_label + ": " : "") + "\"" + m_domain + "\" is not a valid domain name.");
        }
    }

    @Override
    public String toString() {
        return m_domain;
    }
}
