/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.resolver;

/**
 * Recognizes variable references: a value written as {@code ${name}} stands for the value of the
 * variable "name", to be resolved when the configuration is used.
 */
public final class VariableReferenceResolver {

    private static final String START = "${";
    private static final String END = "}";

    private VariableReferenceResolver() {
    }

    /**
     * The variable name of a reference: "${db.password}" gives "db.password". Surrounding white
     * space is ignored. Returns null when the text is not exactly one reference with a non-empty
     * name (for instance "secret", "${}" or "a${b}").
     */
    public static String parseReference(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (!t.startsWith(START) || !t.endsWith(END)) {
            return null;
        }
        String name = t.substring(START.length(), t.length() - END.length()).trim();
        if (name.isEmpty() || name.contains(START) || name.contains(END)) {
            return null;
        }
        return name;
    }
}
