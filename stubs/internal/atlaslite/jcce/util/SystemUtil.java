/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.util;

/**
 * Facts about the running Java platform.
 */
public final class SystemUtil {

    /** Java platform versions, in release order, so they compare by release. */
    public enum JavaVersion {
        JAVA_8(8),
        JAVA_11(11);

        private final int m_feature;

        JavaVersion(int feature) {
            m_feature = feature;
        }

        /** The feature release number, for instance 11. */
        public int getFeature() {
            return m_feature;
        }
    }

    public static final JavaVersion JAVA_11 = JavaVersion.JAVA_11;

    private SystemUtil() {
    }

    /**
     * The latest listed version that the running platform reaches, read from the
     * "java.specification.version" system property ("1.8" or "11" style).
     */
    public static JavaVersion getJavaVersion() {
        int feature = Runtime.version().feature();
        String spec = System.getProperty("java.specification.version");
        if (spec != null) {
            String s = spec.startsWith("1.") ? spec.substring(2) : spec;
            int dot = s.indexOf('.');
            try {
                feature = Integer.parseInt(dot < 0 ? s : s.substring(0, dot));
            } catch (NumberFormatException e) {
                // keep the runtime's own version
            }
        }
        JavaVersion result = JavaVersion.JAVA_8;
        for (JavaVersion v : JavaVersion.values()) {
            if (v.getFeature() <= feature) {
                result = v;
            }
        }
        return result;
    }
}
