package internal.osp.oidp.configuration;

/**
 * Index of term names referenced in configuration item strings.
 *
 */
public class OIDPTermsIndex {

    /**
     * The values are readable phrases with spaces and capitals, not identifier-style keys.
     */
    public static final String TRUSTED_SERVICE_PROVIDER = "Trusted Service Provider";
    public static final String TRUSTED_IDENTITY_PROVIDER = "Trusted Identity Provider";

    public static final String SAML_NAME = "SAML Name";
    public static final String LOCAL_NAME = "Local Name";
    public static final String NATIVE_NAME = "Native Name";
}
